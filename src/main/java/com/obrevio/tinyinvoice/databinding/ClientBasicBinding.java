package com.obrevio.tinyinvoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obrevio.tinyinvoice.R;

/**
 * Binding whose root is typed as a plain View, with no layout type.
 */
public final class ClientBasicBinding implements ViewBinding {
  @NonNull
  private View rootView;

  private ClientBasicBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ClientBasicBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.client_basic, parent);
    return bind(parent);
  }

  @NonNull
  public static ClientBasicBinding bind(@NonNull View rootView) {
    return new ClientBasicBinding(rootView);
  }
}
