package jp.co.alvador.trimtab_frame.ui.activity;

import android.view.View;

import jp.co.alvador.trimtab_frame.BaseApplication;

/**
 * The back button of the theme setting screen: plays "back" and closes the screen.
 */
class ThemeSettingBackClickListener implements View.OnClickListener {
    private final ThemeSettingActivity activity;

    ThemeSettingBackClickListener(ThemeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ((BaseApplication) activity.getApplication()).getSoundManager().playRawResource("back");
        activity.finish();
    }
}
