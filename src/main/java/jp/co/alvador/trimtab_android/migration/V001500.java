package jp.co.alvador.trimtab_android.migration;

import android.content.Context;
import android.preference.PreferenceManager;

import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_frame.util.PrefKeys;

/**
 * <p>バージョン1.5.0のマイグレーション</p>
 */
public class V001500 {

    /**
     * <p>マイグレーションを実行します</p>
     */
    public static void migrate(Context context) {
        removeInstallDateFromSharedPrefs(context);
    }

    /**
     * <p>インストール日時の送信フラグをプリファレンスから削除します。</p>
     *
     * @param context コンテキスト
     */
    static void removeInstallDateFromSharedPrefs(Context context) {
        PreferenceStore store = new PreferenceStore(PreferenceManager.getDefaultSharedPreferences(context));
        if (store.contains(PrefKeys.HAS_SENT_INSTALL_DATE_FLAG)) {
            store.remove(PrefKeys.HAS_SENT_INSTALL_DATE_FLAG, true);
        }
    }
}
