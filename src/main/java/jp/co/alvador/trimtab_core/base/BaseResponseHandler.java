package jp.co.alvador.trimtab_core.base;

import java.io.IOException;

import jp.co.alvador.trimtab_core.base.rest.ResponseHandler;
import jp.co.alvador.trimtab_core.exceptions.TrimtabCodedException;
import jp.co.alvador.trimtab_core.exceptions.TrimtabWrappedException;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * Base of the JSON response handlers: only a 200 body is read, and it is parsed with Gson.
 */
public abstract class BaseResponseHandler implements ResponseHandler {
	private static final Gson gson = new Gson();

	/**
	 * A status other than 200 throws with the status as code; an unreadable body throws with the
	 * code null.
	 */
	protected final String readBody(HttpResponse response) throws TrimtabCodedException {
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != HttpStatus.SC_OK) {
			throw new TrimtabCodedException("Unexpected status " + statusCode, statusCode);
		}
		try {
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			throw new TrimtabCodedException("Could not read the body: " + e.getMessage(), null);
		}
	}

	protected final <T> T parseJson(String body, Class<T> type) throws TrimtabWrappedException {
		try {
			return gson.fromJson(body, type);
		} catch (JsonParseException e) {
			throw new TrimtabWrappedException(e);
		}
	}
}
