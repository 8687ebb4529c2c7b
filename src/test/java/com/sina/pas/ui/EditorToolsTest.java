/*
 * Robolectric tests of the editor's tools: text input, the contact (collect) block, the page menu,
 * the page-order screen, single-page templates, the music selector and image replacement. Each
 * test opens the editor through EditorTest's static helpers and checks the result in the document
 * JSON. Every tool runs in its own activity: the test gets the started activity from next, works
 * it, and answer hands that activity's result back to the editor, as a real return would.
 * Page-menu actions go through the application's latest popup window. State is shared through the
 * SiteWorkingData singleton and its controller.
 */
package com.sina.pas.ui;

import static com.sina.pas.ui.EditorTest.control;
import static com.sina.pas.ui.EditorTest.openEditor;
import static com.sina.pas.ui.EditorTest.page;
import static com.sina.pas.ui.EditorTest.templet;
import static com.sina.pas.ui.EditorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.sina.pas.AppTest;
import com.sina.pas.engine.DataManager;
import com.sina.pas.engine.MusicPlayer;
import com.sina.pas.http.ApiHelper;
import com.sina.pas.http.bean.ZDocViewBean;
import com.sina.pas.ui.data.QueryHelper;
import com.sina.pas.ui.data.SiteEditViewController;
import com.sina.pas.ui.data.SiteWorkingData;
import com.sina.pas.ui.view.ZCollectView;
import com.sina.pas.ui.view.ZImageView;
import com.sina.pas.ui.view.ZTextView;
import com.sina.z.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

public class EditorToolsTest extends AppTest {

    private static SiteEditViewController controller() {
        return SiteWorkingData.getInstance().getSiteEditViewController();
    }

    private static void answer(Activity from, Activity started) {
        // Robolectric does not deliver results between activities on its own. receiveResult calls
        // the editor's onActivityResult with the intent that started the tool and the code and
        // data the tool set, so the tool must have set its result already. idle then runs what the
        // editor posts in response.
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
        idle();
    }

    /** Taps a tab of the text input and returns the view of the page it shows. */
    private static View tab(TextInputActivity input, int button, Class<?> page) {
        // The click swaps fragments; idle lets that transaction commit before the fragments are
        // searched.
        input.findViewById(button).performClick();
        idle();
        for (android.support.v4.app.Fragment f : input.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView();
            }
        }
        // If no fragment of the requested type is present, the test fails with that class's name.
        throw new AssertionError(page.getSimpleName());
    }

    private static void pageMenu(SiteEditActivity editor, int item) {
        editor.findViewById(R.id.btn_page_menu).performClick();
        idle();
        // The popup is the one the application showed last, and the item is looked up inside its
        // content view.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(item).performClick();
        idle();
    }

    @Test
    public void editingATextSetsItsTextColourSizeAndTypeface() throws Exception {
        SiteEditActivity editor = openEditor(templet(101));
        ZTextView title = text(page(editor), "我们结婚啦");
        controller().setFocusedView(title);
        // The second focus call on the already focused text is what starts TextInputActivity,
        // which next then picks up.
        controller().setFocusedView(title);
        TextInputActivity input = next(editor, TextInputActivity.class);
        EditText edit = (EditText) input.findViewById(R.id.edit_text_input);
        assertEquals("我们结婚啦", edit.getText().toString());
        edit.setText("欢迎光临");
        ((ListView) tab(input, R.id.btn_text_input_typefaces, TextInputTypefacesFragment.class)).performItemClick(null, 1, 0);
        ((ListView) tab(input, R.id.btn_text_input_fontsize, TextInputFontSizeFragment.class)).performItemClick(null, 6, 0);
        tab(input, R.id.btn_text_input_font_colors, TextInputFontColorsFragment.class).findViewById(R.id.font_color_5).performClick();
        input.findViewById(R.id.btn_text_input_confirm).performClick();
        // Only the confirm button's result, handed back to the editor, writes the edits into the
        // view and the document.
        answer(editor, input);

        assertEquals("欢迎光临", title.getText().toString());
        JSONObject data = control(0, 0).getJSONObject("data");
        assertEquals("欢迎光临", data.getString("text"));
        // Size position 6 maps to fontSize 28, colour 5 to "#703800", and typeface position 1 to
        // the family checked below.
        assertEquals(28, data.getInt("fontSize"));
        assertEquals("#703800", data.getString("color").toLowerCase());
        assertEquals("FZQingKeBenYueSongS-R-GB", data.getString("fontFamily"));
    }

    @Test
    public void editingAContactBlockAfterADeletedTextUpdatesItsItems() throws Exception {
        SiteEditActivity editor = openEditor(templet(101));
        ((ViewPager) editor.findViewById(R.id.site_edit_viewpager)).setCurrentItem(2, false);
        idle();
        ViewGroup third = page(editor);
        // The text above the contact block is deleted first, so the block becomes control 0 of
        // page 2, as read below.
        text(third, "请留下您的联系方式").deleteSelf();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ZCollectView block = null;
        // The scan keeps the last ZCollectView among the page's direct children.
        for (int i = 0; i < third.getChildCount(); i++) {
            if (third.getChildAt(i) instanceof ZCollectView) {
                block = (ZCollectView) third.getChildAt(i);
            }
        }
        controller().setFocusedView(block);
        controller().setFocusedView(block);
        CollectEditActivity collect = next(editor, CollectEditActivity.class);
        RecyclerView list = (RecyclerView) collect.findViewById(R.id.recyclerView);
        // Toggling the checkbox of item 2 only marks the item; the right button confirms the
        // selection and sets the result.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.checkBox).performClick();
        collect.findViewById(R.id.rightBtn).performClick();
        answer(editor, collect);

        JSONObject addr = control(2, 0).getJSONObject("data").getJSONArray("message").getJSONObject(2);
        assertEquals("地址", addr.getString("chinese"));
        assertTrue(addr.getBoolean("checked"));
        // Besides the checked item, page 2 itself must be flagged as changed.
        assertTrue(SiteWorkingData.getInstance().getPageAt(2).isChanged());
    }

    @Test
    public void aContactListWithoutAMaximumKeepsItsItemsWhenHandedBack() {
        // The JSON has no maxChoice, so Gson leaves it at 0. Handing the list back with that
        // maximum must keep all its items: one in, one out.
        ZDocViewBean bean = new Gson().fromJson("{\"data\":{\"message\":[{\"chinese\":\"电话\"}]}}",
                ZDocViewBean.class);
        assertEquals(0, bean.getmaxChoice());
        bean.setCollectMessage(bean.getCollectMessage());
        assertEquals(1, bean.getCollectMessage().size());
    }

    @Test
    public void aContactItemClearedOfItsTextIsUncheckedAndAViewWithoutItemsOpensNoList() throws Exception {
        SiteEditActivity editor = openEditor(templet(101));
        launch(CollectEditActivity.class, new Intent(editor, CollectEditActivity.class)
                .putExtra("pageIndex", 0).putExtra("viewIndex", 0));
        assertEquals("数据出现点问题", ShadowToast.getTextOfLatestToast());

        CollectEditActivity collect = launch(CollectEditActivity.class, new Intent(editor, CollectEditActivity.class)
                .putExtra("pageIndex", 2).putExtra("viewIndex", 1));
        View addr = ((RecyclerView) collect.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(2).itemView;
        ((EditText) addr.findViewById(R.id.etCollectValue)).setText("北京");
        addr.findViewById(R.id.checkBox).performClick();
        // The item is read from the working data directly, so typing and checking take effect
        // without confirming the activity.
        assertTrue(SiteWorkingData.getInstance().getPageAt(2).getViewAt(1).getCollectMessage().get(2).checked);
        ((EditText) addr.findViewById(R.id.etCollectValue)).setText("");
        // Clearing the item's text unchecks it as well.
        assertFalse(SiteWorkingData.getInstance().getPageAt(2).getViewAt(1).getCollectMessage().get(2).checked);
    }

    @Test
    public void thePageRulesCopyDeleteAndReorder() throws Exception {
        SiteEditActivity editor = openEditor(templet(101));
        SiteWorkingData data = SiteWorkingData.getInstance();

        // The copy is inserted after the current page and the pager moves to it: 3 pages become 4,
        // current item 1.
        pageMenu(editor, R.id.copypage_window);
        assertEquals(4, data.getPageCount());
        assertEquals(1, ((ViewPager) editor.findViewById(R.id.site_edit_viewpager)).getCurrentItem());
        data.getPageAt(1).getZDocPageBean().controls.get(0).setText("只改副本");
        // Editing the copy's bean leaves page 0's text as it was, so the copy does not share its
        // controls with the original.
        assertEquals("我们结婚啦", control(0, 0).getJSONObject("data").getString("text"));

        // Each new position takes the old page at that index: old 1 (the copy) goes to 2 and old 0
        // (the original) to 3.
        ArrayList<Integer> order = new ArrayList<Integer>(Arrays.asList(3, 2, 1, 0));
        assertTrue(data.reorderPages(order));
        assertEquals("只改副本", control(2, 0).getJSONObject("data").getString("text"));
        assertEquals("我们结婚啦", control(3, 0).getJSONObject("data").getString("text"));

        // Three confirmed deletions leave one of the four pages.
        for (int i = 0; i < 3; i++) {
            pageMenu(editor, R.id.delpage_window);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals(1, data.getPageCount());
        // Deleting the last page shows the minimum-pages toast instead of a dialog, and the count
        // stays 1.
        pageMenu(editor, R.id.delpage_window);
        assertEquals(1, data.getPageCount());
        assertEquals(editor.getString(R.string.site_edit_toast_min_pages), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePageOrderScreenReordersAndJumps() throws Exception {
        SiteEditActivity editor = openEditor(templet(101));
        pageMenu(editor, R.id.sortpage_window);
        PageManagementActivity pages = next(editor, PageManagementActivity.class);
        GridView grid = (GridView) pages.findViewById(R.id.dynamic_grid);
        // Long-press the third page and drag it onto the first.
        View third = grid.getChildAt(2);
        // The long-click listener is called directly to start dragging the third cell. MOVE and UP
        // at the first cell's centre then drop it there.
        grid.getOnItemLongClickListener().onItemLongClick(grid, third, 2, grid.getItemIdAtPosition(2));
        View first = grid.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE,
                first.getLeft() + first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f, 0));
        grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                first.getLeft() + first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f, 0));
        pages.onBackPressed();
        idle();
        // After back, clicking cell 0 and confirming the dialog ends the screen, and its result is
        // handed to the editor below.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        answer(editor, pages);

        // The old third page is now first and the old first is second, and the pager shows item 0.
        assertEquals("请留下您的联系方式", control(0, 0).getJSONObject("data").getString("text"));
        assertEquals("我们结婚啦", control(1, 0).getJSONObject("data").getString("text"));
        assertEquals(0, ((ViewPager) editor.findViewById(R.id.site_edit_viewpager)).getCurrentItem());
    }

    @Test
    public void aSinglePageTemplateAddsItsPageAfterTheCurrentOne() throws Exception {
        SiteEditActivity editor = openEditor(templet(101));
        editor.findViewById(R.id.btn_add_page).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        // The picker is started for single-page templates only.
        assertTrue(pick.getBooleanExtra("single_only", false));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(templet(103)));
        // Loading the picked template's page is asynchronous; it is inserted after the current
        // page 0, taking the count from 3 to 4.
        await(() -> SiteWorkingData.getInstance().getPageCount() == 4);
        assertEquals("新年快乐", control(1, 0).getJSONObject("data").getString("text"));
    }

    @Test
    public void musicIsPickedFromTheSyncedLibrary() throws Exception {
        SiteEditActivity editor = openEditor(templet(101));
        // Syncing fills the media library; the list is only usable once media 503 (wav) has a row
        // id.
        DataManager.getInstance().syncData();
        final ContentResolver resolver = editor.getContentResolver();
        await(() -> QueryHelper.getMediaId(resolver, ApiHelper.getMediaUrl(503, "wav")) > 0);
        editor.findViewById(R.id.btn_music).performClick();
        final MusicSelectorActivity music = next(editor, MusicSelectorActivity.class);
        final ListView list = (ListView) music.findViewById(R.id.list);
        // The list fills from the provider asynchronously, so the test waits until position 5
        // exists.
        await(() -> list.getAdapter().getCount() > 4);
        // the header (no music), the group 流行 heading, 轻快, 抒情, the group 节日 heading, 欢乐
        int position = 5;
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        final boolean[] played = new boolean[1];
        // The listener is set after the pick and records any preparing, playing or error callback.
        // After the selector closes and two seconds pass, none of them may have fired.
        MusicPlayer.getInstance().setStatusListener(new MusicPlayer.OnStatusChangedListener() {
            public void onMusicPreparing() { played[0] = true; }
            public void onMusicPlaying() { played[0] = true; }
            public void onMusicPaused() { }
            public void onMusicStopped() { }
            public void onMusicError() { played[0] = true; }
        });
        music.findViewById(R.id.rightTextBtn).performClick();
        answer(editor, music);
        assertEquals("欢乐", SiteWorkingData.getInstance().getMusicName());
        // The stored URL ends with the media-file path for id 503 and extension wav.
        assertTrue(SiteWorkingData.getInstance().getMusicUrl().endsWith("/s/media/file/503.wav"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse("the closed selector played its pick", played[0]);
    }

    @Test
    public void aSelectorWithAFooterButNoHeaderStartsOnTheFootersMusic() {
        MusicSelectorAdapter adapter = new MusicSelectorAdapter(RuntimeEnvironment.getApplication());
        // The footer is set without any header, and the cursor has one row, so the current music
        // comes from the footer's name.
        adapter.getFooterView(new ListView(RuntimeEnvironment.getApplication()), "我的音乐", "http://127.0.0.1:18900/m.mp3");
        MatrixCursor rows = new MatrixCursor(new String[] {"_id"});
        rows.addRow(new Object[] {1});
        adapter.swapCursor(rows);
        assertEquals("我的音乐", adapter.getCurrentName());
    }

    @Test
    public void aPickedPhotoIsUploadedAndReplacesTheImage() throws Exception {
        // Photos.install runs before the editor opens. Photos.pick answers the picker activity
        // after its selection, which answer then hands back.
        Photos.install();
        SiteEditActivity editor = openEditor(templet(101));
        ViewGroup first = page(editor);
        ZImageView image = null;
        // The scan keeps the last ZImageView among the first page's direct children, which the
        // document holds as control 1.
        for (int i = 0; i < first.getChildCount(); i++) {
            if (first.getChildAt(i) instanceof ZImageView) {
                image = (ZImageView) first.getChildAt(i);
            }
        }
        controller().setFocusedView(image);
        editor.findViewById(R.id.btn_replace_image).performClick();
        ImagePickerActivity picker = Photos.pick(editor);
        answer(editor, picker);

        String url = control(0, 1).getJSONObject("data").getString("src");
        // The replaced src must be a media-file URL ending in a numeric id and ".jpg"; the view
        // must show the same URL.
        assertTrue(url, url.matches("http://127.0.0.1:18900/s/media/file/\\d+\\.jpg"));
        assertEquals(url, image.getImageUrl());
        // The served file at that path contains "PNG", so the picked bytes were uploaded rather
        // than only linked.
        assertTrue(fetch(server, Uri.parse(url).getPath()).contains("PNG"));
    }
}
