/*
 * Keeps only a private LinearLayout root for ViewBinding; getRoot returns it typed as LinearLayout
 * rather than View.
 */
package com.obrevio.tinyinvoice.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityLanguageBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
