/*
 * Hosts a text editing screen that a fragment opens with startForResult, passing text, color, font
 * size and typeface index as extras. initText seeds the EditText and the mCurrent* style fields
 * from the Intent, and a three-page ViewPager (typefaces, font size, colors) lets the user change
 * style. The bottom-bar buttons and page swipes stay in step through onPageSelected, which
 * highlights the matching button. A size-change listener on the root layout tracks whether the
 * soft keyboard is up, swapping the style panel and the keyboard-button icon. Confirming packs the
 * text, style and line metrics into a result Intent and finishes.
 */
package com.sina.pas.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sina.pas.common.DeviceUtils;
import com.sina.pas.common.SinaLog;
import com.sina.pas.common.SinaZConfig;
import com.sina.pas.common.util.ViewUtils;
import com.sina.pas.ui.view.ActivityPanner;
import com.sina.pas.ui.view.InputMethodLinearLayout;
import com.sina.z.R;

/**
 * The activity is its own page-change, click and text-edit callback, so all style state lives in
 * the mCurrent* fields that onConfirm reads back.
 */
public class TextInputActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener,TextInputPagerAdapter.TextEditCallback {
    /**
     * The same four keys name the extras in both the launching Intent and the result Intent, so a
     * caller reads back values under the names it sent.
     */
    public static final String EXTRA_TEXT = "extra_text";
    public static final String EXTRA_TEXT_COLOR = "extra_text_color";
    public static final String EXTRA_TEXT_SIZE = "extra_text_size";
    public static final String EXTRA_TEXT_TYPEFACE = "extra_text_typeface";

    private ViewPager mViewPager;
    private TextInputPagerAdapter mPagerAdapter;
    /**
     * This is the button whose background onPageSelected resets to transparent before choosing the
     * next one; it stays null until the first page selection.
     */
    private View mBtnSelected;
    private int mBtnSelectedBgColor;
    private View mBtnTypefaces;
    private View mBtnFontColors;
    private View mBtnFontSize;
    private ImageButton mTypefacesIcon;
    private ImageButton mFontColorsIcon;
    private ImageButton mFontSizeIcon;
    private TextView mTypefacesText;
    private TextView mFontColorsText;
    private TextView mFontSizeText;
    private ImageButton mBtnIme;

    private View mBottomPanel;
    private EditText mEditText;
    private Handler mHandler = new Handler();
    /**
     * Starts true and is flipped by onInputMethodShown and onInputMethodHidden; hideIME reads it
     * to decide whether to show or hide the keyboard.
     */
    private boolean mInputMethodIsHidden = true;
    private int mCurrentColor;
    /**
     * -1 means no typeface index was supplied; initText only overwrites it with an extra other
     * than -1.
     */
    private int mCurrentTypeface = -1;
    private float mCurrentFontSize;
    private View mBtnAnimations;
    private InputMethodLinearLayout llInputMethodLinearLayout;
	/**
	 * This EditText takes focus at startup so that mEditText does not receive it by default.
	 */
	private EditText focus;
	/**
	 * Guards the one-time sizing of the bottom panel, which happens on the first keyboard-hidden
	 * size change.
	 */
	private boolean isInited = false;

    /**
     * Starting from a Fragment routes the result to that fragment with requestCode. The font size
     * goes out as an int extra, and onConfirm returns it as a float extra.
     */
    public static void startForResult(Fragment f, int requestCode, CharSequence text, int color, int fontsize, int typeFaceIndex) {
        SinaLog.d("start TextInputActivity for result");
        Intent intent = new Intent(f.getActivity(), TextInputActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(EXTRA_TEXT, text);
        intent.putExtra(EXTRA_TEXT_COLOR, color);
        intent.putExtra(EXTRA_TEXT_SIZE, fontsize);
        intent.putExtra(EXTRA_TEXT_TYPEFACE, typeFaceIndex);
        f.startActivityForResult(intent, requestCode);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mBtnSelectedBgColor = getResources().getColor(R.color.text_input_panel_background);

		setContentView(R.layout.act_text_input);
		//移动输入法的顶起
		ActivityPanner.assistActivity( this );
		FrameLayout frameLayout = (FrameLayout) this.findViewById(android.R.id.content);
		View blank = findViewById(R.id.blank);
		blank.setOnClickListener(this);
        View btnConfirm = findViewById(R.id.btn_text_input_confirm);
        ViewUtils.attachTouchEffect(btnConfirm);
        btnConfirm.setOnClickListener(this);
        mBtnIme = (ImageButton)findViewById(R.id.btn_hide_ime);
        ViewUtils.attachTouchEffect(mBtnIme);
        mBtnIme.setOnClickListener(this);

        View bottomBar = findViewById(R.id.text_input_bottom_bar);
        // When the config shows only the color panel, the whole bottom bar of style buttons is
        // hidden.
        if (SinaZConfig.showColorPanelOnlyInTextInput()) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }

		llInputMethodLinearLayout = (InputMethodLinearLayout) findViewById(R.id.llInputMethodLinearLayout);
		// showSoftWare true means the layout changed for the keyboard, so the style panel is
		// hidden and the keyboard takes its place; false brings the panel back.
		llInputMethodLinearLayout.setOnSizeChangedListenner(new InputMethodLinearLayout.OnSizeChangedListenner() {
			@Override
			public void onSizeChange(boolean showSoftWare,int w,int h) {
				if (showSoftWare) {
					mBottomPanel.setVisibility(View.GONE);
					onInputMethodShown();
				} else {
					onInputMethodHidden();
					mBottomPanel.setVisibility(View.VISIBLE);
					// On the first hide only, the panel height is set to the absolute difference
					// of the two reported values, for example 1200 and 700 give 500.
					if (!isInited){
						isInited = true;
						mBottomPanel.setVisibility(View.VISIBLE);
						mBottomPanel.getLayoutParams().height = Math.abs(w - h);
						// The layout request is posted with zero delay so the new height is
						// applied on a later pass of the main thread queue, after this size
						// callback returns.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mBottomPanel.requestLayout();
							}
						},0);
					}
				}
			}
		});

        mBtnTypefaces = findViewById(R.id.btn_text_input_typefaces);
        mTypefacesIcon = (ImageButton)findViewById(R.id.text_input_typefaces_icon);
        mTypefacesText = (TextView)findViewById(R.id.text_input_typefaces_text);
        ViewUtils.attachTouchEffect(mBtnTypefaces);
		mBtnTypefaces.setOnClickListener(this);

        mBtnFontColors = findViewById(R.id.btn_text_input_font_colors);
        mFontColorsIcon = (ImageButton)findViewById(R.id.text_input_fontcolors_icon);
        mFontColorsText = (TextView)findViewById(R.id.text_input_fontcolors_text);
        ViewUtils.attachTouchEffect(mBtnFontColors);
		mBtnFontColors.setOnClickListener(this);

        mBtnFontSize = findViewById(R.id.btn_text_input_fontsize);
        mFontSizeIcon = (ImageButton)findViewById(R.id.text_input_fontsize_icon);
        mFontSizeText = (TextView)findViewById(R.id.text_input_fontsize_text);
        ViewUtils.attachTouchEffect(mBtnFontSize);
		mBtnFontSize.setOnClickListener(this);

		mEditText = (EditText)findViewById(R.id.edit_text_input);
		mBottomPanel = findViewById(R.id.text_input_bottom_panel);

		focus = (EditText) findViewById(R.id.focus);//解决默认获得EditText焦点状态

        // Focus goes to the helper field before initText appends text to mEditText.
        focus.requestFocus();

        // initText must run before the adapter is built, because the adapter is seeded with the
        // font size and typeface index that it reads from the Intent.
        initText();

		FragmentManager fragmentManager = getSupportFragmentManager();
		mPagerAdapter = new TextInputPagerAdapter(fragmentManager);
        mPagerAdapter.setTextEditCallback(this);
        mPagerAdapter.setDefaultTextFontSize(mCurrentFontSize);
        mPagerAdapter.setDefaultTypeFaceIndex(mCurrentTypeface);

        mViewPager = (ViewPager)this.findViewById(R.id.text_input_viewpager);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		// init highlights the typeface button itself rather than relying on a page-change callback
		// for the starting page.
		init();
	}

    @Override
    protected String getPageName() {
        return UIConstants.Page.TEXT_INPUT;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled only on key release (ACTION_UP), and the event is still passed to the
        // superclass afterwards.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
            onBackPressed();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reads the extras with defaults of black, size 12 and typeface -1. Missing or empty text
     * leaves the editor untouched, and a null Intent leaves all fields at their initial values.
     */
    public void initText() {
        Intent intent = getIntent();
        if (intent == null)
            return;

        CharSequence text = intent.getCharSequenceExtra(EXTRA_TEXT);
        if (!TextUtils.isEmpty(text)) {
            mEditText.append(text);
        }

        int color = intent.getIntExtra(EXTRA_TEXT_COLOR, Color.BLACK);
        // Read as an int extra and widened to a float for mCurrentFontSize.
        float fontSize = intent.getIntExtra(EXTRA_TEXT_SIZE, 12);
        int typeFaceIndex = intent.getIntExtra(EXTRA_TEXT_TYPEFACE, -1);
        mCurrentColor = color;
        mCurrentFontSize = fontSize;
        if (typeFaceIndex != -1) {
            // 设置mPagerAdapter.setDefaultTypeFaceIndex为这里的数值,
            // 在getItem时,传递给TextInputTypeFacesFragment,并根据这个数据生成TypeFaceAdapter
            mCurrentTypeface = typeFaceIndex;
        }
    }

	/**
	 * Stores the typeface index that onConfirm returns under EXTRA_TEXT_TYPEFACE.
	 */
	public void setCurrentTypeface(int position) {
		this.mCurrentTypeface = position;
	}

    /**
     * Stores the size that onConfirm returns under EXTRA_TEXT_SIZE.
     */
    public void setCurrentFontSize(float fontSize) {
        this.mCurrentFontSize = fontSize;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	/**
	 * While the keyboard is up, the button shows the wand icon, and a tap hides the keyboard
	 * through hideIME.
	 */
	private void onInputMethodShown() {
        mBtnIme.setImageResource(R.drawable.ic_text_input_magic_wand);
        mInputMethodIsHidden = false;
	}

	private void onInputMethodHidden() {
        mBtnIme.setImageResource(R.drawable.ic_text_input_ime);
        mInputMethodIsHidden = true;
	}

	private void init() {
		mViewPager.setCurrentItem(0);
        mTypefacesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_font_style_selected));
        mTypefacesText.setTextColor(getResources().getColor(R.color.typeface_selector_text_color_selected));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		SinaLog.d("select pos: %d", position);
        // First resets every button to its normal icon and text color, then marks only the button
        // for the selected page. Page 0 is typefaces, 1 is font size and 2 is colors, the same
        // order onClick uses.
        if (mBtnSelected != null) {
            mBtnSelected.setBackgroundColor(Color.TRANSPARENT);
        }
		clearSelectState();
		switch (position) {
			case 0:
				mBtnSelected = mBtnTypefaces;
                mTypefacesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_font_style_selected));
                mTypefacesText.setTextColor(getResources().getColor(R.color.typeface_selector_text_color_selected));
				break;
			case 1:
				mBtnSelected = mBtnFontSize;
                mFontSizeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_font_size_selected));
                mFontSizeText.setTextColor(getResources().getColor(R.color.typeface_selector_text_color_selected));
				break;
			case 2:
				mBtnSelected = mBtnFontColors;
                mFontColorsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_font_color_selected));
                mFontColorsText.setTextColor(getResources().getColor(R.color.typeface_selector_text_color_selected));
				break;
		}
	}

    public void clearSelectState() {
        mTypefacesIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_font_style_normal));
        mTypefacesText.setTextColor(getResources().getColor(R.color.typeface_selector_text_color));

        mFontColorsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_font_color_normal));
        mFontColorsText.setTextColor(getResources().getColor(R.color.typeface_selector_text_color));

        mFontSizeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_font_size_normal));
        mFontSizeText.setTextColor(getResources().getColor(R.color.typeface_selector_text_color));
    }

	@Override
    public void onClick(View v) {
        // Tapping the blank area finishes without setResult, so the caller receives a cancelled
        // result and no changes.
        switch (v.getId()) {
            case R.id.blank:
                finish();
                break;
            case R.id.btn_hide_ime:
                hideIME();
                break;
			case R.id.btn_text_input_confirm:
				onConfirm();
				break;
			case R.id.btn_text_input_typefaces:
				mViewPager.setCurrentItem(0);
                break;
            case R.id.btn_text_input_fontsize:
                mViewPager.setCurrentItem(1);
                break;
			case R.id.btn_text_input_font_colors:
				mViewPager.setCurrentItem(2);
				break;
		}
	}

    /**
     * Gives the color page its starting color, which comes from the Intent or the last change.
     */
    @Override
    public int getInitialTextColor() {
        return mCurrentColor;
    }

    @Override
    public void OnTextColorChanged(int color) {
        mCurrentColor = color;
    }

    /**
     * The text is returned as a plain String, so any spans in the editor are dropped.
     */
    private void onConfirm() {
        Intent data = new Intent();
        data.putExtra(EXTRA_TEXT, mEditText.getText().toString());
        data.putExtra(EXTRA_TEXT_COLOR, mCurrentColor);
        data.putExtra(EXTRA_TEXT_TYPEFACE, mCurrentTypeface);
        data.putExtra(EXTRA_TEXT_SIZE, mCurrentFontSize);

        // The layout metrics travel under the literal keys maxSingleNum and lineCount, and the
        // caller must read them by those names.
        int maxSingleNum = getSingleLineMaxNum();
        data.putExtra("maxSingleNum", maxSingleNum);
        data.putExtra("lineCount",mEditText.getLineCount());
        setResult(RESULT_OK, data);
        finish();
    }

    //取得单行文字数量最多的一行文字数量
    public int getSingleLineMaxNum(){
        int lineCount = mEditText.getLineCount();
        int max = Integer.MIN_VALUE;//返回的最大行字数量
        int lineNum = lineCount - 1;
        if(lineNum == 0){
            max = mEditText.getLayout().getLineEnd(0);
        }else{
            //第一行后面有换行符
            max = mEditText.getLayout().getLineEnd(0) - 1;
            for(int i = 1; i<=lineNum; i++){
                int temp = mEditText.getLayout().getLineEnd(i) - mEditText.getLayout().getLineEnd(i-1);
                if(temp > max){
                    max = temp;
                }
            }
        }
        return max;
    }

    //取得可见区域最后一行的行号
    public int getLineNum(){
        // Subtracts the vertical padding and one line height from the view height, then asks the
        // layout which line lies at that y. For example, height 300, padding 10 and 10 and line
        // height 40 give y = 240.
        Layout layout = mEditText.getLayout();
        int desired = mEditText.getHeight()-mEditText.getPaddingTop()-mEditText.getPaddingBottom()-mEditText.getLineHeight();
        return layout.getLineForVertical(desired);
    }

    private void hideIME(){
        // Toggles the keyboard: it shows the keyboard when the flag says it is hidden and hides it
        // otherwise. Focusing mEditText first gives the keyboard a target.
        mEditText.requestFocus();
        if (mInputMethodIsHidden) {
            DeviceUtils.showIME(this, mEditText);
        } else {
            DeviceUtils.hideIME(this, mEditText);
        }
    }
}
