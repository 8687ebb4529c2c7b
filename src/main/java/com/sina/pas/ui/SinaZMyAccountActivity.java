/*
 * Lets the signed-in user set a new password. The account id is shown in its field, and the title
 * bar's save button checks both password fields before sending the update through DataManager.
 * mHandler's reply closes the waiting dialog, then either finishes the screen or reports failure.
 * Tapping the root view hides the keyboard.
 */
package com.sina.pas.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sina.pas.common.DeviceUtils;
import com.sina.pas.common.ToastHelper;
import com.sina.pas.engine.DataManager;
import com.sina.pas.engine.LoginManager;
import com.sina.pas.ui.view.TitleBar;
import com.sina.z.R;

public class SinaZMyAccountActivity extends BaseActivity
        implements TitleBar.OnClickListener, View.OnClickListener {

    private static final int MSG_UPDATE_PASSWORD = 0;

    private EditText mPasswordET;
    private EditText mPasswordAgainET;

    public static void start(Context context) {
        Intent intent = new Intent(context, SinaZMyAccountActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_my_account);

        setTitle(R.string.setting_my_account);
        setLeftButtonImageResource(R.drawable.ic_back);
        setRightButtonText(R.string.btn_save);
        setOnClickTitleBarListener(this);

        View rootView = findViewById(R.id.root);
        rootView.setOnClickListener(this);

        EditText et = (EditText) findViewById(R.id.input_user_id);
        Long id = LoginManager.getInstance().getAccountId();
        // A negative id is not shown, so the field stays empty.
        if (id >= 0) {
            et.append(String.valueOf(id));
        }

        // Both fields share one filter array that caps input at 16 characters. Together with the
        // 6-character minimum checked on save, accepted passwords are 6 to 16 characters long.
        InputFilter filters[] = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(16);
        mPasswordET = (EditText) findViewById(R.id.input_password);
        mPasswordET.setFilters(filters);

        mPasswordAgainET = (EditText) findViewById(R.id.input_password_again);
        mPasswordAgainET.setFilters(filters);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTitleLeftButtonClicked() {
        onBackPressed();
    }

    @Override
    public void onTitleRightButtonClicked() {
        // The checks run in order and stop at the first failure: empty first field, empty second
        // field, mismatch, then length. For example, "abc12" typed twice passes the first three
        // checks and then fails on length, since 5 < 6. Input is not trimmed.
        String pwd = mPasswordET.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastHelper.showToast(R.string.login_hint_input_password);
            return;
        }

        String pwdAgain = mPasswordAgainET.getText().toString();
        if (TextUtils.isEmpty(pwdAgain)) {
            ToastHelper.showToast(R.string.login_hint_input_password_again);
            return;
        }

        if (!TextUtils.equals(pwd, pwdAgain)) {
            ToastHelper.showToast(R.string.login_toast_passwords_do_not_match);
            return;
        }

        if (pwd.length() < 6) {
            String msg = getString(R.string.login_toast_illegal_password_length,
                    6);
            ToastHelper.showToast(msg);
            return;
        }

        // Hiding the keyboard and showing the waiting dialog happen only when updateUserPassword
        // returns true; on false the screen stays as it is and no toast is shown.
        Message msgUpdatePwd = mHandler.obtainMessage(MSG_UPDATE_PASSWORD);
        boolean updatePwdOk = DataManager.getInstance().updateUserPassword(pwd, msgUpdatePwd);
        if (updatePwdOk) {
            hideIME();
            WaitingDialogFragment.show(getSupportFragmentManager());
        }
    }

    @Override
    public void onClick(View v) {
        // 隐藏软键盘
        hideIME();
    }

    private void hideIME() {
        // Hides the keyboard through whichever password field has focus, falling back to the first
        // field.
        if (mPasswordAgainET.isFocused()) {
            DeviceUtils.hideIME(this, mPasswordAgainET);
        } else {
            DeviceUtils.hideIME(this, mPasswordET);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is not checked, so every message here counts as the password update reply;
            // any arg1 other than OPERATION_FAILED is success.
            super.handleMessage(msg);

            boolean opResult = msg.arg1 != DataManager.OPERATION_FAILED;
            handleUpdatePasswordResult(opResult);
        }
    };

    private void handleUpdatePasswordResult(boolean opResult) {
        // The dialog is closed first, so it is gone before finish or the failure toast.
        WaitingDialogFragment.close();
        if (opResult) {
            ToastHelper.showToast(R.string.setting_toast_user_pwd_updated);
            finish();
        } else {
            ToastHelper.showToast(R.string.setting_toast_user_pwd_not_updated);
        }
    }
}
