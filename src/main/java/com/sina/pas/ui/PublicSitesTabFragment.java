/*
 * Hosts the public sites pager with two tabs, latest and hot, each with a header name and an
 * indicator. Tapping a header moves the pager to that tab's position as given by
 * PublicSitesTabPagerAdapter. Each page change calls onPageSelected, which colors the names and
 * shows one indicator. onViewCreated resets the cached position and calls onPageSelected(0)
 * itself, so the latest tab is highlighted at start and again whenever the view is recreated.
 */
package com.sina.pas.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.z.R;

public class PublicSitesTabFragment extends BaseFragment implements OnPageChangeListener, OnClickListener {

	/////////////////////////////////////////
	// Fields.
	/////////////////////////////////////////

	private TextView mLatestFolderName;

	private View mLatestFolderIndicator;

	private TextView mHotFolderName;

	private View mHotFolderIndicator;

	private ViewPager mViewPager;

	private PublicSitesTabPagerAdapter mPagerAdapter;

	private int mTextColor;

	private int mTextColorSelected;

	/**
	 * -1 means no tab is highlighted yet; onPageSelected skips the redraw when the position equals
	 * this value.
	 */
	private int mCurrentPagePosition = -1;

	/////////////////////////////////////////
	// Public methods.
	/////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = getResources();
		// Both colors are read once and reused for every highlight change.
		mTextColor = res.getColor(R.color.main_text_color);
		mTextColorSelected = res.getColor(R.color.main_text_color_selected);
		// Made once with the child fragment manager, so the page fragments belong to this
		// fragment; the same adapter is set on the new pager each time the view is created.
		mPagerAdapter = new PublicSitesTabPagerAdapter(getChildFragmentManager());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_public_sites_tab, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.latest_folder).setOnClickListener(this);
		mLatestFolderIndicator = view.findViewById(R.id.latest_folder_indicator);
		mLatestFolderName = (TextView) view.findViewById(R.id.latest_folder_name);
		view.findViewById(R.id.hot_folder).setOnClickListener(this);
		mHotFolderIndicator = view.findViewById(R.id.hot_folder_indicator);
		mHotFolderName = (TextView) view.findViewById(R.id.hot_folder_name);
		mViewPager = (ViewPager) view.findViewById(R.id.public_viewpager);
		// The listener is set before the adapter, and the first highlight is drawn by the direct
		// call to onPageSelected(0) below.
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(mPagerAdapter);
		mCurrentPagePosition = -1;
		onPageSelected(0);

	}

	@Override
	protected String getPageName() {
		return UIConstants.Page.PUBLIC_SITES;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.latest_folder:
			mViewPager.setCurrentItem(mPagerAdapter.getLatestFolderPos());
			break;

		case R.id.hot_folder:
			mViewPager.setCurrentItem(mPagerAdapter.getHotFolderPos());
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		if (mCurrentPagePosition != position) {
			// The adapter decides which tab a position belongs to; any position other than the hot
			// one counts as latest.
			boolean isLatestFocused = mPagerAdapter.isLatestFocused(position);
			updateIndicatorHighlight(isLatestFocused);
			mCurrentPagePosition = position;
		}
	}

	/////////////////////////////////////////
	// Internal methods.
	/////////////////////////////////////////

	private void updateIndicatorHighlight(boolean isLatestFocused) {

		// The selected tab gets the selected color and a visible indicator; the other tab's
		// indicator is made INVISIBLE, so it keeps its space and the headers do not shift.
		if (isLatestFocused) {
			mLatestFolderName.setTextColor(mTextColorSelected);
			mLatestFolderIndicator.setVisibility(View.VISIBLE);
			mHotFolderName.setTextColor(mTextColor);
			mHotFolderIndicator.setVisibility(View.INVISIBLE);
		} else {
			mLatestFolderName.setTextColor(mTextColor);
			mLatestFolderIndicator.setVisibility(View.INVISIBLE);
			mHotFolderName.setTextColor(mTextColorSelected);
			mHotFolderIndicator.setVisibility(View.VISIBLE);
		}
	}

}
