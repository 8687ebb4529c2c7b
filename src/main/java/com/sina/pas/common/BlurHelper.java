/*
 * Captures a view, blurs the capture in place with a two-pass box blur and shows it in an
 * ImageView, recycling whatever bitmap that view held before. Callers first ask
 * isScreenShotRequired with the time a screenshot was requested, then call setupBlurredScreenShot.
 * clearScreenShot only hides the image, while recycleScreenShot releases it.
 */
package com.sina.pas.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * A blurred screenshot of a screen, shown behind whatever covers it next. A screen asks for one
 * by recording the time; only a recent request is honoured.
 */
public class BlurHelper {
    /** How long a request for a screenshot stays valid. */
    private static final long REQUEST_VALID_MILLIS = 5000;
    private static final float SCALE = 0.25f;
    /**
     * Each pixel averages up to 2 × 4 + 1 = 9 pixels per pass, and fewer near an edge.
     */
    private static final int RADIUS = 4;

    private static BlurHelper sInstance;

    public static synchronized BlurHelper getInstance() {
        if (sInstance == null) {
            sInstance = new BlurHelper();
        }
        return sInstance;
    }

    public boolean isScreenShotRequired(long requestedAtMillis) {
        if (requestedAtMillis <= 0) {
            return false;
        }
        long elapsed = System.currentTimeMillis() - requestedAtMillis;
        // A request time in the future gives a negative elapsed time and is refused; one made 3000
        // ms ago passes, one made 6000 ms ago does not.
        return elapsed >= 0 && elapsed <= REQUEST_VALID_MILLIS;
    }

    public void setupBlurredScreenShot(View root, ImageView target) {
        // A view that has not been laid out yet has zero size, so nothing is captured and the
        // target is left as it was.
        if (root == null || target == null || root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap shot = DeviceUtils.capViewScreenShot(root, SCALE);
        if (shot == null) {
            return;
        }
        blur(shot, RADIUS);
        // The bitmap shown before is recycled before the new one is set, so repeated calls do not
        // pile up old shots.
        recycleScreenShot(target);
        target.setImageBitmap(shot);
        target.setVisibility(View.VISIBLE);
    }

    public void clearScreenShot(ImageView target) {
        if (target != null) {
            target.setVisibility(View.GONE);
        }
    }

    public void recycleScreenShot(ImageView target) {
        if (target == null) {
            return;
        }
        Drawable drawable = target.getDrawable();
        target.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /** A box blur, a horizontal and a vertical pass, in place. */
    private static void blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[pixels.length];
        // The first pass blurs rows from pixels into out (step 1, rows w apart). The second reads
        // out back into pixels along columns (step w, columns 1 apart), so the result ends in
        // pixels.
        boxPass(pixels, out, w, h, radius, 1, w);
        boxPass(out, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Blurs each line of length len (step between pixels), lines count apart by lineStep. */
    private static void boxPass(int[] in, int[] out, int len, int lines, int radius, int step,
            int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the line's ends, and n counts only the pixels really
                // summed: at i = 0 with radius 4 it covers k = 0..4, so n = 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int p = in[base + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Each channel is averaged on its own, and integer division rounds down, so a mean
                // of 127.5 becomes 127.
                out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
