/*
 * Stand-in for MLink's intent builder (com.zxinsight.mlink.MLinkIntentBuilder): starts the given
 * activity with the link's parameters as extras.
 */
package com.zxinsight.mlink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class MLinkIntentBuilder {

    public static Intent buildIntent(Map paramMap, Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        if (paramMap != null) {
            for (Object key : paramMap.keySet()) {
                intent.putExtra(String.valueOf(key), String.valueOf(paramMap.get(key)));
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return intent;
    }
}
