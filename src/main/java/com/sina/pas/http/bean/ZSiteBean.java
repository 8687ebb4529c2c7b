/*
 * Mutable record of one site: ids of owner, creator and last updater, create and update times,
 * name, thumbnail, description and status. Numeric fields are boxed so an unset value can be told
 * apart; their getters report that case as -1, while the setters take primitives and so cannot
 * clear a field back to null. String getters return the stored value, null included.
 */
package com.sina.pas.http.bean;

public class ZSiteBean {
    private Long id;
    private Long userId;
    private Long createUser;
    private Long createTime;
    private Long updateUser;
    private Long updateTime;
    private String name;
    private String thumb;
    private String desc;
    private Integer status;

    /**
     * A missing id reads as -1; the same rule holds for every numeric getter below.
     */
    public long getId() {
        return id != null ? id : -1L;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId != null ? userId : -1L;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getCreateUser() {
        return createUser != null ? createUser : -1L;
    }

    public void setCreateUser(long createUser) {
        this.createUser = createUser;
    }

    public long getCreateTime() {
        return createTime != null ? createTime : -1L;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateUser() {
        return updateUser != null ? updateUser : -1L;
    }

    public void setUpdateUser(long updateUser) {
        this.updateUser = updateUser;
    }

    public long getUpdateTime() {
        return updateTime != null ? updateTime : -1L;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Status also reads as -1 when absent, so check for it before treating the value as a status
     * code.
     */
    public int getStatus() {
        return status != null ? status : -1;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
