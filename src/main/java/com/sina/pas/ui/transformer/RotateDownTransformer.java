/*
 * Tilts the view about its bottom centre by 18.75 degrees per unit of position (-15 × -1.25), so
 * at position 1 it is turned 18.75 degrees clockwise.
 */
package com.sina.pas.ui.transformer;

import android.view.View;

public class RotateDownTransformer extends ABaseTransformer {

  private static final float ROT_MOD = -15f;

  @Override
  protected void onTransform(View view, float position) {
    final float width = view.getWidth();
    final float height = view.getHeight();
    final float rotation = ROT_MOD * position * -1.25f;

    view.setPivotX(width * 0.5f);
    view.setPivotY(height);
    view.setRotation(rotation);
  }

  @Override
  protected boolean isPagingEnabled() {
    return true;
  }
}
