package jp.co.alvador.trimtab_frame.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds one ViewPager, its only child, narrower than itself so the neighbouring pages show beside
 * the current one. Children are not clipped, touches anywhere in the container move the pager, and
 * the pager's page events go on to the listener set here.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;
    private boolean needsRedraw;

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pager = (ViewPager) getChildAt(0);
        pager.setOnPageChangeListener(this);
    }

    public ViewPager getViewPager() {
        return pager;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch beside the pager is moved into the pager's coordinates and handed to it.
        ev.offsetLocation(-pager.getLeft(), -pager.getTop());
        return pager.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pages drawn outside the pager's bounds are redrawn while it scrolls.
        if (needsRedraw) {
            invalidate();
        }
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        needsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
