/*
 * Exposes the type, id, suffix and name of an uploaded resource from a nested data object. Each
 * getter returns null, or -1 for the id, when data or the field is missing.
 */
package com.sina.pas.http.bean;

public class ZResourceUploadBean extends BaseBean {
    private Data data;

    public long getId() {
        return data != null && data.id != null ? data.id : -1;
    }

    public String getName() {
        return data != null ? data.name : null;
    }

    public String getType() {
        return data != null ? data.type : null;
    }

    public String getSuffix() {
        return data != null ? data.suffix : null;
    }

    static class Data {
        String type;
        Long id;
        String suffix;
        String name;

    }
}
