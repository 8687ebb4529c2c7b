/*
 * Fragment version of the BaseActivity pattern: onViewCreated picks up a TitleBar with id
 * title_bar, the title helpers forward to it, and onResume and onPause send page start and end
 * events for subclasses that name their page. Only page events are sent here, with no session
 * calls.
 */
package com.sina.pas.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.sina.pas.ui.view.TitleBar;
import com.sina.z.R;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {
    /**
     * Found in onViewCreated, so any helper called earlier, for example from onCreate, does
     * nothing.
     */
    private TitleBar mTitleBar;
    
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View r = view.findViewById(R.id.title_bar);
        if (r != null && TitleBar.class.isInstance(r)) {
            mTitleBar = (TitleBar) r;
        }
    }
    
    @Override 
    public void onResume() { 
        super.onResume(); 
        // A null or empty name, the default from getPageName, skips analytics; the same name must
        // come back again in onPause for the start and end to pair.
        String pageName = getPageName();
        if (!TextUtils.isEmpty(pageName)) {
            MobclickAgent.onPageStart(pageName);
        }
    }
     
    @Override 
    public void onPause() { 
        super.onPause(); 
        String pageName = getPageName();
        if (!TextUtils.isEmpty(pageName)) {
            MobclickAgent.onPageEnd(pageName);
        }
    }
    
    protected String getPageName(){
        return null;
    }
    
    public TitleBar getTitleBar() {
        return mTitleBar;
    }
    
    public void setTitle(CharSequence title) {
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
    }
    
    public void setTitle(int resid) {
        if (mTitleBar != null) {
            mTitleBar.setTitle(resid);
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
    
    public void setRightButtonImageResource(int resId) {
        if (mTitleBar != null) {
            mTitleBar.setRightButtonImageResource(resId);
        }
    }
    
}
