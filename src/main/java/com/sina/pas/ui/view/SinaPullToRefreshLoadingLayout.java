/*
 * Loading header and footer that inflate a custom layout containing a flying-bird animation. The
 * bird starts when the list enters the refreshing state and stops when the layout is reset; the
 * other pull states change nothing. The inflated root is pinned to the edge of this layout that
 * faces the list content, chosen from the pull mode and scroll direction.
 */
package com.sina.pas.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sina.z.R;

public class SinaPullToRefreshLoadingLayout extends
		SinaPullToRefreshLoadingLayoutBase {

	private View mRoot;
	private SinaZBirdView mSinaZBirdView;

	public SinaPullToRefreshLoadingLayout(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);

		// Inflates straight into this layout, so R.id.root and R.id.flying_bird are looked up
		// among its own children.
		LayoutInflater.from(context).inflate(
				R.layout.view_pull_to_refresh_vertical, this);

		mRoot = findViewById(R.id.root);
		mSinaZBirdView = (SinaZBirdView) findViewById(R.id.flying_bird);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRoot
				.getLayoutParams();
		switch (getMode()) {
		// A footer, pulled from the end, aligns its content to the top or left, next to the list's
		// last items.
		case PULL_FROM_END:
			lp.gravity = scrollDirection == PullToRefreshBase.Orientation.VERTICAL ? Gravity.TOP
					: Gravity.LEFT;
			break;
		case PULL_FROM_START:
		// A header, and any other mode, aligns its content to the bottom or right, next to the
		// list's first items.
		default:
			lp.gravity = scrollDirection == PullToRefreshBase.Orientation.VERTICAL ? Gravity.BOTTOM
					: Gravity.RIGHT;
			break;
		}
	}

	@Override
	protected int getContentSizeImpl() {
		// Uses the root's height even for horizontal scrolling, and returns 0 until the root has
		// been laid out.
		return mRoot.getHeight();
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
	}

	@Override
	protected void pullToRefreshImpl() {
	}

	@Override
	protected void refreshingImpl() {
		// Null-checked because the inflated layout may not contain a SinaZBirdView with that id.
		if (mSinaZBirdView != null) {
			mSinaZBirdView.startAnimation();
		}
	}

	@Override
	protected void releaseToRefreshImpl() {
	}

	@Override
	protected void resetImpl() {
		if (mSinaZBirdView != null) {
			mSinaZBirdView.endAnimation();
		}
	}
}
