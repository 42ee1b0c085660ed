/*
 * Implements ViewBinding by returning the RelativeLayout held in rootView from getRoot, narrowing
 * the interface's View type.
 */
package com.obrevio.tinyinvoice.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentMainEstimatePoCmBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
