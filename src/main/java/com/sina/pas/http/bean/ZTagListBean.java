/*
 * Response holding a list of tags and a group id inside data.
 */
package com.sina.pas.http.bean;

import java.util.List;

public class ZTagListBean extends BaseBean {
    private Data data;

    public boolean isEmpty() {
        return getCount() <= 0;
    }

    /**
     * Count is the list size, so a missing data object or list both give 0 and make isEmpty true.
     */
    public int getCount() {
        return data != null && data.list != null
                ? data.list.size()
                : 0;
    }

    public List<ZTagBean> getList() {
        return data != null
                ? data.list
                : null;
    }

    public long getGroupId() {
        return data != null && data.mGroupId != null
                ? data.mGroupId
                : -1L;
    }

    /**
     * Ignored when data is missing, so getGroupId keeps returning -1 in that case.
     */
    public void setGroupId(long id) {
        if (data != null) {
            data.mGroupId = id;
        }
    }

    static class Data {
        List<ZTagBean> list;
        private Long mGroupId;
    }
}
