package jp.co.alvador.trimtab_core.base.rest;

import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Handles the response of one request a RESTful provider started for a content URI.
 */
public interface ResponseHandler {

	void onResponse(HttpResponse response, HttpUriRequest request, Uri uri) throws IOException;
}
