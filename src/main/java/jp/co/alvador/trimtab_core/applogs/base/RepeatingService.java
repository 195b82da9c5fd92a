/*
 * Runs IntentService work only while the applogs accept flag is on; otherwise each start request
 * is logged, the service stops itself and the intent never reaches onHandleIntent.
 */
package jp.co.alvador.trimtab_core.applogs.base;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;

import jp.co.alvador.trimtab_core.applogs.ApplogsService;
import jp.co.alvador.trimtab_core.util.Logger;

public abstract class RepeatingService extends IntentService {
	public RepeatingService(String name) {
		super(name);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (ApplogsService.isAccepted(this)) {
			return super.onStartCommand(intent, flags, startId);
		}
		else {
			Logger.info("TrimtabCore.Applogs", "applogs accept flag would be off.");
			stopSelf();
			// START_NOT_STICKY keeps the system from restarting the stopped service by itself.
			return Service.START_NOT_STICKY;
		}
	}
}
