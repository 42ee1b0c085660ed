/*
 * Implements ViewBinding by returning the ConstraintLayout held in rootView from getRoot,
 * narrowing the interface's View type.
 */
package com.obrevio.tinyinvoice.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class HistoryItemBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
