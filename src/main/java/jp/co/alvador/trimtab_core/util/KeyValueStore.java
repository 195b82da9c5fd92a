package jp.co.alvador.trimtab_core.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;

/**
 * 有効期限付きの Key-Value 型データストレージです.
 */
public class KeyValueStore {
    /**
     * The two-argument constructor uses this version and has no migrator, so the version must
     * match the one the file was created with.
     */
    private static int DATABASE_VERSION = 1;

    private final String tableName;
    private final String databaseName;
    private final Context context;
    private final int version;
    private final Migrator migrator;

    private final SQLiteOpenHelper helper;
    private final SQLiteDatabase database;

    public KeyValueStore(Context context, String tableName) {
        this(context, tableName, DATABASE_VERSION, null);
    }

    public KeyValueStore(Context context, String tableName, int version, Migrator migrator) {
        this.tableName = tableName;
        // Each table gets its own database file: "settings" is stored in "settings.db".
        this.databaseName = tableName + ".db";
        this.context = context;
        this.version = version;
        this.migrator = migrator;

        helper = new DbHelper(this.context, this.databaseName, null, this.version);
        // Opening here creates the table on first run. If version is higher than the stored one,
        // it calls the migrator, and it throws when none was given.
        database = helper.getWritableDatabase();
    }

    /**
     * データベースのバージョンを取得します.
     */
    public int getVersion() {
        return version;
    }

    /**
     * 当該 Key-Value データストアのテーブル名を取得します.
     * {@link #getDatabaseName()} も参照して下さい.
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Key-Value データのベースとなるデータベースの名前を取得します.
     */
    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * 指定したキーに対するデータが存在するかを確認します.
     *
     * @param key 確認するデータのキー
     * @return 指定したキーのデータが保存されている場合は true
     */
    public boolean exists(String key) {
        // An expired row counts as absent and is deleted as a side effect.
        Cursor cursor = queryRow(key);
        if (cursor == null) {
            return false;
        } else {
            cursor.close();
            return true;
        }
    }

    /**
     * 指定したキーに対するデータを取得します.
     *
     * @param key             取得するデータのキー
     * @param dataClass       取得するデータの型。 Integer の場合は {@link #getInt(String)} を使用して下さい。 Long の場合は
     *                        {@link #getLong(String)} を使用して下さい。
     * @param <T>             型変数
     * @return 取得されたデータ
     */
    public <T> T getObject(String key, Class<T> dataClass) {
        String json = getString(key);
        if (json != null) {
            // The stored string must be JSON that Gson can map to dataClass. Malformed text throws
            // JsonSyntaxException.
            return new Gson().fromJson(json, dataClass);
        }
        return null;
    }

    /**
     * 指定したキーに対するデータを取得します.
     *
     * @param key 取得するデータのキー
     * @return 指定したキーに対する String 型データ
     */
    public String getString(String key) {
        Cursor cursor = queryRow(key);
        if (cursor == null) {
            // A row stored with a null value also gives null, the same as a missing key.
            return null;
        } else {
            String value = cursor.getString(cursor.getColumnIndex("value"));
            cursor.close();
            return value;
        }
    }

    /**
     * 指定したキーに対するデータを取得します.<br>
     * ただし、指定するデータのキーは数値(long)型データでなければなりません。
     *
     * @see #getInt(String)
     */
    public Long getLong(String key) {
        String s = getString(key);
        if (s != null) {
            // Throws NumberFormatException if the stored text is not a long, such as JSON or free
            // text written through putString.
            return Long.valueOf(s);
        } else {
            return null;
        }
    }

    /**
     * 指定したキーに対するデータを取得します.<br>
     * ただし、指定するデータのキーは数値(int)型データでなければなりません。
     *
     * @param key 取得するデータのキー
     * @return 指定したキーに対する数値(int)型データ
     */
    public Integer getInt(String key) {
        String s = getString(key);
        if (s != null) {
            // Values beyond the int range, such as "3000000000" written by putLong, throw
            // NumberFormatException.
            return Integer.valueOf(s);
        } else {
            return null;
        }
    }

    /**
     * Key-Value データに数値型のデータ（int）を設定します。<br>
     * このメソッドは下記のメソッドを呼び出しています。<br>
     * <pre>putString(key, String.valueOf(value))</pre>
     *
     * @param key   このデータに対して設定するキー
     * @param value 設定する数値型データ
     * @see #putString(String, String)
     */
    public void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    /**
     * The value expires lifeSpanInSeconds after the call.
     */
    public void putInt(String key, int value, int lifeSpanInSeconds) {
        putString(key, String.valueOf(value), lifeSpanInSeconds);
    }

    /**
     * Key-Value データに数値型のデータ（int）を設定します。<br>
     * このメソッドは下記のメソッドを呼び出しています。<br>
     * <pre>putString(key, String.valueOf(value), expire)</pre>
     *
     * @param key    このデータに対して設定するキー
     * @param value  設定する数値型データ
     * @param expire この Key-Value ペアの有効期限。有効期限は無期限にすることも可能です。
     * @see #putString(String, String, Date)
     */
    public void putInt(String key, int value, Date expire) {
        putString(key, String.valueOf(value), expire);
    }

    /**
     * Key-Value データに数値型のデータ（long）を設定します。<br>
     * このメソッドは下記のメソッドを呼び出しています。<br>
     * <pre>putString(key, String.valueOf(value))</pre>
     *
     * @param key   このデータに対して設定するキー
     * @param value 設定する数値型データ
     * @see #putString(String, String)
     */
    public void putLong(String key, long value) {
        putString(key, String.valueOf(value));
    }

    public void putLong(String key, long value, int lifeSpanInSeconds) {
        putString(key, String.valueOf(value), lifeSpanInSeconds);
    }

    /**
     * Key-Value データに数値型のデータ（long）を設定します。<br>
     * このメソッドは下記のメソッドを呼び出しています。<br>
     * <pre>putString(key, String.valueOf(value), expire)</pre>
     *
     * @param key    このデータに対して設定するキー
     * @param value  設定する数値型データ
     * @param expire この Key-Value ペアの有効期限。有効期限は無期限にすることも可能です。
     * @see #putString(String, String, java.util.Date)
     */
    public void putLong(String key, long value, Date expire) {
        putString(key, String.valueOf(value), expire);
    }

    /**
     * Key-Value データに文字列型のデータを格納します。<br>
     * このメソッドは下記のメソッドを呼び出しています。<br>
     * <pre>putString(key, value, null)</pre>
     *
     * @param key   このデータに対して設定するキー
     * @param value 設定する String 型オブジェクト
     * @see #putString(String, String, Date)
     */
    public void putString(String key, String value) {
        putString(key, value, null);
    }

    /**
     * Expiry is the current time plus the lifespan, so 3600 means one hour from now. A negative
     * lifespan gives a past expiry, and the next read deletes the row.
     */
    public void putString(String key, String value, int lifeSpanInSeconds) {
        Calendar expire = Calendar.getInstance();
        expire.add(Calendar.SECOND, lifeSpanInSeconds);
        putString(key, value, new Date(expire.getTimeInMillis()));
    }

    /**
     * Key-Value データに文字列型のデータを格納します。<br>
     * 引数 expire にnullをセットすると、無期限で管理されます。
     *
     * @param key       このデータに対して設定するキー
     * @param value     設定する String 型オブジェクト
     * @param expire    この Key-Value ペアの有効期限。有効期限は無期限にすることも可能です。
     */
    public void putString(String key, String value, Date expire) {
        // Without "expire", the column default of -1 applies, which means no expiry.
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        if (expire != null) {
            values.put("expire", expire.getTime());
        }
        // replace removes any row with the same key before inserting, so an earlier expiry is not
        // carried over.
        database.replace(tableName, null, values);
    }

    /**
     * Key-Value データに{@link KeyProvider}型のデータを格納します。<br>
     * このメソッドは下記のメソッドを呼び出しています。<br>
     * <pre>putString(key, value.getKey(), null)</pre>
     *
     * @param key   このデータに対して設定するキー
     * @param value 設定する{@link KeyProvider}型オブジェクト
     * @see #putString(String, String, java.util.Date)
     */
    public void putStringFromProvider(String key, KeyProvider value) {
        // value must not be null. Only its getKey() result is stored.
        putString(key, value.getKey(), null);
    }

    public void putStringFromProvider(String key, KeyProvider value, int lifeSpanInSeconds) {
        putString(key, value.getKey(), lifeSpanInSeconds);
    }

    /**
     * Key-Value データに{@link KeyProvider}型のデータを設定します。<br>
     * このメソッドは下記のメソッドを呼び出しています。<br>
     * <pre>putString(key, value.getKey(), expire)</pre>
     *
     * @param key    このデータに対して設定するキー
     * @param value  設定する{@link KeyProvider}型オブジェクト
     * @param expire この Key-Value ペアの有効期限。有効期限は無期限にすることも可能です。
     * @see #putString(String, String, Date)
     */
    public void putStringFromProvider(String key, KeyProvider value, Date expire) {
        putString(key, value.getKey(), expire);
    }

    /**
     * Key-Value ペアを削除します.
     * 有効期限の切れたデータは存在しないものとして扱います。
     *
     * @param key 削除する Key-Value データのキー
     * @return 実際に削除を行った場合は true
     */
    public boolean remove(String key) {
        // Reading first drops an expired row, which then counts as not removed.
        if (exists(key)) {
            return database.delete(tableName, keyClause(), new String[]{String.valueOf(key)}) >= 1;
        }
        return false;
    }

    /**
     * 値を加算します。<br>
     * 有効なデータが存在しない場合は amount を設定します。
     *
     * @param key         目的のキー
     * @param amount 加算する数
     */
    public void increment(String key, int amount) {
        // The overload is chosen by argument type: increment(k, 1) uses this one, and increment(k,
        // 1L) uses the long one.
        Integer i = getInt(key);
        int nextValue = amount;
        if (i != null) {
            nextValue += i;
        }
        // The value is written without expiry, so any expiry on the key is dropped. An expired
        // value counts as missing, and the count restarts at amount. int addition wraps:
        // Integer.MAX_VALUE plus 1 stores Integer.MIN_VALUE.
        this.putInt(key, nextValue);
    }

    /**
     * 値を加算します。<br>
     * 有効なデータが存在しない場合は amount を設定します。
     *
     * @param key         目的のキー
     * @param amount 加算する数
     */
    public void increment(String key, long amount) {
        Long i = getLong(key);
        long nextValue = amount;
        if (i != null) {
            nextValue += i;
        }
        this.putLong(key, nextValue);
    }

    /**
     * 値を減算します。<br>
     * 有効なデータが存在しない場合は -amount を設定します。
     *
     * @param key         目的のキー
     * @param amount 減算する数
     */
    public void decrement(String key, int amount) {
        Integer i = getInt(key);
        // With no valid value, the result is -amount: decrementing a missing key by 3 stores
        // -3.
        int nextValue = -amount;
        if (i != null) {
            nextValue = i - amount;
        }
        // As in increment, the new value has no expiry.
        this.putInt(key, nextValue);
    }

    /**
     * 値を減算します。<br>
     * 有効なデータが存在しない場合は -amount を設定します。
     *
     * @param key         目的のキー
     * @param amount 減算する数
     */
    public void decrement(String key, long amount) {
        Long i = getLong(key);
        long nextValue = -amount;
        if (i != null) {
            nextValue = i - amount;
        }
        this.putLong(key, nextValue);
    }

    /**
     * パラメータセットからクエリを実行した結果を取得します.<br>
     * この検索条件で取得出来ない場合、または有効期限が切れていた場合は、
     * null をかえします。
     *
     * @param key 実行するクエリ
     * @return データが存在する場合は Cursor オブジェクト
     */
    private Cursor queryRow(String key) {
        // On a non-null return, the cursor is on its first row and the caller must close it.
        Cursor cursor = database.query(tableName, null, keyClause(),
                new String[]{String.valueOf(key)}, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            cursor.moveToFirst();

            long expireTimeInMillis = cursor.getLong(cursor.getColumnIndex("expire"));
            // -1 is the column default for rows stored without expiry. A Date one millisecond
            // before the epoch also has getTime() of -1, so it never expires.
            if (expireTimeInMillis == -1L) {
                // 有効期限のない Key-Value
                return cursor;
            }

            // 有効期限の確認
            Date expireDate = new Date(expireTimeInMillis);
            // The comparison is in milliseconds: an expiry of 10:00:00.000 counts as expired from
            // 10:00:00.001 on.
            if (expireDate.before(new Date())) {
                // 有効期限が切れている場合
                cursor.close();
                // Expired rows are removed only here, when they are read.
                database.delete(tableName, keyClause(), new String[]{String.valueOf(key)});
                return null;
            }

            return cursor;
        }
    }

    private String keyClause() {
        // Only the key column appears in WHERE clauses, and the key is always bound as an
        // argument.
        return String.format("%s = ?", Columns.KEY_COLUMN);
    }

    /**
     * ストアを閉じます.
     */
    public void close() {
        // The store cannot be used after this call.
        helper.close();
        if (database.isOpen()) {
            database.close();
        }
    }

    private static class Columns {
        /**
         * キーを保存するカラムです.
         * <br>
         * First column of {@link KeyValueStore}<br>
         * string, {@link #KEY_COLUMN} must not null
         */
        public static final String KEY_COLUMN = "key";
        /**
         * 値を保存するカラムです.
         * <br>
         * Second column of {@link KeyValueStore}<br>
         * String, {@link #VALUE_COLUMN} may null
         */
        public static final String VALUE_COLUMN = "value";
        /**
         * 有効期限のタイムスタンプを保存するカラムです.
         * <br>
         * Third column of {@link KeyValueStore}<br>
         * int(64bit), {@link #EXPIRE_COLUMN} may null
         */
        public static final String EXPIRE_COLUMN = "expire";
    }

    /**
     * Called from onUpgrade with the stored and requested versions. It must bring the table to the
     * layout createTable produces, since nothing else changes the schema.
     */
    public interface Migrator {
        void upgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    /**
     * The result of getKey is stored as the value, not used as the key.
     */
    public interface KeyProvider {
        String getKey();
    }

    private class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
            super(context, name, factory, version);
        }

        private void createTable(SQLiteDatabase db) {
            // The key is the primary key, so replace keeps one row per key. expire defaults to -1,
            // meaning no expiry.
            db.execSQL(
                    "CREATE TABLE " + tableName + " (" + Columns.KEY_COLUMN + " TEXT PRIMARY KEY NOT NULL, " +
                            Columns.VALUE_COLUMN + " TEXT, " +
                            Columns.EXPIRE_COLUMN + " INTEGER DEFAULT -1" +
                            ");");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Raising the version without a Migrator makes the constructor throw here.
            if (migrator == null) {
                throw new IllegalStateException("migrator could not found.");
            }
            migrator.upgrade(db, oldVersion, newVersion);
        }
    }
}
