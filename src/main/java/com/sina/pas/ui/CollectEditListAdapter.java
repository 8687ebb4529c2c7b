/*
 * Binds an editable list of ZDocViewBean.Collect entries to a RecyclerView, each row showing a
 * label, a checkbox and a value field, with rows reordered by dragging a handle. Each
 * ItemViewHolder writes checkbox and text edits straight into the Collect it is bound to, so the
 * list given to the constructor is the live, shared model. The onBind flag separates listener
 * callbacks caused by onBindViewHolder filling widgets from real user edits, and only user edits
 * redraw rows. Once the checked count reaches maxChoices, unchecked rows are dimmed and their
 * checkboxes disabled.
 */
package com.sina.pas.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.pas.http.bean.ZDocViewBean;
import com.sina.pas.ui.itemtouchhelper.ItemTouchHelperAdapter;
import com.sina.pas.ui.itemtouchhelper.ItemTouchHelperViewHolder;
import com.sina.pas.ui.itemtouchhelper.OnStartDragListener;
import com.sina.z.R;

import java.util.Collections;
import java.util.List;

public class CollectEditListAdapter
        extends RecyclerView.Adapter<CollectEditListAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {

    private final OnStartDragListener mDragStartListener;
    private List<ZDocViewBean.Collect> collects;
    /**
     * True only while onBindViewHolder sets widget state, so the holder listeners still update the
     * model but skip notifyDataSetChanged and checkbox visibility changes.
     */
    private boolean onBind;
    /**
     * Upper bound on checked entries; the count equalling it is what locks the remaining unchecked
     * rows.
     */
    private int maxChoices;

    public CollectEditListAdapter(Context context, OnStartDragListener dragListener, List<ZDocViewBean.Collect> items, int maxChoices) {
        mDragStartListener = dragListener;
        this.collects = items;
        this.maxChoices = maxChoices;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_collect_edit, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);

        return itemViewHolder;
    }

    /**
     * Every dim or disabled attribute is reset first because holders are recycled and may carry
     * another row's locked look. Example with maxChoices 2 and two rows checked: an unchecked row
     * gets alpha 0.3 and a disabled checkbox, while a checked row stays enabled so it can be
     * unticked.
     */
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        ZDocViewBean.Collect collect = collects.get(position);

        holder.setCollect(collect);

        holder.textView.setText(collect.chinese);

        // setChecked and setText below fire onCheckedChanged and afterTextChanged; with the flag
        // set, those callbacks only copy values into the Collect.
        onBind = true;

        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setAlpha(1f);
        holder.etCollectValue.setAlpha(1f);
        holder.textView.setAlpha(1f);
        holder.checkBox.setChecked(collect.checked);
        holder.checkBox.setEnabled(true);
        holder.etCollectValue.setText(collect.value);


        onBind = false;

        if (!collect.checked && maxChoices == getChoiceNum()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setAlpha(0.3f);
            holder.checkBox.setEnabled(false);
            holder.etCollectValue.setAlpha(0.3f);
            holder.textView.setAlpha(0.3f);
        }


        // An entry without a value cannot be chosen, so its checkbox is hidden whatever the limit.
        if (TextUtils.isEmpty(collect.value)) {
            holder.checkBox.setVisibility(View.GONE);
        }

        // Start a drag whenever the handle view is touched
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                // Returning false leaves the event to other handlers after the drag has been
                // requested.
                return false;
            }
        });
    }


    /**
     * Recounted by a full scan on every call, so the result reflects the latest toggles and swaps.
     */
    public int getChoiceNum() {

        int num = 0;

        for (ZDocViewBean.Collect collect : collects) {
            if (collect.checked) {
                num++;
            }
        }
        return num;
    }

    @Override
    public int getItemCount() {
        return collects.size();
    }

    /**
     * The backing list is swapped in place, so its order becomes the order the user dragged into.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(collects, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, CompoundButton.OnCheckedChangeListener, TextWatcher, View.OnFocusChangeListener {
        public final TextView textView;
        public final ImageView handleView;
        public final CheckBox checkBox;
        public final EditText etCollectValue;


        /**
         * Replaced on every bind; the listeners registered once in the constructor always act on
         * the currently bound entry.
         */
        private ZDocViewBean.Collect collect;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            handleView = (ImageView) itemView.findViewById(R.id.handle);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            etCollectValue = (EditText) itemView.findViewById(R.id.etCollectValue);


            checkBox.setOnCheckedChangeListener(this);
            etCollectValue.addTextChangedListener(this);
            etCollectValue.setOnFocusChangeListener(this);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }


        public void setCollect(ZDocViewBean.Collect collect) {
            this.collect = collect;
        }


        /**
         * A user toggle can move the checked count to or from maxChoices, so all rows are rebound
         * to refresh which ones are locked.
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            collect.checked = b;
            if (!onBind) {
                notifyDataSetChanged();
            }
        }


        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * The bare prefix inserted by onFocusChange is stored as an empty value, so an untouched
         * URL field still counts as empty. On user edits only, an empty field unchecks and hides
         * the checkbox; otherwise the checkbox is shown and is disabled when other rows already
         * fill the limit.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            String value = editable.toString();
            collect.value = "http://".equals(value) ? "" : value;


            if (!onBind) {

                if (TextUtils.isEmpty(value)) {
                    checkBox.setChecked(false);
                    checkBox.setVisibility(View.GONE);
                } else {
                    if (getChoiceNum() == maxChoices && !collect.checked) {
                        checkBox.setVisibility(View.VISIBLE);

                        checkBox.setAlpha(0.3f);
                        checkBox.setEnabled(false);
                    } else {
                        checkBox.setVisibility(View.VISIBLE);

                        checkBox.setEnabled(true);
                    }
                }

            }
        }

        /**
         * When a URL entry gains focus with no value, the field is seeded with the prefix, which
         * afterTextChanged keeps out of the model.
         */
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b && collect.url && TextUtils.isEmpty(collect.value)) {
                etCollectValue.setText("http://");
            }
        }
    }
}
