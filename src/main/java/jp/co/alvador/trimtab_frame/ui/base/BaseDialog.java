package jp.co.alvador.trimtab_frame.ui.base;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog that can close with its action chosen: a dismiss listener reads isActionSelected to
 * tell that from a plain close.
 */
public class BaseDialog extends Dialog {
    private boolean actionSelected;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    public boolean isActionSelected() {
        return actionSelected;
    }

    /**
     * Closes the dialog with its action chosen.
     */
    protected void selectAction() {
        actionSelected = true;
        dismiss();
    }
}
