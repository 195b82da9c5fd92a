/*
 * Abstraction over the analytics tracker. GaTracker implements it, and its methods are called only
 * from tasks running on the dispatcher's worker thread.
 */
package jp.co.alvador.trimtab_frame.analytics;

import android.content.Context;

public interface Tracker {

    void setDryRun(boolean enabled);

    void setDebug(boolean enabled);

    boolean dispatch();

    /**
     * sessionInterval receives TrackerDispatcher.DISPATCH_INTERVAL_SECONDS, in seconds.
     */
    void startNewSession(String googleAnalyticsId, int sessionInterval, Context context);

    void stopSession();

    void setCustomVar(int index, String name, String value, int scope);

    void trackEvent(String category, String action, String label, int value);
}
