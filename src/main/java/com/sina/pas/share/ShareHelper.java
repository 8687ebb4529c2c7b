/*
 * Static entry point for sharing to Weibo, WeChat, WeChat Moments and QQ. Each send call creates a
 * fresh share method from the factory, remembers it as the last one, and sends through it. Later
 * new-intent and activity-result callbacks are routed only to that remembered method. Any call
 * made before the first send, or after the factory returned null, returns false.
 */
package com.sina.pas.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

public class ShareHelper {

    public static final int THUMBNAIL_SIZE = 150;

    /**
     * Shared by all callers and overwritten by every send, so a response that arrives after a
     * newer share is handed to the newer method.
     */
    private static ShareMethodFactory.IShareMethod mLastShareMethod;

    public static boolean handleNewIntent(Intent intent) {
        return mLastShareMethod != null ? mLastShareMethod.handleResponseIntent(intent) : false;
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mLastShareMethod != null ? mLastShareMethod.handleActivityResult(requestCode, resultCode, data) : false;
    }

    public static boolean sendMessageByWeibo(Activity activity, Bitmap thumbnail, String text, String description, String url) {
        mLastShareMethod = ShareMethodFactory.createWeiboMethod();
        return mLastShareMethod != null ? mLastShareMethod.sendMessage(activity, thumbnail, text, description, url) : false;
    }

    public static boolean sendMessageByWechat(Activity activity, Bitmap thumbnail, String text, String description, String url) {
        mLastShareMethod = ShareMethodFactory.createTencentWechatMethod();
        return mLastShareMethod != null ? mLastShareMethod.sendMessage(activity, thumbnail, text, description, url) : false;
    }

    public static boolean sendMessageByWechatMoments(Activity activity, Bitmap thumbnail, String text, String description, String url) {
        mLastShareMethod = ShareMethodFactory.createTencentWechatMomentsMethod();
        return mLastShareMethod != null ? mLastShareMethod.sendMessage(activity, thumbnail, text, description, url) : false;
    }

    public static boolean sendMessageByTencentQQ(Activity activity, String thumbnailUrl, String text, String description, String url) {
        mLastShareMethod = ShareMethodFactory.createTencentQQMethod();
        return mLastShareMethod != null ? mLastShareMethod.sendMessage(activity, thumbnailUrl, text, description, url) : false;
    }
}
