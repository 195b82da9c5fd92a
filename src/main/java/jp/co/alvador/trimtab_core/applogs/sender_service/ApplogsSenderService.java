/*
 * Uploads the stored applogs in one request. It drains the buffered bytes from LogStorage, wraps
 * them with the device ID in a multipart body, and POSTs that with consumer credentials to the
 * applogs endpoint on the domain named in the intent. The reply goes to ApplogsResponseHandler,
 * which deletes the sent data only on a 200 status. The domain, device ID, consumer key and
 * consumer secret all arrive as intent extras under the public names declared below.
 */
package jp.co.alvador.trimtab_core.applogs.sender_service;

import android.content.Intent;

import java.io.UnsupportedEncodingException;

import jp.co.alvador.trimtab_core.TrimtabConstants;
import jp.co.alvador.trimtab_core.applogs.base.RepeatingService;
import jp.co.alvador.trimtab_core.applogs.storage.LogStorage;
import jp.co.alvador.trimtab_core.http.ConfiguredHttpClient;
import jp.co.alvador.trimtab_core.http.HttpClientProvider;
import jp.co.alvador.trimtab_core.util.Logger;
import jp.co.alvador.trimtab_core.util.RequestBuilder;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * applog 送信サービス
 */
public class ApplogsSenderService extends RepeatingService {
	private static final String ACTION_PREFIX = "jp.co.alvador.trimtab_core.applogs.sender_service.";
	private static final String EXTRA_PREFIX = "jp.co.alvador.trimtab_core.applogs.sender_service.extra.";

	/** アプリ側から指定する ドメインエクストラ名。 */
    public static final String DOMAIN_EXTRA = EXTRA_PREFIX + "DOMAIN";

    /** アプリ側から指定する デバイス ID のエクストラ名。 */
    public static final String DEVICE_ID_EXTRA = EXTRA_PREFIX + "DEVICE_ID";

    /** アプリ側から指定する CONSUMER_KEY のエクストラ名。 */
    public static final String CONSUMER_KEY_EXTRA = EXTRA_PREFIX + "CONSUMER_KEY";

    /** アプリ側から指定する CONSUMER_SECRET のエクストラ名。 */
    public static final String CONSUMER_SECRET_EXTRA = EXTRA_PREFIX + "CONSUMER_SECRET";

    private static final String scheme = TrimtabConstants.SCHEME;

    // Applog binary part name
    private static final String BINARY_PART_NAME = "bin";

    // Device ID part name
    private static final String DEVICE_ID_PART_NAME = "device_id";
    
    /* リクエストタイムアウト(msec) */
    private static final int TIMEOUT_MS = 10000;
	
    /**
     * コンストラクタ。
     */
	public ApplogsSenderService() {
		super("ApplogsSenderService");
	}
	
	/**
	 * リクエストURLを取得
	 * @param intent Intent(ドメインの取得に利用)
	 * @return Host String
	 */
	private String buildRequestUrl(Intent intent){		
		String domain = intent.getStringExtra(DOMAIN_EXTRA);		
		
		// A missing domain extra is concatenated as the text "null" into the URL.
		return scheme + "://" + domain + "/v1/applogs.json";
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String deviceId = intent.getStringExtra(DEVICE_ID_EXTRA);
		String consumerKey = intent.getStringExtra(CONSUMER_KEY_EXTRA);
		String consumerSecret = intent.getStringExtra(CONSUMER_SECRET_EXTRA);
		LogStorage storage = LogStorage.getInstance();
		
		// Returns the pending log bytes. A null or empty result means there is nothing to upload,
		// and the method returns before any request is built.
		byte[] record = storage.drainData(this);
		
		if (record == null || record.length == 0) {
			Logger.debug("TrimtabCore.Applogs", "No applogs to send.");
			return;
		}
		
		// リクエストデータを生成する
	    MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	    
	    // バイナリをセットする
	    ByteArrayBody body = new ByteArrayBody(record, BINARY_PART_NAME);
	    multipartEntity.addPart(BINARY_PART_NAME, body);

        // デバイスIDセットする
	    StringBody deviceIdBody;
		try {
			// StringBody encodes the device ID using the library's default charset. An encoding
			// failure is turned into an unchecked IllegalArgumentException.
			deviceIdBody = new StringBody(deviceId);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Invalid device_id received.");
		}
	    // The server receives two parts, named "bin" for the log bytes and "device_id" for the ID.
	    multipartEntity.addPart(DEVICE_ID_PART_NAME, deviceIdBody);
	    
	    // リクエストを生成する
	    HttpUriRequest request = new RequestBuilder()
									.setUrl(buildRequestUrl(intent))
									.setMethod(RequestBuilder.HttpMethod.POST)
									.setConsumer(consumerKey, consumerSecret)
									.setMultipartBody(multipartEntity)
									.buildRequest();
    
        // クライアントを生成する
        ConfiguredHttpClient httpClient = HttpClientProvider.getInstance()
                .createClient(this);
        // This 10-second value replaces the 4-second default set by the client constructor, for
        // both connecting and reading.
        httpClient.setTimeout(TIMEOUT_MS);

        // リクエストを送信する
        try {
			// Any failure, including a timeout, is only logged. If it happens before a response
			// arrives, the handler's deletion never runs.
			httpClient.execute(request, new ApplogsResponseHandler(this));
		} catch (Exception e) {
			Logger.error("TrimtabCore.Applogs",
                    "Failed to send applogs.");
		}
	}
}
