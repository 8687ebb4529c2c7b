/*
 * Fills a list or grid from a cursor of templet rows. Each row gets its site's snapshot, loaded
 * over the network through the shared Volley image loader, and its name, with a fallback text when
 * the name is empty. A stacked-pages frame is shown or hidden by a flag that is read on every
 * bind. The adapter starts with no cursor, so it shows nothing until a cursor is handed to it.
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

import com.android.volley.toolbox.NetworkImageView;
import com.sina.pas.common.ViewHolder;
import com.sina.pas.http.ApiHelper;
import com.sina.pas.http.volley.VolleyHelper;
import com.sina.pas.ui.data.QueryHelper;
import com.sina.z.R;

/**
 * The templates of one tag: each one's snapshot and name, framed as a stack of pages for the
 * multi-page group. The item id is the row's _id.
 */
public class SiteTempletAdapter extends CursorAdapter {
    private boolean mShowMultiPagesFrame;

    public SiteTempletAdapter(Context context) {
        // A null cursor and flags 0 mean no rows yet and no automatic requery or content observer,
        // so new data arrives only when the cursor is swapped or changed.
        super(context, null, 0);
    }

    public void setShowMultiPagesFrame(boolean show) {
        // Read only in bindView, so rows already on screen keep their old frame until the adapter
        // reports a data change.
        mShowMultiPagesFrame = show;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.view_site_templet_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Set on every bind because item views are recycled and would otherwise keep the previous
        // row's frame state.
        ViewHolder.get(view, R.id.multi_pages_frame).setVisibility(mShowMultiPagesFrame ? View.VISIBLE : View.GONE);

        NetworkImageView screenshot = ViewHolder.get(view, R.id.screenshot);
        // The default image shows while the snapshot loads and stays there if the load fails.
        screenshot.setDefaultImageResId(R.drawable.default_image);
        screenshot.setImageUrl(ApiHelper.getSiteSnapshotApiAddress(QueryHelper.getTempletSiteId(cursor)),
                VolleyHelper.getInstance().getImageLoader());

        TextView nameView = ViewHolder.get(view, R.id.name);
        String name = QueryHelper.getTempletName(cursor);
        // A null or empty name both fall back to the unknown-name string.
        if (TextUtils.isEmpty(name)) {
            nameView.setText(R.string.site_templet_name_unknown);
        } else {
            nameView.setText(name);
        }
    }
}
