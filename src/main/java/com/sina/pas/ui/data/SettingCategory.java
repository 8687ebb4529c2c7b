/*
 * Holds one settings group: an optional title, an ordered list of SettingItem entries, and
 * inflation of the group's title row.
 */
package com.sina.pas.ui.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sina.z.R;

import java.util.ArrayList;

public class SettingCategory {

    private String mTitle;
    /**
     * Created lazily by addItem, so getItems returns null until the first item is added.
     */
    private ArrayList<SettingItem> mItems;

    public SettingCategory() {
        mTitle = null;
    }

    public SettingCategory(String title) {
        mTitle = title;
    }

    public void addItem(SettingItem item) {
        if (mItems == null) {
            mItems = new ArrayList<SettingItem>();
        }
        mItems.add(item);
    }

    public String getTitle() {
        return mTitle;
    }

    public ArrayList<SettingItem> getItems() {
        return mItems;
    }

    /**
     * Inflates the title layout without attaching it to container; no title text is set on the
     * view here.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.view_setting_category_title, container, false);
    }

}
