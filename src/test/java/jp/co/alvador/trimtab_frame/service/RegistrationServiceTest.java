package jp.co.alvador.trimtab_frame.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;

import android.database.Cursor;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.alvador.testutil.Await;
import jp.co.alvador.testutil.StubServer;
import jp.co.alvador.trimtab_core.http.HttpClientProvider;
import jp.co.alvador.trimtab_core.provider.DevicesContentProvider;
import jp.co.alvador.trimtab_core.provider.ErrorUrisContentProvider;
import jp.co.alvador.trimtab_core.util.UserStore;
import jp.co.alvador.trimtab_frame.util.TermsHelper;

import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationServiceTest {

    @Before
    public void startServer() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/control/reset", null);
    }

    private final AtomicBoolean completed = new AtomicBoolean();
    private final AtomicBoolean failed = new AtomicBoolean();

    private void register(Application app) {
        TermsHelper.recordAcceptedTerm(app, "1.2.0", "127.0.0.1:6010");
        RegistrationService.RegistrationListener listener = new RegistrationService.RegistrationListener() {
            public void onRegistrationCompleted() {
                completed.set(true);
            }

            public void onRegistrationErrorOccured() {
                failed.set(true);
            }

            public void onCriticalRegistrationErrorOccured() {
                failed.set(true);
            }

            public void unbindService(ServiceConnection connection) {
            }
        };

        RegistrationService service = Robolectric.buildService(RegistrationService.class).create().get();
        RegistrationService.RegistrationConnection connection = new RegistrationService.RegistrationConnection(listener);
        connection.registerListener();
        connection.requestRegistration();
        connection.onServiceConnected(null, service.onBind(new Intent(app, RegistrationService.class)));
    }

    @Test
    public void deviceAndUserAreRegisteredAndTheirCredentialsStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        register(app);

        Await.until("registration completes", completed::get);
        assertTrue(UserStore.isRegistered(app));
        String deviceId = UserStore.getDeviceId(app);
        JSONObject state = new JSONObject(StubServer.control("GET", "/control/state", null));
        JSONObject user = state.getJSONObject("users").getJSONObject(UserStore.getUserId(app));
        assertEquals(UserStore.getKey(app), user.getString("consumer_key"));
        assertEquals(UserStore.getSecret(app), user.getString("consumer_secret"));
        assertEquals(deviceId, user.getJSONArray("devices").getString(0));
        assertEquals(UserStore.getUserId(app), state.getJSONObject("devices").getJSONObject(deviceId).getString("user_id"));

        String userAgent = (String) HttpClientProvider.getInstance().createClient(app).getParams()
                .getParameter(CoreProtocolPNames.USER_AGENT);
        assertTrue(userAgent, userAgent.contains("Dev/" + deviceId + ";"));
    }

    @Test
    public void refusedRequestIsRecordedAndTheListenerTold() throws Exception {
        StubServer.control("POST", "/control/fail?path=/v1/devices.json&status=503", null);
        Application app = RuntimeEnvironment.getApplication();
        register(app);

        Await.until("the listener hears of the failure", failed::get);
        Cursor errors = app.getContentResolver().query(
                ErrorUrisContentProvider.getUriByHash(app, DevicesContentProvider.getDevicesUri(app)),
                null, null, null, null);
        assertEquals(1, errors.getCount());
        errors.close();
        assertTrue(!completed.get() && !UserStore.hasDeviceId(app));
    }
}
