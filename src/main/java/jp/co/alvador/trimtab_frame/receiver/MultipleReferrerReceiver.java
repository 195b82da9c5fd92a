/*
 * Passes each received broadcast to three other receivers, creating a fresh instance of each and
 * calling its onReceive in turn with the same context and intent.
 */
package jp.co.alvador.trimtab_frame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.kochava.android.tracker.ReferralCapture;

public class MultipleReferrerReceiver extends BroadcastReceiver {

    public MultipleReferrerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new TrackInstallReferrerReceiver().onReceive(context, intent);
        new ReferralCapture().onReceive(context, intent);
        new CampaignTrackingReceiver().onReceive(context, intent);
    }
}
