/*
 * Queued task that stops the tracker's session directly, without reading or changing the
 * dispatcher's session count.
 */
package jp.co.alvador.trimtab_frame.analytics;

class StopSessionTask implements Runnable {
    final TrackerDispatcher dispatcher;

    StopSessionTask(TrackerDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        this.dispatcher.getTracker().stopSession();
    }
}
