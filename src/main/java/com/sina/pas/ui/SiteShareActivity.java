/*
 * Offers share targets for a site by id: onCreate reads the id, name and thumbnail URL from the
 * intent, wires every button and the root view to onClick, and starts fetching a thumbnail.
 * onClick builds the site address and passes it, with the name and the thumbnail held at that
 * moment, to ShareHelper; the QR button returns a result instead so the caller shows the code.
 * Replies from share targets arriving through onNewIntent or onActivityResult close the screen
 * when ShareHelper reports them handled.
 */
package com.sina.pas.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sina.pas.common.DeviceUtils;
import com.sina.pas.common.SinaLog;
import com.sina.pas.common.ToastHelper;
import com.sina.pas.http.ApiHelper;
import com.sina.pas.http.volley.VolleyHelper;
import com.sina.pas.share.ShareHelper;
import com.sina.pas.statistics.UMengCustomEvent;
import com.sina.z.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shares a site that isn't the user's: Weibo, WeChat, Moments, QQ, the link, or its QR code,
 * which the caller shows (result show_qr_code).
 */
public class SiteShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Boolean extra set to true in the OK result when the QR code was asked for.
     */
    public static final String RET_EXTRA_SHOW_QR_CODE = "show_qr_code";

    private static final String EXTRA_SITE_ID = "extra_site_id";
    private static final String EXTRA_SITE_NAME = "extra_site_name";
    private static final String EXTRA_SITE_THUMB_URL = "extra_site_thumb_url";

    private long mSiteId;
    private String mSiteName;
    private String mSiteThumbUrl;
    /**
     * Starts as the bundled logo and is replaced if the cover loads; onClick sends whatever it
     * holds at tap time.
     */
    private Bitmap mThumbnail;

    public static void startForResult(Activity activity, int requestCode, long siteId, String siteName,
            String siteThumbUrl) {
        Intent intent = new Intent(activity, SiteShareActivity.class);
        intent.putExtra(EXTRA_SITE_ID, siteId);
        intent.putExtra(EXTRA_SITE_NAME, siteName);
        intent.putExtra(EXTRA_SITE_THUMB_URL, siteThumbUrl);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getPageName() {
        return "site_share";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_site_share);
        MobclickAgent.onEvent(this, UMengCustomEvent.DISCPAGE_SITESHARE);

        mSiteId = getIntent().getLongExtra(EXTRA_SITE_ID, -1);
        mSiteName = getIntent().getStringExtra(EXTRA_SITE_NAME);
        mSiteThumbUrl = getIntent().getStringExtra(EXTRA_SITE_THUMB_URL);

        for (int id : new int[] {R.id.root, R.id.btn_share_by_weibo, R.id.btn_share_by_tencent_wechat,
                R.id.btn_share_by_tencent_wechat_moments, R.id.btn_share_by_tencent_qq, R.id.btn_copy_link,
                R.id.btn_show_qr_code}) {
            // All share buttons and the root share one listener; the view id picks the branch in
            // onClick.
            findViewById(id).setOnClickListener(this);
        }
        loadThumbnail();
    }

    /** The site's cover when it loads, else the bundled logo. */
    private void loadThumbnail() {
        // The fallback is set first so a share tapped before the network reply still has an image.
        mThumbnail = loadDefaultThumbnail();
        if (!TextUtils.isEmpty(mSiteThumbUrl)) {
            // Volley's ImageLoader may call onResponse at once with isImmediate true and a null
            // bitmap before the real reply; the null check keeps the fallback then.
            VolleyHelper.getInstance().getImageLoader().get(mSiteThumbUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        mThumbnail = response.getBitmap();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed load keeps the bundled logo.
                    SinaLog.w("Share thumbnail not loaded: %s", mSiteThumbUrl);
                }
            }, ShareHelper.THUMBNAIL_SIZE, ShareHelper.THUMBNAIL_SIZE);
        }
    }

    /**
     * Reads the asset at SitePublishActivity.THUMBNAIL_PATH, closing the stream in every case; a
     * read error gives null, so the thumbnail can end up null.
     */
    private Bitmap loadDefaultThumbnail() {
        try {
            InputStream in = getAssets().open(SitePublishActivity.THUMBNAIL_PATH);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private String getSiteName() {
        // An empty or missing name falls back to a localized placeholder.
        return TextUtils.isEmpty(mSiteName) ? getString(R.string.public_site_name_unknown) : mSiteName;
    }

    @Override
    public void onClick(View v) {
        // The address is rebuilt on each tap from the id read in onCreate.
        String url = ApiHelper.getSiteAddressBySiteId(mSiteId);
        String description = getSiteName();
        switch (v.getId()) {
            case R.id.btn_share_by_weibo:
                MobclickAgent.onEvent(this, UMengCustomEvent.SNSSHARE);
                // Weibo's text is the name, a space and the address, with the address also passed
                // on its own.
                ShareHelper.sendMessageByWeibo(this, mThumbnail, getSiteName(), description + " " + url, url);
                break;
            case R.id.btn_share_by_tencent_wechat:
                MobclickAgent.onEvent(this, UMengCustomEvent.SNSSHARE);
                // WeChat and Moments finish right after handing off; Weibo and QQ stay open until
                // ShareHelper reports their reply handled in onNewIntent or onActivityResult.
                ShareHelper.sendMessageByWechat(this, mThumbnail, getSiteName(), description, url);
                finish();
                break;
            case R.id.btn_share_by_tencent_wechat_moments:
                MobclickAgent.onEvent(this, UMengCustomEvent.SNSSHARE);
                ShareHelper.sendMessageByWechatMoments(this, mThumbnail, getSiteName(), description, url);
                finish();
                break;
            case R.id.btn_share_by_tencent_qq:
                MobclickAgent.onEvent(this, UMengCustomEvent.SNSSHARE);
                // QQ takes an image URL rather than a bitmap, so an empty cover URL falls back to
                // the default share logo's URL.
                ShareHelper.sendMessageByTencentQQ(this, TextUtils.isEmpty(mSiteThumbUrl)
                        ? ApiHelper.getDefaultShareLogoUrl() : mSiteThumbUrl, getSiteName(), description, url);
                break;
            case R.id.btn_copy_link:
                // The clip's label is a fixed string; the toast confirms the copy before the
                // screen closes.
                DeviceUtils.addStringToClipBoard("PageBuilder", url);
                ToastHelper.showToast(R.string.site_publish_toast_msg_site_url_copied_to_clipboard);
                finish();
                break;
            case R.id.btn_show_qr_code:
                // RESULT_OK with the flag lets the caller show the QR code after this screen
                // closes.
                setResult(RESULT_OK, new Intent().putExtra(RET_EXTRA_SHOW_QR_CODE, true));
                finish();
                break;
            default:
                // Reached from the root view, so a tap outside the buttons dismisses the screen.
                finish();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reply that comes back as a new intent is passed to ShareHelper, and the screen closes
        // only if it was handled there.
        if (ShareHelper.handleNewIntent(intent)) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replies that come back as activity results follow the same rule.
        if (ShareHelper.handleActivityResult(requestCode, resultCode, data)) {
            finish();
        }
    }
}
