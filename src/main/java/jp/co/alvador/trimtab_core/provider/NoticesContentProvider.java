/*
 * Serves cached notices from a local SQLite table, filtered by language, and on every query also
 * starts a request to one of three server endpoints. Callers build URIs with the static helpers,
 * which add the device's language code as a query parameter; query rejects a URI without it. The
 * query first combines a language filter with any caller selection, and then the matched path
 * narrows or replaces that filter and picks the endpoint. The cached cursor is returned at once,
 * registered on the queried URI, while the request goes through startRequest with a
 * NoticesResponseHandler from createResponseHandler.
 */
package jp.co.alvador.trimtab_core.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * お知らせコンテントプロバイダです。
 */
public class NoticesContentProvider extends jp.co.alvador.trimtab_core.base.TrimtabCoreContentProvider {

    /**
     * Noticesパス
     */
    public static final String PATH_NOTICES = "notices";
    /**
     * since_id指定クエリ
     */
    public static final String QUERY_SINCE_ID = "since_id";
    /**
     * 言語コード指定クエリ
     */
    public static final String QUERY_LANGUAGE_CODE = "language_code";
    /**
     * Noticesコード
     */
    private static final int URI_CODE_NOTICES = 1;
    /**
     * 最新のお知らせコード
     */
    private static final int URI_CODE_LATEST = 2;
    /**
     * 最新のバージョンコード
     */
    private static final int URI_CODE_VERSION_LATEST = 3;
    /**
     * テーブル名
     */
    private static final String TABLE_NAME = PATH_NOTICES;
    /**
     * 最新のお知らせパス
     */
    private static final String PATH_LATEST = "notices/latest";
    /**
     * 最新のバージョンパス
     */
    private static final String PATH_VERSION_LATEST = "notices/version/latest";
    /**
     * DB名
     */
    private static final String DATABASE_NAME = "notices.db";
    /**
     * Notices authority
     */
    private static final String NOTICES_AUTHORITY = "notices";
    /**
     * DBバージョン
     */
    private static final int DB_VERSION = 2;

    private static final String MAP_CLIENT_ID = "client_id";
    private static final String MAP_SINCE_ID = "since_id";
    private static final String MAP_LANGUAGE_CODE = "language_code";
    /**
     * Built in onCreate, which must run before query.
     */
    private UriMatcher URI_MATCHER;
    private NoticesDatabaseHelper dbHelper;

    SQLiteDatabase database;
    /**
     * Noticesカラム名
     */
    public static class NoticesColumns implements BaseColumns {
        public static final String COLUMN_NOTICE_ID = "notice_id";
        public static final String COLUMN_TAG = "tag";
        public static final String COLUMN_NOTICED_AT = "noticed_at";
        public static final String COLUMN_VERSION = "version";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_LANGUAGE_CODE = "language_code";
        public static final String COLUMN_CONTENT_PATH = "content_path";
    }

    /**
     * コンテンツURIを生成します。
     *
     * @param context Context
     * @return コンテンツURI
     */
    public static Uri getContentUri(Context context) {
        return createUriBuilder(context)
                .path(PATH_NOTICES)
                .build();
    }

    /**
     * 最新のお知らせのコンテンツURIを生成します。
     *
     * @param context Context
     * @return コンテンツURI
     */
    public static Uri getLatestUri(Context context) {
        return createUriBuilder(context)
                .path(PATH_LATEST)
                .build();
    }

    /**
     * 最新のバージョン情報のコンテンツURIを生成します
     * @param context Context
     * @return コンテンツURI
     */
    public static Uri getVersionLatestUri(Context context) {
        return createUriBuilder(context)
                .path(PATH_VERSION_LATEST)
                .build();
    }

    private static Uri.Builder createUriBuilder(Context context) {
        // The language comes from the current configuration's locale, e.g. "ja" or "en", so URIs
        // built under different locales query different rows.
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(qualifyWithPackage(context, NOTICES_AUTHORITY))
                .appendQueryParameter(QUERY_LANGUAGE_CODE, language);
    }

    @Override
    protected jp.co.alvador.trimtab_core.base.rest.ResponseHandler createResponseHandler(String uri) {
        return new NoticesResponseHandler(this);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Stores nothing and returns null; delete and update likewise leave the table unchanged.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        String authority = qualifyWithPackage(getContext(), NOTICES_AUTHORITY);
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(authority, PATH_NOTICES, URI_CODE_NOTICES);
        URI_MATCHER.addURI(authority, PATH_LATEST, URI_CODE_LATEST);
        URI_MATCHER.addURI(authority, PATH_VERSION_LATEST, URI_CODE_VERSION_LATEST);

        dbHelper = new NoticesDatabaseHelper(getContext(), DATABASE_NAME, null);
        database = dbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String languageCode = uri.getQueryParameter(QUERY_LANGUAGE_CODE);
        // Required even for the version path, where it is still sent to the server although the
        // local filter drops it.
        if (languageCode == null) {
            throw new IllegalArgumentException(String.format("%s query parameter not found.", QUERY_LANGUAGE_CODE));
        }

        String endpoint;
        // Parameters sent with the request; client_id is this app's package name.
        Map<String, String> params = new HashMap<String, String>();
        params.put(MAP_CLIENT_ID, getContext().getPackageName());
        params.put(MAP_LANGUAGE_CODE, languageCode);

        String languageQuery = String.format("%s = ?", NoticesColumns.COLUMN_LANGUAGE_CODE);
        // bound to the language code placeholder
        String[] queryArgs = {languageCode};
        // The language clause comes first here, so its value leads the argument array. For
        // example, "tag = ?" with args {"info"} becomes "(language_code = ?) and (tag = ?)", bound
        // to {languageCode, "info"}. A selection without args binds only the language; with no
        // selection, any caller args are dropped.
        if (selection != null) {
            selection = String.format("(%s) and (%s)", languageQuery, selection);
            if (selectionArgs != null) {
                queryArgs = new String[selectionArgs.length + 1];
                queryArgs[0] = languageCode;
                System.arraycopy(selectionArgs, 0, queryArgs, 1, selectionArgs.length);
            }
        } else {
            selection = languageQuery;
        }

        String groupBy = null;
        String having = null;
        String limit = null;
        switch (URI_MATCHER.match(uri)) {
            case URI_CODE_NOTICES:
                String sinceId = uri.getQueryParameter(QUERY_SINCE_ID);
                // since_id is sent to the server and also used locally, where the noticed_at of
                // that notice becomes a lower bound. notice_id is UNIQUE, so the lookup returns
                // zero or one row; with zero rows the local result is not narrowed.
                if (sinceId != null) {
                    params.put(MAP_SINCE_ID, sinceId);
                    String[] noticedAtProjection = {NoticesColumns.COLUMN_NOTICED_AT};
                    Cursor c = database.query(TABLE_NAME, noticedAtProjection, NoticesColumns.COLUMN_NOTICE_ID + "=?", new String[]{sinceId}, groupBy, having, sortOrder);
                    if (c.getCount() == 1) {
                        c.moveToFirst();
                        // noticed_at is TEXT, so this comparison and the DESC sorts below order
                        // the values as strings.
                        selection = String.format("(%s) and %s > ?", selection, NoticesColumns.COLUMN_NOTICED_AT);
                        String[] args = new String[queryArgs.length + 1];
                        System.arraycopy(queryArgs, 0, args, 0, queryArgs.length);
                        args[queryArgs.length] = c.getString(c.getColumnIndex(NoticesColumns.COLUMN_NOTICED_AT));
                        queryArgs = args;
                    }
                    c.close();
                }
                endpoint = "/v1/notices.json";
                break;
            case URI_CODE_LATEST:
                // The caller's sortOrder is replaced; with limit 1 this yields the single newest
                // notice for the language and the caller's selection.
                sortOrder = NoticesColumns.COLUMN_NOTICED_AT + " DESC";
                limit = "1";
                endpoint = "/v1/notices/latest.json";
                break;
            case URI_CODE_VERSION_LATEST:
                // The combined selection and all its arguments are thrown away here, so neither
                // the language nor the caller's filter applies locally; only rows tagged version
                // count.
                selection = String.format("%s = 'version'", NoticesColumns.COLUMN_TAG);
                queryArgs = null;
                sortOrder = NoticesColumns.COLUMN_NOTICED_AT + " DESC";
                limit = "1";
                endpoint = "/v1/notices/version/latest.json";
                break;
            default:
                throw new IllegalArgumentException("unsupported uri: " + uri);
        }
        // Built before the local query, but the request starts only after the cursor is ready,
        // keyed by the full request URI string with its parameters.
        HttpUriRequest request = createRequestWithParams(endpoint, uri, params);
        Cursor c = database.query(TABLE_NAME, projection, selection, queryArgs, groupBy, having, sortOrder, limit);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        // Reached on every matched query, so each read of these URIs asks startRequest to fetch
        // again.
        startRequest(request.getURI().toString(), uri, request);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private static class NoticesDatabaseHelper extends SQLiteOpenHelper {

        private NoticesDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, DB_VERSION);
        }

        private void createTables(SQLiteDatabase db) {
            String createTable = "CREATE TABLE "
                    + TABLE_NAME + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + NoticesColumns.COLUMN_NOTICE_ID + " TEXT, "
                    + NoticesColumns.COLUMN_TAG + " TEXT, "
                    + NoticesColumns.COLUMN_NOTICED_AT + " TEXT, "
                    + NoticesColumns.COLUMN_VERSION + " TEXT, "
                    + NoticesColumns.COLUMN_TITLE + " TEXT, "
                    + NoticesColumns.COLUMN_LANGUAGE_CODE + " TEXT, "
                    + NoticesColumns.COLUMN_CONTENT_PATH + " TEXT, "
                    + "UNIQUE(" + NoticesColumns.COLUMN_NOTICE_ID + ")"
                    + ");";
            db.execSQL(createTable);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops all cached notices and recreates an empty table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            createTables(db);
        }

    }

}
