package jp.co.alvador.trimtab_frame.service;

import android.app.Application;

import jp.co.alvador.testutil.Await;
import jp.co.alvador.testutil.StubServer;
import jp.co.alvador.trimtab_core.util.UserStore;
import jp.co.alvador.trimtab_frame.util.TermsHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgreementSenderServiceTest {

    @Before
    public void startServer() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/control/reset", null);
    }

    private static boolean agreed(String deviceId, String version) throws Exception {
        JSONArray agreements = new JSONObject(StubServer.control("GET", "/control/state", null))
                .optJSONArray("agreements");
        for (int i = 0; agreements != null && i < agreements.length(); i++) {
            JSONObject agreement = agreements.getJSONObject(i);
            if (deviceId.equals(agreement.getString("device_id"))
                    && version.equals(agreement.getString("term_version"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void acceptedTermVersionReachesTheServerOnceRegistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TermsHelper.recordAcceptedTerm(app, "1.2.0", "127.0.0.1:6010");
        String deviceId = new JSONObject(StubServer.request("POST", "/v1/devices.json", "{}", "ConsumerKey"))
                .getJSONArray("devices").getJSONObject(0).getString("device_id");
        JSONObject user = new JSONObject(StubServer.request("POST", "/v1/users.json",
                "{\"user\": {\"devices\": [{\"device_id\": \"" + deviceId + "\"}]}}", "ConsumerKey"))
                .getJSONArray("users").getJSONObject(0);
        UserStore.saveDeviceId(app, deviceId);
        UserStore.saveUserCredentials(app, user.getString("user_id"), user.getString("consumer_key"),
                user.getString("consumer_secret"));

        Robolectric.buildService(AgreementSenderService.class, AgreementSenderService.createIntent(app, "1.2.0"))
                .create().startCommand(0, 1);

        Await.until("the server has the agreement", () -> {
            try {
                return agreed(deviceId, "1.2.0");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
