/*
 * Queued task that calls dispatch on the dispatcher's tracker and ignores the boolean it returns.
 */
package jp.co.alvador.trimtab_frame.analytics;

class DispatchTask implements Runnable {
    final TrackerDispatcher dispatcher;

    DispatchTask(TrackerDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        this.dispatcher.getTracker().dispatch();
    }
}
