/*
 * Stand-in for MLink's route callback (com.zxinsight.mlink.MLinkCallback).
 */
package com.zxinsight.mlink;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

public interface MLinkCallback {
    void execute(Map paramMap, Uri uri, Context context);
}
