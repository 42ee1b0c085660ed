/*
 * Binds monthly plan cards by reusing PlanAnnuallyAdapter's card layout. The free plan (type 0) is
 * left entirely to the parent, while each paid card gets its layout sections switched, its price,
 * a fixed list of six features and a choose button. The current plan and whether the user has one
 * are kept both here and in the parent, so updateState passes them on through setCurrentPlan;
 * setItemHeight likewise feeds both copies of the minimum height. The choose button reports taps
 * through OnMonthlyPlanClickListener.
 */
package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.SubscriptionPlanDao;

import java.util.ArrayList;

/**
 * Monthly subscription plans, on the same cards as the annual ones: the free plan first, then each
 * paid plan with its monthly price and the button that buys it, or "current plan" on the plan the
 * user has.
 */
public class PlanMonthlyAdapter extends PlanAnnuallyAdapter {

    /**
     * These are copies of what the parent was given, and onBindViewHolder reads them for paid
     * cards.
     */
    private final Context context;
    private final ArrayList<SubscriptionPlanDao> plans;
    private int currentPlanType;
    private boolean hasPlan;
    /**
     * Zero, the default, leaves paid cards at their own height.
     */
    private int itemHeight = 0;
    private OnMonthlyPlanClickListener listener;

    public PlanMonthlyAdapter(Context context, ArrayList<SubscriptionPlanDao> plans, int currentPlanType, boolean hasPlan) {
        super(context, plans, currentPlanType, hasPlan, 0L, null);
        this.context = context;
        this.plans = plans;
        this.currentPlanType = currentPlanType;
        this.hasPlan = hasPlan;
    }

    /**
     * Updates this adapter's copy and hands the same values to the parent's setCurrentPlan, so
     * both copies of the state agree.
     */
    public void updateState(int currentPlanType, boolean hasPlan) {
        this.currentPlanType = currentPlanType;
        this.hasPlan = hasPlan;
        setCurrentPlan(currentPlanType, hasPlan, 0L);
    }

    public void setItemHeight(int height) {
        itemHeight = height;
        setMinItemHeight(height);
    }

    public void setOnOnClickListener(OnMonthlyPlanClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final SubscriptionPlanDao plan = plans.get(position);
        // The free plan's card is the same in both lists.
        if (plan.getType() == 0) {
            super.onBindViewHolder(holder, position);
            return;
        }
        // Each section's visibility is set both ways because a recycled card may last have shown
        // the free plan or another layout.
        View card = holder.itemView;
        card.findViewById(R.id.annually_plans_top).setVisibility(View.VISIBLE);
        card.findViewById(R.id.annually_plan_cl).setVisibility(View.VISIBLE);
        card.findViewById(R.id.dis_annually_plan_cl).setVisibility(View.GONE);
        card.findViewById(R.id.annually_plan_lite_text).setVisibility(View.GONE);
        card.findViewById(R.id.annually_plan_discount_text).setVisibility(View.GONE);
        card.findViewById(R.id.lite_line).setVisibility(View.GONE);
        card.findViewById(R.id.plan_text_line).setVisibility(View.VISIBLE);
        card.findViewById(R.id.plan_pro_cl).setVisibility(View.VISIBLE);
        ((TextView) card.findViewById(R.id.annually_plan_price_text)).setText(plan.getPrice());
        ((TextView) card.findViewById(R.id.annually_plan_price_text2)).setText("");
        // The two arrays are paired by index, with features[i] going into featureViews[i], so they
        // must stay the same length.
        int[] features = {R.string.unlimited_invoices, R.string.subscription_es_po_cm_2, R.string.unlimited_clients,
                R.string.unlimited_mail, R.string.unlimited_print, R.string.subscription_pro_attachment};
        int[] featureViews = {R.id.plan_text_textview1, R.id.plan_text_textview2, R.id.plan_text_textview3,
                R.id.plan_text_textview4, R.id.plan_text_textview5, R.id.plan_text_textview6};
        for (int i = 0; i < features.length; i++) {
            ((TextView) card.findViewById(featureViews[i])).setText(features[i]);
        }
        // The plan the user has is marked as current and cannot be bought again.
        boolean current = hasPlan && currentPlanType == plan.getType();
        View button = card.findViewById(R.id.choose_plan_btn);
        button.setVisibility(View.VISIBLE);
        button.setEnabled(!current);
        button.setBackground(ContextCompat.getDrawable(context, current ? R.drawable.solid_dadada_25 : R.drawable.solid_222222_26));
        card.findViewById(R.id.annually_my_plan_cl).setVisibility(current ? View.VISIBLE : View.GONE);
        ((TextView) card.findViewById(R.id.choose_plan_text)).setText(R.string.choose_plan);
        card.findViewById(R.id.choose_plan_text).setVisibility(current ? View.GONE : View.VISIBLE);
        card.findViewById(R.id.current_plan_text).setVisibility(current ? View.VISIBLE : View.GONE);
        card.findViewById(R.id.current_plan_imageview).setVisibility(current ? View.VISIBLE : View.GONE);
        if (itemHeight > 0) {
            card.setMinimumHeight(itemHeight);
        }
        // The position is read when the button is tapped, so it follows the card if rows move
        // after binding. A disabled button, as on the current plan, gets no taps, and with no
        // listener set, taps are ignored.
        final RecyclerView.ViewHolder bound = holder;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlanClick(v, bound.getLayoutPosition());
                }
            }
        });
    }

    public interface OnMonthlyPlanClickListener {
        void onPlanClick(View itemView, int position);
    }
}
