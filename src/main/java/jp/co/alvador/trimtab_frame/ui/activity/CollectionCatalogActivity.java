/*
 * Shows the collection catalog as swipeable pages of six entries each, with a collected-of-total
 * ratio in the title and prev/next arrows. onCreate applies the theme, builds the pager adapter
 * from every collection entry, stores the page count and installs a page-change listener. onClick
 * moves the pager, and updateNavArrows hides the arrow at either end; both rely on the shared
 * currentPage field. onResume starts a looping sound, records the screen and offers a one-time
 * dialog on the first visit, and onPause stops that loop.
 */
package jp.co.alvador.trimtab_frame.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.collect.Lists;

import java.util.List;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_core.util.PreferenceStore;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsScreen;
import jp.co.alvador.trimtab_frame.annotation.CalledFromView;
import jp.co.alvador.trimtab_frame.model.AppSettings;
import jp.co.alvador.trimtab_frame.model.Collection;
import jp.co.alvador.trimtab_frame.ui.base.BaseActivity;
import jp.co.alvador.trimtab_frame.ui.fragment.CollectionPageFragment;
import jp.co.alvador.trimtab_frame.ui.fragment.TaskKillDialogFragment;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;

public class CollectionCatalogActivity extends BaseActivity {
	private ViewPager viewPager;
	private RelativeLayout titleLayout;
	private TextView collectRatioText;
	int currentPage; // 0オリジン

	/**
	 * Taken from the adapter once in onCreate; updateNavArrows treats pageCount - 1 as the index
	 * of the last page.
	 */
	private int pageCount;
	private TaskKillDialogFragment tutorialDialog;

	/**
	 * Feeds the ViewPager with one page fragment per group of collection entries.
	 */
	private static class CollectionPagerAdapter extends FragmentPagerAdapter {
		private List<List<Collection>> pageGroups;
		/**
		 * Lists.partition splits the list into consecutive six-entry groups, with a shorter last
		 * group, e.g. 14 entries give pages of 6, 6 and 2; getCount returns the number of groups.
		 */
		public CollectionPagerAdapter(FragmentManager fm) {
			super(fm);
			// 1ページ6件ずつに分割
			pageGroups = Lists.partition(Collection.getAll(), 6);
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is built from the group at position whenever the pager asks for one;
			// position runs from 0 to getCount() - 1.
			return CollectionPageFragment.newInstance(pageGroups.get(position));
		}

		@Override
		public int getCount() {
			return pageGroups.size();
		}
	}

	/**
	 * Both arrows are made visible first and then hidden at the ends; INVISIBLE keeps their layout
	 * space. With a single page both are hidden, since 0 is also pageCount - 1.
	 */
	final void updateNavArrows() {
		final ResourceHelper resUtil = new ResourceHelper(getApplicationContext());
		ImageView prevView = (ImageView)this.findViewById(resUtil.getIdId("iv_collection_prev"));
		ImageView nextView = (ImageView)this.findViewById(resUtil.getIdId("iv_collection_next"));

		// 前後ボタンの表示を調整
		prevView.setVisibility(View.VISIBLE);
		nextView.setVisibility(View.VISIBLE);
		// 範囲外スクロールはできないよう制限
		if (currentPage == 0) {
			prevView.setVisibility(View.INVISIBLE);
		}
		if (currentPage == pageCount - 1){
			nextView.setVisibility(View.INVISIBLE);
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // テーマの設定(Activityの前に設定)
    	final Context appContext = this.getApplicationContext();
        ResourceHelper resUtil = new ResourceHelper(appContext);
        AppSettings appSettings = AppSettings.getInstance();
        this.setTheme(resUtil.getStyleId(appSettings.getThemeName()));

        super.onCreate(savedInstanceState);
        this.setContentView(resUtil.getLayoutId("collection"));

        // ビューの取得
        findViewById(resUtil.getIdId("rl_collection_title")).setBackgroundResource(resUtil.getDrawableId(appSettings.getTitleBackgroundName()));
        viewPager = (ViewPager)findViewById(resUtil.getIdId("collections"));
        titleLayout = (RelativeLayout)findViewById(resUtil.getIdId("rl_collection_title"));
        collectRatioText = (TextView)findViewById(resUtil.getIdId("ftv_collection_collect_ratio"));
        // Starts on the first page, matching the pager's first item, before the arrows are set at
        // the end of onCreate.
        currentPage = 0;

        // The adapter partitions the data in its constructor, so getCount already holds the final
        // page count when pageCount is read below.
        CollectionPagerAdapter adapter = new CollectionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // 図鑑ページ数取得
        pageCount = adapter.getCount();
        // ページ受け渡し時のコールバックを設定
        viewPager.setOnPageChangeListener(new PageChangeListener(this));

        // タイトル写真の取得状況表示
        String collectRatio = getString(resUtil.getIdentifier("collection_achieve", "string"));
        // The format string receives the collected count and then the total count, e.g. 4
        // collected out of 18 fill its two placeholders with 4 and 18.
        collectRatioText.setText(String.format(collectRatio, Collection.countCollected(), Collection.countAll()));
        // ページ移動ボタン初期化
        updateNavArrows();
    }

    // 閉じる・前へ・次へボタン
    @CalledFromView
	public void onClick(View view) {
        final ResourceHelper resUtil = new ResourceHelper(getApplicationContext());
		// Buttons are told apart by their view tag, compared with tag strings from resources; a
		// tag that matches none of the three does nothing.
		String tag = view.getTag().toString();
		if (tag.equals(resUtil.getString("tag_collection_close"))) {
			mSoundManager.playRawResource("back");
			this.finish();
		} else if (tag.equals(resUtil.getString("tag_collection_prev"))) {
			// No bounds check is done here; it relies on updateNavArrows having hidden the prev
			// arrow on page 0 and the next arrow on the last page.
			currentPage--;
			viewPager.setCurrentItem(currentPage);
			updateNavArrows();
		} else if (tag.equals(resUtil.getString("tag_collection_next"))) {
			currentPage++;
			viewPager.setCurrentItem(currentPage);
			updateNavArrows();
		}
	}

    @Override
	protected void onPause() {
		super.onPause();
		// Stops the loop that onResume starts, so the sound plays only while this screen is in the
		// foreground.
		mSoundManager.stopLoop("turn", "collection");
	}

	@Override
	protected void onResume() {
		super.onResume();
		/* 初回図鑑表示時タスクキルダイアログ表示 */
		final PreferenceStore store = PreferenceStore
				.getDefault(getApplicationContext());
    	// The flag is written before the dialog decision, so the dialog is considered at most once
    	// for the stored preferences, even when shouldShow declines it.
    	if (!store.getBoolean("PREFKEY_FLAG_FIRST_COLLECTION_LAUNCH", false)) {
    		store.putBooleanAndCommit("PREFKEY_FLAG_FIRST_COLLECTION_LAUNCH", true);
    		if (TaskKillDialogFragment.shouldShow(getApplicationContext(),"Collection")) {
    			this.tutorialDialog = new TaskKillDialogFragment();
    			this.tutorialDialog.show(getSupportFragmentManager(), "Collection");
    		}
    	}

		mSoundManager.startLoop("turn", "collection");

		final Application app = (Application) (getApplication());
		app.getAnalyticsTracker().sendScreen(AnalyticsScreen.COLLECTION);
	}
}
