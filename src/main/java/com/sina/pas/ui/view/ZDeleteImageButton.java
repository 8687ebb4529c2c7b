/*
 * Shows a delete icon pinned over a host view's top-left corner. attachToView sets the host,
 * updatePosition moves the button to that corner after the host moves, and a click calls
 * deleteSelf when the host is a ZTextView.
 */
package com.sina.pas.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sina.pas.common.DeviceUtils;
import com.sina.z.R;

public class ZDeleteImageButton extends ImageView {
    public static final int DELETE_BUTTON_SIZE = 30;
    public static final int DELETE_BUTTON_PADDING = 4;

    private View mHostView;

    public ZDeleteImageButton(Context context) {
        super(context);
        init();
    }

    public ZDeleteImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZDeleteImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("NewApi")
    public ZDeleteImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setImageResource(R.drawable.ic_del);
        // A padding of 4 dp on each side shrinks the icon inside the button's bounds.
        int padding = DeviceUtils.dip2pix(DELETE_BUTTON_PADDING);
        setPadding(padding, padding, padding, padding);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a ZTextView host is deleted. Any other host, or none, makes the click do
                // nothing.
                if (mHostView != null && mHostView instanceof ZTextView) {

                    ZTextView zview = (ZTextView) mHostView;

                    zview.deleteSelf();
                }
            }
        });
    }

    public void attachToView(View view) {
        mHostView = view;
    }

    public void updatePosition() {
        if (mHostView != null) {
            FrameLayout.LayoutParams hLP = (FrameLayout.LayoutParams) mHostView.getLayoutParams();
            // Centres the button on the host's top-left corner. For example, host margins of 100
            // and 50 with dip2pix(30) returning 60 give margins of 70 and 20. Both views need
            // FrameLayout layout params.
            int left = hLP.leftMargin - DeviceUtils.dip2pix(DELETE_BUTTON_SIZE) / 2;
            int top = hLP.topMargin - DeviceUtils.dip2pix(DELETE_BUTTON_SIZE) / 2;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            lp.setMargins(left, top, 0, 0);
            setLayoutParams(lp);
        }
    }
}
