/*
 * Holds fixed feature switches; each method returns a constant, so changing a behaviour means
 * editing its return value here.
 */
package com.sina.pas.common;

public class SinaZConfig {

    public static boolean enableFullScreen() {
        return true;
    }

    public static boolean showPublicSitesInTabs() {
        return false;
    }

    public static boolean showTempletInTags() {
        return true;
    }

    public static boolean playMusicWhenChange() {
        return true;
    }

    public static boolean showColorPanelOnlyInTextInput() {
        return false;
    }

    public static boolean enableImageMoveableWhenEditPage() {
        return false;
    }
}
