/*
 * Shows a recommendation dialog whose close and send images get click listeners built with this
 * activity. shareRecommendation puts a share text from resources into a messaging URL and opens it
 * with a view intent for a result. onActivityResult then finishes this dialog, so sending ends the
 * screen once the user comes back.
 */
package jp.co.alvador.trimtab_frame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsScreen;
import jp.co.alvador.trimtab_frame.ui.base.BaseActivity;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;

/**
 * LINEの紹介メッセージの入力ダイアログ
 * <br/><br/>
 */
public class LineRecommendationActivity extends BaseActivity {

	private static final int REQUEST_SHARE = 1;
	private ResourceHelper resourceUtil;

	public static Intent newIntent(Context context) {
		return new Intent(context, LineRecommendationActivity.class);
	}

	/**
	 * LINEのアプリ側を起動し、メッセージをシェアする。
	 */
	final void shareRecommendation() {
		final String recText = this.getResources().getString(
				resourceUtil.getIdentifier("menu_recommend_share", "string"));
		// The share text fills the single %s slot unchanged, directly after the last slash of the
		// template.
		final String lineMessageUrlFormat = "http://line.naver.jp/msg/text/%s";
		final String targetLink = String.format(lineMessageUrlFormat,
				recText);
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetLink));
		startActivityForResult(intent, REQUEST_SHARE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code for the share request closes the dialog, whether the external app
		// reported success or not.
		if (requestCode == REQUEST_SHARE) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	resourceUtil = new ResourceHelper(getApplicationContext());

		// The layout is looked up by name with the layout resource type before the button views
		// are searched in it.
		setContentView(resourceUtil.getIdentifier("menu_recommend_dialog", "layout"));

		// 終了ボタン
		((ImageView) this.findViewById(resourceUtil.getIdentifier("iv_recommend_close", "id")))
			.setOnClickListener(new HomeClickListener(this));
		// 送信ボタン
		((ImageView) this.findViewById(resourceUtil.getIdentifier("iv_recommend_send", "id")))
			.setOnClickListener(new SendClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();

		final Application app = (Application) (this.getApplication());
		app.getAnalyticsTracker().sendScreen(AnalyticsScreen.MENU_RECOMMEND);
	}
}
