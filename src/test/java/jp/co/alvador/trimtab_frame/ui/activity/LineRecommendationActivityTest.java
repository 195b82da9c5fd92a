package jp.co.alvador.trimtab_frame.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jp.co.alvador.trimtab_android.R;

@RunWith(RobolectricTestRunner.class)
public class LineRecommendationActivityTest {

    private static LineRecommendationActivity open() {
        return Robolectric.buildActivity(LineRecommendationActivity.class,
                LineRecommendationActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    @Test
    public void sendOpensLineWithTheRecommendationAndClosesWhenLineReturns() {
        LineRecommendationActivity activity = open();
        assertEquals(activity.getString(R.string.menu_recommend),
                ((TextView) activity.findViewById(R.id.ftv_recommend_comment)).getText().toString());

        activity.findViewById(R.id.iv_recommend_send).performClick();
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, share.intent.getAction());
        assertEquals("http://line.naver.jp/msg/text/" + activity.getString(R.string.menu_recommend_share),
                share.intent.getDataString());
        assertFalse(activity.isFinishing());

        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeClosesTheDialog() {
        LineRecommendationActivity activity = open();
        activity.findViewById(R.id.iv_recommend_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
