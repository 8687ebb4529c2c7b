/*
 * Turns height changes of this layout into keyboard shown or hidden calls to one listener. It
 * reacts only when the window resizes the layout as the keyboard opens.
 */
package com.sina.pas.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Reports the soft keyboard coming and going from the layout's own height: it shrinks when the
 * keyboard shows and grows back when it hides. The listener gets the new and the old height, so
 * their difference is the keyboard's height.
 */
public class InputMethodLinearLayout extends LinearLayout {

    public interface OnSizeChangedListenner {
        void onSizeChange(boolean showSoftWare, int w, int h);
    }

    private OnSizeChangedListenner mListener;

    public InputMethodLinearLayout(Context context) {
        super(context);
    }

    public InputMethodLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListenner(OnSizeChangedListenner listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout, which starts from height zero, and changes of width alone are not
        // reported.
        if (mListener != null && oldh != 0 && h != oldh) {
            // The listener's w and h receive the new height and the old height, not a width.
            // Shrinking from 1800 to 1100 reports true, 1100 and 1800.
            mListener.onSizeChange(h < oldh, h, oldh);
        }
    }
}
