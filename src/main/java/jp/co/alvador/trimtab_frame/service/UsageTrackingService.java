/*
 * Gathers usage statistics in one pass and sends each one as an analytics event. onHandleIntent
 * fills an event list from three probes: the released-collection count, the time since first
 * install, and whether log entries with the message "MainActivity" fall in the last 1, 7 or 30
 * days. reportEvents then forwards each event's category and label to AnalyticsFacade. Every
 * intent builds fresh probe objects, so a report reflects the moment it is handled. As an
 * IntentService, the work runs on a worker thread, one intent at a time.
 */
package jp.co.alvador.trimtab_frame.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.common.collect.Range;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.alvador.trimtab_frame.model.Collection;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsFacade;
import jp.co.alvador.trimtab_frame.util.LogStorage;

public class UsageTrackingService extends IntentService {

    public UsageTrackingService() {
        super("UsageTrackingService");
    }

    /**
     * Sends events in list order, one trackEvent call per event.
     */
    void reportEvents(List<Event> events) {
        final Context context = getApplicationContext();
        for (Event e : events) {
            AnalyticsFacade.trackEvent(context, e.getCategory(), e.getLabel());
        }
    }

    /**
     * Adds three events under the same category. Labels join a prefix with the boolean result,
     * e.g. "daily_true" or "monthly_false".
     */
    void addActivityEvents(ActiveUsage activeUsage, List<Event> events) {
        events.add(new Event(ActiveUsage.CATEGORY,
                "daily_" + activeUsage.isActiveDaily()));
        events.add(new Event(ActiveUsage.CATEGORY,
                "weekly_" + activeUsage.isActiveWeekly()));
        events.add(new Event(ActiveUsage.CATEGORY,
                "monthly_" + activeUsage.isActiveMonthly()));
    }

    void addInstallEvents(InstallAge installAge, List<Event> events) {
        events.add(new Event(InstallAge.CATEGORY,
                installAge.getInstallCategory()));
    }

    /**
     * The label is the count in decimal, e.g. "12".
     */
    void addCollectionEvents(ReleasedCollections releasedCollections, List<Event> events) {
        events.add(new Event(ReleasedCollections.CATEGORY,
                String.valueOf(releasedCollections.getCount())));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Five events in fixed order: collection count, install age, then daily, weekly and
        // monthly activity.
        final List<Event> events = new ArrayList<Event>();
        addCollectionEvents(new ReleasedCollections(), events);
        addInstallEvents(new InstallAge(this), events);
        addActivityEvents(new ActiveUsage(this), events);
        reportEvents(events);
    }

    /**
     * Value pair of category and label. equals and hashCode both use the two fields and accept
     * null, so two events with the same pair, nulls included, compare equal and hash alike.
     */
    static class Event {
        final String category;
        final String label;

        Event(String category, String label) {
            this.category = category;
            this.label = label;
        }

        String getCategory() {
            return category;
        }

        String getLabel() {
            return label;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Event other = (Event) obj;
            if (label == null) {
                if (other.label != null)
                    return false;
            } else if (!label.equals(other.label))
                return false;
            if (category == null) {
                if (other.category != null)
                    return false;
            } else if (!category.equals(other.category))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((label == null) ? 0 : label.hashCode());
            result = prime * result + ((category == null) ? 0 : category.hashCode());
            return result;
        }

    }

    public static class ReleasedCollections {

        static final String CATEGORY = "ReleasedCollectionCount";

        public int getCount() {
            return (int) Collection.countReleased();
        }
    }

    public static class InstallAge {

        static final String CATEGORY = "InstallDateCategory";
        final Context context;

        public InstallAge(Context context) {
            this.context = context;
        }

        /**
         * The long literal keeps the product in long arithmetic. 180 days gives 15,552,000,000 ms,
         * which is past the int range.
         */
        protected long daysToMillis(int i) {
            return 86400000L * i;
        }

        /**
         * Return the category of the time elapsed since install.
         *
         * @return String which represents install date stamp in category, or a failure label
         */
        public String getInstallCategory() {
            // Devices at or below API level 8 get a failure label without any lookup. Any
            // exception from getInstallTime, including a missing field, gives the other failure
            // label.
            if (isLegacyAndroid()) {
                return "fail_android_v8";
            }

            try {
                long stamp = getInstallTime();
                return categorize(System.currentTimeMillis(), stamp);
            } catch (Exception e) {
                return "fail_getting_install_date";
            }
        }

        /**
         * Each band includes its upper bound: exactly 3 days after install gives "1d_3d", one
         * millisecond more gives "3d_7d", and anything past 180 days gives "180d_". An install
         * stamp later than nowStamp gives "range error".
         */
        protected String categorize(long nowStamp, long installStamp) {

            long epoch = nowStamp - installStamp;
            long d180 = daysToMillis(180);
            long d90 = daysToMillis(90);
            long d30 = daysToMillis(30);
            long d7 = daysToMillis(7);
            long d3 = daysToMillis(3);
            long d1 = daysToMillis(1);
            if (epoch < 0) {
                return "range error";
            }

            String id;
            if (epoch <= d1) {
                id = "_1d";
            } else if (epoch <= d3) {
                id = "1d_3d";
            } else if (epoch <= d7) {
                id = "3d_7d";
            } else if (epoch <= d30) {
                id = "7d_30d";
            } else if (epoch <= d90) {
                id = "30d_90d";
            } else if (epoch <= d180) {
                id = "90d_180d";
            } else {
                id = "180d_";
            }
            return id;
        }

        /**
         * Returns the time when this application was installed.
         *
         * @return Time when this application was installed.
         */
        protected long getInstallTime() throws PackageManager.NameNotFoundException, Exception {
            final String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            // Reads firstInstallTime through reflection by field name. If the field is absent,
            // getField throws NoSuchFieldException, which getInstallCategory turns into its
            // failure label.
            Field field = pi.getClass().getField("firstInstallTime");
            return field.getLong(pi);
        }

        protected boolean isLegacyAndroid() {
            return Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO;
        }
    }

    public static class ActiveUsage {

        static final String CATEGORY = "Active";
        /**
         * Taken once at construction, so the daily, weekly and monthly checks all measure from the
         * same instant.
         */
        long currentTime = System.currentTimeMillis();
        List<Long> launchTimes = new ArrayList<Long>();

        public ActiveUsage(Context context) {
            // Collects the logged-at time of every log entry whose message is "MainActivity".
            for (LogStorage.LogEntry record : LogStorage.getLogsByMessage(context, "MainActivity")) {
                launchTimes.add(record.getLoggedAt());
            }
        }

        /**
         * Midnight at the start of the given instant's day, in the default time zone.
         */
        long startOfDay(long epoch_stamp) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(epoch_stamp);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        }

        long daysAgo(long epoch_stamp, int days) {
            // DAY_IN_MILLIS is a long, so the product is computed in long: 30 days gives
            // 2,592,000,000 ms.
            return epoch_stamp - (days * android.text.format.DateUtils.DAY_IN_MILLIS);
        }

        public boolean isActiveDaily() {
            return hasLaunchWithin(launchTimes, currentTime, 1);
        }

        /**
         * The window ends at today's midnight and reaches back a whole number of days, so launches
         * after midnight today do not count. At 15:00 on day D with counts 1, the window is (D-1
         * 00:00, D 00:00].
         */
        boolean hasLaunchWithin(List<Long> launches, long epoch_stamp, int counts) {
            long fromTime = startOfDay(epoch_stamp);
            return hasLaunchInRange(launches, daysAgo(fromTime, counts), fromTime);
        }

        boolean hasLaunchInRange(List<Long> stamps, long startStamp, long endStamp) {
            // openClosed leaves out startStamp and includes endStamp. The loop returns at the
            // first match, and an empty list gives false.
            Range<Long> range = Range.openClosed(startStamp, endStamp);
            for (Long stamp : stamps) {
                if (range.contains(stamp)) {
                    return true;
                }
            }
            return false;
        }

        public boolean isActiveWeekly() {
            final int DAYS_IN_WEEK = 7;
            return hasLaunchWithin(launchTimes, currentTime, DAYS_IN_WEEK);
        }

        public boolean isActiveMonthly() {
            final int DAYS_IN_THIRTY = 30;
            return hasLaunchWithin(launchTimes, currentTime, DAYS_IN_THIRTY);
        }
    }
}
