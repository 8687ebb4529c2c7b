package com.sina.pas.ui.itemtouchhelper;

/**
 * Implemented by the adapter behind a draggable or swipeable RecyclerView. onItemMove fires on
 * every shift, so one drag can produce many calls, each starting from the previous position.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called when an item has been dragged far enough to trigger a move. This is called every time
     * an item is shifted, and <strong>not</strong> at the end of a "drop" event.<br/>
     * <br/>
     * Implementations should call {@link RecyclerView.Adapter#notifyItemMoved(int, int)} after
     * adjusting the underlying data to reflect this move.
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition   Then resolved position of the moved item.
     * @return True if the item was moved to the new adapter position.
     *
     * @see RecyclerView.ViewHolder#getAdapterPosition()
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Called when an item has been dragged far enough to trigger a dismissal;
     * @param position The position of the item dismissed.
     *
     */
    void onItemDismiss(int position);
}
