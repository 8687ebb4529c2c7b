/*
 * Stand-in for MLink's session tracking (com.zxinsight.Session): nothing to report to here.
 */
package com.zxinsight;

import android.content.Context;
import android.util.Log;

public class Session {

    public static void onResume(Context context) {
        Log.d("MLinkSession", "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d("MLinkSession", "pause " + context.getClass().getSimpleName());
    }
}
