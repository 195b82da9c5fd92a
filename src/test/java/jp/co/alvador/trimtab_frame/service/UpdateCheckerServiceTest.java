package jp.co.alvador.trimtab_frame.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.alvador.testutil.Await;
import jp.co.alvador.testutil.StubServer;
import jp.co.alvador.trimtab_frame.util.TermsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerServiceTest {

    // The system holds a started service until it stops; held here too, so that the cursor it
    // watches (held weakly by its content observer) is not collected before the answer arrives.
    private ServiceController<UpdateCheckerService> service;

    @Before
    public void startServer() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/control/reset", null);
    }

    @Test
    public void newerVersionOnTheServerIsStoredAsTheLatestVersionCode() throws Exception {
        StubServer.control("POST", "/control/notices",
                "{\"notice\": {\"tag\": \"version\", \"version\": \"2.6.1\", \"title\": \"Version 2.6.1\"}}");
        Application app = RuntimeEnvironment.getApplication();
        TermsHelper.recordAcceptedTerm(app, "1.2.0", "127.0.0.1:" + StubServer.PORT);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        service = Robolectric.buildService(UpdateCheckerService.class,
                new Intent(app, UpdateCheckerService.class)).create().startCommand(0, 1);

        // 2.6.1 in the manifest's versionCode encoding, above the installed 2500.
        Await.until("the latest version code is stored", () ->
                prefs.getInt("PREFKEY_VALUE_LATEST_VERSION_CODE", 0) == 2601);
    }
}
