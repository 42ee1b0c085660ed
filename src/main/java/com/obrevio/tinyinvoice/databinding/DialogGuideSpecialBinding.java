/*
 * Holds typed references to the root CardView and eight child views of the dialog_guide_special
 * layout, so callers can reach them without repeated lookups. A caller either inflates the layout
 * through one of the two inflate overloads or passes an already inflated view to bind. Both paths
 * end in bind, which looks up every child by id and builds the instance through the private
 * constructor. All fields are final and set once there, so a binding always refers to the view
 * objects of the tree it was built from, and a missing child makes bind throw instead of returning
 * a partial binding.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrevio.tinyinvoice.R;

public final class DialogGuideSpecialBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final ImageView cancelIv;

    @NonNull
    public final RelativeLayout contentLayout;

    @NonNull
    public final View emptyView;

    @NonNull
    public final CardView getCard;

    @NonNull
    public final TextView monthPriceStrikeTv;

    @NonNull
    public final TextView monthPriceTv;

    @NonNull
    public final TextView priceMsgTv;

    @NonNull
    public final ImageView topIv;

    /**
     * Only bind calls this, and only after every lookup has succeeded, so no argument reaches it
     * as null.
     */
    private DialogGuideSpecialBinding(@NonNull CardView rootView, @NonNull ImageView cancelIv,
                              @NonNull RelativeLayout contentLayout, @NonNull View emptyView,
                              @NonNull CardView getCard, @NonNull TextView monthPriceStrikeTv,
                              @NonNull TextView monthPriceTv, @NonNull TextView priceMsgTv,
                              @NonNull ImageView topIv) {
        this.rootView = rootView;
        this.cancelIv = cancelIv;
        this.contentLayout = contentLayout;
        this.emptyView = emptyView;
        this.getCard = getCard;
        this.monthPriceStrikeTv = monthPriceStrikeTv;
        this.monthPriceTv = monthPriceTv;
        this.priceMsgTv = priceMsgTv;
        this.topIv = topIv;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogGuideSpecialBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the root gets no layout parameters from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogGuideSpecialBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false still lets the parent supply layout parameters for the
        // root, while the addView below handles attachment. Passing the flag straight to inflate
        // would make inflate return the parent instead of the layout root, and bind would then
        // search and cast the wrong view.
        View root = inflater.inflate(R.layout.dialog_guide_special, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // When attachment is requested the root is already added here, so bind sees the same tree
        // whether or not it is attached.
        return bind(root);
    }

    @NonNull
    public static DialogGuideSpecialBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name
        int id;
        // Any failed lookup breaks out of this labeled block past the constructor, leaving id set
        // to the id that failed. For example, if month_price_tv is absent, the first five lookups
        // pass and id equals R.id.month_price_tv at the break.
        missingId: {
            id = R.id.cancel_iv;
            ImageView cancelIv = ViewBindings.findChildViewById(rootView, id);
            if (cancelIv == null) {
                break missingId;
            }

            id = R.id.content_layout;
            RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.empty_view;
            View emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.get_card;
            CardView getCard = ViewBindings.findChildViewById(rootView, id);
            if (getCard == null) {
                break missingId;
            }

            id = R.id.month_price_strike_tv;
            TextView monthPriceStrikeTv = ViewBindings.findChildViewById(rootView, id);
            if (monthPriceStrikeTv == null) {
                break missingId;
            }

            id = R.id.month_price_tv;
            TextView monthPriceTv = ViewBindings.findChildViewById(rootView, id);
            if (monthPriceTv == null) {
                break missingId;
            }

            id = R.id.price_msg_tv;
            TextView priceMsgTv = ViewBindings.findChildViewById(rootView, id);
            if (priceMsgTv == null) {
                break missingId;
            }

            id = R.id.top_iv;
            ImageView topIv = ViewBindings.findChildViewById(rootView, id);
            if (topIv == null) {
                break missingId;
            }

            // The cast requires the layout's root element to be a CardView; any other root type
            // throws ClassCastException here even when all eight children are found.
            return new DialogGuideSpecialBinding((CardView) rootView, cancelIv, contentLayout, emptyView,
                    getCard, monthPriceStrikeTv, monthPriceTv, priceMsgTv, topIv);
        }
        // getResourceName turns the numeric id into its package-qualified form ending in id/ plus
        // the entry name, which makes the exception message readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));

    }
}
