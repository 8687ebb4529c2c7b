/*
 * Leaves views at negative positions in place and slides others left by their width times
 * position.
 */
package com.sina.pas.ui.transformer;

import android.view.View;

public class StackTransformer extends ABaseTransformer {

  @Override
  protected void onTransform(View view, float position) {
    view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);
  }
}
