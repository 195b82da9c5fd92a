/*
 * Gathers a few usage figures on the IntentService worker thread and sends each as an analytics
 * event: the released collection count, an install-age bucket and three activity flags.
 * InstallAgeProvider turns the package's first install time into a bucket label, and
 * ActivityTracker collects MainActivity log timestamps and tests whether any fall in a window
 * ending at the start of the current day. Events are built in a list and sent in that order.
 */
package jp.co.alvador.trimtab_android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.common.collect.Range;
import com.google.common.collect.Ranges;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.alvador.trimtab_android.analytics.AnalyticsTracker;
import jp.co.alvador.trimtab_android.util.ActivityLog;
import jp.co.alvador.trimtab_android.util.AppUtil;
import jp.co.alvador.trimtab_android.util.CollectionStore;

public class UsageTrackingService extends IntentService {
    public UsageTrackingService() {
        super("UsageTrackingService");
    }

    /**
     * Sends each event in list order, with no merging of events that are equal.
     */
    private static void sendUsageEvents(List<UsageEvent> usageEvents) {
        for (UsageEvent event : usageEvents) {
            AnalyticsTracker.trackEvent(event.name, event.value);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<UsageEvent> usageEvents = new ArrayList<>();
        CollectionCounter collectionCounter = new CollectionCounter(this);
        String value = String.valueOf(CollectionStore.getReleasedCount());
        usageEvents.add(new UsageEvent("ReleasedCollectionCount", value));

        InstallAgeProvider installAgeProvider = new InstallAgeProvider(this);
        String installAge = installAgeProvider.getInstallAgeCategory();
        usageEvents.add(new UsageEvent("InstallDateCategory", installAge));

        ActivityTracker activityCounter = new ActivityTracker(this);
        List<Long> timestamps = activityCounter.timestamps;
        long createdAt = activityCounter.createdAt;
        // Each flag is appended as text, giving values such as "daily_true" or "weekly_false"; all
        // three events share the name "Active".
        String daily = "daily_" + activityCounter.wasActiveWithin(timestamps, createdAt, 1);
        usageEvents.add(new UsageEvent("Active", daily));
        String weekly = "weekly_" + activityCounter.wasActiveWithin(timestamps, createdAt, 7);
        usageEvents.add(new UsageEvent("Active", weekly));
        String monthly = "monthly_" + activityCounter.wasActiveWithin(timestamps, createdAt, 30);
        usageEvents.add(new UsageEvent("Active", monthly));

        sendUsageEvents(usageEvents);
    }

    public static final class CollectionCounter {
        CollectionStore collection;
        public CollectionCounter(Context context) {
            this.collection = new CollectionStore(context);
        }
    }

    public static final class InstallAgeProvider {
        private Context context;
        public InstallAgeProvider(Context context) {
            this.context = context;
        }
        public final String getInstallAgeCategory() {
            // firstInstallTime exists on PackageInfo only from API level 9, so older devices get
            // this marker without a lookup.
            if (Build.VERSION.SDK_INT <= 8) {
                return "fail_android_v8";
            }

            long installDate;
            try {
                final int flags = PackageManager.GET_META_DATA;
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, flags);
                Class packageInfoClass = packageInfo.getClass();
                // firstInstallTime is read by reflection
                installDate = packageInfoClass.getField("firstInstallTime").getLong(packageInfo);
            } catch (Exception e) {
                // Any failure, including a missing field, yields this marker instead of a bucket.
                return "fail_getting_install_date";
            }

            long elapsedTime = System.currentTimeMillis() - installDate;

            // An install time later than the current clock gives a negative age, which is reported
            // instead of being bucketed.
            if (elapsedTime < 0) {
                return "range error";
            }

            // Upper bounds are inclusive: an age of exactly 3 days gives "1d_3d", while 3 days
            // plus 1 ms gives "3d_7d". Because msPerDay is a long, msPerDay * 180 = 15,552,000,000
            // does not overflow.
            long msPerDay = 24 * 60 * 60 * 1000;
            if (elapsedTime <= msPerDay * 1) {
                return "_1d";
            } else if (elapsedTime <= msPerDay * 3) {
                return "1d_3d";
            } else if (elapsedTime <= msPerDay * 7) {
                return "3d_7d";
            } else if (elapsedTime <= msPerDay * 30) {
                return "7d_30d";
            } else if (elapsedTime <= msPerDay * 90) {
                return "30d_90d";
            } else if (elapsedTime <= msPerDay * 180) {
                return "90d_180d";
            } else {
                return "180d_";
            }
        }
    }

    static final class UsageEvent {
        final String name;
        final String value;

        UsageEvent(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final UsageEvent other = (UsageEvent) obj;
            if (value == null) {
                if (other.value != null) {
                    return false;
                }
            } else if (!value.equals(other.value)) {
                return false;
            }
            if (name == null) {
                if (other.name != null) {
                    return false;
                }
            } else if (!name.equals(other.name)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (value == null ? 0 : value.hashCode());
            result = prime * result + (name == null ? 0 : name.hashCode());
            return result;
        }
    }

    public static final class ActivityTracker {
        long createdAt;
        List<Long> timestamps;
        public ActivityTracker(Context context) {
            // The construction time is the reference day for every later call of wasActiveWithin.
            createdAt = System.currentTimeMillis();
            timestamps = new ArrayList<>();
            for (ActivityLog activity : AppUtil.getActivityLogs(context, "MainActivity")) {
                timestamps.add(activity.getTimestamp());
            }
        }
        // Whether any timestamp falls within the given number of days before the start of that day
        final boolean wasActiveWithin(List<Long> activeTimestamps, long createdAt, int days) {
            // Truncates createdAt to midnight in the default time zone, so the window ends at the
            // start of the current day.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(createdAt);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            long now = calendar.getTimeInMillis();
            // The window is (midnight − days × 86,400,000, midnight]: with days = 1 an entry one
            // millisecond after yesterday's midnight counts, an entry exactly at yesterday's
            // midnight does not, and nothing from later today counts.
            long oldestThreshold = now - 86400000L * days;
            Range<Long> yesterday = Ranges.openClosed(oldestThreshold, now);
            for (Long activeTimeStamp : activeTimestamps) {
                // Returns at the first match; an empty list gives false.
                if (yesterday.contains(activeTimeStamp)) {
                    return true;
                }
            }
            return false;
        }
    }
}
