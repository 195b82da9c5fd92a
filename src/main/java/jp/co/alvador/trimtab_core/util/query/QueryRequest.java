package jp.co.alvador.trimtab_core.util.query;

import android.database.Cursor;

import jp.co.alvador.trimtab_core.util.async.callback.QueryCallback;

/**
 * One query QueryHelper watches: each time the provider has stored the server's answer, the
 * requeried cursor goes to the request's callback.
 */
public class QueryRequest implements QueryCallback {

    public interface Callback {
        void onCompleted(Cursor cursor);
    }

    private final Callback callback;

    QueryRequest(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCursorReady(Cursor cursor) {
        callback.onCompleted(cursor);
    }
}
