/*
 * Takes the finished recommendation query cursor and starts a fresh UpdateTask on it, first
 * cancelling any task still running.
 */
package jp.co.alvador.trimtab_frame.util;

import android.database.Cursor;

import jp.co.alvador.trimtab_core.util.Logger;
import jp.co.alvador.trimtab_core.util.query.QueryRequest;

class QueryResultCallback implements QueryRequest.Callback {
    final RecommendedAppsManager owner;

    QueryResultCallback(RecommendedAppsManager recommendedAppsManager) {
        owner = recommendedAppsManager;
    }

    @Override
    public void onCompleted(Cursor data) {
        Logger.debug("Recommend", "request completed");
        // 結果をもとに処理開始
        if (owner.updateTask != null && !owner.updateTask.isCancelled()) {
            // The older task stops at its next per-row cancel check, instead of continuing to fill
            // the numbered slots alongside the new one.
            owner.updateTask.cancel(true);
        }
        owner.updateTask = owner.new UpdateTask();
        owner.updateTask.execute(data);
    }
}
