/*
 * Sets up a multipart POST to /s/media/upload; the file path goes in a request argument rather
 * than the URL, and the session id goes as a query pair.
 */
package com.sina.pas.http.api;

import com.android.volley.Request;
import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.http.bean.ZResourceUploadBean;

/*
    /s/media/upload
*/
public class ZResourceUploadApi extends BaseApi<ZResourceUploadBean> {

    public ZResourceUploadApi(String filePath) {
        super(ZResourceUploadBean.class, "/s/media/upload");

        String zsessionId = SharedPrefUtil.getAccountSessionId();
        setZsessionId(zsessionId);
        setRequestMethod(Request.Method.POST);
        setRequestType(RequestType.MULTIPART_GSON);
        addRequestArgument(BaseApi.RequestArgument.FILE_PATH, filePath);
    }

}
