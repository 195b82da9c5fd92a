package jp.co.alvador.trimtab_frame.ui.activity;

import android.view.View;

/**
 * Send button of the LINE recommendation dialog: hands the recommendation to LINE. The dialog
 * closes when LINE returns.
 */
class SendClickListener implements View.OnClickListener {
    private final LineRecommendationActivity activity;

    SendClickListener(LineRecommendationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.shareRecommendation();
    }
}
