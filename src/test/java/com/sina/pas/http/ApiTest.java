package com.sina.pas.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sina.pas.AppTest;
import com.sina.pas.http.api.BaseApi;
import com.sina.pas.http.api.ZAuthLoginApi;
import com.sina.pas.http.bean.ZAuthLoginBean;
import com.sina.pas.http.volley.ApiError;

import org.junit.Test;

public class ApiTest extends AppTest {

    /** Sends the api as the app does and waits for its answer. */
    private BaseApi<?>[] call(BaseApi<?> api) throws Exception {
        final BaseApi<?>[] answer = new BaseApi<?>[2];
        api.setOnApiResultListener(new BaseApi.OnApiResultListener() {
            @Override
            public void onApiSuccess(BaseApi<?> api) {
                answer[0] = api;
            }

            @Override
            public void onApiFail(BaseApi<?> api) {
                answer[1] = api;
            }
        });
        ApiManager.getInstance().doApi(api);
        await(() -> answer[0] != null || answer[1] != null);
        return answer;
    }

    @Test
    public void signInReachesTheServerAndAnswersThroughTheListener() throws Exception {
        ZAuthLoginApi api = new ZAuthLoginApi();
        api.setUserId(10001);
        api.setPassword("123456");
        BaseApi<?>[] answer = call(api);
        assertNull(answer[1]);
        ZAuthLoginBean bean = api.getData();
        assertEquals(200, bean.getStatus());
        assertEquals(10001, bean.getUserId());
        assertTrue(bean.getSessionId().length() > 0);
    }

    @Test
    public void aFailedStatusGivesOnApiFailWithTheServersMessage() throws Exception {
        ZAuthLoginApi api = new ZAuthLoginApi();
        api.setUserId(10001);
        api.setPassword("wrong");
        BaseApi<?>[] answer = call(api);
        assertNull(answer[0]);
        ApiError error = (ApiError) api.getError();
        assertEquals(403, error.getStatus());
        assertEquals("账号或密码错误", error.getBaseBean().getMessage());
    }
}
