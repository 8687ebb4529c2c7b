/*
 * Stand-in for the QQ SDK (com.tencent.tauth.Tencent). shareToQQ hands the share to QQ's share
 * screen for a result (request code REQUEST_QQ_SHARE) and keeps the listener; the result comes
 * back through onActivityResultData, which reports it to the listener given (or, for null, the
 * last share's): RESULT_OK done, RESULT_CANCELED cancelled, anything else an error. Without QQ on
 * the device the share fails at once.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final String ACTION_SHARE_TO_QQ = "com.tencent.mobileqq.action.SHARE";

    private static IUiListener sShareListener;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        // This stub uses neither appId nor context. Every call returns a new instance, and all
        // instances share one static share listener.
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        sShareListener = listener;
        Intent intent = new Intent(ACTION_SHARE_TO_QQ);
        intent.putExtras(params);
        try {
            activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
        } catch (ActivityNotFoundException e) {
            sShareListener = null;
            listener.onError(new UiError(-1, "QQ is not installed"));
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        IUiListener target = listener != null ? listener : sShareListener;
        if (requestCode != REQUEST_QQ_SHARE || target == null) {
            return false;
        }
        sShareListener = null;
        if (resultCode == Activity.RESULT_OK) {
            target.onComplete(data != null ? data.getExtras() : null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            target.onCancel();
        } else {
            target.onError(new UiError(resultCode, "share failed"));
        }
        return true;
    }
}
