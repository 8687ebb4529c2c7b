/*
 * Holds an image's integer id and file path, both fixed at construction.
 */
package com.sina.pas.ui.data;

/**
 * One photo of the MediaStore: its id and file path.
 */
public class PhotoEntry {
	private final int mId;
	private final String mPath;

	public PhotoEntry(int id, String path) {
		mId = id;
		mPath = path;
	}

	public int getId() {
		return mId;
	}

	public String getPath() {
		return mPath;
	}
}
