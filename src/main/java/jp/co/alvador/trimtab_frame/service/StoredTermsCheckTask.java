package jp.co.alvador.trimtab_frame.service;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.util.Map;

/**
 * Waits until both term watchers are in place (statuses 17 and 18), then asks the server for the
 * latest term.
 */
class StoredTermsCheckTask extends AsyncTask<Void, Void, Boolean> {
    private static final long TIMEOUT_MILLIS = 30000;
    private static final long POLL_MILLIS = 100;

    private final TermNotificationService service;
    private final Map<Integer, Boolean> statusMap;

    StoredTermsCheckTask(TermNotificationService service, Map<Integer, Boolean> statusMap) {
        this.service = service;
        this.statusMap = statusMap;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        long deadline = SystemClock.uptimeMillis() + TIMEOUT_MILLIS;
        while (SystemClock.uptimeMillis() < deadline) {
            if (statusMap.get(17) && statusMap.get(18)) {
                return true;
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean ready) {
        if (ready) {
            service.queryAcceptedTerm();
        }
    }
}
