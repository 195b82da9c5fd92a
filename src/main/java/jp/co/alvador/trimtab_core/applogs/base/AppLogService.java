package jp.co.alvador.trimtab_core.applogs.base;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import jp.co.alvador.trimtab_core.applogs.ApplogsService;

/**
 * Base of the monitor services: each logs records of its type for the device the alarm intent
 * names. A record sent "now" also starts the sender at once.
 */
public abstract class AppLogService extends MonitorService {
	public static final String DEVICE_ID_EXTRA = "jp.co.alvador.trimtab_core.applogs.monitor_service.extra.DEVICE_ID";

	public AppLogService(String name) {
		super(name);
	}

	protected final String getDeviceId(Intent intent) {
		return intent.getStringExtra(DEVICE_ID_EXTRA);
	}

	protected final void sendRecordNow(String type, String deviceId, JSONArray record) {
		logEvent(type, deviceId, record);
		ApplogsService.startSender(this);
	}

	protected final void sendRecordNow(String type, String deviceId, JSONObject record) {
		logEvent(type, deviceId, record);
		ApplogsService.startSender(this);
	}
}
