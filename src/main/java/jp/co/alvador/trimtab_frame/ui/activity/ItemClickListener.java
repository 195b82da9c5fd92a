package jp.co.alvador.trimtab_frame.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A tap on a notice row goes to NoticeListActivity.onItemClick.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    private final NoticeListActivity activity;

    ItemClickListener(NoticeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onItemClick((ListView) parent, view, position, id);
    }
}
