package jp.co.alvador.trimtab_android.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import jp.co.alvador.trimtab_android.util.AppUtil;
import jp.co.alvador.trimtab_android.util.Preferences;
import jp.co.alvador.trimtab_core.content.InstalledApplications;
import jp.co.alvador.trimtab_core.content.UriBuilder;
import jp.co.alvador.trimtab_core.provider.DevicesContentProvider;

/**
 * Sends the current list of installed applications to this device's resource when another package
 * is added or removed.
 */
public class UpdateDeviceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 上書きインストールに伴う追加・削除の場合
        boolean replaced =
                (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                        || Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()))
                        && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

        boolean termAccepted = Preferences.getBoolean("PREFKEY_FLAG_TERM_ACCEPTED", false);
        boolean registered = AppUtil.isRegistered();
        // 自アプリ以外のパッケージならtrueとなる
        boolean otherPackage =
                intent == null
                        || intent.getDataString() == null
                        || !("package:" + context.getPackageName()).equals(intent.getDataString());

        // Requires consent and registration because the update carries the user credentials;
        // changes to this app's own package are ignored.
        if (!replaced && termAccepted && registered && otherPackage) {
            Context appContext = context.getApplicationContext();
            String deviceId = AppUtil.getDeviceId();
            String userId = AppUtil.getUserId();
            String userToken = AppUtil.getUserToken();

            List<String> applications = new InstalledApplications(appContext).getApplications();

            ContentValues values = new ContentValues();
            AppUtil.putJsonArray(values, applications, "applications");

            Uri uri = new UriBuilder(DevicesContentProvider.getDeviceUri(appContext, deviceId))
                    .domain(Preferences.getString("PREFKEY_VALUE_DOMAIN_OF_LATEST_ACCEPTED_TERM", (String) null))
                    .credentials(userId, userToken)
                    .build();

            // Failures are only printed; the list is sent again at the next package change.
            try {
                context.getContentResolver().update(uri, values, null, null);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
