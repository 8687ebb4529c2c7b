/*
 * Requests the tag list under one parent group, with the current session id attached. setGroupId
 * both sends parentId and remembers the value. getData copies that value onto the parsed result,
 * so the caller can match the result to the group it asked for.
 */
package com.sina.pas.http.api;

import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.http.bean.ZTagListBean;

/**
 * 调用接口获取某个标签分组下的子分组及子标签。
 * 1. 获取某个标签组下面的标签列表，parentId = actual parent id标签组id;
 * 2. 获取标签分组列表，parentId={@link #GROUP_SINGLE_PAGE}或{@link #GROUP_MULTI_PAGES}。
 */
public class ZTagListApi extends BaseApi<ZTagListBean> {

    public static final long GROUP_SINGLE_PAGE = 209;
    public static final long GROUP_MULTI_PAGES = 210;

    private static final String PARAM_PARENT_ID = "parentId";

    /**
     * This stays 0 until setGroupId is called. In that case no parentId parameter is sent, but
     * getData still stamps 0 on the result.
     */
    private long mGroupId;

    public ZTagListApi() {
        super(ZTagListBean.class, "/s/tag/list");
        final String sessionId = SharedPrefUtil.getAccountSessionId();
        setZsessionId(sessionId);
    }

    public void setGroupId(long groupId) {
        // The id is sent as a decimal string; for example, GROUP_SINGLE_PAGE becomes parentId=209.
        addUrlParameter(PARAM_PARENT_ID, String.valueOf(groupId));
        mGroupId = groupId;
    }

    public long getGroupId() {
        return mGroupId;
    }

    @Override
    public ZTagListBean getData() {
        final ZTagListBean beans = super.getData();
        if (beans != null) {
            beans.setGroupId(mGroupId);
        }
        return beans;
    }
}
