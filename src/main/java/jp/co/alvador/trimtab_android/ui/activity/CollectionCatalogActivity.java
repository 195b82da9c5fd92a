/*
 * Shows the collection catalogue as a ViewPager with back and next arrows, a close button and an
 * "achieved / total" count. onCreate applies the current theme, inflates the layout, binds the
 * pager to a CollectionPagerAdapter and records the page count, then attaches listeners to the
 * pager and the three buttons. The arrow visibility rule lives in updateArrowButtons and reads the
 * package-private pageCount, backButton and nextButton fields. A pair of raw sounds plays while
 * the screen is resumed and stops when it is paused.
 */
package jp.co.alvador.trimtab_android.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.analytics.AnalyticsTracker;
import jp.co.alvador.trimtab_android.ui.Theme;
import jp.co.alvador.trimtab_android.ui.adapter.CollectionPagerAdapter;
import jp.co.alvador.trimtab_android.ui.base.BaseActivity;
import jp.co.alvador.trimtab_android.ui.callback.KeyEventCallback;
import jp.co.alvador.trimtab_android.util.CollectionCounter;

public class CollectionCatalogActivity extends BaseActivity {
    /**
     * These fields have no access modifier, so the listener classes in this package can read and
     * update them.
     */
    int currentPage;
    int pageCount;
    ViewPager viewPager;
    private RelativeLayout titleLayout;
    private TextView collectRatioText;
    private ImageView closeButton;
    ImageView backButton;
    ImageView nextButton;

    // Hides the back arrow on the first page and the next arrow on the last page.
    static void updateArrowButtons(CollectionCatalogActivity activity, int position) {
        // With a single page, position 0 takes this first branch and leaves next visible. onCreate
        // therefore hides next separately when pageCount is 1.
        if (position == 0) {
            activity.backButton.setVisibility(View.INVISIBLE);
            activity.nextButton.setVisibility(View.VISIBLE);
        } else if (position == activity.pageCount - 1) {
            activity.backButton.setVisibility(View.VISIBLE);
            activity.nextButton.setVisibility(View.INVISIBLE);
        } else {
            activity.backButton.setVisibility(View.VISIBLE);
            activity.nextButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style must be applied before super.onCreate and setContentView, so the inflated
        // views pick up the theme's colours.
        final Theme theme = getCurrentTheme();
        setTheme(theme.getStyleId());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.collection);
        findViewById(R.id.rl_collection_title).setBackgroundResource(theme.getTitleImageId());

        viewPager = (ViewPager) findViewById(R.id.collections);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_collection_title);
        collectRatioText = (TextView) findViewById(R.id.ftv_collection_collect_ratio);
        closeButton = (ImageView) findViewById(R.id.iv_collection_close);
        backButton = (ImageView) findViewById(R.id.iv_collection_back);
        nextButton = (ImageView) findViewById(R.id.iv_collection_next);

        final CollectionCounter collectionCounter = new CollectionCounter(getApplicationContext());

        currentPage = 0;

        // The adapter gets the activity, the collection list and the shared sound manager, so
        // pages can play sounds through the same manager.
        CollectionPagerAdapter adapterPager = new CollectionPagerAdapter(this,
                collectionCounter.getCollections(), mSoundManager);
        viewPager.setAdapter(adapterPager);

        // The count is read from the adapter after setAdapter; updateArrowButtons uses it to
        // detect the last page (pageCount - 1).
        pageCount = adapterPager.getCount();
        viewPager.setOnPageChangeListener(new CatalogPageListener(this));

        // The format string takes two arguments, achieved first and total second; for example, 3
        // of 20 collected fills in 3 and 20.
        collectRatioText.setText(String.format(getString(R.string.collection_achieve),
                CollectionCounter.getAchievedCount(), CollectionCounter.getTotalCount()));
        AnalyticsTracker.trackView(titleLayout, "Collection", "title");
        AnalyticsTracker.trackView(collectRatioText, "Collection", "achieve");
        closeButton.setOnClickListener(new CloseClickListener(this));
        backButton.setOnClickListener(new BackClickListener(this));
        nextButton.setOnClickListener(new NextClickListener(this));
        // The arrows start in the page-0 state: back hidden, and next hidden only when there is
        // just one page.
        backButton.setVisibility(View.INVISIBLE);
        if (pageCount == 1) nextButton.setVisibility(View.INVISIBLE);
        setKeyEventCallBack(new KeyEventCallback("Collection"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the same two sounds that onResume starts, so leaving the screen silences them.
        mSoundManager.stop(R.raw.turn, R.raw.collection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sounds restart on every resume, including a return from another screen, not only at
        // first launch.
        mSoundManager.play(R.raw.turn, R.raw.collection);

    }
}
