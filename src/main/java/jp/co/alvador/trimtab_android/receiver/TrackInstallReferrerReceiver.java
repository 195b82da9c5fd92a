package jp.co.alvador.trimtab_android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.co.alvador.trimtab_android.analytics.AnalyticsTracker;

public class TrackInstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        // The raw referrer is tracked before it is classified below.
        String referrer = extras.getString("referrer");
        AnalyticsTracker.track("Install", referrer);

        String referrerKey = null;
        // Checks run in order and the first match wins, so a referrer with both "utm_term" and
        // "gclid" counts as "search". A null referrer yields a null key.
        if (referrer != null) {
            if (referrer.contains("light_ojisan")) {
                referrerKey = "light_ojisan";
            } else if (referrer.contains("calculate_ojisan")) {
                referrerKey = "calculate_ojisan";
            } else if (referrer.contains("utm_term")) {
                referrerKey = "search";
            } else if (referrer.contains("gmob_t")) {
                referrerKey = "admob";
            } else if (referrer.contains("ai=") || referrer.contains("gclid")) {
                referrerKey = "adwords";
            } else if (referrer.contains("=") || referrer.contains("-")) {
                referrerKey = "others";
            } else {
                // A referrer without "=" or "-" is reported verbatim.
                referrerKey = referrer;
            }
        }

        AnalyticsTracker.trackCustom(
                1, "Install Referrer", referrerKey, 1);
    }
}
