/*
 * Response whose data is a single id; a missing id reads as -1.
 */
package com.sina.pas.http.bean;

public class ZSiteOperationBean extends BaseBean {
    private Long data;

    public long getId() {
        return data != null ? data : -1L;
    }
}
