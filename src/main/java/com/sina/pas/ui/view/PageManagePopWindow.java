/*
 * Shows a full-width page-management menu above an anchor view. Its items slide up one after
 * another on open and slide down in reverse order on close. Taps on the copy, delete and sort
 * items report codes 1, 2 and 3 to the registered OnItemClickListener and then close the menu. A
 * tap on the blank surrounding area only closes it. Every close path first calls onClose on the
 * listener and then schedules dismiss on the shared Handler after the slide-out delays, so the
 * listener must be set before any close.
 */
package com.sina.pas.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.sina.pas.common.DeviceUtils;
import com.sina.z.R;

public class PageManagePopWindow extends PopupWindow implements View.OnClickListener {
	private View rootView;
	private RelativeLayout contentView;
	private Activity mContext;

	public interface OnItemClickListener {
		public void onItemClick(int position);

		public void onClose();
	}

	private OnItemClickListener onItemClickListener;

	public PageManagePopWindow(Activity context) {
		this.mContext = context;
	}

	/**
	 * 设置点击项的监听
	 * 
	 * @param onItemClickListener
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * 在anchor上方显示popupwindow
	 * 
	 * @param anchor
	 */
	public void showMoreWindow(View anchor) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.dialog_pagemanager, null);

		// The height leaves 53dp at the bottom of the display for the anchor's row.
		int h = mContext.getWindowManager().getDefaultDisplay().getHeight()
				- DeviceUtils.dip2pix(53);
		int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(rootView);
		setWidth(w);
		setHeight(h);
		contentView = (RelativeLayout) rootView.findViewById(R.id.contentView);
		contentView.setOnClickListener(this);
		showAnimation(contentView);
		setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.translucence_with_black));
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		// Dims the whole activity window to 90% opacity behind the popup.
		lp.alpha = 0.9f;
		mContext.getWindow().setAttributes(lp);
		setOutsideTouchable(false);
		setFocusable(false);
		int parentLoc[] = new int[2];
		anchor.getLocationOnScreen(parentLoc);
		// With gravity 0, y is the top of the popup; subtracting h puts its bottom edge on the
		// anchor's top, e.g. anchor at y=1800 with h=1700 gives y=100.
		showAtLocation(anchor, 0, parentLoc[0], parentLoc[1] - h);

	}

	/**
	 * Created on the constructing thread's Looper, so the window must be built on a thread with a
	 * Looper, normally the UI thread.
	 */
	Handler hanlder = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
		}

	};

	private void showAnimation(ViewGroup layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			final View child = layout.getChildAt(i);
			child.setOnClickListener(this);
			// Hidden first so that no item shows at its resting place before its delayed slide-in
			// starts.
			child.setVisibility(View.INVISIBLE);
			hanlder.postDelayed(new Runnable() {

				@Override
				public void run() {
					child.setVisibility(View.VISIBLE);
					ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child,
							"translationY", 600, 0);
					fadeAnim.setDuration(300);
					KickBackAnimator kickAnimator = new KickBackAnimator();
					kickAnimator.setDuration(150);
					fadeAnim.setEvaluator(kickAnimator);
					fadeAnim.start();
				}
			}, i * 50);
		}
	}

	private void closeAnimation(ViewGroup layout) {
		// The listener is called unconditionally, so setOnItemClickListener must be called before
		// any close.
		onItemClickListener.onClose();
		for (int i = 0; i < layout.getChildCount(); i++) {
			final View child = layout.getChildAt(i);
			hanlder.postDelayed(new Runnable() {

				@Override
				public void run() {
					child.setVisibility(View.VISIBLE);
					ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child,
							"translationY", 0, 600);
					fadeAnim.setDuration(200);
					KickBackAnimator kickAnimator = new KickBackAnimator();
					kickAnimator.setDuration(100);
					fadeAnim.setEvaluator(kickAnimator);
					fadeAnim.start();
					fadeAnim.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							child.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});
				}
			}, (layout.getChildCount() - i - 1) * 30);
			hanlder.postDelayed(new Runnable() {

				@Override
				public void run() {
					dismiss();
				}
			}, (layout.getChildCount() - i) * 30 + 80);
		}
	}

	public void close() {
		closeAnimation(contentView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.copypage_window:// 复制
			onItemClickListener.onItemClick(1);
			closeAnimation(contentView);
			break;
		case R.id.delpage_window:// 删除
			onItemClickListener.onItemClick(2);
			closeAnimation(contentView);
			break;
		case R.id.sortpage_window:// 排序
			onItemClickListener.onItemClick(3);
			closeAnimation(contentView);
			break;
		// A tap on the blank area outside the items closes the menu only while it is showing.
		case R.id.contentView:// 圆的外层空白
			if (isShowing()) {
				closeAnimation(contentView);
			}
			break;
		}
	}
}
