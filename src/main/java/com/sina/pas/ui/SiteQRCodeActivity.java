/*
 * Shows a site's address and a QR code of it generated on the device with ZXing at two thirds of
 * the screen width. onCreate reads the site id from the intent, turns it into an address through
 * ApiHelper and renders the code with encode; a return-to-main event also closes the screen.
 */
package com.sina.pas.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sina.pas.common.DeviceUtils;
import com.sina.pas.common.SinaLog;
import com.sina.pas.event.ReturnToMainEvent;
import com.sina.pas.http.ApiHelper;
import com.sina.z.R;

/**
 * The QR code of a site's address, over the blurred screen it came from; a tap closes it.
 */
public class SiteQRCodeActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_SITE_ID = "extra_site_id";

    public static void start(Context context, long siteId) {
        Intent intent = new Intent(context, SiteQRCodeActivity.class);
        intent.putExtra(EXTRA_SITE_ID, siteId);
        context.startActivity(intent);
    }

    @Override
    protected String getPageName() {
        return UIConstants.Page.QR_CODE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_site_qrcode);
        findViewById(R.id.root).setOnClickListener(this);

        // A missing extra gives -1 as the site id; a null address leaves the text empty and skips
        // the code.
        String url = ApiHelper.getSiteAddressBySiteId(getIntent().getLongExtra(EXTRA_SITE_ID, -1));
        ((TextView) findViewById(R.id.site_url)).setText(url);
        if (url != null) {
            ((ImageView) findViewById(R.id.qr_code)).setImageBitmap(
                    encode(url, DeviceUtils.getScreenWidth() * 2 / 3));
        }
    }

    /** A black-on-white QR code of the text, size pixels square. */
    static Bitmap encode(String text, int size) {
        try {
            // Width and height are read back from the matrix rather than assumed from size.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // Row-major: module (x, y) lands at y * width + x, so with width 720 the point (3, 2)
            // is index 1443.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            SinaLog.e(e, "QR code not made");
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    public void onEventMainThread(ReturnToMainEvent event) {
        finish();
    }
}
