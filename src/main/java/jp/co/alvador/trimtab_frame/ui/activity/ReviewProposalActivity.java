/*
 * Shows a review request dialog whose comment text is a string resource ID carried in the
 * launching intent, which createIntent builds; onCreate finishes at once when that extra is
 * missing. The background comes from the app settings, and the character animation starts whenever
 * the window gains focus. The OK button sets the reviewed flag in the default preferences, opens
 * the store page and closes the dialog.
 */
package jp.co.alvador.trimtab_frame.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_frame.model.AppSettings;
import jp.co.alvador.trimtab_frame.ui.base.BaseActivity;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;

/**
 * app store application評価確認dialog表示用Activity
 */
public class ReviewProposalActivity extends BaseActivity {
    /**
     * Store page opened by the OK button. If no app can handle it, the exception is printed and
     * the dialog still closes.
     */
    private static final String MARKET_URL = "market://details?id=com.example.trimtab_android";
    private static final String MMA_URL = "mma://app?id=com.example.ojisan";
    /**
     * Built at class load from the Application instance, so that instance must exist before this
     * class is first used.
     */
    private static final String EXTRA_COMMENT_ID =
            Application.getInstance().getPackageName() + ".activity.extra.COMMENT_ID";

    private ResourceHelper resources;

    public static Intent createIntent(Context context, int commentId) {
        Intent intent = new Intent(context, ReviewProposalActivity.class);
        intent.putExtra(EXTRA_COMMENT_ID, commentId);
        return intent;
    }

    /**
     * Throws when the extra is absent instead of returning a default; onCreate catches this and
     * finishes.
     */
    private int getCommentId(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null || !bundle.containsKey(EXTRA_COMMENT_ID)) {
            throw new IllegalArgumentException("The argument doesn't have comment information.");
        }
        return bundle.getInt(EXTRA_COMMENT_ID);
    }

    final void markReviewed() {
        // Stores is_reviewed = true in the default preferences and commits.
        PreferenceStore.getDefault(getApplicationContext()).putBooleanAndCommit("is_reviewed", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prepare
        Context context = getApplicationContext();
        resources = new ResourceHelper(context);
        // The layout, and the views below, are looked up by name through ResourceHelper rather
        // than by R constants.
        setContentView(resources.getIdentifier("common_review_dialog", "layout"));

        // setActivity content
        int commentResId;
        try {
            // The extra holds a string resource ID, which setText below uses directly.
            commentResId = getCommentId(getIntent());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            finish();
            return;
        }
        int bgResId = resources.getDrawableId(AppSettings.getInstance().getReviewBackgroundId());

        // setUpContentView
        findViewById(resources.getIdId("ll_review_background")).setBackgroundResource(bgResId);
        ((TextView) findViewById(resources.getIdentifier("ftv_review_comment", "id"))).setText(commentResId);
        ((ImageView) findViewById(resources.getIdentifier("img_review_ok", "id")))
                .setOnClickListener(new ReviewClickListener(this));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain, so the animation starts again each time the dialog comes back
        // to the front.
        if (hasFocus) {
            startAnimation(resources.getIdentifier("mov_review_character", "drawable"),
                    resources.getIdentifier("iv_review_character", "id"));
        }
    }

    /**
     * OK button: records that the review was asked for, opens the store page and closes.
     */
    static class ReviewClickListener implements View.OnClickListener {
        private final ReviewProposalActivity activity;

        ReviewClickListener(ReviewProposalActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The flag is set before the launch, so it is kept even when no app can open the store
            // page.
            activity.markReviewed();
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            activity.finish();
        }
    }
}
