package jp.co.alvador.trimtab_frame.service;

import android.database.Cursor;

import jp.co.alvador.trimtab_core.util.async.callback.QueryCallback;

/**
 * Told when the term archive is downloaded: it is stored and applied, and the service is done.
 */
class TermDownloadCallback implements QueryCallback {
    final TermNotificationService service;
    final String domain;

    TermDownloadCallback(TermNotificationService service, String domain) {
        this.service = service;
        this.domain = domain;
    }

    @Override
    public void onCursorReady(Cursor cursor) {
        if (cursor.getCount() == 0) {
            return;
        }
        service.storeTerm(cursor, domain);
        service.applyStoredTerm();
        service.stopSelf();
    }
}
