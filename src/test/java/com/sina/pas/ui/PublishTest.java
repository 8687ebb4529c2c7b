/*
 * Robolectric tests of saving, publishing and sharing a site, checked against the test server
 * through fetch and against the local SinaZProvider. preview goes from a template's editor to the
 * preview screen, and releasedSite creates and releases a site through DataManager and waits until
 * the local rows show it released. shareOnly opens the publish screen for a given site id, and
 * share picks a share method and presses publish. Results are read from the server listing via
 * mySite, from toasts, from the clipboard, from intents and SDK requests the screen sends out, and
 * from a decoded QR image.
 */
package com.sina.pas.ui;

import static com.sina.pas.ui.EditorTest.openEditor;
import static com.sina.pas.ui.EditorTest.templet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sina.pas.AppTest;
import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.engine.DataManager;
import com.sina.pas.http.ApiHelper;
import com.sina.pas.provider.SinaZProvider;
import com.sina.pas.ui.data.QueryHelper;
import com.sina.pas.ui.data.SiteWorkingData;
import com.sina.z.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PublishTest extends AppTest {

    private SinaZBrowserPreviewActivity preview(long templateId) throws Exception {
        final SiteEditActivity editor = openEditor(templet(templateId));
        editor.findViewById(R.id.rightTextBtn).performClick();
        // The editor starts the preview asynchronously. peekNextStartedActivity checks for it
        // without consuming it, so next can still take the intent afterwards.
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        return next(editor, SinaZBrowserPreviewActivity.class);
    }

    /** The user's site as the server lists it. */
    private JSONObject mySite(long id) throws Exception {
        // Fetches the whole listing again on every call and scans it in order. An id that is not
        // listed gives null, so a chained getInt in a test fails with NullPointerException rather
        // than an assertion message.
        JSONObject list = new JSONObject(fetch(server, "/s/site/list?tag=3&ZSESSIONID=debug-session"))
                .getJSONObject("data");
        for (int i = 0; i < list.getJSONArray("list").length(); i++) {
            if (list.getJSONArray("list").getJSONObject(i).getLong("id") == id) {
                return list.getJSONArray("list").getJSONObject(i);
            }
        }
        return null;
    }

    private static SitePublishActivity publisher() {
        // Reads the intent from the application's shadow because shareOnly starts the screen with
        // the application context. The intent is consumed here, so a second call gets the next
        // started activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return launch(SitePublishActivity.class, intent);
    }

    /** A released site with a cover, synced to My sites; answers its id. */
    private long releasedSite() throws Exception {
        // The DataManager calls below run under this account session.
        SharedPrefUtil.setAccountSessionId("debug-session");
        final Message[] answer = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Keeps a copy, because the looper recycles the delivered message once
                // handleMessage returns and its obj would then be cleared.
                answer[0] = Message.obtain(msg);
            }
        };
        DataManager.getInstance().updateSite(-1, "{\"name\":\"分享的作品\",\"pages\":[{\"controls\":[]}]}",
                handler.obtainMessage());
        await(() -> answer[0] != null);
        // The update's answer carries the site id as a Long in obj.
        final long id = (Long) answer[0].obj;
        // Clears the slot so the next await waits for the release's answer rather than passing on
        // the update's.
        answer[0] = null;
        DataManager.getInstance().releaseSiteUpdateNameAndThumbAndDesc(id, "分享的作品",
                ApiHelper.getDefaultShareLogoUrl(), "介绍", handler.obtainMessage());
        await(() -> answer[0] != null);
        // The release answer can arrive before the local user-sites row is marked released, so
        // that row is awaited separately.
        await(() -> QueryHelper.isUserSiteReleased(RuntimeEnvironment.getApplication().getContentResolver(), id));
        return id;
    }

    /** The share screen of My sites for the site. */
    private static SitePublishActivity shareOnly(long siteId) {
        SitePublishActivity.start(RuntimeEnvironment.getApplication(), siteId, true);
        return publisher();
    }

    private static void share(SitePublishActivity publish, int method) {
        publish.findViewById(method).performClick();
        publish.findViewById(R.id.btn_publish).performClick();
        // Runs the posted work, so the toast or started activity the click causes can be seen by
        // the assertions.
        idle();
    }

    @Test
    public void previewThenSaveCreatesTheSiteInDrafts() throws Exception {
        SinaZBrowserPreviewActivity preview = preview(103);
        assertTrue(shadowOf(preview.getBrowser()).getLastLoadedUrl().endsWith("?disableMusic=true"));
        preview.findViewById(R.id.btn_save).performClick();
        await(() -> preview.getString(R.string.toast_msg_save_succeeded).equals(ShadowToast.getTextOfLatestToast()));
        long id = SiteWorkingData.getInstance().getSiteId();
        // Each mySite call refetches the listing. Status 1 is what the server shows right after a
        // first save from preview.
        assertEquals(1, mySite(id).getInt("status"));
        assertEquals("新年快乐", mySite(id).getString("name"));
        // The local user-sites count at index 1 must reach 1 once the saved site is synced.
        await(() -> QueryHelper.getUserSiteCount(preview.getContentResolver())[1] == 1);

        preview.findViewById(R.id.rightBtn).performClick();
        // Answers the music picker started by rightBtn with a name and a media URL, then checks
        // that save is still enabled.
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("extra_music_name", "欢乐").putExtra("extra_music_url", ApiHelper.getMediaUrl(503, "wav")));
        assertTrue(preview.findViewById(R.id.btn_save).isEnabled());
    }

    @Test
    public void savingAnEditedReleasedSiteUpdatesItInPlace() throws Exception {
        final long id = releasedSite();
        // The editor is opened by the local row's URI, so the provider's _id is looked up from the
        // server site id. If no row matched, moveToFirst would be false and getLong would throw.
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                SinaZProvider.USER_SITES_CONTENT_URI, new String[] {"_id"},
                "site_id=" + id, null, null);
        row.moveToFirst();
        final SiteEditActivity editor = openEditor(ContentUris.withAppendedId(
                SinaZProvider.USER_SITES_CONTENT_URI, row.getLong(0)));
        row.close();
        // Adds a text control as the edit. The server page for the same id must then contain that
        // control's default text, which shows the update landed in place.
        editor.findViewById(R.id.btn_add_text).performClick();
        editor.findViewById(R.id.rightTextBtn).performClick();
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        SinaZBrowserPreviewActivity preview = next(editor, SinaZBrowserPreviewActivity.class);
        preview.findViewById(R.id.btn_save).performClick();
        await(() -> preview.getString(R.string.toast_msg_save_succeeded).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, mySite(id).getInt("status"));
        assertTrue(fetch(server, "/s/site/page/" + id).contains("请编辑文字"));
    }

    @Test
    public void publishReleasesWithNameCoverAndDescriptionThenCopiesTheLink() throws Exception {
        // The gallery provider must be registered before the cover picker queries it.
        Photos.install();
        SinaZBrowserPreviewActivity preview = preview(104);
        preview.findViewById(R.id.btn_publish).performClick();
        // The publish screen is started through the application, so its intent is on the
        // application's shadow and not the preview's.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        SitePublishActivity publish = publisher();
        ((EditText) publish.findViewById(R.id.site_name_edit)).setText("我的活动");
        ((EditText) publish.findViewById(R.id.site_desc)).setText("欢迎参加");
        publish.findViewById(R.id.site_image).performClick();
        ImagePickerActivity picker = Photos.pick(publish);
        // The picker's result is handed to the publish screen by hand, using the picker's own
        // intent, result code and result intent.
        shadowOf(publish).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        share(publish, R.id.btn_copy_link);
        await(() -> publish.isFinishing());

        long id = SiteWorkingData.getInstance().getSiteId();
        JSONObject site = mySite(id);
        assertEquals(2, site.getInt("status"));
        assertEquals("我的活动", site.getString("name"));
        assertEquals("欢迎参加", site.getString("desc"));
        // The cover chosen in the picker was uploaded, so the site's thumb now points into the
        // server's media files.
        assertTrue(site.getString("thumb").contains("/s/media/file/"));
        ClipboardManager clipboard = (ClipboardManager) publish.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ApiHelper.getSiteAddressBySiteId(id), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void eachShareRouteReachesItsServiceWithTheSiteAddress() throws Exception {
        long id = releasedSite();
        String address = ApiHelper.getSiteAddressBySiteId(id);

        SitePublishActivity publish = shareOnly(id);
        share(publish, R.id.btn_share_by_weibo);
        // Hands the share intent to deliver, after which the screen shows the completion toast.
        deliver(publish, shadowOf(publish).getNextStartedActivity());
        assertEquals(publish.getString(R.string.share_result_weibo_complete), ShadowToast.getTextOfLatestToast());

        for (int wechat : new int[] {R.id.btn_share_by_tencent_wechat, R.id.btn_share_by_tencent_wechat_moments}) {
            // Each share finishes the screen, as the loop checks, so the next route needs a new
            // instance built from the same intent.
            publish = launch(SitePublishActivity.class, publish.getIntent());
            share(publish, wechat);
            SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
            assertEquals(address, ((WXWebpageObject) sent.message.mediaObject).webpageUrl);
            // The test expects scene 0 for the first button and 1 for the second.
            assertEquals(wechat == R.id.btn_share_by_tencent_wechat ? 0 : 1, sent.scene);
            assertTrue(publish.isFinishing());
        }

        publish = launch(SitePublishActivity.class, publish.getIntent());
        share(publish, R.id.btn_share_by_tencent_qq);
        Intent qq = shadowOf(publish).getNextStartedActivity();
        assertEquals(Tencent.ACTION_SHARE_TO_QQ, qq.getAction());
        assertEquals(address, qq.getStringExtra("targetUrl"));
        // Answering the QQ share intent with RESULT_OK makes the screen show the QQ completion
        // toast.
        shadowOf(publish).receiveResult(qq, Activity.RESULT_OK, new Intent());
        assertEquals(publish.getString(R.string.share_result_qq_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theQrCodeReadsBackAsTheSiteAddress() throws Exception {
        long id = releasedSite();
        SitePublishActivity publish = shareOnly(id);
        share(publish, R.id.btn_show_qr_code);
        SiteQRCodeActivity qr = next(publish, SiteQRCodeActivity.class);
        Bitmap image = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        // Reads every pixel row by row with a stride of the image width. For example, a 300×300
        // image fills all 90000 ints.
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // Turns the ARGB pixels into luminance, binarises them with HybridBinarizer and decodes
        // the QR code. Decoding throws if no code is found.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        assertEquals(ApiHelper.getSiteAddressBySiteId(id), text);
    }

    @Test
    public void thePublishFormAsksForACoverANameAndAShareMethod() throws Exception {
        long id = releasedSite();
        // With an id other than the released site's, the form has no cover and stops at the cover
        // prompt before any other check.
        SitePublishActivity publish = shareOnly(999);
        share(publish, R.id.btn_copy_link);
        assertEquals(publish.getString(R.string.site_publish_toast_msg_input_site_thumb), ShadowToast.getTextOfLatestToast());

        publish = shareOnly(id);
        ((EditText) publish.findViewById(R.id.site_name_edit)).setText("");
        share(publish, R.id.btn_copy_link);
        assertEquals(publish.getString(R.string.site_publish_toast_msg_input_site_name), ShadowToast.getTextOfLatestToast());

        ((EditText) publish.findViewById(R.id.site_name_edit)).setText("分享的作品");
        share(publish, R.id.btn_copy_link);
        assertEquals(publish.getString(R.string.site_publish_toast_msg_select_share_method),
                ShadowToast.getTextOfLatestToast());
        // The counter shows the name's five characters out of fifty. Spaces are removed so the
        // check does not depend on how the counter is spaced.
        assertEquals("5/50", ((android.widget.TextView) publish.findViewById(R.id.site_name_len_count)).getText()
                .toString().replace(" ", ""));
    }

    @Test
    public void aStoredSiteWithASecureThumbnailShowsIt() {
        ContentValues site = new ContentValues();
        site.put("site_id", 900);
        site.put("name", "安全的作品");
        // A row is written straight into the provider with an https thumbnail, without any server
        // release, so the screen reads only this stored row.
        site.put("thumb", "https://127.0.0.1:18900/s/app/logo.png");
        RuntimeEnvironment.getApplication().getContentResolver().insert(SinaZProvider.USER_SITES_CONTENT_URI, site);
        SitePublishActivity publish = shareOnly(900);
        // With that secure thumb stored, the local-image view must stay GONE.
        assertEquals(View.GONE, publish.findViewById(R.id.site_image_local).getVisibility());
    }
}
