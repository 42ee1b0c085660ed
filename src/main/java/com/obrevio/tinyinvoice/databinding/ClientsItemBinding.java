package com.obrevio.tinyinvoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obrevio.tinyinvoice.R;

/**
 * Returns the layout's outermost LinearLayout, the single view callers attach or display.
 */
public final class ClientsItemBinding implements ViewBinding {
    @NonNull
    private LinearLayout rootView;

    private ClientsItemBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    /**
     * Hands back the top-level LinearLayout that holds every other view of this layout.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ClientsItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ClientsItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.clients_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ClientsItemBinding bind(@NonNull View rootView) {
        return new ClientsItemBinding((LinearLayout) rootView);
    }
}
