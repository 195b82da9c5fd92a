package jp.co.alvador.trimtab_frame.ui.activity;

import android.content.Context;

import jp.co.alvador.trimtab_frame.model.RunningApp;
import jp.co.alvador.trimtab_frame.ui.adapter.TaskListAdapter;
import jp.co.alvador.trimtab_frame.util.ProcessManager;

/**
 * Task list of TaskKillActivity: the stop button kills the row's process, drops the row, shows the
 * character as the fewer tasks leave it and lets the activity count the kill; after the last row the
 * activity shows its empty text.
 */
class TaskKillAdapter extends TaskListAdapter {
    private final TaskKillActivity activity;
    private final Context context;

    TaskKillAdapter(TaskKillActivity activity, Context context) {
        super(context);
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected void onStopClicked(RunningApp task) {
        ProcessManager.killProcess(context, task);
        removeTask(task);
        activity.characterView.resetImage();
        activity.killTasks(task.getProcessName());
        if (getCount() == 0) {
            activity.refreshVisibility();
        }
    }
}
