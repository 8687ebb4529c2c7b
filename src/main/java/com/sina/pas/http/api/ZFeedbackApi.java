/*
 * Builds a message send to /s/message/send with the stored session id, a recipient fixed at 0 and
 * a title taken from string resources, which setTitle can replace; setContent adds the text.
 */
package com.sina.pas.http.api;

import android.text.TextUtils;

import com.sina.pas.SinaZApplication;
import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.http.bean.ZFeedbackBean;
import com.sina.z.R;

/*
	/s/message/send?to=0&title=feedback&content=helloworld
 */
public class ZFeedbackApi extends BaseApi<ZFeedbackBean> {

    private static final String PARAM_TO = "to";
    private static final String PARAM_TITLE = "title";
    private static final String PARAM_CONTENT = "content";

    public ZFeedbackApi() {
        super(ZFeedbackBean.class, "/s/message/send");
        // Read once at construction; an empty stored id means no ZSESSIONID pair.
        String zsessionId = SharedPrefUtil.getAccountSessionId();
        setZsessionId(zsessionId);
        setTo();
        setTitle(getDefaultTitle());
    }

    public void setTo() {
        addUrlParameter(PARAM_TO, "0");
    }

    private String getDefaultTitle() {
        return SinaZApplication.getAppContext().getString(R.string.feedback_param_title);
    }

    /**
     * An empty title is stored but left out of the URL, which drops the default title.
     */
    public void setTitle(String title) {
        addUrlParameter(PARAM_TITLE, title);
    }

    /**
     * Empty content is ignored, keeping any content set earlier.
     */
    public void setContent(String content) {
        if(!TextUtils.isEmpty(content)) {
            addUrlParameter(PARAM_CONTENT, content);
        }
    }
}
