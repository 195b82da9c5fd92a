package jp.co.alvador.trimtab_android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.alvador.trimtab_android.service.UsageTrackingService;
import jp.co.alvador.trimtab_android.util.Preferences;

public class DailyTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is tracked until the terms have been accepted.
        if (!Preferences.getBoolean("PREFKEY_FLAG_TERM_ACCEPTED", false)) return;

        context.startService(new Intent(context, UsageTrackingService.class));
    }
}
