/*
 * Requests the square's site list, either the latest sites or the hot ones, chosen once in the
 * constructor. The chosen tag is added to the request and stamped on the parsed result, so a
 * consumer can tell which list a result belongs to.
 */
package com.sina.pas.http.api;

import com.sina.pas.http.bean.ZSiteListBean;

/**
 * 广场作品列表，支持获取最新作品数据、热门作品数据。
 */
public class ZSquareListApi extends ZSiteListApi {

    /**
     * The -1 lasts only until the constructor replaces it with TAG_LATEST or TAG_HOT.
     */
    private long mTagId = -1L;

    public ZSquareListApi(boolean isLatest) {
        if (isLatest) {
            mTagId = TAG_LATEST;
        } else {
            mTagId = TAG_HOT;
        }
        addTag(mTagId);
    }

    @Override
    public int getApiType() {
        return API_T_SQUARE_SITE;
    }

    @Override
    public ZSiteListBean getData() {
        final ZSiteListBean bean = super.getData();
        if (bean != null) {
            // A null result is returned as it is; only a parsed bean gets the tag.
            bean.setTagId(mTagId);
        }
        return bean;
    }
}
