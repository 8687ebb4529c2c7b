/*
 * Works as a resize handle: it sits over the host view's bottom-right corner and turns drags into
 * onZZoom calls. The host is bound with attachToView, and it receives calls only if it is an
 * IZView. updatePosition must be called after the host's layout params change, or the handle will
 * lag behind.
 */
package com.sina.pas.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sina.pas.common.DeviceUtils;
import com.sina.z.R;

public class ZZoomImageButton extends ImageView {

	/**
	 * Sizes in dp, converted with DeviceUtils.dip2pix.
	 */
	public static final int ZOOM_BUTTON_SIZE = 32;

	public static final int ZOOM_BUTTON_PADDING = 4;

	private View mHostView;

	private GestureDetector mGestureDetector;

	public ZZoomImageButton(Context context) {
		super(context);
		init();
	}

	public ZZoomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ZZoomImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@SuppressLint("NewApi")
	public ZZoomImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		setImageResource(R.drawable.ic_site_edit_zoom);

		final int padding = DeviceUtils.dip2pix(ZOOM_BUTTON_PADDING);
		setPadding(padding, padding, padding, padding);

		mGestureDetector = new GestureDetector(getContext(), new ZoomGestureListener());
	}

	/**
	 * Always consumes touches so the whole drag stays with the handle.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);

		return true;
	}

	private void onZScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (mHostView != null && mHostView instanceof IZView) {
			IZView zview = (IZView) mHostView;
			zview.onZZoom(e1, e2, distanceX, distanceY);
		}
	}

	public void attachToView(View view) {
		mHostView = view;
	}

	public void updatePosition() {
		if (mHostView != null) {
			FrameLayout.LayoutParams hParams = (FrameLayout.LayoutParams) mHostView.getLayoutParams();
			// Places the handle so two-thirds of it overlaps the corner. For example, if 32 dp is
			// 96 px, a host at left 100 with width 300 puts the handle at 336. The host must use
			// FrameLayout.LayoutParams with explicit sizes.
			int left = hParams.leftMargin + hParams.width - DeviceUtils.dip2pix(ZOOM_BUTTON_SIZE) * 2 / 3;
			int top = hParams.topMargin + hParams.height - DeviceUtils.dip2pix(ZOOM_BUTTON_SIZE) * 2 / 3;

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
			params.setMargins(left, top, 0, 0);

			setLayoutParams(params);
		}
	}

	public class ZoomGestureListener implements GestureDetector.OnGestureListener {

		/**
		 * Raw screen position of the previous event, reset on each down.
		 */
		private float mLastX;
		private float mLastY;

		@Override
		public boolean onDown(MotionEvent e) {
			mLastX = e.getRawX();
			mLastY = e.getRawY();

			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Recomputes the deltas from raw screen positions, because the handle moves as the
			// host grows and its local coordinates shift. Using current minus last makes a drag
			// right or down grow the host.
			float currentRawX = e2.getRawX();
			float currentRawY = e2.getRawY();
			distanceX = currentRawX - mLastX;
			distanceY = currentRawY - mLastY;
			mLastX = e2.getRawX();
			mLastY = e2.getRawY();

			ZZoomImageButton.this.onZScroll(e1, e2, distanceX, distanceY);

			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
	}
}
