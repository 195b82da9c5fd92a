/*
 * Static entry point for analytics. Each public call is forwarded to the TrackerDispatcher
 * singleton, which queues it for its worker thread, so callers never call the tracker themselves.
 * Events default their label to the app version name and their value to -1. Click tracking
 * installs a ClickTrackingListener on a view, which sends the stored event on every click. The
 * constants name event categories, screens and option numbers for callers.
 */
package jp.co.alvador.trimtab_frame.analytics;

import android.content.Context;
import android.view.View;

import jp.co.alvador.trimtab_frame.util.AppVersion;

public class AnalyticsFacade {

    public static final String NETWORK_ERROR = "NetworkError";
    public static final String REVIEW = "Review";
    public static final String INSTALL = "Install";
    public static final String REPORT_ERROR = "ReportError";
    public static final String DEMOGRAPHIC = "Demographic";
    public static final String MENU_QUESTION = "MenuQuestion";
    public static final String MENU_RECOMMEND = "MenuRecommend";
    public static final String MENU_NOTICE = "MenuNotice";
    public static final String MENU_NOTICE_DETAIL = "MenuNoticeDetail";
    public static final String PURCHASE = "Purchase";
    public static final String COMMERCIAL_LAW = "CommercialLaw";
    public static final String PAY_CONTENTS_TERMS = "PayContentsTerms";

    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;

    private static final boolean DEBUG_LOGGING = false;

    /**
     * Value sent when the caller gives none. trackClick and trackEvent pair it with the app
     * version as the label.
     */
    private static int defaultValue() {
        return -1;
    }

    private static void noteAction(Context context, String actionName){
    }

    public static void stopSession(Context context) {
        TrackerDispatcher.getInstance(context).stopSession();
    }

    private static void noteEvent(Context context, String category, String action, String label, int value){
    }

    /**
     * Queues the custom variable; it takes effect when its CustomVarTask runs on the worker
     * thread.
     */
    public static void setCustomVar(Context context, int index, String name, String value, int scope) {
        noteEvent(context, String.valueOf(index), name, value, scope);
        TrackerDispatcher.getInstance(context).setCustomVar(index, name, value, scope);
    }

    public static final String TRACKER_NAME = "GoogleAnalyticsTracker";

    public static final String SCREEN_HOME = "Home";
    public static final String SCREEN_TASK_KILL = "TaskKill";
    public static final String SCREEN_UNINSTALL = "Uninstall";
    public static final String SCREEN_APP_DETAIL = "AppDetail";
    public static final String SCREEN_NOTIFICATION = "Notification";
    public static final String SCREEN_COLLECTION = "Collection";
    public static final String SCREEN_COLLECTION_DETAIL = "CollectionDetail";
    public static final String SCREEN_COLLECTION_GET = "CollectionGet";

    public static final String SCREEN_HELP_CHARACTER = "HelpCharacter";
    public static final String SCREEN_HELP_WORK = "HelpWork";
    public static final String SCREEN_HELP_DIET = "HelpDiet";
    public static final String SCREEN_HELP_COLLECTION = "HelpCollection";
    public static final String SCREEN_HELP_TASK_KILL = "HelpTaskKill";
    public static final String SCREEN_HELP_UNINSTALL = "HelpUninstall";

    public static final String SCREEN_TERM_IMAGE = "TermImage";
    public static final String SCREEN_TERM_SENTENCE = "TermSentence";

    public static final String SCREEN_MENU = "Menu";
    public static final String SCREEN_MENU_SETTING = "MenuSetting";
    public static final String SCREEN_MENU_CHARACTER_SETTING = "MenuCharacterSetting";

    public static final String SCREEN_MENU_HELP_CHARACTER = "MenuHelpCharacter";
    public static final String SCREEN_MENU_HELP_WORK = "MenuHelpWork";
    public static final String SCREEN_MENU_HELP_DIET = "MenuHelpDiet";
    public static final String SCREEN_MENU_HELP_COLLECTION = "MenuHelpCollection";
    public static final String SCREEN_MENU_TERM_IMAGE = "MenuTermImage";
    public static final String SCREEN_MENU_TERM_SENTENCE = "MenuTermSentence";

    /**
     * For example, trackClick(ctx, button, MENU_NOTICE, "Tap") makes each click send category
     * MenuNotice, action Tap, the version name as label and -1 as value.
     */
    public static void trackClick(Context context, View view, String category, String action) {
        attachClickTracker(context, view, category, action, getAppVersion(context), defaultValue());
    }

    /**
     * setOnClickListener replaces any listener already on the view, so the view's earlier click
     * handler stops being called.
     */
    public static void attachClickTracker(Context context, View view, String category, String action, String label, int value) {
        ClickTrackingListener listener = new ClickTrackingListener(context, category, action, label, value);
        view.setOnClickListener(listener);
    }

    /**
     * Shorthand for trackEventWithValue with the version-name label and value -1.
     */
    public static void trackEvent(Context context, String category, String action) {
        trackEventWithValue(context, category, action, getAppVersion(context), defaultValue());
    }

    /**
     * Only enqueues; the event is handed to the tracker later on the dispatcher's thread, after
     * every task queued before it.
     */
    public static void trackEventWithValue(Context context, String category, String action, String label, int value) {
        noteEvent(context, category, action, label, value);

        TrackerDispatcher.getInstance(context).trackEvent(category, action, label, value);
    }

    /**
     * The queued dispatch runs after the tasks already in the queue.
     */
    public static void dispatch(Context context) {
        noteAction(context, "dispatch");
        TrackerDispatcher.getInstance(context).dispatch();
    }

    /**
     * Used as the default label, so default events carry the installed version name.
     */
    public static String getAppVersion(Context context) {
        return AppVersion.getVersionName(context);
    }
}
