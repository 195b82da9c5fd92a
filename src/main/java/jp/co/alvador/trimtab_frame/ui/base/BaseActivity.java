package jp.co.alvador.trimtab_frame.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.ImageView;

import jp.co.alvador.trimtab_frame.BaseApplication;
import jp.co.alvador.trimtab_frame.analytics.TrackerDispatcher;
import jp.co.alvador.trimtab_frame.ui.component.Component;
import jp.co.alvador.trimtab_frame.util.SoundManager;

/**
 * Base of every screen: holds the application's sound manager, plays "back" on the back key,
 * opens and closes the analytics session with the screen, and hands the lifecycle on to the
 * components set with setComponents.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected SoundManager mSoundManager;

    private Component[] mComponents = new Component[0];

    /**
     * The components receive onResume, onDestroy and onActivityResult after this activity, in
     * the order given. A later call replaces them.
     */
    protected void setComponents(Component... components) {
        mComponents = components;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mSoundManager = ((BaseApplication) getApplication()).getSoundManager();
    }

    @Override
    protected void onStart() {
        super.onStart();
        TrackerDispatcher.getInstance(getApplicationContext()).activityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (Component component : mComponents) {
            component.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        TrackerDispatcher.getInstance(getApplicationContext()).activityStopped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Component component : mComponents) {
            component.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Component component : mComponents) {
            component.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key still goes on to super, so back closes the screen after the sound.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mSoundManager.playRawResource("back");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the service, so it outlives the binding, then binds to it.
     */
    protected void startAndBindService(Intent intent, ServiceConnection connection) {
        startService(intent);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Shows the animation-list drawable in the image view of this layout and starts it.
     */
    public void startAnimation(int drawableId, int viewId) {
        AnimationDrawable animation = (AnimationDrawable) getResources().getDrawable(drawableId);
        ImageView imageView = (ImageView) findViewById(viewId);
        imageView.setImageDrawable(animation);
        animation.start();
    }
}
