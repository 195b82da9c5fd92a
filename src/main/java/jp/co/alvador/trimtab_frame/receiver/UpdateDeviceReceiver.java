/*
 * Sends this device's current list of installed package names to the server when a package
 * broadcast arrives. onReceive sends the update only when all four checks hold: the event is not
 * part of a package replacement, the terms have been accepted, a user is registered, and the event
 * does not concern this app's own package. updateApplications then builds a device URI carrying
 * the domain and credentials and pushes the list through the content resolver.
 */
package jp.co.alvador.trimtab_frame.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.List;

import jp.co.alvador.trimtab_core.util.AppInfoCache;
import jp.co.alvador.trimtab_core.util.ContentValuesLists;
import jp.co.alvador.trimtab_core.util.UriBuilder;
import jp.co.alvador.trimtab_core.util.UserStore;
import jp.co.alvador.trimtab_core.provider.DevicesContentProvider;
import jp.co.alvador.trimtab_frame.util.TermsHelper;

public class UpdateDeviceReceiver extends BroadcastReceiver {

	private boolean isTermAccepted(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("PREFKEY_FLAG_TERM_ACCEPTED", false);
	}

    private boolean isOtherPackage(Context rawContext, Intent intent) {
        // A missing intent or data string counts as another package, so it does not block the
        // update.
        if (intent != null && intent.getDataString() != null) {
            final String ownPackageData = "package:" + rawContext.getPackageName();
            return !(intent.getDataString().equals(ownPackageData));
        }
        return true;
    }

	@Override
	public void onReceive(Context context, Intent intent) {

        // True for any action other than PACKAGE_ADDED or PACKAGE_REMOVED, and for those two only
        // when EXTRA_REPLACING is false. The removed and added broadcasts of an upgrade carry
        // EXTRA_REPLACING true and are therefore skipped.
        final boolean isNotReplacingPackageEvent = (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                && !Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) ||
                !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		final boolean isTermAccepted = isTermAccepted(context);
		final boolean isDeviceRegistered = UserStore.isRegistered(context);
		final boolean isOtherPackage = isOtherPackage(context, intent);
		if (isNotReplacingPackageEvent && isTermAccepted && isDeviceRegistered
                && isOtherPackage) {
			updateApplications(context);
		}
	}

	private void updateApplications(Context rawContext) {
		final Context applicationContext = rawContext.getApplicationContext();
		final String deviceId = UserStore.getDeviceId(rawContext);
        final String consumerKey = UserStore.getKey(rawContext);
        final String consumerSecret = UserStore.getSecret(rawContext);

		final List<String> names = AppInfoCache.getInstance(applicationContext).fetchPackageNames(true);
		final ContentValues values = new ContentValues();
		// The names go under the "applications" key of the values sent with the update.
		ContentValuesLists.putStringList(values, names, "applications");

        final Uri deviceUri = new UriBuilder(DevicesContentProvider.getDeviceUri(applicationContext, deviceId))
                .setDomain(TermsHelper.getAcceptedTermDomain(rawContext))
                .setKeySecret(consumerKey, consumerSecret)
                .build();

		try {
			// Provider failures are printed and swallowed so the receiver itself does not crash.
			rawContext.getContentResolver().update(deviceUri, values, null, null);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

}
