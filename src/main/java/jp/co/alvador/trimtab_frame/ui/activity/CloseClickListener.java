package jp.co.alvador.trimtab_frame.ui.activity;

import android.view.View;

import jp.co.alvador.trimtab_frame.BaseApplication;

/**
 * Close button of the LINE recommendation dialog: plays "back" and closes it.
 */
class CloseClickListener implements View.OnClickListener {
    private final LineRecommendationActivity activity;

    CloseClickListener(LineRecommendationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ((BaseApplication) activity.getApplication()).getSoundManager().playRawResource("back");
        activity.finish();
    }
}
