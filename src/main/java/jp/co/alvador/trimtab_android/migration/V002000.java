/*
 * Moves device and user credentials from the default preferences into the private "user"
 * preferences file under new key names and deletes the old keys. Device data moves only when the
 * device-registered flag exists, and user data only when the user-registered flag exists; the
 * flags are deleted, not copied. Each file is changed through its own editor.
 */
package jp.co.alvador.trimtab_android.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class V002000 {

    /**
     * The same file name is read by the 2.1.0 migration for demographic keys.
     */
    private static final String PREF_NAME = "user";

    private static final String PREF_KEY_DEVICE_ID = "device_id";

    private static final String PREF_KEY_USER_ID = "user_id";

    private static final String PREF_KEY_SECRET = "secret";

    private static final String PREF_KEY_KEY = "key";


    public static void migrate(Context context) {
        migratePreferences(context);
    }

    /**
     * 2.0.0へのプリファレンスのマイグレーションをします。
     *
     * @param context コンテキスト
     */
    private static void migratePreferences(Context context) {

        SharedPreferences oldPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences newPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor oldPrefsEditor = oldPrefs.edit();
        SharedPreferences.Editor newPrefsEditor = newPrefs.edit();

        if (oldPrefs.contains("PREFKEY_FLAG_DEVICE_REGISTERED")) {

            // If the flag exists but the ID does not, null is put, which the editor treats as
            // removing the key.
            String deviceId = oldPrefs.getString("PREFKEY_VALUE_DEVICE_ID", null);
            newPrefsEditor.putString(PREF_KEY_DEVICE_ID, deviceId);

            oldPrefsEditor.remove("PREFKEY_VALUE_DEVICE_ID");
            oldPrefsEditor.remove("PREFKEY_FLAG_DEVICE_REGISTERED");
        }

        if (oldPrefs.contains("PREFKEY_FLAG_USER_REGISTERED")) {

            // ユーザー情報をSharedPreferencesにマイグレーション
            String userId = oldPrefs.getString("PREFKEY_VALUE_USER_ID", null);
            // The old key and secret values are stored under the new names key and secret.
            String key = oldPrefs.getString("PREFKEY_VALUE_USER_KEY", null);
            String secret = oldPrefs.getString("PREFKEY_VALUE_USER_SECRET", null);

            newPrefsEditor.putString(PREF_KEY_USER_ID, userId);
            newPrefsEditor.putString(PREF_KEY_SECRET, secret);
            newPrefsEditor.putString(PREF_KEY_KEY, key);

            oldPrefsEditor.remove("PREFKEY_VALUE_USER_ID");
            oldPrefsEditor.remove("PREFKEY_VALUE_USER_KEY");
            oldPrefsEditor.remove("PREFKEY_VALUE_USER_SECRET");
            oldPrefsEditor.remove("PREFKEY_FLAG_USER_REGISTERED");
        }

        // The new file is committed before the old one, each in its own commit; the old one only
        // when the new commit succeeds.
        if (newPrefsEditor.commit()) {
            oldPrefsEditor.commit();
        }
    }
}
