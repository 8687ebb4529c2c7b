/*
 * Stand-in for the Weibo SDK's media base (com.sina.weibo.sdk.api.BaseMediaObject).
 */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
