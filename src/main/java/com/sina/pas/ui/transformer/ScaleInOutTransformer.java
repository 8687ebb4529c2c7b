/*
 * Shrinks the view to 1 minus the absolute position, so it is half size at ±0.5. It is anchored
 * mid-height on its left edge when negative and on its right edge otherwise.
 */
package com.sina.pas.ui.transformer;

import android.view.View;

public class ScaleInOutTransformer extends ABaseTransformer {

  @Override
  protected void onTransform(View view, float position) {
    view.setPivotX(position < 0f ? 0f : view.getWidth());
    view.setPivotY(view.getHeight() / 2f);
    float scale = position < 0f ? 1f + position : 1f - position;
    view.setScaleX(scale);
    view.setScaleY(scale);
  }
}
