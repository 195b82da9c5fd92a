/*
 * Fetches the latest terms from the server each time its single terms/latest URI is queried. The
 * query empties the local table, returns a cursor over it that is registered on the URI, and
 * starts a request to /v1/terms/latest.json carrying the package name and the version name.
 * Responses go to the TermsResponseHandler from createResponseHandler, and the nested open helper
 * sets the table layout. onCreate must run first, because it builds the matcher and opens the
 * database.
 */
package jp.co.alvador.trimtab_core.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * 規約コンテントプロバイダです。
 */
public class TermsContentProvider extends jp.co.alvador.trimtab_core.base.TrimtabCoreContentProvider {
    /**
     * Terms path
     */
    public static final String PATH_TERMS = "terms";
    /**
     * Latest URI code
     */
    private static final int URI_CODE_LATEST = 1;
    /**
     * Latest path
     */
    private static final String PATH_LATEST = "terms/latest";
    /**
     * Terms DB name
     */
    private static final String DATABASE_NAME = "terms.db";
    /**
     * Terms table
     */
    private static final String TABLE_NAME = "terms";
    /**
     * Client version param
     */
    private static final String PARAM_CLIENT_VERSION = "client_version";
    /**
     * Client id param
     */
    private static final String PARAM_CLIENT_ID = "client_id";
    /**
     * Terms db version
     */
    private static int DB_VERSION = 2;

    private UriMatcher URI_MATCHER;
    private TermsDatabaseHelper dbHelper;

    SQLiteDatabase database;

    /**
     * Terms column name
     */
    public static class TermsColumns implements BaseColumns {
        public static final String COLUMN_TERM_ID = "term_id";
        public static final String COLUMN_VERSION = "version";
        public static final String COLUMN_DOWNLOAD_PATH = "download_path";
        public static final String COLUMN_DOMAIN = "domain";
    }

    /**
     * コンテンツURIを生成します。
     *
     * @param context Context
     * @return コンテンツURI
     */
    public static Uri getContentUri(Context context) {
        // The authority reuses the terms path name, and the built URI has the terms/latest path,
        // the one pattern the matcher accepts.
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(qualifyWithPackage(context, PATH_TERMS))
                .path(PATH_LATEST)
                .build();
    }

    /**
     * Get app version
     * @param context Context
     * @return App version
     */
    private String getAppVersion(final Context context) {
        // Returns versionName, or null when the package lookup fails; in that case the stack trace
        // is printed and the null goes into the request parameters.
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        String version = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    protected jp.co.alvador.trimtab_core.base.rest.ResponseHandler createResponseHandler(String uri) {
        // A new handler is made on each call and bound to this provider; the uri argument is not
        // used.
        return new TermsResponseHandler(this);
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
        String authority = qualifyWithPackage(getContext(), PATH_TERMS);
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(authority, PATH_LATEST, URI_CODE_LATEST);
        dbHelper = new TermsDatabaseHelper(getContext(), DATABASE_NAME, null);
        database = dbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c;
        Context context = getContext();
        switch (URI_MATCHER.match(uri)) {
            case URI_CODE_LATEST:
                // Every earlier row is removed before the read, so the returned cursor is over an
                // empty table. Rows appear only after something inserts them, and the notification
                // on this URI then leads the caller to query again.
                database.delete(TABLE_NAME, null, null);/* remove previous */
                c = database.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                Map<String, String> params = new HashMap<String, String>();
                params.put(PARAM_CLIENT_ID, context.getPackageName());
                params.put(PARAM_CLIENT_VERSION, getAppVersion(context));
                HttpUriRequest request = createRequestWithParams("/v1/terms/latest.json", uri, params);
                // The request key is the content URI string, so repeated queries share one key.
                startRequest(uri.toString(), uri, request);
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

    private static class TermsDatabaseHelper extends SQLiteOpenHelper {

        private TermsDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, DB_VERSION);
        }

        private void createTables(SQLiteDatabase db) {
            String createTable = "CREATE TABLE "
                    + TABLE_NAME + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TermsColumns.COLUMN_TERM_ID + " TEXT UNIQUE NOT NULL, "
                    + TermsColumns.COLUMN_VERSION + " TEXT NOT NULL, "
                    + TermsColumns.COLUMN_DOMAIN + " TEXT NOT NULL,"
                    + TermsColumns.COLUMN_DOWNLOAD_PATH + " TEXT NOT NULL"
                    + ");";
            db.execSQL(createTable);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change discards the stored terms and recreates an empty table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            createTables(db);
        }

    }

}
