/*
 * Shows subscription plans as cards in a RecyclerView. Each card is inflated from one layout that
 * holds several sections: a lite row, a my-plan banner, a regular-price plan block and a
 * discounted-price plan block. onBindViewHolder chooses which sections show from the row's plan
 * type and from the shared state fields currentPlanType, hasplan, planId and plansByType. That
 * state is set in the constructor or through setCurrentPlan, which does not refresh the list, so
 * callers must notify the adapter afterwards. Taps on a card's choose-plan button reach the
 * OnItemClickListener with the position the row had when it was bound.
 */
package com.obrevio.tinyinvoice.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.SubscriptionPlanDao;

import java.util.ArrayList;

import app.util.AppLog;
import app.util.AppUtils;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder has to cast the holder to the inner
 * ViewHolder; the cast holds because onCreateViewHolder creates no other holder type.
 */
public class PlanAnnuallyAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Rows in display order, stored as the list reference the constructor receives. A null list
     * counts as empty in getItemCount.
     */
    private ArrayList<SubscriptionPlanDao> plans;

    private LayoutInflater inflater;

    /**
     * Plan type of the user's subscription, compared with each row's type to mark the current
     * card. A value of 0 also sends paid rows to the discounted branch. The -1 default is always
     * overwritten by the constructor.
     */
    private int currentPlanType = -1;
    /**
     * When false, the type-0 row is shown as the user's current plan. When true, a paid row whose
     * type equals currentPlanType is shown as current.
     */
    private boolean hasplan = false;

    /**
     * Minimum card height in pixels. Values of 0 or below leave each card at its natural height.
     */
    private   int minItemHeight = 0;

    /**
     * A nonzero planId, together with a nonzero currentPlanType, selects the regular-price layout
     * for paid rows. A nonzero planId also sets the button text to choose_plan in the discounted
     * branch.
     */
    private long planId = 0L;

    /**
     * Discounted counterparts keyed by group 1, 2 or 3. The field may be null, and every lookup
     * checks for that before calling containsKey.
     */
    ArrayMap<Integer, SubscriptionPlanDao> plansByType;


    /**
     * The activation_dates parameter is the plan list shown as rows. The inflater is created once
     * here and reused for every holder.
     */
    public PlanAnnuallyAdapter(Context context, ArrayList<SubscriptionPlanDao> activation_dates, int currentPlanType, boolean hasplan, long planId
                               , ArrayMap<Integer, SubscriptionPlanDao> plansByType) {
        this.context = context;
        this.plans = activation_dates;
        this.inflater = LayoutInflater.from(context);
        this.currentPlanType = currentPlanType;
        this.hasplan = hasplan;
        this.planId = planId;
        this.plansByType = plansByType;
    }

    /**
     * Inner class that caches every view of every section in the layout. The outer adapter reads
     * its private fields directly, and each bind toggles visibility among these cached views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView proIcon;
        private TextView proText;
        private ConstraintLayout proLayout;
        private View featureLine;

        private LinearLayout annuallyLayout;

        private RelativeLayout annuallyPlansTop;

        private TextView planPriceText;
        private TextView planPriceText1;
        private TextView planPriceText2;

        private TextView planDiscountText;
        private RelativeLayout planPriceRow;

        private ConstraintLayout planLayout;
        private ConstraintLayout discountPlanLayout;
        private View liteLine;
        private ConstraintLayout choosePlanButton;
        private TextView choosePlanText;
        private TextView currentPlanText;
        private ImageView currentPlanImage;

        private TextView myPlanText;
        private ConstraintLayout myPlanLayout;
        private TextView myPlanTypeText;
        private TextView myPlanBusinessText;


        private TextView planTypeText;
        private TextView planBusinessText;

        private TextView liteText;

        private TextView discountText;
        private TextView discountPlanTypeText;
        private TextView discountPlanBusinessText;
        private TextView discountPriceText1;
        private TextView discountPriceText2;

        private RelativeLayout discountPriceRow;
        private TextView discountPriceText;

        private ImageView featureIcon1;
        private TextView featureText1;
        private ImageView featureIcon2;
        private TextView featureText2;
        private ImageView featureIcon3;
        private TextView featureText3;
        private ImageView featureIcon4;
        private TextView featureText4;
        private ImageView featureIcon5;
        private TextView featureText5;
        private ImageView featureIcon6;
        private TextView featureText6;


        /**
         * All lookups run once when the holder is created, so rebinding a recycled holder does no
         * view searches.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            annuallyLayout = itemView.findViewById(R.id.annually_layout);

            annuallyPlansTop = itemView.findViewById(R.id.annually_plans_top);

            myPlanLayout = itemView.findViewById(R.id.annually_my_plan_cl);
            myPlanText = itemView.findViewById(R.id.annually_my_plan_text);
            myPlanTypeText = itemView.findViewById(R.id.annually_my_plan_type_text);
            myPlanBusinessText = itemView.findViewById(R.id.annually_my_plan_business_text);


            planLayout = itemView.findViewById(R.id.annually_plan_cl);
            planTypeText = itemView.findViewById(R.id.annually_plan_type_text);
            planBusinessText = itemView.findViewById(R.id.annually_plan_business_text);
            planPriceRow = itemView.findViewById(R.id.annually_plan_price_rl);
            planPriceText = itemView.findViewById(R.id.annually_plan_price_text);
            planPriceText1 = itemView.findViewById(R.id.annually_plan_price_text1);
            planPriceText2 = itemView.findViewById(R.id.annually_plan_price_text2);

            discountPlanLayout = itemView.findViewById(R.id.dis_annually_plan_cl);
            discountText = itemView.findViewById(R.id.dis_annually_discount_text);
            discountPlanTypeText = itemView.findViewById(R.id.dis_annually_plan_type_text);
            discountPlanBusinessText = itemView.findViewById(R.id.dis_annually_plan_business_text);
            discountPriceRow = itemView.findViewById(R.id.dis_annually_plan_price_rl);
            discountPriceText = itemView.findViewById(R.id.dis_annually_plan_price_text);
            discountPriceText1 = itemView.findViewById(R.id.dis_annually_plan_price_text1);
            discountPriceText2 = itemView.findViewById(R.id.dis_annually_plan_price_text2);


            liteText = itemView.findViewById(R.id.annually_plan_lite_text);

            planDiscountText = itemView.findViewById(R.id.annually_plan_discount_text);

            liteLine = itemView.findViewById(R.id.lite_line);
            choosePlanButton = itemView.findViewById(R.id.choose_plan_btn);
            choosePlanText = itemView.findViewById(R.id.choose_plan_text);
            currentPlanText = itemView.findViewById(R.id.current_plan_text);
            currentPlanImage = itemView.findViewById(R.id.current_plan_imageview);

            featureIcon1 = itemView.findViewById(R.id.plan_text_imageview1);
            featureText1 = itemView.findViewById(R.id.plan_text_textview1);
            featureIcon2 = itemView.findViewById(R.id.plan_text_imageview2);
            featureText2 = itemView.findViewById(R.id.plan_text_textview2);
            featureIcon3= itemView.findViewById(R.id.plan_text_imageview3);
            featureText3 = itemView.findViewById(R.id.plan_text_textview3);
            featureIcon4 = itemView.findViewById(R.id.plan_text_imageview4);
            featureText4 = itemView.findViewById(R.id.plan_text_textview4);
            featureIcon5 = itemView.findViewById(R.id.plan_text_imageview5);
            featureText5 = itemView.findViewById(R.id.plan_text_textview5);
            featureIcon6 = itemView.findViewById(R.id.plan_text_imageview6);
            featureText6 = itemView.findViewById(R.id.plan_text_textview6);



            featureLine = itemView.findViewById(R.id.plan_text_line);

            proLayout = itemView.findViewById(R.id.plan_pro_cl);
            proIcon = itemView.findViewById(R.id.plan_text_imageview7);
            proText = itemView.findViewById(R.id.plan_text_textview7);

        }
    }

    /**
     * Takes one of three paths: type 0 is the lite card, a paid row with planId and
     * currentPlanType both nonzero uses regular pricing, and any other paid row uses discounted
     * pricing. Holders are recycled, so each path sets the visibility of every section it relies
     * on instead of trusting the previous state. Margins, minimum height and the click listener
     * are then applied to all rows.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        SubscriptionPlanDao planDao = plans.get(position);
        // Only type 0 is the lite card. Every other type, including types missing from the
        // switches below, goes to a paid branch.
        if (planDao.getType() == 0){
            viewHolder.annuallyPlansTop.setVisibility(View.GONE);
            viewHolder.myPlanLayout.setVisibility(View.GONE);
            viewHolder.discountPlanLayout.setVisibility(View.GONE);
            viewHolder.planLayout.setVisibility(View.GONE);
            viewHolder.liteText.setVisibility(View.VISIBLE);
            viewHolder.planDiscountText.setVisibility(View.INVISIBLE);
            // INVISIBLE, unlike GONE, keeps the button's space in the layout while hiding it.
            viewHolder.choosePlanButton.setVisibility(View.INVISIBLE);

            viewHolder.liteLine.setVisibility(View.VISIBLE);

            // feature icon of the lite plan
            Drawable limitedIcon = ContextCompat.getDrawable(context, 2131231363);
            // The second argument fills the placeholder in the format string, so the invoice line
            // is built with "2" here and the client line with "3".
            String subscription_invoices = context.getString(R.string.subscription_invoices, "2");

            String subscription_c_p = context.getString(R.string.subscription_es_po_cm_1);

            String subscription_clients = context.getString(R.string.subscription_clients, "3");

            String unlimited_mail = context.getString(R.string.limited_mail);
            String unlimited_print = context.getString(R.string.limited_print);

            String subscription_pro_attachment = context.getString(R.string.subscription_lite_attachment);



            // The six feature rows are filled in a fixed order. Both paid branches fill the same
            // six rows, so a recycled holder never keeps a previous plan's text.
            viewHolder.featureText1.setText(subscription_invoices);
            viewHolder.featureText2.setText(subscription_c_p);
            viewHolder.featureText3.setText(subscription_clients);
            viewHolder.featureText4.setText(unlimited_mail);
            viewHolder.featureText5.setText(unlimited_print);
            viewHolder.featureText6.setText(subscription_pro_attachment);

            viewHolder.featureIcon1.setBackground(limitedIcon);
            viewHolder.featureIcon2.setBackground(limitedIcon);
            viewHolder.featureIcon3.setBackground(limitedIcon);
            viewHolder.featureIcon4.setBackground(limitedIcon);
            viewHolder.featureIcon5.setBackground(limitedIcon);
            viewHolder.featureIcon6.setBackground(limitedIcon);
            // The divider and pro row are hidden for the lite card, and both paid branches show
            // them again.
            viewHolder.featureLine.setVisibility(View.GONE);
            viewHolder.proLayout.setVisibility(View.GONE);
            // A disabled view does not deliver clicks, so the listener set at the end of the bind
            // reports nothing for this row.
            viewHolder.choosePlanButton.setEnabled(false);

            // Without a plan, the lite card becomes the user's current-plan card. These lines run
            // after the baseline above and override it: the banner shows, the lite text hides, and
            // the button becomes visible again with a grey background and the current-plan label
            // instead of choose text.
            if (!hasplan){
                // not member
                viewHolder.annuallyPlansTop.setVisibility(View.VISIBLE);
                viewHolder.liteText.setText(context.getString(R.string.lite));
                viewHolder.liteText.setTextColor(ContextCompat.getColorStateList(context, R.color.color_ffEDEDED));
                // The business line is hidden on the lite banner, and the paid current-plan path
                // makes it visible again.
                viewHolder.myPlanBusinessText.setVisibility(View.GONE);
                viewHolder.myPlanLayout.setVisibility(View.VISIBLE);
                viewHolder.planLayout.setVisibility(View.GONE);
                viewHolder.discountPlanLayout.setVisibility(View.GONE);
                viewHolder.liteText.setVisibility(View.GONE);
                viewHolder.planDiscountText.setVisibility(View.INVISIBLE);
                viewHolder.choosePlanText.setVisibility(View.GONE);
                viewHolder.currentPlanText.setVisibility(View.VISIBLE);
                viewHolder.currentPlanImage.setVisibility(View.VISIBLE);
                viewHolder.choosePlanButton.setBackground(ContextCompat.getDrawable(context, R.drawable.solid_dadada_25));
                viewHolder.choosePlanButton.setVisibility(View.VISIBLE);
                viewHolder.liteLine.setVisibility(View.GONE);

            }


        }else {
            // Both parts must hold. For example, planId 5 with currentPlanType 6 takes this
            // branch, while planId 0, or currentPlanType 0, falls to the discounted branch.
            if ( ((planId != 0) && (currentPlanType != 0)) ){
                // current plan has plan
                viewHolder.annuallyPlansTop.setVisibility(View.VISIBLE);
                viewHolder.myPlanLayout.setVisibility(View.GONE);
                viewHolder.discountPlanLayout.setVisibility(View.GONE);
                viewHolder.planLayout.setVisibility(View.VISIBLE);

                // The large price is the plan's monthly price, and the line below it formats the
                // full price into the plan_year string.
                viewHolder.planPriceText.setText(planDao.getMonthPrice());
                viewHolder.planPriceText2.setText(context.getString(R.string.plan_year, planDao.getPrice()));
                viewHolder.liteText.setVisibility(View.GONE);
                // discountPrice must appear verbatim in the formatted save text, because the bold
                // span's range is found by searching for it.
                String discountPrice = planDao.getDiscountPrice();
                viewHolder.planDiscountText.setVisibility(View.VISIBLE);
                SpannableStringBuilder htmlString = new SpannableStringBuilder();
                String save_text = context.getString( R.string.annually_save_year, discountPrice);
                htmlString.append(save_text);
                // Bolds the first occurrence only. For example, if the text were "Save 20% a year"
                // with discountPrice "20%", start is 5 and end is 5 + 3 = 8.
                int start = save_text.indexOf( discountPrice);
                int end = save_text.indexOf(discountPrice) + discountPrice.length();
                StyleSpan styleSpan = new StyleSpan( Typeface.BOLD );
                // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the end boundary would also turn
                // bold but text inserted at the start would not; the builder is not edited after
                // this.
                htmlString.setSpan( styleSpan,start ,end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                viewHolder.planDiscountText.setText(htmlString);
                viewHolder.choosePlanButton.setVisibility(View.VISIBLE);
                viewHolder.choosePlanText.setVisibility(View.VISIBLE);
                viewHolder.choosePlanText.setText(context.getString(R.string.try_free_for_7_day));
                viewHolder.currentPlanText.setVisibility(View.GONE);
                viewHolder.currentPlanImage.setVisibility(View.GONE);
                viewHolder.choosePlanButton.setBackground(ContextCompat.getDrawable(context, R.drawable.solid_222222_26));
                viewHolder.liteLine.setVisibility(View.GONE);
                viewHolder.featureLine.setVisibility(View.VISIBLE);
                viewHolder.proLayout.setVisibility(View.VISIBLE);
                if (planId != 0){
                    viewHolder.choosePlanText.setText(context.getString(R.string.choose_plan));
                }



                // feature icon of the paid plans
                Drawable unlimitedIcon = ContextCompat.getDrawable(context, 2131231364);

                // These are the paid feature strings, written into the same six rows the lite card
                // uses.
                String unlimited_invoices = context.getString(R.string.unlimited_invoices);
                String subscription_pro_c_p = context.getString(R.string.subscription_es_po_cm_2);
                String unlimited_clients = context.getString(R.string.unlimited_clients);
                String unlimited_mail = context.getString(R.string.unlimited_mail);
                String unlimited_print = context.getString(R.string.unlimited_print);
                String subscription_lite_attachment = context.getString(R.string.subscription_pro_attachment);



                viewHolder.featureText1.setText(unlimited_invoices);
                viewHolder.featureText2.setText(subscription_pro_c_p);
                viewHolder.featureText3.setText(unlimited_clients);
                viewHolder.featureText4.setText(unlimited_mail);
                viewHolder.featureText5.setText(unlimited_print);
                viewHolder.featureText6.setText(subscription_lite_attachment);

                viewHolder.featureIcon1.setBackground(unlimitedIcon);
                viewHolder.featureIcon2.setBackground(unlimitedIcon);
                viewHolder.featureIcon3.setBackground(unlimitedIcon);
                viewHolder.featureIcon4.setBackground(unlimitedIcon);
                viewHolder.featureIcon5.setBackground(unlimitedIcon);
                viewHolder.featureIcon6.setBackground(unlimitedIcon);
                // Defaults for one-business plans. Any type not listed in the switch, such as 2,
                // 4, 10 or 14, keeps these defaults. For example, type 8 switches to the "2"
                // business texts and the ffdf8a09 colour, and type 22 to the "5" texts.
                Drawable yellowIcon = ContextCompat.getDrawable(context, 2131231364);
                String type_text = context.getString(R.string.ads_business_1,"1");
                String type_text1 = context.getString(R.string.ads_business_1,"1");
                int colorId = R.color.color_ff222222;
                // plan types with up to 2 or up to 5 businesses
                switch (planDao.getType()) {
                    case 6:
                    case 8:
                    case 12:
                    case 16:
                        yellowIcon = ContextCompat.getDrawable(context, 2131231365);
                        type_text = context.getString(R.string.up_to_business,"2");
                        type_text1 = context.getString(R.string.ads_business,"2");
                        colorId = R.color.color_ffdf8a09;
                        break;
                    case 22:
                        yellowIcon = ContextCompat.getDrawable(context, 2131231365);
                        type_text = context.getString(R.string.up_to_business,"5");
                        type_text1 = context.getString(R.string.ads_business,"5");
                        colorId = R.color.color_ffdf8a09;
                        break;

                }

                // type_text1 labels the plan block and is reused on the my-plan banner below, and
                // type_text goes into the pro row.
                viewHolder.planBusinessText.setText(type_text1);
                viewHolder.planBusinessText.setTextColor(ContextCompat.getColorStateList(context, colorId));
                viewHolder.proIcon.setBackground(yellowIcon);
                viewHolder.proText.setText(type_text);

                    // Re-enabled on every paid bind because a recycled holder may have been
                    // disabled by a lite or current-plan bind.
                    viewHolder.choosePlanButton.setEnabled(true);

                // Marks the user's own plan, which needs both a type match and hasplan. For
                // example, currentPlanType 12 with hasplan true disables and greys the row of type
                // 12 and swaps its plan block for the gradient banner. When hasplan is false, no
                // paid row is marked and the lite row is marked instead.
                if ((currentPlanType == planDao.getType()) && hasplan){
                    viewHolder.choosePlanButton.setEnabled(false);
                    viewHolder.myPlanTypeText.setText(context.getString(R.string.pro));
                    viewHolder.myPlanTypeText.setTextColor(ContextCompat.getColorStateList(context, R.color.white));
                    viewHolder.myPlanBusinessText.setText(type_text1);

                    viewHolder.myPlanBusinessText.setVisibility(View.VISIBLE);
                    viewHolder.myPlanLayout.setVisibility(View.VISIBLE);
                    viewHolder.myPlanLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_f5b34f_to_cc7c03_121200));

                    viewHolder.planLayout.setVisibility(View.GONE);

                    // INVISIBLE keeps the space the discount line takes, so the layout below it
                    // does not move.
                    viewHolder.planDiscountText.setVisibility(View.INVISIBLE);
                    viewHolder.choosePlanButton.setBackground(ContextCompat.getDrawable(context, R.drawable.solid_dadada_25));

                    viewHolder.choosePlanText.setVisibility(View.GONE);

                    viewHolder.currentPlanText.setVisibility(View.VISIBLE);
                    viewHolder.currentPlanImage.setVisibility(View.VISIBLE);

                }

            }else {
                // discounted plan

                viewHolder.annuallyPlansTop.setVisibility(View.VISIBLE);
                // Reached when planId is 0 or currentPlanType is 0. The discount block replaces
                // the regular plan block.
                viewHolder.planLayout.setVisibility(View.GONE);
                viewHolder.myPlanLayout.setVisibility(View.GONE);
                viewHolder.discountPlanLayout.setVisibility(View.VISIBLE);

                viewHolder.liteText.setVisibility(View.GONE);
                viewHolder.planDiscountText.setVisibility(View.GONE);

                // Starting at null lets a missing map or key fall through to the fallback below.
                SubscriptionPlanDao discountPlanDao = null;
                String type_text = context.getString(R.string.ads_business_1,"1");
                String type_text1 = context.getString(R.string.ads_business_1,"1");
                // Same one-business defaults as the regular branch, overridden per group by the
                // switch below.
                Drawable yellowIcon = ContextCompat.getDrawable(context, 2131231364);
                int primaryColor = R.color.color_ff222222;



                // the discounted counterpart is looked up by its group key (1, 2 or 3)
                switch (planDao.getType()) {
                    // Types 2, 4, 10 and 14 form group 1, types 6, 8, 12 and 16 form group 2, and
                    // type 22 forms group 3. A missing map or key leaves discountPlanDao null, and
                    // the regular plan is then used in its place, with the plain choose-plan text
                    // on the button instead of a monthly price it does not have.
                    case 2:
                    case 4:
                    case 10:
                    case 14:
                        if (plansByType != null && plansByType.containsKey(1)) {
                            discountPlanDao = plansByType.get(1);
                        }
                        break;
                    case 6:
                    case 8:
                    case 12:
                    case 16:
                        yellowIcon = ContextCompat.getDrawable(context, 2131231365);
                        type_text = context.getString(R.string.up_to_business,"2");
                        type_text1 = context.getString(R.string.ads_business,"2");
                        primaryColor = R.color.color_ffdf8a09;
                        if (plansByType != null && plansByType.containsKey(2)) {
                            discountPlanDao = plansByType.get(2);
                        }
                        break;
                    case 22:
                        yellowIcon = ContextCompat.getDrawable(context, 2131231365);
                        type_text = context.getString(R.string.up_to_business,"5");
                        type_text1 = context.getString(R.string.ads_business,"5");
                        primaryColor = R.color.color_ffdf8a09;
                        if (plansByType != null && plansByType.containsKey(3)) {
                            discountPlanDao = plansByType.get(3);
                        }
                        break;
                }






                if (discountPlanDao == null) {
                    discountPlanDao = planDao;
                }
                // The struck-through figure is the counterpart's monthly price, or this plan's own
                // monthly price when there is no counterpart. The strike-through flag is set on
                // this view's own paint, and only this branch shows the discount block.
                viewHolder.discountPriceText.setText(discountPlanDao.getMonthPrice());
                viewHolder.discountPriceText.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG);
                String type_1 = planDao.getPrice();
                // The price charged after the trial comes from the row's own plan, not from the
                // counterpart.
                viewHolder.discountPriceText2.setText(context.getString(R.string.sub_after_one_month_trial, type_1));

                viewHolder.choosePlanButton.setVisibility(View.VISIBLE);

                viewHolder.choosePlanText.setVisibility(View.VISIBLE);

                // The savings line uses the counterpart's discount price, or this plan's own after
                // the fallback.
                viewHolder.discountText.setText(context.getString(R.string.sub_dis_save_price, discountPlanDao.getDiscountPrice()));
                // This is a reference comparison, true after the fallback at the null check. For
                // example, a counterpart priced "4.99" formats only_mo with "4.99", and no
                // counterpart gives choose_plan. The planId check just below can still replace
                // either text.
                viewHolder.choosePlanText.setText(discountPlanDao == planDao ? context.getString(R.string.choose_plan) : context.getString(R.string.only_mo, discountPlanDao.getPrice()));

                viewHolder.currentPlanText.setVisibility(View.GONE);
                viewHolder.currentPlanImage.setVisibility(View.GONE);
                viewHolder.choosePlanButton.setBackground(ContextCompat.getDrawable(context, R.drawable.solid_008cd8_25));
                viewHolder.liteLine.setVisibility(View.GONE);
                viewHolder.featureLine.setVisibility(View.VISIBLE);
                viewHolder.proLayout.setVisibility(View.VISIBLE);
                // For example, planId 7 with currentPlanType 0 lands in this branch, and the
                // button then reads choose_plan whatever the counterpart lookup found.
                if (planId != 0) {
                    viewHolder.choosePlanText.setText(context.getString(R.string.choose_plan));
                }


                // The same six paid feature rows as the regular branch, so switching a holder
                // between branches leaves no stale text.
                Drawable unlimitedIcon = ContextCompat.getDrawable(context, 2131231364);
                String unlimited_invoices = context.getString(R.string.unlimited_invoices);
                String subscription_pro_c_p = context.getString(R.string.subscription_es_po_cm_2);
                String unlimited_clients = context.getString(R.string.unlimited_clients);
                String unlimited_mail = context.getString(R.string.unlimited_mail);
                String unlimited_print = context.getString(R.string.unlimited_print);
                String subscription_lite_attachment = context.getString(R.string.subscription_pro_attachment);

                viewHolder.featureText1.setText(unlimited_invoices);
                viewHolder.featureText2.setText(subscription_pro_c_p);
                viewHolder.featureText3.setText(unlimited_clients);
                viewHolder.featureText4.setText(unlimited_mail);
                viewHolder.featureText5.setText(unlimited_print);
                viewHolder.featureText6.setText(subscription_lite_attachment);



                viewHolder.featureIcon1.setBackground(unlimitedIcon);
                viewHolder.featureIcon2.setBackground(unlimitedIcon);
                viewHolder.featureIcon3.setBackground(unlimitedIcon);
                viewHolder.featureIcon4.setBackground(unlimitedIcon);
                viewHolder.featureIcon5.setBackground(unlimitedIcon);
                viewHolder.featureIcon6.setBackground(unlimitedIcon);


                viewHolder.discountPlanBusinessText.setText(type_text1);

                // primaryColor comes from the group switch above, so two- and five-business plans
                // get their own text colour.
                viewHolder.discountPlanBusinessText.setTextColor(ContextCompat.getColorStateList(context, primaryColor));

                viewHolder.proIcon.setBackground(yellowIcon);
                viewHolder.proText.setText(type_text);

                // Re-enabled for the same recycling reason as in the regular branch.
                viewHolder.choosePlanButton.setEnabled(true);

                // Same current-plan rule as the regular branch: a type match plus hasplan disables
                // the button and shows the banner with the current-plan label.
                if ((currentPlanType == planDao.getType()) && hasplan){
                    viewHolder.choosePlanButton.setEnabled(false);
                    viewHolder.myPlanTypeText.setText(context.getString(R.string.pro));
                    viewHolder.myPlanTypeText.setTextColor(ContextCompat.getColorStateList(context, R.color.white));
                    viewHolder.myPlanBusinessText.setText(type_text1);

                    viewHolder.myPlanBusinessText.setVisibility(View.VISIBLE);
                    viewHolder.myPlanLayout.setVisibility(View.VISIBLE);
                    viewHolder.myPlanLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_f5b34f_to_cc7c03_121200));

                    viewHolder.planLayout.setVisibility(View.GONE);

                    viewHolder.planDiscountText.setVisibility(View.INVISIBLE);
                    viewHolder.choosePlanButton.setBackground(ContextCompat.getDrawable(context, R.drawable.solid_dadada_25));

                    viewHolder.choosePlanText.setVisibility(View.GONE);

                    viewHolder.currentPlanText.setVisibility(View.VISIBLE);
                    viewHolder.currentPlanImage.setVisibility(View.VISIBLE);

                }

            }

        }


        // Only the first row gets extra side margins. The value 20f is passed to AppUtils.dip2px,
        // and its result becomes both the left and the right margin.
        if (position == 0){
            // Inflating with the RecyclerView as parent gives the item RecyclerView.LayoutParams,
            // which is what makes this cast hold.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
            layoutParams.leftMargin = AppUtils.dip2px(context, 20f);
            layoutParams.rightMargin = AppUtils.dip2px(context, 20f);
            // Setting the params back is what applies the changed margins to the view.
            holder.itemView.setLayoutParams(layoutParams);

        }

        // Only positive values are applied, so the default of 0 leaves cards at their natural
        // height.
        if((minItemHeight>0)){
            holder.itemView.setMinimumHeight(minItemHeight);
            AppLog.logDebug("MaxHeight:"+minItemHeight);
        }

        // Each bind installs a new listener that replaces the one from the last bind. It captures
        // this bind's position and reads the listener field at click time, so a listener set after
        // binding still receives clicks.
        viewHolder.choosePlanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position );
                }
            }
        });



    }

    @Override
    public int getItemCount() {
        // A null list is treated as having no rows.
        return plans == null ? 0 : plans.size();
    }

    /**
     * Only stores the new state. Rows already on screen keep their look until the caller notifies
     * the adapter and they are bound again.
     */
    public void setCurrentPlan(int currentPlanType, boolean hasplan, long planId) {
        this.currentPlanType = currentPlanType;
        this.hasplan = hasplan;
        this.planId = planId;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new ViewHolder(inflater.inflate(R.layout.subscription_annually_item,
                parent, false));
    }

    /**
     * notifyDataSetChanged makes every visible row bind again, so the new minimum takes effect at
     * once.
     */
    public void setMinItemHeight(int minItemHeight) {
        this.minItemHeight = minItemHeight;
        notifyDataSetChanged();
    }

    /**
     * Receives the choose-plan button that was tapped and the row position captured when that row
     * was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Stays null until setOnOnClickListener is called, and clicks are dropped while it is null.
     */
    private OnItemClickListener listener;


    /**
     * May be called at any time, because bound rows read this field when a click happens; passing
     * null stops clicks from being reported.
     */
    public void setOnOnClickListener( OnItemClickListener listener) {
        this.listener = listener;

    }



}
