/*
 * Builds the media listing call to /s/media/list with the stored session id plus userId and type
 * pairs, which default to USER_ID_PUBLIC (0) and TYPE_MUSIC (2).
 */
package com.sina.pas.http.api;

import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.http.bean.ZMediaListBean;

/*
	/s/media/list?userId=0&type=2
 */
public class ZMediaListApi extends BaseApi<ZMediaListBean> {
	
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_MUSIC = 2;
    public static final int TYPE_VIDEO = 3;

    private static final String PARAM_USER_ID = "userId";
    private static final String PARAM_TYPE = "type";

    public static final long USER_ID_PUBLIC = 0;
    
    public ZMediaListApi() {
        super(ZMediaListBean.class, "/s/media/list");
        String zsessionId = SharedPrefUtil.getAccountSessionId();
        setZsessionId(zsessionId);

        setUserId(USER_ID_PUBLIC);
        setType(TYPE_MUSIC);
    }

    /**
     * Each setter replaces the earlier pair, so the last call wins; values go out as decimal
     * strings.
     */
    public void setUserId(long userId) {
        addUrlParameter(PARAM_USER_ID, String.valueOf(userId));
    }

    public void setType(int type) {
        addUrlParameter(PARAM_TYPE, String.valueOf(type));
    }

}
