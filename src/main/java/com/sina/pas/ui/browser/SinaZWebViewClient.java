/*
 * Customizes how the WebView handles navigation and requests. A URL with the app's custom scheme
 * opens an app-store detail page. A "tel:" URL opens the dialer. Any other navigation is decided
 * by an optional listener. Font requests that SinaZWebUtils recognizes are answered from bundled
 * assets instead of the network.
 */
package com.sina.pas.ui.browser;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

public class SinaZWebViewClient extends WebViewClient {

    interface OnOverrideUrlLoadingListener {

        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    private Context mContext;
    private OnOverrideUrlLoadingListener mOverrideListener;

    public SinaZWebViewClient(Context ctx) {
        mContext = ctx;
    }

    public void setOnOverrideUrlLoadingListener(OnOverrideUrlLoadingListener listener) {
        this.mOverrideListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // After the store is opened, the rewritten URL continues through the checks below, which
        // end at the listener or return false.
        if (url.startsWith("yeweiyang://")) {
            url = "http://app.qq.com/#id=detail&appid=YOUR_QQ_APP_ID";
            goToMarket(mContext, "com.sina.z");
        }
        if (url.startsWith("tel:")) {
            String num = url.substring(Math.max(url.lastIndexOf('/'), url.indexOf(':')) + 1, url.length());
            mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num)));
            // Returning true stops the WebView from loading the "tel:" URL itself.
            return true;
        }
        if (mOverrideListener != null) {
            return mOverrideListener.shouldOverrideUrlLoading(view, url);
        }
        // When no listener is set, the WebView loads the URL normally.
        return false;
    }

    /*
     * Opens the detail page of a package in the Tencent app store.
     */
    public void goToMarket(Context context, String packageName) {
        Uri marketUri = Uri.parse("market://details?id=" + packageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

        try {
            // The intent targets one fixed store activity; if that activity is not installed, the
            // exception is caught and only its stack trace is printed.
            marketIntent.setClassName("com.tencent.android.qqdownloader", "com.tencent.pangu.link.LinkProxyActivity");
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        // Only URLs that map to a known font are intercepted; all others return null and load
        // normally.
        String localPath = SinaZWebUtils.getLocalResourcePath(url);

        if (localPath != null) {
            AssetManager manager = mContext.getAssets();
            try {
                InputStream is = manager.open(localPath);
                String mime = "application/x-font-ttf";
                // The asset stream is handed to the WebView and is always served as a TTF font
                // type.
                return new WebResourceResponse(mime, "", is);
            } catch (IOException e) {
            }
        }

        return null;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

}
