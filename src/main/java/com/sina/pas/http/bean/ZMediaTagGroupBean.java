/*
 * Read-only named group of media items, whose int id getId widens to long.
 */
package com.sina.pas.http.bean;

import java.util.List;

public class ZMediaTagGroupBean extends BaseBean {
    private int id;
    private String name;
    private List<ZMediaBean> medias;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ZMediaBean> getMedias() {
        return medias;
    }
}
