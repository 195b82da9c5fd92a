package jp.co.alvador.trimtab_frame.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a grid cell: a function opens its dialog or screen, an app cell opens its store page,
 * a padding cell does nothing. The context is the grid's, the activity, so screens start from it.
 */
class MenuItemClickListener implements AdapterView.OnItemClickListener {
    private final Menu menu;

    MenuItemClickListener(Menu menu) {
        this.menu = menu;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Menu.MenuAdapter adapter = (Menu.MenuAdapter) parent.getAdapter();
        String name = adapter.getItem(position).toString();
        Context context = parent.getContext();

        if (adapter.isFunctionPosition(position)) {
            playForward();
            // The item's new badge goes once the item has been opened; the notice list sets it
            // again while unread notices remain.
            int labelId = menu.resources.getStringId("menu_item_" + name);
            if (labelId != 0) {
                Menu.clearNewBadge(context, labelId);
            }
            menu.onMenuItemSelected(context, name);
            menu.refresh();
        } else if (adapter.isAppPosition(position)) {
            playForward();
            menu.openAppPage(context, name);
        }
    }

    private void playForward() {
        if (menu.soundManager != null) {
            menu.soundManager.playRawResource("forward");
        }
    }
}
