/*
 * Extends Volley's Request. On the worker thread, the response bytes become a string using the
 * charset from the headers, or UTF-8 when none is given, and GsonHelper parses that string. On the
 * main thread, the parsed object is then passed to the listener. Headers set through addHeaders
 * are sent with the request, and a null body sends no body.
 */
package com.sina.pas.http.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sina.pas.common.util.GsonHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A request whose JSON answer is mapped by Gson onto the data class. A body, when given, is sent
 * as UTF-8 JSON.
 */
public class GsonRequest<T> extends Request<T> {
    private static final String CHARSET = "utf-8";

    private final Class<T> mClazz;
    private final Response.Listener<T> mListener;
    private final String mRequestBody;
    private final Map<String, String> mHeaders = new HashMap<String, String>();

    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        this(method, url, null, clazz, listener, errorListener);
    }

    public GsonRequest(int method, String url, String requestBody, Class<T> clazz,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        mListener = listener;
        mRequestBody = requestBody;
    }

    public void addHeaders(Map<String, String> headers) {
        if (headers != null) {
            // Later calls add to or overwrite earlier headers; a null map changes nothing.
            mHeaders.putAll(headers);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    public String getBodyContentType() {
        // Declared as JSON even when the request has no body.
        return "application/json; charset=" + CHARSET;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (mRequestBody == null) {
            return null;
        }
        try {
            return mRequestBody.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Cannot happen in practice, since UTF-8 is always supported; if it did, no body would
            // be sent.
            return null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, CHARSET));
            T data = GsonHelper.parse(json, mClazz);
            // GsonHelper returns null for empty or malformed text. That null becomes a ParseError,
            // so the error listener is called and the listener never receives null.
            if (data == null) {
                return Response.error(new ParseError(response));
            }
            // parseCacheHeaders lets Volley's cache follow the server's caching headers.
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
