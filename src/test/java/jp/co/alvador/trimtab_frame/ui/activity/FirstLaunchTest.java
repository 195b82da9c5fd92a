package jp.co.alvador.trimtab_frame.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.co.alvador.testutil.AppDriver;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_frame.service.AgreementSenderService;

/**
 * The first launch (tutorial, terms, home) and the later ones, from the launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    @After
    public void forgetSingletons() throws Exception {
        AppDriver.forgetSingletons();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Goes through the tutorial's pages and completes it; the terms dialog follows. */
    private static Dialog throughTutorial(AppDriver app) throws Exception {
        app.top(HowToUseActivity.class);
        assertEquals(View.GONE, app.findByTag("prev").getVisibility());
        app.clickTag("next");
        app.clickTag("next");
        assertEquals(View.GONE, app.findByTag("next").getVisibility());
        app.clickTag("complete");
        app.top(EntranceActivity.class);
        Dialog terms = app.dialog();
        assertTrue(terms instanceof TermsAcceptDialog);
        return terms;
    }

    @Test
    public void theTutorialThenTheTermsThenAgreeOpensHome() throws Exception {
        AppDriver app = AppDriver.launch();
        Dialog terms = throughTutorial(app);

        // The box can be ticked only on the last page, and agree follows the box.
        CheckBox box = (CheckBox) terms.findViewById(R.id.cb_terms);
        app.click(box);
        assertFalse(box.isChecked());
        assertNull(terms.findViewById(R.id.b_terms_agree));
        app.click(terms.findViewById(R.id.b_terms_next));
        app.click(terms.findViewById(R.id.b_terms_next));
        View agree = terms.findViewById(R.id.b_terms_agree);
        assertFalse(agree.isEnabled());
        app.click(box);
        assertTrue(agree.isEnabled());

        app.click(agree);
        app.top(MainActivity.class);
        assertEquals("1.2.0", prefs().getString("PREFKEY_VALUE_LATEST_ACCEPTED_TERM_VERISON", null));
        assertEquals("127.0.0.1:6010", prefs().getString("PREFKEY_VALUE_DOMAIN_OF_LATEST_ACCEPTED_TERM", null));
        assertTrue(prefs().getBoolean("PREFKEY_FLAG_TERM_ACCEPTED", false));
        assertNotNull(app.service(AgreementSenderService.class));
    }

    @Test
    public void decliningTheTermsClosesTheApp() throws Exception {
        AppDriver app = AppDriver.launch();
        Dialog terms = throughTutorial(app);
        app.click(terms.findViewById(R.id.b_terms_next));
        app.click(terms.findViewById(R.id.b_terms_next));
        app.click(terms.findViewById(R.id.b_terms_decline));

        assertNull(app.top());
        assertFalse(prefs().contains("PREFKEY_FLAG_TERM_ACCEPTED"));
    }

    @Test
    public void aLaterLaunchGoesStraightHome() throws Exception {
        AppDriver.termsAcceptedBefore();
        AppDriver app = AppDriver.launch();

        app.top(MainActivity.class);
        assertNull(app.dialog());
    }

    @Test
    public void aNewerTermIsAskedForUnlessItKeepsTheMajorVersion() throws Exception {
        // Accepted 1.1.0 before: the bundled 1.2.0 keeps the major version, so it is accepted
        // without asking.
        AppDriver.termsAcceptedBefore();
        prefs().edit().putString("PREFKEY_VALUE_LATEST_ACCEPTED_TERM_VERISON", "1.1.0").commit();
        AppDriver app = AppDriver.launch();
        app.top(MainActivity.class);
        assertEquals("1.2.0", prefs().getString("PREFKEY_VALUE_LATEST_ACCEPTED_TERM_VERISON", null));

        // Accepted 0.9.0: a major change is asked for, over the entrance.
        prefs().edit().putString("PREFKEY_VALUE_LATEST_ACCEPTED_TERM_VERISON", "0.9.0").commit();
        app = AppDriver.launch();
        app.top(EntranceActivity.class);
        assertTrue(app.dialog() instanceof TermsAcceptDialog);

        // A newer term downloaded from the server (2.0.0) is asked for, with a toast.
        File pages = new File(RuntimeEnvironment.getApplication().getFilesDir(), "terms/v2.0.0");
        pages.mkdirs();
        Files.write(new File(pages, "term01.html").toPath(),
                "<html><body>Terms 2.0.0</body></html>".getBytes(StandardCharsets.UTF_8));
        prefs().edit().putString("PREFKEY_VALUE_LATEST_ACCEPTED_TERM_VERISON", "1.2.0")
                .putString("PREFKEY_VALUE_LATEST_STORED_TERM_VERISON", "2.0.0").commit();
        app = AppDriver.launch();
        Dialog terms = app.dialog();
        assertTrue(terms instanceof TermsAcceptDialog);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.terms_toast_updated),
                ShadowToast.getTextOfLatestToast());
        app.click(terms.findViewById(R.id.cb_terms));
        app.click(terms.findViewById(R.id.b_terms_agree));
        app.top(MainActivity.class);
        assertEquals("2.0.0", prefs().getString("PREFKEY_VALUE_LATEST_ACCEPTED_TERM_VERISON", null));
    }
}
