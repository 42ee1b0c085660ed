/*
 * Gives typed, final references to the twenty-two views of the guide subscription layout, so
 * screen code can reach them without repeated lookups. A caller gets an instance from inflate,
 * which inflates the layout, optionally attaches it to a parent and passes the root to bind. A
 * caller can also call bind directly on a view inflated elsewhere. bind looks up each ID in a
 * fixed order and throws, naming the first ID it could not find, as soon as one lookup returns
 * null; only when all succeed does it call the private constructor.
 */
package com.obrevio.tinyinvoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.obrevio.tinyinvoice.R;

/**
 * The private constructor leaves bind as the only way to create an instance, which is what keeps
 * every public field non-null.
 */
public final class ActivityGuideSubscriptionBinding implements ViewBinding {
  /**
   * Top view of the inflated layout, narrowed to RelativeLayout by the cast in bind and exposed
   * only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final ImageView clientsIv;

  @NonNull
  public final TextView clientsTv;

  @NonNull
  public final ImageView closeIv;

  @NonNull
  public final LinearLayout closeLayout;

  @NonNull
  public final TextView continueTv;

  /**
   * Declared as plain View, so any widget carrying the empty_view ID satisfies its lookup, unlike
   * the fields with narrower types.
   */
  @NonNull
  public final View emptyView;

  @NonNull
  public final ImageView estimatesIv;

  @NonNull
  public final TextView estimatesTv;

  @NonNull
  public final ImageView invoicesIv;

  @NonNull
  public final TextView invoicesTv;

  @NonNull
  public final ImageView point1Iv;

  @NonNull
  public final ImageView point2Iv;

  @NonNull
  public final ImageView point3Iv;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final ConstraintLayout subsLimitLayout;

  @NonNull
  public final TextView messageTv;

  @NonNull
  public final LinearLayout topContentLayout;

  @NonNull
  public final RelativeLayout topLayout;

  @NonNull
  public final RelativeLayout bannerLayout;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final LinearLayout overlayLayout;

  private ActivityGuideSubscriptionBinding(@NonNull RelativeLayout rootView,
      @NonNull ViewPager viewPager, @NonNull ImageView clientsIv, @NonNull TextView clientsTv,
      @NonNull ImageView closeIv, @NonNull LinearLayout closeLayout, @NonNull TextView continueTv,
      @NonNull View emptyView, @NonNull ImageView estimatesIv, @NonNull TextView estimatesTv,
      @NonNull ImageView invoicesIv, @NonNull TextView invoicesTv, @NonNull ImageView point1Iv,
      @NonNull ImageView point2Iv, @NonNull ImageView point3Iv, @NonNull NestedScrollView scrollView,
      @NonNull ConstraintLayout subsLimitLayout, @NonNull TextView messageTv,
      @NonNull LinearLayout topContentLayout, @NonNull RelativeLayout topLayout,
      @NonNull RelativeLayout bannerLayout, @NonNull LinearLayout loadingLayout,
      @NonNull LinearLayout overlayLayout) {
    this.rootView = rootView;
    this.viewPager = viewPager;
    this.clientsIv = clientsIv;
    this.clientsTv = clientsTv;
    this.closeIv = closeIv;
    this.closeLayout = closeLayout;
    this.continueTv = continueTv;
    this.emptyView = emptyView;
    this.estimatesIv = estimatesIv;
    this.estimatesTv = estimatesTv;
    this.invoicesIv = invoicesIv;
    this.invoicesTv = invoicesTv;
    this.point1Iv = point1Iv;
    this.point2Iv = point2Iv;
    this.point3Iv = point3Iv;
    this.scrollView = scrollView;
    this.subsLimitLayout = subsLimitLayout;
    this.messageTv = messageTv;
    this.topContentLayout = topContentLayout;
    this.topLayout = topLayout;
    this.bannerLayout = bannerLayout;
    this.loadingLayout = loadingLayout;
    this.overlayLayout = overlayLayout;
  }

  /**
   * Returns RelativeLayout rather than View, narrowing the interface's return type so callers can
   * use layout-specific methods without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root element's layout attributes are not turned into layout
   * parameters and the view comes back detached.
   */
  @NonNull
  public static ActivityGuideSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGuideSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the new root itself; a non-null parent
    // still lets it build layout parameters that suit that parent.
    View root = inflater.inflate(R.layout.activity_guide_subscription, parent, false);
    // With attachToParent true, parent must be non-null, because it is dereferenced here without a
    // check and would throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the view is attached, so if a required ID is missing the exception comes
    // while the root already sits in parent.
    return bind(root);
  }

  /**
   * Accepts a view inflated anywhere, provided its tree holds every required ID;
   * ViewBindings.findChildViewById searches rootView's descendants for each one.
   */
  @NonNull
  public static ActivityGuideSubscriptionBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be named in the exception.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to that lookup's ID,
    // so only the first missing view is reported. For example, if close_iv and message_tv are both
    // absent, close_iv is looked up fourth and breaks first, so the message names close_iv and
    // message_tv is never checked.
    missingId: {
      id = R.id.view_pager;
      // The lookup's generic return type is inferred from this variable, so a view with the right
      // ID but the wrong class fails with ClassCastException here instead of reaching the null
      // check.
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.clients_iv;
      ImageView clientsIv = ViewBindings.findChildViewById(rootView, id);
      if (clientsIv == null) {
        break missingId;
      }

      id = R.id.clients_tv;
      TextView clientsTv = ViewBindings.findChildViewById(rootView, id);
      if (clientsTv == null) {
        break missingId;
      }

      id = R.id.close_iv;
      ImageView closeIv = ViewBindings.findChildViewById(rootView, id);
      if (closeIv == null) {
        break missingId;
      }

      id = R.id.close_layout;
      LinearLayout closeLayout = ViewBindings.findChildViewById(rootView, id);
      if (closeLayout == null) {
        break missingId;
      }

      id = R.id.continue_tv;
      TextView continueTv = ViewBindings.findChildViewById(rootView, id);
      if (continueTv == null) {
        break missingId;
      }

      id = R.id.empty_view;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.estimates_iv;
      ImageView estimatesIv = ViewBindings.findChildViewById(rootView, id);
      if (estimatesIv == null) {
        break missingId;
      }

      id = R.id.estimates_tv;
      TextView estimatesTv = ViewBindings.findChildViewById(rootView, id);
      if (estimatesTv == null) {
        break missingId;
      }

      id = R.id.invoices_iv;
      ImageView invoicesIv = ViewBindings.findChildViewById(rootView, id);
      if (invoicesIv == null) {
        break missingId;
      }

      id = R.id.invoices_tv;
      TextView invoicesTv = ViewBindings.findChildViewById(rootView, id);
      if (invoicesTv == null) {
        break missingId;
      }

      id = R.id.point1_iv;
      ImageView point1Iv = ViewBindings.findChildViewById(rootView, id);
      if (point1Iv == null) {
        break missingId;
      }

      id = R.id.point2_iv;
      ImageView point2Iv = ViewBindings.findChildViewById(rootView, id);
      if (point2Iv == null) {
        break missingId;
      }

      id = R.id.point3_iv;
      ImageView point3Iv = ViewBindings.findChildViewById(rootView, id);
      if (point3Iv == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.subs_limit_layout;
      ConstraintLayout subsLimitLayout = ViewBindings.findChildViewById(rootView, id);
      if (subsLimitLayout == null) {
        break missingId;
      }

      id = R.id.message_tv;
      TextView messageTv = ViewBindings.findChildViewById(rootView, id);
      if (messageTv == null) {
        break missingId;
      }

      id = R.id.top_content_layout;
      LinearLayout topContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (topContentLayout == null) {
        break missingId;
      }

      id = R.id.top_layout;
      RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.banner_layout;
      RelativeLayout bannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (bannerLayout == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.overlay_layout;
      LinearLayout overlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (overlayLayout == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups found a view. The cast assumes the layout's top
      // element is a RelativeLayout.
      return new ActivityGuideSubscriptionBinding((RelativeLayout) rootView, viewPager,
          clientsIv, clientsTv, closeIv, closeLayout, continueTv, emptyView, estimatesIv,
          estimatesTv, invoicesIv, invoicesTv, point1Iv, point2Iv, point3Iv, scrollView,
          subsLimitLayout, messageTv, topContentLayout, topLayout, bannerLayout, loadingLayout,
          overlayLayout);
    }
    // Turns the numeric ID into its full resource name so the exception message says which ID was
    // missing instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive an instance with some
    // references unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
