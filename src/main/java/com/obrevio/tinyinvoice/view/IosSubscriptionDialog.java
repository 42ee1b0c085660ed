/*
 * Shows a bottom-sheet dialog that sends the user to a subscription screen or restores an existing
 * Google Play subscription and saves it as a local transaction record. In the default mode,
 * initViews loads the stored transactions and connects a BillingAvailability client. A restore tap
 * calls startPurchase, which queries purchase history. The first matching record's token goes to
 * syncTransaction, which downloads the server-side history on a worker thread, writes the
 * transaction and preference flags, and reports back through the Handler. handleMessage then hides
 * the progress dialog and closes. Billing errors are also routed through the Handler to
 * handleResponseCode.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.obrevio.tinyinvoice.dao.TransactionsHistoryAndroidDao;
import com.parse.ParseUser;

import app.db.DatabaseAccess;
import app.net.BillingAvailability;
import app.net.SubscriptionManager;
import app.util.AccessCallback;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.AnalyticsTracker;
import app.util.DateFormatter;
import app.util.DialogUtils;
import app.util.ErrorActionListener;
import app.util.ParseSync;
import app.util.SyncManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The dialog is its own Handler callback, click listener and dismiss listener, so every button,
 * billing result and worker-thread reply ends in one of three methods on this class.
 */
@SuppressLint("NonConstantResourceId")
public class IosSubscriptionDialog extends Dialog implements Handler.Callback, View.OnClickListener,
        DialogInterface.OnDismissListener {
    /**
     * Period lengths used to classify a product id as monthly or yearly in the billing callbacks.
     */
    private final int SYNC_TYPE_MONTHLY = 31;
    private final int SYNC_TYPE_YEARLY = 365;
    private final int RETRY_LIMIT = 5;
    private final int MONTH_DAYS = 30;
    private TextView titleView;
    private TextView subtitleView;
    private TextView bodyView;
    private TextView footerView;
    private TextView watchButton;
    private TextView primaryButton;
    private TextView secondaryButton;
    private ImageView closeButton;
    private View divider1;
    private View divider2;
    private View divider3;
    private TextView okButton;
    private boolean pendingRefresh = false;
    private boolean statusFlag = false;
    private boolean upgradeFlag = false;
    private boolean enabledFlag = true;
    /**
     * Set true only by onBillingReady and reset on a scene-0 billing error or on dismiss;
     * startPurchase does nothing while it is false.
     */
    private boolean billingReady;
    private boolean watchRequested = false;
    /**
     * Defaults to 2 when the shorter constructor is used.
     */
    private int source = 2;
    private MyApplication app;
    private Activity activity;
    private BillingAvailability billing;
    private DatabaseAccess databaseAccess;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Loaded from the application in initViews and written back, incremented, when message 104
     * arrives.
     */
    private int requestCode = 0;
    /**
     * Snapshot of the stored transactions taken in initViews; only its first element is ever read,
     * and syncTransaction inserts a new row when it is empty and updates the existing one
     * otherwise.
     */
    ArrayList<TransactionsDao> transactionList = new ArrayList<>();
    /**
     * Set by startPurchase and cleared once a result is reported; while it is true, billing
     * callbacks start a sync or show an error, and while it is false they only log.
     */
    private boolean purchaseRequested;
    private String planSku;
    /**
     * Mode 1 opens straight into the upgraded view and skips all billing setup; any other value
     * builds the restore/subscribe layout.
     */
    private int mode = 0;
    /**
     * Bound to the looper of the thread that constructs the dialog, so worker-thread and billing
     * replies are handled on that thread.
     */
    private Handler handler = new Handler(this);
    /**
     * Created lazily by showProgressDialog and reused for the dialog's lifetime.
     */
    ProgressDialog progressDialog;
    /**
     * Only stored by the longer constructor and cleared on dismiss.
     */
    private AccessCallback callback;

    /**
     * Central billing-error handler, reached through message 4. Scene is carried in arg2: 2 for a
     * failed history query, 3 for a failed purchase update, or whatever scene onBillingError
     * passed.
     */
    private void handleResponseCode(int responseCode,int Scene) {
        hideProgressDialog();
        // The error dialog is only shown while the billing client is connected; the progress
        // dialog is hidden and purchaseRequested is cleared either way.
        if (billingReady) {
            AppLog.logDebug("ResponseCodelog:");
            DialogUtils.getInstance().handleBillingResponse(responseCode, activity, new ErrorActionListener() {
                @Override
                public void TryAgain() {
                    // Only a failed purchase-history query offers a working retry, which reruns
                    // startPurchase. For example, a history failure arrives with arg2 2, so Try
                    // Again restarts the restore, while the same tap after a scene-3
                    // purchase-update error does nothing.
                    if (Scene==2){
                        startPurchase();
                    }
                }

                @Override
                public void Cancel() {

                }
            },null);
        }
        // Clearing the flag stops later billing callbacks from starting a sync for a request that
        // has already failed.
        if (purchaseRequested) {
            purchaseRequested = false;
        }


    }


    /**
     * Binds the views and then builds one of two states: the upgraded confirmation for mode 1, or
     * the full restore/subscribe state. Must run after onCreate has set databaseAccess and prefs,
     * because both are used here and by the billing callbacks.
     */
    private void initViews() {
        purchaseRequested = false;
        closeButton = findViewById(R.id.exired_close);
        titleView = findViewById(R.id.exired_text1);
        subtitleView = findViewById(R.id.exired_text2);
        divider1 = findViewById(R.id.line1);
        bodyView = findViewById(R.id.exired_text3);
        footerView = findViewById(R.id.exired_text4);
        watchButton = findViewById(R.id.exired_watch);
        divider2 = findViewById(R.id.line2);
        primaryButton = findViewById(R.id.exired_button);
        secondaryButton = findViewById(R.id.exired_button1);
        divider3 = findViewById(R.id.line3);
        okButton = findViewById(R.id.exired_button2_text);


        bodyView.setOnClickListener(this);
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        setOnDismissListener(this);
        // In upgraded mode no billing client is created, so billing stays null and onDismiss has
        // nothing to release.
        if (mode == 1) {
            showUpgradedView();
        } else {
            // Resets the per-session flags each time the views are built, so a recreated dialog
            // does not inherit an earlier attempt's state.
            upgradeFlag = false;
            statusFlag = false;
            watchRequested = false;
            enabledFlag = true;
            // Seeds the counter that message 104 later increments and stores back into the
            // application.
            requestCode = app.getRequestCode();
            watchButton.setVisibility(View.GONE);
            watchButton.setEnabled(false);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setEnabled(true);
            divider3.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
            // Replaces rather than appends the list, so its first element is always the first row
            // returned by getTransactions.
            transactionList.clear();
            transactionList.addAll(databaseAccess.getTransactions());
            // A missing billing service only produces a warning; the client below is still
            // constructed.
            if (!BillingAvailability.isBillingServiceAvailable(activity)) {
                showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
            }
            // The listener receives all billing traffic. Successful results may start
            // syncTransaction, and failures are posted to the Handler as message 4 with the
            // response code in arg1 and a scene number in arg2.
            billing = new BillingAvailability(activity, new BillingAvailability.BillingListener() {
                @Override
                public void onPurchasesUpdated(List<Purchase> purchasesList, BillingResult result) {
                    if (result.getResponseCode() == BillingResponseCode.OK){
                        // Each purchase in the update is examined in order, so several recognised
                        // purchases can start several concurrent syncs while purchaseRequested
                        // stays true.
                        if (purchasesList != null&&purchasesList.size()>0) {
                            AppLog.logDebug("onPurchasesUpdated:"+purchasesList.size());
                            for (Purchase purchase : purchasesList) {
                                AppLog.logDebug("onPurchasesUpdated11_sku:"+purchase.g().get(0)+",adasd:"+purchase.i());
                                int skuCount;
                                // The first entry of g() is matched against the known monthly and
                                // yearly product ids; any other value skips to the next purchase
                                // without syncing.
                                switch ((String) purchase.g().get(0)) {
                                    case "inv_plus_old_yearly":
                                        skuCount = SYNC_TYPE_YEARLY;
                                        break;
                                    case "inv_plus_old_monthly":
                                        skuCount = SYNC_TYPE_MONTHLY;
                                        break;
                                    case "inv_plus_monthly":
                                        skuCount = SYNC_TYPE_MONTHLY;
                                        break;
                                    case "inv_plus_monthly_a":
                                        skuCount = SYNC_TYPE_MONTHLY;
                                        break;
                                    case "inv_plus_monthly_b":
                                        skuCount = SYNC_TYPE_MONTHLY;
                                        break;
                                    case "inv_sub_monthly":
                                        skuCount = SYNC_TYPE_MONTHLY;
                                        break;
                                    case "inv_pro_monthly_a":
                                        skuCount = SYNC_TYPE_MONTHLY;
                                        break;
                                    case "inv_pro_monthly_b":
                                        skuCount = SYNC_TYPE_MONTHLY;
                                        break;
                                    case "inv_pro_monthly":
                                        skuCount = SYNC_TYPE_MONTHLY;
                                        break;
                                    case "inv_plus_yearly_a":
                                        skuCount = SYNC_TYPE_YEARLY;
                                        break;
                                    case "inv_plus_yearly_b":
                                        skuCount = SYNC_TYPE_YEARLY;
                                        break;
                                    case "inv_pro_yearly_a":
                                        skuCount = SYNC_TYPE_YEARLY;
                                        break;
                                    case "inv_pro_yearly_b":
                                        skuCount = SYNC_TYPE_YEARLY;
                                        break;
                                    case "inv_pro_yearly":
                                        skuCount = SYNC_TYPE_YEARLY;
                                        break;
                                    case "inv_sub_yearly":
                                        skuCount = SYNC_TYPE_YEARLY;
                                        break;
                                    case "inv_plus_yearly":
                                        skuCount = SYNC_TYPE_YEARLY;
                                        break;
                                    default:
                                        // unknown products are skipped
                                        continue;
                                }
                                // A purchase reported while no restore is in progress is only
                                // logged.
                                if (purchaseRequested) {
                                    syncTransaction(purchase.e(), skuCount);
                                }
                                AppLog.logDebug("111SKU_MONTHLYpurchase:"+purchase.toString()+",purchase:"+purchase.a()+",date:"+ AppUtils.formatTime(purchase.d()));
                            }
                        }
                    }else {
                        // Failed purchase updates are posted as scene 3, for which the retry
                        // callback in handleResponseCode does nothing.
                        Message msg = handler.obtainMessage();
                        msg.what=4;
                        msg.arg1=result.getResponseCode();
                        msg.arg2=3;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onBillingError(int errorCode, int Scene) {

                    // Scene 0 is handled on the spot. It disables further restore attempts and
                    // shows the error only if a request was waiting; other scenes go through the
                    // Handler.
                    if (Scene == 0) {
                        //Query Error
                        if (purchaseRequested) {
                            purchaseRequested = false;
                            AppLog.logDebug("onBillingError:");
                            DialogUtils.getInstance().handleBillingResponse(errorCode, activity, null,null);
                        }
                        // Later restore taps are ignored until a new billing client reports ready,
                        // which in this class only happens when initViews runs again.
                        billingReady = false;
                    } else {
                        // The scene from the billing layer is forwarded unchanged in arg2, so a
                        // scene of 2 here also enables the retry path.
                        Message msg = handler.obtainMessage();
                        msg.what=4;
                        msg.arg1=errorCode;
                        msg.arg2=Scene;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> list) {
                    // Reply to queryPurchaseHistory, which startPurchase triggers.
                    int responseCode = result.getResponseCode();
                    // Defaults to monthly and is overwritten by the first switch for every
                    // recognised id.
                    int sync_type = SYNC_TYPE_MONTHLY;
                    if (responseCode == BillingResponseCode.OK) {
                        // Only the first history record is used, even when the list holds several.
                        if (list != null&&!list.isEmpty() &&list.get(0)!=null){

                            // For example, if this record's first g() entry is inv_pro_yearly,
                            // sync_type becomes 365, and with purchaseRequested set its e() value
                            // is passed to syncTransaction as the purchase token.
                            PurchaseHistoryRecord record = list.get(0);
                            switch ((String) record.g().get(0)) {
                                case "inv_plus_old_yearly":
                                    sync_type = SYNC_TYPE_YEARLY;
                                    break;
                                case "inv_plus_old_monthly":
                                    sync_type = SYNC_TYPE_MONTHLY;
                                    break;
                                case "inv_plus_monthly":
                                    sync_type = SYNC_TYPE_MONTHLY;
                                    break;
                                case "inv_plus_monthly_a":
                                    sync_type = SYNC_TYPE_MONTHLY;
                                    break;
                                case "inv_plus_monthly_b":
                                    sync_type = SYNC_TYPE_MONTHLY;
                                    break;
                                case "inv_sub_monthly":
                                    sync_type = SYNC_TYPE_MONTHLY;
                                    break;
                                case "inv_pro_monthly_a":
                                    sync_type = SYNC_TYPE_MONTHLY;
                                    break;
                                case "inv_pro_monthly_b":
                                    sync_type = SYNC_TYPE_MONTHLY;
                                    break;
                                case "inv_pro_monthly":
                                    sync_type = SYNC_TYPE_MONTHLY;
                                    break;
                                case "inv_plus_yearly_a":
                                    sync_type = SYNC_TYPE_YEARLY;
                                    break;
                                case "inv_plus_yearly_b":
                                    sync_type = SYNC_TYPE_YEARLY;
                                    break;
                                case "inv_pro_yearly_a":
                                    sync_type = SYNC_TYPE_YEARLY;
                                    break;
                                case "inv_pro_yearly_b":
                                    sync_type = SYNC_TYPE_YEARLY;
                                    break;
                                case "inv_pro_yearly":
                                    sync_type = SYNC_TYPE_YEARLY;
                                    break;
                                case "inv_sub_yearly":
                                    sync_type = SYNC_TYPE_YEARLY;
                                    break;
                                case "inv_plus_yearly":
                                    sync_type = SYNC_TYPE_YEARLY;
                                    break;
                                // An unrecognised product ends handling of the whole response,
                                // including the logging switch below.
                                default:
                                    // unknown products are skipped
                                    return;
                            }

                            // The sync runs off the main thread and reports back as message 0,
                            // which hides the progress dialog and dismisses this dialog.
                            if (purchaseRequested) {
                                syncTransaction(record.e(), sync_type);
                            }

                            // Logging only: monthly and yearly ids are written with different
                            // tags, and the yearly line omits a().
                            switch ((String) record.g().get(0)) {
                                case "inv_plus_old_monthly":
                                case "inv_plus_monthly":
                                case "inv_plus_monthly_a":
                                case "inv_plus_monthly_b":
                                case "inv_sub_monthly":
                                case "inv_pro_monthly_a":
                                case "inv_pro_monthly_b":
                                case "inv_pro_monthly":
                                    AppLog.logDebug("111SKU_MONTHLYpurchase:"+record.toString()+",purchase:"+record.a()+",date:"+ AppUtils.formatTime(record.d()));
                                    break;
                                case "inv_plus_old_yearly":
                                case "inv_plus_yearly_a":
                                case "inv_plus_yearly_b":
                                case "inv_pro_yearly_a":
                                case "inv_pro_yearly_b":
                                case "inv_pro_yearly":
                                case "inv_sub_yearly":
                                case "inv_plus_yearly":
                                    AppLog.logDebug("11111SKU_YEARLYpurchase:"+record.toString()+",date:"+ AppUtils.formatTime(record.d()));
                                    break;
                            }
                        }else {
                            // An empty history counts as "no subscription": the spinner is hidden
                            // and the user is told, but only for a restore the user actually
                            // started.
                            hideProgressDialog();

                            if (purchaseRequested) {
                                purchaseRequested = false;
                                Toast.makeText(activity,activity.getResources().getString(R.string.nosub), Toast.LENGTH_LONG).show();
                            }
                        }

                    } else {
                        // Failed history queries are posted as scene 2, which makes the retry
                        // button rerun the restore.
                        Message msg = handler.obtainMessage();
                        msg.what=4;
                        msg.arg1=responseCode;
                        msg.arg2=2;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onBillingReady() {
                    // Only this callback enables startPurchase.
                    billingReady = true;
                }
            },false);
        }


        // Back presses and outside touches cannot close the dialog; it closes only through its own
        // buttons or Handler messages.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogInAndOutAnim); // 添加动画
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = 0; //设置Dialog距离底部的距离
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度铺满全屏
        window.setAttributes(lp);

    }

    /**
     * Starts a restore. It is silent unless the billing client is connected, and the result
     * arrives later in onPurchaseHistoryResponse or onBillingError.
     */
    @SuppressLint("LongLogTag")
    private void startPurchase() {
        // Both checks matter, because onDismiss nulls billing and a scene-0 error clears
        // billingReady.
        if (billingReady && billing != null) {
            AnalyticsTracker.getInstance().trackRestore(app.getApplicationContext(),0);
            purchaseRequested = true;
            showProgressDialog( null, null, 1);
            // purchaseRequested must be set before this query, because the callbacks use it to
            // decide whether to sync.
            billing.queryPurchaseHistory(activity);
        }
    }



    /**
     * Leaves source at 2 and callback null. Building the views waits until onCreate, so app must
     * be non-null by then.
     */
    public IosSubscriptionDialog(@NonNull Activity context, int theme, MyApplication app, int mode, String sku) {
        super(context, theme);
        this.activity = context;
        this.mode = mode;
        this.app = app;
        this.planSku = sku;

    }

    /**
     * Same as the shorter constructor, but also records the source and an AccessCallback that
     * onDismiss later clears.
     */
    public IosSubscriptionDialog(@NonNull Activity context, int theme, MyApplication app, int mode, String sku, int source, AccessCallback callback) {
        super(context, theme);
        this.activity = context;
        this.mode = mode;
        this.app = app;
        this.planSku = sku;
        this.source = source;
        this.callback = callback;
    }

    /**
     * Switches to the confirmation layout: only the title, subtitle and OK button stay, and the
     * close icon becomes invisible but keeps its space.
     */
    private void showUpgradedView() {
        closeButton.setVisibility(View.INVISIBLE);
        closeButton.setEnabled(false);
        divider3.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
        titleView.setText(activity.getResources().getString(R.string.exired_text1_prop));
        subtitleView.setText(activity.getResources().getString(R.string.exired_text2_prop));
        okButton.setText(activity.getResources().getString(R.string.upgraded_ok));
        divider1.setVisibility(View.GONE);
        watchButton.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
    }



    /**
     * Runs on a new thread because the history download and the commit() calls block. It always
     * finishes by sending message 0, with obj false when a record was saved and true when the
     * download returned null.
     */
    @SuppressLint("LongLogTag")
    private void syncTransaction( final String  purchaseToken, final int skuCount) {
        // Each call starts its own thread, and nothing serialises concurrent calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                // The purchase token is the key for the server-side lookup; a null result means no
                // history was found.
                TransactionsHistoryAndroidDao transactionsHistoryAndroidDao=new ParseSync().downloadTransactionHistory( app.getDatabaseAccess(),app,purchaseToken);

                if (transactionsHistoryAndroidDao!=null){
                    // Used only as the loyalty level for a brand-new transaction; it falls back to
                    // 3 when the preference is missing.
                    int transactionsType = prefs.getInt("transactionsType", 3);
                    TransactionsDao transactionsDao = new TransactionsDao();
                    Date date = new Date(transactionsHistoryAndroidDao.getStartTimeMillis());
                    String dateTime = DateFormatter.getInstance().formatTimestamp(date.getTime());
                    String accessDate = DateFormatter.getInstance().formatTimestamp(new Date().getTime());
                    transactionsDao.setStartDate(dateTime);
                    transactionsDao.setAccessDate(accessDate);
                    transactionsDao.setUsername(ParseUser.getCurrentUser().getUsername());
                    transactionsDao.setUpdataTag(1);

                    // The subscription id picks the period length (31 or 365) and a balance code
                    // that is stored both on the record and in preferences. For example,
                    // inv_plus_monthly_b gives 31 days and balance 15.
                    int loyaltyDays=0;
                    int balance = 2;
                    // This id comes from the downloaded history, not from the billing record, so
                    // it can differ from the product that chose skuCount; skuCount itself is not
                    // read here.
                    switch (transactionsHistoryAndroidDao.getSubscriptionId()){
                        case "inv_plus_old_monthly":
                            loyaltyDays = 31;
                            balance = 7;
                            break;
                        case "inv_plus_old_yearly":
                            loyaltyDays = 365;
                            balance = 8;
                            break;
                        case "inv_plus_monthly":
                            loyaltyDays=31;
                            balance=5;
                            break;
                        case "inv_plus_monthly_a":
                            loyaltyDays=31;
                            balance=11;
                            break;
                        case "inv_plus_monthly_b":
                            loyaltyDays=31;
                            balance=15;
                            break;
                        case "inv_sub_monthly":
                            loyaltyDays=31;
                            balance=1;
                            break;
                        case "inv_pro_monthly_a":
                            loyaltyDays=31;
                            balance=9;
                            break;
                        case "inv_pro_monthly_b":
                            loyaltyDays=31;
                            balance=13;
                            break;
                        case "inv_pro_monthly":
                            loyaltyDays=31;
                            balance=3;
                            break;
                        case "inv_plus_yearly_a":
                            loyaltyDays=365;
                            balance=12;
                            break;
                        case "inv_plus_yearly_b":
                            loyaltyDays=365;
                            balance=16;
                            break;
                        case "inv_pro_yearly_a":
                            loyaltyDays=365;
                            balance=10;
                            break;
                        case "inv_pro_yearly_b":
                            loyaltyDays=365;
                            balance=14;
                            break;
                        case "inv_pro_yearly":
                            loyaltyDays=365;
                            balance=4;
                            break;
                        case "inv_sub_yearly":
                            loyaltyDays=365;
                            balance=2;
                            break;
                        case "inv_plus_yearly":
                            loyaltyDays=365;
                            balance=6;
                            break;
                        // An unknown subscription id still saves a record, treated as 31 days with
                        // balance 1.
                        default:
                            loyaltyDays=31;
                            balance=1;
                            break;
                    }
                    transactionsDao.setLoyaltyDays(loyaltyDays);
                    transactionsDao.setBalanceRemain(balance);

                    Date expiryTime = new Date(transactionsHistoryAndroidDao.getExpiryTimeMillis());
                    String expireDate = DateFormatter.getInstance().formatTimestamp(expiryTime.getTime());
                    transactionsDao.setExpireDate(expireDate);
                    transactionsDao.setCurrentTransactionID(transactionsHistoryAndroidDao.getOrderId());
                    transactionsDao.setPurchaseToken(transactionsHistoryAndroidDao.getPurchaseToken());
                    transactionsDao.setPlatform("android");
                    // Only one transaction row is kept: with none stored it is created with a
                    // fresh UUID; otherwise the first row's identity, pause state, loyalty level
                    // and create date are copied so the update overwrites it.
                    if (transactionList.size() == 0) {
                        transactionsDao.setIsPaused(0);
                        transactionsDao.setLoyaltyLevel(transactionsType);
                        transactionsDao.setCreateDate(DateFormatter.getInstance().formatTimestamp(new Date().getTime()));
                        transactionsDao.setTransactionsUUID(app.generateUuid());
                        databaseAccess.insertTransaction(transactionsDao);
                    } else {
                        transactionsDao.setIsPaused(transactionList.get(0).getIsPaused());
                        transactionsDao.setLoyaltyLevel(transactionList.get(0).getLoyaltyLevel());
                        transactionsDao.setObjectId(transactionList.get(0).getObjectId());
                        transactionsDao.setCreateDate(transactionList.get(0).getCreateDate());
                        transactionsDao.setTransactionsUUID(transactionList.get(0).getTransactionsUUID());
                        databaseAccess.updateTransaction(transactionsDao);
                    }

                    // Upload happens after the local write, so the local row exists even if the
                    // upload does not complete.
                    SyncManager.uploadTransactions(app, transactionsDao);

                    long nowTime = System.currentTimeMillis();
                    long expireTimeSpan = DateFormatter.getInstance().parseDateTimeMillis(transactionsDao.getExpireDate());

                    // Each preference gets its own editor and a synchronous commit, which is
                    // acceptable on this worker thread.
                    prefs.edit().putInt("BalanceRemainType", balance).commit();
                    prefs.edit().putInt("LoyaltyDays",loyaltyDays).commit();
                    prefs.edit().putLong("expiredate",expireTimeSpan).commit();
                    // isexpire is stored true while the current time is before the expiry
                    // timestamp, and false once it has passed.
                    if (nowTime > expireTimeSpan) {
                        prefs.edit().putBoolean("isexpire",false).commit();
                    }else {
                        prefs.edit().putBoolean("isexpire",true).commit();
                    }
                    // false in obj tells handleMessage that a subscription was restored, so it
                    // logs a successful restore.
                    msg.obj=false;
                }else {
                    // true in obj makes handleMessage show the "no subscription" toast.
                    msg.obj=true;
                }
                msg.what=0;
                handler.sendMessage(msg);
            }
        }).start();

    }


    private void showToast(final String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }


    /**
     * Runs every UI reaction posted by background work and the billing listener. Codes 0 and 4
     * come from this class; the others close the dialog or hide the spinner.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 0:
                hideProgressDialog();
                // obj is checked for null before unboxing, so a message 0 without obj counts as a
                // success.
                if (msg.obj!=null&&(boolean)msg.obj){
                    AppLog.logInfo("defaultdefaultdefault111111111222223333");
                    Toast.makeText(activity, activity.getResources().getString(R.string.nosub), Toast.LENGTH_LONG).show();
                }else {
                    AnalyticsTracker.getInstance().trackRestore(app.getApplicationContext(),1);
                }
                dismiss();
                break;
            // Shows the confirmation layout without closing the dialog.
            case 1:
                showUpgradedView();
                break;
            case 4:
                AppLog.logDebug("ResponseCodelog:");
                handleResponseCode(msg.arg1,msg.arg2);
                break;
            case 102:
                dismiss();
                break;
            case 103:
                hideProgressDialog();
                break;
            case 104:
                hideProgressDialog();
                // Advances the stored request counter before closing, so the next dialog reads the
                // incremented value in initViews.
                ++requestCode;
                app.setRequestCode(requestCode);
                Toast.makeText(activity, activity.getResources().getString(R.string.ads_fila_remind), Toast.LENGTH_LONG).show();
                dismiss();
                break;
            case 105:
                dismiss();
                break;
            default:
                break;
        }
        // Returning false means the Handler's own handleMessage still runs after this callback.
        return false;
    }


    /**
     * Skips the dismiss when the owning activity is finishing, and does nothing if the spinner was
     * never created or is already hidden.
     */
    public void hideProgressDialog() {
        if (!activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                AppLog.logDebug("hideProgressDialog");
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Most buttons pass through AppUtils.isClickAllowed first, so rapid repeat taps are dropped
     * before any work or spinner starts.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exired_watch:
                if (!AppUtils.isClickAllowed()) {
                    return;
                }
                // Without a network the dialog closes instead of waiting.
                if (AppUtils.isNetworkAvailable(activity)){
                    this.watchRequested = true;
                }else {
                    Toast.makeText(activity, activity.getResources().getText(R.string.notinternet), Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                    dismiss();
                }
                break;
            // Subscribe button. It first refreshes the stored expiry state from the first local
            // transaction, and either broadcasts an upgrade when that record is still active or
            // opens the subscription screen for planSku.
            case R.id.exired_button:
                if (!AppUtils.isClickAllowed()) {
                    return;
                }

                showProgressDialog( null,null,1);
                if (AppUtils.isNetworkAvailable(activity)){

                    // With no stored transaction, the preference refresh is skipped and the
                    // subscription screen opens directly.
                    if (transactionList!=null&&transactionList.size()>0&&transactionList.get(0)!=null){
                        // The download is started, but the expiry check below reads the snapshot
                        // taken in initViews, not the downloaded data.
                        SyncManager.downloadTransactions(app,prefs);
                        long nowTime = System.currentTimeMillis();
                        long expireTimeSpan=DateFormatter.getInstance().parseDateTimeMillis(transactionList.get(0).getExpireDate());
                        prefs.edit().putLong("expiredate",expireTimeSpan).commit();
                        // For example, an expiry one day in the future sets isexpire true, sends
                        // the com.obrevio.setting_upgrade broadcast and returns, leaving the
                        // dialog and spinner open.
                        if (nowTime < expireTimeSpan) {
                            prefs.edit().putBoolean("isexpire",true).commit();
                            Intent intent = new Intent();
                            intent.setAction("com.obrevio.setting_upgrade");
                            app.sendBroadcast(intent);
                            return;
                        }
                        // Null balance and loyalty values are stored as 0, so readers of these
                        // keys never see a missing value after this path.
                        if (transactionList.get(0).getBalanceRemain()!=null) {
                            prefs.edit().putInt("BalanceRemainType", transactionList.get(0).getBalanceRemain()).commit();
                        }else {
                            prefs.edit().putInt("BalanceRemainType", 0).commit();
                        }
                        if (transactionList.get(0).getLoyaltyDays()!=null){
                            prefs.edit().putInt("LoyaltyDays",transactionList.get(0).getLoyaltyDays()).commit();
                        }else {
                            prefs.edit().putInt("LoyaltyDays",0).commit();
                        }
                    }
                    // The subscription screen opens for the product passed to the constructor.
                    SubscriptionManager.getInstance().openSubscriptionScreen(app, activity,planSku);
                    hideProgressDialog();
                    dismiss();
                }else {
                    Toast.makeText(activity, activity.getResources().getText(R.string.notinternet), Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                    dismiss();
                }
                dismiss();
                break;
            // Restore button. When the first stored transaction came from iOS and has a positive
            // parsed expiry, it shows the upgraded view instead of querying Google Play.
            case R.id.exired_button1:
                if (!AppUtils.isClickAllowed()) {
                    return;
                }
                boolean bl = true;
                // For example, a first record with platform "ios" and any expiry that parses above
                // 0 sets bl to false; an "android" record, a null platform or an empty list keeps
                // bl true and starts the restore.
                if (transactionList.size() > 0 && transactionList.get(0) != null && DateFormatter.getInstance().parseDateTimeMillis(transactionList.get(0).getExpireDate()) > 0) {
                    if (transactionList.get(0).getPlatform() != null && "ios".equals(transactionList.get(0).getPlatform())) {
                        bl = false;
                    }
                }

                // startPurchase shows its own spinner, so this branch does not show one first.
                if (bl) {
                    startPurchase();
                } else {
                    hideProgressDialog();
                    showUpgradedView();
                }

                break;
            case R.id.exired_button2_text:
                dismiss();
                break;
            case R.id.exired_close:
                dismiss();
                break;
        }
    }

    /**
     * app must already be set by a constructor; databaseAccess and prefs are assigned before
     * initViews because it and the billing callbacks read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "tinyinvoice" preferences file holds the expiry, balance and loyalty keys that this
        // dialog writes.
        databaseAccess = app.getDatabaseAccess();
        prefs = app.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        setContentView(R.layout.dialog_expired);
        AppLog.logDebug("ExpiredDialogonCreate");
        // Views exist only after setContentView, so initViews must come last.
        initViews();
    }


    /**
     * Releases the billing client whenever the dialog closes, by any path, and clears billingReady
     * so a late retry or restore tap cannot start a query on a destroyed client.
     */
    @Override
    public void onDismiss( DialogInterface arg0) {
        // The flag is cleared whether or not a client exists, because upgraded mode never creates
        // one.
        this.billingReady = false;
        this.callback=null;
        AppLog.logDebug("onDismiss:");
        if (this.billing != null) {
            AppLog.logDebug("onDismiss:");
            this.billing.destroy();
            this.billingReady = false;
        }
        this.billing = null;

    }


    /**
     * Shows one shared, indeterminate, non-cancelable spinner over the activity, and does nothing
     * when the activity is finishing.
     */
    public void showProgressDialog( String title, String message, int showStyle) {
        if (!activity.isFinishing()) {
            // The first call creates and shows the spinner with the given title and message.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(activity, title, message, true, false);
            } else if (progressDialog.isShowing()) {
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
            }
            // Also runs on first creation, where the spinner is already showing.
            progressDialog.show();
        }
    }

}
