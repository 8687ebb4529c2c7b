/*
 * Keeps header and footer views in lists and, on setAdapter, wraps the given adapter so the grid
 * sees extra cells. Each header or footer fills one grid row, with its view in the first cell and
 * invisible fillers in the rest. The items' last row is padded with unseen cells. A header or
 * footer view sits in a layout that measures at the grid's full content width, so it draws across
 * the whole row. The column count is tracked here because all of the wrapper's cell arithmetic
 * depends on it.
 */
package com.sina.pas.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A grid with full-width rows above (headers) and below (footers) its items. Each header or
 * footer takes a whole row; its cells report the id -1 and can't be clicked.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    private final ArrayList<View> mHeaders = new ArrayList<View>();
    private final ArrayList<View> mFooters = new ArrayList<View>();
    /**
     * Set from the numColumns attribute and from each setNumColumns call. Any value below one
     * counts as one, so auto_fit gives a single column in this arithmetic.
     */
    private int mNumColumns = 1;

    public GridViewWithHeaderAndFooter(Context context) {
        this(context, null);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads only numColumns, which defaults to 1 when absent.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.numColumns});
        mNumColumns = Math.max(1, a.getInt(0, 1));
        a.recycle();
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        mNumColumns = Math.max(1, numColumns);
    }

    /** Adds a full-width row above the items; the view gets layout params if it has none. */
    public void addHeaderView(View view) {
        // Headers keep the order they were added in. The list is read afresh on each count, so a
        // new header shows whenever the grid next asks the adapter.
        mHeaders.add(wrap(view));
    }

    public void addFooterView(View view) {
        mFooters.add(wrap(view));
    }

    private View wrap(View view) {
        // Filling the width and wrapping the height lets the row's frame stretch the view across
        // all columns.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        FullWidthLayout row = new FullWidthLayout(getContext());
        row.addView(view);
        return row;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Null clears the grid. Otherwise the grid only ever sees the wrapper, so its positions,
        // ids and getItem calls include header, padding and footer cells.
        super.setAdapter(adapter == null ? null : new HeaderFooterAdapter(adapter));
    }

    /** Measures itself as wide as the grid's content, whatever its column is. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
            // The width the grid hands down is a single column's. It is replaced by the grid's
            // measured width minus padding, floored at zero, so the row spans every column.
            int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }
    }

    /** An empty cell as tall as the full-width row it stands beside (the grid lines rows up by it). */
    private static class RowFiller extends View {
        private final View mRow;

        RowFiller(Context context, View row) {
            super(context);
            mRow = row;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the offered column width and the last measured height of the header or footer
            // row it stands beside.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mRow.getMeasuredHeight());
        }
    }

    /**
     * Headers, the items padded to whole rows, then footers; a header or footer is its view in
     * the first cell and empty cells after it.
     */
    private class HeaderFooterAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        HeaderFooterAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        private int headerCells() {
            return mHeaders.size() * mNumColumns;
        }

        private int itemCells() {
            int count = mAdapter.getCount();
            // Rounds the item count up to whole rows: 7 items in 3 columns take 9 cells, and 0
            // items take 0.
            return (count + mNumColumns - 1) / mNumColumns * mNumColumns;
        }

        @Override
        public int getCount() {
            // Example: 2 headers, 7 items, 3 columns and 1 footer give 6 + 9 + 3 = 18 cells.
            return headerCells() + itemCells() + mFooters.size() * mNumColumns;
        }

        /** The wrapped adapter's position, or -1 for a header, footer or padding cell. */
        private int itemPosition(int position) {
            int item = position - headerCells();
            // In that example, positions 6 to 12 map to items 0 to 6. Positions 13 and 14 are
            // padding, and 0 to 5 and 15 to 17 belong to header and footer rows; all of these give
            // -1.
            return item >= 0 && item < mAdapter.getCount() ? item : -1;
        }

        @Override
        public Object getItem(int position) {
            int item = itemPosition(position);
            return item < 0 ? null : mAdapter.getItem(item);
        }

        @Override
        public long getItemId(int position) {
            int item = itemPosition(position);
            return item < 0 ? -1 : mAdapter.getItemId(item);
        }

        @Override
        public boolean isEnabled(int position) {
            int item = itemPosition(position);
            // Header, footer and padding cells can't be clicked or selected, which is why
            // areAllItemsEnabled answers false.
            return item >= 0 && mAdapter.isEnabled(item);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // The extra cells add no type of their own. They report ITEM_VIEW_TYPE_IGNORE instead,
            // so the grid never recycles them into item positions.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int item = itemPosition(position);
            return item < 0 ? AdapterView.ITEM_VIEW_TYPE_IGNORE : mAdapter.getItemViewType(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int item = itemPosition(position);
            if (item >= 0) {
                return mAdapter.getView(item, convertView, parent);
            }
            int footerStart = headerCells() + itemCells();
            if (position >= headerCells() && position < footerStart) {
                // The last row's empty cells: the last item, unseen, so the row keeps its height.
                View filler = mAdapter.getView(mAdapter.getCount() - 1, null, parent);
                // The padding view is built without a convertView, so no recycled view is reused
                // for it. It is reached only when the adapter has at least one item, since with
                // none there are no padding cells.
                filler.setVisibility(View.INVISIBLE);
                return filler;
            }
            // The index within the headers' or footers' own block: dividing it by the column count
            // picks the row, and the remainder gives the column. In the example, position 16 is
            // footer cell 1, which is row 0, column 1, so it gets a filler.
            int cell = position < headerCells() ? position : position - footerStart;
            View row = (position < headerCells() ? mHeaders : mFooters).get(cell / mNumColumns);
            // The first cell returns the same wrapped view every time it is asked for, while the
            // other cells get a new filler on each call.
            return cell % mNumColumns == 0 ? row : new RowFiller(parent.getContext(), row);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // The grid observes the wrapped adapter directly, so that adapter's change notices
            // refresh the grid, and the counts above are then worked out anew.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
