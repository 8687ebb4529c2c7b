/*
 * Draws two concentric circles centred in the view and sized by its smaller side. One is a fill in
 * the image colour, white at first; the other is a stroked ring in the border colour, transparent
 * at first and so unseen.
 */
package com.sina.pas.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A colour swatch: a filled circle with a ring around it in the border colour (none when
 * transparent).
 */
public class CircleImageView extends View {
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBorderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three density-independent pixels, for example 6 pixels at density 2.
        mBorderWidth = 3 * context.getResources().getDisplayMetrics().density;
        mFillPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(Color.TRANSPARENT);
    }

    public void setImageColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // The fill stops two border widths inside the edge, and the ring's stroke is centred half
        // a width in, so its outer edge meets the bound. With a 100-pixel view and a 6-pixel
        // border, the fill radius is 38 and the ring runs from 44 to 50, leaving a 6-pixel gap.
        canvas.drawCircle(cx, cy, radius - 2 * mBorderWidth, mFillPaint);
        canvas.drawCircle(cx, cy, radius - mBorderWidth / 2, mBorderPaint);
    }
}
