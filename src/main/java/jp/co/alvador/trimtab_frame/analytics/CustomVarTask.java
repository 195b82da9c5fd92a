/*
 * Queued task that sets one analytics custom variable on the dispatcher's tracker when the worker
 * thread runs it.
 */
package jp.co.alvador.trimtab_frame.analytics;

class CustomVarTask implements Runnable {
    final TrackerDispatcher dispatcher;
    final int slot;
    final String name;
    final String value;
    final int scope;

    CustomVarTask(TrackerDispatcher dispatcher, int index, String name, String value, int scope) {
        this.dispatcher = dispatcher;

        // The index is stored as slot and handed to the tracker unchanged.
        this.slot = index;
        this.name = name;
        this.value = value;
        this.scope = scope;
    }

    @Override
    public void run() {
        this.dispatcher.getTracker().setCustomVar(this.slot, this.name, this.value, this.scope);
    }
}
