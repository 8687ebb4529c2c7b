package com.sina.pas.engine;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sina.pas.SinaZApplication;
import com.sina.pas.common.AsyncTaskExecutors;
import com.sina.pas.common.SinaLog;
import com.sina.pas.engine.data.DataHelper;
import com.sina.pas.engine.service.DataSyncService;
import com.sina.pas.http.ApiHelper;
import com.sina.pas.http.ApiManager;
import com.sina.pas.http.FileUploader;
import com.sina.pas.http.api.BaseApi;
import com.sina.pas.http.api.ImageRequestApi;
import com.sina.pas.http.api.ZFeedbackApi;
import com.sina.pas.http.api.ZResourceUploadApi;
import com.sina.pas.http.api.ZSiteAssembleApi;
import com.sina.pas.http.api.ZSiteGroupListApi;
import com.sina.pas.http.api.ZSiteLoadDocumentApi;
import com.sina.pas.http.api.ZSiteOperationApi;
import com.sina.pas.http.api.ZSquareListApi;
import com.sina.pas.http.api.ZTempletListApi;
import com.sina.pas.http.api.ZUserMineUpdateApi;
import com.sina.pas.http.bean.BaseBean;
import com.sina.pas.http.bean.ZFeedbackBean;
import com.sina.pas.http.bean.ZResourceUploadBean;
import com.sina.pas.http.bean.ZSiteAssembleBean;
import com.sina.pas.http.bean.ZSiteGroupListBean;
import com.sina.pas.http.bean.ZSiteListBean;
import com.sina.pas.http.bean.ZSiteOperationBean;
import com.sina.pas.http.bean.ZUserBean;
import com.sina.pas.http.bean.ZUserMineUpdateBean;

import org.json.JSONException;
import org.json.JSONObject;

public class DataManager implements BaseApi.OnApiResultListener {
	private static DataManager mInstance = null;
	private static AsyncTaskExecutors.AsyncTaskExecutor mAsyncTaskExecutor = null;
	
	/**
	 * Values written to Message.arg1 for every result this class delivers.
	 */
	public static final int OPERATION_SUCCEEDED = 0;
	public static final int OPERATION_FAILED = 1;
	
	private UpdatePublicSitesTask mUpdatePublicSitesTask;
	private UpdateGroupPublicSitesTask mUpdateGroupPublicSitesTask;
	private UpdateTempletsTask mUpdateTempletsTask;
	
	/**
	 * Created lazily on first call with no locking.
	 */
	public static DataManager getInstance() {
		if (null == mInstance) {
			mInstance = new DataManager();
		}
		
		return mInstance;
	}
	
	/**
	 * The pool is created on first use and shared by all three update tasks.
	 */
	public static AsyncTaskExecutors.AsyncTaskExecutor getAsyncTaskExecutor() {
		if (null == mAsyncTaskExecutor) {
			mAsyncTaskExecutor = AsyncTaskExecutors.createThreadPoolExecutor();
		}
		
		return mAsyncTaskExecutor;
	}
	
	@Override
	public void onApiSuccess(BaseApi<?> api) {
		if (null == api) {
			SinaLog.w("Api is null.");
			return;
		}
		
		if (ZSiteLoadDocumentApi.class.isInstance(api)) {
			handleZGetDocumentApiResult((ZSiteLoadDocumentApi) api);
		} else if (ZSiteAssembleApi.class.isInstance(api)) {
			handleZAssembleSiteApiResult((ZSiteAssembleApi) api);
		} else if (ZSiteOperationApi.class.isInstance(api)) {
			handleZSiteOperationApiResult((ZSiteOperationApi) api);
		} else if (ZSquareListApi.class.isInstance(api)) {
			handleZSquareListApiResult((ZSquareListApi) api);
		} else if (ZSiteGroupListApi.class.isInstance(api)) {
			handleZSquareGroupListApiResult((ZSiteGroupListApi) api);
		} else if (ZTempletListApi.class.isInstance(api)) {
			handleZTempletListApiResult((ZTempletListApi) api);
		} else if (ZFeedbackApi.class.isInstance(api)) {
			handleZFeedbackApiResult((ZFeedbackApi) api);
		} else if (ZResourceUploadApi.class.isInstance(api)) {
			handleZResourceUploadApiResult((ZResourceUploadApi) api);
		} else if (ZUserMineUpdateApi.class.isInstance(api)) {
			handleZUserMineUpdateApiResult((ZUserMineUpdateApi) api);
		} else if (ImageRequestApi.class.isInstance(api)) {
			handleImageRequestApiResult((ImageRequestApi) api);
		}
	}

	@Override
	public void onApiFail(BaseApi<?> api) {
		if (null == api) {
			SinaLog.w("Api is null.");
			return;
		}
		
		// A failed ZSiteLoadDocumentApi has no branch here, so its deliver message is never sent.
		// Callers of getDocument only hear back when data arrives.
		if (ZSiteAssembleApi.class.isInstance(api)) {
			handleZAssembleSiteApiFailed((ZSiteAssembleApi) api);
		} else if (ZSiteOperationApi.class.isInstance(api)) {
			handleZSiteOperationApiFailed((ZSiteOperationApi) api);
		} else if (ZSquareListApi.class.isInstance(api)) {
			handleZSquareListApiFailed((ZSquareListApi) api);
		} else if (ZSiteGroupListApi.class.isInstance(api)) {
			handleZSquareGroupListApiFailed((ZSiteGroupListApi) api);
		} else if (ZTempletListApi.class.isInstance(api)) {
			handleZTempletListApiFailed((ZTempletListApi) api);
		} else if (ZFeedbackApi.class.isInstance(api)) {
			handleZFeedbackApiFailed((ZFeedbackApi) api);
		} else if (ZResourceUploadApi.class.isInstance(api)) {
			handleZResourceUploadApiFailed((ZResourceUploadApi) api);
		} else if (ZUserMineUpdateApi.class.isInstance(api)) {
			handleZUserMineUpdateApiFail((ZUserMineUpdateApi) api);
		} else if (ImageRequestApi.class.isInstance(api)) {
			// Transport failures of image requests go through the same handler as successes. That
			// handler reports failure whenever isResponseOK() is false.
			handleImageRequestApiResult((ImageRequestApi) api);
		}
	}
	
	public void syncData() {
		Context appContext = SinaZApplication.getAppContext();
		DataSyncService.syncData(appContext);
	}
	
	public void syncUserSites() {
		Context appContext = SinaZApplication.getAppContext();
		DataSyncService.syncUserSites(appContext);
	}
	
	public void getDocument(Context context, Uri siteUri, Message message) {
		ContentResolver contentResolver = context.getContentResolver();
		// Maps the local templet site URI to the server ID before loading the document.
		long id = DataHelper.getInstance().queryTempletSiteId(contentResolver, siteUri);
		
		getDocument(context, id, message);
	}
	
	public void getDocument(Context context, long id, Message message) {
		SinaLog.d("get site document, id: %d", id);
		
		ZSiteLoadDocumentApi api = new ZSiteLoadDocumentApi();
		api.setId(id);
		api.setDeliverMessage(message);
		api.setOnApiResultListener(this);
		
		ApiManager.getInstance().doApi(api);
	}
	
	/**
	 * Sends the "data" object to the caller as a JSON string in obj.
	 */
	private void handleZGetDocumentApiResult(ZSiteLoadDocumentApi api) {
		JSONObject apiData = api.getJSONObject();
		JSONObject data = null;
		try {
			data = apiData.getJSONObject("data");
		} catch (JSONException e) {
			int status = apiData.optInt("status");
			String message = apiData.optString("message");
			SinaLog.w("Failed to get document layout, status: %d, message: %s", status, message);
			
			// A 401 response logs the user out locally. The caller still gets no message, because
			// data stays null.
			if (BaseBean.STATUS_NOT_LOGIN == status) {
				Context context = SinaZApplication.getAppContext();
				
				// Unauthorized, clear user info.
				LoginManager.getInstance().logout(context);
			}
		}
		
		Message message = api.getDeliverMessage();
		// The message is sent only when "data" parsed. On any error status the caller is not
		// notified.
		if (null != data && null != message) {
			message.obj = data.toString();
			message.sendToTarget();
		}
	}
	
	public void assembleSite(long id, Message message) {
		ZSiteAssembleApi api = new ZSiteAssembleApi();
		api.setId(id);
		api.setDeliverMessage(message);
		api.setOnApiResultListener(this);
		
		ApiManager.getInstance().doApi(api);
	}
	
	public void assembleSiteWithDocument(String document, Message message) {
		int documentSize = document.length();
		for (int curOffset = 0; curOffset < documentSize;) {
			int offset = 1024;
			if (curOffset + offset >= documentSize) {
				break;
			}
			
			curOffset += offset;
		}
		
		ZSiteAssembleApi api = new ZSiteAssembleApi();
		api.setDocument(document);
		api.setDeliverMessage(message);
		api.setOnApiResultListener(this);
		
		ApiManager.getInstance().doApi(api);
	}
	
	/**
	 * arg1 follows the bean status. Nothing is sent when no message was given.
	 */
	private void handleZAssembleSiteApiResult(ZSiteAssembleApi api) {
		ZSiteAssembleBean bean = api.getData();
		Message message = api.getDeliverMessage();
		if (null != message) {
			if (bean.isStatusOK()) {
				message.arg1 = OPERATION_SUCCEEDED;
			} else {
				message.arg1 = OPERATION_FAILED;
			}
			
			// obj carries bean.getData() even when the status is not OK.
			message.obj = bean.getData();
			message.sendToTarget();
		}
	}
	
	private void handleZAssembleSiteApiFailed(ZSiteAssembleApi api) {
		Message message = api.getDeliverMessage();
		if (null != message) {
			message.arg1 = DataManager.OPERATION_FAILED;
			message.sendToTarget();
		}
	}
	
	/**
	 * Create a new site with the provided information.
	 * @param document
	 * @param message Message be returned to the caller upon done. The result field will be set to
	 * <code>{@link DataManager#OPERATION_SUCCEEDED}</code> if the operation succeeded, otherwise,
	 * <code>{@link DataManager#OPERATION_FAILED}</code> will be set.
	 * 
	 */
	public void saveSite(String document, Message message) {
		// Save as a new site.
		updateSite(-1, document, message);
	}
	
	/**
	 * Update a site with the specified ID, or create a new one if the ID is negative.
	 * @param id
	 * @param document
	 * @param message Message be returned to the caller upon done. The result field will be set to
	 * <code>{@link DataManager#OPERATION_SUCCEEDED}</code> if the operation succeeded, otherwise,
	 * <code>{@link DataManager#OPERATION_FAILED}</code> will be set.
	 */
	public void updateSite(long id, String document, Message message) {
		ZSiteOperationApi.OpType opType = ZSiteOperationApi.OpType.UPDATE;
		// Any negative id turns the update into an insert. saveSite relies on this by passing -1.
		if (id < 0) {
			opType = ZSiteOperationApi.OpType.INSERT;
		}
		
		ZSiteOperationApi api = new ZSiteOperationApi(opType, id);
		api.setDocument(document);
		api.setDeliverMessage(message);
		api.setOnApiResultListener(this);
		ApiManager.getInstance().doApi(api);
	}
	
	/**
	 * Release a site with the specified ID.
	 * @param id
	 * @param message Message be returned to the caller upon done. The result field will be set 
	 * <code>{@link DataManager#OPERATION_SUCCEEDED}</code> if the operation succeeded, otherwise,
	 * <code>{@link DataManager#OPERATION_FAILED}</code> will be set.
	 */
	public void releaseSite(long id, Message message) {
		ZSiteOperationApi api = new ZSiteOperationApi(ZSiteOperationApi.OpType.RELEASE, id);
		api.setDeliverMessage(message);
		api.setOnApiResultListener(this);
		
		ApiManager.getInstance().doApi(api);
	}
	
	/**
	 * Release a site with the specified ID, and update name and thumbnail, etc.
	 * @param id Site ID.
	 * @param name Name of the site.
	 * @param thumb Thumbnail of site.
	 * @param desc Description of a site.
	 * @param message Message be returned to the caller upon done. The result field will be set 
	 * <code>{@link DataManager#OPERATION_SUCCEEDED}</code> if the operation succeeded, otherwise,
	 * <code>{@link DataManager#OPERATION_FAILED}</code> will be set.
	 */
	public void releaseSiteUpdateNameAndThumbAndDesc(long id, String name, String thumb,
			String desc, Message message) {
		ZSiteOperationApi api = new ZSiteOperationApi(ZSiteOperationApi.OpType.RELEASE, id);
		// Name, thumb and desc are sent only when name or thumb is non-null. A desc passed alone
		// is dropped.
		if (!(null == name && null == thumb)) {
			api.setNameAndThumbAndDesc(name, thumb, desc);
		}
		api.setDeliverMessage(message);
		api.setOnApiResultListener(this);
		
		ApiManager.getInstance().doApi(api);
	}
	
	/**
	 * Release a site with the specified ID, and update document in the same time.
	 * @param id Site ID.
	 * @param document Updated site document.
	 * @param message Message be returned to the caller upon done. The result field will be set
	 * <code>{@link DataManager#OPERATION_SUCCEEDED}</code> if the operation succeeded, otherwise,
	 * <code>{@link DataManager#OPERATION_FAILED}</code> will be set.
	 */
	public void releaseSiteUpdateDoc(long id, String document, Message message) {
		ZSiteOperationApi api = new ZSiteOperationApi(ZSiteOperationApi.OpType.RELEASE, id);
		api.setDocument(document);
		api.setDeliverMessage(message);
		api.setOnApiResultListener(this);
		
		ApiManager.getInstance().doApi(api);
	}
	
	/**
	 * Set a site with the specified ID to "draft" state.
	 * @param id Site ID.
	 * @param message Message be returned to the caller upon done. The result field will be set 
	 * <code>{@link DataManager#OPERATION_SUCCEEDED}</code> if the operation succeeded, otherwise,
	 * <code>{@link DataManager#OPERATION_FAILED}</code> will be set.
	 */
	public void draftSite(long id, Message message) {
		ZSiteOperationApi api = new ZSiteOperationApi(ZSiteOperationApi.OpType.DRAFT, id);
		api.setDeliverMessage(message);
		api.setOnApiResultListener(this);
		
		ApiManager.getInstance().doApi(api);
	}
	
	/**
	 * Delete a site with the specified ID.
	 * @param id Site ID.
	 * @param message Message be returned to the caller upon done. The result field will be set 
	 * <code>{@link DataManager#OPERATION_SUCCEEDED}</code> if the operation succeeded, otherwise,
	 * <code>{@link DataManager#OPERATION_FAILED}</code> will be set.
	 */
	public void deleteSite(long id, Message message) {
		ZSiteOperationApi api = new ZSiteOperationApi(ZSiteOperationApi.OpType.DELETE, id);
		api.setDeliverMessage(message);
		api.setOnApiResultListener(this);
		
		ApiManager.getInstance().doApi(api);
	}
	
	/**
	 * Runs for every ZSiteOperationApi, whatever the OpType: insert, update, release, draft or
	 * delete.
	 */
	public void handleZSiteOperationApiResult(ZSiteOperationApi api) {
		ZSiteOperationBean bean = api.getData();
		SinaLog.d("api result: %d", bean.getId());
		
		// A successful operation resyncs the user's sites before the caller is told. The resync
		// runs in DataSyncService, so this line does not block.
		if (bean.isStatusOK()) {
			syncUserSites();
		}
		
		Message message = api.getDeliverMessage();
		if (null != message) {
			if (bean.isStatusOK()) {
				message.arg1 = DataManager.OPERATION_SUCCEEDED;
				// The ID of the site is returned on success.
				message.obj = bean.getId();
			} else {
				message.arg1 = DataManager.OPERATION_FAILED;
				message.obj = -1L;
			}
			
			message.sendToTarget();
		}
	}
	
	private void handleZSiteOperationApiFailed(ZSiteOperationApi api) {
		Message message = api.getDeliverMessage();
		if (null != message) {
			message.arg1 = DataManager.OPERATION_FAILED;
			// Sets the same -1L as a server-side failure, so callers see one shape for every
			// failure.
			message.obj = -1L;
			message.sendToTarget();
		}
	}
	
	public void refreshGroupPublicSites(Message message) {
		ZSiteGroupListApi api = new ZSiteGroupListApi();
		api.setDeliverMessage(message);
		api.setOnApiResultListener(this);
		
		ApiManager.getInstance().doApi(api);
	}
	
	/**
	 * Refresh the public sites in the local database. The process will return a 
	 * <b>message</b> to the caller if <b>message</b> is not null. The <b>arg1</b> of the message
	 * will be set to <b>1</b> if failed, otherwise, 0 will be set to indicate the process finished
	 * successfully to the caller.
	 * @param refreshLatest If <b>true</b>, refresh the latest public sites.
	 * @param message Message be returned to the caller upon done.
	 */
	public void refreshPublicSites(boolean refreshLatest, Message message) {
		ZSquareListApi api = new ZSquareListApi(refreshLatest);
		api.setDeliverMessage(message);
		api.setOnApiResultListener(this);
		ApiManager.getInstance().doApi(api);
	}
	
	/**
	 * Same flow as handleZSquareListApiResult, but for the grouped public sites.
	 */
	private void handleZSquareGroupListApiResult(ZSiteGroupListApi api) {
		ZSiteGroupListBean bean = api.getData();
		Message message = api.getDeliverMessage();
		// The bean is only persisted when a message was supplied. A null message means the list
		// data is neither stored nor reported.
		if (null != message) {
			if (bean.isStatusOK()) {
				if (null != mUpdateGroupPublicSitesTask) {
					mUpdateGroupPublicSitesTask.cancel(true);
				}
				
				AsyncTaskExecutors.AsyncTaskExecutor asyncTaskExecutor = getAsyncTaskExecutor();
				mUpdateGroupPublicSitesTask = new UpdateGroupPublicSitesTask(bean, message);
				// Superseded list results are dropped: the previous task is cancelled, and a
				// cancelled AsyncTask never reaches onPostExecute, so that caller's message is
				// never sent. Only the latest response is written to the database.
				asyncTaskExecutor.submit(0, mUpdateGroupPublicSitesTask);
			} else {
				message.arg1 = DataManager.OPERATION_FAILED;
				message.sendToTarget();
			}
		}
	}
	
	private void handleZSquareListApiResult(ZSquareListApi api) {
		ZSiteListBean bean = api.getData();
		Message message = api.getDeliverMessage();
		if (null != message) {
			if (bean.isStatusOK()) {
				if (null != mUpdatePublicSitesTask) {
					mUpdatePublicSitesTask.cancel(true);
				}
				
				AsyncTaskExecutors.AsyncTaskExecutor asyncTaskExecutor = getAsyncTaskExecutor();
				mUpdatePublicSitesTask = new UpdatePublicSitesTask(bean, message);
				// Cancelling the previous task first keeps two UpdatePublicSitesTask instances
				// from writing the same table at once. Only the newest one gets its message sent.
				asyncTaskExecutor.submit(0, mUpdatePublicSitesTask);
			} else {
				message.arg1 = DataManager.OPERATION_FAILED;
				message.sendToTarget();
			}
		}
	}
	
	private void handleZSquareGroupListApiFailed(ZSiteGroupListApi api) {
		Message message = api.getDeliverMessage();
		if (null != message) {
			message.arg1 = DataManager.OPERATION_FAILED;
			message.sendToTarget();
		}
	}
	
	private void handleZSquareListApiFailed(ZSquareListApi api) {
		Message message = api.getDeliverMessage();
		if (null != message) {
			message.arg1 = DataManager.OPERATION_FAILED;
			message.sendToTarget();
		}
	}
	
	/**
	 * Refresh templets with the specified parameters. The process will return a specified
	 * <b>message</b> to the caller if <b>message</b> is not null. The <b>arg1</b> of the message
	 * will be set to <b>1</b> if failed, otherwise, 0 will be set to indicate the process finished
	 * successfully to the caller.
	 * @param groupId Group ID of the templets.
	 * @param tagId Tag ID.
	 * @param tag Tag content.
	 */
	public void refreshTemplets(long groupId, long tagId, String tag, Message message) {
		ZTempletListApi api = new ZTempletListApi();
		api.setDeliverMessage(message);
		api.setGroupId(groupId);
		api.setTagId(tagId);
		api.setTag(tag);
		api.setOnApiResultListener(this);
		
		ApiManager.getInstance().doApi(api);
	}
	
	private void handleZTempletListApiResult(ZTempletListApi api) {
		ZSiteListBean bean = api.getData();
		Message message = api.getDeliverMessage();
		if (null != message) {
			if (bean.isStatusOK()) {
				if (null != mUpdateTempletsTask) {
					mUpdateTempletsTask.cancel(true);
				}
				
				AsyncTaskExecutors.AsyncTaskExecutor asyncTaskExecutor = getAsyncTaskExecutor();
				mUpdateTempletsTask = new UpdateTempletsTask(bean, message);
				// Like the other list refreshes, templet data is only stored when the caller
				// passed a message.
				asyncTaskExecutor.submit(0, mUpdateTempletsTask);
			} else {
				message.arg1 = DataManager.OPERATION_FAILED;
				message.sendToTarget();
			}
		}
	}
	
	private void handleZTempletListApiFailed(ZTempletListApi api) {
		Message message = api.getDeliverMessage();
		if (null != message) {
			message.arg1 = DataManager.OPERATION_FAILED;
			message.sendToTarget();
		}
	}
	
	/**
	 * Send user's feedback.
	 * @param feedback User's content.
	 * @param message Message be returned to the caller upon done. 
	 */
	public void sendFeedback(String feedback, Message message) {
		ZFeedbackApi api = new ZFeedbackApi();
		api.setDeliverMessage(message);
		api.setContent(feedback);
		api.setOnApiResultListener(this);
		
		ApiManager.getInstance().doApi(api);
	}
	
	public void handleZFeedbackApiResult(ZFeedbackApi api) {
		ZFeedbackBean bean = api.getData();
		Message message = api.getDeliverMessage();
		if (null != message) {
			if (bean.isStatusOK()) {
				message.arg1 = OPERATION_SUCCEEDED;
			} else {
				message.arg1 = OPERATION_FAILED;
			}
			
			message.sendToTarget();
		}
	}
	
	private void handleZFeedbackApiFailed(ZFeedbackApi api) {
		Message message = api.getDeliverMessage();
		if (null != message) {
			message.arg1 = DataManager.OPERATION_FAILED;
			message.sendToTarget();
		}
	}
	
	/**
	 * The message is answered from UploadListener.onUploadDone, not through the ApiManager
	 * callbacks.
	 */
	public void uploadImage(String filePath, Message message) {
		UploadListener listener = new UploadListener(filePath, message);
		FileUploader.getInstance().uploadImageFile(filePath, listener);
	}
	
	/**
	 * Only logs the result. Upload results reach callers through UploadListener, not this handler.
	 */
	private void handleZResourceUploadApiResult(ZResourceUploadApi api) {
		ZResourceUploadBean bean = api.getData();
		if (bean.isStatusOK()) {
			SinaLog.d("Upload succeed, id: %d, name: %s, type: %s, suffix: %s", bean.getId(), 
				bean.getName(), bean.getType(), bean.getSuffix());
		} else {
			SinaLog.d("Upload failed, status: %d, message: %s", bean.getStatus(), bean.getMessage());
		}
	}
	
	private void handleZResourceUploadApiFailed(ZResourceUploadApi api) {
		SinaLog.d("upload failed");
	}
	
	public boolean updateUserPassword(String newPassword, Message message) {
		boolean succeed = true;
		
		// A null or empty password returns false without any request, and the message is not sent.
		// A true result only means the request was queued.
		if (TextUtils.isEmpty(newPassword)) {
			succeed = false;
		} else {
			ZUserBean bean = new ZUserBean();
			bean.setPassword(newPassword);
			
			Gson gson = new Gson();
			// The server receives the whole ZUserBean as JSON, with only the password set.
			String beanText = gson.toJson(bean);
			
			ZUserMineUpdateApi api = new ZUserMineUpdateApi();
			api.setDeliverMessage(message);
			api.setBean(beanText);
			api.setOnApiResultListener(this);
			ApiManager.getInstance().doApi(api);
		}
		
		return succeed;
	}
	
	private void handleZUserMineUpdateApiResult(ZUserMineUpdateApi api) {
		ZUserMineUpdateBean bean = api.getData();
		Message message = api.getDeliverMessage();
		if (null != message) {
			if (bean.isStatusOK()) {
				message.arg1 = OPERATION_SUCCEEDED;
			} else {
				message.arg1 = OPERATION_FAILED;
			}
			
			message.sendToTarget();
		}
	}
	
	private void handleZUserMineUpdateApiFail(ZUserMineUpdateApi api) {
		Message message = api.getDeliverMessage();
		if (null != message) {
			message.arg1 = OPERATION_FAILED;
			message.sendToTarget();
		}
	}
	
	/**
	 * Get image with the specified parameters.
	 * @param url URL of the image.
	 * @param width Width of the image.
	 * @param height Height of the image.
	 * @param message Message be returned to the caller upon done. If the operation succeed,
	 * the object field of the result message will be set to the response object.
	 */
	public void getImage(String url, int width, int height, Message message) {
		ImageRequestApi api = new ImageRequestApi(url, width, height);
		api.setDeliverMessage(message);
		api.setOnApiResultListener(this);
		ApiManager.getInstance().doApi(api);
	}
	
	private void handleImageRequestApiResult(ImageRequestApi api) {
		Message message = api.getDeliverMessage();
		if (null != message) {
			// On success obj holds the response object. On failure obj keeps whatever the caller
			// set.
			if (api.isResponseOK()) {
				message.arg1 = OPERATION_SUCCEEDED;
				message.obj = api.getResponseObject();
			} else {
				message.arg1 = OPERATION_FAILED;
			}
			
	 		message.sendToTarget();
		}
	}
	
	/**
	 * Reports the uploaded file's media URL and local path to the caller.
	 */
	class UploadListener implements FileUploader.OnUploadProcessListener {
		private String mLocalFilePath = null;
		private final Message mMessage;
		
		public UploadListener(String filePath, Message message) {
			mLocalFilePath = filePath;
			mMessage = message;
		}
		
		@Override
		public void initUpload(String fileName, long fileSize, int sessionID) {
			SinaLog.d("Upload file: %s, len: %d", fileName, fileSize);
			// Replaces the constructor's path with the file name reported by the uploader. That
			// name is what onUploadDone returns as the local path.
			mLocalFilePath = fileName;
		}

		@Override
		public void onUploadProcess(int sessionID, long uploadSize) {
			SinaLog.d("Uploaded: %d", uploadSize);
		}
		
		@Override
		public void onUploadDone(int responseCode, int messageCode, String message) {
			// Runs once per upload and sends the message once, success or not.
			SinaLog.d("Uploaded result: %d, message: %s", messageCode, message);
			
			if (null != mMessage) {
				// Success is judged by messageCode, not responseCode. Only 200 leads to parsing
				// the body.
				if (200 != messageCode) {
					mMessage.arg1 = DataManager.OPERATION_FAILED;
				} else {
					ZResourceUploadBean bean = getBean(message);
					if (null != bean && bean.isStatusOK()) {
						String url = ApiHelper.getMediaUrl(bean.getId(), bean.getSuffix());
						// obj becomes {mediaUrl, localPath}. For example, index 0 is the URL built
						// from the bean's id and suffix, and index 1 is the path last set by
						// initUpload.
						String[] urlAndPath = new String[] { url, mLocalFilePath };
						SinaLog.d("Uploaded done, url: %s, local: %s", urlAndPath[0], urlAndPath[1]);
						
						mMessage.arg1 = DataManager.OPERATION_SUCCEEDED;
						mMessage.obj = urlAndPath;
					} else {
						mMessage.arg1 = DataManager.OPERATION_FAILED;
					}
				}
				
				mMessage.sendToTarget();
			}
		}
		
		/**
		 * Returns null for empty content or for JSON Gson cannot parse. Gson's syntax errors are
		 * RuntimeExceptions, so they land in the catch.
		 */
		private ZResourceUploadBean getBean(String content) {
			ZResourceUploadBean bean = null;
			if (!TextUtils.isEmpty(content)) {
				try {
					Gson gson = new Gson();
					bean = gson.fromJson(content, ZResourceUploadBean.class);
				} catch (RuntimeException e) { bean = null; }
			}
			
			return bean;
		}
	}
	
	/**
	 * Update the public sites in the local database.
	 */
	class UpdatePublicSitesTask extends AsyncTask<Void, Void, Void> {
		private final ZSiteListBean mBean;
		private final Message mMessage;
		
		public UpdatePublicSitesTask(ZSiteListBean bean, Message message) {
			mBean = bean;
			mMessage = message;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			Context appContext = SinaZApplication.getAppContext();
			ContentResolver contentResolver = appContext.getContentResolver();
			DataHelper.getInstance().updatePublicSites(contentResolver, mBean);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (!isCancelled()) {
				if (null != mMessage) {
					mMessage.arg1 = DataManager.OPERATION_SUCCEEDED;
					mMessage.sendToTarget();
				}
			}
			
			// Clears the field so the next response doesn't try to cancel a task that has already
			// finished.
			mUpdatePublicSitesTask = null;
		}
	}
	
	/**
	 * Stores the grouped public sites on a background thread, then reports success.
	 */
	class UpdateGroupPublicSitesTask extends AsyncTask<Void, Void, Void> {
		private final ZSiteGroupListBean mBean;
		private final Message mMessage;
		
		public UpdateGroupPublicSitesTask(ZSiteGroupListBean bean, Message message) {
			mBean = bean;
			mMessage = message;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			Context appContext = SinaZApplication.getAppContext();
			ContentResolver contentResolver = appContext.getContentResolver();
			DataHelper.getInstance().updateGroupPublicSites(contentResolver, mBean);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (!isCancelled()) {
				if (null != mMessage) {
					mMessage.arg1 = DataManager.OPERATION_SUCCEEDED;
					mMessage.sendToTarget();
				}
			}
			
			// Clears the field so a later response only cancels a task that is still running.
			mUpdateGroupPublicSitesTask = null;
		}
	}

	/**
	 * Update templets into local database.
	 */
	class UpdateTempletsTask extends AsyncTask<Void, Void, Boolean> {
		private final ZSiteListBean mBean;
		private final Message mMessage;
		
		public UpdateTempletsTask(ZSiteListBean bean, Message message) {
			mBean = bean;
			mMessage = message;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			Context appContext = SinaZApplication.getAppContext();
			ContentResolver contentResolver = appContext.getContentResolver();
			// Runs off the main thread. The Boolean result decides arg1 in onPostExecute.
			return DataHelper.getInstance().updateTempletSites(contentResolver, mBean);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (null != mMessage) {
				if (!isCancelled()) {
					// On cancel arg1 keeps whatever value the caller put in the message before
					// passing it in, and the message is still sent.
					if (result) {
						mMessage.arg1 = DataManager.OPERATION_SUCCEEDED;
					} else {
						mMessage.arg1 = DataManager.OPERATION_FAILED;
					}
				}
				
				mMessage.sendToTarget();
			}
			
			// Cleared whether or not the update succeeded.
			mUpdateTempletsTask = null;
		}
	}
}
