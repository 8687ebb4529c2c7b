/*
 * Paged site list response: data carries count, limit and the sites, plus a tag, tag id and group
 * id that callers can attach. Every accessor checks hasData first; getters fall back to 0, null or
 * -1, and setters do nothing when data is missing.
 */
package com.sina.pas.http.bean;

import java.util.List;

public class ZSiteListBean extends BaseBean {
    private Data data;
    private Long time;

    public long getTime() {
        return time != null ? time : -1L;
    }

    public boolean hasData() {
        return data != null;
    }

    /**
     * Relies on the count field, not the list size, so a response whose count is 0 is empty even
     * if its list holds items.
     */
    public boolean isEmpty() {
        return getCount() <= 0;
    }

    public int getCount() {
        return hasData()
                ? data.count
                : 0;
    }

    public int getLimit() {
        return hasData()
                ? data.limit
                : 0;
    }

    public List<ZSiteBean> getList() {
        return hasData()
                ? data.list
                : null;
    }

    public String getTag() {
        return hasData()
                ? data.mTag
                : null;
    }

    public void setTag(String tag) {
        if(hasData()){
            data.mTag = tag;
        }
    }

    public long getTagId() {
        return hasData() && data.mTagId != null
                ? data.mTagId
                : -1L;
    }

    /**
     * The id is boxed into the Long field, so after this call getTagId no longer falls back to -1.
     */
    public void setTagId(long id) {
        if(hasData()){
            data.mTagId = id;
        }
    }

    public long getGroupId() {
        return hasData() && data.mGroupId != null
                ? data.mGroupId
                : -1L;
    }

    public void setGroupId(long id) {
        if (hasData()) {
            data.mGroupId = id;
        }
    }

    static class Data {
        int count;
        int limit;
        List<ZSiteBean> list;

        private Long mTagId;
        private String mTag;
        private Long mGroupId;
    }
}
