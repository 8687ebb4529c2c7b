/*
 * Requests the latest Android app version information, sending the stored account session id.
 */
package com.sina.pas.http.api;

import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.http.bean.ZUpdateVersionBean;

/**
 * 请求APP的最新版本信息。
 */
public class ZUpdateVersionApi extends BaseApi<ZUpdateVersionBean> {

    public ZUpdateVersionApi() {
        super(ZUpdateVersionBean.class, "/s/app/android/latest");
        final String sessionId = SharedPrefUtil.getAccountSessionId();
        setZsessionId(sessionId);
    }
}
