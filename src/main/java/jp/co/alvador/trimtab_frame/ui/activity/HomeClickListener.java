package jp.co.alvador.trimtab_frame.ui.activity;

import android.app.Activity;
import android.view.View;

import jp.co.alvador.trimtab_frame.BaseApplication;

/**
 * Home button of the task kill and uninstall screens, back button of the theme setting screen
 * and close button of the LINE recommendation dialog: plays "back" and closes the screen.
 */
class HomeClickListener implements View.OnClickListener {
    private final Activity activity;

    HomeClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ((BaseApplication) activity.getApplication()).getSoundManager().playRawResource("back");
        activity.finish();
    }
}
