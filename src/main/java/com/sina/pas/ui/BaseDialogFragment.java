/*
 * Dialog fragment base that hides any TitleBar with id title_bar in its view until a title is set,
 * then shows it.
 */
package com.sina.pas.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;

import com.sina.pas.ui.view.TitleBar;
import com.sina.z.R;

public class BaseDialogFragment extends DialogFragment {
    
    private TitleBar mTitleBar;
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View r = view.findViewById(R.id.title_bar);
        if (r != null && TitleBar.class.isInstance(r)) {
            mTitleBar = (TitleBar) r;
            mTitleBar.setVisibility(View.GONE);
        }
        
    }

    public void setTitle(CharSequence title) { 
        // A null or empty title keeps the bar hidden, whereas the resource-id overload below shows
        // it whenever the bar exists; both do nothing when called before onViewCreated.
        if(mTitleBar!=null && !TextUtils.isEmpty(title)){
            mTitleBar.setTitle(title);
            mTitleBar.setVisibility(View.VISIBLE);
        }
    }
     
    public void setTitle(int resid) { 
        if(mTitleBar!=null ){
            mTitleBar.setTitle(resid);
            mTitleBar.setVisibility(View.VISIBLE);
        }
    }
    
}
