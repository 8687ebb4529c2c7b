/*
 * A lazily created singleton that reads and writes one boolean preference and reads one string
 * resource. It holds no state of its own, so every call reads the preferences again.
 */
package com.sina.pas.common;

import android.content.SharedPreferences;

import com.sina.pas.SinaZApplication;
import com.sina.z.R;

/**
 * The test/live switch, kept in the configuration preferences so that it holds after a restart,
 * and the session id that signs in on the test server.
 */
public class DebugConfig {
    private static final String KEY_DEBUG_ON = "debug_on";

    private static DebugConfig sInstance;

    public static synchronized DebugConfig getInstance() {
        if (sInstance == null) {
            sInstance = new DebugConfig();
        }
        return sInstance;
    }

    public boolean isDebugOn() {
        // Off until it has been set; false makes ApiHelper use the live host.
        return SharedPrefUtil.getConfigurationSharedPref().getBoolean(KEY_DEBUG_ON, false);
    }

    public void setIsDebugOn(boolean on) {
        SharedPreferences.Editor editor = SharedPrefUtil.getConfigurationSharedPref().edit();
        editor.putBoolean(KEY_DEBUG_ON, on);
        // commit writes synchronously, so the switch is stored before the method returns.
        editor.commit();
    }

    public String getDebugSessionId() {
        return SinaZApplication.getAppContext().getString(R.string.debug_session_id);
    }
}
