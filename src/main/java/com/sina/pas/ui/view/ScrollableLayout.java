/*
 * Measures its contents a header's height taller than itself and scrolls them by up to that
 * height. Once a vertical move past the touch slop can scroll, touches are intercepted. From then
 * on each move scrolls the layout, clamped between 0 and the header's height. Before a downward
 * pull is taken over, the helper must report the inner list at its top.
 */
package com.sina.pas.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child is a header that scrolls away as the content below it is
 * pulled up, and comes back when the content is at its top and pulled down. The content below
 * gets the whole height once the header is gone.
 */
public class ScrollableLayout extends LinearLayout {
    private final ScrollableHelper mHelper = new ScrollableHelper();
    private final int mTouchSlop;
    /**
     * The header's measured height, which is the furthest the layout scrolls; it is 0 until the
     * first measure.
     */
    private int mMaxScroll;
    private float mLastY;
    /**
     * Set once a move is taken over, and cleared only when onTouchEvent sees the gesture end;
     * meanwhile further moves come here instead of going to the children.
     */
    private boolean mDragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ScrollableHelper getHelper() {
        return mHelper;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildAt(0);
        // An unspecified height, as inside a scroll view, gives no size to add to, so plain
        // measuring applies.
        if (header == null || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measureChild(header, widthMeasureSpec, heightMeasureSpec);
        mMaxScroll = header.getMeasuredHeight();
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Children are laid out in the height plus the header, so with the header scrolled out the
        // rest fills the visible area, while the layout still reports the given height. For
        // example, 1000 pixels with a 200-pixel header lay out 1200.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + mMaxScroll, MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                // Below the slop, or in a direction that can't scroll, the children keep the
                // events.
                if (Math.abs(dy) > mTouchSlop && canScroll(dy)) {
                    mDragging = true;
                    // Resetting here makes the first scroll step count from the point of
                    // interception rather than from the touch down.
                    mLastY = event.getY();
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                mLastY = event.getY();
                // Moving the finger up gives a negative dy and raises the scroll. With a maximum
                // of 200, a scroll of 150 and a dy of -80 would give 230, which is clamped to 200.
                scrollTo(0, Math.max(0, Math.min(mMaxScroll, getScrollY() - (int) dy)));
                return true;
            default:
                // Up and cancel end the drag, so the next gesture starts fresh.
                mDragging = false;
                return true;
        }
    }

    /** Up while the header shows; down while it is partly gone and the content is at its top. */
    private boolean canScroll(float dy) {
        // A negative dy is a pull up, which hides more of the header.
        if (dy < 0) {
            return getScrollY() < mMaxScroll;
        }
        return getScrollY() > 0 && mHelper.isTop();
    }
}
