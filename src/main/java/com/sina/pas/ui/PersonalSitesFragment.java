/*
 * Shows one folder of the user's sites, released or draft as chosen by the fragment argument, in a
 * grid fed by a cursor loader. A content observer on the user sites URI restarts the loader, and
 * onResume restarts it again, so the grid follows provider changes. Tapping an item opens the
 * adapter's per-item menu. The menu callbacks either start another activity directly or hand a
 * site id and a Handler message to DataManager. DataManager's reply comes back through mHandler,
 * which closes the waiting dialog shown before the request. Before share and publish, the hosting
 * activity may be asked for a screenshot.
 */
package com.sina.pas.ui;

import android.content.ContentUris;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sina.pas.common.DeviceUtils;
import com.sina.pas.common.SinaLog;
import com.sina.pas.common.ToastHelper;
import com.sina.pas.engine.DataManager;
import com.sina.pas.http.ApiHelper;
import com.sina.pas.provider.SinaZProvider;
import com.sina.pas.ui.data.QueryHelper;
import com.sina.pas.ui.data.SiteWorkingData;
import com.sina.pas.ui.view.GridViewWithHeaderAndFooter;
import com.sina.pas.ui.view.ScrollableHelper;
import com.sina.z.R;

public class PersonalSitesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        PersonalSiteAdapter.OnItemMenuClickedListener, AdapterView.OnItemClickListener,
        ScrollableHelper.ScrollableContainer

{
    /**
     * Argument key read in onCreate; a missing bundle, or any value other than EXTRA_FOLDER_DRAFT,
     * leaves the fragment on the released folder.
     */
    public static final String EXTRA_FOLDER = "extra_folder";
    public static final int EXTRA_FOLDER_RELEASED = 0;
    public static final int EXTRA_FOLDER_DRAFT = 1;

    /**
     * Message codes dispatched by mHandler; DataManager receives a message obtained with one of
     * these and sends it back when its work ends.
     */
    private static final int MSG_SITE_ASSEMBLE = 0;
    private static final int MSG_SITE_MOVED_TO_DRAFT = 2;
    private static final int MSG_SITE_DELETED = 3;

    private GridViewWithHeaderAndFooter mGrid;
    private View mNoMoreMessageView;
    private PersonalSiteAdapter mAdapter;
    private UserSitesContentObserver mContentObserver;
    private DataManager mDataManager;
    /**
     * Built without an explicit Looper, so it binds to the thread that constructs the fragment and
     * DataManager replies are handled there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SITE_ASSEMBLE:
                    // Assemble replies carry a code string in obj, while delete and move-to-draft
                    // replies carry an int result in arg1.
                    onSiteAssembled((String)msg.obj);
                    break;
                case MSG_SITE_DELETED:
                    onSiteDeleted(msg.arg1);
                    break;
                case MSG_SITE_MOVED_TO_DRAFT:
                    onSiteMovedToDraft(msg.arg1);
                default:
                    break;
            }
        }

    };
    private OnCapScreenShotListener mOnCapScreenShotListener = null;
    /**
     * Defaults to the released folder; it decides both the loader query and the adapter mode, and
     * is fixed once onCreate has run.
     */
    private boolean mIsReleasedFolder = true;
    /**
     * Kept because the assemble reply carries only the code, and onSiteAssembled still needs the
     * site id to open the browser page.
     */
    private long mLastSelectedSiteId = -1;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            int folder = bundle.getInt(EXTRA_FOLDER, EXTRA_FOLDER_RELEASED);
            if (folder == EXTRA_FOLDER_DRAFT) {
                mIsReleasedFolder = false;
            }
        }

        // Registered for the fragment's whole life and removed in onDestroy; notifyForDescendants
        // is false, so only changes reported on the exact user sites URI fire it.
        mContentObserver = new UserSitesContentObserver();

        getActivity().getContentResolver().registerContentObserver(
                SinaZProvider.USER_SITES_CONTENT_URI, false, mContentObserver);

        mDataManager = DataManager.getInstance();

        SiteWorkingData.getInstance();
        // Built before any view exists so onViewCreated can attach it to the grid and the loader
        // callbacks can hand it cursors.
        mAdapter = new PersonalSiteAdapter(getActivity(),
                SiteWorkingData.getInstance(), mIsReleasedFolder);
        mAdapter.setOnItemMenuClickedListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_personal_sites, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof OnCapScreenShotListener) {
            mOnCapScreenShotListener = (OnCapScreenShotListener) activity;
        }

        Resources res = getResources();
        int indicatorHeight = res.getDimensionPixelSize(
                R.dimen.main_personal_folder_indicator_height);
        int gridViewSpacing = res.getDimensionPixelSize(
                R.dimen.main_personal_sites_gridview_spacing);

        // A freshly built View has no layout params, so its height is set only after addHeaderView
        // has attached it. The header reserves the indicator height minus one grid spacing; for
        // example, an indicator of 48px with a spacing of 8px gives 40px.
        View view = new View(getActivity());
        mGrid = (GridViewWithHeaderAndFooter)v.findViewById(R.id.grid);
        mGrid.setOnItemClickListener(this);
        mGrid.addHeaderView(view);
        view.getLayoutParams().height = indicatorHeight - gridViewSpacing;

        TextView footerView = new TextView(getActivity());
        // Fixed 96dp footer with a gray, horizontally centred end-of-list label, always shown
        // after the last row.
        int footerViewHeight = DeviceUtils.dip2pix(96);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerViewHeight));
        footerView.setText("已到最底部");
        footerView.setTextColor(Color.GRAY);
        footerView.setGravity(Gravity.CENTER_HORIZONTAL);
        mGrid.addFooterView(footerView);

        mGrid.setAdapter(mAdapter);

        mNoMoreMessageView = v.findViewById(R.id.no_more_message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the adapter as visible again, then restarts loader 0 so the grid reloads even if
        // no change notification arrived while paused.
        mAdapter.setFragmentPaused(false);
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdapter.setFragmentPaused(true);
    }

    @Override
    public void onDestroy() {
        getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager loaderManager = getLoaderManager();
        // Loader id 0 is the only loader here. onResume and the observer restart this same id,
        // which drops the old query and calls onCreateLoader again.
        loaderManager.initLoader(0, null, this);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The query depends only on mIsReleasedFolder, so every restart reloads the same folder.
        return QueryHelper.getUserSitesLoader(getActivity(), mIsReleasedFolder);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or empty cursor shows the empty-folder message and a non-empty one hides it;
        // either way the cursor is then swapped into the adapter.
        if (data == null || data.getCount() == 0) {
            mNoMoreMessageView.setVisibility(View.VISIBLE);
        } else {
            mNoMoreMessageView.setVisibility(View.GONE);
        }
        mAdapter.swapCursor(data);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // On reset the adapter drops its cursor and the empty message is shown, matching the empty
        // case of onLoadFinished.
        mNoMoreMessageView.setVisibility(View.VISIBLE);
        mAdapter.swapCursor(null);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap opens the adapter's item menu rather than the site itself; the menu choices come
        // back through the OnItem...MenuClicked callbacks below.
        mAdapter.openItemMenu(view, id);
    }

    /**
     * id is the provider row id, later used to build the edit URI; siteId is the id passed to
     * DataManager and the publish and browser screens.
     */
    public void OnItemPreviewMenuClicked(long id, long siteId) {
        openSite(id, siteId);
    }

    /**
     * A negative siteId is ignored. Draft sites go straight to the editor. Released sites are
     * assembled by DataManager behind a waiting dialog, and the reply opens the browser page in
     * onSiteAssembled.
     */
    private void openSite(long id, long siteId) {
        if (siteId < 0) {
            return;
        }
        mLastSelectedSiteId = siteId;

        if (!mIsReleasedFolder) {
            OnItemEditMenuClicked(id, siteId, mIsReleasedFolder);
            return;
        }

        boolean escape = true;
        if (!escape) {
            String address = ApiHelper.getSiteAddressBySiteId(siteId);
            SinaZBrowserExhibitionActivity.start(getActivity(), address, siteId, true, mIsReleasedFolder);
        } else {
            // The waiting dialog stays up until mHandler gets MSG_SITE_ASSEMBLE and
            // onSiteAssembled closes it.
            WaitingDialogFragment.show(getChildFragmentManager());
            Message msg = mHandler.obtainMessage(MSG_SITE_ASSEMBLE);
            mDataManager.assembleSite(siteId, msg);
        }
    }

    public void OnItemShareMenuClicked(long id, long siteId) {
        // Asks the host for a screenshot first, then opens the publish screen with true; publish
        // below passes false.
        capScreenShot();

        SinaLog.d("Share item: %d", siteId);
        try {
            SitePublishActivity.start(getActivity(), siteId, true);
        } catch (NumberFormatException e) {
            SinaLog.w("Invalid site id: %d", siteId);
        }
    }

    public void OnItemPublishMenuClicked(long id, long siteId) {
        capScreenShot();

        SinaLog.d("Publish item: %d", siteId);
        try {
            SitePublishActivity.start(getActivity(), siteId, false);
        } catch (NumberFormatException e) {
            SinaLog.w("Invalid site id: %d", siteId);
        }
    }

    public void OnItemEditMenuClicked(long id, long siteId, boolean isReleasedFolder) {
        SinaLog.d("Edit item: %d", siteId);
        // The edit URI is the user sites URI with the row id appended; for example, id 12 gives
        // the user sites URI followed by /12.
        Uri uri = ContentUris.withAppendedId(SinaZProvider.USER_SITES_CONTENT_URI, id);
        SiteEditActivity.start(getActivity(), uri, isReleasedFolder);
    }

    public void OnItemDeleteMenuClicked(long id, final long siteId) {
        SinaLog.d("Delete item: %d", siteId);

        // Nothing is deleted until the user confirms; the negative button does nothing.
        DecisionDialogFragment.OnClickButtonListener listener = new DecisionDialogFragment.OnClickButtonListener() {

            public void onClickPositiveButton() {
                WaitingDialogFragment.show(getChildFragmentManager());
                Message msg = mHandler.obtainMessage(MSG_SITE_DELETED);
                // The reply comes back as MSG_SITE_DELETED with the result in arg1, and
                // onSiteDeleted closes the dialog.
                mDataManager.deleteSite(siteId, msg);
            }

            public void onClickNegativeButton() {
            }
        };

        String title = getString(R.string.main_personal_dialog_title_delete_site);
        String message = getString(R.string.main_personal_dialog_msg_delete_site);
        DecisionDialogFragment.show(getChildFragmentManager(), title, message, listener, true);
    }

    @Override
    public void OnItemMoveToDraftMenuClicked(long id, long siteId) {
        SinaLog.d("Move item to draft: %d", siteId);
        // Unlike delete, moving a site to draft asks for no confirmation.
        WaitingDialogFragment.show(getChildFragmentManager());
        Message msg = mHandler.obtainMessage(MSG_SITE_MOVED_TO_DRAFT);
        mDataManager.draftSite(siteId, msg);
    }

    private void onSiteAssembled(String code) {
        // The dialog is closed first in every case. An empty or null code stops here; otherwise
        // the code is turned into an address and opened with the site id saved by openSite.
        WaitingDialogFragment.close();
        if (!TextUtils.isEmpty(code)) {
            SinaLog.d("Site code: %s", code);
            String address = ApiHelper.getSiteAddressByAssembleCode(code);
            SinaZBrowserExhibitionActivity.start(getActivity(), address, mLastSelectedSiteId, true, mIsReleasedFolder);
        }
    }

    private void onSiteDeleted(int result) {
        WaitingDialogFragment.close();
        // Any result other than OPERATION_SUCCEEDED shows the failure toast.
        if (result == DataManager.OPERATION_SUCCEEDED) {
            ToastHelper.showToast(R.string.toast_msg_delete_succeeded);
        } else {
            ToastHelper.showToast(R.string.toast_msg_delete_failed);
        }
    }

    private void onSiteMovedToDraft(int result) {
        WaitingDialogFragment.close();
        if (result == DataManager.OPERATION_SUCCEEDED) {
            ToastHelper.showToast(R.string.toast_msg_operation_succeeded);
        } else {
            ToastHelper.showToast(R.string.toast_msg_operation_failed);
        }
    }

    /**
     * Restarts the same loader on each change of the user sites URI. Its Handler is created while
     * onCreate runs, so onChange is delivered on that thread.
     */
    class UserSitesContentObserver extends ContentObserver {

        public UserSitesContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            getLoaderManager().restartLoader(0, null, PersonalSitesFragment.this);
        }

    }
    /**
     * Implemented by the host activity to capture a screenshot; share and publish call it before
     * starting the publish screen.
     */
    public interface OnCapScreenShotListener {
        void OnCapScreenShot();
    }

    /**
     * Gives the tab fragment's scroll helper this page's grid; it is null until onViewCreated has
     * run.
     */
    public View getScrollableView() {
        return mGrid;
    }

    private void capScreenShot() {
        // Does nothing when the host activity does not implement OnCapScreenShotListener.
        if (mOnCapScreenShotListener != null) {
            mOnCapScreenShotListener.OnCapScreenShot();
        }
    }

}
