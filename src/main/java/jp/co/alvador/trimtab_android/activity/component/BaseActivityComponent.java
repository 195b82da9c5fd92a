/*
 * Holds the owning BaseActivity for subclasses and offers empty lifecycle hooks, of which only
 * onResume and onPause can be overridden.
 */
package jp.co.alvador.trimtab_android.activity.component;

import jp.co.alvador.trimtab_android.activity.BaseActivity;

import org.jetbrains.annotations.NotNull;

public class BaseActivityComponent {
    /**
     * Set once in the constructor and read through getActivity.
     */
    @NotNull
    private final BaseActivity activity;

    public BaseActivityComponent(@NotNull BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    public final void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public final void onStop() {
    }

    @NotNull
    public final BaseActivity getActivity() {
        return this.activity;
    }
}
