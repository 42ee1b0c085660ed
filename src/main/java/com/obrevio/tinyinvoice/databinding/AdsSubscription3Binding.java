/*
 * Exposes a ConstraintLayout root through ViewBinding; getRoot simply returns the private rootView
 * field as stored, with no lookup.
 */
package com.obrevio.tinyinvoice.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class AdsSubscription3Binding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
