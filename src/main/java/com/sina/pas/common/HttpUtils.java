/*
 * Builds the HTTP User-Agent once from app name, version name, Android release, model and device
 * serial, then returns the cached string.
 */
package com.sina.pas.common;

import android.os.Build;

import java.util.Locale;

public final class HttpUtils {

    /**
     * Filled as "SinaZ/<versionName> (Android <release>; <model> Serial/<serial>)", with
     * Build.MODEL used as is, spaces kept.
     */
    private static String USER_AGENT_FORMAT = "%s/%s (Android %s; %s Serial/%s)";
    private static String USER_AGENT = null;

    public static String getUserAgent() {
        if (null == USER_AGENT) {
            synchronized (HttpUtils.class) {
                // Checked again under the class lock so a thread that waited does not build it
                // twice.
                if (null == USER_AGENT) {
                    String version = DeviceUtils.getVersionName();
                    String serial = DeviceUtils.getDeviceSerial();
                    USER_AGENT = String.format(Locale.getDefault(), USER_AGENT_FORMAT, "SinaZ", version,
                            Build.VERSION.RELEASE, Build.MODEL, serial);
                }
            }
        }
        return USER_AGENT;
    }
}
