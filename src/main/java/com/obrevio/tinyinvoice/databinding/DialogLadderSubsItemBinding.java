/*
 * Gives typed access to the root CardView and the four text views of the dialog_ladder_subs_item
 * layout. inflate creates the view tree and passes it to bind, which resolves each child by id and
 * hands the results to the private constructor. As a result, every public field refers to a view
 * inside the tree returned by getRoot.
 */
package com.obrevio.tinyinvoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrevio.tinyinvoice.R;

public final class DialogLadderSubsItemBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final TextView businessTv;

    /**
     * Refers to the same object as rootView, because bind uses the root itself for this field
     * rather than searching for a child.
     */
    @NonNull
    public final CardView cardView;

    @NonNull
    public final TextView priceMsgTv;

    @NonNull
    public final TextView priceTv;

    @NonNull
    public final TextView titleTv;

    private DialogLadderSubsItemBinding(@NonNull CardView rootView, @NonNull TextView businessTv,
                                @NonNull CardView cardView, @NonNull TextView priceMsgTv,
                                @NonNull TextView priceTv, @NonNull TextView titleTv) {
        this.rootView = rootView;
        this.businessTv = businessTv;
        this.cardView = cardView;
        this.priceMsgTv = priceMsgTv;
        this.priceTv = priceTv;
        this.titleTv = titleTv;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogLadderSubsItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogLadderSubsItemBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied through addView instead of being passed to inflate, because
        // inflate with attachment would return the parent, while bind needs the layout root.
        View root = inflater.inflate(R.layout.dialog_ladder_subs_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogLadderSubsItemBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name
        int id;
        missingId: {
            id = R.id.business_tv;
            TextView businessTv = ViewBindings.findChildViewById(rootView, id);
            if (businessTv == null) {
                break missingId;
            }

            // The root itself fills cardView, so this step records no id and cannot fail. If
            // price_tv is missing afterwards, id holds R.id.price_tv and the thrown message names
            // price_tv, not the card.
            CardView cardView = (CardView) rootView;

            id = R.id.price_msg_tv;
            TextView priceMsgTv = ViewBindings.findChildViewById(rootView, id);
            if (priceMsgTv == null) {
                break missingId;
            }

            id = R.id.price_tv;
            TextView priceTv = ViewBindings.findChildViewById(rootView, id);
            if (priceTv == null) {
                break missingId;
            }

            id = R.id.title_tv;
            TextView titleTv = ViewBindings.findChildViewById(rootView, id);
            if (titleTv == null) {
                break missingId;
            }

            return new DialogLadderSubsItemBinding((CardView) rootView, businessTv, cardView, priceMsgTv,
                    priceTv, titleTv);
        }
        // This line is reached only through a break, so id always holds the id whose lookup
        // returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
