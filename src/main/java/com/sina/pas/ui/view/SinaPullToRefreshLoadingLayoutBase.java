/*
 * Base for loading layouts that draw their own content instead of the library's default drawable.
 * It sends the content-size query to an abstract hook that subclasses implement. The drawable
 * hooks are final no-ops, so subclasses cannot bring a default drawable back.
 */
package com.sina.pas.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public abstract class SinaPullToRefreshLoadingLayoutBase extends LoadingLayout {

	public SinaPullToRefreshLoadingLayoutBase(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, true, attrs);
	}

	protected abstract int getContentSizeImpl();

	@Override
	protected int getContentSizeInternal() {
		// Delegates so that each subclass measures its own inflated content.
		return getContentSizeImpl();
	}

	@Override
	protected final int getDefaultDrawableResId() {
		// Returns 0 so that no default drawable resource id is supplied.
		return 0;
	}

	@Override
	protected final void onLoadingDrawableSet(Drawable imageDrawable) {

	}
}
