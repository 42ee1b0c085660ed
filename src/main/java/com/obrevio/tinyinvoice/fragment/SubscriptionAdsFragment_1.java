/*
 * Banner page that only inflates the ads_subscription_1 layout. It passes a null parent, so no
 * container layout parameters are applied to the root.
 */
package com.obrevio.tinyinvoice.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obrevio.tinyinvoice.R;

public class SubscriptionAdsFragment_1 extends Fragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.ads_subscription_1, null);

        return rootView;
    }
}
