/*
 * Tracks the newest app version reported by the server and whether the update red dot should show.
 * The constructor loads the stored version info from the settings preferences. checkUpdate sends
 * ZUpdateVersionApi, and a non-null bean reporting OK goes through updateData: it ignores older or
 * incomplete info, commits the new values and mirrors them in fields, then records today's date as
 * the last check. hasNewVersion compares the installed version code with the stored one, and
 * needShowRedPoint also requires the dot not yet clicked. The clicked flag is reset whenever a
 * higher version code arrives.
 */
package com.sina.pas.engine;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.pas.common.DeviceUtils;
import com.sina.pas.common.SharedPrefConstants.SettingKeys;
import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.common.SinaLog;
import com.sina.pas.http.ApiManager;
import com.sina.pas.http.api.BaseApi;
import com.sina.pas.http.api.ZUpdateVersionApi;
import com.sina.pas.http.bean.ZUpdateVersionBean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateManager implements BaseApi.OnApiResultListener
{
	/*********************************************************
	 * 单例模式
	 **********************************************************/
	private static UpdateManager sInstance = null;

	/**
	 * Created on the first call; the constructor reads the stored version data right away.
	 */
	public static UpdateManager getInstance()
	{
		if (sInstance == null)
			sInstance = new UpdateManager();
		return sInstance;
	}

	private UpdateManager()
	{
		this.loadData();
	}

	/*********************************************************
	 * 存储的数据
	 **********************************************************/

	// 数据存储
	private SharedPreferences mSharedPref;
	// 检查时间的日期格式
	private SimpleDateFormat mDateFormat;

	// 版本数据
	private int mVersionCode;
	private String mVersionName;
	private String mVersionUrl;
	private String mVersionDes;
	private Integer mIsForce;

	private void loadData()
	{
		mSharedPref = SharedPrefUtil.getSettingsSharedPref();
		// Day resolution, so hasCheckedToday compares whole calendar days in the device's default
		// time zone.
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		mVersionCode = mSharedPref.getInt(SettingKeys.UPDATE_VERSION_CODE, 0);
		mVersionName = mSharedPref.getString(SettingKeys.UPDATE_VERSION, "");
		mVersionUrl = mSharedPref.getString(SettingKeys.UPDATE_VERSION_URL, "");
		mVersionDes = mSharedPref.getString(SettingKeys.UPDATE_VERSION_DES, "");
		// Defaults to 0 when nothing is stored; the value is boxed into the Integer field.
		mIsForce = mSharedPref.getInt(SettingKeys.UPDATE_VERSION_ISFORCE, 0);
	}

	// 更新版本控制数据
	private void updateData(ZUpdateVersionBean bean)
	{
		int versionCode = bean.getVersionCode();
		// When nothing is stored, this falls back to the installed version code. Example:
		// installed 12 with nothing stored means a server code of 11 is ignored, 12 takes the else
		// branch, and 13 resets the red dot.
		int latestVersionCode = this.getLatestVersionCode();
		
		// 检查版本号是否有效，无效时忽略当前处理
		if (versionCode < latestVersionCode) {
			SinaLog.w("Ignore version code: %d, current is: %d", versionCode, latestVersionCode);
			
			return;
		}
		
		String versionName = bean.getVersion();
		String versionUrl = bean.getUrl();
		String versionDes = bean.getDes();
		Integer isForce = bean.isForce();

		SinaLog.d("Update version info, code: %d, name: '%s', url: '%s'", versionCode, versionName, versionUrl);
		// 检查版本号信息是否有效，无效时忽略当前处理
		if (TextUtils.isEmpty(versionName) || TextUtils.isEmpty(versionUrl)) {
			SinaLog.w("Ignore invalid version info!!");
			
			return;
		}

		SharedPreferences.Editor editor = mSharedPref.edit();
		// Only a strictly higher code stores the code and resets the red dot. An equal code
		// refreshes the name, URL, description and force flag but keeps the clicked state.
		if (versionCode > latestVersionCode) {
			// 更新版本号时，重置小红点状态
			editor.putBoolean(SettingKeys.UPDATE_REDPOINT_CLICKED, false);

			editor.putInt(SettingKeys.UPDATE_VERSION_CODE, versionCode);
			editor.putString(SettingKeys.UPDATE_VERSION, versionName);
			editor.putString(SettingKeys.UPDATE_VERSION_URL, versionUrl);
			editor.putString(SettingKeys.UPDATE_VERSION_DES, versionDes);
			editor.putInt(SettingKeys.UPDATE_VERSION_ISFORCE, isForce);
		}
		else {
			editor.putString(SettingKeys.UPDATE_VERSION, versionName);
			editor.putString(SettingKeys.UPDATE_VERSION_URL, versionUrl);
			editor.putString(SettingKeys.UPDATE_VERSION_DES, versionDes);
			editor.putInt(SettingKeys.UPDATE_VERSION_ISFORCE, isForce);
		}
		// commit writes synchronously before the fields below mirror the values, so memory and
		// storage agree afterwards.
		editor.commit();

		mVersionCode = versionCode;
		mVersionName = versionName;
		mVersionUrl = versionUrl;
		mVersionDes = versionDes;
		mIsForce = isForce;
	}

	/*********************************************************
	 * Api 调用及结果处理
	 **********************************************************/
	@Override
	public void onApiSuccess(BaseApi<?> api)
	{
		if (api == null) {
			SinaLog.w("Api is null.");
			
		} else if (ZUpdateVersionApi.class.isInstance(api)) {
			this.handleZUpdateVersionApiResult((ZUpdateVersionApi) api);
		}
	}

	@Override
	public void onApiFail(BaseApi<?> api)
	{
		if (api == null) {
			SinaLog.w("Api is null.");
			
		} else if (ZUpdateVersionApi.class.isInstance(api)) {
			this.handleZUpdateVersionApiFailed((ZUpdateVersionApi) api);
		}
	}

	// 请求最新版本信息
	public void doZUpdateVersionApi()
	{
		ZUpdateVersionApi updateVersionApi = new ZUpdateVersionApi();
		updateVersionApi.setOnApiResultListener(this);
		ApiManager.getInstance().doApi(updateVersionApi);
	}

	public void handleZUpdateVersionApiResult(ZUpdateVersionApi api)
	{
		ZUpdateVersionBean bean = api.getData();
		// Only a non-null bean reporting OK updates anything. The check date is recorded only
		// then, so a failed request does not count as today's check.
		if (bean != null && bean.isStatusOK()) {
			// 请求成功时更新数据，并记录下检查版本号的时间
			this.updateData(bean);
			this.setCheckedToday();
		}
	}

	private void handleZUpdateVersionApiFailed(ZUpdateVersionApi api)
	{
	}

	/*********************************************************
	 * 版本号控制
	 **********************************************************/
	private boolean CHECK_UPDATE_IMMEDIATELY = true;
	
	// 检查版本号
	public void checkUpdate()
	{
		// Because CHECK_UPDATE_IMMEDIATELY is true, every call sends a request regardless of the
		// daily record.
		if (!this.hasCheckedToday() || CHECK_UPDATE_IMMEDIATELY) {
			SinaLog.d("checking version now...");
			this.doZUpdateVersionApi();
		} else {
			SinaLog.d("will check version next day.");
		}
	}

	// 当天是否检查过版本号
	private boolean hasCheckedToday()
	{
		// The empty default never equals a formatted date, so a fresh install counts as not yet
		// checked.
		String lastTime = mSharedPref.getString(SettingKeys.UPDATE_LAST_CHECK_TIME, "");
		String now = mDateFormat.format(new Date());
		return TextUtils.equals(lastTime, now);
	}

	// 设置当天已检查过版本号
	private void setCheckedToday()
	{
		String now = mDateFormat.format(new Date());

		SharedPreferences.Editor editor = mSharedPref.edit();
		editor.putString(SettingKeys.UPDATE_LAST_CHECK_TIME, now);
		editor.commit();
	}
	
	/*********************************************************
	 * 版本号数据接口
	 **********************************************************/
	// 是否有新版本
	public boolean hasNewVersion()
	{
		int currentVersionCode = DeviceUtils.getVersionCode();
		// Example: installed 12, stored 13 with a non-empty name and URL gives true; a stored 12
		// gives false.
		return (currentVersionCode < mVersionCode && !TextUtils.isEmpty(mVersionName) && !TextUtils.isEmpty(mVersionUrl));
	}

	// 获取最新版本号
	public int getLatestVersionCode()
	{
		// A stored code of 0 or less means no server version has been saved yet.
		return (mVersionCode <= 0) ? DeviceUtils.getVersionCode() : mVersionCode;
	}

	public String getLatestVersionName()
	{
		// Falls back to the installed version name when none is stored.
		return TextUtils.isEmpty(mVersionName) ? DeviceUtils.getVersionName() : mVersionName;
	}

	// 获取新版本号下载地址
	public String getLatestVersionUrl()
	{
		return mVersionUrl;
	}

	// 获取新版本号描述
	public String getLatestVersionDes()
	{
		return mVersionDes;
	}
	
	// 获取是否强制使用新版本标志
	public Integer isForce()
	{
		return mIsForce;
	}
	/*********************************************************
	 * 版本号显示接口
	 **********************************************************/
	// 设置点击小红点
	public void setRedPointClicked()
	{
		SharedPreferences.Editor editor = mSharedPref.edit();
		editor.putBoolean(SettingKeys.UPDATE_REDPOINT_CLICKED, true);
		editor.commit();
	}

	// 是否已点击小红点
	public boolean hasRedPointClicked()
	{
		return mSharedPref.getBoolean(SettingKeys.UPDATE_REDPOINT_CLICKED, false);
	}

	// 是否需要显示小红点
	public boolean needShowRedPoint()
	{
		// Since updateData clears the clicked flag on each higher code, the dot reappears for
		// every newer version until it is clicked again.
		return this.hasNewVersion() && !this.hasRedPointClicked();
	}
}
