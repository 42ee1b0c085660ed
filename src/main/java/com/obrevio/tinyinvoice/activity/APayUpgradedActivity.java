/*
 * Runs a subscription upgrade screen: it loads plan prices through the Play Billing library, lets
 * the user pick a tier and a monthly or yearly plan, and starts a new purchase, an in-place
 * upgrade or a restore. Billing callbacks and two worker threads report back by posting numbered
 * messages to one Handler, and handleMessage then updates the UI, shows dialogs or finishes the
 * activity. Purchases and restores are reconciled with records fetched through ParseSync, stored
 * through DatabaseAccess and mirrored into "tinyinvoice" SharedPreferences keys that refreshPlanUi
 * reads back. Flags such as queryInFlight, purchasePending and restoreRequested decide which
 * callback branch runs.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.t_2;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.obrevio.tinyinvoice.dao.TransactionsHistoryAndroidDao;
import com.obrevio.tinyinvoice.view.IosSubscriptionDialog;
import com.obrevio.tinyinvoice.view.UpgradeDialog;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.db.DatabaseAccess;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.DialogUtils;
import app.util.ErrorActionListener;
import app.util.InvoiceHelper;
import app.util.ParseSync;
import app.util.SyncManager;

import app.net.BillingAvailability;
import app.net.SkuHelper;

/**
 * The activity is its own Handler.Callback, click listener and billing listener, so every billing
 * result (d, onPurchasesUpdated, onPurchaseHistoryResponse, onBillingReady, onBillingError)
 * arrives here and is either handled directly or turned into a message for handleMessage.
 */
@Deprecated

public class APayUpgradedActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, BillingAvailability.BillingListener, t_2{


    private Context context;

    /**
     * Built during field initialisation, so it is bound to the thread constructing the activity;
     * messages sent from the worker threads in syncTransaction and verifyAndSavePurchase are
     * therefore processed on that thread.
     */
    private Handler handler = new Handler(APayUpgradedActivity.this);

    private APayUpgradedActivity activity;

    private TextView proTab;

    private RelativeLayout oneMonthLayout;

    private ProgressDialog progressDialog ;

    private TextView oneMonthText;

    private ImageView oneMonthCheck;

    private RelativeLayout twelveMonthLayout;
    private ImageView twelveMonthCheck;
    private TextView twelveMonthText;

    private TextView oneMonthPrice;
    private TextView twelveMonthPrice;
    private TextView oneMonthOriginalPrice;
    private TextView twelveMonthOriginalPrice;
    private TextView oneMonthDiscountPrice;
    private TextView twelveMonthDiscountPrice;
    private TextView oneMonthUnit;
    private TextView twelveMonthUnit;

    private TextView payDescription;
    private TextView payDiscount;

    private LinearLayout upgradePayButton;

    private TextView upgradePayText;

    private TextView upgradePayText1;

    private TextView yearPlanText;
    private TextView monthPlanText;

    private RelativeLayout monthLayout;
    private RelativeLayout yearLayout;

    /**
     * Reassigned by applyNormalPlanStyle and applySelectedPlanStyle on every call; only meaningful
     * right after one of them runs.
     */
    int activeTextColor ;

    int inactiveTextColor ;

    /**
     * Read from the "payfrom" intent extra in onCreate and may be null; passed through to
     * analytics, purchase logging and the billing error dialogs.
     */
    private String payFrom = "";

    private TextView proPTab;


    /**
     * Created in initView, set to null in onDestroy, and recreated when message 101 is handled
     * after queryBillingProducts finds it null.
     */
    BillingAvailability billingHelper;

    /**
     * Local transaction rows; the first entry is treated as the user's current subscription by
     * refreshPlanUi, onClick and syncTransaction.
     */
    ArrayList<TransactionsDao> transactionList = new ArrayList<>();

    ArrayList<String> skuIdList = new ArrayList<>();




    private TextView restoreText;

    private ImageView closeButton;

    private TextView titleText;

    private TextView businessDot;

    private TextView businessText;

    private TextView text1;

    private TextView text2;

    private SharedPreferences prefs;

    private SharedPreferences.Editor prefsEditor;

    private MyApplication app;
    private DatabaseAccess dataDao;

    /**
     * 0 means the twelve-month plan is selected, 1 the one-month plan; it is also the planType
     * passed to refreshPlanUi.
     */
    private int selectedPlan = 0;
    /**
     * 0 is the tier behind the R.id.pro tab, 1 the tier behind R.id.pro_p; initView starts on 1.
     */
    private int selectedTier = 0;

    private String proMonthlyPriceHint = "$- -";
    private String proYearlyPriceHint = "$- -";
    private String plusMonthlyPriceHint = "$- -";

    /**
     * Display strings shown before prices load; d() overwrites monthlyPriceDefault,
     * yearlyPriceDefault, plusMonthlyPrice and plusYearlyPrice with the strings from the matching
     * SkuDetails.
     */
    private String monthlyPriceDefault="$4.99";
    private String yearlyPriceDefault="$49.99";
    private String yearlyMonthlyEquivalent = "$4.16";
    private String plusMonthlyPrice = "$6.99";
    private String plusYearlyPrice = "$69.99";
    private String plusYearlyMonthlyEquivalent = "$5.83";
    private String proMonthlyPrice = "$9.99";
    private String proYearlyPrice = "$99.99";

    private String businessMonthlyPrice="$13.99";
    private String businessYearlyPrice="$139.99";

    // Track if a product query is already inflight to avoid duplicate callbacks
    private boolean queryInFlight = false;
    // Ensure progress dialog is shown only once per enter action
    private boolean progressShownOnce = false;

    // Whether current query is triggered by restore flow
    private boolean restoreRequested = false;

    /**
     * Product id of the subscription being replaced; with a non-empty purchaseToken, startPurchase
     * launches an upgrade from this id instead of a fresh purchase.
     */
    String pendingSkuId = null;

    /**
     * Empty means startPurchase launches a new purchase; refreshPlanUi clears it when the local
     * subscription counts as expired.
     */
    String purchaseToken = "";



    private final int monthDays = 31;
    private final int yearDays = 365;
    private final int retryLimit = 5;
    private final int graceDays = 30;
    private int startTab = 0;


    private int proTextColor = R.color.upgraded_text;
    private int plusTextColor = R.color.draft;
    private int proBadgeDrawable = R.drawable.zhuceyuandian_shixin;

    private int plusBadgeDrawable = R.drawable.upgrade_dot_bule;


    private int upgradeTextColor = R.color.upgrade_text1;

    private int normalButtonColor = R.color.upgraded_pay_button_normal;


    /**
     * Stay 0.0 until d() finds the matching monthly SKU; they feed the struck-through
     * yearly-equivalent price and the discount percentage.
     */
    private double monthlyPriceValue = 0.0;
    private double plusMonthlyPriceValue = 0.0;
    String displayPriceDefault="$- -";



    /**
     * billingReady and productsReady must both be true before either plan style method enables the
     * pay button.
     */
    private boolean billingReady = false;
    private boolean productsReady = false;
    /**
     * purchasePending and restoreRequested route billing results: pending without restore means a
     * purchase is being confirmed, restore without pending means a restore is running, any other
     * mix only hides the progress dialog.
     */
    private boolean purchasePending = false;
    /**
     * While true, the delayed hide after prices load is skipped so the progress dialog stays up
     * during a purchase; cleared when the purchase message finishes.
     */
    private boolean purchaseActive = false;
    private boolean pricesLoaded = false;

    /**
     * Filled by d() only for the four "_a" product ids; refreshPlanUi dereferences the yearly ones
     * when the yearly plan is shown, so those ids must be in the loaded list.
     */
    SkuDetails proYearlySku;
    SkuDetails proMonthlySku;
    SkuDetails plusMonthlySku;
    SkuDetails plusYearlySku;

    /**
     * The SKU handed to launchPurchase or launchUpgrade; refreshPlanUi sets it, and it stays null
     * until prices have loaded.
     */
    SkuDetails selectedSku;

    private TextView privacyText;

    private TextView termsText;
    /**
     * Derived from the first loaded SKU's price string by extractCurrencySymbol and used by
     * formatPrice.
     */
    private String currencySymbol="$";
    boolean hasMonthlyHistory = false;

    /**
     * Counts failed confirmations in message 3; it is never reset in this class, so the retry
     * budget covers the activity's lifetime.
     */
    private int retryCount = 0;

    /**
     * Set by refreshPlanUi when the shown tier and plan match the active subscription; the style
     * methods then disable the pay button.
     */
    private boolean onMonthlyPlan = false;
    private boolean onYearlyPlan = false;
    private boolean pendingCheck = false;
    /**
     * Server time captured when prices load; when positive it replaces the device clock in
     * refreshPlanUi's expiry check.
     */
    long lastSyncTime = 0;


    /**
     * Runs on a new thread: reloads local transactions, downloads the history record for the token
     * through ParseSync and, if one comes back, writes it to the database, uploads it and mirrors
     * it into preferences before posting message msgWhat. Restore callers pass msgWhat 0; the
     * purchase retry path passes 3.
     */
    private void syncTransaction(String token, int lianxu, int msgWhat) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                transactionList.clear();
                transactionList.addAll(dataDao.getTransactions());
                TransactionsHistoryAndroidDao ParseTransactionsDao = new ParseSync().downloadTransactionHistory(app.getDatabaseAccess(),app, token);
                if (ParseTransactionsDao != null) {
                    TransactionsDao newDao = new TransactionsDao();
                    newDao.setStartDate(DateFormatter.getInstance().formatTimestamp(ParseTransactionsDao.getStartTimeMillis()));
                    newDao.setAccessDate(DateFormatter.getInstance().formatTimestamp(new Date().getTime()));

                    newDao.setUsername(ParseUser.getCurrentUser().getUsername());

                    newDao.setUpdataTag(1);

                    String productId = ParseTransactionsDao.getSubscriptionId();
                    int typeid;
                    int loyaltyDays;
                    // Maps the product id to the type id stored as BalanceRemain and a day count,
                    // e.g. "inv_plus_yearly_b" gives 16 and 365; any unlisted id falls back to 1
                    // and 31.
                    switch (productId ){
                        case "inv_pro_monthly_a":
                            typeid = 9;
                            loyaltyDays = 31;
                            break;
                        case "inv_pro_yearly_a":
                            typeid = 10;
                            loyaltyDays = 365;
                            break;
                        case "inv_plus_monthly_a":
                            typeid = 11;
                            loyaltyDays = 31;
                            break;
                        case "inv_plus_yearly_a":
                            typeid = 12;
                            loyaltyDays = 365;
                            break;
                        case "inv_plus_old_yearly":
                            typeid = 8;
                            loyaltyDays = 365;
                            break;
                        case "inv_sub_yearly":
                            typeid = 2;
                            loyaltyDays = 365;
                            break;
                        case "inv_plus_yearly":
                            typeid = 6;
                            loyaltyDays = 365;
                            break;
                        case "inv_pro_yearly":
                            typeid = 4;
                            loyaltyDays = 365;
                            break;
                        case "inv_pro_yearly_b":
                            typeid = 14;
                            loyaltyDays = 365;
                            break;
                        case "inv_plus_yearly_b":
                            typeid = 16;
                            loyaltyDays = 365;
                            break;
                        case "inv_pro_monthly_b":
                            typeid = 13;
                            loyaltyDays = 31;
                            break;
                        case "inv_plus_monthly_b":
                            typeid = 15;
                            loyaltyDays = 31;
                            break;
                        case "inv_plus_old_monthly":
                            typeid = 7;
                            loyaltyDays = 31;
                            break;
                        case "inv_plus_monthly":
                            typeid = 5;
                            loyaltyDays = 31;
                            break;
                        case "inv_sub_monthly":
                            typeid = 1;
                            loyaltyDays = 31;
                            break;
                        case "inv_pro_monthly":
                            typeid = 3;
                            loyaltyDays = 31;
                            break;
                        default:
                            typeid = 1;
                            loyaltyDays = 31;
                            break;

                    }


                    newDao.setLoyaltyDays(loyaltyDays);
                    newDao.setBalanceRemain(typeid);

                    newDao.setExpireDate(DateFormatter.getInstance().formatTimestamp(ParseTransactionsDao.getExpiryTimeMillis()));
                    newDao.setCurrentTransactionID(ParseTransactionsDao.getOrderId());

                    newDao.setPurchaseToken(ParseTransactionsDao.getPurchaseToken());

                    // Only the purchase-confirmation path (msgWhat 3) marks the row as an android
                    // subscription; restores keep the platform unset.
                    if (msgWhat == 3) {
                        newDao.setPlatform("android");
                    }


                    // With no local row, a new one is inserted using the "transactionsType"
                    // preference (default 3) as loyalty level and a fresh UUID; otherwise the
                    // paused flag, level, objectId, create date and UUID are carried over from the
                    // first row so the update replaces that row.
                    if (transactionList.size() == 0) {
                        newDao.setIsPaused(0);
                        newDao.setLoyaltyLevel(prefs.getInt("transactionsType", 3));
                        newDao.setCreateDate(DateFormatter.getInstance().formatTimestamp(new java.util.Date().getTime()));
                        newDao.setTransactionsUUID(app.generateUuid());
                        dataDao.insertTransaction(newDao);

                    } else {
                        newDao.setIsPaused(transactionList.get(0).getIsPaused());

                        newDao.setLoyaltyLevel(transactionList.get(0).getLoyaltyLevel());
                        newDao.setObjectId(transactionList.get(0).getObjectId());
                        newDao.setCreateDate(transactionList.get(0).getCreateDate());

                        newDao.setTransactionsUUID(transactionList.get(0).getTransactionsUUID());
                        dataDao.updateTransaction(newDao);
                    }

                    SyncManager.uploadTransactions(app, newDao);
                    long currentTime = System.currentTimeMillis();
                    // These preference keys are what refreshPlanUi, the tier handlers and the plan
                    // clicks read back as the last type id and day count.
                    long expireDate = DateFormatter.getInstance().parseDateTimeMillis(newDao.getExpireDate());
                    prefs.edit().putLong("expiredate", expireDate).commit();
                    prefs.edit().putInt("BalanceRemainType", typeid).commit();
                    prefs.edit().putInt("LoyaltyDays", loyaltyDays).commit();
                    // "isexpire" is stored true while the expiry lies ahead of the device clock
                    // and false once it has passed; refreshPlanUi reads it with the same meaning.
                    if (currentTime >= expireDate) {
                        prefs.edit().putBoolean("isexpire", false).commit();
                    } else {
                        prefs.edit().putBoolean("isexpire", true).commit();
                    }
                    // For msgWhat 0, obj false means a record was saved and true means none was
                    // found, which makes handleMessage show the no-subscription toast. For msgWhat
                    // 3, arg1 1 is success and 2 failure, with the token kept in obj for a retry.
                    if (msgWhat == 0) {
                        message.obj = false;
                    } else if (msgWhat == 3) {
                        message.arg1 = 1;
                        message.obj = token;
                    }
                } else {
                    if (msgWhat == 0) {
                        message.obj = true;
                    } else {
                        message.arg1 = 2;
                        message.obj = token;
                    }

                }
                message.what = msgWhat;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Redraws both plan cards and the pay button for planType (0 yearly, 1 monthly) in the current
     * tier, then decides whether the user already holds the shown plan. LoyaltyLevel and
     * lastTypeid come from the "transactionsType" and "BalanceRemainType" preferences; lastTypeid
     * 0 means no recorded type.
     */
    private void refreshPlanUi(int planType, int LoyaltyLevel, int lastTypeid) {

        String message2 = "";
        String message = "";
        String monthlyDiscount = "";
        String yearlyPrice = "";
        String message1 = "";
        SkuDetails planSku =null;
        // Before prices load, every price string stays empty and planSku stays null, so
        // selectedSku becomes null and a pay tap ends in startPurchase's -1 error.
        if (pricesLoaded) {
            if (selectedTier == 0) {
                    yearlyPrice = yearlyPriceDefault;
                    message2 =  monthlyPriceDefault;

                    // The struck-through figure is twelve monthly payments, e.g. a
                    // monthlyPriceValue of 4.99 gives 59.88, which formatPrice turns into "$59.88"
                    // when yearlyPrice ends in a digit.
                    message = formatPrice(yearlyPrice, monthlyPriceValue * 12);
                if (planType == 0) {
                    monthlyDiscount = calculateDiscountPercent(proYearlySku.c(), monthlyPriceValue * 12);



                    planSku = proYearlySku;
                } else {
                    planSku = proMonthlySku;
                }
            } else {
                yearlyPrice = plusYearlyPrice;
                message2 =  plusMonthlyPrice;

                // The plus tier also formats against yearlyPriceDefault, so the symbol position
                // follows that string rather than plusYearlyPrice.
                message = formatPrice(yearlyPriceDefault, plusMonthlyPriceValue * 12);
                if (planType == 0) {
                    monthlyDiscount = calculateDiscountPercent(plusYearlySku.c(), plusMonthlyPriceValue * 12);
                    planSku = plusYearlySku;
                } else {
                    planSku = plusMonthlySku;
                }
            }
        }

        message1 = "";

            message1 = message1 + activity.getResources().getString(R.string.upgraded_activity_text1_1);

        // Both plan bodies are made visible first; the current-plan branches below may hide one
        // again and show its "current plan" label.
        monthPlanText.setVisibility(View.GONE);
        monthLayout.setVisibility(View.VISIBLE);
        yearPlanText.setVisibility(View.GONE);
        yearLayout.setVisibility(View.VISIBLE);
            oneMonthText.setText("1 " + activity.getResources().getString(R.string.month));
            twelveMonthText.setText("12 " + activity.getResources().getString(R.string.months));
            oneMonthUnit.setText("/" + activity.getResources().getString(R.string.month).toLowerCase());
            twelveMonthUnit.setText("/" + activity.getResources().getString(R.string.year).toLowerCase());

            oneMonthPrice.setVisibility(View.VISIBLE);
            oneMonthOriginalPrice.setVisibility(View.GONE);
            oneMonthDiscountPrice.setVisibility(View.GONE);
            oneMonthUnit.setVisibility(View.VISIBLE);
            twelveMonthPrice.setVisibility(View.VISIBLE);
            twelveMonthOriginalPrice.setVisibility(View.VISIBLE);
            twelveMonthDiscountPrice.setVisibility(View.VISIBLE);
            twelveMonthUnit.setVisibility(View.VISIBLE);
            oneMonthDiscountPrice.setVisibility(View.GONE);
            twelveMonthDiscountPrice.setVisibility(View.GONE);
            oneMonthPrice.setText(message2);
            oneMonthOriginalPrice.setVisibility(View.GONE);
            twelveMonthPrice.setText(yearlyPrice);
            twelveMonthOriginalPrice.setText(strikeThrough(message));


        // Setting selectedSku here is what ties the pay button to the plan currently drawn.
        selectedSku = planSku;
        payDescription.setVisibility(View.VISIBLE);
        payDiscount.setVisibility(View.GONE);
            String payButtonTextValue = activity.getResources().getString(R.string.upgrade_paytext_old_month, message2);
            String discountText = "";
            // The yearly plan shows the discount line and the yearly button text; the monthly plan
            // keeps the monthly text with the discount line hidden.
            if(planType == 0){
                discountText = activity.getResources().getString(R.string.pay_discount_b, monthlyDiscount);
                payDiscount.setVisibility(View.VISIBLE);
                payButtonTextValue = activity.getResources().getString(R.string.upgrade_paytext_old_year, yearlyPrice);


            }
            String payButtonSubText = activity.getResources().getString(R.string.continue1);
            // Loyalty level 2 with no recorded type id switches to the alternative button and
            // discount texts for both plans.
            if(LoyaltyLevel == 2 && lastTypeid == 0){
                payButtonSubText = activity.getResources().getString(R.string.upgrade_paytext_a);

                if(planType == 0) {
                    discountText = activity.getResources().getString(R.string.pgrade_discount_a, monthlyDiscount);
                    payButtonTextValue = activity.getResources().getString(R.string.upgrade_paytext_new_year, yearlyPrice);
                }else {
                    discountText = activity.getResources().getString(R.string.upgrade_paytext_a);
                    payButtonTextValue = activity.getResources().getString(R.string.upgrade_paytext_new_month, message2);
                }
                payDiscount.setVisibility(View.VISIBLE);
            }
            upgradePayText.setText(payButtonSubText);
            payDescription.setText(message1);
            payDiscount.setText(discountText.toUpperCase());
            upgradePayText1.setText(payButtonTextValue);



        twelveMonthLayout.setEnabled(true);
        twelveMonthLayout.setVisibility(View.VISIBLE);
        oneMonthLayout.setEnabled(true);
        onMonthlyPlan = false;
        onYearlyPlan = false;


        // Type ids 9 to 12 are turned back into their "_a" product ids so startPurchase can name
        // the plan being replaced; other ids leave pendingSkuId unchanged.
        if (lastTypeid == 0) {
            onMonthlyPlan = false;
            onYearlyPlan = false;
        } else {
            switch (lastTypeid) {
                case 9:
                case 10:
                case 11:
                case 12:
                    if (lastTypeid==9){
                        pendingSkuId = "inv_pro_monthly_a";
                    }else if (lastTypeid==10){
                        pendingSkuId = "inv_pro_yearly_a";
                    }else if (lastTypeid==11){
                        pendingSkuId = "inv_plus_monthly_a";
                    }else if (lastTypeid==12){
                        pendingSkuId = "inv_plus_yearly_a";
                    }



                    break;
                default:
                    break;
            }
        }

        long currentTime = System.currentTimeMillis();

        // The stored flag is the fallback; with a local row, it is recomputed from that row's
        // expiry, first against the device clock and then, if lastSyncTime is known, against
        // server time, and the result is committed back.
        boolean isExpire = prefs.getBoolean("isexpire", false);
        if(transactionList.size()>0&&transactionList.get(0)!=null){
           purchaseToken = transactionList.get(0).getPurchaseToken();
                long expireLong = DateFormatter.getInstance().parseDateTimeMillis(transactionList.get(0).getExpireDate());
                if (currentTime >= expireLong) {
                    prefsEditor.putBoolean("isexpire", false);
                    isExpire = false;
                } else {
                    prefsEditor.putBoolean("isexpire", true);
                    isExpire = true;
                }

                if (lastSyncTime > 0) {
                    if (lastSyncTime >= expireLong) {
                        prefsEditor.putBoolean("isexpire", false);
                        isExpire = false;
                    } else {
                        prefsEditor.putBoolean("isexpire", true);
                        isExpire = true;
                    }
                }
                prefsEditor.commit();
        }

        // Treated as no active subscription: the plan flags, pendingSkuId and purchaseToken are
        // cleared, so the next pay tap starts a new purchase rather than an upgrade.
        if (isExpire == false) {
            onMonthlyPlan = false;
            onYearlyPlan = false;
            pendingSkuId = "";
            purchaseToken = "";
            return;
        } else {
            // With no recorded type id, the "LoyaltyDays" preference picks the current plan on the
            // first tier: 31 marks the monthly card, 365 the yearly card.
            if (LoyaltyLevel == 2 && lastTypeid == 0&&selectedTier == 0) {
                int loyaltyDays = prefs.getInt("LoyaltyDays", 0);
                if (loyaltyDays == 31) {
                    onMonthlyPlan = true;
                    onYearlyPlan = false;
                    oneMonthCheck.setVisibility(View.GONE);
                    monthPlanText.setVisibility(View.VISIBLE);
                    monthPlanText.setText(activity.getResources().getString(R.string.current_plan));
                    monthLayout.setVisibility(View.GONE);
                    // Hide one monthly plan unit display when on current plan;
                } else if (loyaltyDays == 365) {
                    onMonthlyPlan = false;
                    onYearlyPlan = true;
                    twelveMonthCheck.setVisibility(View.GONE);
                    yearPlanText.setVisibility(View.VISIBLE);
                    yearPlanText.setText(activity.getResources().getString(R.string.current_plan));
                    yearLayout.setVisibility(View.GONE);
                    // Hide twelve monthly plan unit display when on current plan;
                }
            }


            // Type 9 on tier 0 or type 11 on tier 1 is the monthly plan already held, so that card
            // shows "current plan" and its selectable body is hidden.
            if((lastTypeid == 9&&selectedTier == 0)||(lastTypeid == 11&&selectedTier == 1)){
                onMonthlyPlan = true;
                onYearlyPlan = false;

                monthPlanText.setVisibility(View.VISIBLE);
                monthPlanText.setText(activity.getResources().getString(R.string.current_plan));
                monthLayout.setVisibility(View.GONE);
                oneMonthCheck.setVisibility(View.GONE);
            }

            // Type 10 on tier 0 or type 12 on tier 1 is the yearly plan already held.
            if((lastTypeid == 10&&selectedTier == 0)||(lastTypeid == 12&&selectedTier == 1)){
                onMonthlyPlan = false;
                onYearlyPlan = true;

                twelveMonthCheck.setVisibility(View.GONE);
                yearPlanText.setVisibility(View.VISIBLE);
                yearPlanText.setText(activity.getResources().getString(R.string.current_plan));
                yearLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Styles the yearly card as selected: coloured background, white text and visible check, with
     * the monthly card in the normal colours. The pay button is enabled only once billing and
     * products are ready, and is disabled again if the yearly plan is the current one.
     */
    private void applyNormalPlanStyle(){
        if (billingReady && productsReady) {
            upgradePayButton.setBackgroundResource(R.drawable.upgrade_buttn_background);
            upgradePayButton.setEnabled(true);
            upgradePayText1.setVisibility(View.VISIBLE);
        }
        oneMonthLayout.setBackgroundColor(activity.getResources().getColor(normalButtonColor));
        twelveMonthLayout.setBackgroundColor(activity.getResources().getColor(upgradeTextColor));

        oneMonthCheck.setVisibility(View.GONE);
        activeTextColor = activity.getResources().getColor(R.color.upgrade_text1);
        oneMonthText.setTextColor(activeTextColor);
        oneMonthPrice.setTextColor(activeTextColor);
        oneMonthOriginalPrice.setTextColor(activeTextColor);
        oneMonthDiscountPrice.setBackgroundColor(activeTextColor);
        oneMonthUnit.setTextColor(activeTextColor);


        twelveMonthCheck.setVisibility(View.VISIBLE);
        inactiveTextColor = activity.getResources().getColor(R.color.white);
        twelveMonthText.setTextColor(inactiveTextColor);
        twelveMonthPrice.setTextColor(inactiveTextColor);
        twelveMonthOriginalPrice.setTextColor(inactiveTextColor);
        twelveMonthDiscountPrice.setBackgroundColor(inactiveTextColor);
        twelveMonthUnit.setTextColor(inactiveTextColor);
        monthPlanText.setTextColor(activeTextColor);
        yearPlanText.setTextColor(inactiveTextColor);
        // Holding the yearly plan already, the button cannot be used and the description is reset
        // to the base text.
        if (onYearlyPlan){
            upgradePayText1.setVisibility(View.GONE);

            payDescription.setText(  activity.getResources().getString(R.string.upgraded_activity_text1_1));

            upgradePayButton.setBackgroundResource(R.drawable.upgrade_buttn_un);
            upgradePayButton.setEnabled(false);
        }
    }


    /**
     * Shows the billing error dialog for responseCode; its retry action depends on which flow
     * failed: 1 re-sends message 2 to query prices again, 2 reruns restore, 3 restarts the
     * purchase only while purchasePending is still set.
     */
    private void ResponseCodelog(int responseCode, int restore) {
        hideProgressDialog();
        DialogUtils.getInstance().handleBillingResponse(responseCode, activity, new ErrorActionListener() {
            @Override
            public void TryAgain() {
                if (restore == 1){
                    handler.sendEmptyMessage(2);
                }else if(restore == 2){
                    restore();
                }else if(restore == 3){
                    if (purchasePending) {
                        startPurchase();
                    }
                }

            }

            @Override
            public void Cancel() {


            }
        }, payFrom);
        // Clears the pending purchase after the dialog is shown, so a later pay tap can start a
        // purchase again.
        if (purchasePending == true) {
            purchasePending = false;
        }
    }


    /**
     * Binds views and click listeners, starts on the yearly plan of tier 1 with the pay button
     * disabled, and creates the billing helper; onCreate calls it after resetting the state flags.
     */
    private void initView() {


        closeButton = findViewById(R.id.pay_close);
        text1 = findViewById(R.id.pay_text1);
        titleText = findViewById(R.id.pay_title);
        proTab = findViewById(R.id.pro);
        proPTab = findViewById(R.id.pro_p);
        text1 = findViewById(R.id.pay_text1);
        text2 = findViewById(R.id.pay_text1_2);



        businessDot = findViewById(R.id.pay_business_dot);
        businessText = findViewById(R.id.pay_business);
        oneMonthLayout = findViewById(R.id.one_month_regular);

        oneMonthText = findViewById(R.id.one_month_text);
        oneMonthCheck = findViewById(R.id.one_month);

        monthPlanText = findViewById(R.id.month_plan_text);
        monthLayout = findViewById(R.id.month_relativelayout);

        oneMonthPrice = findViewById(R.id.one_month_price);
        oneMonthOriginalPrice = findViewById(R.id.one_month_price1);
        oneMonthDiscountPrice = findViewById(R.id.one_month_price1_discount);
        oneMonthUnit = findViewById(R.id.one_month_text1);


        twelveMonthLayout = findViewById(R.id.twelve_month_regular);
        twelveMonthText = findViewById(R.id.twelve_month_text);
        twelveMonthCheck = findViewById(R.id.twelve_month);
        yearPlanText = findViewById(R.id.year_plan_text);
        yearLayout = findViewById(R.id.year_relativelayout);
        twelveMonthPrice = findViewById(R.id.twelve_month_price);
        twelveMonthOriginalPrice = findViewById(R.id.twelve_month_price1);
        twelveMonthDiscountPrice = findViewById(R.id.twelve_month_price1_discount);
        twelveMonthUnit = findViewById(R.id.twelve_month_text1);

        payDiscount = findViewById(R.id.pay_discount);

        payDescription = findViewById(R.id.pay_text2);

        restoreText = findViewById(R.id.restore_text);
        upgradePayButton = findViewById(R.id.upgrade_pay);
        upgradePayText = findViewById(R.id.upgrade_pay_text);
        upgradePayText1 = findViewById(R.id.upgrade_pay_text1);
        privacyText = findViewById(R.id.privacy_text);
        termsText = findViewById(R.id.terms_text);

        oneMonthOriginalPrice.setVisibility(View.GONE);
        oneMonthText.setText("1 "+activity.getResources().getString(R.string.month));
        twelveMonthText.setText("12 "+activity.getResources().getString(R.string.months));
        closeButton.setOnClickListener(this);
        proTab.setOnClickListener(this);
        proPTab.setOnClickListener(this);

        oneMonthLayout.setOnClickListener(this);
        twelveMonthLayout.setOnClickListener(this);
        restoreText.setOnClickListener(this);
        upgradePayButton.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        termsText.setOnClickListener(this);
        // Tier 1 is preselected, matching the pro_p tab background and badge set just below.
        selectedPlan = 0;
        selectedTier = 1;
        proPTab.setBackgroundResource(R.drawable.dialogbackgroud);
        businessDot.setBackgroundResource(plusBadgeDrawable);
        businessText.setTextColor(activity.getResources().getColor(plusTextColor));
        businessText.setText(activity.getResources().getString(R.string.upgrade_business1,"2"));
        payDiscount.setVisibility(View.VISIBLE);

        upgradePayText1.setVisibility(View.VISIBLE);
        // Disabled until a plan style method runs with billingReady and productsReady both true.
        upgradePayButton.setBackgroundResource(R.drawable.upgrade_buttn_un);
        upgradePayButton.setEnabled(false);

        if (!BillingAvailability.isBillingServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }
        
        // The helper receives this activity as listener, so its readiness and error reports come
        // back through onBillingReady and onBillingError.
        billingHelper = new BillingAvailability(this,this,true);
    }

    /**
     * Returns every character that is not a digit, '.' or ',', e.g. "$4.99" gives "$" and "4,99 €"
     * gives " €" with the space kept; the nested checks repeat the outer condition and change
     * nothing.
     */
    private String extractCurrencySymbol(String priceText) {
        // Keep every character that is not a digit, '.' or ','
        String symbol = "";
        char[] chars = priceText.toCharArray();
        for (char c : chars) {
            if (!Character.isDigit(c) && !(".").equals("" + c) && !(",").equals("" + c)) {
                if (!(".").equals("" + c)) {
                    if (!(",").equals("" + c)) {
                        symbol += c;
                    }
                }
            }
        }
        return symbol;
    }



    /**
     * Launches the billing flow for selectedSku: a new purchase when purchaseToken is empty,
     * otherwise an upgrade that replaces pendingSkuId using that token. purchasePending blocks a
     * second launch until a result or error clears it.
     */
    private void startPurchase() {
        if (billingHelper == null) return;

        if (!purchasePending) {
            purchasePending = true;
            purchaseActive = true;
            // Clearing restoreRequested makes onPurchasesUpdated treat the next result as this
            // purchase rather than a restore.
            restoreRequested = false;
            if (selectedSku != null) {

                AppUtils.getInstance().logPurchaseEvent(app,payFrom,selectedSku,0);


                String userId = ParseUser.getCurrentUser().getObjectId();
                if (purchaseToken == null || "".equals(purchaseToken)) {
                    billingHelper.launchPurchase(this, selectedSku, userId,app);

                }else {
                    ArrayList<String> skuList = new ArrayList<String>();
                    skuList.add(pendingSkuId);
                    billingHelper.launchUpgrade(this, 1, selectedSku, pendingSkuId, purchaseToken,userId,app);
                }
            }else {
                // With no SKU (prices not loaded), the pending flag is undone and the generic -1
                // billing error dialog is shown.
                purchasePending = false;
                DialogUtils.getInstance().handleBillingResponse(-1, activity,null, payFrom);

            }
        }
    }


    /**
     * Marks a restore and asks the billing helper for subscriptions; restoreRequested with
     * purchasePending false is what sends returned purchases into syncTransaction with msgWhat 0.
     */
    private void restore() {
        if (billingHelper != null) {
            AnalyticsTracker.getInstance().trackRestore(app.getApplicationContext(), 0);

            restoreRequested = true;
            purchasePending = false;
            showProgressDialog(null,null, 1);
            billingHelper.querySubscriptions(this);
        }
    }



    /**
     * Routes taps; plan taps redraw with the stored type preferences and then apply the matching
     * style, since the style methods depend on the onMonthlyPlan and onYearlyPlan flags that
     * refreshPlanUi sets.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pro: {
                selectProTier();
                break;
            }
            case R.id.pro_p: {
                selectProPlusTier();
                break;
            }
            case R.id.one_month_regular:{
                selectedPlan = 1;


                refreshPlanUi(1, prefs.getInt("transactionsType", 3), prefs.getInt("BalanceRemainType", 0));
                applySelectedPlanStyle();

                break;
            }
            case R.id.twelve_month_regular:{
                selectedPlan = 0;

                refreshPlanUi(0, prefs.getInt("transactionsType", 3), prefs.getInt("BalanceRemainType", 0));
                applyNormalPlanStyle();
                break;
            }

            case R.id.restore_text: {
                // A local subscription with a positive expiry on the "ios" platform cannot be
                // restored here, so an explanatory dialog is shown; any other case runs restore.
                if(transactionList.size()>0&&transactionList.get(0)!=null){

                    long expireLong = DateFormatter.getInstance().parseDateTimeMillis(transactionList.get(0).getExpireDate());
                    if(expireLong>0&&transactionList.get(0).getPlatform()!=null&&"ios".equals(transactionList.get(0).getPlatform())){
                        Dialog customDialog = new IosSubscriptionDialog(activity,R.style.Dialog,app,1,payFrom,0,null);
                        customDialog.show();
                        if (!activity.isFinishing()){
                            customDialog.show();
                        }
                    }else {
                        restore();
                    }
                }else {
                    restore();
                }
                break;
            }
            case R.id.pay_close:{
                AnalyticsTracker.getInstance().trackSecondCancel(app.getApplicationContext(), payFrom);
                finish();
                break;
            }
            case R.id.upgrade_pay:{
                // Before buying, an iOS subscription gets the same dialog and a paused one gets
                // the pause dialog; both stop here without starting a purchase.
                if(transactionList.size()>0&&transactionList.get(0)!=null){

                    long expireLong = DateFormatter.getInstance().parseDateTimeMillis(transactionList.get(0).getExpireDate());
                    if(expireLong>0&&transactionList.get(0).getPlatform()!=null&&"ios".equals(transactionList.get(0).getPlatform())){
                        Dialog customDialog = new IosSubscriptionDialog(activity,R.style.Dialog,app,1,payFrom,0,null);
                        customDialog.show();
                        if (!activity.isFinishing()){
                            customDialog.show();
                        }

                        return;
                    }
                    if (transactionList.get(0).getIsPaused()==1){
                        showPauseDialog();
                        return;
                    }
                }
                startPurchase();
                break;
            }
            case R.id.privacy_text:{
                Intent TreatyIntent = new Intent(activity, TreatyActivity.class);
                TreatyIntent.putExtra("privacypolicy_or_terms", 1);
                startActivity(TreatyIntent);
                break;
            }
            case R.id.terms_text:{
                // The terms screen opens only when AppUtils.canOpenTerms allows it; otherwise the
                // tap does nothing.
                if(AppUtils.canOpenTerms()){

                    Intent TreatyIntent = new Intent(activity, TreatyActivity.class);
                    TreatyIntent.putExtra("privacypolicy_or_terms", 2);
                    startActivity(TreatyIntent);
                }

                break;
            }

        }

    }

    private void showToast(String st){
        Toast toast = Toast.makeText(this,st,Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * The transition helper runs after super.finish so it applies to this activity's closing.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    /**
     * Initialises shared state before initView, which needs activity, app, prefs and the reset
     * flags already set because it creates the billing helper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        // requestWindowFeature must run before setContentView, so it comes before super.onCreate
        // and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        MyApplication.activityStack.add(this);
        activity = this;
        context = this;
        app = (MyApplication)this.getApplication();
        dataDao = app.getDatabaseAccess();
        prefs = activity.getSharedPreferences("tinyinvoice",
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Portrait is forced unless the "isPad" preference is set.
        if (!prefs.getBoolean("isPad", false)){
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        payFrom = getIntent().getStringExtra("payfrom");
        setContentView(R.layout.activity_payupgraded_a);
        AppUtils.setStatusBarColor(activity,ContextCompat.getColor(activity,R.color.white));
        selectedPlan = 0;
        startTab = 0;
        queryInFlight = false;
        progressShownOnce = false;
        restoreRequested = false;
        billingReady = false;
        purchasePending = false;
        purchaseActive = false;
        pendingSkuId = null;
        productsReady = false;
        pricesLoaded = false;
        initView();



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Queries prices on every resume; the queryInFlight guard keeps this from overlapping a query
     * already started by onBillingReady.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryData();
        return;
    }

    /**
     * The back key is consumed, so the close button is the only way to leave through finish and
     * its analytics event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK ){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releases the billing helper and nulls it, so any later queryBillingProducts would fall into
     * the 101 recreate path.
     */
    @Override
    protected void onDestroy() {
        hideProgressDialog();
        super.onDestroy();

        billingReady = false;
        if (billingHelper != null){
            billingHelper.destroy();
            billingReady = false;
        }

        billingHelper = null;
    }

    /**
     * Creates one indeterminate, non-cancelable dialog on first use and reuses it afterwards;
     * title and message are updated only when it is already showing. The flag argument is not
     * read.
     */
    public void showProgressDialog(String title, String message, int flag) {
        // Skip when the activity is finishing
        if (activity.isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, title, message,true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * Runs on the handler's thread for all results: 0 restore finished, 1 prices loaded, 2
     * re-query, 3 purchase confirmed or failed, 4 billing error, 5 no subscription toast, 6 toast
     * with obj text, 101 recreate the billing helper.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 0:
                hideProgressDialog();
                boolean yes = false;
                // A missing obj counts as false, so the empty-purchase restore path posting only
                // arg1 ends in the success branch.
                if (msg.obj != null) {
                    yes = (Boolean) msg.obj;
                }
                if (yes == true) {
                    Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.nosub), Toast.LENGTH_LONG);
                    toast.show();
                    finish();
                } else {
                    AnalyticsTracker.getInstance().trackRestore(app.getApplicationContext(), 1);
                    finish();
                }
                break;
            case 1:
                // Marks products and prices ready before redrawing, so the style method can enable
                // the pay button.
                productsReady = true;
                pricesLoaded = true;
                refreshPlanUi(selectedPlan, prefs.getInt("transactionsType", 3), prefs.getInt("BalanceRemainType", 0));
                if (selectedPlan == 0) {
                    applyNormalPlanStyle();
                } else {
                    applySelectedPlanStyle();
                }
                queryInFlight = false;
                // Hide the progress dialog shortly afterwards unless a purchase is running
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!purchaseActive) {
                            hideProgressDialog();
                        }
                    }
                }, 500L);
                break;
            case 2:
                // Reset query state and query again

                queryInFlight = false;
                progressShownOnce = false;
                queryData();
                break;
            // arg1 1 shows the upgrade success dialog, whose both actions finish the activity;
            // arg1 2 retries the sync with the token in obj.
            case 3:
                if (msg.arg1 == 1) {
                    hideProgressDialog();
                    purchaseActive = false;

                    AppUtils.getInstance().logPurchaseEvent(app,payFrom,selectedSku,1);

                    UpgradeDialog customDialog = new UpgradeDialog(activity, app, R.style.Dialog, 2, selectedTier, null, 0, null);
                    customDialog.setOnUpgradeListener(new UpgradeDialog.OnUpgradeListener() {
                        @Override
                        public void onUpgrade() {

                            finish();
                        }
                    });
                    customDialog.setOnCloseListener(new UpgradeDialog.OnCloseListener() {
                        @Override
                        public void onClose() {
                            AppUtils.handleUpgradeDialogClose(activity);
                            finish();
                        }
                    });

                    if (!activity.isFinishing()) {
                        customDialog.show();
                    }
                } else if (msg.arg1 == 2) {
                    // Counted across both flows: after a failed confirmation, two syncTransaction
                    // retries run (counts 1 and 2), and the third failure (count 3) hides the
                    // dialog and finishes.
                    retryCount++;
                    if (retryCount < 3) {
                        syncTransaction((String) msg.obj, 0, 3);
                    } else {
                        hideProgressDialog();
                        purchaseActive = false;
                        finish();
                    }
                }
                break;
            case 4:
                // arg2 carries the failing flow's tag, which ResponseCodelog uses to choose its
                // retry action.
                ResponseCodelog(msg.arg1, msg.arg2);
                break;
            case 5:
                Toast.makeText(activity, activity.getResources().getString(R.string.nosub), Toast.LENGTH_LONG).show();

                break;

            case 6:
                Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                break;
            // Only recreates the helper; the next price query comes from onBillingReady, which
            // also clears queryInFlight that queryData left set.
            case 101:
                billingHelper = new BillingAvailability(this,this,true);
                break;
            default:

                break;
        }
        // Returning false lets the Handler also run its default handling; this Handler has no
        // subclass override.
        return false;
    }




    /**
     * Ignored while the activity is finishing, so a dialog still up at that point is not dismissed
     * here.
     */
    public void hideProgressDialog() {
        // Avoid hiding dialogs on already finishing activity
        if (activity.isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }




    /**
     * Starts at most one price query at a time; queryInFlight is cleared by message 1, message 2
     * or onBillingReady. The progress dialog is shown once per reset of progressShownOnce.
     */
    public void queryData() {
        // Avoid duplicate inflight queries
        if (queryInFlight) {
            return;
        }
        queryInFlight = true;
        // Show dialog only on first enter; not continuously
        if (!progressShownOnce) {
            progressShownOnce = true;
            showProgressDialog(null, null, 0);
        }
        queryBillingProducts();

    }

    private void queryBillingProducts() {

        if (billingHelper != null) {
            // All subscription SKU ids from SkuHelper are requested together; results come back
            // through d().
            List<String> subSkus = SkuHelper.getSkus("subs");

            billingHelper.loadSkuDetailsAndSave("subs", subSkus, this,app,prefs);

        } else {
            handler.sendEmptyMessage(101);
        }
    }

    /**
     * Tag 0 errors are shown at once and reset the billing and purchase flags; other tags go
     * through message 4 so ResponseCodelog can offer a flow-specific retry.
     */
    @Override
    public void onBillingError(int responseCode, int tag) {
        if (tag == 0) {
            hideProgressDialog();
            billingReady = false;
            purchasePending=false;
            purchaseActive=false;
            DialogUtils.getInstance().handleBillingResponse(responseCode, activity, null, payFrom);
        } else {
            Message message = handler.obtainMessage();
            message.what = 4;
            message.arg1 = responseCode;
            message.arg2 = tag;
            handler.sendMessage(message);
        }
    }

    /**
     * Resetting both flags lets queryData run and show the progress dialog again even if an
     * earlier query is still marked as in flight.
     */
    @Override
    public void onBillingReady() {

            billingReady = true;

        queryInFlight = false;
        progressShownOnce = false;
        queryData();
    }

    /**
     * Handles the SKU list: on response code 0 it reloads the user's local transactions, records
     * server time, stores the four "_a" SKUs with their display prices and posts message 1; any
     * other code becomes message 4 with tag 1.
     */
    @Override
    public void d(@NonNull h_2 billingResult, @Nullable List<SkuDetails> list) {
        if(billingResult.getResponseCode() == 0){
            transactionList.clear();
            // Without a logged-in Parse user the list stays empty, so refreshPlanUi falls back to
            // the stored "isexpire" flag.
            if (ParseUser.getCurrentUser() != null) {
                transactionList.addAll(dataDao.getTransactionsByUser(ParseUser.getCurrentUser().getUsername()));
            }
            lastSyncTime = AppUtils.getServerTime();
            if(list!=null&&list.size()>0){
                // The currency symbol is taken from the first SKU only and used for every
                // formatted price.
                currencySymbol = extractCurrencySymbol(list.get(0).b());

                for ( SkuDetails skuDetails :list){
                        String  str = skuDetails.d();
                       switch (str){

                           case "inv_pro_monthly_a" :
                                proMonthlySku = skuDetails;
                               monthlyPriceDefault = proMonthlySku.b();
                               // Integer division first, then a double division, e.g. 4990000 /
                               // 10000 gives 499 and 499 / 100d gives 4.99.
                               monthlyPriceValue =  proMonthlySku.c()/10000L/100d;

                               break;
                           case "inv_pro_yearly_a" :
                                proYearlySku = skuDetails;
                               yearlyPriceDefault =  proYearlySku.b();

                               break;
                           case "inv_plus_yearly_a" :
                                plusYearlySku = skuDetails;
                               plusYearlyPrice= plusYearlySku.b();
                               break;
                           case "inv_plus_monthly_a" :
                                plusMonthlySku = skuDetails;
                               plusMonthlyPrice = plusMonthlySku.b();
                               plusMonthlyPriceValue = plusMonthlySku.c()/10000L/100d;
                               break;
                       }
                }
                // With an empty list nothing is posted, so queryInFlight stays set and later
                // queryData calls return early until onBillingReady or message 2 clears it.
                handler.sendEmptyMessage(1);
            }else {
                hideProgressDialog();
            }

        }else {
            Message message = handler.obtainMessage();
            message.what = 4;
            message.arg1 = billingResult.getResponseCode();
            message.arg2 = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * On success it shows progress and dispatches each purchase by product id; on failure it posts
     * message 4 with tag 3. An empty list is reported as success to whichever flow is active.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> list, BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == 0) {
            showProgressDialog(null, null, 1);
            if (list != null && !list.isEmpty()) {


                for (Purchase purchase : list){
                    // Only purchases for which h() is true update pendingSkuId and purchaseToken,
                    // which later decide between upgrade and new purchase.
                    if (purchase.h()){
                        pendingSkuId = purchase.g().get(0);
                        purchaseToken = purchase.e();
                    }
                    switch (purchase.g().get(0)){

                        case "inv_pro_monthly_a":
                        case "inv_pro_monthly":
                        case "inv_sub_monthly":
                        case "inv_plus_monthly":
                        case "inv_plus_old_monthly":
                        case "inv_pro_monthly_b":
                        case "inv_plus_monthly_b":
                        case "inv_plus_monthly_a":
                        case "inv_plus_old_yearly":
                        case "inv_sub_yearly":
                        case "inv_plus_yearly":
                        case "inv_pro_yearly":
                        case "inv_pro_yearly_a":

                        case "inv_pro_yearly_b":
                        case "inv_plus_yearly_a":
                        case "inv_plus_yearly_b":

                            // A running purchase is confirmed against the server copy with tag 3;
                            // a running restore syncs the token with 31 or 365 days depending on
                            // whether the id is a monthly or yearly product.
                            if (!restoreRequested && purchasePending) {
                                verifyAndSavePurchase(purchase, 3);
                            }else if (restoreRequested && !purchasePending) {
                                // Restore flow
                                if (purchase.g().get(0).equals("inv_pro_monthly_a")
                                        ||purchase.g().get(0).equals("inv_pro_monthly")
                                        ||purchase.g().get(0).equals("inv_pro_monthly_b")
                                        ||purchase.g().get(0).equals("inv_plus_monthly_a")
                                        ||purchase.g().get(0).equals("inv_plus_monthly_b")
                                        ||purchase.g().get(0).equals("inv_plus_old_monthly")
                                        ||purchase.g().get(0).equals("inv_sub_monthly")
                                        ||purchase.g().get(0).equals("inv_plus_monthly")){

                                    syncTransaction(purchase.e(), 31, 0);
                                }else if (purchase.g().get(0).equals("inv_pro_yearly")
                                        ||purchase.g().get(0).equals("inv_pro_yearly_a")
                                        ||purchase.g().get(0).equals("inv_pro_yearly_b")
                                        ||purchase.g().get(0).equals("inv_plus_yearly_a")
                                        ||purchase.g().get(0).equals("inv_plus_yearly_b")
                                        ||purchase.g().get(0).equals("inv_plus_old_yearly")
                                        ||purchase.g().get(0).equals("inv_sub_yearly")
                                        ||purchase.g().get(0).equals("inv_plus_yearly")
                                        ){

                                    syncTransaction(purchase.e(), 365, 0);
                                }
                            }else {
                                hideProgressDialog();
                            }
                            break;
                        default:
                            handler.sendEmptyMessage(5);
                            hideProgressDialog();

                            break;
                    }
                }
            } else {


                // An empty result ends a purchase as success (message 3, arg1 1) and a restore as
                // completed (message 0 with no obj, so no toast).
                if (!restoreRequested && purchasePending) {
                    Message message = handler.obtainMessage();
                    message.arg1 = 1;
                    message.what = 3;
                    handler.sendMessage(message);
                }else if (restoreRequested && !purchasePending) {
                    Message message = handler.obtainMessage();
                    message.arg1 = 1;
                    message.what = 0;
                    handler.sendMessage(message);
                }else {
                    hideProgressDialog();
                }
            }
        } else {
            Message message = handler.obtainMessage();
            message.what = 4;
            message.arg1 = billingResult.getResponseCode();
            message.arg2 = 3;
            handler.sendMessage(message);
        }
    }




    /**
     * Uses only the first history record: it becomes the pending SKU and token, then monthly ids
     * sync unless hasMonthlyHistory is set, yearly ids always sync, and unknown ids show the
     * no-subscription toast. Errors post message 4 with tag 2.
     */
    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
        int responseCode = billingResult.getResponseCode();

        if (responseCode == 0) {

            if (list != null && !list.isEmpty() && list.size() > 0 && list.get(0) != null) {
                PurchaseHistoryRecord record = list.get(0);

                pendingSkuId = record.g().get(0);
                purchaseToken = record.e();
                switch (record.g().get(0)){

                    case "inv_pro_monthly_a":
                    case "inv_pro_monthly":
                    case "inv_sub_monthly":
                    case "inv_plus_monthly":
                    case "inv_plus_old_monthly":
                    case "inv_pro_monthly_b":
                    case "inv_plus_monthly_b":
                    case "inv_plus_monthly_a":
                        {
                            if (!hasMonthlyHistory) {
                                syncTransaction(record.e(), 31, 0);
                            }else {
                                hideProgressDialog();
                            }
                        }
                        break;
                    case "inv_plus_old_yearly":
                    case "inv_sub_yearly":
                    case "inv_plus_yearly":
                    case "inv_pro_yearly":
                    case "inv_pro_yearly_a":

                    case "inv_pro_yearly_b":
                    case "inv_plus_yearly_a":
                    case "inv_plus_yearly_b":

                        syncTransaction(record.e(), 365, 0);
                        break;

                    default:
                        handler.sendEmptyMessage(5);
                        hideProgressDialog();

                        break;
                }


            } else {
                // With no history, a restore ends with the no-subscription toast and its flag is
                // cleared.
                hideProgressDialog();
                if (restoreRequested) {
                    restoreRequested = false;
                    handler.sendEmptyMessage(5);
                }
            }
        }else {
            Message message = handler.obtainMessage();
            message.what = 4;
            message.arg1 = billingResult.getResponseCode();
            message.arg2 = 2;
            handler.sendMessage(message);
        }

    }

    

    
    /**
     * Puts currencySymbol before the number when displayPrice ends in a digit, otherwise after it,
     * e.g. "$49.99" with 59.88 gives "$59.88" and "49,99 €" gives "59.88 €" in a default locale
     * using '.'; displayPrice must not be empty.
     */
    private String formatPrice(String displayPrice, double price) {
        String numberText;
        if (Character.isDigit(displayPrice.charAt(displayPrice.length() - 1))) {
            numberText = currencySymbol + String.format("%.2f", price);
        } else {
            numberText = String.format("%.2f", price) + currencySymbol;
        }
        return numberText ;
    }

    private SpannableString strikeThrough(String value) {
        SpannableString strikeThroughSpan = new SpannableString(value);
        // The span covers the whole string.
        strikeThroughSpan.setSpan(new StrikethroughSpan(), 0, value.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return strikeThroughSpan;
    }

    /**
     * Percentage saved by the yearly price against twelve monthly payments, e.g. 49990000 becomes
     * 49.99, and against 59.88 gives about 16.5 before AppUtils.formatRounded and Integer.parseInt
     * turn it into the "NN%" text.
     */
    private String calculateDiscountPercent(long yearlyPriceMicros, double yearlyEquivalentPrice) {
        double yearlyPrice = yearlyPriceMicros / 10000L / 100d;
        double discount = (1 - yearlyPrice / yearlyEquivalentPrice) * 100;
        return Integer.parseInt(AppUtils.formatRounded(discount))  + "%";
    }

    /**
     * Mirror of applyNormalPlanStyle with the monthly card highlighted; the button is disabled
     * when the monthly plan is the current one.
     */
    private void applySelectedPlanStyle() {
        if (billingReady && productsReady) {
            upgradePayButton.setBackgroundResource(R.drawable.upgrade_buttn_background);
            upgradePayButton.setEnabled(true);
            upgradePayText1.setVisibility(View.VISIBLE);
        }
        oneMonthLayout.setBackgroundColor(activity.getResources().getColor(upgradeTextColor));
        twelveMonthLayout.setBackgroundColor(activity.getResources().getColor(normalButtonColor));

        activeTextColor = activity.getResources().getColor(R.color.white);
        oneMonthText.setTextColor(activeTextColor);
        oneMonthPrice.setTextColor(activeTextColor);
        oneMonthOriginalPrice.setTextColor(activeTextColor);
        oneMonthDiscountPrice.setBackgroundColor(activeTextColor);
        oneMonthUnit.setTextColor(activeTextColor);


        twelveMonthCheck.setVisibility(View.GONE);
        inactiveTextColor = activity.getResources().getColor(R.color.upgrade_text1);
        twelveMonthText.setTextColor(inactiveTextColor);
        twelveMonthPrice.setTextColor(inactiveTextColor);
        twelveMonthOriginalPrice.setTextColor(inactiveTextColor);
        twelveMonthDiscountPrice.setBackgroundColor(inactiveTextColor);
        twelveMonthUnit.setTextColor(inactiveTextColor);

        oneMonthCheck.setVisibility(View.VISIBLE);
        monthPlanText.setTextColor(activeTextColor);
        yearPlanText.setTextColor(inactiveTextColor);
        if (onMonthlyPlan){
            upgradePayText1.setVisibility(View.GONE);
            upgradePayButton.setBackgroundResource(R.drawable.upgrade_buttn_un);
            upgradePayButton.setEnabled(false);
        }
    }


    /**
     * On a new thread, waits five seconds, then downloads the server transaction and accepts it
     * only when purchase.d() equals its start date in milliseconds. A match is saved locally and
     * mirrored into preferences; either outcome posts message tag with arg1 1 or 2 and the token
     * in obj.
     */
    private void verifyAndSavePurchase(Purchase purchase, int tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message message = handler.obtainMessage();
                TransactionsDao ParseTransactionsDao = ParseSync.downloadTransaction(app);

                // A missing record or a start-date mismatch both count as failure, which leads
                // handleMessage into its retry path.
                if ( ParseTransactionsDao != null && purchase.d() == DateFormatter.getInstance().parseDateTimeMillis(ParseTransactionsDao.getStartDate())){
                    int typeid;
                    int loyaltyDays;
                    // Only type ids 9 to 12 are kept; any other stored type is written to
                    // preferences as 1 with 31 days.
                    switch (ParseTransactionsDao.getBalanceRemain() ){
                        case 9:
                            typeid = 9;
                            loyaltyDays = 31;
                            break;
                        case 10:
                            typeid = 10;
                            loyaltyDays = 365;
                            break;
                        case 11:
                            typeid = 11;
                            loyaltyDays = 31;
                            break;
                        case 12:
                            typeid = 12;
                            loyaltyDays = 365;
                            break;

                        case 1:
                        default:
                            typeid = 1;
                            loyaltyDays = 31;
                            break;

                    }

                    if (tag == 3) {
                        ParseTransactionsDao.setPlatform("android");
                    }
                    // Fills an empty start date from purchase.d() before saving.
                    if(ParseTransactionsDao.getStartDate()==null||"".equals(ParseTransactionsDao.getStartDate())){
                        ParseTransactionsDao.setStartDate(DateFormatter.getInstance().formatTimestamp(purchase.d()));
                    }
                    // The row is matched by UUID, so a record already stored is updated instead of
                    // duplicated.
                    TransactionsDao transactiondao = dataDao.getTransactionByUuid(ParseTransactionsDao.getTransactionsUUID());
                    if (transactiondao == null) {
                        dataDao.insertTransaction(ParseTransactionsDao);
                    } else {
                        dataDao.updateTransaction(ParseTransactionsDao);
                    }

                    long currentTime = System.currentTimeMillis();
                    long expireDate = DateFormatter.getInstance().parseDateTimeMillis(ParseTransactionsDao.getExpireDate());
                    prefs.edit().putLong("expiredate", expireDate).commit();

                    prefs.edit().putInt("BalanceRemainType",  typeid).commit();
                    prefs.edit().putInt("LoyaltyDays",  loyaltyDays).commit();

                    if (currentTime >= expireDate) {
                        prefs.edit().putBoolean("isexpire",  false).commit();
                    } else {
                        prefs.edit().putBoolean("isexpire",  true).commit();
                    }

                    message.arg1 = 1;
                    message.obj = purchase.e();
                }else {

                    message.arg1 = 2;
                    message.obj = purchase.e();
                }
                message.what = tag;
                handler.sendMessage(message);
            }
        }).start();
    }

    

    /**
     * Switches to tier 0 and redraws with the stored type preferences, keeping the currently
     * selected plan and its style.
     */
    private void selectProTier() {
        selectedTier = 0;
        proTab.setBackgroundResource(R.drawable.dialogbackgroud);
        proPTab.setBackground(null);
        businessDot.setBackgroundResource(proBadgeDrawable);
        businessText.setTextColor(activity.getResources().getColor(proTextColor));
        businessText.setText(activity.getResources().getString(R.string.upgrade_business,"1"));
        if (selectedPlan == 1) {
            refreshPlanUi(selectedPlan, prefs.getInt("transactionsType", 3), prefs.getInt("BalanceRemainType", 0));
            applySelectedPlanStyle();
        } else {
            refreshPlanUi(selectedPlan, prefs.getInt("transactionsType", 3), prefs.getInt("BalanceRemainType", 0));
            applyNormalPlanStyle();
        }
    }

    /**
     * Switches to tier 1; the yearly card is made visible first, and refreshPlanUi may hide parts
     * again if that plan is the current one.
     */
    private void selectProPlusTier() {
        twelveMonthLayout.setVisibility(View.VISIBLE);
        selectedTier = 1;

        proPTab.setBackgroundResource(R.drawable.dialogbackgroud);
        proTab.setBackground(null);
        businessDot.setBackgroundResource(plusBadgeDrawable);
        businessText.setTextColor(activity.getResources().getColor(plusTextColor));
        businessText.setText(activity.getResources().getString(R.string.upgrade_business1,"2"));

        if (selectedPlan == 1) {
            refreshPlanUi(selectedPlan, prefs.getInt("transactionsType", 3), prefs.getInt("BalanceRemainType", 0));
            applySelectedPlanStyle();
        } else {
            refreshPlanUi(selectedPlan, prefs.getInt("transactionsType", 3), prefs.getInt("BalanceRemainType", 0));
            applyNormalPlanStyle();
        }
    }

    /**
     * Shown instead of a purchase when the current subscription is paused; its only button opens
     * the Play subscriptions page through AppUtils and closes the dialog.
     */
    @SuppressLint("InflateParams")
    public void showPauseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(activity.getResources().getString(R.string.warning)).setMessage(activity.getResources().getString(R.string.subscriptions_pause_text))
                .setNegativeButton(activity.getResources().getString(R.string.gotogoogleplaysubscription), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        AppUtils.openPlaySubscriptions(activity);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }







}
