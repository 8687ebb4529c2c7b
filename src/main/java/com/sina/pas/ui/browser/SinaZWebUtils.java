/*
 * Maps a requested font URL to a bundled asset path. The last path segment before ".ttf" or
 * ".woff" is taken as a serial key. That key is looked up in a fixed table of font family names,
 * and the family name is formatted into FontUtils.FONT_PATH. SinaZWebViewClient uses the resulting
 * path to serve fonts from assets rather than the network.
 */
package com.sina.pas.ui.browser;

import android.text.TextUtils;
import com.sina.pas.common.util.FontUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SinaZWebUtils {

    private static final Pattern sTTFPattern;
    private static final HashMap<String, String> sTTFMap;

    public static String getLocalResourcePath(String url) {

        String ttfSerialNum = null;

        // A null URL skips matching, and the result is then null.
        if (url != null) {
            Matcher m = sTTFPattern.matcher(url);
            // Because both alternatives are anchored at the end, a URL such as ".../47989.woff"
            // sets group 2 to "47989". A URL with a query string, such as "47989.ttf?v=1", does
            // not match, and the result is null.
            while (m.find()) {
                if (!TextUtils.isEmpty(m.group(1))) {
                    ttfSerialNum = m.group(1);
                } else if (!TextUtils.isEmpty(m.group(2))) {
                    ttfSerialNum = m.group(2);
                }
            }
        }

        return getLocalTTFPath(ttfSerialNum);
    }

    public static String getLocalTTFPath(String ttfSerialNum) {

        // Returns null for a null key, an unknown key or an empty family name; otherwise it
        // returns the formatted asset path.
        if (ttfSerialNum != null) {
            String fontFamily = sTTFMap.get(ttfSerialNum);
            if (!TextUtils.isEmpty(fontFamily)) {
                return String.format(FontUtils.FONT_PATH, fontFamily);
            }
        }

        return null;
    }

    static {
        // Group 1 captures the name before ".ttf", and group 2 captures the name before ".woff";
        // only word characters are captured.
        sTTFPattern = Pattern.compile("(\\w*)\\.ttf$|(\\w*)\\.woff$");
        sTTFMap = new HashMap<String, String>();

        sTTFMap.put("47989", "FZQingKeBenYueSongS-R-GB");
        sTTFMap.put("47990", "FZNew BaoSong-Z12S");
        sTTFMap.put("47991", "FZYouXian-Z09S");
        sTTFMap.put("47992", "553-CAI978");
        sTTFMap.put("47993", "BauerBodni BdCn BT");
        sTTFMap.put("47994", "BauerBodni BT");
        sTTFMap.put("47995", "Bauhaus Lt BT");
        sTTFMap.put("47996", "BernhardFashion BT");
        sTTFMap.put("47997", "Cotillion");
        sTTFMap.put("47998", "Folio");
        sTTFMap.put("47999", "Freestyle Script");
        sTTFMap.put("48000", "Gotham ExtraLight");
        sTTFMap.put("48001", "Helvetica CE 35 Thin");
        sTTFMap.put("48002", "HelveticaInserat LT");
        sTTFMap.put("48003", "Riesling");
    }

}
