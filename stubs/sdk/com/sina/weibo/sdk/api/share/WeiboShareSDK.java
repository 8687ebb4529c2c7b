/*
 * Stand-in for the Weibo SDK's share entry (com.sina.weibo.sdk.api.share.WeiboShareSDK). There is
 * no Weibo client here: a share request that has a text or a picture is taken as posted, and the
 * answer comes back to the sending activity as Weibo's response intent (action
 * ACTION_SDK_REQ_ACTIVITY, extra _weibo_resp_errcode 0 for done, 2 for a failure).
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    public static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    public static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    public static final String EXTRA_TRANSACTION = "_weibo_transaction";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareAPI();
    }

    private static class ShareAPI implements IWeiboShareAPI {

        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            boolean hasContent = request.multiMessage != null
                    && (request.multiMessage.textObject != null || request.multiMessage.mediaObject != null);
            Intent response = new Intent(ACTION_SDK_REQ_ACTIVITY);
            // In the SDK, Weibo sends this answer. Here the sender restarts its own activity, and
            // SINGLE_TOP hands the intent to onNewIntent when that activity is already on top.
            response.setClass(activity, activity.getClass());
            response.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            response.putExtra(EXTRA_ERRCODE, hasContent ? 0 : 2);
            response.putExtra(EXTRA_TRANSACTION, request.transaction);
            activity.startActivity(response);
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !ACTION_SDK_REQ_ACTIVITY.equals(intent.getAction())
                    || !intent.hasExtra(EXTRA_ERRCODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERRCODE, 2);
            handler.onResponse(response);
            return true;
        }
    }
}
