/*
 * Adds sections to ListAdapter: the grid asks how many headers there are and how many items each
 * header holds, and it gets header views through the same position, convertView and parent
 * signature that getView uses for items.
 */
package com.sina.pas.ui.view.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A grid adapter whose items come in sections, each with a header view.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {
    int getCountForHeader(int header);

    int getNumHeaders();

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
