/*
 * Binds a cursor of public sites to grid cells that show each site's name and a network
 * screenshot. Sticky section headers come from two parallel lists: label names and per-label item
 * counts. While a load-finished listener is set, the adapter tracks which site screenshots are
 * still loading and which have loaded, keyed by a site id kept as each image view's tag. bindView
 * registers screenshots through addImageForLoad, and each image view's load callback reaches
 * onLoadFinished, which notifies the listener when nothing is pending.
 */
package com.sina.pas.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sina.pas.SinaZApplication;
import com.sina.pas.common.ViewHolder;
import com.sina.pas.http.ApiHelper;
import com.sina.pas.http.volley.VolleyHelper;
import com.sina.pas.ui.data.QueryHelper;
import com.sina.pas.ui.view.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.sina.z.R;

import java.util.HashSet;
import java.util.List;

public class PublicSiteAdapter extends CursorAdapter implements 
	NetworkImageView.OnLoadFinishedListener ,StickyGridHeadersBaseAdapter {
	private ImageLoader mImageLoader;
	private HashSet<Long> mImageLoadingSet;
	private HashSet<Long> mImageLoadedSet;
	private OnImageLoadFinishedListener mListener;
	private List<String> publicSitesLablesNames;
	private List<Integer> publicSitesLablesCounts;
	TextView headerText;

	/**
	 * Starts with a null cursor, so there are no items until one is given. The two label lists are
	 * read by the same index and need equal lengths.
	 */
	public PublicSiteAdapter(Context context,List<String> publicSitesLablesNames,List<Integer> publicSitesLablesCounts) {
		super(context, null, false);
		this.publicSitesLablesNames = publicSitesLablesNames;
		this.publicSitesLablesCounts = publicSitesLablesCounts;
		mImageLoader = VolleyHelper.getInstance().getImageLoader();
	}

	/**
	 * A listener creates the two tracking sets, and null clears and drops them. Every tracking
	 * method checks mListener first, so the sets are only used while a listener is set.
	 */
	public void setOnImageLoadFinishedListener(OnImageLoadFinishedListener listener) {
		if (listener != null) {
			if (mImageLoadingSet == null) {
				mImageLoadingSet = new HashSet<Long>();
			}
			if (mImageLoadedSet == null) {
				mImageLoadedSet = new HashSet<Long>();
			}
		} else {
			if (mImageLoadingSet != null) {
				mImageLoadingSet.clear();
				mImageLoadingSet = null;
			}
			if (mImageLoadedSet != null) {
				mImageLoadedSet.clear();
				mImageLoadedSet = null;
			}
		}
		mListener = listener;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_public_site_item, parent, false);
		NetworkImageView screenShotView = ViewHolder.get(view, R.id.screenshot);
		screenShotView.setOnLoadFinishedListener(this);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// set site name
		TextView nameView = ViewHolder.get(view, R.id.name);
		String name = QueryHelper.getPublicSiteName(cursor);
		if (!TextUtils.isEmpty(name)) {
			nameView.setText(name);
		} else {
			nameView.setText(R.string.public_site_name_unknown);
		}
		// set screenshot
		NetworkImageView screenShotView = ViewHolder.get(view, R.id.screenshot);
		screenShotView.setDefaultImageResId(R.drawable.default_image);
		long siteId = QueryHelper.getPublicSiteSiteId(cursor);
		String url = ApiHelper.getSiteSnapshotApiAddress(siteId);
		screenShotView.setImageUrl(url, mImageLoader);
		addImageForLoad(screenShotView, siteId);
	}

	/**
	 * The tag records which site a recycled view last showed. If it is the same site, nothing
	 * changes. Otherwise the old site leaves the loading set, and the new site joins it unless it
	 * has already loaded once; scrolling back to a site that has loaded adds nothing.
	 */
	private void addImageForLoad(NetworkImageView screenShotView, long siteId) {
		if (mListener != null) {
			Object tag = screenShotView.getTag();
			if (tag != null && tag instanceof Long) {
				Long id = (Long) tag;
				if (Long.valueOf(siteId).equals(id)) {
					// just re-set the same
					return;
				} else {
					mImageLoadingSet.remove(id);
				}
			}
			// set tag as site id
			screenShotView.setTag(Long.valueOf(siteId));
			// check if already loaded
			if (!mImageLoadedSet.contains(siteId)) {
				mImageLoadingSet.add(siteId);
			}
		}
	}

	@Override
	public void onLoadFinished(ImageView view) {
		if (mListener != null) {
			NetworkImageView screenShotView = (NetworkImageView) view;
			Object tag = screenShotView.getTag();
			// A view whose site was pending moves that site to the loaded set. The listener fires
			// on any finished load while nothing is pending, so it can fire more than once,
			// including for repeat loads of sites that have already loaded.
			if (tag != null && Long.class.isInstance(tag)) {
				long siteId = (Long) tag;
				if (mImageLoadingSet.remove(siteId)) {
					mImageLoadedSet.add(siteId);
				}
				// check if all loaded
				if (mImageLoadingSet.isEmpty()) {
					mListener.onItemsImageLoadFinished();
				}
			}
		}
	}

	@Override
	public int getCountForHeader(int header) {
		// Returns the count at the header's index, or 0 when the index is outside the names list.
		if (publicSitesLablesNames.size() > 0) {
			for (int i = 0; i < publicSitesLablesNames.size(); i++) {
				if (header == i) {
					return publicSitesLablesCounts.get(i);
				}
			}
		}
		return 0;
	}

	@Override
	public int getNumHeaders() {
		return publicSitesLablesNames.size();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Inflates a new header layout on every call; the text is the label at the same index and
		// stays blank when the position has no label.
		View view = View.inflate(SinaZApplication.getAppContext(), R.layout.view_gridheader_item, null);
		TextView headerText = (TextView) view.findViewById(R.id.text);
		for (int i = 0; i < publicSitesLablesNames.size(); i++) {
			if (position == i) {
				headerText.setText(publicSitesLablesNames.get(i));
			}
		}
		return view;
	}

	// Interface for callback
	public interface OnImageLoadFinishedListener {
		public void onItemsImageLoadFinished();
	}
}
