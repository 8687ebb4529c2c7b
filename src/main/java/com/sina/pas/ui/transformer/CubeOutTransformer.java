/*
 * Turns the view +90 degrees about Y per unit of position, hinged at mid-height on its right edge
 * for negative positions and on its left edge otherwise.
 */
package com.sina.pas.ui.transformer;

import android.view.View;

public class CubeOutTransformer extends ABaseTransformer {

  @Override
  protected void onTransform(View view, float position) {
    view.setPivotX(position < 0f ? view.getWidth() : 0f);
    view.setPivotY(view.getHeight() * 0.5f);
    view.setRotationY(90f * position);
  }

  @Override
  public boolean isPagingEnabled() {
    return true;
  }
}
