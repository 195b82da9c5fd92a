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

import jp.co.alvador.trimtab_core.base.TrimtabCoreContentProvider;
import jp.co.alvador.trimtab_core.base.rest.ResponseHandler;
import jp.co.alvador.trimtab_core.provider.model.DeviceItem;
import jp.co.alvador.trimtab_core.util.ContentValuesLists;
import jp.co.alvador.trimtab_core.util.RequestBuilder;
import jp.co.alvador.trimtab_core.util.UriBuilder;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * This device as the server knows it. Inserting the "applications" list on the collection URI
 * registers the device (POST), updating a device URI sends its current list (PUT); the answer's
 * device id is kept in the local devices table, which queries read.
 */
public class DevicesContentProvider extends TrimtabCoreContentProvider {
    private static final String AUTHORITY_NAME = "devices";
    private static final String PATH_DEVICES = "devices";
    private static final String TABLE_NAME = "devices";
    private static final String DATABASE_NAME = "devices.db";
    private static final int DB_VERSION = 1;
    private static final String COLUMN_DEVICE_ID = "device_id";
    private static final String KEY_APPLICATIONS = "applications";

    /** 1 = the collection, 2 = one device. */
    UriMatcher uriMatcher;
    SQLiteDatabase database;

    public static Uri getDevicesUri(Context context) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(qualifyWithPackage(context, AUTHORITY_NAME)).path(PATH_DEVICES).build();
    }

    public static Uri getDeviceUri(Context context, String deviceId) {
        return new UriBuilder(getDevicesUri(context)).appendPathSegment(deviceId).build();
    }

    /**
     * The registered device replaces whatever was cached.
     */
    boolean applyCachedDeviceId(DeviceItem deviceItem) {
        database.beginTransaction();
        try {
            database.delete(TABLE_NAME, null, null);
            boolean inserted = insertCachedDevice(deviceItem);
            if (inserted) {
                database.setTransactionSuccessful();
            }
            return inserted;
        } finally {
            database.endTransaction();
        }
    }

    boolean insertCachedDevice(DeviceItem deviceItem) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DEVICE_ID, deviceItem.getDeviceId());
        return database.replace(TABLE_NAME, null, values) != -1;
    }

    @Override
    protected ResponseHandler createResponseHandler(String key) {
        return new DevicesResponseHandler(this);
    }

    @Override
    public boolean onCreate() {
        String authority = qualifyWithPackage(getContext(), AUTHORITY_NAME);
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, PATH_DEVICES, 1);
        uriMatcher.addURI(authority, PATH_DEVICES + "/*", 2);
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
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("unsupported uri: " + uri);
        }
        DeviceItem device = new DeviceItem(null, ContentValuesLists.getStringList(values, KEY_APPLICATIONS));
        HttpUriRequest request = createRequestWithBody("/v1/devices.json", uri, new DeviceItem.DeviceRequest(device));
        startRequest(request.getURI().toString(), uri, request);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) != 2) {
            throw new IllegalArgumentException("unsupported uri: " + uri);
        }
        String deviceId = uri.getLastPathSegment();
        DeviceItem device = new DeviceItem(deviceId, ContentValuesLists.getStringList(values, KEY_APPLICATIONS));
        HttpUriRequest request = createRequestWithBodyAndType(String.format("/v1/devices/%s.json", deviceId),
                uri, RequestBuilder.HttpMethod.PUT, new DeviceItem.DeviceRequest(device));
        startRequest(request.getURI().toString(), uri, request);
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
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_DEVICE_ID + " TEXT UNIQUE NOT NULL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
