/*
 * Polls for notices on a repeating schedule. Every start first schedules the next run
 * NOTICE_DELAY_SECONDS ahead and then queries the notices provider. When a latest notice id is
 * stored it asks only for newer notices; otherwise it asks for every notice id. The resulting
 * cursor goes to a shared RequestQueue with a mode and callback matching the query, and the queue
 * is shut down when the service is destroyed.
 */
package jp.co.alvador.trimtab_frame.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import jp.co.alvador.trimtab_core.provider.NoticesContentProvider;
import jp.co.alvador.trimtab_core.util.UriBuilder;
import jp.co.alvador.trimtab_core.util.async.RequestQueue;
import jp.co.alvador.trimtab_android.service.RepeatingService;
import jp.co.alvador.trimtab_frame.AppConfig;
import jp.co.alvador.trimtab_frame.util.NoticeStorage;
import jp.co.alvador.trimtab_frame.util.TermsHelper;

public class NoticeNotificationService extends RepeatingService {

	/**
	 * Passed as the first argument to RequestQueue.process to tell which query produced the
	 * cursor.
	 */
	private static final int queryModeSince		= 1;
	private static final int queryModeAll		= 2;
	private static final int delaySeconds		= AppConfig.NOTICE_DELAY_SECONDS;

	private RequestQueue asyncWorker;

    private void queryAllNotices() {
        final String[] projections = new String[]{
                "notice_id"
        };
        final Context applicationContext = getApplicationContext();
        Uri uri = new UriBuilder(NoticesContentProvider.getContentUri(this))
                .setDomain(TermsHelper.getAcceptedTermDomain(applicationContext)).build();

        Cursor cursor = getContentResolver().query(uri, projections, null, null, null);

        final NoticeCallback queryCallback = new NoticeCallback(this, applicationContext);
        asyncWorker.process(queryModeAll, cursor, queryCallback, true);
    }

	// Simple name of this class, used to check whether the service is running
	private static final String className;
	static {
		// Inside a static initializer the top stack frame belongs to this class, so its full name
		// is taken from there; "...service.NoticeNotificationService" becomes
		// "NoticeNotificationService" after the last dot.
		final Throwable throwable        = new Throwable();
		final StackTraceElement element  = throwable.getStackTrace()[0];
		final String fullName = element.getClassName();
		className = fullName.substring(fullName.lastIndexOf(".") + 1);
	}
	public static boolean isRunning(Context context){
		return isTriggerPending(context, className);
	}

    private void queryNewNotices() {
        final Context applicationContext = getApplicationContext();
        final String sinceId = NoticeStorage.getLatestNoticeId(applicationContext);
        final String[] projections = new String[]{
                "notice_id",
                "title"
        };
        final String sortOrder = "noticed_at DESC";
        Uri uri = new UriBuilder(NoticesContentProvider.getContentUri(this))
                .setDomain(TermsHelper.getAcceptedTermDomain(applicationContext))
                .appendQuery("since_id", sinceId)
                .build();
        // Rows come back newest first, ordered by noticed_at.
        Cursor cursor = getContentResolver().query(uri, projections, null, null, sortOrder);

        final NoticeMenuCallback queryCallback = new NoticeMenuCallback(this, applicationContext);
        asyncWorker.process(queryModeSince, cursor, queryCallback, true);
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){

		// Created on the first start and reused by later starts of the same instance.
		if (asyncWorker == null) {
			asyncWorker = new RequestQueue();
		}

		// The next run is scheduled before any query work starts.
		scheduleNextRun(intent, System.currentTimeMillis() + delaySeconds * 1000);

        // Without a stored latest notice id there is no since_id to send, so all notices are
        // fetched.
        if (NoticeStorage.hasLatestNoticeId(getApplicationContext())) {
            queryNewNotices();
        } else {
            queryAllNotices();
        }

        // If the service is killed, it is restarted with the last intent redelivered.
        return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

	@Override
	public void onDestroy(){
		asyncWorker.shutdown(true);
	}

}
