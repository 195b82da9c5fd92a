/*
 * Restarts the app's background services after the device boots or after this app's own package is
 * replaced. Both paths always start the term-notification and recommended-applications services.
 * Only when the terms-accepted flag is set in the default shared preferences do they also start
 * the task-notification service and the app-log service, and the app-log service additionally
 * needs a registered user.
 */
package jp.co.alvador.trimtab_frame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.alvador.trimtab_core.applogs.ApplogsService;
import jp.co.alvador.trimtab_core.util.UserStore;
import jp.co.alvador.trimtab_frame.service.TaskNotificationService;
import jp.co.alvador.trimtab_frame.service.TermNotificationService;
import jp.co.alvador.trimtab_frame.service.UpdateRecommendApplicationsService;
import jp.co.alvador.trimtab_frame.util.TermsHelper;

final public class RestartServiceReceiver extends BroadcastReceiver {

	private void startServices(Context context){
		context.startService(new Intent(context, TermNotificationService.class));
		context.startService(new Intent(context, UpdateRecommendApplicationsService.class));

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.getBoolean("PREFKEY_FLAG_TERM_ACCEPTED", false)) {
            startApplogsService(context);
			context.startService(new Intent(context, TaskNotificationService.class));
		}
	}

    private boolean isBootCompleted(Intent intent) {
        // The null check lets the receiver ignore a missing intent instead of failing.
        return (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()));
    }

    private boolean isPackageReplaced(Intent intent, Context context) {
        // PACKAGE_REPLACED arrives for every updated package, so the data string must equal
        // "package:" plus this app's own package name; updates of other packages are ignored.
        return (intent != null && Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) &&
                ("package:" + context.getPackageName()).equals(intent.getDataString()));

    }

    /**
     * Performs the same steps as startServices, on the package-replaced path.
     */
    private void startServicesAfterUpdate(Context context) {
        context.startService(new Intent(context, TermNotificationService.class));
        context.startService(new Intent(context, UpdateRecommendApplicationsService.class));
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("PREFKEY_FLAG_TERM_ACCEPTED", false)) {
            startApplogsService(context);
            context.startService(new Intent(context, TaskNotificationService.class));
        }
    }

    private void startApplogsService(Context rawContext) {
        // Without a registered user there are no credentials to pass, so the app-log service is
        // not started.
        if (UserStore.isRegistered(rawContext)) {
            final String consumerKey = UserStore.getKey(rawContext);
            final String consumerSecret = UserStore.getSecret(rawContext);
            final String domain = TermsHelper.getAcceptedTermDomain(rawContext);
            final String deviceId = UserStore.getDeviceId(rawContext);
            // The service is started from the application context, so the start is not tied to the
            // receiver's short-lived context.
            final Context applicationContext = rawContext.getApplicationContext();
            applicationContext.startService(ApplogsService.createStartIntent(
                    applicationContext, consumerKey, consumerSecret, domain, deviceId));
        }
    }

	@Override
	public void onReceive(Context context, Intent intent){
        if (isBootCompleted(intent)) {
            startServices(context);
        }

        // This is checked separately rather than with else; an intent carries one action, so at
        // most one of the two paths runs.
        if (isPackageReplaced(intent, context)) {
            startServicesAfterUpdate(context);
        }
	}

}
