/*
 * Manages the user's login session: it sends login requests (a Weibo token, a WeChat token plus
 * open id, or a user id and password), or asks for the user's profile when a stored session id
 * exists, and handles the replies as their result listener. Both success paths store the returned
 * bean through SharedPrefUtil.saveAccount and post a LoginEvent on the default EventBus only when
 * that save returns true. A session counts as valid while a non-empty session id is stored. Logout
 * clears the session and any Weibo account, then wipes user data, posts a LogoutEvent and opens
 * the launcher screen.
 */
package com.sina.pas.engine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.sina.pas.SinaZApplication;
import com.sina.pas.common.DebugConfig;
import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.common.SinaLog;
import com.sina.pas.common.ToastHelper;
import com.sina.pas.engine.data.DataHelper;
import com.sina.pas.event.LoginEvent;
import com.sina.pas.event.LogoutEvent;
import com.sina.pas.http.ApiManager;
import com.sina.pas.http.api.BaseApi;
import com.sina.pas.http.api.ZAuthLoginApi;
import com.sina.pas.http.api.ZUserMineApi;
import com.sina.pas.http.bean.BaseBean;
import com.sina.pas.http.bean.ZAuthLoginBean;
import com.sina.pas.http.bean.ZUserMineBean;
import com.sina.pas.http.volley.ApiError;
import com.sina.pas.ui.LauncherActivity;
import com.sina.pas.weibo.SinaWeibo;

import de.greenrobot.event.EventBus;

public class LoginManager implements BaseApi.OnApiResultListener
{
	/*********************************************************
	 * 单例模式
	 **********************************************************/

	private static LoginManager mInstance = null;
	
	/**
	 * Created on the first call; later calls return the same object, so one listener serves every
	 * login and profile request.
	 */
	public static LoginManager getInstance()
	{
		if (mInstance == null)
			mInstance = new LoginManager();
		return mInstance;
	}

	private LoginManager()
	{
		Context context = SinaZApplication.getAppContext();
		mSinaWeibo = SinaWeibo.getInstance(context);
	}

	/**
	 * Picks the handler by the API's concrete type and ignores other types; both handled types end
	 * by saving the account and, on a successful save, posting a LoginEvent.
	 */
	@Override
	public void onApiSuccess(BaseApi<?> api)
	{
		if (api == null) {
			SinaLog.w("Api is null.");
			
		} else if (ZAuthLoginApi.class.isInstance(api)) {
			this.handleAuthLoginApiResult((ZAuthLoginApi) api);
			
		} else if (ZUserMineApi.class.isInstance(api)) {
			this.handleZUserMineApiResult((ZUserMineApi) api);
		}
	}

	/**
	 * Only an ApiError that carries a server bean with a non-empty message produces a toast. Other
	 * failures, such as network errors, show nothing, and no event is posted on any failure.
	 */
	@Override
	public void onApiFail(BaseApi<?> api)
	{
		if (api == null) {
			return;
		}

		VolleyError error = api.getError();
		if (error instanceof ApiError) {
			BaseBean baseBean = ((ApiError) error).getBaseBean();
			if (baseBean != null && !TextUtils.isEmpty(baseBean.getMessage())) {
				ToastHelper.showToast(baseBean.getMessage());
			}
		}
	}

	public boolean loginAutomatically()
	{
		// Same as loginByLastSession; the result is only whether a request was sent.
		return loginByLastSession();
	}

	// ------------------ 重新登录上次登录的账号 ----------------
	public boolean loginByLastSession()
	{
		// The session is not checked with the server here. A non-empty stored id is enough to
		// return true and request the profile, whose reply arrives later in onApiSuccess.
		boolean retVal = false;
		if (isSessionValid()) {
			callUserMineApi();
			retVal = true;
		}
		return retVal;
	}
	
	// ------------------ 微博登录 ----------------
	private SinaWeibo mSinaWeibo;

	public boolean loginByWeibo()
	{
		// In debug mode this returns false without sending anything. A true result means only that
		// the request was sent; the login outcome comes later through onApiSuccess.
		boolean retVal = false;
		
		// 已经登录过且 access token 没失效时
		if (!DebugConfig.getInstance().isDebugOn() && mSinaWeibo.isAccountValid()) {
			// 获取这次登录的新浪微博 access token
			String accessToken = mSinaWeibo.getAccessToken();
			SinaLog.d("Weibo access token received.");
			
			// 请求微博登录
			this.callAuthLoginApi(accessToken, null);
			retVal = true;
		}
		return retVal;
	}

	// ------------------ 微信登录 ----------------
	public boolean loginByWechat(String token, String openID)
	{
		// Only a null token is rejected. An empty token is still sent, and a null open id is
		// simply left off the request.
		boolean retVal = false;
		if (token != null) {
			// 请求微信登录
			this.callAuthLoginApi(token, openID);
			retVal = true;
		}
		return retVal;
	}
	
	// ------------------ 用户账号密码登录 ----------------
	public boolean loginByUserPassword(long userId, String password)
	{
		boolean retVal = false;
		// A user id of 0 is accepted. A negative id or an empty password returns false and sends
		// no request.
		if ((userId >= 0) && (!TextUtils.isEmpty(password))) {
			// 请求账号密码登录
			this.callAuthLoginApi(userId, password);
			retVal = true;
		}
		return retVal;
	}
	
	// ------------------ 注销当前登录账号 ----------------
	public void logout(Context context)
	{
		// Records whether anything was actually signed out. If neither a session nor a valid Weibo
		// account exists, no data is cleared, no event is posted and the launcher is not opened.
		boolean isLogouted = false;
		
		if (isSessionValid()) {
			clearSession();
			isLogouted = true;
		}
		
		if (!DebugConfig.getInstance().isDebugOn() && mSinaWeibo.isAccountValid()) {
			mSinaWeibo.clearAccount();
			isLogouted = true;
		}
		
		if (isLogouted) {
			// The context must be non-null here, because its content resolver is used and it is
			// also passed to LauncherActivity.start.
			DataHelper.getInstance().clearUserData(context.getContentResolver());
			EventBus.getDefault().post(new LogoutEvent());
			LauncherActivity.start(context);
		}
	}
	
	/*********************************************************
	 * 登录
	 **********************************************************/
	private void callAuthLoginApi(String token, String openid)
	{
		Log.i("wechat", "callAuthLoginApi");

		// The Weibo path passes a null open id, so only the token is set. The WeChat path adds its
		// open id.
		ZAuthLoginApi api = new ZAuthLoginApi();
		api.setToken(token);
		if (openid != null) {
			api.setOpenID(openid);
		}
		api.setOnApiResultListener(this);
		ApiManager.getInstance().doApi(api);
	}

	/**
	 * This overload is selected by the long user id and sends a password login instead of a token
	 * login.
	 */
	private void callAuthLoginApi(long userId, String password)
	{
		ZAuthLoginApi api = new ZAuthLoginApi();
		api.setUserId(userId);
		api.setPassword(password);
		api.setOnApiResultListener(this);
		ApiManager.getInstance().doApi(api);
	}

	private void handleAuthLoginApiResult(ZAuthLoginApi api)
	{
		// Listeners learn of the login only through the LoginEvent below, and that event is posted
		// only when saveAccount returns true.
		ZAuthLoginBean bean = api.getData();
		SinaLog.d(bean.toString());
		
		// 保存用户登录数据到 SharedPreferences 中
		if (SharedPrefUtil.saveAccount(bean)) {
			LoginEvent event = new LoginEvent(0);
			EventBus.getDefault().post(event);
		}
	}
	
	/*********************************************************
	 * 用户信息
	 **********************************************************/
	private void callUserMineApi()
	{
		ZUserMineApi api = new ZUserMineApi();
		api.setOnApiResultListener(this);
		ApiManager.getInstance().doApi(api);
	}

	private void handleZUserMineApiResult(ZUserMineApi api)
	{
		// Follows the same save-then-post pattern as the login result; loginByLastSession relies
		// on this to announce a restored session.
		ZUserMineBean bean = api.getData();
		// 保存用户数据到 SharedPreferences 中
		if (SharedPrefUtil.saveAccount(bean)) {
			LoginEvent event = new LoginEvent(0);
			EventBus.getDefault().post(event);
		}
	}

	/*********************************************************
	 * 会话接口
	 **********************************************************/
	public void clearSession()
	{
		SharedPrefUtil.clearAccountSession();
	}
	
	public void setSessionId(String sessionId)
	{
		SharedPrefUtil.setAccountSessionId(sessionId);
	}

	public boolean isSessionValid()
	{
		String sessionId = SharedPrefUtil.getAccountSessionId();
		// Any non-empty stored id counts as valid; no expiry is checked here.
		return !TextUtils.isEmpty(sessionId);
	}
	
	public Long getAccountId()
	{
		return SharedPrefUtil.getAccountId();
	}

	public String getAccountName()
	{
		// The Weibo nickname takes priority; the stored account name is used only when the
		// nickname is null or empty.
		String accountName = mSinaWeibo.getNickName();
		if (TextUtils.isEmpty(accountName)) {
			accountName = SharedPrefUtil.getAccountName();
		}
		return accountName;
	}
}
