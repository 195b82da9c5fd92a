package jp.co.alvador.trimtab_frame.ui.component;

import android.content.Intent;

/**
 * A part of a screen that follows its activity's life: BaseActivity.setComponents hands each
 * lifecycle call and activity result on to it. Every method does nothing unless overridden.
 */
public interface Component {

    default void onResume() {
    }

    default void onDestroy() {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
