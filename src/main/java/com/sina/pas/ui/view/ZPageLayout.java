/*
 * Renders one page of a document as a FrameLayout and keeps its children in step with a
 * ZDocPageBeanEdit. setPageBean triggers a rebuild through UpdateViewRunnable, right away if the
 * layout already has a size and otherwise posted. The rebuild adds an optional background image,
 * then one child per image, text or collect view bean, and finally the highlight frames and
 * zoom/delete buttons on top. Children are then scaled by the ratio of the layout's pixel size to
 * the page's logical size, and onLayout repeats this whenever the size changes. The flash
 * animators of all children are gathered into one AnimatorSet. When the page was not editable at
 * rebuild time, the set of loading images is tracked and a load-finished notice is posted once
 * that set empties.
 */
package com.sina.pas.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.sina.pas.common.DeviceUtils;
import com.sina.pas.common.SinaLog;
import com.sina.pas.ui.data.SiteEditViewController;
import com.sina.pas.ui.data.ZDocPageBeanEdit;
import com.sina.pas.ui.data.ZDocViewBeanEdit;

import java.util.ArrayList;
import java.util.HashSet;

public class ZPageLayout extends FrameLayout implements 
	ZTextView.OnRequestTextActionCallback, 
	ZImageView.OnLoadFinishedListener{
	/**
	 * Starts true, so the loading-image set is only created if setEditable(false) is called before
	 * a rebuild.
	 */
	private boolean mEditable = true;
	private boolean mImageMoveable = true;
	/**
	 * Created once in init so that setPageBean can cancel a pending posted copy with
	 * removeCallbacks.
	 */
	private UpdateViewRunnable mUpdateRunnable;
	/**
	 * Rebuilt on each page rebuild and reset to null by clearChildren, so startFlash does nothing
	 * while no rebuild has produced animators.
	 */
	private AnimatorSet mFlashAnimatorSet;
	private int mWidth = 0;
	private int mHeight = 0;
	private float mPageWidth = 0F;
	private float mPageHeight = 0F;
	/**
	 * Zero means the factor is not yet known, because either the layout size or the page size is
	 * still missing. Example: a layout 1080 px wide showing a page 360 units wide gives 3.0.
	 */
	public float mPageWidthScalingFactor = 0F;
	public float mPageHeightScalingFactor = 0F;
	
	//是否已经进行过黑出效果重置以后的闪屏
	private boolean mFlashed = false;
	
	//页对应的PageBean
	private ZDocPageBeanEdit mPageBean;
	//页码
	private int mPageIndex = -1;
	//用于处理所有子View的请求的view的控制器
	private SiteEditViewController mViewController;
	
	private OnLoadFinishedListener mOnLoadFinishedListener;
	private OnRequestActionCallback mActionCallback;
	//待加载完毕的图片的集合，用于判断( 根据这个集合是不是已经处理完毕 )所有的图片是不是都已经加载完毕了)
	private HashSet<ZImageView> mOnLoadingImageSet;
	/**
	 * Created together with mOnLoadingImageSet, so notifyLoadFinished posts nothing in editable
	 * mode.
	 */
	private NotifyLoadFinishedRunnable mNotifyRunnable;
	
	public static interface OnRequestActionCallback{
		public void onRequestModifyText(final CharSequence pCharSequence, final int pColor, final int pSize , final int pTypefaceIndex );
	}
	
	public static interface OnLoadFinishedListener{
		public void onLoadFinished(final ZPageLayout pPageLayout);
	}
	
	public ZPageLayout(Context pContext) {
        super(pContext);
        init();
	}
	
	public ZPageLayout(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		init();
	}
	
	public ZPageLayout(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
		init();
	}
	
	@SuppressLint("NewApi")
	public ZPageLayout(Context pContext, AttributeSet pAttrs, int pDefStyleAttr, int pDefStyleRes) {
		super(pContext, pAttrs, pDefStyleAttr, pDefStyleRes);
		init();
	}
	
	private void init(){
		mUpdateRunnable = new UpdateViewRunnable();
	}
	
	/**
	 * The flag is set even when mFlashAnimatorSet is still null, so a call made before the first
	 * rebuild uses up the single flash.
	 */
	public void startFlashOnce(){
		if( !mFlashed ){
			startFlash();
			mFlashed = true;
		}
	}
	
	public void startFlash(){
		if( mFlashAnimatorSet != null ){
			mFlashAnimatorSet.start();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    super.onLayout(changed, l, t, r, b);
	    int width = getWidth();
	    int height = getHeight();
	    // Scaling is pushed to children only when the size really changes, not on every layout
	    // pass.
	    if( width != mWidth || height != mHeight ){
	    	mWidth = width;
	    	mHeight = height;
	    	updatePageScaling();
	    }
	}
	
	@Override
	public void onRequestModifyText(ZTextView pTextView) {
		if( mActionCallback != null ){
			final CharSequence charSequence = pTextView.getText();
			final int textColor = pTextView.getCurrentTextColor();
			final float zTextSize = pTextView.getZTextSize();
			// The float size is truncated toward zero, so 15.7 is reported as 15.
			final int textSize = (int)zTextSize;
			final int textTypfaceIndex = pTextView.getTypeFaceIndex();
			mActionCallback.onRequestModifyText( charSequence, textColor, textSize, textTypfaceIndex );
		}
	}
	
	private void createOnLoadingImageSetIfNecessary(){
		//只需要在非编辑的状态下进行监听就可以了
		if( mOnLoadingImageSet == null && !mEditable ){
			mOnLoadingImageSet = new HashSet<ZImageView>();
			mNotifyRunnable = new NotifyLoadFinishedRunnable();
		}
	}
	
	public void setOnLoadFinishedListener( final OnLoadFinishedListener pListener ){
		mOnLoadFinishedListener = pListener;
	}
	
	private void notifyLoadFinished(){
		if( mNotifyRunnable != null ){
			// Posting defers the listener to a later message-queue pass, after the image callback
			// that emptied the set has returned.
			post( mNotifyRunnable );
		}
	}
	
	public void setEditable( final boolean pEditable ){
		// Only children implementing IZView receive the flag. The field is updated after the loop,
		// and repeating the same value does nothing.
		if( mEditable != pEditable ){
			final int childCount = getChildCount();
			for( int i = 0; i < childCount; i ++ ){
				final View view = getChildAt(i);
				if( view instanceof IZView ){
					final IZView zview = (IZView)view;
					zview.setEditable( pEditable );
				}
			}
			mEditable = pEditable;
		}
	}
	
	public boolean isEditable(){
		return mEditable;
	}
	
	public void setImageMoveable(boolean pImageMoveable){
		if(mImageMoveable != pImageMoveable){
			final int childCount = getChildCount();
			for( int i = 0; i < childCount; i ++ ){
				final View view = getChildAt(i);
				// Only ZImageView children receive the flag. Images created by later rebuilds read
				// it through isImageMoveable.
				if( view instanceof ZImageView ){
					final ZImageView imageView = (ZImageView)view;
					imageView.setZMoveable( pImageMoveable );
				}
			}
			mImageMoveable = pImageMoveable;
		}
	}
	
	public boolean isImageMoveable(){
		return mImageMoveable;
	}
	
	public void setViewController( final SiteEditViewController pViewController ){
		mViewController = pViewController;
	}
	
	public SiteEditViewController getViewController(){
		return mViewController;
	}
	
	public void setOnRequestActionCallback( final OnRequestActionCallback pCallback ){
		mActionCallback = pCallback;
	}


	/**
	 * 设置当前聚焦的文本内容
	 * @param pText 当前需要设置的文本内容
	 */
	public void setCurrentText( final CharSequence pText , final int pMaxSingleNum, final int pLineCount, final int pColor , final int pTypefaceIndex , final float pSize ){
		//设置的是当前的聚焦文本
		if( mViewController != null ){
			// Applies only when the controller's focused view is a ZTextView. Otherwise, or
			// without a controller, the call does nothing.
			Class<ZTextView> cls = ZTextView.class;
			final IZView focusedView = mViewController.getFocusedView();
			if( cls.isInstance(focusedView) ){
				final ZTextView textView = (ZTextView)focusedView;
				textView.setZText( pText, pMaxSingleNum, pLineCount );
				textView.setZTextColor(pColor);
				// The size is reapplied only when it differs from the current one. A typeface
				// index of -1 keeps the current typeface.
				if( textView.getZTextSize() != pSize ){
					textView.setZTextSize(pSize);
				}
				if( pTypefaceIndex != -1 ){
					textView.setZTextTypeface( pTypefaceIndex );
				}
			}
		}
	}
	
	public void setPageBean( final ZDocPageBeanEdit pPageBean , final int pPageIndex , final float pPageWidth , final float pPageHeight ){
		if( pPageBean == null ){
			SinaLog.w("Invalid page bean.");
			return;
		}
		// The same bean instance is ignored even if the index or size arguments differ, so use
		// setPageIndex to change only the index.
		if( mPageBean != pPageBean ){
			mPageBean = pPageBean;
			mPageIndex = pPageIndex;
			mPageWidth = pPageWidth;
			mPageHeight = pPageHeight;
			// Cancels any rebuild still queued from an earlier bean so that only the latest bean
			// is built.
			removeCallbacks( mUpdateRunnable );
			// With no measured size yet, the rebuild is posted so that it runs after the view has
			// had a chance to be laid out.
			if( mWidth > 0 && mHeight > 0 ){
				mUpdateRunnable.run();
			}else{
				post( mUpdateRunnable );
			}
		}
	}
	
	public void setPageIndex( final int pPageIndex ){
		if( mPageIndex != pPageIndex ){
			mPageIndex = pPageIndex;
			final int childCount = getChildCount();
			for( int i = 0; i < childCount; i ++ ){
				final View view = getChildAt( i );
				// Only IZView children get the new index. The value is pushed to existing children
				// without rebuilding them.
				if( view instanceof IZView ){
					final IZView zview = (IZView)view;
					zview.setPageIndex( pPageIndex );
				}
			}
		}
		
	}
	
	private void updatePageScaling(){
		// Each factor is derived only when both its pixel size and its page size are positive.
		// Otherwise it is reset to 0.
		if( mWidth > 0 && Float.compare(mPageWidth, 0) > 0 ){
			mPageWidthScalingFactor = mWidth / mPageWidth;
		}else{
			mPageWidthScalingFactor = 0;
		}
		if( mHeight > 0 && Float.compare(mPageHeight, 0) > 0 ){
			mPageHeightScalingFactor = mHeight / mPageHeight;
		}else{
			mPageHeightScalingFactor = 0;
		}
		// Children are left unscaled until both factors are known, so a zero never reaches them.
		if( Float.compare(mPageWidthScalingFactor , 0) > 0 && Float.compare(mPageHeightScalingFactor, 0) > 0 ){
			final int childCount = getChildCount();
			for( int i = 0 ; i < childCount; i ++ ){
				final View view = getChildAt( i );
				if( view instanceof IZView ){
					IZView zview = (IZView)view;
					zview.setScalingFactor(mPageWidthScalingFactor, mPageHeightScalingFactor);
				}
			}
		}
	}
	
	@Override
	public void onLoadFinished(ImageView pImageView) {
		// Images not in the set, or reported twice, are ignored by this check. If a rebuild adds
		// no images, the set never empties through here and no notice is posted.
		if( mOnLoadingImageSet != null && mOnLoadingImageSet.contains(pImageView)){
			mOnLoadingImageSet.remove(pImageView);
			if(mOnLoadingImageSet.isEmpty()){
				notifyLoadFinished();
			}
		}
		if(pImageView instanceof ZImageView){
			ZImageView imageView = (ZImageView)pImageView;
			// A full-page image hides the white background that updateView set.
			if(imageView.coverFullPage()){
				setBackgroundDrawable(null);
			}
		}
	}
	
	private void clearChildren(){
		final int count = getChildCount();
		View view;
		ZImageView imageView;
		for( int i = 0; i < count; i ++ ){
			view = getChildAt(i);
			if( view instanceof ZImageView ){
				imageView = (ZImageView)view;
				// Detaching the listener keeps removed images that finish loading later from
				// calling back into this layout.
				imageView.setOnLoadFinishedListener(null);
			}
		}
		if( mOnLoadingImageSet != null ){
			// Stale entries would otherwise keep the set from ever emptying for the new page.
			mOnLoadingImageSet.clear();
		}

		removeAllViews();
		mFlashAnimatorSet = null;
	}

	private void updateView(){
		// This must run before clearChildren and the image creation, so that a newly created set
		// can collect this rebuild's images.
		createOnLoadingImageSetIfNecessary();
		clearChildren();
		setBackgroundColor( Color.WHITE );
		if( mPageBean != null ){
			final ArrayList<Animator> aniList = new ArrayList<Animator>();

			final ArrayList<View> refViewList = new ArrayList<View>();
			ZImageView imageView;
			ZTextView textView;
			ZZoomImageButton zZoomImageButton;
			Animator tempAnimator;

			final String bgUrl = mPageBean.getBackgroundUrl();
			final String bgFilterUrl = mPageBean.getBackgroundFilterUrl();
			// A background image is created when either URL is present. The filter URL is
			// displayed if set, while the plain URL is still stored as the origin URL.
			if( !TextUtils.isEmpty(bgUrl) || !TextUtils.isEmpty(bgFilterUrl) ){
				SinaLog.d("background url: %s", bgUrl);
				imageView = new ZImageView( getContext() , mViewController );
				if( mOnLoadingImageSet != null ){
					mOnLoadingImageSet.add( imageView );
				}
				imageView.setOnLoadFinishedListener( this );
				imageView.setEditable( isEditable() );
                imageView.setZMoveable( isImageMoveable() );
				imageView.setScaleType( ScaleType.CENTER_CROP );
				//原始背景Url
				imageView.setOrignImageUrl(bgUrl);
				//是否绑定了专场的背景Url
				if( !TextUtils.isEmpty( bgFilterUrl ) ) {
					//如果绑定了专场
					imageView.setImageUrlInternal( bgFilterUrl );
				}else {
					//如果没有绑定专场
					imageView.setImageUrlInternal( bgUrl );
				}
				imageView.setParentPageBean( this.mPageBean, this.mPageIndex, this.mPageWidth, this.mPageHeight);
				addView(imageView);
				//增加闪屏动画
				tempAnimator = imageView.getFlashAnimator();
				if( tempAnimator != null ){
					aniList.add( tempAnimator );
				}
				if( refViewList != null ){
					final ZHighlightImageView displayFrame = new ZHighlightImageView( getContext() );
					imageView.setZHighlightImageView( displayFrame );
					refViewList.add( displayFrame );
				}
			}

			// Button sizes are converted from dip to pixels once, before the loop, and used for
			// every button's width and height.
			final int zZoomButtonSize = DeviceUtils.dip2pix( ZZoomImageButton.ZOOM_BUTTON_SIZE );
			final int zDeleteButtonSize = DeviceUtils.dip2pix( ZDeleteImageButton.DELETE_BUTTON_SIZE );
			final int viewCount = mPageBean.getViewCount();
			for( int i = 0; i < viewCount; i ++ ){
				final ZDocViewBeanEdit viewBean = mPageBean.getViewAt(i);
				// Null beans are skipped, but they still use up an index, so collect views keep
				// their position in the bean's list.
				if( viewBean == null ){
					continue;
				}
				if( viewBean.isImage() ){
					imageView = new ZImageView( getContext() , mViewController );
					if( mOnLoadingImageSet != null ){
						mOnLoadingImageSet.add( imageView );
					}
					// The layout listens to every image, while membership in mOnLoadingImageSet
					// decides whether it counts toward the load-finished notice.
					imageView.setOnLoadFinishedListener( this );
					imageView.setEditable( isEditable() );
                    imageView.setZMoveable( isImageMoveable() );
					imageView.setScaleType( ScaleType.FIT_XY );
					imageView.setParentPageBean( this.mPageBean, this.mPageIndex, this.mPageWidth, this.mPageHeight);
					imageView.setViewBean( viewBean );
					addView( imageView );
					//增加闪屏动画
					tempAnimator = imageView.getFlashAnimator();
					if( tempAnimator != null ){
						aniList.add( tempAnimator );
					}
					zZoomImageButton = new ZZoomImageButton( getContext() );
					imageView.setZZoomImageButton( zZoomImageButton );
					if( refViewList != null ){
						final ZHighlightImageView displayFrame = new ZHighlightImageView( getContext() );
						imageView.setZHighlightImageView( displayFrame );
						refViewList.add( displayFrame );
						refViewList.add( zZoomImageButton );
					}else{
						addView( zZoomImageButton , zZoomButtonSize , zZoomButtonSize );
					}
				}else if( viewBean.isText() ){
					textView = new ZTextView( getContext() , mViewController );
					textView.setEditable( isEditable() );
					textView.setOnRequestTextActionCallback(this);
					textView.setParentPageBean( this.mPageBean, this.mPageIndex, this.mPageWidth, this.mPageHeight);
					textView.setViewBean( viewBean );
					addView( textView );
					//增加闪屏动画
					tempAnimator = textView.getFlashAnimator();
					if( tempAnimator != null ){
						aniList.add( tempAnimator );
					}
					zZoomImageButton = new ZZoomImageButton( getContext() );
					textView.setZZoomImageButton( zZoomImageButton );
					ZDeleteImageButton deleteImageButton = new ZDeleteImageButton( getContext() );
					textView.setZDeleteImageButton(deleteImageButton);
					if( refViewList != null ){
						final ZHighlightImageView displayFrame = new ZHighlightImageView( getContext() );
						textView.setZHighlightImageView( displayFrame );
						refViewList.add( displayFrame );
						refViewList.add( deleteImageButton );
						refViewList.add( zZoomImageButton );
					}else{
						addView( zZoomImageButton , zZoomButtonSize , zZoomButtonSize );
						addView( deleteImageButton , zDeleteButtonSize , zDeleteButtonSize );
					}
				}else if( viewBean.isCollect() ){
					final ZCollectView collectView = new ZCollectView( getContext(), mViewController );
					collectView.setParentPageBean( this.mPageBean, this.mPageIndex, this.mPageWidth, this.mPageHeight);
					// The collect view is told its position in the page bean's view list.
					collectView.setmViewIndex(i);
					collectView.setEditable( isEditable() );
					collectView.setViewBean( viewBean );
					addView( collectView );
				}
			}

			// Frames and buttons are added after all content views. FrameLayout draws later
			// children on top, so they stay above every page element.
			if( refViewList != null ){
				final int refCount = refViewList.size();
				View view;
				for( int i = 0 ; i < refCount; i ++ ){
					view = refViewList.get(i);
					if( view instanceof ZZoomImageButton){
						addView( view , zZoomButtonSize , zZoomButtonSize );
					}else if( view instanceof ZDeleteImageButton) {
						addView( view , zDeleteButtonSize , zDeleteButtonSize );
					}else{
						addView( view );
					}
				}
			}
			// When no child supplied an animator, mFlashAnimatorSet stays null from clearChildren.
			if( !aniList.isEmpty() ){
				mFlashAnimatorSet = new AnimatorSet();
				mFlashAnimatorSet.playTogether( aniList );
			}
		}
	}
	
	class NotifyLoadFinishedRunnable implements Runnable{
		@Override
		public void run() {
			// The listener is read when the runnable runs, not when it was posted.
			if( mOnLoadFinishedListener != null ){
				mOnLoadFinishedListener.onLoadFinished( ZPageLayout.this );
			}
		}
	}
	
	/**
	 * The rebuild must come before scaling, because updatePageScaling only scales the children
	 * that exist at the time it runs.
	 */
	class UpdateViewRunnable implements Runnable{
		@Override
		public void run() {
			updateView();
			updatePageScaling();
		}
	}
}
