/*
 * Requests the signed-in user's own profile, sending the stored account session id.
 */
package com.sina.pas.http.api;

import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.http.bean.ZUserMineBean;

/**
 * 用户请求自己的信息
 */
public class ZUserMineApi extends BaseApi<ZUserMineBean> {

    public ZUserMineApi() {
        super(ZUserMineBean.class, "/s/user/mine");
        final String sessionId = SharedPrefUtil.getAccountSessionId();
        setZsessionId(sessionId);
    }
}
