/*
 * Shares a web page link to WeChat, either to a chat or to Moments, depending on the flag given at
 * construction. sendMessage wraps the url in a webpage object, adds the title, the description and
 * an optional thumbnail, and sends through the application-wide WeChat API held by
 * SinaZApplication. The context argument is not kept. Both response hooks return false, so no
 * reply is handled here.
 */
package com.sina.pas.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sina.pas.SinaZApplication;
import com.sina.pas.common.ImageUtils;
import com.sina.pas.common.SinaLog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class TencentWechatMethod implements ShareMethodFactory.IShareMethod {

    private static final int THUMB_SIZE = 120;

    private boolean mWXSceneTimeline = false;

    public TencentWechatMethod(Context context, boolean isTimeline) {
        mWXSceneTimeline = isTimeline;
    }

    @Override
    public boolean handleResponseIntent(Intent intent) {
        return false;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean sendMessage(Activity activity, Bitmap thumbnail, String text, String description, String url) {
        SinaLog.d("Send message: %s", text);
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = getWebpageObject(url);
        message.title = text;
        message.description = description;
        if (thumbnail != null) {
            // The image helper converts the thumbnail to bytes only when one is given; a null
            // bitmap leaves thumbData unset.
            message.thumbData = ImageUtils.WeChatBitmapToByteArray(thumbnail);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = getTransaction("webpage");
        req.message = message;
        // The timeline flag picks the scene: true sends to Moments, false to a single chat.
        req.scene = mWXSceneTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        boolean ret = SinaZApplication.api.sendReq(req);
        SinaLog.d("Send result: " + ret);
        return ret;
    }

    @Override
    public boolean sendMessage(Activity activity, String thumbnailUrl, String text, String description, String url) {
        return false;
    }

    private WXWebpageObject getWebpageObject(String url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        return webpage;
    }

    /**
     * Puts the type in front of the current milliseconds; for example, "webpage" at time 1234
     * gives "webpage1234". A null type gives the time alone.
     */
    private static String getTransaction(final String type) {
        final String time = String.valueOf(System.currentTimeMillis());
        return type != null ? type + time : time;
    }
}
