package jp.co.alvador.trimtab_core.util.query;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the cursors of REST-backed queries, one per token: a new query under a token replaces
 * the one watched before.
 */
public class QueryHelper {
    private final Map<Integer, QueryRequest> requests = new HashMap<Integer, QueryRequest>();

    /**
     * @param once true to deliver only the first answer, false to deliver every change
     */
    public void observe(int token, Cursor cursor, QueryRequest.Callback callback, boolean once) {
        // A provider that could not answer the query returns no cursor; there is nothing to watch.
        if (cursor == null) {
            return;
        }
        QueryRequest request = new QueryRequest(cursor, callback, once);
        QueryRequest previous;
        synchronized (requests) {
            previous = requests.put(token, request);
        }
        if (previous != null) {
            previous.stop();
        }
        request.start();
    }
}
