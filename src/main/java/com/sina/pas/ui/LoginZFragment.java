/*
 * Form for logging in with a numeric user id and password, with links to password reset, the user
 * agreement, and registration through Weibo or WeChat. The id field is pre-filled from the last
 * account, and each time LoginActivity shows this fragment, the first empty field gets focus and
 * the keyboard. login() checks the id and password in turn, showing a toast at the first problem,
 * then passes them to LoginActivity.loginZ. Most actions hide the keyboard first.
 */
package com.sina.pas.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sina.pas.common.DeviceUtils;
import com.sina.pas.common.ToastHelper;
import com.sina.pas.common.util.ViewUtils;
import com.sina.pas.engine.LoginManager;
import com.sina.pas.ui.view.TitleBar;
import com.sina.pas.http.ApiHelper;
import com.sina.z.R;

/**
 * 使用Z账号登录
 *
 */
public class LoginZFragment extends BaseFragment implements TitleBar.OnClickListener, View.OnClickListener {

	private EditText mUserIdET;

	private EditText mPasswordET;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.frag_login_z, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setTitle(R.string.login_method_z);
		setLeftButtonImageResource(R.drawable.ic_back);
		setOnClickTitleBarListener(this);

		View rootView = view.findViewById(R.id.fragment_root);

		rootView.setOnClickListener(this);

		mUserIdET = (EditText) view.findViewById(R.id.input_user_id);
		// 自动填上上次登录的帐户
		Long userId = LoginManager.getInstance().getAccountId();
		// Only a non-negative stored id is filled in, so a negative value leaves the field empty.
		if (userId >= 0) {
			mUserIdET.append(String.valueOf(userId));
		}
		// 限制密码长度
		InputFilter[] filters = new InputFilter[1];
		// The password field accepts at most 16 characters. Longer input, typed or pasted, is cut
		// off.
		filters[0] = new InputFilter.LengthFilter(16);

		mPasswordET = (EditText) view.findViewById(R.id.input_password);
		mPasswordET.setFilters(filters);

		View buttonView;

		buttonView = view.findViewById(R.id.btn_login);
		buttonView.setOnClickListener(this);

		buttonView = view.findViewById(R.id.btn_forget_password);
		buttonView.setOnClickListener(this);
		ViewUtils.attachTouchEffect(buttonView);

		buttonView = view.findViewById(R.id.btn_register_by_weibo);
		buttonView.setOnClickListener(this);

		buttonView = view.findViewById(R.id.btn_register_by_wechat);
		buttonView.setOnClickListener(this);

		buttonView = view.findViewById(R.id.btn_network_protocol);
		buttonView.setOnClickListener(this);
		ViewUtils.attachTouchEffect(buttonView);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// LoginActivity adds this fragment hidden and later shows it with show(), so this runs
		// when openLoginZ is called rather than at creation. If both fields have text, focus is
		// not moved.
		if (false == hidden) {
			if (mUserIdET.length() == 0) {
				mUserIdET.requestFocus();
				DeviceUtils.showIME(getActivity(), mUserIdET);
			} else if (mPasswordET.length() == 0) {
				mPasswordET.requestFocus();
				DeviceUtils.showIME(getActivity(), mPasswordET);
			}
		}
	}

	@Override
	public void onTitleLeftButtonClicked() {
		// LoginActivity.onBackPressed sees this fragment visible and switches back to the main
		// login fragment.
		hideIME();
		// 触发返回事件
		getActivity().onBackPressed();
	}

	@Override
	public void onTitleRightButtonClicked() {
		// do nothing
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.fragment_root:
				hideIME();
				break;
			case R.id.btn_login:
				login();
				break;
			case R.id.btn_forget_password:
				forgetPassword();
				break;
			case R.id.btn_register_by_weibo:
				registerByWeibo();
				break;
			case R.id.btn_register_by_wechat:
				registerByWechat();
				break;
			case R.id.btn_network_protocol:
				openNetworkProtocol();
				break;
			default:
				break;
		}
	}

	public void hideIME() {
		// The keyboard is hidden through the user-id field when it has focus, and through the
		// password field otherwise.
		if (mUserIdET.isFocused()) {
			DeviceUtils.hideIME(getActivity(), mUserIdET);
		} else {
			DeviceUtils.hideIME(getActivity(), mPasswordET);
		}
	}

	private void login() {
		String userIdText = mUserIdET.getText().toString();

		if (TextUtils.isEmpty(userIdText)) {
			ToastHelper.showToast(R.string.login_hint_input_user_id);
		} else {
			// -1 marks an unusable id. Parse failures such as "abc" or a value too large for long
			// leave -1, and a negative entry such as "-5" also fails the check below.
			long userId = -1;
			try {
				userId = Long.parseLong(userIdText);
			} catch (NumberFormatException e) {
			}

			if (userId < 0) {
				ToastHelper.showToast(R.string.login_toast_invalid_user_id);
			} else {
				String password = mPasswordET.getText().toString();
				if (TextUtils.isEmpty(password)) {
					ToastHelper.showToast(R.string.login_hint_input_password);
				} else {
					// The keyboard is hidden before login so it does not cover the screen that
					// follows.
					hideIME();

					// 调用Activity中的loginZ方法，由Activity分发
					FragmentActivity activity = getActivity();
					if (activity instanceof LoginActivity) {
						((LoginActivity)activity).loginZ(userId, password);
					}
				}
			}
		}
	}

	private void forgetPassword() {
		hideIME();
		// The page address is the API host plus a fixed path, shown with a fixed title resource.
		SinaZBrowserStaticPageActivity.start(getActivity(), ApiHelper.getHost() + "/static/findmypwd.html",
				R.string.login_forget_password_title);
	}

	private void registerByWeibo() {
		hideIME();
		// 调用Activity中的loginWeibo方法，由Activity分发
		FragmentActivity activity = getActivity();
		// Registering by Weibo uses the same authorization flow as logging in with Weibo.
		if (activity instanceof LoginActivity) {
			((LoginActivity)activity).loginWeibo();
		}
	}

	private void registerByWechat() {
		hideIME();
		FragmentActivity activity = getActivity();
		if (activity instanceof LoginActivity) {
			((LoginActivity) activity).loginWechat();
		}
	}

	private void openNetworkProtocol() {
		hideIME();
		SinaZBrowserStaticPageActivity.start(getActivity(), ApiHelper.getHost() + "/static/agreement.html",
				R.string.login_network_protocol_title);
	}
}
