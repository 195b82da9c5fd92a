/*
 * Shows one notice page in a WebView: createIntent stores a content path as an extra, and onCreate
 * requires that extra and loads the path without the cache. The inner client switches between the
 * page, an error text and a progress bar, and sends tapped links out through ACTION_VIEW instead
 * of loading them in place.
 */
package jp.co.alvador.trimtab_android.ui.activity;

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

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.ui.base.BaseActivity;
import jp.co.alvador.trimtab_android.ui.keyevent.KeyEventCallback;

/**
 * お知らせ詳細表示画面クラスです。
 *
 */
public class NoticeDetailActivity extends BaseActivity {
    private WebView webView;
    private TextView errorView;
    private ProgressBar progressBar;

    /**
     * コンテンツ詳細表示画面に遷移するためのIntentを生成する
     *
     * @param context コンテンツ詳細画面以外のコンテキスト
     * @param contentPath コンテンツパス
     * @return コンテンツ詳細表示画面に遷移するIntent
     */
    public static final Intent createIntent(final Context context, final String contentPath) {
        Intent intent = new Intent(context, NoticeDetailActivity.class);
        intent.putExtra("jp.co.alvador.trimtab_android.activity.extra.CONTENT_PATH", contentPath);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setTheme(getCurrentTheme().getStyleId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_news_detail);

        Bundle extras = getIntent().getExtras();
        // A missing extras bundle or missing content path ends onCreate with an exception instead
        // of loading an incomplete address.
        if (extras == null || !extras.containsKey("jp.co.alvador.trimtab_android.activity.extra.CONTENT_PATH")) {
            throw new IllegalArgumentException("Argument doesn't have content path information.");
        }

        String contentPath = extras.getString("jp.co.alvador.trimtab_android.activity.extra.CONTENT_PATH");
        webView = (WebView) findViewById(R.id.wv_news);
        errorView = (TextView) findViewById(R.id.tv_news_error_comment);
        progressBar = (ProgressBar) findViewById(R.id.pb_news);

        NoticeDetailWebViewClient webClient = new NoticeDetailWebViewClient();
        webView.setWebViewClient(webClient);
        // A fully transparent background lets the themed window background show behind the page.
        webView.setBackgroundColor(Color.parseColor("#00000000"));
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The path is appended directly to a fixed host prefix, so it must supply its own leading
        // separator.
        webView.loadUrl("https://app.example" + contentPath);
        setKeyEventCallBack(new KeyEventCallback("MenuNoticeDetail"));
    }

    /**
     * お知らせはWebViewにより表示されている。
     * このWebViewの動作を定義するクラス。
     *
     */
    final class NoticeDetailWebViewClient extends WebViewClient {
        private NoticeDetailActivity activity;

        /**
         * Once set, this flag stays true for the client's lifetime, so later page start and finish
         * events leave the error view showing.
         */
        private boolean errorOccurred = false;

        public NoticeDetailWebViewClient() {
            super();
            activity = NoticeDetailActivity.this;
        }

        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view,
                final String url) {
            // Each navigation request is stopped and handed to another activity via ACTION_VIEW;
            // returning true keeps the WebView from loading it.
            view.stopLoading();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
            return true;
        }

        @Override
        public final void onReceivedError(final WebView view, final int errorCode,
                final String description, final String failingUrl) {
            // An error hides both the page and the progress bar and shows only the error text.
            super.onReceivedError(view, errorCode, description, failingUrl);
            errorOccurred = true;
            activity.webView.setVisibility(View.GONE);
            activity.errorView.setVisibility(View.VISIBLE);
            activity.progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onPageStarted(final WebView view, final String url,
                final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Before any error, a page start hides the page and shows the progress bar until
            // onPageFinished reveals the page.
            if (!errorOccurred) {
                activity.webView.setVisibility(View.GONE);
                activity.errorView.setVisibility(View.GONE);
                activity.progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void onPageFinished(final WebView view, final String url) {
            // The page is revealed only when no error has occurred during loading.
            if (!errorOccurred) {
                super.onPageFinished(view, url);
                activity.webView.setVisibility(View.VISIBLE);
                activity.errorView.setVisibility(View.GONE);
                activity.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
