/*
 * Pull-to-refresh grid that replaces the library's default header and footer with
 * SinaPullToRefreshLoadingLayout. The constructors delegate unchanged. The library calls
 * createLoadingLayout for each loading layout it needs, passing the mode. This grid adds the
 * scroll direction, so the custom layout can align itself to the edge it is pulled from.
 */
package com.sina.pas.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class SinaPullToRefreshGridView extends PullToRefreshGridView {

	public SinaPullToRefreshGridView(Context context) {
		super(context);
	}

	public SinaPullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SinaPullToRefreshGridView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	public SinaPullToRefreshGridView(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	protected LoadingLayout createLoadingLayout(Context context, PullToRefreshBase.Mode mode,
			TypedArray attrs) {

		LoadingLayout layout = new SinaPullToRefreshLoadingLayout(context,
				mode, getPullToRefreshScrollDirection(), attrs);
		return layout;
	}
}
