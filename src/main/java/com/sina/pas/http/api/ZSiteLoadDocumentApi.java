/*
 * Sets up a GET for one site's document, delivered as a JSON object. No path is given at
 * construction, so until setId runs the URL is just the host plus the query pairs.
 */
package com.sina.pas.http.api;

import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.http.bean.ZSiteLoadDocumentBean;

import java.util.Locale;

/*
    /s/site/load/{siteId}
 */

public class ZSiteLoadDocumentApi extends BaseApi<ZSiteLoadDocumentBean> {

    private static final String API_PATH = "/s/site/load/%d";

    public ZSiteLoadDocumentApi() {
        super(ZSiteLoadDocumentBean.class);
        setRequestType(RequestType.JSON_OBJECT);

        String zsessionId = SharedPrefUtil.getAccountSessionId();
        setZsessionId(zsessionId);
    }

    public void setId(long id) {
        // Locale.US keeps ASCII digits; id 42 gives /s/site/load/42.
        String api = String.format(Locale.US, API_PATH, id);
        setApiPath(api);
    }
}
