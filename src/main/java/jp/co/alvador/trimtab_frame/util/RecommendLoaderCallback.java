/*
 * Loader callback for the recommendation content URI. A finished load marks SETUP_STEP_KEY done in
 * the manager's setupStates map, which RecommendQueryTask also holds. A failed load ends the
 * update as failed.
 */
package jp.co.alvador.trimtab_frame.util;

import android.content.Context;
import android.database.Cursor;

import jp.co.alvador.trimtab_core.util.Logger;
import jp.co.alvador.trimtab_frame.loader.CursorLoader;

/**
 * ローダーコールバック
 *
 */
class RecommendLoaderCallback extends CursorLoader {
    final RecommendedAppsManager owner;

    RecommendLoaderCallback(RecommendedAppsManager recommendedAppsManager, Context context) {
        super(context);
        owner = recommendedAppsManager;
    }

    /**
     * Setting this flag is the only effect, and the cursor is not read.
     */
    @Override
    public void onLoadFinished(Cursor cursor) {
        // セットアップステップの完了
        owner.setupStates.put(RecommendedAppsManager.SETUP_STEP_KEY, true);
    }

    @Override
    public void onLoadFailed(Cursor cursor, int errorCode) {
        Logger.error("Recommend", "Update recommended apps FAILED.");
        // These literals equal the manager's private UPDATING_KEY and UPDATE_FAILED_KEY values and
        // must stay equal to them.
        owner.prefs.putBoolean("updating", false, false);
        owner.prefs.putBoolean("update_failed", true, false);
        owner.prefs.commit();
        // Removing the pending timeout keeps TimeoutRunnable from reporting a second failure
        // later.
        owner.handler.removeCallbacks(owner.timeoutTask);
        if (owner.listener != null) {
            owner.listener.onFailure(RecommendedAppsManager.UpdateListener.REASON_TIMEOUT);
        }
    }
}
