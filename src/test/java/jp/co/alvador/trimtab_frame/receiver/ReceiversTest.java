package jp.co.alvador.trimtab_frame.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.alvador.testutil.Await;
import jp.co.alvador.testutil.RegisteredDevice;
import jp.co.alvador.testutil.StubServer;
import jp.co.alvador.trimtab_core.applogs.ApplogsService;
import jp.co.alvador.trimtab_core.util.AppInfoCache;
import jp.co.alvador.trimtab_frame.analytics.RecordingTracker;
import jp.co.alvador.trimtab_frame.service.TaskNotificationService;
import jp.co.alvador.trimtab_frame.service.TermNotificationService;
import jp.co.alvador.trimtab_frame.service.UpdateRecommendApplicationsService;
import jp.co.alvador.trimtab_frame.service.UsageTrackingService;
import jp.co.alvador.trimtab_frame.util.NotificationManager;
import jp.co.alvador.trimtab_frame.util.TermsHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Each broadcast the manifest's receivers listen for, sent to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.ensureRunning();
        StubServer.control("POST", "/control/reset", null);
    }

    /**
     * Delivers the broadcast to the receivers registered for its action, the manifest's among
     * them. (Robolectric registers the manifest's filters by their actions only, so sendBroadcast
     * would not match an intent with data, such as "package:..." of the package broadcasts.)
     */
    private void send(Intent intent) {
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
            receiver.onReceive(app, intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Set<String> startedServices() {
        Set<String> started = new HashSet<String>();
        ShadowApplication shadow = shadowOf(app);
        for (Intent intent = shadow.getNextStartedService(); intent != null; intent = shadow.getNextStartedService()) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void bootRestartsTheServicesOfARegisteredDevice() throws Exception {
        RegisteredDevice.register(app);
        shadowOf(app).clearStartedServices();

        send(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(new HashSet<String>(Arrays.asList(TermNotificationService.class.getName(),
                UpdateRecommendApplicationsService.class.getName(), ApplogsService.class.getName(),
                TaskNotificationService.class.getName())), startedServices());
    }

    @Test
    public void onlyTheReplacementOfThisAppRestartsTheServices() {
        send(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
        assertTrue(startedServices().isEmpty());

        send(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        // Before the terms are accepted, only the term and recommendation services start.
        assertEquals(new HashSet<String>(Arrays.asList(TermNotificationService.class.getName(),
                UpdateRecommendApplicationsService.class.getName())), startedServices());
    }

    @Test
    public void anAddedPackageSendsTheApplicationListToTheServer() throws Exception {
        final String deviceId = RegisteredDevice.register(app, "com.example.removed");
        // The app's package list was read before the install.
        AppInfoCache.getInstance(app).getPackageNames();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.weather";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);

        send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather")));

        Await.until("the server has the device's current applications", () -> {
            try {
                JSONArray stored = new JSONObject(StubServer.control("GET", "/control/state", null))
                        .getJSONObject("devices").getJSONObject(deviceId).getJSONArray("applications");
                List<String> names = new ArrayList<String>();
                for (int i = 0; i < stored.length(); i++) {
                    names.add(stored.getString(i));
                }
                return names.contains("com.example.weather") && !names.contains("com.example.removed");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void dateChangeStartsTheUsageTracking() {
        TermsHelper.recordAcceptedTerm(app, "1.2.0", "127.0.0.1:" + StubServer.PORT);
        shadowOf(app).clearStartedServices();

        send(new Intent(Intent.ACTION_DATE_CHANGED));

        assertEquals(new HashSet<String>(Arrays.asList(UsageTrackingService.class.getName())), startedServices());
    }

    @Test
    public void installReferrerIsClassifiedAndReported() throws Exception {
        final RecordingTracker tracker = RecordingTracker.install(app);

        send(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=google&utm_term=diet"));
        // Without extras there is no referrer: reported as none, nothing fails.
        send(new Intent("com.android.vending.INSTALL_REFERRER"));

        Await.until("both referrers are reported", () -> tracker.customVars.size() == 2);
        assertEquals(Arrays.asList("1/Install Referrer/search", "1/Install Referrer/null"), tracker.customVars);
    }

    @Test
    public void clearingANotificationClearsItsFlag() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        NotificationManager.showTaskKillNotification(app);
        assertTrue(prefs.getBoolean("PREFKEY_FLAG_TASK_NOTIFICATION_DISPLAYED", false));

        shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationManager.TASK_NOTIFICATION_ID).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(prefs.getBoolean("PREFKEY_FLAG_TASK_NOTIFICATION_DISPLAYED", false));
    }
}
