/*
 * Turns gestures on a page element into editing actions. A single tap asks the
 * SiteEditViewController to focus the element. Drags of the focused, movable element are passed to
 * its onZScroll as raw-coordinate deltas. Focus is checked by comparing the element with the
 * controller's focused view by reference, so a drag only acts after the element has been focused.
 */
package com.sina.pas.ui.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.sina.pas.ui.data.SiteEditViewController;

public class ZGestureListener implements GestureDetector.OnGestureListener {
    private SiteEditViewController mViewController;
    
    private float mLastX;
    private float mLastY;

    private ZPageLayout mPageLayout;
    private IZView mView;

    /**
     * The controller is read only once, here, so the view must already hold it. For a ZPageLayout,
     * mView stays null, so onDown, onSingleTapUp and onScroll all return false.
     */
    public ZGestureListener(View view) {
        if (view != null) {
            if (view instanceof ZPageLayout) {
                mPageLayout = (ZPageLayout) view;
                mViewController = mPageLayout.getViewController();
            }
            else if (view instanceof IZView) {
                mView = (IZView) view;
                mViewController = mView.getViewController();
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        boolean ret = false;
        if (isFocused()) {
            // Raw screen coordinates are stored so that the deltas stay correct while the view
            // moves itself under the finger.
            mLastX = e.getRawX();
            mLastY = e.getRawY();
            ret = true;
        }
        return ret;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean processed = false;

        if (mView != null) {
            if (mView.isZFocusable()) {
                if (mViewController != null) {
                    mViewController.setFocusedView(mView);
                    processed = true;
                }
            }
        }
        return processed;
    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean ret = false;
        if (isFocused() && mView.isZMoveable()) {
            // Deltas come from the last stored raw position, not from distanceX and distanceY. For
            // example, a last x of 200 and a new raw x of 215 give a dx of 15, and 215 becomes the
            // new last x.
            float dx = e2.getRawX() - mLastX;
            float dy = e2.getRawY() - mLastY;
            mLastX = e2.getRawX();
            mLastY = e2.getRawY();
            mView.onZScroll(e1, e2, dx, dy);
            ret = true;
        }
        return ret;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    private boolean isFocused() {
        boolean isFocused = false;
        if (mView != null && mViewController != null) {
            IZView vFocusedView = mViewController.getFocusedView();
            bFocusedView:
            {
                if (mView == vFocusedView) {
                    isFocused = true;
                    break bFocusedView;
                }
            }

        }
        return isFocused;
    }
}
