/*
 * Implements ViewBinding by returning the FrameLayout held in rootView from getRoot, narrowing the
 * View type.
 */
package com.obrevio.tinyinvoice.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class GridItemsBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
