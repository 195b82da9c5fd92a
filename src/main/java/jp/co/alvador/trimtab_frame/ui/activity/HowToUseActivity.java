/*
 * Steps through tutorial pages named in a string-array resource. It swaps in a page fragment for
 * the current index and updates the prev, next and complete buttons. The caller picks menu or
 * non-menu mode through newIntent or newMenuIntent; the extra is required, and the mode chooses
 * the analytics screen and the prefix of currentPageKey. pageIndex survives recreation through
 * onSaveInstanceState, and the complete button or an empty page list returns RESULT_OK.
 */
package jp.co.alvador.trimtab_frame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsScreen;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsTracker;
import jp.co.alvador.trimtab_frame.annotation.CalledFromView;
import jp.co.alvador.trimtab_frame.model.AppSettings;
import jp.co.alvador.trimtab_frame.ui.base.BaseActivity;
import jp.co.alvador.trimtab_frame.ui.fragment.HowToUsePageFragment;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;

/**
 * 使い方画面
 * <br/><br/>
 */
public class HowToUseActivity extends BaseActivity {
    private static final String EXTRA_IS_HELP_FROM_MENU =
    		"jp.co.alvador.trimtab_frame.activity.extra.IS_HELP_FROM_MENU";
    private static final String MENU_HELP_PREFIX = "MenuHelp";
    private static final String HELP_PREFIX = "Help";
    private static final String STATE_PAGE_INDEX = "pageIndex";
    private ResourceHelper resourceUtil;
	private String[] pageNames;
	private boolean fromMenu; // メニューからのアクセスかどうか
	private int pageIndex; // どの画面を表示しているか

	/**
	 * Every intent carries the menu flag explicitly, because isFromMenu requires it.
	 */
	private static final Intent buildIntent(Context context, boolean isHelpFromMenu){
		Intent intent = new Intent(context, HowToUseActivity.class);
		intent.putExtra(EXTRA_IS_HELP_FROM_MENU, isHelpFromMenu);
		return intent;
	}

	public static final Intent newIntent(Context context) {
		return buildIntent(context, false);
	}

	public static final Intent newMenuIntent(Context context) {
		return buildIntent(context, true);
	}

    private void setButtonVisibility(int visibility, String imageButtonId) {
		View img = findViewById(resourceUtil.getIdId(imageButtonId));
		img.setVisibility(visibility);
	}

	private void showCurrentPage() {
		HowToUsePageFragment fragment = new HowToUsePageFragment();

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The fragment is tagged with the current page name, and replace removes the previous
		// page's fragment from the container.
		transaction.replace(resourceUtil.getIdId("vg_fragment_container"), fragment, pageNames[pageIndex]);
		transaction.commit();

		updateNavigationButtons();
	}

	/**
	 * For example, a page named Intro gives MenuHelpIntro in menu mode and HelpIntro otherwise.
	 */
	String currentPageKey() {
		// メニューからの表示かどうかでプレフィックスを変えたページのキー
		final String prefix = fromMenu ? MENU_HELP_PREFIX : HELP_PREFIX;
		return prefix + pageNames[pageIndex];
	}

	/**
	 * With three pages, index 0 hides prev and shows next, and index 2 shows prev and swaps next
	 * for complete. With one page, prev is hidden and complete is shown. GONE also removes the
	 * hidden buttons from the layout.
	 */
	private void updateNavigationButtons() {
		// 「前へ」ボタン
		if (pageIndex == 0) {
			setPrevVisibility(View.GONE);
		} else {
			setPrevVisibility(View.VISIBLE);
		}

		// 「次へ」ボタンと「完了」ボタン
		if (pageIndex == pageNames.length - 1) {
			setNextVisibility(View.GONE);
			setCompleteVisibility(View.VISIBLE);
		} else {
			setNextVisibility(View.VISIBLE);
			setCompleteVisibility(View.GONE);
		}
	}

	private void setPrevVisibility(int visibility) {
		setButtonVisibility(visibility, "iv_prev");
	}

	private void setNextVisibility(int visibility){
		setButtonVisibility(visibility, "iv_next");
	}

	private void setCompleteVisibility(int visibility){
		setButtonVisibility(visibility, "iv_complete");
	}

	@CalledFromView
    public void onClickImage(View view) {
    	final Context context = this.getApplicationContext();
    	final String tag = view.getTag().toString();
    	final String currentPageKey = currentPageKey();

		// Tags are compared as literal strings; the bounds checks keep pageIndex between 0 and
		// length - 1 even if a hidden button is pressed.
		if (tag.equals("next")) {
			if (pageIndex < pageNames.length - 1) {
				pageIndex++;
				showCurrentPage();
			}
		} else if (tag.equals("prev")) {
			if (pageIndex > 0) {
				pageIndex--;
				showCurrentPage();
			}
		} else if (tag.equals("complete")) {
			// RESULT_OK lets the entrance screen go on to its start-screen routing.
			setResult(RESULT_OK);
			finish();
		}
	}

	private boolean isFromMenu(final Intent intent) {
		boolean result;
		
		Bundle extras = intent.getExtras();
		// A missing bundle or a missing key throws, so this screen must be opened through
		// newIntent or newMenuIntent.
		if(extras == null || !extras.containsKey(EXTRA_IS_HELP_FROM_MENU)){
			throw new IllegalArgumentException();
		}else{
			result = extras.getBoolean(EXTRA_IS_HELP_FROM_MENU);
		}
		return result;
	}

    @Override
    protected void onCreate(Bundle icicle) {
    	final Context context = this.getApplicationContext();
    	resourceUtil = new ResourceHelper(context);

    	// テーマの設定(Activityの前に設定)
		AppSettings appSettings = AppSettings.getInstance();
    	this.setTheme(resourceUtil.getStyleId(appSettings.getThemeName()));
	
        super.onCreate(icicle);

        pageNames = resourceUtil.getStringArray("how_to_use_pages");
        // Checked before setContentView, so with no pages the activity finishes without inflating
        // its layout.
        if (pageNames == null || pageNames.length == 0) {
        	// チュートリアルが一枚もない場合：メインメニューに戻る
    		setResult(RESULT_OK);
            finish();
            return;
        }

		this.setContentView(resourceUtil.getLayoutId("activity_how_to_use"));
        // Restores the saved index when the activity is recreated and starts at the first page
        // otherwise.
        pageIndex = (icicle != null) ? icicle.getInt(STATE_PAGE_INDEX, 0) : 0;
        fromMenu = isFromMenu(getIntent());

		// 現在のページ表示
		showCurrentPage();
    }

	@Override
	protected void onResume() {
		super.onResume();

		final Application app = (Application) (this.getApplication());
		final AnalyticsTracker tracker = app.getAnalyticsTracker();
		if (this.fromMenu) {
			tracker.sendScreen(AnalyticsScreen.MENU_TUTORIAL);
		} else {
			tracker.sendScreen(AnalyticsScreen.TUTORIAL);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_PAGE_INDEX, pageIndex);
	}
}
