/*
 * Shows an about screen with the app version, and keeps release channel, release time, push
 * registration status and push registration id in views that only appear after five quick taps on
 * the logo. onCreate fills every text view once from resources, device info and the push agent
 * singleton, and none is refreshed later. onClick sends logo taps to a tap counter whose state
 * lives in three fields, and taps on the registration id to a clipboard copy.
 */
package com.sina.pas.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sina.pas.common.DeviceUtils;
import com.sina.pas.common.ToastHelper;
import com.sina.pas.push.UMengPushAgent;
import com.sina.pas.statistics.ChannelUtils;
import com.sina.pas.ui.view.TitleBar;
import com.sina.z.R;

public class SinaZAboutActivity extends BaseActivity
        implements TitleBar.OnClickListener, View.OnClickListener {

    /**
     * Number of consecutive quick logo taps that reveals the extra views.
     */
    private static final int CLICK_TOTAL_TIMES = 5;
    /**
     * Largest gap in milliseconds between two taps for them to count as one run.
     */
    private static final long CLICK_INTERVAL = 500;

    /**
     * Once true, every later logo tap is ignored, so the views are revealed at most once per
     * activity instance.
     */
    private boolean mHiddenInfoShown = false;
    /**
     * Time of the previous tap in the current run, not of its first tap; it starts at zero, so the
     * very first tap always starts a new run.
     */
    private long mClickStartTime = 0;
    private int mClickCount = 0;

    private TextView mReleaseSourceView;
    private TextView mReleaseTimeView;
    private TextView mPushRegisteredView;
    private TextView mPushTokenView;

    /**
     * NEW_TASK lets a non-activity context start this screen; CLEAR_TOP finishes any activities
     * above an existing instance in the task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SinaZAboutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);

        setTitle(R.string.about_title);
        setLeftButtonImageResource(R.drawable.ic_back);
        setOnClickTitleBarListener(this);

        View productLogo = findViewById(R.id.product_logo);
        productLogo.setOnClickListener(this);

        String fmtProductVersion = getString(R.string.about_product_version,
                DeviceUtils.getVersionName());
        TextView productVersion = (TextView) findViewById(R.id.product_version);
        productVersion.setText(fmtProductVersion);

        // The stored channel code is turned into a display name through the app resources.
        String fmtReleaseSource = getString(R.string.about_release_source,
                ChannelUtils.getChannelName(getResources(), DeviceUtils.getChannel()));
        mReleaseSourceView = (TextView) findViewById(R.id.release_source);
        mReleaseSourceView.setText(fmtReleaseSource);

        String fmtReleaseTime = getString(R.string.about_release_time, "2016-12-08");
        mReleaseTimeView = (TextView) findViewById(R.id.release_time);
        mReleaseTimeView.setText(fmtReleaseTime);

        // Registration state and id are read once here, so a registration that completes while the
        // screen is open is not shown until it is recreated.
        UMengPushAgent pushAgent = UMengPushAgent.getInstance(this);
        mPushRegisteredView = (TextView) findViewById(R.id.push_registered);
        if (pushAgent.isRegistered()) {
            mPushRegisteredView.setText(R.string.about_push_registered);
        } else {
            mPushRegisteredView.setText(R.string.about_push_unregistered);
        }

        String fmtTokenText = getString(R.string.about_push_registration_id,
                pushAgent.getRegistrationId());
        mPushTokenView = (TextView) findViewById(R.id.push_registration_id);
        mPushTokenView.setOnClickListener(this);
        mPushTokenView.setText(fmtTokenText);
    }

    @Override
    protected String getPageName() {
        return UIConstants.Page.ABOUT;
    }

    @Override
    public void onTitleLeftButtonClicked() {
        finish();
    }

    @Override
    public void onTitleRightButtonClicked() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.product_logo:
                onClickLogo();
                break;
            case R.id.push_registration_id:
                onClickPushRegistrationId();
                break;
            default:
                break;
        }
    }

    // Reveals the hidden release/push info after several quick taps on the logo
    private void onClickLogo() {
        if (!mHiddenInfoShown) {
            // Example: taps at 1000, 1300, 1700, 2100 and 2400 ms are each within 500 ms of the
            // one before, giving counts 1 to 5 and revealing the views; a tap at 3000 after 2400
            // (gap 600) would reset the count to 1.
            long clickTime = System.currentTimeMillis();
            if (clickTime - mClickStartTime > CLICK_INTERVAL) {
                mClickCount = 1;
            } else {
                mClickCount++;
            }

            // Equality is enough because the count rises by one per tap and the flag stops
            // counting once it reaches five.
            if (mClickCount == CLICK_TOTAL_TIMES) {
                mReleaseSourceView.setVisibility(View.VISIBLE);
                mReleaseTimeView.setVisibility(View.VISIBLE);
                mPushRegisteredView.setVisibility(View.VISIBLE);
                mPushTokenView.setVisibility(View.VISIBLE);
                mHiddenInfoShown = true;
            } else {
                // The reference time moves to each tap, so the interval is measured tap to tap,
                // not from the start of the run.
                mClickStartTime = clickTime;
            }
        }
    }

    private void onClickPushRegistrationId() {
        UMengPushAgent pushAgent = UMengPushAgent.getInstance(this);
        String registrationId = pushAgent.getRegistrationId();
        // A null or empty id copies nothing and shows no toast.
        if (!TextUtils.isEmpty(registrationId)) {
            DeviceUtils.addStringToClipBoard("SinaZ", registrationId);
            ToastHelper.showToast(R.string.about_toast_msg_registration_id_copied_to_clipboard);
        }
    }
}
