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
import jp.co.alvador.trimtab_core.util.UriBuilder;
import jp.co.alvador.trimtab_core.util.UserStore;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Applications the server recommends to this device. A query returns the stored list at once and
 * asks the server for a fresh one, which ApplicationsResponseHandler stores in its place.
 */
public class ApplicationsContentProvider extends TrimtabCoreContentProvider {
    private static final String AUTHORITY_NAME = "applications";
    private static final String PATH_APPLICATIONS = "applications";
    private static final String TABLE_NAME = "recommended_applications";
    private static final String DATABASE_NAME = "applications.db";
    private static final int DB_VERSION = 1;
    private static final String PARAM_DEVICE_ID = "device_id";
    private static final String PARAM_LIMIT = "limit";

    private UriMatcher uriMatcher;
    SQLiteDatabase database;

    /**
     * Signed with the user's consumer, which the server asks for.
     */
    public static Uri buildUri(Context context, String deviceId, int limit) {
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(qualifyWithPackage(context, AUTHORITY_NAME)).path(PATH_APPLICATIONS).build();
        return new UriBuilder(uri)
                .setKeySecret(UserStore.getKey(context), UserStore.getSecret(context))
                .appendQuery(PARAM_DEVICE_ID, deviceId)
                .appendQuery(PARAM_LIMIT, String.valueOf(limit))
                .build();
    }

    @Override
    protected ResponseHandler createResponseHandler(String key) {
        return new ApplicationsResponseHandler(this);
    }

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(qualifyWithPackage(getContext(), AUTHORITY_NAME), PATH_APPLICATIONS, 1);
        database = new DatabaseHelper(getContext()).getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("unsupported uri: " + uri);
        }
        Cursor cursor = database.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        Map<String, String> params = new HashMap<String, String>();
        for (String name : new String[]{PARAM_DEVICE_ID, PARAM_LIMIT}) {
            if (uri.getQueryParameter(name) != null) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        HttpUriRequest request = createRequestWithParams("/v1/applications.json", uri, params);
        startRequest(request.getURI().toString(), uri, request);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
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
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT NOT NULL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
