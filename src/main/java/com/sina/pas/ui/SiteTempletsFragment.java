/*
 * Displays one group of template sites as a grid, fed by a cursor loader that QueryHelper builds
 * from the group and tag ids. The caller sets those ids and the select listener through setters,
 * and the ids must be in place before the view is created, because onViewCreated picks the column
 * layout and onCreateLoader builds the query from them. A content observer on the template-sites
 * URI, registered in onCreate and removed in onDestroy, restarts the loader on each change. A
 * handler message can also restart it after a server refresh succeeds. Clicking a cell logs an
 * analytics event and forwards the row id to the listener.
 */
package com.sina.pas.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sina.pas.common.DeviceUtils;
import com.sina.pas.common.SinaLog;
import com.sina.pas.engine.DataManager;
import com.sina.pas.provider.SinaZProvider;
import com.sina.pas.statistics.UMengCustomEvent;
import com.sina.pas.ui.data.QueryHelper;
import com.sina.pas.ui.view.GridViewWithHeaderAndFooter;
import com.sina.z.R;
import com.umeng.analytics.MobclickAgent;

public class SiteTempletsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    /**
     * Receives the row id of a clicked template; set through setOnTempletSelectListener.
     */
    interface OnTempletSelectListener {
        void onTempletSelect(long id);
    }

    private TempletSitesContentObserver mContentObserver;

    private GridViewWithHeaderAndFooter mGrid;

    private View mNoMoreView;

    private SiteTempletAdapter mAdapter;

    private OnTempletSelectListener mOnSelectListener;

    private String mTag;

    /**
     * The what code of the message handed to DataManager.refreshTemplets; the handler reads its
     * arg1 as the refresh result.
     */
    private static final int MESSAGE_REFRESH_TEMPLETS = 0;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after detach is dropped before onTempletsRefreshed can touch
            // the loader manager.
            if (isDetached()) {
                SinaLog.w("Fragment has been detached.");
                return;
            }

            switch (msg.what) {
                case MESSAGE_REFRESH_TEMPLETS:
                    onTempletsRefreshed(msg.arg1);
                    break;
            }
        }
    };

    /**
     * The -1 defaults stand until the setters run; these plain fields are not saved, so a fragment
     * recreated by the system starts again from -1.
     */
    private long mTagGroupId = -1;

    private long mTagId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentObserver = new TempletSitesContentObserver();
        // With notifyForDescendants false, only notifications for this exact URI reach the
        // observer, not those for a URI with an id appended.
        getActivity().getContentResolver().registerContentObserver(SinaZProvider.TEMPLET_SITES_CONTENT_URI, false,
                mContentObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_site_templets, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNoMoreView = view.findViewById(R.id.no_more_message);
        mGrid = (GridViewWithHeaderAndFooter) view.findViewById(R.id.grid);
        Context context = getActivity();
        mAdapter = new SiteTempletAdapter(context);
        // Group id 210 switches to two columns and multi-page frames in the adapter; any other id
        // keeps the layout's column count.
        if (mTagGroupId == 210L) {
            mGrid.setNumColumns(2);
            mAdapter.setShowMultiPagesFrame(true);
        }

        // Fixed end-of-list footer, 91 dip tall, with centered grey text, added to the grid before
        // its adapter is set.
        TextView footerView = new TextView(getActivity());
        int footerViewHeight = DeviceUtils.dip2pix(91);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerViewHeight));
        footerView.setText("已到最底部");
        footerView.setTextColor(0xFF888888);
        footerView.setGravity(Gravity.CENTER_HORIZONTAL);
        mGrid.addFooterView(footerView);

        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean fromServer = false;
        if (fromServer && mTagId >= 0) {
            Message msg = mHandler.obtainMessage(MESSAGE_REFRESH_TEMPLETS);
            DataManager.getInstance().refreshTemplets(mTagGroupId, mTagId, mTag, msg);
        }
        // Loader id 0 is the only loader here; the refresh and observer paths restart this same
        // id.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroy() {
        // Balances the registration in onCreate, so the observer stops restarting the loader once
        // the fragment is destroyed.
        getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
        super.onDestroy();
    }

    public void setTagGroupId(long tagGroupId) {
        mTagGroupId = tagGroupId;
    }

    public void setTagId(long tagId) {
        mTagId = tagId;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return QueryHelper.getTempletSitesLoader(getActivity(), mTagGroupId, mTagId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor and one with zero rows both count as empty: the end message shows and the
        // grid hides, but the cursor is still handed to the adapter.
        boolean isEmpty = (data == null || data.getCount() == 0);
        mNoMoreView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mGrid.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SinaLog.d("select templet: %d", id);
        if (mTagGroupId == 210L) {
            MobclickAgent.onEvent(getActivity(), UMengCustomEvent.START_MULTIPAGE);
        } else {
            MobclickAgent.onEvent(getActivity(), UMengCustomEvent.START_SINGLEPAGE);
        }
        // An id of -1 is not forwarded and is logged with the same message as a missing listener;
        // the analytics event above is sent in either case.
        if (mOnSelectListener != null && id != -1) {
            mOnSelectListener.onTempletSelect(id);
        } else {
            SinaLog.e("onTempletSelect listener is null");
        }
    }

    public void setOnTempletSelectListener(OnTempletSelectListener listener) {
        mOnSelectListener = listener;
    }

    public void onTempletsRefreshed(int result) {
        // Only success reloads. Any other result keeps the current data.
        if (result == DataManager.OPERATION_SUCCEEDED) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    class TempletSitesContentObserver extends ContentObserver {

        public TempletSitesContentObserver() {
            // Passing a Handler built in onCreate makes onChange run on the main thread, where
            // restarting the loader happens.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Changes that arrive while the fragment is not added are not turned into a loader
            // restart.
            if (isAdded()) {
                getLoaderManager().restartLoader(0, null, SiteTempletsFragment.this);
            }
        }
    }
}
