/*
 * Hosts the two login fragments and performs the login methods they ask for: Weibo authorization,
 * or a debug session when debug is on; a WeChat auth request; and user-id/password login through
 * LoginManager. The fragments call loginWeibo, loginWechat, loginZ, openLoginZ and openLoginMain,
 * and back press returns from the Z form to the main fragment. A successful LoginEvent starts a
 * data sync and, 500 ms later, starts MainActivity if the session is valid and sets mFinishMe. The
 * next loss of window focus then finishes this activity after another 500 ms. The static instance
 * field points to the live activity between onCreate and onDestroy.
 */
package com.sina.pas.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.sina.pas.SinaZApplication;
import com.sina.pas.common.DebugConfig;
import com.sina.pas.common.SinaLog;
import com.sina.pas.engine.DataManager;
import com.sina.pas.engine.LoginManager;
import com.sina.pas.event.LoginEvent;
import com.sina.pas.event.LogoutEvent;
import com.sina.pas.weibo.SinaWeibo;
import com.sina.statistics.sdk.SinaStatistics;
import com.sina.z.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zxinsight.MLink;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity implements SinaWeibo.SinaWeiboAuthListener,
														   DecisionDialogFragment.OnClickButtonListener {

	/**
	 * 启动LoginActivity
	 *
	 * @param context 从该Context得到Intent
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);

		// With CLEAR_TOP and SINGLE_TOP together, an existing instance at the top receives the
		// Intent instead of a new one being created.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		context.startActivity(intent);
	}

	private LoginMainFragment mLoginMainFragment;

	private LoginZFragment mLoginZFragment;

	private FragmentManager mFragmentManager;

	private SinaWeibo mSinaWeibo;

	private Handler mHandler;

	private static final long TRANSITION_DELAY_TIME = 500;

	/**
	 * 标志是否需要关闭自身
	 */
	private boolean mFinishMe = false;

	/**
	 * 启动Main，并标记关闭自身
	 */
	private void startMainActivity() {
		// 标志关闭自身
		mFinishMe = true;

		// Routes the deep-link data this screen was launched with, if any, before starting the
		// main screen.
		if (getIntent().getData() != null) {
			MLink.getInstance(this).router(this, getIntent().getData());
		} else {
			MLink.getInstance(this).checkYYB();
		}

		// mFinishMe is already set, so onWindowFocusChanged finishes this screen once MainActivity
		// takes the window focus.
		MainActivity.start(this);
	}

	/**
	 * It is cleared in onDestroy only if it still points here, so destroying an older instance
	 * does not wipe a newer one's reference.
	 */
	static LoginActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_login);
		instance = this;
		mLoginMainFragment = new LoginMainFragment();
		mLoginZFragment = new LoginZFragment();
		mFragmentManager = getSupportFragmentManager();

		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// A recreated screen drops the restored pair, so only the new one is switched.
		for (Fragment restored : mFragmentManager.getFragments()) {
			transaction.remove(restored);
		}
		// Both fragments share one container, and the Z fragment starts hidden. switchFragment
		// only toggles visibility, so text typed into the form survives switching back and forth.
		transaction.add(R.id.fragment_container, mLoginMainFragment);
		transaction.add(R.id.fragment_container, mLoginZFragment);
		transaction.hide(mLoginZFragment);
		transaction.commit();

		mHandler = new Handler();
		mSinaWeibo = SinaWeibo.getInstance(this);
		// The listener registered here is removed in onDestroy.
		mSinaWeibo.registerAuthListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSinaWeibo.unregisterAuthListener(this);
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * 重写此方法，自己处理后退按钮
	 */
	@Override
	public void onBackPressed() {
		// openLoginMain returns true only when it handled the back press by leaving the Z form.
		// Otherwise the default back behaviour applies.
		if (!openLoginMain()) {
			super.onBackPressed();
		}
	}

	@Override
	protected String getPageName() {
		return UIConstants.Page.LOGIN;
	}

	@Override
	public void onEventMainThread(LogoutEvent event) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Finishing is deferred until focus is lost, which happens once MainActivity covers this
		// window. The extra 500 ms delay avoids a black screen during the transition.
		if(!hasFocus){
			SinaLog.d("Get focus.");
			if (mFinishMe) {
				SinaLog.d("Delay to finish me, avoid black screen.");
				mHandler.postDelayed(new FinishMeRunnable(), TRANSITION_DELAY_TIME);
			}

		}else{
			SinaLog.d("Lost focus.");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to SinaWeibo so it can complete authorization and call back
		// onWeiboAuthSucceed, Cancel or Fail.
		mSinaWeibo.invokeAuthCallback(requestCode, resultCode, data);
	}

	public void onEventMainThread(LoginEvent event) {
		if (event != null && event.isOK()) {
			// Only successful events are counted and lead on. A failed or null event leaves the
			// user on this screen.
			SinaStatistics.getInstance().onRegister(this);
			gotoMainActivity();
		}
	}


	@Override
	public void onWeiboAuthSucceed() {
		// 微博授权完成，开始登录
		LoginManager.getInstance().loginByWeibo();
	}

	@Override
	public void onWeiboAuthCancel() {

	}

	@Override
	public void onWeiboAuthFail() {

	}

	public void loginWeibo() {
		// With debug on, Weibo is skipped and the configured session id is reused instead. An
		// empty id does nothing.
		if (!DebugConfig.getInstance().isDebugOn()) {
			mSinaWeibo.authorise(this);
		} else {
			String sessionId = DebugConfig.getInstance().getDebugSessionId();
			if (!TextUtils.isEmpty(sessionId)) {
				LoginManager loginManager = LoginManager.getInstance();
				loginManager.setSessionId(sessionId);
				loginManager.loginByLastSession();
			}
		}
	}

	public void loginWechat() {
		if (isWXAppInstalledAndSupported()) {
			// The scope asks WeChat for user info, and the state string is returned with the
			// response so it can be matched to this request.
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "sinaz_wx_login";
			SinaZApplication.api.sendReq(req);
		} else {
			// This activity is the dialog listener, and both of its button callbacks are empty, so
			// the dialog only informs.
			DecisionDialogFragment.show(getSupportFragmentManager(), "登录提示", "您的设备上未安装微信，请通过其他方式登录！", this, false);
		}
	}

	private boolean isWXAppInstalledAndSupported() {
		return SinaZApplication.api.isWXAppInstalled()
				&& SinaZApplication.api.isWXAppSupportAPI();
	}

	public void loginZ(long userId, String password) {
		LoginManager.getInstance().loginByUserPassword(userId, password);
	}

	public boolean openLoginMain() {
		// The back press is handled only while the Z form is visible. Otherwise false lets the
		// caller fall back to the default.
		if (mLoginZFragment.isVisible()) {
			switchFragment(mLoginZFragment, mLoginMainFragment);
			return true;
		} else {
			return false;
		}
	}

	public void openLoginZ() {
		switchFragment(mLoginMainFragment, mLoginZFragment);
	}

	private void switchFragment(BaseFragment hideFragment, BaseFragment showFragment) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// Only visibility changes, and the views and their state of both fragments are kept.
		transaction.hide(hideFragment).show(showFragment).commit();
	}

	private void gotoMainActivity() {
		// Data sync starts immediately, and the switch itself waits TRANSITION_DELAY_TIME.
		SinaLog.d("Delay to start main, avoid black screen.");
		// 避免黑屏
		mHandler.postDelayed(new StartMainRunnable(), TRANSITION_DELAY_TIME);

		// 开始同步数据
		DataManager.getInstance().syncData();
	}

	@Override
	public void onClickPositiveButton() {
	}

	@Override
	public void onClickNegativeButton() {

	}

	private class StartMainRunnable implements Runnable {

		@Override
		public void run() {

			// The session is checked again when the delay ends. If it is no longer valid, nothing
			// happens and the user stays on login.
			if (LoginManager.getInstance().isSessionValid()) {
				// {@link #gotoMainActivity} 已发起同步指令
				startMainActivity();
			}
		}

	}

	private class FinishMeRunnable implements Runnable {

		@Override
		public void run() {
			SinaLog.d("Do finish.");
			LoginActivity.this.finish();
		}
	}

}
