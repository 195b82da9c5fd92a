/*
 * Hands the manager's setupStates map to its superclass. When setup completes, it queries the
 * recommendation URI with the accepted terms domain and the stored key and secret, then passes the
 * cursor to QueryHelper together with a QueryResultCallback. When setup fails, it marks the update
 * failed, removes the timeout and reports REASON_TIMEOUT.
 */
package jp.co.alvador.trimtab_frame.util;

import android.database.Cursor;
import android.net.Uri;

import java.util.Map;

import jp.co.alvador.trimtab_core.util.Logger;
import jp.co.alvador.trimtab_core.util.UriBuilder;
import jp.co.alvador.trimtab_core.util.UserStore;
import jp.co.alvador.trimtab_core.util.query.QueryRequest;
import jp.co.alvador.trimtab_frame.task.SetupWaitTask;

/**
 * Callback for setup.
 *
 */
class RecommendQueryTask extends SetupWaitTask {
    final RecommendedAppsManager owner;

    RecommendQueryTask(RecommendedAppsManager recommendedAppsManager, Map map) {
        super(map);
        owner = recommendedAppsManager;
    }

    @Override
    protected void onSetupCompleted() {
        // 認証情報の取得
        String domain = TermsHelper.getAcceptedTermDomain(owner.context);
        String apiKey = UserStore.getKey(owner.context);
        String apiSecret = UserStore.getSecret(owner.context);
        // URI生成
        Uri uri = new UriBuilder(owner.getContentUri()).setDomain(domain)
                .setKeySecret(apiKey, apiSecret).build();
        // Runs with no projection, selection or sort order, so the provider decides the columns;
        // UpdateTask later reads package_name from this cursor.
        Cursor cursor = owner.context.getContentResolver().query(uri, null,
                null, null, null);
        // コールバック生成
        QueryRequest.Callback callback = owner
                .createQueryCallback();
        owner.queryHelper
                .observe(1, cursor, callback, true);
    }

    @Override
    protected void onSetupFailed() {
        Logger.debug("Recommend", "Setup failed.");
        // Same failure bookkeeping as RecommendLoaderCallback.onLoadFailed, with literals equal to
        // the manager's private keys.
        owner.prefs.putBoolean("updating", false, false);
        owner.prefs.putBoolean("update_failed", true, false);
        owner.prefs.commit();
        owner.handler.removeCallbacks(owner.timeoutTask);
        if (owner.listener != null) {
            owner.listener.onFailure(RecommendedAppsManager.UpdateListener.REASON_TIMEOUT);
        }
    }
}
