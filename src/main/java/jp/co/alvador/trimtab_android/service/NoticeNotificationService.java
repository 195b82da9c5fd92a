package jp.co.alvador.trimtab_android.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.text.format.DateUtils;

import jp.co.alvador.trimtab_android.util.Preferences;
import jp.co.alvador.trimtab_core.content.UriBuilder;
import jp.co.alvador.trimtab_core.content.task.TaskRunner;
import jp.co.alvador.trimtab_core.provider.NoticesContentProvider;

public class NoticeNotificationService extends RepeatingService {

    /**
     * Simple class name used as the key for isTriggerPending.
     */
    private static final String serviceName;
    private TaskRunner noticeSyncer;

    static {
        // The top frame of a Throwable created in a static initializer belongs to this class, so
        // "...service.NoticeNotificationService" becomes "NoticeNotificationService".
        String className = new Throwable().getStackTrace()[0].getClassName();
        serviceName = className.substring(className.lastIndexOf(".") + 1);
    }

    public static boolean isScheduled(Context context) {
        return isTriggerPending(context, serviceName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        this.noticeSyncer.cancel(true);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A new runner on every start; onDestroy cancels only the most recent one.
        this.noticeSyncer = new TaskRunner();

        // The next run is scheduled 8 hours ahead before any query, so polling continues even if
        // this sync fails.
        scheduleNextRun(intent, System.currentTimeMillis() + (8 * DateUtils.HOUR_IN_MILLIS));

        // With a stored notice ID, fetch only newer notices, newest first; the listener and task
        // id differ from the first-run branch.
        if (Preferences.contains("PREFKEY_VALUE_LATEST_NOTICE_ID")) {
            String noticeId = Preferences.getString("PREFKEY_VALUE_LATEST_NOTICE_ID", (String) null);

            String[] fields = { "notice_id", "title" };
            Uri uri = new UriBuilder(NoticesContentProvider.getNoticesUri(this))
                    .domain(Preferences.getString("PREFKEY_VALUE_DOMAIN_OF_LATEST_ACCEPTED_TERM", (String) null))
                    .param("since_id", noticeId).build();
            Cursor data = getContentResolver().query(uri, fields, null, null, "noticed_at DESC");

            NewNoticesListener listener = new NewNoticesListener(this);
            this.noticeSyncer.start(1, data, listener, true);
        } else { // 内部データがない場合は最新のお知らせIDのみ取得する。
            String[] fields = { "notice_id" };
            Uri uri = new UriBuilder(NoticesContentProvider.getLatestNoticeUri(this))
                    .domain(Preferences.getString("PREFKEY_VALUE_DOMAIN_OF_LATEST_ACCEPTED_TERM", (String) null))
                    .build();
            Cursor latest = getContentResolver().query(uri, fields, null, null, null);

            LatestNoticeIdListener listener = new LatestNoticeIdListener(this);
            this.noticeSyncer.start(2, latest, listener, true);
        }

        return START_REDELIVER_INTENT;
    }
}
