/*
 * Adds no members to BaseBean; it only gives this response its own type.
 */
package com.sina.pas.http.bean;

public class ZFeedbackBean extends BaseBean {
}
