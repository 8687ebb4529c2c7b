/*
 * Holds the login and session details found inside the nested data object. Every getter checks
 * both that data exists and that the field is present. A missing text field returns null and a
 * missing number returns -1, so a real -1 cannot be told apart from an absent value.
 */
package com.sina.pas.http.bean;

/**
 * 登录授权信息
 */
public class ZAuthLoginBean extends BaseBean {

    /**
     * This is null when the response had no data object, and every getter checks for that through
     * hasData.
     */
    private Data data;

    public boolean hasData() {
        return data != null;
    }

    public String getSessionId() {
        return hasData() && data.id != null ? data.id : null;
    }

    public int getFrom() {
        // The boxed value is unboxed only after the null check, so a missing field returns -1
        // instead of throwing NullPointerException.
        return hasData() && data.from != null ? data.from.intValue() : -1;
    }

    public long getCreateTime() {
        return hasData() && data.create != null ? data.create.longValue() : -1;
    }

    public long getExpireTime() {
        return hasData() && data.expire != null ? data.expire.longValue() : -1;
    }

    public long getUserId() {
        return hasData() && data.userId != null ? data.userId.longValue() : -1;
    }

    public String getUserName() {
        return hasData() && data.name != null ? data.name : null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(super.toString()).append(",");
        sb.append("data:{");
        if (hasData()) {
            sb.append("id:").append(data.id).append(",");
            sb.append("from:").append(data.from).append(",");
            sb.append("create:").append(data.create).append(",");
            sb.append("expire:").append(data.expire).append(",");
            sb.append("userId:").append(data.userId).append(",");
            sb.append("name:").append(data.name).append(",");
            // sex is printed here even though no getter reads it.
            sb.append("sex:").append(data.sex);
        } else {
            sb.append("null");
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * The fields are boxed so that an absent value stays null and is not mistaken for zero.
     */
    static class Data {
        private String id;
        private Integer from;
        private Long create;
        private Long expire;
        private Long userId;
        private String name;
        private Integer sex;
    }
}
