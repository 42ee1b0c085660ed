package com.obrevio.tinyinvoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obrevio.tinyinvoice.R;

/**
 * Binding whose root is typed as a plain View, so getRoot promises no layout type.
 */
public final class BusinessContactInfoBinding implements ViewBinding {
  @NonNull
  private View rootView;

  private BusinessContactInfoBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BusinessContactInfoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.business_contact_info, parent);
    return bind(parent);
  }

  @NonNull
  public static BusinessContactInfoBinding bind(@NonNull View rootView) {
    return new BusinessContactInfoBinding(rootView);
  }
}
