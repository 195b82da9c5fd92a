package jp.co.alvador.trimtab_frame.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.alvador.testutil.AppDriver;
import jp.co.alvador.testutil.RegisteredDevice;
import jp.co.alvador.testutil.StubServer;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_core.util.UserStore;

/**
 * Home, reached from the launcher intent on a later launch: registration with the server, the
 * weight from the server's chart, the task gauge, the character, and the buttons to the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void forgetSingletons() throws Exception {
        AppDriver.forgetSingletons();
    }

    private static int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeShowsTheWeightTheTaskGaugeAndTheCharacterAndEachButtonOpensItsScreen()
            throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppDriver.termsAcceptedBefore();
        AppDriver.installUserApp("com.example.mail");
        AppDriver.installUserApp("com.example.maps");
        List<RunningAppProcessInfo> running = new ArrayList<>();
        for (String name : new String[]{"com.example.mail", "com.example.maps"}) {
            RunningAppProcessInfo process = new RunningAppProcessInfo(name, running.size() + 100, null);
            running.add(process);
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(running);

        AppDriver app = AppDriver.launch();
        app.settleFor(3000);
        MainActivity home = app.top(MainActivity.class);

        // Registered with the server, and the weight measured from its chart.
        assertTrue(UserStore.isRegistered(context));
        float weight = PreferenceManager.getDefaultSharedPreferences(context)
                .getFloat("PREFKEY_VALUE_CHARACTER_DATA", -1f);
        assertTrue(weight >= 0f);
        ViewGroup number = (ViewGroup) home.findViewById(R.id.nv_home_fat);
        String digits = String.valueOf(weight);
        assertEquals(digits.length(), number.getChildCount());
        assertEquals(R.drawable.img_common_0 + (digits.charAt(0) - '0'), imageOf(number.getChildAt(0)));
        assertEquals(home.mCharacterManager.getBodyBackground(weight),
                imageOf(home.findViewById(R.id.iv_home_fat_background)));
        assertEquals(R.drawable.img_home_task_2, imageOf(home.findViewById(R.id.iv_home_task)));
        assertNotNull(((ImageView) home.findViewById(R.id.iv_character)).getDrawable());

        String[] tags = {context.getString(R.string.tag_home_task_kill),
                context.getString(R.string.tag_home_uninstall),
                context.getString(R.string.tag_home_collection),
                context.getString(R.string.tag_home_ojichange)};
        Class<?>[] screens = {TaskKillActivity.class, UninstallActivity.class,
                CollectionCatalogActivity.class, PurchaseActivity.class};
        for (int i = 0; i < tags.length; i++) {
            app.clickTag(tags[i]);
            assertEquals(screens[i], app.top().getClass());
            app.top().finish();
            app.settle();
            app.top(MainActivity.class);
        }
        // The characters' new mark goes once their screen has been opened.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.new_mark_ojichange).getVisibility());

        // A character chosen there shows on return.
        app.clickTag(tags[3]);
        PurchaseActivityTest.tapButtonOf(app.top(PurchaseActivity.class), R.string.character_blue_name);
        app.top().finish();
        app.settle();
        assertEquals(home.mCharacterManager.getCharacterImage(), imageOf(home.findViewById(R.id.iv_character)));
    }

    @Test
    public void homeOpenedWithoutAcceptedTermsClosesBeforeItsFirstLaunchSteps() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(home.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home)
                .contains("PREFKEY_FLAG_FIRST_ACCESSED"));
    }

    @Test
    public void aChartTooSmallToWeighOffersARecalculationThatStaysOfferedWhenRefused()
            throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppDriver.termsAcceptedBefore();
        AppDriver.installUserApp("com.example.mail");
        StubServer.ensureRunning();
        StubServer.control("POST", "/control/reset", null);
        RegisteredDevice.register(context, "com.example.mail");
        StubServer.control("POST", "/control/fail?path=/v1/charts.json&status=503", null);

        AppDriver app = AppDriver.launch();
        app.settleFor(3000);
        MainActivity home = app.top(MainActivity.class);
        // No chart: the character keeps its loading image, and a recalculation is offered.
        assertEquals(R.drawable.mov_common_character_battery, imageOf(home.findViewById(R.id.iv_character)));
        View notice = home.findViewById(R.id.nv_home_comment_error);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(R.drawable.img_home_error_remeasure, imageOf(notice));

        // The chart of one application is fetched on the tap, still too few to weigh.
        app.click(notice);
        app.settleFor(2000);
        assertEquals(2, StubServer.control("GET", "/control/requests", null).split("/v1/charts.json").length - 1);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(R.drawable.img_home_error_remeasure, imageOf(notice));
        assertTrue(notice.hasOnClickListeners());
    }
}
