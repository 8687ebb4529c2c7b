/*
 * Drives the app's WebView screens: the exhibition viewer, the plain browser, the long-press
 * picture save and the sign-in form's static page. Each screen is opened through its static start
 * method, and the resulting Intent is taken from the application's started-activity queue and
 * launched. The WebView is found as the first child of browser_container. Assertions then read the
 * shadow WebView's last loaded URL, its WebViewClient and JavaScript interface, Robolectric's
 * toast and dialog records, and the files written to external storage.
 */
package com.sina.pas.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sina.pas.AppTest;
import com.sina.pas.http.ApiHelper;
import com.sina.pas.ui.browser.JavascriptObjectApp;
import com.sina.z.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

public class BrowserTest extends AppTest {

    private static WebView browser(Activity activity) {
        // Depends on the WebView being child 0 of browser_container; any view added ahead of it
        // breaks every test here.
        return (WebView) ((android.view.ViewGroup) activity.findViewById(R.id.browser_container)).getChildAt(0);
    }

    private static void tap(View view) {
        // Down and up share coordinates and are 50 ms apart, well under the long-press timeout, so
        // they count as a tap; idle then runs whatever the tap posted.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    @Test
    public void theViewerHidesItsBarsTogglesThemOnATapAndSharesAPublicSite() throws Exception {
        SinaZBrowserExhibitionActivity.start(RuntimeEnvironment.getApplication(),
                ApiHelper.getSiteAddressBySiteId(101), 101, false, false);
        SinaZBrowserExhibitionActivity viewer = launch(SinaZBrowserExhibitionActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The last load is a javascript: call turning autoplay on, not the site address itself.
        assertEquals("javascript:ywy.scroll.autoplay(true)", shadowOf(browser(viewer)).getLastLoadedUrl());
        View bottom = viewer.findViewById(R.id.bottom_panel);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // Five seconds of looper time let the delayed hide of the bars run; the panel stays
        // visible until then.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, bottom.getVisibility());
        tap(browser(viewer));
        assertEquals(View.VISIBLE, bottom.getVisibility());

        viewer.findViewById(R.id.btn_share).performClick();
        SiteShareActivity share = next(viewer, SiteShareActivity.class);
        share.findViewById(R.id.btn_show_qr_code).performClick();
        // Robolectric does not deliver activity results by itself, so the share screen's result
        // code and intent are handed back to the viewer by hand, after which the viewer starts the
        // QR screen.
        shadowOf(viewer).receiveResult(share.getIntent(), shadowOf(share).getResultCode(),
                shadowOf(share).getResultIntent());
        Intent qr = shadowOf(viewer).getNextStartedActivity();
        assertEquals(SiteQRCodeActivity.class.getName(), qr.getComponent().getClassName());
        // The site id given to start, 101, reaches the QR screen as extra_site_id.
        assertEquals(101, qr.getLongExtra("extra_site_id", -1));
    }

    @Test
    public void theBrowserFollowsLinksInPlaceServesFontsAndTalksToThePage() throws Exception {
        SinaZBrowserActivity.start(RuntimeEnvironment.getApplication(), ApiHelper.getSiteAddressBySiteId(101));
        SinaZBrowserActivity activity = launch(SinaZBrowserActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        WebView browser = browser(activity);
        ShadowWebView web = shadowOf(browser);
        WebViewClient client = web.getWebViewClient();

        String link = ApiHelper.getSiteAddressBySiteId(102);
        // True means the client took the link itself and loaded it into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(browser, link));
        assertEquals(link, web.getLastLoadedUrl());
        // A tel: link is consumed too, but is passed on in an Intent whose data is the number.
        assertTrue(client.shouldOverrideUrlLoading(browser, "tel:4008001234"));
        assertEquals("tel:4008001234", shadowOf(activity).getNextStartedActivity().getDataString());

        // The font URL is answered from the bundled fonts/Folio.ttf asset, compared by available
        // byte count.
        WebResourceResponse font = client.shouldInterceptRequest(browser, "http://fonts.local/47998.ttf");
        assertNotNull(font);
        assertEquals(activity.getAssets().open("fonts/Folio.ttf").available(), font.getData().available());

        ((JavascriptObjectApp) web.getJavascriptInterface("app")).showToast("页面的问候");
        // showToast is called as the page would call the app interface; idle lets the toast it
        // posts appear.
        idle();
        assertEquals("页面的问候", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLongPressedPictureIsSavedToThePictureFolder() throws Exception {
        SinaZBrowserActivity.start(RuntimeEnvironment.getApplication(), ApiHelper.getSiteAddressBySiteId(101));
        SinaZBrowserActivity activity = launch(SinaZBrowserActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A small PNG is base64-encoded into a data: URL and set as the hit-test result, so the
        // long press finds an image without any network fetch.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(browser(activity)).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.IMAGE_TYPE,
                "data:image/jpeg;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
        // onLongClick is called directly; it reads the hit-test result and confirms through a
        // dialog, whose positive button does the save.
        activity.onLongClick(browser(activity));
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Exactly one file is expected in the picture folder under external storage, named with a
        // .png ending.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "picture").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
    }

    @Test
    public void theSignInFormOpensItsStaticPagesOnTheServer() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        // The forgot-password button is reached only after choosing this sign-in method.
        login.findViewById(R.id.login_method_z).performClick();
        idle();
        login.findViewById(R.id.btn_forget_password).performClick();
        SinaZBrowserStaticPageActivity page = next(login, SinaZBrowserStaticPageActivity.class);
        String url = shadowOf(browser(page)).getLastLoadedUrl();
        // The page's path is fetched straight from the test server, showing that the static page
        // lives there and carries the expected text.
        assertTrue(fetch(server, Uri.parse(url).getPath()).contains("找回密码"));
        assertEquals(page.getString(R.string.login_forget_password_title),
                ((android.widget.TextView) page.findViewById(R.id.title)).getText().toString());
    }
}
