/*
 * Site group list response with a time value; a missing time reads as -1, and getData returns null
 * whenever hasData is false.
 */
package com.sina.pas.http.bean;

import java.util.List;

public class ZSiteGroupListBean extends BaseBean {
    private List<ZSiteGroupBean> data;
    private Long time;

    public long getTime() {
        return time != null ? time : -1L;
    }

    public boolean hasData() {
        return data != null;
    }

    public List<ZSiteGroupBean> getData() {
        return hasData()
                ? data
                : null;
    }
}
