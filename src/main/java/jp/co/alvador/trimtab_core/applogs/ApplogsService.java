package jp.co.alvador.trimtab_core.applogs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import jp.co.alvador.trimtab_core.applogs.base.AppLogService;
import jp.co.alvador.trimtab_core.applogs.monitor_service.ApplicationManagementMonitorService;
import jp.co.alvador.trimtab_core.applogs.monitor_service.ApplicationNetworkMonitorService;
import jp.co.alvador.trimtab_core.applogs.monitor_service.DeviceInfoMonitorService;
import jp.co.alvador.trimtab_core.applogs.monitor_service.InstalledApplicationListMonitorService;
import jp.co.alvador.trimtab_core.applogs.monitor_service.UninstallableApplicationListMonitorService;
import jp.co.alvador.trimtab_core.applogs.monitor_service.UserInfoMonitorService;
import jp.co.alvador.trimtab_core.applogs.sender_service.ApplogsSenderService;
import jp.co.alvador.trimtab_core.util.Logger;
import jp.co.alvador.trimtab_core.util.PreferenceStore;

/**
 * Starts applog collection. Starting it records that applogs are accepted, which the monitor
 * services check; a start intent also carries the credentials of the registered device, and
 * once they are known the monitors and the sender run on repeating alarms.
 */
public class ApplogsService extends Service {
    private static final String PREFS_NAME = "applogs";
    private static final String KEY_ACCEPTED = "accepted";
    private static final String KEY_CONSUMER_KEY = "consumer_key";
    private static final String KEY_CONSUMER_SECRET = "consumer_secret";
    private static final String KEY_DOMAIN = "domain";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String EXTRA_PREFIX = "jp.co.alvador.trimtab_core.applogs.extra.";

    private static final long MONITOR_INTERVAL = AlarmManager.INTERVAL_DAY;
    private static final long SENDER_INTERVAL = AlarmManager.INTERVAL_HOUR;

    private static PreferenceStore prefs(Context context) {
        return PreferenceStore.open(context, PREFS_NAME);
    }

    public static boolean isAccepted(Context context) {
        return prefs(context).getBoolean(KEY_ACCEPTED, false);
    }

    /**
     * True while the sender's alarm is set.
     */
    public static boolean isRunning(Context context) {
        return PendingIntent.getService(context, 0, new Intent(context, ApplogsSenderService.class),
                PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * Starts with the credentials stored by an earlier start intent, if any.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, ApplogsService.class));
    }

    public static Intent createStartIntent(Context context, String consumerKey, String consumerSecret,
            String domain, String deviceId) {
        Intent intent = new Intent(context, ApplogsService.class);
        intent.putExtra(EXTRA_PREFIX + KEY_CONSUMER_KEY, consumerKey);
        intent.putExtra(EXTRA_PREFIX + KEY_CONSUMER_SECRET, consumerSecret);
        intent.putExtra(EXTRA_PREFIX + KEY_DOMAIN, domain);
        intent.putExtra(EXTRA_PREFIX + KEY_DEVICE_ID, deviceId);
        return intent;
    }

    public static Intent createIntent(Context context, String consumerKey, String consumerSecret,
            String domain, String deviceId) {
        return createStartIntent(context, consumerKey, consumerSecret, domain, deviceId);
    }

    public static void restartIfNeeded(Context context, String consumerKey, String consumerSecret,
            String domain, String deviceId) {
        if (isAccepted(context) && !isRunning(context)) {
            context.startService(createStartIntent(context, consumerKey, consumerSecret, domain, deviceId));
        }
    }

    /**
     * The sender's intent for the stored credentials, or null before any are stored.
     */
    private static Intent createSenderIntent(Context context) {
        PreferenceStore prefs = prefs(context);
        if (!prefs.contains(KEY_DEVICE_ID)) {
            return null;
        }
        Intent intent = new Intent(context, ApplogsSenderService.class);
        intent.putExtra(ApplogsSenderService.DOMAIN_EXTRA, prefs.getString(KEY_DOMAIN, null));
        intent.putExtra(ApplogsSenderService.DEVICE_ID_EXTRA, prefs.getString(KEY_DEVICE_ID, null));
        intent.putExtra(ApplogsSenderService.CONSUMER_KEY_EXTRA, prefs.getString(KEY_CONSUMER_KEY, null));
        intent.putExtra(ApplogsSenderService.CONSUMER_SECRET_EXTRA, prefs.getString(KEY_CONSUMER_SECRET, null));
        return intent;
    }

    /**
     * Sends the stored logs now, once credentials are known.
     */
    public static void startSender(Context context) {
        Intent intent = createSenderIntent(context);
        if (intent != null) {
            context.startService(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PreferenceStore prefs = prefs(this);
        prefs.putBoolean(KEY_ACCEPTED, true, false);
        if (intent != null && intent.hasExtra(EXTRA_PREFIX + KEY_DEVICE_ID)) {
            for (String key : new String[]{KEY_CONSUMER_KEY, KEY_CONSUMER_SECRET, KEY_DOMAIN, KEY_DEVICE_ID}) {
                prefs.putString(key, intent.getStringExtra(EXTRA_PREFIX + key), false);
            }
        }
        prefs.commit();

        Intent senderIntent = createSenderIntent(this);
        if (senderIntent == null) {
            Logger.debug("TrimtabCore.Applogs", "applogs wait for the device registration.");
        } else {
            String deviceId = prefs.getString(KEY_DEVICE_ID, null);
            Class<?>[] monitors = {DeviceInfoMonitorService.class, UserInfoMonitorService.class,
                    InstalledApplicationListMonitorService.class,
                    UninstallableApplicationListMonitorService.class,
                    ApplicationNetworkMonitorService.class};
            for (Class<?> monitor : monitors) {
                schedule(new Intent(this, monitor).putExtra(AppLogService.DEVICE_ID_EXTRA, deviceId),
                        MONITOR_INTERVAL);
            }
            schedule(ApplicationManagementMonitorService.createPackageManagerIntent(this)
                    .putExtra(AppLogService.DEVICE_ID_EXTRA, deviceId), MONITOR_INTERVAL);
            schedule(senderIntent, SENDER_INTERVAL);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void schedule(Intent intent, long interval) {
        PendingIntent operation = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarm.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), interval, operation);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
