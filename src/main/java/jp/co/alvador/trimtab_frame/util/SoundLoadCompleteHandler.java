/*
 * Handles SoundPool load-completion callbacks for one SoundManager. On success it moves the sample
 * from the manager's in-flight map to its loaded map, starts any loop that was waiting, and
 * notifies the listener. Before that it polls until loadSound has recorded the sample ID, because
 * the callback can fire before load() returns.
 */
package jp.co.alvador.trimtab_frame.util;

import android.annotation.SuppressLint;
import android.media.SoundPool;

import jp.co.alvador.trimtab_core.util.Logger;

@SuppressLint("UseSparseArrays")
class SoundLoadCompleteHandler implements SoundPool.OnLoadCompleteListener {

	final SoundManager manager;

	SoundLoadCompleteHandler(SoundManager manager) {
		this.manager = manager;
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		int resId;
		// load() の戻り値が登録されるまで待機
		while (!manager.loadingIds.containsKey(sampleId)) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// do nothing.
			}
		}
		resId = manager.loadingIds.get(sampleId);
		// A nonzero status means the load failed. Dropping the entry lets a later loadSound try
		// the same resource again.
		if (status != 0) {
			manager.loadingIds.remove(sampleId);
			Logger.verbose("SoundManager", String.format("Sound resource ID %d load failed.", resId));
			return;
		}
		manager.loadedSounds.put(resId, sampleId);
		manager.loadingIds.remove(sampleId);
		// This must follow the put into loadedSounds, because playSound only plays resources found
		// there.
		manager.startPendingLoop(resId);
		if (manager.listener != null) {
			manager.listener.onSoundLoaded(resId);	
		}
		Logger.verbose("SoundManager", String.format("Sound resource ID %d load completed.", resId));
	}

}
