/*
 * Exposes a RelativeLayout root through ViewBinding; getRoot simply returns the private rootView
 * field as it stands.
 */
package com.obrevio.tinyinvoice.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityTrashBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
