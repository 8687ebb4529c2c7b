/*
 * Holds the process's one Weibo account. The constructor loads token, expiry, uid, nickname and
 * portrait from the Weibo preferences, and authorise starts the SDK sign-in. Its callback updates
 * the fields, saves them and tells the registered listeners how the sign-in ended. The host
 * activity must pass its activity result to invokeAuthCallback, or the SsoHandler made by
 * authorise never hears the outcome. The nickname and portrait setters change memory only, until
 * saveAccount writes all fields together.
 */
package com.sina.pas.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.pas.common.SharedPrefConstants.SinaWeiboKeys;
import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.common.SinaLog;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;

/**
 * The Weibo account: signs in through the Weibo SDK, keeps the token, uid, nickname and portrait
 * in the Weibo preferences, and tells its listeners how a sign-in ended.
 */
public class SinaWeibo {

    public interface SinaWeiboAuthListener {
        void onWeiboAuthSucceed();

        void onWeiboAuthCancel();

        void onWeiboAuthFail();
    }

    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "all";

    /** Weibo's error codes for a token that is expired, revoked or otherwise unusable. */
    private static final int[] TOKEN_ERRORS = {21314, 21315, 21316, 21317, 21319, 21327, 21332};

    private static SinaWeibo sInstance;

    private final Context mContext;
    /**
     * Listeners are told in the order they registered, and registering one twice has no effect.
     */
    private final ArrayList<SinaWeiboAuthListener> mListeners = new ArrayList<SinaWeiboAuthListener>();
    private SsoHandler mSsoHandler;

    private String mAccessToken;
    private long mExpiresTime;
    private String mUserId;
    private String mNickName;
    private String mPortrait;

    /**
     * The application context is kept, not the caller's, because the singleton outlives any
     * activity. The first caller's context is the one used for the rest of the process.
     */
    public static synchronized SinaWeibo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SinaWeibo(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * A missing key gives a null string or an expiry of 0, and isAccountValid treats either as
     * signed out.
     */
    private SinaWeibo(Context context) {
        mContext = context;
        SharedPreferences sp = SharedPrefUtil.getSinaWeiboSharedPref();
        mAccessToken = sp.getString(SinaWeiboKeys.SINA_WEIBO_ACCESS_TOKEN, null);
        mExpiresTime = sp.getLong(SinaWeiboKeys.SINA_WEIBO_EXPIRES_IN, 0);
        mUserId = sp.getString(SinaWeiboKeys.SINA_WEIBO_USER_ID, null);
        mNickName = sp.getString(SinaWeiboKeys.SINA_WEIBO_NICKNAME, null);
        mPortrait = sp.getString(SinaWeiboKeys.SINA_WEIBO_PORTRAIT, null);
    }

    public String getAppKey() {
        return APP_KEY;
    }

    public void registerAuthListener(SinaWeiboAuthListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterAuthListener(SinaWeiboAuthListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Signs in with Weibo. On success the account is saved before the listeners hear of it, and
     * the nickname and portrait are fetched afterwards.
     */
    public void authorise(final Activity activity) {
        // A new handler is made on each call, and invokeAuthCallback forwards only to the most
        // recent one.
        mSsoHandler = new SsoHandler(activity, new AuthInfo(mContext, APP_KEY, REDIRECT_URL, SCOPE));
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                // A token that parses but that the SDK reports as not valid counts as a failure,
                // and nothing is stored.
                if (token == null || !token.isSessionValid()) {
                    SinaLog.w("Weibo sign-in gave no valid token.");
                    notifyFail();
                    return;
                }
                mAccessToken = token.getToken();
                mExpiresTime = token.getExpiresTime();
                mUserId = token.getUid();
                // The account is saved before listeners are notified, so a listener that calls
                // isAccountValid or reads the preferences sees the new account. Nickname and
                // portrait still hold their earlier values at this point.
                saveAccount();
                // The loop walks a copy, so a listener may unregister itself from inside its
                // callback without a ConcurrentModificationException.
                for (SinaWeiboAuthListener listener : new ArrayList<SinaWeiboAuthListener>(mListeners)) {
                    listener.onWeiboAuthSucceed();
                }
                new SinaWeiboLoginHelper(activity).retrieveUserInfo();
            }

            @Override
            public void onWeiboException(WeiboException e) {
                SinaLog.w("Weibo sign-in failed: %s", e.getMessage());
                notifyFail();
            }

            @Override
            public void onCancel() {
                // A cancelled sign-in leaves the stored account as it was.
                for (SinaWeiboAuthListener listener : new ArrayList<SinaWeiboAuthListener>(mListeners)) {
                    listener.onWeiboAuthCancel();
                }
            }
        });
    }

    private void notifyFail() {
        for (SinaWeiboAuthListener listener : new ArrayList<SinaWeiboAuthListener>(mListeners)) {
            listener.onWeiboAuthFail();
        }
    }

    /** Hands the sign-in activity's result to the Weibo SDK. */
    public void invokeAuthCallback(int requestCode, int resultCode, Intent data) {
        // Does nothing if authorise has not run in this process.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public boolean isAccountValid() {
        // The expiry is an absolute time compared with the clock in milliseconds, so the default
        // of 0 is always in the past.
        return !TextUtils.isEmpty(mAccessToken) && mExpiresTime > System.currentTimeMillis();
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public Oauth2AccessToken getOauth2AccessToken() {
        // Returns null when signed out, so callers must check before handing the token to the SDK.
        if (TextUtils.isEmpty(mAccessToken)) {
            return null;
        }
        return new Oauth2AccessToken(mUserId, mAccessToken, mExpiresTime);
    }

    public String getUserId() {
        return mUserId;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public String getPortrait() {
        return mPortrait;
    }

    public void setPortrait(String portrait) {
        mPortrait = portrait;
    }

    /**
     * Writes all five fields in one commit, which is synchronous, and clears the flag that marks a
     * sign-out by the user. A null string removes its key, so that field reads back as null at the
     * next start.
     */
    public void saveAccount() {
        SharedPrefUtil.getSinaWeiboSharedPref().edit()
                .putString(SinaWeiboKeys.SINA_WEIBO_ACCESS_TOKEN, mAccessToken)
                .putLong(SinaWeiboKeys.SINA_WEIBO_EXPIRES_IN, mExpiresTime)
                .putString(SinaWeiboKeys.SINA_WEIBO_USER_ID, mUserId)
                .putString(SinaWeiboKeys.SINA_WEIBO_NICKNAME, mNickName)
                .putString(SinaWeiboKeys.SINA_WEIBO_PORTRAIT, mPortrait)
                .putBoolean(SinaWeiboKeys.SINA_WEIBO_LOGOUT_BY_USER, false)
                .commit();
    }

    public void clearAccount() {
        mAccessToken = null;
        mExpiresTime = 0;
        mUserId = null;
        mNickName = null;
        mPortrait = null;
        // clear() drops every key in the Weibo preferences. The flag survives in the same edit
        // because an editor applies clear before its puts.
        SharedPrefUtil.getSinaWeiboSharedPref().edit().clear()
                .putBoolean(SinaWeiboKeys.SINA_WEIBO_LOGOUT_BY_USER, true)
                .commit();
    }

    /**
     * Searches TOKEN_ERRORS in a linear pass; any other code, including 0, gives false.
     */
    public boolean isTokenError(int errorCode) {
        for (int code : TOKEN_ERRORS) {
            if (code == errorCode) {
                return true;
            }
        }
        return false;
    }
}
