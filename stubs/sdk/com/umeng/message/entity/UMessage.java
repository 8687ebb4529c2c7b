/*
 * Stand-in for UMeng push's message (com.umeng.message.entity.UMessage): the fields the app reads,
 * plus display_type and after_open, which the stand-in handlers dispatch on.
 */
package com.umeng.message.entity;

public class UMessage {
    public static final String DISPLAY_TYPE_CUSTOM = "custom";
    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";

    public static final String AFTER_OPEN_GO_APP = "go_app";
    public static final String AFTER_OPEN_GO_URL = "go_url";
    public static final String AFTER_OPEN_GO_ACTIVITY = "go_activity";
    public static final String AFTER_OPEN_GO_CUSTOM = "go_custom";

    public String display_type = DISPLAY_TYPE_NOTIFICATION;
    public String after_open = AFTER_OPEN_GO_APP;
    public String title;
    public String text;
    public String ticker;
    public String url;
    public String activity;
    public String custom;
    public int builder_id;
}
