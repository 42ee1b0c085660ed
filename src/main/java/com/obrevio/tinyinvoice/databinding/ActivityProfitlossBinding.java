/*
 * Binds the profit-and-loss screen's layout to typed fields: inflate reads the layout resource,
 * bind looks up each required child by id, and the private constructor stores the results. Control
 * runs from inflate to bind to the constructor, so every public field is non-null once a binding
 * exists. bind stops at the first child it cannot find and throws, so a partly filled binding is
 * never returned. The fields are final, giving one fixed set of views per inflated layout.
 */
package com.obrevio.tinyinvoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.view.TouchHorizontalScrollView;
import com.obrevio.tinyinvoice.view.TouchRelativeLayout;

/**
 * Some field names differ from their ids: backImage, shareImage and sortImage come from iv_back,
 * iv_share and iv_sort, and tvName2 to tvName4 come from tv_name2 to tv_name4.
 */
public final class ActivityProfitlossBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final RecyclerView leftRecyclerView;

  @NonNull
  public final TouchRelativeLayout leftTouchLayout;

  @NonNull
  public final RelativeLayout listLayout;

  @NonNull
  public final TextView name1Text;

  @NonNull
  public final RecyclerView profitLossRecyclerView;

  @NonNull
  public final TouchHorizontalScrollView rightScrollView;

  @NonNull
  public final ImageView shareImage;

  @NonNull
  public final TextView sortDateText;

  @NonNull
  public final ImageView sortImage;

  @NonNull
  public final TextView tvName2;

  @NonNull
  public final TextView tvName3;

  @NonNull
  public final TextView tvName4;

  /**
   * The constructor is private so that instances come only from bind, which has already checked
   * every view for null.
   */
  private ActivityProfitlossBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backImage, @NonNull RecyclerView leftRecyclerView,
      @NonNull TouchRelativeLayout leftTouchLayout, @NonNull RelativeLayout listLayout,
      @NonNull TextView name1Text, @NonNull RecyclerView profitLossRecyclerView,
      @NonNull TouchHorizontalScrollView rightScrollView, @NonNull ImageView shareImage,
      @NonNull TextView sortDateText, @NonNull ImageView sortImage, @NonNull TextView tvName2,
      @NonNull TextView tvName3, @NonNull TextView tvName4) {
    this.rootView = rootView;
    this.backImage = backImage;
    this.leftRecyclerView = leftRecyclerView;
    this.leftTouchLayout = leftTouchLayout;
    this.listLayout = listLayout;
    this.name1Text = name1Text;
    this.profitLossRecyclerView = profitLossRecyclerView;
    this.rightScrollView = rightScrollView;
    this.shareImage = shareImage;
    this.sortDateText = sortDateText;
    this.sortImage = sortImage;
    this.tvName2 = tvName2;
    this.tvName3 = tvName3;
    this.tvName4 = tvName4;
  }

  /**
   * Returns the ConstraintLayout that bind was given, which is the top of the inflated tree.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * This shortcut passes no parent and does not attach, so the root gets no layout params from a
   * parent.
   */
  @NonNull
  public static ActivityProfitlossBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfitlossBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, yet it still receives parent so the root's layout
    // params are built for it; attaching is then done by hand below.
    View root = inflater.inflate(R.layout.activity_profitloss, parent, false);
    // When attachToParent is true the parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfitlossBinding bind(@NonNull View rootView) {
    // id is declared outside the labelled block so that, after a break, it still holds the id of
    // the view that was missing.
    int id;
    missingId: {
      // Each lookup sets id before searching, so the order here decides which view is reported
      // when several are missing: the first one in this sequence.
      id = R.id.iv_back;
      ImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      id = R.id.left_recycler_view;
      RecyclerView leftRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (leftRecyclerView == null) {
        break missingId;
      }

      id = R.id.left_touch_layout;
      TouchRelativeLayout leftTouchLayout = ViewBindings.findChildViewById(rootView, id);
      if (leftTouchLayout == null) {
        break missingId;
      }

      id = R.id.list_layout;
      RelativeLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.name1_text;
      TextView name1Text = ViewBindings.findChildViewById(rootView, id);
      if (name1Text == null) {
        break missingId;
      }

      id = R.id.profit_loss_recycler_view;
      RecyclerView profitLossRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (profitLossRecyclerView == null) {
        break missingId;
      }

      id = R.id.right_scroll_view;
      TouchHorizontalScrollView rightScrollView = ViewBindings.findChildViewById(rootView, id);
      if (rightScrollView == null) {
        break missingId;
      }

      id = R.id.iv_share;
      ImageView shareImage = ViewBindings.findChildViewById(rootView, id);
      if (shareImage == null) {
        break missingId;
      }

      id = R.id.sort_date_text;
      TextView sortDateText = ViewBindings.findChildViewById(rootView, id);
      if (sortDateText == null) {
        break missingId;
      }

      id = R.id.iv_sort;
      ImageView sortImage = ViewBindings.findChildViewById(rootView, id);
      if (sortImage == null) {
        break missingId;
      }

      id = R.id.tv_name2;
      TextView tvName2 = ViewBindings.findChildViewById(rootView, id);
      if (tvName2 == null) {
        break missingId;
      }

      id = R.id.tv_name3;
      TextView tvName3 = ViewBindings.findChildViewById(rootView, id);
      if (tvName3 == null) {
        break missingId;
      }

      id = R.id.tv_name4;
      TextView tvName4 = ViewBindings.findChildViewById(rootView, id);
      if (tvName4 == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the root is not a ConstraintLayout, for example
      // when bind is handed some other view.
      return new ActivityProfitlossBinding((ConstraintLayout) rootView, backImage,
          leftRecyclerView, leftTouchLayout, listLayout, name1Text, profitLossRecyclerView,
          rightScrollView, shareImage, sortDateText, sortImage, tvName2, tvName3, tvName4);
    }
    // getResourceName returns the package:type/entry form, so a missing iv_share yields a message
    // ending in id/iv_share, and the failure is raised as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
