/*
 * Shows a fixed contact screen from the act_hotline layout under a title bar whose back button
 * closes it; start launches it from any context.
 */
package com.sina.pas.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.z.R;

/**
 * How to reach the service team: the WeChat account and the hotline.
 */
public class SinaZHotlineActivity extends BaseActivity implements com.sina.pas.ui.view.TitleBar.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, SinaZHotlineActivity.class);
        // NEW_TASK lets a non-activity context start it; CLEAR_TOP reuses an instance already in
        // the task by clearing what lies above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected String getPageName() {
        return UIConstants.Page.HOT_LINE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hotline);
        setTitle(R.string.setting_hotline);
        setLeftButtonImageResource(R.drawable.ic_back);
        setOnClickTitleBarListener(this);
    }

    @Override
    public void onTitleLeftButtonClicked() {
        finish();
    }

    /**
     * No right button is configured in onCreate, so there is nothing to handle here.
     */
    @Override
    public void onTitleRightButtonClicked() {
    }
}
