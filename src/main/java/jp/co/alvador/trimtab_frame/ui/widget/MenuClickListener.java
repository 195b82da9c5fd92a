package jp.co.alvador.trimtab_frame.ui.widget;

import android.view.View;

/**
 * A tap on the overlay outside the open menu closes the menu.
 */
class MenuClickListener implements View.OnClickListener {
    private final Menu menu;

    MenuClickListener(Menu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        if (menu.isOpened()) {
            menu.animateClose();
        }
    }
}
