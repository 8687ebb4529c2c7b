/*
 * Exposes methods that page script can call once an instance is registered on a WebView. Calls are
 * logged, and showToast also shows its text as a toast.
 */
package com.sina.pas.ui.browser;

import android.webkit.JavascriptInterface;

import com.sina.pas.common.SinaLog;
import com.sina.pas.common.ToastHelper;

public class JavascriptObjectApp {

    @JavascriptInterface
    public void showToast(String content) {
        SinaLog.i("[JS-SHOW-TOAST] %s", content);
        ToastHelper.showToast(content);
    }

    @JavascriptInterface
    public void log(String content) {
        SinaLog.i("[JS-LOG] %s", content);
    }

    @JavascriptInterface
    public boolean disableMusic() {
        SinaLog.i("[JS-DISABLE-MUSIC]");
        return true;
    }

}
