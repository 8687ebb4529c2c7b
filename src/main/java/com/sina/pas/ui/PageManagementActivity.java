/*
 * Shows the site's pages in a drag-to-reorder grid and returns the user's changes to the calling
 * activity. A long press puts the adapter and grid into edit mode, and Back leaves edit mode
 * before it closes the screen. Tapping a page or the confirm button returns the adapter's page
 * position list, plus the tapped position when a page was tapped. The result is returned directly
 * when nothing changed, and behind a confirmation dialog when pages were deleted or reordered;
 * declining that dialog returns RESULT_CANCELED.
 */
package com.sina.pas.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sina.pas.common.util.ViewUtils;
import com.sina.pas.ui.data.SiteWorkingData;
import com.sina.z.R;

import java.util.ArrayList;

import org.askerov.dynamicgrid.DynamicGridView;

public class PageManagementActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	/**
	 * Result extra holding the tapped grid position; it is absent when the confirm button was
	 * used.
	 */
	public static String RET_EXTRA_JUMP_TO = "jump_to";
	/**
	 * Result extra holding the adapter's page position list as an ArrayList of Integer.
	 */
	public static String RET_EXTRA_REORDER_LIST = "reorder_list";
	
	private SiteWorkingData mWorkingData;
	private DynamicGridView mGrid;
	private PageManagementDynamicAdapter mAdapter;
	
	@Override
	protected String getPageName() {
		return UIConstants.Page.PAGE_MANAGEMENT;
	}
	
	public static void startForResult(final BaseActivity activity, int requestCode) {
		final Intent intent = new Intent(activity, PageManagementActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_page_management);
		
		View view;
		
		view = findViewById(R.id.btn_confirm);
		view.setOnClickListener(this);
		ViewUtils.attachTouchEffect(view);
		
		mWorkingData = SiteWorkingData.getInstance();
		mAdapter = new PageManagementDynamicAdapter(this, mWorkingData);
		mGrid = (DynamicGridView) findViewById(R.id.dynamic_grid);
		mGrid.setWobbleInEditMode(false);
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemLongClickListener(this);
		mGrid.setOnItemClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// The adapter's cache is cleared before the superclass teardown runs.
		mAdapter.clearCache();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// While dragging is active, Back only turns edit mode off in both the adapter and the
		// grid.
		if (mGrid.isEditMode()) {
			mAdapter.setInEditMode(false);
			mGrid.stopEditMode();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// -1 means no page was tapped, so onConfirm leaves out the jump-to extra.
			onConfirm(-1);
			break;
		}
	}
	
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The adapter is told about edit mode before the grid starts dragging from the pressed
		// position.
		mAdapter.setInEditMode(true);
		mGrid.startEditMode(position);
		return true;
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		onConfirm(position);
	}
	
	private void onConfirm(final int position) {
		final Intent intent = new Intent();
		if (position >= 0)
			intent.putExtra(RET_EXTRA_JUMP_TO, position);
		final ArrayList<Integer> list = mAdapter.getPagePositionList();
		intent.putExtra(RET_EXTRA_REORDER_LIST, list);
		
		final DecisionDialogFragment.OnClickButtonListener listener = new DecisionDialogFragment.OnClickButtonListener() {
			@Override
			public void onClickPositiveButton() {
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			
			@Override
			public void onClickNegativeButton() {
				setResult(Activity.RESULT_CANCELED, null);
				finish();
			}
		};
		
		// A list shorter than the working data's page count means pages were removed; for example,
		// 5 pages reduced to 4 entries triggers the delete confirmation, which is checked before
		// reordering.
		final int initialCount = mWorkingData.getPageCount();
		if (list.size() < initialCount) {	// Page deleted.
			final String title = getString(R.string.site_edit_dialog_title_confirm_delete);
			final String message = getString(R.string.site_edit_dialog_message_confirm_delete);
			DecisionDialogFragment.show(getSupportFragmentManager(), title, message, listener, true);
		} else if (mAdapter.isReordered()) {	// Page reordered.
			final String title = getString(R.string.site_edit_dialog_title_confirm_reorder);
			final String message = getString(R.string.site_edit_dialog_message_confirm_reorder);
			DecisionDialogFragment.show(getSupportFragmentManager(), title, message, listener, true);
		} else {	// No change.
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
}
