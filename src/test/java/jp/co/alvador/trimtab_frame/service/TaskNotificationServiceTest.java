package jp.co.alvador.trimtab_frame.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.alvador.testutil.Await;
import jp.co.alvador.trimtab_frame.util.NotificationManager;
import jp.co.alvador.trimtab_frame.util.TermsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class TaskNotificationServiceTest {

    @Test
    public void moreBackgroundAppsThanTheLimitShowTheTaskNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TermsHelper.recordAcceptedTerm(app, "1.2.0", "127.0.0.1:6010");
        List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
        for (int i = 1; i <= TaskNotificationService.REPEAT_LIMIT + 1; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example.background" + i;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            shadowOf(app.getPackageManager()).installPackage(info);
            RunningAppProcessInfo process = new RunningAppProcessInfo(info.packageName, 1000 + i, null);
            processes.add(process);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);

        Robolectric.buildService(TaskNotificationService.class,
                new Intent(app, TaskNotificationService.class)).create().startCommand(0, 1);

        final ShadowNotificationManager notifications = shadowOf((android.app.NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE));
        Await.until("the task notification shows", () ->
                notifications.getNotification(NotificationManager.TASK_NOTIFICATION_ID) != null);

        // With a notice shown after it, swiping the task notification away clears its own flag.
        NotificationManager.showNoticeNotification(app, "Notice", "New");
        notifications.getNotification(NotificationManager.TASK_NOTIFICATION_ID).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.getBoolean("PREFKEY_FLAG_TASK_NOTIFICATION_DISPLAYED", true));
        assertTrue(prefs.getBoolean("PREFKEY_FLAG_NOTICE_NOTIFICATION_DISPLAYED", false));
    }
}
