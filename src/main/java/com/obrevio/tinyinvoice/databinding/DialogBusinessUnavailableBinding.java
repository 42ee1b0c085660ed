/*
 * Wraps a layout whose root is a ConstraintLayout and exposes only that root through ViewBinding's
 * getRoot, keeping no child view fields.
 */
package com.obrevio.tinyinvoice.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class DialogBusinessUnavailableBinding implements ViewBinding {
    @NonNull
    private ConstraintLayout rootView;

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
