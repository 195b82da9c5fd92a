package jp.co.alvador.trimtab_frame.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import jp.co.alvador.trimtab_core.provider.ErrorUrisContentProvider;

/**
 * Loads a REST-backed content URI: the query starts the server request, and once the provider
 * stores the answer and notifies the URI, the cursor is requeried and handed to onLoadFinished on
 * the main thread. A failure the provider records under the URI's error hash goes to onLoadFailed
 * with the recorded status code (0 when the server was not reached).
 */
public class CursorLoader {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Cursor cursor;
    private ContentObserver dataObserver;
    private ContentObserver errorObserver;

    public CursorLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void load(Uri uri) {
        load(uri, null, null);
    }

    protected final void load(Uri uri, String[] projection, String sortOrder) {
        stop();
        final ContentResolver resolver = context.getContentResolver();
        final Uri errorUri = ErrorUrisContentProvider.getUriByHash(context, uri);
        // Watched before the query, so a failure of the request it starts is not missed.
        errorObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                deliverError(errorUri);
            }
        };
        resolver.registerContentObserver(errorUri, false, errorObserver);
        cursor = resolver.query(uri, projection, null, null, sortOrder);
        if (cursor != null) {
            dataObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    deliver();
                }
            };
            cursor.registerContentObserver(dataObserver);
        }
    }

    public void stop() {
        if (errorObserver != null) {
            context.getContentResolver().unregisterContentObserver(errorObserver);
            errorObserver = null;
        }
        if (cursor != null) {
            cursor.unregisterContentObserver(dataObserver);
            cursor.close();
            cursor = null;
        }
    }

    private void deliver() {
        if (cursor == null) {
            return;
        }
        cursor.requery();
        onLoadFinished(cursor, cursor.getCount());
    }

    private void deliverError(Uri errorUri) {
        if (cursor == null) {
            return;
        }
        int statusCode = 0;
        Cursor errors = context.getContentResolver().query(errorUri,
                new String[]{ErrorUrisContentProvider.ErrorUrisColumns.COLUMN_STATUS_CODE},
                null, null, ErrorUrisContentProvider.ErrorUrisColumns.COLUMN_TIMESTAMP + " DESC");
        if (errors != null) {
            if (errors.moveToFirst()) {
                statusCode = errors.getInt(0);
            }
            errors.close();
        }
        onLoadFailed(cursor, statusCode);
    }

    public void onLoadFinished(Cursor cursor, int count) {
        onLoadFinished(cursor);
    }

    public void onLoadFinished(Cursor cursor) {
    }

    public void onLoadFailed(Cursor cursor, int errorCode) {
    }
}
