/*
 * Click listener that holds one fixed analytics event and, on every click of its view, passes the
 * same category, action, label and value to AnalyticsFacade.trackEventWithValue, which queues it
 * for the tracker thread.
 */
package jp.co.alvador.trimtab_frame.analytics;

import android.content.Context;
import android.view.View;

final class ClickTrackingListener implements View.OnClickListener {
    final Context context;
    final String category;
    final String action;
    final String label;
    final int value;

    ClickTrackingListener(Context context, String category, String action, String label, int value) {
        this.context = context;
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }

    @Override
    public void onClick(View v) {
        AnalyticsFacade.trackEventWithValue(this.context, this.category, action, label, value);
    }
}
