/*
 * Stand-in for UMeng push's agent (com.umeng.message.PushAgent). There is no push service here:
 * enable() registers the device at once with a registration id kept in the app's preferences, and
 * the handlers the app sets are kept for whatever delivers a message (handleMessage on each).
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushAgent {
    private static final String PREFS = "umeng_push_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static PushAgent sInstance;

    private final SharedPreferences mPrefs;
    private UmengNotificationClickHandler mNotificationClickHandler = new UmengNotificationClickHandler();
    private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private boolean mEnabled;

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context.getApplicationContext());
        }
        return sInstance;
    }

    private PushAgent(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mNotificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return mNotificationClickHandler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return mMessageHandler;
    }

    public void onAppStart() {
        Log.d("PushAgent", "app start");
    }

    public void enable(IUmengRegisterCallback callback) {
        mEnabled = true;
        String id = getRegistrationId();
        if (id.length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "");
            mPrefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        if (callback != null) {
            // The callback runs before enable returns, on the caller's thread, whereas the real
            // agent reports the registration later, once its push service has answered.
            callback.onRegistered(id);
        }
    }

    public String getRegistrationId() {
        return mPrefs.getString(KEY_REGISTRATION_ID, "");
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isRegistered() {
        return getRegistrationId().length() > 0;
    }
}
