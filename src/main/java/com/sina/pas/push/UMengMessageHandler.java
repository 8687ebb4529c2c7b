/*
 * Customizes how UMeng push messages are presented. A custom pass-through message is reported to
 * UMeng's tracker and shown as a toast. A notification message is either built from this app's
 * remote layout or left to the library default, chosen by the message's builder id.
 * UMengPushAgent.init installs this handler, and the library then calls these overrides as
 * messages arrive.
 */
package com.sina.pas.push;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.sina.pas.common.ToastHelper;
import com.sina.z.R;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class UMengMessageHandler extends UmengMessageHandler {

    /**
     * Tracks the custom message and shows its content as a toast.
     * @param context
     * @param msg
     */
    @Override
    public void dealWithCustomMessage(final Context context, final UMessage msg) {
        // The work is posted through a new Handler, so it runs on the looper of the calling thread
        // and only after this method returns; that thread must therefore have a looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                boolean isClickOrDismissed = true;
                if (isClickOrDismissed) {
                    UTrack.getInstance(context).trackMsgClick(msg);
                } else {
                    UTrack.getInstance(context).trackMsgDismissed(msg);
                }

                ToastHelper.showToast(msg.custom);
            }
        });
    }

    @Override
    public Notification getNotification(Context context, UMessage msg) {
        Notification notification;
        // Only builder id 1 gets the custom layout; for example, a message with builder_id 0 or 2
        // falls through to the library's default notification.
        switch (msg.builder_id) {
            case 1:
                // Custom layout for builder id 1
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                // The layout is filled with the title, the text and both icons from the message.
                // The same small icon id is also set on the builder, because the platform does not
                // show a notification that has no small icon.
                RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                        R.layout.view_notification_umeng);
                myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
                myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
                builder.setContent(myNotificationView);
                builder.setSmallIcon(getSmallIconId(context, msg));
                builder.setTicker(msg.ticker);
                builder.setAutoCancel(true);

                notification = builder.build();
                break;
            default:
                // Default, using the default style.
                notification = super.getNotification(context, msg);
                break;
        }
        return notification;
    }
}
