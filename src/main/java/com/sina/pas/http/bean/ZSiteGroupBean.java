/*
 * Named group of sites with an int id; hasSites is true for any non-null list, empty included, and
 * getSites returns null otherwise.
 */
package com.sina.pas.http.bean;

import java.util.List;

public class ZSiteGroupBean extends BaseBean {
    private int id;
    private String name;
    private List<ZSiteBean> sites;

    public boolean hasSites() {
        return sites != null;
    }

    public List<ZSiteBean> getSites() {
        return hasSites()
                ? sites
                : null;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
