package jp.co.alvador.trimtab_core.util.query;

import android.database.ContentObserver;
import android.database.Cursor;

/**
 * One watched query: waits until the provider notifies the cursor that the server's answer is
 * stored, requeries it and hands it to the callback, on the thread that sent the notification.
 */
public class QueryRequest extends ContentObserver {

    public interface Callback {
        void onCompleted(Cursor cursor);
    }

    private final Cursor cursor;
    private final Callback callback;
    private final boolean once;
    private boolean watching;

    QueryRequest(Cursor cursor, Callback callback, boolean once) {
        super(null);
        this.cursor = cursor;
        this.callback = callback;
        this.once = once;
    }

    synchronized void start() {
        cursor.registerContentObserver(this);
        watching = true;
    }

    synchronized void stop() {
        if (watching) {
            watching = false;
            cursor.unregisterContentObserver(this);
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        synchronized (this) {
            if (!watching) {
                return;
            }
            // A one-shot request stops watching but leaves the cursor open for the callback.
            if (once) {
                stop();
            }
        }
        cursor.requery();
        callback.onCompleted(cursor);
    }
}
