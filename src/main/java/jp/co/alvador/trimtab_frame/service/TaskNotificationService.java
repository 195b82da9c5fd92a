/*
 * Runs on a repeating schedule. Each start launches a new TaskThread, schedules the next start
 * TASK_DELAY_SECONDS later and stops the service at once, while the thread and the scheduled run
 * go on.
 */
package jp.co.alvador.trimtab_frame.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import jp.co.alvador.trimtab_android.service.RepeatingService;
import jp.co.alvador.trimtab_frame.AppConfig;

public class TaskNotificationService extends RepeatingService {

	public static final int REPEAT_LIMIT = 5;
	private static final int delaySeconds = AppConfig.TASK_DELAY_SECONDS;

	// Simple name of this class, used to check whether the service is running
	private static final String className;

	static {
		// The static initializer's own stack frame gives this class's full name, which is trimmed
		// after the last dot for isRunning.
		final Throwable throwable = new Throwable();
		final StackTraceElement element = throwable.getStackTrace()[0];
		final String fullName = element.getClassName();
		className = fullName.substring(fullName.lastIndexOf(".") + 1);
	}

	public static boolean isRunning(Context context) {
        return isTriggerPending(context, className);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new TaskThread(this).start();
		scheduleNextRun(intent, System.currentTimeMillis() + delaySeconds * 1000);
		stopSelf();
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}
