/*
 * Sends the package names held by PackageInfoCache as a JSON array under the "applications" log
 * type, keyed by the device ID taken from the intent.
 */
package jp.co.alvador.trimtab_core.applogs.monitor_service;

import android.content.Intent;

import jp.co.alvador.trimtab_core.applogs.base.AppLogService;
import jp.co.alvador.trimtab_core.util.PackageInfoCache;

import org.json.JSONArray;

/**
 * ユーザー端末にインストールされているアプリケーションのリストを取得するサービス。
 */
public class InstalledApplicationListMonitorService extends AppLogService {

    /** ログの種別。 */
    private static final String logType = "applications";
	
    /**
     * コンストラクタ。
     */
    public InstalledApplicationListMonitorService() {
        super("InstalledApplicationListMonitorService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String deviceId = getDeviceId(intent);
        PackageInfoCache instance = PackageInfoCache.getInstance(this);
        // The array is built from the returned collection of names. An empty collection still
        // sends a record, holding an empty array.
        JSONArray record = new JSONArray(instance.getPackageNames());
        sendRecordNow(logType, deviceId, record);
    }
}
