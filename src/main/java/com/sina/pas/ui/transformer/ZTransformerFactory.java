/*
 * Returns a newly built transformer on every call, picked at random from one shared generator.
 */
package com.sina.pas.ui.transformer;

import android.support.v4.view.ViewPager;

import java.util.Random;

/**
 * Picks one of the page transitions for the editor's pager.
 */
public class ZTransformerFactory {
    private static final Random sRandom = new Random();

    public static ViewPager.PageTransformer createPageTransformer() {
        // Values 0 to 7 each choose one transformer with equal odds of one in eight. The value 7
        // lands in default, so no value is left out.
        switch (sRandom.nextInt(8)) {
            case 0:
                return new CubeInTransformer();
            case 1:
                return new CubeOutTransformer();
            case 2:
                return new FlipVerticalTransformer();
            case 3:
                return new RotateDownTransformer();
            case 4:
                return new RotateUpTransformer();
            case 5:
                return new ScaleInOutTransformer();
            case 6:
                return new StackTransformer();
            default:
                return new ZoomInTransformer();
        }
    }
}
