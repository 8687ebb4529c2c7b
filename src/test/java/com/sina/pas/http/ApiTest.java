/*
 * Exercises the app's HTTP layer end to end against the local test server. The call helper
 * attaches a listener that records success in slot 0 and failure in slot 1. It then submits the
 * api through ApiManager and waits until one slot is filled. Each test can then assert which path
 * ran and read the api's parsed data or error. The last test drives FileUploader in the same way
 * and captures the message it reports when done.
 */
package com.sina.pas.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sina.pas.AppTest;
import com.sina.pas.http.api.BaseApi;
import com.sina.pas.http.api.ZAuthLoginApi;
import com.sina.pas.http.api.ZSquareListApi;
import com.sina.pas.http.bean.ZAuthLoginBean;
import com.sina.pas.http.volley.ApiError;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

public class ApiTest extends AppTest {

    /** Sends the api as the app does and waits for its answer. */
    private BaseApi<?>[] call(BaseApi<?> api) throws Exception {
        // An array rather than a local variable, because the anonymous listener can only write
        // into effectively final state.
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
        // Returns as soon as either callback fires, so a call expected to fail still returns
        // normally; the assertNull on the other slot tells the two paths apart.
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
        // A status of 200 in the parsed bean goes with the success path; the next test shows a 403
        // reaching onApiFail instead.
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
        // getError is cast to ApiError, whose base bean carries the message from the server's
        // reply rather than a local one.
        ApiError error = (ApiError) api.getError();
        assertEquals(403, error.getStatus());
        assertEquals("账号或密码错误", error.getBaseBean().getMessage());
    }

    @Test
    public void anApiWithNoPathOrAnswerGivesTheBareHostAndNoData() {
        // An anonymous subclass with no path; its URL is only the host followed by the query, and
        // only that prefix is asserted, not the parameters after '?'.
        String url = new BaseApi<Object>(Object.class) { }.generateApiUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18900?"));
        // The api is built but never sent, so it has no data yet.
        assertNull(new ZSquareListApi(true).getData());
    }

    @Test
    public void aFileIsUploadedUnderItsChineseName() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "照片.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Three arbitrary bytes; only the file's name matters to the assertion.
            out.write(new byte[] {1, 2, 3});
        }
        final String[] answer = new String[1];
        FileUploader.getInstance().uploadImageFile(photo.getPath(), new FileUploader.OnUploadProcessListener() {
            @Override
            public void initUpload(String fileName, long fileSize, int processCode) {
            }

            @Override
            public void onUploadProcess(int processCode, long uploadSize) {
            }

            @Override
            public void onUploadDone(int processCode, int result, String message) {
                answer[0] = message;
            }
        });
        await(() -> answer[0] != null);
        // The reply echoes the stored name as JSON, so finding the literal non-ASCII name shows it
        // was not mangled on the way up.
        assertTrue(answer[0], answer[0].contains("\"name\":\"照片.jpg\""));
    }
}
