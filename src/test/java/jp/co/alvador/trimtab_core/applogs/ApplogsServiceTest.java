package jp.co.alvador.trimtab_core.applogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import jp.co.alvador.testutil.Await;
import jp.co.alvador.testutil.StubServer;
import jp.co.alvador.trimtab_core.applogs.monitor_service.DeviceInfoMonitorService;
import jp.co.alvador.trimtab_core.applogs.monitor_service.InstalledApplicationListMonitorService;
import jp.co.alvador.trimtab_core.applogs.monitor_service.UserInfoMonitorService;
import jp.co.alvador.trimtab_core.applogs.sender_service.ApplogsSenderService;
import jp.co.alvador.trimtab_core.applogs.storage.LogStorage;
import jp.co.alvador.trimtab_core.util.UserStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ApplogsServiceTest {

    @Before
    public void startServer() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/control/reset", null);
    }

    private static JSONArray serverList(String name) throws Exception {
        JSONObject result = new JSONObject(StubServer.control("GET", "/control/" + name, null));
        return result.optJSONArray(name.equals("state") ? "applogs" : name);
    }

    private static boolean posted() throws Exception {
        JSONArray requests = serverList("requests");
        for (int i = 0; i < requests.length(); i++) {
            if ("/v1/applogs.json".equals(requests.getJSONObject(i).getString("path"))) {
                return true;
            }
        }
        return false;
    }

    private static void run(Context context, Intent alarmIntent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends IntentService> service = (Class<? extends IntentService>)
                Class.forName(alarmIntent.getComponent().getClassName());
        Robolectric.buildService(service, alarmIntent).create().startCommand(0, 1);
    }

    private interface Check {
        boolean holds() throws Exception;
    }

    private static void await(String what, Check check) throws InterruptedException {
        Await.until(what, () -> {
            try {
                return check.holds();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void monitorsCollectAndTheSenderDeliversKeepingLogsWhenRefused() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        String deviceId = new JSONObject(StubServer.request("POST", "/v1/devices.json", "{}", "ConsumerKey"))
                .getJSONArray("devices").getJSONObject(0).getString("device_id");
        JSONObject user = new JSONObject(StubServer.request("POST", "/v1/users.json",
                "{\"user\": {\"devices\": [{\"device_id\": \"" + deviceId + "\"}]}}", "ConsumerKey"))
                .getJSONArray("users").getJSONObject(0);
        UserStore.saveUserCredentials(app, user.getString("user_id"), user.getString("consumer_key"),
                user.getString("consumer_secret"));
        UserStore.saveDemographics(app, UserStore.SEX_MALE, 1980);
        StubServer.control("POST", "/control/fail?path=/v1/applogs.json&status=500&count=1", null);

        Robolectric.buildService(ApplogsService.class, ApplogsService.createStartIntent(app,
                user.getString("consumer_key"), user.getString("consumer_secret"), "127.0.0.1:6010", deviceId))
                .create().startCommand(0, 1);

        assertTrue(ApplogsService.isRunning(app));
        Map<String, Intent> alarms = new HashMap<String, Intent>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            alarms.put(intent.getComponent().getClassName(), intent);
        }
        for (Class<?> monitor : new Class<?>[]{DeviceInfoMonitorService.class, UserInfoMonitorService.class,
                InstalledApplicationListMonitorService.class}) {
            run(app, alarms.get(monitor.getName()));
        }
        await("the three monitors logged", () -> {
            byte[] data = LogStorage.getInstance().drainData(app);
            return data != null && new JSONArray(new String(data, "UTF-8")).length() == 3;
        });

        Intent sender = alarms.get(ApplogsSenderService.class.getName());
        run(app, sender);
        await("the refused send reached the server", ApplogsServiceTest::posted);
        assertEquals(0, serverList("state").length());

        run(app, sender);
        await("the server stored the applogs", () -> serverList("state").length() == 1);
        JSONObject applog = serverList("state").getJSONObject(0);
        assertEquals(deviceId, applog.getString("device_id"));
        assertEquals(3, applog.getInt("entries"));
        String text = applog.getString("text");
        for (String type : new String[]{"\"device\"", "\"user\"", "\"applications\""}) {
            assertTrue(text, text.contains(type));
        }
        await("the sent logs are dropped", () -> LogStorage.getInstance().drainData(app) == null);
        assertNull(LogStorage.getInstance().drainData(app));
    }
}
