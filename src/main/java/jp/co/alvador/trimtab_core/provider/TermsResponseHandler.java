/*
 * Saves the first term from a terms response as a row of the terms table. The body is read, parsed
 * into TermItem.TermList and checked for a non-empty array; then the term id, domain, download
 * path and version are inserted. Read failures report the error code, other failures report status
 * 200 with the body, and a successful insert notifies observers of the request URI.
 */
package jp.co.alvador.trimtab_core.provider;

import android.content.ContentValues;
import android.net.Uri;

import jp.co.alvador.trimtab_core.base.BaseResponseHandler;
import jp.co.alvador.trimtab_core.exceptions.TrimtabCodedException;
import jp.co.alvador.trimtab_core.exceptions.TrimtabWrappedException;
import jp.co.alvador.trimtab_core.provider.model.TermItem;
import jp.co.alvador.trimtab_core.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;

class TermsResponseHandler extends BaseResponseHandler {
    final TermsContentProvider termsProvider;

    TermsResponseHandler(TermsContentProvider provider) {
        this.termsProvider = provider;
    }

    @Override
    public void onResponse(HttpResponse response, HttpUriRequest request, Uri uri) {
        String body;
        try {
            body = readBody(response);
        }
        catch (TrimtabCodedException e) {
            termsProvider.reportFailure(uri, e.getCode(), null);
            return;
        }

        TermItem.TermList termList;
        try {
            termList = parseJson(body, TermItem.TermList.class);
        }
        catch (TrimtabWrappedException e) {
            Logger.error("TrimtabCore.Provider", "Json parse error [" + body + "]", e);
            termsProvider.reportFailure(uri, HttpStatus.SC_OK, body);
            return;
        }

        // An empty array counts as a failure here, since there is no first term to store.
        if (termList == null || termList.getTerms() == null || termList.getTerms().isEmpty()) {
            Logger.error("TrimtabCore.Provider", "TermArray is NULL");
            termsProvider.reportFailure(uri, HttpStatus.SC_OK, body);
            return;
        }

        TermItem termItem = termList.getTerms().get(0);

        ContentValues values = new ContentValues();
        values.put("term_id", termItem.getTermId());
        values.put("domain", termItem.getDomain());
        values.put("download_path", termItem.getDownloadPath());
        values.put("version", termItem.getVersion());

        // This is a plain insert, so a row the table's constraints reject returns -1 rather than
        // replacing the stored term.
        long rowId = termsProvider.database.insert("terms", null, values);

        if (rowId != -1) {
            termsProvider.notifyUriChanged(uri);
        } else {
            // The values are logged to show which term was rejected.
            Logger.error("TrimtabCore.Provider",
                    "Terms db constraint failed. (" + values.toString() + ")");
            termsProvider.reportFailure(uri, HttpStatus.SC_OK, body);
        }
    }
}
