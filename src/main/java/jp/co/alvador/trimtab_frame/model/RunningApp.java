package jp.co.alvador.trimtab_frame.model;

import android.graphics.drawable.Drawable;

/**
 * A background process of a user app, as ProcessManager lists it for the task kill screen.
 */
public class RunningApp {
    private final String processName;
    private final String label;
    private final Drawable icon;
    private final int pid;

    public RunningApp(String processName, String label, Drawable icon, int pid) {
        this.processName = processName;
        this.label = label;
        this.icon = icon;
        this.pid = pid;
    }

    public String getProcessName() {
        return processName;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getPid() {
        return pid;
    }
}
