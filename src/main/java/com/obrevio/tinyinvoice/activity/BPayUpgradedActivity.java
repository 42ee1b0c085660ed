/*
 * Runs a subscription upgrade screen where the user picks one of two tiers (planIndex 0 or 1) and
 * one of two periods (selectedPlanIndex 0 for twelve months, 1 for one month), then buys, upgrades
 * or restores through BillingAvailability. Each resume reloads the product list; the product
 * callback d stores prices and posts message 1, and the handler then redraws everything through
 * updatePlanPrices followed by one of the two selection stylers. Purchase and history callbacks
 * pick a path from the restoring and purchaseInProgress flags and start savePurchaseAfterDelay or
 * syncPurchaseRecord. Those worker threads write the local database and the "tinyinvoice"
 * preferences, then post a result back to the handler. handleMessage is the single place where
 * these results reach the UI: it shows toasts and dialogs and finishes the activity.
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
import app.net.BillingAvailability;
import app.net.SkuHelper;
import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.DialogUtils;
import app.util.ErrorActionListener;
import app.util.InvoiceHelper;
import app.util.ParseSync;
import app.util.SyncManager;

/**
 * One instance serves as the click listener, the handler callback and the listener for both
 * billing interfaces, so all events arrive on this object and share its fields.
 */
@Deprecated
public class BPayUpgradedActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, BillingAvailability.BillingListener, t_2 {
    /**
     * Taken from the application in onCreate and also used from the worker threads in
     * savePurchaseAfterDelay and syncPurchaseRecord.
     */
    private DatabaseAccess database;
    private BPayUpgradedActivity activity;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private MyApplication application;
    private Context context;
    /**
     * Built with this activity as its Callback while the activity is being constructed, so it is
     * bound to that thread's looper; messages posted by the worker threads are therefore handled
     * by handleMessage on the UI thread.
     */
    private Handler handler = new Handler(this);

    /**
     * 0 selects the twelve-month option and 1 the one-month option; the value is passed as the
     * type argument of updatePlanPrices, where 0 picks the yearly product.
     */
    private int selectedPlanIndex = 0;
    /**
     * 0 is the tier behind the pro button and 1 the tier behind pro_p; initView starts at 1 and
     * updatePlanPrices uses it to choose which set of prices and products to show.
     */
    private int planIndex = 0;
    /**
     * Read from the "payfrom" intent extra and may be null; it is only passed on to analytics,
     * purchase tracking and dialogs.
     */
    private String payFrom = "";
    /**
     * Local transaction rows whose element 0 is treated as the current subscription record; d
     * refills it with the signed-in user's rows and syncPurchaseRecord refills it from a worker
     * thread.
     */
    ArrayList<TransactionsDao> transactions = new ArrayList<>();
    ArrayList<String> productIds = new ArrayList<>();
    private String emptyPriceText="$- -";

    ProgressDialog progressDialog;
    /**
     * Fallback values shown until d overwrites them with each product's a() value;
     * updatePlanPrices shows these only in the special loyalty case.
     */
    private String proMonthlyPrice="$4.99";
    private String proYearlyPrice="$49.99";
    private String plusMonthlyPrice="$6.99";
    private String plusYearlyPrice="$69.99";

    /**
     * Fallback values overwritten in d with each product's b() value; these are the prices
     * normally placed in the one-month and twelve-month price views.
     */
    private String proMonthlyLocalPrice="$9.99";
    private String proYearlyLocalPrice="$99.99";
    private String plusMonthlyLocalPrice="$13.99";
    private String plusYearlyLocalPrice="$139.99";

    /**
     * Guards queryData so only one product load runs at a time; message 1, message 2 and
     * onBillingReady clear it.
     */
    private boolean queryingPurchases = false;
    /**
     * Keeps queryData from opening a second progress dialog while one from an earlier query is
     * already up.
     */
    private boolean progressShown = false;
    /**
     * Together with purchaseInProgress it chooses the branch in onPurchasesUpdated: restoring
     * without a purchase syncs history, a purchase without restoring confirms the new purchase,
     * and any other mix just hides the progress dialog.
     */
    private boolean restoring = false;

    /**
     * The subscription that launchUpgrade should replace; it is set from purchase callbacks and
     * from BalanceRemainType in updatePlanPrices, and updatePlanPrices clears it when no
     * subscription is active.
     */
    String currentSku = null;
    /**
     * A non-empty value makes launchPurchaseFlow call launchUpgrade instead of launchPurchase;
     * updatePlanPrices takes it from the first transaction and empties it when the plan is not
     * active.
     */
    String purchaseToken = "";
    private BillingAvailability billingHelper;
    /**
     * monthDays and yearDays are written as LoyaltyDays and compared against it in
     * updatePlanPrices to find out which period is current.
     */
    private final int monthDays=31;
    private final int yearDays=365;
    private final int graceDays=5;
    private final int trialDays=30;
    private int pendingAction = 0;
    /**
     * Set only by onBillingReady; the pay button is enabled only when this and skusLoaded are both
     * true.
     */
    private boolean billingReady;
    private boolean skusLoaded;
    /**
     * Set by launchPurchaseFlow so that a second tap cannot start a second flow; error handling
     * and restore clear it.
     */
    private boolean purchaseInProgress;
    /**
     * While true, the delayed hide scheduled by message 1 leaves the progress dialog up so that it
     * stays visible during a purchase; message 3 clears it.
     */
    private boolean suppressProgress;

    SkuDetails proMonthlySku; // Monthly SKU object
    SkuDetails proYearlySku; // Yearly SKU object
    SkuDetails plusMonthlySku; // Plus Monthly SKU object
    SkuDetails plusYearlySku; // Plus Yearly SKU object
    /**
     * Chosen by updatePlanPrices from the current tier and period; it stays null until
     * plansLoaded, in which case launchPurchaseFlow reports response -1 instead of launching.
     */
    SkuDetails selectedSku; // Currently selected SKU
    /**
     * Until message 1 sets this, updatePlanPrices fills the price views with empty strings and
     * leaves selectedSku null.
     */
    private boolean plansLoaded;

    private int upgradedTextColor= R.color.upgraded_text;
    private int draftColor= R.color.draft;
    private int expiredDrawable= R.drawable.zhuceyuandian_shixin;
    private int dotDrawable= R.drawable.upgrade_dot_bule;
    private int upgradeText1Color= R.color.upgrade_text1;
    private int payButtonNormalColor= R.color.upgraded_pay_button_normal;
    /**
     * Shown through the pay_discount_b string for the selected tier and period.
     */
    String proMonthlyDiscount = "50%";
    String proYearlyDiscount = "58%";
    String plusMonthlyDiscount = "50%";
    String plusYearlyDiscount = "58%";

    private ImageView closeButton,oneMonthCheck,twelveMonthCheck;
    private TextView payTitle,payText1,payText12,oneMonthText,twelveMonthText,oneMonthPrice,twelveMonthPrice,oneMonthPriceStrike,twelveMonthPriceStrike,oneMonthDiscountPrice,twelveMonthDiscountPrice,
            restoreText,upgradePayText,upgradePayText1,oneMonthUnit,twelveMonthUnit,monthPlanText,yearPlanText,
            proButton,proPButton,payBusinessDot,payBusiness,payDiscount,payDescription,privacyText,termsText;
    private RelativeLayout oneMonthLayout,twelveMonthLayout,monthLayout,yearLayout;
    private LinearLayout upgradePayLayout;
    /**
     * Scratch colours that each selection method reassigns; which resource colour each holds
     * depends on the method that last ran.
     */
    int upgradeText1ColorValue;
    int whiteColorValue;
    /**
     * Captured once in initView and then changed in place on every updatePlanPrices call, so
     * margins and rules set by one call carry over into the next.
     */
    RelativeLayout.LayoutParams oneMonthParams,twelveMonthParams;
    private double priceAmountA=0;
    private double priceAmountB=0;

    /**
     * Set in d from the first product's b() value through extractCurrencySymbol.
     */
    String currencySymbol="$";
    /**
     * Read only in onPurchaseHistoryResponse; when it is true, a monthly history record hides the
     * progress dialog instead of being synced.
     */
    boolean skipMonthlyRestore=false;
    /**
     * Counts failed purchase confirmations in message 3 and is never reset, so one activity
     * instance retries at most twice before it finishes.
     */
    private int retryCount = 0;
    /**
     * Set by updatePlanPrices when the displayed tier's plan for that period is already active;
     * the selection stylers read these flags to grey out and disable the pay button.
     */
    private boolean isCurrentMonthlyPlan=false;
    private boolean isCurrentYearlyPlan=false;
    private boolean pendingRestore = false;

    /**
     * The exit transition is applied and the title feature is requested before super.onCreate and
     * setContentView. Flags are reset before initView, which creates the billing helper; onResume
     * then starts the first product query.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // remove title

        InvoiceHelper.getInstance().applyExitTransition(this);
        // A window feature must be requested before content is set, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Registers the activity in the application's shared activity stack.
        MyApplication.activityStack.add(this);
        activity = BPayUpgradedActivity.this;
        context = BPayUpgradedActivity.this;
        application = (MyApplication) getApplication();
        database = application.getDatabaseAccess();
        preferences = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // The "isPad" preference decides whether the screen is locked to portrait; tablets keep
        // free rotation.
        boolean isLargeOrXLarge = preferences
                .getBoolean("isPad", false);
        if (!isLargeOrXLarge){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // May be null when the caller did not supply the extra.
        payFrom = getIntent().getStringExtra("payfrom");
        setContentView(R.layout.activity_payupgraded_b);
        AppUtils.setStatusBarColor(activity,ContextCompat.getColor(activity,R.color.white));
        selectedPlanIndex = 0;
        pendingAction = 0;
        queryingPurchases = false;
        progressShown = false;
        restoring = false;
        billingReady = false;
        purchaseInProgress = false;
        suppressProgress = false;
        currentSku = null;
        skusLoaded = false;
        plansLoaded = false;
        initView();

    }

    /**
     * Releases the billing helper and drops the reference; billingReady is set to false so nothing
     * treats billing as usable afterwards.
     */
    @Override
    protected void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
        billingReady = false;

        if (billingHelper != null) {
            billingHelper.destroy();
            billingReady = false;
        }
        billingHelper = null;
    }
    /**
     * Reloads products on every resume, including returns from the purchase flow or from other
     * screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryData();
    }

    /**
     * Opens at most one progress dialog and starts querySubscriptions only when no query is
     * pending; a call while queryingPurchases is true does nothing.
     */
    public void queryData() {
        if (!queryingPurchases) {
            queryingPurchases = true;
            if (!progressShown) {
                progressShown = true;
                showProgressDialog(null, null,0);
            }
            querySubscriptions();
        }
    }

    /**
     * The title and message are null at every call site here and type is not read. The dialog is
     * created once and then reused, and nothing happens while the activity is finishing.
     */
    public void showProgressDialog(String title, String message,int type) {
        if (!activity.isFinishing()) {
            if (null == progressDialog) {
                progressDialog = ProgressDialog.show(activity, title,
                        message, true, false);
            } else if (progressDialog.isShowing()) {
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
            }
            progressDialog.show();
        }
    }
    /**
     * Dismisses only a dialog that is showing and only while the activity is not finishing.
     */
    public void hideProgressDialog() {
        if (!activity.isFinishing()) {
            if (null != progressDialog && progressDialog.isShowing()) {
                AppLog.logDebug("hideProgressDialog");
                progressDialog.dismiss();
            }
        }
    }
    /**
     * Binds all views and routes their clicks to onClick. The defaults are the twelve-month period
     * and tier 1, with the pay button disabled until billing is ready and products are loaded. At
     * the end it creates the billing helper with this activity as listener, and the rest of the
     * flow starts from that helper's callbacks.
     */
    private void initView() {
        this.closeButton = (ImageView) findViewById(R.id.pay_close);
        this.payText1 = (TextView) findViewById(R.id.pay_text1);
        this.payTitle = (TextView) findViewById(R.id.pay_title);
        this.proButton = (TextView) findViewById(R.id.pro);
        this.proPButton = (TextView) findViewById(R.id.pro_p);
        this.payText1 = (TextView) findViewById(R.id.pay_text1);
        this.payText12 = (TextView) findViewById(R.id.pay_text1_2);
        this.payBusinessDot = (TextView) findViewById(R.id.pay_business_dot);
        this.payBusiness = (TextView) findViewById(R.id.pay_business);
        this.oneMonthLayout = (RelativeLayout) findViewById(R.id.one_month_regular);
        this.oneMonthText = (TextView) findViewById(R.id.one_month_text);
        this.oneMonthCheck = (ImageView) findViewById(R.id.one_month);
        this.monthPlanText = (TextView) findViewById(R.id.month_plan_text);
        this.monthLayout = (RelativeLayout) findViewById(R.id.month_relativelayout);
        this.oneMonthPrice = (TextView) findViewById(R.id.one_month_price);
        this.oneMonthPriceStrike = (TextView) findViewById(R.id.one_month_price1);
        this.oneMonthDiscountPrice = (TextView) findViewById(R.id.one_month_price1_discount);
        this.oneMonthUnit = (TextView) findViewById(R.id.one_month_text1);
        this.twelveMonthLayout = (RelativeLayout) findViewById(R.id.twelve_month_regular);
        this.twelveMonthText = (TextView) findViewById(R.id.twelve_month_text);
        this.twelveMonthCheck = (ImageView) findViewById(R.id.twelve_month);
        this.yearPlanText = (TextView) findViewById(R.id.year_plan_text);
        this.yearLayout = (RelativeLayout) findViewById(R.id.year_relativelayout);
        this.twelveMonthPrice = (TextView) findViewById(R.id.twelve_month_price);
        this.twelveMonthPriceStrike = (TextView) findViewById(R.id.twelve_month_price1);
        this.twelveMonthDiscountPrice = (TextView) findViewById(R.id.twelve_month_price1_discount);
        this.twelveMonthUnit = (TextView) findViewById(R.id.twelve_month_text1);
        this.payDiscount = (TextView) findViewById(R.id.pay_discount);
        this.payDescription = (TextView) findViewById(R.id.pay_text2);
        this.restoreText = (TextView) findViewById(R.id.restore_text);
        this.upgradePayLayout = (LinearLayout) findViewById(R.id.upgrade_pay);
        this.upgradePayText = (TextView) findViewById(R.id.upgrade_pay_text);
        this.upgradePayText1 = (TextView) findViewById(R.id.upgrade_pay_text1);
        this.privacyText = (TextView) findViewById(R.id.privacy_text);
        this.termsText = (TextView) findViewById(R.id.terms_text);
        // Initial labels; updatePlanPrices rewrites them, lowercasing the unit text.
        oneMonthText.setText("1 "+getResources().getString(R.string.month));
        twelveMonthText.setText("12 "+getResources().getString(R.string.months));
        oneMonthUnit.setText("/"+activity.getResources().getString(R.string.month));
        twelveMonthUnit.setText("/"+activity.getResources().getString(R.string.year));
        this.closeButton.setOnClickListener(this);

        this.proButton.setOnClickListener(this);
        this.proPButton.setOnClickListener(this);
        this.oneMonthLayout.setOnClickListener(this);
        this.twelveMonthLayout.setOnClickListener(this);
        this.restoreText.setOnClickListener(this);
        this.upgradePayLayout.setOnClickListener(this);
        this.privacyText.setOnClickListener(this);
        this.termsText.setOnClickListener(this);
        selectedPlanIndex=0;
        // Starts on tier 1, matching the pro_p highlight and the upgrade_business1 text set just
        // below.
        planIndex=1;
        payDescription.setText(activity.getResources().getString(R.string.upgraded_activity_text1_1));
        proPButton.setBackgroundResource(R.drawable.dialogbackgroud);
        payBusinessDot.setBackgroundResource(dotDrawable);
        payBusiness.setTextColor(activity.getResources().getColor(draftColor));
        payBusiness.setText(activity.getResources().getString(R.string.upgrade_business1, "2"));
        payDiscount.setText(activity.getResources().getString(R.string.pay_discount_b, "50%"));
        payDiscount.setVisibility(View.VISIBLE);
        upgradePayText1.setVisibility(View.GONE);
        oneMonthParams = (RelativeLayout.LayoutParams) oneMonthPrice.getLayoutParams();
        twelveMonthParams = (RelativeLayout.LayoutParams) twelveMonthPrice.getLayoutParams();
        upgradePayLayout.setBackgroundResource(R.drawable.upgrade_buttn_un);
        // The pay button stays disabled until a selection styler runs with billingReady and
        // skusLoaded both true.
        upgradePayLayout.setEnabled(false);
        // Only warns the user; the helper is still created on the next line.
        if (!BillingAvailability.isBillingServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }
        billingHelper = new BillingAvailability(this,this, true);

    }

    /**
     * Runs on the UI thread for every result posted by the billing callbacks and worker threads;
     * msg.what selects the action.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Posted by querySubscriptions when no helper exists; the new helper's onBillingReady
            // then runs queryData again.
            case 101:
                billingHelper = new BillingAvailability(this, this, true);
                break;
            // Restore outcome. syncPurchaseRecord with type 0 sends obj true when no server record
            // was found and false on success, and onPurchasesUpdated sends a null obj, which takes
            // the else branch. Both branches close the screen.
            case 0:
                hideProgressDialog();
                if(msg.obj!=null && (Boolean) msg.obj){
                    Toast.makeText(activity, activity.getResources().getString(R.string.nosub), Toast.LENGTH_LONG)
                            .show();
                    finish();
                }else {
                    AnalyticsTracker.getInstance().trackRestore(application.getApplicationContext(),1);
                    finish();
                }
                break;
            // Posted by d once prices are stored. Prices are redrawn from the stored
            // transactionsType and BalanceRemainType, and the current period is restyled so the
            // pay button can now enable. Finally the progress dialog is hidden after 500 ms unless
            // a purchase is under way.
            case 1:
                plansLoaded = true;
                skusLoaded = true;
                updatePlanPrices(selectedPlanIndex, preferences.getInt("transactionsType", 3),
                        preferences.getInt("BalanceRemainType", 0));
                // Index 0 is the twelve-month period, so it is restyled with the twelve-month
                // method.
                if (selectedPlanIndex == 0) {
                    applyTwelveMonthSelection();
                } else {
                    applyOneMonthSelection();
                }
                queryingPurchases = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!suppressProgress) {
                            hideProgressDialog();
                        }
                    }
                },500);
                break;
            // Retry of a failed product query: both guard flags are cleared first so queryData is
            // not skipped.
            case 2:
                queryingPurchases = false;
                progressShown = false;
                queryData();
                break;
            // Purchase confirmation from savePurchaseAfterDelay or syncPurchaseRecord with type 3,
            // or an empty purchase list during a purchase. When arg1 is 1 it records the purchase
            // and shows UpgradeDialog, which finishes the activity whether the user upgrades or
            // closes.
            case 3:
                if (msg.arg1 == 1) {
                    hideProgressDialog();
                    suppressProgress = false;
                    AppLog.logDebug("OldUsersDialog2222");
                    AppUtils.getPurchaseTracker().recordPurchaseStart(application,payFrom,selectedSku,1);
                    UpgradeDialog upgradeDialog = new UpgradeDialog(activity, application, R.style.Dialog, 2, planIndex, null, 0, null);
                    upgradeDialog.setOnUpgradeListener(new UpgradeDialog.OnUpgradeListener() {
                        @Override
                        public void onUpgrade() {
                            finish();
                        }
                    });
                    upgradeDialog.setOnCloseListener(new UpgradeDialog.OnCloseListener() {
                        @Override
                        public void onClose() {
                            AppUtils.onUpgradeDialogClosed(activity);
                            finish();
                        }
                    });
                    if (!activity.isFinishing()) {
                        upgradeDialog.show();
                    }
                } else if (msg.arg1 == 2) {
                    // Worked count: the first failure makes retryCount 1 and retries, the second
                    // makes it 2 and retries, and the third makes it 3 and finishes.
                    if(++retryCount<3){
                        syncPurchaseRecord((String) msg.obj, 0, 3);
                    }else{
                        hideProgressDialog();
                        suppressProgress = false;
                        AppLog.logDebug("OldUsersDialog3333");
                        finish();
                    }
                }
                break;
            // Billing error from any callback; arg2 carries the scene (1 product query, 2 purchase
            // history, 3 purchase) that ResponseCodelog uses to choose a retry.
            case 4:
                ResponseCodelog(msg.arg1, msg.arg2);
                break;
            // Shows the nosub toast for an unrecognised product id or for an empty history during
            // a restore.
            case 5:
                Toast.makeText(activity, activity.getResources().getString(R.string.nosub), Toast.LENGTH_LONG)
                        .show();
                break;
            case 6:
                Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }


    /**
     * Styles the one-month option as selected and the twelve-month option as not selected. The
     * enable check runs first and the isCurrentMonthlyPlan check last, so an active monthly plan
     * always ends with the button disabled. updatePlanPrices must run before this so the flag is
     * up to date.
     */
    private void applyOneMonthSelection() {
        if (billingReady && skusLoaded) {
            upgradePayLayout.setBackgroundResource(R.drawable.upgrade_b_buttn_background);
            upgradePayLayout.setEnabled(true);
            upgradePayText1.setVisibility(View.VISIBLE);
        }
        oneMonthLayout.setBackgroundColor(activity.getResources().getColor(upgradeText1Color));
        twelveMonthLayout.setBackgroundColor(activity.getResources().getColor(payButtonNormalColor));
        upgradeText1ColorValue = activity.getResources().getColor(R.color.white);
        oneMonthText.setTextColor(upgradeText1ColorValue);
        oneMonthPrice.setTextColor(upgradeText1ColorValue);
        oneMonthPriceStrike.setTextColor(upgradeText1ColorValue);
        oneMonthDiscountPrice.setBackgroundColor(upgradeText1ColorValue);
        oneMonthUnit.setTextColor(upgradeText1ColorValue);
        twelveMonthCheck.setVisibility(View.GONE);
        whiteColorValue = activity.getResources().getColor(R.color.upgrade_text1);
        twelveMonthText.setTextColor(whiteColorValue);
        twelveMonthPrice.setTextColor(whiteColorValue);
        twelveMonthPriceStrike.setTextColor(whiteColorValue);
        twelveMonthDiscountPrice.setBackgroundColor(whiteColorValue);
        twelveMonthUnit.setTextColor(whiteColorValue);
        monthPlanText.setTextColor(upgradeText1ColorValue);
        yearPlanText.setTextColor(whiteColorValue);
        oneMonthCheck.setVisibility(View.VISIBLE);
        if(isCurrentMonthlyPlan){
            upgradePayText1.setVisibility(View.GONE);
            upgradePayLayout.setBackgroundResource(R.drawable.upgrade_buttn_un);
            upgradePayLayout.setEnabled(false);
        }

    }

    /**
     * Mirror of applyOneMonthSelection for the twelve-month option; an active yearly plan also
     * resets the description text and disables the button.
     */
    private void applyTwelveMonthSelection() {
        if (billingReady && skusLoaded) {
            upgradePayLayout.setBackgroundResource(R.drawable.upgrade_b_buttn_background);
            upgradePayLayout.setEnabled(true);
            upgradePayText1.setVisibility(View.VISIBLE);
        }
        oneMonthLayout.setBackgroundColor(activity.getResources().getColor(payButtonNormalColor));
        twelveMonthLayout.setBackgroundColor(activity.getResources().getColor(upgradeText1Color));
        oneMonthCheck.setVisibility(View.GONE);
        upgradeText1ColorValue = activity.getResources().getColor(R.color.upgrade_text1);
        oneMonthText.setTextColor(upgradeText1ColorValue);
        oneMonthPrice.setTextColor(upgradeText1ColorValue);
        oneMonthPriceStrike.setTextColor(upgradeText1ColorValue);
        oneMonthDiscountPrice.setBackgroundColor(upgradeText1ColorValue);
        oneMonthUnit.setTextColor(upgradeText1ColorValue);
        twelveMonthCheck.setVisibility(View.VISIBLE);
        whiteColorValue = activity.getResources().getColor(R.color.white);
        twelveMonthText.setTextColor(whiteColorValue);
        twelveMonthPrice.setTextColor(whiteColorValue);
        twelveMonthPriceStrike.setTextColor(whiteColorValue);
        twelveMonthDiscountPrice.setBackgroundColor(whiteColorValue);
        twelveMonthUnit.setTextColor(whiteColorValue);
        monthPlanText.setTextColor(upgradeText1ColorValue);
        yearPlanText.setTextColor(whiteColorValue);
        if(isCurrentYearlyPlan){
            upgradePayText1.setVisibility(View.GONE);
            payDescription.setText(activity.getResources().getString(R.string.upgraded_activity_text1_1));
            upgradePayLayout.setBackgroundResource(R.drawable.upgrade_buttn_un);
            upgradePayLayout.setEnabled(false);
        }
    }

    /**
     * Scene 0 is handled at once: the dialog is hidden, the flags are cleared and the response is
     * shown. Every other scene is forwarded as message 4, so ResponseCodelog runs on the handler's
     * thread with its retry routing.
     */
    @Override
    public void onBillingError(int responseCode, int scene) {
        if (scene == 0) {
            hideProgressDialog();
            billingReady = false;
            purchaseInProgress = false;
            suppressProgress = false;
            DialogUtils.getInstance().handleBillingResponse(responseCode, activity, null,payFrom);
        }else{
            Message message = handler.obtainMessage();
            message.what = 4;
            message.arg1 = responseCode;
            message.arg2 = scene;
            handler.sendMessage(message);
        }
    }

    /**
     * The onResume query may already be marked as pending before billing was ready, so both flags
     * are cleared to force a fresh queryData.
     */
    @Override
    public void onBillingReady() {
        billingReady = true;
        AppLog.logDebug("onBillingInitialized");
        queryingPurchases = false;
        progressShown = false;
        queryData();
    }

    /**
     * When b() is 0, each purchase is sorted by the first entry of its g() list into the monthly
     * or yearly id group. A new purchase goes to savePurchaseAfterDelay, while a restore goes to
     * syncPurchaseRecord with that period's day count. An empty list posts message 3 during a
     * purchase or message 0 during a restore, and any other code posts message 4 with scene 3.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases, BillingResult billingResult) {
        if (billingResult.b() == 0) {
            showProgressDialog(null, null,1);
            if (purchases != null && !purchases.isEmpty()) {
                for (Purchase purchase : purchases) {
                    // Only purchases whose h() is true update currentSku and purchaseToken; the
                    // switch below runs for every purchase.
                    if (purchase.h()) {
                        currentSku = (String) purchase.g().get(0);
                        purchaseToken = purchase.e();
                    }

                        switch ((String) purchase.g().get(0)) {
                            case "inv_sub_monthly":
                            case "inv_pro_monthly":
                            case "inv_pro_monthly_a":
                            case "inv_pro_monthly_b":
                            case "inv_plus_monthly":
                            case "inv_plus_monthly_a":
                            case "inv_plus_monthly_b":
                            case "inv_plus_old_monthly":
                                // Each matching purchase starts its own worker thread, so a list
                                // of several purchases produces several confirmations.
                                if (!restoring && purchaseInProgress) {
                                    savePurchaseAfterDelay(purchase, 3);
                                } else if (restoring && !purchaseInProgress) {
                                    syncPurchaseRecord(purchase.e(), monthDays, 0);
                                } else {
                                    hideProgressDialog();
                                }
                                break;
                            case "inv_sub_yearly":
                            case "inv_pro_yearly":
                            case "inv_pro_yearly_a":
                            case "inv_pro_yearly_b":
                            case "inv_plus_yearly":
                            case "inv_plus_yearly_a":
                            case "inv_plus_yearly_b":
                            case "inv_plus_old_yearly":
                                if (!restoring && purchaseInProgress) {
                                    savePurchaseAfterDelay(purchase, 3);
                                } else if (restoring && !purchaseInProgress) {
                                    syncPurchaseRecord(purchase.e(), yearDays, 0);
                                } else {
                                    hideProgressDialog();
                                }
                                break;
                            default:
                                AppLog.logDebug("defaultdefaultdefault11122");
                                // Unknown product ids end with the nosub toast and no database
                                // write.
                                handler.sendEmptyMessage(5);
                                hideProgressDialog();
                        }

                }
            } else {
                AppLog.logInfo("defaultdefaultdefault111111111");
                if (!restoring && purchaseInProgress) {
                    Message message = handler.obtainMessage();
                    message.arg1 = 1;
                    message.what = 3;
                    handler.sendMessage(message);
                } else if (restoring && !purchaseInProgress) {
                    Message message = handler.obtainMessage();
                    message.arg1 = 1;
                    message.what = 0;
                    handler.sendMessage(message);
                } else {
                    hideProgressDialog();
                }
            }
        } else {
            Message message = handler.obtainMessage();
            message.what = 4;
            message.arg1 = billingResult.b();
            message.arg2 = 3;
            handler.sendMessage(message);
        }

    }

    /**
     * Product list callback. It reloads the signed-in user's transactions and lastExpireTime,
     * takes the currency from the first product, and stores objects and prices for the four ids it
     * knows, ignoring any others. A missing product keeps its fallback price and a null SKU. An
     * empty list only hides the progress dialog, which leaves the pay button disabled, and an
     * error posts message 4 with scene 1.
     */
    @Override
    public void d(@NonNull h_2 billingResult, @Nullable List<SkuDetails> list) {
        if (billingResult.b() == 0) {
            transactions.clear();
            // Without a signed-in Parse user the list stays empty, so updatePlanPrices treats no
            // subscription as active.
            if(ParseUser.getCurrentUser()!=null){
                transactions.addAll(database.getTransactionsByUser(ParseUser.getCurrentUser().getUsername()));
            }
            lastExpireTime = AppUtils.getLastExpireTime();
            if(list!=null&&list.size()>0){
                currencySymbol=extractCurrencySymbol(list.get(0).b());
                for (SkuDetails skuDetails : list) {
                    switch (skuDetails.d()) {
                        case "inv_plus_monthly_b":
                            plusMonthlySku = skuDetails;
                            plusMonthlyLocalPrice = skuDetails.b();
                            plusMonthlyPrice=skuDetails.a();
                            break;
                        case "inv_pro_monthly_b":
                            proMonthlySku = skuDetails;
                            proMonthlyLocalPrice = skuDetails.b();
                            proMonthlyPrice=skuDetails.a();
                            break;
                        case "inv_pro_yearly_b":
                            proYearlySku = skuDetails;
                            proYearlyLocalPrice = skuDetails.b();
                            proYearlyPrice=skuDetails.a();
                            break;
                        case "inv_plus_yearly_b":
                            plusYearlySku = skuDetails;
                            plusYearlyLocalPrice = skuDetails.b();
                            plusYearlyPrice=skuDetails.a();
                            break;
                    }
                }
                handler.sendEmptyMessage(1);
            }else{
                hideProgressDialog();
            }
        } else {
            Message message = handler.obtainMessage();
            message.what = 4;
            message.arg1 = billingResult.b();
            message.arg2 = 1;
            handler.sendMessage(message);
        }
    }
    /**
     * Keeps every character that is not a digit, '.' or ','. For example "$4.99" becomes "$", and
     * "1.234,56 €" becomes " €" with its space kept.
     */
    private String extractCurrencySymbol(String price) {
        char[] charArray = price.toCharArray();
        String s = "";
        for (char val : charArray) {
            if(!Character.isDigit(val)&&!".".equals(val+"")&&!",".equals(val+"")){
                s+=val;
            }
        }
         return s;
    }
    /**
     * Restore from purchase history, which looks only at the first record. Monthly ids sync with
     * monthDays unless skipMonthlyRestore is set, yearly ids sync with yearDays, and unknown ids
     * show nosub. An empty history shows nosub only while restoring, and errors post message 4
     * with scene 2.
     */
    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
        if (billingResult.b() == 0) {
            if (list != null&&!list.isEmpty()&&list.size()>0&&list.get(0)!=null) {
                PurchaseHistoryRecord purchase = list.get(0);
                currentSku = (String) purchase.g().get(0);
                purchaseToken = purchase.e();
                switch ((String) purchase.g().get(0)) {
                    case "inv_sub_monthly":
                    case "inv_pro_monthly":
                    case "inv_pro_monthly_a":
                    case "inv_pro_monthly_b":
                    case "inv_plus_monthly":
                    case "inv_plus_monthly_a":
                    case "inv_plus_monthly_b":
                    case "inv_plus_old_monthly":
                        if(!skipMonthlyRestore){
                            syncPurchaseRecord(purchase.e(),monthDays,0);
                        }else {
                            hideProgressDialog();
                        }
                        break;
                    case "inv_sub_yearly":
                    case "inv_pro_yearly":
                    case "inv_pro_yearly_a":
                    case "inv_pro_yearly_b":
                    case "inv_plus_yearly":
                    case "inv_plus_yearly_a":
                    case "inv_plus_yearly_b":
                    case "inv_plus_old_yearly":
                        syncPurchaseRecord(purchase.e(),yearDays,0);
                        break;
                    default:
                        AppLog.logDebug("defaultdefaultdefault22222555");
                        handler.sendEmptyMessage(5);
                        hideProgressDialog();
                        break;
                }
            } else {
                AppLog.logInfo("defaultdefaultdefault11111111122222666");
                hideProgressDialog();
                // restoring is cleared here so a later purchase callback is not handled as a
                // restore.
                if(restoring){
                    restoring = false;
                    handler.sendEmptyMessage(5);
                }
            }
        } else {
            Message message = handler.obtainMessage();
            message.what = 4;
            message.arg1 = billingResult.b();
            message.arg2 = 2;
            handler.sendMessage(message);
        }

    }

    /**
     * Every exit path, including those in handleMessage and the dialogs, goes through here and so
     * gets the enter transition after super.finish.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_close:
                // Records a cancel with the entry point before closing.
                AnalyticsTracker.getInstance().trackSecondCancel(application.getApplicationContext(),payFrom);
                finish();
                break;
            case R.id.pro:
                selectProPlan();
                break;
            case R.id.pro_p:
                selectProPlusPlan();
                break;
            // updatePlanPrices runs before the styler so isCurrentMonthlyPlan is up to date when
            // the styler reads it.
            case R.id.one_month_regular:
                selectedPlanIndex = 1;
                updatePlanPrices(1, preferences.getInt("transactionsType", 3),
                        preferences.getInt("BalanceRemainType", 0));
                applyOneMonthSelection();
                break;
            case R.id.twelve_month_regular:
                selectedPlanIndex = 0;
                updatePlanPrices(0, preferences.getInt("transactionsType", 3),
                        preferences.getInt("BalanceRemainType", 0));
                applyTwelveMonthSelection();
                break;
            // If the first transaction has an expire date that parses to a positive value and its
            // platform is "ios", a dialog is shown instead of a store restore; every other case,
            // including no transactions, restores.
            case R.id.restore_text:
                if (transactions.size() > 0 && transactions.get(0) != null) {
                    if (DateFormatter.getInstance().parseDateTimeMillis(transactions.get(0).getExpireDate())>0 && (transactions.get(0).getPlatform() != null && "ios".equals(transactions.get(0).getPlatform()))) {
                        IosSubscriptionDialog iosSubscriptionDialog = new IosSubscriptionDialog(activity, R.style.Dialog, application, 1, payFrom);
                        iosSubscriptionDialog.show();
                        if (!activity.isFinishing()) {
                            iosSubscriptionDialog.show();
                        }
                    } else {
                        restore();
                    }
                } else {
                    restore();
                }
                break;
            // The same "ios" check comes first; then a paused first record (getIsPaused() equal to
            // 1) shows the pause dialog instead of buying, and every other case launches the
            // purchase flow.
            case R.id.upgrade_pay:
                AppLog.logDebug("upgrade_pay_text");
                if (transactions.size() > 0 && transactions.get(0) != null) {
                    if (DateFormatter.getInstance().parseDateTimeMillis(transactions.get(0).getExpireDate())>0 && (transactions.get(0).getPlatform() != null && "ios".equals(transactions.get(0).getPlatform()))) {
                        IosSubscriptionDialog iosSubscriptionDialog = new IosSubscriptionDialog(activity, R.style.Dialog, application, 1, payFrom);
                        iosSubscriptionDialog.show();
                        if (!activity.isFinishing()) {
                            iosSubscriptionDialog.show();
                        }
                    } else if (transactions.get(0).getIsPaused()==1) {
                        showPauseDialog();
                    } else {
                        launchPurchaseFlow();
                    }
                } else {
                    launchPurchaseFlow();
                }
                break;
            // TreatyActivity receives 1 for the privacy page and 2 for the terms page.
            case R.id.privacy_text:
                Intent privacyIntent=new Intent(activity,TreatyActivity.class);
                privacyIntent.putExtra("privacypolicy_or_terms",1);
                startActivity(privacyIntent);
                break;
            case R.id.terms_text:
                // Without a network connection the tap on the terms text does nothing.
                if(AppUtils.isNetworkAvailable()){
                    Intent tremsIntent=new Intent(activity,TreatyActivity.class);
                    tremsIntent.putExtra("privacypolicy_or_terms",2);
                    startActivity(tremsIntent);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Switches to tier 0, restyles the tier header, then recomputes prices and restyles for
     * whichever period is selected.
     */
    private void selectProPlan() {

            planIndex = 0;
            proButton.setBackgroundResource(R.drawable.dialogbackgroud);
            proPButton.setBackground(null);
            payBusinessDot.setBackgroundResource(expiredDrawable);
            payBusiness.setTextColor(activity.getResources().getColor(upgradedTextColor));
            payBusiness.setText(activity.getResources().getString(R.string.upgrade_business, "1"));
            if (selectedPlanIndex == 1) {
                updatePlanPrices(selectedPlanIndex, preferences.getInt("transactionsType", 3),
                        preferences.getInt("BalanceRemainType", 0));
                applyOneMonthSelection();
            } else {
                updatePlanPrices(selectedPlanIndex, preferences.getInt("transactionsType", 3),
                        preferences.getInt("BalanceRemainType", 0));
                applyTwelveMonthSelection();
            }
    }

    /**
     * Switches to tier 1, makes sure the twelve-month option is visible, then recomputes prices
     * and restyles for the current period.
     */
    private void selectProPlusPlan() {
        twelveMonthLayout.setVisibility(View.VISIBLE);

            planIndex = 1;
            proPButton.setBackgroundResource(R.drawable.dialogbackgroud);
            proButton.setBackground(null);
            payBusinessDot.setBackgroundResource(dotDrawable);
            payBusiness.setTextColor(activity.getResources().getColor(draftColor));
            payBusiness.setText(activity.getResources().getString(R.string.upgrade_business1, "2"));
            if (selectedPlanIndex == 1) {
                updatePlanPrices(selectedPlanIndex, preferences.getInt("transactionsType", 3),
                        preferences.getInt("BalanceRemainType", 0));
                applyOneMonthSelection();
            } else {
                updatePlanPrices(selectedPlanIndex, preferences.getInt("transactionsType", 3),
                        preferences.getInt("BalanceRemainType", 0));
                applyTwelveMonthSelection();
            }

    }

    /**
     * type is selectedPlanIndex, loyaltyLevel comes from transactionsType (default 3) and
     * balanceTypeCode from BalanceRemainType (default 0). Prices and the product are picked for
     * the tier and period, and views are reset to their default layout. The discounted layout
     * applies only when loyaltyLevel is 2 and balanceTypeCode is 0. Last, it works out whether a
     * subscription is active and marks its period as the current plan.
     */
    private void updatePlanPrices(int type, int loyaltyLevel, int balanceTypeCode) {
        String planType = "";
        String monthlyPrice = "";
        String yearlyPrice = "";
        String oneMonthPriceV = "";
        String twelveMonthPriceV = "";
        String discountPriceV = "";
        SkuDetails skuDetails=null;
        // Before products are loaded every price string stays empty and skuDetails stays null.
        if(plansLoaded){
            if (planIndex == 0) {
                monthlyPrice = proMonthlyPrice;
                yearlyPrice = proYearlyPrice;
                oneMonthPriceV = proMonthlyLocalPrice;
                twelveMonthPriceV = proYearlyLocalPrice;
                // type 0 picks the yearly product and discount, any other value the monthly one.
                if (type == 0) {
                    discountPriceV = proYearlyDiscount;

                    skuDetails = proYearlySku;
                } else {
                    discountPriceV = proMonthlyDiscount;
                    skuDetails = proMonthlySku;
                }
            } else {
                monthlyPrice = plusMonthlyPrice;
                yearlyPrice = plusYearlyPrice;
                oneMonthPriceV = plusMonthlyLocalPrice;
                twelveMonthPriceV = plusYearlyLocalPrice;
                if (type == 0) {
                    discountPriceV = plusYearlyDiscount;
                    skuDetails = plusYearlySku;
                } else {
                    discountPriceV = plusMonthlyDiscount;
                    skuDetails = plusMonthlySku;
                }
            }
        }


        String payDescription = "";
        String upgradePayText = "";
        String upgradePayDiscount = "";
        String upgradePayText1 = "";
        payDescription += activity.getResources().getString(R.string.upgraded_activity_text1_1);

        monthPlanText.setVisibility(View.GONE);
        monthLayout.setVisibility(View.VISIBLE);
        yearPlanText.setVisibility(View.GONE);
        yearLayout.setVisibility(View.VISIBLE);
        oneMonthText.setText("1 "+getResources().getString(R.string.month));
        twelveMonthText.setText("12 "+getResources().getString(R.string.months));
        oneMonthUnit.setText("/"+activity.getResources().getString(R.string.month).toLowerCase());
        twelveMonthUnit.setText("/"+activity.getResources().getString(R.string.year).toLowerCase());
        oneMonthPrice.setVisibility(View.VISIBLE);
        oneMonthPriceStrike.setVisibility(View.VISIBLE);
        oneMonthDiscountPrice.setVisibility(View.VISIBLE);
        oneMonthUnit.setVisibility(View.VISIBLE);
        twelveMonthPrice.setVisibility(View.VISIBLE);
        twelveMonthPriceStrike.setVisibility(View.VISIBLE);
        twelveMonthDiscountPrice.setVisibility(View.VISIBLE);
        twelveMonthUnit.setVisibility(View.VISIBLE);
        oneMonthPrice.setText(oneMonthPriceV);
        twelveMonthPrice.setText(twelveMonthPriceV);
        // This is the product launchPurchaseFlow buys, so it always follows the latest tier and
        // period shown.
        selectedSku=skuDetails;

        this.payDescription.setVisibility(View.VISIBLE);

        this.payDescription.setText(payDescription);
        upgradePayText = activity.getResources().getString(R.string.upgrade_paytext_old_month, oneMonthPriceV);
        // The one-month text is built first and replaced when type is 0, so every value other than
        // 0 gets the monthly wording.
        if (type == 0) {
            upgradePayText = activity.getResources().getString(R.string.upgrade_paytext_old_year, twelveMonthPriceV);
        }

        upgradePayDiscount = activity.getResources().getString(R.string.continue1);
        upgradePayText1 = activity.getResources().getString(R.string.pay_discount_b, discountPriceV);
        // Default layout: struck-through prices and the discount banner are hidden, and price
        // views are placed left of the hidden strike views with a 6dp margin.
        oneMonthPriceStrike.setVisibility(View.GONE);
        twelveMonthPriceStrike.setVisibility(View.GONE);
        payDiscount.setVisibility(View.GONE);
        oneMonthParams.rightMargin = AppUtils.dpToPx(activity, 6.0F);
        oneMonthParams.addRule(RelativeLayout.LEFT_OF, R.id.one_month_price1);
        oneMonthPrice.setLayoutParams(oneMonthParams);
        twelveMonthParams.rightMargin = AppUtils.dpToPx(activity, 6.0F);
        twelveMonthParams.addRule(RelativeLayout.LEFT_OF, R.id.twelve_month_price1);
        twelveMonthPrice.setLayoutParams(twelveMonthParams);
        // Loyalty offer: shows the a() prices and strikes through the b() prices. For example, on
        // tier 0 with the fallback values, the one-month view shows "$4.99" and the strike view
        // shows "$9.99" struck through.
        if (loyaltyLevel == 2 && balanceTypeCode == 0) {
            planType = activity.getResources().getString(R.string.month);
            upgradePayText = activity.getResources().getString(R.string.upgrade_paytext_new_month, monthlyPrice);
            String planPrice = monthlyPrice;
            if (type == 0) {
                planType = activity.getResources().getString(R.string.year);
                upgradePayText = activity.getResources().getString(R.string.upgrade_paytext_new_month, yearlyPrice);
                planPrice = yearlyPrice;
            }
            String priceMonthString = planPrice + "/" + planType;
            upgradePayDiscount = activity.getResources().getString(R.string.upgrade_paytext_b, priceMonthString.toLowerCase());
            upgradePayText1 = activity.getResources().getString(R.string.upgrade_discount_b_new, "50%");
            oneMonthPriceStrike.setText(strikeThrough(oneMonthPriceV));
            twelveMonthPriceStrike.setText(strikeThrough(twelveMonthPriceV));
            payDiscount.setVisibility(View.VISIBLE);
            oneMonthPriceStrike.setVisibility(View.VISIBLE);
            twelveMonthPriceStrike.setVisibility(View.VISIBLE);
            oneMonthPrice.setText(monthlyPrice);
            twelveMonthPrice.setText(yearlyPrice);
        } else {
            // Without the offer, the price views move to the right edge with a 16dp margin.
            oneMonthParams.rightMargin = AppUtils.dpToPx(activity, 16.0F);
            oneMonthParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            oneMonthPrice.setLayoutParams(oneMonthParams);
            twelveMonthParams.rightMargin = AppUtils.dpToPx(activity, 16.0F);
            twelveMonthParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            twelveMonthPrice.setLayoutParams(twelveMonthParams);
        }
        // The local names and view names cross over: the upgradePayText view gets
        // upgradePayDiscount, payDiscount gets upgradePayText1, and upgradePayText1 gets
        // upgradePayText.
        this.upgradePayText.setText(upgradePayDiscount);
        this.payDiscount.setText(upgradePayText1);
        this.upgradePayText1.setText(upgradePayText);
        this.twelveMonthLayout.setEnabled(true);
        this.twelveMonthLayout.setVisibility(View.VISIBLE);
        this.oneMonthLayout.setEnabled(true);
        // Reset before detection so that a plan marked on an earlier call does not stay marked.
        isCurrentMonthlyPlan=false;
        isCurrentYearlyPlan=false;

        // Codes 13 to 16 name the four product ids used as currentSku for an upgrade; other
        // non-zero codes leave currentSku unchanged.
        if(balanceTypeCode!=0){
            switch (balanceTypeCode) {
                case 13:
                currentSku="inv_pro_monthly_b";
                    break;
                case 14:
                currentSku="inv_pro_yearly_b";
                    break;
                case 15:
                currentSku="inv_plus_monthly_b";
                    break;
                case 16:
                currentSku="inv_plus_yearly_b";
                    break;
            }
        }else{
            isCurrentMonthlyPlan=false;
            isCurrentYearlyPlan=false;
        }
        // The "isexpire" preference is stored true when now is before the first transaction's
        // expire time, and false otherwise.
        long nowTime = System.currentTimeMillis();
        boolean isExpire=preferences.getBoolean("isexpire",false);
        if(transactions.size()>0&&transactions.get(0)!=null){
            purchaseToken = transactions.get(0).getPurchaseToken();
            long expiryTimeMillis = DateFormatter.getInstance().parseDateTimeMillis(transactions.get(0).getExpireDate());
            if(nowTime<expiryTimeMillis){
                editor.putBoolean("isexpire",true);
                isExpire=true;
            }else{
                editor.putBoolean("isexpire",false);
                isExpire=false;
            }
            // A positive lastExpireTime replaces the clock test. For example, with lastExpireTime
            // 100 and an expiry of 200 the result is true whatever the current time.
            if(lastExpireTime>0){
                if(lastExpireTime<expiryTimeMillis){
                    editor.putBoolean("isexpire",true);
                    isExpire=true;
                }else{
                    editor.putBoolean("isexpire",false);
                    isExpire=false;
                }
            }
            editor.commit();
        }
        // With no active plan, currentSku and purchaseToken are cleared so that the purchase flow
        // uses a plain purchase instead of an upgrade.
        if (!isExpire) {
            AppLog.logDebug("isexpire:");
            isCurrentMonthlyPlan=false;
            isCurrentYearlyPlan=false;
            currentSku="";
            purchaseToken="";
        } else {
            // In the loyalty case on tier 0, the stored LoyaltyDays chooses the period: 31 marks
            // the monthly plan and 365 the yearly one.
            if (loyaltyLevel == 2 && balanceTypeCode == 0&&planIndex==0) {
                if (preferences.getInt("LoyaltyDays",0)==monthDays){
                    isCurrentMonthlyPlan=true;
                    isCurrentYearlyPlan=false;
                    oneMonthCheck.setVisibility(View.GONE);
                    monthPlanText.setVisibility(View.VISIBLE);
                    monthPlanText.setText(activity.getResources().getString(R.string.current_plan));
                    monthLayout.setVisibility(View.GONE);
                }else if(preferences.getInt("LoyaltyDays",0)==yearDays){
                    isCurrentMonthlyPlan=false;
                    isCurrentYearlyPlan=true;
                    twelveMonthCheck.setVisibility(View.GONE);
                    yearPlanText.setVisibility(View.VISIBLE);
                    yearPlanText.setText(activity.getResources().getString(R.string.current_plan));
                    yearLayout.setVisibility(View.GONE);
                }
            }
            // && binds tighter than ||, so this reads as (13 and tier 0) or (15 and tier 1). For
            // example, BalanceRemainType 15 on tier 1 marks the monthly plan, which then makes
            // applyOneMonthSelection disable the pay button.
            if (balanceTypeCode == 13 && planIndex==0||balanceTypeCode == 15&&planIndex==1) {
                isCurrentMonthlyPlan=true;
                isCurrentYearlyPlan=false;
                monthPlanText.setVisibility(View.VISIBLE);
                monthPlanText.setText(activity.getResources().getString(R.string.current_plan));
                monthLayout.setVisibility(View.GONE);
                oneMonthCheck.setVisibility(View.GONE);
            }
            if (balanceTypeCode == 14 && planIndex==0||balanceTypeCode == 16&&planIndex==1) {
                isCurrentMonthlyPlan=false;
                isCurrentYearlyPlan=true;
                twelveMonthCheck.setVisibility(View.GONE);
                yearPlanText.setVisibility(View.VISIBLE);
                yearPlanText.setText(activity.getResources().getString(R.string.current_plan));
                yearLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Strikes through the whole string; an empty string gives a span of zero length.
     */
    private SpannableString strikeThrough(String obj) {
        SpannableString spannableString = new SpannableString(obj);
        spannableString.setSpan(new StrikethroughSpan(), 0, obj.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
    /**
     * Loaded in d; 0 means updatePlanPrices decides only from the clock and the first
     * transaction's expiry.
     */
    long lastExpireTime=0;
    /**
     * Queries the subscription products. Without a helper it asks the handler (101) to create one
     * instead, and the query runs again from onBillingReady.
     */
    private void querySubscriptions() {
        if (billingHelper != null) {
            // Requests the "subs" ids from SkuHelper, with this activity as the listener that
            // receives the product list.
            billingHelper.loadSkuDetailsAndSave("subs", SkuHelper.getSkus("subs"), this, application, preferences);


        }else{
            handler.sendEmptyMessage(101);
        }
    }
    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs only when there is a helper and no flow is already running. It sets purchaseInProgress,
     * marks the flow as not a restore and keeps the progress dialog up. With a stored token it
     * upgrades from currentSku, otherwise it starts a plain purchase. With no product selected it
     * releases the guard and shows response -1. The signed-in user's objectId is passed as the
     * tag.
     */
    private void launchPurchaseFlow() {
        if (billingHelper != null) {
            AppLog.logDebug("upgrade_pay_texteeeeee");
            if(!purchaseInProgress){
                purchaseInProgress = true;
                suppressProgress = true;
                restoring = false;
                if (null != selectedSku) {
                    AppUtils.getPurchaseTracker().recordPurchaseStart(application,payFrom,selectedSku,0);
                    String tag = ParseUser.getCurrentUser().getObjectId();
                    if (purchaseToken != null && !"".equals(purchaseToken)) {
                        List<String> oldSkus = new ArrayList<>();
                        oldSkus.add(currentSku);
                        billingHelper.launchUpgrade(activity,2, selectedSku,currentSku,purchaseToken, tag,application);
                    } else {
                        billingHelper.launchPurchase(activity, selectedSku, tag, application);
                    }
                } else {
                    AppLog.logDebug("upgrade_pay_texteeeeee11111");
                    purchaseInProgress = false;
                    DialogUtils.getInstance().handleBillingResponse(-1, activity, null,payFrom);
                }
            }
        }
    }

    /**
     * Marks the flow as a restore and clears purchaseInProgress, so the history and purchase
     * callbacks take their restore branches; it does nothing without a helper.
     */
    private void restore() {
        if (billingHelper != null) {
            // 0 records that a restore started; handleMessage records 1 when a restore completes.
            AnalyticsTracker.getInstance().trackRestore(application.getApplicationContext(),0);
            restoring = true;
            purchaseInProgress = false;
            showProgressDialog(null, null, 1);
            billingHelper.queryPurchaseHistory(activity);
        }
    }
    @SuppressLint("InflateParams")
    public void showPauseDialog() {
        AlertDialog.Builder iosdialog = new AlertDialog.Builder(activity);
        iosdialog
                .setTitle(
                        activity.getResources().getString(R.string.warning))
                .setMessage(
                        activity.getResources().getString(R.string.subscriptions_pause_text))
                .setNegativeButton(
                        activity.getResources().getString(R.string.gotogoogleplaysubscription),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtils.openSubscriptionSettings(activity);
                                dialog.dismiss();

                            }
                        });
        iosdialog.create().show();
    }

    /**
     * Worker thread that waits five seconds and then downloads the server transaction. It accepts
     * the record only when the purchase's d() value equals the record's start date in
     * milliseconds. An accepted record is inserted or updated locally by UUID and its plan is
     * written to preferences. The thread posts message type with arg1 1 on success and 2
     * otherwise, and obj holds the purchase's e() value for a retry.
     */
    private void savePurchaseAfterDelay(Purchase purchase, int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message message = handler.obtainMessage();
                TransactionsDao other = ParseSync.downloadTransaction(application);
            if(other!=null){
                if (purchase.d() == DateFormatter.getInstance().parseDateTimeMillis(other.getStartDate())) {
                    // Maps the server code to a period. 13 and 15 are monthly, 14 and 16 are
                    // yearly, and any other code stores BalanceRemainType 1 with monthDays. For
                    // example, 14 stores 14 and 365.
                    int days=yearDays;
                    int balanceRemainType=1;
                    switch (other.getBalanceRemain()) {
                        case 13:
                            balanceRemainType=13;
                            days=monthDays;
                            break;
                        case 14:
                            balanceRemainType=14;
                            break;
                        case 15:
                            balanceRemainType=15;
                            days=monthDays;
                            break;
                        case 16:
                            balanceRemainType=16;
                            break;
                        default:
                            balanceRemainType=1;
                            days=monthDays;
                    }
                    if(type==3){
                        other.setPlatform("android");
                    }
                    if(other.getStartDate()==null||"".equals(other.getStartDate())){
                        other.setStartDate(DateFormatter.getInstance().formatTimestamp(purchase.d()));
                    }
                    // Looks up the row by UUID so a record that already exists is updated rather
                    // than inserted a second time.
                    TransactionsDao selectResult = database.getTransactionByUuid(other.getTransactionsUUID());
                    if(selectResult==null){
                        database.insertTransaction(other);
                    }else{
                        database.updateTransaction(other);
                    }
                    long nowTime = System.currentTimeMillis();
                    long syncTime = DateFormatter.getInstance().parseDateTimeMillis(other.getExpireDate());

                    preferences.edit().putLong("expiredate", syncTime).commit();
                    preferences.edit().putInt("BalanceRemainType", balanceRemainType).commit();
                    preferences.edit().putInt("LoyaltyDays",days).commit();
                    // Same rule as updatePlanPrices: "isexpire" becomes true only while now is
                    // before the synced expiry.
                    if(nowTime>=syncTime){
                        preferences.edit().putBoolean("isexpire",false).commit();
                    }else{
                        preferences.edit().putBoolean("isexpire",true).commit();
                    }
                    message.arg1 = 1;
                    message.obj=purchase.e();
                } else {
                    message.arg1 = 2;
                    message.obj=purchase.e();
                }
            }else{
                message.arg1 = 2;
                message.obj=purchase.e();
            }
                message.what = type;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Worker thread that fetches the history entry for the token, builds a TransactionsDao from
     * it, saves it locally, uploads it and writes the plan preferences. For type 0 obj tells
     * message 0 whether the lookup found nothing. For type 3 arg1 is 1 on success and 2 on
     * failure, with the token in obj. The value argument is not read in the body.
     */
    private void syncPurchaseRecord(String purchaseToken, int value, int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                // Refills the shared list with every stored transaction, not only the signed-in
                // user's, and element 0 then supplies the identity of the row to update.
                transactions.clear();
                transactions.addAll(database.getTransactions());
                ParseSync parseSync = new ParseSync();
                TransactionsHistoryAndroidDao syncAnswer = parseSync.downloadTransactionHistory(application.getDatabaseAccess(),application, purchaseToken);
                if (syncAnswer != null) {
                    TransactionsDao other = new TransactionsDao();
                    other.setStartDate(DateFormatter.getInstance().formatTimestamp(syncAnswer.getStartTimeMillis()));
                    other.setAccessDate(DateFormatter.getInstance().formatTimestamp(new Date().getTime()));
                    other.setUsername(ParseUser.getCurrentUser().getUsername());
                    other.setUpdataTag(1);
                    int balanceRemain=2;
                    int loyalty=yearDays;
                    // Each known id maps to codes 1 to 16 and its period; unknown ids fall back to
                    // 1 and monthDays. For example, "inv_plus_monthly_b" gives 15 and 31.
                    switch (syncAnswer.getSubscriptionId()) {
                        case "inv_sub_monthly":
                            balanceRemain = 1;
                            loyalty=monthDays;
                            break;
                        case "inv_sub_yearly":
                            balanceRemain = 2;
                            break;
                        case "inv_pro_monthly":
                            balanceRemain = 3;
                            loyalty=monthDays;
                            break;
                        case "inv_pro_yearly":
                            balanceRemain = 4;
                            break;
                        case "inv_plus_monthly":
                            balanceRemain = 5;
                            loyalty=monthDays;
                            break;
                        case "inv_plus_yearly":
                            balanceRemain = 6;
                            break;
                        case "inv_plus_old_monthly":
                            balanceRemain = 7;
                            loyalty=monthDays;
                            break;
                        case "inv_plus_old_yearly":
                            balanceRemain = 8;
                            break;
                        case "inv_pro_monthly_a":
                            balanceRemain = 9;
                            loyalty=monthDays;
                            break;
                        case "inv_pro_yearly_a":
                            balanceRemain = 10;
                            break;
                        case "inv_plus_monthly_a":
                            balanceRemain = 11;
                            loyalty=monthDays;
                            break;
                        case "inv_plus_yearly_a":
                            balanceRemain = 12;
                            break;
                        case "inv_pro_monthly_b":
                            balanceRemain = 13;
                            loyalty=monthDays;
                            break;
                        case "inv_pro_yearly_b":
                            balanceRemain = 14;
                            break;
                        case "inv_plus_monthly_b":
                            balanceRemain = 15;
                            loyalty=monthDays;
                            break;
                        case "inv_plus_yearly_b":
                            balanceRemain = 16;
                            break;
                        default:
                            balanceRemain=1;
                            loyalty=monthDays;
                            break;
                    }
                    other.setLoyaltyDays(loyalty);
                    other.setBalanceRemain(balanceRemain);
                    other.setExpireDate(DateFormatter.getInstance().formatTimestamp(syncAnswer.getExpiryTimeMillis()));
                    other.setCurrentTransactionID(syncAnswer.getOrderId());
                    other.setPurchaseToken(syncAnswer.getPurchaseToken());
                    if(type==3){
                        other.setPlatform("android");
                    }
                    // An empty table gets a new row with a fresh UUID and the stored
                    // transactionsType; otherwise the first row's UUID, objectId, pause state,
                    // level and creation date are kept so that row is overwritten.
                    if(transactions.size()==0){
                        other.setIsPaused(0);
                        other.setLoyaltyLevel(preferences.getInt("transactionsType", 3));
                        other.setCreateDate(DateFormatter.getInstance().formatTimestamp(new Date().getTime()));
                        other.setTransactionsUUID(application.generateUuid());
                        database.insertTransaction(other);
                    }else{
                        other.setIsPaused(transactions.get(0).getIsPaused());
                        other.setLoyaltyLevel(transactions.get(0).getLoyaltyLevel());
                        other.setObjectId(transactions.get(0).getObjectId());
                        other.setCreateDate(transactions.get(0).getCreateDate());
                        other.setTransactionsUUID(transactions.get(0).getTransactionsUUID());
                        database.updateTransaction(other);
                    }
                    SyncManager.uploadTransactions(application,other);
                    //get syncTime
                    long nowTime = System.currentTimeMillis();
                    long syncTime = DateFormatter.getInstance().parseDateTimeMillis(other.getExpireDate());
                    preferences.edit().putLong("expiredate", syncTime).commit();
                    preferences.edit().putInt("BalanceRemainType", balanceRemain).commit();
                    preferences.edit().putInt("LoyaltyDays",loyalty).commit();
                    //compare time
                    if(nowTime>=syncTime){
                        preferences.edit().putBoolean("isexpire",false).commit();
                    }else{
                        preferences.edit().putBoolean("isexpire",true).commit();
                    }
                    // type 0 sets only obj, and type 3 sets arg1 and obj; what is set to type
                    // below, so the result reaches case 0 or case 3.
                    if (type==0) {
                        message.obj=false;
                    }else if(type==3){
                        message.arg1 = 1;
                        message.obj = purchaseToken;
                    }
                } else {
                    if (type == 0) {
                        message.obj = true;
                    } else {
                        message.arg1 = 2;
                        message.obj = purchaseToken;
                    }
                }
                message.what = type;
                handler.sendMessage(message);
            }
        }).start();
    }
    /**
     * Hides progress and shows the response dialog. TryAgain reloads products for scene 1 through
     * message 2, restores for scene 2, and relaunches for scene 3 only if purchaseInProgress is
     * set. purchaseInProgress is cleared afterwards so the pay button can start a new flow.
     */
    private void ResponseCodelog(int responseCode, int scene) {
        hideProgressDialog();
        DialogUtils.getInstance().handleBillingResponse(responseCode, activity, new ErrorActionListener() {
            @Override
            public void Cancel() {
                AppLog.logDebug("onBillingInitialized11111");
                hideProgressDialog();
            }

            @Override
            public void TryAgain() {
                AppLog.logDebug("onBillingInitialized222222");
                if (scene == 1) {
                    handler.sendEmptyMessage(2);
                } else if (scene == 2) {
                    restore();
                } else if (scene == 3) {
                    if (purchaseInProgress) {
                        launchPurchaseFlow();
                    }
                }
            }
        }, payFrom);
        if (purchaseInProgress) {
            purchaseInProgress = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Consuming the back key means only the close button or a completed flow can leave this
     * screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
