/*
 * Attaches a global layout listener to the first child of the activity's content frame. After each
 * layout pass it reads the window's visible frame. It then sets that child's height to the visible
 * height or back to the child's original height.
 */
package com.sina.pas.ui.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps a full-screen activity's content above the soft keyboard: a full-screen window is not
 * resized for the keyboard, so the content's height is set to the visible part of the window.
 */
public class ActivityPanner {
    private final View mContent;
    private final int mFullHeight;
    private int mLastVisibleHeight;

    public static void assistActivity(Activity activity) {
        // The registered listener holds the instance, so the caller needn't keep it. Call this
        // after setContentView, so the content frame already has a child.
        new ActivityPanner(activity);
    }

    private ActivityPanner(Activity activity) {
        FrameLayout contentFrame = (FrameLayout) activity.findViewById(android.R.id.content);
        mContent = contentFrame.getChildAt(0);
        // The height from the layout params, which may be a match-parent or wrap-content constant
        // rather than a pixel count; it is restored when the keyboard goes.
        mFullHeight = mContent.getLayoutParams().height;
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeToVisibleFrame();
            }
        });
    }

    private void resizeToVisibleFrame() {
        Rect visible = new Rect();
        mContent.getWindowVisibleDisplayFrame(visible);
        // The frame's bottom edge is used rather than its height, so a status bar above it still
        // counts as visible.
        int visibleHeight = visible.bottom;
        // Skipping an unchanged value stops the requestLayout below from starting another round
        // for the same height.
        if (visibleHeight <= 0 || visibleHeight == mLastVisibleHeight) {
            return;
        }
        // Example on a 1920-pixel root view: a visible bottom of 1100 hides 820 pixels, more than
        // 480, so the content is cut to 1100. A bottom of 1800 hides only 120, so the full height
        // comes back.
        int screenHeight = mContent.getRootView().getHeight();
        // A quarter of the screen hidden means the keyboard is up.
        if (screenHeight - visibleHeight > screenHeight / 4) {
            mContent.getLayoutParams().height = visibleHeight;
        } else {
            mContent.getLayoutParams().height = mFullHeight;
        }
        mContent.requestLayout();
        mLastVisibleHeight = visibleHeight;
    }
}
