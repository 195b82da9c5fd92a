/*
 * Base activity that does the shared setup and key routing for its subclasses. onCreate reports
 * the activity's creation to the analytics tracker, points the hardware volume keys at the music
 * stream and takes the app-wide SoundManager; onDestroy reports destruction. Menu and Back presses
 * are forwarded to an optional KeyEventCallback registered through setKeyEventCallBack, and Back
 * also plays a sound. onUserLeaveHint is treated as a Home press unless startActivityForResult has
 * just launched another activity; that call sets a flag, and onUserLeaveHint clears it.
 */
package jp.co.alvador.trimtab_android.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.analytics.AnalyticsTracker2;
import jp.co.alvador.trimtab_android.ui.Theme;
import jp.co.alvador.trimtab_android.ui.keyevent.KeyEventHandler;
import jp.co.alvador.trimtab_android.util.Preferences;
import jp.co.alvador.trimtab_android.util.SoundManager;

public abstract class BaseActivity extends Activity implements KeyEventHandler {

	/**
	 * Set just before launching another activity so that the next leave hint is not taken for a
	 * Home press; it is reset in onCreate and after every hint.
	 */
	private boolean mIsMoveToActivity;

	public SoundManager mSoundManager;
	private KeyEventCallback mKeyEventCallBack;

	public Theme getCurrentTheme() {
		// Reads the saved theme name and defaults to Orange. valueOf throws
		// IllegalArgumentException if the stored string matches no Theme constant.
		String themeStr = Preferences.getString("PREFKEY_VALUE_THEME_NAME", Theme.Orange.name());
		return Theme.valueOf(themeStr);
	}

	public void onBackKeyDown() {
		if (mKeyEventCallBack != null) {
			mKeyEventCallBack.onBackKey();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsTracker2.getInstance().onActivityCreated();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mSoundManager = Application.getInstance().getSoundManager();

		mIsMoveToActivity = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AnalyticsTracker2.getInstance().onActivityDestroyed();
	}

	public void onHomeKeyDown() {
		if (mKeyEventCallBack != null) {
			mKeyEventCallBack.onHomeKey();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			onMenuKeyDown();
			break;
		case KeyEvent.KEYCODE_BACK:
			onBackKeyDown();
			// The sound plays whether or not a callback is registered; mSoundManager is assigned
			// in onCreate.
			mSoundManager.play(R.raw.back);
			break;
		}
		// The superclass result is still returned, so the default Back behaviour (finishing the
		// activity) runs after the callback.
		return super.onKeyDown(keyCode, event);
	}

	public void onMenuKeyDown() {
		if (mKeyEventCallBack != null) {
			mKeyEventCallBack.onMenuKey();
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// ユーザーがHomeボタンを押下したと推測
		if (mIsMoveToActivity == false) {
			onHomeKeyDown();
		}
		// Clearing the flag here makes it cover only one leave hint.
		mIsMoveToActivity = false;
	}

	public void setKeyEventCallBack(KeyEventCallback keyEventCallBack) {
		mKeyEventCallBack = keyEventCallBack;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		mIsMoveToActivity = true;
		super.startActivityForResult(intent, requestCode);
	}

	protected void startAndBindService(Intent intent, ServiceConnection connection) {
		startService(intent); // サービスを開始
		// Starting the service before binding means a started service is not stopped by a later
		// unbind alone.
		bindService(intent, connection, // サービスとバインド
				Context.BIND_AUTO_CREATE);
	}

	public void startAnimation(int resourceId, int imageViewId) {
		// The resource must be an animation-list drawable, and imageViewId must exist in the
		// current content view, for the cast and setImageDrawable to succeed.
		AnimationDrawable animation = (AnimationDrawable) getResources().getDrawable(resourceId);
		ImageView imageView = (ImageView) findViewById(imageViewId);
		imageView.setImageDrawable(animation);

		// start the animation!
		animation.start();
	}
}
