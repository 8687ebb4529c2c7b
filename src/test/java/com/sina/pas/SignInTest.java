package com.sina.pas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.engine.DataManager;
import com.sina.pas.ui.LauncherActivity;
import com.sina.pas.ui.LoginActivity;
import com.sina.pas.ui.MainActivity;
import com.sina.pas.ui.SinaZBrowserExhibitionActivity;
import com.sina.pas.ui.SinaZSettingsActivity;
import com.sina.pas.ui.data.QueryHelper;
import com.sina.pas.weibo.SinaWeibo;
import com.sina.z.R;
import com.sina.z.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SignInTest extends AppTest {

    /**
     * Opens the sign-in screen with no intent and picks the account method, which shows the id and
     * password fields; idle runs what the click posted.
     */
    private LoginActivity openForm() {
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.login_method_z).performClick();
        idle();
        return login;
    }

    /**
     * idle covers only the form's checks on the main thread; an answer from the server still needs
     * await after this.
     */
    private void submit(LoginActivity login, String id, String password) {
        ((EditText) login.findViewById(R.id.input_user_id)).setText(id);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        idle();
    }

    private MainActivity awaitMain(final LoginActivity login) throws Exception {
        // peek does not consume the start, so next can still read and check it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainActivity.class);
    }

    @Test
    public void accountSignInReachesMain() throws Exception {
        LoginActivity login = openForm();
        // The id and password are the seed account the backend accepts, and the stored account id
        // must match that id afterwards.
        submit(login, "10001", "123456");
        MainActivity main = awaitMain(login);
        assertEquals(Long.valueOf(10001), SharedPrefUtil.getAccountId());
        assertTrue(main.findViewById(R.id.btn_create_site).isShown());
    }

    @Test
    public void theFormChecksIdAndPasswordAndShowsTheServersRefusal() throws Exception {
        LoginActivity login = openForm();
        // Each bad input is refused by the form itself with its own toast: an empty id, an id such
        // as abc, and an empty password.
        submit(login, "", "123456");
        assertEquals(login.getString(R.string.login_hint_input_user_id), ShadowToast.getTextOfLatestToast());
        submit(login, "abc", "123456");
        assertEquals(login.getString(R.string.login_toast_invalid_user_id), ShadowToast.getTextOfLatestToast());
        submit(login, "10001", "");
        assertEquals(login.getString(R.string.login_hint_input_password), ShadowToast.getTextOfLatestToast());
        submit(login, "10001", "654321");
        // Only the wrong password reaches the server, so its refusal toast is awaited, and no
        // screen may have been started.
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void aStoredSessionSignsInWithoutTheForm() throws Exception {
        // With only a stored session id, the launcher goes straight to main without the form, and
        // the account name asserted afterwards is one that the backend holds for this session.
        SharedPrefUtil.setAccountSessionId("debug-session");
        final LauncherActivity launcher = launch(LauncherActivity.class, null);
        await(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        next(launcher, MainActivity.class);
        assertEquals("测试用户", SharedPrefUtil.getAccountName());
    }

    @Test
    public void weiboSignInReachesMainWithTheWeiboNickname() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        // Once main opens, the Weibo token must be valid, the nickname must be the fixed prefix
        // followed by the uid, and a session id must be stored.
        login.findViewById(R.id.login_method_weibo).performClick();
        awaitMain(login);
        SinaWeibo weibo = SinaWeibo.getInstance(login);
        assertTrue(weibo.isAccountValid());
        assertEquals("微博用户" + weibo.getUserId(), weibo.getNickName());
        assertTrue(SharedPrefUtil.getAccountSessionId().length() > 0);
    }

    @Test
    public void wechatSignInComesBackThroughTheEntryActivity() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.login_method_wechat).performClick();
        // The intent started from the application already targets WXEntryActivity, and launching
        // it with that intent plays WeChat's answer back into the app.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        launch(WXEntryActivity.class, answer);
        awaitMain(login);
        assertTrue(SharedPrefUtil.getAccountName().startsWith("微信用户"));
    }

    @Test
    public void signOutClosesTheScreensAndReturnsToSignIn() throws Exception {
        LoginActivity login = openForm();
        submit(login, "10001", "123456");
        MainActivity main = awaitMain(login);
        SinaZSettingsActivity settings = launch(SinaZSettingsActivity.class, null);
        settings.findViewById(R.id.btn_logout).performClick();
        idle();
        // Signing out must finish both open screens, clear the session and start the launcher from
        // Settings.
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        // The session may be either null or empty: String.valueOf turns null into "null", which
        // replace removes, so both cases equal "".
        assertEquals("", String.valueOf(SharedPrefUtil.getAccountSessionId()).replace("null", ""));
        LauncherActivity launcher = next(settings, LauncherActivity.class);
        // Three seconds of looper time lets the launcher's delayed work run before LoginActivity
        // is expected.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        next(launcher, LoginActivity.class);
    }

    private static void saveDraft(final String name) throws Exception {
        // Saves a minimal site with a name and no pages. The saved name is awaited in the query
        // because the save does not complete on the main thread.
        DataManager.getInstance().saveSite("{\"name\":\"" + name + "\",\"pages\":[]}", null);
        await(() -> siteNames().contains(name));
    }

    private static List<String> siteNames() {
        List<String> names = new ArrayList<String>();
        // Uses the same QueryHelper query the app uses for the user's sites.
        Cursor cursor = QueryHelper.getUserSites(RuntimeEnvironment.getApplication().getContentResolver());
        while (cursor.moveToNext()) {
            names.add(QueryHelper.getUserSiteName(cursor));
        }
        cursor.close();
        return names;
    }

    /** Signs out in Settings and follows the app back to its sign-in screen. */
    private LoginActivity signOut() {
        SinaZSettingsActivity settings = launch(SinaZSettingsActivity.class, null);
        settings.findViewById(R.id.btn_logout).performClick();
        idle();
        LauncherActivity launcher = next(settings, LauncherActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        return next(launcher, LoginActivity.class);
    }

    @Test
    public void signingInAsAnotherAccountListsOnlyThatAccountsSites() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.login_method_weibo).performClick();
        awaitMain(login);
        // A draft is saved under Weibo and another under the account. After each sign-in, only
        // that account's draft may be listed.
        saveDraft("微博的作品");
        signOut();
        login = openForm();
        submit(login, "10001", "123456");
        awaitMain(login);
        saveDraft("我的作品");
        assertEquals(Arrays.asList("我的作品"), siteNames());
        login = signOut();
        login.findViewById(R.id.login_method_weibo).performClick();
        final MainActivity main = awaitMain(login);
        main.findViewById(R.id.btn_personal_sites).performClick();
        idle();
        // Waits until the draft folder count on screen shows the Weibo account's single draft,
        // which means the site list reloaded after the switch.
        await(() -> "1".equals(((TextView) main.getWindow().getDecorView()
                .findViewById(R.id.draft_folder_doc_count)).getText().toString()));
        assertEquals(Arrays.asList("微博的作品"), siteNames());
    }

    @Test
    public void aTemplateLinkOpensTheSiteViewerAfterSignIn() throws Exception {
        SharedPrefUtil.setAccountSessionId("debug-session");
        // The link is addressed to the launcher with a stored session in place, so no form
        // appears, and templateId 101 must end up at the end of the viewer's address.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sinaz://templateDetail?templateId=101"))
                .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        final LauncherActivity launcher = launch(LauncherActivity.class, link);
        // The launcher finishes once it has started both screens; the viewer is started first and
        // main second.
        await(() -> launcher.isFinishing());
        Intent viewer = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SinaZBrowserExhibitionActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getDataString().endsWith("/s/site/page/101"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTemplateLinkWithoutAnIdOpensOnlyTheMainScreen() throws Exception {
        SharedPrefUtil.setAccountSessionId("debug-session");
        // Without templateId, the launcher starts only main.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sinaz://templateDetail"))
                .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        final LauncherActivity launcher = launch(LauncherActivity.class, link);
        await(() -> launcher.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
