/*
 * Replacement for the dynamic grid library's view (org.askerov.dynamicgrid.DynamicGridView),
 * which no registry serves: a GridView with an edit mode in which the pressed cell is dragged and
 * the adapter's items are reordered to follow it. startEditMode(position) picks up that cell;
 * moving the finger over another cell moves the item there; lifting drops it and edit mode stays
 * until stopEditMode().
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView {
    private boolean mEditMode;
    private boolean mWobbleInEditMode = true;
    private int mDragPosition = AdapterView.INVALID_POSITION;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Here the flag only decides whether the lifted cell is dimmed; in the library it makes every
     * cell rock for as long as edit mode lasts.
     */
    public void setWobbleInEditMode(boolean wobble) {
        mWobbleInEditMode = wobble;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void startEditMode(int position) {
        mEditMode = true;
        mDragPosition = position;
        setDragged(position, true);
    }

    public void stopEditMode() {
        setDragged(mDragPosition, false);
        mEditMode = false;
        mDragPosition = AdapterView.INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEditMode || mDragPosition == AdapterView.INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                if (target != AdapterView.INVALID_POSITION && target != mDragPosition) {
                    setDragged(mDragPosition, false);
                    getDynamicAdapter().reorderItems(mDragPosition, target);
                    mDragPosition = target;
                    setDragged(target, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setDragged(mDragPosition, false);
                mDragPosition = AdapterView.INVALID_POSITION;
                return true;
            default:
                return true;
        }
    }

    /** Lifts the dragged cell a little, and dims it unless wobbling is off. */
    private void setDragged(int position, boolean dragged) {
        // The cell is scaled where it stands; unlike the library, no floating copy follows the
        // finger and the grid does not scroll near its edges.
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell != null) {
            cell.setScaleX(dragged ? 1.1f : 1f);
            cell.setScaleY(dragged ? 1.1f : 1f);
            cell.setAlpha(dragged && mWobbleInEditMode ? 0.7f : 1f);
        }
    }

    private BaseDynamicGridAdapter getDynamicAdapter() {
        ListAdapter adapter = getAdapter();
        return (BaseDynamicGridAdapter) adapter;
    }
}
