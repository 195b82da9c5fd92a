/*
 * Records on the server that this device accepted a given term version, and retries by alarm until
 * that succeeds. onStartCommand reads the term version from an extra keyed by the package name.
 * When no user is registered it only schedules a retry; otherwise it builds the agreements URI
 * with the domain and credentials and starts an asynchronous query for that term version.
 * AgreementQueryHandler then inserts the agreement if no row exists and stops the service. The
 * fields set in onStartCommand are read when the query completes, so each completion uses the
 * values from the latest start command.
 */
package jp.co.alvador.trimtab_frame.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import jp.co.alvador.trimtab_core.provider.AgreementsContentProvider;
import jp.co.alvador.trimtab_core.util.UriBuilder;
import jp.co.alvador.trimtab_core.util.UserStore;
import jp.co.alvador.trimtab_core.util.async.RequestQueue;
import jp.co.alvador.trimtab_frame.util.AppVersion;
import jp.co.alvador.trimtab_frame.util.TermsHelper;

public class AgreementSenderService extends Service {

	/**
	 * Appended to the package name to form the extra key that createIntent and onStartCommand
	 * share.
	 */
	private static final String termVersionExtraSuffix = ".service.TERM_VERSION";

	private String deviceId;
	private String termVersion;
	private Uri agreementsUri;
	RequestQueue asyncWorker;

	private static final int retryDelaySeconds = 30;
	private static final int maxAttempts = 1;

	@Override
	public void onCreate(){
		super.onCreate();
		asyncWorker = new RequestQueue();
	}

    public static Intent createIntent(Context context, String termVersion) {
        String extraKey = buildExtraKey(context, AgreementSenderService.termVersionExtraSuffix);
        Intent intent = new Intent(context, AgreementSenderService.class);
        intent.putExtra(extraKey, termVersion);
        return intent;
    }

    private void scheduleRetry(Intent intent) {
        // The request code comes from the parsed term version, and FLAG_UPDATE_CURRENT replaces
        // the extras. Each term version therefore keeps at most one pending retry, and a new retry
        // for the same version replaces the older one.
        PendingIntent pendingIntent = PendingIntent.getService(this,
                AppVersion.parseVersion(termVersion), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
        // RTC does not wake the device; the alarm fires 30 * 1000 = 30000 ms after the current
        // wall-clock time.
        alarm.set(AlarmManager.RTC, System.currentTimeMillis() + retryDelaySeconds * 1000, pendingIntent);
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final Context applicationContext = getApplicationContext();

		String termVersionExtraKey = buildExtraKey(applicationContext, termVersionExtraSuffix);
		this.termVersion = intent.getStringExtra(termVersionExtraKey);

		if (!UserStore.isRegistered(applicationContext)) {
            // An unregistered device only waits for the retry, and START_NOT_STICKY keeps the
            // system from restarting the service on its own.
            scheduleRetry(intent);
		} else {
			deviceId = UserStore.getDeviceId(applicationContext);
			agreementsUri = new UriBuilder(AgreementsContentProvider.getAgreementsUri(this))
					.setDomain(TermsHelper.getAcceptedTermDomain(applicationContext))
					.setKeySecret(
							UserStore.getKey(applicationContext),
							UserStore.getSecret(applicationContext)
					).build();

			final String query = String.format("%s = '%s'",
					"term_version", termVersion);

			new AgreementQueryHandler(getContentResolver(), intent).startQuery(0, null, agreementsUri,
					null, query, null, null);

			// Redelivering the intent lets a killed service resume work on the same term version.
			return START_REDELIVER_INTENT;
		}

		return START_NOT_STICKY;
	}

	private static String buildExtraKey(Context context, String suffix) {
		return context.getPackageName() + suffix;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	class AgreementQueryHandler extends AsyncQueryHandler {

        private final Intent requestIntent;
        final AgreementSenderService service = AgreementSenderService.this;

		public AgreementQueryHandler(ContentResolver cr, Intent requestIntent) {
			super(cr);
            this.requestIntent = requestIntent;
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);

			// A failed query gives no cursor and is retried. A matching row means the agreement
			// already exists, so nothing is retried. Otherwise it is inserted and a retry is still
			// scheduled; the retry queries again and stops once the row is found.
			if (cursor == null) {
				scheduleRetry(requestIntent);
			} else if (cursor.getCount() > 0) {
				cursor.close();
			} else {
				final AgreementCallback qCallback = new AgreementCallback(this);
				asyncWorker.process(maxAttempts, cursor, qCallback, true);

				final ContentValues values = new ContentValues();
				values.put("device_id", deviceId);
				values.put("term_version", termVersion);
				getContentResolver().insert(agreementsUri, values);

                scheduleRetry(requestIntent);
			}
			// The service stops after every completion, so any further attempt comes from the
			// scheduled retry alarm.
			service.stopSelf();
		}

	}

}
