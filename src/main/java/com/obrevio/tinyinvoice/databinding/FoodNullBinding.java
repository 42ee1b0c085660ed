/*
 * Implements ViewBinding by returning the LinearLayout held in rootView from getRoot, narrowing
 * the View type.
 */
package com.obrevio.tinyinvoice.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FoodNullBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
