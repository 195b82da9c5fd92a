package jp.co.alvador.testutil;

import android.content.Context;

import jp.co.alvador.trimtab_core.util.UserStore;
import jp.co.alvador.trimtab_frame.util.TermsHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The state after the first launch: terms accepted from the replacement server, and a device with
 * the given applications and its user registered there and stored in UserStore.
 */
public final class RegisteredDevice {
    private RegisteredDevice() {
    }

    /** Returns the device id. */
    public static String register(Context app, String... applications) throws Exception {
        TermsHelper.recordAcceptedTerm(app, "1.2.0", "127.0.0.1:" + StubServer.PORT);
        JSONObject device = new JSONObject().put("applications", new JSONArray(applications));
        String deviceId = new JSONObject(StubServer.request("POST", "/v1/devices.json",
                new JSONObject().put("device", device).toString(), "ConsumerKey"))
                .getJSONArray("devices").getJSONObject(0).getString("device_id");
        JSONObject user = new JSONObject(StubServer.request("POST", "/v1/users.json",
                "{\"user\": {\"devices\": [{\"device_id\": \"" + deviceId + "\"}]}}", "ConsumerKey"))
                .getJSONArray("users").getJSONObject(0);
        UserStore.saveDeviceId(app, deviceId);
        UserStore.saveUserCredentials(app, user.getString("user_id"), user.getString("consumer_key"),
                user.getString("consumer_secret"));
        return deviceId;
    }
}
