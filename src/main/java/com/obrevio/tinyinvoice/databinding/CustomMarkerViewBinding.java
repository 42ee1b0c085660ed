/*
 * Binds a layout rooted in a RelativeLayout and exposes only that root through getRoot, holding no
 * child view references.
 */
package com.obrevio.tinyinvoice.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CustomMarkerViewBinding implements ViewBinding {
    @NonNull
    private RelativeLayout rootView;

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
