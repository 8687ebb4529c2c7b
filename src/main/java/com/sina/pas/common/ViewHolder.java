/*
 * Caches child views per parent view in a SparseArray stored as the parent's tag, so findViewById
 * runs only once for each id that was found. Keys -1 and -2 are reserved for an extra Bundle and a
 * free-form tag, which is why negative view ids are rejected.
 */
package com.sina.pas.common;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    private final static int HOLDER_BUNDLE_ID = -1;
    private final static int HOLDER_TAG_ID = -2;


    private static SparseArray<Object> getHolder(View view) {
        // The view's tag must be empty or a holder made here; any other tag fails this cast.
        SparseArray<Object> holder = (SparseArray<Object>) view.getTag();
        if (null == holder) {
            holder = new SparseArray<Object>();
            view.setTag(holder);
        }
        return holder;
    }

    private static Bundle getBundle(View view) {
        SparseArray<Object> holder = getHolder(view);
        Bundle bundle = (Bundle) holder.get(HOLDER_BUNDLE_ID);
        if (null == bundle) {
            bundle = new Bundle();
            holder.put(HOLDER_BUNDLE_ID, bundle);
        }
        return bundle;
    }

    /**
     * Stores the tag under the reserved key, so callers use this instead of View.setTag, which
     * would replace the holder.
     */
    public static void setTag(View view, Object tag) {
        getHolder(view).put(HOLDER_TAG_ID, tag);
    }

    public static <T> T getTag(View view) {
        return (T) getHolder(view).get(HOLDER_TAG_ID);
    }

    public static <T extends View> T get(View view, int id) {
        if (id < 0) {
            throw new IllegalStateException("Invalid negative view id: "
                    + id);
        }

        SparseArray<Object> holder = getHolder(view);

        View childView = (View) holder.get(id);
        // A view that is not found stays null and is looked up again on the next call.
        if (null == childView) {
            childView = view.findViewById(id);
            holder.put(id, childView);
        }

        return (T) childView;
    }
}
