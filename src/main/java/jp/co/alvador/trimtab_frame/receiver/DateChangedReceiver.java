/*
 * Starts the usage tracking service on each received broadcast, but only after the terms-accepted
 * preference is set.
 */
package jp.co.alvador.trimtab_frame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_frame.service.UsageTrackingService;

public class DateChangedReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    PreferenceStore prefs = PreferenceStore.getDefault(context);
    // A missing key reads as false, so nothing starts before acceptance.
    if (prefs.getBoolean("PREFKEY_FLAG_TERM_ACCEPTED", false)) {
      context.startService(new Intent(context, UsageTrackingService.class));
    }
  }
}
