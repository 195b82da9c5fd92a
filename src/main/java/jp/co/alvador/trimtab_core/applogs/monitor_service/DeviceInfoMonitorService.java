/*
 * Builds one JSON record that describes the device: build fields, the SIM operator, the default
 * locale and the app's package name. It sends the record at once under the "device" log type,
 * keyed by the device ID read from the incoming intent. The two private helpers supply the values
 * that may be unavailable, and they return null in those cases.
 */
package jp.co.alvador.trimtab_core.applogs.monitor_service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

import jp.co.alvador.trimtab_core.applogs.base.AppLogService;
import jp.co.alvador.trimtab_core.exceptions.TrimtabRuntimeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 端末情報を取得するサービス
 */
public class DeviceInfoMonitorService extends AppLogService {
    
    /** ログの種別。 */
    private static final String logType = "device";
	
    /**
     * コンストラクタ。
     */
	public DeviceInfoMonitorService() {
		super("DeviceInfoMonitorService");
	}
	
	/**
	 * 端末のメーカー名を取得する。
	 * @return メーカー名。端末のAPIレベルが低く取得できなかった場合は null
	 */
	private String getManufacturer() {
	    // Build.MANUFACTURER exists only from API level 4 (DONUT), so older devices give null.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
	        return Build.MANUFACTURER;	        
	    } 
	        
	    return null;	    
	}
	
	/**
	 * 端末の SIM Operator 名を取得する。
	 * @return SIM Operator 名。SIM カードが利用可能な状態でない場合は null
	 */
	private String getSimOperator() {
	    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    
	    // The operator name is read only when the SIM is ready. Any other SIM state gives null.
	    if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
	        return tm.getSimOperatorName();
	    }
	    
	    return null;
	}

    @Override
	protected void onHandleIntent(Intent intent) {
	    String deviceId = getDeviceId(intent);
	    
	    // json 組み立て
	    JSONObject json = new JSONObject();
	    
	    // JSONObject.put with a null value removes the key instead of storing null, so a missing
	    // manufacturer or SIM operator is left out of the record.
	    try {
            json.put("id", deviceId);
            json.put("android_version", Build.VERSION.SDK_INT);
            json.put("brand", Build.BRAND);
            json.put("device", Build.DEVICE);
            json.put("manufacturer", getManufacturer());
            json.put("model", Build.MODEL);
            json.put("product", Build.PRODUCT);
            json.put("sim_operator", getSimOperator());
            json.put("locale", Locale.getDefault().toString());
            json.put("client_id", getApplicationContext().getPackageName());
        } catch (JSONException e) {
            // The failure is rethrown as an unchecked exception before sendRecordNow, so nothing
            // is sent.
            throw new TrimtabRuntimeException("could not build device applog.");
        }
	    
        sendRecordNow(logType, deviceId, json);
	}
}
