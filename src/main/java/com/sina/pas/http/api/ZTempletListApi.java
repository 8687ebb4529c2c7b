/*
 * Requests the template site list, always with TAG_TEMPL added and optionally filtered by one more
 * tag. Group id, tag id and tag text are recorded so that getData can stamp them on the parsed
 * result.
 */
package com.sina.pas.http.api;

import com.sina.pas.http.bean.ZSiteListBean;

/**
 * 调用接口获取模板列表，可按标签筛选。
 */
public class ZTempletListApi extends ZSiteListApi {

    private long mGroupId;
    private long mTagId;
    private String mTag;

    public ZTempletListApi() {
        addTag(TAG_TEMPL);
    }

    @Override
    public int getApiType() {
        return API_T_TEMPL_SITE;
    }

    /**
     * This value is only remembered for the result and is not sent with the request, unlike
     * setTagId.
     */
    public void setGroupId(long groupId) {
        mGroupId = groupId;
    }

    public void setTagId(long tagId) {
        // The tag is added to the request in addition to TAG_TEMPL, not instead of it.
        addTag(tagId);
        mTagId = tagId;
    }

    public void setTag(String tag) {
        // The text is only copied onto the result and is not sent with the request.
        mTag = tag;
    }

    @Override
    public ZSiteListBean getData() {
        final ZSiteListBean bean = super.getData();
        if (bean != null) {
            // Any value that was never set is stamped as 0 for the ids or null for the tag.
            bean.setGroupId(mGroupId);
            bean.setTagId(mTagId);
            bean.setTag(mTag);
        }
        return bean;
    }
}
