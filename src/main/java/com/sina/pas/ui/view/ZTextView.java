/*
 * Shows one text element of an editable page and keeps it in step with a ZDocViewBeanEdit.
 * updateView reads text, color, size, typeface, gravity and bounds from the bean, scaled by the
 * width and height factors. Drags, resizes and restyling write back into the bean. While editable,
 * touches go to a GestureDetector. After every geometry change the attached highlight, zoom and
 * delete views are repositioned, and focus shows or hides them. setViewBean and setScalingFactor
 * post the same runnable, and it does nothing until a bean and two positive factors are present. A
 * flash animator fades in a dashed highlight as a brief cue.
 */
package com.sina.pas.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sina.pas.SinaZApplication;
import com.sina.pas.common.SinaLog;
import com.sina.pas.common.util.FontUtils;
import com.sina.pas.statistics.UMengCustomEvent;
import com.sina.pas.ui.DecisionDialogFragment;
import com.sina.pas.ui.data.SiteEditViewController;
import com.sina.pas.ui.data.ZDocPageBeanEdit;
import com.sina.pas.ui.data.ZDocViewBeanEdit;
import com.sina.z.R;
import com.umeng.analytics.MobclickAgent;

public class ZTextView extends TextView implements IZView {

	/**
	 * Invoked from onZClicked so the host can open its text editor for this view.
	 */
	public static interface OnRequestTextActionCallback {

		public void onRequestModifyText(ZTextView zTextView);
	}

	/**
	 * Milliseconds per pass; with FLASH_REPEAT_COUNT of 1 the animator plays twice, so a flash
	 * lasts about 1000 ms.
	 */
	private static final long FLASH_DURATION = 500;

	private static final int FLASH_REPEAT_COUNT = 1;

	private Animator mFlashAnimator;
	
		/**
		 * Copy of the view's paint, used only by refitText to try sizes without touching the drawn
		 * text.
		 */
		private Paint testPaint; //用于测量文字宽度
		/**
		 * Search bounds for refitText, in the units setTextSize(float) takes; refitText multiplies
		 * by scaledDensity when measuring.
		 */
		private float minTextSize, maxTextSize; 
		private static float DEFAULT_MIN_TEXT_SIZE = 1; 
		private static float DEFAULT_MAX_TEXT_SIZE = 20000; 
	private Context context;
	private ZZoomImageButton mZoomButton;
	//删除
	private ZDeleteImageButton zDeleteImageButton;

	/**
	 * Stays 0 until set; updateView skips all work while either factor is not above 0.
	 */
	private float mWidthScalingFactor = 0.0f;

	private float mHeightScalingFactor = 0.0f;

	private int mPageIndex = -1;

	/**
	 * Unscaled page width; setZTextSize multiplies it by mWidthScalingFactor to get the pixel
	 * clamp for wide text.
	 */
	private float                      pageWidth = 0.0f;
	private GestureDetector            mGestureDetector;

	private ZHighlightImageView        mHighlightView;

	private ZDocPageBeanEdit           mPageBean;

	private SiteEditViewController     mViewController;
	
	private ZDocViewBeanEdit           mViewBean;

	/**
	 * One shared instance, so removeCallbacks followed by post collapses repeated requests into a
	 * single pending update.
	 */
	private UpdateViewRunnable         mUpdateRunnable;
	private int typeFaceIndex=-1;

	private OnRequestTextActionCallback mActionCallback;

	/**
	 * Combined with the bean's lock flag in isEditable; this flag alone does not make the view
	 * editable.
	 */
	private boolean mEditable = true;

	private Drawable mHighlightDrawable = null;

	private Drawable mHighlightDashSolidDrawable = null;

	public ZTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}

	public ZTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		init();
	}
	
	@SuppressLint("NewApi")
	public ZTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context=context;
		init();
	}
	
	/**
	 * Sets the controller before init; the XML constructors leave it null until setViewController
	 * is called.
	 */
	public ZTextView(Context context, SiteEditViewController viewController) {
		super(context);
		this.context=context;
		setViewController(viewController);
		
		init();
	}

	/**
	 * The dash drawable is loaded before createFlashAnimator because the animator targets that
	 * exact drawable object, and initialise runs last so it copies the paint the superclass has
	 * already configured.
	 */
	private void init() {
		setGravity(Gravity.CENTER);
		mUpdateRunnable = new UpdateViewRunnable();

		mGestureDetector = new GestureDetector(getContext(), new ZGestureListener(this));

		mHighlightDrawable = getResources().getDrawable(R.drawable.selected_photo_bg);
		mHighlightDashSolidDrawable = getResources().getDrawable(R.drawable.selected_photo_dash_solid_bg);

		mFlashAnimator = createFlashAnimator();
		
		initialise();
	}

	/**
	 * While editable, every event is consumed so the parent never sees it; otherwise plain
	 * TextView handling applies.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEditable()) {
			mGestureDetector.onTouchEvent(event);
			return true;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Animates the drawable's alpha (setAlpha) from 0 to 255, so the dashed highlight fades in
	 * instead of appearing at once.
	 */
	private Animator createFlashAnimator() {
		ObjectAnimator oa = ObjectAnimator.ofInt(mHighlightDashSolidDrawable, "alpha", new int[] { 0, 255 });
		oa.addListener(new FlashAnimatorListener());
		oa.setInterpolator(new DecelerateInterpolator());
		oa.setDuration(FLASH_DURATION);
		oa.setRepeatCount(FLASH_REPEAT_COUNT);
		return oa;
	}

	@Override
	public Animator getFlashAnimator() {
		// Null when not editable, so startFlash becomes a no-op for locked or read-only views.
		return isEditable() ? mFlashAnimator : null;
	}

	/**
	 * Set after the first startFlashOnce even when that flash did nothing because the view was not
	 * editable.
	 */
	private boolean mFlashed = false;

	@Override
	public void startFlashOnce() {
		if (!mFlashed) {
			startFlash();
			mFlashed = true;
		}
	}

	@Override
	public void startFlash() {
		Animator animator = getFlashAnimator();
		if (animator != null)
			animator.start();
	}

	@Override
	public void setEditable(boolean editable) {
		mEditable = editable;
	}

	@Override
	public boolean isEditable() {
		// Editable only when mEditable is true and either there is no bean or the bean is not
		// locked.
		boolean editable = true;
		if (!mEditable) {
			editable = false;
		} else if (mViewBean != null && mViewBean.isLocked()) {
			editable = false;
		}

		return editable;
	}

	@Override
	public void setViewController(SiteEditViewController viewController) {
		mViewController = viewController;
	}

	@Override
	public SiteEditViewController getViewController() {
		return mViewController;
	}
	
	public void setOnRequestTextActionCallback(OnRequestTextActionCallback l) {
		mActionCallback = l;
	}

	@Override
	public void setParentPageBean(ZDocPageBeanEdit pageBean, int pageIndex, float pageWidth, float pageHeight) {
		mPageBean = pageBean;
		mPageIndex = pageIndex;
		this.pageWidth=pageWidth;
	}
	@Override
	public void setPageIndex(int i) {
		mPageIndex =i;
		
	}

	@Override
	public int getPageIndex() {
		return mPageIndex;
	}

	@Override
	public void setViewBean(ZDocViewBeanEdit viewBean) {
		// Rejects null or non-text beans with a RuntimeException, then schedules a refresh from
		// the new bean.
		if (viewBean == null || !viewBean.isText()) {
			throw new RuntimeException("Invalid text bean");
		}
		mViewBean = viewBean;
		removeCallbacks(mUpdateRunnable);
		post(mUpdateRunnable);
	}
	/**
	 * Same check as setViewBean but schedules no refresh; the view only redraws when something
	 * else posts the update.
	 */
	public void setBean(ZDocViewBeanEdit viewBean) {
		if (viewBean == null || !viewBean.isText()) {
			throw new RuntimeException("Invalid text bean");
		}
		mViewBean = viewBean;
	}

	@Override
	public void setZHighlightImageView(ZHighlightImageView hv) {
		// Binds the highlight to this view and keeps it hidden until focus; the setVisible
		// variants show it straight away.
		if (hv != null){
			hv.attachToView(this);
			hv.setVisibility(View.INVISIBLE);
		}
		mHighlightView = hv;
	}

	public void setVisibleZHighlightImageView(ZHighlightImageView hv) {
		if (hv != null){
			hv.attachToView(this);
			hv.setBackgroundDrawable(mHighlightDrawable);
			hv.setVisibility(View.VISIBLE);
		}
		mHighlightView = hv;
	}

	@Override
	public void setZZoomImageButton(ZZoomImageButton hv) {
		if (hv != null){
			hv.attachToView(this);
			hv.setVisibility(View.INVISIBLE);
		}
		mZoomButton = hv;
	}
	
	public void setVisibleZZoomImageButton(ZZoomImageButton hv) {
		if (hv != null){
			hv.attachToView(this);
			hv.setVisibility(View.VISIBLE);
		}
		mZoomButton = hv;
	}

	public void setZDeleteImageButton(ZDeleteImageButton hv) {
		if (hv != null){
			hv.attachToView(this);
			hv.setVisibility(View.INVISIBLE);
		}
		zDeleteImageButton = hv;
	}
	
	public void setVisibleZDeleteImageButton(ZDeleteImageButton hv) {
		if (hv != null){
			hv.attachToView(this);
			hv.setVisibility(View.VISIBLE);
		}
		zDeleteImageButton = hv;
	}
	
	//删除
	public void deleteSelf(){
		// Shows a confirmation dialog; only the positive button hides this view and its companions
		// and removes the bean.
		String title = "提示";
		String message = "是否删除文字?";
		String positive = "删除";
		String negative = "取消";

		// The cast throws ClassCastException unless the view was built with a FragmentActivity
		// context.
		FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();

		DecisionDialogFragment.OnClickButtonListener l = new DecisionDialogFragment.OnClickButtonListener() {

			@Override
			public void onClickPositiveButton() {
    			// The highlight, zoom and delete views are dereferenced without checks, so all
    			// three must have been attached.
    			MobclickAgent.onEvent(context, UMengCustomEvent.DELTEXTVIEW_INSITEEDITE);
    			ZTextView.this.setVisibility(View.GONE);
    	    	zDeleteImageButton
    	    			.setVisibility(View.GONE);
    	    	mHighlightView.setVisibility(View.GONE);
    	    	mZoomButton.setVisibility(View.GONE);
    	    	// The view is only hidden and stays in the hierarchy; removal from the page's
    	    	// control list is what drops it from the document, and from its views what marks
    	    	// the page changed.
    	    	mPageBean.getZDocPageBean().controls.remove(mViewBean.getZDocViewBean());
    	    	mPageBean.removeZDocViewBeanEdit(mViewBean);
			}

			@Override
			public void onClickNegativeButton() {

			}
		};

		DecisionDialogFragment.show(fm, title, message, positive, negative, l, true);
		
	
}
	
	/**
	 * Posts a full refresh; setAutoScalingFactor below only stores the factors and redraws
	 * nothing.
	 */
	@Override
	public void setScalingFactor(float widthScalingFactor, float heightScalingFactor) {
		mWidthScalingFactor = widthScalingFactor;
		mHeightScalingFactor = heightScalingFactor;
		removeCallbacks(mUpdateRunnable);
		post(mUpdateRunnable);
	}
	
	public void setAutoScalingFactor(float widthScalingFactor, 
			float heightScalingFactor){
		mWidthScalingFactor = widthScalingFactor;
		mHeightScalingFactor = heightScalingFactor;
	}

	/**
	 * Remembers the last focus state so the flash listener can restore it once the animation ends.
	 */
	private boolean mFocused = false;

	@Override
	public boolean isZFocusable() {
		return true;
	}

	/**
	 * The flag is ignored, and isZMoveable always returns true, so zoom and delete visibility
	 * depends only on focus and editability.
	 */
	@Override
	public void setZMoveable(boolean moveable) {
	}

	@Override
	public boolean isZMoveable() {
		return true;
	}

	@Override
	public void onZClicked() {
		if (mActionCallback != null) {
			mActionCallback.onRequestModifyText(this);
		}
	}

	/**
	 * Zoom and delete buttons appear only when focused and editable, while the highlight appears
	 * on any focus. Each is repositioned before being shown, and the highlight goes back to the
	 * solid drawable that a flash swaps out.
	 */
	@Override
	public void onZFocuseChanged(boolean focused) {
		if (mZoomButton != null) {
			if (focused && isEditable() && isZMoveable()) {
				mZoomButton.updatePosition();
				mZoomButton.setVisibility(View.VISIBLE);
			} else {
				mZoomButton.setVisibility(View.INVISIBLE);
			}
		}
	
		if(zDeleteImageButton!=null){
			if (focused && isEditable() && isZMoveable()) {
				zDeleteImageButton.updatePosition();
				zDeleteImageButton.setVisibility(View.VISIBLE);
			} else {
				zDeleteImageButton.setVisibility(View.INVISIBLE);
			}
		}
		if (mHighlightView != null) {
			if (focused) {
				mHighlightView.updatePosition();
				mHighlightView.setBackgroundDrawable(mHighlightDrawable);
				mHighlightView.setVisibility(View.VISIBLE);
			} else {
				mHighlightView.setVisibility(View.INVISIBLE);
			}
		}
		

		mFocused = focused;
	}

	/**
	 * Adds the drag deltas to the margins, passes the new pixel margins to the bean with the
	 * current factors, then moves the companions along.
	 */
	@Override
	public void onZScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.leftMargin += (int) distanceX;
		params.topMargin += (int) distanceY;

		setLayoutParams(params);

		if (mViewBean != null) {
			mViewBean.setLeft(params.leftMargin, mWidthScalingFactor);
			mViewBean.setTop(params.topMargin, mHeightScalingFactor);
		}

		if (mHighlightView != null) {
			mHighlightView.updatePosition();
		}
		if (mZoomButton != null) {
			mZoomButton.updatePosition();
		}
		if(zDeleteImageButton!=null){
			zDeleteImageButton.updatePosition();
		}
	}
	
	//文字自适应
	private void initialise() { 
	      testPaint = new Paint(); 
	      testPaint.set(this.getPaint()); 
	      //max size defaults to the intially specified text size unless it is too small 
	      maxTextSize = this.getTextSize();
	      if ( maxTextSize <= DEFAULT_MIN_TEXT_SIZE) { 
	          maxTextSize=DEFAULT_MAX_TEXT_SIZE; 
	      } 
	      minTextSize=DEFAULT_MIN_TEXT_SIZE; 
	} 
	
	/**
	 * Does nothing when textWidth is 0 or less. Otherwise it steps down from maxTextSize by 1
	 * while the text, measured at trySize times scaledDensity, is wider than the padded width.
	 */
	private void refitText( String text, int textWidth){ 
	    if (textWidth > 0) { 
	        int availableWidth = textWidth - getPaddingLeft() - getPaddingRight(); 
	        float trySize = maxTextSize; 
	        float myScaledDensity=getContext().getResources().getDisplayMetrics().scaledDensity;
	        testPaint.setTextSize(trySize*myScaledDensity);
	        while((trySize>minTextSize) &&  
	                (testPaint.measureText(text) > availableWidth)){ 
	          trySize -= 1; 
			 	// Inside the loop, deltaWidth is the number of lines that fit the view height and
			 	// deltaHeight is the number of lines the text needs. For example, height 120 with
			 	// a line box of 38+2 gives 3, and 500 px of text in 200 px gives 2.5. Because 3 ≥
			 	// 2.5 and 3 ≥ 1.75, the loop stops at that size.
			 	Paint.FontMetrics fontHeight = testPaint.getFontMetrics();
		              float deltaWidth =  (float)( getHeight()/( Math.ceil( fontHeight.descent - fontHeight.top) + 2));
			float deltaHeight = testPaint .measureText(text)/availableWidth;
		    	  if ((deltaWidth >= deltaHeight) & (deltaWidth >= 1.75)){
			  break;	 
		    	  }
	          // Stops at minTextSize so the size never drops below the lower bound.
	          if (trySize <= minTextSize) { 
	              trySize = minTextSize; 
	              break; 
	          } 
	          testPaint.setTextSize(trySize*myScaledDensity); 
	        }
	      this.setTextSize(trySize); 
	    } 
	} 
	
	/**
	 * Grows the width and height by the drag deltas, with 50 px as the floor for each; for
	 * example, width 60 with dx −20 becomes 50, not 40.
	 */
	@Override
	public void onZZoom(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.width += distanceX;
		if(params.width<50)params.width=50;
		params.height += distanceY;
		if(params.height<50)params.height=50;

		setLayoutParams(params);

		if (mViewBean != null) {
			mViewBean.setWidth(params.width, mWidthScalingFactor);
			mViewBean.setHeight(params.height, mHeightScalingFactor);
		}

		if (mHighlightView != null) {
			mHighlightView.updatePosition();
		}

		if (mZoomButton != null) {
			mZoomButton.updatePosition();
		}
		
		if(zDeleteImageButton!=null){
			zDeleteImageButton.updatePosition();
		}
	}

	@Override
	public float getZWidth() {
		// Returns 0 when no bean is bound.
		return mViewBean != null ? mViewBean.getWidth() : 0;
	}

	@Override
	public float getZHeight() {
		return mViewBean != null ? mViewBean.getHeight() : 0;
	}

	
	/**
	 * Updates the TextView and the bean; the text must be non-null when a bean is bound, because
	 * toString is called on it.
	 */
	public void setZText(CharSequence text,int maxSingleNum,int extralineCount) {
		SinaLog.d("Text: %s", text);

		super.setText(text);
		if (mViewBean != null) {
			mViewBean.setText(text.toString());
		}
	}

	/**
	 * The bean keeps the color as the string form from FontUtils rather than as the int.
	 */
	public void setZTextColor(int color) {
		super.setTextColor(color);

		String colorString = FontUtils.convertToColorString(color);
		SinaLog.d("Text color: %s", colorString);

		if (mViewBean != null) {
			mViewBean.setTextColor(colorString);
		}
	}

	/**
	 * size is unscaled and multiplied by the height factor to get pixels; the bean receives the
	 * unscaled value at the end.
	 */
	public void setZTextSize(float size) {		
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size* mHeightScalingFactor);
		final TextPaint paint=new TextPaint();
		paint.setTextSize(size* mHeightScalingFactor);
		paint.setTypeface(getTypeface());
		// Width is the widest newline-separated line, measured with a fresh paint that has the new
		// size and the view's typeface.
		final float width=Layout.getDesiredWidth(getText().toString(), paint);
		// Posted so the text has been laid out at the new size before getLineCount is read. Height
		// counts newline-separated lines, e.g. "a\nb" with a 30 px line height gives 60 px, and the
		// wrapped lines of text wider than the page.
		post(new Runnable() {
			
			@Override
			public void run() {
				String text=getText().toString();
				char[] chars=text.toCharArray();
				int lineCount=1;
		        for (char c : chars) {
		            if (c == '\n') {
		            lineCount++;
		            }
		         }
				// Text clamped to the page width wraps, and each wrapped line adds its height.
				if(width>pageWidth*mWidthScalingFactor){
					lineCount=new StaticLayout(text, paint, (int)(pageWidth*mWidthScalingFactor),
							Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false).getLineCount();
				}
				// Height stays 0 when the TextView has not yet produced any lines.
				float height = 0;
				if(getLineCount()>0){
					height=lineCount*getLineHeight();
				}
				// Width is clamped to the scaled page width, matching the wrap width used for
				// lineCount.
				int tempwidth=(int)width;
				
				if(width>pageWidth*mWidthScalingFactor){
					tempwidth=(int)(pageWidth*mWidthScalingFactor);
				}
				
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
				params.width = tempwidth;
				
				params.height =(int)height;
				// Keeps the old center: with left 100 and width 200 (center 200), a new width of
				// 120 gives left 140. This relies on a bound bean and on all three companions
				// being attached.
				int tempLeft=(int)(mViewBean.getLeft(mWidthScalingFactor)+mViewBean.getWidth(mWidthScalingFactor)/2-tempwidth/2);
				int tempTop=(int)(mViewBean.getTop(mHeightScalingFactor)+mViewBean.getHeight(mHeightScalingFactor)/2-height/2);
				params.setMargins(tempLeft, tempTop, 0, 0);
				ZTextView.this.setLayoutParams(params);
				if (mViewBean != null) {
					mViewBean.setLeft(params.leftMargin, mWidthScalingFactor);
					mViewBean.setTop(params.topMargin, mHeightScalingFactor);
					mViewBean.setWidth(params.width, mWidthScalingFactor);
					mViewBean.setHeight(params.height, mHeightScalingFactor);
				}
				mHighlightView.updatePosition();
				mZoomButton.updatePosition();
				zDeleteImageButton.updatePosition();
			}
		});
		
		// Runs before the posted runnable, so the bean has the new size before the geometry
		// catches up.
		if (mViewBean != null) {
			mViewBean.setTextSize(size);
		}
	}

	public float getZTextSize() {
		// Falls back to 12 when no bean is bound.
		return mViewBean != null ? mViewBean.getRealTextSize() : 12f;
	}
	
	public int getTypeFaceIndex(){
		return typeFaceIndex;
	}
	
	/**
	 * One index covers two lists. Indices below the Chinese typeface count select from typesCn,
	 * and higher ones are offset into typesEn; for example, with 5 Chinese faces, index 7 selects
	 * typesEn[2]. The bean stores the combined index.
	 */
	public void setZTextTypeface(int index) {
		typeFaceIndex=index;
		if(index<SinaZApplication.getCnTypefaces().size()) {
			super.setTypeface(SinaZApplication.getCnTypefaces().get(FontUtils.typesCn[index]));
		} else {
			super.setTypeface(SinaZApplication.getEnTypefaces().get(FontUtils.typesEn[index-SinaZApplication.getCnTypefaces().size()]));
		}
		if (mViewBean != null) {
						mViewBean.setTextTypeface(index);
		}
	}
	
	private void updateView() {
		// No-op until a bean is bound and both factors are above 0, so early posts leave the view
		// untouched.
		if (mViewBean != null && Float.compare(mWidthScalingFactor, 0.0f) > 0 && Float.compare(mHeightScalingFactor, 0.0f) > 0) {
			setText(mViewBean.getText());

			setTextColor(FontUtils.parseColor(mViewBean.getTextColor()));

			float size = mViewBean.getTextSize(mHeightScalingFactor);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			// Applied only when positive and scaled by 0.8; for example, a stored 1.5 becomes a
			// 1.2 multiplier.
			float lineHeight=mViewBean.getTextLineSpacingMultiplier();
			if(lineHeight>0)
			setLineSpacing(0, lineHeight*0.8f);
			String fontFamily = mViewBean.getTextFontFamily();
			String boldStyle = mViewBean.getTextBoldStyle();
			String italicStyle = mViewBean.getTextItalicStyle();
			setTypeface(FontUtils.parseFontStyle(getContext(), fontFamily, boldStyle, italicStyle, SinaZApplication.getTypefaces()));

			
			setGravity(mViewBean.getGravity());
			

			// Size and margins come from the bean, scaled into pixels; the right and bottom
			// margins are always 0.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
			params.width = (int) mViewBean.getWidth(mWidthScalingFactor);
			params.height = (int) mViewBean.getHeight(mHeightScalingFactor);
			int left = mViewBean.getLeft(mWidthScalingFactor);
			int top = mViewBean.getTop(mHeightScalingFactor);
			params.setMargins(left, top, 0, 0);

			setLayoutParams(params);
		}
	}


	/**
	 * While flashing, the focus companions are hidden and the dashed highlight is shown.
	 * onZFocuseChanged(false) clears mFocused, so mFocused is set back to true. End or cancel then
	 * restores the real focus state and the solid highlight.
	 */
	class FlashAnimatorListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationStart(Animator animation) {
			if (mFocused) {
				onZFocuseChanged(false);

				mFocused = true;
			}

			if (mHighlightView != null) {
				mHighlightView.updatePosition();
				mHighlightView.setBackgroundDrawable(mHighlightDashSolidDrawable);
				mHighlightView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			onZFocuseChanged(mFocused);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			onZFocuseChanged(mFocused);
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
	}

	/**
	 * Runs updateView from the message queue, which lets setViewBean and setScalingFactor coalesce
	 * their requests.
	 */
	class UpdateViewRunnable implements Runnable {

		@Override
		public void run() {
			updateView();
		}
	}

	
	
}
