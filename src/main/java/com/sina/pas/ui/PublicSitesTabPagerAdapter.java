/*
 * Supplies the two pages of the public sites tab pager. Each getItem call builds a new
 * PublicSitesFragment whose EXTRA_TYPE is latest for position 0 and hot for position 1. As a
 * FragmentStatePagerAdapter, it may drop pages that are out of view and build them again through
 * getItem.
 */
package com.sina.pas.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class PublicSitesTabPagerAdapter extends FragmentStatePagerAdapter {

	/////////////////////////////////////////
	// Fields.
	/////////////////////////////////////////

	private int FOLDER_LATEST = 0;

	/**
	 * Positions of the two tabs, and the page count returned by getCount.
	 */
	private int FOLDER_HOT = 1;

	private int FOLDER_COUNT = 2;

	/////////////////////////////////////////
	// Constructors.
	/////////////////////////////////////////

	public PublicSitesTabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/////////////////////////////////////////
	// Public methods.
	/////////////////////////////////////////
	@Override
	public int getCount() {
		return FOLDER_COUNT;
	}

	@Override
	public Fragment getItem(int position) {
		int type = PublicSitesFragment.EXTRA_TYPE_LASTEST;
		if(!isLatestFocused(position)){
			type = PublicSitesFragment.EXTRA_TYPE_HOT;
		}

		Bundle args = new Bundle();
		// No EXTRA_SHOW_TITLE is set, so the page keeps its title bar hidden.
		args.putInt(PublicSitesFragment.EXTRA_TYPE, type);
		Fragment fragment = new PublicSitesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public boolean isLatestFocused(int position) {
		// Only position 1 is hot, so 0 or any other index counts as latest.
		return position != FOLDER_HOT;
	}

	public int getLatestFolderPos() {
		return FOLDER_LATEST;
	}

	public int getHotFolderPos() {
		return FOLDER_HOT;
	}
}
