/*
 * Sends a POST that updates the signed-in user's own profile, with the stored session id and a
 * JSON body supplied by the caller.
 */
package com.sina.pas.http.api;

import com.android.volley.Request;
import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.http.bean.ZUserMineUpdateBean;

/**
 * POST 用户更新自己的信息
 */
public class ZUserMineUpdateApi extends BaseApi<ZUserMineUpdateBean> {

    public ZUserMineUpdateApi() {
        super(ZUserMineUpdateBean.class, "/s/user/mine/update");
        setRequestMethod(Request.Method.POST);

        final String sessionId = SharedPrefUtil.getAccountSessionId();
        setZsessionId(sessionId);
    }
    /**
     * The caller must pass a complete JSON string, which is used as the body unchanged.
     */
    public void setBean(String json) {
        setRequestBody(json);
    }
}
