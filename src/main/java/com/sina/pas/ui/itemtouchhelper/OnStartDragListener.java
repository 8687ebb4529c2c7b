/*
 * Callback invoked with the view holder whose drag should begin.
 */
package com.sina.pas.ui.itemtouchhelper;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {

    /**
     * 需要被拖动时通知
     * @param viewHolder
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
