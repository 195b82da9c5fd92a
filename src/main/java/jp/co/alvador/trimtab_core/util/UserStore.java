/*
 * Keeps the device id, the user id, key and secret, and demographic sex and birth year with a
 * registration time in a private preferences file named user, all through static methods. Getters
 * throw IllegalStateException when their key was never saved, so callers check hasDeviceId,
 * hasUserCredentials, isRegistered or hasDemographics first. The consumer key and secret are not
 * stored; they come from TrimtabConstants.
 */
package jp.co.alvador.trimtab_core.util;

import android.content.Context;

import jp.co.alvador.trimtab_core.TrimtabConstants;

/**
 * Store for user.
 */
public class UserStore {

    public static final int SEX_UNSPECIFIED = 0;

    public static final int SEX_MALE = 1;

    /**
     * Sentinels set apart from SEX_UNSPECIFIED (0) and SEX_MALE (1).
     */
    public static final int UNSET_BIRTH_YEAR = -1;

    public static final int UNSET_SEX = -1;

    private static final String PREFS_NAME = "user";

    private static final String KEY_DEVICE_ID = "device_id";

    private static final String KEY_USER_ID = "user_id";

    private static final String KEY_KEY = "key";

    private static final String KEY_SECRET = "secret";

    private static final String KEY_DEMOGRAPHIC_REGISTERED_AT = "demographic_registered_at";

    private static final String KEY_DEMOGRAPHIC_SEX = "demographic_sex";

    private static final String KEY_DEMOGRAPHIC_BIRTH_YEAR = "demographic_birth_year";

    private final static String CONSUMER_KEY = TrimtabConstants.CONSUMER_KEY;

    private final static String CONSUMER_SECRET = TrimtabConstants.CONSUMER_SECRET;

    public static String getConsumerKey() {
        return CONSUMER_KEY;
    }

    public static String getDeviceId(Context context) {
        return getStringOrThrow(context, KEY_DEVICE_ID);
    }

    /**
     * Saving null removes the key under the Editor contract, after which hasDeviceId is false and
     * getDeviceId throws.
     */
    public static void saveDeviceId(Context context, String deviceId) {
        openPrefs(context).putStringAndCommit(KEY_DEVICE_ID, deviceId);
    }

    public static void saveUserCredentials(Context context, String userId, String key,
            String secret) {
        // Each openPrefs call returns a new PreferenceStore with its own editor, so the three puts
        // and the commit must share this one instance to be written in a single commit.
        PreferenceStore prefs = openPrefs(context);
        prefs.putString(KEY_USER_ID, userId, false);
        prefs.putString(KEY_KEY, key, false);
        prefs.putString(KEY_SECRET, secret, false);
        prefs.commit();
    }

    public static void saveDemographics(Context context, int sex, int birthYear) {
        PreferenceStore prefs = openPrefs(context);
        prefs.putInt(KEY_DEMOGRAPHIC_SEX, sex, false);

        prefs.putInt(KEY_DEMOGRAPHIC_BIRTH_YEAR, birthYear, false);
        // The registration time is the wall clock in milliseconds at the moment of saving and is
        // rewritten on every save.
        prefs.putLong(KEY_DEMOGRAPHIC_REGISTERED_AT, System.currentTimeMillis(), false);
        prefs.commit();
    }

    public static String getConsumerSecret() {
        return CONSUMER_SECRET;
    }

    public static String getUserId(Context context) {
        return getStringOrThrow(context, KEY_USER_ID);
    }

    private static String getStringOrThrow(Context context, String key) {
        PreferenceStore prefs = openPrefs(context);
        // contains is checked first so an unsaved key throws instead of returning the default.
        if (prefs.contains(key)) {
            return prefs.getString(key, null);
        } else {
            throw new IllegalStateException();
        }
    }

    private static int getIntOrThrow(Context context, String key) {
        PreferenceStore prefs = openPrefs(context);
        if (prefs.contains(key)) {
            return prefs.getInt(key, 0);
        } else {
            throw new IllegalStateException();
        }
    }

    public static String getKey(Context context) {
        return getStringOrThrow(context, KEY_KEY);
    }

    private static long getLongOrThrow(Context context, String key) {
        PreferenceStore prefs = openPrefs(context);
        if (prefs.contains(key)) {
            return prefs.getLong(key, 0l);
        } else {
            throw new IllegalStateException();
        }
    }

    public static String getSecret(Context context) {
        return getStringOrThrow(context, KEY_SECRET);
    }

    public static int getDemographicSex(Context context) {
        return getIntOrThrow(context, KEY_DEMOGRAPHIC_SEX);
    }

    public static int getDemographicBirthYear(Context context) {
        return getIntOrThrow(context, KEY_DEMOGRAPHIC_BIRTH_YEAR);
    }

    public static long getDemographicRegisteredAt(Context context) {
        return getLongOrThrow(context, KEY_DEMOGRAPHIC_REGISTERED_AT);
    }

    public static boolean hasDeviceId(Context context) {
        return openPrefs(context).contains(KEY_DEVICE_ID);
    }

    public static boolean hasUserCredentials(Context context) {
        PreferenceStore prefs = openPrefs(context);
        // All three credential keys must be present; a partial set counts as missing.
        return prefs.contains(KEY_USER_ID) && prefs.contains(KEY_KEY)
                && prefs.contains(KEY_SECRET);
    }

    public static boolean isRegistered(Context context) {
        return hasDeviceId(context) && hasUserCredentials(context);
    }

    public static boolean hasDemographics(Context context) {
        PreferenceStore prefs = openPrefs(context);
        // saveDemographics writes these three keys in one commit, so they are stored together.
        return prefs.contains(KEY_DEMOGRAPHIC_SEX) && prefs.contains(KEY_DEMOGRAPHIC_BIRTH_YEAR)
                && prefs.contains(KEY_DEMOGRAPHIC_REGISTERED_AT);
    }

    private static PreferenceStore openPrefs(Context context) {
        return PreferenceStore.open(context, PREFS_NAME);
    }

}
