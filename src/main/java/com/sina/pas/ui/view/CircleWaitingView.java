/*
 * Draws a red, anti-aliased arc on a circle that sits against the right edge of the view and is
 * centred vertically, animated as a spinning loading indicator. One repeating ValueAnimator drives
 * the animation and feeds each frame into a shared listener. The listener writes the start and
 * sweep angles that onDraw reads, then calls invalidate. When the animator ends, the listener
 * zeroes both angles, so the arc disappears. The circle's bounds are computed lazily on draw and
 * are cached until the view's size changes.
 */
package com.sina.pas.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class CircleWaitingView extends View {
	/**
	 * Size used for the cached mRect; when it differs from the current size, setupRect rebuilds
	 * the rectangle.
	 */
	private int mLastWidth = 0;
	private int mLastHeight = 0;
	private RectF mRect;
	private Paint mPaint;
	/**
	 * Circle radius as a fraction of the smaller view dimension.
	 */
	private static final float RADIUS_PROPORTION = 0.23f;
	private float mStartAngle = 0f;
	private float mSweepAngle = 0f;
	/**
	 * Offset added to mStartAngle so that angle 0 draws from the 12 o'clock position, because
	 * Canvas angle 0 points to 3 o'clock.
	 */
	private static final int INITIAL_ANGLE = -90;

	/**
	 * Stroke width in pixels, also used as the inset of the circle from the right edge.
	 */
	private static final int STROKE_WIDTH = 5;
	private Animator mAnimator;
	private CircleUpdateListener mCircleUpdateListener;

	public CircleWaitingView(Context context) {
		super(context);
		init();
	}

	public CircleWaitingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleWaitingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("NewApi")
	public CircleWaitingView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}

	private void init() {
		// The listener must exist before getUpdateAnimator runs, because that method registers
		// mCircleUpdateListener as both update and lifecycle listener.
		mCircleUpdateListener = new CircleUpdateListener();
		mAnimator = getUpdateAnimator();
		initPaint();
	}

	private void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(STROKE_WIDTH);
		mPaint.setColor(Color.RED);
	}

	private void setupRect() {
		// Rebuilds only on a size change, so the RectF is not reallocated on every frame.
		if (mLastWidth != getWidth() || mLastHeight != getHeight()) {
			mLastWidth = getWidth();
			mLastHeight = getHeight();

			float x = mLastWidth;
			float y = mLastHeight;
			float centerX = x / 2;
			float centerY = y / 2;
			// The radius comes from the smaller side, so the circle fits in both dimensions.
			float radius = (mLastWidth < mLastHeight) ? x * RADIUS_PROPORTION
					: y * RADIUS_PROPORTION;
			// The right edge is width minus STROKE_WIDTH and the left edge is 2r further in; e.g.
			// 200x100 gives r=23 and rect (149, 27, 195, 73).
			mRect = new RectF(2 * centerX - 2 * radius - STROKE_WIDTH, centerY
					- radius, 2 * centerX - STROKE_WIDTH, centerY + radius);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setupRect();
		canvas.drawArc(mRect, INITIAL_ANGLE + mStartAngle, mSweepAngle, false,
				mPaint);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Because the animator repeats forever, end() is the only way it stops; calling it here
		// also fires onAnimationEnd, which clears the arc.
		mAnimator.end();
	}

	public boolean isRunning() {
		return mAnimator.isRunning();
	}

	public void startAnimation() {
		mAnimator.start();
	}

	public void endAnimation() {
		mAnimator.end();
	}

	public float getStartAngle() {
		return mStartAngle;
	}

	/**
	 * The angle setters do not invalidate; the caller must call invalidate() to redraw.
	 */
	public void setStartAngle(float startAngle) {
		mStartAngle = startAngle;
	}

	public float getSweepAngle() {
		return mSweepAngle;
	}

	public void setSweepAngle(float sweepAngle) {
		mSweepAngle = sweepAngle;
	}

	class CircleUpdateListener implements Animator.AnimatorListener,
			ValueAnimator.AnimatorUpdateListener {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			int startAngle = ((Integer) animation.getAnimatedValue())
					.intValue();
			setStartAngle(startAngle);
			long dur = animation.getCurrentPlayTime();
			long total = animation.getDuration();
			// The arc's end angle grows as 900 times the elapsed fraction of the duration and is
			// clamped to 360, so it closes the circle at 40% of the duration (480 ms of 1200).
			int swipeAngle = (int) (360 * 5 * dur / (2 * total));
			swipeAngle = (swipeAngle > 360) ? 360 : swipeAngle;
			// The sweep is the end angle minus the accelerating start angle; e.g. at half time the
			// interpolated start is about 90, so the arc runs from 0 to 360 with a 270 sweep,
			// shrinking to 0 as the start reaches 360.
			setSweepAngle(swipeAngle - startAngle);
			invalidate();
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			setStartAngle(0);
			setSweepAngle(0);
			invalidate();
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
	}

	private Animator getUpdateAnimator() {
		// Produces integer start angles 0..360 per cycle; accelerating means the tail of the arc
		// starts slowly and then catches up with the head.
		ValueAnimator updater = ValueAnimator.ofInt(0, 360);
		updater.setInterpolator(new AccelerateInterpolator());
		updater.addUpdateListener(mCircleUpdateListener);
		updater.addListener(mCircleUpdateListener);
		updater.setRepeatCount(ValueAnimator.INFINITE);
		updater.setDuration(1200);
		return updater;
	}
}
