/*
 * Edits one page of the shared site working data inside a ZPageLayout. setPageIndex must run
 * before onCreate, because onCreate looks up the page bean by that index; onViewCreated then
 * passes the bean, the page size and the site's view controller to the layout. A text change goes
 * from the layout's onRequestModifyText callback to TextInputActivity, and the result comes back
 * through onActivityResult into setCurrentText. addZTextView creates a new text control on screen,
 * adds it to both the page's control list and its edit-bean list, and stacks it above every
 * existing control.
 */
package com.sina.pas.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sina.pas.common.DeviceUtils;
import com.sina.pas.common.SinaLog;
import com.sina.pas.common.SinaZConfig;
import com.sina.pas.http.bean.ZDocViewBean;
import com.sina.pas.ui.data.SiteEditViewController;
import com.sina.pas.ui.data.SiteWorkingData;
import com.sina.pas.ui.data.ZDocPageBeanEdit;
import com.sina.pas.ui.data.ZDocViewBeanEdit;
import com.sina.pas.ui.view.ZDeleteImageButton;
import com.sina.pas.ui.view.ZHighlightImageView;
import com.sina.pas.ui.view.ZPageLayout;
import com.sina.pas.ui.view.ZTextView;
import com.sina.pas.ui.view.ZZoomImageButton;
import com.sina.z.R;

import java.util.List;

public class PageEditFragment extends BaseFragment implements ZPageLayout.OnRequestActionCallback {
	
	/**
	 * Matches results from TextInputActivity in onActivityResult against the launch in
	 * onRequestModifyText.
	 */
	private static final int REQUEST_CODE_TEXT_INPUT = 1;
	/**
	 * -1 until setPageIndex is called; onCreate fetches the page at whatever value it holds then.
	 */
	private int mPageIndex = -1;
	private int mPageSerial = -1;
	private ZPageLayout mPageLayout;
	private SiteWorkingData mWorkingData;
	private ZDocPageBeanEdit mPageBean;
	/**
	 * Kept across onCreateView calls so the same inflated page is returned each time; onDestroy
	 * detaches it from its old parent so it can be attached again.
	 */
	private View rootView;
	@Override
	protected String getPageName() {
		return UIConstants.Page.PAGE_EDIT;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mWorkingData = SiteWorkingData.getInstance();
		// The page bean is fetched only once, here, so the index must already be set.
		mPageBean = mWorkingData.getPageAt(mPageIndex);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(rootView == null){
			rootView = inflater.inflate(R.layout.frag_page_edit, container, false);
		}
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final boolean moveable = SinaZConfig.enableImageMoveableWhenEditPage() ;
		float width = mWorkingData.getPageWidth();
		float height = mWorkingData.getPageHeight();
		mPageLayout = (ZPageLayout) view.findViewById(R.id.page_layout);
		mPageLayout.setViewController(mWorkingData.getSiteEditViewController());
		mPageLayout.setOnRequestActionCallback(this);
		
		// Image moveability follows the config.
		mPageLayout.setImageMoveable(moveable);
		
		// The layout needs the controller and callback before the page bean, because setting the
		// bean is what builds the page's views.
		mPageLayout.setPageBean(mPageBean, mPageIndex, width, height);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(rootView != null && rootView.getParent() != null){
			((ViewGroup)rootView.getParent()).removeView(rootView);
		}
	}
	/**
	 * Returns the page layout.
	 */
	public ZPageLayout getPageLayout(){
		return mPageLayout;
	}
	
	/*
	 * Callbacks on text input.
	 */
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		SinaLog.d("requestCode: " + requestCode + ", resultCode: " + resultCode);
		if (requestCode == REQUEST_CODE_TEXT_INPUT)
			onActivityTextInputResult(resultCode, data);
	}
	
	private void onActivityTextInputResult(int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			if (data == null)
				return;
			CharSequence text = data.getCharSequenceExtra(TextInputActivity.EXTRA_TEXT);
			// Extras that are missing fall back to black text, typeface -1, size 12, and 0 for
			// maxSingleNum and lineCount.
			int textColor = data.getIntExtra(TextInputActivity.EXTRA_TEXT_COLOR, Color.BLACK);
			int typeface = data.getIntExtra(TextInputActivity.EXTRA_TEXT_TYPEFACE, -1);
			float textSize = data.getFloatExtra(TextInputActivity.EXTRA_TEXT_SIZE, 12.0f);
			int maxSingleNum = data.getIntExtra("maxSingleNum", 0);
			int lineCount = data.getIntExtra("lineCount", 0);
			mPageLayout.setCurrentText(text, maxSingleNum, lineCount, textColor, typeface, textSize);
		}
	}
	
	@Override
	public void onRequestModifyText(CharSequence text, int textColor,
			int textSize, int textTypefaceIndex) {
		// The result returns to this fragment with REQUEST_CODE_TEXT_INPUT and is applied to the
		// layout's current text.
		TextInputActivity.startForResult(this, REQUEST_CODE_TEXT_INPUT, text, textColor, textSize, textTypefaceIndex);
	}
	
	
	public void setPageIndex(int index){
		// Before onViewCreated there is no layout, so the index is only stored for onCreate to
		// use.
		if(mPageIndex != index){
			if(mPageLayout != null)
				mPageLayout.setPageIndex(index);
			mPageIndex = index;
		}
	}
	
	/**
	 * 添加文字
	 * @param viewController
	 */
	public void addZTextView(SiteEditViewController viewController){
		String text = "请编辑文字";
		String textColor = "#000000";
		int textSize = 22;
		/*create zTextView*/
		ZTextView zTextView = new ZTextView(getActivity(), viewController);
		zTextView.setOnRequestTextActionCallback(mPageLayout);
		
		/*get addTextView area*/
		float width = mWorkingData.getPageWidth();
		float height = mWorkingData.getPageHeight();
		zTextView.setParentPageBean(mPageBean, mPageIndex, width, height);
		
		/*add text*/
		zTextView.setText(text);
		zTextView.setTypeface(Typeface.DEFAULT);
		// The base size of 22 is in page units and is scaled by the layout's height factor into
		// screen pixels.
		zTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * mPageLayout.mPageHeightScalingFactor);
		zTextView.setTextColor(Color.parseColor(textColor));
		zTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		
		/*add text layoutParams*/
		Paint testPaint = new Paint();
		testPaint.setTextSize(textSize * mPageLayout.mPageHeightScalingFactor);
		testPaint.setTypeface(Typeface.DEFAULT);
		FontMetrics fm = testPaint.getFontMetrics();
		// The box height is the full font height from top to bottom at the scaled size, so one
		// line of text fits.
		float fontHeight = fm.bottom - fm.top;
		// The box is half the scaled page width and starts a quarter of the way in, which centres
		// it horizontally; for example, a 640-wide page at factor 0.5 gives width 160 and left
		// margin 80.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (mPageLayout.mPageWidthScalingFactor * width / 2), (int) fontHeight);
		params.setMargins((int) (mPageLayout.mPageWidthScalingFactor * width / 4), (int) (mPageLayout.mPageHeightScalingFactor * height / 4), 0, 0);
		zTextView.setLayoutParams(params);
		zTextView.setAutoScalingFactor(mPageLayout.mPageWidthScalingFactor, mPageLayout.mPageHeightScalingFactor);
		
		/*add zTextView bean*/
		ZDocViewBean docViewBean = new ZDocViewBean();
		docViewBean.setType(ZDocViewBeanEdit.VIEW_TYPE_TEXT);
		docViewBean.setText(text);
		// The current time in milliseconds serves as the control's uid.
		docViewBean.setUid(System.currentTimeMillis());
		docViewBean.setTextColor(textColor);
		docViewBean.setTextSize(textSize);
		// The Z value is taken before the new bean is added, so it is one above every existing
		// control.
		docViewBean.setZ(getZTextViewZ());
		docViewBean.setTextAlign(ZDocViewBeanEdit.TEXT_ALIGN_CENTER);
		mPageBean.getZDocPageBean().controls.add(docViewBean);
		
		/*add bean*/
		ZDocViewBeanEdit docViewBeanEdit = new ZDocViewBeanEdit(docViewBean);
		docViewBeanEdit.setmChanged(true);
		// The edit bean receives the on-screen pixel geometry together with the same scaling
		// factors that were used to produce it.
		docViewBeanEdit.setLeft(params.leftMargin, mPageLayout.mPageWidthScalingFactor);
		docViewBeanEdit.setTop(params.topMargin, mPageLayout.mPageHeightScalingFactor);
		docViewBeanEdit.setWidth(params.width, mPageLayout.mPageWidthScalingFactor);
		docViewBeanEdit.setHeight(params.height, mPageLayout.mPageHeightScalingFactor);
		mPageBean.addZDocViewBeanEdit(docViewBeanEdit);
		zTextView.setBean(docViewBeanEdit);
		
		/*add ZZoomImageButton*/
		int zoomButtonSize = DeviceUtils.dip2pix(ZZoomImageButton.ZOOM_BUTTON_SIZE);
		ZZoomImageButton zZoomImageButton = new ZZoomImageButton(getActivity());
		zTextView.setVisibleZZoomImageButton(zZoomImageButton);
		
		/*add ZDeleteImageButton*/
		int deleteButtonSize = DeviceUtils.dip2pix(ZDeleteImageButton.DELETE_BUTTON_SIZE);
		ZDeleteImageButton zDeleteImageButton = new ZDeleteImageButton(getActivity());
		zTextView.setVisibleZDeleteImageButton(zDeleteImageButton);
		
		/*add ZHighlightImageView*/
		ZHighlightImageView zHighlightImageView = new ZHighlightImageView(getActivity());
		zTextView.setVisibleZHighlightImageView(zHighlightImageView);
		
		/*add view*/
		mPageLayout.addView(zTextView);
		mPageLayout.addView(zHighlightImageView);
		mPageLayout.addView(zZoomImageButton, zoomButtonSize, zoomButtonSize);
		mPageLayout.addView(zDeleteImageButton, deleteButtonSize, deleteButtonSize);
		
		zTextView.setEditable(true);
		zTextView.setFocusable(true);
		// The new text starts out editable and focused, and the view controller records it as the
		// focused view.
		zTextView.onZFocuseChanged(true);
		viewController.setFocusedView(zTextView);
	}
	
	/**
	 * 获取文字Z值
	 */
	private Long getZTextViewZ() {
		// With no controls the first text gets Z 1; otherwise the highest Z plus one, so Z values
		// 2, 5 and 3 give 6.
		Long resultZ = 1L;
		List<ZDocViewBean> controlBeans = mPageBean.getZDocPageBean().controls;
		if(controlBeans == null || controlBeans.size() == 0)
			return resultZ ;		
		// The maximum starts at 0, so when every existing Z is 0 or negative the result is 1.
		Long maxZ = 0L;
		for(ZDocViewBean docViewBean : controlBeans){
			long z = docViewBean.getZ();
			if(z > maxZ)
				maxZ = z;
		}
		return maxZ + 1;
	}
	
	public void setPageSerial(int pageSerial) {
		this.mPageSerial = pageSerial;
	}
	
	public int getPageSerial() {
		return mPageSerial;
	}
	
	public void startFlash() {
		// Works only after onViewCreated has set mPageLayout.
		mPageLayout.startFlash();
	}
	
}
