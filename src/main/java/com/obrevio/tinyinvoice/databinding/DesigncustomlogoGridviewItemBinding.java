/*
 * Binds a layout whose root is a RelativeLayout and exposes only that root through ViewBinding's
 * getRoot, with no child view references.
 */
package com.obrevio.tinyinvoice.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DesigncustomlogoGridviewItemBinding implements ViewBinding {
    @NonNull
    private RelativeLayout rootView;

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
