/*
 * Lists typefaces by index. Tapping one marks it in the adapter and passes its index to the host
 * activity when that host is a TextInputActivity.
 */
package com.sina.pas.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The typeface page of the text input: a list of the app's typefaces; the picked one becomes the
 * text's typeface.
 */
public class TextInputTypefacesFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * The list position of the chosen typeface, where -1 means none. The adapter reads it only in
     * onCreateView, so setDefaultTypeFaceIndex has to run before the view is created.
     */
    private int mTypeFaceIndex = -1;
    private TextInputTypefacesAdapter mAdapter;

    public void setDefaultTypeFaceIndex(int typeFaceIndex) {
        mTypeFaceIndex = typeFaceIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        mAdapter = new TextInputTypefacesAdapter(getActivity());
        mAdapter.setSelection(mTypeFaceIndex);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position itself serves as the typeface index, so the adapter's row order must
        // match the order that setCurrentTypeface expects.
        mTypeFaceIndex = position;
        mAdapter.setSelection(position);
        mAdapter.notifyDataSetChanged();
        if (getActivity() instanceof TextInputActivity) {
            ((TextInputActivity) getActivity()).setCurrentTypeface(position);
        }
    }
}
