/*
 * Shows 22 fixed color swatches for text color, marks the current color with a border and reports
 * a new pick to a callback. The owner calls setTextColorCallback, which also copies the callback's
 * initial color into mCurrentColor. onViewCreated then fills each CircleImageView with its color
 * and borders the swatch that matches. A tap goes through onClick to onPickColor, which notifies
 * the callback only when the color differs, then moves the border from the previous swatch to the
 * tapped one. The callback must be set before the view is created for the initial color to be
 * bordered.
 */
package com.sina.pas.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sina.pas.common.util.ViewUtils;
import com.sina.pas.ui.view.CircleImageView;
import com.sina.z.R;

public class TextInputFontColorsFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Index i is the color of the view with id font_color_i, in both onViewCreated and onClick.
     * Adding a swatch needs a new entry here, a view id in the layout and matching code in both
     * methods.
     */
    private static final int[] sColorList = {
            Color.parseColor("#000000"),
            Color.parseColor("#333333"),
            Color.parseColor("#545454"),
            Color.parseColor("#989998"),
            Color.parseColor("#FEFCFC"),
            Color.parseColor("#703800"),
            Color.parseColor("#7749F4"),
            Color.parseColor("#FF852B"),
            Color.parseColor("#FEBF00"),
            Color.parseColor("#FEA6BF"),
            Color.parseColor("#94EC31"),
            Color.parseColor("#436BFE"),
            Color.parseColor("#C11CB4"),
            Color.parseColor("#FB532B"),
            Color.parseColor("#FE4FAD"),
            Color.parseColor("#2CC443"),
            Color.parseColor("#3FDCC0"),
            Color.parseColor("#0062B8"),
            Color.parseColor("#7C19C8"),
            Color.parseColor("#F3382C"),
            Color.parseColor("#0C9367"),
            Color.parseColor("#00B4FE")
    };
    /**
     * Holds 0 until setInitialTextColor runs. Every entry of sColorList has a full alpha byte, so
     * 0 matches no swatch and no border is drawn.
     */
    private int mCurrentColor;
    /**
     * Points to the bordered swatch; it is null until the first match, so the first border has
     * nothing to clear.
     */
    private CircleImageView mCurrentColorView;
    private int mBorderColor;

    private TextColorCallback mTextColorCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Border color for the selected swatch; resetColorBorder clears old borders with
        // Color.TRANSPARENT instead.
        mBorderColor = 0xFF575252;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.frag_text_input_font_colors, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each swatch gets its color, click listener, initial border check and touch effect. If
        // the list held duplicate colors, the last matching swatch would keep the border, because
        // resetColorBorder moves it on each match.
        super.onViewCreated(view, savedInstanceState);
        CircleImageView v;
        v = (CircleImageView)view.findViewById(R.id.font_color_0);
        v.setImageColor(sColorList[0]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[0]);
        ViewUtils.attachTouchEffect(v);

        v = (CircleImageView)view.findViewById(R.id.font_color_1);
        v.setImageColor(sColorList[1]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[1]);
        ViewUtils.attachTouchEffect(v);

        v = (CircleImageView)view.findViewById(R.id.font_color_2);
        v.setImageColor(sColorList[2]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[2]);
        ViewUtils.attachTouchEffect(v);

        v = (CircleImageView)view.findViewById(R.id.font_color_3);
        v.setImageColor(sColorList[3]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[3]);
        ViewUtils.attachTouchEffect(v);

        v = (CircleImageView)view.findViewById(R.id.font_color_4);
        v.setImageColor(sColorList[4]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[4]);
        ViewUtils.attachTouchEffect(v);

        v = (CircleImageView)view.findViewById(R.id.font_color_5);
        v.setImageColor(sColorList[5]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[5]);
        ViewUtils.attachTouchEffect(v);

        v = (CircleImageView)view.findViewById(R.id.font_color_6);
        v.setImageColor(sColorList[6]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[6]);
        ViewUtils.attachTouchEffect(v);

        v = (CircleImageView)view.findViewById(R.id.font_color_7);
        v.setImageColor(sColorList[7]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[7]);
        ViewUtils.attachTouchEffect(v);

        v = (CircleImageView)view.findViewById(R.id.font_color_8);
        v.setImageColor(sColorList[8]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[8]);
        ViewUtils.attachTouchEffect(v);

        v = (CircleImageView)view.findViewById(R.id.font_color_9);
        v.setImageColor(sColorList[9]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[9]);
        ViewUtils.attachTouchEffect(v);

        v = (CircleImageView)view.findViewById(R.id.font_color_10);
        v.setImageColor(sColorList[10]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[10]);
        ViewUtils.attachTouchEffect(v);

        v = (CircleImageView)view.findViewById(R.id.font_color_11);
        v.setImageColor(sColorList[11]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[11]);
        ViewUtils.attachTouchEffect(v);

        v = (CircleImageView)view.findViewById(R.id.font_color_12);
        v.setImageColor(sColorList[12]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[12]);
        ViewUtils.attachTouchEffect(v);

        v = (CircleImageView)view.findViewById(R.id.font_color_13);
        v.setImageColor(sColorList[13]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[13]);
        ViewUtils.attachTouchEffect(v);

        v = (CircleImageView)view.findViewById(R.id.font_color_14);
        v.setImageColor(sColorList[14]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[14]);
        ViewUtils.attachTouchEffect(v);

        v = (CircleImageView)view.findViewById(R.id.font_color_15);
        v.setImageColor(sColorList[15]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[15]);
        ViewUtils.attachTouchEffect(v);

        v = (CircleImageView)view.findViewById(R.id.font_color_16);
        v.setImageColor(sColorList[16]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[16]);
        ViewUtils.attachTouchEffect(v);

        v = (CircleImageView)view.findViewById(R.id.font_color_17);
        v.setImageColor(sColorList[17]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[17]);
        ViewUtils.attachTouchEffect(v);

        v = (CircleImageView)view.findViewById(R.id.font_color_18);
        v.setImageColor(sColorList[18]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[18]);
        ViewUtils.attachTouchEffect(v);

        v = (CircleImageView)view.findViewById(R.id.font_color_19);
        v.setImageColor(sColorList[19]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[19]);
        ViewUtils.attachTouchEffect(v);

        v = (CircleImageView)view.findViewById(R.id.font_color_20);
        v.setImageColor(sColorList[20]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[20]);
        ViewUtils.attachTouchEffect(v);

        v = (CircleImageView)view.findViewById(R.id.font_color_21);
        v.setImageColor(sColorList[21]);
        v.setOnClickListener(this);
        resetColorBorder(v, sColorList[21]);
        ViewUtils.attachTouchEffect(v);
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped view's id back to its list entry; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.font_color_0:
                onPickColor((CircleImageView)v, sColorList[0]);
                break;
            case R.id.font_color_1:
                onPickColor((CircleImageView)v, sColorList[1]);
                break;
            case R.id.font_color_2:
                onPickColor((CircleImageView)v, sColorList[2]);
                break;
            case R.id.font_color_3:
                onPickColor((CircleImageView)v, sColorList[3]);
                break;
            case R.id.font_color_4:
                onPickColor((CircleImageView)v, sColorList[4]);
                break;
            case R.id.font_color_5:
                onPickColor((CircleImageView)v, sColorList[5]);
                break;
            case R.id.font_color_6:
                onPickColor((CircleImageView)v, sColorList[6]);
                break;
            case R.id.font_color_7:
                onPickColor((CircleImageView)v, sColorList[7]);
                break;
            case R.id.font_color_8:
                onPickColor((CircleImageView)v, sColorList[8]);
                break;
            case R.id.font_color_9:
                onPickColor((CircleImageView)v, sColorList[9]);
                break;
            case R.id.font_color_10:
                onPickColor((CircleImageView) v, sColorList[10]);
                break;
            case R.id.font_color_11:
                onPickColor((CircleImageView)v, sColorList[11]);
                break;
            case R.id.font_color_12:
                onPickColor((CircleImageView)v, sColorList[12]);
                break;
            case R.id.font_color_13:
                onPickColor((CircleImageView)v, sColorList[13]);
                break;
            case R.id.font_color_14:
                onPickColor((CircleImageView)v, sColorList[14]);
                break;
            case R.id.font_color_15:
                onPickColor((CircleImageView)v, sColorList[15]);
                break;
            case R.id.font_color_16:
                onPickColor((CircleImageView)v, sColorList[16]);
                break;
            case R.id.font_color_17:
                onPickColor((CircleImageView)v, sColorList[17]);
                break;
            case R.id.font_color_18:
                onPickColor((CircleImageView)v, sColorList[18]);
                break;
            case R.id.font_color_19:
                onPickColor((CircleImageView)v, sColorList[19]);
                break;
            case R.id.font_color_20:
                onPickColor((CircleImageView)v, sColorList[20]);
                break;
            case R.id.font_color_21:
                onPickColor((CircleImageView)v, sColorList[21]);
                break;
        }
    }

    /**
     * The callback fires only on a real change, so tapping the swatch that is already selected
     * only repeats the border check. mCurrentColor is updated before resetColorBorder, which needs
     * it to match. Example: with black current, tapping font_color_7 sends sColorList[7] to the
     * callback and moves the border to that view.
     */
    private void onPickColor(CircleImageView colorView, int color) {
        if (mCurrentColor != color) {
            if (mTextColorCallback != null) {
                mTextColorCallback.OnTextColorChanged(color);
            }
        }
        mCurrentColor = color;
        resetColorBorder(colorView, color);
    }

    private void resetColorBorder(CircleImageView colorView, int color) {
        // Acts only if color equals mCurrentColor and the view is not already bordered; then it
        // clears the old border and borders the new view. A color that does not match leaves every
        // border unchanged, which lets onViewCreated call this for each swatch.
        if (mCurrentColor == color) {
            if (mCurrentColorView != colorView) {
                if (mCurrentColorView != null) {
                    mCurrentColorView.setBorderColor(Color.TRANSPARENT);
                }
                mCurrentColorView = colorView;
                mCurrentColorView.setBorderColor(mBorderColor);
            }
        }
    }

    /**
     * Sets only the field and does not redraw borders, so once the view exists a new color shows
     * only after a swatch is tapped.
     */
    public void setInitialTextColor(int color) {
        mCurrentColor = color;
    }

    public void setTextColorCallback(TextColorCallback l) {
        // Reads the initial color from the callback right away. A null callback leaves
        // mCurrentColor as it was and turns off change notifications.
        mTextColorCallback = l;
        if (mTextColorCallback != null) {
            setInitialTextColor(mTextColorCallback.getInitialTextColor());
        }
    }

    /**
     * getInitialTextColor is read once when the callback is set; OnTextColorChanged is called once
     * for each pick that differs from the current color.
     */
    public interface TextColorCallback {
        int getInitialTextColor();
        void OnTextColorChanged(int color);
    }
}
