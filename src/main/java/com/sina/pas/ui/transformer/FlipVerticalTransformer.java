/*
 * Flips the view about its centre on the X axis at -180 degrees per unit of position. It is hidden
 * once past 90 degrees either way, which happens beyond ±0.5.
 */
package com.sina.pas.ui.transformer;

import android.view.View;

public class FlipVerticalTransformer extends ABaseTransformer {

  @Override
  protected void onTransform(View view, float position) {
    final float rotation = -180f * position;
    view.setAlpha(rotation > 90f || rotation < -90f ? 0f : 1f);
    view.setPivotX(view.getWidth() * 0.5f);
    view.setPivotY(view.getHeight() * 0.5f);
    view.setRotationX(rotation);
  }
}
