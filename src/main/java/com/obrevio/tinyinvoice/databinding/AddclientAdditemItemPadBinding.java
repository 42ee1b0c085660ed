package com.obrevio.tinyinvoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obrevio.tinyinvoice.R;

/**
 * Binding for the pad add item row layout; getRoot returns the RelativeLayout root field.
 */
public final class AddclientAdditemItemPadBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  private AddclientAdditemItemPadBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddclientAdditemItemPadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddclientAdditemItemPadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.addclient_additem_item_pad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddclientAdditemItemPadBinding bind(@NonNull View rootView) {
    return new AddclientAdditemItemPadBinding((RelativeLayout) rootView);
  }
}
