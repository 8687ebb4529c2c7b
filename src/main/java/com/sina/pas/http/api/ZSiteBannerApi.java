/*
 * Sets up a GET to /s/app/banner carrying only the common pairs and the stored session id.
 */
package com.sina.pas.http.api;

import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.http.bean.ZSiteBannerBean;

/*
    /s/app/banner
*/
public class ZSiteBannerApi extends BaseApi<ZSiteBannerBean> {


    public ZSiteBannerApi() {
        super(ZSiteBannerBean.class, "/s/app/banner");
        String zsessionId = SharedPrefUtil.getAccountSessionId();
        setZsessionId(zsessionId);

    }

}
