/*
 * Moves user state from the legacy storage into trimtab_frame.db. migrate first deletes
 * trimtab.db. It then reads collection counts from collection.db or from JSON lists in the default
 * SharedPreferences, reads message states from messages.db according to its schema version, and
 * reads the selected theme from theme.db or from a stored theme name. Each result is written onto
 * existing rows of trimtab_frame.db, matched by _id. The preference keys are removed last, because
 * the collection and theme steps read them first. The other legacy database files are only opened
 * read-only here and are left in place.
 */
package jp.co.alvador.trimtab_android.migration;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Trimtab SQL DB 、および SharedPreferences マイグレータ
 */
public class V002500 {

    /**
     * Only ever deleted by this class, never read.
     */
    private static final String TRIMTAB_DB_NAME = "trimtab.db";
    /**
     * Target database for every write. It is opened without a create flag, so the file and its
     * collection_state, message_state and theme_state tables must already exist.
     */
    private static final String TRIMTAB_FRAME_DB_NAME = "trimtab_frame.db";

    /**
     * If this file exists, it wins over both preference lists as the source of collection counts.
     */
    private static final String COLLECTION_DB_NAME = "collection.db";
    private static final String MESSAGE_DB_NAME = "messages.db";
    /**
     * If this file exists, the theme name stored in preferences is not consulted.
     */
    private static final String THEME_DB_NAME = "theme.db";

    /**
     * Key in the default SharedPreferences that holds a JSON integer array of counts, one per
     * collection number starting at 1.
     */
    private static final String KEY_COLLECTION_COUNTS = "PREFKEY_ARRAY_COLLECTION_NUM";
    /**
     * JSON boolean array in the default SharedPreferences. It is read only when neither
     * collection.db nor the count list exists.
     */
    private static final String KEY_COLLECTION_FLAGS = "PREFKEY_ARRAY_COLLECTION_FLAGS";
    private static final String KEY_THEME_NAME = "PREFKEY_VALUE_THEME_NAME";

    /**
     * Status value used both to test legacy rows and as the status written for messages that
     * should stay hidden.
     */
    private static final int MESSAGE_STATUS_HIDDEN = 0;


    /**
     * 旧スキーマから新スキーマへの DB / SharedPreferences マイグレーションを実行する
     *
     * @param context Application Context
     */
    public static void migrate(Context context) {
        // 必要のない DB ファイルの削除
        deleteUnnecessaryDBFile(context);

        // Collection カウントのマイグレーション
        migrateCollectionCount(context);

        // Message ステータス、クリックカウントのマイグレーション
        migrateMessageState(context);

        // テーマ選択状態のマイグレーション
        migrateThemeState(context);

        // 本マイグレーションで使用する SharedPreferences のキーを削除
        removeUnnecessaryPreferenceKeys(context);
    }

    /**
     * Collection カウントのマイグレーション
     *
     * @param context Application Context
     */
    static void migrateCollectionCount(Context context) {
        // A null map means no legacy source was found, so trimtab_frame.db is left untouched.
        Map<Integer, Integer> collectionCountMap = createCollectionCountMap(context);
        if (collectionCountMap != null) {
            updateCollectionCounts(context, collectionCountMap);
        }
    }

    /**
     * Message ステータス、クリックカウントのマイグレーション
     *
     * @param context Application Context
     */
    static void migrateMessageState(Context context) {
        // The map is null when messages.db is absent or its version is not 1, 2 or 3, and in that
        // case nothing is written.
        Map<Integer, MessageState> messageStateMap = createMessageStateMap(context);
        if (messageStateMap != null) {
            updateMessageStates(context, messageStateMap);
        }
    }

    /**
     * テーマ選択状態のマイグレーション
     *
     * @param context Application Context
     */
    static void migrateThemeState(Context context) {
        // -1 is the sentinel for no selection found, whether from an empty theme.db or an
        // unrecognised theme name.
        int selectedId = getSelectedThemeId(context);
        if (selectedId != -1) {
            updateThemeState(context, selectedId);
        }
    }

    /**
     * 必要のない DB ファイルの削除
     *
     * @param context Application Context
     */
    static void deleteUnnecessaryDBFile(Context context) {
        File file = context.getDatabasePath(TRIMTAB_DB_NAME);
        if (file.exists()) {
            // The boolean result of delete is ignored, so a failed deletion does not stop the
            // remaining steps.
            file.delete();
        }
    }

    /**
     * Collection カウントデータを作成する
     *
     * @param context Application Context
     * @return {@link Map} オブジェクト (Key: コレクションナンバー, Value: カウント)
     */
    static Map<Integer, Integer> createCollectionCountMap(Context context) {
        Map<Integer, Integer> countMap = null;

        final File collectionFile = context.getDatabasePath(COLLECTION_DB_NAME);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // Only one source is used, in this order of precedence: the database file, then the count
        // list, then the flag list.
        if (collectionFile.exists()) {
            countMap = createCollectionCountMapFromDB(context);
        } else if (pref.contains(KEY_COLLECTION_COUNTS)) {
            countMap = createCollectionCountMapFromNumberList(pref);
        } else if (pref.contains(KEY_COLLECTION_FLAGS)) {
            countMap = createCollectionCountMapFromFlagList(pref);
        }
        return countMap;
    }

    /**
     * 旧 collection.db からカウントデータを作成する
     *
     * @param context Application Context
     * @return {@link Map} オブジェクト (Key: コレクションナンバー, Value: カウント)
     */
    static Map<Integer, Integer> createCollectionCountMapFromDB(Context context) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(COLLECTION_DB_NAME).getAbsolutePath(),
                null, SQLiteDatabase.OPEN_READONLY);
        // The table name depends on the schema version. For example, version 3 reads
        // collection_items, while version 4 or later reads items.
        final String tableName = (db.getVersion() < 4) ? "collection_items" : "items";
        return createCollectionCountMapFromDB(db, tableName);
    }

    /**
     * 旧 collection.db からカウントデータを作成する
     *
     * @param db Collection DB
     * @param tableName Collection テーブル名
     * @return {@link Map} オブジェクト (Key: コレクションナンバー, Value: カウント)
     */
    static Map<Integer, Integer> createCollectionCountMapFromDB(SQLiteDatabase db,
                                                                String tableName) {
        Cursor cursor = db.query(tableName,
                new String[]{"number", "count"},
                null, null, null, null, null);
        Map<Integer, Integer> countMap = new HashMap<>();
        // On an empty cursor moveToFirst leaves it after the last row, so the loop ends at once
        // and an empty map is returned. If a number appears in several rows, the last row read
        // wins.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            countMap.put(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();
        // Closes the database passed in, so a caller must not use db after this returns. The
        // context overload relies on this to release the read-only handle.
        db.close();
        return countMap;
    }

    /**
     * SharedPreferences のフラグリストからカウントデータを作成する
     *
     * @param pref {@link SharedPreferences} オブジェクト
     * @return {@link Map} オブジェクト (Key: コレクションナンバー, Value: カウント)
     */
    static Map<Integer, Integer> createCollectionCountMapFromFlagList(SharedPreferences pref) {
        // The caller has already checked that the key exists, so the string is expected to be
        // present.
        String flagList = pref.getString(KEY_COLLECTION_FLAGS, null);
        Type type = new FlagListTypeToken().getType();
        List<Boolean> flags = new Gson().fromJson(flagList, type);
        Map<Integer, Integer> hashMap = new HashMap<>();

        // List index i becomes collection number i + 1, and a flag becomes a count of 1 or 0. For
        // example, [true, false, true] gives {1:1, 2:0, 3:1}.
        for (int i = 0; i < flags.size(); i++) {
            if (flags.get(i)) {
                hashMap.put(i + 1, 1);
            } else {
                hashMap.put(i + 1, 0);
            }
        }
        return hashMap;
    }

    /**
     * SharedPreferences のカウントリストからカウントデータを作成する
     *
     * @param pref {@link SharedPreferences} オブジェクト
     * @return {@link Map} オブジェクト (Key: コレクションナンバー, Value: カウント)
     */
    static Map<Integer, Integer> createCollectionCountMapFromNumberList(SharedPreferences pref) {
        String numberList = pref.getString(KEY_COLLECTION_COUNTS, null);
        Type type = new NumberListTypeToken().getType();
        List<Integer> numbers = new Gson().fromJson(numberList, type);
        Map<Integer, Integer> hashMap = new HashMap<>();

        // Counts are copied unchanged, with index i keyed as number i + 1. For example, [5, 0, 2]
        // gives {1:5, 2:0, 3:2}.
        for (int i = 0; i < numbers.size(); i++) {
            hashMap.put(i + 1, numbers.get(i));
        }
        return hashMap;
    }

    /**
     * Message 状態マップを作成する
     *
     * @param context Application Context
     * @return {@link Map} オブジェクト
     */
    static Map<Integer, MessageState> createMessageStateMap(Context context) {
        Map<Integer, MessageState> messageMap = null;

        final File messageFile = context.getDatabasePath(MESSAGE_DB_NAME);

        if (messageFile.exists()) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(messageFile.getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            // スキーマバージョン毎に読み出し方が異なる
            switch (db.getVersion()) {
                case 1:
                    messageMap = createMessageStateMapFromDBv1(db);
                    break;
                case 2:
                    messageMap = createMessageStateMapFromDBv2(db);
                    break;
                case 3:
                    messageMap = createMessageStateMapFromDBv3(context, db);
                    break;
                default:
                    break;
            }
            // Closed here because the version readers close only their cursor, not the database.
            db.close();
        }
        return messageMap;
    }

    /**
     * 旧 messages.db から Message 状態マップを作成する
     *
     * @param db Message DB (スキーマバージョン: 1)
     * @return {@link Map} オブジェクト (Key: メッセージを含む箇所のナンバー, Value: メッセージ状態)
     */
    static Map<Integer, MessageState> createMessageStateMapFromDBv1(SQLiteDatabase db) {
        // Version 1 identifies messages by numeric id: id 1 maps to message_state _id 3 and id 2
        // maps to _id 4. A row is carried over only when it was clicked at least once, and it is
        // stored as hidden with its click count.
        Cursor cursor = db.query("messages", new String[]{"message_id", "click_count"},
                null, null, null, null, null);
        Map<Integer, MessageState> messageMap = new HashMap<>();

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            final int messageId = cursor.getInt(0);
            final int clickCount = cursor.getInt(1);
            if (messageId == 1 && clickCount > 0) {
                messageMap.put(3, new MessageState(MESSAGE_STATUS_HIDDEN, clickCount));
            } else if (messageId == 2 && clickCount > 0) {
                messageMap.put(4, new MessageState(MESSAGE_STATUS_HIDDEN, clickCount));
            }
        }
        cursor.close();
        return messageMap;
    }

    /**
     * 旧 messages.db から Message 状態マップを作成する
     *
     * @param db Message DB (スキーマバージョン: 2)
     * @return {@link Map} オブジェクト (Key: メッセージを含む箇所のナンバー, Value: メッセージ状態)
     */
    static Map<Integer, MessageState> createMessageStateMapFromDBv2(SQLiteDatabase db) {
        Cursor cursor = db.query("messages", new String[]{"tag", "status", "click_count"},
                null, null, null, null, null);
        Map<Integer, MessageState> messageMap = new HashMap<>();
        String tag;

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            tag = cursor.getString(0);
            final int status = cursor.getInt(1);
            final int clickCount = cursor.getInt(2);

            // twitter and facebook become slots 3 and 4 when clicked. recommend_init becomes slot
            // 1 only if it was already hidden. recommend becomes slot 2 only if it is not hidden,
            // keeping its status. Any other tag is ignored.
            if (tag.equals("twitter") && clickCount > 0) {
                messageMap.put(3, new MessageState(MESSAGE_STATUS_HIDDEN, clickCount));
            } else if (tag.equals("facebook") && clickCount > 0) {
                messageMap.put(4, new MessageState(MESSAGE_STATUS_HIDDEN, clickCount));
            } else if (tag.equals("recommend_init") && status == MESSAGE_STATUS_HIDDEN) {
                messageMap.put(1, new MessageState(MESSAGE_STATUS_HIDDEN, clickCount));
            } else if (tag.equals("recommend") && status != MESSAGE_STATUS_HIDDEN) {
                messageMap.put(2, new MessageState(status, clickCount));
            }
        }
        cursor.close();
        return messageMap;
    }

    /**
     * 旧 messages.db から Message 状態マップを作成する
     *
     * @param context Application Context
     * @param db Message DB (スキーマバージョン: 3)
     * @return {@link Map} オブジェクト (Key: メッセージを含む箇所のナンバー, Value: メッセージ状態)
     */
    static Map<Integer, MessageState> createMessageStateMapFromDBv3(Context context,
                                                                    SQLiteDatabase db) {
        Cursor cursor = db.query("messages", new String[]{"tag", "status", "click_count"},
                null, null, null, null, null);
        Map<Integer, MessageState> messageMap = new HashMap<>();
        String tag;

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            tag = cursor.getString(0);
            final int status = cursor.getInt(1);
            final int clickCount = cursor.getInt(2);

            // twitter and facebook rows are handled as in version 2. Version 3 has no
            // recommend_init tag, so slot 1 is filled from the recommend row instead.
            if (tag.equals("twitter") && clickCount > 0) {
                messageMap.put(3, new MessageState(MESSAGE_STATUS_HIDDEN, clickCount));
            } else if (tag.equals("facebook") && clickCount > 0) {
                messageMap.put(4, new MessageState(MESSAGE_STATUS_HIDDEN, clickCount));
            } else if (tag.equals("recommend")) {
                // When update_enabled is true, the old recommend row is split: slot 1 becomes
                // hidden with the click count, and slot 2 takes the status with a count of 0.
                // Otherwise slot 1 takes both. If there are several recommend rows, the last one
                // read wins.
                SharedPreferences pref = context.getSharedPreferences("recommended_applications", Context.MODE_PRIVATE);
                // This separate preference file is read again for each recommend row. Its flag
                // defaults to false when absent, which leads to the single-slot branch.
                if (pref.getBoolean("update_enabled", false)) {
                    messageMap.put(1, new MessageState(MESSAGE_STATUS_HIDDEN, clickCount));
                    messageMap.put(2, new MessageState(status, 0));
                } else {
                    messageMap.put(1, new MessageState(status, clickCount));
                }
            }
        }
        cursor.close();
        return messageMap;
    }

    /**
     * 現在選択中のテーマ ID を返す
     *
     * @param context Application Context
     * @return 選択中のテーマの ID
     */
    static int getSelectedThemeId(Context context) {
        int selectedId = -1;

        final File themeFile = context.getDatabasePath(THEME_DB_NAME);

        // Once theme.db exists, its answer is final. A database with no selected row returns -1
        // without falling back to preferences.
        if (themeFile.exists()) {
            selectedId = getSelectedThemeIdFromDB(themeFile);
        } else {
            selectedId = getSelectedThemeIdFromPreferences(context);
        }
        return selectedId;
    }

    /**
     * 旧 theme.db から選択中のテーマ ID を取得する
     *
     * @param dbFile Theme DB ファイル
     * @return 選択中のテーマ ID
     */
    static int getSelectedThemeIdFromDB(File dbFile) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READONLY);

        // The query may match several rows, and only the first row returned is used.
        Cursor cursor = db.query("theme", new String[]{"_id"},
                "is_selected = 1", null, null, null, null);
        cursor.moveToFirst();

        int selectedId = -1;
        // The result of moveToFirst is not checked, so the row count is what guards the read.
        // Without this check, getInt would fail on an empty result.
        if (cursor.getCount() > 0) {
            selectedId = cursor.getInt(0);
        }

        cursor.close();
        db.close();

        return selectedId;
    }

    /**
     * SharedPreferences から選択中のテーマ ID を取得する
     *
     * @param context Application Context
     * @return 選択中のテーマ ID
     */
    static int getSelectedThemeIdFromPreferences(Context context) {
        int selectedId = -1;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String themeName = pref.getString(KEY_THEME_NAME, null);
        // The match is an exact, case-sensitive comparison of the name: Orange is 1, Pink 2, Blue
        // 3 and Gray 4. For example, "orange" or any other name leaves -1, so no theme row is
        // marked.
        if (themeName != null) {
            if (themeName.equals("Orange")) {
                selectedId = 1;
            } else if (themeName.equals("Pink")) {
                selectedId = 2;
            } else if (themeName.equals("Blue")) {
                selectedId = 3;
            } else if (themeName.equals("Gray")) {
                selectedId = 4;
            }
        }

        return selectedId;
    }

    /**
     * 本マイグレーションで扱う SharedPreferences を削除する
     *
     * @param context Application Context
     */
    static void removeUnnecessaryPreferenceKeys(Context context) {
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Each key is removed in its own synchronous commit. This must run after the collection
        // and theme migrations, which are the only readers of these keys.
        if (defaultPref.contains(KEY_COLLECTION_COUNTS)) {
            defaultPref.edit().remove(KEY_COLLECTION_COUNTS).commit();
        }
        if (defaultPref.contains(KEY_COLLECTION_FLAGS)) {
            defaultPref.edit().remove(KEY_COLLECTION_FLAGS).commit();
        }
        if (defaultPref.contains(KEY_THEME_NAME)) {
            defaultPref.edit().remove(KEY_THEME_NAME).commit();
        }
    }

    /**
     * Collection 状態マップの内容を新 DB に反映させる
     *
     * @param context Application Context
     * @param hashMap {@link Map} オブジェクト
     */
    static void updateCollectionCounts(Context context,
                                       Map<Integer, Integer> hashMap) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(TRIMTAB_FRAME_DB_NAME).getAbsolutePath(),
                null, SQLiteDatabase.OPEN_READWRITE);

        // All count updates are applied together. If any update throws before
        // setTransactionSuccessful, endTransaction in the finally block rolls the whole batch
        // back.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (Map.Entry<Integer, Integer> entry : hashMap.entrySet()) {
                final int number = entry.getKey();
                values.put("count", entry.getValue());
                // update only changes existing rows. A collection number with no matching _id is
                // skipped silently and no row is inserted.
                db.update("collection_state", values, "_id = " + number, null);
                // One ContentValues object is reused, so it is cleared after each update to keep
                // values from one entry out of the next.
                values.clear();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Message 状態マップの内容を新 DB に反映させる
     *
     * @param context Application Context
     * @param hashMap {@link Map} オブジェクト
     */
    static void updateMessageStates(Context context,
                                    Map<Integer, MessageState> hashMap) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(TRIMTAB_FRAME_DB_NAME).getAbsolutePath(),
                null, SQLiteDatabase.OPEN_READWRITE);

        // As with collection counts, all message slots are updated in one transaction and rolled
        // back together if an update fails.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (Map.Entry<Integer, MessageState> entry : hashMap.entrySet()) {
                final int number = entry.getKey();
                MessageState ms = entry.getValue();
                values.put("status", ms.getStatus());
                values.put("click_count", ms.getClickCount());
                // The map key is the _id of an existing message_state row. Keys without a row
                // change nothing.
                db.update("message_state", values, "_id = " + number, null);
                values.clear();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * テーマ選択状態のチェックをつける
     *
     * @param context Application Context
     * @param selectedId 選択中のテーマ ID
     */
    static void updateThemeState(Context context,
                                 int selectedId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(TRIMTAB_FRAME_DB_NAME).getAbsolutePath(),
                null, SQLiteDatabase.OPEN_READWRITE);

        ContentValues values = new ContentValues();
        // Only the chosen row is written, and other rows of theme_state are not reset here. This
        // single update runs without an explicit transaction.
        values.put("is_selected", 1);
        db.update("theme_state", values, "_id = " + selectedId, null);
        db.close();
    }

    /**
     * Immutable pair of status and click count. The legacy readers build it, and
     * updateMessageStates writes its two fields to the matching columns.
     */
    private static class MessageState {
        private int mStatus;
        private int mClickCount;

        private MessageState(int status,
                             int clickCount) {
            this.mStatus = status;
            this.mClickCount = clickCount;
        }

        private int getStatus() {
            return this.mStatus;
        }

        private int getClickCount() {
            return mClickCount;
        }
    }
}
