/*
 * Holds one of two folder codes, set by a setter and read through the matching check.
 */
package com.sina.pas.event;

/**
 * Which folder of my sites to show: released sites or drafts.
 */
public class SwitchSitesFolderEvent {
    private static final int FOLDER_RELEASE = 1;
    private static final int FOLDER_DRAFT = 2;

    /**
     * Zero until a setter runs, so a new event answers false to both checks.
     */
    private int mFolder;

    public void setSwitchToRelease() {
        mFolder = FOLDER_RELEASE;
    }

    public void setSwitchToDraft() {
        mFolder = FOLDER_DRAFT;
    }

    public boolean switchToRelease() {
        return mFolder == FOLDER_RELEASE;
    }

    public boolean switchToDraft() {
        return mFolder == FOLDER_DRAFT;
    }
}
