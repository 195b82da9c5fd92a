/*
 * Assembles an Apache HttpClient request from settings held in fields, then signs it with OAuth
 * 1.0 using only a consumer key and secret. Callers chain the setters, which just store values,
 * then call buildRequest, which appends query parameters to the URL, creates the request for the
 * chosen method, attaches a string or multipart body for POST and PUT, and signs the result last.
 * The consumer defaults to the TrimtabConstants values unless setConsumer replaces it, and
 * buildRequest clears no field, so settings carry over to a later build.
 */
package jp.co.alvador.trimtab_core.util;

import android.net.Uri;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Map;

import jp.co.alvador.trimtab_core.TrimtabConstants;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Abstraction for HTTP/1.1 simple request.
 * <p>
 * If you want to set body to your HTTP request, use
 * {@link RequestBuilder#setBody(String)} or
 * {@link RequestBuilder#setMultipartBody(MultipartEntity)} before calling
 * {@link RequestBuilder#buildRequest()}
 */
public class RequestBuilder {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    static final String DEFAULT_CONSUMER_KEY = TrimtabConstants.CONSUMER_KEY;
    static final String DEFAULT_CONSUMER_SECRET = TrimtabConstants.CONSUMER_SECRET;

    String url;
    HttpMethod method = HttpMethod.GET;
    Map<String, String> queryParams;

    String body;
    MultipartEntity multipartBody;
    
    String consumerKey = DEFAULT_CONSUMER_KEY;
    String consumerSecret = DEFAULT_CONSUMER_SECRET;
    
    private void signRequest(HttpUriRequest request, String consumerKey, String consumerSecret)
            throws OAuthCommunicationException, OAuthExpectationFailedException,
            OAuthMessageSignerException {

        OAuthConsumer consumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);

        // You do not need to define token if you do non-delegate access.
        String token = null;
        // With a null token and an empty token secret the signature depends only on the consumer
        // key and secret.
        String tokenSecret = "";
        consumer.setTokenWithSecret(token, tokenSecret);
        // Signs the request in place, so it must already carry its final URL and entity.
        consumer.sign(request);
    }

    /**
     * Request URL.
     * 
     * @param url
     * @return
     */
    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Use this consumer instead of default consumer.
     * 
     * @param key
     * @return
     */
    public RequestBuilder setConsumer(String key, String secret) {
        this.consumerKey = key;
        this.consumerSecret = secret;
        return this;
    }

    /**
     * Query parameters.
     * 
     * @param params
     * @return
     */
    public RequestBuilder setQueryParams(Map<String, String> params) {
        this.queryParams = params;
        return this;
    }

    /**
     * HTTP method.
     * 
     * @param method {@link HttpMethod#GET} for default.
     * @return
     */
    public RequestBuilder setMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    /**
     * Multipart request body.
     * 
     * @param body
     * @return
     */
    public RequestBuilder setMultipartBody(MultipartEntity body) {
        this.multipartBody = body;
        return this;
    }

    /**
     * Build request.
     * 
     * @return
     */
    public HttpUriRequest buildRequest() {
        final String requestUrl;
        // Without params the URL is used unchanged; otherwise each pair is appended, encoded, in
        // the map's iteration order, so a base ending in /items with q set to "a b" becomes
        // .../items?q=a%20b, and any query already on the URL is kept.
        if (null == queryParams) {
            requestUrl = url;
        } else {
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            for (String key : queryParams.keySet()) {
                uriBuilder.appendQueryParameter(key, queryParams.get(key));
            }
            requestUrl = uriBuilder.build().toString();
        }

        final HttpUriRequest request;
        switch (method) {
        case GET:
            HttpGet httpGet = new HttpGet(requestUrl);
            // GET and DELETE refuse a body instead of dropping it, so a body left from an earlier
            // setBody on this builder makes them throw.
            if (null != body || null != multipartBody) {
                throw new IllegalArgumentException("could not set body with GET method.");
            }
            request = httpGet;
            break;
        case POST:
            HttpPost httpPost = new HttpPost(requestUrl);
            request = attachBody(httpPost);
            break;
        case PUT:
            HttpPut httpPut = new HttpPut(requestUrl);
            request = attachBody(httpPut);
            break;
        case DELETE:
            HttpDelete httpDelete = new HttpDelete(requestUrl);
            if (null != body || null != multipartBody) {
                throw new IllegalArgumentException("could not set body with DELETE method.");
            }
            request = httpDelete;
            break;
        default:
            throw new IllegalArgumentException("unsupported method type.");
        }

        // Signing runs after the URL and body are in place because it works on the request as
        // built; any signing failure is rethrown as IllegalArgumentException after its stack trace
        // is printed.
        try {
            signRequest(request, consumerKey, consumerSecret);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("could not sign request.");
        }

        return request;
    }

    HttpUriRequest attachBody(HttpEntityEnclosingRequestBase httpEntityEnclosingRequest) {
        // Having both bodies set is a state error; with neither set the request goes out with no
        // entity.
        if (null != body && null != multipartBody) {
            throw new IllegalStateException("could not set both multipart entity and body.");
        }

        if (null != body) {
            try {
                // Only the string body is encoded here, as UTF-8; a multipart entity is attached
                // as it is.
                StringEntity entity = new StringEntity(body, "UTF-8");
                httpEntityEnclosingRequest.setEntity(entity);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
                throw new IllegalArgumentException("could not encode body entity using UTF-8.");
            }
        } else if (null != multipartBody) {
            httpEntityEnclosingRequest.setEntity(multipartBody);
        }

        return httpEntityEnclosingRequest;
    }

    /**
     * String request body.
     * 
     * @param body
     * @return
     */
    public RequestBuilder setBody(String body) {
        this.body = body;
        return this;
    }
}
