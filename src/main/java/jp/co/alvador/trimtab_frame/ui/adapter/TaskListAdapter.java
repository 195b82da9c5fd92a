package jp.co.alvador.trimtab_frame.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_frame.model.RunningApp;

/**
 * Rows of the task kill list: the app's icon and label, and a stop button that hands the row's
 * task to onStopClicked.
 */
public abstract class TaskListAdapter extends BaseAdapter {
    private final Context context;
    private List<RunningApp> tasks = new ArrayList<RunningApp>();

    public TaskListAdapter(Context context) {
        this.context = context;
    }

    public void setTasks(List<RunningApp> tasks) {
        this.tasks = new ArrayList<RunningApp>(tasks);
    }

    /**
     * Drops the task's row from the list.
     */
    protected void removeTask(RunningApp task) {
        tasks.remove(task);
        notifyDataSetChanged();
    }

    protected abstract void onStopClicked(RunningApp task);

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public RunningApp getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.task_kill_app, parent, false);
        }
        final RunningApp task = getItem(position);
        ((ImageView) view.findViewById(R.id.iv_task_kill_icon)).setImageDrawable(task.getIcon());
        ((TextView) view.findViewById(R.id.ftv_task_kill_title)).setText(task.getLabel());
        // Bound again on every call, so a recycled row stops its own task.
        view.findViewById(R.id.iv_task_kill_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStopClicked(task);
            }
        });
        return view;
    }
}
