/*
 * Base for services that rerun themselves: a subclass calls scheduleNextRun to set an RTC alarm
 * that starts it again with the given intent, and the trigger time is saved in the "next_triggers"
 * preferences under the subclass's simple name. isTriggerPending reads that saved time back to
 * tell whether a later run is still due.
 */
package jp.co.alvador.trimtab_android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import jp.co.alvador.trimtab_core.util.PreferenceStore;

public abstract class RepeatingService extends Service {
	public static boolean isTriggerPending(Context context, String className) {
		SharedPreferences preferences = context.getSharedPreferences("next_triggers", MODE_PRIVATE);
		// A class with no stored time reads as 0 and so counts as not pending, while a time equal
		// to the current time still counts as pending.
		return (preferences.getLong(className, 0) >= System.currentTimeMillis());
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    // Schedules the next run of this service and stores its trigger time under the class name.
    protected final void scheduleNextRun(Intent intent, long nextTriggerTime) {
    	Context context = getApplicationContext();
    	// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent with the new
    	// extras, so setting the alarm with it replaces an earlier alarm for the same intent
    	// rather than adding one.
    	PendingIntent nextRunIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	((AlarmManager) context.getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC, nextTriggerTime, nextRunIntent);
    	// The key comes from the runtime class, so each subclass must pass the same simple name to
    	// isTriggerPending.
    	final String className = getClass().getSimpleName();
    	SharedPreferences preferences = context.getSharedPreferences("next_triggers", MODE_PRIVATE);
    	new PreferenceStore(preferences).putLongAndCommit(className, nextTriggerTime);
	}
}
