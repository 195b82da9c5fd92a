/*
 * Stores the notices from a server response, tagged with the language the request asked for.
 * onResponse reads the body and parses it into NoticeItem.NoticeList. saveNotices then writes one
 * row per notice into the notices table with replace, inside one transaction. The language code
 * comes from the request URI's language_code query parameter, not from the notices. Read failures
 * report the error code; parse, missing-array and write failures report status 200 with the body;
 * success notifies observers of the request URI.
 */
package jp.co.alvador.trimtab_core.provider;

import android.content.ContentValues;
import android.net.Uri;

import java.util.List;

import jp.co.alvador.trimtab_core.base.BaseResponseHandler;
import jp.co.alvador.trimtab_core.exceptions.TrimtabCodedException;
import jp.co.alvador.trimtab_core.exceptions.TrimtabWrappedException;
import jp.co.alvador.trimtab_core.provider.model.NoticeItem;
import jp.co.alvador.trimtab_core.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;

class NoticesResponseHandler extends BaseResponseHandler {
    /**
     * Provider owning the notices database and the URI notifications.
     */
    final NoticesContentProvider noticesProvider;

    NoticesResponseHandler(NoticesContentProvider noticesContentProvider) {
        this.noticesProvider = noticesContentProvider;
    }

    /**
     * Runs in one transaction, so a throwing write rolls back the whole batch. Returns false,
     * rolling back the batch, when a row cannot be written.
     */
    private boolean saveNotices(List<NoticeItem> notices, String languageCode) {
        noticesProvider.database.beginTransaction();
        try {
            for (NoticeItem noticeItem : notices) {
                String targetNoticeId = noticeItem.getNoticeId();

                ContentValues values = new ContentValues();
                values.put("notice_id", targetNoticeId);
                values.put("tag", noticeItem.getTag());
                values.put("noticed_at", noticeItem.getNoticedAt());
                values.put("version", noticeItem.getVersion());
                values.put("title", noticeItem.getTitle());
                // Every row in one batch gets the same language code, and it is null when the URI
                // has no language_code parameter.
                values.put("language_code", languageCode);
                values.put("content_path", noticeItem.getContentPath());

                // replace is insert-or-replace, so a row that clashes with an existing one on a
                // unique key overwrites it instead of failing. Unlike in the applications handler,
                // the table is not cleared first, so notices absent from the response remain.
                if (noticesProvider.database.replace("notices", null, values) == -1) {
                    return false;
                }
            }
            noticesProvider.database.setTransactionSuccessful();
        } finally {
            noticesProvider.database.endTransaction();
        }
        return true;
    }

    @Override
    public void onResponse(HttpResponse response, HttpUriRequest request, Uri uri) {
        String body;
        try {
            body = readBody(response);
        }
        catch (TrimtabCodedException e) {
            noticesProvider.reportFailure(uri, e.getCode(), null);
            return;
        }

        NoticeItem.NoticeList noticeList;
        try {
            noticeList = parseJson(body, NoticeItem.NoticeList.class);
        }
        catch (TrimtabWrappedException e) {
            Logger.error("TrimtabCore.Provider", "Json parse error [" + body + "]", e);
            noticesProvider.reportFailure(uri, HttpStatus.SC_OK, body);
            return;
        }

        // An empty array commits an empty transaction and still notifies observers.
        if (noticeList == null || noticeList.getNotices() == null) {
            Logger.error("TrimtabCore.Provider", "NoticeArray is NULL");
            noticesProvider.reportFailure(uri, HttpStatus.SC_OK, body);
            return;
        }

        boolean result = saveNotices(
                noticeList.getNotices(),
                uri.getQueryParameter("language_code")
        );
        if (result) {
            noticesProvider.notifyUriChanged(uri);
        }
        else {
            Logger.error("TrimtabCore.Provider", "Notices db constraint failed.");
            noticesProvider.reportFailure(uri, HttpStatus.SC_OK, body);
        }
    }
}
