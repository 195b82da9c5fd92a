package jp.co.alvador.trimtab_frame.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import jp.co.alvador.trimtab_core.provider.ErrorUrisContentProvider;

/**
 * Follows a REST-backed URI without querying it, since a query would start another request (and
 * some of these URIs need parameters only their own queries carry). A change of the URI, i.e.
 * an answer stored, goes to onLoadFinished, with no cursor: the owner reads the data through its
 * own query. A failure recorded for the URI goes to onLoadFailed with the recorded failures,
 * newest first, and the newest one's status code (0 when the server was not reached).
 */
public class TermsQueryLoader {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ContentObserver dataObserver;
    private ContentObserver errorObserver;

    public TermsQueryLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start(Uri uri) {
        stop();
        final Uri errorUri = ErrorUrisContentProvider.getUriByHash(context, uri);
        dataObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                onLoadFinished(null);
            }
        };
        errorObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                deliverError(errorUri);
            }
        };
        context.getContentResolver().registerContentObserver(uri, false, dataObserver);
        context.getContentResolver().registerContentObserver(errorUri, false, errorObserver);
    }

    public void stop() {
        if (dataObserver != null) {
            context.getContentResolver().unregisterContentObserver(dataObserver);
            context.getContentResolver().unregisterContentObserver(errorObserver);
            dataObserver = null;
            errorObserver = null;
        }
    }

    private void deliverError(Uri errorUri) {
        Cursor errors = context.getContentResolver().query(errorUri,
                new String[]{ErrorUrisContentProvider.ErrorUrisColumns.COLUMN_STATUS_CODE},
                null, null, ErrorUrisContentProvider.ErrorUrisColumns.COLUMN_TIMESTAMP + " DESC");
        if (errors == null) {
            return;
        }
        try {
            onLoadFailed(errors, errors.moveToFirst() ? errors.getInt(0) : 0);
        } finally {
            errors.close();
        }
    }

    public void onLoadFinished(Cursor cursor) {
    }

    public void onLoadFailed(Cursor cursor, int errorCode) {
    }
}
