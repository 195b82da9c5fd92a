package jp.co.alvador.trimtab_core.http;

import android.content.Context;

/**
 * プロジェクトの設定された <code>ConfiguredHttpClient</code> を提供するプロバイダーなクラス。
 */
public class HttpClientProvider {
	private static final HttpClientProvider INSTANCE = new HttpClientProvider();
	private static final Object lock = new Object();
	/**
	 * Holds the developer ID handed to each new ConfiguredHttpClient. It stays null until
	 * setUserAgent is called.
	 */
	String userAgent;

	/**
	 * シングルトンインスタンスを返す。
	 * 
	 * @return インスタンス。
	 */
	public static HttpClientProvider getInstance() {
		return INSTANCE;
	}

	/**
	 * 新しく生成した <code>ConfiguredHttpClient</code> を返す。
	 * 
	 * @param context コンテキスト。
	 * @return 生成したクライアント。
	 */
	public ConfiguredHttpClient createClient(Context context) {
		
		// The lock makes each new client see the latest value from setUserAgent. Clients already
		// built keep the value they received.
		synchronized (lock) {
			return new ConfiguredHttpClient(context, userAgent);
		}
		
	}

	/**
	 * 新しく生成されるクライアントに渡す開発者 ID を設定する。
	 * 
	 * @param userAgent 開発者 ID。
	 */
	public void setUserAgent(String userAgent) {
		
		synchronized (lock) {
			this.userAgent = userAgent;
		}
		
	}

}
