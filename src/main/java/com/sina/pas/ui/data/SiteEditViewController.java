/*
 * Tracks which page of the site editor is current and which IZView holds focus, and reports focus
 * changes to one listener. The focused view is held only weakly, so a view that has been garbage
 * collected reads as no focus. A view is accepted only when its getPageIndex equals the current
 * index, which starts at -1.
 */
package com.sina.pas.ui.data;

import com.sina.pas.ui.view.IZView;

import java.lang.ref.WeakReference;

public class SiteEditViewController {
    private int mCurrentPageIndex = -1;
    private WeakReference<IZView> mFocusedView;
    private OnZFocusedViewChangedListener mZFocusedViewChangedListener;

    public void setCurrentPageIndex(int pageIndex) {
        mCurrentPageIndex = pageIndex;
    }

    public int getCurrentPageIndex() {
        return mCurrentPageIndex;
    }

    public void setOnZFocusedViewChangedListener(OnZFocusedViewChangedListener listener) {
        mZFocusedViewChangedListener = listener;
    }

    public void clearFocusedView() {
        setFocusedView(null);
    }

    /**
     * Selecting the view that is already focused calls onZClicked and returns without changing
     * focus or notifying the listener. Otherwise the old view gets onZFocuseChanged(false), and a
     * view from another page is dropped: with current page 2, a view on page 3 leaves nothing
     * focused and the listener receives null.
     */
    public void setFocusedView(IZView zView) {
        IZView lastZView = null;

        if (mFocusedView != null) {
            lastZView = mFocusedView.get();
        }

        // Revert last focused z view
        if (lastZView != null) {
            if (lastZView == zView) {
                // Notify z click
                zView.onZClicked();
                return;
            }
            lastZView.onZFocuseChanged(false);
        }

        if (zView != null) {
            if (zView.getPageIndex() != getCurrentPageIndex()) {
                // View outside the current page
                zView = null;
                mFocusedView = null;
            }
        }

        // Add new z view
        if (zView != null) {
            mFocusedView = new WeakReference<IZView>(zView);
            zView.onZFocuseChanged(true);
        } else {
            mFocusedView = null;
        }

        if (mZFocusedViewChangedListener != null) {
            mZFocusedViewChangedListener.OnZFocusedViewChanged(zView);
        }
    }

    public IZView getFocusedView() {
        IZView zView = null;
        if (mFocusedView != null) {
            zView = mFocusedView.get();
        }
        return zView;
    }

    public boolean isViewFocused(IZView zView) {
        IZView focusedView = getFocusedView();
        return (focusedView != null) && (focusedView == zView);
    }

    public boolean hasFocusedView() {
        IZView zView = getFocusedView();
        return zView != null;
    }

    public interface OnZFocusedViewChangedListener {
        void OnZFocusedViewChanged(IZView newFocusedView);
    }
}
