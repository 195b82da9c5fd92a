package jp.co.alvador.trimtab_frame.service;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import jp.co.alvador.trimtab_core.util.async.callback.QueryCallback;
import jp.co.alvador.trimtab_frame.util.AppVersion;

/**
 * Told when the server's latest term is stored: a term newer than the stored one is downloaded
 * from the domain it names; otherwise the service is done.
 */
class AcceptedTermCallback implements QueryCallback {
    final TermNotificationService.TermsQueryHandler handler;

    AcceptedTermCallback(TermNotificationService.TermsQueryHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCursorReady(Cursor cursor) {
        if (!cursor.moveToFirst()) {
            return;
        }
        TermNotificationService service = handler.service;
        Context context = service.getApplicationContext();
        String version = cursor.getString(cursor.getColumnIndex("version"));
        String domain = cursor.getString(cursor.getColumnIndex("domain"));
        String downloadPath = cursor.getString(cursor.getColumnIndex("download_path"));

        String storedVersion = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("PREFKEY_VALUE_LATEST_STORED_TERM_VERISON", null);
        if (storedVersion == null || AppVersion.compareVersions(version, storedVersion) > 0) {
            service.downloadTerms(context, domain, downloadPath);
        } else {
            service.stopSelf();
        }
    }
}
