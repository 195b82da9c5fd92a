/*
 * RelativeLayout that can be checked. It keeps its own checked flag and adds state_checked to its
 * drawable state so that state-list backgrounds react to it. It also copies the flag onto a child
 * CheckBox with id android.R.id.checkbox, if one exists.
 */
package jp.co.alvador.trimtab_android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import jp.co.alvador.trimtab_frame.NonObfuscation;

public class CheckedRelativeLayout extends RelativeLayout implements Checkable, NonObfuscation {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private boolean mChecked;

    public CheckedRelativeLayout(Context context) {
        this(context, null);
    }

    public CheckedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that mergeDrawableStates has room for state_checked.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    /* (非 Javadoc)
     * @see android.widget.Checkable#setChecked(boolean)
     */
    @Override
    public void setChecked(boolean checked) {
        // Does nothing when the value does not change, which avoids a needless drawable refresh.
        if (mChecked != checked) {
            mChecked = checked;
            final View checkBoxView = findViewById(android.R.id.checkbox);
            if (checkBoxView != null) {
                ((CheckBox) checkBoxView).setChecked(mChecked);
            }
            // Makes onCreateDrawableState run again, so a background selector picks up the new
            // checked state.
            refreshDrawableState();
        }
    }

    /* (非 Javadoc)
     * @see android.widget.Checkable#toggle()
     */
    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
