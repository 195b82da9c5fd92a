/*
 * Lets repeating services send log records: each logEvent call stamps the current time and hands a
 * four-element JSON array to the shared LogDispatcher, with this service as the context.
 */
package jp.co.alvador.trimtab_core.applogs.base;

import java.util.Date;

import jp.co.alvador.trimtab_core.applogs.dispatch.LogDispatcher;
import jp.co.alvador.trimtab_core.util.DateFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MonitorService extends RepeatingService {
	public MonitorService(String name) {
		super(name);
	}
	
	/**
	 * Records are ordered as time, category, action, labels; the other overload differs only in
	 * carrying a JSON object as the fourth element.
	 */
	protected final void logEvent(String category, String action, JSONArray labels) {
		final String dateTime = DateFormatter.format(new Date());
		final JSONArray logData = new JSONArray();
		logData.put(dateTime);
		logData.put(category);
		logData.put(action);
		logData.put(labels);
		LogDispatcher.getInstance().dispatch(this, logData);
	}

	protected final void logEvent(String category, String action, JSONObject parameters) {
		final String dateTime = DateFormatter.format(new Date());
		final JSONArray logData = new JSONArray();
		logData.put(dateTime);
		logData.put(category);
		logData.put(action);
		logData.put(parameters);
		LogDispatcher.getInstance().dispatch(this, logData);
	}
}
