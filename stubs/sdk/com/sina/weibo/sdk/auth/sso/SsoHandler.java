/*
 * Stand-in for the Weibo SDK's sign-in (com.sina.weibo.sdk.auth.sso.SsoHandler). Weibo's
 * sign-in service is not rebuilt: authorize answers at once as the stand-in's signed-in Weibo
 * user would, with that user's uid, a token and its lifetime.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    /** The stand-in's signed-in Weibo user. */
    public static final String STAND_IN_UID = "5000000001";
    private static final long TOKEN_LIFETIME_SECONDS = 30L * 24 * 3600;

    /**
     * This stub keeps neither the activity nor the AuthInfo, so no app key or redirect is checked.
     */
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("uid", STAND_IN_UID);
        values.putString("access_token", "weibo-token-" + STAND_IN_UID);
        values.putString("expires_in", String.valueOf(TOKEN_LIFETIME_SECONDS));
        listener.onComplete(values);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // authorize answers at once, so no activity result is pending.
    }
}
