/*
 * Replaces the stored list of recommended applications with the list from a server response.
 * onResponse reads the body and parses it into ApplicationItem.ApplicationList. saveApplications
 * then clears the recommended_applications table and inserts one package_name row per item inside
 * a single transaction. Read failures report the error code; parse, missing-array and insert
 * failures report status 200 with the body; success notifies observers of the request URI.
 */
package jp.co.alvador.trimtab_core.provider;

import android.content.ContentValues;
import android.net.Uri;

import java.util.List;

import jp.co.alvador.trimtab_core.base.BaseResponseHandler;
import jp.co.alvador.trimtab_core.exceptions.TrimtabCodedException;
import jp.co.alvador.trimtab_core.exceptions.TrimtabWrappedException;
import jp.co.alvador.trimtab_core.provider.model.ApplicationItem;
import jp.co.alvador.trimtab_core.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;

class ApplicationsResponseHandler extends BaseResponseHandler {
    /**
     * Provider whose database is written and whose URI observers are notified or told of failures.
     */
    final ApplicationsContentProvider applicationsProvider;

    ApplicationsResponseHandler(ApplicationsContentProvider
                                        applicationsContentProvider) {
        this.applicationsProvider = applicationsContentProvider;
    }

    /**
     * Runs in one transaction. If any statement throws or an insert is rejected, endTransaction
     * rolls back and the old list stays. Returns true only when every row was inserted.
     */
    private boolean saveApplications(List<ApplicationItem> applications) {
        applicationsProvider.database.beginTransaction();
        try {
            // Deleting every row first makes the table mirror the response exactly; an empty list
            // commits an empty table.
            applicationsProvider.database.delete("recommended_applications", null, null);
            for (ApplicationItem applicationItem : applications) {
                String packageName = applicationItem.getPackageName();

                // Each item contributes only its package name.
                ContentValues values = new ContentValues();
                values.put("package_name", packageName);
                if (applicationsProvider.database.insert("recommended_applications", null, values) == -1) {
                    return false;
                }
            }
            applicationsProvider.database.setTransactionSuccessful();
        } finally {
            applicationsProvider.database.endTransaction();
        }
        return true;
    }

    @Override
    public void onResponse(HttpResponse response, HttpUriRequest request, Uri uri) {
        String body;
        try {
            body = readBody(response);
        } catch(TrimtabCodedException e) {
            applicationsProvider.reportFailure(uri, e.getCode(), null);
            return;
        }

        ApplicationItem.ApplicationList applicationList;
        try {
            applicationList = parseJson(body, ApplicationItem.ApplicationList.class);
        }
        catch (TrimtabWrappedException e) {
            Logger.error("TrimtabCore.Provider", "Json parse error [" + body + "]", e);
            applicationsProvider.reportFailure(uri, HttpStatus.SC_OK, body);
            return;
        }

        // An empty array passes this check, unlike in the agreements and terms handlers, and so
        // clears the table.
        if (applicationList == null || applicationList.getApplications() == null) {
            Logger.error("TrimtabCore.Provider", "ApplicationArray is NULL");
            applicationsProvider.reportFailure(uri, HttpStatus.SC_OK, body);
            return;
        }

        // Notification happens only after endTransaction has run, so observers re-query committed
        // data.
        boolean result = saveApplications(applicationList.getApplications());
        if (result) {
            applicationsProvider.notifyUriChanged(uri);
        }
        else {
            Logger.error("TrimtabCore.Provider", "Applications db constraint failed.");
            applicationsProvider.reportFailure(uri, HttpStatus.SC_OK, body);
        }
    }
}
