/*
 * Binds a layout whose root is a LinearLayout and returns that root through ViewBinding's getRoot,
 * with no child view fields.
 */
package com.obrevio.tinyinvoice.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ClientsItem1Binding implements ViewBinding {
    @NonNull
    private LinearLayout rootView;

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
