/*
 * Hosts a custom web view that loads the URL from the launching intent and keeps any non-empty
 * navigation inside the same view by loading it itself. The view is built in code and added to a
 * layout container, and follows the activity lifecycle: resumed, paused, then detached and
 * destroyed. A shared blur helper works across pause and resume: capScreenShot records a time,
 * onPause builds a blurred screenshot of the root if the helper says that time requires one,
 * onResume clears it and onDestroy recycles it. Long pressing an inline base64 JPEG image offers
 * to save it to external storage. Subclasses swap the layout and reuse the browser and URL
 * accessors.
 */
package com.sina.pas.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.sina.pas.common.BlurHelper;
import com.sina.pas.common.DeviceUtils;
import com.sina.pas.common.ImageUtils;
import com.sina.pas.common.MD5;
import com.sina.pas.common.SinaLog;
import com.sina.pas.common.util.ViewUtils;
import com.sina.pas.event.ReturnToMainEvent;
import com.sina.pas.ui.browser.SinaZWebView;
import com.sina.pas.ui.view.TitleBar;
import com.sina.z.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class SinaZBrowserActivity extends BaseActivity
        implements TitleBar.OnClickListener, View.OnClickListener, View.OnLongClickListener,
        SinaZWebView.OnOverrideUrlLoadingListener, DecisionDialogFragment.OnClickButtonListener {
    private View mRoot;
    private ImageView mBlurredScreenshotView;
    private FrameLayout mBrowserContainer;
    private SinaZWebView mBrowser;

    /**
     * Current URL, first taken from the intent data and then replaced on each overridden
     * navigation.
     */
    private String mUrl;

    /**
     * Payload of the last long-pressed image, kept until the dialog's positive button is tapped.
     */
    private String imageBase64Data;

    /**
     * Zero until capScreenShot is called; handed to the blur helper on each pause to decide
     * whether a screenshot is needed.
     */
    private long mScreenshotRequiredTime = 0;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, SinaZBrowserActivity.class);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from an overridable method, so a subclass layout must still provide the
        // root, blurred_screenshot, browser_container and leftBtn ids used below.
        setContentView(getContentViewResource());

        mRoot = findViewById(R.id.root);

        mBlurredScreenshotView = (ImageView) findViewById(R.id.blurred_screenshot);

        mBrowserContainer = (FrameLayout) findViewById(R.id.browser_container);

        initTitleBar();
        // The browser must exist before the long-click listener is attached and before the URL is
        // opened.
        initBrowser();
        mBrowser.setOnLongClickListener(this);

        // The URL must be extracted before openUrl reads it through getUrl.
        extractUrl(getIntent());
        openUrl(getUrl());
    }

    protected int getContentViewResource() {
        return R.layout.act_browser;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();

        // The web view is only paused and resumed on devices the helper reports as Honeycomb
        // compatible.
        if (DeviceUtils.compatibleWithHoneycomb()) {
            mBrowser.onResume();
        }

        BlurHelper blurHelper = BlurHelper.getInstance();

        blurHelper.clearScreenShot(mBlurredScreenshotView);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        super.onPause();

        if (DeviceUtils.compatibleWithHoneycomb()) {
            mBrowser.onPause();
        }

        BlurHelper blurHelper = BlurHelper.getInstance();

        if (blurHelper.isScreenShotRequired(mScreenshotRequiredTime)) {
            blurHelper.setupBlurredScreenShot(mRoot, mBlurredScreenshotView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The web view is detached from its container before being destroyed.
        mBrowserContainer.removeView(mBrowser);
        mBrowser.onDestroy();

        BlurHelper blurHelper = BlurHelper.getInstance();

        blurHelper.recycleScreenShot(mBlurredScreenshotView);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftBtn:
                onTitleLeftButtonClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTitleLeftButtonClicked() {
        onBackPressed();
    }

    @Override
    public void onTitleRightButtonClicked() {
    }

    @Override
    protected String getPageName() {
        return UIConstants.Page.BROWSER;
    }

    /**
     * Closes this screen when a ReturnToMainEvent is delivered on the main thread.
     */
    public void onEventMainThread(ReturnToMainEvent event) {
        finish();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true reports the URL as handled here; an empty URL returns false and leaves
        // loading to the web view.
        boolean hasNewUrl = false;
        if (!TextUtils.isEmpty(url)) {
            mUrl = url;
            openUrl(getUrl());
            hasNewUrl = true;
        }
        return hasNewUrl;
    }

    protected void initTitleBar() {
        View leftButton = findViewById(R.id.leftBtn);
        leftButton.setOnClickListener(this);
        ViewUtils.attachTouchEffect(leftButton);
    }

    private void initBrowser() {
        mBrowser = new SinaZWebView(this);
        mBrowser.setOnOverrideUrlLoadingListener(this);
        // Both -1 values are MATCH_PARENT, so the browser fills its container.
        mBrowserContainer.addView(mBrowser, -1, -1);
    }

    protected SinaZWebView getBrowser() {
        return mBrowser;
    }

    private void extractUrl(Intent intent) {
        if (intent != null) {
            mUrl = intent.getDataString();
        }
    }

    protected String getUrl() {
        return mUrl;
    }

    private void openUrl(String url) {
        SinaLog.d("Open url: %s", url);
        mBrowser.loadUrl(url);
    }

    /**
     * Takes no screenshot itself; it only stamps the time that the next onPause passes to the blur
     * helper.
     */
    protected void capScreenShot() {
        mScreenshotRequiredTime = System.currentTimeMillis();
    }

    @Override
    public boolean onLongClick(View view) {
        WebView webView = (WebView) view;
        final WebView.HitTestResult result = webView.getHitTestResult();
        int type = result.getType();
        String extra = result.getExtra();
        String imageUrlPrefix = "data:image/jpeg;base64,";
        int imageUrlPrefixLength = imageUrlPrefix.length();
        // Only a hit-test extra that is a data URL starting with the exact JPEG base64 prefix
        // qualifies: "data:image/jpeg;base64,QUJD" leaves "QUJD" as the payload, while a PNG data
        // URL or an http image URL opens no dialog.
        if (type == WebView.HitTestResult.IMAGE_TYPE && extra != null && extra.startsWith(imageUrlPrefix)) {
            imageBase64Data = extra.substring(imageUrlPrefixLength);
            DecisionDialogFragment.show(getSupportFragmentManager(), "保存图片", "保存图片到本地\u0082", "保存", "不保存\u0098", this, true);
        }
        // Every long press is consumed, including those that show no dialog.
        return true;

    }

    @Override
    public void onClickPositiveButton() {
        saveImageToAlbum(imageBase64Data);
    }

    @Override
    public void onClickNegativeButton() {
    }

    /////保存图片
    private void saveImageToAlbum(String base64data) {
        // The payload is decoded to a bitmap and re-encoded as PNG in memory before anything
        // touches the file system.
        Bitmap bmp = ImageUtils.base64ToBitmap(base64data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/picture");
        if (!dir.isFile())
            dir.mkdir();
        // The file name is the MD5 hex digest of the current date's string form, with a .png
        // suffix, inside the picture directory of external storage.
        File file = new File(dir, MD5.hexdigest((new Date()).toString()) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes, 0, bytes.length);
            out.flush();
            // A media-scanner broadcast for the new file lets gallery apps index it.
            Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intentBc.setData(uri);
            sendBroadcast(intentBc);
            Toast.makeText(this, "图片已成功保存到本地", Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
        }

    }

}
