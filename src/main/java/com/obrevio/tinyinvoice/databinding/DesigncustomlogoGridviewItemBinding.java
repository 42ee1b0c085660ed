package com.obrevio.tinyinvoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obrevio.tinyinvoice.R;

/**
 * Returns the outermost RelativeLayout of this layout, the single view callers attach or display.
 */
public final class DesigncustomlogoGridviewItemBinding implements ViewBinding {
    @NonNull
    private RelativeLayout rootView;

    private DesigncustomlogoGridviewItemBinding(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DesigncustomlogoGridviewItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DesigncustomlogoGridviewItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.designcustomlogo_gridview_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DesigncustomlogoGridviewItemBinding bind(@NonNull View rootView) {
        return new DesigncustomlogoGridviewItemBinding((RelativeLayout) rootView);
    }
}
