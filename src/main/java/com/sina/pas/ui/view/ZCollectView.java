/*
 * Displays a contact block on an editable page. Each checked collect entry of the bound view bean
 * becomes one horizontal row, holding a label (Chinese text, icon glyph or English text) and a
 * single-line value. The view is sized and placed in its FrameLayout parent from the bean's
 * geometry and the scaling factors. setViewBean and setScalingFactor post a shared runnable that
 * builds the rows once both factors are positive, while notifyDataChanged rebuilds them directly.
 * While editable, touches go to a ZGestureListener, and a click opens CollectEditActivity for a
 * result, passing this element's page and view indexes.
 */
package com.sina.pas.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.sina.pas.SinaZApplication;
import com.sina.pas.common.DeviceUtils;
import com.sina.pas.common.util.FontUtils;
import com.sina.pas.http.bean.ZDocViewBean;
import com.sina.pas.ui.CollectEditActivity;
import com.sina.pas.ui.SiteEditActivity;
import com.sina.pas.ui.data.SiteEditViewController;
import com.sina.pas.ui.data.ZDocPageBeanEdit;
import com.sina.pas.ui.data.ZDocViewBeanEdit;
import com.sina.z.R;

import java.util.List;

public class ZCollectView extends LinearLayout implements IZView{
    private static final long FLASH_DURATION = 500;
    private static final int FLASH_REPEAT_COUNT = 1;
    /**
     * Both factors start at 0, and updateView builds nothing until setScalingFactor has made each
     * of them positive. The height factor also scales the text size.
     */
    private float mWidthScalingFactor = 0.0f;
    private float mHeightScalingFactor = 0.0f;

    private ZDocPageBeanEdit mPageBean;
    private ZDocViewBeanEdit mViewBean;

    private SiteEditViewController mViewController;
    /**
     * Stays -1 until set. onZClicked reads it back and sends it as an intent extra, as it does
     * with mViewIndex.
     */
    private int mPageIndex = -1;
    private int mViewIndex = -1;
    private GestureDetector mGestureDetector;
    private UpdateViewRunnable mUpdateRunnable;
    private ZHighlightImageView mHighlightView;
    private ZZoomImageButton mZoomButton;

    private boolean mEditable = true;

    private Drawable mHighlightDrawable = null;
    private Drawable mHighlightDashSolidDrawable = null;

    /**
     * Set by the first run of updateView and not cleared in this class, so later posted runs leave
     * the rows as they are.
     */
    private boolean isUpdateView = false;
    /**
     * Only the controller constructor assigns this. setViews, setIcon and onZClicked all use it,
     * so instances made with the other constructors have it null.
     */
    private Context context;
    public ZCollectView(Context context) {
        super(context);
    }

    /**
     * The controller is set before init because the ZGestureListener created there reads it from
     * this view in its constructor and keeps that controller for its whole life.
     */
    public ZCollectView(Context context, SiteEditViewController controller) {
        super(context);
        this.context = context;
        setViewController(controller);
        init();
    }

    public ZCollectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZCollectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init() {
        mGestureDetector = new GestureDetector(getContext(), new ZGestureListener(ZCollectView.this));
        mUpdateRunnable = new UpdateViewRunnable();
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While editable, every event goes to the gesture detector and true is returned, so this
        // view keeps receiving the rest of each gesture even when the detector ignores it.
        // Otherwise LinearLayout handles the touch. The detector exists only after init has run.
        boolean processed = true;
        if (isEditable()) {
            mGestureDetector.onTouchEvent(event);
        } else {
            processed = super.onTouchEvent(event);
        }

        return processed;
    }

    @Override
    public Animator getFlashAnimator() {
        return null;
    }

    @Override
    public void startFlash() {

    }

    @Override
    public void startFlashOnce() {

    }

    public int getmViewIndex() {
        return mViewIndex;
    }

    public void setmViewIndex(int mViewIndex) {
        this.mViewIndex = mViewIndex;
    }

    @Override
    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    @Override
    public boolean isEditable() {
        return mEditable;
    }

    @Override
    public void setViewController(SiteEditViewController viewController) {
        mViewController = viewController;
    }

    @Override
    public SiteEditViewController getViewController() {
        return mViewController;
    }

    @Override
    public void setParentPageBean(ZDocPageBeanEdit pageBeanEdit, int viewBeanIndex, float widthScalingFactor,
            float heightScalingFactor) {
            mPageIndex = viewBeanIndex;
    }

    @Override
    public void setPageIndex(int pageIndex) {

        mPageIndex = pageIndex;
    }

    @Override
    public int getPageIndex() {
        return mPageIndex;
    }

    @Override
    public void setViewBean(ZDocViewBeanEdit viewBean) {
        // Only a non-null bean whose isCollect is true is accepted. Anything else throws before
        // any state changes.
        if (viewBean == null || !viewBean.isCollect()) {
            throw new RuntimeException("Invalid text bean");
        }
        mViewBean = viewBean;
        // Any pending run is removed before posting, so at most one update is queued. Several
        // setters called in a row lead to a single updateView on the UI thread.
        removeCallbacks(mUpdateRunnable);
        post(mUpdateRunnable);
    }

    @Override
    public void setZHighlightImageView(ZHighlightImageView iv) {

    }

    @Override
    public void setZZoomImageButton(ZZoomImageButton btn) {

    }

    @Override
    public void setScalingFactor(float widthScalingFactor, float heightScalingFactor) {
        mWidthScalingFactor = widthScalingFactor;
        mHeightScalingFactor = heightScalingFactor;
        removeCallbacks(mUpdateRunnable);
        post(mUpdateRunnable);
    }

    /**
     * Returning true lets a single tap make the controller focus this view.
     */
    @Override
    public boolean isZFocusable() {
        return true;
    }

    @Override
    public void setZMoveable(boolean moveable) {

    }

    /**
     * Reports movable, so the gesture listener forwards drags of the focused view here. onZScroll
     * is empty in this class, so the view stays where it is.
     */
    @Override
    public boolean isZMoveable() {
        return true;
    }

    @Override
    public void onZClicked() {
        //open the collectpage,selected the collect element
        Intent intent = new Intent(context, CollectEditActivity.class);
        // The page and view indexes identify the selected element. The result returns to the
        // hosting Activity, so context must be an Activity.
        intent.putExtra("pageIndex",getPageIndex());
        intent.putExtra("viewIndex",getmViewIndex());
        ((Activity)context).startActivityForResult(intent, SiteEditActivity.REQUEST_CODE_COLLECT_EDIT);
    }

    @Override
    public void onZFocuseChanged(boolean isFocused) {

    }

    @Override
    public void onZScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {

    }

    @Override
    public void onZZoom(MotionEvent e1, MotionEvent e2, float dx, float dy) {

    }

    @Override
    public float getZWidth() {
        // Returns the unscaled bean width, or 0 before a bean is bound.
        return mViewBean != null ? mViewBean.getWidth() : 0;
    }

    @Override
    public float getZHeight() {
        return mViewBean != null ? mViewBean.getHeight() : 0;
    }

    /**
     * A null entity is ignored. Otherwise all existing rows are dropped first, so the rebuild does
     * not append a second copy.
     */
    public void notifyDataChanged(ZDocViewBeanEdit entity) {
        if (entity != null) {
            removeAllViews();
            setViews(entity);
        }
    }

    private void setViews(ZDocViewBeanEdit viewBeanEdit) {
        String fontFamily = viewBeanEdit.getTextFontFamily();
        String boldStyle = viewBeanEdit.getTextBoldStyle();
        String italicStyle = viewBeanEdit.getTextItalicStyle();
        // The collect size is a key (small, normal or big) that setTextSize turns into pixels.
        String size = viewBeanEdit.getCollectSize();

        List<ZDocViewBean.Collect> collects = viewBeanEdit.getCollectMessage();
        // Rows follow the list order. Entries whose checked is false get no row.
        for (ZDocViewBean.Collect collect : collects) {
            //deselected item will not show
            if(collect.checked) {
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                TextView holder = new TextView(context);
                setTextSize(holder, size);
                holder.setTextColor(FontUtils.parseColor(viewBeanEdit.getHolderColor()));
                // The three label modes are applied in turn to the same holder, so when more than
                // one flag is set the last one wins: English over icon over Chinese. With no flag
                // set the holder stays empty.
                if (viewBeanEdit.isChinese()) {
                    holder.setTypeface(FontUtils.parseFontStyle(getContext(), fontFamily, boldStyle,
                            italicStyle, SinaZApplication.getTypefaces()));
                    holder.setText(collect.chinese);
                }
                if (viewBeanEdit.isIcon()) {
                    // The icon font is loaded from assets again for each row that shows an icon.
                    Typeface iconfont = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
                    holder.setTypeface(iconfont);
                    setIcon(holder, collect.english);
                }
                if (viewBeanEdit.isEnglish()) {
                    holder.setTypeface(FontUtils.parseFontStyle(getContext(), fontFamily, boldStyle,
                            italicStyle, SinaZApplication.getTypefaces()));
                    holder.setText(collect.english);
                }
                layout.addView(holder);

                TextView value = new TextView(context);
                setTextSize(value, size);
                value.setSingleLine();
                value.setTextColor(FontUtils.parseColor(viewBeanEdit.getTextColor()));
                value.setTypeface(FontUtils.parseFontStyle(getContext(), fontFamily, boldStyle,
                        italicStyle, SinaZApplication.getTypefaces()));
                value.setText(collect.value);
                // The value fills the rest of the row and sits 3 dp to the right of the label.
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                lp1.leftMargin = DeviceUtils.dip2pix(3f);
                value.setLayoutParams(lp1);
                layout.addView(value);
                addView(layout);
            }

        }
        // The cast needs this view to sit in a FrameLayout that has already given it layout
        // params. Width, height and the left and top margins all come from the bean, scaled by the
        // current factors.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.width = (int) viewBeanEdit.getWidth(mWidthScalingFactor);
        lp.height = (int) viewBeanEdit.getHeight(mHeightScalingFactor);
        int left = viewBeanEdit.getLeft(mWidthScalingFactor);
        int top = viewBeanEdit.getTop(mHeightScalingFactor);
        lp.setMargins(left, top, 0, 0);
        setLayoutParams(lp);
    }

    private void setTextSize(TextView holder, String size) {
        // size must not be null, because a switch on a null String throws NullPointerException.
        // Any unknown key falls to the default of 18, the same as normal.
        switch (size) {
            case "small": {
                // Sizes are in pixels: the base value times the height factor. For example, big at
                // a factor of 1.5 gives 22 × 1.5 = 33 px.
                holder.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * mHeightScalingFactor);
                break;
            }
            case "normal": {
                holder.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * mHeightScalingFactor);
                break;
            }
            case "big": {
                holder.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * mHeightScalingFactor);
                break;
            }
            default: {
                holder.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * mHeightScalingFactor);
                break;
            }
        }

    }

    private void setIcon(TextView holder, String english) {
        // Maps a field key to an icon-font string resource. A null or empty key, or one not
        // listed, leaves the holder's current text unchanged.
        if (!TextUtils.isEmpty(english)) {
            switch (english) {
                case "mob": {
                    holder.setText(context.getResources().getString(R.string.icon_phone));
                    break;
                }
                case "tel": {
                    holder.setText(context.getResources().getString(R.string.icon_tel));
                    break;
                }
                case "fax": {
                    holder.setText(context.getResources().getString(R.string.icon_fax));
                    break;
                }
                case "email": {
                    holder.setText(context.getResources().getString(R.string.icon_mail));
                    break;
                }
                case "addr": {
                    holder.setText(context.getResources().getString(R.string.icon_addr));
                    break;
                }
                case "wx": {
                    holder.setText(context.getResources().getString(R.string.icon_wx));
                    break;
                }
                case "qq": {
                    holder.setText(context.getResources().getString(R.string.icon_qq));
                    break;
                }
                case "web": {
                    holder.setText(context.getResources().getString(R.string.icon_web));
                    break;
                }
                case "weibo": {
                    holder.setText(context.getResources().getString(R.string.icon_weibo));
                    break;
                }
                case "shop": {
                    holder.setText(context.getResources().getString(R.string.icon_shop));
                    break;
                }
                case "co.": {
                    holder.setText(context.getResources().getString(R.string.icon_co_));
                    break;
                }
                case "name": {
                    holder.setText(context.getResources().getString(R.string.icon_name));
                    break;
                }
            }
        }
    }

    /**
     * Posted by setViewBean and setScalingFactor, so the rebuild runs on the UI thread after the
     * current call returns.
     */
    class UpdateViewRunnable implements Runnable {
        @Override
        public void run() {
            updateView();
        }
    }

    private void updateView() {
        if (!isUpdateView) {
            isUpdateView = true;
            // Rows are built only when a bean is bound and both factors are above zero.
            if (mViewBean != null && Float.compare(mWidthScalingFactor, 0) > 0 && Float.compare(mHeightScalingFactor, 0) > 0) {
                setViews(mViewBean);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
                lp.width = (int) mViewBean.getWidth(mWidthScalingFactor);
                lp.height = (int) mViewBean.getHeight(mHeightScalingFactor);
                int left = mViewBean.getLeft(mWidthScalingFactor);
                int top = mViewBean.getTop(mHeightScalingFactor);
                lp.setMargins(left, top, 0, 0);
                setLayoutParams(lp);
            }
        }
    }
}
