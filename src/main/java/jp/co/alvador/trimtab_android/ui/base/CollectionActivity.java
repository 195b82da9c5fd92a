/*
 * Shows a detail dialog for one Collection that is passed as a parcelable intent extra. The dialog
 * has a themed background, an image sized from a dimension resource, description text, and share
 * and close buttons. onCreate throws if the extra is absent; it then builds the share URL and
 * text, which createShareIntent and the share click listeners read from the package fields. A
 * share button is hidden when AppUtil reports its channel disabled. The collection_back sound is
 * loaded in onResume and released in onPause, so it is only held while the activity is in the
 * foreground.
 */
package jp.co.alvador.trimtab_android.ui.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.analytics.AnalyticsTracker;
import jp.co.alvador.trimtab_android.model.Collection;
import jp.co.alvador.trimtab_android.ui.keyevent.AnalyticsKeyEventCallback;
import jp.co.alvador.trimtab_android.util.AppUtil;

/**
 * コレクション詳細画面の親クラス。
 */
//TODO なぜ抽象クラスなのかをちゃんと調査する。抽象ではないような雰囲気が
public abstract class CollectionActivity extends BaseActivity {

	protected Collection mCollection;

	/**
	 * Both fields are filled in onCreate. mShareUrl also serves as createShareIntent's fallback
	 * target.
	 */
	String mShareUrl;
	String mShareText;

	/**
	 * 指定した名前を含む送信先アクティビティ向けのシェア用インテントを生成する。
	 * 見つからなければシェアURLを開くインテントを返す。
	 */
	static Intent createShareIntent(CollectionActivity activity, String activityName, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setType("text/plain");
		// Lists the activities that accept a plain-text SEND with the default category. The first
		// one whose class name contains activityName (a case-sensitive substring match) becomes
		// the explicit target.
		for (ResolveInfo info : Application.getInstance().getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
			if (info.activityInfo.name.contains(activityName)) {
				intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				return intent;
			}
		}
		// When no installed activity matches, a VIEW intent for the share URL is returned instead
		// and the text is dropped. This relies on onCreate having already set mShareUrl.
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.mShareUrl));
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any of the findViewById calls below.
		setContentView(R.layout.collection_detail_dialog);

		int viewId = R.id.ll_collection_detail_background;
		int id = getCurrentTheme().getBackgroundResourceId();
		findViewById(viewId).setBackgroundResource(id);

		// インテントから文化財情報を取得する
		Bundle bundle = getIntent().getExtras();
		if ((bundle != null)&& bundle.containsKey("jp.co.alvador.trimtab_android.activity.extra.COLLECTION")) {
			mCollection = (Collection) bundle.getParcelable("jp.co.alvador.trimtab_android.activity.extra.COLLECTION");
			// The application context is attached before any other Collection method below is
			// called.
			mCollection.setContext(getApplicationContext());
		} else {
			// TODO: 文化財情報のないときの処理
			throw new IllegalArgumentException("Argument doesn't have collection information.");
		}

		// シェア情報を生成
		mShareUrl = "http://app-share.example" + mCollection.getCode();
		// share_comment receives the title, description and URL in that order as its format
		// arguments.
		mShareText = String.format(getString(R.string.share_comment),
				mCollection.getTitle(), mCollection.getDescription(), mShareUrl);

		// 画像とTipsを表示
		ImageView collectionImage = (ImageView) findViewById(R.id.iv_collection_detail_character);
		TextView descriptionView = (TextView) findViewById(R.id.ftv_collection_detail_tips);

		Resources resources = getResources();
		// The same pixel size is passed for width and height, so a square image is requested.
		int size = resources.getDimensionPixelSize(R.dimen.dialog_collection_image_size);
		Bitmap bitmap = mCollection.loadImage(size, size);
		collectionImage.setImageBitmap(bitmap);
		descriptionView.setText(mCollection.getDescriptionResourceId());

		// 画像とTipsをタップしたイベント送信
		AnalyticsTracker.trackClick(collectionImage, getAnalyticsCategory(), "image");
		AnalyticsTracker.trackClick(descriptionView, getAnalyticsCategory(), "tips");

		// FacebookシェアとTwitterシェア
		ImageView shareFacebook = (ImageView) findViewById(R.id.iv_collection_detail_facebook);
		ImageView shareTwitter = (ImageView) findViewById(R.id.iv_collection_detail_twitter);

		if (AppUtil.isFacebookShareEnabled()) {
			shareFacebook.setOnClickListener(new FacebookShareClickListener(this));
		} else {
			shareFacebook.setVisibility(ImageView.GONE);
		}
		if (AppUtil.isTwitterShareEnabled()) {
			shareTwitter.setOnClickListener(new TwitterShareClickListener(this));
		} else {
			shareTwitter.setVisibility(ImageView.GONE);
		}
		// LINEシェア
		ImageView shareLine = (ImageView) findViewById(R.id.iv_collection_detail_line);
		if (AppUtil.isLineShareEnabled()) {
			shareLine.setOnClickListener(new LineShareClickListener(this));
		}else{
			shareLine.setVisibility(ImageView.GONE);
		}

		// 閉じるボタン
		ImageView close = (ImageView) findViewById(R.id.iv_collection_detail_close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// スマホボタン処理
		setKeyEventCallBack(new AnalyticsKeyEventCallback(getAnalyticsCategory()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the load in onResume, so the sound is loaded at most once per foreground
		// period.
		mSoundManager.release(R.raw.collection_back);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSoundManager.load(new int[]{R.raw.collection_back});
	}

	/**
	 * Supplies the category string used for click tracking and for the key callback.
	 */
	protected abstract String getAnalyticsCategory();
}
