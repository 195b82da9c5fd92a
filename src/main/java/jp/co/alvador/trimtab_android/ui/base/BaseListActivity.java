/*
 * ListActivity counterpart of BaseActivity, with the same lifecycle setup: analytics notifications
 * on create and destroy, the music volume stream and the shared SoundManager. Menu and Back keys
 * call the registered KeyEventCallback directly instead of through overridable hook methods, and
 * Back also plays a sound. A leave hint counts as a Home press unless startActivityForResult ran
 * just before; the flag that call sets is cleared after each hint.
 */
package jp.co.alvador.trimtab_android.ui.base;

import android.app.ListActivity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import jp.co.alvador.trimtab_android.Application;
import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_android.analytics.AnalyticsTracker2;
import jp.co.alvador.trimtab_android.ui.Theme;
import jp.co.alvador.trimtab_android.ui.keyevent.KeyEventHandler;
import jp.co.alvador.trimtab_android.util.Preferences;
import jp.co.alvador.trimtab_android.util.SoundManager;

/**
 * ListActivity用ベースクラス。
 *
 * FIXME BaseActivityとだいたい同じなのでマージする
 */
public abstract class BaseListActivity extends ListActivity implements KeyEventHandler {

	/**
	 * True only between a startActivityForResult call and the next onUserLeaveHint; onCreate
	 * resets it.
	 */
	private boolean mIsMoveToActivity;
	public SoundManager mSoundManager;

	private KeyEventCallback keyEventCallBack;

	/**
	 * Static here, so it can be called without an instance. It uses the same preference key and
	 * Orange default as BaseActivity, and it throws if the stored name is not a Theme constant.
	 */
	public static Theme getCurrentTheme() {
		String themeStr = Preferences.getString("PREFKEY_VALUE_THEME_NAME", Theme.Orange.name());
		return Theme.valueOf(themeStr);
	}

	/**
	 * Final, so subclasses cannot intercept registration. Passing null turns off the Menu, Back
	 * and Home notifications.
	 */
	public final void setKeyEventCallBack(KeyEventCallback keyEventCallBack) {
		this.keyEventCallBack = keyEventCallBack;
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (keyEventCallBack != null) {
				keyEventCallBack.onMenuKey();
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			if (keyEventCallBack != null) {
				keyEventCallBack.onBackKey();
			}
			// The sound plays even when no callback is registered.
			mSoundManager.play(R.raw.back);
			break;
		}
		// The superclass still handles the key, so Back finishes the activity after the callback
		// has run.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// ユーザーがHomeボタンを押下したと推測
		if (mIsMoveToActivity == false) {
			if (keyEventCallBack != null) {
				keyEventCallBack.onHomeKey();
			}
		}
		// Resetting here limits the flag's effect to a single leave hint.
		mIsMoveToActivity = false;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		mIsMoveToActivity = true;
		super.startActivityForResult(intent, requestCode);
	}

}
