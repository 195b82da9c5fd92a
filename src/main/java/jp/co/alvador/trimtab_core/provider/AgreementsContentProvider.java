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
import jp.co.alvador.trimtab_core.provider.model.AgreementItem;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * The term versions this device agreed to. Inserting {device_id, term_version} sends the
 * agreement (POST); the server's answer is kept in the local agreements table, which queries
 * read.
 */
public class AgreementsContentProvider extends TrimtabCoreContentProvider {
    private static final String AUTHORITY_NAME = "agreements";
    private static final String PATH_AGREEMENTS = "agreements";
    private static final String TABLE_NAME = "agreements";
    private static final String DATABASE_NAME = "agreements.db";
    private static final int DB_VERSION = 1;

    private UriMatcher uriMatcher;
    SQLiteDatabase database;

    public static Uri getAgreementsUri(Context context) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(qualifyWithPackage(context, AUTHORITY_NAME)).path(PATH_AGREEMENTS).build();
    }

    @Override
    protected ResponseHandler createResponseHandler(String key) {
        return new AgreementsResponseHandler(this);
    }

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(qualifyWithPackage(getContext(), AUTHORITY_NAME), PATH_AGREEMENTS, 1);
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
        String termVersion = values.getAsString("term_version");
        AgreementItem.AgreementRequest body = new AgreementItem.AgreementRequest(
                values.getAsString("device_id"), termVersion, getContext().getPackageName());
        HttpUriRequest request = createRequestWithBody("/v1/agreements.json", uri, body);
        startRequest(request.getURI().toString() + "#" + termVersion, uri, request);
        return uri;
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
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, device_id TEXT NOT NULL, term_id TEXT,"
                    + " term_version TEXT NOT NULL, domain TEXT, download_path TEXT, client_id TEXT,"
                    + " agreed_at TEXT, UNIQUE(device_id, term_version));");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
