/*
 * Reads and writes the app's SharedPreferences files, each opened in private mode from the
 * application context by its SharedPrefType. The generic long getters and setters work on any
 * file, and the time helpers fix the file to OFFLINE. The account methods keep the logged-in
 * user's id, name, session and times in the ACCOUNT file. Every write uses commit, so it is stored
 * before the method returns, and its result is ignored.
 */
package com.sina.pas.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.pas.SinaZApplication;
import com.sina.pas.http.bean.ZAuthLoginBean;
import com.sina.pas.http.bean.ZUserMineBean;

public class SharedPrefUtil {

    /**
     * Opens the file on each call; the platform hands back the same instance for the same name, so
     * no local cache is kept.
     */
    private static SharedPreferences getSharedPref(SharedPrefConstants.SharedPrefType type) {
        SharedPreferences sp = null;
        Context context = SinaZApplication.getAppContext();
        sp = context.getSharedPreferences(type.getName(), Context.MODE_PRIVATE);
        return sp;
    }

    public static SharedPreferences getConfigurationSharedPref() {
        return getSharedPref(SharedPrefConstants.SharedPrefType.CONFIGURATION);
    }

    public static SharedPreferences getSettingsSharedPref() {
        return getSharedPref(SharedPrefConstants.SharedPrefType.SETTINGS);
    }

    public static SharedPreferences getAccountSharedPref() {
        return getSharedPref(SharedPrefConstants.SharedPrefType.ACCOUNT);
    }

    public static SharedPreferences getSinaWeiboSharedPref() {
        return getSharedPref(SharedPrefConstants.SharedPrefType.SINA_WEIBO);
    }

    public static SharedPreferences getOfflineSharedPref() {
        return getSharedPref(SharedPrefConstants.SharedPrefType.OFFLINE);
    }

    /**
     * Removes only the given key; other entries in the file stay.
     */
    public static void clear(SharedPrefConstants.SharedPrefType type, String key) {
        SharedPreferences prefs = getSharedPref(type);
        prefs.edit().remove(key).commit();
    }

    public static void setLong(SharedPrefConstants.SharedPrefType type, String key, long value) {
        SharedPreferences prefs = getSharedPref(type);
        prefs.edit().putLong(key, value).commit();
    }

    public static long getLong(SharedPrefConstants.SharedPrefType type, String key, long defValue) {
        SharedPreferences prefs = getSharedPref(type);
        return prefs.getLong(key, defValue);
    }

    public static void clearTime(String key) {
        clear(SharedPrefConstants.SharedPrefType.OFFLINE, key);
    }

    public static void setTime(String key, long time) {
        setLong(SharedPrefConstants.SharedPrefType.OFFLINE, key,time);
    }

    /**
     * defTime is returned when the key is absent from the OFFLINE file.
     */
    public static long getTime(String key, Long defTime) {
        return getLong(SharedPrefConstants.SharedPrefType.OFFLINE, key, defTime);
    }

    //////////
    //Account
    //////////
    public static boolean saveAccount(ZAuthLoginBean bean) {
        boolean bSaved = false;

        if (null != bean && bean.hasData()) {
            long id = bean.getUserId();
            String sessionId = bean.getSessionId();
            if (id >= 0 && !TextUtils.isEmpty(sessionId)) {
                SharedPreferences prefs = getAccountSharedPref();

                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(SharedPrefConstants.AccountKeys.ACCOUNT_ID, id);
                editor.putString(SharedPrefConstants.AccountKeys.ACCOUNT_NAME, bean.getUserName());
                editor.putString(SharedPrefConstants.AccountKeys.ACCOUNT_SESSION_ID, sessionId);
                editor.putInt(SharedPrefConstants.AccountKeys.ACCOUNT_FROM, bean.getFrom());
                editor.putLong(SharedPrefConstants.AccountKeys.ACCOUNT_CREATE_TIME, bean.getCreateTime());
                editor.putLong(SharedPrefConstants.AccountKeys.ACCOUNT_SESSION_EXPIRE_TIME, bean.getExpireTime());

                editor.commit();

                bSaved = true;
            }
        }

        return bSaved;
    }

    /**
     * Writes only id and name, so any session, source and times already stored are left as they
     * were.
     */
    public static boolean saveAccount(ZUserMineBean bean) {
        boolean bSaved = false;

        if (null != bean) {
            long id = bean.getUserId();
            if (id >= 0) {
                SharedPreferences prefs = getAccountSharedPref();

                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(SharedPrefConstants.AccountKeys.ACCOUNT_ID, id);
                editor.putString(SharedPrefConstants.AccountKeys.ACCOUNT_NAME, bean.getUserName());

                editor.commit();

                bSaved = true;
            }
        }

        return bSaved;
    }

    /**
     * Drops only the session, so getAccountId and getAccountName still return the last user.
     */
    public static void clearAccountSession() {
        SharedPreferences prefs = getAccountSharedPref();
        prefs.edit().remove(SharedPrefConstants.AccountKeys.ACCOUNT_SESSION_ID).commit();
    }

    public static void setAccountSessionId(String sessionId) {
        SharedPreferences prefs = getAccountSharedPref();
        prefs.edit().putString(SharedPrefConstants.AccountKeys.ACCOUNT_SESSION_ID, sessionId).commit();
    }

    /**
     * Null when no session was saved or it was cleared.
     */
    public static String getAccountSessionId() {
        SharedPreferences prefs = getAccountSharedPref();
        return prefs.getString(SharedPrefConstants.AccountKeys.ACCOUNT_SESSION_ID, null);
    }

    /**
     * Gives -1 when no account id has been saved.
     */
    public static Long getAccountId() {
        SharedPreferences prefs = getAccountSharedPref();
        return prefs.getLong(SharedPrefConstants.AccountKeys.ACCOUNT_ID, -1L);
    }

    public static String getAccountName() {
        SharedPreferences sp = getAccountSharedPref();
        return sp.getString(SharedPrefConstants.AccountKeys.ACCOUNT_NAME, null);
    }
}
