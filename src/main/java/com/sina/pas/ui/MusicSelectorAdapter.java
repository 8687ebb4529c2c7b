/*
 * Shows the rows of a media cursor as a selectable list, with an optional header item built once
 * and labelled from a string resource, and an optional footer item that holds a caller-supplied
 * name and URL. List positions put the header at 0, the cursor rows after it and the footer last,
 * so with a header, five rows and a footer, the footer sits at 6. The selection is kept as a media
 * id, which bindView compares to highlight cursor rows, and as a list position, which
 * getCurrentPosition finds by scanning the cursor when it is not yet known. getCurrentName and
 * getCurrentUrl read the selected entry from the footer fields or from the matching cursor row.
 */
package com.sina.pas.ui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.pas.common.ViewHolder;
import com.sina.pas.ui.data.QueryHelper;
import com.sina.z.R;

public class MusicSelectorAdapter extends CursorAdapter {
	private Context mContext;
	private int mTextColor;
	private int mTextColorSelected;
	
	private View mHeaderView;
	private View mFooterView;
	private String mFooterName;
	private String mFooterUrl;
	
	/**
	 * -1 means the list position of the selection is not yet known; it is set directly for the
	 * header and footer, or found from mCurrentItemId on demand.
	 */
	private int mCurrentItemPosition = -1;
	/**
	 * -1 means no media id is selected; it is compared against each row's media id in bindView.
	 */
	private long mCurrentItemId = -1;
	
	
	public MusicSelectorAdapter(final Context context) {
		super(context, null, false);
		Resources r = context.getResources();
		mTextColor = r.getColor(R.color.music_selector_text_color);
		mTextColorSelected = r.getColor(R.color.music_selector_text_color_selected);
		mContext = context;
	}
	
	@Override
	public Cursor swapCursor(final Cursor cursor) {
		Cursor ret = super.swapCursor(cursor);
		// A default is picked only when the cursor has rows and no id was chosen, and the footer
		// wins over the header; with a header and 5 rows the footer position becomes 5 + 1 = 6.
		if (getCount() > 0 && mCurrentItemId < 0) {
			if (mFooterView != null) {
				setViewSelected(mFooterView, true);
				mCurrentItemPosition = getCount() + (mHeaderView != null ? 1 : 0);
			} else if (mHeaderView != null) {
				setViewSelected(mHeaderView, true);
				mCurrentItemPosition = 0;
			}
		}
		return ret;
	}
	
	/**
	 * Inflated on the first call and cached, so later calls return the same view; parent only
	 * supplies layout params because attachToRoot is false.
	 */
	public View getHeaderView(final ViewGroup parent) {
		if (mHeaderView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			mHeaderView = inflater.inflate(R.layout.view_music_item, parent, false);
			final TextView textView = ViewHolder.get(mHeaderView, R.id.name);
			textView.setText(R.string.music_selector_no_music);
		}
		return mHeaderView;
	}
	
	/**
	 * The name and URL are taken only on the first call; later calls return the cached view and
	 * ignore their arguments.
	 */
	public View getFooterView(final ViewGroup parent, final String name, final String url) {
		if (mFooterView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			mFooterView = inflater.inflate(R.layout.view_music_item, parent, false);
			final TextView textView = ViewHolder.get(mFooterView, R.id.name);
			textView.setText(name == null ? "" : name);
			mFooterName = name;
			mFooterUrl = url;
		}
		return mFooterView;
	}
	
	/*
	 * Resolves the list position of the current item id, counting the header if present.
	 */
	public int getCurrentPosition() {
		// The cursor is scanned only while an id is set and no position is cached, and the result
		// stays cached afterwards; if no row matches, the position stays -1 and no header offset
		// is added.
		if (mCurrentItemId >= 0 && mCurrentItemPosition < 0) {
			Cursor c = getCursor();
			if (c != null && c.moveToFirst()) {
				int position = 0;
				final long currentId = mCurrentItemId;
				do {
					final long mediaId = QueryHelper.getMediaId(c);
					if (currentId == mediaId) {
						mCurrentItemPosition = position;
						break;
					}
					++position;
				} while (c.moveToNext());
			}
			if (mHeaderView != null && mCurrentItemPosition >= 0)
				mCurrentItemPosition += 1;
		}
		return mCurrentItemPosition;
	}
	
	/**
	 * Converts the list position back to a cursor row by removing the header slot; with a header
	 * and no selection this gives -2, which callers reject with their range checks.
	 */
	public int getCurrentCursorPosition() {
		int position = getCurrentPosition();
		if (mHeaderView != null)
			--position;
		return position;
	}
	
	public boolean isHeaderAt(final int position) {
		return (mHeaderView != null) && (position == 0);
	}
	
	/**
	 * The footer occupies the slot right after the last cursor row, shifted by one when a header
	 * exists.
	 */
	public boolean isFooterAt(final int position) {
		int count = getCount();
		if (mHeaderView != null)
			++count;
		return (mFooterView != null) && (position == count);
	}
	
	public String getCurrentName() {
		String name = null;
		final int position = getCurrentPosition();
		if (position >= 0 && !isHeaderAt(position)) {
			if (isFooterAt(position)) {
				name = mFooterName;
			} else {
				final int cursorPosition = getCurrentCursorPosition();
				final Cursor c = getCursor();
				// The range check and moveToPosition guard against the negative or stale positions
				// that getCurrentCursorPosition can return.
				if (c != null && cursorPosition >= 0 && cursorPosition < getCount() && c.moveToPosition(cursorPosition)) {
					name = QueryHelper.getMediaName(c);
				}
			}
		}
		return name;
	}
	
	public String getCurrentUrl() {
		String url = null;
		final int position = getCurrentPosition();
		if (position >= 0 && !isHeaderAt(position)) {
			if (isFooterAt(position)) {
				url = mFooterUrl;
			} else {
				final int cursorPosition = getCurrentCursorPosition();
				final Cursor c = getCursor();
				if (c != null && cursorPosition >= 0 && cursorPosition < getCount() && c.moveToPosition(cursorPosition)) {
					url = QueryHelper.getMediaUrl(c);
				}
			}
		}
		return url;
	}
	
	/**
	 * Only the id is stored: a position that is already cached stays as it is, because
	 * getCurrentPosition rescans only while the position is negative.
	 */
	public void setCurrentItem(final long id) {
		mCurrentItemId = id;
	}
	
	public void setCurrentItem(final int position, final long id) {
		// Choosing the position that is already current does nothing, so no highlight change or
		// rebind happens.
		if (mCurrentItemPosition != position) {
			int count = getCount();
			if (mHeaderView != null) {
				++count;
				// The header and footer are not cursor rows, so their highlight is switched here
				// directly whenever they are the old or the new selection.
				if (mCurrentItemPosition == 0 || position == 0) {
					final boolean header_selected = (position == 0);
					setViewSelected(mHeaderView, header_selected);
				}
			}
			// count now includes the header slot, so with a header and 5 rows the footer is
			// matched at position 6.
			if (mFooterView != null && (mCurrentItemPosition == count || position == count)) {
				final boolean footer_selected = (position == count);
				setViewSelected(mFooterView, footer_selected);
			}
			
			mCurrentItemPosition = position;
			mCurrentItemId = id;
			// Rebinding the cursor rows makes bindView recompute each row's highlight from the new
			// id.
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public Cursor getCursor() {
		return super.getCursor();
	}
	
	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {
		final long mediaId = QueryHelper.getMediaId(cursor);
		// Highlighting follows the stored id, not the position, so it stays correct after the
		// cursor is reordered.
		final boolean selected = (mCurrentItemId == mediaId);
		
		{
			final String name = QueryHelper.getMediaName(cursor);
			final TextView textView = ViewHolder.get(view, R.id.name);
			textView.setText(name == null ? "" : name);
			
			final long musicId = QueryHelper.getMediaMediaId(cursor);
			// -1 marks a type row, which has no selection state.
			if (musicId != -1L)
				setViewSelected(view, selected);
		}
		
	}
	
	/**
	 * The view must contain the name and icon ids; a selected item shows the icon and uses the
	 * selected text color, while an unselected one hides the icon but keeps its space.
	 */
	private void setViewSelected(final View view, final boolean selected) {
		final TextView textView = ViewHolder.get(view, R.id.name);
		textView.setTextColor(selected ? mTextColorSelected : mTextColor);

		final ImageView iconView = ViewHolder.get(view, R.id.icon);
		iconView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
	}
	
	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = null;
		final long musicId = QueryHelper.getMediaMediaId(cursor);
		// Rows whose media id is -1 get the separate type layout and are made non-clickable.
		if (musicId == -1L) {
			view = inflater.inflate(R.layout.view_music_item_type, parent, false);
			view.setClickable(false);
		} else {
			view = inflater.inflate(R.layout.view_music_item, parent, false);
		}
		return view;
	}
	
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        View v;
        // A fresh view is inflated for every position and convertView is ignored, so a recycled
        // view built from one of the two layouts is never bound to a row that needs the other.
        v = newView(mContext, mCursor, parent);
        bindView(v, mContext, mCursor);
        return v;
	}
	
}
