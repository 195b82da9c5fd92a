package jp.co.alvador.trimtab_frame.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.Arrays;
import java.util.Calendar;

import jp.co.alvador.testutil.Await;
import jp.co.alvador.trimtab_frame.analytics.RecordingTracker;
import jp.co.alvador.trimtab_frame.util.LogStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsageTrackingServiceTest {

    @Test
    public void dailyUsageRecordReportsYesterdaysLaunch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final RecordingTracker tracker = RecordingTracker.install(app);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 12);
        LogStorage.saveLogAt("MainActivity", yesterday.getTimeInMillis(), app);

        Robolectric.buildIntentService(UsageTrackingService.class).create().get()
                .onHandleIntent(new Intent(app, UsageTrackingService.class));

        Await.until("the activity events are reported", () -> tracker.events.size() == 5);
        assertTrue(tracker.events.toString(), tracker.events.get(0).startsWith("ReleasedCollectionCount/"));
        assertTrue(tracker.events.toString(), tracker.events.get(1).startsWith("InstallDateCategory/"));
        assertEquals(Arrays.asList("Active/daily_true/-1", "Active/weekly_true/-1", "Active/monthly_true/-1"),
                tracker.events.subList(2, 5));
    }
}
