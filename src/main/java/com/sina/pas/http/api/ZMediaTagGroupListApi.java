/*
 * Builds the media tag-group call to /s/media/tagGroup with the stored session id, an id pair
 * defaulting to ID_PUBLIC (8) and a userId pair defaulting to 0.
 */
package com.sina.pas.http.api;

import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.http.bean.ZMediaTagGroupListBean;

/* 
	/s/media/tagGroup?id=8&userId=0
 */
public class ZMediaTagGroupListApi extends BaseApi<ZMediaTagGroupListBean> {

    public static final int ID_PUBLIC = 8;
    public static final long USER_ID_PUBLIC = 0;

    private static final String PARAM_ID = "id";
    private static final String PARAM_USER_ID = "userId";
    
    public ZMediaTagGroupListApi() {
        super(ZMediaTagGroupListBean.class, "/s/media/tagGroup");
        String zsessionId = SharedPrefUtil.getAccountSessionId();
        setZsessionId(zsessionId);

        setId(ID_PUBLIC);
        setUserId(USER_ID_PUBLIC);
    }

    /**
     * Replaces the earlier pair, so the last call wins; the value is sent as a decimal string.
     */
    public void setId(int id) {
        addUrlParameter(PARAM_ID, String.valueOf(id));
    }

    public void setUserId(long userId) {
        addUrlParameter(PARAM_USER_ID, String.valueOf(userId));
    }
}
