/*
 * Supplies a two-page pager with one PersonalSitesFragment per folder: released at position 0 and
 * draft at position 1. The constructor builds both fragments once and puts the folder number in
 * their arguments. getItem returns those same instances, so positions, folder numbers and list
 * indexes all coincide.
 */
package com.sina.pas.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class PersonalSitesTabPagerAdapter extends FragmentPagerAdapter {
	private int FOLDER_UNKNOWN = -1;
	private int FOLDER_RELEASED = 0;
	private int FOLDER_DRAFT = 1;
	private int FOLDER_COUNT = 2;
	private ArrayList<PersonalSitesFragment> mFragments =
		new ArrayList<PersonalSitesFragment>();

	/**
	 * List order matters: released must be added first and draft second, because getItem indexes
	 * the list by the folder numbers 0 and 1.
	 */
	public PersonalSitesTabPagerAdapter(FragmentManager fm) {
		super(fm);
		// create released folder fragment
		Bundle releasedArgs = new Bundle();
		releasedArgs.putInt(PersonalSitesFragment.EXTRA_FOLDER, FOLDER_RELEASED);
		PersonalSitesFragment releasedFragment = new PersonalSitesFragment();
		releasedFragment.setArguments(releasedArgs);
		mFragments.add(releasedFragment);
		// create draft folder fragment
		Bundle draftArgs = new Bundle();
		draftArgs.putInt(PersonalSitesFragment.EXTRA_FOLDER, FOLDER_DRAFT);
		PersonalSitesFragment draftFragment = new PersonalSitesFragment();
		draftFragment.setArguments(draftArgs);
		mFragments.add(draftFragment);
	}

	@Override
	public int getCount() {
		return FOLDER_COUNT;
	}

	@Override
	public PersonalSitesFragment getItem(int position) {
		return isReleasedFolder(position) ? mFragments.get(FOLDER_RELEASED) :
			mFragments.get(FOLDER_DRAFT);
	}

	public int getUnknownFolderPos() {
		return FOLDER_UNKNOWN;
	}

	public int getReleasedFolderPos() {
		return FOLDER_RELEASED;
	}

	public int getDraftFolderPos() {
		return FOLDER_DRAFT;
	}

	/**
	 * Any position other than 1 counts as released, so -1 from getUnknownFolderPos maps to the
	 * released fragment.
	 */
	public boolean isReleasedFolder(int position) {
		return position != FOLDER_DRAFT;
	}
}
