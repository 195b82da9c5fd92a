package jp.co.alvador.trimtab_frame.task;

import android.os.AsyncTask;

import java.util.Map;

/**
 * Waits in the background until every setup step in the map is marked true, then calls
 * onSetupCompleted; if that takes longer than TIMEOUT_MILLIS, onSetupFailed. Both run on the main
 * thread.
 */
public abstract class SetupWaitTask extends AsyncTask<Void, Void, Boolean> {
    private static final long TIMEOUT_MILLIS = 60000;
    private static final long POLL_MILLIS = 200;

    private final Map<Integer, Boolean> setupStates;

    protected SetupWaitTask(Map<Integer, Boolean> setupStates) {
        this.setupStates = setupStates;
    }

    private boolean isSetupCompleted() {
        return !setupStates.containsValue(false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        final long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!isSetupCompleted()) {
            if (isCancelled() || System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean completed) {
        if (completed) {
            onSetupCompleted();
        } else {
            onSetupFailed();
        }
    }

    protected abstract void onSetupCompleted();

    protected abstract void onSetupFailed();
}
