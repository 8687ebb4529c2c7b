/*
 * Shares content to Weibo through the Weibo share SDK and turns the SDK's result code into a
 * toast. The constructor gets the app key from the SinaWeibo singleton, creates the share API and
 * registers the app, so the API is ready before any send. A send posts text plus an image. The
 * result comes back later as an intent, which handleResponseIntent passes to the SDK; if the SDK
 * does not take it, the method reads the code from the raw extras itself. Both paths end in the
 * same errCode switch.
 */
package com.sina.pas.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sina.pas.common.SinaLog;
import com.sina.pas.common.ToastHelper;
import com.sina.pas.weibo.SinaWeibo;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.sina.z.R;

import java.util.Set;

public class SinaWeiboMethod implements ShareMethodFactory.IShareMethod, IWeiboHandler.Response {

    public static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";

    /**
     * Extras key that the fallback path reads when the SDK does not handle a response intent.
     */
    private static final String WEIBO_RESP_ERRCODE = "_weibo_resp_errcode";
    private static final String WEIBO_RESP_ERRSTR = "_weibo_resp_errstr";

    private SinaWeibo mSinaWeibo;
    private Context mContext;
    private IWeiboShareAPI mWeiboShareAPI = null;

    public SinaWeiboMethod(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        mSinaWeibo = SinaWeibo.getInstance(mContext);
        String appKey = mSinaWeibo.getAppKey();
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, appKey);
        mWeiboShareAPI.registerApp();
    }

    /**
     * The SDK calls this from handleWeiboResponse. Only the error code is passed on, so any
     * message text in the response is not shown.
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        onResponse(baseResp.errCode);
    }

    private void onResponse(int errCode) {
        // 0: ok, 1: cancel, 2: fail
        switch (errCode) {
            case 0:
                ToastHelper.showToast(R.string.share_result_weibo_complete);
                break;
            case 1:
                ToastHelper.showToast(R.string.share_result_weibo_cancel);
                break;
            case 2:
                ToastHelper.showToast(R.string.share_result_weibo_fail);
                break;
            default:
                SinaLog.e("Unknown resp.errCode: %d", errCode);
                break;
        }
    }

    @Override
    public boolean sendMessage(Activity activity, Bitmap thumbnail, String text, String description, String url) {
        SinaLog.d("Send message: %s", text);
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // The posted text comes from the description argument; the text argument is only logged,
        // and url is not sent.
        weiboMessage.textObject = getTextObj(description);
        weiboMessage.mediaObject = getImageObj(thumbnail);

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds becomes the transaction id, so two sends in the same
        // millisecond get the same id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // The outcome of the share is reported later through handleResponseIntent and the toasts,
        // not by this return value.
        boolean ret = mWeiboShareAPI.sendRequest(activity, request);
        SinaLog.d("Send result: " + ret);
        return ret;
    }

    @Override
    public boolean sendMessage(Activity activity, String thumbnailUrl, String text, String description, String url) {
        return false;
    }

    private TextObject getTextObj(String text) {
        TextObject textObj = new TextObject();
        textObj.text = text;
        return textObj;
    }

    private ImageObject getImageObj(Bitmap thumbnail) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(thumbnail);
        return imageObject;
    }

    private WebpageObject getWebpageObj(Bitmap thumbnail, String title, String description, String url) {
        WebpageObject mediaObj = new WebpageObject();
        mediaObj.identify = Utility.generateGUID();
        mediaObj.title = title;
        mediaObj.description = description;

        mediaObj.setThumbImage(thumbnail);
        mediaObj.actionUrl = url;
        mediaObj.defaultText = "Webpage 默认文案";
        return mediaObj;
    }

    @Override
    public boolean handleResponseIntent(Intent intent) {
        boolean handled = false;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                SinaLog.d("handle response intent: %s", intent.toString());
                Set<String> set = bundle.keySet();

                for (String key : set) {
                    Object value = bundle.get(key);
                    SinaLog.d("key: '%s', value: '%s'", key, String.valueOf(value));
                }

                boolean ret = mWeiboShareAPI.handleWeiboResponse(intent, this);
                SinaLog.d("handle response ret: " + ret);
                // If the SDK does not recognise the intent but the intent carries the error-code
                // extra, that code is toasted directly and the intent counts as handled. For
                // example, a stored 1 toasts the cancel message. getInt returns 0, the success
                // case, if the stored value is not an int.
                if (!ret && bundle.containsKey(WEIBO_RESP_ERRCODE)) {
                    // Fall back to the error code carried in the extras
                    int errCode = bundle.getInt(WEIBO_RESP_ERRCODE, 0);
                    onResponse(errCode);
                    ret = true;
                }
                handled = ret;
            }
        }
        // Returns false for a null intent or an intent with no extras.
        return handled;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
