/*
 * Binds the views of the activity_time_journal layout to typed, final fields. Either inflate
 * method builds the view tree and passes its root to bind. bind looks up twenty-four required
 * children by id and hands them, with the root cast to ConstraintLayout, to the private
 * constructor. A finished binding only holds these references and keeps no other state. If any
 * required child is absent, bind throws a NullPointerException naming that id, so no partly filled
 * binding is ever returned.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.view.TouchHorizontalScrollView;
import com.obrevio.tinyinvoice.view.TouchRelativeLayout;

public final class ActivityTimeJournalBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; it is private, so callers reach it only
   * through the ViewBinding interface.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is assigned once in the constructor from a view that bind found under
   * the matching id, so none is null in a constructed binding.
   */
  @NonNull
  public final RecyclerView recyclerViewLeft;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final ImageView ivSort;

  @NonNull
  public final View lineSortDate;

  @NonNull
  public final LinearLayout llListTitle;

  /**
   * Typed as the app's TouchHorizontalScrollView, so the view under right_horizontalScrollview
   * must be that class; otherwise the typed assignment in bind fails with a ClassCastException
   * instead of the missing-view error.
   */
  @NonNull
  public final TouchHorizontalScrollView rightHorizontalScrollview;

  @NonNull
  public final RelativeLayout rlList;

  @NonNull
  public final RelativeLayout rlSortDate;

  @NonNull
  public final RelativeLayout rlTopBar;

  @NonNull
  public final RecyclerView timeJournalRecyclerview;

  /**
   * Declared as TouchRelativeLayout, which carries the same type rule as
   * rightHorizontalScrollview: the view under trl_left must be that class for bind to succeed.
   */
  @NonNull
  public final TouchRelativeLayout trlLeft;

  /**
   * tvLine1 to tvLine5 and tvName1 to tvName5 are ten separate fields, one per id, with nothing
   * grouping them; code that walks them as a series must list them itself.
   */
  @NonNull
  public final TextView tvLine1;

  @NonNull
  public final TextView tvLine2;

  @NonNull
  public final TextView tvLine3;

  @NonNull
  public final TextView tvLine4;

  @NonNull
  public final TextView tvLine5;

  @NonNull
  public final TextView tvName1;

  @NonNull
  public final TextView tvName2;

  @NonNull
  public final TextView tvName3;

  @NonNull
  public final TextView tvName4;

  @NonNull
  public final TextView tvName5;

  @NonNull
  public final TextView tvSortDate;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so bind is the only way in; it stores every argument as given and does no checks of
   * its own, relying on bind having rejected nulls.
   */
  private ActivityTimeJournalBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerViewLeft, @NonNull ImageView ivBack, @NonNull ImageView ivShare,
      @NonNull ImageView ivSort, @NonNull View lineSortDate, @NonNull LinearLayout llListTitle,
      @NonNull TouchHorizontalScrollView rightHorizontalScrollview, @NonNull RelativeLayout rlList,
      @NonNull RelativeLayout rlSortDate, @NonNull RelativeLayout rlTopBar,
      @NonNull RecyclerView timeJournalRecyclerview, @NonNull TouchRelativeLayout trlLeft,
      @NonNull TextView tvLine1, @NonNull TextView tvLine2, @NonNull TextView tvLine3,
      @NonNull TextView tvLine4, @NonNull TextView tvLine5, @NonNull TextView tvName1,
      @NonNull TextView tvName2, @NonNull TextView tvName3, @NonNull TextView tvName4,
      @NonNull TextView tvName5, @NonNull TextView tvSortDate, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.recyclerViewLeft = recyclerViewLeft;
    this.ivBack = ivBack;
    this.ivShare = ivShare;
    this.ivSort = ivSort;
    this.lineSortDate = lineSortDate;
    this.llListTitle = llListTitle;
    this.rightHorizontalScrollview = rightHorizontalScrollview;
    this.rlList = rlList;
    this.rlSortDate = rlSortDate;
    this.rlTopBar = rlTopBar;
    this.timeJournalRecyclerview = timeJournalRecyclerview;
    this.trlLeft = trlLeft;
    this.tvLine1 = tvLine1;
    this.tvLine2 = tvLine2;
    this.tvLine3 = tvLine3;
    this.tvLine4 = tvLine4;
    this.tvLine5 = tvLine5;
    this.tvName1 = tvName1;
    this.tvName2 = tvName2;
    this.tvName3 = tvName3;
    this.tvName4 = tvName4;
    this.tvName5 = tvName5;
    this.tvSortDate = tvSortDate;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout passed in by bind, which is the same object the inflate methods
    // produced.
    return rootView;
  }

  @NonNull
  public static ActivityTimeJournalBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root gets no layout params derived from a
    // parent container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTimeJournalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build layout params from the
    // parent while still returning the inflated root itself rather than the parent. Attaching is
    // then done by hand on the next line.
    View root = inflater.inflate(R.layout.activity_time_journal, parent, false);
    // When attachToParent is true, parent must be non-null; with a null parent this addView call
    // throws a NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so a missing-view failure in bind leaves the root already
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityTimeJournalBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing one is reported by its id.
    int id;
    // break missingId jumps past the return to the error path below. Because id is reassigned
    // before each lookup, it then holds the id of the first lookup that failed.
    missingId: {
      id = R.id.RecyclerView_left;
      // Each lookup searches the descendants of rootView. The generic result is cast to the
      // declared variable type, so a view of the wrong class throws ClassCastException here.
      RecyclerView recyclerViewLeft = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewLeft == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_share;
      ImageView ivShare = ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.iv_sort;
      ImageView ivSort = ViewBindings.findChildViewById(rootView, id);
      if (ivSort == null) {
        break missingId;
      }

      id = R.id.line_sort_date;
      View lineSortDate = ViewBindings.findChildViewById(rootView, id);
      if (lineSortDate == null) {
        break missingId;
      }

      id = R.id.ll_list_title;
      LinearLayout llListTitle = ViewBindings.findChildViewById(rootView, id);
      if (llListTitle == null) {
        break missingId;
      }

      id = R.id.right_horizontalScrollview;
      TouchHorizontalScrollView rightHorizontalScrollview = ViewBindings.findChildViewById(rootView, id);
      if (rightHorizontalScrollview == null) {
        break missingId;
      }

      id = R.id.rl_list;
      RelativeLayout rlList = ViewBindings.findChildViewById(rootView, id);
      if (rlList == null) {
        break missingId;
      }

      id = R.id.rl_sort_date;
      RelativeLayout rlSortDate = ViewBindings.findChildViewById(rootView, id);
      if (rlSortDate == null) {
        break missingId;
      }

      id = R.id.rl_top_bar;
      RelativeLayout rlTopBar = ViewBindings.findChildViewById(rootView, id);
      if (rlTopBar == null) {
        break missingId;
      }

      id = R.id.time_journal_recyclerview;
      RecyclerView timeJournalRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (timeJournalRecyclerview == null) {
        break missingId;
      }

      id = R.id.trl_left;
      TouchRelativeLayout trlLeft = ViewBindings.findChildViewById(rootView, id);
      if (trlLeft == null) {
        break missingId;
      }

      // Lookups run in field order, so checks stop at the first gap. For example, if tv_line3 is
      // absent, the twelve lookups before tv_line1 and those for tv_line1 and tv_line2 succeed.
      // The fifteenth lookup fails, and later ids are never tried.
      id = R.id.tv_line1;
      TextView tvLine1 = ViewBindings.findChildViewById(rootView, id);
      if (tvLine1 == null) {
        break missingId;
      }

      id = R.id.tv_line2;
      TextView tvLine2 = ViewBindings.findChildViewById(rootView, id);
      if (tvLine2 == null) {
        break missingId;
      }

      id = R.id.tv_line3;
      TextView tvLine3 = ViewBindings.findChildViewById(rootView, id);
      if (tvLine3 == null) {
        break missingId;
      }

      id = R.id.tv_line4;
      TextView tvLine4 = ViewBindings.findChildViewById(rootView, id);
      if (tvLine4 == null) {
        break missingId;
      }

      id = R.id.tv_line5;
      TextView tvLine5 = ViewBindings.findChildViewById(rootView, id);
      if (tvLine5 == null) {
        break missingId;
      }

      id = R.id.tv_name1;
      TextView tvName1 = ViewBindings.findChildViewById(rootView, id);
      if (tvName1 == null) {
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

      id = R.id.tv_name5;
      TextView tvName5 = ViewBindings.findChildViewById(rootView, id);
      if (tvName5 == null) {
        break missingId;
      }

      id = R.id.tv_sort_date;
      TextView tvSortDate = ViewBindings.findChildViewById(rootView, id);
      if (tvSortDate == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout root itself to be a ConstraintLayout. Because the lookups
      // above search children, the root is never checked by them.
      return new ActivityTimeJournalBinding((ConstraintLayout) rootView, recyclerViewLeft, ivBack,
          ivShare, ivSort, lineSortDate, llListTitle, rightHorizontalScrollview, rlList,
          rlSortDate, rlTopBar, timeJournalRecyclerview, trlLeft, tvLine1, tvLine2, tvLine3,
          tvLine4, tvLine5, tvName1, tvName2, tvName3, tvName4, tvName5, tvSortDate, tvTitle);
    }
    // getResourceName yields the full package:type/entry form. For example, a missing iv_back is
    // reported as com.obrevio.tinyinvoice:id/iv_back.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
