/*
 * Banner list response; hasData is true even for an empty list, since it checks only for null.
 */
package com.sina.pas.http.bean;

import java.util.List;

public class ZSiteBannerBean extends BaseBean {
    private List<ZBannerBean> data;

    public boolean hasData() {
        return data != null;
    }

    public List<ZBannerBean> getData() {
        return hasData()
                ? data
                : null;
    }
}
