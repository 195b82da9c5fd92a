package jp.co.alvador.trimtab_frame.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

import jp.co.alvador.testutil.Await;
import jp.co.alvador.testutil.StubServer;
import jp.co.alvador.trimtab_frame.util.NoticeStorage;
import jp.co.alvador.trimtab_frame.util.NotificationManager;
import jp.co.alvador.trimtab_frame.util.TermsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NoticeNotificationServiceTest {

    // The system holds a started service until it stops; held here too, so that the cursor it
    // watches (held weakly by its content observer) is not collected before the answer arrives.
    private ServiceController<NoticeNotificationService> service;

    @Before
    public void startServer() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/control/reset", null);
    }

    @Test
    public void newNoticesBecomeUnreadAndANoticeNotification() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        TermsHelper.recordAcceptedTerm(app, "1.2.0", "127.0.0.1:" + StubServer.PORT);
        // Notice 1 was seen on an earlier run; of the English notices, 3 is newer.
        NoticeStorage.setLatestNoticeId(app, "1");

        service = Robolectric.buildService(NoticeNotificationService.class,
                new Intent(app, NoticeNotificationService.class)).create().startCommand(0, 1);

        final ShadowNotificationManager notifications = shadowOf((android.app.NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE));
        Await.until("the notice notification shows", () ->
                notifications.getNotification(NotificationManager.NOTICE_NOTIFICATION_ID) != null);
        assertEquals(Arrays.asList("3"), NoticeStorage.getUnreadNoticeIds(app));
        assertEquals("3", NoticeStorage.getLatestNoticeId(app));
        Notification notification = notifications.getNotification(NotificationManager.NOTICE_NOTIFICATION_ID);
        assertEquals("New collection items", shadowOf(notification).getContentText().toString());
    }
}
