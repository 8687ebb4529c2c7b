/*
 * Tilts the view about its top centre by -15 degrees per unit of position, so at position 1 it is
 * turned 15 degrees counter-clockwise. It also clears horizontal translation.
 */
package com.sina.pas.ui.transformer;

import android.view.View;

public class RotateUpTransformer extends ABaseTransformer {

  private static final float ROT_MOD = -15f;

  @Override
  protected void onTransform(View view, float position) {
    final float width = view.getWidth();
    final float rotation = ROT_MOD * position;

    view.setPivotX(width * 0.5f);
    view.setPivotY(0f);
    view.setTranslationX(0f);
    view.setRotation(rotation);
  }

  @Override
  protected boolean isPagingEnabled() {
    return true;
  }
}
