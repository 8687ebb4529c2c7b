/*
 * Replacement for the dynamic grid library's adapter (org.askerov.dynamicgrid.BaseDynamicGridAdapter),
 * which no registry serves: a list of items that DynamicGridView reorders by dragging. Each item
 * keeps a stable id, so a moved cell keeps its identity.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {
    private final Context mContext;
    private final int mColumnCount;
    private final List<Object> mItems = new ArrayList<Object>();
    private final HashMap<Object, Integer> mIds = new HashMap<Object, Integer>();
    private int mNextId;

    protected BaseDynamicGridAdapter(Context context, int columnCount) {
        mContext = context;
        mColumnCount = columnCount;
    }

    public void add(List<?> items) {
        for (Object item : items) {
            mIds.put(item, mNextId++);
            mItems.add(item);
        }
        notifyDataSetChanged();
    }

    public List<Object> getItems() {
        return mItems;
    }

    public Context getContext() {
        return mContext;
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    /** Moves the item at from to position to, shifting the ones between. */
    public void reorderItems(int from, int to) {
        if (from == to || from < 0 || to < 0 || from >= mItems.size() || to >= mItems.size()) {
            return;
        }
        mItems.add(to, mItems.remove(from));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        Integer id = mIds.get(mItems.get(position));
        return id == null ? -1 : id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
