/*
 * Shares a link to QQ through the Tencent SDK, using the thumbnail-URL form of sendMessage. The
 * constructor creates the Tencent instance from the QQ app id and one callback object that toasts
 * on cancel, completion or error. The launching activity's result has to be passed on through
 * handleActivityResult so the SDK can process it.
 */
package com.sina.pas.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sina.pas.common.SinaLog;
import com.sina.pas.common.ToastHelper;
import com.sina.z.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class TencentQQMethod implements ShareMethodFactory.IShareMethod {

    private Tencent mTencent;
    private ShareCallback mShareCallback;

    public TencentQQMethod(Context context) {
        mTencent = Tencent.createInstance(ShareConstants.TENCENT_QQ_APP_ID, context);
        mShareCallback = new ShareCallback();
    }

    @Override
    public boolean handleResponseIntent(Intent intent) {
        return false;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is claimed by returning true, whatever the request code, so while QQ is the
        // last share method, ShareHelper reports any activity result as handled.
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
        return true;
    }

    @Override
    public boolean sendMessage(Activity activity, Bitmap thumbnail, String text, String description, String url) {
        return false;
    }

    @Override
    public boolean sendMessage(Activity activity, String thumbnailUrl, String text, String description, String url) {
        SinaLog.d("Send message: %s.", text);

        Bundle params = new Bundle();
        // The text becomes the title and the description becomes the summary. The image is given
        // as a URL rather than as a bitmap.
        params.putInt("req_type", 1);
        params.putString("title", text);
        params.putString("summary",  description);
        params.putString("targetUrl", url);
        params.putString("imageUrl", thumbnailUrl);

        mTencent.shareToQQ(activity, params, mShareCallback);

        SinaLog.d("Send message done.");
        // Returns true once the request is handed to the SDK; the share's outcome arrives through
        // ShareCallback.
        return true;
    }

    class ShareCallback implements IUiListener {
        @Override
        public void onCancel() {
            ToastHelper.showToast(R.string.share_result_qq_cancel);
        }

        @Override
        public void onComplete(Object response) {
            ToastHelper.showToast(R.string.share_result_qq_complete);
        }

        @Override
        public void onError(UiError e) {
            ToastHelper.showToast(R.string.share_result_qq_fail);
        }
    }
}
