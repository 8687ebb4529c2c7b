/*
 * Drives a drag-to-reorder grid of site pages in which each grid item is an Integer holding a
 * page's original index in SiteWorkingData, starting as 0..count-1 in order. After the user drags
 * items, callers read the new order through getPagePositionList and check isReordered. getView
 * inflates a cell holding a live ZPageLayout and a screenshot ImageView. bindView shows a cached
 * bitmap when one exists; otherwise it renders the page live and registers this adapter, so
 * onLoadFinished captures a screenshot into mCacheMap for later binds. clearCache recycles and
 * drops every cached bitmap.
 */
package com.sina.pas.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.pas.common.DeviceUtils;
import com.sina.pas.common.SinaLog;
import com.sina.pas.common.ViewHolder;
import com.sina.pas.ui.data.SiteWorkingData;
import com.sina.pas.ui.data.ZDocPageBeanEdit;
import com.sina.pas.ui.view.ZPageLayout;
import com.sina.z.R;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class PageManagementDynamicAdapter extends BaseDynamicGridAdapter implements ZPageLayout.OnLoadFinishedListener {
    private SiteWorkingData mWorkingData;
    private boolean mInEditMode = false;

    /**
     * Screenshots keyed by original page index rather than grid position, so a cached image
     * follows its page through any reordering.
     */
    private SparseArray<Bitmap> mCacheMap = new SparseArray<Bitmap>();

    public PageManagementDynamicAdapter(Context context, SiteWorkingData workingData) {
        super(context, context.getResources().getInteger(R.integer.site_edit_dynamic_grid_column_count));
        this.mWorkingData = workingData;
        // Seeds items with identity indices, e.g. 3 pages gives [0, 1, 2].
        ArrayList<Integer> list = new ArrayList<Integer>();
        int count = mWorkingData.getPageCount();
        SinaLog.d("Page count: %d", count);
        for (int i = 0; i < count; i++) {
            list.add(i);
        }
        add(list);
    }

    /**
     * Returns the original page index now sitting at this grid position.
     */
    public Integer getPagePosition(int position) {
        return (Integer) getItem(position);
    }

    /**
     * Snapshot of the current order of original indices, skipping null items; e.g. after dragging
     * page 2 to the front this returns [2, 0, 1].
     */
    public ArrayList<Integer> getPagePositionList() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        List<Object> items = getItems();
        if (items != null) {
            for (Object i : items) {
                if (i != null) {
                    list.add((Integer) i);
                }
            }
        }
        return list;
    }

    /**
     * Returns true at the first slot whose stored index differs from the slot number: [0, 1, 2]
     * gives false, [2, 0, 1] gives true at slot 0.
     */
    public boolean isReordered() {
        List<Object> items = getItems();
        if (items != null) {
            final int NUM = items.size();
            for (int i = 0; i < NUM; i++) {
                final Object o = items.get(i);
                if (o != null && ((Integer) o).intValue() != i) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onLoadFinished(ZPageLayout view) {
        // The tag was set by bindView to the page index; only the first screenshot per index is
        // stored, and later load callbacks for that index are ignored.
        Integer index = (Integer) ViewHolder.getTag(view);
        if (index != null && mCacheMap.indexOfKey(index) < 0) {
            mCacheMap.put(index, DeviceUtils.capViewScreenShot(view));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = createView(position, parent);
        }
        bindView(position, view);

        return view;
    }

    public void clearCache() {
        for (int i = 0; i < mCacheMap.size(); i++) {
            Bitmap bitmap = mCacheMap.valueAt(i);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        mCacheMap.clear();
    }

    private View createView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_page_management_dynamic_item, parent, false);
        ZPageLayout layoutView = ViewHolder.get(view, R.id.page_layout);
        layoutView.setEditable(false);
        return view;
    }

    private void bindView(int position, View view) {
        TextView indexView = ViewHolder.get(view, R.id.page_index);
        // The label is the 1-based grid position and is refreshed on every bind, even when the
        // page shown stays the same.
        indexView.setText(String.valueOf(position + 1));

        Integer newIndex = getPagePosition(position);

        Integer oldIndex = (Integer) ViewHolder.getTag(view);

        // Skips all rebinding when this cell already shows the same page index, so a cell reused
        // for its own page keeps its content.
        if (newIndex != null && newIndex.intValue() >= 0 && !newIndex.equals(oldIndex)) {
            ViewHolder.setTag(view, newIndex);

            ZPageLayout layoutView = ViewHolder.get(view, R.id.page_layout);
            // Tagging the layout lets onLoadFinished map the load callback back to the page index.
            ViewHolder.setTag(layoutView, newIndex);

            ImageView screenShotView = ViewHolder.get(view, R.id.page_screen_shot);

            Bitmap bitmap = null;
            // A cached entry that is null or already recycled is removed and treated as a miss.
            if (mCacheMap.indexOfKey(newIndex) >= 0) {
                bitmap = mCacheMap.get(newIndex);
                if (bitmap == null || bitmap.isRecycled()) {
                    mCacheMap.remove(newIndex);
                    bitmap = null;
                }
            }

            if (bitmap != null) {
                // Detaches the listener because the layout is hidden while the screenshot is
                // shown.
                layoutView.setOnLoadFinishedListener(null);

                layoutView.setVisibility(View.GONE);

                screenShotView.setVisibility(View.VISIBLE);
                screenShotView.setImageBitmap(bitmap);
            } else {
                // On a cache miss, renders the page live and listens for its load, so the next
                // bind of this page can use a screenshot.
                layoutView.setOnLoadFinishedListener(this);

                layoutView.setVisibility(View.VISIBLE);

                screenShotView.setVisibility(View.GONE);

                ZDocPageBeanEdit pageBean = mWorkingData.getPageAt(newIndex);

                // If getPageAt yields null, the layout is made visible but is given no new page.
                if (pageBean != null) {
                    float pWidth = mWorkingData.getPageWidth();
                    float pHeight = mWorkingData.getPageHeight();
                    layoutView.setPageBean(pageBean, newIndex.intValue(), pWidth, pHeight);
                }
            }
        }
    }

    public void setInEditMode(boolean inEditMode) {
        // Notifies only on an actual change, which avoids a needless refresh of the whole grid.
        if (mInEditMode != inEditMode) {
            mInEditMode = inEditMode;
            notifyDataSetChanged();
        }
    }

    public boolean isInEditMode() {
        return mInEditMode;
    }
}
