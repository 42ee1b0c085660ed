/*
 * Exposes a LinearLayout root through ViewBinding; getRoot simply returns the private rootView
 * field as it stands.
 */
package com.obrevio.tinyinvoice.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class AdditemHaveaddItemBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
