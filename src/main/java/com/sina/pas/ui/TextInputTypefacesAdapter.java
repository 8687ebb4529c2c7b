/*
 * Lists every loaded typeface and previews each row in its own face. Chinese faces come first,
 * followed by English ones. Row positions are split across the two typeface maps by the size of
 * the Chinese map. The row chosen through setSelection is drawn in the selected color and shows
 * its icon.
 */
package com.sina.pas.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.pas.SinaZApplication;
import com.sina.pas.common.ViewHolder;
import com.sina.pas.common.util.FontUtils;
import com.sina.z.R;

public class TextInputTypefacesAdapter extends BaseAdapter {

    private int mTextColor;
    private int mTextColorSelected;

    /**
     * The value -1 means no row is selected.
     */
    private int currentPosition = -1;

    public TextInputTypefacesAdapter(Context context) {
        Resources resources = context.getResources();
        mTextColor = resources.getColor(R.color.typeface_selector_text_color);
        mTextColorSelected = resources.getColor(R.color.typeface_selector_text_color_selected);
    }

    @Override
    public int getCount() {
        // The total covers both groups, and getView assumes the Chinese map's size is where the
        // English rows begin.
        return SinaZApplication.getTypefaces().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = View.inflate(SinaZApplication.getAppContext(), R.layout.view_typeface_item, null);
        TextView text = (TextView) view.findViewById(R.id.name);

        // Rows below the Chinese count use FontUtils.typesCn as keys; only these rows get a fixed
        // sample text.
        if (position < SinaZApplication.getCnTypefaces().size()) {
            text.setText("页未央");
            text.setTypeface(SinaZApplication.getCnTypefaces().get(FontUtils.typesCn[position]));
        } else {
            // English rows are offset by the Chinese count: with 3 Chinese faces, position 4 reads
            // typesEn[1]. These rows keep the layout's own text.
            text.setTypeface(SinaZApplication.getEnTypefaces().get(FontUtils.typesEn[position - SinaZApplication.getCnTypefaces().size()]));
        }

        setViewSelected(view, currentPosition == position);

        return view;
    }

    /**
     * Only the stored position changes; the list is not redrawn until its adapter is notified.
     */
    public void setSelection(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    private void setViewSelected(View view, boolean isSelected) {
        TextView name = ViewHolder.get(view, R.id.name);
        name.setTextColor(isSelected ? mTextColorSelected : mTextColor);

        ImageView icon = ViewHolder.get(view, R.id.icon);
        icon.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
    }

}
