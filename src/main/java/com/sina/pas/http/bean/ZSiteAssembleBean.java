/*
 * Response carrying a string payload and a time value, both returned unchanged.
 */
package com.sina.pas.http.bean;

public class ZSiteAssembleBean extends BaseBean {
    private String data;
    private long time;

    public long getTime() {
        return time;
    }

    public String getData() {
        return data;
    }
}
