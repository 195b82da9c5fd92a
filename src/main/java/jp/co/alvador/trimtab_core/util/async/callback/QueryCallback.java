package jp.co.alvador.trimtab_core.util.async.callback;

import android.database.Cursor;

/**
 * Told by RequestQueue each time the watched cursor's data changed; the cursor is requeried.
 */
public interface QueryCallback {

    void onCursorReady(Cursor cursor);
}
