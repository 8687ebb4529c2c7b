/*
 * Collects free-text feedback and sends it through DataManager, which replies to mHandler. On
 * success the screen closes with a toast; on failure only a toast is shown, so the text stays and
 * can be sent again. Tapping the root view hides the keyboard.
 */
package com.sina.pas.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sina.pas.common.DeviceUtils;
import com.sina.pas.common.ToastHelper;
import com.sina.pas.engine.DataManager;
import com.sina.pas.ui.view.TitleBar;
import com.sina.z.R;

public class SinaZFeedbackActivity extends BaseActivity
        implements TitleBar.OnClickListener, View.OnClickListener {

    private static final int MESSAGE_FEEDBACK = 0;

    private EditText mFeedbackET;
    private DataManager mDataManager;

    public static void start(Context context) {
        Intent intent = new Intent(context, SinaZFeedbackActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_feedback);

        setTitle(R.string.feedback_title);
        setLeftButtonImageResource(R.drawable.ic_back);
        setOnClickTitleBarListener(this);

        findViewById(R.id.root).setOnClickListener(this);

        mFeedbackET = (EditText) findViewById(R.id.feedback_edit);

        findViewById(R.id.btn_submit).setOnClickListener(this);

        mDataManager = DataManager.getInstance();
    }

    @Override
    protected String getPageName() {
        return UIConstants.Page.FEED_BACK;
    }

    @Override
    public void onTitleLeftButtonClicked() {
        finish();
    }

    @Override
    public void onTitleRightButtonClicked() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root:
                hideIME();
                break;

            case R.id.btn_submit:
                onClickSubmit();
                break;

            default:
                break;
        }
    }

    private void hideIME() {
        DeviceUtils.hideIME(this, mFeedbackET);
    }

    private void onClickSubmit() {
        String msg = mFeedbackET.getText().toString().trim();
        // trim() 不带参数默认删除前导和尾部的空格, 所以不用担心是否有空字符串
        if (TextUtils.isEmpty(msg)) {
            ToastHelper.showToast(R.string.feedback_toast_empty);
        } else {
            // handleResult reads the result code from this message's arg1 when DataManager sends
            // it back.
            Message message = mHandler.obtainMessage(MESSAGE_FEEDBACK);
            mDataManager.sendFeedback(msg, message);
        }
    }

    /**
     * The no-argument constructor binds the Handler to the activity's thread, so handleResult runs
     * on the UI thread; message codes other than MESSAGE_FEEDBACK are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_FEEDBACK:
                    handleResult(msg.arg1);
                    break;

                default:
                    break;
            }
        }
    };

    public void handleResult(int errorCode) {
        // Only OPERATION_SUCCEEDED counts as success. Any other code, including one this class
        // does not know, is treated as failure, and the activity stays open with the entered text.
        if (errorCode == DataManager.OPERATION_SUCCEEDED) {
            ToastHelper.showToast(R.string.feedback_toast_success);
            finish();
        } else {
            ToastHelper.showToast(R.string.feedback_toast_failed);
        }
    }
}
