package jp.co.alvador.trimtab_frame.service;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Map;

/**
 * Waits until both term watchers are in place (statuses 17 and 18), then asks the server for the
 * latest term. The statuses are checked on the main thread between other work.
 */
class StoredTermsCheckTask implements Runnable {
    private static final long TIMEOUT_MILLIS = 30000;
    private static final long POLL_MILLIS = 100;

    private final TermNotificationService service;
    private final Map<Integer, Boolean> statusMap;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long deadline;

    StoredTermsCheckTask(TermNotificationService service, Map<Integer, Boolean> statusMap) {
        this.service = service;
        this.statusMap = statusMap;
    }

    void execute() {
        deadline = SystemClock.uptimeMillis() + TIMEOUT_MILLIS;
        handler.post(this);
    }

    @Override
    public void run() {
        if (statusMap.get(TermNotificationService.ACCEPT_QUERY_TOKEN)
                && statusMap.get(TermNotificationService.NOTICE_QUERY_TOKEN)) {
            service.queryAcceptedTerm();
        } else if (SystemClock.uptimeMillis() < deadline) {
            handler.postDelayed(this, POLL_MILLIS);
        }
    }
}
