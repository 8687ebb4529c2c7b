/*
 * Adds no members to BaseBean and only names this response type.
 */
package com.sina.pas.http.bean;

public class ZUserMineUpdateBean extends BaseBean {
}
