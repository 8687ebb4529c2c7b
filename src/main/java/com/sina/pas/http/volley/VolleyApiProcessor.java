/*
 * Sends each BaseApi through the shared Volley queue. VolleyRequestFactory turns the API into a
 * request, and add gives it a fixed retry policy before queuing it.
 */
package com.sina.pas.http.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.sina.pas.http.ApiProcessorFactory;
import com.sina.pas.http.api.BaseApi;

public class VolleyApiProcessor implements ApiProcessorFactory.IApiProcessor {

    private final RequestQueue mRequestQueue;

    public VolleyApiProcessor() {
        VolleyHelper manager = VolleyHelper.getInstance();
        this.mRequestQueue = manager.getRequestQueue();
    }

    @Override
    public <T> void process(BaseApi<T> api) {
        // createRequest returns null for methods other than GET and POST, and add then throws
        // NullPointerException.
        Request<?> request = VolleyRequestFactory.createRequest(api);
        add(request);
    }

    private void add(Request<?> request) {
        // 30 s timeout, one retry, no backoff growth
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                1.0F));
        this.mRequestQueue.add(request);
    }
}
