/*
 * Turns an HTTP response carrying a list of agreements into one row of the provider's agreements
 * table. The body is read, parsed into AgreementItem.AgreementList, and only the first agreement,
 * with its term and device, is flattened into columns and inserted. Each failure stage reports
 * through the provider's reportFailure, and a successful insert notifies observers of the request
 * URI.
 */
package jp.co.alvador.trimtab_core.provider;

import android.content.ContentValues;
import android.net.Uri;

import jp.co.alvador.trimtab_core.base.BaseResponseHandler;
import jp.co.alvador.trimtab_core.exceptions.TrimtabCodedException;
import jp.co.alvador.trimtab_core.exceptions.TrimtabWrappedException;
import jp.co.alvador.trimtab_core.provider.model.AgreementItem;
import jp.co.alvador.trimtab_core.provider.model.TermItem;
import jp.co.alvador.trimtab_core.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;

class AgreementsResponseHandler extends BaseResponseHandler {
    /**
     * Provider whose database, notification and failure-reporting methods every step below uses.
     */
    final AgreementsContentProvider agreementsProvider;

    AgreementsResponseHandler(AgreementsContentProvider agreementsContentProvider) {
        this.agreementsProvider = agreementsContentProvider;
    }

    @Override
    public void onResponse(HttpResponse response, HttpUriRequest request, Uri uri) {
        String body;
        try {
            body = readBody(response);
        }
        catch (TrimtabCodedException e) {
            // readBody failed, so the exception's code is reported and no body is attached, since
            // none could be read.
            agreementsProvider.reportFailure(uri, e.getCode(), null);
            return;
        }

        AgreementItem.AgreementList agreementList;
        try {
            agreementList = parseJson(body, AgreementItem.AgreementList.class);
        }
        catch (TrimtabWrappedException e) {
            Logger.error("TrimtabCore.Provider", "Json parse error [" + body + "]", e);
            // The HTTP exchange itself succeeded, so the failure carries status 200 plus the raw
            // body, which sets a content failure apart from a transport one where readBody threw
            // with its own code.
            agreementsProvider.reportFailure(uri, HttpStatus.SC_OK, body);
            return;
        }

        // A null list, a null array and an empty array are all treated as a bad payload.
        if (agreementList == null || agreementList.getAgreements() == null
                || agreementList.getAgreements().isEmpty()) {
            Logger.error("TrimtabCore.Provider", "AgreementArray is NULL");
            agreementsProvider.reportFailure(uri, HttpStatus.SC_OK, body);
            return;
        }

        // Any agreements after the first are ignored.
        AgreementItem agreementItem = agreementList.getAgreements().get(0);
        TermItem termItem = agreementItem.getTerm();

        ContentValues values = new ContentValues();
        values.put("device_id", agreementItem.getDevice().getDeviceId());
        values.put("term_id", termItem.getTermId());
        values.put("term_version", termItem.getVersion());
        values.put("domain", termItem.getDomain());
        values.put("download_path", termItem.getDownloadPath());
        values.put("client_id", termItem.getClientId());
        values.put("agreed_at", agreementItem.getAgreedAt());

        // insert returns -1 when the row is rejected, for example by a table constraint, instead
        // of throwing.
        long rowId = agreementsProvider.database.insert("agreements", null, values);

        if (rowId != -1) {
            agreementsProvider.notifyUriChanged(uri);
        } else {
            Logger.error("TrimtabCore.Provider",
                    "Agreements db constraint failed. (" + values.toString() + ")");
            agreementsProvider.reportFailure(uri, HttpStatus.SC_OK, body);
        }
    }
}
