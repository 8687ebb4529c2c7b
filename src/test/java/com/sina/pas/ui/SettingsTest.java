/*
 * Robolectric tests of the settings screen and the screens it opens, run against the test server.
 * They cover the item labels and the hotline screen, the password form's checks in order and the
 * server accepting the new password, and feedback reaching ServerState. They also cover the about
 * screen revealing its release channel and push registration after five logo taps, clearing the
 * image file cache, and the update flow. The update flow goes from the server's versionCode,
 * through a stored code and a dialog, to a DownloadManager request that is never handed to the
 * installer. A last test switches to the debug server with five taps on the portrait.
 */
package com.sina.pas.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.pas.AppTest;
import com.sina.pas.common.DebugConfig;
import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.http.ApiHelper;
import com.sina.pas.http.volley.VolleyHelper;
import com.sina.z.R;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zserver.ServerState;

public class SettingsTest extends AppTest {

    private SinaZSettingsActivity openSettings() {
        // The account session must be set before the screen is created.
        SharedPrefUtil.setAccountSessionId("debug-session");
        return launch(SinaZSettingsActivity.class, null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Idles first so any toast posted to the main looper is shown before the latest one is
        // read.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theSettingsListTheirItemsAndTheHotlineOpens() throws Exception {
        SinaZSettingsActivity settings = openSettings();
        ViewGroup root = (ViewGroup) settings.findViewById(R.id.settings_root);
        StringBuilder labels = new StringBuilder();
        for (int id : new int[] {R.id.setting_my_account, R.id.setting_hotline, R.id.setting_feedback,
                R.id.setting_about, R.id.setting_clear_cache, R.id.setting_check_update}) {
            // Each item's label is its second child. Every label is followed by a space, hence the
            // trailing space in the expected text.
            labels.append(((TextView) ((ViewGroup) root.findViewById(id)).getChildAt(1)).getText()).append(' ');
        }
        assertEquals("我的账号 客服热线 意见反馈 关于Z站 清除缓存 检查更新 ", labels.toString());
        root.findViewById(R.id.setting_hotline).performClick();
        SinaZHotlineActivity hotline = next(settings, SinaZHotlineActivity.class);
        assertEquals(hotline.getString(R.string.setting_hotline), text(hotline.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void thePasswordFormChecksItsFieldsAndTheNewPasswordSignsIn() throws Exception {
        SinaZSettingsActivity settings = openSettings();
        settings.findViewById(R.id.setting_my_account).performClick();
        SinaZMyAccountActivity account = next(settings, SinaZMyAccountActivity.class);
        EditText password = (EditText) account.findViewById(R.id.input_password);
        EditText again = (EditText) account.findViewById(R.id.input_password_again);
        View save = account.findViewById(R.id.rightTextBtn);

        // The checks run in a fixed order: empty password, missing confirmation, mismatch, then
        // length. So "abc" twice passes the match check and fails only on length, as 3 characters
        // is under the 6 given to the message.
        save.performClick();
        assertEquals(account.getString(R.string.login_hint_input_password), toast());
        password.setText("abcdef");
        save.performClick();
        assertEquals(account.getString(R.string.login_hint_input_password_again), toast());
        again.setText("abcdeg");
        save.performClick();
        assertEquals(account.getString(R.string.login_toast_passwords_do_not_match), toast());
        password.setText("abc");
        again.setText("abc");
        save.performClick();
        assertEquals(account.getString(R.string.login_toast_illegal_password_length, 6), toast());

        password.setText("newpass1");
        again.setText("newpass1");
        save.performClick();
        await(() -> account.getString(R.string.setting_toast_user_pwd_updated).equals(toast()));
        // Signing in on the test server with the new password must succeed, which proves the
        // change was stored there.
        assertTrue(fetch(server, "/s/auth/login?id=10001&password=newpass1").contains("\"status\":200"));
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        SinaZSettingsActivity settings = openSettings();
        settings.findViewById(R.id.setting_feedback).performClick();
        SinaZFeedbackActivity feedback = next(settings, SinaZFeedbackActivity.class);
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals(feedback.getString(R.string.feedback_toast_empty), toast());
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("希望多一些模板");
        feedback.findViewById(R.id.btn_submit).performClick();
        await(() -> feedback.getString(R.string.feedback_toast_success).equals(toast()));
        // Feedback comes back as JSON text and is parsed here.
        JSONObject sent = new JSONObject(ServerState.lastFeedback(server));
        assertEquals("希望多一些模板", sent.getString("content"));
        assertEquals(feedback.getString(R.string.feedback_param_title), sent.getString("title"));
    }

    @Test
    public void aboutShowsTheVersionAndAfterFiveTapsThePushRegistration() throws Exception {
        SinaZSettingsActivity settings = openSettings();
        launch(MainActivity.class, null);
        settings.findViewById(R.id.setting_about).performClick();
        SinaZAboutActivity about = next(settings, SinaZAboutActivity.class);
        View root = about.getWindow().getDecorView();
        assertEquals("版本 1.9", text(root, R.id.product_version));
        assertEquals(View.GONE, root.findViewById(R.id.release_source).getVisibility());
        // The release source stays hidden until the fifth tap on the logo.
        for (int i = 0; i < 5; i++) {
            root.findViewById(R.id.product_logo).performClick();
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.release_source).getVisibility());
        assertEquals("发布渠道：应用宝(Yingyongbao)", text(root, R.id.release_source));
        assertEquals(about.getString(R.string.about_push_registered), text(root, R.id.push_registered));
        root.findViewById(R.id.push_registration_id).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        // The shown registration text ends with the copied value, so whatever prefix it has is
        // ignored.
        assertTrue(text(root, R.id.push_registration_id).endsWith(
                clipboard.getPrimaryClip().getItemAt(0).getText().toString()));
    }

    @Test
    public void clearingTheImageCacheShowsItsSizeAndEmptiesIt() throws Exception {
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Puts a 200×200 bitmap in the file cache so the size shown is not zero when the screen
        // opens.
        VolleyHelper.getInstance().getBitmapFileCache().putBitmap("http://127.0.0.1/cached.png", picture);
        SinaZSettingsActivity settings = openSettings();
        View item = settings.findViewById(R.id.setting_clear_cache);
        String size = text(item, R.id.cachesize);
        // The actual size is passed as the message, so a failure shows it.
        assertFalse(size, "0.00M".equals(size));
        item.performClick();
        await(() -> settings.getString(R.string.setting_toast_msg_clear_cache_succeed).equals(toast()));
        assertEquals("0.00M", text(item, R.id.cachesize));
        assertFalse(VolleyHelper.getInstance().getBitmapFileCache().bitmapExist("http://127.0.0.1/cached.png"));
    }

    /** The main screen once Discover has loaded. */
    private static MainActivity openMain() throws Exception {
        final MainActivity main = launch(MainActivity.class, null);
        // Both the dot strip and the grid must have children before the screen counts as loaded.
        await(() -> ((ViewGroup) main.findViewById(R.id.inturns_points)).getChildCount() > 0
                && ((ViewGroup) main.findViewById(R.id.pull_to_refresh_grid)).getChildCount() > 0);
        return main;
    }

    @Test
    public void aHigherVersionOnTheServerOffersTheUpdateAndDownloadsIt() throws Exception {
        SharedPrefUtil.setAccountSessionId("debug-session");
        // With 11 on the server, no code is stored and no dialog appears, even on a second open.
        ServerState.setLatestVersionCode(server, 11);
        MainActivity first = openMain();
        assertEquals(0, SharedPrefUtil.getSettingsSharedPref().getInt("update_version_code", 0));
        first.finish();
        openMain().finish();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With 13, the first open stores the code and the next open shows the dialog, whose
        // positive button starts the download.
        ServerState.setLatestVersionCode(server, 13);
        openMain().finish();
        assertEquals(13, SharedPrefUtil.getSettingsSharedPref().getInt("update_version_code", 0));
        MainActivity third = openMain();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DownloadManager downloads = (DownloadManager) third.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download id was stored in settings, with -1 meaning none.
        long id = SharedPrefUtil.getSettingsSharedPref().getLong("update_apk_download_id", -1);
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(ApiHelper.getHost() + "/s/app/download/SinaZ.apk", shadowOf(request).getUri().toString());
        // The download that isn't this app signed as this app is not handed to the installer.
        File apk = new File(shadowOf(request).getDestination().getPath());
        // An empty file at the destination can't carry this app's signature, so completing the
        // download must not launch an install.
        new FileOutputStream(apk).close();
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Setting the package keeps the broadcast to this app's own receivers.
        third.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(third.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        Intent started;
        // Drains every started activity, and none may be an ACTION_VIEW for the downloaded file.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(Intent.ACTION_VIEW.equals(started.getAction()));
        }
        // Completing the download clears the stored id back to -1.
        assertEquals(-1, SharedPrefUtil.getSettingsSharedPref().getLong("update_apk_download_id", -1));

        SinaZSettingsActivity settings = launch(SinaZSettingsActivity.class, null);
        // Even without installing, settings shows the red tip and the new version.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.redtip).getVisibility());
        assertEquals("新版本 1.9", text(settings.findViewById(R.id.setting_check_update), R.id.version));
    }

    @Test
    public void fiveTapsOnThePortraitSwitchToTheTestServer() throws Exception {
        SharedPrefUtil.setAccountSessionId("debug-session");
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.btn_personal_sites).performClick();
        idle();
        View portrait = main.findViewById(R.id.user_portrait);
        for (int i = 0; i < 5; i++) {
            long now = android.os.SystemClock.uptimeMillis();
            // Each tap is a down and an up at the same time and point, five times over, sent as
            // raw touch events.
            portrait.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now,
                    android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
            portrait.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now,
                    android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        }
        assertTrue(DebugConfig.getInstance().isDebugOn());
        // Debug mode points the app at the test server's debug host, and that host must answer.
        assertEquals("http://127.0.0.1:18901", ApiHelper.getHost());
        assertNotNull(fetch(server, "/s/app/banner"));
    }
}
