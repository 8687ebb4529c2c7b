/*
 * Volley error that can carry a BaseBean holding an API status and message. Only the bean and
 * status/message constructors set that bean. Errors built from a NetworkResponse, a cause or
 * nothing report status -1.
 */
package com.sina.pas.http.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.sina.pas.http.bean.BaseBean;

public class ApiError extends VolleyError {

    private BaseBean mBean = null;

    public ApiError(BaseBean bean) {
        this.mBean = bean;
    }

    public ApiError(int status, String message) {
        this.mBean = new BaseBean(status, message);
    }

    public ApiError(NetworkResponse response) {
        super(response);
    }

    public ApiError(Throwable cause) {
        super(cause);
    }

    public ApiError() {
    }

    public BaseBean getBaseBean() {
        return this.mBean;
    }

    public int getStatus() {
        return this.mBean != null ? this.mBean.getStatus() : -1;
    }

    /**
     * @return "[status] message", or an empty string when there is no bean
     */
    @Override
    public String getMessage() {
        StringBuilder message = new StringBuilder();
        if (this.mBean != null) {
            // For status 404 and message "Not found" this yields "[404] Not found".
            message.append('[').append(this.mBean.getStatus()).append("] ");
            message.append(this.mBean.getMessage());
        }
        return message.toString();
    }

}
