package jp.co.alvador.trimtab_frame.ui.widget;

import android.view.View;
import android.widget.ImageView;

/**
 * When the menu has closed: the overlay goes, the up arrow gives way to the down arrow, and the
 * home screen is tracked again.
 */
class MenuDrawerCloseListener implements MultiDirectionSlidingDrawer.OnDrawerCloseListener {
    private final Menu menu;
    private final View overlay;
    private final ImageView hiddenArrow;
    private final ImageView shownArrow;

    MenuDrawerCloseListener(Menu menu, View overlay, ImageView hiddenArrow, ImageView shownArrow) {
        this.menu = menu;
        this.overlay = overlay;
        this.hiddenArrow = hiddenArrow;
        this.shownArrow = shownArrow;
    }

    @Override
    public void onDrawerClosed() {
        overlay.setVisibility(View.GONE);
        hiddenArrow.setVisibility(View.GONE);
        shownArrow.setVisibility(View.VISIBLE);
        menu.trackHomeScreen();
    }
}
