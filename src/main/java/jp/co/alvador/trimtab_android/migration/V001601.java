/*
 * Migrates data for 1.6.1 by copying each item's collected count from the legacy trimtab.db into
 * collection.db, then removing stale preference keys and running the 1.5.0 and 1.6.0 steps.
 * restoreCollectionCount reads number-to-count pairs from the legacy collection_items table and
 * opens collection.db through the nested helper, which creates or upgrades that file. It then adds
 * each old count onto the matching items row in one transaction. The helper builds the file one
 * version at a time: it creates the table, loads rows from a versioned CSV asset, then migrates
 * counts. At version 1 the counts come from preference JSON; at version 4 they are copied from
 * collection_items, and that table is then dropped.
 */
package jp.co.alvador.trimtab_android.migration;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.co.alvador.trimtab_core.util.PreferenceStore;

/**
 * <p>バージョン1.6.1のマイグレーション</p>
 *
 */
public class V001601 {

    /**
     * File name of the legacy database, resolved through getDatabasePath; when the file is absent
     * the count restore is skipped.
     */
    private static final String OLD_DB_NAME = "trimtab.db";

    /**
     * <p>テーブルから収集数のマップを生成します。</p>
     *
     * @param db データベース
     * @param tableName 対象テーブル
     * @return マップ
     */
    private static Map<Integer, Integer> createCollectionCountMap(SQLiteDatabase db, String tableName) {

        Map<Integer, Integer> oldCollectionCountMap = new HashMap<Integer, Integer>();

        // Only the number and count columns are requested, so index 0 is the number and index 1
        // the count; with no selection every row is read, and since number is the primary key in
        // both tables each key appears once.
        Cursor c = db.query(tableName, new String[]{Columns.NUMBER, Columns.COUNT}, null, null, null, null, null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop does not
        // run and an empty map is returned.
        c.moveToFirst();

        while (!c.isAfterLast()) {

            int number = c.getInt(0);
            int oldCount = c.getInt(1);

            oldCollectionCountMap.put(number, oldCount);
            c.moveToNext();
        }
        c.close();

        return oldCollectionCountMap;
    }

    /**
     * <p>マイグレーションを実行します</p>
     */
    public static void migrate(Context context) {
        // The count restore runs first and opens both databases; the remaining calls work only on
        // preferences or reuse the 1.5.0 and 1.6.0 steps.
        restoreCollectionCount(context);
        removeObsoletePreferenceKeys(context);
        V001500.removeInstallDateFromSharedPrefs(context);
        V001600.insertRegisteredDeviceIdToDb(context);
    }

    private static SQLiteDatabase openOldDatabase(Context context) {

        File oldDBPath = context.getDatabasePath(OLD_DB_NAME);

        // A missing legacy file returns null, which restoreCollectionCount treats as nothing to
        // restore.
        if (!oldDBPath.exists()) {
            return null;
        }

        // The legacy file is opened read-only, so this migration only reads from it.
        return SQLiteDatabase.openDatabase(oldDBPath.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * <p>不要なプリファレンスキーを削除します。</p>
     *
     * @param context コンテキスト
     */
    private static void removeObsoletePreferenceKeys(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        PreferenceStore store = new PreferenceStore(prefs);

        String[] removeKeys = new String[]{"PREFKEY_ARRAY_ACTION_COLLECT_FLAGS", "PREFKEY_VALUE_LAST_CHARTS_ACCESS_MILLIS",
                "PREFKEY_VALUE_LAST_CHARTS_API_ACCESS_MILLIS", "PREFKEY_VALUE_CHARACTER_WEIGHT", "PREFKEY_SET_DISABLE_MESSAGE_WEB_ACCESS",
                "PREFKEY_MAP_CHARACTER_INFO"};

        // A key is removed only when present, and commit() runs once after the loop for all of
        // them.
        for (String key : removeKeys) {

            if (store.contains(key)) {
                store.remove(key, false);
            }
        }

        store.commit();
    }

    /**
     * <p>旧データベースから数をリストアします。</p>
     *
     * @param context コンテキスト
     */
    static void restoreCollectionCount(Context context) {
        // Uses one context for both the database location and the CSV assets.
        restoreCollectionCount(context, context);
    }

    /**
     * <p>旧データベースから数をリストアします。</p>
     *
     * @param contextForOldDB コンテキスト(旧データベース用)
     * @param contextForAssets コンテキスト(アセット用)
     */
    static void restoreCollectionCount(Context contextForOldDB, Context contextForAssets) {

        SQLiteDatabase oldDB = openOldDatabase(contextForOldDB);

        if (oldDB == null) {
            Log.v("V001601", "Old database is not exists.");
            return;
        }

        // The old counts are read into memory before the legacy handle is closed and the new
        // database is opened.
        Map<Integer, Integer> oldCollectionCountMap = createCollectionCountMap(oldDB, Tables.COLLECTION_ITEMS);

        // 旧DBのクローズ
        oldDB.close();

        // 切り替え
        SQLiteOpenHelper dbHelper = new CollectionSQLiteOpenHelper(contextForOldDB, contextForAssets);
        // Getting a writable database runs onCreate or onUpgrade as needed, so the version-4 items
        // table exists and is filled before the loop reads it.
        SQLiteDatabase newDB = dbHelper.getWritableDatabase();

        // All updates share one transaction: if any step throws, endTransaction rolls every update
        // back.
        newDB.beginTransaction();
        try {

            // These are the counts already in items, which include any that the version-4 step
            // copied from collection_items.
            Map<Integer, Integer> newCollectionCountMap = createCollectionCountMap(newDB, Tables.ITEMS);

            // 新DBの更新
            for (int number : oldCollectionCountMap.keySet()) {

                int oldCount = oldCollectionCountMap.get(number);
                int newCount = newCollectionCountMap.get(number);

                ContentValues cv = new ContentValues();
                // The old count is added to the existing one rather than replacing it; for
                // example, item 3 with old count 2 and new count 5 ends at 7.
                cv.put(Columns.COUNT, newCount + oldCount);

                // number is an int, so the WHERE clause is a plain literal such as "number = 3".
                newDB.update(Tables.ITEMS, cv, Columns.NUMBER + " = " + number, null);
            }

            newDB.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful having run, this ends the transaction with a
            // rollback; the connection is closed either way.
            newDB.endTransaction();
            newDB.close();
        }
    }

    /**
     * <p>tableのカラムを表すクラス</p>
     *
     */
    public static class Columns {

        public static final String NUMBER = "number";

        public static final String NAME = "name";

        public static final String NAME_RESOURCE = "name_resource";

        public static final String TIPS = "tips";

        public static final String TIPS_RESOURCE = "tips_resource";

        public static final String URL_PATH = "url_path";

        public static final String COLOR_IMAGE_FILE_NAME = "color_image_file_name";

        public static final String COLOR_IMAGE_RESOURCE = "color_image_resource";

        public static final String SHADOW_IMAGE_FILE_NAME = "shadow_image_file_name";

        public static final String SHADOW_IMAGE_RESOURCE = "shadow_image_resource";

        public static final String COUNT = "count";

        public static final String CREATED_AT = "created_at";

        public static final String MODIFIED_AT = "modified_at";
    }

    /**
     * <p>db内に格納されたテーブル名をまとめたクラスです。</p>
     *
     */
    public static class Tables {

        /**
         * <p>コレクションテーブル</p>
         */
        public static final String COLLECTION_ITEMS = "collection_items";

        /**
         * <p>アイテムテーブル</p>
         *
         */
        public static final String ITEMS = "items";
    }

    /**
     * Opens collection.db and, for each version from the stored one up to the target, runs the
     * create step, then the CSV load, then the count migration. Only versions 1 and 4 create a
     * table or migrate counts. Other versions still load collection_items_v<N>.csv into
     * collection_items when that asset exists.
     */
    static class CollectionSQLiteOpenHelper extends SQLiteOpenHelper {

        static final String DB_NAME = "collection.db";
        /**
         * Filled with the version number under Locale.ROOT, so version 4 opens
         * collection_items_v4.csv.
         */
        static final String COLLECTION_ITEMS_CSV_FILE_NAME_FORMAT = "collection_items_v%d.csv";
        /**
         * Target schema version handed to SQLiteOpenHelper; it decides whether onUpgrade runs on
         * an existing file.
         */
        static final int DB_VERSION = 4;

        private Context mContextForDB;

        private Context mContextForAssets;

        /**
         * Kept so onCreate can replay every step from 1 up to the version this helper was built
         * with.
         */
        private int mVersion;

        public CollectionSQLiteOpenHelper(Context contextForDB, Context contextForAssets) {
            this(contextForDB, contextForAssets, DB_VERSION);
        }

        public CollectionSQLiteOpenHelper(Context contextForDb, Context contextForAssets, int version) {
            // A version below 4 makes the helper stop at that step, both on creation and on
            // upgrade.
            super(contextForDb, DB_NAME, null, version);
            mContextForDB = contextForDb;
            mContextForAssets = contextForAssets;
            mVersion = version;
        }

        private void doInitialSequenceOfUpgrade(SQLiteDatabase db, int version) {

            switch (version) {
                case 1:
                    // Version 1 table: count has no default and timestamps are TEXT, so the
                    // version-1 insert must bind all nine columns.
                    final String SQL_FOR_CREATE_TABLE_V1 = "CREATE TABLE " + Tables.COLLECTION_ITEMS + " ("
                            + Columns.NUMBER + " INTEGER PRIMARY KEY, " + Columns.NAME + " TEXT NOT NULL, " + Columns.TIPS
                            + " TEXT NOT NULL," + Columns.URL_PATH + " TEXT NOT NULL,"
                            + Columns.COLOR_IMAGE_FILE_NAME + " TEXT NOT NULL," + Columns.SHADOW_IMAGE_FILE_NAME + " TEXT NOT NULL,"
                            + Columns.COUNT + " INTEGER NOT NULL, " + Columns.CREATED_AT + " TEXT NOT NULL, "
                            + Columns.MODIFIED_AT + " TEXT)";
                    db.execSQL(SQL_FOR_CREATE_TABLE_V1);
                    break;
                case 4:

                    // Version 4 table: count defaults to 0 and created_at to CURRENT_TIMESTAMP, so
                    // the version-4 insert can name only six columns.
                    final String SQL_FOR_CREATE_TABLE_V4 = "CREATE TABLE " + Tables.ITEMS + " ("
                            + Columns.NUMBER + " INTEGER PRIMARY KEY, " + Columns.NAME_RESOURCE + " TEXT NOT NULL, " + Columns.TIPS_RESOURCE
                            + " TEXT NOT NULL," + Columns.URL_PATH + " TEXT NOT NULL,"
                            + Columns.COLOR_IMAGE_RESOURCE + " TEXT NOT NULL," + Columns.SHADOW_IMAGE_RESOURCE + " TEXT NOT NULL,"
                            + Columns.COUNT + " INTEGER NOT NULL DEFAULT 0," + Columns.CREATED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,"
                            + Columns.MODIFIED_AT + " TIMESTAMP)";

                    db.execSQL(SQL_FOR_CREATE_TABLE_V4);
                    break;
                default:
                    break;
            }
        }

        private void doLastSequenceOfUpgrade(SQLiteDatabase db, int version) {

            switch (version) {
                case 1:
                    migrateCountForVersion1(db);
                    break;

                case 4:
                    // Counts are copied before the drop because the copy reads from
                    // collection_items; after version 4 only the items table remains.
                    migrateCountForVersion4(db);
                    db.execSQL("DROP TABLE collection_items");
                    break;
                default:
                    break;
            }
        }

        /**
         * <p>日付をフォーマットします。</p>
         *
         * @param date 日付
         * @return フォーマットした日付
         */
        private static String formatDate(Date date) {

            // タイムゾーンはDB上は統一で格納
            DateFormat sdf = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'");
            // Every stored time is rendered in UTC with a literal Z, so an instant of 09:30:00 at
            // UTC+9 is written with 00:30:00.
            sdf.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
            sdf.setLenient(false);

            return sdf.format(date);
        }

        private void insertItems(SQLiteDatabase db, int version) {

            InputStream inputStream = null;
            BufferedReader bufferedReader = null;
            // For example, version 1 yields collection_items_v1.csv.
            String csvName = String.format(Locale.ROOT, COLLECTION_ITEMS_CSV_FILE_NAME_FORMAT, version);

            try {
                inputStream = mContextForAssets.getAssets().open(csvName);
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            } catch (IOException e1) {
                Log.v("V001601", String.format("CSV [%s] is not found.", csvName));
                // A missing asset is only logged, so this version adds no rows and the count step
                // that follows finds none to update.
                return;
            }

            // Versions below 4 load the nine-column collection_items layout; 4 and above load the
            // items layout.
            if (version < 4) {
                insertItemsForVersion1(db, bufferedReader);
            } else {
                insertItemsForVersion4(db, bufferedReader);
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    // ignore
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        private void insertItemsForVersion1(SQLiteDatabase db, BufferedReader bufferedReader) {

            db.beginTransaction();

            try {

                // The positional insert relies on the column order of the version-1 CREATE TABLE
                // statement.
                final String sql = String.format("INSERT INTO %s VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);", Tables.COLLECTION_ITEMS);
                final SQLiteStatement insertStmt = db.compileStatement(sql);

                String line = bufferedReader.readLine();

                while (line != null) {
                    // A limit of -1 keeps trailing empty fields, so "1,a,b,c,d," still yields six
                    // elements with the last one empty.
                    String[] dataArray = line.split(",", -1);
                    insertStmt.bindLong(1, Integer.valueOf(dataArray[0]));
                    insertStmt.bindString(2, dataArray[1]);
                    insertStmt.bindString(3, dataArray[2]);
                    insertStmt.bindString(4, dataArray[3]);
                    insertStmt.bindString(5, dataArray[4]);
                    insertStmt.bindString(6, dataArray[5]);
                    // Every row starts with count 0, created_at set to now, and modified_at null;
                    // migrateCountForVersion1 sets the real counts afterwards.
                    insertStmt.bindLong(7, 0);
                    insertStmt.bindString(8, formatDate(new Date()));
                    insertStmt.bindNull(9);
                    insertStmt.executeInsert();

                    line = bufferedReader.readLine();
                }

                // If readLine throws, this line is skipped and endTransaction rolls back every row
                // inserted so far.
                db.setTransactionSuccessful();
            } catch (IOException e) {
                // ignore
            } finally {
                db.endTransaction();
            }
        }

        private void insertItemsForVersion4(SQLiteDatabase db, BufferedReader bufferedReader) {

            db.beginTransaction();

            try {

                // count, created_at and modified_at are left out and take the table defaults: 0,
                // the current timestamp and null.
                final String sql = String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?);",
                        Tables.ITEMS,
                        Columns.NUMBER, Columns.NAME_RESOURCE, Columns.TIPS_RESOURCE, Columns.URL_PATH, Columns.COLOR_IMAGE_RESOURCE, Columns.SHADOW_IMAGE_RESOURCE);
                final SQLiteStatement insertStmt = db.compileStatement(sql);

                String line = bufferedReader.readLine();

                while (line != null) {
                    String[] dataArray = line.split(",", -1);
                    insertStmt.bindLong(1, Integer.valueOf(dataArray[0]));
                    insertStmt.bindString(2, dataArray[1]);
                    insertStmt.bindString(3, dataArray[2]);
                    insertStmt.bindString(4, dataArray[3]);
                    insertStmt.bindString(5, dataArray[4]);
                    insertStmt.bindString(6, dataArray[5]);
                    insertStmt.executeInsert();

                    line = bufferedReader.readLine();
                }

                db.setTransactionSuccessful();
            } catch (IOException e) {
                // ignore
            } finally {
                db.endTransaction();
            }
        }

        private void upgrade(SQLiteDatabase db, int version) {

            Log.e("", "Upgrade DB to ver." + version);

            doInitialSequenceOfUpgrade(db, version);

            // Rows must be loaded before the last step, because both count migrations update rows
            // that already exist.
            insertItems(db, version);

            doLastSequenceOfUpgrade(db, version);
        }

        List<Integer> createCollectedCountList() {

            List<Integer> collectedCountList = new ArrayList<Integer>();
            // Counts for version 1 come from the default preferences of the database context, not
            // from a database.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContextForDB);

            // The integer list takes precedence over the boolean flags; if neither key exists, the
            // list stays empty and no counts are migrated.
            if (prefs.contains("PREFKEY_ARRAY_COLLECTION_NUM")) {

                // count方式に切り替えベースの処理
                String countListStr = prefs.getString("PREFKEY_ARRAY_COLLECTION_NUM", null);
                Type type = new TypeToken<List<Integer>>() {
                }.getType();
                // Parses a JSON integer list whose position i holds the count for item number i +
                // 1.
                collectedCountList = new Gson().fromJson(countListStr, type);
            } else if (prefs.contains("PREFKEY_ARRAY_COLLECTION_FLAGS")) {

                // フラグ方式の場合は収集済みを1、未収集を0とする
                String flagListStr = prefs.getString("PREFKEY_ARRAY_COLLECTION_FLAGS", null);
                Type booleanListType = new TypeToken<List<Boolean>>() {
                }.getType();

                List<Boolean> flagList = new Gson().fromJson(flagListStr, booleanListType);
                for (Boolean flag : flagList) {

                    // For example, flags [true, false, true] become counts [1, 0, 1].
                    if (flag) {
                        collectedCountList.add(1);
                    } else {
                        collectedCountList.add(0);
                    }
                }

            }

            return collectedCountList;
        }

        /**
         * <p>マイグレーション(バージョン1)</p>
         *
         * @param db データベース
         */
        void migrateCountForVersion1(SQLiteDatabase db) {

            // List position i maps to item number i + 1, so [0, 3] updates only item 2 to count 3.
            List<Integer> collectedCountList = createCollectedCountList();

            db.beginTransaction();

            try {
                SQLiteStatement updateStmt = db.compileStatement(String.format("UPDATE %s SET " + Columns.COUNT
                        + " = ?, " + Columns.MODIFIED_AT + " = ? WHERE " + Columns.NUMBER + " = ?;", Tables.COLLECTION_ITEMS));

                int i = 0;

                for (int count : collectedCountList) {

                    // Zero or negative counts are skipped, leaving the 0 written at insert time.
                    if (count > 0) {
                        updateStmt.bindLong(1, count);
                        updateStmt.bindString(2, formatDate(new Date()));
                        updateStmt.bindLong(3, i + 1);
                        updateStmt.execute();
                    }
                    i++;
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                // Any failure is only printed; the transaction is not marked successful, so every
                // update in it is rolled back.
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

        }

        /**
         * <p>マイグレーション(バージョン4)</p>
         *
         * @param db データベース
         */
        void migrateCountForVersion4(SQLiteDatabase db) {
            // 既存の収集数を移行
            db.execSQL(String.format("update %s set %s = (select %s from %s where %s = %s)",
                    Tables.ITEMS, Columns.COUNT, "collection_items.count", Tables.COLLECTION_ITEMS,
                    "items.number", "collection_items.number"));
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // 初回ユーザエントリ時は、最新のバージョンまで逐次マイグレーションを行う。
            for (int version = 1; version <= mVersion; version++) {
                // A new file replays every step from 1 to mVersion: version 1 fills
                // collection_items and its counts, and version 4 moves them into items and drops
                // the old table.
                upgrade(db, version);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // oldVersionは更新前のバージョン。
            // oldVersion+1からnewVersionまで逐次マイグレーションを行う。
            for (int version = oldVersion + 1; version <= newVersion; version++) {
                // Only steps after the stored version run; a file at version 1 upgraded to 4 runs
                // steps 2, 3 and 4 in order.
                upgrade(db, version);
            }
        }
    }

}
