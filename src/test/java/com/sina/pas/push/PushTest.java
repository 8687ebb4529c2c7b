/*
 * Feeds hand-made UMessage objects to the handlers registered on PushAgent and checks what the app
 * does with each one. The message helper fills in the display and after-open types, plus a fixed
 * title and text. Each test then sets the extra field its path reads, such as url, custom or
 * builder_id. It then inspects Robolectric's record of started activities, shown toasts or posted
 * notifications.
 */
package com.sina.pas.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sina.pas.AppTest;
import com.sina.pas.ui.MainActivity;
import com.sina.pas.ui.SinaZBrowserActivity;
import com.sina.z.R;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppTest {

    /**
     * Title and text are the same for every message and are never asserted.
     */
    private static UMessage message(String displayType, String afterOpen) {
        UMessage msg = new UMessage();
        msg.display_type = displayType;
        msg.after_open = afterOpen;
        msg.title = "新模板上线";
        msg.text = "快来看看";
        return msg;
    }

    @Test
    public void aTappedNotificationWithAUrlOpensTheBrowserOnIt() {
        Context context = RuntimeEnvironment.getApplication();
        UMessage msg = message(UMessage.DISPLAY_TYPE_NOTIFICATION, UMessage.AFTER_OPEN_GO_URL);
        msg.url = "http://127.0.0.1:18900/s/site/page/101";
        // Calls the click handler directly, as the push library would when the notification is
        // tapped.
        PushAgent.getInstance(context).getNotificationClickHandler().handleMessage(context, msg);
        // Started activities come off the queue in order, so the browser, started first, is read
        // before the MainActivity start that follows it.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SinaZBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(msg.url, browser.getDataString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCustomMessageAndACustomActionShowTheirText() {
        Context context = RuntimeEnvironment.getApplication();
        UMessage msg = message(UMessage.DISPLAY_TYPE_CUSTOM, null);
        msg.custom = "今晚八点上新";
        PushAgent.getInstance(context).getMessageHandler().handleMessage(context, msg);
        // idle lets any work the handler queued on the main looper run before the latest toast is
        // read.
        idle();
        assertEquals("今晚八点上新", ShadowToast.getTextOfLatestToast());

        // A notification click whose after-open type is custom shows its custom text, just as a
        // custom message does.
        UMessage action = message(UMessage.DISPLAY_TYPE_NOTIFICATION, UMessage.AFTER_OPEN_GO_CUSTOM);
        action.custom = "查看活动";
        PushAgent.getInstance(context).getNotificationClickHandler().handleMessage(context, action);
        idle();
        assertEquals("查看活动", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNotificationOfBuilderOneUsesTheAppsLayout() {
        Context context = RuntimeEnvironment.getApplication();
        UMessage msg = message(UMessage.DISPLAY_TYPE_NOTIFICATION, UMessage.AFTER_OPEN_GO_APP);
        // builder_id 1 is the case that gets the app's own layout, read back here from the
        // notification's contentView.
        msg.builder_id = 1;
        PushAgent.getInstance(context).getMessageHandler().handleMessage(context, msg);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0, as this is the only notification the test posts.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(R.layout.view_notification_umeng, shown.contentView.getLayoutId());
    }
}
