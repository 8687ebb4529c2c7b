/*
 * Shows font sizes in a list. Tapping one marks it in the adapter and passes the size on to the
 * host activity, but only when that host is a TextInputActivity.
 */
package com.sina.pas.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The size page of the text input: a list of font sizes; the picked one becomes the text's size.
 */
public class TextInputFontSizeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Stays -1 until a default is set; set it before onCreateView, because the adapter receives
     * the value only there.
     */
    private float mFontSize = -1;
    private TextInputTypeFontSizeAdapter mAdapter;

    public void setDefaultTextFontSize(float fontSize) {
        mFontSize = fontSize;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        mAdapter = new TextInputTypeFontSizeAdapter(getActivity());
        mAdapter.setFontSize(mFontSize);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's value at the tapped row becomes the current size, and the redraw that
        // follows moves the mark to the new pick.
        mFontSize = mAdapter.getItem(position);
        mAdapter.setFontSize(mFontSize);
        mAdapter.notifyDataSetChanged();
        // With any other host, a pick changes only this list.
        if (getActivity() instanceof TextInputActivity) {
            ((TextInputActivity) getActivity()).setCurrentFontSize(mFontSize);
        }
    }
}
