/*
 * Binds the views of the dialog_ladder_subscription layout. inflate builds the view tree and hands
 * its root to bind. bind looks up ten required child views by ID and stores them in public final
 * fields next to the RelativeLayout root. If any required view is absent, bind throws instead of
 * returning a partly filled binding, so every field of a constructed instance is non-null. Callers
 * reach the views through these fields and use getRoot to place the tree in a dialog or parent.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrevio.tinyinvoice.R;

public final class DialogLadderSubscriptionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView closeIv;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final LinearLayout countDownLayout;

  @NonNull
  public final View emptyView;

  @NonNull
  public final TextView hourTv;

  @NonNull
  public final LinearLayout ladderSubsLayout;

  @NonNull
  public final TextView minuteTv;

  @NonNull
  public final TextView msgTv;

  @NonNull
  public final TextView secondTv;

  @NonNull
  public final LinearLayout titleLayout;

  /**
   * Only bind calls this constructor, and only after every lookup has succeeded, so each argument
   * is already known to be non-null.
   */
  private DialogLadderSubscriptionBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView closeIv, @NonNull RelativeLayout contentLayout,
      @NonNull LinearLayout countDownLayout, @NonNull View emptyView, @NonNull TextView hourTv,
      @NonNull LinearLayout ladderSubsLayout, @NonNull TextView minuteTv, @NonNull TextView msgTv,
      @NonNull TextView secondTv, @NonNull LinearLayout titleLayout) {
    this.rootView = rootView;
    this.closeIv = closeIv;
    this.contentLayout = contentLayout;
    this.countDownLayout = countDownLayout;
    this.emptyView = emptyView;
    this.hourTv = hourTv;
    this.ladderSubsLayout = ladderSubsLayout;
    this.minuteTv = minuteTv;
    this.msgTv = msgTv;
    this.secondTv = secondTv;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout's root is created without layout parameters from any
   * container and is left unattached.
   */
  @NonNull
  public static DialogLadderSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLadderSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root itself rather than the parent, which
    // bind needs; the root is then added by hand. Passing attachToParent true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.dialog_ladder_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The given root must be the RelativeLayout at the top of this layout, or the cast before the
   * constructor call throws ClassCastException.
   */
  @NonNull
  public static DialogLadderSubscriptionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its ID.
    int id;
    // The labeled block lets any failed lookup jump past the constructor with id still holding the
    // ID that failed. For example, if hour_tv is missing, id is R.id.hour_tv and the four views
    // already found are discarded.
    missingId: {
      id = R.id.close_iv;
      ImageView closeIv = ViewBindings.findChildViewById(rootView, id);
      if (closeIv == null) {
        break missingId;
      }

      id = R.id.content_layout;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.count_down_layout;
      LinearLayout countDownLayout = ViewBindings.findChildViewById(rootView, id);
      if (countDownLayout == null) {
        break missingId;
      }

      id = R.id.empty_view;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.hour_tv;
      TextView hourTv = ViewBindings.findChildViewById(rootView, id);
      if (hourTv == null) {
        break missingId;
      }

      id = R.id.ladder_subs_layout;
      LinearLayout ladderSubsLayout = ViewBindings.findChildViewById(rootView, id);
      if (ladderSubsLayout == null) {
        break missingId;
      }

      id = R.id.minute_tv;
      TextView minuteTv = ViewBindings.findChildViewById(rootView, id);
      if (minuteTv == null) {
        break missingId;
      }

      id = R.id.msg_tv;
      TextView msgTv = ViewBindings.findChildViewById(rootView, id);
      if (msgTv == null) {
        break missingId;
      }

      id = R.id.second_tv;
      TextView secondTv = ViewBindings.findChildViewById(rootView, id);
      if (secondTv == null) {
        break missingId;
      }

      id = R.id.title_layout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      return new DialogLadderSubscriptionBinding((RelativeLayout) rootView, closeIv, contentLayout,
          countDownLayout, emptyView, hourTv, ladderSubsLayout, minuteTv, msgTv, secondTv,
          titleLayout);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so the exception
    // message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
