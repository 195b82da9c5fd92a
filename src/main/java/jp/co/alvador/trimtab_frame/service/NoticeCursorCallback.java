package jp.co.alvador.trimtab_frame.service;

import android.content.Context;
import android.database.Cursor;

import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_core.util.async.callback.QueryCallback;
import jp.co.alvador.trimtab_frame.util.AppVersion;

/**
 * Stores the version of the server's latest version notice as the latest version code, which
 * NotificationView compares with the installed one; then the update check is done.
 */
class NoticeCursorCallback implements QueryCallback {
    final UpdateCheckerService service;
    final Context context;

    NoticeCursorCallback(UpdateCheckerService service, Context context) {
        this.service = service;
        this.context = context;
    }

    @Override
    public void onCursorReady(Cursor cursor) {
        if (cursor.moveToFirst()) {
            String version = cursor.getString(cursor.getColumnIndex("version"));
            if (version != null) {
                PreferenceStore.getDefault(context).putIntAndCommit(
                        "PREFKEY_VALUE_LATEST_VERSION_CODE", AppVersion.parseVersion(version));
            }
        }
        service.stopSelf();
    }
}
