/*
 * Every call first clears any rotation, scale, pivot and translation left by earlier calls, then
 * lets the subclass apply its own effect. A subclass therefore only needs to set the properties it
 * changes.
 */
package com.sina.pas.ui.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the page transformers: each page is first put back to its plain state, then the
 * subclass transforms it by its position (0 = the current page, -1 left, 1 right). Unless paging
 * is enabled, the pages are held in place so that the transform alone moves them.
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    /**
     * Receives the page after it has been reset; position is the page's offset from the current
     * page, measured in page widths.
     */
    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View page, float position) {
        onPreTransform(page, position);
        onTransform(page, position);
    }

    /** True keeps the pager's own sliding under the transform. */
    protected boolean isPagingEnabled() {
        return false;
    }

    protected void onPreTransform(View page, float position) {
        final float width = page.getWidth();
        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationY(0);
        // Without paging, shifting the page back by its width times its position cancels the
        // pager's own slide. A page at position 0.5 is moved left by half its width, which puts it
        // right over the current page.
        page.setTranslationX(isPagingEnabled() ? 0f : -width * position);
        // Pages a whole width or more away are fully transparent; pages in between stay opaque
        // until the subclass changes them.
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        // A page out of sight takes no touches either, though its transform may lay it over the
        // current page.
        page.setVisibility(position <= -1f || position >= 1f ? View.INVISIBLE : View.VISIBLE);
    }
}
