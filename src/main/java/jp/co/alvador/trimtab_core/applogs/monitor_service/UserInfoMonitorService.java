/*
 * Sends a "user" record with the user ID, sex and birth year read from UserStore. It does this
 * only when demographics are stored; otherwise the intent is ignored and nothing is sent.
 */
package jp.co.alvador.trimtab_core.applogs.monitor_service;

import android.content.Context;
import android.content.Intent;

import jp.co.alvador.trimtab_core.applogs.base.AppLogService;
import jp.co.alvador.trimtab_core.exceptions.TrimtabRuntimeException;
import jp.co.alvador.trimtab_core.util.UserStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザー情報を取得するサービス。
 */
public class UserInfoMonitorService extends AppLogService {

	/** ログの種別。 */
    private static final String logType = "user";
	
    /**
     * コンストラクタ。
     */
	public UserInfoMonitorService() {
		super("UserInfoMonitorService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context applicationContext = getApplicationContext();
		
		// Demographic データがない場合は動かない
		if (! UserStore.hasDemographics(applicationContext)) { return; }
		
		String deviceId = getDeviceId(intent);
		
		// json 組み立て
		JSONObject json = new JSONObject();
		
		// Any null value that UserStore returns removes that key from the JSON instead of storing
		// null.
		try {
            json.put("id", UserStore.getUserId(applicationContext));
            json.put("sex", UserStore.getDemographicSex(applicationContext));
            json.put("birth_year", UserStore.getDemographicBirthYear(applicationContext));
        } catch (JSONException e) {
            // The failure is rethrown as an unchecked exception before sendRecordNow, so no
            // partial user record is sent.
            throw new TrimtabRuntimeException("could not build user applog.");
        }
		
        sendRecordNow(logType, deviceId, json);
	}

}
