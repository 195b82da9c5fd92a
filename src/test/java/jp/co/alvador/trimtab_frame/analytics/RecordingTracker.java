package jp.co.alvador.trimtab_frame.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Takes the analytics tracker's place in TrackerDispatcher and keeps what the app reports:
 * events as "category/action/value", custom variables as "index/name/value".
 */
public class RecordingTracker implements Tracker {
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> customVars = Collections.synchronizedList(new ArrayList<String>());

    public static RecordingTracker install(Context context) {
        RecordingTracker tracker = new RecordingTracker();
        TrackerDispatcher.getInstance(context).tracker = tracker;
        return tracker;
    }

    public void setDryRun(boolean enabled) {
    }

    public void setDebug(boolean enabled) {
    }

    public boolean dispatch() {
        return true;
    }

    public void startNewSession(String googleAnalyticsId, int sessionInterval, Context context) {
    }

    public void stopSession() {
    }

    public void setCustomVar(int index, String name, String value, int scope) {
        customVars.add(index + "/" + name + "/" + value);
    }

    public void trackEvent(String category, String action, String label, int value) {
        events.add(category + "/" + action + "/" + value);
    }
}
