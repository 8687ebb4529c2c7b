/*
 * Media tag group list response; isEmpty treats a missing list like an empty one, but getData can
 * return null.
 */
package com.sina.pas.http.bean;

import java.util.List;

public class ZMediaTagGroupListBean extends BaseBean {

    private List<ZMediaTagGroupBean> data;


    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }

    public List<ZMediaTagGroupBean> getData() {
        return data != null ? data : null;
    }

}
