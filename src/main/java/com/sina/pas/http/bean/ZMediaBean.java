/*
 * Read-only record of one media item, with its id, owner, type, name, suffix and size.
 */
package com.sina.pas.http.bean;

public class ZMediaBean {
    private Long id;
    private String name;
    private String suffix;
    private Long size;
    private Integer type;
    private Long userId;

    /**
     * A missing value reads as -1 here and in getUserId and getType, but getSize falls back to 0.
     */
    public long getId() {
        return id != null ? id : -1L;
    }

    public long getUserId() {
        return userId != null ? userId : -1L;
    }

    public int getType() {
        return type != null ? type : -1;
    }

    public String getName() {
        return name;
    }

    public String getSuffix() {
        return suffix;
    }

    public Long getSize() {
        return size != null ? size : 0L;
    }
}
