/*
 * Shows the screen for a newly acquired Collection passed in the launching intent, on the layout
 * set up by the base CollectionActivity. onCreate always shows the title image, and shows a "new"
 * badge and logs an analytics event only when the collection's position is 1. Each time the window
 * gains focus, it starts an animation on the badge view.
 */
package jp.co.alvador.trimtab_android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.analytics.AnalyticsTracker;
import jp.co.alvador.trimtab_android.model.Collection;
import jp.co.alvador.trimtab_android.ui.base.CollectionActivity;
import jp.co.alvador.trimtab_android.util.CollectionCounter;

/**
 * コレクションの獲得表示の画面
 */
public class CollectionGetActivity extends CollectionActivity {
    /**
     * コレクションマネージャー
     */
    private CollectionCounter collectionManager;

    /**
     * インテントを取得する.
     *
     * @param context    コンテキスト
     * @param collection コレクション
     * @return インテント
     */
    public static Intent createIntent(final Context context, final Collection collection) {
        // Uses the same extra key as the detail screen, so both screens receive their Collection
        // the same way.
        Intent intent = new Intent(context, CollectionGetActivity.class);
        intent.putExtra("jp.co.alvador.trimtab_android.activity.extra.COLLECTION", collection);
        return intent;
    }


    @Override
    protected final String getAnalyticsCategory() {
        // Matches the category string passed to the AnalyticsTracker calls in onCreate.
        return "CollectionGet";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        collectionManager = new CollectionCounter(getApplicationContext());

        // Only an exact position of 1 shows the badge; any other value leaves it in its layout
        // default state.
        if (mCollection.getPosition() == 1) {
            final ImageView newImageView = (ImageView) findViewById(R.id.iv_collection_detail_new);
            newImageView.setVisibility(View.VISIBLE);
            AnalyticsTracker.trackView(newImageView, "CollectionGet", "new");
            // The event name carries the current achieved count; for example, 5 achieved gives
            // "get_num_5".
            AnalyticsTracker.trackEvent("CollectionGet", "get_num_" + CollectionCounter.getAchievedCount());
        }

        final ImageView titleImageView = (ImageView) findViewById(R.id.iv_collection_detail_title);
        titleImageView.setVisibility(View.VISIBLE);
        AnalyticsTracker.trackView(titleImageView, "CollectionGet", "title");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus is ignored; the animation starts again every time focus returns, whether or
        // not the badge was made visible.
        if (!hasFocus) {
            return;
        }
        startAnimation(R.drawable.mov_collection_detail_new, R.id.iv_collection_detail_new);
    }
}
