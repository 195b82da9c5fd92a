/*
 * Shows the help page in a WebView that loads without the cache and keeps link navigation inside
 * the view; key events are tracked under "MenuQuestion".
 */
package jp.co.alvador.trimtab_android.ui.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.ui.base.BaseActivity;
import jp.co.alvador.trimtab_android.ui.keyevent.KeyEventCallback;

/**
 * ヘルプ・お問い合わせメニューから、ヘルプ画面を表示するActivityです。
 *
 */
public class QuestionActivity extends BaseActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setTheme(getCurrentTheme().getStyleId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_help);
        final WebView webView = (WebView) findViewById(R.id.wv_help);
        // A plain WebViewClient makes tapped links load inside this WebView instead of opening
        // another application.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl("https://company.example/help.html");
        setKeyEventCallBack(new KeyEventCallback("MenuQuestion"));
    }
}
