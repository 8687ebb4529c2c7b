/*
 * Holds the app identifiers and keys for the QQ and WeChat SDKs; TencentQQMethod reads the QQ app
 * id.
 */
package com.sina.pas.share;

public interface ShareConstants {
    // QQ
    String TENCENT_QQ_APP_ID = "YOUR_QQ_APP_ID";
    String TENCENT_QQ_APP_KEY = "YOUR_QQ_APP_KEY";
    // WeChat
    String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
}
