package jp.co.alvador.trimtab_frame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.alvador.testutil.StubServer;
import jp.co.alvador.trimtab_frame.ui.activity.EntranceActivity;
import jp.co.alvador.trimtab_frame.ui.activity.NoticeListActivity;
import jp.co.alvador.trimtab_frame.ui.activity.TaskKillActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void acceptTerms() throws Exception {
        StubServer.ensureRunning();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        TermsHelper.recordAcceptedTerm(app, "1.2.0", "127.0.0.1:" + StubServer.PORT);
    }

    /**
     * Taps the notification: opens the screen its content intent names.
     */
    private void tap(int id, Class<? extends Activity> screen) {
        android.app.Notification notification = shadowOf((android.app.NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(screen, intent).setup();
    }

    @Test
    public void eachNotificationOpensItsScreenWhichClearsItsFlag() {
        NotificationManager.showTaskKillNotification(app);
        NotificationManager.showTermNotification(app);
        NotificationManager.showNoticeNotification(app, "1 new notices", "Welcome");
        assertTrue(prefs.getBoolean("PREFKEY_FLAG_TASK_NOTIFICATION_DISPLAYED", false));
        assertTrue(prefs.getBoolean("PREFKEY_FLAG_TERM_NOTIFICATION_DISPLAYED", false));
        assertTrue(prefs.getBoolean("PREFKEY_FLAG_NOTICE_NOTIFICATION_DISPLAYED", false));

        tap(NotificationManager.TASK_NOTIFICATION_ID, TaskKillActivity.class);
        assertFalse(prefs.getBoolean("PREFKEY_FLAG_TASK_NOTIFICATION_DISPLAYED", false));
        tap(NotificationManager.TERM_NOTIFICATION_ID, EntranceActivity.class);
        assertFalse(prefs.getBoolean("PREFKEY_FLAG_TERM_NOTIFICATION_DISPLAYED", false));
        tap(NotificationManager.NOTICE_NOTIFICATION_ID, NoticeListActivity.class);
        assertFalse(prefs.getBoolean("PREFKEY_FLAG_NOTICE_NOTIFICATION_DISPLAYED", false));
    }
}
