package com.sina.pas.ui.itemtouchhelper;

/**
 * Interface that a ViewHolder can implement. Use interface is not required to be notified of changes through
 * RecyclerView. Follows clear communication from ItemTouchHelper.Callback.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * 拖动item到重叠位置离开时有效
     */
    void onItemSelected();

    /**
     * 拖动或滑动松手时有效
     */
    void onItemClear();
}
