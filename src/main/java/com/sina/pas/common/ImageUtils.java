/*
 * Static, stateless bitmap helpers: the cell size of the photo grid, a circular crop, Base64
 * decoding, and JPEG compression down to WeChat's thumbnail limit.
 */
package com.sina.pas.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    /** Columns of the photo grid (frag_photo_gallery's numColumns). */
    public static final int PHOTO_COLUMNS = 3;

    /** WeChat refuses a thumbnail over 32 KB. */
    private static final int WECHAT_THUMB_MAX_BYTES = 32 * 1024;

    public static int getPhotoDisplaySize() {
        // Integer division: a 1080-pixel-wide screen gives cells of 360, and 1081 still gives 360.
        return DeviceUtils.getScreenWidth() / PHOTO_COLUMNS;
    }

    /**
     * The largest centred circle of the bitmap, on a transparent square.
     */
    public static Bitmap getRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle is drawn opaque first; SRC_IN then keeps the bitmap only where that circle
        // lies, so the corners stay transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // These offsets centre the square crop: a 400 by 300 bitmap gives size 300, left 50 and
        // top 0.
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
                new Rect(0, 0, size, size), paint);
        return output;
    }

    public static Bitmap base64ToBitmap(String base64Data) {
        try {
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * JPEG bytes of the bitmap, lowered in quality and then in size until they fit WeChat's
     * thumbnail limit.
     */
    public static byte[] WeChatBitmapToByteArray(Bitmap bitmap) {
        Bitmap current = bitmap;
        while (true) {
            // Tries qualities 90, 70, 50 and 30. If none fits, the bitmap is halved on both sides
            // and the four qualities are tried again.
            for (int quality = 90; quality >= 30; quality -= 20) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                current.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (out.size() <= WECHAT_THUMB_MAX_BYTES) {
                    return out.toByteArray();
                }
            }
            current = Bitmap.createScaledBitmap(current, Math.max(1, current.getWidth() / 2),
                    Math.max(1, current.getHeight() / 2), true);
        }
    }
}
