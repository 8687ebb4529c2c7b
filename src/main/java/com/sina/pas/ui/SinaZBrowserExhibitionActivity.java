/*
 * Extends the browser screen to show a site: it reads a site id and personal and released flags
 * from intent extras, looks up the site name and thumbnail through QueryHelper, and shows the name
 * in a custom title bar with a share button. Web view touches also feed a gesture detector: a
 * single tap toggles the title bar and bottom panel with slide animations, a fling hides them, and
 * a delayed handler message hides them two seconds after creation. Page scripts are called by
 * loading javascript: URLs, starting autoplay when a page finishes loading and on resume and
 * pausing it on pause. Sharing differs for personal and public sites, and a share result can open
 * a QR code screen.
 */
package com.sina.pas.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.sina.pas.common.SinaLog;
import com.sina.pas.common.util.ViewUtils;
import com.sina.pas.ui.browser.SinaZWebView;
import com.sina.pas.ui.data.QueryHelper;
import com.sina.z.R;

public class SinaZBrowserExhibitionActivity extends SinaZBrowserActivity
        implements View.OnTouchListener, SinaZWebView.OnLoadFinishedListener {

    /**
     * Intent extra keys written by start and read back in init.
     */
    private static final String EXTRA_SITE_ID = "extra_site_id";
    private static final String EXTRA_IS_PERSONAL = "extra_is_personal";
    private static final String EXTRA_IS_RELEASED = "extra_is_released";

    /**
     * The handler ignores the message type, so any message it gets hides the panels.
     */
    private static final int MSG_HIDE_BOTTOM_PANEL = 0;
    private static final long HIDE_BOTTOM_PANEL_DELAY = 2000;

    private static final String JS_SCROLL_AUTOPLAY = "javascript:ywy.scroll.autoplay()";
    private static final String JS_SCROLL_AUTOPLAY_TRUE = "javascript:ywy.scroll.autoplay(true)";
    private static final String JS_SCROLL_AUTOPAUSE = "javascript:ywy.scroll.autopause()";

    private static final int REQUEST_CODE_DO_SHARE = 1;

    private View mTitleBar;
    private View mBottomPanel;

    private Animation mTitleInAnim;
    private Animation mTitleOutAnim;
    private Animation mBottomInAnim;
    private Animation mBottomOutAnim;

    private GestureDetector mGestureDetector;

    private TextView mSiteNameView;

    private long mSiteId;
    private boolean mIsPersonal;
    private boolean mIsReleased;

    private String mSiteName;
    private String mSiteThumbUrl;

    /**
     * Created while the activity is constructed on the main thread, so its messages run there and
     * may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SinaZBrowserExhibitionActivity.this.hideBottomPanel();
        }
    };

    public static void start(Context context, String url, long siteId, boolean isPersonal, boolean isReleased) {
        Intent intent = new Intent(context, SinaZBrowserExhibitionActivity.class);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_SITE_ID, siteId);
        intent.putExtra(EXTRA_IS_PERSONAL, isPersonal);
        intent.putExtra(EXTRA_IS_RELEASED, isReleased);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent onCreate sets the layout from getContentViewResource and creates the browser,
        // so getBrowser is non-null from here on.
        super.onCreate(savedInstanceState);

        // This touch listener adds to the long-click listener the parent already set.
        getBrowser().setOnTouchListener(this);
        getBrowser().setOnLoadFinishedListener(this);

        mTitleBar = findViewById(R.id.custom_title_bar);
        mBottomPanel = findViewById(R.id.bottom_panel);

        mSiteNameView = (TextView) findViewById(R.id.site_name);
        mSiteNameView.setOnClickListener(this);

        View shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
        ViewUtils.attachTouchEffect(shareButton);

        mTitleInAnim = AnimationUtils.loadAnimation(this, R.anim.drop_down_title_bar);
        mTitleOutAnim = AnimationUtils.loadAnimation(this, R.anim.drop_up_title_bar);
        mBottomInAnim = AnimationUtils.loadAnimation(this, R.anim.drop_up_bottom_panel);
        mBottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.drop_down_bottom_panel);

        mGestureDetector = new GestureDetector(this, new GestureListener());

        // Hides the panels after 2000 ms unless a tap, a fling or onPause removes the message
        // first.
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_BOTTOM_PANEL, HIDE_BOTTOM_PANEL_DELAY);
        // init runs after the views are found because it writes into the site name view.
        init();
    }

    @Override
    protected int getContentViewResource() {
        return R.layout.act_browser_exhibition;
    }

    private void init() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults: an id of -1 skips the lookup, the site is assumed personal and not
            // released.
            mSiteId = intent.getLongExtra(EXTRA_SITE_ID, -1);
            mIsPersonal = intent.getBooleanExtra(EXTRA_IS_PERSONAL, true);
            mIsReleased = intent.getBooleanExtra(EXTRA_IS_RELEASED, false);

            mSiteName = null;
            mSiteThumbUrl = null;

            // Only positive ids are looked up, in the user-site table for personal sites and the
            // public-site table otherwise.
            if (mSiteId > 0) {
                String[] siteInfo;

                if (mIsPersonal) {
                    siteInfo = QueryHelper.getUserSiteNameAndThumb(getContentResolver(), mSiteId);
                } else {
                    siteInfo = QueryHelper.getPublicSiteNameAndThumb(getContentResolver(), mSiteId);
                }

                // The result is read as name then thumbnail URL; a null or shorter array leaves
                // both null.
                if (siteInfo != null && siteInfo.length >= 2) {
                    mSiteName = siteInfo[0];
                    mSiteThumbUrl = siteInfo[1];
                }
            }

            // A null or empty name falls back to the unknown-site string.
            if (!TextUtils.isEmpty(mSiteName)) {
                mSiteNameView.setText(mSiteName);
            } else {
                mSiteNameView.setText(R.string.main_personal_site_name_unknown);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        WebView browser = getBrowser();
        if (browser != null) {
            browser.loadUrl(JS_SCROLL_AUTOPLAY_TRUE);
        }
    }

    @Override
    protected void onPause() {
        WebView browser = getBrowser();
        if (browser != null) {
            // The pause script is sent and the pending hide removed before the parent pause, which
            // may build the blurred screenshot.
            browser.loadUrl(JS_SCROLL_AUTOPAUSE);
        }

        // With the message removed, panels shown when the screen resumes stay visible until the
        // next gesture.
        mHandler.removeMessages(MSG_HIDE_BOTTOM_PANEL);

        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_DO_SHARE:
                onActivityDoShareResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    private void onActivityDoShareResult(int resultCode, Intent data) {
        // A result other than OK, or missing data, does nothing; the QR flag defaults to false.
        if (resultCode == RESULT_OK && data != null) {
            boolean showQrCode = data.getBooleanExtra(SiteShareActivity.RET_EXTRA_SHOW_QR_CODE, false);

            if (showQrCode) {
                // The time is stamped before launching so that the pause that follows can build
                // the blurred screenshot.
                capScreenShot();
                SiteQRCodeActivity.start(this, mSiteId);
            }
        }
    }

    @Override
    public void onLoadFinished(WebView view) {
        SinaLog.d("Call autoplay JS to play music");
        // Autoplay is requested on every page load as well as on each resume.
        view.loadUrl(JS_SCROLL_AUTOPLAY_TRUE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event to the web view, so scrolling and long presses still
        // work while gestures are detected.
        mGestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public void onClick(View view) {
        // The parent handles the back button id before the share button is checked here.
        super.onClick(view);

        switch (view.getId()) {
            case R.id.btn_share:
                onClickShareBtn();
                break;
            default:
                break;
        }
    }

    private void onClickShareBtn() {
        // Without a positive site id the share button does nothing; personal sites open publishing
        // with a screenshot stamp, others open sharing for a result with name and thumbnail.
        if (mSiteId > 0) {
            if (mIsPersonal) {
                capScreenShot();
                SitePublishActivity.start(this, mSiteId, mIsReleased);
            } else {
                SiteShareActivity.startForResult(this, REQUEST_CODE_DO_SHARE, mSiteId, mSiteName, mSiteThumbUrl);
            }
        }
    }

    private void showOrHideBottomPanel() {
        // The title bar shares the bottom panel's state, but only the panel's visibility is
        // checked.
        if (mBottomPanel.getVisibility() == View.VISIBLE) {
            hideBottomPanel();
        } else {
            showBottomPanel();
        }
    }

    private void showBottomPanel() {
        // The visibility guard keeps repeated calls from restarting the slide-in animations.
        if (mBottomPanel.getVisibility() != View.VISIBLE) {
            mTitleBar.setVisibility(View.VISIBLE);
            mTitleBar.startAnimation(mTitleInAnim);

            mBottomPanel.setVisibility(View.VISIBLE);
            mBottomPanel.startAnimation(mBottomInAnim);
        }
    }

    private void hideBottomPanel() {
        // Visibility becomes GONE before the slide-out animations start, and a second call does
        // nothing.
        if (mBottomPanel.getVisibility() == View.VISIBLE) {
            mTitleBar.setVisibility(View.GONE);
            mTitleBar.startAnimation(mTitleOutAnim);

            mBottomPanel.setVisibility(View.GONE);
            mBottomPanel.startAnimation(mBottomOutAnim);
        }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap cancels the pending auto-hide so it cannot undo the user's toggle a moment
            // later.
            mHandler.removeMessages(MSG_HIDE_BOTTOM_PANEL);
            showOrHideBottomPanel();
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            mHandler.removeMessages(MSG_HIDE_BOTTOM_PANEL);
            hideBottomPanel();
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
