package jp.co.alvador.trimtab_frame.ui.widget;

import android.view.View;
import android.widget.ImageView;

/**
 * When the menu has opened: the overlay over the screen shows (a tap on it closes the menu), the
 * down arrow gives way to the up arrow, and the menu screen is tracked.
 */
class MenuDrawerOpenListener implements MultiDirectionSlidingDrawer.OnDrawerOpenListener {
    private final Menu menu;
    private final View overlay;
    private final ImageView hiddenArrow;
    private final ImageView shownArrow;

    MenuDrawerOpenListener(Menu menu, View overlay, ImageView hiddenArrow, ImageView shownArrow) {
        this.menu = menu;
        this.overlay = overlay;
        this.hiddenArrow = hiddenArrow;
        this.shownArrow = shownArrow;
    }

    @Override
    public void onDrawerOpened() {
        overlay.setVisibility(View.VISIBLE);
        hiddenArrow.setVisibility(View.GONE);
        shownArrow.setVisibility(View.VISIBLE);
        menu.trackMenuScreen();
    }
}
