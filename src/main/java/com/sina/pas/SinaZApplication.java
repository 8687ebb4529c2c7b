package com.sina.pas;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.sina.pas.common.util.ActivityUtils;
import com.sina.pas.common.util.FontUtils;

import java.util.HashMap;
import java.util.Map;

public class SinaZApplication extends Application {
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
    }

    private void loadTypefaces() {
        sTypefaces = FontUtils.getTypefaces(this);
        sCnTypefaces = new HashMap<String, Typeface>();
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
