package app.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.ArrayMap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.k_2;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.activity.SubscriptionAdsActivity;
import com.obrevio.tinyinvoice.activity.SubscriptionAllPlanActivity;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.SubscriptionPlanDao;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.obrevio.tinyinvoice.dao.TransactionsHistoryAndroidDao;
import com.obrevio.tinyinvoice.view.IosSubscriptionDialog;
import com.obrevio.tinyinvoice.view.ExpiredSubscriptionDialog;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.InvoiceHelper;
import app.util.ParseSync;
import app.util.SyncManager;

public class SubscriptionManager {

    /**
     * Created lazily by getInstance; being public and non-final, assigning it elsewhere replaces
     * the object whose fields carry prices, flags and the editor between calls.
     */
    public static SubscriptionManager instance = null;

    /**
     * Loyalty-day counts stored with each transaction: getSkuDaysAndType gives 31 for every
     * monthly product ID, 365 for every yearly one and 31 for an unknown ID.
     */
    private final int daysInMonth = 31;
    private final int daysInYear = 365;
    /**
     * Scratch list reused by both sync methods: each clears it, refills it from the local database
     * and then reads only element 0 as the existing transaction whose identifying fields the new
     * record inherits.
     */
    ArrayList<TransactionsDao> transactions = new ArrayList<>();

    /**
     * Overwritten by buildSubscriptionPlans with the symbol extracted from the first product's
     * formatted price, e.g. "$" from "$9.99"; it holds "$" only until the first build.
     */
    String currencySymbol = "$";

    /**
     * Prices in micro-units (1,000,000 per currency unit, as getPriceAmountMicros returns them).
     * buildSubscriptionPlans never resets them, so a yearly discount uses whichever monthly price
     * was stored last, from earlier in the same loop or from an earlier call.
     */
    private long proMonthlyPrice = 0;
    private long proYearlyPrice = 0;
    private long plusMonthlyPrice = 0;
    private long plusYearlyPrice = 0;

    /**
     * Micro-unit prices for the type 21 and 22 products; the special-price entry 3 also rescales
     * pro5YearlyPrice in place.
     */
    private long pro5MonthlyPrice = 0;
    private long pro5YearlyPrice = 0;

    /**
     * Plan-family flags recomputed at the start of every buildSubscriptionPlans call from the
     * current plan type; they decide which product IDs become visible plans.
     */
    boolean hasSubPlans = false;
    boolean hasOldPlans = false;

    /**
     * prefs is reassigned from the application on each sync call, but prefsEditor is created once
     * from whatever prefs was set first and then reused for every later write and commit.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    boolean hasVariantA = false;
    boolean hasVariantB = false;


    /**
     * Waits 10 seconds on a new thread, downloads the server transaction and accepts it only if
     * its start date falls on the same calendar day as the purchase's d() value. On a match it
     * updates preferences and the local database and, for type 5000, activates companies. The
     * Handler then gets what = type with arg1 1, arg2 the transaction's BalanceRemain and obj the
     * Purchase when the expiry is non-zero and still ahead; otherwise it gets arg1 2 and obj the
     * purchase's e() string.
     */
    private void verifyPurchaseAsync(Purchase purchase, int type, MyApplication application, Handler handler) {
        // Set before the thread starts, so an editor created inside the thread, if none exists
        // yet, comes from this application's preferences.
        prefs = application.getAppPreferences();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fixed 10-second delay before the server lookup; an interrupt only prints the
                    // stack trace and the lookup then runs at once.
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // msg stays null when no Handler is given; the database and preference work below
                // still runs and only the report is skipped.
                Message msg = null;
                if (handler != null) {
                    msg = handler.obtainMessage();
                }
                TransactionsDao transactions0 = ParseSync.downloadTransaction(application);
                // Compares calendar days only, not times. A null download or a record from a
                // different day goes to the else branch and reports arg1 2.
                if (transactions0 != null && DateFormatter.getInstance().dayOfMillis(purchase.d()) == DateFormatter.getInstance().dayOfDate(transactions0.getStartDate())) {
                    transactions0.setPlatform("android");
                    // A missing or empty start date is filled from the purchase's d() value, so
                    // the row stored below always carries a start date.
                    if (transactions0.getStartDate() == null || "".equals(transactions0.getStartDate())) {
                        transactions0.setStartDate(DateFormatter.getInstance().formatTimestamp(purchase.d()));
                    }
                    // Looked up by UUID only to choose between insert and update below.
                    TransactionsDao savedTransaction = application.getDatabaseAccess().getTransactionByUuid(transactions0.getTransactionsUUID());
                    long sys = System.currentTimeMillis();
                    long expiredtime = DateFormatter.getInstance().parseDateTimeMillis(transactions0.getExpireDate());
                    if (prefsEditor == null) {
                        prefsEditor = prefs.edit();
                    }
                    boolean isExpire = false;
                    // isExpire ends up true only while the expiry is still in the future: with now
                    // = 1,000 and expiry = 2,000 it is true; at now = 2,000 or later it is false,
                    // and the same value goes into "isexpire".
                    if (sys >= expiredtime) {
                        prefsEditor.putBoolean("isexpire", false);
                    } else {
                        prefsEditor.putBoolean("isexpire", true);
                        isExpire = true;
                    }
                    // Expiry, plan type and loyalty days are stored only for a non-zero expiry
                    // that has not been reached; otherwise the earlier values stay in preferences
                    // and only "isexpire" changes.
                    if (isExpire && expiredtime != 0) {
                        prefsEditor.putLong("expiredate", expiredtime);
                        prefsEditor.putInt("BalanceRemainType", transactions0.getBalanceRemain());
                        prefsEditor.putInt("LoyaltyDays", transactions0.getLoyaltyDays());
                    }
                    // commit() writes synchronously before the database step; this code runs on
                    // the worker thread, not the Handler's.
                    prefsEditor.commit();
                    // A transaction missing locally is inserted even when already expired; an
                    // existing one is overwritten, and set as the application's current
                    // transaction, only while still active.
                    if (savedTransaction == null) {
                        application.getDatabaseAccess().insertTransaction(transactions0);
                    } else if (isExpire && expiredtime != 0) {
                        application.getDatabaseAccess().updateTransaction(transactions0);
                        application.setTransactionsDao(transactions0);
                    }
                    // Type 5000 is the purchase-update path; activateCompanies itself acts only
                    // for plan types 21 and 22.
                    if (type == 5000) {
                        activateCompanies(application, transactions0.getBalanceRemain());
                    }
                    if (msg != null) {
                        if (isExpire && expiredtime != 0) {
                            // obj is the Purchase object itself here, whereas the two sync methods
                            // put the order-ID string in obj for the same arg1 1.
                            msg.arg1 = 1;
                            msg.arg2 = transactions0.getBalanceRemain();
                            msg.obj = purchase;
                        } else {
                            // An inactive match reports arg1 2 with obj the purchase's e() string,
                            // the same shape as the not-found case below, so the Handler sees no
                            // difference between the two.
                            msg.arg1 = 2;
                            msg.obj = purchase.e();
                        }
                    }
                } else if (msg != null) {
                    msg.arg1 = 2;
                    msg.obj = purchase.e();
                }
                // what carries the type passed in (5000 from onPurchasesUpdated), so the receiver
                // can tell which flow produced the result.
                if (msg != null) {
                    msg.what = type;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Mutates and returns the same plan object; a null or different offer string leaves it
     * unchanged, so callers may use either the argument or the return value.
     */
    private SubscriptionPlanDao applyFreeTrial(String offer, SubscriptionPlanDao subscriptionPlanDao) {
        if (offer != null && "freetrial".equals(offer)) {
            subscriptionPlanDao.setFree(true);
        }
        return subscriptionPlanDao;
    }

    /**
     * For plan types 21 and 22 sets every stored company's active flag to "1" and saves each one;
     * any other type leaves all companies untouched.
     */
    private void activateCompanies(MyApplication application, int balanceRemainType) {
        if (balanceRemainType == 21 || balanceRemainType == 22) {
            for (CompanyDao company : application.getDatabaseAccess().getCompanies()) {
                company.setIsActiveBusiness("1");
                application.getDatabaseAccess().updateCompany(company);
            }
        }
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls, as long
     * as the public field is not reassigned.
     */
    public static SubscriptionManager getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new SubscriptionManager();
        return instance;
    }

    /**
     * Handles the billing client's purchase-update callback. Response code 0 (OK) with purchases
     * hands each known subscription product to verification. Any other code sends what 5002 with
     * arg1 the response code and arg2 2, the tag for this path; queryProductDetails uses 1 and
     * onPurchaseHistoryResult uses 3.
     */
    public void onPurchasesUpdated(List<Purchase> list, BillingResult billingResult, MyApplication application, Handler handler) {
        switch (billingResult.getResponseCode()) {
            case 0:
                // An OK result with no purchases still reports what 5000 with arg1 1, the same
                // arg1 a verified purchase uses, but with no arg2 or obj set.
                if (list == null || list.isEmpty()) {
                    if (handler != null) {
                        Message message = handler.obtainMessage();
                        message.arg1 = 1;
                        message.what = 5000;
                        handler.sendMessage(message);
                    }
                } else {
                    AppLog.logDebug("onPurchasesUpdated11:" + list.size());
                    // Each purchase is handled and reported separately, so a list of two purchases
                    // can produce two messages on the Handler.
                    for (Purchase purchase : list) {
                        String sku;
                        // The string switched on is the first entry of c() when c() has more than
                        // one entry, otherwise the first entry of g(); get(0) throws if the chosen
                        // list is empty.
                        if (purchase.c().size() > 1) {
                            sku = purchase.c().get(0);
                        } else {
                            sku = purchase.g().get(0);
                        }
                        switch (sku) {
                            case "inv_plus_old_yearly":
                            case "inv_sub_yearly":
                            case "inv_pro_monthly":
                            case "inv_plus_yearly":
                            case "inv_plus_monthly_a":
                            case "inv_plus_monthly_b":
                            case "inv_sub_monthly":
                            case "inv_pro_5_yrly":
                            case "inv_pro_monthly_a":
                            case "inv_pro_monthly_b":
                            case "inv_pro_yearly_a":
                            case "inv_pro_yearly_b":
                            case "inv_plus_monthly":
                            case "inv_pro_5_mthly":
                            case "inv_plus_old_monthly":
                            case "inv_plus_yearly_a":
                            case "inv_plus_yearly_b":
                            case "inv_pro_yearly":
                            case "inv_pro_5":
                                // With a signed-in Parse user the server record is matched through
                                // verifyPurchaseAsync; otherwise a new thread waits the same 10
                                // seconds and looks up the history by the purchase's e() string
                                // through syncSkippedTransaction.
                                if (ParseUser.getCurrentUser() != null) {
                                    verifyPurchaseAsync(purchase, 5000, application, handler);
                                } else {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(10 * 1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            syncSkippedTransaction(purchase.e(), 5000, application, handler);
                                        }
                                    }).start();
                                }
                                break;
                            default:
                                // An unrecognised product ID sends only what 5003, once for each
                                // such purchase in the list.
                                AppLog.logDebug("defaultdefaultdefault11122");
                                if (handler != null) {
                                    handler.sendEmptyMessage(5003);
                                }
                                break;
                        }
                    }

                }
                break;
            // Handle any other error codes.
            default:
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 5002;
                    message.arg1 = billingResult.getResponseCode();
                    message.arg2 = 2;
                    handler.sendMessage(message);
                }
        }
    }

    /**
     * Answers the Handler with the subscription products. A null application sends nothing, and a
     * billing client that is not ready sends 5006. When products are already cached in
     * application.purchaseList and a Handler exists, a thread replies without querying; otherwise
     * the "subs" products from SkuHelper are queried and the callback refills the cache.
     */
    public void queryProductDetails(MyApplication application, Handler handler) {
        if (application != null) {
            if (application.initBillingClient().isReady()) {
                AppLog.logDebug("productDetails:" + application.purchaseList.size());
                // The cache is used only when a Handler is present; with a null Handler a fresh
                // query runs and refills the cache for later callers.
                if (application.purchaseList.size() > 0 && handler != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The reply carries arg1 2 and obj the current time in milliseconds,
                            // matching the reply after a fresh query; when AppLog.debugEnabled is
                            // set both paths send 5007 instead.
                            long currentTime = AppUtils.nowMillis();
                            if (AppLog.debugEnabled) {
                                if (handler != null) {
                                    handler.sendEmptyMessage(5007);
                                }
                            } else {
                                Message message = handler.obtainMessage();
                                message.what = 5004;
                                message.arg1 = 2;
                                message.obj = currentTime;
                                handler.sendMessage(message);
                            }
                        }
                    }).start();
                } else {
                    ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                            AppLog.logDebug("getResponseCode:" + billingResult.getResponseCode());
                            if (billingResult.getResponseCode() == 0) {
                                // In debug mode the returned list is ignored and the cache is not
                                // refreshed.
                                if (AppLog.debugEnabled) {
                                    if (handler != null) {
                                        handler.sendEmptyMessage(5007);
                                    }
                                } else {
                                    if (!list.isEmpty()) {
                                        long currentTime = AppUtils.nowMillis();
                                        // The cache is replaced, not merged, so products absent
                                        // from the new result are dropped; an empty result keeps
                                        // the old cache and sends 5007.
                                        application.purchaseList.clear();
                                        application.purchaseList.addAll(list);
                                        if (handler != null) {
                                            Message message = handler.obtainMessage();
                                            message.what = 5004;
                                            message.arg1 = 2;
                                            message.obj = currentTime;
                                            handler.sendMessage(message);
                                        } else {
                                            AppLog.logDebug("queryProductDetailsAsync:,list:" + list.size());
                                        }
                                    } else {
                                        AppLog.logDebug("queryProductDetailsAsync:");
                                        if (handler != null) {
                                            handler.sendEmptyMessage(5007);
                                        }

                                    }
                                }
                            } else {
                                // Errors send what 5002 with arg1 the response code and arg2 1 for
                                // this query path; without a Handler the error is only lost.
                                if (handler != null) {
                                    AppLog.logDebug("queryProductDetailsAsync2:");
                                    Message message = handler.obtainMessage();
                                    message.what = 5002;
                                    message.arg1 = billingResult.getResponseCode();
                                    message.arg2 = 1;
                                    handler.sendMessage(message);
                                }
                            }
                        }
                    };
                    // The query returns at once; the listener above runs later when the billing
                    // client calls back.
                    application.initBillingClient().querySkuDetails("subs", SkuHelper.getSkus("subs"), productDetailsResponseListener);
                }

            } else {
                // A client that is not ready sends 5006 and starts no query.
                if (handler != null) {
                    handler.sendEmptyMessage(5006);
                }
            }
        }
    }

    /**
     * Converts micro-units for display: price / 10000 (integer division, dropping sub-cent micros)
     * then / 100, e.g. 19,890,000 micros → 1989 → 19.89. The symbol goes first when the last
     * character of currency (a formatted price) is a digit, as in "$9.99", and last otherwise, as
     * in "9,99 €"; the literal ".00" follows the number. A negative difference passes through as a
     * negative amount. An empty currency returns "0.00" and a null one throws.
     */
    public String formatPriceWithCurrency(long price, String currency, String currencySymbol) {
        if (!currency.isEmpty()) {
            int precision;
            precision = 100;
            double displayPrice = (double) (price / 10000) / precision;
            char lastChar = currency.charAt(currency.length() - 1);
            if (Character.isDigit(lastChar)) {
                return currencySymbol + AppUtils.formatNumber(displayPrice) + ".00";
            } else {
                return AppUtils.formatNumber(displayPrice) + ".00" + currencySymbol;

            }
        }
        return "0.00";
    }

    /**
     * Same conversion and symbol placement as formatPriceWithCurrency, but without the ".00"
     * suffix; an empty currency returns "0". The special-price discounts use this form.
     */
    public String formatWholePrice(long price, String currency, String currencySymbol) {
        if (!currency.isEmpty()) {
            int precision;
            precision = 100;
            double displayPrice = (double) (price / 10000) / precision;
            char lastChar = currency.charAt(currency.length() - 1);
            if (Character.isDigit(lastChar)) {
                return currencySymbol + AppUtils.formatNumber(displayPrice);
            } else {
                return AppUtils.formatNumber(displayPrice) + currencySymbol;
            }
        }
        return "0";
    }

    /**
     * Rebuilds the month and year plan lists from the store's product details. Both lists are
     * cleared and, when products exist, start with one shared title entry of type 0. Each
     * recognised product becomes a plan only if its family flag allows it, and specialpricelist
     * gets entries 1 to 3 from the "show_original_price" product. The method ends with what 100 on
     * success or 201 when the product list is empty.
     */
    public void buildSubscriptionPlans(Handler handler, List<ProductDetails> skuDetailsList, int currentPlanType, boolean isExpire, ArrayList<SubscriptionPlanDao> monthPlans, ArrayList<SubscriptionPlanDao> yearlyPlans, ArrayMap<Integer, SubscriptionPlanDao> specialpricelist) {

        AppLog.logDebug(",skuDetailsList:" + skuDetailsList.size());
        // Clearing first keeps results from two builds from mixing in the caller's lists;
        // specialpricelist is not cleared, its keys are only overwritten.
        monthPlans.clear();
        yearlyPlans.clear();

        hasSubPlans = false;
        hasOldPlans = false;
        hasVariantA = false;

        hasVariantB = false;

        boolean hasNormalPlans = false;
        // Family flags are raised only when isExpire is true. Example: currentPlanType 4 with
        // isExpire true sets hasNormalPlans, so the plain inv_pro_* and inv_plus_* plans show and
        // the _b plans stay hidden; with isExpire false every flag stays false, and only the _b
        // plans and types 21/22 are listed.
        if (isExpire) {
            if (currentPlanType == 1 || currentPlanType == 2) {
                hasSubPlans = true;
            }
            if (currentPlanType == 3 || currentPlanType == 4 || currentPlanType == 5 || currentPlanType == 6) {
                hasNormalPlans = true;
            }
            if (currentPlanType == 7 || currentPlanType == 8) {
                hasOldPlans = true;
            }
            if (currentPlanType == 9 || currentPlanType == 10 || currentPlanType == 11 || currentPlanType == 12) {
                hasVariantA = true;
            }

            if (currentPlanType == 13 || currentPlanType == 14 || currentPlanType == 15 || currentPlanType == 16) {
                hasVariantB = true;
            }
        }

        if (skuDetailsList.size() > 0) {
            // One title object goes into both lists; with type 0 it sorts ahead of every product
            // plan and stays at index 0, and a change made through one list shows in the other.
            SubscriptionPlanDao titlePlan = new SubscriptionPlanDao();
            titlePlan.setType(0);
            monthPlans.add(titlePlan);

            yearlyPlans.add(titlePlan);

            // Symbol from the first product's first offer, using its second pricing phase when
            // there are several and the first otherwise. Every product needs at least one offer
            // with at least one phase, or get(0) throws.
            if (skuDetailsList.get(0).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() > 1) {
                currencySymbol = getInstance().extractCurrencySymbol(skuDetailsList.get(0).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(1).getFormattedPrice());
            } else {
                currencySymbol = getInstance().extractCurrencySymbol(skuDetailsList.get(0).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
            }

            // Display prices captured as products are met and read later by the special-price
            // entries; each stays empty if its product comes after "show_original_price" in the
            // list.
            String priceA = "";
            String price5Monthly = "";

            String priceProMonthly = "";
            String pricePlusMonthly = "";
            for (int i = 0; i < skuDetailsList.size(); i++) {

                int offerSize = skuDetailsList.get(i).getSubscriptionOfferDetails().size();

                ProductDetails skuDetails = skuDetailsList.get(i);

                ProductDetails.PricingPhases pricingPhases = skuDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases();

                SubscriptionPlanDao subscriptionPlanDao = new SubscriptionPlanDao();

                subscriptionPlanDao.setSubscriptionPosition(i);

                // Only single-offer products get a selected offer index here; products with
                // several offers keep whatever index the plan object starts with.
                if (offerSize <= 1) {
                    subscriptionPlanDao.setSelectedOfferIndex(0);
                }

                // The later pricing phase wins when there are several, e.g. phases priced 0.00 and
                // 9.99 give 9.99; its formatted price and micros feed both the shown price and the
                // discount maths.
                ProductDetails.PricingPhase billingPeriod = pricingPhases.getPricingPhaseList().get(0);

                if (pricingPhases.getPricingPhaseList().size() > 1) {
                    billingPeriod = pricingPhases.getPricingPhaseList().get(1);
                }
                subscriptionPlanDao.setPrice(billingPeriod.getFormattedPrice());

                subscriptionPlanDao.setYear(false);

                // Visibility depends only on the flags, but the yearly discounts depend on list
                // order: each yearly case subtracts its price from 12 times the monthly price
                // stored so far.
                switch (skuDetails.getProductId()) {
                    case "inv_sub_monthly":
                        if (hasSubPlans) {
                            SubscriptionPlanDao tempPlanDao = applyFreeTrial(skuDetails.getSubscriptionOfferDetails().get(0).b(), subscriptionPlanDao);
                            tempPlanDao.setType(1);
                            monthPlans.add(tempPlanDao);
                            // Saved as the monthly base for the inv_sub_yearly discount, which
                            // reads it correctly only if this product came first.
                            proMonthlyPrice = billingPeriod.getPriceAmountMicros();
                        }
                        break;
                    case "inv_sub_yearly":
                        if (hasSubPlans) {
                            subscriptionPlanDao.setType(2);
                            subscriptionPlanDao.setYear(true);
                            SubscriptionPlanDao tempPlanDao = applyFreeTrial(skuDetails.getSubscriptionOfferDetails().get(0).b(), subscriptionPlanDao);
                            // Per-month share of the yearly price via formatMonthlyPrice. Discount
                            // example: monthly 9,990,000 and yearly 99,990,000 micros give
                            // 119,880,000 − 99,990,000 = 19,890,000, which formatPriceWithCurrency
                            // turns into 19.89 before formatting.
                            tempPlanDao.setMonthPrice(getInstance().formatMonthlyPrice(billingPeriod.getPriceAmountMicros(), billingPeriod.getFormattedPrice(), currencySymbol));
                            proYearlyPrice = billingPeriod.getPriceAmountMicros();
                            tempPlanDao.setDiscountPrice(getInstance().formatPriceWithCurrency(proMonthlyPrice * 12 - proYearlyPrice, billingPeriod.getFormattedPrice(), currencySymbol));
                            yearlyPlans.add(tempPlanDao);
                        }
                        break;
                    case "inv_pro_monthly":
                        if (hasNormalPlans) {
                            subscriptionPlanDao.setType(3);
                            SubscriptionPlanDao tempPlanDao = applyFreeTrial(skuDetails.getSubscriptionOfferDetails().get(0).b(), subscriptionPlanDao);
                            proMonthlyPrice = billingPeriod.getPriceAmountMicros();
                            monthPlans.add(tempPlanDao);
                        }
                        break;
                    case "inv_pro_yearly":
                        if (hasNormalPlans) {
                            subscriptionPlanDao.setType(4);
                            subscriptionPlanDao.setYear(true);
                            SubscriptionPlanDao tempPlanDao = applyFreeTrial(skuDetails.getSubscriptionOfferDetails().get(0).b(), subscriptionPlanDao);
                            tempPlanDao.setMonthPrice(getInstance().formatMonthlyPrice(billingPeriod.getPriceAmountMicros(), billingPeriod.getFormattedPrice(), currencySymbol));
                            proYearlyPrice = billingPeriod.getPriceAmountMicros();
                            tempPlanDao.setDiscountPrice(getInstance().formatPriceWithCurrency(proMonthlyPrice * 12 - proYearlyPrice, billingPeriod.getFormattedPrice(), currencySymbol));
                            yearlyPlans.add(tempPlanDao);
                        }
                        break;

                    case "inv_plus_monthly":
                        if (hasNormalPlans) {
                            subscriptionPlanDao.setType(5);
                            SubscriptionPlanDao tempPlanDao = applyFreeTrial(skuDetails.getSubscriptionOfferDetails().get(0).b(), subscriptionPlanDao);
                            plusMonthlyPrice = billingPeriod.getPriceAmountMicros();
                            monthPlans.add(tempPlanDao);
                        }
                        break;
                    // Not listed as a plan itself, and handled whatever the family flags are. Each
                    // of its offers whose a() string matches a case becomes a special-price entry,
                    // and entry 3 is written after the loop whichever offers exist.
                    case "show_original_price":
                        int org_price_Size = skuDetails.getSubscriptionOfferDetails().size();
                        for (int j = 0; j < org_price_Size; j++) {
                            ProductDetails.SubscriptionOfferDetails offerDetails = skuDetails.getSubscriptionOfferDetails().get(j);
                            long priceAmountMicros = offerDetails.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                            switch (offerDetails.a()) {
                                case "pro-1-yrly-01": {
                                    SubscriptionPlanDao m_SubscriptionPlan = new SubscriptionPlanDao();
                                    m_SubscriptionPlan.setPrice(offerDetails.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                                    // Counts the year as 11 months at the stored rate plus the
                                    // offer price: yearly 120,000,000 with an offer of 5,000,000
                                    // gives 120,000,000 / 12 × 11 + 5,000,000 = 115,000,000
                                    // micros. The field itself is overwritten, so later reads in
                                    // this build see the reduced value unless a yearly case resets
                                    // it.
                                    proYearlyPrice = proYearlyPrice / 12 * 11 + priceAmountMicros;
                                    // Symbol placement is decided from this product's
                                    // billingPeriod phase, not from the matched offer's own phase.
                                    m_SubscriptionPlan.setDiscountPrice(getInstance().formatWholePrice(proMonthlyPrice * 12 - proYearlyPrice, billingPeriod.getFormattedPrice(), currencySymbol));
                                    m_SubscriptionPlan.setMonthPrice(priceProMonthly);
                                    specialpricelist.put(1, m_SubscriptionPlan);
                                    AppLog.logDebug("pro_1_yrly_01:" + offerDetails.toString());

                                    // break leaves only the inner switch; the loop moves on to the
                                    // next offer.
                                    break;
                                }
                                case "pro-2-yrly-01": {
                                    SubscriptionPlanDao m_SubscriptionPlan = new SubscriptionPlanDao();
                                    m_SubscriptionPlan.setPrice(offerDetails.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                                    // Same 11-month rule applied to the plus yearly price, stored
                                    // under key 2 with the plus _b monthly price string.
                                    plusYearlyPrice = plusYearlyPrice / 12 * 11 + priceAmountMicros;
                                    m_SubscriptionPlan.setDiscountPrice(getInstance().formatWholePrice(plusMonthlyPrice * 12 - plusYearlyPrice, billingPeriod.getFormattedPrice(), currencySymbol));
                                    m_SubscriptionPlan.setMonthPrice(pricePlusMonthly);
                                    specialpricelist.put(2, m_SubscriptionPlan);
                                    AppLog.logDebug("pro_2_yrly_01:" + skuDetails.toString());
                                    break;
                                }
                                default:
                                    break;
                            }
                        }

                        // Entry 3 is always written: priceA comes from inv_pro_monthly_b and
                        // price5Monthly from inv_pro_5_mthly, each empty if not yet met, and
                        // pro5YearlyPrice becomes 11/12 of itself plus proMonthlyPrice.
                        SubscriptionPlanDao m_SubscriptionPlan = new SubscriptionPlanDao();
                        m_SubscriptionPlan.setPrice(priceA);
                        pro5YearlyPrice = pro5YearlyPrice / 12 * 11 + proMonthlyPrice;
                        m_SubscriptionPlan.setDiscountPrice(getInstance().formatWholePrice(pro5MonthlyPrice * 12 - pro5YearlyPrice, billingPeriod.getFormattedPrice(), currencySymbol));
                        m_SubscriptionPlan.setMonthPrice(price5Monthly);
                        specialpricelist.put(3, m_SubscriptionPlan);

                        break;
                    case "inv_plus_yearly":
                        if (hasNormalPlans) {
                            subscriptionPlanDao.setType(6);
                            subscriptionPlanDao.setYear(true);
                            SubscriptionPlanDao tempPlanDao = applyFreeTrial(skuDetails.getSubscriptionOfferDetails().get(0).b(), subscriptionPlanDao);
                            tempPlanDao.setMonthPrice(getInstance().formatMonthlyPrice(billingPeriod.getPriceAmountMicros(), billingPeriod.getFormattedPrice(), currencySymbol));
                            plusYearlyPrice = billingPeriod.getPriceAmountMicros();
                            tempPlanDao.setDiscountPrice(getInstance().formatPriceWithCurrency(plusMonthlyPrice * 12 - plusYearlyPrice, billingPeriod.getFormattedPrice(), currencySymbol));
                            yearlyPlans.add(tempPlanDao);
                        }
                        break;
                    case "inv_pro_5_mthly":
                        // Types 21 and 22 are added without any flag check, so they appear in
                        // every build that has products.
                        price5Monthly = subscriptionPlanDao.getPrice();
                        subscriptionPlanDao.setType(21);
                        subscriptionPlanDao.setYear(false);
                        pro5MonthlyPrice = billingPeriod.getPriceAmountMicros();
                        monthPlans.add(applyFreeTrial(skuDetails.getSubscriptionOfferDetails().get(0).b(), subscriptionPlanDao));
                        break;
                    case "inv_pro_5_yrly":
                        subscriptionPlanDao.setYear(true);
                        subscriptionPlanDao.setType(22);

                        SubscriptionPlanDao tempPlanDao = applyFreeTrial(skuDetails.getSubscriptionOfferDetails().get(0).b(), subscriptionPlanDao);
                        tempPlanDao.setMonthPrice(getInstance().formatMonthlyPrice(billingPeriod.getPriceAmountMicros(), billingPeriod.getFormattedPrice(), currencySymbol));
                        // Overwriting pro5YearlyPrice here replaces any value rescaled by entry 3,
                        // when this product comes after "show_original_price".
                        pro5YearlyPrice = billingPeriod.getPriceAmountMicros();
                        tempPlanDao.setDiscountPrice(getInstance().formatPriceWithCurrency(pro5MonthlyPrice * 12 - pro5YearlyPrice, billingPeriod.getFormattedPrice(), currencySymbol));
                        yearlyPlans.add(tempPlanDao);
                        break;
                    case "inv_pro_monthly_a":
                        if (hasVariantA) {
                            subscriptionPlanDao.setType(9);
                            SubscriptionPlanDao tempPlanDao2 = applyFreeTrial(skuDetails.getSubscriptionOfferDetails().get(0).b(), subscriptionPlanDao);
                            proMonthlyPrice = billingPeriod.getPriceAmountMicros();
                            monthPlans.add(tempPlanDao2);
                        }
                        break;
                    case "inv_pro_yearly_a":
                        if (hasVariantA) {
                            subscriptionPlanDao.setType(10);
                            subscriptionPlanDao.setYear(true);
                            SubscriptionPlanDao tempPlanDao2 = applyFreeTrial(skuDetails.getSubscriptionOfferDetails().get(0).b(), subscriptionPlanDao);
                            tempPlanDao2.setMonthPrice(getInstance().formatMonthlyPrice(billingPeriod.getPriceAmountMicros(), billingPeriod.getFormattedPrice(), currencySymbol));
                            proYearlyPrice = billingPeriod.getPriceAmountMicros();
                            tempPlanDao2.setDiscountPrice(getInstance().formatPriceWithCurrency(proMonthlyPrice * 12 - proYearlyPrice, billingPeriod.getFormattedPrice(), currencySymbol));
                            yearlyPlans.add(tempPlanDao2);
                        }
                        break;
                    case "inv_plus_monthly_a":
                        if (hasVariantA) {
                            subscriptionPlanDao.setType(11);
                            SubscriptionPlanDao tempPlanDao2 = applyFreeTrial(skuDetails.getSubscriptionOfferDetails().get(0).b(), subscriptionPlanDao);
                            monthPlans.add(tempPlanDao2);
                            plusMonthlyPrice = billingPeriod.getPriceAmountMicros();
                        }
                        break;
                    case "inv_plus_yearly_a":
                        if (hasVariantA) {
                            subscriptionPlanDao.setType(12);
                            subscriptionPlanDao.setYear(true);
                            SubscriptionPlanDao tempPlanDao2 = applyFreeTrial(skuDetails.getSubscriptionOfferDetails().get(0).b(), subscriptionPlanDao);
                            tempPlanDao2.setMonthPrice(getInstance().formatMonthlyPrice(billingPeriod.getPriceAmountMicros(), billingPeriod.getFormattedPrice(), currencySymbol));
                            plusYearlyPrice = billingPeriod.getPriceAmountMicros();
                            tempPlanDao2.setDiscountPrice(getInstance().formatPriceWithCurrency(plusMonthlyPrice * 12 - plusYearlyPrice, billingPeriod.getFormattedPrice(), currencySymbol));
                            yearlyPlans.add(tempPlanDao2);
                        }
                        break;
                    case "inv_pro_monthly_b":
                        // priceA is recorded before the visibility check, so entry 3 gets this
                        // price even when the _b plan is hidden.
                        priceA = subscriptionPlanDao.getPrice();
                        // Listed only when none of the sub, variant-A or normal families is
                        // active. The plus _b cases test hasOldPlans instead of hasSubPlans, so
                        // with currentPlanType 1 the plus _b plans show while the pro _b plans do
                        // not.
                        if (!hasSubPlans && !hasVariantA && !hasNormalPlans) {
                            priceProMonthly = subscriptionPlanDao.getPrice();
                            subscriptionPlanDao.setType(13);
                            monthPlans.add(applyFreeTrial(skuDetails.getSubscriptionOfferDetails().get(0).b(), subscriptionPlanDao));
                            proMonthlyPrice = billingPeriod.getPriceAmountMicros();
                        }
                        break;
                    case "inv_pro_yearly_b":
                        if (!hasSubPlans && !hasVariantA && !hasNormalPlans) {
                            subscriptionPlanDao.setType(14);
                            subscriptionPlanDao.setYear(true);
                            SubscriptionPlanDao tempPlanDao2 = applyFreeTrial(skuDetails.getSubscriptionOfferDetails().get(0).b(), subscriptionPlanDao);
                            tempPlanDao2.setMonthPrice(getInstance().formatMonthlyPrice(billingPeriod.getPriceAmountMicros(), billingPeriod.getFormattedPrice(), currencySymbol));
                            proYearlyPrice = billingPeriod.getPriceAmountMicros();
                            tempPlanDao2.setDiscountPrice(getInstance().formatPriceWithCurrency(proMonthlyPrice * 12 - proYearlyPrice, billingPeriod.getFormattedPrice(), currencySymbol));
                            yearlyPlans.add(tempPlanDao2);
                        }
                        break;
                    case "inv_plus_monthly_b":
                        if (!hasOldPlans && !hasVariantA && !hasNormalPlans) {
                            pricePlusMonthly = subscriptionPlanDao.getPrice();
                            subscriptionPlanDao.setType(15);
                            monthPlans.add(applyFreeTrial(skuDetails.getSubscriptionOfferDetails().get(0).b(), subscriptionPlanDao));
                            plusMonthlyPrice = billingPeriod.getPriceAmountMicros();
                        }
                        break;
                    case "inv_plus_yearly_b":
                        if (!hasOldPlans && !hasVariantA && !hasNormalPlans) {
                            subscriptionPlanDao.setType(16);
                            subscriptionPlanDao.setYear(true);
                            SubscriptionPlanDao tempPlanDao2 = applyFreeTrial(skuDetails.getSubscriptionOfferDetails().get(0).b(), subscriptionPlanDao);
                            tempPlanDao2.setMonthPrice(getInstance().formatMonthlyPrice(billingPeriod.getPriceAmountMicros(), billingPeriod.getFormattedPrice(), currencySymbol));
                            plusYearlyPrice = billingPeriod.getPriceAmountMicros();
                            tempPlanDao2.setDiscountPrice(getInstance().formatPriceWithCurrency(plusMonthlyPrice * 12 - plusYearlyPrice, billingPeriod.getFormattedPrice(), currencySymbol));
                            yearlyPlans.add(tempPlanDao2);
                        }
                        break;
                    case "inv_plus_old_monthly":
                        if (hasOldPlans) {
                            subscriptionPlanDao.setType(7);
                            SubscriptionPlanDao tempPlanDao2 = applyFreeTrial(skuDetails.getSubscriptionOfferDetails().get(0).b(), subscriptionPlanDao);
                            monthPlans.add(tempPlanDao2);
                            plusMonthlyPrice = billingPeriod.getPriceAmountMicros();
                        }
                        break;
                    case "inv_plus_old_yearly":
                        if (hasOldPlans) {
                            subscriptionPlanDao.setType(8);
                            subscriptionPlanDao.setYear(true);
                            SubscriptionPlanDao tempPlanDao2 = applyFreeTrial(skuDetails.getSubscriptionOfferDetails().get(0).b(), subscriptionPlanDao);
                            tempPlanDao2.setMonthPrice(getInstance().formatMonthlyPrice(billingPeriod.getPriceAmountMicros(), billingPeriod.getFormattedPrice(), currencySymbol));
                            plusYearlyPrice = billingPeriod.getPriceAmountMicros();
                            tempPlanDao2.setDiscountPrice(getInstance().formatPriceWithCurrency(plusMonthlyPrice * 12 - plusYearlyPrice, billingPeriod.getFormattedPrice(), currencySymbol));
                            yearlyPlans.add(tempPlanDao2);
                        }
                        break;
                }
            }
            // Ascending by type, e.g. month plans 13, 15, 21 after the title entry;
            // Collections.sort is stable, so equal types keep their list order.
            sortPlansByType(monthPlans);
            sortPlansByType(yearlyPlans);
            if (handler != null) {
                handler.sendEmptyMessage(100);
            }

        } else {
            // An empty product list sends 201 and leaves both lists empty, without even the title
            // entry.
            if (handler != null) {
                handler.sendEmptyMessage(201);
            }
        }
    }

    /**
     * Handles a purchase-history response. Only the first record is examined; a known product is
     * synced with type 5001 on the calling thread, through syncPurchasedTransaction for a
     * signed-in Parse user and syncSkippedTransaction otherwise. A null or empty list, a null
     * first record or an unknown product sends 5003, and a non-OK code sends 5002 with arg2 3.
     */
    public void onPurchaseHistoryResult(MyApplication application, Handler handler, BillingResult billingResult, List<PurchaseHistoryRecord> list) {
        int resultCode = billingResult.getResponseCode();
        AppLog.logDebug("onPurchasesUpdatedresultCode:" + resultCode);
        switch (resultCode) {
            case 0:
                // Any of these empty cases sends 5003 without touching preferences or the
                // database.
                if (list == null || list.isEmpty() || list.size() <= 0 || list.get(0) == null) {
                    AppLog.logInfo("defaultdefaultdefault11111111122222666");
                    if (handler != null) {
                        handler.sendEmptyMessage(5003);
                    }
                } else {
                    PurchaseHistoryRecord purchaseHistoryRecord = list.get(0);
                    String sku;
                    // Same choice as onPurchasesUpdated: first entry of c() when it holds more
                    // than one, else the first entry of g().
                    if (purchaseHistoryRecord.c().size() > 1) {
                        sku = purchaseHistoryRecord.c().get(0);
                    } else {
                        sku = purchaseHistoryRecord.g().get(0);
                    }
                    AppLog.logDebug("queryPurchaseHistory_sku:" + sku);
                    switch (sku) {
                        case "inv_plus_old_yearly":
                        case "inv_sub_yearly":
                        case "inv_pro_monthly":
                        case "inv_plus_yearly":
                        case "inv_plus_monthly_a":
                        case "inv_plus_monthly_b":
                        case "inv_sub_monthly":
                        case "inv_pro_5_yrly":
                        case "inv_pro_monthly_a":
                        case "inv_pro_monthly_b":
                        case "inv_pro_yearly_a":
                        case "inv_pro_yearly_b":
                        case "inv_plus_monthly":
                        case "inv_pro_5_mthly":
                        case "inv_plus_old_monthly":
                        case "inv_plus_yearly_a":
                        case "inv_plus_yearly_b":
                        case "inv_pro_yearly":
                        case "inv_pro_5":
                            if (ParseUser.getCurrentUser() != null) {
                                // Unlike the purchase path there is no 10-second wait; the sync
                                // runs at once with the record's e() string as the order ID.
                                syncPurchasedTransaction(purchaseHistoryRecord.e(), 5001, application, handler);
                            } else {
                                syncSkippedTransaction(purchaseHistoryRecord.e(), 5001, application, handler);
                            }
                            break;
                        default:
                            if (handler != null) {
                                handler.sendEmptyMessage(5003);
                            }
                            break;
                    }
                }
                break;
            // Handle any other error codes.


            default:
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 5002;
                    message.arg1 = billingResult.getResponseCode();
                    message.arg2 = 3;
                    handler.sendMessage(message);
                }
                break;
        }
    }

    /**
     * Syncs one order with a signed-in user's server history. It downloads the history row for
     * orderId, builds a new TransactionsDao from it, writes the expiry preferences, inserts or
     * updates the local row, uploads it through SyncManager while still active and reports to the
     * Handler. A current ParseUser is required, since its username is read without a null check.
     */
    public void syncPurchasedTransaction(String orderId, int type, MyApplication application, Handler handler) {
        prefs = application.getAppPreferences();
        Message msg = null;
        if (handler != null) {
            msg = handler.obtainMessage();
        }
        transactions.clear();
        transactions.addAll(application.getDatabaseAccess().getTransactions());

        ParseSync parseSync = new ParseSync();
        TransactionsHistoryAndroidDao transactionsHistoryAndroidDao = parseSync.downloadTransactionHistory(application.getDatabaseAccess(), application, orderId);

        // No row, or an empty or missing purchase token, counts as not found: type 5001 gets obj
        // true, and any other type gets arg1 2 with obj orderId.
        if (transactionsHistoryAndroidDao == null || transactionsHistoryAndroidDao.getPurchaseToken() == null || "".equals(transactionsHistoryAndroidDao.getPurchaseToken())) {
            AppLog.logDebug("asdsadas1111111:" + type);
            if (msg != null) {
                if (type == 5001) {
                    msg.obj = true;
                } else {
                    msg.arg1 = 2;
                    msg.obj = orderId;
                }
                msg.what = type;
                handler.sendMessage(msg);
            }
        } else {
            AppLog.logDebug("transactionsHistoryAndroidDao:" + transactionsHistoryAndroidDao.toString());
            boolean isExpire = false;

            // A new object is built rather than editing the stored one; identifying fields are
            // copied from the first local row further down.
            TransactionsDao transactions0 = new TransactionsDao();
            transactions0.setStartDate(DateFormatter.getInstance().formatTimestamp(transactionsHistoryAndroidDao.getStartTimeMillis()));
            transactions0.setAccessDate(DateFormatter.getInstance().formatTimestamp(new Date().getTime()));
            transactions0.setUsername(ParseUser.getCurrentUser().getUsername());

            transactions0.setUpdataTag(1);
            AppLog.logDebug("getSubscriptionId:" + transactionsHistoryAndroidDao.getSubscriptionId());
            // Maps the subscription ID to {loyalty days, plan type}, e.g. "inv_pro_yearly" → {365,
            // 4}; an unknown ID gives {31, 0}.
            int[] sp = getSkuDaysAndType(transactionsHistoryAndroidDao.getSubscriptionId());
            int loyaltyDays = sp[0];
            int type2 = sp[1];
            long sys = System.currentTimeMillis();
            long expiredtime = transactionsHistoryAndroidDao.getExpiryTimeMillis();

            if (prefsEditor == null) {
                prefsEditor = prefs.edit();
            }

            transactions0.setLoyaltyDays(loyaltyDays);
            transactions0.setBalanceRemain(type2);

            transactions0.setExpireDate(DateFormatter.getInstance().formatTimestamp(expiredtime));
            transactions0.setCurrentTransactionID(transactionsHistoryAndroidDao.getOrderId());
            transactions0.setPurchaseToken(transactionsHistoryAndroidDao.getPurchaseToken());
            transactions0.setPlatform("android");
            // A zero expiry skips every preference write, so "isexpire" keeps its earlier value
            // and isExpire stays false.
            if (expiredtime != 0) {
                if (sys >= expiredtime) {
                    isExpire = false;
                    prefsEditor.putBoolean("isexpire", isExpire);
                } else {
                    isExpire = true;
                    prefsEditor.putBoolean("isexpire", isExpire);
                }
                if (isExpire && expiredtime != 0) {
                    prefsEditor.putLong("expiredate", expiredtime);
                    prefsEditor.putInt("BalanceRemainType", type2);
                    prefsEditor.putInt("LoyaltyDays", loyaltyDays);
                }
                prefsEditor.commit();
            }

            // No local transaction yet: a row with paused 0, loyalty level 2, creation time now
            // and a fresh UUID is inserted and made current, whatever the expiry.
            if (transactions.size() == 0) {
                transactions0.setIsPaused(0);
                transactions0.setLoyaltyLevel(2);
                transactions0.setCreateDate(DateFormatter.getInstance().formatTimestamp(new Date().getTime()));

                transactions0.setTransactionsUUID(application.generateUuid());

                application.getDatabaseAccess().insertTransaction(transactions0);
                application.setTransactionsDao(transactions0);

            } else {
                // With existing rows only element 0 is used: its paused flag, loyalty level,
                // objectId, creation date and UUID carry over to the new object, which is written
                // only while still active.
                transactions0.setIsPaused(transactions.get(0).getIsPaused());
                transactions0.setLoyaltyLevel(transactions.get(0).getLoyaltyLevel());
                transactions0.setObjectId(transactions.get(0).getObjectId());
                transactions0.setCreateDate(transactions.get(0).getCreateDate());

                transactions0.setTransactionsUUID(transactions.get(0).getTransactionsUUID());

                if (isExpire && expiredtime != 0) {
                    application.getDatabaseAccess().updateTransaction(transactions0);
                    application.setTransactionsDao(transactions0);
                }
            }

            // An expired or zero-expiry record is never uploaded, even when it was just inserted
            // locally.
            if (isExpire && expiredtime != 0) {
                SyncManager.uploadTransactions(application, transactions0);
            }

            if (type == 5000) {
                activateCompanies(application, type2);
            }

            // Type 5001 reports obj false when the subscription is active and true otherwise; type
            // 5000 reports arg1 1, arg2 the plan type and obj orderId whatever the expiry; other
            // types carry only what.
            if (msg != null) {
                if (type == 5001) {
                    if (isExpire && expiredtime != 0) {
                        msg.obj = false;
                    } else {
                        msg.obj = true;
                    }
                } else if (type == 5000) {
                    msg.arg1 = 1;
                    msg.arg2 = type2;

                    msg.obj = orderId;
                }
                msg.what = type;
                handler.sendMessage(msg);
            }
            AppLog.logDebug("asdsadas:" + type);

        }
    }

    /**
     * Same flow as syncPurchasedTransaction for the case with no signed-in Parse user. The
     * username comes from the "currentUserName" preference for a new row or from the first local
     * row otherwise, and nothing is uploaded through SyncManager. The message is sent once at the
     * end, for both the found and not-found outcomes.
     */
    public void syncSkippedTransaction(String orderId, int type, MyApplication application,
                                       Handler handler) {
        prefs = application.getAppPreferences();
        Message msg = null;
        if (handler != null) {
            msg = handler.obtainMessage();
        } else {
            AppLog.logDebug("asdsadas111111133333:" + type);
        }
        AppLog.logDebug("setTransaction_Android_Skip");
        transactions.clear();
        transactions.addAll(application.getDatabaseAccess().getTransactions());
        ParseSync parseSync = new ParseSync();
        TransactionsHistoryAndroidDao transactionsHistoryAndroidDao = parseSync.downloadTransactionHistory(application.getDatabaseAccess(), application, orderId);

        if (transactionsHistoryAndroidDao == null || transactionsHistoryAndroidDao.getPurchaseToken() == null || "".equals(transactionsHistoryAndroidDao.getPurchaseToken())) {

            AppLog.logDebug("asdsadas1111111:" + type);
            if (msg != null) {
                // Not found: 5001 gets obj true, 5000 gets arg1 2 with obj orderId, and any other
                // type carries only what.
                if (type == 5001) {
                    msg.obj = true;
                } else if (type == 5000) {
                    msg.arg1 = 2;
                    msg.obj = orderId;
                }
            } else {
                AppLog.logDebug("asdsadas111111122222:" + type);
            }
        } else {
            boolean isExpire = false;

            TransactionsDao transactions0 = new TransactionsDao();
            transactions0.setStartDate(DateFormatter.getInstance().formatTimestamp(transactionsHistoryAndroidDao.getStartTimeMillis()));
            transactions0.setAccessDate(DateFormatter.getInstance().formatTimestamp(new Date().getTime()));

            transactions0.setUpdataTag(1);
            AppLog.logDebug("getSubscriptionId:" + transactionsHistoryAndroidDao.getSubscriptionId());
            int[] sp = getSkuDaysAndType(transactionsHistoryAndroidDao.getSubscriptionId());
            int loyaltyDays = sp[0];
            int type2 = sp[1];
            long sys = System.currentTimeMillis();

            long expiredtime = transactionsHistoryAndroidDao.getExpiryTimeMillis();
            AppLog.logDebug("getExpiryTimeMillis:" + expiredtime);
            // Taken from the application's preferences only if no editor exists yet; an editor
            // created by an earlier call is reused.
            if (prefsEditor == null) {
                prefsEditor = application.getAppPreferences().edit();
            }
            AppLog.logDebug("getExpiryTimeMillis:" + expiredtime);
            AppLog.logDebug("Remain:" + type2);

            transactions0.setLoyaltyDays(loyaltyDays);
            transactions0.setBalanceRemain(type2);
            transactions0.setExpireDate(DateFormatter.getInstance().formatTimestamp(expiredtime));
            transactions0.setCurrentTransactionID(transactionsHistoryAndroidDao.getOrderId());
            transactions0.setPurchaseToken(transactionsHistoryAndroidDao.getPurchaseToken());
            transactions0.setPlatform("android");
            AppLog.logDebug("expiredtime:" + expiredtime);
            if (expiredtime != 0) {
                if (sys >= expiredtime) {
                    isExpire = false;
                    prefsEditor.putBoolean("isexpire", isExpire);
                } else {
                    isExpire = true;
                    prefsEditor.putBoolean("isexpire", isExpire);
                }
                AppLog.logDebug("sys:" + sys + ",isExpire:" + isExpire);
                if (isExpire && expiredtime != 0) {
                    prefsEditor.putLong("expiredate", expiredtime);
                    prefsEditor.putInt("BalanceRemainType", type2);
                    prefsEditor.putInt("LoyaltyDays", loyaltyDays);
                }
                prefsEditor.commit();
            }

            if (transactions.size() == 0) {
                transactions0.setIsPaused(0);
                transactions0.setLoyaltyLevel(2);

                transactions0.setCreateDate(DateFormatter.getInstance().formatTimestamp(new Date().getTime()));

                transactions0.setTransactionsUUID(application.generateUuid());

                // An empty string is stored when no username is saved in preferences.
                transactions0.setUsername(application.getAppPreferences().getString("currentUserName", ""));

                application.getDatabaseAccess().insertTransaction(transactions0);
                application.setTransactionsDao(transactions0);

            } else {
                transactions0.setIsPaused(transactions.get(0).getIsPaused());
                transactions0.setLoyaltyLevel(transactions.get(0).getLoyaltyLevel());
                transactions0.setObjectId(transactions.get(0).getObjectId());

                transactions0.setCreateDate(transactions.get(0).getCreateDate());

                transactions0.setTransactionsUUID(transactions.get(0).getTransactionsUUID());

                transactions0.setUsername(transactions.get(0).getUsername());
                transactions0.setUpdataTag(1);

                if (isExpire && expiredtime != 0) {
                    application.getDatabaseAccess().updateTransaction(transactions0);
                    application.setTransactionsDao(transactions0);
                }
            }
            if (type == 5000) {
                activateCompanies(application, type2);
            }

            if (msg != null) {
                if (type == 5001) {
                    if (isExpire && expiredtime != 0) {
                        msg.obj = false;
                    } else {
                        msg.obj = true;
                    }
                } else if (type == 5000) {
                    msg.arg1 = 1;
                    msg.arg2 = type2;

                    msg.obj = orderId;
                }
            }
            AppLog.logDebug("asdsadas:" + type);
        }
        // The single send point for both outcomes; setting what here makes every branch report the
        // type passed in.
        if (msg != null) {
            msg.what = type;
            handler.sendMessage(msg);
        }
    }

    /**
     * Per-month share of a yearly micro price: price / 10000 / 100 / 12, e.g. 99,990,000 → 9999 →
     * 99.99 → 8.3325 before AppUtils.formatAmount. Symbol placement follows the same
     * last-character rule as formatPriceWithCurrency; an empty currency returns an empty string.
     */
    public String formatMonthlyPrice(long price, String currency, String currencySymbol) {
        if (!currency.isEmpty()) {

            double displayPrice = (double) (price / 10000) / 100 / 12;
            char lastChar = currency.charAt(currency.length() - 1);
            if (Character.isDigit(lastChar)) {
                return currencySymbol + AppUtils.formatAmount(displayPrice);
            } else {
                return AppUtils.formatAmount(displayPrice) + currencySymbol;
            }
        }

        return "";
    }

    /**
     * Starts the purchase screen for productDetails. A non-empty oldSkuStr makes it a replacement
     * of that subscription, passing the current purchaseToken and the proration mode; otherwise
     * the token and old ID are passed as null. A null application does nothing.
     */
    public void launchBillingFlow(MyApplication application, Activity activity, ProductDetails productDetails, String oldSkuStr,
                                  String purchaseToken, String payfrom, int replaceSkusProrationMode) {
        if (application != null) {
            if (oldSkuStr != null && !"".equals(oldSkuStr)) {
                application.initBillingClient().launchSubscriptionPurchase(activity, (k_2) productDetails,
                        purchaseToken, oldSkuStr, payfrom, replaceSkusProrationMode, 0);
            } else {
                AppLog.logDebug("upgrade_pay_text1111:");
                application.initBillingClient().launchSubscriptionPurchase(activity, (k_2) productDetails, null, null, payfrom, replaceSkusProrationMode, 0);
            }
        }
    }

    /**
     * Returns false, opening the subscription screen when isShowDialog is set, only when the
     * expiry is non-zero, requiredPlanLevel is not 1 and the transaction is not an unexpired type
     * 21 or 22 plan. Example: an unexpired type 3 plan with requiredPlanLevel 2 is refused, while
     * a zero expiry always passes. The exact moment of expiry still counts as valid.
     */
    public boolean canAccessPlan(MyApplication application, Activity activity, boolean isShowDialog, String channel, String bodyText, int requiredPlanLevel, TransactionsDao transaction) {
        boolean isSubscriptionValid = true;
        long expireTime = DateFormatter.getInstance().parseDateTimeMillis(transaction.getExpireDate());
        if (expireTime != 0 && requiredPlanLevel != 1) {
            isSubscriptionValid = System.currentTimeMillis() <= expireTime;
            // isProPlanExpired is true only for a valid type 21 or 22 plan, so within this block
            // every other case is refused.
            if (!isProPlanExpired(isSubscriptionValid, transaction.getBalanceRemain())) {
                if (isShowDialog) {
                    openSubscriptionScreen(application, activity, channel);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the dialog and returns true when the transaction has a positive expiry and platform
     * "ios", using InvoiceHelper's transaction when none is passed. It still returns true when the
     * activity is finishing and the dialog is not shown.
     */
    public boolean showIosSubscriptionDialog(MyApplication application, Activity activity, TransactionsDao transactions, String payfrom) {
        if (transactions == null) {
            transactions = InvoiceHelper.getInstance().getOrCreateTransactions(application);
        }
        long expiring = DateFormatter.getInstance().parseDateTimeMillis(transactions.getExpireDate());
        if (expiring > 0 && transactions.getPlatform() != null && "ios".equals(transactions.getPlatform())) {
            IosSubscriptionDialog mDialogIOS = new IosSubscriptionDialog(activity, R.style.Dialog, application, 1, payfrom);
            if (!activity.isFinishing()) {
                mDialogIOS.show();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Non-cancelable, so back presses and outside touches do nothing; the OK button calls
     * cancel(), which is what fires the caller's OnCancelListener. Nothing is shown while the
     * activity is finishing.
     */
    public void showGooglePlayVersionDialog(Activity activity, DialogInterface.OnCancelListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(R.string.warning);
        alertDialogBuilder.setMessage(R.string.google_play_version_text);
        alertDialogBuilder.setNegativeButton(R.string.textview_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.setOnCancelListener(listener);
        alertDialogBuilder.setCancelable(false);
        if (!activity.isFinishing()) {
            alertDialogBuilder.show();
        }
    }

    /**
     * Non-cancelable dialog whose OK and feedback buttons run the two listeners; back presses
     * cannot dismiss it.
     */
    public void showLoadingDialog(Activity activity, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(R.string.warning);
        alertDialogBuilder.setMessage(R.string.loading_subscription_plans);
        alertDialogBuilder.setNegativeButton(R.string.textview_button_ok, listener1);
        alertDialogBuilder.setPositiveButton(R.string.sendfeedback, listener2);
        alertDialogBuilder.setCancelable(false);
        if (!activity.isFinishing()) {
            alertDialogBuilder.show();
        }
    }

    /**
     * Opens a plan screen through the base activity's LogIn_SignUpLauncher, so the result returns
     * to that launcher. A stored transactionsType of 2 (default 3) with no stored expiry or plan
     * type goes to SubscriptionAdsActivity; everything else goes to SubscriptionAllPlanActivity.
     * Both receive the channel as "payfrom", and without a network only a toast appears.
     */
    public void openSubscriptionScreen(MyApplication application, Activity activity, String channel) {
        if (AppUtils.isNetworkAvailable(activity)) {
            int transactionsType = application.getAppPreferences().getInt("transactionsType", 3);
            int BalanceRemainType2 = application.getAppPreferences().getInt("BalanceRemainType", 0);
            long expiredDate = application.getAppPreferences().getLong("expiredate", 0);
            // Example: transactionsType 2 with expiredate 0 opens the ads screen; transactionsType
            // 2 with an expiry and BalanceRemainType 4 opens the all-plans screen.
            if (transactionsType == 2 && (expiredDate == 0 || BalanceRemainType2 == 0)) {
                Intent intent = new Intent(activity, SubscriptionAdsActivity.class);
                intent.putExtra("payfrom", channel);
                application.getBaseActivity().LogIn_SignUpLauncher.launch(intent);
            } else {
                Intent intent = new Intent(activity, SubscriptionAllPlanActivity.class);
                intent.putExtra("payfrom", channel);
                application.getBaseActivity().LogIn_SignUpLauncher.launch(intent);
            }
        } else {
            Toast.makeText(activity, activity.getResources().getText(R.string.notinternet), Toast.LENGTH_SHORT).show();
        }
        AppLog.logDebug("isIabServiceAvailable66666");
    }

    /**
     * Non-cancelable confirmation whose listener runs on OK; nothing shows if the activity is
     * finishing.
     */
    public void showRestoreSuccessDialog(Activity activity, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(R.string.restore_successful_text);
        alertDialogBuilder.setNegativeButton(R.string.textview_button_ok, listener);
        alertDialogBuilder.setCancelable(false);
        if (!activity.isFinishing()) {
            alertDialogBuilder.show();
        }
    }

    /**
     * The analytics event is recorded before the dialog is built, so it is logged even when the
     * activity is finishing and the dialog never appears.
     */
    public void showPlanDialog(MyApplication application, Activity activity, int requiredPlanLevel, String payfrom, String log) {
        AnalyticsTracker.getInstance().trackStatus(application.getApplicationContext(), payfrom, log);
        Dialog dialogPlan = new ExpiredSubscriptionDialog(activity, R.style.Dialog, application, requiredPlanLevel, payfrom);
        dialogPlan.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        if (!activity.isFinishing()) {
            dialogPlan.show();
        }
    }

    /**
     * Asks the billing client for purchase history and routes the answer through
     * onPurchaseHistoryResult, so results arrive on the Handler as type 5001 messages or error
     * codes. A null application does nothing.
     */
    public void restorePurchases(final MyApplication application, Activity activity, Handler handler) {
        if (application != null) {
            AppLog.logDebug("Skip_Restore:");
            PurchaseHistoryResponseListener listener = new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                    onPurchaseHistoryResult(application, handler, billingResult, list);
                }
            };
            application.initBillingClient().restorePurchases(activity, listener);
        }
    }

    /**
     * Non-cancelable success dialog with one OK button that runs the listener.
     */
    public void showUpgradeSuccessDialog(Activity activity, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(R.string.upgraded_text);
        alertDialogBuilder.setMessage(R.string.subscription_successful_text);
        alertDialogBuilder.setNegativeButton(R.string.textview_button_ok, listener);
        alertDialogBuilder.setCancelable(false);
        if (!activity.isFinishing()) {
            alertDialogBuilder.show();
        }
    }

    /**
     * Decides access to a feature. With a stored expiry, an unexpired type 21 or 22 plan passes,
     * an expired plan shows the plan dialog at level 0 and fails, and any other unexpired plan
     * fails unless requiredPlanLevel is 1. Without an expiry only functionType 1 with fewer than
     * two invoices passes. Failing paths open the subscription screen when isShowDialog is set and
     * a network exists; offline they only show a toast.
     */
    public boolean checkSubscriptionAccess(MyApplication application, Activity activity, boolean isShowDialog, String channel, String bodyText, int requiredPlanLevel, TransactionsDao transaction, int invoiceCount, int functionType) {
        long expireTime = DateFormatter.getInstance().parseDateTimeMillis(transaction.getExpireDate());
        if (expireTime != 0) {
            // Expired only strictly after the expiry, matching the <= that canAccessPlan uses for
            // the valid side.
            boolean isSubscriptionExpired = System.currentTimeMillis() > expireTime;
            if (isProPlanExpired(!isSubscriptionExpired, transaction.getBalanceRemain())) {
                return true;
            } else if (isSubscriptionExpired) {
                if (isShowDialog) {
                    showPlanDialog(application, activity, 0, channel, bodyText);
                }
                return false;
            } else if (requiredPlanLevel != 1) {
                if (isShowDialog) {
                    if (AppUtils.isNetworkAvailable(activity)) {
                        if (isShowDialog) {
                            // Stores "isexpire" as true, since this branch runs only while the
                            // subscription is unexpired, before opening the screen.
                            application.getAppPreferences().edit().putBoolean("isexpire", !isSubscriptionExpired).commit();
                            openSubscriptionScreen(application, activity, channel);
                        }
                    } else {
                        Toast.makeText(activity, activity.getResources().getText(R.string.notinternet), Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        } else {
            // Free allowance: functionType 1 with invoiceCount 0 or 1 passes; invoiceCount 2 or
            // more, or any other functionType, fails.
            boolean amount = functionType == 1 && invoiceCount < 2;
            if (!amount) {
                if (isShowDialog) {
                    if (AppUtils.isNetworkAvailable(activity)) {
                        if (isShowDialog) {
                            // With no expiry on record "isexpire" is forced to false before the
                            // screen opens.
                            application.getAppPreferences().edit().putBoolean("isexpire", false).commit();
                            openSubscriptionScreen(application, activity, channel);
                        }
                    } else {
                        Toast.makeText(activity, activity.getResources().getText(R.string.notinternet), Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps every character that is not a digit, '.' or ',': "$9.99" gives "$", "9,99 €" gives "
     * €" including the space, and "1.234,56" gives an empty string. A null input throws.
     */
    public String extractCurrencySymbol(String currencyAmount) {
        char[] chars = currencyAmount.toCharArray();
        String currencySymbol = "";
        for (char currency : chars) {
            if (!Character.isDigit(currency) && !".".equals(currency + "") && !",".equals(currency + "")) {
                if (".".equals(currency + "")) {
                } else if (",".equals(currency + "")) {
                }
                currencySymbol = currencySymbol + currency;
            }
        }
        return currencySymbol;
    }

    /**
     * Sorts the list in place, ascending by type, and returns the same list; the comparator
     * reduces the type difference to -1, 0 or 1.
     */
    private ArrayList<SubscriptionPlanDao> sortPlansByType(ArrayList<SubscriptionPlanDao> plans) {
        Collections.sort(plans, new Comparator<SubscriptionPlanDao>() {
            @Override
            public int compare(SubscriptionPlanDao plan1, SubscriptionPlanDao plan2) {
                int type1 = plan1.getType();
                int type2 = plan2.getType();
                int diff = type1 - type2;
                if (diff < 0) {
                    return -1;
                } else if (diff == 0) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return plans;
    }

    /**
     * Types 5 to 8, 11, 12, 15 and 16 map to 2, types 21 and 22 to 5, and every other value,
     * including 0 and unknown types, to 1.
     */
    public int getPlanCategory(int type) {
        int category = 1;
        if (type == 5 ||
                type == 6 ||
                type == 7 ||
                type == 8 ||
                type == 11 ||
                type == 12 ||
                type == 15 ||
                type == 16) {
            category = 2;
        }else if (type == 21 || type == 22) {
            category = 5;
        }
        return category;
    }

    /**
     * True only for a valid subscription of type 21 or 22: (true, 22) → true, (true, 4) → false,
     * (false, 21) → false.
     */
    public boolean isProPlanExpired(boolean isSubscriptionValid, int balanceRemainType) {
        boolean isAllowedTypes = balanceRemainType == 21 || balanceRemainType == 22;
        return isSubscriptionValid && isAllowedTypes;
    }


    /**
     * Makes the same billing call as restorePurchases; the response likewise goes through
     * onPurchaseHistoryResult.
     */
    public void queryPurchaseHistory(final MyApplication application, Activity activity, Handler handler) {
        if (application != null) {
            PurchaseHistoryResponseListener listener = new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                    onPurchaseHistoryResult(application, handler, billingResult, list);
                }
            };
            application.initBillingClient().restorePurchases(activity, listener);


        }
    }

    /**
     * Same call again; whether the user is a guest is decided later, inside
     * onPurchaseHistoryResult, by checking for a current ParseUser.
     */
    public void checkGuestUser(final MyApplication application, final Activity activity, Handler handler) {
        if (application != null) {
            PurchaseHistoryResponseListener listener = new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                    onPurchaseHistoryResult(application, handler, billingResult, list);
                }
            };
            application.initBillingClient().restorePurchases(activity, listener);

        }
    }

    /**
     * Inverse of getSkuDaysAndType: types 1 to 16, 21 and 22 map back to their product IDs, and
     * any other type, including 0, returns an empty string.
     */
    public String getSkuForType(int type) {
        String skus = "";
        switch (type) {
            case 1:
                skus = "inv_sub_monthly";
                break;
            case 2:
                skus = "inv_sub_yearly";
                break;
            case 3:
                skus = "inv_pro_monthly";
                break;
            case 4:
                skus = "inv_pro_yearly";
                break;
            case 21:
                skus = "inv_pro_5_mthly";
                break;
            case 22:
                skus = "inv_pro_5_yrly";
                break;
            case 9:
                skus = "inv_pro_monthly_a";
                break;
            case 10:
                skus = "inv_pro_yearly_a";
                break;
            case 11:
                skus = "inv_plus_monthly_a";
                break;
            case 12:
                skus = "inv_plus_yearly_a";
                break;
            case 13:
                skus = "inv_pro_monthly_b";
                break;
            case 14:
                skus = "inv_pro_yearly_b";
                break;
            case 15:
                skus = "inv_plus_monthly_b";
                break;
            case 16:
                skus = "inv_plus_yearly_b";
                break;

            case 7:
                skus = "inv_plus_old_monthly";
                break;
            case 8:
                skus = "inv_plus_old_yearly";
                break;
            case 5:
                skus = "inv_plus_monthly";
                break;

            case 6:
                skus = "inv_plus_yearly";
                break;
        }
        return skus;
    }

    /**
     * Returns {loyalty days, plan type}: monthly IDs give 31 days and yearly IDs 365, e.g.
     * "inv_plus_monthly_b" → {31, 15}. Any other ID returns {31, 0}, and a null ID throws
     * NullPointerException from the string switch.
     */
    public int[] getSkuDaysAndType(String productId) {
        int loyaltyDays = daysInMonth;
        int type = 0;
        switch (productId) {
            case "inv_sub_monthly":
                loyaltyDays = daysInMonth;
                type = 1;
                break;
            case "inv_sub_yearly":
                loyaltyDays = daysInYear;
                type = 2;
                break;
            case "inv_pro_monthly":
                loyaltyDays = daysInMonth;
                type = 3;
                break;
            case "inv_pro_yearly":
                loyaltyDays = daysInYear;
                type = 4;
                break;
            case "inv_pro_5_mthly":
                loyaltyDays = daysInMonth;
                type = 21;
                break;
            case "inv_pro_5_yrly":
                loyaltyDays = daysInYear;
                type = 22;
                break;
            case "inv_pro_monthly_a":
                loyaltyDays = daysInMonth;
                type = 9;
                break;
            case "inv_pro_yearly_a":
                loyaltyDays = daysInYear;
                type = 10;
                break;
            case "inv_plus_monthly_a":
                loyaltyDays = daysInMonth;
                type = 11;
                break;
            case "inv_plus_yearly_a":
                loyaltyDays = daysInYear;
                type = 12;
                break;
            case "inv_pro_monthly_b":
                loyaltyDays = daysInMonth;
                type = 13;
                break;
            case "inv_pro_yearly_b":
                loyaltyDays = daysInYear;
                type = 14;
                break;
            case "inv_plus_monthly_b":
                loyaltyDays = daysInMonth;
                type = 15;
                break;
            case "inv_plus_yearly_b":
                loyaltyDays = daysInYear;
                type = 16;
                break;

            case "inv_plus_old_monthly":
                loyaltyDays = daysInMonth;
                type = 7;
                break;

            case "inv_plus_old_yearly":
                loyaltyDays = daysInYear;
                type = 8;
                break;
            case "inv_plus_monthly":
                loyaltyDays = daysInMonth;
                type = 5;
                break;
            case "inv_plus_yearly":
                loyaltyDays = daysInYear;
                type = 6;
                break;
        }
        return new int[]{loyaltyDays, type};
    }
}
