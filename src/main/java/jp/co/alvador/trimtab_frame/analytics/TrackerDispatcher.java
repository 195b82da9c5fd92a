/*
 * Moves all tracker access onto one background thread. Public methods wrap each call in a Runnable
 * and append it to a blocking queue, and the worker thread takes and runs the tasks one at a time
 * in queue order. Because only that thread runs tasks, sessionCount and the tracker are touched by
 * one thread at a time. The tracker is created lazily by the first task that asks for it, which
 * also queues a TrackerSetupTask to apply the dry-run and debug flags from AppConfig.
 */
package jp.co.alvador.trimtab_frame.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;

public class TrackerDispatcher {
    /**
     * Seconds passed as the session interval whenever a session is started.
     */
    static final int DISPATCH_INTERVAL_SECONDS = 10;

    /**
     * Number of started activities not yet stopped. It is changed only by StartSessionTask and
     * ExitSessionTask on the worker thread.
     */
    int sessionCount = 0;

    private final Object lock = new Object();
    private final LinkedBlockingQueue<Runnable> taskQueue
        = new LinkedBlockingQueue<>();

    private final WorkerThread thread = new WorkerThread();

    private static TrackerDispatcher instance;

    Tracker tracker;
    Context context;

    /**
     * The first caller's context is kept and used for every session start; contexts passed on
     * later calls are ignored.
     */
    public static TrackerDispatcher getInstance(Context context) {
        if (TrackerDispatcher.instance == null) {
            TrackerDispatcher.instance = new TrackerDispatcher(context);
        }

        return TrackerDispatcher.instance;
    }

    private TrackerDispatcher(Context context) {
        // The worker starts during construction and blocks on the empty queue until the first task
        // arrives.
        this.thread.start();

        this.tracker = null;

        this.context = context;
    }

    private void enqueue(Runnable task) {
        synchronized (this.lock) {
            this.taskQueue.add(task);
        }
    }

    private void enqueueSetup() {
        enqueue(new TrackerSetupTask(this));
    }

    /**
     * Setup is queued rather than run at once, so the task that first asks for the tracker uses it
     * before the flags are applied. For example, a first StartSessionTask starts the session, and
     * TrackerSetupTask runs right after it.
     */
    final Tracker getTracker() {
        if (this.tracker == null) {
            this.tracker = new GaTracker();
            this.enqueueSetup();
        }

        return this.tracker;
    }

    public void setCustomVar(int index, String name, String value, int scope) {
        enqueue(new CustomVarTask(this, index, name, value, scope));
    }

    public void activityStarted(Activity activity) {
        enqueue(new StartSessionTask(this));
    }

    public void trackEvent(String category, String action, String label, int value) {
        enqueue(new TrackEventTask(this, category, action, label, value));
    }

    public void dispatch() {
        enqueue(new DispatchTask(this));
    }

    public void stopSession() {
        enqueue(new StopSessionTask(this));
    }

    private class WorkerThread extends Thread {
        private WorkerThread() {
            super("TrackerAccessThread");
        }

        @Override
        public void run() {
            // An interrupt is printed and the loop goes on taking tasks, so the thread keeps
            // serving the queue.
            while (true) {
                try {
                    Runnable task = TrackerDispatcher.this.taskQueue.take();
                    task.run();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pairs with activityStarted: each started activity must be stopped once for the count to
     * return to zero.
     */
    public void activityStopped(Activity activity) {
        enqueue(new ExitSessionTask(this));
    }
}
