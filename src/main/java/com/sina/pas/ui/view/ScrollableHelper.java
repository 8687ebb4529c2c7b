/*
 * Holds the current page's container and answers isTop for it. An AdapterView is checked by its
 * first visible row and its top child; any other view is checked by its scroll offset.
 */
package com.sina.pas.ui.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * Tells a ScrollableLayout whether the list inside its current page is scrolled to the top.
 */
public class ScrollableHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer mContainer;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        mContainer = container;
    }

    public boolean isTop() {
        // A missing container or view counts as the top, which lets the header be pulled back.
        View view = mContainer == null ? null : mContainer.getScrollableView();
        if (view == null) {
            return true;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            if (list.getFirstVisiblePosition() > 0) {
                return false;
            }
            View first = list.getChildAt(0);
            // At position 0, the list is at its top only if the first child has not moved above
            // the padding; an empty list counts as the top.
            return first == null || first.getTop() >= list.getPaddingTop();
        }
        return view.getScrollY() <= 0;
    }
}
