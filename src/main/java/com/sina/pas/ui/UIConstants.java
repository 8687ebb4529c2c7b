/*
 * Holds the string identifiers that name each screen of the app, grouped as constants of a nested
 * interface.
 */
package com.sina.pas.ui;

public class UIConstants {

    /**
     * The values are plain lowercase keys, one per screen, so callers can compare or log them as
     * strings.
     */
    public interface Page {

        String LAUNCHER = "launcher";

        String LOGIN = "login";

        String PUBLIC_SITES = "public_sites";

        String IMAGE_PICKER = "image_picker";

        String IMAGE_FILTER = "image_filter";

        String TEXT_INPUT = "text_input";

        String PAGE_MANAGEMENT = "page_management";

        String PAGE_EDIT = "page_edit";

        String PUBLISH = "publish";

        String ABOUT = "about";

        String PERSONAL_SITES = "personal_sites";

        String BROWSER = "browser";

        String HOT_LINE = "hot_line";

        String QR_CODE = "qr_code";

        String FEED_BACK = "feed_back";

        String SETTINGS = "settings";

        String TEMPLETS = "templets";
    }
}
