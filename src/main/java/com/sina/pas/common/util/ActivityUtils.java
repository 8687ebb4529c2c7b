/*
 * Keeps the class name of the last resumed activity in one static field, sets it on resume, clears
 * it on pause, and compares it on request. register must run once, at application start, before
 * any answer means anything. Until then, and between a pause and the next resume, no activity
 * counts as foreground.
 */
package com.sina.pas.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Knows which activity is in the foreground, from the application's lifecycle callbacks.
 */
public class ActivityUtils {
    private static String sForegroundActivity;

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                sForegroundActivity = activity.getClass().getName();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // The name is cleared only if it still belongs to the pausing activity, so a pause
                // arriving after another screen's resume keeps that screen's name.
                if (TextUtils.equals(sForegroundActivity, activity.getClass().getName())) {
                    sForegroundActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static boolean isActivityForeground(Context context, String className) {
        return TextUtils.equals(sForegroundActivity, className);
    }
}
