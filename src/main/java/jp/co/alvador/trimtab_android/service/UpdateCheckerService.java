/*
 * Every twelve hours queries the notices provider for the version column, on the domain of the
 * last accepted terms, and hands the cursor to an UpdateCheckCallback through a TaskRunner. Its
 * trigger time uses the same key scheme as its parent, so isScheduled tells whether the next run
 * is still due.
 */
package jp.co.alvador.trimtab_android.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import jp.co.alvador.trimtab_android.util.Preferences;
import jp.co.alvador.trimtab_core.common.UriBuilder;
import jp.co.alvador.trimtab_core.common.async.TaskRunner;
import jp.co.alvador.trimtab_core.provider.NoticesContentProvider;

public class UpdateCheckerService extends RepeatingService {
    // Simple name of this class, used as the key of its next trigger time
    private static final String className;
    static {
        String s = new Throwable().getStackTrace()[0].getClassName();
        className = s.substring(s.lastIndexOf(".") + 1);
    }

    private TaskRunner taskRunner;
    public static boolean isScheduled(Context context) {
        return isTriggerPending(context, className);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        taskRunner.cancel(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command creates a new runner in place of the previous one, so onDestroy
        // cancels only the latest.
        taskRunner = new TaskRunner();

        // This is null when no accepted domain has been stored, and it is passed to setDomain as
        // is.
        String domain = Preferences.getString("PREFKEY_VALUE_DOMAIN_OF_LATEST_ACCEPTED_TERM", null);
        Uri uri = new UriBuilder(NoticesContentProvider.getVersionUri(this)).setDomain(domain).build();
        String[] projection = new String[] { "version" };

        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        UpdateCheckCallback callback = new UpdateCheckCallback(this);
        taskRunner.submit(1, cursor, callback, true);

        // 12 × 60 × 60 × 1000 = 43,200,000 ms, which fits in an int before widening.
        long twelveHours = 12 * 60 * 60 * 1000;
        long nextTriggerTime = System.currentTimeMillis() + twelveHours;
        scheduleNextRun(intent, nextTriggerTime);

        return START_REDELIVER_INTENT;
    }
}
