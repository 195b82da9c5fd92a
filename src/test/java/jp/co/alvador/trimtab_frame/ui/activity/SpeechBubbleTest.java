package jp.co.alvador.trimtab_frame.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.alvador.testutil.AppDriver;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_core.util.UserStore;
import jp.co.alvador.trimtab_frame.ui.fragment.DemographicDialogFragment;
import jp.co.alvador.trimtab_frame.util.RecommendedAppsManager;

/**
 * The character's speech bubble on home: a touch on the character shows the next message, a tap
 * on the bubble does what the message's tag says.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechBubbleTest {

    @After
    public void forgetSingletons() throws Exception {
        AppDriver.forgetSingletons();
    }

    @Test
    public void theBubbleShowsAMessageAndATapDoesWhatItsTagSays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppDriver.termsAcceptedBefore();
        // Enough applications for a weight: the notice view leaves the bubble its place.
        AppDriver.installUserApp("com.example.mail");
        AppDriver.installUserApp("com.example.maps");
        AppDriver app = AppDriver.launch();
        app.settleFor(3000);
        MainActivity home = app.top(MainActivity.class);
        View bubble = home.findViewById(R.id.l_home_message);
        assertEquals(View.GONE, bubble.getVisibility());

        // The first message offers recommended apps; its tap asks for the demographics first.
        app.clickTag(context.getString(R.string.tag_home_character));
        assertEquals(View.VISIBLE, bubble.getVisibility());
        app.clickTag("recommend_init");
        DemographicDialogFragment demographic = (DemographicDialogFragment)
                home.getSupportFragmentManager().findFragmentByTag("Demographic");
        assertNotNull(demographic);
        View form = demographic.getView();
        app.click(form.findViewById(R.id.v_demographic_submit));
        assertFalse(UserStore.hasDemographics(context));
        ((RadioButton) form.findViewById(R.id.rbtn_demographic_female)).setChecked(true);
        ((Spinner) form.findViewById(R.id.spn_demographic_age)).setSelection(3);
        app.click(form.findViewById(R.id.v_demographic_submit));
        assertTrue(UserStore.hasDemographics(context));
        assertEquals(2, UserStore.getDemographicSex(context));
        assertTrue(RecommendedAppsManager.getInstance(context).isUpdateEnabled());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("Demographic"));

        // The offer is shown once; the next message asks to share the app on Twitter.
        TextView message = (TextView) app.findByTag("twitter");
        assertEquals(context.getString(R.string.home_twitter), message.getText().toString());
        app.click(message);
        Intent share = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(),
                share.getDataString());
        // Shown once too, it gives way to the next along the chain.
        assertNull(app.findByTag("twitter"));
        assertNotNull(app.findByTag("facebook"));
    }
}
