package jp.co.alvador.trimtab_core.base.rest;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import jp.co.alvador.trimtab_core.base.TrimtabCoreContentProvider;
import jp.co.alvador.trimtab_core.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Runs one request on its own thread and hands the response to its handler. A request that fails
 * to complete is recorded as an error of its URI. The key is released when the request ends, so
 * the same request may be started again.
 */
public class RequestWorker implements Runnable {
	private final String key;
	private final Uri uri;
	private final RESTfulContentProvider provider;
	private final DefaultHttpClient client;
	private final HttpUriRequest request;
	private final ResponseHandler handler;
	private final Context context;

	public RequestWorker(String key, Uri uri, RESTfulContentProvider provider, DefaultHttpClient client,
			HttpUriRequest request, ResponseHandler handler, Context context) {
		this.key = key;
		this.uri = uri;
		this.provider = provider;
		this.client = client;
		this.request = request;
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			HttpResponse response = client.execute(request);
			handler.onResponse(response, request, uri);
		} catch (IOException e) {
			Logger.error("TrimtabCore.Provider", "Request failed: " + request.getURI().getPath(), e);
			TrimtabCoreContentProvider.recordFailure(uri, context);
		} finally {
			if (key != null) {
				provider.cancelRequest(key);
			}
			client.getConnectionManager().shutdown();
		}
	}
}
