/*
 * Shows a subscription offer page whose price labels are filled from three price strings, either
 * the defaults or ones given to the constructor. onCreate caches the host activity and
 * application. onCreateView inflates the layout, looks up the four labels and then calls
 * updatePriceTexts, which needs both the labels and the cached activity.
 */
package com.obrevio.tinyinvoice.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;

import app.util.AppLog;

public class SubscriptionAdsFragment_3 extends Fragment {
    private MyApplication application;
    private Activity activity;
    private View rootView;
    private TextView priceTextView1, priceTextView2, priceTextView3;
    private TextView priceTextView1Alt;
    /**
     * These defaults apply whenever the no-argument constructor runs, which includes the system
     * recreating the fragment. The three-argument constructor replaces monthly, regular and yearly
     * but leaves originalPrice as is.
     */
    String monthlyPrice = "$8.33";
    String regularPrice = "$11.99";
    String originalPrice = "$11.99";
    String yearlyPrice = "$43.92";
    double discountRatio = 1.43937575030012;

    public SubscriptionAdsFragment_3() {
    }

    // 构造函数传入monthlyPrice、regularPrice、yearlyPrice
    public SubscriptionAdsFragment_3(String monthlyPrice, String regularPrice, String yearlyPrice) {
        this.monthlyPrice = monthlyPrice;
        this.regularPrice = regularPrice;
        this.yearlyPrice = yearlyPrice;
        AppLog.logDebug("SubscriptionAdsFragment_3:" + monthlyPrice);
    }

    /**
     * Needs onCreateView to have run first, since the labels are null until then. The second and
     * third labels both show regularPrice, and the alternate label formats yearlyPrice into a
     * string resource.
     */
    public void updatePriceTexts() {
        priceTextView1.setText(monthlyPrice);
        priceTextView2.setText(regularPrice);
        priceTextView3.setText(regularPrice);
        priceTextView1Alt.setText(activity.getString(R.string.subscription_3_save_year, yearlyPrice));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        application = (MyApplication) activity.getApplication();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ads_subscription_3, null);
        priceTextView1 = rootView.findViewById(R.id.subscription3_price_textview1);
        priceTextView2 = rootView.findViewById(R.id.subscription3_price_textview2);
        priceTextView3 = rootView.findViewById(R.id.subscription3_price_textview3);
        priceTextView1Alt = rootView.findViewById(R.id.subscription3_price_textview1_1);
        updatePriceTexts();
        return rootView;
    }
}
