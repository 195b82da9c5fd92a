/*
 * Posts, cancels and tracks three kinds of status-bar notification: task kill, terms and notice.
 * Each kind has a fixed notification id and a boolean "displayed" flag in the default shared
 * preferences. The show methods build a content PendingIntent to an activity tagged with
 * EXTRA_FROM and a delete PendingIntent that broadcasts to TrackClearNotificationReceiver tagged
 * with EXTRA_TARGET. They post both through postNotification and then set the flag true. The flag
 * goes back to false by three routes: the receiver on dismissal, the clear...IfFromNotification
 * methods when an activity opens from the notification, and the cancel... methods when code
 * removes it.
 */
package jp.co.alvador.trimtab_frame.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_frame.ui.activity.EntranceActivity;
import jp.co.alvador.trimtab_frame.ui.activity.NoticeListActivity;
import jp.co.alvador.trimtab_frame.ui.activity.TaskKillActivity;

public class NotificationManager {
    /**
     * Passed to notify and cancel; posting again with the same id replaces the earlier
     * notification of that kind.
     */
    public static final int TASK_NOTIFICATION_ID = 1;
    public static final int TERM_NOTIFICATION_ID = 2;
    public static final int NOTICE_NOTIFICATION_ID = 3;

    /**
     * Value of EXTRA_FROM on content intents; the other three SOURCE values go in EXTRA_TARGET
     * and, through hashCode, serve as broadcast request codes.
     */
    private static final String SOURCE_NOTIFICATION = "notification";
    private static final String SOURCE_TERM = "term";
    private static final String SOURCE_TASK = "task";
    private static final String SOURCE_NOTICE = "notice";
    private static final String packageName = Application.getInstance().getPackageName();
    /**
     * Built from the package name at class load, so the Application must be initialised first.
     */
    public static final String EXTRA_FROM = packageName + ".util.FROM";
    public static final String EXTRA_TARGET = packageName + ".util.TARGET";
    /**
     * Action on the clear broadcasts, sent explicitly to TrackClearNotificationReceiver.
     */
    private static final String ACTION_CLEAR_NOTIFICATION = packageName + ".util.CLEAR_NOTIFICATION";

    /**
     * All activity PendingIntents use request code 0, but different target classes still yield
     * distinct PendingIntents; FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
     * FLAG_ACTIVITY_CLEAR_TOP finishes activities above the target if it is already in the task.
     */
    private static PendingIntent getActivityIntent(
        Context context,
        Class<?> cls
    ) {
        final Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_FROM, SOURCE_NOTIFICATION);
        return PendingIntent.getActivity(
            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
        );
    }



    private static PendingIntent getClearReceiverIntent(
        Context context,
        String class_name
    ) {
        final Intent intent = new Intent(context, TrackClearNotificationReceiver.class);
        intent.setAction(ACTION_CLEAR_NOTIFICATION);
        intent.putExtra(EXTRA_TARGET, class_name);
        // A request code per kind keeps one PendingIntent each, so each dismissal clears its own
        // flag.
        return PendingIntent.getBroadcast(
            context, class_name.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT
        );
    }



    /**
     * Uses the application instance rather than a caller's context, so it works wherever only an
     * id is at hand.
     */
    private static void cancelNotification(
        int id
    ) {
        Application app = Application.getInstance();
        final android.app.NotificationManager notificationManager =
                (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }



    /**
     * Title and text are looked up by resource name through ResourceHelper; the displayed flag is
     * written only after the notification has been posted.
     */
    public static void showTaskKillNotification(
        Context context
    ) {
        final PendingIntent deleteIntent = getClearReceiverIntent(context, SOURCE_TASK);
        final PendingIntent pendingIntent = getActivityIntent(context, TaskKillActivity.class);
        final ResourceHelper helper = new ResourceHelper(context);
        final int title_id = helper.getIdentifier("notification_task_kill_title", "string");
        final int content_id = helper.getIdentifier("notification_task_kill_content", "string");
        postNotification(
            context,
            TASK_NOTIFICATION_ID,
            context.getString(title_id),
            context.getString(content_id),
            pendingIntent,
            deleteIntent
        );
        final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(context);
        new PreferenceStore(preferences).putBooleanAndCommit(
            "PREFKEY_FLAG_TASK_NOTIFICATION_DISPLAYED", true
        );
    }



    /**
     * Fills the fields of the legacy Notification directly. FLAG_AUTO_CANCEL removes the
     * notification when it is tapped, and the opened activity can then reset the flag through the
     * matching clear...IfFromNotification method. A swipe dismissal sends deleteIntent to the
     * receiver instead.
     */
    private static void postNotification(
        Context context,
        int id,
        String title,
        String message,
        PendingIntent pendingIntent,
        PendingIntent deleteIntent
    ) {
        final ResourceHelper helper = new ResourceHelper(context);
        final Notification notification = new Notification();
        notification.icon =
            helper.getIdentifier("img_common_notification_icon", "drawable");
        notification.tickerText = title;
        // Current time in milliseconds; it sets the timestamp shown and the ordering among
        // notifications.
        notification.when = System.currentTimeMillis();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.deleteIntent = deleteIntent;
        // Sets the expanded title, the text and the content intent that fires on tap.
        notification.setLatestEventInfo(context, title, message, pendingIntent);
        final android.app.NotificationManager notificationManager =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }



    public static void showTermNotification(
        Context context
    ) {
        final PendingIntent deleteIntent = getClearReceiverIntent(context, SOURCE_TERM);
        final PendingIntent pendingIntent = getActivityIntent(context, EntranceActivity.class);
        final ResourceHelper helper = new ResourceHelper(context);
        final int title_id = helper.getIdentifier("notification_terms_title", "string");
        final int content_id = helper.getIdentifier("notification_terms_content", "string");
        postNotification(
            context,
            TERM_NOTIFICATION_ID,
            context.getString(title_id),
            context.getString(content_id),
            pendingIntent,
            deleteIntent
        );
        final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(context);
        new PreferenceStore(preferences).putBooleanAndCommit(
            "PREFKEY_FLAG_TERM_NOTIFICATION_DISPLAYED", true
        );
    }

    /**
     * Unlike the other two kinds, the title and message come from the caller instead of from
     * string resources.
     */
    public static void showNoticeNotification(
        Context context,
        String title,
        String message
    ) {
        final PendingIntent deleteIntent = getClearReceiverIntent(context, SOURCE_NOTICE);
        final PendingIntent pendingIntent = getActivityIntent(context, NoticeListActivity.class);
        postNotification(
            context,
            NOTICE_NOTIFICATION_ID,
            title,
            message,
            pendingIntent,
            deleteIntent
        );
        final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(context);
        new PreferenceStore(preferences).putBooleanAndCommit(
            "PREFKEY_FLAG_NOTICE_NOTIFICATION_DISPLAYED", true
        );
    }



    /**
     * Null-safe: an intent without EXTRA_FROM, such as a launcher start, returns false and leaves
     * every flag unchanged.
     */
    private static boolean isFromNotification(
        Intent intent
    ) {
        final String from = intent.getStringExtra(NotificationManager.EXTRA_FROM);
        return (from != null) && from.equals(NotificationManager.SOURCE_NOTIFICATION);
    }



    /**
     * Resets the task flag only when the intent came from a notification; any other start leaves
     * it as it is.
     */
    public static void clearTaskFlagIfFromNotification(
        Context context,
        Intent intent
    ) {
        if (isFromNotification(intent)) {
            final SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
            new PreferenceStore(preferences).putBooleanAndCommit(
                "PREFKEY_FLAG_TASK_NOTIFICATION_DISPLAYED", false
            );
        }
    }



    public static void clearNoticeFlagIfFromNotification(
            Context context,
            Intent intent
    ) {
        if (isFromNotification(intent)) {
            final SharedPreferences preferences =
                    PreferenceManager.getDefaultSharedPreferences(context);
            new PreferenceStore(preferences).putBooleanAndCommit(
                    "PREFKEY_FLAG_NOTICE_NOTIFICATION_DISPLAYED", false
            );
        }
    }


    public static void clearTermFlagIfFromNotification(
        Context context,
        Intent intent
    ) {
        if (isFromNotification(intent)) {
            final SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
            new PreferenceStore(preferences).putBooleanAndCommit(
                "PREFKEY_FLAG_TERM_NOTIFICATION_DISPLAYED", false
            );
        }
    }



    /**
     * Removes the notification and resets the flag whether or not the notification was showing, so
     * repeated calls do no harm.
     */
    public static void cancelTaskNotification(
        Context context
    ) {
        cancelNotification(TASK_NOTIFICATION_ID);
        final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(context);
        new PreferenceStore(preferences).putBooleanAndCommit(
            "PREFKEY_FLAG_TASK_NOTIFICATION_DISPLAYED", false
        );
    }



    /**
     * Same as cancelTaskNotification, but for the terms notification and its flag.
     */
    public static void cancelTermNotification(
        Context context
    ) {
        cancelNotification(TERM_NOTIFICATION_ID);
        final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(context);
        new PreferenceStore(preferences).putBooleanAndCommit(
            "PREFKEY_FLAG_TERM_NOTIFICATION_DISPLAYED", false
        );
    }

    /**
     * Same as cancelTaskNotification, but for the notice notification and its flag.
     */
    public static void cancelNoticeNotification(
        Context context
    ) {
        cancelNotification(NOTICE_NOTIFICATION_ID);
        final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(context);
        new PreferenceStore(preferences).putBooleanAndCommit(
            "PREFKEY_FLAG_NOTICE_NOTIFICATION_DISPLAYED", false
        );
    }

    /**
     * Target of every delete PendingIntent: it reads EXTRA_TARGET and resets the matching
     * displayed flag.
     */
    public static class TrackClearNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(
            Context context,
            Intent intent
        ) {
            final SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
            final PreferenceStore preferenceStore = new PreferenceStore(preferences);
            final String from = intent.getStringExtra(EXTRA_TARGET);
            // Dismissing the terms notification delivers "term", so only the TERM flag turns
            // false; a value matching none of the three leaves all flags alone.
            if (from.equals(SOURCE_TASK)) {
                preferenceStore.putBooleanAndCommit(
                    "PREFKEY_FLAG_TASK_NOTIFICATION_DISPLAYED", false
                );
            } else if (from.equals(SOURCE_TERM)) {
                preferenceStore.putBooleanAndCommit(
                    "PREFKEY_FLAG_TERM_NOTIFICATION_DISPLAYED", false
                );
            } else if (from.equals(SOURCE_NOTICE)) {
                preferenceStore.putBooleanAndCommit(
                        "PREFKEY_FLAG_NOTICE_NOTIFICATION_DISPLAYED", false
                );
            }
        }
    }
}
