/*
 * Queued task that sends one event through the dispatcher's tracker and, when debug output is on,
 * logs the event as JSON.
 */
package jp.co.alvador.trimtab_frame.analytics;

import com.google.gson.Gson;

import jp.co.alvador.trimtab_core.util.Logger;
import jp.co.alvador.trimtab_frame.AppConfig;

class TrackEventTask implements Runnable {
    final TrackerDispatcher dispatcher;

    final String category;
    final String action;
    final String label;
    final int value;

    TrackEventTask(TrackerDispatcher dispatcher, String category, String action, String label, int value) {
        this.dispatcher = dispatcher;

        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }

    @Override
    public void run() {
        Tracker tracker = this.dispatcher.getTracker();

        // With no activity session open, a short session is started and stopped around the event
        // so it is still recorded. Otherwise the event joins the open session.
        if (this.dispatcher.sessionCount == 0) {
            tracker.startNewSession(AppConfig.ANALYTICS_TRACKING_ID,
                    TrackerDispatcher.DISPATCH_INTERVAL_SECONDS, this.dispatcher.context);
            tracker.trackEvent(this.category, this.action, this.label, this.value);
            tracker.stopSession();
        } else {
            tracker.trackEvent(this.category, this.action, this.label, this.value);
        }

        // The flag is read when the task runs, so changing AppConfig.ANALYTICS_DEBUG_ENABLED
        // affects tasks still waiting in the queue.
        if (AppConfig.ANALYTICS_DEBUG_ENABLED) {
            EventPayload event = new EventPayload(category, action, label, value);

            // Logged under the same string as AnalyticsFacade.TRACKER_NAME.
            Logger.debug("GoogleAnalyticsTracker", new Gson().toJson(event));
        }
    }
}
