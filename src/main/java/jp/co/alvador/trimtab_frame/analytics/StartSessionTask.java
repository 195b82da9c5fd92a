/*
 * Queued when an activity starts. The first open activity starts a tracker session with the
 * configured tracking id and the dispatch interval and sends an empty event; every start raises
 * the count that ExitSessionTask lowers.
 */
package jp.co.alvador.trimtab_frame.analytics;

import jp.co.alvador.trimtab_frame.AppConfig;

class StartSessionTask implements Runnable {
    final TrackerDispatcher dispatcher;

    StartSessionTask(TrackerDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        if (this.dispatcher.sessionCount == 0) {
            Tracker tracker = this.dispatcher.getTracker();
            tracker.startNewSession(AppConfig.ANALYTICS_TRACKING_ID,
                    TrackerDispatcher.DISPATCH_INTERVAL_SECONDS, this.dispatcher.context);
            tracker.trackEvent("", "", "", 0);
        }
        // The increment comes after the check, so a count of 0 always means no activity session is
        // open.
        this.dispatcher.sessionCount++;
    }
}
