/*
 * Adapts a list of photo albums for a list view, showing each album's cover photo, name and photo
 * count. getView inflates a row only when it is not given a recycled view, and sizes the row's
 * cover to a square at the photo display size. bindView then fills the row from getItem. Cover
 * images load through one ImageLoader that shares the Volley bitmap cache and uses that same size.
 * setPhotoAlbums swaps the list and triggers a redraw.
 */
package com.sina.pas.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.pas.common.ImageUtils;
import com.sina.pas.common.ViewHolder;
import com.sina.pas.http.volley.VolleyHelper;
import com.sina.pas.ui.data.ImageLoader;
import com.sina.pas.ui.data.PhotoAlbumEntry;
import com.sina.pas.ui.data.PhotoEntry;
import com.sina.z.R;

import java.util.ArrayList;

public class PhotoAlbumAdapter extends BaseAdapter {
	private final Context mContext;
	private final int mPhotoSize;
	private ArrayList<PhotoAlbumEntry> mPhotoAlbums;
	private ImageLoader mImageLoader;

	/**
	 * The album list is held by reference, so changes the caller makes to it appear after the next
	 * notifyDataSetChanged.
	 */
	public PhotoAlbumAdapter(Context context,
			ArrayList<PhotoAlbumEntry> photoAlbums) {
		mContext = context;
		mPhotoAlbums = photoAlbums;
		mPhotoSize = ImageUtils.getPhotoDisplaySize();
		mImageLoader = new ImageLoader(context,
				VolleyHelper.getInstance().getBitmapCache(), mPhotoSize);
	}

	public void setPhotoAlbums(ArrayList<PhotoAlbumEntry> photoAlbums) {
		mPhotoAlbums = photoAlbums;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPhotoAlbums == null ? 0 : mPhotoAlbums.size();
	}

	@Override
	public PhotoAlbumEntry getItem(int position) {
		// Returns null when there is no list or the position is at or past its end, for example
		// position 3 with three albums; bindView then leaves the row unchanged.
		return mPhotoAlbums != null && position < mPhotoAlbums.size() ?
				mPhotoAlbums.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = createView(mContext, parent);
		}
		bindView(view, mContext, position);
		return view;
	}

	private View createView(Context context, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_photo_album_item, parent, false);
		// set cover photo size
		ImageView coverPhotoView = ViewHolder.get(view, R.id.cover_photo);
		// The cast needs the cover view's parent in the item layout to be a RelativeLayout;
		// setting both sides to mPhotoSize makes covers square.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
				coverPhotoView.getLayoutParams();
		lp.width = mPhotoSize;
		lp.height = mPhotoSize;
		coverPhotoView.setLayoutParams(lp);
		return view;
	}

	private void bindView(View view, Context context, int position) {
		PhotoAlbumEntry album = getItem(position);
		if (album != null) {
			// cover photo
			PhotoEntry photo = album.getCoverPhoto();
			// When an album has no cover photo, the image view is not touched, so a recycled row
			// can keep the previous album's cover.
			if (photo != null) {
				ImageView coverPhotoView = ViewHolder.get(view, R.id.cover_photo);
				mImageLoader.loadImage(coverPhotoView, photo.getPath());
			}
			// album name
			TextView albumNameView = ViewHolder.get(view, R.id.album_name);
			albumNameView.setText(album.getName());
			// photo count
			TextView photoCountView = ViewHolder.get(view, R.id.photo_count);
			String photoCountStr = mContext.getString(
					R.string.image_picker_photo_count, album.size());
			photoCountView.setText(photoCountStr);
		}
	}
}
