package jp.co.alvador.trimtab_frame.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.alvador.trimtab_android.R;

@RunWith(RobolectricTestRunner.class)
public class ReviewProposalActivityTest {

    private static ReviewProposalActivity open(Intent intent) {
        return Robolectric.buildActivity(ReviewProposalActivity.class, intent).setup().get();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void okRecordsTheReviewAndOpensTheStorePage() {
        ReviewProposalActivity activity = open(ReviewProposalActivity.createIntent(
                RuntimeEnvironment.getApplication(), R.string.review_request_collected_15));
        assertEquals(activity.getString(R.string.review_request_collected_15),
                ((TextView) activity.findViewById(R.id.ftv_review_comment)).getText().toString());
        // The comment box fits beside the character.
        View comment = activity.findViewById(R.id.ll_review_comment);
        assertTrue(comment.getRight() <= ((View) comment.getParent()).getWidth());

        activity.findViewById(R.id.img_review_ok).performClick();

        assertTrue(prefs().getBoolean("is_reviewed", false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesWithoutRecordingAndNoCommentClosesAtOnce() {
        ReviewProposalActivity activity = open(ReviewProposalActivity.createIntent(
                RuntimeEnvironment.getApplication(), R.string.review_request_completed));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertFalse(prefs().contains("is_reviewed"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(open(new Intent(RuntimeEnvironment.getApplication(), ReviewProposalActivity.class)).isFinishing());
    }
}
