/*
 * Builds one POST request that creates, updates, publishes, unpublishes or deletes a site, with
 * the operation fixed at construction. The constructor checks the id, attaches the stored account
 * session id, and sets the path once through setupApiPath. The caller then supplies a body with
 * setDocument, setNameAndThumb or setNameAndThumbAndDesc. Those methods also add the json and
 * update URL parameters that tell the server how to read the body. Every setter first checks the
 * operation and throws RuntimeException if the operation does not accept it.
 */
package com.sina.pas.http.api;

import com.android.volley.Request;
import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.common.util.GsonHelper;
import com.sina.pas.http.bean.ZDocumentBean;
import com.sina.pas.http.bean.ZSiteOperationBean;

import java.util.Locale;

/**
 * 提供某个作品的CRUD操作。
 * <br>POST /s/site/insert 新增一个作品
 * <br>POST /s/site/update/{siteId} 更新作品
 * <br>POST /s/site/release/{siteId} 作品发布请求
 * <br>POST /s/site/draft/{siteId} 取消发布
 * <br>POST /s/site/delete/{siteId} 删除一个作品
 */
public class ZSiteOperationApi extends BaseApi<ZSiteOperationBean> {

    /**
     * The operation decides both the URL and which setters may be used. INSERT accepts only
     * setDocument. UPDATE and RELEASE accept every body setter. DRAFT and DELETE accept none, so
     * they are sent without a body set here.
     */
    public static enum OpType {
        INSERT, UPDATE, RELEASE, DRAFT, DELETE,
    }

    private static final String API_PATH_INSERT = "/s/site/insert";
    /**
     * The first placeholder takes one of the operation keys below and the second takes the site
     * id; for example, UPDATE with id 42 gives "/s/site/update/42".
     */
    private static final String API_PATH = "/s/site/%s/%d";

    private static final String API_KEY_UPDATE = "update";
    private static final String API_KEY_RELEASE = "release";

    private static final String API_KEY_DRAFT = "draft";
    private static final String API_KEY_DELETE = "delete";

    private static final String PARAM_JSON = "json";
    private static final String PARAM_VALUE_TRUE = "true";
    private static final String PARAM_VALUE_FALSE = "false";

    /**
     * This has the same text as API_KEY_UPDATE, but it is used as a query parameter name rather
     * than as a path segment.
     */
    private static final String PARAM_UPDATE = "update";

    private final OpType mOpType;
    private final long mId;

    public ZSiteOperationApi(OpType opType, long id) {
        super(ZSiteOperationBean.class);
        setRequestMethod(Request.Method.POST);
        // Every operation except INSERT needs an id of zero or more, because the id goes into the
        // path. INSERT never reads the id, so any value passes, including a negative one.
        if (opType != OpType.INSERT && id < 0) {
            throw new RuntimeException("Invalid parameters, id: " + id);
        }
        final String sessionId = SharedPrefUtil.getAccountSessionId();
        setZsessionId(sessionId);

        mOpType = opType;
        mId = id;
        // setupApiPath reads mOpType and mId, so it must run after both final fields are assigned.
        setupApiPath();
    }

    /**
     * Locale.US keeps %d producing plain ASCII digits whatever the device locale is, so the path
     * stays the same on every device.
     */
    private void setupApiPath() {
        String apiPath = null;
        switch (mOpType) {
            case INSERT:
                apiPath = API_PATH_INSERT;
                break;
            case UPDATE:
                apiPath = String.format(Locale.US, API_PATH, API_KEY_UPDATE, mId);
                break;
            case RELEASE:
                apiPath = String.format(Locale.US, API_PATH,  API_KEY_RELEASE, mId);
                break;
            case DRAFT:
                apiPath = String.format(Locale.US, API_PATH,  API_KEY_DRAFT, mId);
                break;
            case DELETE:
                apiPath = String.format(Locale.US, API_PATH,  API_KEY_DELETE, mId);
                break;
            default:
                break;
        }
        setApiPath(apiPath);
    }

    /**
     * <br>如果设置为true， body为站点的JSON。
     * <br>如果设置为false， body为站点名称等信息。
     * <br>只有更新作品和发布作品才支持这个参数设置。
     */
    public void setIsJson(boolean isJson) {
        // Only UPDATE and RELEASE carry a body whose format can be chosen; any other operation
        // fails here before any parameter is added.
        if (mOpType != OpType.UPDATE && mOpType != OpType.RELEASE) {
            throw new RuntimeException("Current operation does NOT support this method.");
        }
        addUrlParameter(PARAM_JSON, isJson ? PARAM_VALUE_TRUE : PARAM_VALUE_FALSE);
    }

    /**
     * <br>如果设置为true，将会更新作品内容，再发布；否则会直接发布现有作品内容
     * <br>只有发布作品支持
     */
    public void setIsUpdate(boolean isUpdate) {
        // Only publishing can choose between re-saving the content first and publishing what is
        // already stored.
        if (mOpType != OpType.RELEASE) {
            throw new RuntimeException("Current operation does NOT support this method.");
        }
        addUrlParameter(PARAM_UPDATE, isUpdate ? PARAM_VALUE_TRUE : PARAM_VALUE_FALSE);
    }

    /**
     * 新增/更新/发布作品的正文内容时，调用此方法。
     */
    public void setDocument(String json) {
        // For UPDATE and RELEASE the json flag is set to true so the body is read as the whole
        // site JSON. RELEASE also sets update=true, so the new content is saved before it is
        // published. INSERT adds no parameters and only sets the body.
        if (mOpType == OpType.UPDATE) {
            setIsJson(true);
        } else if (mOpType == OpType.RELEASE) {
            setIsUpdate(true);
            setIsJson(true);
        } else if (mOpType != OpType.INSERT) {
            throw new RuntimeException("Current operation does NOT support this method.");
        }
        setRequestBody(json);
    }

    /**
     * 更新/发布作品的名称、封面时，调用此方法。
     */
    public void setNameAndThumb(String name, String thumb) {
        // The same operation check as setDocument, except that INSERT is rejected here and json is
        // set to false, which marks the body as name and cover fields only.
        if (mOpType == OpType.UPDATE) {
            setIsJson(false);
        } else if (mOpType == OpType.RELEASE) {
            setIsUpdate(true);
            setIsJson(false);
        } else {
            throw new RuntimeException("Current operation does NOT support this method.");
        }
        // At least one of the two values must be given; for example, (null, "cover") passes, while
        // (null, null) throws.
        if (name == null && thumb == null) {
            throw new RuntimeException("Invalid parameters.");
        }
        final ZDocumentBean doc = new ZDocumentBean(name, thumb);
        // The two values are wrapped in a ZDocumentBean and serialized with GsonHelper, and that
        // JSON string becomes the request body.
        final String json = GsonHelper.toString(doc);
        setRequestBody(json);
    }

    /**
     * 更新/发布作品的名称、封面、描述时，调用此方法。参数不可全为null。
     */
    public void setNameAndThumbAndDesc(String name, String thumb, String desc) {
        if (mOpType == OpType.UPDATE) {
            setIsJson(false);
        } else if (mOpType == OpType.RELEASE) {
            setIsUpdate(true);
            setIsJson(false);
        } else {
            throw new RuntimeException("Current operation does NOT support this method.");
        }
        // The call is rejected only when all three values are null; for example, (null, null,
        // "desc") passes.
        if (name == null && thumb == null && desc == null) {
            throw new RuntimeException("Invalid parameters.");
        }
        final ZDocumentBean doc = new ZDocumentBean(name, thumb, desc);
        final String json = GsonHelper.toString(doc);
        setRequestBody(json);
    }
}
