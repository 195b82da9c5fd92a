/*
 * Runs as a repeating service that queries terms and term contents on AppConfig.SERVER_HOST,
 * unpacks a downloaded terms archive into the app's files/terms directory, and then either records
 * acceptance or shows a terms notification. onCreate builds the RequestQueue and, through setup,
 * seeds statusMap and starts the terms and contents loaders. Each onStartCommand launches a
 * StoredTermsCheckTask over statusMap and then books the next run. downloadTerms, storeTerm and
 * applyStoredTerm form the storage path: storeTerm writes the stored version and domain to default
 * shared preferences, and applyStoredTerm reads them back. Cursors that need more work go to the
 * RequestQueue with a token and a callback.
 */
package jp.co.alvador.trimtab_frame.service;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.alvador.trimtab_core.provider.TermContentsContentProvider;
import jp.co.alvador.trimtab_core.provider.TermsContentProvider;
import jp.co.alvador.trimtab_core.util.TarExtractor;
import jp.co.alvador.trimtab_core.util.Logger;
import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_core.util.UriBuilder;
import jp.co.alvador.trimtab_core.util.async.RequestQueue;
import jp.co.alvador.trimtab_android.service.RepeatingService;
import jp.co.alvador.trimtab_frame.AppConfig;
import jp.co.alvador.trimtab_frame.loader.TermsQueryLoader;
import jp.co.alvador.trimtab_frame.util.AppVersion;
import jp.co.alvador.trimtab_frame.util.NotificationManager;
import jp.co.alvador.trimtab_frame.util.TermsHelper;

public class TermNotificationService extends RepeatingService {

    /**
     * Request tokens handed to the RequestQueue: TERMS_QUERY_TOKEN tags the accepted-term cursor
     * from TermsQueryHandler, and CONTENTS_QUERY_TOKEN tags the cursor that downloadTerms could
     * not store at once.
     */
    private static final int TERMS_QUERY_TOKEN = 1;
    private static final int CONTENTS_QUERY_TOKEN = 2;
    /**
     * Package-visible keys of statusMap; setup sets both to false before either loader is started.
     */
    static final int ACCEPT_QUERY_TOKEN = 17;
    static final int NOTICE_QUERY_TOKEN = 18;
    private static final String TAG = "TermNotificationService";
    private static final int RETRY_INTERVAL_SECONDS = AppConfig.TERM_CHECK_INTERVAL;
    /**
     * Derives this class's simple name from the first stack frame of the static initializer,
     * giving "TermNotificationService"; isServiceRunning passes it to isTriggerPending.
     */
    private static final String simpleClassName = new Throwable().getStackTrace()[0].getClassName()
            .substring(new Throwable().getStackTrace()[0].getClassName().lastIndexOf(".") + 1);

    /**
     * Flags keyed by ACCEPT_QUERY_TOKEN and NOTICE_QUERY_TOKEN and shared with each
     * StoredTermsCheckTask; a ConcurrentHashMap allows reads and writes from more than one thread.
     */
    Map<Integer, Boolean> statusMap;
    /**
     * Created in onCreate and cancelled in onDestroy; downloadTerms and TermsQueryHandler pass
     * their cursors into it.
     */
    private RequestQueue loader;
    /**
     * Both loaders are assigned in setup, which onCreate runs, so onDestroy can stop them.
     */
    private TermsQueryLoader termsQuery;
    private TermsQueryLoader contentsQuery;

    /**
     * True while a trigger registered under this class's simple name is pending.
     */
    public static boolean isServiceRunning(Context context) {
        return isTriggerPending(context, simpleClassName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created before setup so the queue already exists when the loaders start.
        loader = new RequestQueue();

        setup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels queued cursor work first, then stops the two loaders that setup started.
        loader.cancel(true);

        termsQuery.stop();
        contentsQuery.stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start re-runs the stored-terms check and then books the next run.
        // START_REDELIVER_INTENT asks the system to redeliver the last intent if the process is
        // killed.
        startStoredTermsCheck();

        scheduleNext(intent);

        return START_REDELIVER_INTENT;

    }

    private void setup() {
        Logger.debug(TAG, "Setup start");

        // A new map each time the service is created, so flags from an earlier instance are not
        // kept.
        statusMap = new ConcurrentHashMap<Integer, Boolean>();
        statusMap.put(ACCEPT_QUERY_TOKEN, false);
        statusMap.put(NOTICE_QUERY_TOKEN, false);

        startTermsQuery();
        startContentsQuery();
    }

    /**
     * The query always goes to AppConfig.SERVER_HOST with uriStr as the download_path parameter;
     * domain is only recorded with the stored term.
     */
    void downloadTerms(Context context, String domain, String uriStr) {
        final Uri baseUri = TermContentsContentProvider.getContentUri(context);
        Uri requestUri = new UriBuilder(baseUri)
                .appendQuery("download_path", uriStr)
                .setDomain(AppConfig.SERVER_HOST)
                .build();

        Cursor cursor = getContentResolver().query(requestUri, null, null, null, null);
        // With rows, the term is stored and applied at once and the service stops itself. Without
        // rows, the still-open cursor goes to the queue under CONTENTS_QUERY_TOKEN with a
        // TermDownloadCallback carrying the domain.
        if (cursor.getCount() > 0) {
            storeTerm(cursor, domain);
            cursor.close();
            applyStoredTerm();
            stopSelf();
        } else {
            TermDownloadCallback callback = new TermDownloadCallback(this, domain);
            loader.process(CONTENTS_QUERY_TOKEN, cursor, callback, true);
        }
    }

    private void scheduleNext(Intent intent) {
        long triggerTime = System.currentTimeMillis();
        // -1 defers to TermsHelper.nextTermCheckTime. Any other value is a fixed delay, e.g. 3600
        // gives now + 3,600,000 ms.
        if (RETRY_INTERVAL_SECONDS == -1) {
            triggerTime = TermsHelper.nextTermCheckTime(getApplicationContext(), triggerTime);
        } else {
            triggerTime = triggerTime + (RETRY_INTERVAL_SECONDS * 1000);
        }

        scheduleNextRun(intent, triggerTime);
    }

    /**
     * Only the first row is read. Its _id selects the archive on the cache URI, and the last
     * segment of its download_path becomes the file name: a path ending in "/terms_2.tar" gives
     * "terms_2.tar". A path with no slash gives -1 + 1 = 0, so the whole string is used.
     */
    void storeTerm(Cursor cursor, String domain) {
        cursor.moveToFirst();
        int columnIdOfId = cursor.getColumnIndex("_id");
        int columnIdOfUri = cursor.getColumnIndex("download_path");

        long id = cursor.getLong(columnIdOfId);
        Uri baseUri = TermContentsContentProvider.getCacheUri(TermNotificationService.this);
        Uri termContentUri = ContentUris.withAppendedId(baseUri, id);

        Uri contentUri = new UriBuilder(termContentUri)
                .setDomain(AppConfig.SERVER_HOST)
                .build();

        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(contentUri);

            String localUriStr = cursor.getString(columnIdOfUri);
            String filename = localUriStr.substring(localUriStr.lastIndexOf("/") + 1);

            // The archive is unpacked under the app's private files directory, in a subdirectory
            // named terms.
            File contentDir = new File(getFilesDir(), "terms");
            TarExtractor.extractTar(inputStream, filename, contentDir);

            // The version and domain preferences are committed only when opening and extracting
            // the archive finish without an IOException.
            String version = TermsHelper.normalizeVersion(filename);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            PreferenceStore prefsEditor = new PreferenceStore(prefs);

            prefsEditor.putStringAndCommit("PREFKEY_VALUE_LATEST_STORED_TERM_VERISON", version);
            prefsEditor.putStringAndCommit("PREFKEY_VALUE_DOMAIN_OF_LATEST_STORED_TERM", domain);

        } catch (IOException e) {
            // When the archive can't be opened or extracted, nothing is written to prefs, so
            // applyStoredTerm still sees the previously stored version and domain.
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

    /**
     * Starts a loader on the terms URI at the server host; startContentsQuery does the same for
     * the term-contents URI.
     */
    private void startTermsQuery() {
        Uri baseUri = TermsContentProvider.getContentUri(this);
        Uri termsQueryUri = new UriBuilder(baseUri).setDomain(AppConfig.SERVER_HOST).build();

        termsQuery = new TermsCursorCallback(this, this);
        termsQuery.start(termsQueryUri);
    }

    private void startContentsQuery() {
        Uri baseUri = TermContentsContentProvider.getContentUri(this);
        Uri contentsQueryUri = new UriBuilder(baseUri).setDomain(AppConfig.SERVER_HOST).build();

        contentsQuery = new ContentsCursorCallback(this, this);
        contentsQuery.start(contentsQueryUri);
    }

    private void startStoredTermsCheck() {
        // A fresh task on each start, sharing the service's statusMap.
        final StoredTermsCheckTask task = new StoredTermsCheckTask(this, statusMap);
        task.execute();
    }

    /**
     * Runs the terms query asynchronously with token 0 and no cookie;
     * TermsQueryHandler.onQueryComplete then gives the result cursor to the queue.
     */
    final void queryAcceptedTerm() {
        final Uri baseUri = TermsContentProvider.getContentUri(this);
        final Uri termsQueryUri = new UriBuilder(baseUri).setDomain(AppConfig.SERVER_HOST).build();

        AsyncQueryHandler handler = new TermsQueryHandler(getContentResolver());
        handler.startQuery(0, null, termsQueryUri, null, null, null, null);
    }

    /**
     * Apply new terms.
     * <p>
     * The "new terms" means the one that in stored area/directory.
     */
    final void applyStoredTerm() {
        final Context appContext = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        String versionInStoredDir = prefs.getString("PREFKEY_VALUE_LATEST_STORED_TERM_VERISON", null);

        // Nothing happens unless term checks are enabled and the stored version compares greater
        // than AppConfig.DEFAULT_TERM_VERSION.
        boolean flag;
        flag = TermsHelper.isTermCheckEnabled(appContext);
        flag = flag && (AppVersion.compareVersions(versionInStoredDir, AppConfig.DEFAULT_TERM_VERSION) > 0);
        if (flag) {
            String versionAccepted = prefs.getString("PREFKEY_VALUE_LATEST_ACCEPTED_TERM_VERISON", null);
            // If the stored version equals the accepted one, acceptance is recorded with the
            // stored domain and the agreement is sent. In every other case, including no accepted
            // version at all, the term notification is shown.
            flag = versionAccepted != null && AppVersion.compareVersions(versionInStoredDir, versionAccepted) == 0;
            if (flag) {
                String domain = prefs.getString("PREFKEY_VALUE_DOMAIN_OF_LATEST_STORED_TERM", null);
                TermsHelper.recordAcceptedTerm(this, versionInStoredDir, domain);
                // Sent after recordAcceptedTerm, so the agreement goes out only once the acceptance is
                // recorded.
                TermsHelper.sendAgreement(this, versionInStoredDir);
            } else {
                NotificationManager.showTermNotification(appContext);
            }
        }
    }


    /**
     * On completion, passes the terms cursor to the outer service's queue under TERMS_QUERY_TOKEN,
     * together with an AcceptedTermCallback built on this handler.
     */
    class TermsQueryHandler extends AsyncQueryHandler {

        final TermNotificationService service = TermNotificationService.this;

        public TermsQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            AcceptedTermCallback callback = new AcceptedTermCallback(this);
            loader.process(TERMS_QUERY_TOKEN, cursor, callback, true);
        }

    }
}
