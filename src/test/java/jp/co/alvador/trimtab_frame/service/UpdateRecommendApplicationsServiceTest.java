package jp.co.alvador.trimtab_frame.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.util.List;

import jp.co.alvador.testutil.Await;
import jp.co.alvador.testutil.RegisteredDevice;
import jp.co.alvador.testutil.StubServer;
import jp.co.alvador.trimtab_frame.util.RecommendedAppsManager;
import jp.co.alvador.trimtab_frame.util.RecommendedAppsManager.RecommendedApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateRecommendApplicationsServiceTest {

    @Before
    public void startServer() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/control/reset", null);
    }

    @Test
    public void recommendedAppsAreStoredWithTheirLabelsAndIcons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device has the memo pad, so the server recommends the rest of its catalogue.
        RegisteredDevice.register(app, "com.example.memopad");
        final RecommendedAppsManager manager = RecommendedAppsManager.getInstance(app);
        manager.enableUpdate();

        Robolectric.buildService(UpdateRecommendApplicationsService.class,
                new Intent(app, UpdateRecommendApplicationsService.class)).create().startCommand(0, 1);

        Await.until("the update completes", () -> manager.isUpdateExecuted() && !manager.isUpdating());
        List<RecommendedApp> apps = manager.getRecommendedApps(10);
        assertEquals(4, apps.size());
        assertEquals("com.example.weather", apps.get(0).getPackageName());
        assertEquals("Weather Now", apps.get(0).getLabel());
        for (RecommendedApp recommended : apps) {
            File icon = new File(app.getFilesDir(), "recommended_app_icons/" + recommended.getPackageName() + ".png");
            assertTrue(icon.getPath(), icon.length() > 0);
            assertNotNull(recommended.getPackageName(), recommended.getIcon());
        }
    }
}
