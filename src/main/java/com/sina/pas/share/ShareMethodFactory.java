/*
 * Creates one share method per target, each bound to the application context rather than to a
 * caller's activity. WeChat and WeChat Moments use one class and differ only by a timeline flag.
 */
package com.sina.pas.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sina.pas.SinaZApplication;
import com.sina.pas.common.SinaLog;

public class ShareMethodFactory {
    /**
     * Each implementation supports only one of the two sendMessage forms, either the bitmap
     * thumbnail or the thumbnail URL, and returns false from the other.
     */
    public static interface IShareMethod {
        public boolean handleResponseIntent(Intent intent);

        public boolean handleActivityResult(int requestCode, int resultCode, Intent data);

        public boolean sendMessage(Activity activity, Bitmap thumbnail, String text, String description, String url);

        public boolean sendMessage(Activity activity, String thumbnailUrl, String text, String description, String url);
    }

    public static IShareMethod createWeiboMethod() {
        return new SinaWeiboMethod(SinaZApplication.getAppContext());
    }

    public static IShareMethod createTencentWechatMethod() {
        return new TencentWechatMethod(SinaZApplication.getAppContext(), false);
    }

    public static IShareMethod createTencentWechatMomentsMethod() {
        return new TencentWechatMethod(SinaZApplication.getAppContext(), true);
    }

    public static IShareMethod createTencentQQMethod() {
        TencentQQMethod method = null;
        // A failure while creating the QQ method is logged and becomes a null return, which
        // ShareHelper reports as false.
        try {
            method = new TencentQQMethod(SinaZApplication.getAppContext());
        } catch (Exception ex) {
            SinaLog.w("Error to create Tencent QQ method, msg: [%s] %s", ex.getClass().getName(), ex.getMessage());
        }
        return method;
    }
}
