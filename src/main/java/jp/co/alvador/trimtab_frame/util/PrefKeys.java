/*
 * Holds the string keys under which the app saves settings and state in shared preferences, in the
 * top-level class plus a nested ExtraPrefKeys holder. Every member is a public static final
 * String, so the class keeps no state and is used only through its constants. Every stored string
 * starts with PREFKEY_ followed by FLAG, VALUE, ARRAY, SET or MAP, and that word matches the one
 * in the constant's name wherever the name has one.
 */
package jp.co.alvador.trimtab_frame.util;

/**
 * Each value is the literal key written to storage. Renaming a constant is harmless, but changing
 * its string leaves data saved earlier under the old key, where it can no longer be reached. No
 * two values here repeat, and a new key must not reuse an existing string if the two could share a
 * preference file. ExtraPrefKeys is only a namespace, and its keys are read the same way as
 * PrefKeys.ExtraPrefKeys.NAME.
 */
public class PrefKeys {
    /**
     * コレクション画面初回起動時フラグ
     */
    public static final String FIRST_COLLECTION_LAUNCH_FLAG = "PREFKEY_FLAG_FIRST_COLLECTION_LAUNCH";

    /**
     * アプリアンインストール画面初回起動時フラグ
     */
    public static final String FIRST_UNINSTALL_LAUNCH_FLAG = "PREFKEY_FLAG_FIRST_UNINSTALL_LAUNCH";

    /**
     * タスクキル画面初回起動時フラグ
     */
    public static final String FIRST_TASK_KILL_LAUNCH_FLAG = "PREFKEY_FLAG_FIRST_TASK_KILL_LAUNCH";

    /**
     * メニューを開いているかのフラグ
     */
    public static final String MENU_OPEN_FLAG = "PREFKEY_FLAG_MENU_OPEN";

    /**
     * 音が有効かの設定値
     */
    public static final String SOUND_ENABLED_FLAG = "PREFKEY_FLAG_SOUND_ENABLED";

    /**
     * 未読の通知id
     */
    public static final String UNREAD_NOTICE_ID_ARRAY = "PREFKEY_ARRAY_UNREAD_NOTICE_ID";

    /**
     * アプリケーションバージョンの設定値
     */
    public static final String APPLICATION_VERSION_VALUE = "PREFKEY_VALUE_APPLICATION_VERSION";

    /**
     * キャラクタデータの設定値
     */
    public static final String CHARACTER_DATA_VALUE = "PREFKEY_VALUE_CHARACTER_DATA";

    /**
     * 次のリリースに対して行うアクション
     */
    public static final String NEXT_RELEASE_ACTION_VALUE = "PREFKEY_VALUE_NEXT_RELEASE_ACTION_VALUE";

    /**
     * 保存されている最新の同意規約のバージョン設定値
     */
    public static final String LATEST_STORED_TERM_VERSION_VALUE = "PREFKEY_VALUE_LATEST_STORED_TERM_VERISON";

    /**
     * 同意された最新の同意規約のバージョン設定値
     */
    public static final String LATEST_ACCEPTED_TERM_VERSION_VALUE = "PREFKEY_VALUE_LATEST_ACCEPTED_TERM_VERISON";

    /**
     * サービス登録された最新の同意規約のバージョン設定値
     */
    public static final String LATEST_REGISTERED_TERM_VERSION_VALUE = "PREFKEY_VALUE_LATEST_REGISTERD_TERM_VERISON";

    /**
     * 保存されている最新の同意規約のドメイン設定値
     */
    public static final String DOMAIN_OF_LATEST_STORED_TERM_VALUE = "PREFKEY_VALUE_DOMAIN_OF_LATEST_STORED_TERM";

    /**
     * 同意された最新の同意規約のドメイン設定値
     */
    public static final String DOMAIN_OF_LATEST_ACCEPTED_TERM_VALUE = "PREFKEY_VALUE_DOMAIN_OF_LATEST_ACCEPTED_TERM";

    /**
     * 規約チェック時刻のキー
     */
    public static final String TERM_CHECK_TIME_VALUE = "PREFKEY_VALUE_TERM_CHECK_TIME";

    /**
     * レコメンドアプリの更新時刻補正値のキー
     */
    public static final String UPDATE_RECOMMEND_APPS_TIME_OFFSET_VALUE = "PREFKEY_VALUE_UPDATE_RECOMMEND_APPS_TIME_OFFSET";

    /**
     * アクション収集情報の最大数のキー
     */
    public static final String COLLECTION_MAX_NUMBER_VALUE = "PREFKEY_VALUE_COLLECTION_MAX_NUMBER";

    /**
     * 最後のstatusのキー
     */
    public static final String LAST_STATUS_VALUE = "PREFKEY_VALUE_LAST_STATUS";

    /**
     * 最新のバージョンコードのキー
     */
    public static final String LATEST_VERSION_CODE_VALUE = "PREFKEY_VALUE_LATEST_VERSION_CODE";

    /**
     * レポートの再計算に失敗した最後の日付時刻
     */
    public static final String LAST_REPORT_RECALCULATION_FAIL_MILLIS_VALUE = "PREFKEY_VALUE_LAST_REPORT_RECALCULATION_FAIL_MILLIS";

    /**
     * 最新のお知らせID
     */
    public static final String LATEST_NOTICE_ID_VALUE = "PREFKEY_VALUE_LATEST_NOTICE_ID";

    /**
     * デモグラフィック情報:性別のキー
     */
    public static final String DEMOGRAPHIC_SEX_VALUE = "PREFKEY_VALUE_DEMOGRAPHIC_SEX";

    /**
     * デモグラフィック情報:年齢のキー
     */
    public static final String DEMOGRAPHIC_AGE_VALUE = "PREFKEY_VALUE_DEMOGRAPHIC_AGE";

    /**
     * タスクで通知するかのキー
     */
    public static final String TASK_NOTIFICATION_FLAG = "PREFKEY_FLAG_TASK_NOTIFICATION";

    /**
     * タスク通知が表示されたかのフラグキー
     */
    public static final String TASK_NOTIFICATION_DISPLAYED_FLAG = "PREFKEY_FLAG_TASK_NOTIFICATION_DISPLAYED";

    /**
     * 規約再同意通知が表示されたかのフラグキー
     */
    public static final String TERM_NOTIFICATION_DISPLAYED_FLAG = "PREFKEY_FLAG_TERM_NOTIFICATION_DISPLAYED";

    /**
     * おしらせ通知が表示されたかのフラグキー
     */
    public static final String NOTICE_NOTIFICATION_DISPLAYED_FLAG = "PREFKEY_FLAG_NOTICE_NOTIFICATION_DISPLAYED";

    /**
     * 同意規約が同意されたかのフラグ
     */
    public static final String TERM_ACCEPTED_FLAG = "PREFKEY_FLAG_TERM_ACCEPTED";

    /**
     * 初回起動のフラグ
     */
    public static final String FIRST_ACCESSED_FLAG = "PREFKEY_FLAG_FIRST_ACCESSED";

    /**
     * 初回メタボポイント計算が行われたかのフラグ
     */
    public static final String FIRST_METABOPOINT_CALCULATED_FLAG = "PREFKEY_FLAG_FIRST_METABOPOINT_CALUCULATED";

    /**
     * インストール日時を送信したかのフラグ
     */
    public static final String HAS_SENT_INSTALL_DATE_FLAG = "PREFKEY_FLAG_HAS_SENT_INSRALL_DATE";

    /**
     * 拡張
     */
    public static final class ExtraPrefKeys {
        /**
         * アクションデータ収集の最終アクセス時刻
         */
        public static final String LAST_CHARTS_ACCESS_MILLIS = "PREFKEY_VALUE_LAST_CHARTS_ACCESS_MILLIS";

        /**
         * 保存されている最新の同意規約
         */
        public static final String LATEST_STORED_TERM = "PREFKEY_VALUE_LATEST_STORED_TERM";

        /**
         * 同意された最新の同意規約
         */
        public static final String LATEST_ACCEPTED_TERM = "PREFKEY_VALUE_LATEST_ACCEPTED_TERM";

        /**
         * サービス登録された最新の同意規約
         */
        public static final String LATEST_REGISTERED_TERM = "PREFKEY_VALUE_LATEST_REGISTERD_TERM";

        /**
         * アクションデータ収集フラグ
         */
        public static final String ACTION_COLLECT_FLAGS_ARRAY = "PREFKEY_ARRAY_ACTION_COLLECT_FLAGS";

        /**
         * アクションデータ最大数
         */
        public static final String COLLECTION_NUM_ARRAY = "PREFKEY_ARRAY_COLLECTION_NUM";

        /**
         * 収集フラグ
         */
        public static final String COLLECTION_FLAGS_ARRAY = "PREFKEY_ARRAY_COLLECTION_FLAGS";

        /**
         * アクション収集API最終アクセス時刻
         */
        public static final String LAST_CHARTS_API_ACCESS_MILLIS = "PREFKEY_VALUE_LAST_CHARTS_API_ACCESS_MILLIS";

        /**
         * キャラクタ成長重み
         */
        public static final String CHARACTER_WEIGHT = "PREFKEY_VALUE_CHARACTER_WEIGHT";

        /**
         * メッセージのWebアクセスを無効化した対象を記録するセット。
         */
        public static final String DISABLE_MESSAGE_WEB_ACCESS_SET = "PREFKEY_SET_DISABLE_MESSAGE_WEB_ACCESS";

        /**
         * キャラクタデータ
         */
        public static final String CHARACTER_INFO_MAP = "PREFKEY_MAP_CHARACTER_INFO";

        /**
         * 現在のテーマ
         */
        public static final String THEME_NAME = "PREFKEY_VALUE_THEME_NAME";

        /**
         * 取得・保存したデバイスID
         */
        public static final String DEVICE_ID = "PREFKEY_VALUE_DEVICE_ID";

        /**
         * 取得・保存したユーザID
         */
        public static final String USER_ID = "PREFKEY_VALUE_USER_ID";

        /**
         * 取得・保存したユーザシークレット
         */
        public static final String USER_SECRET = "PREFKEY_VALUE_USER_SECRET";

        /**
         * 取得・保存したユーザキー
         */
        public static final String USER_KEY = "PREFKEY_VALUE_USER_KEY";

        /**
         * 端末登録済みフラグ
         */
        public static final String DEVICE_REGISTERED_FLAG = "PREFKEY_FLAG_DEVICE_REGISTERED";

        /**
         * ユーザ登録済みフラグ
         */
        public static final String USER_REGISTERED_FLAG = "PREFKEY_FLAG_USER_REGISTERED";

        /**
         * メニューのクリック済み管理
         */
        public static final String CLICKED_MENU_SET = "PREFKEY_SET_CLICKED_MENU";

        /**
         * アンインストールのカウンタ
         */
        public static final String UNINSTALL_COUNTER = "PREFKEY_VALUE_UNINSTALL_COUNTER";

        /**
         * タスクキルのカウンタ
         */
        public static final String TASKKILL_COUNTER = "PREFKEY_VALUE_TASKKILL_COUNTER";
    }
}
