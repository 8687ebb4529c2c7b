package com.sina.pas.http.api;

import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.http.bean.ZUserMineUpdateBean;

/**
 * POST 用户更新自己的信息
 */
public class ZUserMineUpdateApi extends BaseApi<ZUserMineUpdateBean> {

    public ZUserMineUpdateApi() {
        super(ZUserMineUpdateBean.class, "/s/user/mine/update");
        // 1: POST
        final int method = 1;
        setRequestMethod(method);

        final String sessionId = SharedPrefUtil.getAccountSessionId();
        setZsessionId(sessionId);
    }
    /**
     * The string goes to setRequestBody unchanged, and this class does not validate it.
     */
    public void setBean(String json) {
        setRequestBody(json);
    }
}
