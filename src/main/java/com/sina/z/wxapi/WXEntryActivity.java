/*
 * Receives WeChat's callbacks through the app-wide api: onCreate and onNewIntent hand the intent
 * to it, and it calls onReq or onResp. Only a successful sign-in answer goes on: its code is
 * exchanged with a Volley GET, and onResponse passes the token and open id to LoginManager. Every
 * path ends in finish, so this screen never stays open.
 */
package com.sina.z.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sina.pas.SinaZApplication;
import com.sina.pas.common.SinaLog;
import com.sina.pas.engine.LoginManager;
import com.sina.pas.http.volley.VolleyHelper;
import com.sina.pas.share.ShareConstants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Where WeChat answers the app. A sign-in answer carries a one-time code, which WeChat's sign-in
 * service (meta-data WECHAT_OAUTH_URL) turns into an access token and the user's open id; those
 * sign in to the Z server.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler, Response.Listener<JSONObject>,
        Response.ErrorListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent the api does not recognise closes the screen at once.
        if (!SinaZApplication.api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest answer when the activity is reused.
        setIntent(intent);
        if (!SinaZApplication.api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Share answers, cancellations and denials all stop here without signing in; only a
        // SendAuth answer with ERR_OK carries a code to exchange.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ERR_OK) {
            SinaLog.d("WeChat answered %d", resp.errCode);
            finish();
            return;
        }
        try {
            ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // Each parameter is URL-encoded so that reserved characters survive. If the manifest
            // has no meta-data block at all, the NullPointerException is caught below and the
            // screen closes.
            String url = app.metaData.getString("WECHAT_OAUTH_URL")
                    + "?appid=" + URLEncoder.encode(ShareConstants.WECHAT_APP_ID, "UTF-8")
                    + "&secret=" + URLEncoder.encode(ShareConstants.WECHAT_APP_SECRET, "UTF-8")
                    + "&code=" + URLEncoder.encode(((SendAuth.Resp) resp).code, "UTF-8")
                    + "&grant_type=authorization_code";
            // This activity is both the success and the error listener, so exactly one of
            // onResponse and onErrorResponse runs, and Volley delivers it on the main thread.
            VolleyHelper.getInstance().getRequestQueue().add(new JsonObjectRequest(url, null, this, this));
        } catch (Exception e) {
            SinaLog.e(e, "WeChat sign-in failed");
            finish();
        }
    }

    /** WeChat's sign-in service answers the token and open id of the code. */
    @Override
    public void onResponse(JSONObject json) {
        if (json.has("access_token")) {
            // When the answer has no openid, null is passed rather than an empty string.
            LoginManager.getInstance().loginByWechat(json.optString("access_token"), json.optString("openid", null));
        } else {
            SinaLog.w("WeChat sign-in refused: %s", json.optString("errmsg"));
        }
        finish();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        SinaLog.w("WeChat sign-in failed: %s", error);
        finish();
    }
}
