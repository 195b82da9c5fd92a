package jp.co.alvador.trimtab_frame.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.alvador.trimtab_android.R;

@RunWith(RobolectricTestRunner.class)
public class NoticeDetailActivityTest {

    @Test
    public void showsTheNoticePageFromTheServerAndOpensItsLinksOutside() {
        Intent intent = NoticeDetailActivity.createIntent(RuntimeEnvironment.getApplication(), "/notices/7.html");
        NoticeDetailActivity activity = Robolectric.buildActivity(NoticeDetailActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.wv_news);
        assertEquals("http://127.0.0.1:6010/notices/7.html", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The link opens outside only: the page itself does not load it.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://company.example/campaign.html"));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://company.example/campaign.html", link.getDataString());

        // A failed load leaves the error text showing, even when the page later finishes.
        client.onReceivedError(web, -2, "host lookup", "http://127.0.0.1:6010/notices/7.html");
        client.onPageFinished(web, "http://127.0.0.1:6010/notices/7.html");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_news_error_comment).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
    }
}
