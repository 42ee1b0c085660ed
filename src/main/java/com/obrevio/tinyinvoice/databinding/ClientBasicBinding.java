/*
 * Exposes its root as a plain View through ViewBinding; getRoot returns the private rootView field
 * as stored.
 */
package com.obrevio.tinyinvoice.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ClientBasicBinding implements ViewBinding {
  @NonNull
  private View rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
