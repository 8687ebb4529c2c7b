/*
 * Adapts one album's photos for a grid, drawing each photo with a mark that shows whether it is
 * among the selected photos. getView inflates a cell only when it is not given a recycled view,
 * and bindView fills it. Images load through an ImageLoader that shares the Volley bitmap cache at
 * the photo display size. setAlbum and setSelectedPhotos each replace their data and trigger a
 * redraw.
 */
package com.sina.pas.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sina.pas.common.ImageUtils;
import com.sina.pas.common.ViewHolder;
import com.sina.pas.http.volley.VolleyHelper;
import com.sina.pas.ui.data.ImageLoader;
import com.sina.pas.ui.data.PhotoAlbumEntry;
import com.sina.pas.ui.data.PhotoEntry;
import com.sina.z.R;

import java.util.ArrayList;

public class PhotoGalleryAdapter extends BaseAdapter {
	private Context mContext;
	private PhotoAlbumEntry mAlbum;
	private ArrayList<PhotoEntry> mSelectedPhotos;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public PhotoGalleryAdapter(Context context,
			PhotoAlbumEntry album,
			ArrayList<PhotoEntry> selectedPhotos) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mAlbum = album;
		// The selected list is held by reference; after editing it, the caller needs only
		// notifyDataSetChanged or setSelectedPhotos to refresh the marks.
		mSelectedPhotos = selectedPhotos;
		int size = ImageUtils.getPhotoDisplaySize();
		mImageLoader = new ImageLoader(context,
				VolleyHelper.getInstance().getBitmapCache(), size);
	}

	public void setAlbum(PhotoAlbumEntry album) {
		mAlbum = album;
		notifyDataSetChanged();
	}

	public void setSelectedPhotos(ArrayList<PhotoEntry> selectedPhotos) {
		mSelectedPhotos = selectedPhotos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAlbum == null ? 0 : mAlbum.size();
	}

	@Override
	public PhotoEntry getItem(int position) {
		return mAlbum != null ?
				mAlbum.getPhoto(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = createView(mInflater, parent);
		}
		bindView(view, mContext, position);
		return view;
	}

	private View createView(LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(R.layout.view_photo_gallery_item,
				parent, false);
		return view;
	}

	private void bindView(View view, Context context, int position) {
		PhotoEntry photo = getItem(position);
		if (photo != null) {
			// photo
			ImageView imageView = ViewHolder.get(view, R.id.image);
			mImageLoader.loadImage(imageView, photo.getPath());
			// selected mark
			ImageView imageMarkView = ViewHolder.get(view,
					R.id.image_selected_mark);
			// Both branches set an icon because cells are recycled; setting only the selected icon
			// would leave stale marks on reused cells.
			boolean imageMarked = isPhotoSelected(photo);
			if (imageMarked) {
				imageMarkView.setImageResource(R.drawable.ic_image_selected);
			} else {
				imageMarkView.setImageResource(R.drawable.ic_image_unselected);
			}
		}
	}

	/**
	 * Matches by object identity, not equals: a photo counts as selected only if that exact
	 * PhotoEntry instance is in the list. An equal copy built elsewhere shows as unselected, and
	 * with no list every photo is unselected.
	 */
	private boolean isPhotoSelected(PhotoEntry photo) {
		// find out if the photo exists in selected list
    	int index = -1;
    	if (mSelectedPhotos != null) {
    		for (int j = 0; j < mSelectedPhotos.size(); ++j) {
    			if (photo == mSelectedPhotos.get(j)) {
    				index = j;
    				break;
    			}
    		}
    	}
    	return index >= 0;
	}
}
