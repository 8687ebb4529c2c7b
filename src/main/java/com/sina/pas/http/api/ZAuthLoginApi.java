/*
 * Builds the login call to /s/auth/login with credentials as query pairs. The first credential
 * setter called locks the object into one mode: token mode (setToken, setOpenID) or
 * id-and-password mode (setUserId, setPassword). A setter of the other mode then throws
 * RuntimeException. The constructor also adds the switch pair set to true.
 */
package com.sina.pas.http.api;

import android.text.TextUtils;

import com.sina.pas.http.bean.ZAuthLoginBean;

/*
	/s/auth/login
 */
public class ZAuthLoginApi extends BaseApi<ZAuthLoginBean> {

    private static final String PARAM_TOKEN = "token";
    private static final String PARAM_OPENID = "openId";
    private static final String PARAM_USERID = "id";
    private static final String PARAM_PASSWORD = "password";
    private static final String PARAM_SWITCH = "switch";

    private static final int LOGIN_BY_UNKNOWN = -1;
    private static final int LOGIN_BY_TOKEN = 0;
    private static final int LOGIN_BY_USER_PWD = 1;

    /**
     * Starts as LOGIN_BY_UNKNOWN and is fixed by the first successful checkLoginBy.
     */
    private int mLoginBy = LOGIN_BY_UNKNOWN;

    public ZAuthLoginApi() {
        super(ZAuthLoginBean.class, "/s/auth/login");
        enableSwitch(true);
    }

    /**
     * Example: setToken then setOpenID both pass, since mLoginBy is already 0; setToken then
     * setUserId compares 0 with 1, returns false, and setUserId throws.
     */
    private boolean checkLoginBy(int loginBy) {
        boolean checkResult = false;
        if(mLoginBy == LOGIN_BY_UNKNOWN || mLoginBy == loginBy) {
            mLoginBy = loginBy;
            checkResult = true;
        }
        return checkResult;
    }

    public void setToken(String token) {
        if(checkLoginBy(LOGIN_BY_TOKEN)) {
            // An empty token adds nothing but has already locked the object into token mode.
            if(!TextUtils.isEmpty(token)) {
                addUrlParameter(PARAM_TOKEN, token);
            }
        } else {
            throw new RuntimeException("login token not supported.");
        }
    }

    public void setOpenID(String openId) {
        if(checkLoginBy(LOGIN_BY_TOKEN)) {
            if(!TextUtils.isEmpty(openId)) {
                addUrlParameter(PARAM_OPENID, openId);
            }
        } else {
            throw new RuntimeException("login token not supported.");
        }
    }

    public void setUserId(long userId) {
        if(checkLoginBy(LOGIN_BY_USER_PWD)) {
            // A negative id is skipped but still locks password mode; 0 is sent.
            if(userId >= 0) {
                addUrlParameter(PARAM_USERID, String.valueOf(userId));
            }
        } else {
            throw new RuntimeException("login user id not supported.");
        }
    }

    public void setPassword(String password) {
        if(checkLoginBy(LOGIN_BY_USER_PWD)) {
            if(!TextUtils.isEmpty(password)) {
                addUrlParameter(PARAM_PASSWORD, password);
            }
        } else {
            throw new RuntimeException("login user password not supported.");
        }
    }

    /**
     * Writes the pair as the string "true" or "false".
     */
    private void enableSwitch(boolean on) {
        if(on) {
            addUrlParameter(PARAM_SWITCH, "true");
        } else {
            addUrlParameter(PARAM_SWITCH, "false");
        }
    }
}
