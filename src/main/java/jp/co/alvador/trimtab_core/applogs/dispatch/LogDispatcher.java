package jp.co.alvador.trimtab_core.applogs.dispatch;

import android.content.Context;

import org.json.JSONArray;

import jp.co.alvador.trimtab_core.applogs.storage.LogStorage;

/**
 * Takes the entries the monitor services log and keeps them in LogStorage until the sender
 * delivers them.
 */
public class LogDispatcher {
    private static final LogDispatcher INSTANCE = new LogDispatcher();

    public static LogDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(Context context, JSONArray logData) {
        LogStorage.getInstance().append(context, logData.toString());
    }
}
