/*
 * Shows one image element or a page background on an editable page, loads it through Volley's
 * ImageLoader, and lets the user move, resize and pinch-scale it. setParentPageBean stores the
 * page size, and setScalingFactor turns that size into on-screen pixels, so it must be called
 * first. setViewBean and setScalingFactor each post updateView, which sizes and places the view
 * from the view bean, or stretches it over the whole page when only a page bean is set. Touches go
 * to onTouchEvent: two-finger pinches are handled here, and other touches go to a GestureDetector
 * wrapping ZGestureListener. Every geometry change is written back to the view bean in page units,
 * and the highlight and zoom-button overlays are moved to match.
 */
package com.sina.pas.ui.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.nineoldandroids.animation.Animator;
import com.sina.pas.http.volley.VolleyHelper;
import com.sina.pas.ui.data.SiteEditViewController;
import com.sina.pas.ui.data.ZDocPageBeanEdit;
import com.sina.pas.ui.data.ZDocViewBeanEdit;
import com.sina.z.R;

public class ZImageView extends NetworkImageView implements IZView
{

	/**
	 * Narrows the listener type to this package; it declares no members of its own.
	 */
	interface OnLoadFinishedListener extends NetworkImageView.OnLoadFinishedListener
	{
	}

	private ImageLoader mImageLoader = null;

	private int mPageIndex = -1;

	private boolean mEditable = true;

	private boolean mMoveable = true;

	/**
	 * The width factor stays 0 until setScalingFactor runs, and updateView does nothing while
	 * either factor is not positive.
	 */
	private float mWidthScalingFactor = 0;

	private float mHeightScalingFactor = 0;

	private ZDocPageBeanEdit mPageBean;

	private ZDocViewBeanEdit mViewBean;

	private SiteEditViewController mViewController;

	private ZHighlightImageView mHighlightView;

	private ZZoomImageButton mZoomButton;

	private GestureDetector mGestureDetector;

	private String orignImageUrl;

	private String mImageUrl;

	private UpdateViewRunnable mUpdateRunnable;

	/**
	 * Page size in page units from setParentPageBean. setScalingFactor multiplies it into
	 * mPageScalingWidth and mPageScalingHeight, the pixel edges used for snapping and cover
	 * checks.
	 */
	private float mPageWidth;

	private float mPageHeight;

	private int mPageScalingWidth;

	private int mPageScalingHeight;

	/**
	 * Bit set of the ATTACH_ and ALIGN_ flags below, recording which page edges the view is
	 * currently snapped to while dragging or resizing.
	 */
	private int mAttachedFlag = 0;

	/**
	 * While the view is snapped to an edge, these shadow margins collect the drag, and the real
	 * layout margin stays pinned until the drag carries the view more than ATTACH_DISTANCE pixels
	 * away.
	 */
	private int mLeftMargin = 0;

	private int mTopMargin = 0;

	/**
	 * Collects the resize delta while the width or height is snapped to the right or bottom page
	 * edge, in the same way the shadow margins do for moves.
	 */
	private int mTempWidth = 0;

	private int mTempHeight = 0;

	/**
	 * Finger distance and view size when the second pointer went down; each pinch step scales from
	 * these values, so the scale never compounds.
	 */
	private float mFirstDist;

	private int mFirstWidth;

	private int mFirstHeight;

	private Drawable mHighlightDrawable = null;

	private Drawable mDrawable = null;

	private Drawable mFocusDrawable = null;

	private boolean mFocused = false;

	private boolean mFlashed = false;

	private boolean mMultiPointer = false;

	private boolean isSelected = false;

	/**
	 * Posted to the view's message queue so updateView runs once layout params are available.
	 * setViewBean and setScalingFactor remove any pending run before posting, so repeated calls
	 * give a single update.
	 */
	class UpdateViewRunnable implements Runnable
	{
		@Override
		public void run()
		{
			updateView();
		}
	}

	private static final int COVER_ACCEPTABLE_GAP = 1;

	/**
	 * Snap distance in pixels; an edge within this many pixels of a page edge snaps onto it.
	 */
	private static final int ATTACH_DISTANCE = 5;

	private static final int ATTACH_LEFT_FLAG = 0x01;

	private static final int ATTACH_RIGHT_FLAG = 0x01 << 1;

	private static final int ATTACH_TOP_FLAG = 0x01 << 2;

	private static final int ATTACH_BOTTOM_FLAG = 0x01 << 3;

	private static final int ALIGN_RIGHT_FLAG = 0x01 << 4;

	private static final int ALIGN_BOTTOM_FLAG = 0x01 << 5;

	public ZImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public ZImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public ZImageView(Context context, SiteEditViewController vc)
	{
		super(context);
		setViewController(vc);
		init();
	}

	private void init()
	{
		mUpdateRunnable = new UpdateViewRunnable();
		// ZGestureListener gets this view so it can call back into it for single-pointer gestures.
		mGestureDetector = new GestureDetector(getContext(), new ZGestureListener(this));
		mHighlightDrawable = getResources().getDrawable(R.drawable.selected_photo_bg);
	}

	private ImageLoader getImageLoader()
	{
		if (mImageLoader == null)
		{
			mImageLoader = VolleyHelper.getInstance().getImageLoader();
		}
		return mImageLoader;
	}

	@Override
	public Animator getFlashAnimator()
	{
		return null;
	}

	@Override
	public void startFlashOnce()
	{
		if (!mFlashed)
		{
			startFlash();
			mFlashed = true;
		}
	}

	@Override
	public void startFlash()
	{
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// When the view is locked or not editable, touches get the default handling and no move or
		// resize happens.
		if (!isEditable())
		{
			return super.onTouchEvent(event);
		}

		switch (event.getAction())
		{
		// getAction() keeps the pointer index in bits 8 and up, so ACTION_POINTER_DOWN | 0x0100 is
		// the same event for pointer index 1. Only pointer indexes 0 and 1 are matched here.
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN | 0x0100:
			// A pinch starts only for the focused, moveable view. Otherwise mMultiPointer stays
			// false and the event goes to the gesture detector.
			if (mViewController != null && mViewController.isViewFocused(this) && isZMoveable())
			{
				mFirstWidth = getWidth();
				mFirstHeight = getHeight();
				mFirstDist = (float) spacing(event);
				mMultiPointer = true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (mMultiPointer)
			{
				float s = (float) spacing(event);
				// The scale is relative to the distance at pinch start. Example: 100 px grown to
				// 150 px gives 1.5.
				float scale = s / mFirstDist;
				onZScale(scale);
			}
			break;

		case MotionEvent.ACTION_POINTER_UP | 0x0100:
		case MotionEvent.ACTION_POINTER_UP:
			mMultiPointer = false;
			break;

		case MotionEvent.ACTION_DOWN:
			mMultiPointer = false;
			break;
		}

		// The gesture detector is skipped during a pinch, so a scroll gesture cannot move the view
		// while it is being scaled.
		if (!mMultiPointer)
		{
			mGestureDetector.onTouchEvent(event);
		}

		// Consumes the whole event stream while editable, so later MOVE and UP events keep
		// arriving here.
		return true;
	}

	private double spacing(MotionEvent event)
	{
		// Reads pointers 0 and 1, so it may only be called while two pointers are down, as in the
		// pinch path.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	public void setEditable(boolean editable)
	{
		mEditable = editable;
	}

	@Override
	public boolean isEditable()
	{
		// Locking the view bean overrides the editable flag.
		if (!mEditable)
		{
			return false;
		}
		else if (mViewBean != null && mViewBean.isLocked())
		{
			return false;
		}
		return true;
	}

	@Override
	public void setViewController(SiteEditViewController vc)
	{
		mViewController = vc;
	}

	@Override
	public SiteEditViewController getViewController()
	{
		return mViewController;
	}

	public String buildCacheKey(String key)
	{
		return buildCacheKey(key, getImageLoader());
	}

	public String getOrignImageUrl()
	{
		return orignImageUrl;
	}

	public void setOrignImageUrl(String url)
	{
		this.orignImageUrl = url;
	}

	public String getImageUrl()
	{
		return mImageUrl;
	}

	public void setImageUrl(String url)
	{
		// A null URL, or the URL already shown, is ignored. Otherwise the new URL is loaded and
		// stored in the view bean, or as the page background when there is only a page bean.
		if (url != null && !url.equals(mImageUrl))
		{
			setImageUrlInternal(url);

			if (mViewBean != null)
			{
				mViewBean.setImageUrl(url);
			}
			else if (mPageBean != null)
			{
				mPageBean.setBackgroundUrl(url);
			}
		}
	}

	public void setFilterImageUrl(String filterImageUrl)
	{
		if (mViewBean != null)
		{
			mViewBean.setFilterImageUrl(filterImageUrl);
		}
		else if (mPageBean != null)
		{
			mPageBean.setBackgroundFilterUrl(filterImageUrl);
		}
	}

	public void setFilterIndex(Integer index)
	{
		if (mViewBean != null)
		{
			mViewBean.setFilterIndex(index);
		}
		else if (mPageBean != null)
		{
			mPageBean.setBackgroundFilterIndex(index);
		}
	}

	public Integer getFilterIndex()
	{
		// Returns 0 when neither bean is set. Otherwise returns whatever the bean holds.
		Integer index = 0;
		if (mViewBean != null)
		{
			index = mViewBean.getFilterIndex();
		}
		else if (mPageBean != null)
		{
			index = mPageBean.getBackgroundFilterIndex();
		}
		return index;
	}

	protected void setImageUrlInternal(String url)
	{
		// Starts the Volley load before the URL is recorded; setImageUrl compares against this
		// recorded value.
		setImageUrl(url, getImageLoader());
		mImageUrl = url;
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		// The loaded drawable is always kept in mDrawable, so it can be shown again whenever the
		// focus drawable is not in use.
		if (mDrawable != drawable)
		{
			mDrawable = drawable;
		}

		if (mFocused && mFocusDrawable != null)
		{
			super.setImageDrawable(mFocusDrawable);
		}
		else
		{
			super.setImageDrawable(mDrawable);
		}
	}

	@Override
	public void setParentPageBean(ZDocPageBeanEdit pageBean, int pageIndex, float pageWidth, float pageHeight)
	{
		mPageBean = pageBean;
		mPageIndex = pageIndex;
		mPageWidth = pageWidth;
		mPageHeight = pageHeight;
	}

	@Override
	public void setPageIndex(int index)
	{
		mPageIndex = index;
	}

	@Override
	public int getPageIndex()
	{
		return mPageIndex;
	}

	@Override
	public void setViewBean(ZDocViewBeanEdit viewBean)
	{
		// A null or non-image bean throws. The filtered URL wins when present, while orignImageUrl
		// keeps the unfiltered one.
		if (viewBean != null && viewBean.isImage())
		{
			String imageUrl = viewBean.getImageUrl();
			String filterImageUrl = viewBean.getFilterImageUrl();
			orignImageUrl = imageUrl;
			if (!TextUtils.isEmpty(filterImageUrl))
			{
				setImageUrlInternal(filterImageUrl);
			}
			else if (!TextUtils.isEmpty(imageUrl))
			{
				setImageUrlInternal(imageUrl);
			}

			// The bean is assigned before updateView is posted, because updateView reads its size
			// and position.
			mViewBean = viewBean;

			removeCallbacks(mUpdateRunnable);
			post(mUpdateRunnable);
		}
		else
		{
			throw new RuntimeException("Invalid image bean");
		}
	}

	@Override
	public void setZHighlightImageView(ZHighlightImageView highlightView)
	{
		if (highlightView != null)
		{
			// Overlays are attached to this view and hidden until onZFocuseChanged shows them.
			highlightView.attachToView(this);
			highlightView.setVisibility(View.INVISIBLE);
		}
		this.mHighlightView = highlightView;
	}

	@Override
	public void setZZoomImageButton(ZZoomImageButton zoomButton)
	{
		if (zoomButton != null)
		{
			zoomButton.attachToView(this);
			zoomButton.setVisibility(View.INVISIBLE);
		}
		this.mZoomButton = zoomButton;
	}

	@Override
	public void setScalingFactor(float widthScalingFactor, float heightScalingFactor)
	{
		mWidthScalingFactor = widthScalingFactor;
		mHeightScalingFactor = heightScalingFactor;
		// Example: a page 640 units wide at factor 1.125 gives mPageScalingWidth 720 px, which is
		// the right edge that snapping and coverFullPage compare against.
		mPageScalingWidth = (int) (mPageWidth * widthScalingFactor);
		mPageScalingHeight = (int) (mPageHeight * heightScalingFactor);

		removeCallbacks(mUpdateRunnable);
		post(mUpdateRunnable);
	}

	@Override
	public boolean isZFocusable()
	{
		return true;
	}

	@Override
	public void setZMoveable(boolean moveable)
	{
		mMoveable = moveable;
	}

	@Override
	public boolean isZMoveable()
	{
		// A view with no view bean, such as a page background, never counts as moveable.
		return mMoveable && (this.mViewBean != null);
	}

	@Override
	public void onZClicked()
	{
	}

	@Override
	public void onZFocuseChanged(boolean focused)
	{
		if (mZoomButton != null)
		{
			// The zoom button appears only when the view can actually be resized. The highlight
			// shows on focus regardless.
			if (focused && isEditable() && this.isZMoveable())
			{
				mZoomButton.updatePosition();
				mZoomButton.setVisibility(View.VISIBLE);
			}
			else
			{
				mZoomButton.setVisibility(View.INVISIBLE);
			}
		}

		if (mHighlightView != null)
		{
			if (focused)
			{
				mHighlightView.updatePosition();
				mHighlightView.setBackgroundDrawable(mHighlightDrawable);
				mHighlightView.setVisibility(View.VISIBLE);
			}
			else
			{
				mHighlightView.setVisibility(View.INVISIBLE);
			}
		}

		mFocused = focused;
	}

	@Override
	public void onZScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// Assumes the view sits in a FrameLayout with FrameLayout.LayoutParams; other params would
		// fail the cast.
		FrameLayout.LayoutParams paramsf = (FrameLayout.LayoutParams) this.getLayoutParams();

		// 处理 X轴
		if (this.isAttached(ATTACH_LEFT_FLAG))
		{
			// Example: snapped at margin 0, drags of 2, 2 and 3 px take the shadow margin to 7.
			// Since 7 > 5, the real margin jumps to 7 and the snap is released.
			mLeftMargin += (int) distanceX;
			if (Math.abs(mLeftMargin) > ATTACH_DISTANCE)
			{
				paramsf.leftMargin = mLeftMargin;
				this.setAttached(ATTACH_LEFT_FLAG, false);
			}
		}
		else if (this.isAttached(ATTACH_RIGHT_FLAG))
		{
			mLeftMargin += (int) distanceX;
			// While snapped right, the shadow margin is tested against the right edge: leftMargin
			// + width compared with mPageScalingWidth.
			if (Math.abs(mLeftMargin + paramsf.width - mPageScalingWidth) > ATTACH_DISTANCE)
			{
				paramsf.leftMargin = mLeftMargin;
				this.setAttached(ATTACH_RIGHT_FLAG, false);
			}
		}
		else
		{
			// Unsnapped: the margin moves directly, and snaps to 0 or to the right edge once
			// within ATTACH_DISTANCE. The shadow margin restarts from the snapped value.
			paramsf.leftMargin += (int) distanceX;
			if (Math.abs(paramsf.leftMargin) <= ATTACH_DISTANCE)
			{
				paramsf.leftMargin = 0;
				mLeftMargin = paramsf.leftMargin;
				this.setAttached(ATTACH_LEFT_FLAG, true);
			}
			else if (Math.abs(paramsf.leftMargin + paramsf.width - mPageScalingWidth) <= ATTACH_DISTANCE)
			{
				paramsf.leftMargin = mPageScalingWidth - paramsf.width;
				mLeftMargin = paramsf.leftMargin;
				this.setAttached(ATTACH_RIGHT_FLAG, true);
			}
		}
		// 处理Y轴
		if (this.isAttached(ATTACH_TOP_FLAG))
		{
			mTopMargin += (int) distanceY;
			if (Math.abs(mTopMargin) > ATTACH_DISTANCE)
			{
				paramsf.topMargin = mTopMargin;
				this.setAttached(ATTACH_TOP_FLAG, false);
			}
		}
		else if (this.isAttached(ATTACH_BOTTOM_FLAG))
		{
			mTopMargin += (int) distanceY;
			if (Math.abs(mTopMargin + paramsf.height - mPageScalingHeight) > ATTACH_DISTANCE)
			{
				paramsf.topMargin = mTopMargin;
				this.setAttached(ATTACH_BOTTOM_FLAG, false);
			}
		}
		else
		{

			paramsf.topMargin += (int) distanceY;
			if (Math.abs(paramsf.topMargin) <= ATTACH_DISTANCE)
			{
				paramsf.topMargin = 0;
				mTopMargin = paramsf.topMargin;
				this.setAttached(ATTACH_TOP_FLAG, true);
			}
			else if (Math.abs(paramsf.topMargin + paramsf.height - mPageScalingHeight) <= ATTACH_DISTANCE)
			{
				paramsf.topMargin = mPageScalingHeight - paramsf.height;
				mTopMargin = paramsf.topMargin;
				this.setAttached(ATTACH_BOTTOM_FLAG, true);
			}
		}

		// Writes the new margins back, then stores them in the bean in page units so the model
		// follows the view.
		this.setLayoutParams(paramsf);

		if (mViewBean != null)
		{
			mViewBean.setLeft(paramsf.leftMargin, mWidthScalingFactor);
			mViewBean.setTop(paramsf.topMargin, mHeightScalingFactor);
		}

		if (mHighlightView != null)
		{
			mHighlightView.updatePosition();
		}

		if (mZoomButton != null)
		{
			mZoomButton.updatePosition();
		}
	}

	@Override
	public void onZZoom(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		FrameLayout.LayoutParams paramsf = (FrameLayout.LayoutParams) this.getLayoutParams();

		// 处理 宽度
		if (this.isAttached(ALIGN_RIGHT_FLAG))
		{
			// While snapped, the width stays flush with the right edge. mTempWidth collects the
			// drag, clamped at 0, until it leaves the snap distance.
			mTempWidth = (int) (mTempWidth + distanceX);
			if (mTempWidth < 0)
			{
				mTempWidth = 0;
			}
			if (Math.abs(paramsf.leftMargin + mTempWidth - mPageScalingWidth) > ATTACH_DISTANCE)
			{
				paramsf.width = mTempWidth;
				this.setAttached(ALIGN_RIGHT_FLAG, false);
			}
		}
		else
		{
			paramsf.width = (int) (paramsf.width + distanceX);
			if (paramsf.width < 0)
			{
				paramsf.width = 0;
			}
			else if (Math.abs(paramsf.leftMargin + paramsf.width - mPageScalingWidth) <= ATTACH_DISTANCE && paramsf.leftMargin <= mPageScalingWidth)
			{
				paramsf.width = mPageScalingWidth - paramsf.leftMargin;
				mTempWidth = paramsf.width;
				this.setAttached(ALIGN_RIGHT_FLAG, true);
			}
		}

		// 处理 高度
		if (this.isAttached(ALIGN_BOTTOM_FLAG))
		{
			mTempHeight = (int) (mTempHeight + distanceY);
			if (mTempHeight < 0)
			{
				mTempHeight = 0;
			}
			if (Math.abs(paramsf.topMargin + mTempHeight - mPageScalingHeight) > ATTACH_DISTANCE)
			{
				paramsf.height = mTempHeight;
				this.setAttached(ALIGN_BOTTOM_FLAG, false);
			}
		}
		else
		{
			paramsf.height = (int) (paramsf.height + distanceY);
			if (paramsf.height < 0)
			{
				paramsf.height = 0;
			}
			else if (Math.abs(paramsf.topMargin + paramsf.height - mPageScalingHeight) <= ATTACH_DISTANCE && paramsf.topMargin <= mPageScalingHeight)
			{
				paramsf.height = mPageScalingHeight - paramsf.topMargin;
				mTempHeight = paramsf.height;
				this.setAttached(ALIGN_BOTTOM_FLAG, true);
			}
		}

		this.setLayoutParams(paramsf);

		if (mViewBean != null)
		{
			mViewBean.setWidth(paramsf.width, mWidthScalingFactor);
			mViewBean.setHeight(paramsf.height, mHeightScalingFactor);
		}

		if (mHighlightView != null)
		{
			mHighlightView.updatePosition();
		}

		if (mZoomButton != null)
		{
			mZoomButton.updatePosition();
		}
	}

	private void onZScale(float scale)
	{
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();

		// Keeps the centre fixed. Example: from width 200 at scale 1.5, the new width is 300, so
		// leftMargin shifts by (200 - 300) / 2 = -50.
		int width = (int) (mFirstWidth * scale);
		int height = (int) (mFirstHeight * scale);
		params.leftMargin += (params.width - width) / 2;
		params.topMargin += (params.height - height) / 2;
		params.width = width;
		params.height = height;

		this.setLayoutParams(params);

		if (mViewBean != null)
		{
			mViewBean.setWidth(params.width, mWidthScalingFactor);
			mViewBean.setHeight(params.height, mHeightScalingFactor);
		}

		if (mHighlightView != null)
		{
			mHighlightView.updatePosition();
		}

		if (mZoomButton != null)
		{
			mZoomButton.updatePosition();
		}
	}

	@Override
	public float getZWidth()
	{
		// Returns the unscaled bean width, or 0 when no view bean is set.
		return (mViewBean != null) ? mViewBean.getWidth() : 0;
	}

	@Override
	public float getZHeight()
	{
		return (mViewBean != null) ? mViewBean.getHeight() : 0;
	}

	private boolean isAttached(int attachFlag)
	{
		return (mAttachedFlag & attachFlag) != 0;
	}

	private void setAttached(int attachFlag, boolean attached)
	{
		if (attached)
		{
			mAttachedFlag |= attachFlag;
		}
		else
		{
			// XOR clears the bit only because every call with false comes from a branch where
			// isAttached has confirmed the bit is set.
			mAttachedFlag ^= attachFlag;
		}
	}

	private void updateView()
	{
		// Skips work until setScalingFactor has given both factors positive values. An update
		// posted earlier than that does nothing.
		if (Float.compare(mWidthScalingFactor, 0) > 0 && Float.compare(mHeightScalingFactor, 0) > 0)
		{
			if (mViewBean != null)
			{
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
				params.width = (int) mViewBean.getWidth(mWidthScalingFactor);
				params.height = (int) mViewBean.getHeight(mHeightScalingFactor);

				int left = mViewBean.getLeft(mWidthScalingFactor);
				int top = mViewBean.getTop(mHeightScalingFactor);
				params.setMargins(left, top, 0, 0);

				this.setLayoutParams(params);
			}
			else if (mPageBean != null)
			{
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
				// With only a page bean, as for a page background, the view fills the scaled page.
				params.width = mPageScalingWidth;
				params.height = mPageScalingHeight;

				this.setLayoutParams(params);
			}
		}
	}

	public boolean coverFullPage()
	{
		// Only for editable views that cannot move, such as a background. Reports whether the view
		// covers the page within COVER_ACCEPTABLE_GAP pixels on every side.
		if (!isZMoveable() && isEditable())
		{
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
			if (params.leftMargin <= COVER_ACCEPTABLE_GAP && params.topMargin <= COVER_ACCEPTABLE_GAP)
			{
				// Example: on a 720 px page, margin 1 and width 718 give 1 + 718 - 720 = -1, which
				// is within the gap.
				if (params.leftMargin + params.width - mPageScalingWidth >= -COVER_ACCEPTABLE_GAP)
				{
					if (params.topMargin + params.height - mPageScalingHeight >= -COVER_ACCEPTABLE_GAP)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * A plain flag for callers; nothing else in this class reads it.
	 */
	public void setIsSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	public boolean getIsSelected()
	{
		return isSelected;
	}
}
