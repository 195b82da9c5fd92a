package jp.co.alvador.trimtab_frame.ui.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a theme cell: the cells' checks are updated as CheckableClickListener does (a tap on
 * the checked cell changes nothing), then the theme setting screen applies the tapped theme.
 */
class ThemeItemClickListener extends ThemeSettingActivity.CheckableClickListener {
    private final ThemeSettingActivity activity;

    ThemeItemClickListener(ThemeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        activity.onThemeSelected(parent, view, position, id);
    }
}
