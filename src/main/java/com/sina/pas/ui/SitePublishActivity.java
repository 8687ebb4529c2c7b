/*
 * Lets the user set a site's name, description and thumbnail, publish the site through
 * DataManager, and then share the site's address by the chosen channel. onCreate reads the site id
 * and share-only flag from the intent, fills the form in initSiteNameAndThumb from the content
 * provider or SiteWorkingData, and wires the touch and click handlers. The publish button checks
 * the thumbnail and name and sends an update; the reply Message comes back through mHandler to
 * onSitePublished, which calls doShare for the button stored in mCurrentSelectedViewId.
 * ThumbnailLoadTask decodes either the picked image file or the bundled default asset off the UI
 * thread and puts the bitmap into the image views. Several paths post ReturnToMainEvent, which
 * onEventMainThread handles by finishing this activity.
 */
package com.sina.pas.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sina.pas.common.AsyncTaskExecutors;
import com.sina.pas.common.DeviceUtils;
import com.sina.pas.common.SinaLog;
import com.sina.pas.common.ToastHelper;
import com.sina.pas.common.ViewHolder;
import com.sina.pas.common.util.ViewUtils;
import com.sina.pas.engine.DataManager;
import com.sina.pas.engine.LoginManager;
import com.sina.pas.event.ReturnToMainEvent;
import com.sina.pas.event.SwitchSitesFolderEvent;
import com.sina.pas.http.ApiHelper;
import com.sina.pas.http.volley.VolleyHelper;
import com.sina.pas.share.ShareHelper;
import com.sina.pas.share.SinaWeiboMethod;
import com.sina.pas.statistics.UMengCustomEvent;
import com.sina.pas.ui.data.QueryHelper;
import com.sina.pas.ui.data.SiteWorkingData;
import com.sina.pas.ui.view.TitleBar;
import com.sina.z.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SitePublishActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        TitleBar.OnClickListener {

    /**
     * What of the Message handed to DataManager; its arg1 carries the result code that
     * onSitePublished compares with DataManager.OPERATION_SUCCEEDED.
     */
    private static final int MSG_SITE_PUBLISHED = 0;

    /**
     * Results with this code go to onActivityPickImageResult; every other request code is passed
     * to ShareHelper.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;

    /**
     * The three extras are only written when a non-negative site id is given, so start(context)
     * leaves mSiteId at -1 and both flags false.
     */
    private static final String EXTRA_SITE_ID = "site_id";
    private static final String EXTRA_DO_SHARE_ONLY = "do_share_only";
    private static final String EXTRA_DISABLE_SWITCH_EVENT = "disable_switch_event";

    /**
     * Asset path of the default thumbnail, also used as the key for that bitmap in the Volley
     * bitmap cache.
     */
    public static final String THUMBNAIL_PATH = "share/logo_thumbnail.jpg";

    private View mLayoutRoot;

    private TextView mNameCount;
    private TextView mDescCount;

    private EditText mNameEdit;
    private EditText mSiteDescEdit;
    private NetworkImageView mShareImageRemote;
    private ImageView mShareImageLocal;

    /**
     * Built with no Looper argument while the activity is constructed on the main thread, so
     * publish results and posted runnables run on the UI thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SITE_PUBLISHED: {
                    onSitePublished(msg.arg1);
                }
                break;
            }
        }

    };
    private DataManager mDataManager;
    private ImageLoader mImageLoader;
    /**
     * Id of the share button currently chosen, or -1 for none; doShare and isShareMethodSelected
     * route on it.
     */
    private int mCurrentSelectedViewId = -1;
    /**
     * Set together with mNewThumbnailLocalPath, and only when the picker returns both values
     * non-empty; the URL replaces mSiteThumbUrl in the publish request, the path is used for
     * display.
     */
    private String mNewThumbnailUrl;
    private String mNewThumbnailLocalPath;
    private SetViewUnselectedRunnable mSetViewRunnable;
    /**
     * True when the site already has a thumbnail, so publishing does not require a new pick.
     */
    private boolean mHasUploadedThumb;
    /**
     * Name, thumbnail URL and description as first loaded; isSiteNameChanged compares the edit
     * text against mSiteName.
     */
    private String mSiteName;
    private String mSiteThumbUrl;
    private String mSiteDesc;
    private SiteWorkingData mWorkingData;
    /**
     * -1 means no id came with the intent; getSiteId then falls back to the working data's id.
     */
    private long mSiteId = -1;
    private boolean mDoShareOnly = false;
    private boolean mDisableSwitchEvent = false;

    public static void start(Context context) {
        start(context, -1, false);
    }

    public static void start(Context context, long siteId, boolean doShareOnly) {
        start(context, siteId, doShareOnly, false);
    }

    public static void start(Context context, long siteId, boolean doShareOnly, boolean disableSwitchEvent) {
        Intent intent = new Intent(context, SitePublishActivity.class);
        if (siteId >= 0) {
            intent.putExtra(EXTRA_SITE_ID, siteId);
            intent.putExtra(EXTRA_DO_SHARE_ONLY, doShareOnly);
            intent.putExtra(EXTRA_DISABLE_SWITCH_EVENT, disableSwitchEvent);
        }
        // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // When launched with the Weibo SDK request action, the intent is handed to ShareHelper
            // and the activity finishes before any layout is set, so no view field is initialised
            // in that instance.
            if (SinaWeiboMethod.ACTION_SDK_REQ_ACTIVITY.equals(action)) {
                ShareHelper.handleNewIntent(intent);
                finish();
                return;
            } else {
                mSiteId = intent.getLongExtra(EXTRA_SITE_ID, -1);
                mDoShareOnly = intent.getBooleanExtra(EXTRA_DO_SHARE_ONLY, false);
                mDisableSwitchEvent = intent.getBooleanExtra(EXTRA_DISABLE_SWITCH_EVENT, false);
            }
        }
        setContentView(R.layout.act_site_publish);
        mImageLoader = VolleyHelper.getInstance().getImageLoader();
        mDataManager = DataManager.getInstance();
        mWorkingData = SiteWorkingData.getInstance();

        setLeftButtonImageResource(R.drawable.ic_back_dark);
        setTitleBarBackgroundColor(Color.TRANSPARENT);
        setTitleBarDividerVisible(false);
        setOnClickTitleBarListener(this);

        mLayoutRoot = findViewById(R.id.layout_root);
        mLayoutRoot.setOnClickListener(this);

        mNameCount = (TextView) findViewById(R.id.site_name_len_count);
        mDescCount = (TextView) findViewById(R.id.site_desclen_count);

        View siteImage = findViewById(R.id.site_image);
        siteImage.setOnClickListener(this);
        mShareImageRemote = (NetworkImageView) findViewById(R.id.site_image_remote);
        mShareImageLocal = (ImageView) findViewById(R.id.site_image_local);
        ViewUtils.attachTouchEffect(siteImage, mShareImageRemote, mShareImageLocal);

        mSiteDescEdit = (EditText) findViewById(R.id.site_desc);
        mSiteDescEdit.addTextChangedListener(new DescChangedListener());
        // Caps the description at 100 characters, the same maximum shown by updateDescLengthCount.
        mSiteDescEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });

        mNameEdit = (EditText) findViewById(R.id.site_name_edit);
        mNameEdit.addTextChangedListener(new NameChangedListener());
        // Caps the name at 50 characters, matching the maximum in updateNameLengthCount.
        mNameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });

        ImageView weiboView = ViewHolder.get(mLayoutRoot, R.id.btn_share_by_weibo);
        // Each share button gets a touch listener for the pressed colour and a click listener that
        // toggles the selection.
        weiboView.setOnTouchListener(this);
        weiboView.setOnClickListener(this);

        ImageView wechatView = ViewHolder.get(mLayoutRoot, R.id.btn_share_by_tencent_wechat);
        wechatView.setOnTouchListener(this);
        wechatView.setOnClickListener(this);

        ImageView wechatMoView = ViewHolder.get(mLayoutRoot, R.id.btn_share_by_tencent_wechat_moments);
        wechatMoView.setOnTouchListener(this);
        wechatMoView.setOnClickListener(this);

        ImageView qqView = ViewHolder.get(mLayoutRoot, R.id.btn_share_by_tencent_qq);
        qqView.setOnTouchListener(this);
        qqView.setOnClickListener(this);

        ImageView copyLinkView = ViewHolder.get(mLayoutRoot, R.id.btn_copy_link);
        copyLinkView.setOnTouchListener(this);
        copyLinkView.setOnClickListener(this);

        ImageView showQrCodeView = ViewHolder.get(mLayoutRoot, R.id.btn_show_qr_code);
        showQrCodeView.setOnTouchListener(this);
        showQrCodeView.setOnClickListener(this);

        TextView publishBtn = ViewHolder.get(mLayoutRoot, R.id.btn_publish);
        publishBtn.setOnClickListener(this);

        if (doShareOnly()) {
            // If only share, set publish button text
            publishBtn.setText(R.string.btn_share);
        }

        // Must run after the edit and image views are found, since it fills them.
        initSiteNameAndThumb();

        // Created after the listeners are set; no touch can be dispatched before onCreate returns,
        // so onTouch never sees a null runnable.
        mSetViewRunnable = new SetViewUnselectedRunnable();
    }

    @Override
    protected String getPageName() {
        return UIConstants.Page.PUBLISH;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A share SDK response delivered as a new intent; when ShareHelper reports it handled it,
        // the user is sent back to the main page.
        boolean ret = ShareHelper.handleNewIntent(intent);
        if (ret) {
            EventBus.getDefault().post(new ReturnToMainEvent());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE: {
                onActivityPickImageResult(resultCode, data);
            }
            break;
            default: {
                // Share SDKs that reply through activity results are handled here, with the same
                // return to main on success.
                boolean ret = ShareHelper.handleActivityResult(requestCode, resultCode, data);
                if (ret) {
                    EventBus.getDefault().post(new ReturnToMainEvent());
                }
            }
            break;
        }
    }

    public void onEventMainThread(@SuppressWarnings("unused") ReturnToMainEvent event) {
        finish();
    }

    @Override
    public void onTitleLeftButtonClicked() {
        finish();
    }

    @Override
    public void onTitleRightButtonClicked() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (mCurrentSelectedViewId != id) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    setViewSelected(id, true);
                }
                break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL: {
                    mSetViewRunnable.setViewId(id);
                    mHandler.post(mSetViewRunnable);
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.site_image: {
                onClickSiteImage();
            }
            break;
            case R.id.btn_publish: {
                if (doShareOnly()) {
                    onClickShareButton();
                } else {
                    onClickPublishButton();
                }
            }
            break;
            case R.id.layout_root: {
                hideIME();
            }
            break;
            default: {
                // Toggles the choice: tapping the chosen button clears it; tapping another reverts
                // the old one first. Example: Weibo chosen, tap QQ, then Weibo gets the plain
                // background, QQ turns blue and mCurrentSelectedViewId becomes the QQ id.
                if (mCurrentSelectedViewId == id) {
                    setViewSelected(mCurrentSelectedViewId, false);
                    mCurrentSelectedViewId = -1;
                } else {
                    // Resource ids are positive, so -1 means nothing to revert.
                    if (mCurrentSelectedViewId >= 0) {
                        setViewSelected(mCurrentSelectedViewId, false);
                    }
                    setViewSelected(id, true);
                    mCurrentSelectedViewId = id;
                }
            }
            break;
        }
    }

    /**
     * Shows "current of max" with 50 as the maximum; at zero the label goes INVISIBLE, which keeps
     * its layout space.
     */
    private void updateNameLengthCount(int currentLength) {
        if (currentLength > 0) {
            final String countText = getString(R.string.site_publish_name_length_count, currentLength, 50);
            mNameCount.setText(countText);
            mNameCount.setVisibility(View.VISIBLE);
        } else {
            mNameCount.setVisibility(View.INVISIBLE);
        }
    }

    private void updateDescLengthCount(int currentLength) {
        if (currentLength > 0) {
            // Reuses the name count format string, with 100 as the maximum.
            final String countText = getString(R.string.site_publish_name_length_count, currentLength, 100);
            mDescCount.setText(countText);
            mDescCount.setVisibility(View.VISIBLE);
        } else {
            mDescCount.setVisibility(View.INVISIBLE);
        }
    }

    private void setViewSelected(int id, boolean selected) {
        // Looks the button up by id under mLayoutRoot; an id not found there is ignored.
        ImageView view = ViewHolder.get(mLayoutRoot, id);
        if (view != null) {
            if (!selected) {
                // Revert to unselected
                if (id == R.id.btn_copy_link) {
                    view.setImageResource(R.drawable.ic_share_link);
                }
                view.setBackgroundResource(R.drawable.site_publish_share_by_button_bg);
            } else {
                switch (id) {
                    case R.id.btn_share_by_weibo: {
                        view.setBackgroundResource(R.drawable.site_publish_share_by_button_red_bg);
                    }
                    break;
                    case R.id.btn_share_by_tencent_wechat: {
                        view.setBackgroundResource(R.drawable.site_publish_share_by_button_green_bg);
                    }
                    break;
                    case R.id.btn_share_by_tencent_wechat_moments: {
                        view.setBackgroundResource(R.drawable.site_publish_share_by_button_green_bg);
                    }
                    break;
                    case R.id.btn_share_by_tencent_qq: {
                        view.setBackgroundResource(R.drawable.site_publish_share_by_button_blue_bg);
                    }
                    break;
                    case R.id.btn_copy_link: {
                        view.setImageResource(R.drawable.ic_share_link_focused);
                        view.setBackgroundResource(R.drawable.site_publish_share_by_button_white_bg);
                    }
                    break;
                    case R.id.btn_show_qr_code: {
                        view.setBackgroundResource(R.drawable.site_publish_share_by_button_black_bg);
                    }
                    break;
                }
            }
        }
    }

    private void onActivityPickImageResult(int resultCode, Intent data) {
        SinaLog.d("onActivityPickImageResult: %d", resultCode);
        // A cancelled pick or missing extras leave the current thumbnail untouched.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String url = data.getStringExtra(ImagePickerActivity.RET_EXTRA_IMAGE_URL);
            String localPath = data.getStringExtra(ImagePickerActivity.RET_EXTRA_IMAGE_LOCAL_PATH);
            SinaLog.d("New image url <%s>, path <%s>", url, localPath);
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(localPath)) {
                mNewThumbnailUrl = url;
                mNewThumbnailLocalPath = localPath;
                loadThumbnail(localPath);
            }
        }
    }

    private void onClickSiteImage() {
        // The picked image comes back through onActivityResult under REQUEST_CODE_PICK_IMAGE.
        ImagePickerActivity.startForResult(this, REQUEST_CODE_PICK_IMAGE, 150, 150, true);
    }

    private void onClickShareButton() {
        // Share-only flow: checks thumbnail, then name, then channel, showing a toast at the first
        // that is missing. When the name or thumbnail changed it publishes first, and
        // onSitePublished then shares anyway; otherwise it shares straight away.
        if (mHasUploadedThumb || (mNewThumbnailLocalPath != null)) {
            // There is thumbnail
            String name = getSiteName();
            if (!TextUtils.isEmpty(name)) {
                // Already input site name
                if (!isShareMethodSelected()) {
                    // Not select share method, should select.
                    ToastHelper.showToast(R.string.site_publish_toast_msg_select_share_method);
                } else {
                    // Share method has selected, check if there is anything changed
                    if (isSiteNameChanged() || isSiteThumbChanged()) {
                        onClickPublishButton();
                    } else {
                        doShare();
                    }
                }
            } else {
                ToastHelper.showToast(R.string.site_publish_toast_msg_input_site_name);
            }
        } else {
            ToastHelper.showToast(R.string.site_publish_toast_msg_input_site_thumb);
        }
    }

    private void onClickPublishButton() {
        // A thumbnail counts as present if the site already had one or a new one was picked.
        if (mHasUploadedThumb || (mNewThumbnailLocalPath != null)) {
            // There is thumbnail
            String name = getSiteName();
            if (!TextUtils.isEmpty(name)) {
                // Already input site name
                String desc = mSiteDescEdit.getText().toString();
                // An empty description is replaced by a fixed default text before sending.
                if (TextUtils.isEmpty(desc)) {
                    desc = "戳我，带给你不一样的世界...";
                }
                final long siteId = getSiteId();
                // The request is only sent for a positive site id; otherwise the click does
                // nothing.
                if (siteId > 0) {
                    WaitingDialogFragment.show(getSupportFragmentManager());
                    // The message is obtained from mHandler so DataManager's reply is delivered to
                    // handleMessage with the result in arg1.
                    Message message = mHandler.obtainMessage(MSG_SITE_PUBLISHED);
                    mDataManager.releaseSiteUpdateNameAndThumbAndDesc(siteId, name,
                            mNewThumbnailUrl == null ? mSiteThumbUrl : mNewThumbnailUrl, desc, message);
                }
            } else {
                ToastHelper.showToast(R.string.site_publish_toast_msg_input_site_name);
            }
        } else {
            ToastHelper.showToast(R.string.site_publish_toast_msg_input_site_thumb);
        }
    }

    private void onSitePublished(int result) {
        // Closes the waiting dialog shown by onClickPublishButton, on failure as well as on
        // success.
        WaitingDialogFragment.close();
        if (result != DataManager.OPERATION_SUCCEEDED) {
            ToastHelper.showToast(R.string.toast_msg_publish_failed);
        } else {
            // Unless the caller disabled it, a successful publish asks the sites list to switch to
            // its released folder before sharing.
            if (!mDisableSwitchEvent) {
                SwitchSitesFolderEvent event = new SwitchSitesFolderEvent();
                event.setSwitchToRelease();
                EventBus.getDefault().post(event);
            }
            doShare();
        }
    }

    private void hideIME() {
        DeviceUtils.hideIME(this, mNameEdit);
    }

    private boolean doShareOnly() {
        return mDoShareOnly;
    }

    private boolean isShareMethodSelected() {
        boolean result;
        // Only the share buttons count; the image, publish button and layout root are handled in
        // their own onClick branches and never stored in mCurrentSelectedViewId.
        switch (mCurrentSelectedViewId) {
            case R.id.btn_share_by_weibo:
            case R.id.btn_share_by_tencent_wechat:
            case R.id.btn_share_by_tencent_wechat_moments:
            case R.id.btn_share_by_tencent_qq:
            case R.id.btn_copy_link:
            case R.id.btn_show_qr_code:
                result = true;
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    private void initSiteNameAndThumb() {
        int nameLengthCount = 0, descLengthCount = 0;
        // With a site id, the query is expected to return name, thumbnail and description in that
        // order; a null or shorter result leaves all three null and the form empty.
        if (mSiteId >= 0) {
            // Site id given by the caller
            String[] siteNameAndThumb = QueryHelper.getUserSiteNameAndThumb(getContentResolver(), mSiteId);
            if ((siteNameAndThumb != null) && (siteNameAndThumb.length >= 3)) {
                // Successfully got site name and thumb
                mSiteName = siteNameAndThumb[0];
                mSiteThumbUrl = siteNameAndThumb[1];
                mSiteDesc = siteNameAndThumb[2];
                // Any non-null thumbnail from the query marks the site as having one.
                if (mSiteThumbUrl != null) {
                    // This site already has thumb uploaded, mark it
                    mHasUploadedThumb = true;
                    // Check if it is an url
                    if (!TextUtils.equals("", mSiteThumbUrl) && !mSiteThumbUrl.startsWith("http://")
                            && !mSiteThumbUrl.startsWith("https://")) {
                        // Maybe it is a relation URL, should convert to full
                        // URL
                        mSiteThumbUrl = "http://z.example" + mSiteThumbUrl;
                        // Set it to null so the default image is loaded
                        mSiteThumbUrl = null;
                    }
                } else {
                    // This site hasn't uploaded thumb, check if there is cached value
                    mSiteName = mWorkingData.getName();
                    mSiteThumbUrl = mWorkingData.getThumb();
                    mSiteDesc = mWorkingData.getDesc();
                    if (!TextUtils.equals("", mSiteThumbUrl) && (mSiteThumbUrl != null)) {
                        if (!mSiteThumbUrl.startsWith("http://") && !mSiteThumbUrl.startsWith("https://")) {
                            // Maybe it is a relation URL, should convert to full URL
                            mSiteThumbUrl = "http://z.example" + mSiteThumbUrl;
                            // Set it to null so the default image is loaded
                            mSiteThumbUrl = null;
                        }
                    }
                    if ((mSiteThumbUrl != null) && !TextUtils.equals("", mSiteThumbUrl)) {
                        mHasUploadedThumb = true;
                    }
                }
            }
        } else {
            // Without a site id the form is filled purely from the working data.
            mSiteName = mWorkingData.getName();
            mSiteThumbUrl = mWorkingData.getThumb();
            mSiteDesc = mWorkingData.getDesc();
            if ((mSiteThumbUrl != null) && !TextUtils.equals("", mSiteThumbUrl)) {
                mHasUploadedThumb = true;
            }
        }

        if (!TextUtils.isEmpty(mSiteName)) {
            nameLengthCount = mSiteName.length();
            // append leaves the cursor at the end and triggers the text watcher; the explicit
            // count updates below also cover fields left empty.
            mNameEdit.append(mSiteName);
        }

        if (!TextUtils.isEmpty(mSiteDesc)) {
            descLengthCount = mSiteDesc.length();
            mSiteDescEdit.append(mSiteDesc);
        }

        // Returns the cached default thumbnail if present, or starts an asynchronous load of the
        // asset that fills the local view later.
        Bitmap defaultThumb = loadThumbnail(true);
        // Show the remote thumb if there is an url, otherwise the local
        // default image
        if (!TextUtils.isEmpty(mSiteThumbUrl)) {
            // With a URL the remote view is loaded through Volley and the local view is hidden;
            // otherwise the local view shows the default image.
            mShareImageRemote.setImageUrl(mSiteThumbUrl, mImageLoader);
            mShareImageLocal.setVisibility(View.GONE);
        } else {
            mShareImageRemote.setVisibility(View.GONE);
            if (defaultThumb != null) {
                mShareImageLocal.setImageBitmap(defaultThumb);
            }
        }

        updateNameLengthCount(nameLengthCount);
        updateDescLengthCount(descLengthCount);
    }

    private boolean isSiteNameChanged() {
        String name = getSiteName();
        // Compares the current edit text with the name loaded at start.
        return !TextUtils.equals(mSiteName, name);
    }

    private boolean isSiteThumbChanged() {
        // Any successful pick counts as a change, even if the same image was chosen again.
        return !TextUtils.isEmpty(mNewThumbnailUrl);
    }

    private long getSiteId() {
        // An id passed by the caller wins; otherwise the working data's id is used.
        return (mSiteId >= 0) ? mSiteId : mWorkingData.getSiteId();
    }

    private String getSiteName() {
        return mNameEdit.getText().toString();
    }
    
    private String getSiteDescription() {
        // Same fixed default text as in onClickPublishButton when the field is empty.
        String desc = mSiteDescEdit.getText().toString();
        if (TextUtils.isEmpty(desc)) {
            desc = "戳我，带给你不一样的世界...";
        }
        return desc;
    }

    private String getSiteWeiboDescription() {
        String nickName = LoginManager.getInstance().getAccountName();
        String siteName = getSiteName();
        String siteUrl = getSiteUrl();
        // Fills the Weibo text format with the account name, the site name and the site address,
        // in that order.
        return getString(R.string.share_weibo_description, nickName, siteName, siteUrl);
    }

    private String getSiteUrl() {
        return ApiHelper.getSiteAddressBySiteId(getSiteId());
    }

    private void doShare() {
        // Runs the action for the chosen button. With none chosen in publish mode it reports
        // success and returns to main; in share-only mode onClickShareButton requires a choice
        // first, so that branch does nothing there.
        switch (mCurrentSelectedViewId) {
            case R.id.btn_share_by_weibo: {
                doShareByWeibo();
            }
            break;
            case R.id.btn_share_by_tencent_wechat: {
                doShareByTencentWechat();
            }
            break;
            case R.id.btn_share_by_tencent_wechat_moments: {
                doShareByTencentWechatMoments();
            }
            break;
            case R.id.btn_share_by_tencent_qq: {
                doShareByTencentQQ();
            }
            break;
            case R.id.btn_copy_link: {
                copyToClipboard();
            }
            break;
            case R.id.btn_show_qr_code: {
                showQrCode();
            }
            break;
            default: {
                if (!doShareOnly()) {
                    MobclickAgent.onEvent(this, UMengCustomEvent.NUM_PUBLISH_NONE);
                    // Not do share only operation, just finish this page,
                    // and go back to home page
                    ToastHelper.showToast(R.string.toast_msg_publish_succeeded);
                    EventBus.getDefault().post(new ReturnToMainEvent());
                }
            }
            break;
        }
    }

    private void copyToClipboard() {
        MobclickAgent.onEvent(this, UMengCustomEvent.NUM_PUBLISH_LINKADRESS);
        final long siteId = getSiteId();
        // Copies only for a positive site id, then returns to the main page.
        if (siteId > 0) {
            String url = ApiHelper.getSiteAddressBySiteId(siteId);
            DeviceUtils.addStringToClipBoard("PageBuilder", url);
            ToastHelper.showToast(R.string.site_publish_toast_msg_site_url_copied_to_clipboard);

            // Go back to home
            EventBus.getDefault().post(new ReturnToMainEvent());
        }
    }

    private void showQrCode() {
        MobclickAgent.onEvent(this, UMengCustomEvent.NUM_PUBLISH_QRCODE);
        final long siteId = getSiteId();
        // Opens the QR code page and finishes this one with no transition animation.
        if (siteId > 0) {
            SiteQRCodeActivity.start(this, siteId);
            // Close this page after starting the QR code page
            finish();
            overridePendingTransition(0, 0);
        }
    }

    private void doShareByWeibo() {
        SinaLog.d("share by weibo");
        MobclickAgent.onEvent(this, UMengCustomEvent.SNSSHARE);
        MobclickAgent.onEvent(this, UMengCustomEvent.NUM_PUBLISH_WEIBO);
        // Unlike the WeChat paths it does not post ReturnToMainEvent here; the return happens when
        // the SDK reply reaches onNewIntent or onActivityResult.
        ShareHelper.sendMessageByWeibo(this, getThumbnailFromUI(), getSiteName(), getSiteWeiboDescription(),
                getSiteUrl());
    }

    private void doShareByTencentWechat() {
        SinaLog.d("share by tencent wechat");
        MobclickAgent.onEvent(this, UMengCustomEvent.SNSSHARE);
        MobclickAgent.onEvent(this, UMengCustomEvent.NUM_PUBLISH_WECHAT);
        ShareHelper.sendMessageByWechat(this, getThumbnailFromUI(), getSiteName(), getSiteDescription(), getSiteUrl());
        EventBus.getDefault().post(new ReturnToMainEvent());
    }

    private void doShareByTencentWechatMoments() {
        SinaLog.d("share by tencent wechat moments");
        MobclickAgent.onEvent(this, UMengCustomEvent.SNSSHARE);
        MobclickAgent.onEvent(this, UMengCustomEvent.NUM_PUBLISH_MOMENTS);
        ShareHelper.sendMessageByWechatMoments(this, getThumbnailFromUI(), getSiteName(), getSiteDescription(),
                getSiteUrl());
        EventBus.getDefault().post(new ReturnToMainEvent());
    }

    private void doShareByTencentQQ() {
        SinaLog.d("share by tencent qq");
        MobclickAgent.onEvent(this, UMengCustomEvent.SNSSHARE);
        MobclickAgent.onEvent(this, UMengCustomEvent.NUM_PUBLISH_QQ);
        String logoUrl;
        // QQ takes a logo URL, not a bitmap: the stored thumbnail if the remote view is showing,
        // else the newly picked image's URL, else the service's default logo URL.
        if (mShareImageRemote.getVisibility() == View.VISIBLE) {
            logoUrl = mSiteThumbUrl;
        } else if (!TextUtils.isEmpty(mNewThumbnailUrl)) {
            logoUrl = mNewThumbnailUrl;
        } else {
            logoUrl = ApiHelper.getDefaultShareLogoUrl();
        }
        ShareHelper.sendMessageByTencentQQ(this, logoUrl, getSiteName(), getSiteDescription(), getSiteUrl());
    }

    private Bitmap getThumbnailFromUI() {
        Bitmap bitmap;
        Drawable drawable;
        // Shares whatever image is on screen; ThumbnailLoadTask hides the remote view after a
        // pick, so the picked image wins.
        if (mShareImageRemote.getVisibility() == View.VISIBLE) {
            drawable = mShareImageRemote.getDrawable();
        } else {
            drawable = mShareImageLocal.getDrawable();
        }

        // A null or non-bitmap drawable, for example a remote image still loading, falls back to
        // the cached default, which can itself be null if it has not been decoded yet.
        if ((drawable != null) && BitmapDrawable.class.isInstance(drawable)) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Maybe it is default image before load finished
            bitmap = loadThumbnail(false);
        }
        return bitmap;
    }

    private void loadThumbnail(String path) {
        // Decodes the picked file off the UI thread; onPostExecute then swaps it into the local
        // view.
        AsyncTaskExecutors.AsyncTaskExecutor executor = AsyncTaskExecutors.createThreadPoolExecutor();
        ThumbnailLoadTask task = new ThumbnailLoadTask(path);
        executor.submit(0, task);
    }

    private Bitmap loadThumbnail(boolean onSwitchThread) {
        // Reads only the cache; the asset is decoded asynchronously when asked to and missing, so
        // the first call can return null.
        Bitmap bitmap = VolleyHelper.getInstance().getBitmapCache().getBitmap(THUMBNAIL_PATH);
        if ((bitmap == null) && onSwitchThread) {
            AsyncTaskExecutors.AsyncTaskExecutor executor = AsyncTaskExecutors.createThreadPoolExecutor();
            ThumbnailLoadTask task = new ThumbnailLoadTask();
            executor.submit(0, task);
        }
        return bitmap;
    }

    /**
     * One instance is reused for every release; setViewId overwrites the target, so only the
     * latest released button is reverted.
     */
    class SetViewUnselectedRunnable implements Runnable {

        int mViewId = -1;

        public void setViewId(int id) {
            mViewId = id;
        }

        @Override
        public void run() {
            // Checked when the runnable runs, so a button that the click has made the selection
            // keeps its colour.
            if (mViewId != mCurrentSelectedViewId) {
                setViewSelected(mViewId, false);
            }
        }

    }

    class NameChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the name count label in step with every edit.
            updateNameLengthCount(s.toString().length());
        }

    }

    class DescChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the description count label in step with every edit.
            updateDescLengthCount(s.toString().length());
        }

    }

    /**
     * With no path it decodes the default thumbnail asset; with a path it decodes that image file.
     */
    class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private final String mPath;

        public ThumbnailLoadTask() {
            mPath = null;
        }

        public ThumbnailLoadTask(String path) {
            mPath = path;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            InputStream inputs = null;

            try {
                if (TextUtils.isEmpty(mPath)) {
                    inputs = getAssets().open(THUMBNAIL_PATH);
                } else {
                    File file = new File(mPath);
                    inputs = new FileInputStream(file);
                }
                // decodeStream yields null for data it cannot decode; an IOException is logged and
                // also gives null.
                bitmap = BitmapFactory.decodeStream(inputs);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether the decode worked or not.
                if (inputs != null) {
                    try {
                        inputs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            super.onPostExecute(result);
            // A null result leaves the views as they were.
            if (result != null) {
                if (TextUtils.isEmpty(mPath)) {
                    // The default image is cached for later calls, but shown only if no remote
                    // thumbnail URL is set.
                    VolleyHelper.getInstance().getBitmapCache().putBitmap(THUMBNAIL_PATH, result);
                    if (TextUtils.isEmpty(mSiteThumbUrl)) {
                        mShareImageLocal.setImageBitmap(result);
                    }
                } else {
                    // A picked image cancels any remote request and hides the remote view;
                    // getThumbnailFromUI and doShareByTencentQQ rely on this visibility switch.
                    mShareImageRemote.setImageUrl(null, mImageLoader);
                    mShareImageRemote.setVisibility(View.GONE);
                    mShareImageLocal.setImageBitmap(result);
                    mShareImageLocal.setVisibility(View.VISIBLE);
                }
            }
        }

    }

}
