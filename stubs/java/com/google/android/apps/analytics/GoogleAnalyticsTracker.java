/*
 * Stand-in for the Google Analytics for Android v1 tracker
 * (com.google.android.apps.analytics.GoogleAnalyticsTracker), which is not available from a
 * package registry. It holds only the members the app calls and sends nothing: events are only
 * logged when debug is on.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

    private static final String TAG = "GoogleAnalyticsTracker";

    private static GoogleAnalyticsTracker instance;

    private boolean debug;

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    public void setDryRun(boolean dryRun) {
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Nothing is queued, so nothing is dispatched. */
    public boolean dispatch() {
        return false;
    }

    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
    }

    public void stopSession() {
    }

    public boolean setCustomVar(int index, String name, String value, int scope) {
        return true;
    }

    public void trackEvent(String category, String action, String label, int value) {
        if (debug) {
            Log.d(TAG, category + " / " + action + " / " + label + " / " + value);
        }
    }
}
