/*
 * Shows the detail screen for one collection entry and makes its name label visible. newIntent
 * puts the entry in an extra for the inherited base activity. onCreate fills the label from the
 * inherited collection field, and onResume records the screen.
 */
package jp.co.alvador.trimtab_frame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsScreen;
import jp.co.alvador.trimtab_frame.model.Collection;
import jp.co.alvador.trimtab_frame.ui.base.BaseDetailActivity;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;

/**
 * 図鑑写真詳細表示画面
 * <br/><br/>
 */
public class CollectionDetailActivity extends BaseDetailActivity {

	public static Intent newIntent(Context context, Collection collection) {
		final Intent intent = new Intent(context, CollectionDetailActivity.class);
		intent.putExtra(EXTRA_COLLECTION, collection);
		return intent;
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ResourceHelper resourceUtil = new ResourceHelper(getApplicationContext());
		TextView nameLabel = (TextView)this.findViewById(resourceUtil.getIdentifier("ftv_collection_detail_name", "id"));
		nameLabel.setVisibility(View.VISIBLE);

		// The inherited collection field is read only after super.onCreate has run. Its name key
		// is turned into a string resource id, and the label shows that string.
		final Collection collection = this.collection;
		nameLabel.setText(resourceUtil.getStringId(collection.getNameKey()));
	}

	@Override
	protected void onResume() {
		super.onResume();

		final Application app = (Application) (this.getApplication());
		app.getAnalyticsTracker().sendScreen(AnalyticsScreen.COLLECTION_DETAIL);
	}
}
