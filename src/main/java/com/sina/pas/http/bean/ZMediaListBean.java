/*
 * Wraps a paged list of media items nested inside a data object.
 */
package com.sina.pas.http.bean;

import java.util.List;

public class ZMediaListBean extends BaseBean {
    private Data data;

    /**
     * True when data or its list is missing as well as when the list has no items, so callers can
     * skip a null check.
     */
    public boolean isEmpty() {
        List<ZMediaBean> list = getList();
        return list == null || list.isEmpty();
    }

    public List<ZMediaBean> getList() {
        return data != null ? data.list : null;
    }

    static class Data {
        private Integer count;
        private Integer limit;
        private List<ZMediaBean> list;
    }
}
