package jp.co.alvador.trimtab_frame.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

import jp.co.alvador.testutil.Await;
import jp.co.alvador.testutil.StubServer;
import jp.co.alvador.trimtab_frame.util.TermsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TermNotificationServiceTest {

    @Before
    public void startServer() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/control/reset", null);
    }

    @Test
    public void newerTermOnTheServerIsDownloadedExtractedAndStored() throws Exception {
        StubServer.control("POST", "/control/terms", "{\"version\": \"1.3.0\"}");
        final Application app = RuntimeEnvironment.getApplication();
        TermsHelper.recordAcceptedTerm(app, "1.2.0", "127.0.0.1:6010");
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        Robolectric.buildService(TermNotificationService.class,
                new Intent(app, TermNotificationService.class)).create().startCommand(0, 1);

        // The user accepted 1.2.0 only, so the newer term ends in the term notification.
        Await.until("the term notification shows", () ->
                prefs.getBoolean("PREFKEY_FLAG_TERM_NOTIFICATION_DISPLAYED", false));
        assertEquals("1.3.0", prefs.getString("PREFKEY_VALUE_LATEST_STORED_TERM_VERISON", null));
        assertEquals("127.0.0.1:6010", prefs.getString("PREFKEY_VALUE_DOMAIN_OF_LATEST_STORED_TERM", null));
        assertTrue(new File(app.getFilesDir(), "terms/v1.3.0/term01.html").isFile());
    }

    @Test
    public void archiveThatCannotBeExtractedLeavesTheStoredTermAsItWas() throws Exception {
        StubServer.control("POST", "/control/terms", "{\"version\": \"1.3.0\"}");
        // A 200 answer whose body is no archive.
        StubServer.control("POST", "/control/fail?path=/terms/v1.3.0.tar.gz&status=200", null);
        final Application app = RuntimeEnvironment.getApplication();
        TermsHelper.recordAcceptedTerm(app, "1.2.0", "127.0.0.1:6010");
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        final TermNotificationService service = Robolectric.buildService(TermNotificationService.class,
                new Intent(app, TermNotificationService.class)).create().startCommand(0, 1).get();

        Await.until("the service is done", () -> Shadows.shadowOf(service).isStoppedBySelf());
        assertEquals("1.2.0", prefs.getString("PREFKEY_VALUE_LATEST_STORED_TERM_VERISON", null));
        assertFalse(prefs.getBoolean("PREFKEY_FLAG_TERM_NOTIFICATION_DISPLAYED", false));
    }
}
