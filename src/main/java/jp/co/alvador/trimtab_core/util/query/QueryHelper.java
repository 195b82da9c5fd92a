package jp.co.alvador.trimtab_core.util.query;

import android.database.Cursor;

import jp.co.alvador.trimtab_core.util.async.RequestQueue;

/**
 * Watches the cursors of REST-backed queries on a RequestQueue, one per token: a new query under a
 * token ends the watch of the one before, closing its cursor if it was observed so.
 */
public class QueryHelper {
    private final RequestQueue queue = new RequestQueue();

    public void observe(int token, Cursor cursor, QueryRequest.Callback callback, boolean closeCursor) {
        queue.process(token, cursor, new QueryRequest(callback), closeCursor);
    }
}
