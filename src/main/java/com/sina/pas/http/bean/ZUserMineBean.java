/*
 * Response carrying a user id and name inside data; a missing id reads as -1 and a missing name as
 * null.
 */
package com.sina.pas.http.bean;

public class ZUserMineBean extends BaseBean {
    private Data data;

    public long getUserId() {
        return data != null && data.id != null ? data.id : -1;
    }

    public String getUserName() {
        return data != null && data.name != null ? data.name : null;
    }

    static class Data {
        private Long id;
        private String name;
        private Integer sex;
    }
}
