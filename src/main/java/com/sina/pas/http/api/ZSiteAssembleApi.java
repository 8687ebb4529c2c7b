/*
 * Sets up a POST to /s/site/assemble with a JSON body from setDocument; setId replaces the path
 * with one ending in the site id.
 */
package com.sina.pas.http.api;

import com.android.volley.Request;
import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.http.bean.ZSiteAssembleBean;

import java.util.Locale;

/*
    /s/site/assemble/{siteId}
*/
public class ZSiteAssembleApi extends BaseApi<ZSiteAssembleBean> {

    private static final String API_PATH = "/s/site/assemble/%d";

    public ZSiteAssembleApi() {
        super(ZSiteAssembleBean.class, "/s/site/assemble");
        setRequestMethod(Request.Method.POST);

        String zsessionId = SharedPrefUtil.getAccountSessionId();
        setZsessionId(zsessionId);
    }

    public void setId(long id) {
        // Locale.US keeps %d in ASCII digits; id 42 gives /s/site/assemble/42.
        String api = String.format(Locale.US, API_PATH, id);
        setApiPath(api);
    }

    public void setDocument(String json) {
	    setRequestBody(json);
    }

}
