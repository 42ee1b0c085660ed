/*
 * Implements ViewBinding by returning the View held in rootView from getRoot, with no narrower
 * type.
 */
package com.obrevio.tinyinvoice.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class InvoiceClientShippingBinding implements ViewBinding {
  @NonNull
  private View rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
