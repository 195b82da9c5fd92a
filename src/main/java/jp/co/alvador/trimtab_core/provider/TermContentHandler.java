/*
 * Finishes a downloaded term document. The file-caching base handler runs first, and on a 200
 * response a term_contents row links the request's download_path to the cached file's path.
 * Non-200 responses are recorded through TrimtabCoreContentProvider.recordFailure; a rejected
 * insert is reported through the provider's reportFailure with no body.
 */
package jp.co.alvador.trimtab_core.provider;

import android.content.ContentValues;
import android.net.Uri;

import java.io.IOException;

import jp.co.alvador.trimtab_core.base.TrimtabCoreContentProvider;
import jp.co.alvador.trimtab_core.base.handler.FileCachingResponseHandler;
import jp.co.alvador.trimtab_core.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;

class TermContentHandler extends FileCachingResponseHandler {
    final TermContentsHandlerFactory handlerFactory;
    final String fileName;

    TermContentHandler(TermContentsHandlerFactory factory,
                       String cachePath, String cacheKey, String fileName) {
        super(cachePath, cacheKey);
        this.handlerFactory = factory;
        this.fileName = fileName;
    }

    @Override
    public void onResponse(HttpResponse response, HttpUriRequest request, Uri uri)
            throws IOException {
        // The base class handles the response before the status is checked here, so it runs even
        // for non-200 replies.
        super.onResponse(response, request, uri);

        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            TrimtabCoreContentProvider.recordFailure(uri, handlerFactory.termContentsProvider.getContext());
            return;
        }

        // The download path comes from the request URI's query, not from the response.
        String downloadPath = uri.getQueryParameter("download_path");

        ContentValues values = new ContentValues();
        values.put("download_path", downloadPath);
        // The stored path joins the provider's cache directory and this handler's file name; for
        // example, cache path /c and file name k give /c/k.
        values.put("_data", handlerFactory.termContentsProvider.cachePath + "/" + fileName);
        long rowId = handlerFactory.termContentsProvider.database.insert(
                "term_contents", null, values);

        if (rowId != -1) {
            handlerFactory.termContentsProvider.notifyUriChanged(uri);
        }
        else {
            Logger.error("TrimtabCore.Provider", "TermContents db constraint failed.");
            handlerFactory.termContentsProvider.reportFailure(uri, HttpStatus.SC_OK, null);
        }
    }
}
