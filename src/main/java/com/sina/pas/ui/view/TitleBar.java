/*
 * A RelativeLayout title bar that looks up its children with ids leftBtn, rightBtn, rightTextBtn,
 * title and title_bar_divider on first use and caches them. Clicks on the left button go to
 * OnClickListener.onTitleLeftButtonClicked, and clicks on either right view go to
 * onTitleRightButtonClicked. A child forwards clicks only after a getter has attached this view as
 * its listener, which the setters do. The right side shows either the image button or the text
 * button, because asking for the text view hides the image button.
 */
package com.sina.pas.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.pas.common.util.ViewUtils;
import com.sina.z.R;

public class TitleBar extends RelativeLayout implements View.OnClickListener {

	public interface OnClickListener {
		public void onTitleLeftButtonClicked();

		public void onTitleRightButtonClicked();
	}

	public TitleBar(Context context) {
		super(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped until setOnClickButtonListener supplies a listener.
		if (mOnClickListener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.leftBtn:
			mOnClickListener.onTitleLeftButtonClicked();
			break;

		case R.id.rightBtn:
		case R.id.rightTextBtn:
			mOnClickListener.onTitleRightButtonClicked();
			break;

		default:
			break;
		}
	}

	private ImageButton getLeftButton() {
		// Looks the view up once and caches it, but reattaches the click listener on every call.
		// Returns null if the layout has no such child.
		if (mLeftBtn == null) {
			mLeftBtn = (ImageButton) findViewById(R.id.leftBtn);
		}
		if (mLeftBtn != null) {
			mLeftBtn.setOnClickListener(this);
		}
		return mLeftBtn;
	}

	private ImageButton getRightButton() {
		if (mRightBtn == null) {
			mRightBtn = (ImageButton) findViewById(R.id.rightBtn);
		}
		if (mRightBtn != null) {
			mRightBtn.setOnClickListener(this);
		}
		return mRightBtn;
	}

	private TextView getRightText() {
		// Using the text variant hides the image button and shows the text, so any right-text
		// setter switches the right side to text.
		ImageButton rightBtn = getRightButton();
		if (rightBtn != null) {
			rightBtn.setVisibility(View.GONE);
		}
		if (mRightText == null) {
			mRightText = (TextView) findViewById(R.id.rightTextBtn);
		}
		if (mRightText != null) {
			mRightText.setVisibility(View.VISIBLE);
			mRightText.setOnClickListener(this);
		}
		return mRightText;
	}

	private TextView getTitleView() {
		if (mTitle == null) {
			mTitle = (TextView) findViewById(R.id.title);
		}
		return mTitle;
	}

	private View getDivider() {
		if (mDivider == null) {
			mDivider = findViewById(R.id.title_bar_divider);
		}
		return mDivider;
	}

	public void setOnClickButtonListener(OnClickListener listener) {
		mOnClickListener = listener;
	}

	public void setLeftButtonImageResource(int resId) {
		ImageButton leftBtn = getLeftButton();
		if (leftBtn != null) {
			ViewUtils.attachTouchEffect(leftBtn);
			leftBtn.setImageResource(resId);
		}
	}
	
	public void setLeftButtonVisible(boolean isVisible) {
		// Acts only if the left button was already looked up, for example by
		// setLeftButtonImageResource; otherwise nothing changes. INVISIBLE keeps the button's
		// layout space.
		if (mLeftBtn != null) {
			mLeftBtn.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void setRightButtonImageResource(int resId) {
		ImageButton rightBtn = getRightButton();
		if (rightBtn != null) {
			ViewUtils.attachTouchEffect(rightBtn);
			rightBtn.setImageResource(resId);
		}
	}

	public void setRightButtonText(int resId) {
		TextView rightText = getRightText();
		if (rightText != null) {
			ViewUtils.attachTouchEffect(rightText);
			rightText.setText(resId);
		}
	}

	public void setRightButtonTextColor(int resId) {
		TextView rightText = getRightText();
		if (rightText != null) {
			ViewUtils.attachTouchEffect(rightText);
			rightText.setTextColor(resId);
		}
	}

	public void setRightButtonVisible(boolean isVisible) {
		// Prefers the text view once it has been used, and falls back to the image button. If
		// neither has been looked up, nothing happens.
		if (mRightText != null) {
			mRightText.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		} else if (mRightBtn != null) {
			mRightBtn.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void setRightButtonText(String text) {
		TextView rightText = getRightText();
		if (rightText != null) {
			ViewUtils.attachTouchEffect(rightText);
			rightText.setText(text);
		}
	}

	public void setTitle(CharSequence title) {
		TextView titleView = getTitleView();
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setTitle(int resId) {
		TextView titleView = getTitleView();
		if (titleView != null) {
			titleView.setText(resId);
		}
	}

	public void setDividerVisible(boolean isVisible) {
		// Uses INVISIBLE rather than GONE, so hiding the divider keeps its layout space.
		View divider = getDivider();
		if (divider != null) {
			divider.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private OnClickListener mOnClickListener;
	
	private ImageButton mLeftBtn;
	
	private ImageButton mRightBtn;
	
	private TextView mRightText;

	private TextView mTitle;

	private View mDivider;
}
