/*
 * Sets up the site tag-group call to /s/site/tagGroup with the stored session id and an id pair
 * defaulting to ID_PUBLIC (6), which setId replaces.
 */
package com.sina.pas.http.api;

import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.http.bean.ZSiteGroupListBean;

/* 
    /s/site/tagGroup?id=6
*/
public class ZSiteGroupListApi extends BaseApi<ZSiteGroupListBean> {

	
	public static final int ID_PUBLIC = 6;
	private static final String PARAM_ID = "id";
	
    public ZSiteGroupListApi() {
        super(ZSiteGroupListBean.class, "/s/site/tagGroup");
		String zsessionId = SharedPrefUtil.getAccountSessionId();
		setZsessionId(zsessionId);
	 
		setId(ID_PUBLIC);
    }

	public void setId(int id) {
		addUrlParameter(PARAM_ID, String.valueOf(id));
	}

}
