/*
 * Maps a BaseApi to a Volley request by its HTTP method and request type, and wires listeners that
 * push each result back into that same BaseApi. GET yields a JsonObjectRequest, an ImageRequest or
 * a GsonRequest. POST yields a multipart file upload or a GsonRequest carrying the API's body, and
 * any other method yields null. On success a listener calls setJSONObject, setResponseObject or
 * setData depending on the request kind, and every failure is logged and passed to setError.
 */
package com.sina.pas.http.volley;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sina.pas.common.SinaLog;
import com.sina.pas.http.api.BaseApi;

import java.io.File;

import org.json.JSONObject;

public class VolleyRequestFactory {

    private static VolleyRequestFactory sInstance = null;

    /**
     * Lazy creation without a lock. The factory holds no fields, so a second instance from a race
     * would behave identically.
     */
    private static VolleyRequestFactory getInstance() {
        if (sInstance == null) {
            sInstance = new VolleyRequestFactory();
        }
        return sInstance;
    }

    private VolleyRequestFactory() {
    }

    public static <T> Request<?> createRequest(BaseApi<T> api) {
        VolleyRequestFactory factory = VolleyRequestFactory.getInstance();
        Request<?> request = null;
        // Matched against Volley's Request.Method constants. A PUT or DELETE falls to default, and
        // null is returned.
        switch (api.getRequestMthod()) {
            case Request.Method.GET:
                switch (api.getRequestType()) {
                    case JSON_OBJECT:
                        request = factory.createJsonObjectGetRequest(api);
                        break;
                    case IMAGE_OBJECT:
                        request = factory.createImageObjectGetRequest(api);
                        break;
                    // Any GET type other than JSON_OBJECT and IMAGE_OBJECT is parsed with Gson
                    // into the API's data class.
                    default:
                        request = factory.createGsonGetRequest(api);
                        break;
                }
                break;
            case Request.Method.POST:
                switch (api.getRequestType()) {
                    case MULTIPART_GSON:
                        request = factory.createMultipartGsonPostRequest(api);
                        break;
                    // Any POST type other than MULTIPART_GSON sends the API's request body through
                    // a GsonRequest.
                    default:
                        request = factory.createGsonPostRequest(api);
                        break;
                }
                break;
            default:
                break;
        }
        return request;
    }

    /**
     * Create GET JsonObject request
     */
    private <T> Request<?> createJsonObjectGetRequest(BaseApi<T> api) {
        // Get request parameters
        String apiUrl = api.generateApiUrl();

        // Prepare callback
        Response.Listener<JSONObject> listener = new JsonObjectResponseListener<T>(api);
        Response.ErrorListener errListener = new ResponseErrorListener<T>(api);

        // Prepare arguments
        JsonObjectRequest objRequest = new JsonObjectRequest(apiUrl, null, listener, errListener);
        objRequest.addHeaders(api.getRequestHeaders());
        return objRequest;
    }

    /**
     * Create a GET Image Object request
     */
    private <T> Request<?> createImageObjectGetRequest(BaseApi<T> api) {
        // Get request parameters
        String apiUrl = api.generateApiUrl();

        // Prepare callback
        Response.Listener<Bitmap> listener = new ImageObjectResponseListener<T>(api);
        Response.ErrorListener errListener = new ResponseErrorListener<T>(api);

        // Optional target size from the request arguments, 0 when not given
        int width = api.getRequestArgumentInt(BaseApi.RequestArgument.IMAGE_WIDTH, 0);
        // With both values 0, ImageRequest decodes at full size. Otherwise FIT_CENTER scales the
        // image to fit inside the box, keeping its aspect ratio. RGB_565 uses 2 bytes per pixel
        // and has no alpha.
        int height = api.getRequestArgumentInt(BaseApi.RequestArgument.IMAGE_HEIGHT, 0);

        // Prepare arguments
        ImageRequest objRequest = new ImageRequest(apiUrl, listener, width, height, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565, errListener);
        return objRequest;
    }

    /**
     * Create GET Gson request
     */
    private <T> Request<T> createGsonGetRequest(BaseApi<T> api) {
        // Get request parameters
        String apiUrl = api.generateApiUrl();

        // Prepare callback
        Response.Listener<T> listener = new GsonResponseListener<T>(api);
        Response.ErrorListener errListener = new ResponseErrorListener<T>(api);

        // Prepare arguments
        GsonRequest<T> gsonRequest = new GsonRequest<T>(Request.Method.GET,
                apiUrl,
                api.getDataClass(),
                listener, errListener);
        gsonRequest.addHeaders(api.getRequestHeaders());
        return gsonRequest;
    }

    /**
     * Create POST multipart Gson request
     */
    private <T> Request<T> createMultipartGsonPostRequest(BaseApi<T> api) {
        // Get request parameters
        String apiUrl = api.generateApiUrl();

        // Prepare callback
        Response.Listener<T> listener = new GsonResponseListener<T>(api);
        Response.ErrorListener errListener = new ResponseErrorListener<T>(api);

        // Get forms data
        // The path must be present. A null path makes new File throw NullPointerException while
        // the request is being built.
        String imageFilePath = api.getRequestArgument(BaseApi.RequestArgument.FILE_PATH);
        SinaLog.d("File path: %s", imageFilePath);

        // Prepare arguments
        MultipartGsonRequest<T> multipartRequest = new MultipartGsonRequest<T>(apiUrl, new File(imageFilePath),
                api.getDataClass(),
                listener, errListener);

        return multipartRequest;
    }

    /**
     * Create POST GsonRequest request
     */
    private <T> Request<T> createGsonPostRequest(BaseApi<T> api) {
        // Get request parameters
        String apiUrl = api.generateApiUrl();

        // Prepare callback
        Response.Listener<T> listener = new GsonResponseListener<T>(api);
        Response.ErrorListener errListener = new ResponseErrorListener<T>(api);

        // Prepare arguments
        GsonRequest<T> gsonObjectRequest = new GsonRequest<T>(Request.Method.POST,
                apiUrl, api.getRequestBody(),
                api.getDataClass(),
                listener, errListener);
        // Add necessary headers
        gsonObjectRequest.addHeaders(api.getRequestHeaders());
        return gsonObjectRequest;
    }

    /**
     * Each listener keeps the BaseApi it was built for and only forwards Volley's result into it.
     */
    static class JsonObjectResponseListener<T> implements Response.Listener<JSONObject> {
        private final BaseApi<T> mApi;

        public JsonObjectResponseListener(BaseApi<T> api) {
            this.mApi = api;
        }

        @Override
        public void onResponse(JSONObject response) {
            // The raw JSONObject is stored through setJSONObject, because this request kind does
            // no Gson parsing.
            this.mApi.setJSONObject(response);
        }
    }

    static class ImageObjectResponseListener<T> implements Response.Listener<Bitmap> {
        private final BaseApi<T> mApi;

        public ImageObjectResponseListener(BaseApi<T> api) {
            this.mApi = api;
        }

        @Override
        public void onResponse(Bitmap response) {
            // The decoded Bitmap is stored through setResponseObject.
            this.mApi.setResponseObject(response);
        }
    }

    static class GsonResponseListener<T> implements Response.Listener<T> {
        private final BaseApi<T> mApi;

        public GsonResponseListener(BaseApi<T> api) {
            this.mApi = api;
        }

        @Override
        public void onResponse(T response) {
            // Gson GET, POST and multipart requests all deliver their parsed T here, to setData.
            this.mApi.setData(response);
        }
    }

    static class ResponseErrorListener<T> implements Response.ErrorListener {
        private final BaseApi<T> mApi;

        public ResponseErrorListener(BaseApi<T> api) {
            this.mApi = api;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Every request kind from this factory shares this listener. So all failures reach
            // setError, including the AuthFailureError thrown when a multipart file cannot be
            // read.
            SinaLog.e("%s", error.toString());
            this.mApi.setError(error);
        }
    }

}
