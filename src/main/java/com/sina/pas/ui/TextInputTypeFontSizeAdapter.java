/*
 * Lists a fixed set of nine font sizes, from 12 to 36, and marks the row whose size equals the one
 * set through setFontSize. The selection colors are read from resources once, in the constructor.
 * getIndex maps a size back to its row so a caller can position the list on it.
 */
package com.sina.pas.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.pas.SinaZApplication;
import com.sina.pas.common.ViewHolder;
import com.sina.z.R;

public class TextInputTypeFontSizeAdapter extends BaseAdapter {

    /**
     * These sizes are applied in dip units, and they are the only values getIndex can find.
     */
    private Float[] fontSizeArr = {12f, 14f, 16f, 18f, 20f, 24f, 28f, 32f, 36f};

    private int mTextColor;
    private int mTextColorSelected;

    /**
     * The value -1 matches no entry, so no row is marked until setFontSize is called.
     */
    private float fontSize = -1;

    public TextInputTypeFontSizeAdapter(Context context) {
        Resources resources = context.getResources();
        mTextColor = resources.getColor(R.color.typeface_selector_text_color);
        mTextColorSelected = resources.getColor(R.color.typeface_selector_text_color_selected);
    }

    @Override
    public int getCount() {
        return fontSizeArr.length;
    }

    @Override
    public Float getItem(int position) {
        return fontSizeArr[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so convertView is never reused.
        View view = View.inflate(SinaZApplication.getAppContext(), R.layout.view_fontsize_item, null);
        TextView text = (TextView) view.findViewById(R.id.name);

        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeArr[position]);
        // The Float from getItem is unboxed, so this compares numbers: with fontSize 18, only row
        // 3 is marked.
        setViewSelected(view, fontSize == getItem(position));

        return view;
    }

    /**
     * Changing the size does not refresh the list; the caller must trigger a redraw for the mark
     * to move.
     */
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Uses exact float equality; for example, 18f gives 3, while 15f or 18.5f gives -1.
     */
    public int getIndex(float fontSize) {
        int pos = -1;
        for (int i = 0; i < fontSizeArr.length; i++) {
            if (fontSize == fontSizeArr[i]) {
                pos = i;
                break;
            }
        }
        
        return pos;
    }

    private void setViewSelected(View view, boolean isSelected) {
        TextView name = ViewHolder.get(view, R.id.name);
        name.setTextColor(isSelected ? mTextColorSelected : mTextColor);

        ImageView icon = ViewHolder.get(view, R.id.icon);
        icon.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
    }
}
