/*
 * Stand-in for the pull-to-refresh library's loading view
 * (com.handmark.pulltorefresh.library.internal.LoadingLayout): the hooks the app's subclass
 * overrides.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public abstract class LoadingLayout extends FrameLayout {
    private final PullToRefreshBase.Mode mMode;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation scrollDirection, boolean useCustomLayout, TypedArray attrs) {
        // The stub builds no inner layout and ignores scrollDirection, useCustomLayout and attrs,
        // which the library uses to inflate one.
        super(context);
        mMode = mode;
    }

    public final PullToRefreshBase.Mode getMode() {
        return mMode;
    }

    protected int getContentSizeInternal() {
        return getHeight();
    }

    protected abstract int getDefaultDrawableResId();

    protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract void pullToRefreshImpl();

    protected abstract void refreshingImpl();

    protected abstract void releaseToRefreshImpl();

    protected abstract void resetImpl();
}
