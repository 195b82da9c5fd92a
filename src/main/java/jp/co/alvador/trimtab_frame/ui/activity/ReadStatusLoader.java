package jp.co.alvador.trimtab_frame.ui.activity;

import android.view.View;

import java.util.Map;

import jp.co.alvador.trimtab_frame.task.SetupWaitTask;

/**
 * Waits until the notices have been fetched (every step in the map marked true), then queries the
 * list. When the fetch does not finish in time, the progress goes and the network error shows.
 */
class ReadStatusLoader extends SetupWaitTask {
    private final NoticeListActivity activity;

    ReadStatusLoader(NoticeListActivity activity, Map<Integer, Boolean> readStatuses) {
        super(readStatuses);
        this.activity = activity;
    }

    @Override
    protected void onSetupCompleted() {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.listQueryHandler.startNoticeQuery();
        }
    }

    @Override
    protected void onSetupFailed() {
        activity.progressBar.setVisibility(View.INVISIBLE);
        activity.errorText.setText(activity.resourceAccessor.getIdentifier(
                "menu_news_error_network", "string"));
        activity.errorText.setVisibility(View.VISIBLE);
    }
}
