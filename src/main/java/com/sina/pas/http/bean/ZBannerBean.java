/*
 * A banner entry with an image source, a type string and optional parameters holding a tag id, tag
 * type and link. It is read-only.
 */
package com.sina.pas.http.bean;

public class ZBannerBean {

    private String src;
    private String type;
    private Params params;

    public String getSrc() {
        return src;
    }

    public String getType() {
        return type;
    }

    public Params getParams() {
        return params;
    }

    /**
     * tagId and tagType are primitives, so they read 0 when absent, while href reads null.
     */
    public static class Params {
        private long tagId;
        private long tagType;
        private String href;

        public String getHref() {
            return href;
        }

        public long getTagId() {
            return tagId;
        }

        public long getTagType() {
            return tagType;
        }
    }
}
