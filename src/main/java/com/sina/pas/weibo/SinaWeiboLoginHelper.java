/*
 * Fetches the signed-in Weibo user's profile with the stored OAuth2 token, writes the name and
 * large avatar URL into the SinaWeibo account, and then saves that account. The constructor builds
 * a UsersAPI when a token already exists, and retrieveUserInfo builds one on demand otherwise
 * before it sends the show request with this object as the listener. The reply arrives either in
 * onComplete, which parses the JSON with GsonHelper, or in onWeiboException, which clears the
 * account and shows a toast when no nickname has been stored yet.
 */
package com.sina.pas.weibo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sina.pas.common.SinaLog;
import com.sina.pas.common.ToastHelper;
import com.sina.pas.common.util.GsonHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.z.R;

/**
 * 通过sina weibo的token查询用户的基本信息
 */
public class SinaWeiboLoginHelper implements RequestListener {
    private Context mCtx;
    private Activity mActivity;
    private SinaWeibo mSinaWeibo;
    private UsersAPI mUsersAPI;
    
    /**
     * The application context serves the API and the SinaWeibo singleton, and the Activity is kept
     * only to post toasts to its UI thread.
     */
    public SinaWeiboLoginHelper(Activity activity) {
        mActivity = activity;
        mCtx = activity.getApplicationContext();
        mSinaWeibo = SinaWeibo.getInstance(mCtx);
        
        // 创建微博API接口类对象  
        Oauth2AccessToken accessToken = mSinaWeibo.getOauth2AccessToken();
        if (accessToken != null) {
            mUsersAPI = new UsersAPI(mCtx, mSinaWeibo.getAppKey(), accessToken);
        }        
    }
    
    /**
     * 查询登录用户的昵称
     */
    public synchronized void retrieveUserInfo() {
        if (!mSinaWeibo.isAccountValid()) {
            return;
        }
        
        // The constructor leaves mUsersAPI null when no token existed then, so it is built here
        // once a token is available; because the method is synchronized, concurrent callers cannot
        // build it twice.
        if (mUsersAPI == null) {
            Oauth2AccessToken accessToken = mSinaWeibo.getOauth2AccessToken();
            if (accessToken == null) {
                SinaLog.e("getUserInfo - accessToken is null.");
                return;
            }
            mUsersAPI = new UsersAPI(mCtx, mSinaWeibo.getAppKey(), accessToken);            
        }
        
        // The user id string is converted with Long.parseLong in the call below, so a non-numeric
        // id throws NumberFormatException here instead of reaching the listener.
        SinaLog.d("getUserInfo...");
        
        //调用 Users 接口
        mUsersAPI.show( Long.parseLong(mSinaWeibo.getUserId()), SinaWeiboLoginHelper.this);
    }
    
    @Override
    public void onComplete(String response) {
        SinaLog.d("onComplete, length of userInfo: %d", response.length());
        
        // A null parse result counts as failure and leaves the stored account untouched.
        WeiboUserInfoResult result = GsonHelper.parse(response, WeiboUserInfoResult.class);
        if (result == null) {
            SinaLog.d("Failed to get nickName/portraitUrl.");
        } else {
            mSinaWeibo.setNickName(result.name);
            mSinaWeibo.setPortrait(result.avatar_large); 
            mSinaWeibo.saveAccount();
        }
    }
    
    @Override
    public void onWeiboException(WeiboException result) {
        SinaLog.d("WeiboException: " + result);
        // An empty nickname means no profile was ever fetched for this account, so the error is
        // taken to mean the token is unusable: the account is cleared and the toast is posted
        // through runOnUiThread, because this callback is not assumed to run on the UI thread.
        if (TextUtils.isEmpty(mSinaWeibo.getNickName())) {
            mSinaWeibo.clearAccount();  
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // token无效
                    ToastHelper.showToast(R.string.login_toast_sina_weibo_invalidx);                
                }
            });            
        } else {            
            // When a nickname is already stored, the exception message is parsed as a JSON body
            // that carries error_code, and only a token error code leads to further handling.
            WeiboUserInfoException exception = GsonHelper.parse(result.getMessage(), WeiboUserInfoException.class);
            if (exception == null) {
                SinaLog.d("Failed to parse WeiboException.");
            } else {
                if (mSinaWeibo.isTokenError(exception.error_code)) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        }    
    }
    
    /**
     * Gson fills these fields by matching their names to the JSON keys, so renaming them would
     * leave the values null.
     */
    private class WeiboUserInfoResult {
        public String name;                 // 用户名
        public String avatar_large;         // 用户头像地址（大图）
    }
    
    private class WeiboUserInfoException {
        public int error_code;
    }
}
