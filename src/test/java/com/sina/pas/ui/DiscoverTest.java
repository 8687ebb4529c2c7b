/*
 * Covers the discover screen, the template picker and their data paths against the local test
 * server, with a debug session stored so that the app starts signed in. openDiscover launches
 * MainActivity and waits for the pull-to-refresh grid to fill. texts and collect walk a view tree
 * depth first and gather the text of every TextView with a given id. Tests use them to compare the
 * rendered group, site and tag names in order. Other tests take the server down, count fragments
 * after recreation, or count window views to find the start guide.
 */
package com.sina.pas.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.pas.AppTest;
import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.engine.DataManager;
import com.sina.pas.event.OnSitesImageLoadedEvent;
import com.sina.pas.http.ApiManager;
import com.sina.pas.http.api.BaseApi;
import com.sina.pas.http.api.ZSiteGroupListApi;
import com.sina.pas.ui.data.QueryHelper;
import com.sina.pas.ui.data.UserGuideHelper;
import com.sina.z.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import zserver.ServerState;

public class DiscoverTest extends AppTest {

    private MainActivity openDiscover() throws Exception {
        // Stored before launch so that the activity starts with a session already in place.
        SharedPrefUtil.setAccountSessionId("debug-session");
        final MainActivity main = launch(MainActivity.class, null);
        await(() -> ((ViewGroup) main.findViewById(R.id.pull_to_refresh_grid)).getChildCount() > 0);
        return main;
    }

    private static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<String>();
        collect(view, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        // Matches on both id and type, so a non-text view with the same id is skipped, while the
        // walk still descends into its children.
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    @Test
    public void discoverShowsTheServersGroupsAndBanners() throws Exception {
        MainActivity main = openDiscover();
        View grid = main.findViewById(R.id.pull_to_refresh_grid);
        // The lists are in view-tree order, so any change in how groups or sites are laid out
        // fails these asserts.
        assertEquals(Arrays.asList("精选作品", "节日祝福"), texts(grid, R.id.headertext));
        assertEquals(Arrays.asList("婚礼邀请", "公司介绍", "新年快乐", "活动邀请"), texts(grid, R.id.name));
        // The points row reaches two children once the banners have loaded.
        await(() -> ((LinearLayout) main.findViewById(R.id.inturns_points)).getChildCount() == 2);
    }

    @Test
    public void aSiteOpensInTheViewerUnderItsSyncedName() throws Exception {
        SharedPrefUtil.setAccountSessionId("debug-session");
        final LauncherActivity launcher = launch(LauncherActivity.class, null);
        // The launcher hands off later, so the test waits for a queued start instead of idling for
        // a fixed time.
        await(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        final MainActivity main = next(launcher, MainActivity.class);
        // Four public site names in the provider show that the sync has finished; the viewer's
        // title is expected to come from that synced data.
        await(() -> QueryHelper.getPublicSiteName(main.getContentResolver()).size() == 4
                && ((ViewGroup) main.findViewById(R.id.pull_to_refresh_grid)).getChildCount() > 0);
        // findViewById returns the first screenshot in the grid, which belongs to site 101.
        main.findViewById(R.id.pull_to_refresh_grid).findViewById(R.id.screenshot).performClick();
        SinaZBrowserExhibitionActivity viewer = next(main, SinaZBrowserExhibitionActivity.class);
        assertTrue(viewer.getIntent().getDataString().endsWith("/s/site/page/101"));
        assertEquals("婚礼邀请", ((TextView) viewer.findViewById(R.id.site_name)).getText().toString());
    }

    @Test
    public void aTemplateBannerOpensTheTemplates() throws Exception {
        final MainActivity main = openDiscover();
        final ViewPager banners = (ViewPager) main.findViewById(R.id.inturns_viewpager);
        await(() -> banners.getAdapter() != null);
        // Moves one page on without animation, then idles so the new page's views are in place
        // before they are searched.
        banners.setCurrentItem(banners.getCurrentItem() + 1, false);
        idle();
        for (int i = 0; i < banners.getChildCount(); i++) {
            // The banner view whose tag is the Integer 1 is the one clicked; its click opens the
            // templates with a tag type and a tag id.
            if (Integer.valueOf(1).equals(banners.getChildAt(i).getTag())) {
                banners.getChildAt(i).performClick();
            }
        }
        Intent templets = shadowOf(main).getNextStartedActivity();
        assertEquals(SiteTempletsActivity.class.getName(), templets.getComponent().getClassName());
        // The extras must have been put as longs; getLongExtra returns the -1 default for a value
        // stored as an int.
        assertEquals(210L, templets.getLongExtra("tagType", -1));
        assertEquals(57L, templets.getLongExtra("tagId", -1));
    }

    @Test
    public void theStartGuideShowsOnceWhenTheSiteImagesHaveLoaded() throws Exception {
        final MainActivity main = openDiscover();
        final UserGuideHelper guide = UserGuideHelper.getInstance();
        final ShadowWindowManagerImpl windows = Shadow.extract(main.getWindowManager());
        // More than one window view means the guide window was added on top of the activity's own.
        await(() -> windows.getViews().size() > 1);
        // The site images reporting in again leave the one guide on screen.
        EventBus.getDefault().post(new OnSitesImageLoadedEvent());
        idle();
        assertEquals(2, windows.getViews().size());
        main.findViewById(R.id.btn_create_site).performClick();
        // Clicking create clears the start-guide flag so the guide will not show again, and goes
        // on to the templates.
        assertFalse(guide.shouldShowGuideForStart());
        assertEquals(SiteTempletsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePickerListsTheSyncedTemplatesAndOpensTheEditor() throws Exception {
        SharedPrefUtil.setAccountSessionId("debug-session");
        // Starts the sync with no screen open; the await then polls the provider until both tags
        // of group 210 have arrived.
        DataManager.getInstance().syncData();
        final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        await(() -> QueryHelper.getTempletTags(resolver, 210).size() == 2);
        final SiteTempletsActivity picker = launch(SiteTempletsActivity.class, null);
        final ViewGroup indicators = (ViewGroup) picker.findViewById(R.id.page_indicator_container);
        // One page indicator per tag, whose names are checked in order next.
        await(() -> indicators != null && indicators.getChildCount() == 2);
        assertEquals(Arrays.asList("婚礼", "商务"), texts(indicators, R.id.page_name));
        final AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.grid);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0
                && texts(grid, R.id.name).contains("婚礼邀请"));
        // The footer row lies below the row of templates.
        View last = grid.getChildAt(grid.getChildCount() - 1);
        assertTrue(last.getTop() >= grid.getChildAt(0).getBottom());
        // The child index equals the adapter position only while the grid shows its first row, as
        // a freshly laid-out picker does.
        int position = texts(grid, R.id.name).indexOf("婚礼邀请");
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(SiteEditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives a content URI for the chosen row of the provider's templet_sites
        // table, not a server URL.
        assertTrue(editor.getDataString().startsWith("content://com.sina.z.provider/templet_sites/"));
    }

    @Test
    public void offlineDiscoverClosesItsWaitAndAnAnswerAfterItHasGoneShowsNothing() throws Exception {
        SharedPrefUtil.setAccountSessionId("debug-session");
        // Taken down before launch, so the very first requests made by MainActivity already fail.
        ServerState.setDown(server, true);
        final MainActivity main = launch(MainActivity.class, null);
        // Both the groups and the banners fail.
        await(() -> ShadowToast.shownToastCount() == 2 && ShadowToast.showedToast("网络异常"));
        idle();
        // No waiting_dialog fragment is left, so the failure path dismissed it.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("waiting_dialog"));

        ServerState.setDown(server, false);
        final ZSiteGroupListApi groups = new ZSiteGroupListApi();
        final boolean[] answered = new boolean[1];
        groups.setOnApiResultListener(new BaseApi.OnApiResultListener() {
            public void onApiSuccess(BaseApi<?> api) { answered[0] = true; }
            public void onApiFail(BaseApi<?> api) { }
        });
        // A fresh list request is made outside the screen, so that its successful answer can be
        // handed to a fragment that is no longer there.
        ApiManager.getInstance().doApi(groups);
        await(() -> answered[0]);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PublicSitesFragment) {
                // The fragment is removed first and only then given the answer, reproducing a
                // reply that arrives after the fragment has gone; the test passes if this throws
                // nothing.
                main.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
                ((PublicSitesFragment) f).onApiSuccess(groups);
            }
        }
    }

    private static int fragments(FragmentActivity activity, Class<?> cls) {
        int count = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // isInstance also counts subclasses of cls.
            count += cls.isInstance(f) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theSignInScreenAndTheSingleTemplatePickerKeepOneSetOfFragmentsWhenRecreated() {
        // recreate destroys the activity and rebuilds it, restoring its fragments from saved
        // state; a screen that added its fragments again on every create would then hold two of
        // each.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup().recreate();
        assertEquals(1, fragments(login.get(), LoginMainFragment.class));
        assertEquals(1, fragments(login.get(), LoginZFragment.class));
        login.pause().stop().destroy();
        ActivityController<SiteTempletsActivity> picker = Robolectric.buildActivity(SiteTempletsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SiteTempletsActivity.class).putExtra("single_only", true))
                .setup().recreate();
        assertEquals(1, fragments(picker.get(), SiteTempletsTabFragment.class));
        picker.pause().stop().destroy();
    }
}
