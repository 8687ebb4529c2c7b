/*
 * Describes one settings row by an id plus icon and label resource ids. It supplies lifecycle and
 * click hooks that do nothing in this class, and a helper that casts a row view to
 * SettingItemView.
 */
package com.sina.pas.ui.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sina.pas.ui.view.SettingItemView;
import com.sina.z.R;

public class SettingItem {

    private int mId;
    private int mIconResId;
    private int mLabelResId;

    public SettingItem(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public int getLabelResId() {
        return mLabelResId;
    }

    /**
     * Inflates the item layout without attaching it to container.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.view_setting_item, container, false);
    }

    public void onViewCreated(View itemView) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onViewClicked(View itemView) {
    }

    /**
     * Casts view to SettingItemView when it is one. Returns null for null or any other view type,
     * so callers must check the result.
     */
    public SettingItemView getSettingItemView(View view) {
        SettingItemView settingItemView = null;
        if (view != null && view instanceof SettingItemView) {
            settingItemView = (SettingItemView) view;
        }
        return settingItemView;
    }

}
