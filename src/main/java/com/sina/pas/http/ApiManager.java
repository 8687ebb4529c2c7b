/*
 * A lazily created singleton that passes each call straight to the processor from
 * ApiProcessorFactory and keeps no state of its own.
 */
package com.sina.pas.http;

import com.sina.pas.http.api.BaseApi;

/**
 * Sends API calls; each result comes back to the api's OnApiResultListener on the main thread.
 */
public class ApiManager {
    private static ApiManager sInstance;

    public static synchronized ApiManager getInstance() {
        if (sInstance == null) {
            sInstance = new ApiManager();
        }
        return sInstance;
    }

    public <T> void doApi(BaseApi<T> api) {
        ApiProcessorFactory.getApiProcessor().process(api);
    }
}
