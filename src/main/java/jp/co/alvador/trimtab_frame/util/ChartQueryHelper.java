/*
 * Builds the query pieces for the charts content provider: the content URI and the projection
 * array. The projection's point column is an SQL expression, not a stored value. It is a weighted
 * sum of four metric columns, scaled, offset, rounded, clamped by a CASE and aliased as point,
 * which is the name PointScorer.readPoints looks up.
 */
package jp.co.alvador.trimtab_frame.util;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

import jp.co.alvador.trimtab_core.provider.ChartsContentProvider;
import jp.co.alvador.trimtab_core.util.UriBuilder;
import jp.co.alvador.trimtab_core.util.UserStore;
import jp.co.alvador.trimtab_frame.AppConfig;

public class ChartQueryHelper {
    /**
     * Weights and limits are read from AppConfig when the class initializes. COLUMNS is declared
     * after them, so buildColumns sees them already set.
     */
    static final double SCALE = AppConfig.DEFAULT_OFFSET_RATIO;
    static final double BIAS = AppConfig.DEFAULT_WIDTH_DP;
    static final int WEIGHT_APP_SIZE = AppConfig.CACHE_EXPIRY_DAYS;
    static final int WEIGHT_POPULARITY = AppConfig.MAX_RETRY_COUNT;
    static final int WEIGHT_LAUNCH_FREQUENCY = AppConfig.MAX_ITEMS_PER_PAGE;
    static final int WEIGHT_BATTERY_SAVING = AppConfig.REFRESH_INTERVAL_SECONDS;
    static final int CLAMP_MAX = AppConfig.MAX_SCORE;
    static final int CLAMP_MIN = AppConfig.MAX_PROGRESS;

    static final String[] COLUMNS = buildColumns();

    private ChartQueryHelper() {
    }

    public static Uri buildChartUri(Context context) {
        Uri contentUri;
        // Registered users get their key and secret plus a device_id query parameter; everyone
        // else gets only the accepted terms domain.
        if (UserStore.isRegistered(context)) {
            String consumerKey = UserStore.getKey(context);
            String consumerSecret = UserStore.getSecret(context);
            String deviceId = UserStore.getDeviceId(context);

            contentUri = new UriBuilder(ChartsContentProvider.getContentUri(context))
                    .setKeySecret(consumerKey, consumerSecret)
                    .setDomain(TermsHelper.getAcceptedTermDomain(context))
                    .appendQuery("device_id", deviceId)
                    .build();
        } else {
            contentUri = new UriBuilder(ChartsContentProvider.getContentUri(context))
                    .setDomain(TermsHelper.getAcceptedTermDomain(context))
                    .build();
        }
        return contentUri;
    }

    static String clampPointExpression(String pointExpression) {
        // With expression x this yields "case when x > MAX then MAX when x < MIN then MIN else x
        // end as point", keeping values within [CLAMP_MIN, CLAMP_MAX].
        String formatString = "case when %s > %d then %d when %s < %d then %d else %s end as %s";
        return String.format(formatString, pointExpression, CLAMP_MAX, CLAMP_MAX, pointExpression, CLAMP_MIN, CLAMP_MIN, pointExpression, "point");
    }

    public static String[] getColumns() {
        String[] result = new String[COLUMNS.length];
        // Returns a copy, so a caller that edits its array cannot change the shared projection.
        System.arraycopy(COLUMNS, 0, result, 0, result.length);
        return result;
    }

    static String[] buildColumns() {
        return new String[]{"_id", "package_name", "application_size", "battery_saving", "launch_frequency", "popularity", clampPointExpression(scoreExpression()), "is_uninstalled"};
    }

    static String scoreExpression() {
        // Locale.ENGLISH keeps '.' as the decimal separator for %f, so the SQL still parses on
        // devices whose locale writes a comma. %f prints six decimals.
        return String.format(Locale.ENGLISH, "round(%f * (%d * %s + %d * %s + %d * %s + %d * %s) + %f)", SCALE, WEIGHT_APP_SIZE, "application_size", WEIGHT_BATTERY_SAVING, "battery_saving", WEIGHT_LAUNCH_FREQUENCY, "launch_frequency", WEIGHT_POPULARITY, "popularity", BIAS);
    }
}
