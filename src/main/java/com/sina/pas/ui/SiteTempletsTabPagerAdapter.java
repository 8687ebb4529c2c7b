/*
 * Supplies one SiteTempletsFragment page per tag, each given the group id, its tag's id and name,
 * and the listener that receives template picks. A null or empty list still yields one page that
 * has no tag.
 */
package com.sina.pas.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sina.pas.http.bean.ZTagBean;

import java.util.ArrayList;

public class SiteTempletsTabPagerAdapter extends FragmentStatePagerAdapter {
    private long mTagGroupId = -1;
    private ArrayList<ZTagBean> mTagList;
    private SiteTempletsFragment.OnTempletSelectListener mOnTempletSelectListener;

    public SiteTempletsTabPagerAdapter(FragmentManager fm,
            long tagGroupId,
            ArrayList<ZTagBean> tagList,
            SiteTempletsFragment.OnTempletSelectListener listener) {
        super(fm);
        mTagGroupId = tagGroupId;
        mTagList = tagList;
        mOnTempletSelectListener = listener;
    }

    /**
     * Replaces the list and notifies the pager; because getItemPosition returns POSITION_NONE,
     * every existing page is rebuilt.
     */
    public void setTagList(ArrayList<ZTagBean> tagList) {
        mTagList = tagList;
        notifyDataSetChanged();
    }

    /** Pages are made again for a new tag list, so page 0 shows the first new tag. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // There is always at least one page: a null or empty list gives 1, and three tags give 3.
        return mTagList == null || mTagList.isEmpty() ? 1 : mTagList.size();
    }

    @Override
    public Fragment getItem(int position) {
        SiteTempletsFragment f = new SiteTempletsFragment();
        f.setOnTempletSelectListener(mOnTempletSelectListener);
        f.setTagGroupId(mTagGroupId);
        // A position past the list, such as the single page of an empty list, gets only the group
        // id and the listener.
        if (mTagList != null && mTagList.size() > position) {
            ZTagBean tag = mTagList.get(position);
            f.setTagId(tag.getId());
            f.setTag(tag.getName());
        }
        return f;
    }
}
