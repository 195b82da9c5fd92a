package jp.co.alvador.trimtab_android.migration;

import android.content.Context;
import android.preference.PreferenceManager;

import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_core.util.UserStore;
import jp.co.alvador.trimtab_frame.util.PrefKeys;

/**
 * <p>バージョン1.6.0のマイグレーション</p>
 */
public class V001600 {

    /**
     * <p>マイグレーションを実行します</p>
     */
    public static void migrate(Context context) {
        insertRegisteredDeviceIdToDb(context);
    }

    /**
     * <p>登録済みのデバイスIDとユーザ認証情報を、プリファレンスからユーザストアへ移します。</p>
     *
     * @param context コンテキスト
     */
    static void insertRegisteredDeviceIdToDb(Context context) {
        PreferenceStore prefs = new PreferenceStore(PreferenceManager.getDefaultSharedPreferences(context));
        String deviceId = prefs.getString(PrefKeys.ExtraPrefKeys.DEVICE_ID, null);
        if (!prefs.getBoolean(PrefKeys.ExtraPrefKeys.DEVICE_REGISTERED_FLAG, false) || deviceId == null) {
            return;
        }
        UserStore.saveDeviceId(context, deviceId);

        String userId = prefs.getString(PrefKeys.ExtraPrefKeys.USER_ID, null);
        if (prefs.getBoolean(PrefKeys.ExtraPrefKeys.USER_REGISTERED_FLAG, false) && userId != null) {
            UserStore.saveUserCredentials(context, userId,
                    prefs.getString(PrefKeys.ExtraPrefKeys.USER_KEY, null),
                    prefs.getString(PrefKeys.ExtraPrefKeys.USER_SECRET, null));
        }
    }
}
