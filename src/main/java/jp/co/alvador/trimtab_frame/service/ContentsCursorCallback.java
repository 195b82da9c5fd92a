package jp.co.alvador.trimtab_frame.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import jp.co.alvador.trimtab_core.util.Logger;
import jp.co.alvador.trimtab_frame.loader.TermsQueryLoader;

/**
 * Watches the term contents download: once it watches, the accepted-term check may run (status
 * 18); a failed download ends the service until its next alarm.
 */
class ContentsCursorCallback extends TermsQueryLoader {
    final TermNotificationService service;

    ContentsCursorCallback(TermNotificationService service, Context context) {
        super(context);
        this.service = service;
    }

    @Override
    public void start(Uri uri) {
        super.start(uri);
        service.statusMap.put(TermNotificationService.NOTICE_QUERY_TOKEN, true);
    }

    @Override
    public void onLoadFailed(Cursor cursor, int errorCode) {
        Logger.error("TermNotificationService", "Term contents download failed: " + errorCode);
        service.stopSelf();
    }
}
