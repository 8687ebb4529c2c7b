/*
 * Sets up a WebView for displaying pages. It enables JavaScript and autosizing, registers the
 * "app" script bridge, and installs its own view and chrome clients. A load that completes flows
 * from SinaZWebChromeClient into this view's onLoadFinished and then on to the listener set here.
 * URL overrides are forwarded directly to the view client. onDestroy detaches everything and
 * destroys the view, so the view must not be used after that call. injectCssFonts adds the bundled
 * font CSS to the current page.
 */
package com.sina.pas.ui.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sina.pas.common.DeviceUtils;
import com.sina.pas.common.SinaLog;

public class SinaZWebView extends WebView implements SinaZWebChromeClient.OnLoadFinishedListener {

    public interface OnOverrideUrlLoadingListener extends SinaZWebViewClient.OnOverrideUrlLoadingListener {
    }

    public interface OnLoadFinishedListener extends SinaZWebChromeClient.OnLoadFinishedListener {
    }

    private final SinaZWebViewClient mWebViewClient;
    private final SinaZWebChromeClient mWebChromeClient;

    public SinaZWebView(Context context) {
        super(context);

        // The clients are created in the constructor and stored as final fields, so the listener
        // setters can always reach them.
        mWebViewClient = new SinaZWebViewClient(getContext());
        setWebViewClient(mWebViewClient);

        mWebChromeClient = new SinaZWebChromeClient();
        // The view registers itself, so progress events reach onLoadFinished here before being
        // relayed.
        mWebChromeClient.setOnLoadFinishedListener(this);
        setWebChromeClient(mWebChromeClient);

        initWebSettings();
    }

    @SuppressLint("NewApi")
    private void initWebSettings() {
        WebSettings settings = getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        settings.setDefaultTextEncodingName("utf-8");

        if (DeviceUtils.compatibleWithJellyBeanMR1()) {
            // This lets media start without a tap, on devices where DeviceUtils reports the
            // required API level.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        SinaLog.i("Init JS callback.");
        // Page script reaches the bridge as window.app, because the registered name is JSOBJ_APP.
        addJavascriptInterface(new JavascriptObjectApp(), JSOBJ_APP);
    }

    public void setOnOverrideUrlLoadingListener(OnOverrideUrlLoadingListener listener) {
        mWebViewClient.setOnOverrideUrlLoadingListener(listener);
    }

    public void setOnLoadFinishedListener(OnLoadFinishedListener listener) {
        // Only the listener stored here is relayed; the chrome client's own listener stays this
        // view.
        mOnLoadFinishedListener = listener;
    }

    @SuppressLint("NewApi")
    public void onDestroy() {
        // Teardown order: stop the load, remove the bridge, clear the listeners and clients, then
        // destroy the view.
        stopLoading();

        if (DeviceUtils.compatibleWithHoneycomb()) {
            // The bridge is removed only when DeviceUtils.compatibleWithHoneycomb() is true.
            removeJavascriptInterface(JSOBJ_APP);
        }

        mWebViewClient.setOnOverrideUrlLoadingListener(null);
        setWebViewClient(null);

        mWebChromeClient.setOnLoadFinishedListener(null);
        setWebChromeClient(null);

        destroy();
    }

    @Override
    public void onLoadFinished(WebView view) {
        if (mOnLoadFinishedListener != null) {
            mOnLoadFinishedListener.onLoadFinished(view);
        }
    }

    // Injects the bundled font CSS into the page's <head> as a base64-encoded style block.
    void injectCssFonts() {
        // If the asset is empty or cannot be read, nothing is injected.
        String css = DeviceUtils.loadFileFromAssets(getResources(), CSS_FONTS_PATH);

        if (!TextUtils.isEmpty(css)) {
            // The CSS is base64-encoded so that its quotes and line breaks cannot break the
            // JavaScript string literal; window.atob decodes it in the page.
            String encoded = Base64.encodeToString(css.getBytes(), Base64.NO_WRAP);
            String jsFunc = String.format(JSFUNC_INJECT_CSS, encoded);
            loadUrl(jsFunc);
        }
    }

    private static final String CSS_FONTS_PATH = "fonts/fonts.css";
    private static final String JSOBJ_APP = "app";
    /**
     * The %s placeholder receives the base64 text, and the result runs as a javascript: URL that
     * appends a style element to the document head.
     */
    private static final String JSFUNC_INJECT_CSS = new StringBuilder().append("javascript:(function() {")
            .append("var parent = document.getElementsByTagName('head').item(0);")
            .append("var style = document.createElement('style');").append("style.type = 'text/css';")
            .append("style.innerHTML = window.atob('%s');").append("parent.appendChild(style)").append("})()")
            .toString();
    private OnLoadFinishedListener mOnLoadFinishedListener;
}
