package jp.co.alvador.trimtab_frame.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;

import jp.co.alvador.trimtab_core.util.Logger;
import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_android.service.RepeatingService;
import jp.co.alvador.trimtab_frame.AppConfig;
import jp.co.alvador.trimtab_frame.model.RecommendTracker;
import jp.co.alvador.trimtab_frame.util.PrefsHelper;

/**
 * A service class that periodically update the recommended applications.
 * <p>
 * The service runs once a day, at midnight plus a time offset. Unless a fixed offset is
 * configured, the offset is determined on the first run and persists in shared prefs thereafter.
 * </p>
 *
 * @see jp.co.alvador.trimtab_frame.service.UpdateCheckerService
 */
public class UpdateRecommendApplicationsService extends RepeatingService {

    public static final int NO_OFFSET = -1;
    private static final int UNUSED_TOKEN = 0;
    /**
     * Equals 12 h minus 1 s, the largest value toOffset can return.
     */
    private static final int MAX_OFFSET_SECONDS = 43199;
    private static final String LOG_TAG = "Recommend";
    /**
     * Yields "UpdateRecommendApplicationsService", which is used both for isTriggerPending and for
     * the stored next trigger time.
     */
    private static final String simpleClassName = new Throwable().getStackTrace()[0].getClassName()
            .substring(new Throwable().getStackTrace()[0].getClassName().lastIndexOf(".") + 1);

    public static boolean isServiceRunning(Context context) {
        return isTriggerPending(context, simpleClassName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(LOG_TAG, "UpdateRecommendApplicationsService START");

        final Context context = getApplicationContext();
        PrefsHelper prefs = PrefsHelper.getInstance(context);

        if (prefs.isRecommendEnabled()) {
            long now = System.currentTimeMillis();
            long started = context.getSharedPreferences("next_triggers", MODE_PRIVATE)
                    .getLong(simpleClassName, 0);
            boolean isAlreadyNotified = prefs.isAlreadyNotified();
            // Starts the update unless one is already running, and not before the recorded start
            // time.
            if (!isAlreadyNotified && now >= started) {
                prefs.markNotified();
                RecommendTracker
                        .of("recommend")
                        .update(2);
            }
        }

        long triggerAt = nextRunTime();
        scheduleNextRun(intent, triggerAt);

        // The work is synchronous, so the service stops at once. The alarm set above brings it
        // back.
        stopSelf();

        return START_REDELIVER_INTENT;
    }

    private long nextRunTime() {
        final Calendar c;
        /* set the calendar on our next trigger date fixed time */
        c = Calendar.getInstance();
        // Sets the time to next midnight plus the offset. For example, an offset of 6400 gives
        // 01:46:40 tomorrow.
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.SECOND, getTimeOffset());
        // This is a guard that pushes the time one more day if it is already in the past.
        if (c.before(Calendar.getInstance())) {
            c.add(Calendar.DAY_OF_MONTH, +1);
        }

        return c.getTimeInMillis();
    }

    /**
     * Return the number of second(s) as offset.
     *
     * @return Offset in seconds.
     */
    private int getTimeOffset() {
        int seconds;
        if (AppConfig.RECOMMEND_TIME_OFFSET == NO_OFFSET) {
            final String offsetStore = "PREFKEY_VALUE_UPDATE_RECOMMEND_APPS_TIME_OFFSET";
            Context appContext = getApplicationContext();
            PreferenceStore store = PreferenceStore.getDefault(appContext);
            // Computed and saved on the first run only, so every later run fires at the same time
            // of day.
            if (!store.contains(offsetStore)) {
                long now = System.currentTimeMillis();
                seconds = toOffset(now);
                Logger.debug(LOG_TAG, formatOffset(seconds));
                store.putIntAndCommit(offsetStore, seconds);
            }
            seconds = store.getInt(offsetStore, 0);
        } else {
            seconds = AppConfig.RECOMMEND_TIME_OFFSET;
        }
        return seconds;
    }

    /**
     * Convert the given count to offset seconds.
     *
     * @param now Milliseconds.
     * @return Offset as seconds for the given param.
     */
    private int toOffset(long now) {
        long halfDayInSeconds = 43200;
        // Since now is non-negative, the result lies in 0..43199. For example, 1,000,000 % 43200 =
        // 6400.
        long offset = (now % halfDayInSeconds) + 0;
        return (int) offset;
    }

    /**
     * Return a formatted string of the offset parts.
     * <p>
     * The {@code offset} can be positive (+) or negative (-).
     * </p>
     *
     * @param offsetSeconds Offset in seconds.
     * @return Formatted offset.
     */
    private String formatOffset(int offsetSeconds) {
        final String pm;
        if (offsetSeconds < 0) {
            pm = "-";
        } else {
            pm = "+";
        }
        // Integer division truncates toward zero, so a negative offset yields negative parts,
        // which Math.abs strips. For example, -3661 gives "-01:01:01" and 6400 gives "+01:46:40".
        int h = (offsetSeconds / 60) / 60;
        int m = ((offsetSeconds % 3600) / 60);
        int s = (offsetSeconds % 3600) % 60;
        final String formatted = "calculated offset = %d (%s%02d:%02d:%02d)";
        return String.format(formatted, offsetSeconds, pm,
                Math.abs(h), Math.abs(m), Math.abs(s));
    }
}
