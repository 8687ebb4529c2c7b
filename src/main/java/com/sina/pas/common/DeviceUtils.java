/*
 * Answers device, display, app-package and network questions through static helpers, most of which
 * read the application context from SinaZApplication.getAppContext(). Values that stay fixed while
 * the process runs (model, hashed device serial, display metrics, version, channel) are loaded on
 * first request into static fields and reused afterwards. A field left at 0, null or empty counts
 * as not loaded, so the next call queries again. The remaining helpers keep no state and cover
 * unit conversion, view capture, clipboard, asset reading, the soft keyboard and connection type.
 */
package com.sina.pas.common;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sina.pas.SinaZApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceUtils {

    /**
     * Manifest meta-data key that initMetaData reads the channel name from.
     */
    private static String META_DATA_KEY_CHANNEL = "UMENG_CHANNEL";
    /**
     * Caches for the getters below; each stays 0 or null until its first successful load.
     */
    private static int sVersionCode = 0;
    private static String sVersionName = null;
    private static String sDeviceSerial = null;
    private static String sDeviceModel = null;
    private static String sChannel = null;
    private static DisplayMetrics sDisplayMetrics = null;

    /**
     * Each compatibleWith method is true when the running API level is the named release or any
     * later one.
     */
    public static boolean compatibleWithFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean compatibleWithGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean compatibleWithHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean compatibleWithHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean compatibleWithJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean compatibleWithJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean compatibleWithKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static String getSdkIntStr() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Caches Build.MODEL with spaces turned into hyphens, e.g. "Model A1" becomes "Model-A1", and
     * a null model becomes "-". The result is never empty, so it is computed only once.
     */
    public static String getModelStr() {
        if (TextUtils.isEmpty(sDeviceModel)) {
            if (Build.MODEL != null) {
                sDeviceModel = Build.MODEL.replace(" ", "-");
            } else {
                sDeviceModel = "-";
            }
        }
        return sDeviceModel;
    }

    /**
     * Joins IMEI, Wi-Fi MAC, manufacturer and cleaned model with underscores and hashes the text
     * with MD5.hexdigest16. A missing IMEI or MAC becomes an empty field, so the text keeps four
     * parts, e.g. "__Maker_Model-A1". Any exception while reading the services is printed and
     * yields null.
     */
    private static String getDeviceSerial(Context context) {
        String serial = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (imei == null)
                imei = "";

            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String mac = info.getMacAddress();
            if (mac == null)
                mac = "";

            String deviceInfo = String.format("%s_%s_%s_%s", imei, mac, Build.MANUFACTURER, getModelStr());
            serial = MD5.hexdigest16(deviceInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * Maps a null serial to "" but leaves the cache empty, so a failed build is tried again on
     * every call.
     */
    public static String getDeviceSerial() {
        if (TextUtils.isEmpty(sDeviceSerial)) {
            Context context = SinaZApplication.getAppContext();
            sDeviceSerial = getDeviceSerial(context);
        }
        if (sDeviceSerial == null)
            return "";
        return sDeviceSerial;
    }

    /**
     * Copies the resources' metrics into a private object once, so later rotation or configuration
     * changes do not reach the snapshot.
     */
    private static void initDisplayMetrics() {
        if (null == sDisplayMetrics) {
            Context context = SinaZApplication.getAppContext();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            sDisplayMetrics = new DisplayMetrics();
            sDisplayMetrics.setTo(dm);
        }
    }

    /**
     * Returns the shorter screen side so the answer does not depend on orientation, e.g. a
     * 1920x1080 landscape reading gives 1080.
     */
    public static int getScreenWidth() {
        initDisplayMetrics();

        return (null != sDisplayMetrics) ?
                (sDisplayMetrics.widthPixels > sDisplayMetrics.heightPixels ?
                        sDisplayMetrics.heightPixels : sDisplayMetrics.widthPixels)
                : 0;
    }

    /**
     * Returns the longer side; the same 1920x1080 reading gives 1920.
     */
    public static int getScreenHeight() {
        initDisplayMetrics();

        return (null != sDisplayMetrics) ?
                (sDisplayMetrics.widthPixels > sDisplayMetrics.heightPixels ?
                        sDisplayMetrics.widthPixels : sDisplayMetrics.heightPixels)
                : 0;
    }

    public static float getScreenDensity() {
        initDisplayMetrics();

        return (null != sDisplayMetrics) ? sDisplayMetrics.density : 0f;
    }

    public static int getScreenDensityDpi() {
        initDisplayMetrics();

        return (null != sDisplayMetrics) ? sDisplayMetrics.densityDpi : 0;
    }

    public static int px2sp(float pxValue) {
        initDisplayMetrics();
        // Uses scaledDensity, which includes the user's font scale, not plain density.
        final float density = (null != sDisplayMetrics) ? sDisplayMetrics.scaledDensity : 0;
        // Adding 0.5 before the int cast rounds positive values to the nearest whole number, e.g.
        // 45px at scaled density 3.0 gives 15.
        return (int) (pxValue / density + 0.5f);
    }

    /**
     * dip转像素
     *
     * @param dip dp
     * @return 像素
     */
    public static int dip2pix(float dip) {
        final float density = getScreenDensity();
        // Rounds half up for positive input: 3dp at density 1.5 gives 4.5 + 0.5 = 5px.
        return (int) (dip * density + 0.5f);
    }

    public static int pix2dip(int pix) {
        final float density = getScreenDensity();
        // 50px at density 1.5 gives 33.3 + 0.5, truncated to 33dp.
        return (int) (pix / density + 0.5f);
    }

    private static void initVersion() {
        // Reloads while the code is not positive or the name is empty. If the package lookup
        // fails, the fields keep their old values, so getVersionCode gives 0 and getVersionName
        // gives "".
        if (sVersionCode <= 0 || TextUtils.isEmpty(sVersionName)) {
            PackageManager packageManager = SinaZApplication.getAppContext().getPackageManager();
            try {
                PackageInfo packInfo = packageManager.getPackageInfo(SinaZApplication.getAppContext().getPackageName(), 0);
                sVersionCode = packInfo.versionCode;
                sVersionName = packInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static int getVersionCode() {
        initVersion();
        return sVersionCode;
    }

    public static String getVersionCodeStr() {
        return String.valueOf(getVersionCode());
    }

    public static String getVersionName() {
        initVersion();
        return sVersionName == null ? "" : sVersionName;
    }

    private static void initMetaData() {
        if (TextUtils.isEmpty(sChannel)) {
            PackageManager packageManager = SinaZApplication.getAppContext().getPackageManager();
            try {
                // GET_META_DATA is needed, or the application's metaData bundle is not filled in.
                ApplicationInfo app = packageManager.getApplicationInfo(SinaZApplication.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = app.metaData;
                Object channel = metaData.get(META_DATA_KEY_CHANNEL);
                // String.valueOf keeps numeric meta-data usable, e.g. an integer 100 becomes
                // "100". An absent key leaves sChannel null, so getChannel returns "" and the
                // lookup repeats next time.
                if (channel != null)
                    sChannel = String.valueOf(channel);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getChannel() {
        initMetaData();
        return sChannel == null ? "" : sChannel;
    }

    public static int getStatusbarHeight(Resources res) {
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it is not found, which gives a height of 0.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            return res.getDimensionPixelSize(resourceId);
        return 0;
    }

    public static String getExternalStoragePath() {
        String path = null;
        // The path is null unless external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcard = Environment.getExternalStorageDirectory();
            if (sdcard != null)
                path = sdcard.getPath();
        }
        return path;
    }

    public static Bitmap getViewScreenShot(View v) {
        if (v == null)
            return null;

        // Dropping the old cache first makes the bitmap show the view's current content. The
        // bitmap is the view's own drawing cache, so a later call replaces it.
        v.destroyDrawingCache();
        v.setDrawingCacheEnabled(true);
        Bitmap b = v.getDrawingCache();
        return b;
    }

    public static Bitmap capViewScreenShot(View v) {
        return capViewScreenShot(v, 1);
    }

    /**
     * Output size is the view size times scale, rounded, and the canvas is scaled by the same
     * factor so the whole view fits, e.g. a 200x100 view at 0.5 yields 100x50. A view not yet laid
     * out has size 0, so bitmap creation throws and the failure is logged and null returned.
     */
    public static Bitmap capViewScreenShot(View v, float scale) {
        if (v == null)
            return null;

        int width = Math.round(v.getWidth() * scale);
        int height = Math.round(v.getHeight() * scale);
        try {
            Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.scale(scale, scale);

            v.draw(c);
            return b;
        } catch (Exception e) {
            SinaLog.e("Failed to cap: %s", e.getMessage());
        }

        return null;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static void addStringToClipBoard(CharSequence label, CharSequence text) {
        ClipboardManager clip = (ClipboardManager) SinaZApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Before Honeycomb there is no ClipData, so the label is dropped and only the text is set.
        if (compatibleWithHoneycomb()) {
            ClipData data = ClipData.newPlainText(label, text);
            clip.setPrimaryClip(data);
        } else {
            clip.setText(text);
        }
    }

    /**
     * Reads an asset as text in the platform default charset and returns null on any failure.
     * readLine strips line endings and the lines are appended with no separator, so "a\nb" becomes
     * "ab".
     */
    public static String loadFileFromAssets(Resources res, String path) {
        String content = null;
        BufferedReader br = null;
        try {
            InputStreamReader in = new InputStreamReader(res.getAssets().open(path));
            br = new BufferedReader(in);

            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            content = sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the wrapped reader and asset stream.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    public static void showIME(Context context, EditText et) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, 0);
    }

    public static void hideIME(Context context, EditText et) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * Returns 1 for a connected Wi-Fi network and 2 for mobile. It returns 0 when nothing is
     * connected or the type is anything else, such as Ethernet.
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        int netWorkType = 0;
        if (networkInfo != null && networkInfo.isConnected()) {
            String type = networkInfo.getTypeName();
            if (type.equalsIgnoreCase("WIFI")) {
                netWorkType = 1;
            } else if (type.equalsIgnoreCase("MOBILE")) {
                netWorkType = 2;
            }
        } else {
            netWorkType = 0;
        }
        return netWorkType;
    }
}
