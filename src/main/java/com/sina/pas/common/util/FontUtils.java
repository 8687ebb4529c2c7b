/*
 * Provides text-rendering helpers. It loads font files bundled under assets/fonts by name, derives
 * a Typeface with bold or italic applied, picks a pixel text size that fills a line height, and
 * converts colors between strings and ARGB ints. getTypefaces builds a name-to-Typeface map that
 * parseFontStyle then takes as its cache. When a name is missing from that map, parseFontStyle
 * falls back to the system default face.
 */
package com.sina.pas.common.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.sina.pas.common.SinaLog;

import java.util.HashMap;

public class FontUtils {

    /**
     * Format for the asset path: the font name fills %s, so "Folio" resolves to fonts/Folio.ttf
     * inside the assets.
     */
    public static final String FONT_PATH = "fonts/%s.ttf";

    public static final String FONT_STYLE_NORMAL = "normal";
    /**
     * parseFontStyle treats a weight as bold only when it equals this exact string, so "bold" or
     * "700" give a non-bold face.
     */
    public static final String FONT_STYLE_BOLD = "bolder";
    public static final String FONT_STYLE_ITALIC = "italic";

    /**
     * Every name here is loaded by getTypefaces and needs a matching .ttf under assets/fonts.
     * typesEn and typesCn together hold exactly these 15 names: the three FZ-prefixed ones go in
     * typesCn and the rest in typesEn.
     */
    public static final String[] types = {"553-CAI978", "BauerBodni BdCn BT", "BauerBodni BT","Bauhaus Lt BT",
            "BernhardFashion BT", "Cotillion", "Folio", "Freestyle Script", "FZNew BaoSong-Z12S", "FZQingKeBenYueSongS-R-GB", "FZYouXian-Z09S", "Gotham ExtraLight",
            "Helvetica CE 35 Thin", "HelveticaInserat LT", "Riesling"};

    public static final String[] typesEn = {"553-CAI978", "BauerBodni BdCn BT", "BauerBodni BT","Bauhaus Lt BT",
            "BernhardFashion BT", "Cotillion", "Folio", "Freestyle Script", "Gotham ExtraLight",
            "Helvetica CE 35 Thin", "HelveticaInserat LT", "Riesling"};

    public static final String[] typesCn = {"FZNew BaoSong-Z12S", "FZQingKeBenYueSongS-R-GB", "FZYouXian-Z09S"};

    /**
     * Returns the smallest size from 5 to 49 whose sans-serif height (descent minus ascent, in
     * pixels) reaches lineHeight, or 50 when none does. For example, a lineHeight of 0 or less
     * stops at size 5, and one taller than the size-49 height returns 50.
     */
    public static int getTextSize(float lineHeight) {
        Paint textPaint = new Paint();
        textPaint.setTypeface(Typeface.SANS_SERIF);
        final long start = System.currentTimeMillis();
        float fontHeight = 0;
        // 找不到合适的字号时使用上限 50
        int fontSize = 50;
        for (int i = 5; i < 50; i++) {
            textPaint.setTextSize(i);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // ascent is negative, so this difference is the full glyph height. When no size
            // matches, the value logged is the one measured at size 49.
            fontHeight = fm.descent - fm.ascent;
            if (fontHeight >= lineHeight) {
                fontSize = i;
                break;
            }
        }
        SinaLog.e("Line height: %f, font height: %f, font size: %d, spent: %dms",
                lineHeight, fontHeight, fontSize, System.currentTimeMillis() - start);
        return fontSize;
    }

    /**
     * Loads a Typeface for each entry of types, keyed by that name, for use as the typefaceList of
     * parseFontStyle. Unlike getTypeface, nothing here catches a failure, so one missing asset
     * stops the whole map from being built.
     */
    public static HashMap<String, Typeface> getTypefaces(Context context) {
        HashMap<String, Typeface> typeFaces = new HashMap<String, Typeface>();
        AssetManager mgr = context.getAssets();
        for (int i = 0; i < types.length; i++) {
            typeFaces.put(types[i],
                    Typeface.createFromAsset(mgr, String.format(FONT_PATH, types[i])));
        }
        return typeFaces;
    }

    /**
     * 根据字体名称，从assets中获取Typeface对象
     *
     * @param context    the application context
     * @param fontFamily 字体文件名称
     * @return 指定的字体的Typeface对象
     */
    public static Typeface getTypeface(Context context, String fontFamily) {
        // Stays null for a null or empty name or when loading fails, so callers must handle a null
        // result.
        Typeface typeFace = null;
        if (!TextUtils.isEmpty(fontFamily)) {
            try {
                AssetManager mgr = context.getAssets();
                String fontPath = String.format(FONT_PATH, fontFamily);
                typeFace = Typeface.createFromAsset(mgr, fontPath);
            } catch (Exception e) {
                SinaLog.w("Do NOT support font family '%s'", fontFamily);
            }
        }
        return typeFace;
    }

    /**
     * 获取Typeface字体对象，优先使用输入的字体，如果找不到，则使用默认字体，并应用加粗和倾斜属性。
     *
     * @param context      the application context
     * @param fontFamily   字体文件名称
     * @param fontWeight   字体属性
     *                     <ul>
     *                     <li>{@link #FONT_STYLE_NORMAL}：普通</li>
     *                     <li>{@link #FONT_STYLE_BOLD}：加粗</li>
     *                     </ul>
     * @param fontStyle    字体属性
     *                     <ul>
     *                     <li>{@link #FONT_STYLE_NORMAL}：普通</li>
     *                     <li>{@link #FONT_STYLE_ITALIC}：倾斜</li>
     *                     </ul>
     * @param typefaceList 字体对象缓存列表
     * @return 指定的字体的Typeface对象
     */
    public static Typeface parseFontStyle(Context context, String fontFamily, String fontWeight,
                                          String fontStyle, HashMap<String, Typeface> typefaceList) {
        Typeface typeFace = null;
        // Both checks are exact and case-sensitive; a null weight or style counts as normal.
        boolean isBold = TextUtils.equals(fontWeight, FONT_STYLE_BOLD);
        boolean isItalic = TextUtils.equals(fontStyle, FONT_STYLE_ITALIC);
        try {
            // A null fontFamily, or one not in the map, gives null here and takes the default-font
            // path. A null map throws, is caught below, and the method returns null.
            Typeface baseTypeface = typefaceList.get(fontFamily);
            if (baseTypeface != null) {
                if (isBold && isItalic) {
                    typeFace = Typeface.create(baseTypeface, Typeface.BOLD_ITALIC);
                } else if (isBold) {
                    typeFace = Typeface.create(baseTypeface, Typeface.BOLD);
                } else if (isItalic) {
                    typeFace = Typeface.create(baseTypeface, Typeface.ITALIC);
                } else {
                    typeFace = Typeface.create(baseTypeface, Typeface.NORMAL);
                }
            } else {
                // Example: weight "bolder", style "italic" and a family absent from the map give
                // the system default face in BOLD_ITALIC.
                if (isBold && isItalic) {
                    typeFace = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
                } else if (isBold) {
                    typeFace = Typeface.defaultFromStyle(Typeface.BOLD);
                } else if (isItalic) {
                    typeFace = Typeface.defaultFromStyle(Typeface.ITALIC);
                } else {
                    typeFace = Typeface.defaultFromStyle(Typeface.NORMAL);
                }
            }
        } catch (Exception e) {
            SinaLog.w("Do NOT support font family '%s'", fontFamily);
        }

        return typeFace;
    }

    /**
     * 解析颜色字符串，支持简化和完整模式，例如"#FFF"表示"#FFFFFF"
     *
     * @param color 颜色字符串
     * @return 此颜色字符串对应的颜色值ARGB
     */
    public static int parseColor(String color) {
        // Null, empty or unparseable input returns black, so a bad color string never throws to
        // the caller.
        int result = Color.BLACK;
        if (!TextUtils.isEmpty(color)) {
            // 解析"#FFF"这样的简化形式
            if (color.charAt(0) == '#') {
                int len = color.length();
                // Only the #RGB form is expanded, with each digit doubled: "#1A9" becomes
                // "#11AA99". Other lengths pass through unchanged, so a four-digit "#F1A9" fails
                // parsing and yields black.
                if (len == 4) {
                    StringBuffer colorBuffer = new StringBuffer(7);
                    colorBuffer.append('#');
                    for (int i = 1; i < len; i++) {
                        char ch = color.charAt(i);
                        colorBuffer.append(ch).append(ch);
                    }
                    color = colorBuffer.toString();
                }
            }
            try {
                result = Color.parseColor(color);
            } catch (Exception e) {
                // Ignored
            }
        }
        return result;
    }

    /**
     * 转换颜色值到格式为"#FF00FF"的颜色字符串
     *
     * @param color 颜色值
     * @return 颜色字符串
     */
    public static String convertToColorString(int color) {
        // The mask drops the alpha byte and %06X pads with zeros: 0x800000FF gives "#0000FF".
        return String.format("#%06X", (0xFFFFFF & color));
    }

}
