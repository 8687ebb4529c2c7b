/*
 * Stand-in for the Weibo SDK's user API (com.sina.weibo.sdk.openapi.UsersAPI). show answers for
 * the user the token belongs to, as Weibo's users/show does (name, avatar_large); any other uid,
 * or an expired token, gets Weibo's token error.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {
    private final Oauth2AccessToken mToken;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
        mToken = token;
    }

    public void show(long uid, RequestListener listener) {
        // This stub answers on the caller's thread before show returns and makes no network call,
        // while the SDK requests users/show from Weibo's server.
        if (mToken == null || !mToken.isSessionValid() || !String.valueOf(uid).equals(mToken.getUid())) {
            listener.onWeiboException(new WeiboException(
                    "{\"error\":\"invalid_access_token\",\"error_code\":21332}"));
            return;
        }
        listener.onComplete("{\"id\":" + uid + ",\"name\":\"微博用户" + uid + "\",\"avatar_large\":\"\"}");
    }
}
