package jp.co.alvador.trimtab_core.util.async;

import android.database.ContentObserver;
import android.database.Cursor;
import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.alvador.trimtab_core.util.async.callback.QueryCallback;

/**
 * Watches cursors of REST-backed providers. A provider returns its local rows at once and notifies
 * the cursor's URI when the server's answer is stored; each notification requeries the cursor and
 * hands it to the callback on this queue's worker thread. A watch lasts until it is cancelled by
 * its token, and its cursor is closed then if process was told so.
 */
public class RequestQueue {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final SparseArray<Watch> watches = new SparseArray<Watch>();

    public void process(int token, Cursor cursor, QueryCallback callback, boolean closeCursor) {
        Watch watch = new Watch(cursor, callback, closeCursor);
        synchronized (watches) {
            Watch old = watches.get(token);
            if (old != null) {
                old.end();
            }
            watches.put(token, watch);
        }
        cursor.registerContentObserver(watch);
    }

    public void cancel(int token, boolean closeCursor) {
        Watch watch;
        synchronized (watches) {
            watch = watches.get(token);
            watches.remove(token);
        }
        if (watch != null) {
            watch.closeCursor &= closeCursor;
            watch.end();
        }
    }

    /** Ends every watch. */
    public void cancel(boolean closeCursor) {
        synchronized (watches) {
            for (int i = 0; i < watches.size(); i++) {
                Watch watch = watches.valueAt(i);
                watch.closeCursor &= closeCursor;
                watch.end();
            }
            watches.clear();
        }
    }

    /** Ends every watch and stops the worker thread. */
    public void shutdown(boolean closeCursor) {
        cancel(closeCursor);
        worker.shutdown();
    }

    private class Watch extends ContentObserver {
        final Cursor cursor;
        final QueryCallback callback;
        boolean closeCursor;
        private boolean ended;
        private boolean delivering;

        Watch(Cursor cursor, QueryCallback callback, boolean closeCursor) {
            super(null);
            this.cursor = cursor;
            this.callback = callback;
            this.closeCursor = closeCursor;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (worker.isShutdown()) {
                return;
            }
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (Watch.this) {
                        if (ended || cursor.isClosed()) {
                            return;
                        }
                        cursor.requery();
                        delivering = true;
                    }
                    try {
                        callback.onCursorReady(cursor);
                    } finally {
                        synchronized (Watch.this) {
                            delivering = false;
                            if (ended && closeCursor && !cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                    }
                }
            });
        }

        synchronized void end() {
            if (ended) {
                return;
            }
            ended = true;
            if (!cursor.isClosed()) {
                cursor.unregisterContentObserver(this);
                if (closeCursor && !delivering) {
                    cursor.close();
                }
            }
        }
    }
}
