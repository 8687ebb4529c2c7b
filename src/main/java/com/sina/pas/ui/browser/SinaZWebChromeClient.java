/*
 * Reports when a WebView's load progress reaches 100 to the listener that SinaZWebView registers.
 */
package com.sina.pas.ui.browser;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class SinaZWebChromeClient extends WebChromeClient {

    interface OnLoadFinishedListener {

        void onLoadFinished(WebView view);
    }

    private OnLoadFinishedListener mLoadFinishedListener;

    public void setOnLoadFinishedListener(OnLoadFinishedListener listener) {
        this.mLoadFinishedListener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The listener fires on each progress report of exactly 100, and nothing happens while no
        // listener is set.
        if (mLoadFinishedListener != null && newProgress == 100) {
            mLoadFinishedListener.onLoadFinished(view);
        }
    }

}
