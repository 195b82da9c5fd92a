/*
 * Applies chart statistics from a server response to rows of the charts table. onResponse reads
 * the body, parses it into ChartItem.ChartList and hands the list to saveCharts. saveCharts
 * updates launch frequency, battery saving, popularity and application size for each package
 * inside one transaction. Failures are reported to the provider as in the other handlers here, and
 * observers of the request URI are notified after the save.
 */
package jp.co.alvador.trimtab_core.provider;

import android.content.ContentValues;
import android.net.Uri;

import java.util.List;

import jp.co.alvador.trimtab_core.base.BaseResponseHandler;
import jp.co.alvador.trimtab_core.exceptions.TrimtabCodedException;
import jp.co.alvador.trimtab_core.exceptions.TrimtabWrappedException;
import jp.co.alvador.trimtab_core.provider.model.ChartItem;
import jp.co.alvador.trimtab_core.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;

class ChartsResponseHandler extends BaseResponseHandler {
    final ChartsContentProvider chartsProvider;

    ChartsResponseHandler(ChartsContentProvider provider) {
        this.chartsProvider = provider;
    }

    /**
     * Updates rows by package_name only; a chart for a package with no existing row matches
     * nothing, and no row is created. Returns true once the transaction commits; an exception
     * thrown inside rolls the batch back through endTransaction and propagates.
     */
    private boolean saveCharts(List<ChartItem> charts) {
        chartsProvider.database.beginTransaction();
        try {
            for (ChartItem chartItem : charts) {
                // The key comes from the nested application item, not from the chart itself.
                String packageName = chartItem.getApplication().getPackageName();

                ContentValues values = new ContentValues();
                values.put("package_name", packageName);
                values.put("launch_frequency", chartItem.getLaunchFrequency());
                values.put("battery_saving", chartItem.getBatterySaving());
                values.put("popularity", chartItem.getPopularity());
                values.put("application_size", chartItem.getApplicationSize());
                // The package name is bound as a selection argument, so it is never spliced into
                // the SQL text.
                chartsProvider.database.update("charts", values, "package_name = ?",
                        new String[]{packageName});
            }
            chartsProvider.database.setTransactionSuccessful();
        } finally {
            chartsProvider.database.endTransaction();
        }
        return true;
    }

    @Override
    public void onResponse(HttpResponse response, HttpUriRequest request, Uri uri) {
        String body;
        try {
            body = readBody(response);
        } catch(TrimtabCodedException e) {
            chartsProvider.reportFailure(uri, e.getCode(), null);
            return;
        }

        ChartItem.ChartList chartList;
        try {
            chartList = parseJson(body, ChartItem.ChartList.class);
        }
        catch (TrimtabWrappedException e) {
            Logger.error("TrimtabCore.Provider", "Json parse error [" + body + "]", e);
            chartsProvider.reportFailure(uri, HttpStatus.SC_OK, body);
            return;
        }

        // An empty array passes and leaves the table as it was.
        if (chartList == null || chartList.getCharts() == null) {
            Logger.error("TrimtabCore.Provider", "ChartArray is NULL");
            chartsProvider.reportFailure(uri, HttpStatus.SC_OK, body);
            return;
        }

        boolean result = saveCharts(chartList.getCharts());
        if (result) {
            chartsProvider.notifyUriChanged(uri);
        } else {
            Logger.error("TrimtabCore.Provider", "Charts db constraint failed.");
            chartsProvider.reportFailure(uri, HttpStatus.SC_OK, body);
        }
    }
}
