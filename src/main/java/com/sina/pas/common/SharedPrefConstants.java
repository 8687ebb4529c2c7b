/*
 * Names the SharedPreferences files the app uses and the keys stored in some of them.
 * SharedPrefUtil opens a file by its SharedPrefType and reads or writes these keys.
 */
package com.sina.pas.common;

public class SharedPrefConstants {

    /**
     * Each constant carries the file name passed to getSharedPreferences.
     */
    public static enum SharedPrefType {

        APPLICATION("sinaz.application"),
        CONFIGURATION("sinaz.configuration"),
        SETTINGS("sinaz.settings"),
        THEME("sinaz.theme"),
        SINA_WEIBO("sinaz.sina_weibo"),
        LOCATION("sinaz.location"),
        WEATHER("sinaz.weather"),
        ACCOUNT("sinaz.account"),
        PUSH("sinaz.push"),
        OFFLINE("sinaz.offline");

        private String name;

        private SharedPrefType(String name) {
            this.name = name;
        }

        /**
         * Returns the file name, e.g. "sinaz.settings" for SETTINGS, which differs from the enum's
         * own name() value "SETTINGS".
         */
        public String getName() {
            return name;
        }
    }

    public interface ConfigurationKeys {

        String CONFIG_USER_GUIDE_EDIT_SHOWN = "user_guide_edit_shown";
        String CONFIG_USER_GUIDE_START_SHOWN = "user_guide_start_shown";

    }

    public interface SettingKeys {

        String UPDATE_VERSION = "update_version";
        String UPDATE_VERSION_URL = "update_version_url";
        String UPDATE_VERSION_DES = "update_version_des";
        String UPDATE_VERSION_CODE = "update_version_code";
        String UPDATE_VERSION_ISFORCE = "update_version_isforce";
        String UPDATE_LAST_CHECK_TIME = "update_last_check_time";
        String UPDATE_REDPOINT_CLICKED = "update_redpoint_clicked";
        String UPDATE_APK_DOWNLOAD_ID = "update_apk_download_id";
        String UPDATE_APK_DOWNLOAD_LOCAL_URI = "update_apk_download_local_uri";
        String UPDATE_APK_DOWNLOAD_URL = "update_apk_download_url";
    }

    public interface SinaWeiboKeys {
        String SINA_WEIBO_ACCESS_TOKEN = "sina_weibo_access_token";
        String SINA_WEIBO_EXPIRES_IN = "sina_weibo_expires_in";
        String SINA_WEIBO_USER_ID = "sina_weibo_user_id";
        String SINA_WEIBO_PORTRAIT = "sina_weibo_portrait";
        String SINA_WEIBO_NICKNAME = "sina_weibo_nickname";
        String SINA_WEIBO_LOGOUT_BY_USER = "sina_weibo_logout_by_user";
    }

    /**
     * Keys that SharedPrefUtil's account methods write into the ACCOUNT file; the two saveAccount
     * variants write different subsets.
     */
    public interface AccountKeys {

        String ACCOUNT_ID = "account_id";
        String ACCOUNT_NAME = "account_name";
        String ACCOUNT_SESSION_ID = "account_session_id";
        String ACCOUNT_FROM = "account_from";
        String ACCOUNT_CREATE_TIME = "account_create_time";
        String ACCOUNT_SESSION_EXPIRE_TIME = "account_session_expire_time";

    }

    public interface OfflineKeys {

        /**
         * A format template whose %d is filled with a group number, e.g. group 3 gives
         * "offline_templ_sites_in_group_3_update_time", so each group keeps its own time.
         */
        String OFFLINE_TEMPL_SITES_UPDATE_TIME = "offline_templ_sites_in_group_%d_update_time";
        String OFFLINE_USER_SITES_UPDATE_TIME = "offline_user_sites_update_time";
    }
}
