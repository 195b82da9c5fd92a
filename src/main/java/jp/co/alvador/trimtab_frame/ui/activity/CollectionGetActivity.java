/*
 * Shows a detail screen for a collection entry that was just obtained, adding a NEW badge and its
 * animation. onCreate stores the ResourceHelper in a field that showNewBadge and
 * onWindowFocusChanged reuse, so both depend on onCreate having run first.
 */
package jp.co.alvador.trimtab_frame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsScreen;
import jp.co.alvador.trimtab_frame.model.Collection;
import jp.co.alvador.trimtab_frame.ui.base.BaseDetailActivity;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;

/**
 * 図鑑獲得時写真詳細表示画面
 * <br/><br/>
 */
public class CollectionGetActivity extends BaseDetailActivity {

	private ResourceHelper resourceUtil;

	private void showNewBadge() {
		((ImageView) findViewById(resourceUtil.getIdentifier("iv_collection_detail_new",
				"id"))).setVisibility(View.VISIBLE);
	}

	public static Intent newIntent(Context context, Collection collection) {
		final Intent intent = new Intent(context, CollectionGetActivity.class);
		intent.putExtra(EXTRA_COLLECTION, collection);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Context appContext = getApplicationContext();
		resourceUtil = new ResourceHelper(appContext);

		// NEW表示設定
		if (collection.getStatus() == 1) {
			// Status 1 both shows the badge and returns the current collected count to the caller
			// as the result code, cast to int.
			showNewBadge();
            this.setResult((int)Collection.countCollected());
		}

		// タイトル画像の表示
		int titleImageViewId = resourceUtil.getIdentifier("iv_collection_detail_title",
				"id");
		// A zero id is taken to mean the layout has no title image, so the view is shown only when
		// the lookup finds one.
		if (titleImageViewId != 0) {
			((ImageView) findViewById(titleImageViewId))
					.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		final Application app = (Application) (this.getApplication());
		app.getAnalyticsTracker().sendScreen(AnalyticsScreen.NEW_COLLECTION);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Runs each time the window regains focus, restarting the badge animation on the badge
			// view.
			startAnimation(resourceUtil.getIdentifier("mov_collection_detail_new", "drawable"), resourceUtil.getIdentifier("iv_collection_detail_new", "id"));
		}
	}
}
