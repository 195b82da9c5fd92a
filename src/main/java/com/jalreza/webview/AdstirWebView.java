/*
 * A LinearLayout that hosts an ad WebView and reloads it on a timer. When its window becomes
 * visible it registers a screen-state receiver and calls start. start fetches a Google Play id
 * asynchronously and posts load, which builds an HTML page carrying a script variable block and
 * loads it under a base URL made from the package name. When the refresh interval is positive, a
 * single-thread scheduler posts load back through the Handler at a fixed delay. Navigations are
 * sent to an ACTION_VIEW intent, and popup windows go into a child WebView. stop destroys both
 * WebViews and the scheduler, and the isStart flag makes any load that arrives after stop do
 * nothing.
 */
package com.jalreza.webview;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.jalreza.common.GooglePlayId;
import com.jalreza.common.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 【概説】
 *  AdstirのAd-Network配信するためのクラスです。
 *  
 *  本クラスは、android.webkit.WebViewをラップするLayoutになります。
 *
 *  【XMLでの配置】
 *  本Viewを利用するには、レイアウトファイルに以下のように追記する必要があります。
 *  
 *  &lt;com.jalreza.webview.AdstirWebView
 *    android:layout_width="match_parent"
 *    android:layout_height="wrap_content"
 *    android:layout_gravity="center_horizontal"
 *    media="m-xxxxxxxxxx"
 *    spot="1"
 *    refresh_interval="60" /&gt;
 *  
 *  media属性, spot属性に添付されているXMLデータの値を指定してください。
 *  
 *  【ローテーションの設定】
 *  ローテションの設定は、
 *    XMLでの記述 : refresh_interval属性
 *    コンストラクタの第4引数
 *  で指定します。 内部では、ScheduledExecutorServiceを使用しています。
 *  
 *  0 : ローテーションなし
 *  -1 : admobのローテーション設定に準じる 
 *  30 : 指定秒
 *  単位は秒です。30未満の正の値は30秒になります。
 *
 */
public class AdstirWebView extends LinearLayout{
	// リフレッシュタイマー
	private ScheduledExecutorService schedulerRote;
	/**
	 * All interval values are in seconds, and setRefreshInterval maps every input onto 0, the -1
	 * mode, or a value of at least MIN_INTERVAL.
	 */
	public static final long NO_INTERVAL = 0L;					// ローテーション無し
	public static final long MIN_INTERVAL  = 30L;					// 最小ローテーション間隔
	/**
	 * The value -1 runs no local timer, yet the page script is still passed MIN_INTERVAL through
	 * getRefreshIntervalString.
	 */
	public static final long SSP_INTERVAL  = -1L;					// SPP連動モード
	public static final long DEFAULT_INTERVAL = 60L;           // デフォルトのインターバル
	
	/**
	 * Created in init on the constructing thread, so posts from the scheduler thread run load on
	 * that thread.
	 */
	Handler handler;//UIスレッド操作
	/**
	 * Child WebView created in onCreateWindow for popup requests. Each new request replaces it,
	 * and stop releases it.
	 */
	WebView iframeView;
	
	// リクエストパラメータ
    private String mediaId;
    private int spotNo;
    /**
     * Holds the package name, which is written into the script's origin field.
     */
    private String origin;
    
    // コンテキスト
    Context context; 
    
    // ローテーション間隔
	private long mRefreshInterval = DEFAULT_INTERVAL;
    
	/** 親ページのルート */
	private String baseUrl;
	
	/** AdMobの疑似ローテーションフラグ */
	private boolean mAdmob = false;
	
	/** 有効無効フラグ */
	private boolean isStart;
	
	/** 一時停止用レシーバ */
	private BroadcastReceiver receiver;
	
	/**
	 * Called just before a clicked URL is handed to an external activity.
	 */
	public interface Listener{
		void onLeaveApplication(AdstirWebView view);
	}
	
    /**
     * Static, so it switches every instance: when true, createHTML emits a fixed test iframe page
     * instead of the script page.
     */
    public static boolean ASTEST = false;
    
	/**
	 * Created lazily by the first load after start and nulled by stop, so each start that follows
	 * a stop builds a fresh WebView.
	 */
	private WebView wv;
	
	Listener listener;
	
	/**
	 * Inflation constructor. The media, spot and refresh_interval attributes are read from attrs.
	 */
	public AdstirWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);

	}

    /**
     * Uses DEFAULT_INTERVAL, which is 60 seconds.
     */
    public AdstirWebView(Context context, String mediaId, int spotNo) {
 		super(context);
 		init(context, mediaId, spotNo, DEFAULT_INTERVAL);

    }
    
    public AdstirWebView(Context context, String mediaId, int spotNo, long refreshInterval) {
 		super(context);
 		init(context, mediaId, spotNo, refreshInterval);

	} 
    
    /**
     * Builds the page by concatenation, placing the values directly inside the script literal. For
     * example, mediaId "m-1", spot 2 and interval "60" give app_id:"m-1",ad_spot:2,interval:60, in
     * adstir_vars.
     */
    private static String createHTML(String mediaId, int spotNo, String origin, String gid, String refreshInterval){

        String htmlText = "";
        
        if(!ASTEST)
        {
            StringBuilder builder = new StringBuilder();
            /* Adstirからの配信ソースを利用する場合のHTML */
            builder.append("<!DOCTYPE HTML>\n")
            .append("<html lang='ja'><head><meta charset='UTF-8'>")
            .append("<meta name='viewport' content='width=device-width, initial-scale=1.0'>")
            .append("<title>Adstir RTB</title><style type='text/css'>")
            .append("html, body, body *{ margin:0;\n")
            .append("padding:0;}body{ text-align: center;}")
            .append("</style></head>\n");
            builder.append("<body>");
            
            // パラメータ
            builder.append("<script type=\"text/javascript\">")
            .append("var adstir_vars = {");
            builder.append("ver:\"3.0\",");
            builder.append("platform:\"webview\",");
            builder.append("origin:\"").append(origin).append("\",");
            // When no id could be obtained, both the id and uid keys are omitted.
            if(gid != null){
                builder.append("id:\"google\",");
                builder.append("uid:\"").append(gid).append("\",");
            }
            builder.append("app_id:\"").append(mediaId).append("\",");
            builder.append("ad_spot:").append(spotNo).append(",");
            // A null interval means no rotation, and the interval key is left out entirely.
            if (refreshInterval != null){
                builder.append("interval:").append(refreshInterval).append(",");
            }
            builder.append("};</script>");
            // スクリプトの参照
            builder.append("<script type=\"text/javascript\" ")
            .append("src=\"https://js.ad-stir.com/js/adstir.js?20120726\"></script>");
            builder.append("</body>\n</html>");
            htmlText = builder.toString();
        }else{
            /* テスト用のHTML */
            StringBuilder builder = new StringBuilder();
            builder.append("<!DOCTYPE HTML>\n")
            .append("<html lang='ja'><head><meta charset='UTF-8'>")
            .append("<meta name='viewport' content='width=device-width, initial-scale=1.0'>")
            .append("<title>Adstir RTB</title><style type='text/css'>")
            .append("html, body, body *{ margin:0;\n")
            .append("padding:0;}body{ text-align: center;}")
            .append("</style></head>\n")
            .append("<body>")
            .append("<iframe width=\"320\" height=\"50\" marginwidth=\"0\" marginheight=\"0\" hspace=\"0\" vspace=\"0\" frameborder=\"0\" scrolling=\"no\" allowTransparency=\"true\" src=\"https://test.ad-stir.com/iframe.htm?1\" alt=\"\" />")
            .append("</body>\n</html>");
            htmlText = builder.toString();
        }
        
        return htmlText;
    }
	
    
    private long getRefreshInterval(){
    	return mRefreshInterval;
    }
    
    /**
     * In the -1 mode this returns "30" even though mRefreshInterval is 0. An interval of 0 returns
     * null, and any other value is returned as text, e.g. 45 becomes "45".
     */
    private String getRefreshIntervalString(){
        	if (mAdmob){
        		// admobなら最小間隔をスクリプトへ渡す
        		return Long.toString(MIN_INTERVAL);
        	}
            else if (NO_INTERVAL == mRefreshInterval){
                return null;
            }else{
                return Long.toString(mRefreshInterval);
            }
    }

	/**
	 * 
	 * @param context コンテキスト
	 * @param attrs xml属性
	 */
    private void init(Context context, AttributeSet attrs){
    	// Attributes are read with a null namespace, so they must be written without a prefix. A
    	// missing refresh_interval keeps 60, and non-numeric text in spot or refresh_interval
    	// throws NumberFormatException from the parse calls.
    	String media = null;
    	String spot = null;
    	String rot = null;
    	
    	long refreshInterval = DEFAULT_INTERVAL;
    	if(attrs != null){
	    	// XMLから引数を取得
    		media = attrs.getAttributeValue(null, "media");
	    	spot =  attrs.getAttributeValue(null, "spot");
	    	rot =  attrs.getAttributeValue(null, "refresh_interval");
    	}
    	if (rot != null){
    		refreshInterval = Long.parseLong(rot);
    	}
    	init(context, media, Integer.parseInt(spot), refreshInterval);
    }
	
    /**
     * 
     * @param context コンテキスト
     * @param mediaId メディアID
     * @param spotNo スポット番号
     * @param refreshInterval ローテーション間隔
     */
	private void init(Context context, String mediaId, int spotNo, long refreshInterval){
		Log.i("init");
		Log.i( "MEDIA-ID:" + mediaId );
		Log.i( "SPOT-NO:" + spotNo );
		handler = new Handler();
		// 親ページのルートは http://<パッケージ名>/
		baseUrl = "http://" + context.getPackageName() + "/";
		this.mediaId = mediaId;
		this.spotNo = spotNo;
		this.context = context;
		this.origin = context.getPackageName();
        setRefreshInterval(refreshInterval);
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		
        
		//　CookieSyncManagerを有効にします。
		CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().removeExpiredCookie();
	}
	
	/**
	 * ネットワーク接続の有無を返す
	 * @param cm
	 * @return 接続中ならtrue。取得に失敗した場合もtrue
	 */
	private boolean isConnected(ConnectivityManager cm){
        if (cm != null) {
        	try{
	            NetworkInfo info = cm.getActiveNetworkInfo();
	            if (info != null) {  
	            	return info.isConnected();
	            } 
        	}catch(Exception ex){
        		Log.e(ex);  
        		return true;
        	}
        }
        return false;
	}

    /**
     * 広告の表示
     */
    @SuppressLint("SetJavaScriptEnabled")
    final void load(final String gid) {
    	Log.d("load");
    	// Ticks that were posted before stop shut down the scheduler land here and return.
    	if (!isStart){
    		return;
    	}
    	
    	if (wv == null){
			// WebViewを生成
			wv = new WebView(context);
			try{
				// Calls setLayerType through reflection to request a software layer. Where the
				// field or method cannot be found, the exception is swallowed and the default
				// layer is kept.
				Field field = View.class.getField("LAYER_TYPE_SOFTWARE");
				Object param = field.get(null);
		        Method method = WebView.class.getMethod("setLayerType", int.class, Paint.class);
				method.invoke(wv, param, null);
			}catch(Exception ex){
				// setLayerTypeが使えない環境では何もしない
			}
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setSupportMultipleWindows(true);
			wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			wv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// スクロールバーは表示しない
			wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			wv.setHorizontalScrollBarEnabled(false);
			// 背景色を透明に
			wv.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			// ズーム有効
			wv.getSettings().setSupportZoom(true);
			wv.getSettings().setPluginsEnabled(true);
			// キャッシュを有効に
			wv.getSettings().setAppCacheEnabled(true);
			wv.getSettings().setAppCacheMaxSize(1024 * 1024);	// 1MByte
			
			// 外部ブラウザを開くように
		    // 外部ブラウザ起動のイベントを受け取るために
		    // WebViewClientを設定しましょう。
		    wv.setWebViewClient(mWebViewClient);
			wv.setWebChromeClient(mWebChromeClient);  
			
			// The child is added only when it is created, so later reloads reuse the same attached
			// WebView.
			this.addView(wv);
    	}
    	
	    // When offline the page load is skipped, but the timer below is still set up, so the next
	    // tick tries again.
	    if ( isConnected((ConnectivityManager)getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)))
        {
	        String htmlText = createHTML(mediaId, spotNo, origin, gid, getRefreshIntervalString());
			wv.loadDataWithBaseURL(baseUrl, htmlText, "text/html", "UTF8", "");
        }

		// 新たにリフレッシュを設定
        if (schedulerRote == null && 0 < getRefreshInterval()){
            // ローテーション間隔(秒)ごとにUIスレッドで再読み込み
            schedulerRote = Executors.newScheduledThreadPool(1);
            schedulerRote.scheduleWithFixedDelay(new Runnable() {  
                public void run() {  
                    handler.post(new Runnable() {  
                        public void run() {  
                            load(gid); 
                        }  
                    });  
                }  
            }, getRefreshInterval(), getRefreshInterval(), TimeUnit.SECONDS);
        }

    }

	/**
	 * レシーバの登録
	 */
	private void registerReceiver(){
		// Any earlier receiver is unregistered first, so repeated VISIBLE events never leave two
		// receivers registered.
		if(receiver != null){
			context.unregisterReceiver(receiver);
		}
		receiver = null;

		// スリープの感知用
		receiver = new BroadcastReceiver(){
			public void onReceive( Context context, Intent intent )
			{
				Log.d(intent.getAction());
				// Screen off stops the ad. Screen on restarts it only when the keyguard is not
				// restricting input; otherwise the restart waits for ACTION_USER_PRESENT.
				if ( intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
				{   // 端末のLCDが落ちる状態
					stop();
				}else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                    // 復帰のアクション
                    KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                    if (mKeyguardManager != null &&
                        !mKeyguardManager.inKeyguardRestrictedInputMode()){
                            start();
                    }
				}else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
					// 復帰のアクション(ロックされていない場合は、これが発行される)
					start();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction( Intent.ACTION_SCREEN_OFF );
		filter.addAction( Intent.ACTION_SCREEN_ON );
		filter.addAction( Intent.ACTION_USER_PRESENT );
		context.registerReceiver(receiver, filter);
		
	}
	
	/**
	 * ローテーション時間の設定
	 * @param refreshInterval リフレッシュ間隔時間
	 */
	private void setRefreshInterval(long refreshInterval){
		// Maps the input as follows: -1 sets the flag with interval 0; 30 or more is kept; 1 to 29
		// becomes 30 (e.g. 10 gives 30); 0 and other negatives become 0.
		if(SSP_INTERVAL == refreshInterval){
			// AdMobなら擬似タイマーのための設定
			mAdmob  = true;
			mRefreshInterval = 0;	// 設定しない
		}else if(MIN_INTERVAL <= refreshInterval){
			mAdmob = false;
			mRefreshInterval = refreshInterval;
		}else if (0 < refreshInterval){
			// 最小秒以下は許容しない
			mAdmob = false;
			mRefreshInterval = MIN_INTERVAL;
		}else{
			// ローテーションはつけない
			mAdmob = false;
			mRefreshInterval = 0;
		}
		Log.i("Set RefreshInterval = " + mRefreshInterval);
	}
	
	/**
	 * 開始
	 */
	final void start(){
		// isStart is set before the id arrives, so repeated start calls request the id only once.
		// The callback thread is not fixed, so load is posted to the view's thread.
		if (!isStart){
			isStart = true;
			Log.d("start");
	        GooglePlayId.getGooglePlayId(context, new GooglePlayId.GooglePlayIdListenner() {
				@Override
				public void returnGooglePlayId(final String gid) {
					try
					{
						AdstirWebView.this.post(new Runnable() {
							public void run() {
								try
								{
									load(gid);
								}
								catch ( Exception ex )
								{
									Log.e(ex);
								}
							}
						});
					}
					catch ( Exception ex )
					{
						Log.e(ex);
					}

				}
			});
		}
	}
	
	/**
	 * 中断
	 */
	final void stop(){
		Log.d("stop");
		// Clearing the flag first makes any pending load a no-op. Each WebView is detached from
		// its field before teardown, and is removed only if it is still a child of this layout.
		isStart = false;
		
		{// 解放
			WebView iframeView = this.iframeView;
			this.iframeView = null;
			if(iframeView != null){
				iframeView.loadUrl("about:blank");
				iframeView.stopLoading();
				iframeView.setWebChromeClient(null);
				iframeView.setWebViewClient(null);
				iframeView.destroy();
		    	if(iframeView.getParent() == this) this.removeView(iframeView);
			}
		}
		{// 解放
			WebView wv = this.wv;
			this.wv = null;
			if(wv != null){
				wv.loadUrl("about:blank");
				wv.stopLoading();
				wv.setWebChromeClient(null);
				wv.setWebViewClient(null);
				wv.destroy();
		    	if(wv.getParent() == this) this.removeView(wv);
			}
		}
		
		
		// The scheduler is shut down and nulled so that the next load after start creates a new
		// one.
		if(schedulerRote != null){
			if(!schedulerRote.isShutdown()){
				schedulerRote.shutdownNow();
				schedulerRote= null;
			}
		}

	}

	/**
	 * レシーバの解放
	 */
	private void unregisterReceiver(){
		if(receiver != null){
			context.unregisterReceiver(receiver);
		}
		// Nulling the field turns a second call into a no-op.
		receiver = null;

	}

    // 新しいウィンドウの要求を子WebViewで受け止める
    WebChromeClient mWebChromeClient = new WebChromeClient() {
        // Handles only requests whose message carries a WebViewTransport. It returns true after
        // handing a new child to the transport, and false when the request is unhandled or a
        // throwable is caught.
        @Override
        public boolean onCreateWindow(WebView view,
                boolean dialog,
                boolean userGesture,
                Message resultMsg) {
        	
        	boolean result = false;
        	try
        	{
	            if(resultMsg.obj != null && resultMsg.obj instanceof WebView.WebViewTransport) {
	            	final WebView oldWebView = iframeView;
	            	if(oldWebView != null) {
		                // Destroying the old child is posted to the Handler, so it runs after this
		                // callback returns.
		                handler.post(new Runnable() { public void run() {
		                	try
		                	{
		        	            synchronized(oldWebView) {
		                            removeView(oldWebView);
		                            oldWebView.stopLoading();
		                            oldWebView.setWebChromeClient(null);
		                            oldWebView.setWebViewClient(null);
		                            oldWebView.destroy();
		        	            }
		                	}
		                	catch(Throwable t) {
		                		Log.e(t);
		                	}
		                }});
	            	}
            	
        	            // The popup reuses both clients, so its navigations are also diverted and
        	            // its own popups replace it.
        	            iframeView = new WebView(context);
        	            iframeView.setWebViewClient(mWebViewClient);
        	            iframeView.setWebChromeClient(mWebChromeClient);
        	            iframeView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        	            addView(iframeView);
        	                        
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(iframeView);
                    // Sending the message completes the window request using the WebView set on
                    // the transport.
                    resultMsg.sendToTarget();
                    result = true;
	            }
        	}
        	catch(Throwable t) {
        		Log.e(t);
        	}
        	return result;
        }
    };

    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	boolean result = false;
        	try{
	        	if(listener != null) 
	        		listener.onLeaveApplication(AdstirWebView.this);
	            final Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(url));
	            context.startActivity(intent);
	        	result = true;
        	}catch(Throwable t){
        		Log.e(t);
        	}
            return result;
        }
    };
    
    public Listener getListener(){
    	return listener;
    }
    
    
    @Override
    protected void onDetachedFromWindow() {
        // The receiver is removed before stop, so a late screen event cannot restart the ad after
        // detachment.
        unregisterReceiver();
        this.stop();
        super.onDetachedFromWindow();
    }

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Only VISIBLE starts the ad; INVISIBLE and GONE both unregister the receiver and tear
		// everything down.
		if(visibility == View.VISIBLE){
			registerReceiver();
			start();
		}else{
			unregisterReceiver();
			stop();
		}
	}

	public void setListener(Listener listener){
    	this.listener = listener;
    }
    
}
