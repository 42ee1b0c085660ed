/*
 * Binds a layout whose root is a single TextView and returns that view from getRoot, with no other
 * view fields.
 */
package com.obrevio.tinyinvoice.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogLadderExpiredItemBinding implements ViewBinding {
    @NonNull
    private TextView rootView;

    @NonNull
    @Override
    public TextView getRoot() {
        return rootView;
    }
}
