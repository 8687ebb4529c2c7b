/*
 * Turns the view -90 degrees about Y per unit of position, hinged at its left edge for positive
 * positions and at its right edge otherwise.
 */
package com.sina.pas.ui.transformer;

import android.view.View;

public class CubeInTransformer extends ABaseTransformer {

  @Override
  protected void onTransform(View view, float position) {
    view.setPivotX(position > 0 ? 0 : view.getWidth());
    view.setPivotY(0);
    view.setRotationY(-90f * position);
  }

  @Override
  public boolean isPagingEnabled() {
    return true;
  }
}
