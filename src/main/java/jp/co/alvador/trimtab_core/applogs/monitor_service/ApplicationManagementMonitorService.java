package jp.co.alvador.trimtab_core.applogs.monitor_service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.alvador.trimtab_core.applogs.base.AppLogService;
import jp.co.alvador.trimtab_core.util.DateFormatter;
import jp.co.alvador.trimtab_core.util.KeyValueStore;
import jp.co.alvador.trimtab_core.util.PackageInfoCache;

import org.json.JSONArray;

/**
 * Logs package installs and uninstalls. Each of the two stores keeps one first-seen date per
 * package, so the same event is sent only once.
 */
public class ApplicationManagementMonitorService extends AppLogService {

    private static final String INSTALL_APPLICATIONS_KEY = "install_applications";
    private static final String UNINSTALL_APPLICATIONS_KEY = "uninstall_applications";
    private static final String PACKAGE_INSTALL_DATES_KEY = "package_install_dates";
    private static final String PACKAGE_UNINSTALL_DATES_KEY = "package_uninstall_dates";

    private static final String ACTION_FROM_PACKAGE_MANAGER =
            "jp.co.alvador.trimtab_core.applogs.monitor_service.FROM_PACKAGE_MANAGER";
    private static final String ACTION_FROM_RECEIVER =
            "jp.co.alvador.trimtab_core.applogs.monitor_service.FROM_RECEIVER";
    private static final String EXTRA_ACTION =
            "jp.co.alvador.trimtab_core.applogs.monitor_service.extra.ACTION";
    private static final String EXTRA_PACKAGE_NAME =
            "jp.co.alvador.trimtab_core.applogs.monitor_service.extra.PACKAGE_NAME";
    private static final int ACTION_PACKAGE_ADDED = 1;
    private static final int ACTION_PACKAGE_REMOVED = 2;

    /**
     * Requests a full scan of installed packages. This intent carries no package name and no
     * action extra.
     */
    public static Intent createPackageManagerIntent(Context context) {
        Intent intent = new Intent(context, ApplicationManagementMonitorService.class);
        intent.setAction(ACTION_FROM_PACKAGE_MANAGER);
        return intent;
    }

    /**
     * action must be non-null and must be ACTION_PACKAGE_ADDED or ACTION_PACKAGE_REMOVED,
     * otherwise this throws. The "package:" prefix is stripped, so "package:com.example" becomes
     * "com.example".
     */
    public static Intent createReceiverIntent(Context context, String deviceId, String action, String intentString) {
        Intent intent = new Intent(context, ApplicationManagementMonitorService.class);
        intent.setAction(ACTION_FROM_RECEIVER);
        intent.putExtra("jp.co.alvador.trimtab_core.applogs.monitor_service.extra.DEVICE_ID", deviceId);
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            intent.putExtra(EXTRA_ACTION, ACTION_PACKAGE_ADDED);
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            intent.putExtra(EXTRA_ACTION, ACTION_PACKAGE_REMOVED);
        } else {
            throw new IllegalArgumentException(String.format("%s is illegal action.", action));
        }
        intent.putExtra(EXTRA_PACKAGE_NAME, intentString.replace("package:", ""));
        return intent;
    }

    private KeyValueStore installDates;
    private KeyValueStore uninstallDates;

    public ApplicationManagementMonitorService() {
        super("ApplicationManagementMonitorService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        uninstallDates = new KeyValueStore(this, PACKAGE_UNINSTALL_DATES_KEY);
        installDates = new KeyValueStore(this, PACKAGE_INSTALL_DATES_KEY);
    }

    @Override
    public void onDestroy() {
        installDates.close();
        uninstallDates.close();
    }

    /**
     * Stores the dates of packages not yet known to baseStore and removes those packages from comparativeStore.
     *
     * @return only the entries that were newly stored.
     */
    private Map<String, Date> recordNewDates(KeyValueStore baseStore, KeyValueStore comparativeStore, Map<String, Date> packageDates) {
        // A package already in baseStore keeps its first date and is left out of the result, so
        // repeated scans send nothing for it.
        Map<String, Date> newInstallDates = new HashMap<String, Date>();
        for (String packageName : packageDates.keySet()) {
            if (!baseStore.exists(packageName)) {
                Date installDate = packageDates.get(packageName);
                baseStore.putLong(packageName, installDate.getTime());
                newInstallDates.put(packageName, installDate);
            }

            // 同端末におけるインストールとアンインストールの両方のイベントを記録するために重複状態の排除
            if (comparativeStore.exists(packageName)) {
                // Clearing the opposite store lets a later reinstall or uninstall of the same
                // package be stored and logged again.
                comparativeStore.remove(packageName);
            }
        }

        return newInstallDates;
    }

    /**
     * Each record is a two-element array: [packageName, formatted date].
     */
    private JSONArray toJsonArray(Map<String, Date> packageDates) {
        JSONArray installLog = new JSONArray();
        for (String packageName : packageDates.keySet()) {
            JSONArray record = new JSONArray();
            record.put(packageName);
            record.put(DateFormatter.format(packageDates.get(packageName)));
            installLog.put(record);
        }
        return installLog;
    }

    /**
     * Any other action or extra value yields an empty map.
     */
    private Map<String, Date> collectInstalledPackages(Intent intent) {
        String action = intent.getAction();
        Map<String, Date> packageDates = new HashMap<String, Date>();
        // The full scan runs only above FROYO; on FROYO and below this returns an empty map.
        // Packages whose install date is null are skipped.
        if (ACTION_FROM_PACKAGE_MANAGER.equals(action) && Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            PackageInfoCache packageInfoCache = PackageInfoCache.getInstance(this);
            for (String packageName : packageInfoCache.getPackageNames()) {
                Date installDate = packageInfoCache.getInstalledDate(packageName);
                if (installDate != null) packageDates.put(packageName, installDate);
            }
        } else if (ACTION_FROM_RECEIVER.equals(action) && intent.getIntExtra(EXTRA_ACTION, 0) == ACTION_PACKAGE_ADDED) {
            String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
            // A receiver event has no install date of its own, so the time this intent is handled
            // is used.
            Date installDate = new Date();
            packageDates.put(packageName, installDate);
        }
        return packageDates;
    }

    private Map<String, Date> collectRemovedPackages(Intent intent) {
        String action = intent.getAction();
        Map<String, Date> packageDates = new HashMap<String, Date>();
        if (ACTION_FROM_RECEIVER.equals(action) && intent.getIntExtra(EXTRA_ACTION, 0) == ACTION_PACKAGE_REMOVED) {
            String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
            Date removedDate = new Date();
            packageDates.put(packageName, removedDate);
        }
        return packageDates;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String deviceId = getDeviceId(intent);
        Map<String, Date> installDates = collectInstalledPackages(intent);
        // Installs are recorded before uninstalls, and each pass removes its packages from the
        // other store. A single intent fills at most one of the two maps, so the other pass
        // changes nothing.
        Map<String, Date> newInstalls = recordNewDates(this.installDates, this.uninstallDates, installDates);

        // An empty result sends no log.
        if (!newInstalls.isEmpty())
            logEvent(INSTALL_APPLICATIONS_KEY, deviceId, toJsonArray(newInstalls));

        Map<String, Date> uninstallDates = collectRemovedPackages(intent);
        Map<String, Date> newUninstalls = recordNewDates(this.uninstallDates, this.installDates, uninstallDates);

        if (!newUninstalls.isEmpty())
            logEvent(UNINSTALL_APPLICATIONS_KEY, deviceId, toJsonArray(newUninstalls));
    }
}
