/*
 * Configures an Apache DefaultHttpClient when it is constructed. It sets a User-Agent built from
 * the app name, the version and an optional developer ID, and applies a 4-second connect and read
 * timeout. It also registers an https scheme on port 443 whose socket factory trusts the BKS
 * keystore bundled as a raw resource. Callers can change the timeout or the user agent later
 * through the public setters.
 */
package jp.co.alvador.trimtab_core.http;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_core.TrimtabConstants;
import jp.co.alvador.trimtab_core.util.UserAgent;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

/**
 * プロジェクトの設定に準拠した HTTP クライアント。
 */
public class ConfiguredHttpClient extends DefaultHttpClient {

	private static final int TIMEOUT_MS = 4000;
	private static final String appName = TrimtabConstants.APP_NAME;
	private static final String appVersion = TrimtabConstants.APP_VERSION;
	private static final String LOG_TAG = "TrimtabCore.Util";
	private static final String keystorePassword = "KEYSTORE_PASSWORD_PLACEHOLDER";
	private final Context context;
	
	/**
	 * 設定された新しい HTTP クライアントを構築する。
	 * 
	 * @param context コンテキスト。
	 * @param developerId 開発者 ID。
	 */
	public ConfiguredHttpClient(Context context, String developerId) {
		// The context must be stored before registerHttps, because createSocketFactory opens the
		// keystore resource through this field.
		this.context = context;
		setUserAgent(context, developerId);
		setTimeout(TIMEOUT_MS);
		registerHttps(R.raw.keystore);
	}

	private SSLSocketFactory createSocketFactory(int id) {
		SSLSocketFactory sf;
		InputStream keystoreInput = context.getResources().openRawResource(id);
		
		try {
			// The bundled resource must be a BKS-format store that opens with keystorePassword.
			KeyStore keyStore = KeyStore.getInstance("BKS");
			keyStore.load(keystoreInput, keystorePassword.toCharArray());
			
			sf = new SSLSocketFactory(keyStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			
		} catch (Exception e) {
			// Any keystore or factory failure becomes an AssertionError, so construction fails
			// instead of going on without https.
			throw new AssertionError(e);
		} finally {
			// The stream is closed whether or not loading succeeded. A failure to close is only
			// logged.
			if (keystoreInput != null) {
				try {
					keystoreInput.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "could not close input stream.", e);
				}
			}
		}		
		
		return sf;
	}
	
	/**
	 * タイムアウトを設定する。
	 * 
	 * @param timeout_msec タイムアウト (msec)。
	 */
	public void setTimeout(int timeout_msec) {
		// The same value is set for the connection timeout and the socket read timeout. For
		// example, 10000 lets each of them wait up to 10 seconds.
		HttpParams params = getParams();
		params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout_msec);
		params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, timeout_msec);
		setParams(params);		
	}
	
	/**
	 * ユーザーエージェントを設定する。
	 * 
	 * @param context コンテキスト。
	 * @param developerId 開発者 ID。
	 */
	public void setUserAgent(Context context, String developerId) {
		UserAgent userAgent = new UserAgent(context, appName, appVersion);
		
		// With a null developer ID, the user agent is built without one.
		if (developerId != null) {
			userAgent.setDeveloperId(developerId);
		}
		
		String userAgentStr = userAgent.buildUserAgent();
		HttpParams params = getParams();
		params.setParameter(CoreProtocolPNames.USER_AGENT, userAgentStr);
		setParams(params);
	}
	
	/**
	 * Https を設定する。
	 * 
	 * @param id キーストアのリソース ID。
	 */
	public void registerHttps(int id) {
		ClientConnectionManager ccm = getConnectionManager();
		SchemeRegistry sr = ccm.getSchemeRegistry();
		// SchemeRegistry.register replaces any existing scheme named "https" in the registry.
		sr.register(new Scheme("https", createSocketFactory(id), 443));
	}
}
