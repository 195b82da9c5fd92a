/*
 * Asks the user for a review: createIntent stores a comment id, and onCreate records an "open"
 * event, reads the id and shows it, then attaches the OK and cancel listeners. Without the id the
 * screen closes immediately.
 */
package jp.co.alvador.trimtab_android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.analytics.AnalyticsTracker;
import jp.co.alvador.trimtab_android.ui.base.BaseActivity;
import jp.co.alvador.trimtab_android.ui.keyevent.KeyEventCallback;

/**
 * レビュー要求を表示するActivity
 *
 */
public class ReviewProposalActivity extends BaseActivity {
    /**
     * レビュー要求画面へ移動するためのIntentを生成する
     *
     * @param context 呼び出し元コンテキスト
     * @param commentId コメントID
     * @return レビュー要求画面に遷移するIntent
     */
    public static Intent createIntent(final Context context, final int commentId) {
        Intent intent = new Intent(context, ReviewProposalActivity.class);
        intent.putExtra("jp.co.alvador.trimtab_android.activity.extra.COMMENT_ID", commentId);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_review_dialog);
        // The open event is recorded before the extra is checked, so it is also counted when the
        // screen closes for lack of an id.
        AnalyticsTracker.trackEvent("Review", "open");

        int commentId;
        // The missing-id exception is caught locally: it is logged, the activity finishes, and the
        // return skips binding the views.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("jp.co.alvador.trimtab_android.activity.extra.COMMENT_ID")) {
                commentId = extras.getInt("jp.co.alvador.trimtab_android.activity.extra.COMMENT_ID");
            } else {
                throw new IllegalArgumentException(
                        "The argument doesn't have comment information.");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            finish();
            return;
        }

        TextView view = (TextView) findViewById(R.id.tv_review_comment);
        // TextView.setText(int) treats the value as a string resource id, so the extra must be a
        // resource id, not a literal number to display.
        view.setText(commentId);

        Button ok = (Button) findViewById(R.id.b_review_ok);
        ok.setOnClickListener(new ReviewOkListener(this));

        Button cancel = (Button) findViewById(R.id.b_review_cancel);
        cancel.setOnClickListener(new ReviewCancelListener(this));

        setKeyEventCallBack(new KeyEventCallback("Review"));
    }
}
