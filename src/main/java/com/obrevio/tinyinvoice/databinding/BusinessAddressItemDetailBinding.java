package com.obrevio.tinyinvoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obrevio.tinyinvoice.R;

/**
 * Binding for the business address detail row; getRoot returns its ConstraintLayout root field.
 */
public final class BusinessAddressItemDetailBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  private BusinessAddressItemDetailBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BusinessAddressItemDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BusinessAddressItemDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.business_address_item_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BusinessAddressItemDetailBinding bind(@NonNull View rootView) {
    return new BusinessAddressItemDetailBinding((ConstraintLayout) rootView);
  }
}
