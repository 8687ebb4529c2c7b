/*
 * Draws an image overlay that copies its host view's size and all four margins, so it covers the
 * host exactly. updatePosition must be called again whenever the host's layout params change.
 */
package com.sina.pas.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ZHighlightImageView extends ImageView {
    private View mHostView;

    public ZHighlightImageView(Context context) {
        super(context);
    }

    public ZHighlightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZHighlightImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public ZHighlightImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void attachToView(View view) {
        mHostView = view;
    }

    public void updatePosition() {
        if (mHostView != null) {
            // Both views need FrameLayout layout params. The overlay's own params object is
            // updated in place and reapplied, so a new layout is requested.
            FrameLayout.LayoutParams hLP = (FrameLayout.LayoutParams) mHostView.getLayoutParams();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            lp.width = hLP.width;
            lp.height = hLP.height;
            lp.setMargins(hLP.leftMargin, hLP.topMargin, hLP.rightMargin, hLP.bottomMargin);
            setLayoutParams(lp);
        }
    }
}
