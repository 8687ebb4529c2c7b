/*
 * Describes one HTTP call and then holds its outcome. A subclass fixes the response class and
 * path, the constructor seeds the common headers and query pairs, and callers add more headers,
 * query pairs, a body, a method, a request type and typed arguments. generateApiUrl builds the
 * address from the base, the path and the query map, unless a full URL was set. Results arrive
 * through setData, setJSONObject, setResponseObject or setError; each stores its value, treats the
 * call as successful only while no error is recorded, and fires the listener once.
 */
package com.sina.pas.http.api;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sina.pas.common.DeviceUtils;
import com.sina.pas.common.HttpUtils;
import com.sina.pas.http.ApiHelper;
import com.sina.pas.http.bean.BaseBean;
import com.sina.pas.http.volley.ApiError;

import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * T is the response data type; its Class object is kept so it can be read back through
 * getDataClass, and setData stores a T.
 */
public class BaseApi<T> {

    /**
     * Names of the headers seeded by initRequestHeaders; both get the same user agent string.
     */
    public interface GeneralRequestHeader {
        String USER_AGENT = "User-Agent";
        String X_USER_AGENT = "X-User-Agent";
    }

    /**
     * Query keys: all but ZSESSIONID are added by initRequestParameters, and ZSESSIONID only when
     * setZsessionId gets a non-empty value.
     */
    public interface GeneralRequestParameter {
        String PARAM_ZSESSIONID = "ZSESSIONID";
        String PARAM_VERSION = "c_v";
        String PARAM_CHANNEL = "c_ch";
        String PARAM_INTERFACE_VERSION = "appversion";
        String PARAM_SDK_INT = "c_sdk";
    }

    /**
     * Keys into the argument Bundle; these values never go into the URL or headers, they only
     * travel with the object.
     */
    public interface RequestArgument {
        String FILE_PATH = "file_path";
        String IMAGE_WIDTH = "image_width";
        String IMAGE_HEIGHT = "image_height";
    }

    /**
     * Request kinds. GSON is the default; subclasses switch to MULTIPART_GSON, JSON_OBJECT or
     * IMAGE_OBJECT through setRequestType.
     */
    public enum RequestType {
        GSON, MULTIPART_GSON, JSON_OBJECT, IMAGE_OBJECT
    }

    protected final int DEFAULT_PAGE_SIZE = 20;
    private String mBaseUrl;
    private String mApi;
    /**
     * When non-empty, generateApiUrl returns this as is and ignores base, path and every query
     * pair.
     */
    private String mFullUrl = null;
    private String mRequestBody;
    private RequestType mRequestType = RequestType.GSON;
    /**
     * Holds a Volley Request.Method constant; GET unless setRequestMethod changes it.
     */
    private int mMethod = Request.Method.GET;
    private final HashMap<String, String> mRequestHeaders;
    private final HashMap<String, String> mRequestParams;
    /**
     * Created lazily by the first add call, so the getters return null or their default until
     * then.
     */
    private Bundle mRequestArguments;

    private OnApiResultListener mOnResponseListener;
    private String mResponse = null;
    /**
     * null means success; isResponseOK reads nothing else.
     */
    private VolleyError mResponseError = null;
    private final Class<T> mResponseDataClass;
    private Map<String, String> mResponseHeaders;
    private T mResponseData;
    private JSONObject mResponseJSONObject;
    private Object mResponseObject;

    private Message mDeliverMessage;

    /**
     * onApiSuccess is called when no error is recorded, onApiFail otherwise, once per result
     * setter call.
     */
    public interface OnApiResultListener {
        void onApiSuccess(BaseApi<?> api);
        void onApiFail(BaseApi<?> api);
    }

    @SuppressWarnings("unchecked")
    private static <T extends BaseApi<?>> T getInstance(BaseApi<?> api){
        return (T) api;
    }

    public BaseApi(Class<T> clazz) {
        this(clazz, (String) null);
    }

    public BaseApi(Class<T> clazz, String api) {
        this(clazz, null, api);
    }

    /**
     * A null or empty baseUrl falls back to ApiHelper.getHost().
     */
    public BaseApi(Class<T> clazz, String baseUrl, String api) {
        if (TextUtils.isEmpty(baseUrl)) {
            this.mBaseUrl = ApiHelper.getHost();
        } else {
            this.mBaseUrl = baseUrl;
        }

        this.mApi = api;
        // Both maps must exist before the init methods below, since those write into them.
        this.mRequestHeaders = new HashMap<>();
        this.mRequestParams = new HashMap<>();
        mResponseDataClass = clazz;

        // These protected methods run from the constructor, so a subclass override runs before
        // that subclass's own fields are initialized.
        initRequestHeaders();
        initRequestParameters();
    }

    protected void initRequestHeaders() {
        addRequestHeader(GeneralRequestHeader.USER_AGENT, HttpUtils.getUserAgent());
        addRequestHeader(GeneralRequestHeader.X_USER_AGENT, HttpUtils.getUserAgent());
    }

    protected void initRequestParameters() {
        addUrlParameter(GeneralRequestParameter.PARAM_CHANNEL, DeviceUtils.getChannel());
        addUrlParameter(GeneralRequestParameter.PARAM_VERSION, DeviceUtils.getVersionCodeStr());
        // c_v and appversion carry the same version code string.
        addUrlParameter(GeneralRequestParameter.PARAM_INTERFACE_VERSION, DeviceUtils.getVersionCodeStr());
        addUrlParameter(GeneralRequestParameter.PARAM_SDK_INT, DeviceUtils.getSdkIntStr());
    }

    /**
     * An empty or null id is ignored, leaving any earlier ZSESSIONID pair in place.
     */
    public void setZsessionId(String zsessionid) {
        if(!TextUtils.isEmpty(zsessionid)) {
            addUrlParameter(BaseApi.GeneralRequestParameter.PARAM_ZSESSIONID, zsessionid);
        }
    }

    public void setFullUrl(String fullUrl) {
        mFullUrl = fullUrl;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public void setApiPath(String api) {
        mApi = api;
    }

    protected String getApiPath() {
        return mApi;
    }

    /**
     * Throws InvalidParameterException when neither a full URL nor a base URL is set. Example:
     * base B, path /p, pairs c_v=5 and c_ch empty gives B/p?c_v=5, since the empty pair is
     * dropped.
     */
    public String generateApiUrl() {
        String fullUrl;
	    if(!TextUtils.isEmpty(mFullUrl)) {
			fullUrl = mFullUrl;
		} else {
	        if(TextUtils.isEmpty(mBaseUrl)) {
	            throw new InvalidParameterException("must set baseUrl for API request");
	        } else {
		        StringBuilder baseUrl = new StringBuilder();

		        int i = 0;
		        // HashMap iteration order decides the pair order in the query, not the order the
		        // pairs were added.
		        Iterator<Map.Entry<String, String>> it = mRequestParams.entrySet().iterator();
		        while (it.hasNext()) {
		            Map.Entry<String, String> entry = it.next();
		            String key = entry.getKey();
		            String value = entry.getValue();
		            // Pairs with an empty key or value are skipped, and i counts only the pairs
		            // actually written.
		            if (!TextUtils.isEmpty(key)
		                    && !TextUtils.isEmpty(value)) {
		                // The separator goes before every written pair except the first.
		                if (i++ > 0) {
		                    baseUrl.append("&");
		                }
		                // Only the value is URL-encoded, with the platform default charset of the
		                // one-argument encode; the key is appended unchanged.
		                baseUrl.append(key).append("=").append(URLEncoder.encode(value));
		            }
		        }

		        // With no written pairs, no "?" is added. A null path adds nothing to the base.
		        String api = mApi != null ? mApi : "";
		        if(i > 0) {
			        fullUrl = String.format("%s%s?%s", mBaseUrl, api, baseUrl.toString());
		        } else {
			        fullUrl = String.format("%s%s", mBaseUrl, api);
		        }
	        }
		}

        return fullUrl;
    }

    public void setRequestType(RequestType type) {
        mRequestType = type;
    }

    public RequestType getRequestType() {
        return mRequestType;
    }

    public void setRequestMethod(int method) {
        mMethod = method;
    }

    public int getRequestMthod() {
        return mMethod;
    }

    /**
     * Putting the same key again replaces the earlier value.
     */
    public void addRequestArgument(String key, String value) {
        if(mRequestArguments == null) {
            mRequestArguments = new Bundle();
        }
        mRequestArguments.putString(key, value);
    }

    public String getRequestArgument(String key) {
        return mRequestArguments != null ? mRequestArguments.getString(key) : null;
    }

    public void addRequestArgumentInt(String key, int value) {
        if(mRequestArguments == null) {
            mRequestArguments = new Bundle();
        }
        mRequestArguments.putInt(key, value);
    }

    /**
     * Returns defaultValue when no argument was ever added or the key is absent.
     */
    public int getRequestArgumentInt(String key, int defaultValue) {
        return mRequestArguments != null ? mRequestArguments.getInt(key, defaultValue) : defaultValue;
    }

    /**
     * A header set again replaces the earlier value, including the ones seeded by
     * initRequestHeaders.
     */
    public void addRequestHeader(String header, String value) {
        mRequestHeaders.put(header, value);
    }

    /**
     * Returns the live map, so changes made through it reach the request.
     */
    public Map<String, String> getRequestHeaders() {
        return mRequestHeaders;
    }

    /**
     * Replaces any pair with the same key; a null or empty value is kept but left out of the URL.
     */
    public void addUrlParameter(String key, String value) {
        mRequestParams.put(key, value);
    }

    /**
     * Returns the live map, so changes made through it change later generateApiUrl results.
     */
    public HashMap<String, String> getUrlParams() {
        return mRequestParams;
    }

    public String getRequestBody() {
        return mRequestBody;
    }

    public void setRequestBody(String requestBody) {
        mRequestBody = requestBody;
    }

    public OnApiResultListener getOnApiResultListener() {
        return mOnResponseListener;
    }

    public void setOnApiResultListener(OnApiResultListener listener) {
        mOnResponseListener = listener;
    }

    /**
     * Nothing happens without a listener; otherwise exactly one of the two callbacks fires.
     */
    private void notifyApiResult() {
        if (isResponseOK()) {
            if (mOnResponseListener != null) {
                mOnResponseListener.onApiSuccess(this);
            }
        } else {
            if (mOnResponseListener != null) {
                mOnResponseListener.onApiFail(this);
            }
        }
    }

    /**
     * Also true before any result arrives, since the error starts as null.
     */
    public boolean isResponseOK() {
        return mResponseError == null;
    }

    public Map<String, String> getResponseHeaders() {
        return mResponseHeaders;
    }

    public void setResponseHeaders(Map<String, String> responseHeaders) {
        mResponseHeaders = responseHeaders;
    }

    public String getResponse() {
        return mResponse;
    }

    /**
     * Unlike the other result setters, this only stores the raw text and fires no callback.
     */
    public void setResponse(String response) {
        mResponse = response;
    }

    public VolleyError getError() {
        return mResponseError;
    }

    /**
     * Passing null records no error, so the listener gets onApiSuccess.
     */
    public void setError(VolleyError error) {
        mResponseError = error;
        notifyApiResult();
    }

    public Class<T> getDataClass() {
        return mResponseDataClass;
    }

    public T getData() {
        return mResponseData;
    }

    /**
     * null data records ApiError(-1, ...), and a BaseBean whose isStatusOK is false records an
     * ApiError built from the bean. The data is stored in every case before the listener fires.
     * Nothing here resets mResponseError, so an error recorded earlier still leads to onApiFail.
     */
    public void setData(T data) {
        if(data == null) {
            mResponseError = new ApiError(-1, "No data received.");
        } else {
            // A runtime isInstance check is used because the erased T cannot be tested directly.
            if (BaseBean.class.isInstance(data)) {
                BaseBean bean = (BaseBean) data;
                if (!bean.isStatusOK()) {
                    mResponseError = new ApiError(bean);
                }
            }
        }
        mResponseData = data;
        notifyApiResult();
    }

    public JSONObject getJSONObject() {
        return mResponseJSONObject;
    }

    /**
     * Only null counts as an error here; the object's content is not checked.
     */
    public void setJSONObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            mResponseError = new ApiError(-1, "No data received.");
        }

        mResponseJSONObject = jsonObject;
        notifyApiResult();
    }

    public Object getResponseObject() {
        return mResponseObject;
    }

    /**
     * Only null counts as an error; any non-null object is reported as success.
     */
    public void setResponseObject(Object object) {
        if (object == null) {
            mResponseError = new ApiError(-1, "No data received.");
        }

        mResponseObject = object;
        notifyApiResult();
    }

    public Message getDeliverMessage() {
        return mDeliverMessage;
    }

    public void setDeliverMessage(Message deliverMessage) {
        this.mDeliverMessage = deliverMessage;
    }

    @Override
    public String toString() {
        // The text covers only the base URL, headers and query pairs, not the path, full URL or
        // response.
        return "ApiBase{" +
                "baseUrl='" + mBaseUrl + '\'' +
                ", headers=" + mRequestHeaders +
                ", params=" + mRequestParams +
                '}';
    }

}
