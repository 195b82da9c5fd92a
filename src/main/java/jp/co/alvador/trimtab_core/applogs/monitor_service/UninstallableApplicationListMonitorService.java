/*
 * Reads package names from AppInfoCache and sends them as a JSON array under the
 * "uninstallable_applications" log type, keyed by the device ID taken from the intent.
 */
package jp.co.alvador.trimtab_core.applogs.monitor_service;

import android.content.Intent;

import java.util.List;

import jp.co.alvador.trimtab_core.applogs.base.AppLogService;
import jp.co.alvador.trimtab_core.util.AppInfoCache;

import org.json.JSONArray;

/**
 * ユーザーが端末からアンインストールできるアプリケーションリストを取得するサービス。
 */
public class UninstallableApplicationListMonitorService extends AppLogService {

    /** ログの種別。 */
    private static final String logType = "uninstallable_applications";

	/**
	 * コンストラクタ。
	 */
	public UninstallableApplicationListMonitorService() {
		super("UninstallableApplicationListMonitorService");
	}
	
    @Override
	protected void onHandleIntent(Intent intent) {
	    String deviceId = getDeviceId(intent);
		
	    AppInfoCache instance = AppInfoCache.getInstance(this);
	    List<String> packageNames = instance.getPackageNames();
	    // An empty name list still produces a record, holding an empty array.
	    JSONArray record = new JSONArray(packageNames);
		sendRecordNow(logType, deviceId, record);
	}
}
