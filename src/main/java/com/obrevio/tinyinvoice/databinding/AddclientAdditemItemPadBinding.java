/*
 * Exposes a RelativeLayout root through ViewBinding; getRoot returns the private rootView field as
 * stored, with no lookup.
 */
package com.obrevio.tinyinvoice.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class AddclientAdditemItemPadBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
