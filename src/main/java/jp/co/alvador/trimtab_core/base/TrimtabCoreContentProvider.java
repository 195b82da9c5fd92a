/*
 * Builds Apache HTTP requests for a REST content provider from an API path plus query parameters
 * read off the content Uri, and records requests that failed. One private builder does the work
 * for every public helper. The host comes from the "domain" parameter or the configured API host,
 * and OAuth consumer credentials are added when both key and secret are present. The helpers fix
 * the HTTP method as GET or POST, or take it from the caller. A failure is logged with its query
 * removed and inserted as a row into an error Uri from ErrorUrisContentProvider.
 */
package jp.co.alvador.trimtab_core.base;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.Map;

import jp.co.alvador.trimtab_core.ApiConstants;
import jp.co.alvador.trimtab_core.base.rest.RESTfulContentProvider;
import jp.co.alvador.trimtab_core.base.rest.ResponseHandlerFactory;
import jp.co.alvador.trimtab_core.http.HttpClientProvider;
import jp.co.alvador.trimtab_core.provider.ErrorUrisContentProvider;
import jp.co.alvador.trimtab_core.util.Logger;
import jp.co.alvador.trimtab_core.util.RequestBuilder;
import jp.co.alvador.trimtab_core.util.RequestBuilder.HttpMethod;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class TrimtabCoreContentProvider extends RESTfulContentProvider {
	private static final String scheme = ApiConstants.API_SCHEME;

	public TrimtabCoreContentProvider() {
		super();
	}

	public TrimtabCoreContentProvider(ResponseHandlerFactory rhf) {
		super(rhf);
	}

	protected static String qualifyWithPackage(Context context, String component) {
		return context.getPackageName() + "." + component;
	}

	private HttpUriRequest buildRequest(String path, Uri uri, HttpMethod method, Map<String, String> params, String body) {
		String secret = uri.getQueryParameter("secret");
		String key = uri.getQueryParameter("key");
		String domain = uri.getQueryParameter("domain");
		String host = (domain == null) ? ApiConstants.API_HOST : domain;
		String url = scheme + "://" + host + path;
		RequestBuilder builder = new RequestBuilder().setMethod(method).setUrl(url);

		// If both key and secret are present, the request is signed. If neither is present, it is
		// sent unsigned. If only one is present, the method throws before any request is built.
		if (secret != null && key != null) {
			builder.setConsumer(key, secret);
		}
		else if (secret != null || key != null) {
			throw new InvalidParameterException("oauth key or secret not found.");
		}
		if (body != null) {
			builder.setBody(body);
		}
		if (params != null) {
			builder.setQueryParams(params);
		}

		return builder.buildRequest();
	}

	private static void logAndStoreFailure(Uri uri, int statusCode, String body, Context context) {
		// The query may carry the OAuth key and secret, so it is left out of the log
		Logger.error("TrimtabCore.Provider", "Failed request with " + uri.buildUpon().clearQuery().build().toString() + ".");

		// The insert target is derived from the failed uri, while the full uri, including its
		// query, goes into the row's "uri" column.
		Uri errorUri = ErrorUrisContentProvider.getUriByHash(context, uri);
		ContentValues values = new ContentValues();
		values.put("uri", uri.toString());
		values.put("timestamp", new Date().getTime());

		// Body and status are stored only when both are known, so recordFailure, which passes 0
		// and null, stores just the uri and a millisecond timestamp.
		if (statusCode > 0 && body != null) {
			values.put("body", body);
			values.put("status_code", statusCode);
			Logger.debug("TrimtabCore.Provider", String.format("Status code is %s, response body is [%s].", String.valueOf(statusCode), body));
		}
		context.getContentResolver().insert(errorUri, values);
	}

	/**
	 * Being static, this can be called with any Context and without a provider instance.
	 */
	public static void recordFailure(Uri uri, Context context) {
		logAndStoreFailure(uri, 0, null, context);
	}

	protected final HttpUriRequest createRequest(String path, Uri uri) {
		return buildRequest(path, uri, HttpMethod.GET, null, null);
	}

	/**
	 * bp.getBody() is called at once, and a null result leaves the request without a body.
	 */
	protected final HttpUriRequest createRequestWithBodyAndType(String path, Uri uri, HttpMethod method, BodyProvider bp) {
		return buildRequest(path, uri, method, null, bp.getBody());
	}

	protected final HttpUriRequest createRequestWithParams(String path, Uri uri, Map<String, String> params) {
		return buildRequest(path, uri, HttpMethod.GET, params, null);
	}

	protected final HttpUriRequest createRequestWithBody(String path, Uri uri, BodyProvider bp) {
		return buildRequest(path, uri, HttpMethod.POST, null, bp.getBody());
	}

	@Override
	protected final DefaultHttpClient createHttpClient() {
		// Clients come from the shared HttpClientProvider with this provider's context, and final
		// stops subclasses from replacing the base DefaultHttpClient.
		return HttpClientProvider.getInstance().createClient(getContext());
	}

	/**
	 * コンテントに更新があった時に呼び出すメソッド
	 * 
	 * 呼び出し方:
	 * getContext().getContentResolver().notifyChange(Uri, null);
	 * 
	 * @param uri
	 */
	public final void notifyUriChanged(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	/**
	 * This is the instance form of recordFailure, using the provider's own context.
	 */
	public final void reportFailure(Uri uri, int statusCode, String body) {
		logAndStoreFailure(uri, statusCode, body, getContext());
	}
}
