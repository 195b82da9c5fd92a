package jp.co.alvador.trimtab_frame.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.alvador.trimtab_android.R;

@RunWith(RobolectricTestRunner.class)
public class SimpleWebViewActivityTest {

    private static SimpleWebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(SimpleWebViewActivity.class, intent).setup().get();
    }

    private static String loadedUrl(SimpleWebViewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void theHelpAndTheTwoLegalPagesOpenInTheCurrentTheme() {
        Context context = RuntimeEnvironment.getApplication();
        SimpleWebViewActivity help = open(SimpleWebViewActivity.createHelpIntent(context));
        assertEquals("http://company.example/bokusumaho-help.html", loadedUrl(help));
        TypedValue background = new TypedValue();
        help.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(R.drawable.bkg_common_theme_orange, background.resourceId);

        assertEquals("http://company.example/specified-commercial-transactions.html",
                loadedUrl(open(SimpleWebViewActivity.createCommercialLawIntent(context))));
        assertEquals("http://company.example/pay-contents-terms.html",
                loadedUrl(open(SimpleWebViewActivity.createPayContentsTermsIntent(context))));
    }
}
