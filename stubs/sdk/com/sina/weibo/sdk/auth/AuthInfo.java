/*
 * Stand-in for the Weibo SDK's app identity for sign-in (com.sina.weibo.sdk.auth.AuthInfo).
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String mAppKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        // This stub drops the redirect URL and scope, unlike the SDK.
        mAppKey = appKey;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
