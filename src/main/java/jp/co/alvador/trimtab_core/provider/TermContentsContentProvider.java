/*
 * Tracks downloaded term pages in a table that maps each download path to a cached file, and
 * serves those files read-only through openFile. A query by download path returns the matching
 * row; when there is none, it starts a download whose handlers come from the
 * TermContentsHandlerFactory that onCreate sets up with the cache directory. Single rows are read
 * by id through cache/# URIs, which is also the form openFile resolves. onCreate must run first,
 * because it opens the database, builds the matcher and sets the factory.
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
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 規約Webページコンテントプロバイダです。
 */
public class TermContentsContentProvider extends jp.co.alvador.trimtab_core.base.TrimtabCoreContentProvider {

    /**
     * contents path
     */
    public static final String PATH_TERM_CONTENTS = "term_contents";
    /**
     * API contents path
     */
    public static final String PARAM_DOWNLOAD_PATH = "download_path";
    /**
     * コンテンツコード
     */
    private static final int URI_CODE_TERM_CONTENTS = 1;
    /**
     * idコード
     */
    private static final int URI_CODE_ID = 2;
    /**
     * コンテンツテーブル
     */
    private static final String TABLE_NAME = PATH_TERM_CONTENTS;
    /**
     * キャッシュパス
     */
    private static final String PATH_CACHE = "cache";
    /**
     * コンテンツDB名
     */
    private static final String DATABASE_NAME = "term_contents.db";
    /**
     * コンテンツ
     */
    private static final String TERM_CONTENTS_AUTHORITY = "term_contents";
    /**
     * DB version
     */
    private static int DB_VERSION = 1;

    private UriMatcher URI_MATCHER;
    private TermContentsDatabaseHelper dbHelper;

    SQLiteDatabase database;
    /**
     * The "term_contents" directory under the app cache dir, handed to the handler factory.
     */
    String cachePath;

    /**
     * カラム名
     */
    public static class TermContentsColumns implements BaseColumns {
        public static final String COLUMN_DOWNLOAD_PATH = "download_path";
        /**
         * The _data name is what ContentProvider.openFileHelper reads to find the file to open.
         */
        public static final String COLUMN_DATA = "_data";
    }

    /**
     * コンテンツURIを生成します。
     *
     * @param context Context
     * @return コンテンツURI
     */
    public static Uri getContentUri(Context context) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(qualifyWithPackage(context, TERM_CONTENTS_AUTHORITY))
                .path(PATH_TERM_CONTENTS)
                .build();
    }

    /**
     * コンテンツのキャッシュURIを生成します。
     *
     * @param context Context
     * @return コンテンツURI
     */
    public static Uri getCacheUri(Context context) {
        // Base URI for single rows; appending an id gives cache/<id>, the only pattern for this
        // path.
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(qualifyWithPackage(context, TERM_CONTENTS_AUTHORITY))
                .path(PATH_CACHE)
                .build();
    }

    @Override
    protected jp.co.alvador.trimtab_core.base.rest.ResponseHandler createResponseHandler(String uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        String authority = qualifyWithPackage(getContext(), TERM_CONTENTS_AUTHORITY);
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(authority, PATH_TERM_CONTENTS, URI_CODE_TERM_CONTENTS);
        URI_MATCHER.addURI(authority, PATH_CACHE + "/#", URI_CODE_ID);

        dbHelper = new TermContentsDatabaseHelper(getContext(), DATABASE_NAME, null);
        database = dbHelper.getWritableDatabase();
        cachePath = new File(getContext().getCacheDir(), "term_contents").toString();
        // Stored in the base class field responseHandlerFactory; createResponseHandler itself
        // returns null here.
        responseHandlerFactory = new TermContentsHandlerFactory(this, cachePath);
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only read access is allowed: "r" and "R" both pass, while "w" or "rw" fail with
        // FileNotFoundException.
        if (!mode.toLowerCase().equals("r")) {
            throw new FileNotFoundException("Unsupported mode, " + mode
                    + ", for uri: " + uri);
        }

        // openFileHelper queries this same URI for the _data column and opens that path, so the
        // URI must resolve through query to one row, in practice a cache/<id> URI.
        return openFileHelper(uri, mode);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c;
        switch (URI_MATCHER.match(uri)) {
            case URI_CODE_TERM_CONTENTS:
                String downloadPath = uri.getQueryParameter(PARAM_DOWNLOAD_PATH);
                c = database.query(TABLE_NAME, projection, TermContentsColumns.COLUMN_DOWNLOAD_PATH + "=?", new String[]{downloadPath}, null, null, sortOrder);
                // The cursor is returned even when empty. Only then is it registered for
                // notification and the download started. The key is the whole path, URI-encoded:
                // "a/b/terms.html" gives "a%2Fb%2Fterms.html", so each path gets its own key.
                if (c.getCount() == 0) {
                    c.setNotificationUri(getContext().getContentResolver(), uri);
                    // not cached yet: download it under a key unique to its path
                    startUnkeyedRequest(Uri.encode(downloadPath), uri, createRequest(downloadPath, uri));
                }
                break;
            case URI_CODE_ID:
                long id = ContentUris.parseId(uri);
                // The caller's selection is not used; the id alone picks the row.
                c = database.query(TABLE_NAME, projection, BaseColumns._ID + "=" + id, selectionArgs, null, null, sortOrder);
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

    private static class TermContentsDatabaseHelper extends SQLiteOpenHelper {

        private TermContentsDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, DB_VERSION);
        }

        private void createTables(SQLiteDatabase db) {
            String createTable = "CREATE TABLE "
                    + TABLE_NAME + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TermContentsColumns.COLUMN_DOWNLOAD_PATH + " TEXT UNIQUE, "
                    + TermContentsColumns.COLUMN_DATA + " TEXT UNIQUE"
                    + ");";
            db.execSQL(createTable);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        /**
         * Empty, so a change of DB_VERSION leaves the table unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
