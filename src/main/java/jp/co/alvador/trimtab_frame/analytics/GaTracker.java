/*
 * Tracker implementation that passes every call unchanged to the Google Analytics tracker
 * singleton, so the queued tasks depend only on the Tracker interface.
 */
package jp.co.alvador.trimtab_frame.analytics;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class GaTracker implements Tracker {
    /**
     * GoogleAnalyticsTracker.getInstance() returns a shared instance, so every GaTracker drives
     * the same underlying tracker and session state.
     */
    private final GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();

    @Override
    public void setDryRun(boolean enabled) {
        tracker.setDryRun(enabled);
    }

    @Override
    public void setDebug(boolean enabled) {
        tracker.setDebug(enabled);
    }

    /**
     * Returns the library's dispatch result as is.
     */
    @Override
    public boolean dispatch() {
        return tracker.dispatch();
    }

    @Override
    public void startNewSession(String googleAnalyticsId, int sessionInterval, Context context) {
        tracker.startNewSession(googleAnalyticsId, sessionInterval, context);
    }

    @Override
    public void stopSession() {
        tracker.stopSession();
    }

    @Override
    public void setCustomVar(int index, String name, String value, int scope) {
        tracker.setCustomVar(index, name, value, scope);
    }

    @Override
    public void trackEvent(String category, String action, String label, int value) {
        tracker.trackEvent(category, action, label, value);
    }
}
