/*
 * Robolectric tests of the "my sites" screen and of the user-site sync. Sites are saved, and
 * optionally released, through DataManager. The main activity's personal-sites tab shows them in a
 * released folder and a drafts folder, and item menus move, delete and preview them against the
 * test server. DataManager answers by message, so a main-looper Handler copies each reply into a
 * one-slot array that saveSite clears and then polls. The last test calls
 * DataHelper.updateUserSites directly with Gson-built list beans, to check how server times and
 * statuses merge into the provider rows.
 */
package com.sina.pas.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sina.pas.AppTest;
import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.engine.DataManager;
import com.sina.pas.engine.data.DataHelper;
import com.sina.pas.http.bean.ZSiteListBean;
import com.sina.pas.ui.data.QueryHelper;
import com.sina.z.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class MySitesTest extends AppTest {
    /**
     * The document has one white page with an empty controls array; %s is the site name.
     */
    private static final String DOC = "{\"name\":\"%s\",\"width\":640,\"height\":1008,"
            + "\"pages\":[{\"background\":{\"color\":\"#ffffff\"},\"controls\":[]}]}";

    private final Message[] mAnswer = new Message[1];
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the looper recycles the dispatched message once handleMessage
            // returns.
            mAnswer[0] = Message.obtain(msg);
        }
    };

    /** Saves a new site as the app does; answers its id. */
    long saveSite(String name, boolean release) throws Exception {
        // The slot is cleared before each request, so the wait sees this reply and not the
        // previous one.
        mAnswer[0] = null;
        // Id -1 saves a new site; the reply's obj is the new site id as a Long.
        DataManager.getInstance().updateSite(-1, String.format(DOC, name), mHandler.obtainMessage());
        await(() -> mAnswer[0] != null);
        long id = (Long) mAnswer[0].obj;
        if (release) {
            mAnswer[0] = null;
            DataManager.getInstance().releaseSite(id, mHandler.obtainMessage());
            // The release reply is awaited, but its content is not checked.
            await(() -> mAnswer[0] != null);
        }
        return id;
    }

    private MainActivity openMySites() {
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.btn_personal_sites).performClick();
        idle();
        return main;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The folder's grid (0 released, 1 drafts), laid out with its items. */
    private AdapterView<?> folder(final MainActivity main, int position) throws Exception {
        final PersonalSitesTabFragment tab = (PersonalSitesTabFragment) main.getSupportFragmentManager()
                .findFragmentByTag("tab_personal_sites");
        final View page = tab.getChildFragmentManager().getFragments().get(position).getView();
        final AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.grid);
        // The first site is child 2 of the grid, so the wait holds until that cell is laid out
        // with its menu button.
        await(() -> grid.getChildCount() > 2 && grid.getChildAt(2).findViewById(R.id.btn_menu_more) != null);
        return grid;
    }

    /** Opens the first site's menu in the folder and taps the item. */
    private void menu(MainActivity main, int folder, int item) throws Exception {
        View site = folder(main, folder).getChildAt(2);
        site.findViewById(R.id.btn_menu_more).performClick();
        idle();
        // The menu items are looked for inside the same site cell after the menu button is
        // clicked, not in a separate window.
        folder(main, folder).getChildAt(2).findViewById(item).performClick();
        idle();
    }

    private static int[] counts(MainActivity main) {
        // Index 0 is the released count and index 1 the drafts count.
        return QueryHelper.getUserSiteCount(main.getContentResolver());
    }

    @Test
    public void syncPutsSavedSitesInTheirFolders() throws Exception {
        SharedPrefUtil.setAccountSessionId("debug-session");
        saveSite("我的作品", true);
        saveSite("我的草稿", false);
        final MainActivity main = openMySites();
        // Syncing after the screen is open checks that the folder counts update on screen, not
        // only in the provider.
        DataManager.getInstance().syncData();
        await(() -> "1".equals(text(main.getWindow().getDecorView(), R.id.released_folder_doc_count))
                && "1".equals(text(main.getWindow().getDecorView(), R.id.draft_folder_doc_count)));
        final ContentResolver resolver = main.getContentResolver();
        await(() -> QueryHelper.getTempletTags(resolver, 210).size() == 2);
    }

    @Test
    public void moveToDraftsAndDeleteChangeTheServerAndTheList() throws Exception {
        SharedPrefUtil.setAccountSessionId("debug-session");
        saveSite("我的作品", true);
        final MainActivity main = openMySites();
        await(() -> counts(main)[0] == 1);
        menu(main, 0, R.id.menu_move_to_draft_folder);
        await(() -> counts(main)[0] == 0 && counts(main)[1] == 1);

        menu(main, 1, R.id.menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                .performClick();
        await(() -> counts(main)[1] == 0);
        // Listing tag 3 with the same session reports a count of 0 after the deletion.
        String mine = fetch(server, "/s/site/list?tag=3&ZSESSIONID=debug-session");
        assertTrue(mine, mine.contains("\"count\":0"));
    }

    @Test
    public void previewOpensTheViewerOnTheSitesPage() throws Exception {
        SharedPrefUtil.setAccountSessionId("debug-session");
        saveSite("预览的作品", true);
        final MainActivity main = openMySites();
        await(() -> counts(main)[0] == 1);
        menu(main, 0, R.id.menu_preview);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(SinaZBrowserExhibitionActivity.class.getName(), viewer.getComponent().getClassName());
        // getFile keeps the viewer URL's path and query, which are fetched from the test server.
        assertTrue(fetch(server, new URL(viewer.getDataString()).getFile()).contains("预览的作品"));
    }

    @Test
    public void aNewerDeletionRemovesTheRowAndAnUnknownSiteIsAdded() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        DataHelper helper = DataHelper.getInstance();
        // At time 100, status 1 counts as released and status 2 as a draft, giving one of each.
        helper.updateUserSites(resolver, list(100, "[" + site(1, 1000, 1) + "," + site(2, 1000, 2) + "]"));
        assertEquals(1, QueryHelper.getUserSiteCount(resolver)[0]);
        assertEquals(1, QueryHelper.getUserSiteCount(resolver)[1]);

        // Same time: no change; newer and deleted: gone; unknown: added; unknown and deleted: ignored.
        helper.updateUserSites(resolver, list(200, "[" + site(1, 1000, 0) + "," + site(2, 2000, 0) + ","
                + site(3, 2000, 2) + "," + site(4, 2000, 0) + "]"));
        assertEquals(1, QueryHelper.getUserSiteCount(resolver)[0]);
        assertEquals(1, QueryHelper.getUserSiteCount(resolver)[1]);
        // The stored update time is the list's time, not any site's updateTime.
        assertEquals(200, helper.getLastUserSitesUpdateTime());
        // Row 3, the third row inserted, holds site 3; site 4, unknown and deleted, added none.
        assertEquals(3, QueryHelper.getUserSiteSiteId(resolver, android.net.Uri.withAppendedPath(
                com.sina.pas.provider.SinaZProvider.USER_SITES_CONTENT_URI, "3")));
    }

    private static String site(long id, long time, int status) {
        return "{\"id\":" + id + ",\"updateTime\":" + time + ",\"status\":" + status + ",\"name\":\"s" + id + "\"}";
    }

    private static ZSiteListBean list(long time, String sites) {
        // The count is the number of '{' in the list, which works because each site object has
        // exactly one opening brace: two sites split into 3 pieces, giving 2.
        int count = sites.split("\\{").length - 1;
        return new Gson().fromJson("{\"status\":200,\"time\":" + time + ",\"data\":{\"count\":" + count
                + ",\"list\":" + sites + "}}", ZSiteListBean.class);
    }
}
