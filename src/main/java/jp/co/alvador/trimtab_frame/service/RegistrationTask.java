package jp.co.alvador.trimtab_frame.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Map;

import jp.co.alvador.trimtab_core.util.UserStore;

/**
 * Drives a registration: once the device and user queries are watched (steps 1 and 2), the
 * device is registered; once the device and the user are stored (steps 3 and 4) and the
 * credentials saved, applogs start and the listeners hear of completion. A phase that takes
 * longer than the timeout is an error. The steps are checked on the main thread between other
 * work, so nothing waits blocked.
 */
class RegistrationTask implements Runnable {
    private static final long TIMEOUT_MILLIS = 30000;
    private static final long POLL_MILLIS = 100;

    private final RegistrationService service;
    private final Map<Integer, Boolean> stepStatus;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean applicationsRegistered;
    private long deadline;

    RegistrationTask(RegistrationService service, Map<Integer, Boolean> stepStatus, Context context) {
        this.service = service;
        this.stepStatus = stepStatus;
        this.context = context;
    }

    void execute() {
        deadline = SystemClock.uptimeMillis() + TIMEOUT_MILLIS;
        handler.post(this);
    }

    private boolean done(int... steps) {
        for (int step : steps) {
            if (!stepStatus.get(step)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void run() {
        if (!applicationsRegistered) {
            if (done(RegistrationService.STEP_DEVICES, RegistrationService.STEP_USERS)) {
                applicationsRegistered = true;
                deadline = SystemClock.uptimeMillis() + TIMEOUT_MILLIS;
                service.registerApplications(context);
            }
        } else if (done(RegistrationService.STEP_APPLICATIONS, RegistrationService.STEP_TERMS)
                && UserStore.isRegistered(context)) {
            // The credentials are saved on another thread than the one marking step 4.
            service.startApplogs(context);
            service.notifyRegistrationCompleted();
            return;
        }
        if (SystemClock.uptimeMillis() >= deadline) {
            service.notifyRegistrationError();
            return;
        }
        handler.postDelayed(this, POLL_MILLIS);
    }
}
