package jp.co.alvador.trimtab_android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.alvador.trimtab_android.service.TaskNotificationService;
import jp.co.alvador.trimtab_android.service.TermNotificationService;
import jp.co.alvador.trimtab_android.util.AppUtil;
import jp.co.alvador.trimtab_android.util.Preferences;
import jp.co.alvador.trimtab_core.applogs.ApplogsService;

/**
 * Restarts background services after the device boots or after this app itself is replaced.
 */
public final class RestartServiceReceiver extends BroadcastReceiver {

    private static void startApplogsService(Context context) {
        // Applogs needs the user ID and token, so it is not started before registration.
        if (!AppUtil.isRegistered()) return;

        String userId = AppUtil.getUserId();
        String userToken = AppUtil.getUserToken();
        // null when no accepted-term domain has been stored.
        String domain = Preferences.getString("PREFKEY_VALUE_DOMAIN_OF_LATEST_ACCEPTED_TERM", (String) null);
        String deviceId = AppUtil.getDeviceId();
        Context appContext = context.getApplicationContext();
        appContext.startService(
                ApplogsService.createIntent(appContext, userId, userToken, domain, deviceId));
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean bootCompleted =
                intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction());

        if (bootCompleted) {
            AppUtil.logInfo("TrimtabAndroid", "TermNotificationService START");
            // The term notification service starts regardless of consent; applogs and task
            // notifications start only after acceptance.
            context.startService(new Intent(context, TermNotificationService.class));
            if (Preferences.getBoolean("PREFKEY_FLAG_TERM_ACCEPTED", false)) {
                startApplogsService(context);
                context.startService(new Intent(context, TaskNotificationService.class));
            }
        }

        boolean replacing =
                intent != null
                        && Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())
                        && ("package:" + context.getPackageName()).equals(intent.getDataString());

        if (replacing) {
            context.startService(new Intent(context, TermNotificationService.class));
            if (Preferences.getBoolean("PREFKEY_FLAG_TERM_ACCEPTED", false)) {
                startApplogsService(context);
                context.startService(new Intent(context, TaskNotificationService.class));
            }
        }
    }
}
