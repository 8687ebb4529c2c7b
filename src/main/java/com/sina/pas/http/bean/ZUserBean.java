/*
 * User record of name, email, mobile and password; only the password has a setter.
 */
package com.sina.pas.http.bean;

public class ZUserBean {
    private String name;
    private String email;
    private String mobile;
    private String password;

    public void setPassword(String password) {
        this.password = password;
    }
}
