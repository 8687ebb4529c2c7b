/*
 * Supplies the pages of the text-input pager, building a fresh typeface, font-size or font-color
 * fragment for each position. The adapter's defaults and callback are copied into each fragment
 * only when it is created, so the setters should be called before the pager first asks for items.
 * When SinaZConfig.showColorPanelOnlyInTextInput() is true, the pager has a single page, and that
 * page is the color panel.
 */
package com.sina.pas.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sina.pas.common.SinaZConfig;

public class TextInputPagerAdapter extends FragmentStatePagerAdapter {

    public TextInputPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The color fragment accepts this type as its TextColorCallback, so one listener passed to
     * setTextEditCallback receives the color changes.
     */
    public interface TextEditCallback extends TextInputFontColorsFragment.TextColorCallback {
    }

    public static final int ITEM_TYPEFACES = 0;
    public static final int ITEM_FONT_SIZE = 1;
    public static final int ITEM_FONT_COLORS = 2;
    public static final int ITEM_ANIMATIONS = 3;

    /**
     * Only positions 0 to 2 are ever requested, because the count is at most 3.
     */
    private static final int ITEM_COUNT = 3;

    private int typeFaceIndex;
    private float fontSize;
    private TextEditCallback mTextEditCallback;

    public void setTextEditCallback(TextEditCallback listener) {
        this.mTextEditCallback = listener;
    }

    public void setDefaultTextFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setDefaultTypeFaceIndex(int typeFaceIndex) {
        this.typeFaceIndex = typeFaceIndex;
    }

    @Override
    public int getCount() {
        // Returns 1 in color-only mode and 3 otherwise, so the switch in getItem only sees
        // positions 0, 1 and 2.
        return SinaZConfig.showColorPanelOnlyInTextInput() ? 1 : ITEM_COUNT;
    }
    
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // In color-only mode the position is ignored, and the single page is always the color
        // fragment.
        if (SinaZConfig.showColorPanelOnlyInTextInput()) {
            fragment = createFontColorFragment();
        } else {
            switch (position) {
                case ITEM_FONT_SIZE:
                    fragment = createFontSizeFragment();
                    break;
                case ITEM_FONT_COLORS:
                    fragment = createFontColorFragment();
                    break;
                case ITEM_TYPEFACES:
                    fragment = createTypefacesFragment();
                    break;
                // Any other position yields a null fragment.
                default:
                    break;
            }
        }

        return fragment;
    }

    private Fragment createTypefacesFragment() {
        TextInputTypefacesFragment textInputTypefacesFragment = new TextInputTypefacesFragment();
        // The index is copied at creation, so a later call to setDefaultTypeFaceIndex reaches only
        // fragments created after it.
        textInputTypefacesFragment.setDefaultTypeFaceIndex(typeFaceIndex);
        return textInputTypefacesFragment;
    }

    private Fragment createFontSizeFragment() {
        TextInputFontSizeFragment fragment = new TextInputFontSizeFragment();
        fragment.setDefaultTextFontSize(fontSize);
        return fragment;
    }

    private Fragment createFontColorFragment() {
        TextInputFontColorsFragment fragment = new TextInputFontColorsFragment();
        // Passes the current listener; if setTextEditCallback has not been called yet, the
        // fragment gets null.
        fragment.setTextColorCallback(mTextEditCallback);
        return fragment;
    }
    
}
