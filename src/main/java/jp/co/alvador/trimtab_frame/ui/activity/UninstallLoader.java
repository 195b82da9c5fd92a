package jp.co.alvador.trimtab_frame.ui.activity;

import android.content.Context;
import android.database.Cursor;

import jp.co.alvador.trimtab_frame.loader.TermsQueryLoader;

/**
 * Follows the uninstall screen's chart request: a stored chart hides the error view (or shows a
 * pending update); a failed request shows its offline or recalculate state.
 */
class UninstallLoader extends TermsQueryLoader {
    private final UninstallActivity activity;

    UninstallLoader(UninstallActivity activity, Context context, Context loaderContext) {
        super(loaderContext);
        this.activity = activity;
    }

    @Override
    public void onLoadFinished(Cursor cursor) {
        activity.notificationView.updateVisibility();
    }

    @Override
    public void onLoadFailed(Cursor cursor, int errorCode) {
        activity.notificationView.refresh();
    }
}
