/*
 * Runs each HTTP request on its own new Thread through a RequestWorker, so provider calls are not
 * blocked by network I/O. Keyed requests are deduplicated: while a key is in pendingRequests, a
 * later startRequest with that key starts nothing. cancelRequest removes the key so that it can be
 * started again. Unkeyed requests always start a new worker and take their handler from the
 * factory.
 */
package jp.co.alvador.trimtab_core.base.rest;

import android.content.ContentProvider;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * REST Content Provider
 */
public abstract class RESTfulContentProvider extends ContentProvider {
	/**
	 * Every access locks on this map, because start and cancel can come from different threads.
	 */
	private Map<String, RequestWorker> pendingRequests = new HashMap<String, RequestWorker>();
	protected ResponseHandlerFactory responseHandlerFactory = null;

	public RESTfulContentProvider() {
		super();
	}

	public RESTfulContentProvider(ResponseHandlerFactory responseHandlerFactory) {
		super();
		this.responseHandlerFactory = responseHandlerFactory;
	}

	protected abstract ResponseHandler createResponseHandler(String key);

	protected DefaultHttpClient createHttpClient() {
		return new DefaultHttpClient();
	}

	/**
	 * This only drops the map entry and does not interrupt a worker that is already running.
	 */
	protected final void cancelRequest(String key) {
		synchronized (pendingRequests) {
			pendingRequests.remove(key);
		}
	}

	protected final void startRequest(String key, Uri uri, HttpUriRequest request) {
		RequestWorker worker;

		// Lookup and insert share one lock, so two callers with the same key cannot both start a
		// worker.
		synchronized (pendingRequests) {
			worker = pendingRequests.get(key);
			if (worker == null) {
				worker = new RequestWorker(key, uri, this, createHttpClient(), request, createResponseHandler(key), getContext());
				pendingRequests.put(key, worker);
				new Thread(worker).start();
			}
		}
	}

	protected final void startUnkeyedRequest(String key, Uri uri, HttpUriRequest request) {
		RequestWorker worker;

		// The key only selects the factory's handler, and the worker gets a null key. This needs
		// the constructor that takes a ResponseHandlerFactory, because the field is otherwise
		// null.
		worker = new RequestWorker(null, uri, this, createHttpClient(), request, responseHandlerFactory.createResponseHandler(key), getContext());
		new Thread(worker).start();
	}
}
