/*
 * Shows one album's photos in a grid and passes the tapped photo to a registered listener. The
 * album and the selection can be set before the fragment is created; they are then stored and used
 * by the adapter built in onCreate. If they are set later, they also go straight to that adapter.
 */
package com.sina.pas.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sina.pas.ui.data.PhotoAlbumEntry;
import com.sina.pas.ui.data.PhotoEntry;
import com.sina.z.R;

import java.util.ArrayList;

public class PhotoGalleryFragment extends BaseFragment
		implements AdapterView.OnItemClickListener {
	private PhotoGalleryAdapter mAdapter;
	private OnPhotoSelectedListener mOnSelectedListener;
	private ArrayList<PhotoEntry> mSelectedPhotos;
	private PhotoAlbumEntry mAlbum;
	private GridView mGrid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new PhotoGalleryAdapter(getActivity(),
				mAlbum, mSelectedPhotos);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_photo_gallery,
				container, false);
		return view;
	}

	public void setOnPhotoSelectedListener(OnPhotoSelectedListener listener) {
		mOnSelectedListener = listener;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mGrid = (GridView) view.findViewById(R.id.grid);
		// Attaches the adapter made in onCreate, which the fragment lifecycle runs before this
		// method.
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(this);
	}

	public void setAlbum(PhotoAlbumEntry album) {
		mAlbum = album;
		// update adapter
		if (mAdapter != null) {
			mAdapter.setAlbum(album);
		}
	}

	public void setSelectedPhotos(ArrayList<PhotoEntry> selectedPhotos) {
		mSelectedPhotos = selectedPhotos;
		// update adapter
		if (mAdapter != null) {
			mAdapter.setSelectedPhotos(selectedPhotos);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		if (mOnSelectedListener != null) {
			// The photo comes from the adapter at the tapped position, so it belongs to the album
			// last passed to setAlbum. The listener decides what selecting means and can call
			// setSelectedPhotos to refresh the marks.
			PhotoEntry photo = mAdapter.getItem(position);
			mOnSelectedListener.OnPhotoSelected(photo);
		}
	}

	// Interface for callback
	public interface OnPhotoSelectedListener {
		public void OnPhotoSelected(PhotoEntry photo);
	}
}
