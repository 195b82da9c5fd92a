/*
 * Shows one of three fixed web pages in a WebView, chosen by an integer page ID carried in the
 * launching intent. The static create methods put that ID into the intent, and onCreate maps it
 * back to its PageType and loads that page's URL with caching turned off. onResume reports an
 * analytics screen only for the help page.
 */
package jp.co.alvador.trimtab_frame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsScreen;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsTracker;
import jp.co.alvador.trimtab_frame.model.AppSettings;
import jp.co.alvador.trimtab_frame.ui.base.BaseActivity;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;

/**
 * 単なるWebView用のActivity。
 * @see BaseActivity
 */
public class SimpleWebViewActivity extends BaseActivity {
    /**
     * Extra key for the PageType ID written by createIntent and read by parsePageType.
     */
    private static final String EXTRA_KEY = "EXTRA_KEY";

    private PageType pageType;

    public static Intent createCommercialLawIntent(final Context context) {
        return createIntent(context, PageType.CommercialLaw);
    }

    public static Intent createHelpIntent(final Context context) {
        return createIntent(context, PageType.Help);
    }

    public static Intent createPayContentsTermsIntent(final Context context) {
        return createIntent(context, PageType.PayContentsTerms);
    }

    /**
     * Only the int ID goes into the intent; parsePageType turns it back into a PageType.
     */
    public static Intent createIntent(final Context context, final PageType pageName) {
        Intent intent = new Intent(context, SimpleWebViewActivity.class);
        intent.putExtra(EXTRA_KEY, pageName.getId());
        return intent;
    }

    private PageType parsePageType(final Intent intent) {
        // An absent extra defaults to the Help ID, and an ID that matches no type gives null.
        final int id = intent.getIntExtra(EXTRA_KEY, PageType.Help.getId());
        for (PageType type : PageType.values()) {
            if (type.getId() == id) {
                return type;
            }
        }

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // common start
        Context context = getApplicationContext();
        ResourceHelper resources = new ResourceHelper(context);
        AppSettings appSettings = AppSettings.getInstance();
        // setTheme runs before super.onCreate and setContentView, so the layout inflates with the
        // configured theme.
        setTheme(resources.getThemeId(appSettings.getThemeId()));
        // common end
        super.onCreate(savedInstanceState);

        /* setActivity layout and init webview */
        setContentView(resources.getLayoutId("activity_simple_web_view"));
        WebView webview = (WebView) findViewById(resources.getIdId("web_view"));
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webview.setWebViewClient(new WebViewClient());
        pageType = parsePageType(getIntent());
        // LOAD_NO_CACHE makes each visit fetch the page from the network.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.loadUrl(pageType.getUrl());
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsTracker tracker = ((Application) getApplication()).getAnalyticsTracker();
        // Only Help reports a screen; the other page types send nothing.
        switch (pageType) {
            case Help:
                tracker.trackScreen(AnalyticsScreen.MENU_HELP);
                break;
        }
    }

    /**
     * データの表示先URLに対する種別
     */
    enum PageType {
        /**
         * Each type pairs a page URL with the int ID sent through the intent. The IDs must stay
         * distinct so parsePageType can map back to one type.
         */
        Help("http://company.example/bokusumaho-help.html", 1),
        CommercialLaw("http://company.example/specified-commercial-transactions.html", 2),
        PayContentsTerms("http://company.example/pay-contents-terms.html", 3);

        private final String url;
        private final int id;

        PageType(String url, int id) {
            this.url = url;
            this.id = id;
        }

        /**
         * Private, but the enclosing activity can still call it from onCreate.
         */
        private String getUrl() {
            return url;
        }
        
        public int getId() {
            return id;
        }
    }
}
