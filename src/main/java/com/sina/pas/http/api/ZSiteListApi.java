/*
 * Sets up the site listing call to /s/site/list with the session id and a tag pair holding a
 * comma-joined set of tag ids. Because getApiType returns API_T_USER_SITE here, the constructor
 * seeds TAG_APP. addTag grows the set and rewrites the pair. setTime adds a time pair together
 * with a status pair of 0,1,2.
 */
package com.sina.pas.http.api;

import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.http.bean.ZSiteListBean;

import java.util.HashSet;
import java.util.Iterator;

/*
    /s/site/list
*/
public class ZSiteListApi extends BaseApi<ZSiteListBean> {

    public static final int API_T_USER_SITE = 0;
    public static final int API_T_TEMPL_SITE = 1;
	public static final int API_T_SQUARE_SITE = 2;

    public static final long TAG_TEMPL = 1;
    public static final long TAG_APP = 3;
    public static final long TAG_HOT = 7;
    public static final long TAG_LATEST = 6;
	public static final long TAG_MULTI_PAGES = 210;
	public static final long TAG_SINGLE_PAGE = 209;

    private static final String PARAM_TIME = "time";
    private static final String PARAM_STATUS = "status";
    private static final String PARAM_TAG = "tag";

    private HashSet<Long> mTagIdSet;
    private StringBuilder mBuilder;

    /**
     * Called from the constructor, so an override runs before the overriding subclass's own fields
     * are set.
     */
    public int getApiType()
    {
        return API_T_USER_SITE;
    }

    public ZSiteListApi() {
        super(ZSiteListBean.class, "/s/site/list");
	    // Must exist before setAppSupportedComponents, which calls addTag.
	    mTagIdSet = new HashSet<>();

        String zsessionId = SharedPrefUtil.getAccountSessionId();
        setZsessionId(zsessionId);

        setAppSupportedComponents();
    }

	public void setTime(long time) {
		// A zero or negative time adds nothing, so no status pair is added either.
		if(time > 0) {
			addUrlParameter(PARAM_TIME, String.valueOf(time));
			setStatusForUpdate();
		}
	}

    private void setAppSupportedComponents() {
	    if(getApiType() == API_T_USER_SITE) {
		    addTag(TAG_APP);
	    }
    }

    /**
     * A duplicate id changes nothing. Otherwise the whole set is rejoined, in HashSet order: after
     * adding 7 to {3}, the pair is 3,7 or 7,3.
     */
    public void addTag(long tagId) {
        if(!mTagIdSet.contains(tagId)) {
	        mTagIdSet.add(tagId);
            if(mBuilder == null) {
                mBuilder = new StringBuilder();
            }
            mBuilder.delete(0, mBuilder.length());
	        Iterator<Long> iterator = mTagIdSet.iterator();
            while (iterator.hasNext()) {
                mBuilder.append(iterator.next()).append(',');
            }
            // The set holds at least the id just added, so there is always one trailing comma to
            // remove.
            mBuilder.deleteCharAt(mBuilder.length() -1);

            addUrlParameter(PARAM_TAG, mBuilder.toString());
        }
    }

    /**
     * The status pair is the fixed string 0,1,2, replacing any earlier value.
     */
    public void setStatusForUpdate() {
        StringBuilder builder = new StringBuilder();
	    builder.append(0);
        builder.append(',').append(1);
        builder.append(',').append(2);
        addUrlParameter(PARAM_STATUS, builder.toString());
    }
}
