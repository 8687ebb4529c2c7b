/*
 * Builds a horizontal settings row in code: a fixed-size icon, then a label that takes the width
 * left over, on a solid background with equal padding at both sides. The constructor creates both
 * children, so setIcon and setLabel work at any time after construction; any views a layout adds
 * are placed after the label.
 */
package com.sina.pas.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: an icon and a label, followed by whatever the row's layout adds.
 */
public class SettingItemView extends LinearLayout {
    private final ImageView mIcon;
    private final TextView mLabel;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        // 16dp converted to pixels for this screen's density and truncated to an int; for example,
        // 16dp at density 1.5 gives 24px. The same value also serves as the gap between icon and
        // label.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);

        mIcon = new ImageView(context);
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        iconParams.rightMargin = padding;
        addView(mIcon, iconParams);

        mLabel = new TextView(context);
        mLabel.setTextColor(0xFF212121);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Width 0 with weight 1 lets the label take whatever space the unweighted children leave,
        // so the icon and any later views keep their own sizes.
        addView(mLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setLabel(int resId) {
        mLabel.setText(resId);
    }
}
