package com.obrevio.tinyinvoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obrevio.tinyinvoice.R;

public final class InvoiceClientBasicBinding implements ViewBinding {
  /**
   * The root is typed as a plain View; getRoot() returns it as is.
   */
  @NonNull
  private View rootView;

  private InvoiceClientBasicBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static InvoiceClientBasicBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.invoice_client_basic, parent);
    return bind(parent);
  }

  @NonNull
  public static InvoiceClientBasicBinding bind(@NonNull View rootView) {
    return new InvoiceClientBasicBinding(rootView);
  }
}
