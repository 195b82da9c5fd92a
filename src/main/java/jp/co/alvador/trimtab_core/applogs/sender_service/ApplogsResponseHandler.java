/*
 * Handles the server's reply to an applog upload. On HTTP 200 it deletes the logs marked as sent
 * in LogStorage. Any other status only logs an error and deletes nothing.
 */
package jp.co.alvador.trimtab_core.applogs.sender_service;

import jp.co.alvador.trimtab_core.applogs.storage.LogStorage;
import jp.co.alvador.trimtab_core.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ResponseHandler;

class ApplogsResponseHandler implements ResponseHandler<String> {
    final ApplogsSenderService service;
    
    ApplogsResponseHandler(ApplogsSenderService service){
        this.service = service;
    }

    public String processResponse(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();

        if (statusCode == HttpStatus.SC_OK) {
            // success
            // delete sent applog data
            LogStorage storage = LogStorage.getInstance();
            // The owning service is passed as the context for deletion, which is why the handler
            // keeps a reference to it.
            storage.deleteSent(service);
            Logger.debug("TrimtabCore.Applogs",
                    "Sucess to send applogs.");
        } else {
            // failed
            Logger.error("TrimtabCore.Applogs",
                    "Failed to send applogs.");
        }

        // The response body is never read, and the result is always null. handleResponse only
        // delegates to this method.
        return null;
    }

    @Override
    public String handleResponse(HttpResponse response) {
        return processResponse(response);
    }
}
