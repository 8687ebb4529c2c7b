/*
 * Handles user actions on UMeng notifications. Every action is logged, and all of them except
 * opening a URL then fall back to the library's default behaviour. Opening a URL first brings up
 * the main screen when it is not in the foreground, and then opens the URL in the in-app browser
 * on top of it.
 */
package com.sina.pas.push;

import android.content.Context;

import com.sina.pas.common.SinaLog;
import com.sina.pas.common.ToastHelper;
import com.sina.pas.common.util.ActivityUtils;
import com.sina.pas.ui.MainActivity;
import com.sina.pas.ui.SinaZBrowserActivity;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class UMengNotificationHandler extends UmengNotificationClickHandler {

    @Override
    public void dismissNotification(Context context, UMessage msg) {
        SinaLog.d("dismissNotification");
        super.dismissNotification(context, msg);
    }

    @Override
    public void launchApp(Context context, UMessage msg) {
        SinaLog.d("launchApp");
        super.launchApp(context, msg);
    }

    @Override
    public void openActivity(Context context, UMessage msg) {
        SinaLog.d("openActivity");
        super.openActivity(context, msg);
    }

    @Override
    public void openUrl(Context context, UMessage msg) {
        SinaLog.d("openUrl");
        // The main activity is started only when it is not already in front; in either case the
        // browser is started after it.
        if (!ActivityUtils.isActivityForeground(context, MainActivity.class.getName())) {
            MainActivity.start(context);
        }
        SinaZBrowserActivity.start(context, msg.url);
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        SinaLog.d("dealWithCustomAction");
        super.dealWithCustomAction(context, msg);
        ToastHelper.showToast(msg.custom);
    }

    @Override
    public void autoUpdate(Context context, UMessage msg) {
        SinaLog.d("autoUpdate");
        super.autoUpdate(context, msg);
    }
}
