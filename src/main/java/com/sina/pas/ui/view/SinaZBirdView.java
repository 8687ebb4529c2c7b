/*
 * Paints a figure from flat shapes: a mouth triangle, a slanted body, a wing, an eye with pupil
 * and an oval shadow, all sized from the smaller of the view's width and height. An infinite 800
 * ms ValueAnimator feeds MovementUpdateListener, which turns each frame into two fractions in [0,
 * 1]: one lowers the body and widens the shadow, and the other folds the wing twice per cycle.
 * onDraw calls setupRect, which rebuilds every path and point from those fractions before
 * painting. startAnimation and endAnimation act only while the view is attached, and detaching
 * ends the animation.
 */
package com.sina.pas.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class SinaZBirdView extends View {
	public SinaZBirdView(Context context) {
		super(context);
		init();
	}

	public SinaZBirdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SinaZBirdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("NewApi")
	public SinaZBirdView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}

	/**
	 * The order matters: the listener must exist before getMovementAnimator registers it,
	 * otherwise the animator would register null as its listener.
	 */
	private void init() {
		initPaint();
		mMouthPath = new Path();
		mBodyPath = new Path();
		mWingPath = new Path();
		mEyeOrigin = new PointF();
		mPupilOrigin = new PointF();
		mShadowRect = new RectF();
		mBodyMovementPer = 0f;
		mWingMovementPer = 0f;
		mMovementUpdateListener = new MovementUpdateListener();
		mAnimator = getMovementAnimator();
		mAttachedToWin = false;
		mInitialized = false;
	}

	private void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttachedToWin = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// endAnimation runs before the flag is cleared because it returns early while
		// mAttachedToWin is false; swapping the two lines would leave the infinite animator
		// running after detach.
		endAnimation();
		mAttachedToWin = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		// The shapes are painted so that each later one covers the earlier: body over mouth, wing
		// over body, eye over wing and pupil over eye.
		setupRect();
		// draw mouth
		mPaint.setColor(COLOR_MOUTH);
		canvas.drawPath(mMouthPath, mPaint);
		// draw body
		mPaint.setColor(COLOR_BODY);
		canvas.drawPath(mBodyPath, mPaint);
		// draw wing
		mPaint.setColor(COLOR_WING);
		canvas.drawPath(mWingPath, mPaint);
		// draw eye
		mPaint.setColor(COLOR_EYE);
		canvas.drawCircle(mEyeOrigin.x, mEyeOrigin.y, mEyeRadius, mPaint);
		// draw pupil
		mPaint.setColor(COLOR_PUPIL);
		canvas.drawCircle(mPupilOrigin.x, mPupilOrigin.y, mPupilRadius, mPaint);
		// draw shadow;
		if (mShowShadow) {
			mPaint.setColor(COLOR_SHADOW);
			canvas.drawOval(mShadowRect, mPaint);
		}
	}

	private void setupRect() {
		// The geometry is cached. With an unchanged size and no animation, it is rebuilt once
		// (mInitialized goes false to true) and later frames return early. While the animation
		// runs, every frame rebuilds and mInitialized is reset, so the first frame after it stops
		// rebuilds with the reset fractions. A size change always rebuilds.
		if (mLastWidth == getWidth() && mLastHeight == getHeight()) {
			if (!isRunning()) {
				if (mInitialized) {
					return;
				} else {
					mInitialized = true;
				}
			} else {
				mInitialized = false;
			}
		} else {
			mInitialized = !isRunning();
		}
		mLastWidth = getWidth();
		mLastHeight = getHeight();
		float minValue = mLastWidth;
		if (mLastHeight < mLastWidth) {
			minValue = mLastHeight;
		}
		// setup top point
		float topY = minValue / 4f;
		float topYMax = minValue * 3f / 8f;
		topY = topY + (topYMax - topY) * mBodyMovementPer;
		PointF top = new PointF();
		top.x = minValue / 6f;
		top.y = topY;
		// setup mouth path
		setupMouthPath(minValue, top);
		PointF left = new PointF();
		PointF right = new PointF();
		setupBodyPath(minValue, top, left, right);
		setupWingPath(minValue, left, right);
		// The eye sits minValue/8 from the top point at 30 degrees below horizontal, since y grows
		// downward. For minValue 240 its radius is about 6.7 and its centre is about (66, 75) when
		// topY is 60. The pupil is pushed one pupil radius further in the same direction.
		mEyeRadius = minValue / 36f;
		mPupilRadius = mEyeRadius / 2f;
		float hypotenuse = minValue / 8f;
		mEyeOrigin.x = (float) (top.x + hypotenuse * Math.cos(Math.PI / 6));
		mEyeOrigin.y = (float) (top.y + hypotenuse * Math.sin(Math.PI / 6));
		mPupilOrigin.x = (float) (mEyeOrigin.x + mPupilRadius * Math.cos(Math.PI / 6));
		mPupilOrigin.y = (float) (mEyeOrigin.y + mPupilRadius * Math.sin(Math.PI / 6));

		if (mShowShadow) {
			setupShadowRect(minValue);
		}
	}

	/**
	 * Builds an equilateral triangle with its apex at top and side width/6, opening downward. For
	 * width 240 and top (40, 60) the base corners are (20, 94.6) and (60, 94.6). Its right edge
	 * runs along the same 60 degree line that setupBodyPath uses for the body's left edge.
	 */
	private void setupMouthPath(float width, PointF top) {
		float hypotenuse = width / 6f;
		mMouthPath.reset();
		mMouthPath.moveTo(top.x, top.y);
		float x = (float) (top.x + hypotenuse * Math.cos(Math.PI / 3));
		float y = (float) (top.y + hypotenuse * Math.sin(Math.PI / 3));
		mMouthPath.lineTo(x, y);
		x = (float) (top.x - hypotenuse * Math.cos(Math.PI / 3));
		mMouthPath.lineTo(x, y);
		mMouthPath.lineTo(top.x, top.y);
	}

	/**
	 * Traces a parallelogram: from top down a 60 degree edge of 9/24 minValue to outLeft, across
	 * 11/24 minValue to outRight, then up to the point level with top. outLeft and outRight are
	 * written for setupWingPath, so this method must run first.
	 */
	private void setupBodyPath(float minValue, PointF top, PointF outLeft, PointF outRight) {
		float bodyWidth = minValue * 11f / 24f;
		float bodyHeight = minValue * 9f / 24f;
		mBodyPath.reset();
		mBodyPath.moveTo(top.x, top.y);
		outLeft.x = (float) (top.x + bodyHeight * Math.cos(Math.PI / 3));
		outLeft.y = (float) (top.y + bodyHeight * Math.sin(Math.PI / 3));
		mBodyPath.lineTo(outLeft.x, outLeft.y);
		outRight.x = outLeft.x + bodyWidth;
		outRight.y = outLeft.y;
		mBodyPath.lineTo(outRight.x, outRight.y);
		float x = top.x + bodyWidth;
		float y = top.y;
		mBodyPath.lineTo(x, y);
		mBodyPath.lineTo(top.x, top.y);
	}

	/**
	 * Builds a four-point wing on the body's bottom edge, with raised corners above bodyRight and
	 * bodyLeft. As the wing fraction goes from 0 to 1, their distances shrink from minValue/4 and
	 * minValue/5 to half and a third of those values. Their angles drop from 65 to 15 degrees and
	 * from 55 to 10 degrees. The angles are truncated to whole degrees, so at fraction 0.5 rad2 is
	 * 40.
	 */
	private void setupWingPath(float minValue, PointF bodyLeft, PointF bodyRight) {
		float wingRad2Width = minValue / 4f;
		float wingRad2WidthMin = wingRad2Width / 2f;
		float wingRad4Width = minValue / 5f;
		float wingRad4WidthMin = wingRad4Width / 3f;
		int rad2 = 65;
		int rad4 = 55;
		wingRad2Width = wingRad2Width - (wingRad2Width - wingRad2WidthMin) * mWingMovementPer;
		wingRad4Width = wingRad4Width - (wingRad4Width - wingRad4WidthMin) * mWingMovementPer;
		rad2 = (int) (rad2 - (rad2 - 15) * mWingMovementPer);
		rad4 = (int) (rad4 - (rad4 - 10) * mWingMovementPer);

		mWingPath.reset();
		mWingPath.moveTo(bodyLeft.x, bodyLeft.y);
		mWingPath.lineTo(bodyRight.x, bodyRight.y);
		// The sine term is subtracted so the corners rise above the body edge on a y-down canvas.
		float x = (float) (bodyRight.x + wingRad2Width * Math.cos(Math.PI * rad2 / 180));
		float y = (float) (bodyRight.y - wingRad2Width * Math.sin(Math.PI * rad2 / 180));
		mWingPath.lineTo(x, y);
		x = (float) (bodyLeft.x + wingRad4Width * Math.cos(Math.PI * rad4 / 180));
		y = (float) (bodyLeft.y - wingRad4Width * Math.sin(Math.PI * rad4 / 180));
		mWingPath.lineTo(x, y);
		mWingPath.lineTo(bodyLeft.x, bodyLeft.y);
	}

	/**
	 * The oval's height grows from minValue/25 to minValue/15 with the body fraction, and its
	 * width is always ten times its height. Its centre is fixed because it is placed using the
	 * maximum height. For minValue 240 it is centred at (120, 216) and grows from 96 by 9.6 to 160
	 * by 16.
	 */
	private void setupShadowRect(float minValue) {
		float shadowHeight = minValue / 25f;
		float shadowHeightMax = minValue / 15f;
		shadowHeight = shadowHeight + (shadowHeightMax - shadowHeight) * mBodyMovementPer;
		float centerX = minValue / 2f;
		float centerY = (minValue - shadowHeightMax * 1.5f);

		mShadowRect.left = centerX - shadowHeight * 10f / 2f;
		mShadowRect.right = centerX + shadowHeight * 10f / 2f;
		mShadowRect.top = centerY - shadowHeight / 2f;
		mShadowRect.bottom = centerY + shadowHeight / 2f;
	}

	/**
	 * Clamps the value to [0, 1]. Float.compare orders NaN above 1, so NaN becomes 1. This method
	 * does not trigger a redraw by itself.
	 */
	public void setBodyMovementPer(float per) {
		if (Float.compare(per, 0f) < 0) {
			per = 0f;
		} else if (Float.compare(per, 1f) > 0) {
			per = 1f;
		}
		mBodyMovementPer = per;
	}

	public void setWingMovementPer(float per) {
		if (Float.compare(per, 0f) < 0) {
			per = 0f;
		} else if (Float.compare(per, 1f) > 0) {
			per = 1f;
		}
		mWingMovementPer = per;
	}

	public boolean isRunning() {
		return mAnimator.isRunning();
	}

	/**
	 * Does nothing while detached, so calls made before attachment are lost. An animator that is
	 * already running is not restarted.
	 */
	public void startAnimation() {
		if (!mAttachedToWin) {
			return;
		}
		if (!isRunning()) {
			mAnimator.start();
		}
	}

	public void endAnimation() {
		if (!mAttachedToWin) {
			return;
		}
		if (isRunning()) {
			mAnimator.end();
		}
	}

	/**
	 * MovementAnimator
	 */
	private Animator getMovementAnimator() {
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		valueAnimator.addListener(mMovementUpdateListener);
		valueAnimator.addUpdateListener(mMovementUpdateListener);
		valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
		valueAnimator.setDuration(800);
		return valueAnimator;
	}
	
	/**
	 * MovementUpdateListener,  用来实时更新身体和翅膀的动画进度
	 */
	class MovementUpdateListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Folds the 0..1 animated value into a triangle wave peaking at the midpoint: 0.25
            // gives 0.5, 0.5 gives 1 and 0.75 gives 0.5.
            float per = (Float) animation.getAnimatedValue();
            per = ( (0.5f - Math.abs(0.5f - per)) / 0.5f);
            setBodyMovementPer(per);

            // The wing uses its own triangle wave on play time, with a half-period of a quarter of
            // the duration. For 800 ms, a play time mod 400 of 100 gives 0.5 and 200 gives 1, so
            // the wing flaps twice per body cycle.
            long duration = animation.getDuration() / 4;
            long currentPlayTime = animation.getCurrentPlayTime() % (duration * 2);
            per = (float) (duration - Math.abs(duration - currentPlayTime)) / (float) duration;

            setWingMovementPer(per);

			invalidate();
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        	// Resets both fractions to 0 and redraws, so the figure rests in its starting pose
        	// after end().
        	setBodyMovementPer(0);
        	setWingMovementPer(0);
			invalidate();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

	private static final int COLOR_MOUTH = Color.BLACK;
	private static final int COLOR_BODY = Color.parseColor("#ff5e5e");
	private static final int COLOR_WING = Color.parseColor("#da3232");
	private static final int COLOR_EYE = Color.BLACK;
	private static final int COLOR_PUPIL = Color.WHITE;
	private static final int COLOR_SHADOW = Color.LTGRAY;
	/**
	 * This field is static, so it is shared by every instance of the view.
	 */
	private static boolean mShowShadow = true;
	private Paint mPaint;
	private Path mMouthPath;
	private Path mBodyPath;
	private Path mWingPath;
	private PointF mEyeOrigin;
	private PointF mPupilOrigin;
	private float mEyeRadius;
	private float mPupilRadius;
	private RectF mShadowRect;
	private float mBodyMovementPer;
	private float mWingMovementPer;
	private MovementUpdateListener mMovementUpdateListener;
	private Animator mAnimator;
	private boolean mAttachedToWin;
	/**
	 * Together with mLastWidth and mLastHeight, this flag drives the cache check in setupRect.
	 */
	private boolean mInitialized = false;
	private int mLastWidth = 0;
	private int mLastHeight = 0;
}
