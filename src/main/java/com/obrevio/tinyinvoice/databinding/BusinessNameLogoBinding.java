/*
 * Exposes a LinearLayout root through ViewBinding; getRoot returns the private rootView field with
 * no lookup.
 */
package com.obrevio.tinyinvoice.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class BusinessNameLogoBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
