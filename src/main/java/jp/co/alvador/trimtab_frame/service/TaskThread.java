package jp.co.alvador.trimtab_frame.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.alvador.trimtab_frame.AppConfig;
import jp.co.alvador.trimtab_frame.util.NotificationManager;
import jp.co.alvador.trimtab_frame.util.ProcessManager;

/**
 * One run of the task check: counts the background apps and shows the task kill notification
 * once they reach REPEAT_LIMIT, the count below which TaskKillActivity cancels it again, while the
 * setting dialog's task notification switch is on.
 */
class TaskThread extends Thread {
    final TaskNotificationService service;

    TaskThread(TaskNotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        final Context context = service.getApplicationContext();
        final int count = ProcessManager.countBackgroundApps(context);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A notification already shown is not posted again on every run.
        if (count >= TaskNotificationService.REPEAT_LIMIT
                && prefs.getBoolean("PREFKEY_FLAG_TASK_NOTIFICATION", AppConfig.ENABLE_NOTIFICATION)
                && !prefs.getBoolean("PREFKEY_FLAG_TASK_NOTIFICATION_DISPLAYED", false)) {
            NotificationManager.showTaskKillNotification(context);
        }
    }
}
