/*
 * Shows one notice page in a WebView themed with the user's color. Callers build the launch intent
 * with createIntent. The content path it carries is appended to the base URL and loaded without
 * cache. A nested client switches between the progress bar, the page and the error text as loading
 * goes on, and sends links the page follows to another app instead of navigating in place.
 */
package jp.co.alvador.trimtab_frame.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_frame.AppConfig;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsScreen;
import jp.co.alvador.trimtab_frame.model.AppSettings;
import jp.co.alvador.trimtab_frame.ui.base.BaseActivity;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;

/**
 * 設定されたテーマ色で表示するお知らせ詳細表示用Activity.
 */
public class NoticeDetailActivity extends BaseActivity {

    private static final String baseUrl = AppConfig.BASE_URL;
    /**
     * Evaluated when the class is first loaded, so Application.getInstance() must already return
     * the application by then.
     */
    private static final String EXTRA_CONTENT_PATH = Application.getInstance().getPackageName() + ".activity.extra.CONTENT_PATH";

    private WebView webView;
    private TextView errorText;
    private ProgressBar progressBar;

    public static final Intent createIntent(Context context, String contentPath) {
        Intent result = new Intent(context, NoticeDetailActivity.class);
        result.putExtra(EXTRA_CONTENT_PATH, contentPath);
        return result;
    }

    /**
     * Rejects an intent with no extras or without the key. A key that is present with a null value
     * passes the check and yields null.
     */
    private String getContentPath(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey(EXTRA_CONTENT_PATH)) {
            throw new IllegalArgumentException("Argument doesn't have content path information.");
        }

        return extras.getString(EXTRA_CONTENT_PATH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Context context = this.getApplicationContext();

        ResourceHelper resAcc = new ResourceHelper(context);
        // The theme is set before super.onCreate so that the views inflated afterwards use it.
        this.setTheme(resAcc.getThemeId(AppSettings.getInstance().getThemeColor()));

        super.onCreate(savedInstanceState);
        this.setContentView(resAcc.getIdentifier("menu_news_detail", "layout"));

        String path = getContentPath(getIntent());

        this.webView = (WebView) findViewById(resAcc.getIdentifier("wv_news", "id"));
        this.errorText = (TextView) findViewById(resAcc.getIdentifier("tv_news_error_comment", "id"));
        this.progressBar = (ProgressBar) findViewById(resAcc.getIdentifier("pb_news", "id"));
        webView.setWebViewClient(new NoticeWebViewClient());
        // A fully transparent background lets the themed window show through the page.
        webView.setBackgroundColor(Color.parseColor("#00000000"));
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The path is appended as is, so it must carry any separator the base URL lacks.
        webView.loadUrl(baseUrl + path);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Application) this.getApplication()).getAnalyticsTracker().sendScreenView(AnalyticsScreen.MENU_NOTICES_DETAIL);
    }

    /**
     * loadFailed latches: after the first error, later start and finish callbacks no longer change
     * visibility, so the error text stays up.
     */
    private class NoticeWebViewClient extends WebViewClient {
        private boolean loadFailed = false;

        public NoticeWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any link navigation is stopped and offered to other apps through ACTION_VIEW;
            // returning true keeps the WebView on the current page.
            view.stopLoading();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // No installed app handles this link, so it is not opened.
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress bar shows while a page loads, unless a failure has already occurred.
            if (!loadFailed) {
                webView.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!loadFailed) {
                super.onPageFinished(view, url);
                webView.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errCode, String desc, String url) {
            super.onReceivedError(view, errCode, desc, url);
            loadFailed = true;
            webView.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

}
