/*
 * Keeps one processor for the whole process, built lazily under the class lock, and it is always a
 * VolleyApiProcessor. IApiProcessor is the single method the rest of the code relies on.
 */
package com.sina.pas.http;

import com.sina.pas.http.api.BaseApi;
import com.sina.pas.http.volley.VolleyApiProcessor;

/**
 * Hands out the processor that sends API calls.
 */
public class ApiProcessorFactory {

    public interface IApiProcessor {
        <T> void process(BaseApi<T> api);
    }

    private static IApiProcessor sProcessor;

    public static synchronized IApiProcessor getApiProcessor() {
        if (sProcessor == null) {
            sProcessor = new VolleyApiProcessor();
        }
        return sProcessor;
    }
}
