/*
 * Holds a document's name, thumbnail, description, author, pages, page size and background music.
 * Each string setter returns true only when TextUtils.equals finds the new value differs, so
 * callers can tell whether anything changed. Music is created on the first music setter call, so
 * the music getters return null until then.
 */
package com.sina.pas.http.bean;

import android.text.TextUtils;

import java.util.List;

public class ZDocumentBean {

    private String name;
    private String thumb;
    private String desc;
    private Long id;

    private List<ZDocPageBean> pages;

    private Music music;

    private Float width;
    private Float height;

    private String[] tag;
    private String madeby;

    /**
     * Nested music record; a new instance starts with an empty name and src and loop set to 1.
     */
    static class Music {
        String name = "";
        String src = "";
        Integer loop = 1;
    }

    public ZDocumentBean() {

    }

    public ZDocumentBean(String name, String thumb) {
        this.name = name;
        this.thumb = thumb;
    }

    public ZDocumentBean(String name, String thumb, String description) {
        this.name = name;
        this.thumb = thumb;
        this.desc = description;
    }

    public float getPageWidth() {
        return width != null ? width : -1;
    }

    public float getPageHeight() {
        return height != null ? height : -1;
    }

    /**
     * Called before every music write so that music is non-null for the field access that follows.
     */
    private void createMusicIfNeed() {
        if (music == null) {
            music = new Music();
        }
    }

    public boolean setMusicName(String name) {
        createMusicIfNeed();

        // Null is stored as an empty string, so null after an empty name reports no change; e.g.
        // with name "" set, setMusicName(null) returns false.
        if (name == null) {
            name = "";
        }

        boolean changed = false;
        if (!TextUtils.equals(music.name, name)) {
            music.name = name;
            changed = true;
        }

        return changed;
    }

    /**
     * Returns null, not an empty string, while no music setter has been called.
     */
    public String getMusicName() {
        return music != null ? music.name : null;
    }

    public boolean setMusicUrl(String url) {
        createMusicIfNeed();

        if (url == null) {
            url = "";
        }

        boolean changed = false;
        if (!TextUtils.equals(music.src, url)) {
            music.src = url;
            changed = true;
        }
        return changed;
    }

    public String getMusicUrl() {
        return music != null ? music.src : null;
    }

    /**
     * Unlike the music setters, null is stored as is; getName then reports it as an empty string.
     */
    public boolean setName(String name) {
        boolean changed = false;
        if (!TextUtils.equals(this.name, name)) {
            this.name = name;
            changed = true;
        }

        return changed;
    }

    public String getName() {
        return name != null ? name : "";
    }

    public boolean setThumb(String thumb) {
        boolean changed = false;
        if (!TextUtils.equals(this.thumb, thumb)) {
            this.thumb = thumb;
            changed = true;
        }

        return changed;
    }

    public String getThumb() {
        return thumb != null ? thumb : "";
    }

    public String getDesc() {
        return desc != null ? desc : "";
    }

    public boolean setDescription(String desc) {
        boolean changed = false;
        if (!TextUtils.equals(this.desc, desc)) {
            this.desc = desc;
            changed = true;
        }

        return changed;
    }

    public boolean setMadeBy(String madeby) {
        boolean changed = false;
        if (!TextUtils.equals(this.madeby, madeby)) {
            this.madeby = madeby;
            changed = true;
        }

        return changed;
    }

    public List<ZDocPageBean> getPageList() {
        return pages;
    }

    /**
     * Bounds come from getPageCount, which is 0 for a null list, so any index on a missing list
     * yields null instead of throwing; e.g. idx 3 with 3 pages returns null.
     */
    public ZDocPageBean getPageAt(int idx) {
        return (idx >= 0 && idx < getPageCount()) ? pages.get(idx) : null;
    }

    public void setPageList(List<ZDocPageBean> pages) {
        this.pages = pages;
    }

    public int getPageCount() {
        return this.pages != null ? this.pages.size() : 0;
    }
}
