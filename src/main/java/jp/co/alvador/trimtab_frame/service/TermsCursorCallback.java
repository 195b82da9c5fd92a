package jp.co.alvador.trimtab_frame.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import jp.co.alvador.trimtab_core.util.Logger;
import jp.co.alvador.trimtab_frame.loader.TermsQueryLoader;

/**
 * Watches the terms query: once it watches, the accepted-term check may run (status 17); a
 * failed terms request ends the service until its next alarm.
 */
class TermsCursorCallback extends TermsQueryLoader {
    final TermNotificationService service;

    TermsCursorCallback(TermNotificationService service, Context context) {
        super(context);
        this.service = service;
    }

    @Override
    public void start(Uri uri) {
        super.start(uri);
        service.statusMap.put(TermNotificationService.ACCEPT_QUERY_TOKEN, true);
    }

    @Override
    public void onLoadFailed(Cursor cursor, int errorCode) {
        Logger.error("TermNotificationService", "Terms request failed: " + errorCode);
        service.stopSelf();
    }
}
