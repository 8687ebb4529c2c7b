/*
 * Shows the photo albums in a list and reports the tapped position to a registered listener. The
 * album list can be given before or after the fragment is created. setAlbumList always stores it,
 * and it forwards the list to the adapter only once onCreate has built one. onCreate builds that
 * adapter from the stored list.
 */
package com.sina.pas.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sina.pas.ui.data.PhotoAlbumEntry;
import com.sina.z.R;

import java.util.ArrayList;

public class PhotoAlbumsFragment extends BaseFragment
		implements AdapterView.OnItemClickListener {
	private PhotoAlbumAdapter mListAdapter;
	private OnAlbumSelectedListener mOnSelectedListener;
	private ArrayList<PhotoAlbumEntry> mPhotoAlbums = null;
	private ListView mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListAdapter = new PhotoAlbumAdapter(getActivity(), mPhotoAlbums);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_photo_albums,
				container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mList = (ListView) view.findViewById(R.id.list);
		// Attaches the adapter made in onCreate; the fragment lifecycle runs onCreate before the
		// view is created, so the adapter exists here.
		mList.setAdapter(mListAdapter);
		mList.setOnItemClickListener(this);
	}

	public void setOnAlbumSelectedListener(OnAlbumSelectedListener listener) {
		mOnSelectedListener = listener;
	}

	public void setAlbumList(ArrayList<PhotoAlbumEntry> list) {
		mPhotoAlbums = list;
		if (mListAdapter != null) {
			mListAdapter.setPhotoAlbums(list);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		if (mOnSelectedListener != null) {
			// Only the position is reported, so the listener must map it back to the album list it
			// passed to setAlbumList.
			mOnSelectedListener.OnAlbumSelected(position);
		}
	}

	// Interface for callback
	public interface OnAlbumSelectedListener {
		public void OnAlbumSelected(int position);
	}

}
