/*
 * Holds one photo album: a fixed id, name and cover photo, plus an ordered list of photos that
 * callers fill through addPhoto after construction.
 */
package com.sina.pas.ui.data;

import java.util.ArrayList;

public class PhotoAlbumEntry {
	private final int mId;
	private final String mName;
	private final PhotoEntry mCoverPhoto;
	private final ArrayList<PhotoEntry> mPhotoList;

	public PhotoAlbumEntry(int id, String name, PhotoEntry coverPhoto) {
		mId = id;
		mName = name;
		mCoverPhoto = coverPhoto;
		mPhotoList = new ArrayList<PhotoEntry>();
	}

	/**
	 * Duplicates are kept, and the cover photo is not added to the list automatically.
	 */
	public void addPhoto(PhotoEntry photo) {
		mPhotoList.add(photo);
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public PhotoEntry getCoverPhoto() {
		return mCoverPhoto;
	}

	public int size() {
		return mPhotoList == null ? 0 : mPhotoList.size();
	}

	public PhotoEntry getPhoto(int position) {
		// Out-of-range positions return null instead of throwing; with three photos, position 3 or
		// -1 gives null.
		if (mPhotoList != null && position >= 0 && position < mPhotoList.size()) {
			return mPhotoList.get(position);
		}
		return null;
	}
}
