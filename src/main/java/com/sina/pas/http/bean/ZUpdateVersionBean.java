/*
 * Update response with version name and code, url, description and force flag; getters fall back
 * to null, or 0 for the code and flag, when data is missing.
 */
package com.sina.pas.http.bean;

public class ZUpdateVersionBean extends BaseBean {

    private Data data;

    public boolean hasData() {
        return data != null;
    }

    public String getVersion() {
        return hasData()
                ? data.version
                : null;
    }

    public int getVersionCode() {
        return hasData() && data.versionCode != null
                ? data.versionCode
                : 0;
    }

    public String getUrl() {
        return hasData()
                ? data.url
                : null;
    }

    public String getDes() {
        return hasData()
                ? data.des
                : null;
    }

    /**
     * Returns the stored Integer itself when data exists, so the result can be null then; 0 comes
     * back only when data is missing.
     */
    public Integer isForce() {
        return hasData()
                ? data.isforce
                : Integer.valueOf(0);
    }

    static class Data {
        private String version;
        private Integer versionCode;
        private String url;
        private String des;
        private Integer isforce;
    }
}
