/*
 * Answers whether the user has accepted each of five documents. Every public check pairs an
 * AppConfig flag with a required version. A disabled flag means not accepted; otherwise the answer
 * is whether the version saved in default SharedPreferences is at or above the required one. All
 * five checks read the same preference key, so one saved version is compared with each required
 * version.
 */
package jp.co.alvador.trimtab_frame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.alvador.trimtab_frame.AppConfig;

public class TermsAcceptance {
    private TermsAcceptance() {
    }

    public static boolean isTermsAccepted(Context context) {
        return isAcceptedIfEnabled(context, AppConfig.ENABLE_NOTIFICATION, AppConfig.API_VERSION);
    }

    private static boolean hasAcceptedVersion(Context context, String version) {
        SharedPreferences preferenceStore = PreferenceManager.getDefaultSharedPreferences(context);
        // contains is checked first and && short-circuits, so a missing value yields false without
        // passing null to compareVersions.
        return preferenceStore.contains("PREFKEY_VALUE_LATEST_ACCEPTED_TERM_VERISON") && AppVersion.compareVersions(preferenceStore.getString("PREFKEY_VALUE_LATEST_ACCEPTED_TERM_VERISON", null), version) >= 0;

    }

    private static boolean isAcceptedIfEnabled(Context context, boolean isEnabled, String version) {
        boolean result;
        // When the feature flag is off, the stored version is not read at all.
        if (!isEnabled) {
            result = false;
        } else {
            result = hasAcceptedVersion(context, version);
        }
        return result;
    }

    public static boolean isPrivacyAccepted(Context context) {
        return isAcceptedIfEnabled(context, AppConfig.ENABLE_VIBRATION, AppConfig.MIN_APP_VERSION);
    }

    public static boolean isSecondTermAccepted(Context context) {
        return isAcceptedIfEnabled(context, AppConfig.ENABLE_ANIMATION, AppConfig.MIN_DATA_VERSION);
    }

    public static boolean isThirdTermAccepted(Context context) {
        return isAcceptedIfEnabled(context, AppConfig.ENABLE_PUSH, AppConfig.MIN_TERM_VERSION);
    }

    public static boolean isFourthTermAccepted(Context context) {
        return isAcceptedIfEnabled(context, AppConfig.ENABLE_AUTO_UPDATE, AppConfig.MIN_SERVER_VERSION);
    }
}
