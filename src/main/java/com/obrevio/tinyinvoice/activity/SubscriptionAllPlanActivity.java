/*
 * Shows the subscription plan picker with monthly and annual tabs, loads product details through
 * SubscriptionManager, and starts, verifies and restores Google Play purchases. Control runs
 * through one Handler owned by the activity. onResume calls query(), the manager and the billing
 * callbacks post messages back, and handleMessage builds plan lists, refreshes plan state,
 * attaches adapters, retries queries or shows dialogs. Fields such as remainType, expired,
 * expireTime, loyaltyLevel, purchaseToken and currentSku are shared state. The 5004 and refresh
 * paths write them, and setAdapter and startPayment read them. init() must run after
 * setContentView, because it finds the views the other methods use.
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
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.PlanAnnuallyAdapter;
import com.obrevio.tinyinvoice.adpter.PlanMonthlyAdapter;
import com.obrevio.tinyinvoice.dao.SubscriptionPlanDao;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.parse.ParseUser;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;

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
 * The activity is its own Handler.Callback and click listener, so billing replies and taps both
 * end up in handleMessage and onClick on the thread that built the activity.
 */
public class SubscriptionAllPlanActivity extends BaseActivity implements Handler.Callback,View.OnClickListener {

    /**
     * Backed by the "tinyinvoice" preferences file; the editor below is shared, and only the 5004
     * path commits it.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private DatabaseAccess dataComponent;
    private MyApplication application;
    /**
     * Set to this in onCreate; hideProgressDialog and showProgressDialog check it for null so they
     * do nothing if called earlier.
     */
    private SubscriptionAllPlanActivity activity;
    /**
     * Built in the constructor, so it exists before onCreate registers any listener that posts to
     * it.
     */
    private Handler handler;
    //上个页面的pay from标识
    private String payFrom = "";
    /**
     * Declared but not read by the methods here.
     */
    int dialogState = 0;
    /**
     * Reset in onCreate and set by the first onResume, so the initial product query runs once per
     * instance.
     */
    boolean initialized = false;
    /**
     * Passed to both adapters; refreshPlanState sets it to 1, 13, 15 or 21, and 5004 loads it from
     * the transaction record.
     */
    int remainType = 0;
    /**
     * A value of 2 makes refreshPlanState skip the branch that derives remainType from company
     * count and expiry.
     */
    int loyaltyLevel = 2;

    /**
     * Cleared when startPayment finds no product id; the methods here never read it.
     */
    private boolean payStarted = false;
    /**
     * Set true when a billing flow is about to start, and cleared after a successful verification
     * or once verification retries run out.
     */
    private boolean payInProgress = false;

    /**
     * Passed with purchaseToken to launchBillingFlow; both are emptied when the stored expiry has
     * passed or when refreshPlanState sees expired as false.
     */
    String currentSku = null;
    String purchaseToken = "";

    /*
     * 服务器请求验证的重试次数
     */
    private int retryAttempts = 0;
    /**
     * The 5004 path sets this true while the current time, or urlTime when positive, is before
     * expireTime.
     */
    boolean expired = false;
    /**
     * Milliseconds parsed from the transaction expiry date; 0 sends refreshPlanState into its
     * company-count branch, and the special-icon case sets it to -1.
     */
    long expireTime = 0L;
    /**
     * Company count read in query(), before products are requested, so refreshPlanState switches
     * on a fresh value.
     */
    int businessSize = 0;
    /**
     * Remembered so that switching back to the monthly tab can show the discount banner again.
     */
    private boolean discountVisible = false;
    //    المعلمة الأولى هي 1 شهريًا ، 2 لكل عام
    private int selectedTab = 2;
    /**
     * Time value taken from the 5004 message object; when positive it overrides the device clock
     * in the expiry check, and both success dialogs post it back unchanged.
     */
    long urlTime = 0;
    /**
     * Kept so that a TryAgain with action 2 can restart the same payment.
     */
    SubscriptionPlanDao selectedPlan;
    /**
     * Only one of these two details objects is filled per payment, chosen by whether the billing
     * client reports ready.
     */
    ProductDetails selectedProductDetails;
    SkuDetails selectedSkuDetails;
    /**
     * Null until the first 5004 message; while null, startPayment skips the expiry, iOS and pause
     * checks.
     */
    TransactionsDao transactionsDao;
    private ImageView closeButton;
    private TextView titleText;
    private ScrollView scrollView;
    private LinearLayout planTypeLayout;
    private TextView monthlyText;
    private TextView annuallyText;
    private TextView monthlyDiscountText;
    private SwipeRecyclerView monthlyList;
    private SwipeRecyclerView annuallyList;
    private RelativeLayout termsLayout;
    private TextView alreadySubscribedText;
    private TextView termsPrivacyText;
    private TextView subscriptionAfterUpdateText;

    /**
     * These two lists and the map below are cleared and refilled by buildPlanLists and handed to
     * the adapters in setAdapter; click positions index straight into them.
     */
    private ArrayList<SubscriptionPlanDao> monthlyPlans = new ArrayList<>();
    private ArrayList<SubscriptionPlanDao> annuallyPlans = new ArrayList<>();
    /**
     * Keyed by period; refreshPlanState reads key 1 for the price shown in the monthly discount
     * hint.
     */
    private ArrayMap<Integer, SubscriptionPlanDao> pricesByPeriod = new ArrayMap<>();
    //    قائمة الخطط الشهرية
    PlanMonthlyAdapter monthlyAdapter;
    PlanAnnuallyAdapter annuallyAdapter;
    /**
     * Visible while the first query runs; message 100 hides it and shows the plan scroll view.
     */
    private View nullDataView;
    /**
     * Created on the first showProgressDialog call and reused afterwards.
     */
    ProgressDialog progressDialog;
    //    تحديد قائمة الخطط
    LinearLayoutManager layoutManager;
    //    الارتفاع الأقصى للقائمة الشهرية
    int monthlyItemHeight = 0;
    //    لا يمكن استخدامه
    int unusedHeight = 0;
    //    الارتفاع الأقصى لقائمة الخطط السنوية
    int annuallyItemHeight = 0;
    //    عدد مرات إعادة استعلام المنتجات
    int queryRetries = 0;

    /**
     * The Handler takes this activity as its callback, so every message is routed to
     * handleMessage.
     */
    public SubscriptionAllPlanActivity() {
        handler = new Handler(this);
    }

    /**
     * Hides progress through the handler, then shows the billing response dialog. The action
     * argument chooses what Try Again does: 1 queries products again, 2 restarts the selected
     * payment, 3 restores. For example, a failed purchase posts 5002 with arg2 2, so Try Again
     * resets retryAttempts and calls startPayment(selectedPlan).
     */
    private  void  ResponseCodelog(int responseCode,int action){
        AppLog.logDebug("ResponseCodelog:");
        // Queued as message 201 rather than called directly, so the hide runs after the current
        // message finishes.
        handler.sendEmptyMessage(201);
        DialogUtils.getInstance().handleBillingResponse(responseCode, activity, new ErrorActionListener(){
            // Cancel closes the screen only for action 1, when no product list could be loaded;
            // other actions leave the user on the plan list.
            @Override
            public void Cancel() {
                if (action==1){
                    exit();
                }
            }

            @Override
            public void TryAgain() {
                if (action==1){
                    // Resends 5005, which still counts against queryRetries; only message 100
                    // resets that counter.
                    showProgressDialog(null,null,0);
                    handler.sendEmptyMessage(5005);
                    return;
                }
                if (action==3){
                    restore();
                }else if (action==2){
                    // selectedPlan is null if no plan was tapped yet, and then Try Again does
                    // nothing.
                    if (selectedPlan!=null){
                        retryAttempts=0;
                        startPayment(selectedPlan);
                    }
                }
            }
        },payFrom);
    }

    /**
     * Returns RESULT_OK (-1) with an empty Intent and closes, using the transition added in
     * finish().
     */
    private void exit() {

        setResult(-1,new Intent());
        finish();
    }

    /**
     * Tab 1 is monthly and any other value is annual. The discount banner can appear only on the
     * monthly tab, and only when discountVisible was set by refreshPlanState.
     */
    private void selectTab(int tab) {
        if (tab == 1) {
            selectedTab = 1;
            monthlyText.setTextColor(ContextCompat.getColorStateList(activity, R.color.white));
            monthlyText.setBackground(ContextCompat.getDrawable(activity, R.drawable.solid_222222_14));
            annuallyText.setTextColor(ContextCompat.getColorStateList(activity, R.color.color_ff222222));
            annuallyText.setBackground(ContextCompat.getDrawable(activity, R.drawable.dialogbackgroud));
            monthlyList.setVisibility(View.VISIBLE);
            annuallyList.setVisibility(View.GONE);
            if (discountVisible) {
                monthlyDiscountText.setVisibility(View.VISIBLE);
            }
        } else {
            selectedTab = 2;
            annuallyText.setTextColor(ContextCompat.getColorStateList(activity, R.color.white));
            annuallyText.setBackground(ContextCompat.getDrawable(activity, R.drawable.solid_222222_14));
            monthlyText.setTextColor(ContextCompat.getColorStateList(activity, R.color.color_ff222222));
            monthlyText.setBackground(ContextCompat.getDrawable(activity, R.drawable.dialogbackgroud));
            monthlyList.setVisibility(View.GONE);
            annuallyList.setVisibility(View.VISIBLE);
            monthlyDiscountText.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after setContentView. It binds views, sets up both horizontal lists, wires the
     * click handlers, builds the bold discount text and the terms links, and opens on the annual
     * tab.
     */
    private void init() {
        closeButton = (ImageView) findViewById(R.id.plan_close);
        titleText = (TextView) findViewById(R.id.plan_title);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        planTypeLayout = (LinearLayout) findViewById(R.id.plan_type_ll);
        monthlyText = (TextView) findViewById(R.id.monthly_text);
        annuallyText = (TextView) findViewById(R.id.annually_text);
        monthlyDiscountText = (TextView) findViewById(R.id.monthly_discount_text);
        monthlyList = findViewById(R.id.subscription_monthly_list);
        annuallyList = findViewById(R.id.subscription_annually_list);
        termsLayout = (RelativeLayout) findViewById(R.id.terms_rl);
        alreadySubscribedText = (TextView) findViewById(R.id.already_subscribed_text);
        termsPrivacyText = (TextView) findViewById(R.id.terms_privacy_text);
        subscriptionAfterUpdateText = (TextView) findViewById(R.id.subscription_after_update);
        nullDataView = findViewById(R.id.null_data);


        // Each list gets its own LinearLayoutManager, because a layout manager can be attached to
        // only one RecyclerView at a time.
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        monthlyList.setLayoutManager(layoutManager);
        // Drag and swipe are turned off, so the swipe list behaves like a plain horizontal list.
        monthlyList.setLongPressDragEnabled(false);
        monthlyList.setItemViewSwipeEnabled(false);

        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        annuallyList.setLayoutManager(layoutManager);
        annuallyList.setLongPressDragEnabled(false);
        annuallyList.setItemViewSwipeEnabled(false);

        closeButton.setOnClickListener(this);
        monthlyText.setOnClickListener(this);
        annuallyText.setOnClickListener(this);
        alreadySubscribedText.setOnClickListener(this);
        subscriptionAfterUpdateText.setOnClickListener(this);


        // The formatted monthly text must contain both the literal "16%" and the two-months-free
        // string. indexOf returns the first match, and setSpan rejects the -1 it gives when a
        // match is missing.
        String two_months_free = activity.getString(R.string.two_months_free);
        SpannableStringBuilder text_monthly = new SpannableStringBuilder();
        String monthly_text = activity.getString(R.string.subscription_monthly_discount_text, "16%", two_months_free);
        text_monthly.append(monthly_text);
        int monthly_start = monthly_text.indexOf("16%");
        int monthly_end = monthly_text.indexOf("16%") + "16%".length();

        int two_months_free_start = monthly_text.indexOf(two_months_free);
        int two_months_free_end = monthly_text.indexOf(two_months_free) + two_months_free.length();

        StyleSpan monthly = new StyleSpan(Typeface.BOLD);
        text_monthly.setSpan(monthly, monthly_start, monthly_end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        StyleSpan two_months_free_span = new StyleSpan(Typeface.BOLD);
        text_monthly.setSpan(two_months_free_span, two_months_free_start, two_months_free_end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        monthlyDiscountText.setText(text_monthly);

//        بنود الاستخدام سياسة الخصوصية
        setTerms_Privacy();
        // Matches the initial selectedTab of 2, so the annual list and styling show first.
        selectTab(2);
    }

    /**
     * The product details arrive asynchronously through the handler; the company count is read
     * first so that it is already set when the list is shown.
     */
    private void query() {
        businessSize = application.getDatabaseAccess().getCompanyCount();
        SubscriptionManager.getInstance().queryProductDetails(application, handler);
    }

    /**
     * Shows progress with flag 1 and asks the manager for purchase history; results come back
     * through the handler.
     */
    private void restore() {
        showProgressDialog(null,null,1);
        SubscriptionManager.getInstance().queryPurchaseHistory(application,
                activity, handler);
    }

    /**
     * The first call creates both adapters with click listeners that start payment for the tapped
     * plan. Later calls push the new remainType, expired and expireTime and redraw. It also adds
     * layout listeners that even out item heights.
     */
    private void setAdapter() {
        if (monthlyAdapter == null) {
            monthlyAdapter = new PlanMonthlyAdapter(
                    SubscriptionAllPlanActivity.this, monthlyPlans, remainType, expired);
            monthlyList.setAdapter(monthlyAdapter);
            monthlyAdapter.setOnOnClickListener(new PlanMonthlyAdapter.OnMonthlyPlanClickListener() {
                @Override
                public void onPlanClick(View itemView, int position) {
                    // The position indexes monthlyPlans directly, so the list must not change
                    // between drawing and tapping.
                    startPayment(monthlyPlans.get(position));
                }
            });
        } else {
            monthlyAdapter.updateState(remainType, expired);
            monthlyAdapter.notifyDataSetChanged();
        }

        if (annuallyAdapter == null) {
            annuallyAdapter = new PlanAnnuallyAdapter(
                    SubscriptionAllPlanActivity.this,
                    annuallyPlans, remainType, expired, expireTime, pricesByPeriod);
            annuallyList.setAdapter(annuallyAdapter);
            annuallyAdapter.setOnOnClickListener(new PlanAnnuallyAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(View itemView, int position) {
                    SubscriptionPlanDao planDao = annuallyPlans.get(position);
                    startPayment(planDao);
                }

            });

        } else {
            annuallyAdapter.setCurrentPlan(remainType, expired, expireTime);
            annuallyAdapter.notifyDataSetChanged();
        }
        // Finds the tallest child from index 1 onward and applies it as the item height. The
        // stored height only grows: for children of 300, 280 and 320 pixels, child 0 is skipped
        // and 320 is stored. A later pass measuring 310 is ignored. The redraw after setItemHeight
        // fires another layout, which stops because the max is no longer larger.
        monthlyList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int maxHeight = 0;
                for (int i = 1; i < monthlyList.getChildCount(); i++) {
                    if (monthlyList.getChildAt(i) != null) {
                        int childHeight = monthlyList.getChildAt(i).getHeight();
                        if (childHeight > maxHeight) {
                            maxHeight = childHeight;
                        }
                    }
                }
                if ((monthlyItemHeight == 0) || (maxHeight > monthlyItemHeight)) {
                    monthlyItemHeight = maxHeight;
                    // A measured maximum of 0 is stored but not pushed, so the next layout pass
                    // tries again.
                    if (monthlyItemHeight > 0) {
                        monthlyAdapter.setItemHeight(monthlyItemHeight);
                        monthlyAdapter.notifyDataSetChanged();
                    }

                }
            }
        });

        // Same growth-only height measurement for the annual list, applied as a minimum height
        // through setMinItemHeight.
        annuallyList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int maxHeight = 0;
                for (int i = 1; i < annuallyList.getChildCount(); i++) {
                    if (annuallyList.getChildAt(i) != null) {
                        int childHeight = annuallyList.getChildAt(i).getHeight();
                        if (childHeight > maxHeight) {
                            maxHeight = childHeight;
                        }
                    }
                }
                if ((annuallyItemHeight == 0) || (maxHeight > annuallyItemHeight)) {
                    annuallyItemHeight = maxHeight;
                    if (annuallyItemHeight > 0) {
                        annuallyAdapter.setMinItemHeight(annuallyItemHeight);
                        annuallyAdapter.notifyDataSetChanged();
                    }

                }
            }
        });
    }

    /**
     * Builds "terms & privacy" with two clickable spans that open TreatyActivity, with extra 2 for
     * terms and 1 for privacy. The spans receive taps only because of the LinkMovementMethod set
     * at the end. Each span turns underlining off in updateDrawState.
     */
    private void setTerms_Privacy() {
        SpannableStringBuilder style = new SpannableStringBuilder();
        String terms = activity.getString(R.string.subscription_terms);
        String privacy = activity.getString(R.string.privacy);
        String text =  terms + " & " + privacy;
        style.append(text);

        // Offsets come from indexOf, so the spans cover the first occurrence of each string inside
        // the joined text.
        int terms_start = text.indexOf(terms);
        int terms_end = text.indexOf(terms) + terms.length();

        int privacy_start = text.indexOf(privacy);
        int privacy_end = text.indexOf(privacy) + privacy.length();


        ClickableSpan clickableSpan_terms = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent terms_intent = new Intent(activity, TreatyActivity.class);
                terms_intent.putExtra("privacypolicy_or_terms", 2);
                startActivity(terms_intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan clickableSpan_privacy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent privacy_intent = new Intent(activity, TreatyActivity.class);
                privacy_intent.putExtra("privacypolicy_or_terms", 1);
                startActivity(privacy_intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        style.setSpan(clickableSpan_terms, terms_start, terms_end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(clickableSpan_privacy, privacy_start, privacy_end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        termsPrivacyText.setText(style);
        // Sets the colour shown behind a span while it is pressed.
        termsPrivacyText.setHighlightColor(activity.getColor(R.color.color_ffEDEDED));
        termsPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Records the plan, then checks the stored transaction. Stale tokens are dropped, and the
     * method stops early if the iOS dialog is shown or the subscription is paused. Otherwise it
     * looks up details by the plan's subscription position, registers a purchase listener and
     * launches the billing flow. If initBillingClient() returns null, nothing further happens.
     */
    private void startPayment(SubscriptionPlanDao plan) {
        selectedPlan = plan;
        if (transactionsDao != null) {
            DateFormatter dateFormatter = DateFormatter.getInstance();
            long urlExpire = dateFormatter.parseDateTimeMillis(transactionsDao.getExpireDate());
            purchaseToken = transactionsDao.getPurchaseToken();
            String sku = "";
            // Once the stored expiry is in the past, the old token and SKU are cleared, so the
            // billing flow gets empty values for them.
            if (urlExpire < System.currentTimeMillis()) {
                sku = "";
                purchaseToken = "";
                currentSku = sku;
            }
            // When the manager shows its iOS subscription dialog, payment stops here.
            if (SubscriptionManager.getInstance().showIosSubscriptionDialog(application, activity, transactionsDao,payFrom)) {
                return;
            }
            // Only a paused value of exactly 1 blocks payment; null or any other value continues.
            if (transactionsDao.getIsPaused()!=null&&transactionsDao.getIsPaused() == 1) {
                showPauseWarning();
                return;
            }
        }
        AppLog.logDebug("payContinue");
        if (application.initBillingClient() != null) {
            payInProgress = true;
//            معرف المتجر
            String skuId = null;

            // Ready clients use the ProductDetails list and others the SkuDetails list; both are
            // indexed by the same subscription position.
            if (application.initBillingClient().isBillingClientReady()) {
                // معلومات المنتج
                selectedProductDetails = application.purchaseList.get(plan.getSubscriptionPosition());
                if (selectedProductDetails != null) {
                    skuId = selectedProductDetails.b();
                }
            } else {
                // معلومات المنتج
                selectedSkuDetails = application.skuDetailsList.get(plan.getSubscriptionPosition());
                if (selectedSkuDetails != null) {
                    skuId = selectedSkuDetails.d();
                }
            }

            // skuId stays null when the details entry is null; the else branch then shows the
            // generic billing dialog with code -1.
            if (skuId != null) {
                AppUtils.getInstance().recordPurchaseState(application, payFrom, selectedProductDetails, 0);
                // The listener replaces the application's purchase callback for this payment. OK
                // hands the purchases to the manager for verification under progress. Any other
                // code posts 5002 with the response code and action 2, so Try Again repeats this
                // payment.
                application.setPurchaseListener(new MyApplication.PurchaseUpdateListener() {
                    @Override
                    public void onPurchaseUpdated(List<Purchase> purchases, BillingResult billingResult) {
//                        يعود بنجاح بعد الشراء
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            showProgressDialog(null,null, 1);
                            SubscriptionManager.getInstance().onPurchasesUpdated(
                                    purchases, billingResult, application, handler);
                        } else {
//                            يفشل
                            if (handler != null) {
                                Message msg = handler.obtainMessage();
                                msg.what = 5002;
                                msg.arg1 = billingResult.getResponseCode();
                                msg.arg2=2;
                                handler.sendMessage(msg);
                            }

                        }
                    }
                });
                // Gives the verification path triggered by this purchase a fresh set of retries.
                retryAttempts = 0;
                String userId = "";
                // With no Parse user the billing flow gets an empty user id.
                if (ParseUser.getCurrentUser() != null) {
                    userId = ParseUser.getCurrentUser().getObjectId();
                }
                AppUtils.getInstance().recordPurchaseState(application, payFrom, selectedProductDetails, 0);
                SubscriptionManager.getInstance().launchBillingFlow(
                         application,
                         activity,
                         selectedProductDetails,
                         purchaseToken,
                         currentSku,
                         userId, plan.getSelectedOfferIndex());

            } else {
                AppLog.logDebug("upgrade_pay_texteeeeee11111");
                // Marks no payment as started and shows the billing dialog with no retry listener,
                // so the user can only dismiss it.
                payStarted = false;
                DialogUtils.getInstance().handleBillingResponse(
                        -1, activity,null,payFrom);
            }
        }
    }

    /**
     * Clears the lists before the manager refills them, so rebuilding after another 5004 does not
     * duplicate plans. The special-icon preference forces remainType to 1 before the build.
     */
    private void buildPlanLists(List<ProductDetails> productDetailsList) {
        monthlyPlans.clear();
        annuallyPlans.clear();
        pricesByPeriod.clear();
        if (preferences.getBoolean("show_special_icon", false)) {
            remainType = 1;
        }
        SubscriptionManager.getInstance().buildSubscriptionPlans(handler, productDetailsList,
                remainType, expired, monthlyPlans, annuallyPlans, pricesByPeriod);
    }

    /**
     * Derives the plan state the adapters and discount banner use. Remain is used only to look up
     * currentSku and for logging. Example: with loyaltyLevel 0, expireTime 0 and businessSize 3,
     * remainType becomes 15 and expired true. A company count of 0 or above 5 leaves remainType as
     * it was.
     */
    private void refreshPlanState(int Remain) {

        currentSku = SubscriptionManager.getInstance().getSkuForType(Remain);

        // When expired is false, the token and SKU are emptied, so the next payment starts with no
        // previous purchase attached.
        if (!expired) {
            AppLog.logDebug("isexpire:");
            purchaseToken = "";
            currentSku = "";
        }
        boolean show_special_icon = preferences.getBoolean("show_special_icon", false);
        // With the special-icon flag set, the state is fixed to loyaltyLevel 2, remainType 1 and
        // expireTime -1, and the banner is hidden.
        if (show_special_icon) {
            loyaltyLevel = 2;
            remainType = 1;
            expireTime = -1;
            monthlyDiscountText.setVisibility(View.GONE);
        } else {
//            في الخطة المجانية ، عدد الشركات
            if (loyaltyLevel != 2) {
                if (expireTime == 0) {
//                    المستخدم المجاني
                    switch (businessSize) {
                        case 1: {
                            remainType = 13;
                            expired = true;
                        }
                        break;
                        case 2:
                        case 3:
                        case 4: {
                            remainType = 15;
                            expired = true;
                        }
                        break;
                        case 5: {
                            remainType = 21;
                            expired = true;
                        }
                        break;
                    }
                } else {
                    // When an expiry is set but expired is false, the state becomes remainType 13
                    // with expired true.
                    if (!expired) {
                        remainType = 13;
                        expired = true;
                    }
                }
            }
        }

        // The banner is shown when there is no expiry time or remainType is 0, filled with the
        // monthly price from key 1 or an empty string. In the special-icon case expireTime is -1
        // and remainType is 1, so discountVisible becomes false.
        if ((expireTime == 0) || (remainType == 0)) {
            discountVisible = true;
            monthlyDiscountText.setVisibility(View.VISIBLE);
            String text = "";
            if ((pricesByPeriod != null) && pricesByPeriod.containsKey(1)) {
                text = pricesByPeriod.get(1).getPrice();
            }
            monthlyDiscountText.setText(activity.getString(R.string.sub_dis_monthly_hint, text));
        } else {
            discountVisible = false;
        }
//        للعام المدفوع ، إذا كانت هناك خصومات ، فلن يتم عرضها
        if (selectedTab == 2) {
            // The branch above may have just made the banner visible, so the annual tab hides it
            // again here.
            monthlyDiscountText.setVisibility(View.GONE);
        } else {
            if (discountVisible) {
                monthlyDiscountText.setVisibility(View.VISIBLE);
            }
        }
        // Logs the derived state; nothing after this point changes it.
        AppLog.logDebug("loyaltyLevel:" + loyaltyLevel + "," +
                "Remain:" + Remain + "" +
                ",BusinessSize:" + businessSize + ",expiredtime:" + expireTime);
        AppLog.logDebug("skutoken:" + purchaseToken + "," +
                "currentsku:" + currentSku + ",RemainType:" + remainType + "," +
                "isExpire:" + expired);
    }

    /**
     * Every close, including exit(), applies the helper's enter transition right after finishing.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    /**
     * Dispatches every message the manager, billing listeners and dialogs post. Returning false
     * lets the Handler's own handleMessage run as well, and that one is empty by default.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            // Verification reply: arg1 1 finishes a successful purchase, and arg1 2 asks to sync
            // the token again.
            case 5000: {
                hideProgressDialog();

                switch (msg.arg1) {
//                     المجموعة 1 نجحت في المصادقة
                    case 1: {
                        payInProgress = false;
                        retryAttempts = 0;
                        // Records purchase state 1; startPayment recorded state 0 before
                        // launching.
                        AppUtils.getInstance().recordPurchaseState(application, payFrom, selectedProductDetails, 1);
                        SubscriptionManager.getInstance().showUpgradeSuccessDialog(
                                activity, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction("com.obrevio.setting_upgrade");
                                        application.sendBroadcast(intent);
                                        showProgressDialog(null, null, 1);
                                        Message msg = handler.obtainMessage();
                                        msg.what = 5004;
                                        msg.arg1 = 2;
                                        msg.obj = urlTime;
                                        handler.sendMessage(msg);
                                        dialog.dismiss();
                                    }
                                });

                    }
                    break;
                    // Allows two resyncs. retryAttempts 0 and 1 each start a sync and move to 1
                    // and 2; the third reply finds 2, broadcasts the upgrade action, clears
                    // payInProgress and moves to 3.
                    case 2: {
                        if (retryAttempts < 2) {
                            showProgressDialog(null, null, 1);
                            // The local token shadows the field; msg.obj must be a String here.
                            String purchaseToken = (String) msg.obj;
                            // The sync runs on a new thread. A logged-in Parse user uses the
                            // purchased-transaction sync, otherwise the skipped one; both get 5000
                            // as the reply code.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
//                                    محاولة المصادقة -> واجهة برمجة تطبيقات الاتصال
                                    AppLog.logDebug("PurchaseToken:" + purchaseToken);
                                    if (ParseUser.getCurrentUser() != null) {
//                                下面两个接口都是异步的，会再上传后回调先前发的5000
                                        SubscriptionManager.getInstance().syncPurchasedTransaction(
                                                purchaseToken,
                                                5000,
                                                application,
                                                handler);
                                    } else {
                                        SubscriptionManager.getInstance().syncSkippedTransaction(
                                                purchaseToken,
                                                5000,
                                                application,
                                                handler);
                                    }
                                }
                            }).start();
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("com.obrevio.setting_upgrade");
                            application.sendBroadcast(intent);
                            payInProgress = false;
                        }
                        retryAttempts++;
                    }
                    break;
                }
            }
            break;
            // Restore reply: an object of true broadcasts the upgrade action and shows the
            // no-subscription toast. A null or false object counts as a successful restore and
            // shows a dialog that reloads state via 5004. A non-null object must be a Boolean.
            case 5001:

                hideProgressDialog();
                if (msg.obj != null && (boolean) msg.obj) {
                    Intent intent = new Intent();
                    intent.setAction("com.obrevio.setting_upgrade");
                    application.sendBroadcast(intent);
                    Toast.makeText(activity, activity.getResources().
                            getString(R.string.nosub), Toast.LENGTH_LONG).show();
                } else {
                    AnalyticsTracker.getInstance().trackRestore(application.getApplicationContext(),1);
                    SubscriptionManager.getInstance().showRestoreSuccessDialog(
                            activity, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction("com.obrevio.setting_upgrade");
                                    application.sendBroadcast(intent);
                                    showProgressDialog(null, null, 1);
                                    Message msg = handler.obtainMessage();
                                    msg.what = 5004;
                                    msg.arg1 = 2;
                                    msg.obj = urlTime;
                                    handler.sendMessage(msg);
                                    dialog.dismiss();
                                }
                            });
                }
                break;
            // Posted by ResponseCodelog and the billing error listener, so progress hides on the
            // main thread before their dialogs appear.
            case 201: {
                AppLog.logDebug("hideProgressDialog201:");
                hideProgressDialog();
            }
            break;
            // Reloads the transaction record, starting from the preference values and overriding
            // them from the record when present. Example: expireTime 1000 and now 900 give expired
            // true; urlTime 1100 then replaces that with false. msg.obj must be a non-null Long,
            // since it is unboxed.
            case 5004: {
                transactionsDao = InvoiceHelper.getInstance().getOrCreateTransactions(application);

                long currentTime = System.currentTimeMillis();
                AppLog.logDebug("sys:" + currentTime);
                urlTime = (long) msg.obj;
                remainType = preferences.getInt("BalanceRemainType", 0);
                loyaltyLevel = preferences.getInt("transactionsType", 0);
                expired = preferences.getBoolean("isexpire", false);
                if (transactionsDao != null) {
                    purchaseToken = transactionsDao.getPurchaseToken();
                    loyaltyLevel = transactionsDao.getLoyaltyLevel();
                    remainType = transactionsDao.getBalanceRemain();
                    expireTime = DateFormatter.getInstance().parseDateTimeMillis(transactionsDao.getExpireDate());
                    AppLog.logDebug("expiredtime:" + expireTime);
//                    sys
                    if (currentTime < expireTime) {
                        expired = true;
                        preferencesEditor.putBoolean("isexpire", expired);
                    } else {
                        expired = false;
                        preferencesEditor.putBoolean("isexpire", expired);
                    }
                    AppLog.logDebug("urltime:" + urlTime);
//                    url time
                    if (urlTime > 0) {
                        if (urlTime < expireTime) {
                            expired = true;
                            preferencesEditor.putBoolean("isexpire", expired);
                        } else {
                            expired = false;
                            preferencesEditor.putBoolean("isexpire", expired);
                        }
                    }
                    // The expiry flag is saved to preferences only when a transaction record
                    // exists.
                    preferencesEditor.commit();
                }
                // Only arg1 2 rebuilds plan lists, using the application's current product list.
                if (2 == msg.arg1) {
                    buildPlanLists(application.purchaseList);
                }
            }
            break;
            // Shows the plans once the product data has arrived.
            case 100: {
                //              تظهر قائمة الخطط فقط عند حصول الشبكة على الموارد
                scrollView.setVisibility(View.VISIBLE);
                nullDataView.setVisibility(View.GONE);
                // A set AppLog.warnEnabled is cleared and expireTime zeroed once, which sends
                // refreshPlanState into its no-expiry branch.
                if (AppLog.warnEnabled) {
                    AppLog.warnEnabled = false;
                    expireTime = 0;
                }
                // State is refreshed before setAdapter, so the adapters receive the new remainType
                // and expired values.
                refreshPlanState(remainType);
                setAdapter();
                queryRetries = 0;
                hideProgressDialog();
            }
            break;
            // Shows a long toast whose text is taken from msg.obj as a String.
            case 6:
                Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                break;
            // Passes the response code in arg1 and the retry action in arg2 to ResponseCodelog.
            case 5002:

                ResponseCodelog(msg.arg1,msg.arg2);
                break;
            // Hides progress and shows the Google Play version dialog; cancelling it closes the
            // screen.
            case 5006:
                hideProgressDialog();
                SubscriptionManager.getInstance().showGooglePlayVersionDialog(activity, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        exit();
                    }
                });
                break;
            // Both buttons of the loading dialog close the screen; the second sends a feedback
            // email first.
            case 5007:
                hideProgressDialog();
                SubscriptionManager.getInstance().showLoadingDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exit();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogUtils.sendFeedbackEmail(activity, application);
                        dialog.dismiss();
                        exit();
                    }
                });

                break;
// Hides progress and shows the no-subscription toast.
case 5003:
                hideProgressDialog();
                Toast.makeText(activity,activity.getResources().
                        getString(R.string.nosub),Toast.LENGTH_LONG).show();
                break;
            // Allows three product requeries. queryRetries 0, 1 and 2 each increment and query
            // again; at 3 both the plan view and the empty view are hidden, and state is refreshed
            // from the stored BalanceRemainType.
            case 5005: {
                if (queryRetries < 3) {
                    queryRetries++;
                    query();
                } else {
                    AppLog.logDebug("AgainQueryProduct333:" + queryRetries);
                    scrollView.setVisibility(View.GONE);
                    nullDataView.setVisibility(View.GONE);
                    refreshPlanState(preferences.getInt("BalanceRemainType",0));
                    hideProgressDialog();
                }
            }
            break;
        }
        // False is returned for every message, including codes no case matches.
        return false;
    }

    /**
     * Skips the dismiss while the activity is finishing, and when no dialog exists or it is not
     * showing.
     */
    public void hideProgressDialog() {
        if (activity != null && !activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Close logs the cancel event before exiting. The already-subscribed button shows the iOS
     * dialog when applicable and restores otherwise. Feedback and policy pages open only when the
     * network is available.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.plan_close:
                AnalyticsTracker.getInstance().trackThirdCancel(application.getApplicationContext(),payFrom);
                exit();
                break;
            case R.id.monthly_text: {
                selectTab(1);
            }
            break;
            case R.id.annually_text: {
                selectTab(2);
            }
            break;
            case R.id.already_subscribed_text: {
                if (SubscriptionManager.getInstance().showIosSubscriptionDialog(application, activity, transactionsDao, payFrom)) {
                    return;
                }
                restore();
            }
            break;
            case R.id.subscription_after_update:
                if (AppUtils.isNetworkAvailable()){
                    DialogUtils.sendFeedbackEmail(activity, application);
                }

                break;
            case R.id.privacy_text:
                if (AppUtils.isNetworkAvailable()){
                    Intent privacy_intent = new Intent(activity, TreatyActivity.class);
                    privacy_intent.putExtra("privacypolicy_or_terms", 1);
                    startActivity(privacy_intent);
                }

                break;
            case R.id.terms_text:
                if (AppUtils.isNetworkAvailable()){
                    Intent terms_intent = new Intent(activity, TreatyActivity.class);
                    terms_intent.putExtra("privacypolicy_or_terms", 2);
                    startActivity(terms_intent);
                }


                break;
        }
    }

    /**
     * The transition and requestWindowFeature run before super.onCreate and setContentView,
     * because window features must be requested before content is set. The activity registers in
     * both application activity lists, and phones are locked to portrait. The billing error
     * listener hides progress and shows the response dialog with no retry actions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        MyApplication.activityStack.add(this);
        MyApplication.tertiaryActivities.add(this);
        activity = this;
        application = (MyApplication) getApplication();
        dataComponent = application.getDatabaseAccess();

        preferences = getSharedPreferences("tinyinvoice",
                Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        if (!preferences.getBoolean("isPad", false)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        // payFrom becomes null when the launching intent has no "payfrom" extra, replacing the
        // empty default.
        payFrom = intent.getStringExtra("payfrom");
        setContentView(R.layout.activity_subscription_all_plan);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_ffEDEDED));
        initialized = false;
        init();
        application.setBillingErrorListener(new MyApplication.BillingErrorListener() {
            @Override
            public void onBillingError(int responseCode, int source) {
                AppLog.logDebug("onBillingError:" + responseCode);
                handler.sendEmptyMessage(201);

                DialogUtils.getInstance().handleBillingResponse(responseCode, activity,null,payFrom);
            }
        });
    }

    /**
     * Only the first resume shows the empty view and progress and starts the product query; later
     * resumes, such as returning from TreatyActivity, do nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!initialized) {
            nullDataView.setVisibility(View.VISIBLE);
            initialized = true;
            AppLog.logDebug("onResume11");
            showProgressDialog(null,null,0);
            query();
        }
    }

    /**
     * The first call creates an indeterminate, non-cancelable dialog. Later calls update the title
     * and message only while it is showing, and then show it again.
     */
    public void showProgressDialog(String title, String message, int flag){
        if (activity!=null&&!activity.isFinishing()){
            if (progressDialog==null) {
                progressDialog = ProgressDialog.show(activity, title, message, true, false);
            }else{
                if (progressDialog.isShowing()){
                    progressDialog.setTitle(title);
                    progressDialog.setMessage(message);
                }
            }
            progressDialog.show();
        }
    }


    /**
     * Warns that the subscription is paused, with one button that opens the Google Play
     * subscriptions page and closes the dialog.
     */
    @SuppressLint("InflateParams")
    public void showPauseWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.warning))
                .setMessage(activity.getResources().getString(R.string.subscriptions_pause_text))
                .setNegativeButton(activity.getResources().getString(R.string.gotogoogleplaysubscription), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openGooglePlaySubscriptions(activity);
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
