/*
 * Tag with an id and a name; the no-argument constructor leaves the id null, so getId then returns
 * -1.
 */
package com.sina.pas.http.bean;

public class ZTagBean {
    private Long id;
    private String name;

    public ZTagBean() {

    }

    public ZTagBean(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id != null ? id : -1L;
    }

    public String getName() {
        return name;
    }
}
