/*
 * Queued when an activity stops. It lowers the dispatcher's count of open activities and, once the
 * count reaches zero, sends an empty event and stops the tracker's session.
 */
package jp.co.alvador.trimtab_frame.analytics;

class ExitSessionTask implements Runnable {
    final TrackerDispatcher dispatcher;

    ExitSessionTask(TrackerDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        this.dispatcher.sessionCount--;

        // Only the last stop ends the session; for example, a count going from 2 to 1 keeps it
        // open.
        if (this.dispatcher.sessionCount == 0) {
            Tracker tracker = this.dispatcher.getTracker();
            tracker.trackEvent("", "", "", 0);
            tracker.stopSession();
        }
    }
}
