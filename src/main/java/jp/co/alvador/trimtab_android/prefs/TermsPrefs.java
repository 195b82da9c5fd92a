/*
 * Keeps two integer versions, one for accepted terms and one for notifications, in the private
 * preferences file named by PREFS_NAME. Callers obtain instances through load, then read each
 * version or test whether it was ever stored.
 */
package jp.co.alvador.trimtab_android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 同意した利用規約のバージョンを保持
 */
public class TermsPrefs {
    private SharedPreferences prefs;

    private static final String PREFS_NAME = "terms";
    private static final String KEY_ACCEPTED_VERSION = "accepted_version";
    private static final String KEY_NOTIFICATION_VERSION = "notification_version";

    private TermsPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static TermsPrefs load(Context context) {
        return new TermsPrefs(context);
    }

    /**
     * Removes both keys, so both getters return -1 afterwards.
     */
    public void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public void setAcceptedVersion(int version) {
        prefs.edit().putInt(KEY_ACCEPTED_VERSION, version).apply();
    }

    /**
     * Both puts share one editor, so the two versions are applied together in a single write.
     */
    public void saveVersions(int acceptedVersion, int notificationVersion) {
        prefs.edit()
                .putInt(KEY_ACCEPTED_VERSION, acceptedVersion)
                .putInt(KEY_NOTIFICATION_VERSION, notificationVersion)
                .apply();
    }

    public int getAcceptedVersion() {
        // Returns -1 when nothing is stored; hasAcceptedVersion separates that from a stored -1.
        return prefs.getInt(KEY_ACCEPTED_VERSION, -1);
    }

    public void setNotificationVersion(int version) {
        prefs.edit().putInt(KEY_NOTIFICATION_VERSION, version).apply();
    }

    public int getNotificationVersion() {
        return prefs.getInt(KEY_NOTIFICATION_VERSION, -1);
    }

    public boolean hasAcceptedVersion() {
        return prefs.contains(KEY_ACCEPTED_VERSION);
    }

    public boolean hasNotificationVersion() {
        return prefs.contains(KEY_NOTIFICATION_VERSION);
    }

}
