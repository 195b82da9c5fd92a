/*
 * Runs when the 300-second update timeout posted by scheduleTimeout fires. It marks the update
 * failed, cancels and drops any running UpdateTask, and reports REASON_TIMEOUT to the listener.
 */
package jp.co.alvador.trimtab_frame.util;

import jp.co.alvador.trimtab_core.util.Logger;

class TimeoutRunnable implements Runnable {
    final RecommendedAppsManager owner;

    TimeoutRunnable(RecommendedAppsManager recommendedAppsManager) {
        owner = recommendedAppsManager;
    }

    @Override
    public void run() {
        // タイムアウト
        Logger.error("Recommend", "Update timeout.");
        owner.prefs.putBoolean("updating", false, false);
        owner.prefs.putBoolean("update_failed", true, false);
        owner.prefs.commit();

        // タスクのキャンセル
        if (owner.updateTask != null) {
            owner.updateTask.cancel(true);
            // Clearing the field means the next QueryResultCallback finds no task to cancel.
            owner.updateTask = null;
        }

        // 通知
        if (owner.listener != null) {
            owner.listener.onFailure(RecommendedAppsManager.UpdateListener.REASON_TIMEOUT);
        }
    }
}
