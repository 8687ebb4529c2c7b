/*
 * A ViewPager that installs a page transformer from ZTransformerFactory and keeps two pages on
 * each side of the current one alive. It ignores touches entirely while the shared
 * SiteEditViewController reports a focused view. It watches its current adapter through
 * PagerObserver, and each data change schedules a zero-distance fake drag 20 ms later so the pages
 * are laid out again.
 */
package com.sina.pas.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sina.pas.ui.data.SiteEditViewController;
import com.sina.pas.ui.data.SiteWorkingData;
import com.sina.pas.ui.transformer.ZTransformerFactory;

public class SiteEditViewPager extends ViewPager {
	
	private final SiteEditViewController mViewController;
	private final PagerObserver mPagerObserver;

	public SiteEditViewPager(Context context) {
		super(context);
		mViewController = SiteWorkingData.getInstance().getSiteEditViewController();
		mPagerObserver = new PagerObserver();
		init();
	}

	public SiteEditViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewController = SiteWorkingData.getInstance().getSiteEditViewController();
		mPagerObserver = new PagerObserver();
		init();
	}

	private void init() {
		PageTransformer pageTransformer = ZTransformerFactory.createPageTransformer();
		setPageTransformer(true, pageTransformer);
		setOffscreenPageLimit(2);
		setClipChildren(true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false here and in onTouchEvent keeps swipes from paging while a view is
		// focused.
		if (mViewController.hasFocusedView()) {
			return false;
		} else {
			return super.onInterceptTouchEvent(event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mViewController.hasFocusedView()) {
			return false;
		} else {
			return super.onTouchEvent(event);
		}
	}
	
	@Override
	public void setAdapter(PagerAdapter adapter) {
		// Moves the observer from the old adapter to the new one before super.setAdapter, so only
		// the current adapter's changes trigger refresh.
		PagerAdapter oAdapter = getAdapter();
		if (oAdapter != null) {
			oAdapter.unregisterDataSetObserver(mPagerObserver);
		}
		if (adapter != null) {
			adapter.registerDataSetObserver(mPagerObserver);
		}
        super.setAdapter(adapter);
	}

	private void refresh() {
		// Removing the pending runnable first merges changes that arrive within 20 ms into a
		// single fake drag.
		removeCallbacks(mFakeDragRunnable);
        postDelayed(mFakeDragRunnable, 20);
	}

	private Runnable mFakeDragRunnable = new Runnable() {	//用一次空的假拖动让页面重新布局
	    @Override
	    public void run() {
	        int childCount = getChildCount();
	        // Does nothing when there are no children. fakeDragBy(0) runs only when beginFakeDrag
	        // reports success, and it moves the pages by zero pixels.
	        if (childCount > 0) {
	            beginFakeDrag();
	            if (beginFakeDrag()) {
	                fakeDragBy(0);
	            }
	            endFakeDrag();
	        }
	    }
	};
	
	private class PagerObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			super.onChanged();
			refresh();
		}
		
		@Override
		public void onInvalidated() {
			super.onInvalidated();
		}
	}
}
