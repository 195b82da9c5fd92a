package jp.co.alvador.trimtab_frame.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import jp.co.alvador.trimtab_frame.loader.ContentUpdater;

/**
 * Puts the chart rows, ordered by point, on the uninstall list each time the chart is stored, and
 * the stored rows as they are when the request fails. The first rows end the character's loading
 * animation and let the list slide in.
 */
class ListLoader extends ContentUpdater {
    private final UninstallActivity activity;

    ListLoader(UninstallActivity activity, Context context, boolean reverse) {
        super(context, reverse);
        this.activity = activity;
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        showRows(cursor);
    }

    @Override
    public void onLoadFailed(Cursor cursor, int errorCode) {
        showRows(cursor);
    }

    private void showRows(Cursor cursor) {
        ListAdapter adapter = activity.listView.getAdapter();
        if (adapter == null) {
            activity.listView.setAdapter(new UninstallListAdapter(activity, cursor));
        } else {
            ((BaseAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter())
                    .notifyDataSetChanged();
        }
        activity.characterController.finishLoading();
        activity.characterController.resetImage();
        activity.slideShown = true;
        activity.updateListVisibility();
    }
}
