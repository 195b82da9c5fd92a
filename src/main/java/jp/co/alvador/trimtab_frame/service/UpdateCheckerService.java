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
import jp.co.alvador.trimtab_frame.util.TermsHelper;

/**
 * A service class that periodically checks for any updates.
 *
 * @see jp.co.alvador.trimtab_frame.service.TermNotificationService
 */
public class UpdateCheckerService extends RepeatingService {

    /**
     * This value is only passed to process as the request token.
     */
    private static final int UNUSED_TOKEN = 1;
    /**
     * Update check interval in seconds.
     */
    private static final int CHECK_INTERVAL_SECONDS = AppConfig.UPDATE_CHECK_INTERVAL;
    /**
     * Yields "UpdateCheckerService", which isServiceRunning passes to isTriggerPending.
     */
    private static final String simpleClassName = new Throwable().getStackTrace()[0].getClassName()
            .substring(new Throwable().getStackTrace()[0].getClassName().lastIndexOf(".") + 1);

    /**
     * A request queue for this service.
     */
    private RequestQueue loader;

    public static boolean isServiceRunning(Context context) {
        return isTriggerPending(context, simpleClassName);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        loader.cancel(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new queue is created on every start, and onDestroy cancels whichever one is current.
        loader = new RequestQueue();

        queryNotices();

        // The product is computed in int, so the interval must stay at or below 2,147,483 seconds.
        final long triggerAt = System.currentTimeMillis() + (CHECK_INTERVAL_SECONDS * 1000);
        scheduleNextRun(intent, triggerAt);

        // If the process dies, the intent is redelivered and the alarm is set again from it.
        return START_REDELIVER_INTENT;
    }

    /**
     * Query the content provider for cursor.
     */
    private void queryNotices() {
        final Context appContext = getApplicationContext();
        Uri rootUri = NoticesContentProvider.getVersionLatestUri(this);
        // This URI uses the accepted term's domain rather than the terms' bootstrap host.
        Uri uri = new UriBuilder(rootUri).setDomain(TermsHelper.getAcceptedTermDomain(appContext)).build();
        String[] projection = {
                "version",
        };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        NoticeCursorCallback callback = new NoticeCursorCallback(this, appContext);
        loader.process(UNUSED_TOKEN, cursor, callback, true);
    }
}
