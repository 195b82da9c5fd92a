package jp.co.alvador.trimtab_frame.ui.activity;

import android.content.DialogInterface;

import jp.co.alvador.trimtab_frame.ui.base.BaseDialog;

/**
 * When an application's detail closes with delete chosen, asks the system to uninstall it.
 */
class DetailDismissListener implements DialogInterface.OnDismissListener {
    private final UninstallActivity activity;
    private final long rowId;

    DetailDismissListener(UninstallActivity activity, long rowId) {
        this.activity = activity;
        this.rowId = rowId;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (((BaseDialog) dialog).isActionSelected()) {
            activity.launchUninstallIntent(rowId);
        }
    }
}
