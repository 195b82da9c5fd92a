/*
 * Runs once, after the tracker is created. It turns on dry-run unless ANALYTICS_SEND_ENABLED is
 * true and sets debug output from ANALYTICS_DEBUG_ENABLED. It reads the tracker field directly
 * rather than calling getTracker, so it does not queue another setup.
 */
package jp.co.alvador.trimtab_frame.analytics;

import jp.co.alvador.trimtab_frame.AppConfig;

class TrackerSetupTask implements Runnable {
    final TrackerDispatcher dispatcher;

    TrackerSetupTask(TrackerDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        this.dispatcher.tracker.setDryRun(!AppConfig.ANALYTICS_SEND_ENABLED);
        this.dispatcher.tracker.setDebug(AppConfig.ANALYTICS_DEBUG_ENABLED);
    }
}
