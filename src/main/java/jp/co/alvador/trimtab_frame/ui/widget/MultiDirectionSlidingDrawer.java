package jp.co.alvador.trimtab_frame.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import jp.co.alvador.trimtab_android.R;

/**
 * A drawer made of a handle and a content view that slides in from one of the four edges. The
 * handle stays visible; tapping it (or dragging it) opens and closes the content. Both children are
 * named by the attributes handle and content, and direction tells the way the content opens.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

    /** Values of the direction attribute. */
    public static final int ORIENTATION_RTL = 0;
    public static final int ORIENTATION_BTT = 1;
    public static final int ORIENTATION_LTR = 2;
    public static final int ORIENTATION_TTB = 3;

    private static final int ANIMATION_DURATION = 300;

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    private final int mHandleId;
    private final int mContentId;
    private final int mDirection;
    private final boolean mVertical;
    private final boolean mInvert;
    private final int mTopOffset;
    private final int mBottomOffset;
    private final boolean mAllowSingleTap;
    private final boolean mAnimateOnClick;
    private final int mTouchSlop;

    private View mHandle;
    private View mContent;

    private boolean mExpanded;
    private boolean mShowingContent;
    private ValueAnimator mAnimator;

    private boolean mTracking;
    private boolean mDragged;
    private float mDownPos;
    private float mDownOffset;

    private OnDrawerOpenListener mOnDrawerOpenListener;
    private OnDrawerCloseListener mOnDrawerCloseListener;

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer,
                defStyle, 0);
        mDirection = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, ORIENTATION_BTT);
        mHandleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
        mContentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
        mTopOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_topOffset, 0f);
        mBottomOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_bottomOffset, 0f);
        mAllowSingleTap = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_allowSingleTap, true);
        mAnimateOnClick = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_animateOnClick, true);
        a.recycle();

        if (mHandleId == 0) {
            throw new IllegalArgumentException("The handle attribute is required and must refer "
                    + "to a valid child.");
        }
        if (mContentId == 0) {
            throw new IllegalArgumentException("The content attribute is required and must refer "
                    + "to a valid child.");
        }
        if (mHandleId == mContentId) {
            throw new IllegalArgumentException("The content and handle attributes must refer "
                    + "to different children.");
        }
        mVertical = mDirection == ORIENTATION_BTT || mDirection == ORIENTATION_TTB;
        // TTB and LTR open from the top or left edge: the content lies before the handle.
        mInvert = mDirection == ORIENTATION_TTB || mDirection == ORIENTATION_LTR;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHandle = findViewById(mHandleId);
        if (mHandle == null) {
            throw new IllegalArgumentException("The handle attribute must refer to an existing child.");
        }
        mContent = findViewById(mContentId);
        if (mContent == null) {
            throw new IllegalArgumentException("The content attribute must refer to an existing child.");
        }
        mHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAllowSingleTap && !mDragged) {
                    if (mAnimateOnClick) {
                        animateToggle();
                    } else {
                        toggle();
                    }
                }
            }
        });
        mContent.setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
        int handleWidth = mHandle.getMeasuredWidth();
        int handleHeight = mHandle.getMeasuredHeight();

        int width;
        int height;
        if (mVertical) {
            int room = Math.max(0, heightSize - handleHeight - mTopOffset);
            mContent.measure(getChildMeasureSpec(widthMeasureSpec, 0, mContent.getLayoutParams().width),
                    MeasureSpec.makeMeasureSpec(room, MeasureSpec.AT_MOST));
            width = Math.max(handleWidth, mContent.getMeasuredWidth());
            height = handleHeight + (mShowingContent ? mContent.getMeasuredHeight() + mTopOffset : 0);
        } else {
            int room = Math.max(0, widthSize - handleWidth - mTopOffset);
            mContent.measure(MeasureSpec.makeMeasureSpec(room, MeasureSpec.AT_MOST),
                    getChildMeasureSpec(heightMeasureSpec, 0, mContent.getLayoutParams().height));
            height = Math.max(handleHeight, mContent.getMeasuredHeight());
            width = handleWidth + (mShowingContent ? mContent.getMeasuredWidth() + mTopOffset : 0);
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int hw = mHandle.getMeasuredWidth();
        int hh = mHandle.getMeasuredHeight();
        int cw = mContent.getMeasuredWidth();
        int ch = mContent.getMeasuredHeight();
        if (mVertical) {
            int hl = (width - hw) / 2;
            int handleTop;
            int contentTop;
            if (mInvert) {
                // Content above the handle; closed, the handle sits at the top edge.
                handleTop = mShowingContent ? mTopOffset + ch : -mBottomOffset;
                contentTop = handleTop - ch;
            } else {
                // Content below the handle; closed, the handle sits at the bottom edge.
                handleTop = mShowingContent ? height - hh - ch - mTopOffset : height - hh + mBottomOffset;
                contentTop = handleTop + hh;
            }
            mHandle.layout(hl, handleTop, hl + hw, handleTop + hh);
            mContent.layout(0, contentTop, cw, contentTop + ch);
        } else {
            int ht = (height - hh) / 2;
            int handleLeft;
            int contentLeft;
            if (mInvert) {
                handleLeft = mShowingContent ? mTopOffset + cw : -mBottomOffset;
                contentLeft = handleLeft - cw;
            } else {
                handleLeft = mShowingContent ? width - hw - cw - mTopOffset : width - hw + mBottomOffset;
                contentLeft = handleLeft + hw;
            }
            mHandle.layout(handleLeft, ht, handleLeft + hw, ht + hh);
            mContent.layout(contentLeft, 0, contentLeft + cw, ch);
        }
    }

    /** The content's extent along the direction of travel. */
    private int travel() {
        return mVertical ? mContent.getMeasuredHeight() : mContent.getMeasuredWidth();
    }

    /**
     * Moves handle and content by offset from their open position: 0 is open, travel() is closed.
     */
    private void setSlideOffset(float offset) {
        float shift = mInvert ? -offset : offset;
        if (mVertical) {
            mHandle.setTranslationY(shift);
            mContent.setTranslationY(shift);
        } else {
            mHandle.setTranslationX(shift);
            mContent.setTranslationX(shift);
        }
    }

    private void showContent() {
        if (!mShowingContent) {
            mShowingContent = true;
            mContent.setVisibility(View.VISIBLE);
            // onMeasure sizes the content even while it is hidden, so the slide knows its extent.
            requestLayout();
        }
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    private void animateTo(float from, final boolean open) {
        cancelAnimation();
        float to = open ? 0f : travel();
        mAnimator = ValueAnimator.ofFloat(from, to);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSlideOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator != animation) {
                    return;
                }
                mAnimator = null;
                if (open) {
                    open();
                } else {
                    close();
                }
            }
        });
        mAnimator.start();
    }

    /** Opens the drawer at once, without animation. */
    public void open() {
        cancelAnimation();
        showContent();
        setSlideOffset(0f);
        boolean wasExpanded = mExpanded;
        mExpanded = true;
        invalidate();
        if (!wasExpanded && mOnDrawerOpenListener != null) {
            mOnDrawerOpenListener.onDrawerOpened();
        }
    }

    /** Closes the drawer at once, without animation. */
    public void close() {
        cancelAnimation();
        setSlideOffset(0f);
        mShowingContent = false;
        mContent.setVisibility(View.GONE);
        requestLayout();
        boolean wasExpanded = mExpanded;
        mExpanded = false;
        invalidate();
        if (wasExpanded && mOnDrawerCloseListener != null) {
            mOnDrawerCloseListener.onDrawerClosed();
        }
    }

    public void toggle() {
        if (mExpanded) {
            close();
        } else {
            open();
        }
    }

    public void animateOpen() {
        if (mExpanded && mAnimator == null) {
            return;
        }
        showContent();
        float from = travel();
        if (mAnimator != null) {
            from = currentOffset();
        }
        setSlideOffset(from);
        animateTo(from, true);
    }

    public void animateClose() {
        if (!mExpanded && mAnimator == null) {
            return;
        }
        animateTo(currentOffset(), false);
    }

    public void animateToggle() {
        if (mExpanded) {
            animateClose();
        } else {
            animateOpen();
        }
    }

    private float currentOffset() {
        float shift = mVertical ? mHandle.getTranslationY() : mHandle.getTranslationX();
        return mInvert ? -shift : shift;
    }

    /** True once the drawer has opened, until it starts to close. */
    public boolean isOpened() {
        return mExpanded;
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        mOnDrawerOpenListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        mOnDrawerCloseListener = listener;
    }

    private boolean onHandle(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float left = mHandle.getLeft() + mHandle.getTranslationX();
        float top = mHandle.getTop() + mHandle.getTranslationY();
        return x >= left && x < left + mHandle.getWidth() && y >= top && y < top + mHandle.getHeight();
    }

    private float position(MotionEvent event) {
        return mVertical ? event.getY() : event.getX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragged = false;
                mTracking = onHandle(event);
                if (mTracking) {
                    mDownPos = position(event);
                    mDownOffset = mExpanded || mAnimator != null ? currentOffset() : travel();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // A move past the slop turns the press on the handle into a drag of the drawer.
                if (mTracking && Math.abs(position(event) - mDownPos) > mTouchSlop) {
                    mDragged = true;
                    cancelAnimation();
                    showContent();
                    return true;
                }
                return false;
            default:
                mTracking = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDragged) {
            return super.onTouchEvent(event);
        }
        float delta = position(event) - mDownPos;
        float offset = mDownOffset + (mInvert ? -delta : delta);
        offset = Math.max(0f, Math.min(travel(), offset));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setSlideOffset(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                // Released past the middle of the travel, the drawer goes on to the nearer end.
                animateTo(offset, offset < travel() / 2f);
                return true;
            default:
                return true;
        }
    }
}
