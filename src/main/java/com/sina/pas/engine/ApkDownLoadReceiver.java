/*
 * Forwards every received broadcast to the download manager singleton, which ignores any that do
 * not carry its stored download ID.
 */
package com.sina.pas.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ApkDownLoadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ApkDownLoadManager.getInstance().handleCompleteIntent(intent);
    }
}
