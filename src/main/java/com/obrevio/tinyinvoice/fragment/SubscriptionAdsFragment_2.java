/*
 * Banner page that inflates ads_subscription_2 and fills its four text views with feature strings
 * from resources. onCreate caches the host activity and application. onCreateView then finds the
 * views and calls setupTexts, which needs both the cached activity and the found views, so it has
 * to run after those two steps.
 */
package com.obrevio.tinyinvoice.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;

public class SubscriptionAdsFragment_2 extends Fragment {

    private Activity activity;
    private View rootView;
    private MyApplication appContext;

    private TextView invoicesText;
    private TextView estimatesText;
    private TextView clientsText;
    private TextView businessText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The cast requires the host's Application to be MyApplication and throws
        // ClassCastException otherwise. getActivity must be non-null at this point, or the call
        // fails.
        appContext = (MyApplication) activity.getApplication();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflated with a null parent, so layout parameters from the pager's container are not
        // applied to this root.
        rootView = inflater.inflate(R.layout.ads_subscription_2, null);

        invoicesText = rootView.findViewById(R.id.subscription2_textview1);
        estimatesText = rootView.findViewById(R.id.subscription2_textview2);
        clientsText = rootView.findViewById(R.id.subscription2_textview3);
        businessText = rootView.findViewById(R.id.subscription2_textview4);

        setupTexts();
        return rootView;
    }

    /**
     * Each string is copied into its own SpannableStringBuilder before it is set. No spans are
     * added here, so the views show the plain resource text.
     */
    private void setupTexts() {

        SpannableStringBuilder stringBuilderInvoices = new SpannableStringBuilder();
        SpannableStringBuilder stringBuilderEstimates = new SpannableStringBuilder();
        SpannableStringBuilder stringBuilderClients = new SpannableStringBuilder();
        SpannableStringBuilder stringBuilderBusiness = new SpannableStringBuilder();


        String stringInvoices = activity.getString(R.string.unlimited_invoices);
        String stringEstimates = activity.getString(R.string.Unlimited_es_pos_cm);
        String stringClients = activity.getString(R.string.unlimited_clients);
        String stringBusiness = activity.getString(R.string.multi_business_support);


        stringBuilderInvoices.append(stringInvoices);
        stringBuilderEstimates.append(stringEstimates);
        stringBuilderClients.append(stringClients);
        stringBuilderBusiness.append(stringBusiness);


        invoicesText.setText(stringBuilderInvoices);
        estimatesText.setText(stringBuilderEstimates);
        clientsText.setText(stringBuilderClients);
        businessText.setText(stringBuilderBusiness);

    }
}
