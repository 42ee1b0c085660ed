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
 * Returns this layout's outermost view, a LinearLayout, which callers attach or show directly.
 */
public final class ClientsItem1Binding implements ViewBinding {
    @NonNull
    private LinearLayout rootView;

    private ClientsItem1Binding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    /**
     * Hands back the top-level LinearLayout; child views are reached through it.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ClientsItem1Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ClientsItem1Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.clients_item1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ClientsItem1Binding bind(@NonNull View rootView) {
        return new ClientsItem1Binding((LinearLayout) rootView);
    }
}
