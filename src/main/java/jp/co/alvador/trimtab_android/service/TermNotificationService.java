/*
 * Runs on a schedule to fetch the latest terms document, store it on disk, and then either record
 * it as accepted or show a notification. onCreate registers two watchers on the terms and
 * term-contents provider URIs, and each start command launches a StateSyncTask over stateMap and
 * schedules the next run. queryTerms starts an asynchronous query whose cursor goes through
 * taskRunner to a TermQueryCallback. queryTermContent either downloads the matching content at
 * once or passes the cursor to a TermContentCallback. After a direct download,
 * checkTermNotification compares the stored and accepted versions and the service stops itself.
 */
package jp.co.alvador.trimtab_android.service;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.alvador.trimtab_android.analytics.AnalyticsTracker;
import jp.co.alvador.trimtab_android.query.QueryHelper;
import jp.co.alvador.trimtab_android.util.ApiUtil;
import jp.co.alvador.trimtab_android.util.AppUtil;
import jp.co.alvador.trimtab_android.util.Preferences;
import jp.co.alvador.trimtab_core.common.UriBuilder;
import jp.co.alvador.trimtab_core.common.async.TaskRunner;
import jp.co.alvador.trimtab_core.provider.TermContentsContentProvider;
import jp.co.alvador.trimtab_core.provider.TermsContentProvider;

public class TermNotificationService extends RepeatingService {
    // Simple name of this class, used as the key of its next trigger time
    private static final String simpleClassName;
    static {
        // Frame 0 of a Throwable made in the static initializer is this class, so for
        // "a.b.TermNotificationService" the substring after the last dot is
        // "TermNotificationService", the same key that scheduleNextRun writes through
        // getClass().getSimpleName().
        String className = new Throwable().getStackTrace()[0].getClassName();
        simpleClassName = className.substring(className.lastIndexOf(".") + 1);
    }

    private QueryHelper termsWatcher;
    private QueryHelper contentsWatcher;

    TaskRunner taskRunner;
    /**
     * Seeded in onCreate with keys 17 and 18 set to false, and the same map is handed to every
     * StateSyncTask.
     */
    Map<Integer, Boolean> stateMap;

    public static boolean isScheduled(Context context) {
        return isTriggerPending(context, simpleClassName);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();

        // Created before the watchers are registered, and cancelled in onDestroy together with
        // both watchers.
        taskRunner = new TaskRunner();
        AppUtil.logDebug("TrimtabAndroid", "Setup start");
        stateMap = new ConcurrentHashMap<>();
        stateMap.put(17, false);
        stateMap.put(18, false);

        Uri contentUri1 = new UriBuilder(TermsContentProvider.getContentUri(this))
                .setDomain("api.service.example").build();
        termsWatcher = new TermsWatcher(this, this);
        termsWatcher.register(contentUri1);

        Uri contentUri2 = new UriBuilder(TermContentsContentProvider.getContentUri(this))
                .setDomain("api.service.example").build();
        contentsWatcher = new ContentsWatcher(this, this);
        contentsWatcher.register(contentUri2);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start launches a fresh task, but all of them share the one stateMap created in
        // onCreate.
        new StateSyncTask(this, stateMap).execute();

        // scheduleNextRun also stores this time, which is what isScheduled later compares with the
        // clock.
        long nextTriggerTime = ApiUtil.getNextTriggerTime(System.currentTimeMillis());
        scheduleNextRun(intent, nextTriggerTime);

        // If the process is killed, the system restarts the service and delivers the last intent
        // again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both watchers are set in onCreate, so they are unregistered here to match.
        taskRunner.cancel(true);
        termsWatcher.unregister();
        contentsWatcher.unregister();
    }

    final class TermQueryHandler extends AsyncQueryHandler {
        public TermQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }
        @Override
        protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // Each finished query passes its cursor to taskRunner with token 1 and a callback
            // built from this handler.
            TermQueryCallback callback = new TermQueryCallback(this);
            taskRunner.submit(1, cursor, callback, true);
        }
    }

    /**
     * Reads only the first row: it builds the item URI from _id, saves the stream under the last
     * path segment of download_path (for example "terms/term_a.txt" gives "term_a.txt") in the
     * term directory, and only then records the version parsed from that name and the domain. On
     * FileNotFoundException neither preference is written, and the stream is closed in every case.
     */
    private void downloadTerm(Cursor cursor, String domain) {
        // The result of moveToFirst is not checked; queryTermContent calls this only when the
        // cursor has rows.
        cursor.moveToFirst();
        int idColumnIndex = cursor.getColumnIndex("_id");
        int pathColumnIndex = cursor.getColumnIndex("download_path");
        Uri contentUri = ContentUris.withAppendedId(TermContentsContentProvider.getItemBaseUri(this), cursor.getLong(idColumnIndex));
        Uri uri = new UriBuilder(contentUri).setDomain("api.service.example").build();

        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(uri);
            String path = cursor.getString(pathColumnIndex);
            String fileName = path.substring(path.lastIndexOf("/") + 1);
            AppUtil.saveStream(inputStream, fileName, ApiUtil.termDirectory);

            Preferences.putString("PREFKEY_VALUE_LATEST_STORED_TERM_VERISON", ApiUtil.getVersionFromFileName(fileName));
            Preferences.putString("PREFKEY_VALUE_DOMAIN_OF_LATEST_STORED_TERM", domain);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Downloads the term content at the given path at once if it is present, else waits for it
    static void queryTermContent(TermNotificationService service, Context context, String domain, String downloadPath) {
        Uri contentUri = TermContentsContentProvider.getContentUri(context);
        Uri uri = new UriBuilder(contentUri).addParameter("download_path", downloadPath)
                .setDomain("api.service.example").build();
        Cursor cursor = service.getContentResolver().query(uri, null, null, null, null);
        // With rows, the content is saved, the cursor closed, the notification check run and the
        // service stopped; with none, the open cursor is handed to taskRunner with token 2 and is
        // not closed here.
        if (cursor.getCount() > 0) {
            try {
                service.downloadTerm(cursor, domain);
            } finally {
                cursor.close();
            }
            service.checkTermNotification();
            service.stopSelf();
        } else {
            TermContentCallback callback = new TermContentCallback(service, domain);
            service.taskRunner.submit(2, cursor, callback, true);
        }
    }

    static void saveTermContent(TermNotificationService service, Cursor cursor, String domain) {
        service.downloadTerm(cursor, domain);
    }

    static void queryTerms(TermNotificationService service) {
        Uri contentUri = TermsContentProvider.getContentUri(service);
        Uri uri = new UriBuilder(contentUri).setDomain("api.service.example").build();
        service.new TermQueryHandler(service.getContentResolver()).startQuery(0, null, uri, null, null, null, null);
    }

    final void checkTermNotification() {
        String latestStoredTermVersion = Preferences.getString("PREFKEY_VALUE_LATEST_STORED_TERM_VERISON", null);
        // Nothing further happens unless the check is enabled and the stored version compares
        // above "1.1.3"; a version equal to "1.1.3" is not enough.
        boolean isVersionNewEnough = ApiUtil.isTermCheckEnabled() && AppUtil.compareVersion(latestStoredTermVersion, "1.1.3") > 0;
        if (!isVersionNewEnough) {
            return;
        }

        String latestAcceptedTermVersion = Preferences.getString("PREFKEY_VALUE_LATEST_ACCEPTED_TERM_VERISON", null);
        // A null accepted version makes the stored one count as not accepted, which leads to the
        // notification below.
        boolean isStoredVersionAccepted = (latestAcceptedTermVersion != null) && (AppUtil.compareFullVersion(latestStoredTermVersion, latestAcceptedTermVersion) == 0);
        if (isStoredVersionAccepted) {
            String domain = Preferences.getString("PREFKEY_VALUE_DOMAIN_OF_LATEST_STORED_TERM", null);
            // An already accepted version is stored again with its domain and reported as accepted
            // instead of being shown to the user.
            ApiUtil.storeAcceptedTerm(this, latestStoredTermVersion, domain);
            ApiUtil.onTermAccepted(this, latestStoredTermVersion);
        } else {
            AnalyticsTracker.trackEvent("Notification", "display_term");
            AppUtil.showTermNotification();
        }
    }
}
