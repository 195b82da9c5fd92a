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

import jp.co.alvador.trimtab_core.base.TrimtabCoreContentProvider;
import jp.co.alvador.trimtab_core.base.rest.ResponseHandler;
import jp.co.alvador.trimtab_core.util.AppInfoCache;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * The chart of the user's applications: one row per installed application, whose figures the
 * server computes (null until it has). A query of the chart returns the local rows at once and asks
 * the server for fresh figures (for the URI's device_id), which ChartsResponseHandler writes onto
 * the rows; a query of one row (charts/_id) is local.
 */
public class ChartsContentProvider extends TrimtabCoreContentProvider {
    private static final String AUTHORITY_NAME = "charts";
    private static final String PATH_CHARTS = "charts";
    private static final String TABLE_NAME = "charts";
    private static final String DATABASE_NAME = "charts.db";
    private static final int DB_VERSION = 1;
    private static final String PARAM_DEVICE_ID = "device_id";

    private UriMatcher uriMatcher;
    SQLiteDatabase database;

    public static Uri getContentUri(Context context) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(qualifyWithPackage(context, AUTHORITY_NAME)).path(PATH_CHARTS).build();
    }

    @Override
    protected ResponseHandler createResponseHandler(String key) {
        return new ChartsResponseHandler(this);
    }

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(qualifyWithPackage(getContext(), AUTHORITY_NAME), PATH_CHARTS, 1);
        uriMatcher.addURI(qualifyWithPackage(getContext(), AUTHORITY_NAME), PATH_CHARTS + "/#", 2);
        database = new DatabaseHelper(getContext()).getWritableDatabase();
        return true;
    }

    /**
     * Adds a row for each installed application that has none.
     */
    private void addInstalledApplications() {
        for (String packageName : AppInfoCache.getInstance(getContext()).getPackageNames()) {
            ContentValues values = new ContentValues();
            values.put("package_name", packageName);
            database.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = uriMatcher.match(uri);
        if (match == 2) {
            return database.query(TABLE_NAME, projection, BaseColumns._ID + " = ?",
                    new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
        }
        if (match != 1) {
            throw new IllegalArgumentException("unsupported uri: " + uri);
        }
        addInstalledApplications();
        Cursor cursor = database.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        Map<String, String> params = new HashMap<String, String>();
        String deviceId = uri.getQueryParameter(PARAM_DEVICE_ID);
        if (deviceId != null) {
            params.put(PARAM_DEVICE_ID, deviceId);
        }
        HttpUriRequest request = createRequestWithParams("/v1/charts.json", uri, params);
        startRequest(request.getURI().toString(), uri, request);
        return cursor;
    }

    /**
     * Local only, e.g. marking an application uninstalled.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = database.update(TABLE_NAME, values, selection, selectionArgs);
        if (count > 0) {
            notifyUriChanged(uri);
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + BaseColumns._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT UNIQUE NOT NULL,"
                    + " application_size REAL, battery_saving REAL, launch_frequency REAL,"
                    + " popularity REAL,"
                    + " is_uninstalled INTEGER DEFAULT 0);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
