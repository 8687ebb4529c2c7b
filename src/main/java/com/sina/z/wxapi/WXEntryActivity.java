package com.sina.z.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.sina.pas.SinaZApplication;
import com.sina.pas.common.SinaLog;
import com.sina.pas.engine.LoginManager;
import com.sina.pas.share.ShareConstants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Where WeChat answers the app. A sign-in answer carries a one-time code, which WeChat's sign-in
 * service (meta-data WECHAT_OAUTH_URL) turns into an access token and the user's open id; those
 * sign in to the Z server.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SinaZApplication.api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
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
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ERR_OK) {
            new AccessTokenTask().execute(((SendAuth.Resp) resp).code);
        } else {
            SinaLog.d("WeChat answered %d", resp.errCode);
            finish();
        }
    }

    /** Asks WeChat's sign-in service for the token of a code; answers {token, openId} or null. */
    private class AccessTokenTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... codes) {
            try {
                ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(),
                        PackageManager.GET_META_DATA);
                String url = app.metaData.getString("WECHAT_OAUTH_URL")
                        + "?appid=" + URLEncoder.encode(ShareConstants.WECHAT_APP_ID, "UTF-8")
                        + "&secret=" + URLEncoder.encode(ShareConstants.WECHAT_APP_SECRET, "UTF-8")
                        + "&code=" + URLEncoder.encode(codes[0], "UTF-8")
                        + "&grant_type=authorization_code";
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                JSONObject json = new JSONObject(out.toString("UTF-8"));
                if (!json.has("access_token")) {
                    SinaLog.w("WeChat sign-in refused: %s", json.optString("errmsg"));
                    return null;
                }
                return new String[] {json.getString("access_token"), json.optString("openid", null)};
            } catch (Exception e) {
                SinaLog.e(e, "WeChat sign-in failed");
                return null;
            }
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result != null) {
                LoginManager.getInstance().loginByWechat(result[0], result[1]);
            }
            finish();
        }
    }
}
