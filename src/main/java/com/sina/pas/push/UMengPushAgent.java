/*
 * Wraps the UMeng PushAgent in a process-wide singleton and forwards registration and status calls
 * to it. init installs this package's message handler and notification-click handler on the agent;
 * the other methods pass straight through.
 */
package com.sina.pas.push;

import android.content.Context;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class UMengPushAgent {
    private static UMengPushAgent sInstance = null;

    public static UMengPushAgent getInstance(Context context) {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads from both constructing it. Only the context from the first
        // call is used, and later contexts are ignored.
        if (sInstance == null) {
            synchronized (UMengPushAgent.class) {
                if (sInstance == null) {
                    sInstance = new UMengPushAgent(context);
                }
            }
        }
        return sInstance;
    }

    private PushAgent mPushAgent;

    private UMengPushAgent(Context context) {
        mPushAgent = PushAgent.getInstance(context);
    }

    public void init() {
        UMengMessageHandler umengMsgHandler = new UMengMessageHandler();
        UMengNotificationHandler umengNotiHandler = new UMengNotificationHandler();

        mPushAgent.setMessageHandler(umengMsgHandler);
        mPushAgent.setNotificationClickHandler(umengNotiHandler);
    }

    public void onAppStart() {
        mPushAgent.onAppStart();
    }

    public void enable(IUmengRegisterCallback registerCallback) {
        mPushAgent.enable(registerCallback);
    }

    public String getRegistrationId() {
        return mPushAgent.getRegistrationId();
    }

    public boolean isEnabled() {
        return mPushAgent.isEnabled();
    }

    public boolean isRegistered() {
        return mPushAgent.isRegistered();
    }
}
