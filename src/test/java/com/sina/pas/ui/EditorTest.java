/*
 * Robolectric tests drive the site editor end to end: a template or user-site row is inserted
 * through the content provider, and its URI opens SiteEditActivity. Each test then checks both the
 * views and the document JSON that the shared SiteWorkingData singleton serialises. The static
 * helpers open the editor and wait for it to load, find the layout of the pager's current page,
 * pick a visible ZTextView by its text, and read one control out of the document. EditorToolsTest
 * reuses these helpers through static imports. All tests share the singleton's state and its
 * SiteEditViewController.
 */
package com.sina.pas.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sina.pas.AppTest;
import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.event.ReturnToMainEvent;
import com.sina.pas.provider.SinaZProvider;
import com.sina.pas.ui.data.SiteWorkingData;
import com.sina.pas.ui.data.ZDocumentBeanEdit;
import com.sina.pas.ui.view.CircleWaitingView;
import com.sina.pas.ui.view.SinaZBirdView;
import com.sina.pas.ui.transformer.FlipVerticalTransformer;
import com.sina.pas.ui.view.ZPageLayout;
import com.sina.pas.ui.view.ZTextView;
import com.sina.z.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;

public class EditorTest extends AppTest {

    /** A template row as the sync stores it; answers its URI. */
    static Uri templet(long siteId) {
        // The row carries only site, group and tag ids. The URI that insert answers is what
        // openEditor puts into the intent's data.
        ContentValues values = new ContentValues();
        values.put("site_id", siteId);
        values.put("group_id", 210);
        values.put("tag_id", 57);
        Uri row = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(SinaZProvider.TEMPLET_SITES_CONTENT_URI, values);
        return row;
    }

    static SiteEditActivity openEditor(Uri uri) throws Exception {
        // The session id is stored before launch, so the activity starts with an account session
        // in shared preferences.
        SharedPrefUtil.setAccountSessionId("debug-session");
        final SiteEditActivity editor = launch(SiteEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SiteEditActivity.class).setData(uri));
        // Launch returns before the document is loaded. Waiting for both a page count and a
        // current-page layout means the pager has built the fragment for its current item, so
        // callers can use page(editor) without a null check.
        await(() -> SiteWorkingData.getInstance().getPageCount() > 0 && page(editor) != null);
        return editor;
    }

    /** The current page's layout. */
    static ZPageLayout page(SiteEditActivity editor) {
        // Fragments are matched by mapping each one's page serial to its index in SiteWorkingData,
        // not by fragment order. A ViewPager also keeps neighbouring pages' fragments, in no fixed
        // order. The loop answers null while no fragment for the current item exists, which is
        // what openEditor polls on.
        int current = ((ViewPager) editor.findViewById(R.id.site_edit_viewpager)).getCurrentItem();
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PageEditFragment && SiteWorkingData.getInstance()
                    .getPageIndex(((PageEditFragment) fragment).getPageSerial()) == current) {
                return ((PageEditFragment) fragment).getPageLayout();
            }
        }
        return null;
    }

    /**
     * Only direct children of the page are searched. A null text matches the first visible
     * ZTextView, and invisible views are skipped even when their text matches.
     */
    static ZTextView text(ViewGroup page, String text) {
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            if (child instanceof ZTextView && (text == null || text.equals(((ZTextView) child).getText().toString()))
                    && child.getVisibility() == View.VISIBLE) {
                return (ZTextView) child;
            }
        }
        return null;
    }

    /**
     * The whole document is reparsed on each call, so the result reflects the model at call time.
     * Both arguments are zero-based positions in the "pages" and "controls" arrays, and a
     * JSONException is thrown when either is out of range.
     */
    static JSONObject control(int page, int index) throws Exception {
        return new JSONObject(SiteWorkingData.getInstance().getDocumentJson()).getJSONArray("pages")
                .getJSONObject(page).getJSONArray("controls").getJSONObject(index);
    }

    @Test
    public void aTemplateOpensWithItsPagesAndPagingMovesTheController() throws Exception {
        SiteEditActivity editor = openEditor(templet(101));
        SiteWorkingData data = SiteWorkingData.getInstance();
        // A template opens as a new site with three pages, and its title text is on the first
        // page.
        assertEquals(3, data.getPageCount());
        assertTrue(data.isNew());
        assertNotNull(text(page(editor), "我们结婚啦"));
        assertEquals(0, data.getSiteEditViewController().getCurrentPageIndex());

        ((ViewPager) editor.findViewById(R.id.site_edit_viewpager)).setCurrentItem(1, false);
        // Paging without smooth scrolling changes the item at once; idle runs the page-change
        // callbacks that update the controller and the indicator.
        idle();
        assertEquals(1, data.getSiteEditViewController().getCurrentPageIndex());
        // The indicator is one-based over the count: item 1 of 3 shows "2/3".
        assertEquals("2/3", ((android.widget.TextView) editor.findViewById(R.id.page_indicator)).getText());
    }

    @Test
    public void aTapUnderTheFlipTransitionSelectsTheCurrentPagesText() throws Exception {
        // The first page's background image fills the page that flips over the second one.
        SiteEditActivity editor = openEditor(templet(102));
        ViewPager pager = (ViewPager) editor.findViewById(R.id.site_edit_viewpager);
        // The transformer is installed before paging, so the second page is shown under the flip.
        pager.setPageTransformer(true, new FlipVerticalTransformer());
        pager.setCurrentItem(1, false);
        idle();
        ZTextView contact = text(page(editor), "联系我们");
        int[] at = new int[2];
        contact.getLocationInWindow(at);
        // The tap point is the centre of the text in window coordinates, because the event goes
        // through the decor view and must pass whatever is drawn over the text.
        float x = at[0] + contact.getWidth() / 2f;
        float y = at[1] + contact.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = editor.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP follows DOWN at the same point 50 ms later, so the gesture is a tap rather than a
        // drag.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals(contact, SiteWorkingData.getInstance().getSiteEditViewController().getFocusedView());
    }

    @Test
    public void movingAndResizingATextChangeItsLayoutInTheDocument() throws Exception {
        SiteEditActivity editor = openEditor(templet(101));
        ZTextView title = text(page(editor), "我们结婚啦");
        // The layout is read before the gestures; control returns a fresh parse, so this copy is
        // not changed by them.
        JSONObject before = control(0, 0).getJSONObject("layout");
        SiteWorkingData.getInstance().getSiteEditViewController().setFocusedView(title);
        // The gestures are called with null events and positive deltas (20,10 to move, 40,30 to
        // zoom). The assertions need only left, top and width to grow, not exact amounts.
        title.onZScroll(null, null, 20, 10);
        title.onZZoom(null, null, 40, 30);
        JSONObject after = control(0, 0).getJSONObject("layout");
        assertTrue(after.toString(), after.getDouble("left") > before.getDouble("left"));
        assertTrue(after.toString(), after.getDouble("top") > before.getDouble("top"));
        assertTrue(after.toString(), after.getDouble("width") > before.getDouble("width"));
    }

    @Test
    public void addingAndDeletingATextChangeTheDocumentAndMarkTheSiteChanged() throws Exception {
        // A MySitesTest instance is made only for saveSite, which saves a one-page document with
        // no controls and waits for DataManager's answer.
        MySitesTest sites = new MySitesTest();
        SharedPrefUtil.setAccountSessionId("debug-session");
        long siteId = sites.saveSite("有文字的作品", false);
        // The user-site row with status 1 links the saved site to a provider URI. An existing site
        // opens unchanged, unlike a template.
        ContentValues row = new ContentValues();
        row.put("site_id", siteId);
        row.put("status", 1);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(SinaZProvider.USER_SITES_CONTENT_URI, row);
        SiteEditActivity editor = openEditor(uri);
        SiteWorkingData data = SiteWorkingData.getInstance();
        assertFalse(data.isChanged());

        editor.findViewById(R.id.btn_add_text).performClick();
        idle();
        // The added text is control 0 because the saved document's only page has an empty controls
        // array.
        assertEquals("请编辑文字", control(0, 0).getJSONObject("data").getString("text"));
        assertTrue(data.isChanged());

        // setSaved clears the changed flag, so the deletion's effect on it is measured on its own.
        data.setSaved(siteId);
        assertFalse(data.isChanged());
        text(page(editor), "请编辑文字").deleteSelf();
        idle();
        // deleteSelf asks for confirmation first; the control is removed only after the positive
        // button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, new JSONObject(data.getDocumentJson()).getJSONArray("pages").getJSONObject(0)
                .getJSONArray("controls").length());
        assertTrue(data.isChanged());
    }

    @Test
    public void previewSendsTheEditedDocumentAndOpensItsPage() throws Exception {
        final SiteEditActivity editor = openEditor(templet(103));
        editor.findViewById(R.id.btn_add_text).performClick();
        idle();
        editor.findViewById(R.id.rightTextBtn).performClick();
        // Starting the preview is asynchronous, so the test waits for the started intent before
        // reading it.
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(SinaZBrowserPreviewActivity.class.getName(), preview.getComponent().getClassName());
        String page = fetch(server, Uri.parse(preview.getDataString()).getPath());
        // The served page holds both the template's text and the added text, so the edited
        // document was sent rather than the stored template.
        assertTrue(page, page.contains("新年快乐") && page.contains("请编辑文字"));
    }

    @Test
    public void backAsksBeforeLeavingChangesAndTheFlowsEndCloseTheEditor() throws Exception {
        SiteEditActivity editor = openEditor(templet(104));
        // Back on a new, unsaved site shows a dialog instead of finishing; the positive button
        // then leaves.
        editor.onBackPressed();
        idle();
        assertFalse(editor.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());

        SiteEditActivity again = openEditor(templet(104));
        // A second editor is finished by a ReturnToMainEvent on the default EventBus, without any
        // dialog.
        EventBus.getDefault().post(new ReturnToMainEvent());
        idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aDocumentWithAPageWithoutControlsIsSavedWhole() {
        ZDocumentBeanEdit doc = new ZDocumentBeanEdit();
        // One page has no controls key and one has an empty array; both must survive the
        // setJson/getJson round trip exactly.
        doc.setJson("{\"name\":\"空白\",\"pages\":[{},{\"controls\":[]}]}");
        assertTrue(doc.getJson(), doc.getJson().contains("\"pages\":[{},{\"controls\":[]}]"));
    }

    @Test
    public void theWaitingCircleAndTheRefreshBirdStopWhenTheirViewGoes() throws Exception {
        SiteEditActivity editor = openEditor(templet(101));
        ViewGroup root = (ViewGroup) editor.findViewById(android.R.id.content);
        CircleWaitingView circle = new CircleWaitingView(editor);
        SinaZBirdView bird = new SinaZBirdView(editor);
        // The views are added to the activity's content root so they are attached. Removing them
        // detaches them, which must stop their running animations.
        root.addView(circle, new FrameLayout.LayoutParams(40, 40));
        root.addView(bird, new FrameLayout.LayoutParams(40, 40));
        circle.startAnimation();
        bird.startAnimation();
        assertTrue(circle.isRunning() && bird.isRunning());
        root.removeView(circle);
        root.removeView(bird);
        assertFalse(circle.isRunning());
        assertFalse(bird.isRunning());
    }
}
