/*
 * Base for the app's activities: onCreate optionally goes full screen, locks portrait, registers
 * the activity on the default EventBus and notifies the push agent of app start. onResume and
 * onPause report to the session and analytics libraries, adding page start and end events when a
 * subclass names its page. setContentView(int) picks up a TitleBar with id title_bar, and the
 * title helpers forward to it, doing nothing when the layout has none. A LogoutEvent on the bus
 * finishes each activity of this kind that is still registered.
 */
package com.sina.pas.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.sina.pas.common.SinaZConfig;
import com.sina.pas.event.LogoutEvent;
import com.sina.pas.push.UMengPushAgent;
import com.sina.pas.ui.view.TitleBar;
import com.sina.z.R;
import com.umeng.analytics.MobclickAgent;
import com.zxinsight.Session;

import de.greenrobot.event.EventBus;

public class BaseActivity extends FragmentActivity {
    /**
     * Null until setContentView(int) finds a TitleBar; the other setContentView overloads are not
     * overridden, so a layout set through them leaves every helper below a no-op.
     */
    private TitleBar mTitleBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SinaZConfig.enableFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Registration lasts until the matching unregister in onDestroy; onEventMainThread below
        // gives every subclass at least one subscriber method for the bus to find.
        EventBus.getDefault().register(this);
        
        UMengPushAgent.getInstance(this).onAppStart();
        
    }
    
    
    @Override 
    protected void onResume() { 
        Session.onResume(this);
        super.onResume(); 
        // getPageName is read again in onPause, so a subclass should return the same name both
        // times or the page start and end events will not pair up.
        String pageName = getPageName();
        if (!TextUtils.isEmpty(pageName)) {
            MobclickAgent.onPageStart(pageName);
        }
        MobclickAgent.onResume(this); 
    } 
     
    @Override 
    protected void onPause() { 
        Session.onPause(this);
        super.onPause(); 
        String pageName = getPageName();
        if (!TextUtils.isEmpty(pageName)) {
            MobclickAgent.onPageEnd(pageName);
        }
        MobclickAgent.onPause(this); 
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    
    protected String getPageName(){
        return null;
    }
    
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        View r = findViewById(R.id.title_bar);
        if (r != null && TitleBar.class.isInstance(r)) {
            mTitleBar = (TitleBar) r;
            
        }

    }
    


    
    /**
     * greenrobot EventBus routes LogoutEvent to this method by its name and runs it on the main
     * thread; the isFinishing check skips activities already closing.
     */
    public void onEventMainThread(LogoutEvent evt){
        if(!isFinishing()){
            finish();
        }
    }
    
    public TitleBar getTitleBar() {
        return mTitleBar;
    }
    
    public void setTitleBarBackgroundColor(int color) {
        if (mTitleBar != null) {
            mTitleBar.setBackgroundColor(color);
        }
    }
    
    /**
     * Neither setTitle override calls super, so the window title is left alone and the text
     * appears only in the title bar.
     */
    @Override
    public void setTitle(CharSequence text) {
        if (mTitleBar != null) {
            mTitleBar.setTitle(text);
        }
    }
    
    @Override
    public void setTitle(int resId) {
        if (mTitleBar != null) {
            mTitleBar.setTitle(resId);
        }
    }
    
    public void setOnClickTitleBarListener(TitleBar.OnClickListener listener) {
        if (mTitleBar != null) {
            mTitleBar.setOnClickButtonListener(listener);
        }
    }
    
    public void setLeftButtonImageResource(int resId) {
        if (mTitleBar != null) {
            mTitleBar.setLeftButtonImageResource(resId);
        }
    }
    
    public void setLeftButtonVisible(boolean isVisible) {
        if (mTitleBar != null) {
            mTitleBar.setLeftButtonVisible(isVisible);
        }
    }
    
    public void setRightButtonImageResource(int resId) {
        if (mTitleBar != null) {
            mTitleBar.setRightButtonImageResource(resId);
        }
    }
    
    public void setRightButtonText(int resId) {
        if (mTitleBar != null) {
            mTitleBar.setRightButtonText(resId);
        }
    }
    
    public void setRightButtonTextColor(int resId) {
        if (mTitleBar != null) {
            mTitleBar.setRightButtonTextColor(resId);
        }
    }
    public void setRightButtonVisible(boolean isVisible) {
        if (mTitleBar != null) {
            mTitleBar.setRightButtonVisible(isVisible);
        }
    }
    
    public void setTitleBarDividerVisible(boolean isVisible) {
        if (mTitleBar != null) {
            mTitleBar.setDividerVisible(isVisible);
        }
    }
    
}
