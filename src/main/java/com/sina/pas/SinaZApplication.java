/*
 * Sets up process-wide state once, when the application starts: the application context,
 * foreground-activity tracking, the typeface tables, the WeChat API handle and the push agent.
 * Everything it keeps is static, so other code reads it through the static getters, which return
 * null before onCreate has run. The typefaces are loaded once into a full map and then split into
 * two maps, keyed by the names FontUtils lists in typesCn and typesEn.
 */
package com.sina.pas;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.sina.pas.common.util.ActivityUtils;
import com.sina.pas.common.util.FontUtils;
import com.sina.pas.push.UMengPushAgent;
import com.sina.pas.share.ShareConstants;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class SinaZApplication extends Application {
    /** WeChat, for sign-in and sharing. */
    public static IWXAPI api;

    private static Context sAppContext;
    private static HashMap<String, Typeface> sTypefaces;
    private static Map<String, Typeface> sCnTypefaces;
    private static Map<String, Typeface> sEnTypefaces;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        ActivityUtils.register(this);
        loadTypefaces();

        api = WXAPIFactory.createWXAPI(this, ShareConstants.WECHAT_APP_ID, true);
        api.registerApp(ShareConstants.WECHAT_APP_ID);

        UMengPushAgent.getInstance(this).init();
    }

    private void loadTypefaces() {
        sTypefaces = FontUtils.getTypefaces(this);
        sCnTypefaces = new HashMap<String, Typeface>();
        // A name listed in typesCn but missing from the full map is still put, with a null value,
        // so callers of the split maps must expect null typefaces.
        for (String name : FontUtils.typesCn) {
            sCnTypefaces.put(name, sTypefaces.get(name));
        }
        sEnTypefaces = new HashMap<String, Typeface>();
        for (String name : FontUtils.typesEn) {
            sEnTypefaces.put(name, sTypefaces.get(name));
        }
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static HashMap<String, Typeface> getTypefaces() {
        return sTypefaces;
    }

    public static Map<String, Typeface> getCnTypefaces() {
        return sCnTypefaces;
    }

    public static Map<String, Typeface> getEnTypefaces() {
        return sEnTypefaces;
    }
}
