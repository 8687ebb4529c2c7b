/*
 * Contract for the movable, focusable and editable views placed on a document page.
 * Implementations receive gesture callbacks, scaling factors and their page bean, expose their
 * size and page index, and provide a flash animation for highlighting. Each view is tied to a
 * SiteEditViewController and, optionally, to external highlight and zoom-button views.
 */
package com.sina.pas.ui.view;

import android.view.MotionEvent;

import com.nineoldandroids.animation.Animator;
import com.sina.pas.ui.data.SiteEditViewController;
import com.sina.pas.ui.data.ZDocPageBeanEdit;
import com.sina.pas.ui.data.ZDocViewBeanEdit;

public interface IZView {
	public static final boolean USE_EXT_HIGHLIGHT_VIEW = true;

	public boolean isZMoveable();

	public void setZMoveable(boolean b);

	public boolean isZFocusable();

	public void setZHighlightImageView(ZHighlightImageView hImage);

	public void setZZoomImageButton(ZZoomImageButton zbtn);

	public void onZFocuseChanged(boolean b);

	/**
	 * Parameters mirror GestureDetector's onScroll callback.
	 */
	public void onZScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY);

	/**
	 * Parameters mirror GestureDetector's onFling, with velocities instead of distances.
	 */
	public void onZZoom(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY);

	public void onZClicked();

	public void setEditable(boolean b);

	public boolean isEditable();

	public void setViewController(SiteEditViewController controller);

	public SiteEditViewController getViewController();

	public float getZWidth();

	public float getZHeight();

	/**
	 * Separate width and height factors, so scaling need not be uniform.
	 */
	public void setScalingFactor(float wF, float hF);

	public void setParentPageBean(ZDocPageBeanEdit pageBean, int pageIndex,
			float parentWidth, float parentHeight);

	public void setViewBean(ZDocViewBeanEdit viewBean);

	public Animator getFlashAnimator();
	
	public void startFlash();

	public void startFlashOnce();

	/**
	 * Matches View.getId(), so an implementing View satisfies it without extra code.
	 */
	public int getId();

	public int getPageIndex();

	public void setPageIndex(int index);
}
