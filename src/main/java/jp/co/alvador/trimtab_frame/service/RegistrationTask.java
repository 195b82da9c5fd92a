package jp.co.alvador.trimtab_frame.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.util.Map;

import jp.co.alvador.trimtab_core.util.UserStore;

/**
 * Drives a registration: once the device and user queries are watched (steps 1 and 2), the
 * device is registered; once the device and the user are stored (steps 3 and 4), applogs start
 * and the listeners hear of completion. A step that takes longer than the timeout is an error.
 */
class RegistrationTask extends AsyncTask<Void, Void, Boolean> {
    private static final long TIMEOUT_MILLIS = 30000;
    private static final long POLL_MILLIS = 100;

    private final RegistrationService service;
    private final Map<Integer, Boolean> stepStatus;
    private final Context context;

    RegistrationTask(RegistrationService service, Map<Integer, Boolean> stepStatus, Context context) {
        this.service = service;
        this.stepStatus = stepStatus;
        this.context = context;
    }

    /**
     * Credentials are awaited as well when asked, since they are saved on another thread than
     * the one marking the user step.
     */
    private boolean waitFor(boolean credentials, int... steps) {
        long deadline = SystemClock.uptimeMillis() + TIMEOUT_MILLIS;
        while (SystemClock.uptimeMillis() < deadline) {
            boolean done = !credentials || UserStore.isRegistered(context);
            for (int step : steps) {
                done &= stepStatus.get(step);
            }
            if (done) {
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
    protected Boolean doInBackground(Void... params) {
        if (!waitFor(false, 1, 2)) {
            return false;
        }
        service.registerApplications(context);
        return waitFor(true, 3, 4);
    }

    @Override
    protected void onPostExecute(Boolean completed) {
        if (completed) {
            service.startApplogs(context);
            service.notifyRegistrationCompleted();
        } else {
            service.notifyRegistrationError();
        }
    }
}
