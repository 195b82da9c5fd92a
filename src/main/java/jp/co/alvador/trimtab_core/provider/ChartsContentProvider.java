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
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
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
     * Adds a row for each installed application that has none, and lets go of the rows of the
     * applications that are gone.
     */
    private void addInstalledApplications() {
        List<String> packageNames = AppInfoCache.getInstance(getContext()).getPackageNames();
        for (String packageName : packageNames) {
            ContentValues values = new ContentValues();
            values.put("package_name", packageName);
            database.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
        removeGoneApplications(packageNames);
    }

    /**
     * Deletes the rows of applications no longer installed (uninstalled here or elsewhere), so
     * neither the weight nor the uninstall list counts them.
     */
    private void removeGoneApplications(List<String> packageNames) {
        database.delete(TABLE_NAME, "package_name NOT IN ("
                + TextUtils.join(",", Collections.nCopies(packageNames.size(), "?")) + ")",
                packageNames.toArray(new String[0]));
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
     * Local only, e.g. marking an application uninstalled; the rows of applications that are gone
     * go with it.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = database.update(TABLE_NAME, values, selection, selectionArgs);
        if (count > 0) {
            removeGoneApplications(AppInfoCache.getInstance(getContext()).getPackageNames());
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
