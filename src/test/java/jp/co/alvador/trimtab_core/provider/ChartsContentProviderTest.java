package jp.co.alvador.trimtab_core.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.database.Cursor;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.alvador.testutil.Await;
import jp.co.alvador.testutil.StubServer;
import jp.co.alvador.trimtab_core.util.AppInfoCache;
import jp.co.alvador.trimtab_core.util.UserStore;
import jp.co.alvador.trimtab_frame.util.ChartQueryHelper;
import jp.co.alvador.trimtab_frame.util.TermsHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartsContentProviderTest {
    private static final String NOTES = "com.example.notes";

    @Before
    public void startServer() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/control/reset", null);
    }

    private static String postDevice(String applications) throws Exception {
        return new JSONObject(StubServer.request("POST", "/v1/devices.json",
                "{\"device\": {\"applications\": " + applications + "}}", "ConsumerKey"))
                .getJSONArray("devices").getJSONObject(0).getString("device_id");
    }

    @Test
    public void chartOfThisDeviceComesBackWithTheServersFigures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo notes = new PackageInfo();
        notes.packageName = NOTES;
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = NOTES;
        shadowOf(app.getPackageManager()).installPackage(notes);
        AppInfoCache.getInstance(app).fetchPackageNames(true);

        // Two devices on the server, one of which has the notes application: popularity 5 of 10.
        postDevice("[\"com.example.game\"]");
        String deviceId = postDevice("[\"" + NOTES + "\"]");
        JSONObject user = new JSONObject(StubServer.request("POST", "/v1/users.json",
                "{\"user\": {\"devices\": [{\"device_id\": \"" + deviceId + "\"}]}}", "ConsumerKey"))
                .getJSONArray("users").getJSONObject(0);
        UserStore.saveDeviceId(app, deviceId);
        UserStore.saveUserCredentials(app, user.getString("user_id"), user.getString("consumer_key"),
                user.getString("consumer_secret"));
        TermsHelper.recordAcceptedTerm(app, "1.2.0", "127.0.0.1:6010");

        Cursor cursor = app.getContentResolver().query(ChartQueryHelper.buildChartUri(app),
                ChartQueryHelper.getColumns(), null, null, null);
        final AtomicBoolean stored = new AtomicBoolean();
        cursor.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                stored.set(true);
            }
        });
        Await.until("the chart is stored", stored::get);
        cursor.requery();

        assertTrue(cursor.moveToFirst());
        assertEquals(NOTES, cursor.getString(cursor.getColumnIndex("package_name")));
        assertEquals(5.0, cursor.getDouble(cursor.getColumnIndex("popularity")), 0.001);
        assertEquals(10.0, cursor.getDouble(cursor.getColumnIndex("battery_saving")), 0.001);
        assertEquals(0.0, cursor.getDouble(cursor.getColumnIndex("launch_frequency")), 0.001);
        cursor.close();

        // Uninstalled elsewhere: its row goes with the next query.
        shadowOf(app.getPackageManager()).removePackage(NOTES);
        AppInfoCache.getInstance(app).fetchPackageNames(true);
        cursor = app.getContentResolver().query(ChartQueryHelper.buildChartUri(app), null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }
}
