package jp.co.alvador.trimtab_frame.content;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Runs a query off the main thread (startQuery) and hands the cursor back on it: first to
 * onCursorLoaded, where the cursor is put to use, then to onLoadFinished. cancel drops a query
 * still running and, when closeOnCancel is set, closes the cursor handed back last.
 */
public class CursorQueryHelper extends AsyncQueryHandler {
    private final boolean closeOnCancel;
    private int lastToken;
    private Cursor cursor;

    public CursorQueryHelper(ContentResolver resolver, boolean closeOnCancel) {
        super(resolver);
        this.closeOnCancel = closeOnCancel;
    }

    @Override
    public void startQuery(int token, Object cookie, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String orderBy) {
        lastToken = token;
        super.startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        this.cursor = cursor;
        onCursorLoaded(cursor);
        onLoadFinished(cursor);
    }

    public void onCursorLoaded(Cursor cursor) {
    }

    public void onLoadFinished(Cursor cursor) {
    }

    public void cancel() {
        cancelOperation(lastToken);
        if (closeOnCancel && cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
