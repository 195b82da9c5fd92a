package jp.co.alvador.trimtab_frame.ui.activity;

import android.content.Context;
import android.database.Cursor;

import jp.co.alvador.trimtab_frame.content.ContentLoader;

/**
 * Fetches the notices from the server into the provider. Once they are stored or refused, the setup
 * step of the list is marked done, and ReadStatusLoader goes on to query the list.
 */
class NoticeLoader extends ContentLoader {
    private static final int SETUP_KEY = 0;
    private final NoticeListActivity activity;

    NoticeLoader(NoticeListActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onChange(Cursor cursor) {
        activity.readStatuses.put(SETUP_KEY, true);
    }

    /**
     * The fetch was refused: the wait ends at once, and the stored notices are listed, or the
     * network error when none are stored.
     */
    @Override
    public void onError(Cursor cursor, int errorCode) {
        activity.fetchFailed = true;
        activity.readStatuses.put(SETUP_KEY, true);
    }

    /**
     * The list is closing: the wait for the fetch ends as well, so it does not hold the task queue;
     * ReadStatusLoader queries nothing for a closed list.
     */
    @Override
    public void cancel() {
        super.cancel();
        activity.readStatuses.put(SETUP_KEY, true);
    }
}
