/*
 * Shows a subscription upsell screen with a looping carousel of four promo pages, yearly and
 * monthly plan cards, a pay button, a restore link and legal links. On resume it asks
 * SubscriptionManager for product details. Results and billing events come back as numbered
 * messages on one Handler, and handleMessage dispatches them to parse prices, build the carousel,
 * retry queries, sync purchases or show dialogs. Plan selection sets selectedPlanIndex and
 * selectedProductDetails. startPayment hands these to the billing flow with the purchaseToken and
 * trialInfo computed in updatePricesAndExpiry, after registering a purchase listener on the
 * application object.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.obrevio.tinyinvoice.fragment.SubscriptionAdsFragment_1;
import com.obrevio.tinyinvoice.fragment.SubscriptionAdsFragment_2;
import com.obrevio.tinyinvoice.fragment.SubscriptionAdsFragment_3;
import com.obrevio.tinyinvoice.fragment.SubscriptionAdsFragment_4;
import com.parse.ParseUser;

import app.db.DatabaseAccess;
import app.net.SubscriptionManager;
import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.DialogUtils;
import app.util.ErrorActionListener;
import app.util.InvoiceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Handler.Callback so the handler field, built with this as its callback, sends every
 * message to handleMessage. Implements View.OnClickListener so all views wired in init share one
 * onClick switch.
 */
public class SubscriptionAdsActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
    private MyApplication app;
    private DatabaseAccess appComponent;
    private Handler handler = new Handler(this);
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Set to this in onCreate; showProgressDialog and hideProgressDialog check it for null and
     * isFinishing before touching the dialog.
     */
    private SubscriptionAdsActivity activity;

    private ImageView backgroundImage, closeButton, bestDealImage,annuallyCheck,monthCheck;
    private TextView titleText, subtitleText, allPlansButton, priceText, payButtonText1, amountText, payButtonText2, cancelAnytimeText, alreadySubscribedText, termsPrivacyText,subscriptionAfterUpdateText,titleLabel,annuallyText,monthText,annuallyProText,monthProText;
    private ConstraintLayout subscriptionAdsLayout,annuallyProLayout,monthProLayout;
    private RelativeLayout annuallyProTextLayout,monthProTextLayout;
    private LinearLayout tipsLayout, payButtonLayout;
    private ViewPager2 viewPager;
    private View nullDataView;

    /**
     * Replaced in onCreate by the "payfrom" intent extra, which can be null. It is passed on to
     * analytics, billing-response dialogs, purchase-state records and the all-plans screen.
     */
    private String payFrom="";
    /**
     * Filled from the stored transaction in updatePricesAndExpiry and cleared there when the
     * expiry flag ends up false. startPayment passes it unchanged to launchBillingFlow.
     */
    String purchaseToken = "";
    private ImageView[] indicatorDots;
    /**
     * The six carousel pages built once in setAdapter; the adapter keeps a reference to this same
     * list.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Stays false until message 100 arrives. While false, onResume shows the empty view and
     * queries again, and onWindowFocusChanged does not start auto-scroll.
     */
    private boolean loaded =false;

    /**
     * Set by parseProductDetails from matching product identifiers; they stay null when the query
     * returns no such product, and startPayment then stops with a -1 response.
     */
    ProductDetails monthlyProductDetails;
    ProductDetails yearlyProductDetails;
    ProductDetails selectedProductDetails;
    int selectedPlanIndex = 0; // 0 年  1 月

    /**
     * Counts purchase-sync attempts after a code-2 result in message 5000; reset to 0 before each
     * payment launch and on the TryAgain path of a payment error.
     */
    private int retryCount=0;
    /**
     * Last position reported by onPageSelected; the idle callback reads it to decide whether to
     * jump from an edge copy to its real page.
     */
    int currentPage=0;
    /**
     * Shows the shared billing-error dialog for a response value and routes its buttons by the
     * from argument. For from 1 (product query), Cancel closes the screen and TryAgain posts 5005
     * to query again. For from 2 (payment), TryAgain resets retryCount and restarts payment. For
     * from 3 (restore), TryAgain runs restore again. For other values, both buttons do nothing
     * here.
     */
    private void ResponseCodelog(int billingResult, int from) {
        // Message 201 dismisses any progress dialog so the error dialog is not hidden behind it.
        handler.sendEmptyMessage(201);
        DialogUtils.getInstance().handleBillingResponse(billingResult, activity, new ErrorActionListener() {
            @Override
            public void Cancel() {
                if (from == 1) {
                    SubscriptionAdsActivity.this.exit();
                }
            }

            @Override
            public void TryAgain() {
                if (from == 1) {
                    SubscriptionAdsActivity.this.handler.sendEmptyMessage(5005);
                } else if (from == 3) {
                    SubscriptionAdsActivity.this.restore();
                } else if (from == 2) {
                    SubscriptionAdsActivity.this.retryCount = 0;
                    SubscriptionAdsActivity.this.startPayment();
                }
            }
        }, payFrom);
    }

    /**
     * Every close path goes through here and returns RESULT_OK with an empty intent to the caller,
     * whether or not a purchase happened.
     */
    private void exit() {
        Intent _intent = new Intent();
        setResult(RESULT_OK, _intent);
        this.finish();
    }

    // Plan选择方法
    private void setPlanSelected(int planType) {
        // 1: yearly, 2: monthly
        if (planType == 1) { // 年
            // planType 1 selects the yearly card and any other value selects the monthly card.
            // Both branches restyle the two cards as opposites and then call updatePlanUi, which
            // also switches selectedProductDetails, so a card tap changes what startPayment will
            // buy.
            selectedPlanIndex = 0;
            // 年选中样式
            annuallyProLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.solid_ffffff_12));
            annuallyProText.setTextColor(activity.getColor(R.color.color_ffdf8a09));
            annuallyCheck.setBackground(ContextCompat.getDrawable(activity, R.drawable.checkeddrawable));
            // 月默认样式
            monthProLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.stroke_f8f8f8_12));
            monthProText.setTextColor(activity.getColor(R.color.color_ffffffff));
            monthCheck.setBackground(ContextCompat.getDrawable(activity, R.drawable.uncheckeddrawable));
        } else { // 月
            selectedPlanIndex = 1;
            // 年默认样式
            annuallyProLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.stroke_f8f8f8_12));
            annuallyProText.setTextColor(activity.getColor(R.color.color_ffffffff));
            annuallyCheck.setBackground(ContextCompat.getDrawable(activity, R.drawable.uncheckeddrawable));
            // 月选中样式
            monthProLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.solid_ffffff_12));
            monthProText.setTextColor(activity.getColor(R.color.color_ffdf8a09));
            monthCheck.setBackground(ContextCompat.getDrawable(activity, R.drawable.checkeddrawable));
        }
        updatePlanUi(selectedPlanIndex);
    }

    /**
     * Binds the views, attaches listeners, sets up carousel wrap-around and touch pausing, builds
     * the page dots and the legal-link text. It must run after setContentView, because every
     * findViewById here depends on that layout.
     */
    private void init() {
        closeButton = findViewById(R.id.close);
        backgroundImage = findViewById(R.id.subscription_background);
        titleText = findViewById(R.id.subscription_title);
        subtitleText = findViewById(R.id.subscription_text);
        viewPager = findViewById(R.id.viewpager2);
        tipsLayout = findViewById(R.id.tips_layout);
        subscriptionAdsLayout = findViewById(R.id.subscription_ads_cl);
        annuallyProLayout = findViewById(R.id.annually_pro_cl);
        annuallyProTextLayout = findViewById(R.id.annually_pro_text_rl);
        annuallyProText = findViewById(R.id.annually_pro_text);
        annuallyText = findViewById(R.id.annually_text);
        annuallyCheck = findViewById(R.id.annually_pro_check);
        monthProLayout = findViewById(R.id.month_pro_cl);
        monthProTextLayout = findViewById(R.id.month_pro_text_rl);
        monthProText = findViewById(R.id.month_pro_text);
        monthText = findViewById(R.id.month_text);
        monthCheck = findViewById(R.id.month_pro_check);
        allPlansButton = findViewById(R.id.all_plans);
        titleLabel = findViewById(R.id.text1);
        priceText = findViewById(R.id.price_text);
        payButtonLayout = findViewById(R.id.pay_btn_ll);
        payButtonText1 = findViewById(R.id.pay_btn_text1);
        amountText = findViewById(R.id.amount_text);
        payButtonText2 = findViewById(R.id.pay_btn_text2);
        bestDealImage = findViewById(R.id.iv_best_deal);
        cancelAnytimeText = findViewById(R.id.cancel_anytime_text);
        alreadySubscribedText = findViewById(R.id.already_subscribed_text);
        termsPrivacyText = findViewById(R.id.terms_privacy_text);
        subscriptionAfterUpdateText=findViewById(R.id.subscription_after_update);
        nullDataView = findViewById(R.id.null_data);

        // All these views share this activity's onClick, which picks its action by view id.
        closeButton.setOnClickListener(this);
        annuallyProLayout.setOnClickListener(this);
        monthProLayout.setOnClickListener(this);
        allPlansButton.setOnClickListener(this);
        payButtonLayout.setOnClickListener(this);
        cancelAnytimeText.setOnClickListener(this);
        alreadySubscribedText.setOnClickListener(this);
        subscriptionAfterUpdateText.setOnClickListener(this);

        // Together with setAdapter's six-page list, this makes the carousel look endless. The list
        // holds a copy of the last real page at index 0 and a copy of the first real page at the
        // end, and this callback silently jumps from a copy to the real page once scrolling stops.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onPageScrollStateChanged(int state) {
                // Example with six items: settling on 0 (copy of page 4) jumps without animation
                // to 4, the real page 4; settling on 5 (copy of page 1) jumps to 1. The jump waits
                // for the idle state so it does not cut into a running swipe.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    if (adapter != null) {
                        if (currentPage == 0) {
                            //第0页
                            viewPager.setCurrentItem(adapter.getItemCount() - 2, false);
                        } else if (currentPage == adapter.getItemCount() - 1) {
                            //最后一页
                            viewPager.setCurrentItem(1, false);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // position % 4 maps both a copy and its real page to the same value: positions 1
                // and 5 give 1, positions 0 and 4 give 0.
                currentPage = position;
                setImageBackground(position % 4);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }


        });
        // ViewPager2's first child is its internal RecyclerView, which receives the touches.
        // Auto-scroll is cancelled on finger down and re-posted 4000 ms after finger up. Returning
        // false leaves the event to the pager, so swiping still works.
        viewPager.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        viewPager.removeCallbacks(autoScrollRunnable);
                        break;
                    case MotionEvent.ACTION_MOVE:

                        break;
                    case MotionEvent.ACTION_UP:
                        viewPager.postDelayed(autoScrollRunnable, 4000);
                        break;
                }
                return false;
            }
        });
        // Four dots, one per real carousel page; setImageBackground colours them.
        indicatorDots = new ImageView[4];
        for (int i = 0; i < indicatorDots.length; i++) {
            ImageView imageView = new ImageView(this);
            // These 6x6 params are replaced by the wrap-content params given to addView below, so
            // the dot size comes from its background drawable.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(6, 6));
            indicatorDots[i] = imageView;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            params.leftMargin = AppUtils.dpToPx(activity, 5.0F);
            params.rightMargin = AppUtils.dpToPx(activity, 5.0F);
            tipsLayout.addView(imageView, params);
        }
        // Hidden until message 100 shows them, so dots never appear before the pages exist.
        tipsLayout.setVisibility(View.INVISIBLE);
        setTerms_Privacy();
    }

    /**
     * Starts the asynchronous product-details query; SubscriptionManager reports back through this
     * handler, for example with 5004, 5005, 5006 or 5007.
     */
    private void query(){
        AppLog.logDebug("query");
        SubscriptionManager.getInstance().queryProductDetails(app,handler);
    }

    /**
     * Advances the carousel by one page every 4000 ms by re-posting itself. Every post is on
     * viewPager, so removeCallbacks on viewPager stops it from both the touch listener and
     * onWindowFocusChanged.
     */
    Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            //设置当前page +1
            int currentItem = viewPager.getCurrentItem() + 1;
            // Stepping onto the last copy page is fine, because the idle callback then snaps back
            // to item 1.
            viewPager.setCurrentItem(currentItem);
            //发送延迟消息，继续自动轮播
            viewPager.postDelayed(this, 4000);
        }
    };

    /**
     * Shows the progress dialog, then asks SubscriptionManager for purchase history. The result
     * comes back as 5001 or 5003, or as 5002 for an error.
     */
    private void restore(){
        showProgressDialog(null, null, 1);
        SubscriptionManager.getInstance().queryPurchaseHistory(app,activity,handler);
    }

    /**
     * Created once in setAdapter; null until the first message 100.
     */
    SubscriptionAdsAdapter adapter;

    @SuppressLint("NotifyDataSetChanged")
    private void setAdapter() {
        // The list is built only on first load: real pages 1 to 4 sit at indexes 1 to 4, with a
        // copy of page 4 in front and a copy of page 1 at the end. Starting at item 1 shows the
        // first real page. Later calls only notify the existing adapter.
        if (adapter == null) {
            fragments.clear();
            fragments.add(new SubscriptionAdsFragment_4());
            fragments.add(new SubscriptionAdsFragment_1());
            fragments.add(new SubscriptionAdsFragment_2());
            // The three strings are handed over by value when the page is built, so prices parsed
            // on a later load do not reach this page through this call.
            fragments.add(new SubscriptionAdsFragment_3(yearlyAfterTrialText,plusAfterTrialText,proSavingsText));
            fragments.add(new SubscriptionAdsFragment_4());
            fragments.add(new SubscriptionAdsFragment_1());
            adapter = new SubscriptionAdsAdapter(this, fragments);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(1);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes position % 4 from onPageSelected and shifts it by one to get the real page index that
     * drives the background, subtitle and highlighted dot.
     */
    private void setImageBackground(int position) {
        int resId = R.drawable.subscription_1_background_day;
        int strId = R.string.subscription_1_text;
        // Example: 1 gives index 0 (first page), 2 gives 1, 3 gives 2, and 0 gives 3 (fourth
        // page), matching the page order in setAdapter.
        int index = position == 0 ? 3 : position - 1;
        switch (index) {
            case 0:
                resId = R.drawable.subscription_1_background_day;
                strId = R.string.subscription_1_text;
                break;
            case 1:
                resId = R.drawable.subscription_2_background_day;
                strId = R.string.subscription_2_text;
                break;
            case 2:
                resId = R.drawable.subscription_3_background_day;
                strId = R.string.subscription_3_text;
                break;
            case 3:
                resId = R.drawable.subscription_4_background_day;
                strId = R.string.subscription_4_text;
                break;
        }

        backgroundImage.setBackground(ContextCompat.getDrawable(activity, resId));
        subtitleText.setText(activity.getString(strId));
        // Exactly one of the four dots, the one equal to index, gets the dark drawable; the rest
        // get the light one.
        for (int i = 0; i < indicatorDots.length; i++) {
            if (i == index) {
                indicatorDots[i].setBackgroundResource(R.drawable.solid_oval_222222_6);
            } else {
                indicatorDots[i].setBackgroundResource(R.drawable.solid_oval_dadada_6);
            }
        }
    }

    /**
     * Builds "terms & privacy" as one text where each half opens TreatyActivity with extra 2 for
     * terms or 1 for privacy.
     */
    private void setTerms_Privacy() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String terms_j = activity.getString(R.string.subscription_terms);
        String privacy = activity.getString(R.string.privacy);
        String Policy_j = terms_j + " & " + privacy;
        spannableStringBuilder.append(Policy_j);

        // Spans are found with indexOf on the joined text. For example, terms "Terms" and privacy
        // "Privacy" give "Terms & Privacy", with spans 0 to 5 and 8 to 15. If the privacy text
        // also occurs inside the terms text, indexOf returns that earlier position.
        int termsStart = Policy_j.indexOf(terms_j);
        int termsEnd = (Policy_j.indexOf(terms_j)) + terms_j.length();
        int privacyStart = Policy_j.indexOf(privacy);
        int privacyEnd = (Policy_j.indexOf(privacy)) + privacy.length();

        // updateDrawState turns off the default link underline, so the links are marked only by
        // where they sit in the text.
        ClickableSpan termsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(activity, TreatyActivity.class);
                intent.putExtra("privacypolicy_or_terms", 2);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // 下划线
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(activity, TreatyActivity.class);
                intent.putExtra("privacypolicy_or_terms", 1);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // 下划线
                ds.setUnderlineText(false);
            }
        };
        spannableStringBuilder.setSpan(termsClickableSpan, termsStart, termsEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(privacyClickableSpan, privacyStart, privacyEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        termsPrivacyText.setText(spannableStringBuilder);
        termsPrivacyText.setHighlightColor(activity.getColor(R.color.color_ffEDEDED));
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        termsPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // All async results land here on the handler's thread. Return value false also lets
        // Handler run its own handleMessage, which does nothing for a plain Handler.
        switch (msg.what) {
            case 6:
                Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                break;
            // Sent by parseProductDetails once prices are parsed. It fills the price texts, builds
            // the carousel, hides the empty view and marks the screen loaded. It resets
            // queryRetryCount so a later failure gets three fresh retries.
            case 100:
                updatePricesAndExpiry(prefs.getInt("BalanceRemainType", 0));
                setAdapter();
                nullDataView.setVisibility(View.GONE);
                tipsLayout.setVisibility(View.VISIBLE);
                loaded = true;
                queryRetryCount = 0;
                hideProgressDialog();
                break;
            case 201:
                hideProgressDialog();
                break;
            case 5000:
                // arg1 carries the purchase outcome: 1 is handled as success, 2 as a purchase that
                // still needs syncing, and other values are ignored.
                final int code = msg.arg1;

                if (code == 1) {
                    // 购买成功，将购买进度标志置为false
                    purchaseInProgress = false;
                    // Records state 1 for the chosen product, after startPayment recorded state 0
                    // at launch.
                    AppUtils.getInstance().recordPurchaseState(app,payFrom,selectedProductDetails,1);
                    // The dialog's button broadcasts the upgrade action so other screens can
                    // refresh, then closes this screen.
                    SubscriptionManager.getInstance().showUpgradeSuccessDialog(activity,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which) {
                            Intent _intent = new Intent();
                            _intent.setAction("com.obrevio.setting_upgrade");
                            app.sendBroadcast(_intent);
                            dialog1.dismiss();
                            SubscriptionAdsActivity.this.exit();
                        }
                    });
                    hideProgressDialog();
                } else if (code == 2) {
                    // Sync runs while retryCount is 0 or 1, so two attempts are made. On the third
                    // code-2 result the dialog is hidden and the in-progress flag cleared. msg.obj
                    // must be a String here.
                    if (retryCount < 2) {
                        if (ParseUser.getCurrentUser() != null) {
                            SubscriptionManager.getInstance().syncPurchasedTransaction((String) msg.obj,5000,app,handler);
                        }else{
                            SubscriptionManager.getInstance().syncSkippedTransaction((String) msg.obj,5000,app,handler);
                        }
                    }else{
                        hideProgressDialog();
                        // 达到最大重试次数，设置标志为false
                        purchaseInProgress = false;
                    }
                    // Counted on every code-2 result, including the one that stops retrying.
                    retryCount++;
                }
                break;
            case 5001:
                hideProgressDialog();
                // A null obj counts as false, so the cast never unboxes null.
                boolean hasSubscription = (msg.obj != null) && (boolean) msg.obj;
                if (hasSubscription) {
                    Toast.makeText(activity, getResources().getString(R.string.nosub), Toast.LENGTH_LONG).show();
                    Intent _intent = new Intent();
                    _intent.setAction("com.obrevio.setting_upgrade");
                    app.sendBroadcast(_intent);
                } else {
                    // The false branch records a restore event and shows the restore-success
                    // dialog, whose button broadcasts the upgrade action and closes the screen.
                    AnalyticsTracker.getInstance().trackRestore(app.getApplicationContext(),1);
                    SubscriptionManager.getInstance().showRestoreSuccessDialog(activity,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which) {
                            Intent _intent = new Intent();
                            _intent.setAction("com.obrevio.setting_upgrade");
                            app.sendBroadcast(_intent);
                            dialog1.dismiss();
                            SubscriptionAdsActivity.this.exit();
                        }
                    });
                }
                break;
            case 5002:
                // arg1 is the billing response value and arg2 the origin (1 query, 2 payment, 3
                // restore) that ResponseCodelog uses to route the retry button.
                ResponseCodelog(msg.arg1,msg.arg2);
                break;
            case 5003:
                hideProgressDialog();
                Toast.makeText(activity, getResources().getString(R.string.nosub), Toast.LENGTH_LONG).show();
                break;
            case 5004:
                // msg.obj must be a non-null Long, or the unboxing cast throws. Products are
                // parsed from app.purchaseList only when arg1 is 2; otherwise only the transaction
                // and expiry are stored.
                transactionsDao = InvoiceHelper.getInstance().getOrCreateTransactions(app);
                expireTime = (long) msg.obj;
                if (2 == msg.arg1){
                    parseProductDetails(app.purchaseList);
                }
                break;
            case 5005:
                // 重新Query策略
                showProgressDialog(null, null, 1);
                // At most three extra queries per load. Once they are used up, the screen falls
                // back to whatever prices are already stored and stops the spinner, without
                // building the carousel.
                if (queryRetryCount < 3) {
                    queryRetryCount++;
                    query();
                } else {
                    updatePricesAndExpiry(prefs.getInt("BalanceRemainType", 0));
                    hideProgressDialog();
                }
                break;
            // The dialog's cancel listener finishes the screen directly, without setting a result.
            case 5006:// Google play 版本过低
                hideProgressDialog();
                SubscriptionManager.getInstance().showGooglePlayVersionDialog(activity,new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SubscriptionAdsActivity.this.finish();
                    }
                });
                break;
            case 5007:// Loading produc detail fail
                hideProgressDialog();
                // Both buttons close the screen; the second one first opens a feedback email.
                SubscriptionManager.getInstance().showLoadingDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SubscriptionAdsActivity.this.exit();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogUtils.sendFeedbackEmail(SubscriptionAdsActivity.this.activity,SubscriptionAdsActivity.this.app);
                        dialog.dismiss();
                        SubscriptionAdsActivity.this.exit();
                    }
                });
                break;
        }
        return false;
    }

    /**
     * Dismisses only when the activity is alive and the dialog exists and is showing, so it can be
     * called from any message path without extra checks.
     */
    public void hideProgressDialog() {
        if (activity != null && !activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A single switch on the view id handles every click registered in init.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                AnalyticsTracker.getInstance().trackSecondCancel(app.getApplicationContext(),payFrom);
                this.exit();
                break;
            case R.id.annually_pro_cl:
               // Selecting a card also recomputes the price line, token and trial info for the
               // current balance type.
               setPlanSelected(1);
                updatePricesAndExpiry(prefs.getInt("BalanceRemainType", 0));
                break;
            case R.id.month_pro_cl:
                setPlanSelected(2);
                updatePricesAndExpiry(prefs.getInt("BalanceRemainType", 0));
                break;
            // Opens the full plan list, forwarding payFrom; this screen stays open behind it.
            case R.id.all_plans:
                Intent intent = new Intent(activity, SubscriptionAllPlanActivity.class);
                intent.putExtra("payfrom", payFrom);
                activity.startActivity(intent);
                break;
            case R.id.pay_btn_ll:
                // When a stored transaction exists, an iOS-subscription dialog from
                // SubscriptionManager can block payment, and a paused subscription (getIsPaused
                // equal to 1) shows the pause dialog instead. With no transaction, payment starts
                // directly.
                if (transactionsDao != null) {
                    long currentTimeMillis = DateFormatter.getInstance().parseDateTimeMillis(transactionsDao.getExpireDate());
                    // 检查iOS订阅
                    if (SubscriptionManager.getInstance().showIosSubscriptionDialog(app, activity, transactionsDao, payFrom)) {
                        break;
                    }
                    if (transactionsDao.getIsPaused() != null && transactionsDao.getIsPaused() == 1) {
                        showPauseDialog();
                        return;
                    }
                }
                startPayment();
                break;
            case R.id.already_subscribed_text:
                // Restore is blocked the same way as payment when SubscriptionManager shows its
                // iOS-subscription dialog.
                if (transactionsDao != null) {
                    if (SubscriptionManager.getInstance().showIosSubscriptionDialog(app,activity,transactionsDao,payFrom)){
                        break;
                    }
                }
                restore();
                break;
            case R.id.terms_text:
                if (AppUtils.canClick()){
                    Intent intent1 = new Intent(activity, TreatyActivity.class);
                    intent1.putExtra("privacypolicy_or_terms", 2);
                    startActivity(intent1);
                }
                break;
            case R.id.privacy_text:
                if (AppUtils.canClick()){
                    Intent intent2 = new Intent(activity, TreatyActivity.class);
                    intent2.putExtra("privacypolicy_or_terms", 1);
                    startActivity(intent2);
                }
                break;
            // Sends a feedback email when AppUtils.canClick allows the click.
            case R.id.subscription_after_update:
                if (AppUtils.canClick()) {
                    DialogUtils.sendFeedbackEmail(activity, app);
                }
                break;
        }
    }

    /**
     * Filled by message 5004; read by the pay and restore buttons and by updatePricesAndExpiry.
     */
    TransactionsDao transactionsDao;

    /**
     * A single dialog instance created on first use and reused by showProgressDialog.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transition helper and requestWindowFeature are called before super.onCreate and
        // setContentView; a window feature must be requested before content is added.
        InvoiceHelper.getInstance().applyExitTransition(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // The activity is added to MyApplication.activityStack twice in a row.
        MyApplication.activityStack.add(this);
        MyApplication.activityStack.add(this);
        activity = this;
        app = (MyApplication) this.getApplication();
        appComponent = app.getDatabaseAccess();

        prefs = app.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        boolean isPad = prefs.getBoolean("isPad", false);
        // Phones are locked to portrait; when the stored isPad flag is true, orientation is left
        // free.
        if (!isPad) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        payFrom = getIntent().getStringExtra("payfrom");
        // 设置视图
        setContentView(R.layout.activity_subscriptionads);
        AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.color_ffEDEDED));
        // 初始化视图
        loaded = false;
        // loaded is reset before init so onResume will start a fresh query.
        init();
        // A billing error raised through the application object hides the spinner, clears both
        // purchase flags and shows the shared billing dialog with no retry actions.
        app.setBillingErrorListener(new MyApplication.BillingErrorListener() {
            @Override
            public void onBillingError(int responseCode, int from) {
                handler.sendEmptyMessage(201);
                awaitingPurchase = false;
                purchaseInProgress = false;
                DialogUtils.getInstance().handleBillingResponse(responseCode, activity, null, payFrom);
            }
        });
    }

    /**
     * Set by updatePricesAndExpiry from the balance type, or cleared to empty there; passed to
     * launchBillingFlow.
     */
    String trialInfo = null;
    /**
     * 处理购买流程
     */
    private void startPayment() {
        // Launches the purchase for selectedProductDetails. It returns silently if the billing
        // client cannot be created. It stops with a -1 response dialog if no product was chosen or
        // the product's b() value is null. Otherwise it registers the purchase listener, records
        // state 0 and launches the flow.
        AppLog.logDebug("payContinue");
        if (app.initBillingClient() == null) return;

        AppLog.logDebug("upgrade_pay_texteeeeee");

        // 设置状态标志
        awaitingPurchase = true;
        // Both flags are set before the checks below; the product check clears only
        // awaitingPurchase.
        purchaseInProgress = true;

        if (selectedProductDetails == null
                || selectedProductDetails.b() == null) {
            AppLog.logDebug("upgrade_pay_texteeeeee11111");
            awaitingPurchase = false;
            DialogUtils.getInstance().handleBillingResponse(-1, activity, null, payFrom);
            return;
        }

        // 注册全局监听器
        app.setPurchaseListener(new MyApplication.PurchaseUpdateListener() {
            // The listener is registered before each launch, so results are handled by this
            // screen. When billingResult.b() is 0 it shows the spinner and hands the purchases to
            // SubscriptionManager, which reports through this handler.
            @Override
            public void onPurchaseUpdated(List<Purchase> puchases, BillingResult billingResult) {
                if (billingResult.b() == 0) {
                    showProgressDialog(null, null, 1);
                    SubscriptionManager.getInstance().onPurchasesUpdated(puchases, billingResult,app,handler);
                } else {
                    if (handler != null) {
                        // Any other value goes out as message 5002 with origin 2, so the error
                        // dialog's retry restarts payment.
                        Message message = handler.obtainMessage();
                        message.what = 5002;
                        message.arg1 = billingResult.b();
                        message.arg2 = 2;
                        handler.sendMessage(message);
                    }
                }
            }
        });

        // Resets the sync counter so each new purchase gets its own two sync attempts.
        retryCount=0;

        // An empty user id is passed when no Parse user is logged in.
        String uid = ParseUser.getCurrentUser() != null ? ParseUser.getCurrentUser().getObjectId() : "";

        AppUtils.getInstance().recordPurchaseState(app,payFrom,selectedProductDetails,0);
        SubscriptionManager.getInstance().launchBillingFlow(
                app,
                activity,
                selectedProductDetails,
                purchaseToken,
                trialInfo,
                uid,
                0
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume until message 100 arrives, so returning to an unloaded screen
        // queries again and keeps the empty view and spinner up.
        if (!loaded) {
            nullDataView.setVisibility(View.VISIBLE);
            showProgressDialog(null, null, 0);
            query();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Auto-scroll starts only after the carousel exists. Gaining focus posts the runnable and
        // losing focus, for example under a dialog, removes it.
        if (!loaded) {
            return;
        }
        if (hasFocus) {
            viewPager.postDelayed(autoScrollRunnable, 4000);//开始轮播
        } else {
            viewPager.removeCallbacks(autoScrollRunnable);//停止轮播
        }
    }

    /**
     * The helper's transition runs after every finish, including those from exit() and the
     * Play-version dialog.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }
    /**
     * Returns early when the activity is finishing. The dialog is created once and not cancelable;
     * later calls update its title and message only while it is showing, then show it again.
     */
    public void showProgressDialog(String message, String title, int theme) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, message,
                    title, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(message);
            progressDialog.setMessage(title);
        }
        progressDialog.show();
    }

    /**
     * The warning dialog has one button, which opens Play subscriptions and dismisses.
     */
    @SuppressLint("InflateParams")
    public void showPauseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog alertDialog;
        builder.setTitle(activity
                        .getResources().getString(R.string.warning))
                .setMessage(
                        activity.getResources().getString(R.string.subscriptions_pause_text))
                .setNegativeButton(activity.getResources().getString(R.string.gotogoogleplaysubscription),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                AppUtils.openPlaySubscriptions(activity);
                                dialog.dismiss();
                            }
                        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Retries left for message 5005; reset to 0 when message 100 arrives.
     */
    private int queryRetryCount = 0;

    /**
     * Set when payment starts and cleared on billing errors or an early stop in startPayment.
     */
    private boolean awaitingPurchase = false;
    /**
     * Cleared on success, on billing errors, or when purchase syncing gives up after the retry
     * limit.
     */
    private boolean purchaseInProgress = false;

    /**
     * Serves the activity's prebuilt fragment list by index instead of creating new pages, so
     * position n is always the nth fragment in the list.
     */
    class SubscriptionAdsAdapter extends FragmentStateAdapter {
        private ArrayList<Fragment> fragments = new ArrayList<>();

        public SubscriptionAdsAdapter(@NonNull FragmentActivity activity, ArrayList<Fragment> fragments) {
            super(activity);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return this.fragments.size();
        }
    }

    /**
     * Display strings and raw amounts filled by parseProductDetails; they stay empty or 0 for
     * products the query did not return.
     */
    String monthlyPrice = "";
    String yearlyPrice = "";
    private String firstYearPrice = "";
    String plusYearlyPrice = "";
    private String yearlyAfterTrialText = "";
    private String plusAfterTrialText = "";
    private String proSavingsText = "";

    long yearlyPriceAmount = 0;
    long plusYearlyAmount = 0;
    long firstYearAmount = 0;

    /**
     * Set by message 5004; a value of 0 leaves the expiry decision to the stored transaction date
     * alone.
     */
    long expireTime = 0;
    boolean freeTrial = true;
    boolean trialEnabled = true;
    // 货币符号
    String currencySymbol = "$";
    long monthlyAmount = 0;
    long fiveYearAmount = 0;
    long fiveMonthlyAmount = 0;

    /**
     * Sets the price line for the selected plan, picks trialInfo for the balance type, and decides
     * the expiry flag. When the flag is false it clears trialInfo and purchaseToken, so
     * startPayment sends empty values. It finishes by refreshing the pay button.
     */
    private void updatePricesAndExpiry(int balanceRemainType) {
        String priceTextTemp;
        // Both plans use the same string resource; only the inserted price differs (yearlyPrice
        // for index 0, plusYearlyPrice otherwise).
        if (selectedPlanIndex == 0) {
            priceTextTemp = activity.getString(R.string.ads_year_after_trial, SubscriptionAdsActivity.this.yearlyPrice);
        } else  {
            priceTextTemp = activity.getString(R.string.ads_year_after_trial, SubscriptionAdsActivity.this.plusYearlyPrice);
        }
        priceText.setText(priceTextTemp);

        trialInfo = SubscriptionManager.getInstance().getSkuForType(balanceRemainType);

        long currentTimeMillis = System.currentTimeMillis();
        // The stored "isexpire" flag is the default; it is used as is when no transaction is
        // stored.
        boolean isExpired = prefs.getBoolean("isexpire", false);
        if (transactionsDao != null) {
            purchaseToken = transactionsDao.getPurchaseToken();
            long parseDateTimeMillis = DateFormatter.getInstance().parseDateTimeMillis(transactionsDao.getExpireDate());
            // The flag is true while the current time is before the stored expiry date. When
            // expireTime is positive, that comparison is replaced by one of expireTime against the
            // same date.
            if (currentTimeMillis < parseDateTimeMillis) {
                isExpired = true;
                prefsEditor.putBoolean("isexpire", true);
            } else {
                isExpired = false;
                prefsEditor.putBoolean("isexpire", false);
            }
            if (expireTime > 0) {
                if (expireTime < parseDateTimeMillis) {
                    isExpired = true;
                    prefsEditor.putBoolean("isexpire", true);
                } else {
                    isExpired = false;
                    prefsEditor.putBoolean("isexpire", false);
                }
            }
            // commit() writes synchronously, so the flag is saved before the UI refresh below.
            prefsEditor.commit();
        }
        if (!isExpired) {
            AppLog.logDebug("isexpire:");
            trialInfo = "";
            purchaseToken = "";
        }
        updatePlanUi(selectedPlanIndex);
    }


    /**
     * Index 0 picks the yearly product and shows the intro price with the best-deal badge. Any
     * other index picks the monthly product and shows only the per-month text.
     * selectedProductDetails changes here, so every plan switch passes through this method.
     */
    private void updatePlanUi(int selectedPlanIndex) {
        if (selectedPlanIndex == 0) {
            selectedProductDetails = yearlyProductDetails;
            priceText.setVisibility(View.VISIBLE);
            payButtonText1.setVisibility(View.VISIBLE);
            amountText.setVisibility(View.VISIBLE);
            bestDealImage.setVisibility(View.VISIBLE);
            payButtonText1.setText(activity.getString(R.string.only));
            amountText.setText(firstYearPrice);
            payButtonText2.setText(activity.getString(R.string.for_one_month));
        } else {
            selectedProductDetails = monthlyProductDetails;
            priceText.setVisibility(View.GONE);
            payButtonText1.setVisibility(View.GONE);
            amountText.setVisibility(View.GONE);
            bestDealImage.setVisibility(View.GONE);
            payButtonText2.setText(activity.getString(R.string.per_month, monthlyPrice));
        }
    }

    private String purchaseToken_0 = "", purchaseToken_1 = "";
    /**
     * Reads the product list into prices and amounts, derives the combined yearly and savings
     * figures, then posts 100. An empty or null list posts 201 instead, which only hides the
     * spinner.
     */
    private void parseProductDetails(List<ProductDetails> productDetailsList) {
        AppLog.logDebug("urltime:" + expireTime);
        if (productDetailsList != null && productDetailsList.size() > 0) {
            // The currency symbol comes from the first product's first offer: from its second
            // pricing phase when there are at least two, otherwise from its first.
            if (productDetailsList.get(0).d().get(0).d().a().size() > 1) {
                currencySymbol = SubscriptionManager.getInstance().extractCurrencySymbol(productDetailsList.get(0).d().get(0).d().a().get(1).a());
            } else {
                currencySymbol = SubscriptionManager.getInstance().extractCurrencySymbol(productDetailsList.get(0).d().get(0).d().a().get(0).a());
            }

            ProductDetails.PricingPhase currentPricingPhase = productDetailsList.get(0).d().get(0).d().a().get(0);
            // For each product, the second pricing phase is used when one exists, otherwise the
            // first. Only the first offer's phases are read, except for show_original_price.
            // Products whose identifier matches no case are skipped.
            for (ProductDetails productDetails : productDetailsList) {
                ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = productDetails.d().get(0);
                ProductDetails.PricingPhases pricingPhases = subscriptionOfferDetails.d();
                currentPricingPhase = pricingPhases.a().get(0);
                if (pricingPhases.a().size() > 1) {
                    currentPricingPhase = pricingPhases.a().get(1);
                }

                String productId = productDetails.b();
                switch (productId) {
                    case "inv_pro_yearly_b":
                        yearlyProductDetails = productDetails;
                        yearlyPrice = currentPricingPhase.a();
                        // freeTrial holds only the yearly product's result, from its first offer's
                        // b() value.
                        freeTrial = isFreeTrial(productDetails.d().get(0).b());
                        yearlyPriceAmount = currentPricingPhase.b();
                        break;
                    case "inv_pro_monthly_b":
                        monthlyProductDetails = productDetails;
                        monthlyPrice = currentPricingPhase.a();
                        monthlyAmount = currentPricingPhase.b();
                        break;
                    case "inv_plus_yearly_b":
                        plusYearlyPrice = currentPricingPhase.a();
                        plusYearlyAmount=currentPricingPhase.b();
                        plusAfterTrialText = SubscriptionManager.getInstance().formatMonthlyPrice(currentPricingPhase.b(),plusYearlyPrice,currencySymbol);
                        break;
                    case "inv_pro_5_yrly":
                        fiveYearAmount=currentPricingPhase.b();
                        break;
                    case "inv_pro_5_mthly":
                        fiveMonthlyAmount=currentPricingPhase.b();
                        break;
                    // This entry is scanned across all its offers, and the first-year price and
                    // amount come from the first phase of the offer matching the literal
                    // pro-1-yrly-01.
                    case "show_original_price":
                        AppLog.logDebug("SKUDetails11111:"  + productDetails.toString());
                        for (int i = 0; i < productDetails.d().size(); i++){
                            ProductDetails.SubscriptionOfferDetails offerDetails=productDetails.d().get(i);
                            switch (offerDetails.a()){
                                case "pro-1-yrly-01":
                                    AppLog.logDebug("pro_1_yrly_01:"  + offerDetails.toString());
                                    firstYearPrice = offerDetails.d().a().get(0).a();
                                    firstYearAmount = offerDetails.d().a().get(0).b();
                                    break;
                            }
                        }
                        break;
                }
            }
            // Eleven twelfths of the yearly amount plus the first-year amount, with integer
            // division first. Example: 60000000 / 12 = 5000000, times 11 = 55000000, plus 2000000
            // gives 57000000; for 100, 100 / 12 truncates to 8, giving 88 before the addition.
            yearlyPriceAmount = (yearlyPriceAmount / 12) * 11 + firstYearAmount;
            yearlyAfterTrialText = SubscriptionManager.getInstance().formatMonthlyPrice(yearlyPriceAmount,yearlyPrice,currencySymbol);
            // The same rule on the five-series amounts, adding monthlyAmount. Example:
            // fiveYearAmount 96 gives 96 / 12 * 11 = 88, plus monthlyAmount 10 gives 98.
            fiveYearAmount = (fiveYearAmount / 12) * 11 + monthlyAmount;
            // The difference between twelve five-series monthly payments and the adjusted yearly
            // total. Continuing the example with fiveMonthlyAmount 10: 120 - 98 = 22. A negative
            // result is formatted as is.
            long yp = fiveMonthlyAmount * 12 - fiveYearAmount;
            // currentPricingPhase here is the one left from the last product in the loop, so the
            // price string handed to the formatter depends on list order.
            proSavingsText = SubscriptionManager.getInstance().formatPriceWithCurrency(yp,currentPricingPhase.a(),currencySymbol);
            // Message 100 is posted rather than run directly, so the UI update runs later in
            // handleMessage on the handler's thread.
            handler.sendEmptyMessage(100);
        }else{
            handler.sendEmptyMessage(201);
        }
    }

    /**
     * True only for the exact string "freetrial"; null or any other value gives false.
     */
    private boolean isFreeTrial(String offerToken) {
        return offerToken != null && "freetrial".equals(offerToken);
    }

}
