package jp.co.alvador.trimtab_core.base.handler;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.co.alvador.trimtab_core.base.rest.ResponseHandler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Saves the body of a successful response as the file cachePath/cacheKey.
 */
public class FileCachingResponseHandler implements ResponseHandler {
	protected final String cachePath;
	protected final String cacheKey;

	public FileCachingResponseHandler(String cachePath, String cacheKey) {
		this.cachePath = cachePath;
		this.cacheKey = cacheKey;
	}

	@Override
	public void onResponse(HttpResponse response, HttpUriRequest request, Uri uri) throws IOException {
		HttpEntity entity = response.getEntity();
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
			return;
		}
		File dir = new File(cachePath);
		dir.mkdirs();
		OutputStream out = new FileOutputStream(new File(dir, cacheKey));
		try {
			entity.writeTo(out);
		} finally {
			out.close();
		}
	}
}
