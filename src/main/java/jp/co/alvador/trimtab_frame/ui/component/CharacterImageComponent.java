package jp.co.alvador.trimtab_frame.ui.component;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import jp.co.alvador.trimtab_frame.BaseApplication;
import jp.co.alvador.trimtab_frame.util.CharacterManager;
import jp.co.alvador.trimtab_frame.util.ResourceHelper;

/**
 * The character in a screen's image view. The view starts with the loading animation of its
 * layout; finishLoading stops it and resetImage shows the current character as its stored value
 * and the running tasks make it. A touch plays the character's touched animation, then the
 * character comes back.
 */
public class CharacterImageComponent implements Component {
    private final ImageView imageView;
    private final CharacterManager characterManager;
    private final ResourceHelper resources;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            resetImage();
        }
    };

    public CharacterImageComponent(Context context, ImageView imageView) {
        this.imageView = imageView;
        this.characterManager = new CharacterManager(context,
                BaseApplication.getInstance().getDaoSession());
        this.resources = new ResourceHelper(context);
        startAnimation();
    }

    /**
     * Starts the image when it is an animation and returns one pass's length in ms, else 0.
     */
    private int startAnimation() {
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof AnimationDrawable)) {
            return 0;
        }
        AnimationDrawable animation = (AnimationDrawable) drawable;
        animation.start();
        int duration = 0;
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            duration += animation.getDuration(i);
        }
        return duration;
    }

    public void finishLoading() {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }

    public void resetImage() {
        handler.removeCallbacks(resetTask);
        imageView.setImageResource(characterManager.getCharacterImage());
        startAnimation();
    }

    /**
     * The touched animation is named after the character's images: character_blue_00 gives
     * character_blue_clicked.
     */
    public void reactToTouch() {
        String image = characterManager.getCurrentCharacter().getState().getCharacterMaster()
                .getLevel1ImageResource();
        int clicked = resources.getDrawableId(
                image.substring(0, image.lastIndexOf('_')) + "_clicked");
        if (clicked == ResourceHelper.NO_RESOURCE) {
            return;
        }
        handler.removeCallbacks(resetTask);
        imageView.setImageResource(clicked);
        handler.postDelayed(resetTask, startAnimation());
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(resetTask);
    }
}
