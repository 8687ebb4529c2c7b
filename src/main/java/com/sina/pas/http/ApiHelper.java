/*
 * Every method builds its address from getHost, which reads the test switch on each call, so
 * flipping DebugConfig changes all later addresses without a restart.
 */
package com.sina.pas.http;

import android.text.TextUtils;

import com.sina.pas.SinaZApplication;
import com.sina.pas.common.DebugConfig;
import com.sina.pas.common.SharedPrefUtil;
import com.sina.z.R;

/**
 * Addresses on the Z server. The host is a setting: api_host, or api_host_test while the test
 * switch (DebugConfig) is on.
 */
public class ApiHelper {

    public static String getHost() {
        int hostRes = DebugConfig.getInstance().isDebugOn() ? R.string.api_host_test : R.string.api_host;
        return SinaZApplication.getAppContext().getString(hostRes);
    }

    /**
     * The file of an uploaded or listed media item; the suffix may be empty.
     */
    public static String getMediaUrl(long id, String suffix) {
        String url = getHost() + "/s/media/file/" + id;
        // With suffix jpg and id 42 the address ends in /s/media/file/42.jpg; with an empty suffix
        // it ends in /s/media/file/42.
        return TextUtils.isEmpty(suffix) ? url : url + "." + suffix;
    }

    /**
     * The multipart upload address, with the session so that the file belongs to the user. A null
     * type uploads an image.
     */
    public static String getUploadUrl(String resourceType) {
        StringBuilder url = new StringBuilder(getHost()).append("/s/media/upload");
        String sessionId = SharedPrefUtil.getAccountSessionId();
        // The separator starts as ? and becomes & once the session is added, so the type joins
        // correctly either way: ?ZSESSIONID=s&type=t, or ?type=t alone.
        char separator = '?';
        if (!TextUtils.isEmpty(sessionId)) {
            url.append(separator).append("ZSESSIONID=").append(sessionId);
            separator = '&';
        }
        if (!TextUtils.isEmpty(resourceType)) {
            url.append(separator).append("type=").append(resourceType);
        }
        return url.toString();
    }

    /** The published site's page; null for an id no site can have. */
    public static String getSiteAddressBySiteId(long siteId) {
        if (siteId <= 0) {
            return null;
        }
        return getHost() + "/s/site/page/" + siteId;
    }

    /** The page of a document assembled for preview. */
    public static String getSiteAddressByAssembleCode(String code) {
        return getHost() + "/s/site/preview/" + code;
    }

    /** The snapshot image of a site. */
    public static String getSiteSnapshotApiAddress(long siteId) {
        // Unlike getSiteAddressBySiteId, this method does not check the id.
        return getHost() + "/s/site/snapshot/" + siteId;
    }

    /** The signed-in user's portrait; null when no one is signed in. */
    public static String getUserAvartarUrl() {
        Long userId = SharedPrefUtil.getAccountId();
        // A null or negative id counts as no one signed in, so the result is null; an id of 0
        // still yields an address.
        if (userId == null || userId < 0) {
            return null;
        }
        return getHost() + "/s/user/avatar/" + userId;
    }

    public static String getDefaultShareLogoUrl() {
        return getHost() + "/s/app/logo.png";
    }
}
