/*
 * Small screen for recommending the app through LINE, with close and send buttons. The send
 * listener calls shareOnLine, which puts the recommendation text into a LINE message URL and opens
 * it with a VIEW intent, using request code 1. When that request returns, onActivityResult
 * finishes this screen, so one send also closes the recommendation screen.
 */
package jp.co.alvador.trimtab_android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.analytics.AnalyticsTracker;
import jp.co.alvador.trimtab_android.ui.base.BaseActivity;
import jp.co.alvador.trimtab_android.ui.callback.KeyEventCallback;

/**
 * LINEで推薦メッセージを送る画面
 */
public class LineRecommendationActivity extends BaseActivity {
    /**
     * The intent carries no extras; the screen reads nothing from it.
     */
    public static Intent createIntent(final Context context) {
        return new Intent(context, LineRecommendationActivity.class);
    }

    // Opens LINE with the recommendation text prefilled.
    static void shareOnLine(LineRecommendationActivity activity) {
        // The share string replaces %s in the URL unchanged, so the text is inserted exactly as it
        // is in the string resource.
        String url = String.format("http://line.naver.jp/msg/text/%s",
                activity.getResources().getString(R.string.menu_recommend_share));
        // Starting for a result with request code 1 is what lets onActivityResult close this
        // screen after the viewer returns.
        activity.startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse(url)), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than 1 are ignored, and the screen stays open.
        switch (requestCode) {
            case 1:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_recommend_dialog);

        ((ImageView) findViewById(R.id.iv_recommend_close)).setOnClickListener(new CloseRecommendationListener(this));
        // Only the comment text is tracked as a view; the two buttons get click listeners but no
        // trackView call.
        AnalyticsTracker.trackView(findViewById(R.id.ftv_recommend_comment), "MenuRecommend", "comment");
        ((ImageView) findViewById(R.id.iv_recommend_send)).setOnClickListener(new SendRecommendationListener(this));


        // Key events are reported under the same "MenuRecommend" category as the analytics call
        // above.
        setKeyEventCallBack(new KeyEventCallback("MenuRecommend"));
    }
}
