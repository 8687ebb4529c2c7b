/*
 * Stand-in for MLink deep links (com.zxinsight.MLink). A link's key is its host (for example
 * sinaz://templateDetail?templateId=1); router runs the callback registered for that key, or the
 * default one, with the link's query parameters. checkYYB finds no deferred link here.
 */
package com.zxinsight;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.zxinsight.mlink.MLinkCallback;

import java.util.HashMap;
import java.util.Map;

public class MLink {
    private static MLink sInstance;

    private final Map<String, MLinkCallback> mCallbacks = new HashMap<String, MLinkCallback>();
    private MLinkCallback mDefaultCallback;

    public static synchronized MLink getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MLink();
        }
        return sInstance;
    }

    public void registerDefault(MLinkCallback callback) {
        mDefaultCallback = callback;
    }

    public void register(String key, MLinkCallback callback) {
        mCallbacks.put(key, callback);
    }

    public void router(Context context, Uri uri) {
        MLinkCallback callback = uri.getHost() == null ? null : mCallbacks.get(uri.getHost());
        if (callback == null) {
            callback = mDefaultCallback;
        }
        if (callback == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        callback.execute(params, uri, context);
    }

    public void checkYYB() {
        Log.d("MLink", "no deferred link");
    }
}
