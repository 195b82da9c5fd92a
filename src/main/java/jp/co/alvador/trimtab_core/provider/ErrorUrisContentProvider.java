/*
 * Records failed requests in a local SQLite table, keyed by an MD5 hash of each request URI's
 * authority and path, and trims it to the newest twenty rows before each insert. Static helpers
 * build the content URIs callers use: the whole table, one row by id, or all rows for one hash.
 * onCreate must run first, because it fills the shared URI matcher and opens the writable database
 * that insert, query and delete use. Each insert runs in a transaction that first trims the oldest
 * rows and then adds the new one. A successful insert or delete is announced through
 * notifyUriChanged.
 */
package jp.co.alvador.trimtab_core.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Arrays;

import jp.co.alvador.trimtab_core.base.TrimtabCoreContentProvider;
import jp.co.alvador.trimtab_core.base.rest.ResponseHandler;
import jp.co.alvador.trimtab_core.util.Logger;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * エラーの発生したURIを記録しておくためのコンテントプロバイダです。
 */
public class ErrorUrisContentProvider extends TrimtabCoreContentProvider {

    /**
     * error uris path
     */
    public static final String ERROR_URIS_PATH = "error_uris";
    /**
     * エラーの発生したURI一覧
     */
    private static final int URI_CODE_TABLE = 1;
    /**
     * エラーの発生したURI
     */
    private static final int URI_CODE_ID = 2;
    /**
     * エラーの発生したURIのハッシュ値
     */
    private static final int URI_CODE_HASH = 3;
    /**
     * エラーの発生したuriテーブル
     */
    private static final String TABLE_NAME = "error_uris";
    /**
     * エラーの発生したuriハッシュパス
     */
    private static final String HASH_PATH = "error_uris/uri_hash";
    /**
     * エラーの発生したuri DB名
     */
    private static final String DATABASE_NAME = "error_uris.db";
    /**
     * エラーの発生したuri 名前
     */
    private static final String ERROR_URIS_NAME = "error_uris";
    /**
     * エラーの発生したuriのURIマッチャー
     */
    private static UriMatcher URI_MATCHER;

    /**
     * Passed to the open helper; onUpgrade is empty, so raising it leaves the existing table as it
     * is.
     */
    private static int DB_VERSION = 1;
    /**
     * Row cap used by deleteOldRows before each insert; with distinct timestamps the table holds
     * at most this many rows after an insert.
     */
    private static int MAX_ROWS = 20;

    private ErrorUrisDatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * エラーの発生したuriのカラム名
     */
    public static class ErrorUrisColumns implements BaseColumns {
        public static final String COLUMN_URI = "uri";
        public static final String COLUMN_URI_HASH = "uri_hash";
        public static final String COLUMN_BODY = "body";
        public static final String COLUMN_STATUS_CODE = "status_code";
        public static final String COLUMN_TIMESTAMP = "timestamp";
    }

    /**
     * コンテンツURIを生成します。
     *
     * @param context Context
     * @return コンテンツURI
     */
    public static Uri getContentUri(Context context) {
        return createUriBuilder(context).path(ERROR_URIS_PATH).build();
    }

    public static Uri getContentUriWithId(Context context, long id) {
        return ContentUris.withAppendedId(getContentUri(context), id);
    }

    /**
     * Hashes the given URI, so two request URIs with the same authority and path map to the same
     * hash URI even if their query strings differ.
     */
    public static Uri getUriByHash(Context context, Uri uri) {
        return createUriBuilder(context)
                .path(HASH_PATH)
                .appendPath(computeHash(uri))
                .build();
    }

    private static Uri.Builder createUriBuilder(Context context) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(qualifyWithPackage(context, ERROR_URIS_NAME));
    }

    /**
     * Same shape as getUriByHash, but takes a hash that is already computed; delete uses it to
     * rebuild the URI it notifies.
     */
    public static Uri getHashUriForString(Context context, String hash) {
        return createUriBuilder(context)
                .path(HASH_PATH)
                .appendPath(hash)
                .build();
    }

    private static String computeHash(Uri uri) {
        return DigestUtils.md5Hex(uri.getAuthority() + uri.getPath());
    }

    /**
     * Keeps the newest rows by timestamp. The subquery picks the timestamp at offset MAX_ROWS - 1,
     * the 20th newest, and every row at or below it is deleted, which leaves room for one insert.
     * With 25 rows of distinct timestamps, the 20th to 25th newest go, 19 remain and the insert
     * makes 20. With 19 rows or fewer the subquery yields no row, the comparison with NULL is
     * never true, and nothing is deleted. Rows that share the cutoff timestamp are all deleted
     * together.
     */
    private void deleteOldRows() {
        String whereClause = String.format("%s <= (SELECT %s FROM %s ORDER BY %s DESC LIMIT 1 OFFSET %d)",
                ErrorUrisColumns.COLUMN_TIMESTAMP, ErrorUrisColumns.COLUMN_TIMESTAMP,
                TABLE_NAME, ErrorUrisColumns.COLUMN_TIMESTAMP, MAX_ROWS - 1);
        int count = database.delete(TABLE_NAME, whereClause, null);
        if (count > 0) {
            Logger.verbose("TrimtabCore.Provider", String.format("Deleted %d items.", count));
        }
    }

    @Override
    protected ResponseHandler createResponseHandler(String uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Context context = getContext();
        int count;
        // Table URIs use the caller's selection, while id and hash URIs ignore it and delete by
        // their own key. Only the URI form that matched is notified, and only when a row was
        // removed.
        switch (URI_MATCHER.match(uri)) {
            case URI_CODE_TABLE:
                count = database.delete(TABLE_NAME, selection, selectionArgs);
                if (count > 0) {
                    notifyUriChanged(getContentUri(context));
                }
                break;
            case URI_CODE_ID:
                long id = ContentUris.parseId(uri);
                count = database.delete(TABLE_NAME, BaseColumns._ID + " = " + id, null);
                if (count > 0) {
                    notifyUriChanged(getContentUriWithId(context, id));
                }
                break;
            case URI_CODE_HASH:
                String hash = uri.getLastPathSegment();
                count = database.delete(TABLE_NAME, String.format("%s = ?", ErrorUrisColumns.COLUMN_URI_HASH), new String[]{hash});
                if (count > 0) {
                    notifyUriChanged(getHashUriForString(context, hash));
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri: " + uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId;
        // Both accepted forms trim and insert in one transaction, so the trim and the new row
        // commit together; if insert throws, endTransaction runs without setTransactionSuccessful
        // and the trim is rolled back too. Id URIs are rejected here.
        switch (URI_MATCHER.match(uri)) {
            case URI_CODE_TABLE:
                database.beginTransaction();
                try {
                    deleteOldRows();
                    rowId = database.insert(TABLE_NAME, null, values);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                break;
            case URI_CODE_HASH:
                // The hash taken from the URI overwrites any uri_hash the caller set, and the
                // caller's ContentValues object is changed in place.
                values.put(ErrorUrisColumns.COLUMN_URI_HASH, uri.getLastPathSegment());
                database.beginTransaction();
                try {
                    deleteOldRows();
                    rowId = database.insert(TABLE_NAME, null, values);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri: " + uri);
        }
        // SQLiteDatabase.insert returns -1 on failure, for example when the same uri and timestamp
        // pair already exists under the UNIQUE constraint; the trim is still committed in that
        // case.
        if (rowId != -1) {
            notifyUriChanged(uri);
        }
        // The URI passed in is returned as it is; the new row id is not given back to the caller.
        return uri;
    }

    @Override
    public boolean onCreate() {
        String authority = qualifyWithPackage(getContext(), ERROR_URIS_NAME);
        // The matcher is static, so it is rebuilt from this instance's package-qualified authority
        // whenever a provider instance is created.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(authority, ERROR_URIS_PATH, URI_CODE_TABLE);
        // "#" matches only digits, so "error_uris/uri_hash" is never taken for an id; the "*"
        // after uri_hash matches exactly one segment.
        URI_MATCHER.addURI(authority, ERROR_URIS_PATH + "/#", URI_CODE_ID);
        URI_MATCHER.addURI(authority, ERROR_URIS_PATH + "/uri_hash/*", URI_CODE_HASH);
        dbHelper = new ErrorUrisDatabaseHelper(getContext(), DATABASE_NAME, null);
        // On first run, opening the database creates the table through the helper's onCreate; the
        // handle then stays open.
        database = dbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c;
        switch (URI_MATCHER.match(uri)) {
            case URI_CODE_TABLE:
                c = database.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case URI_CODE_ID:
                long id = ContentUris.parseId(uri);
                c = database.query(TABLE_NAME, projection, BaseColumns._ID + " = " + id, null, null, null, sortOrder);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case URI_CODE_HASH:
                String hash = uri.getLastPathSegment();
                String hashQuery = String.format("%s = ?", ErrorUrisColumns.COLUMN_URI_HASH);
                // the hash placeholder comes last, so its value is appended to the caller's arguments
                String[] hashArgs = {hash};
                // When selection is null, any caller selectionArgs are dropped; when a selection
                // comes without arguments, only the hash is bound. Example: "status_code = ?" with
                // args {"500"} becomes "(status_code = ?) and uri_hash = ?", bound to {"500",
                // hash}.
                if (selection != null) {
                    selection = String.format("(%s) and %s", selection, hashQuery);
                    if (selectionArgs != null) {
                        hashArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
                        hashArgs[selectionArgs.length] = hash;
                    }
                } else {
                    selection = hashQuery;
                }
                c = database.query(TABLE_NAME, projection, selection, hashArgs, null, null, sortOrder);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri: " + uri);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private static class ErrorUrisDatabaseHelper extends SQLiteOpenHelper {

        private ErrorUrisDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, DB_VERSION);
        }

        private void createTables(SQLiteDatabase db) {
            // uri_hash has no declared type, so SQLite gives it no type affinity. UNIQUE(uri,
            // timestamp) makes a second row for the same URI at the same timestamp fail on insert.
            String createTable = "CREATE TABLE "
                    + TABLE_NAME + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ErrorUrisColumns.COLUMN_URI_HASH + ", "
                    + ErrorUrisColumns.COLUMN_URI + " TEXT, "
                    + ErrorUrisColumns.COLUMN_BODY + " TEXT, "
                    + ErrorUrisColumns.COLUMN_STATUS_CODE + " INT, "
                    + ErrorUrisColumns.COLUMN_TIMESTAMP + " INTEGER, "
                    + "UNIQUE(" + ErrorUrisColumns.COLUMN_URI + ", "
                    + ErrorUrisColumns.COLUMN_TIMESTAMP + ")"
                    + ");";
            db.execSQL(createTable);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }

}
