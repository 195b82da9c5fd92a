package jp.co.alvador.trimtab_android.service;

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
import android.text.format.DateUtils;

import jp.co.alvador.trimtab_android.util.AppUtil;
import jp.co.alvador.trimtab_android.util.Preferences;
import jp.co.alvador.trimtab_core.content.UriBuilder;
import jp.co.alvador.trimtab_core.content.task.TaskRunner;
import jp.co.alvador.trimtab_core.provider.AgreementsContentProvider;

/**
 * 各ユーザの同意状況をサーバー側にアップロードするサービス。
 */
public class AgreementSenderService extends Service {

    /**
     * The term version travels as an extra; onStartCommand reads it again on every retry.
     */
    public static Intent createIntent(final Context context, final String version) {
        Intent intent = new Intent(context, AgreementSenderService.class);
        intent.putExtra("jp.co.alvador.trimtab_android.service.TERM_VERSION", version);
        return intent;
    }

    private Uri agreementsUri;
    private String termVersion;
    private String deviceId;
    TaskRunner agreementSyncer; //package scope

    /**
     * Handles the agreement query for termVersion; uploads only when the server has no row for
     * that version.
     */
    final class SenderQueryHandler extends AsyncQueryHandler {
        private final Intent intent;

        public SenderQueryHandler(ContentResolver contentResolver, Intent intent) {
            super(contentResolver);
            this.intent = intent;
        }

        @Override
        protected final void onQueryComplete(
                int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);

            if (cursor == null) {
                scheduleRetry(intent);
                return;
            }

            // An agreement for this version already exists, so nothing is sent and no retry is
            // scheduled.
            if (cursor.getCount() > 0) {
                cursor.close();
            } else {
                AgreementSentListener listener = new AgreementSentListener(this);

                agreementSyncer.start(1, cursor, listener, true);

                ContentValues values = new ContentValues();
                values.put("device_id", deviceId);
                values.put("term_version", termVersion);

                getContentResolver().insert(agreementsUri, values);

                // A retry is scheduled even after the insert; the next run queries again and stops
                // once the row is found.
                scheduleRetry(intent);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.agreementSyncer = new TaskRunner();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        termVersion = intent.getStringExtra("jp.co.alvador.trimtab_android.service.TERM_VERSION");

        int returnValue;

        // Not registered yet: no query is made and the service retries in 30 seconds.
        if (!AppUtil.isRegistered()) {
            // まだ登録作業中の場合は先送りする。
            scheduleRetry(intent);

            // NOT_STICKY because the alarm restarts the work; once a query is running,
            // REDELIVER_INTENT brings the intent back if the process is killed.
            returnValue = Service.START_NOT_STICKY;
        } else { // 登録済みの場合は同意状況を照会する
            this.deviceId = AppUtil.getDeviceId();
            this.agreementsUri = new UriBuilder(AgreementsContentProvider.getContentUri(this))
                    .domain(Preferences.getString("PREFKEY_VALUE_DOMAIN_OF_LATEST_ACCEPTED_TERM", (String) null))
                    .credentials(AppUtil.getUserId(), AppUtil.getUserToken())
                    .build();

            String where = String.format(
                    "%s = '%s'", "term_version", termVersion);

            new SenderQueryHandler(getContentResolver(), intent)
                    .startQuery(0, null, agreementsUri, null, where, null, null);

            returnValue = Service.START_REDELIVER_INTENT;
        }

        return returnValue;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 30秒後にこのサービスを再実行するようアラームを設定する。
     *
     * @param intent 再実行時に渡すインテント。
     */
    private void scheduleRetry(final Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getService(
                this, AppUtil.toRequestCode(termVersion), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC does not wake the device, so the retry can fire later than 30 seconds while the
        // device sleeps.
        alarmManager.set(
                AlarmManager.RTC, System.currentTimeMillis() + DateUtils.SECOND_IN_MILLIS * 30,
                pendingIntent);
    }
}
