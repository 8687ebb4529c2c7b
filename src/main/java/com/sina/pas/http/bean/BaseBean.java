/*
 * Base of every response bean: a status code and a message, plus named constants for the codes
 * listed above. Subclasses add their own data and extend toString from this one.
 */
package com.sina.pas.http.bean;

/**
 * 一些通用的状态码:
 * <li>200 - OK. 请求被服务器处理成功。</li>
 * <li>400 - Bad Request. 请求不合法。</li>
 * <li>401 - 未登录或会话已过期。</li>
 * <li>403 - 无权限操作。</li>
 * <li>404 - Not Found. 资源不存在。</li>
 * <li>409 - Conflict, 执行操作失败。</li>
 * <li>500 - Server Error. 服务器处理异常。</li>
 */
public class BaseBean {
    public static final int STATUS_OK = 200;
    public static final int STATUS_REQUEST_ERR = 400;
    public static final int STATUS_NOT_LOGIN = 401;
    public static final int STATUS_NO_PERMISSION = 403;
    public static final int STATUS_RESOURCE_UNAVAILABLE = 404;
    public static final int STATUS_EXECUTE_FAIL = 409;
    public static final int STATUS_SERVER_ERR = 500;
    /**
     * STATUS_UNKNOWN is used by the constructors that take no status, so a bean built that way
     * reports -1 until its status field is set.
     */
    public static final int STATUS_UNKNOWN = -1;

    private int status;
    private String message;

    /**
     * Chains through both constructors: the status becomes STATUS_UNKNOWN and the message becomes
     * null.
     */
    public BaseBean() {
        this(null);
    }

    public BaseBean(String message) {
        this(STATUS_UNKNOWN, message);
    }

    public BaseBean(int status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * @return 状态码，见类说明
     */
    public int getStatus() {
        return status;
    }

    /**
     * Only exactly 200 counts as success; any other code, including -1, returns false.
     */
    public boolean isStatusOK() {
        return status == STATUS_OK;
    }

    /**
     * @return 返回消息描述
     */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // The output looks like "status:200,message:ok".
        sb.append("status:").append(getStatus()).append(",");
        sb.append("message:").append(getMessage());
        return sb.toString();
    }
}
