/*
 * Response whose data is a document, returned as is and possibly null.
 */
package com.sina.pas.http.bean;

public class ZSiteLoadDocumentBean extends BaseBean {
    private ZDocumentBean data;

    public ZDocumentBean getDocument() {
        return data;
    }
}
