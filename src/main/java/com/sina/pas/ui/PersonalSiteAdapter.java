/*
 * Lists the user's sites from a database cursor, with one of two row layouts chosen by whether
 * this is the released folder or the draft folder. newView inflates a row and attaches a single
 * ViewTag to the row and to each of its menu buttons. bindView fills that tag with the current
 * row's ids read through QueryHelper, so onClick can read the ids from whichever view was tapped.
 * Which rows have their menu open is kept in mMenuOpenedItemIds by item id and reapplied on each
 * bind. Menu clicks log an analytics event through MobclickAgent, close the menu and forward the
 * ids to OnItemMenuClickedListener.
 */
package com.sina.pas.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sina.pas.SinaZApplication;
import com.sina.pas.common.ViewHolder;
import com.sina.pas.common.util.ViewUtils;
import com.sina.pas.http.ApiHelper;
import com.sina.pas.http.volley.VolleyHelper;
import com.sina.pas.statistics.UMengCustomEvent;
import com.sina.pas.ui.data.QueryHelper;
import com.sina.pas.ui.data.SiteWorkingData;
import com.sina.z.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;

public class PersonalSiteAdapter extends CursorAdapter implements View.OnClickListener {
    private final SiteWorkingData mWorkingData;

    /**
     * Never changed in this class, so it stays true and openItemMenu always takes the
     * clear-and-refresh branch.
     */
    private boolean mOneMenuAllowedOnly = true;
    /**
     * Item ids of rows whose menu is open, kept by id rather than by view because row views are
     * recycled between cursor positions.
     */
    private HashSet<Long> mMenuOpenedItemIds = new HashSet<Long>();

    private OnItemMenuClickedListener mOnItemMenuClickedListener;

    /**
     * Selects the row layout and the analytics events, and is passed to listeners as the editCopy
     * flag.
     */
    private boolean mIsReleasedFolder = true;

    /**
     * While this is true, bindView does nothing, so recycled rows keep their previous content.
     */
    private boolean mFragmentPaused = false;
    private ImageLoader mImageLoader = VolleyHelper.getInstance().getImageLoader();

    public PersonalSiteAdapter(Context context, SiteWorkingData workingData, boolean isReleasedFolder) {
        // Starts with a null cursor and auto-requery off, so no rows appear until a cursor is
        // supplied.
        super(context, null, false);
        mWorkingData = workingData;
        mIsReleasedFolder = isReleasedFolder;
    }

    public void setOnItemMenuClickedListener(OnItemMenuClickedListener listener) {
        mOnItemMenuClickedListener = listener;
    }

    public void setFragmentPaused(boolean paused) {
        mFragmentPaused = paused;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (!mFragmentPaused) {
            ViewTag tag = (ViewTag)ViewHolder.getTag(view);
            // Every view built by newView carries a ViewTag, so a missing tag means the view did
            // not come from newView.
            if (tag == null) {
                throw new RuntimeException("Tag should NOT be NULL");
            }
            View menuWrapper = ViewHolder.get(tag.mItemView, R.id.menu_wrapper);
            // The ids are rewritten on every bind, so menu clicks report the row currently shown
            // rather than the row present at inflation.
            tag.mItemId = QueryHelper.getUserSiteId(cursor);

            // Menu visibility is always reset from the set, because a recycled view may still show
            // the menu opened for another row.
            if (mMenuOpenedItemIds.contains(tag.mItemId)) {
                menuWrapper.setVisibility(View.VISIBLE);
            } else {
                menuWrapper.setVisibility(View.GONE);
            }

            NetworkImageView imageView = ViewHolder.get(view, R.id.screenshot);
            imageView.setDefaultImageResId(R.drawable.default_image);

            tag.mItemSiteId = QueryHelper.getUserSiteSiteId(cursor);

            String url = ApiHelper.getSiteSnapshotApiAddress(tag.mItemSiteId);

            // Only the first bind after a save of this site uses the three-argument setImageUrl,
            // since the saved-id marker is cleared right afterwards.
            if (tag.mItemSiteId == mWorkingData.getLastSavedSiteId()) {
                imageView.setImageUrl(url, mImageLoader, true);
                mWorkingData.clearLastSavedSiteId();
            } else {
                imageView.setImageUrl(url, mImageLoader);
            }

            TextView nameView = ViewHolder.get(view, R.id.name);
            String name = QueryHelper.getUserSiteName(cursor);
            // Null or empty names fall back to a placeholder string.
            if (!TextUtils.isEmpty(name)) {
                nameView.setText(name);
            } else {
                nameView.setText(R.string.main_personal_site_name_unknown);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        if (mIsReleasedFolder) {
            view = inflater.inflate(R.layout.view_site_item_in_release, parent, false);
        } else {
            view = inflater.inflate(R.layout.view_site_item_in_draft, parent, false);
        }
        ViewTag tag = new ViewTag(view);
        ViewHolder.setTag(view, tag);

        // The row and each of its buttons share one ViewTag instance, so updates made in bindView
        // are seen by every click handler of that row.
        View menuMore = ViewHolder.get(view, R.id.btn_menu_more);
        menuMore.setOnClickListener(this);
        ViewUtils.attachTouchEffect(menuMore);
        ViewHolder.setTag(menuMore, tag);

        View menuWrapper = ViewHolder.get(view, R.id.menu_wrapper);
        menuWrapper.setOnClickListener(this);
        ViewHolder.setTag(menuWrapper, tag);

        // Menu buttons that are absent from the inflated layout come back null and are skipped.
        View menuShare = ViewHolder.get(view, R.id.menu_share);
        if (menuShare != null) {
            menuShare.setOnClickListener(this);
            ViewUtils.attachTouchEffect(menuShare);
            ViewHolder.setTag(menuShare, tag);
        }

        View menuPreview = ViewHolder.get(view, R.id.menu_preview);
        if (menuPreview != null) {
            menuPreview.setOnClickListener(this);
            ViewUtils.attachTouchEffect(menuPreview);
            ViewHolder.setTag(menuPreview, tag);
        }

        View menuPublish = ViewHolder.get(view, R.id.menu_publish);
        if (menuPublish != null) {
            menuPublish.setOnClickListener(this);
            ViewUtils.attachTouchEffect(menuPublish);
            ViewHolder.setTag(menuPublish, tag);
        }

        View menuEdit = ViewHolder.get(view, R.id.menu_edit);
        if (menuEdit != null) {
            menuEdit.setOnClickListener(this);
            ViewUtils.attachTouchEffect(menuEdit);
            ViewHolder.setTag(menuEdit, tag);
        }

        View menuDelete = ViewHolder.get(view, R.id.menu_delete);
        if (menuDelete != null) {
            menuDelete.setOnClickListener(this);
            ViewUtils.attachTouchEffect(menuDelete);
            ViewHolder.setTag(menuDelete, tag);
        }

        View menuMove = ViewHolder.get(view, R.id.menu_move_to_draft_folder);
        if (menuMove != null) {
            menuMove.setOnClickListener(this);
            ViewUtils.attachTouchEffect(menuMove);
            ViewHolder.setTag(menuMove, tag);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks on views without a ViewTag are ignored.
        ViewTag tag = (ViewTag) ViewHolder.getTag(v);
        if (tag != null) {
            switch (v.getId()) {
                case R.id.btn_menu_more:
                    if (mIsReleasedFolder) {
                        MobclickAgent.onEvent(SinaZApplication.getAppContext(), UMengCustomEvent.SITE_PRODUCT);
                    } else {
                        MobclickAgent.onEvent(SinaZApplication.getAppContext(), UMengCustomEvent.SITE_DRAFTS);
                    }
                    openItemMenu(tag.mItemView, tag.mItemId);
                    break;
                // Tapping the menu wrapper itself closes the menu without notifying the listener.
                case R.id.menu_wrapper:
                    closeItemMenu(tag.mItemView, tag.mItemId);
                    break;
                case R.id.menu_share:
                    MobclickAgent.onEvent(SinaZApplication.getAppContext(), UMengCustomEvent.SHARE_PRODUCT);
                    // The menu is closed before the listener runs, so the listener sees the row
                    // with its menu already hidden.
                    closeItemMenu(tag.mItemView, tag.mItemId);
                    if (mOnItemMenuClickedListener != null) {
                        mOnItemMenuClickedListener.OnItemShareMenuClicked(tag.mItemId, tag.mItemSiteId);
                    }
                    break;
                case R.id.menu_preview:
                    MobclickAgent.onEvent(SinaZApplication.getAppContext(), UMengCustomEvent.REVISE_PRODUCT_PREVIEW);
                    closeItemMenu(tag.mItemView, tag.mItemId);
                    if (mOnItemMenuClickedListener != null) {
                        mOnItemMenuClickedListener.OnItemPreviewMenuClicked(tag.mItemId, tag.mItemSiteId);
                    }
                    break;
                case R.id.menu_publish:
                    MobclickAgent.onEvent(SinaZApplication.getAppContext(), UMengCustomEvent.PUBLISH_DRAFTS);
                    closeItemMenu(tag.mItemView, tag.mItemId);
                    if (mOnItemMenuClickedListener != null) {
                        mOnItemMenuClickedListener.OnItemPublishMenuClicked(tag.mItemId, tag.mItemSiteId);
                    }
                    break;
                case R.id.menu_edit:
                    if (mIsReleasedFolder) {
                        MobclickAgent.onEvent(SinaZApplication.getAppContext(), UMengCustomEvent.REVISE_PRODUCT);
                    } else {
                        MobclickAgent.onEvent(SinaZApplication.getAppContext(), UMengCustomEvent.REVISE_DRAFTS);
                    }
                    closeItemMenu(tag.mItemView, tag.mItemId);
                    if (mOnItemMenuClickedListener != null) {
                        // Passes the folder flag through as editCopy, so an edit started from the
                        // released folder is marked as a copy.
                        mOnItemMenuClickedListener.OnItemEditMenuClicked(tag.mItemId, tag.mItemSiteId, mIsReleasedFolder);
                    }
                    break;
                case R.id.menu_delete:
                    // This action logs a literal event name, while the other actions log
                    // UMengCustomEvent constants.
                    MobclickAgent.onEvent(SinaZApplication.getAppContext(), "delete_drafts");
                    closeItemMenu(tag.mItemView, tag.mItemId);
                    if (mOnItemMenuClickedListener != null) {
                        mOnItemMenuClickedListener.OnItemDeleteMenuClicked(tag.mItemId, tag.mItemSiteId);
                    }
                    break;
                case R.id.menu_move_to_draft_folder:
                    MobclickAgent.onEvent(SinaZApplication.getAppContext(), UMengCustomEvent.MOVE_TO_DRAFTS);
                    closeItemMenu(tag.mItemView, tag.mItemId);
                    if (mOnItemMenuClickedListener != null) {
                        mOnItemMenuClickedListener.OnItemMoveToDraftMenuClicked(tag.mItemId, tag.mItemSiteId);
                    }
                    break;
            }
        }
    }

    /**
     * In single-menu mode the set is reset to just this id and the whole list is refreshed, so
     * bindView hides any previously opened menu; the other branch only adds this id and shows this
     * row's menu directly. The view argument is used only in that second branch.
     */
    public void openItemMenu(View view, long id) {
        if (mOneMenuAllowedOnly) {
            mMenuOpenedItemIds.clear();
            mMenuOpenedItemIds.add(id);
            notifyDataSetChanged();
        } else {
            mMenuOpenedItemIds.add(id);
            ViewHolder.get(view, R.id.menu_wrapper).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the id and hides this row's wrapper directly, without a list refresh.
     */
    private void closeItemMenu(View view, long id) {
        mMenuOpenedItemIds.remove(id);
        ViewHolder.get(view, R.id.menu_wrapper).setVisibility(View.GONE);
    }

    /**
     * Each callback receives the row's ViewTag ids: mItemId as siteUserId and mItemSiteId as
     * siteId.
     */
    public static interface OnItemMenuClickedListener {
        public void OnItemPublishMenuClicked(long siteUserId, long siteId);

        public void OnItemEditMenuClicked(long siteUserId, long siteId, boolean editCopy);

        public void OnItemDeleteMenuClicked(long siteUserId, long siteId);

        public void OnItemPreviewMenuClicked(long siteUserId, long siteId);

        public void OnItemShareMenuClicked(long siteUserId, long siteId);

        public void OnItemMoveToDraftMenuClicked(long siteUserId, long siteId);
    }

    /**
     * One mutable ViewTag per row view, whose ids are overwritten every time the row is rebound to
     * a different cursor position.
     */
    class ViewTag {
        View mItemView;

        long mItemId;
        long mItemSiteId;

        public ViewTag(View itemView) {
            mItemView = itemView;
        }
    }
}
