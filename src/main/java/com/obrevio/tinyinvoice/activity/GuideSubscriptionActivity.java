/*
 * A subscription onboarding screen: it restores earlier purchases and loads product details, shows
 * the monthly price and a self-advancing banner carousel, and starts a purchase when the user
 * continues. Every asynchronous result comes back as a message to one Handler, keyed by codes 5000
 * to 5006. The restoreState field controls purchasing: a tap on continue before the restore has
 * answered sets pendingPurchase and runs the restore again, and a "nothing found" answer (5001
 * with true, or 5003) then launches the purchase. Each way out of the screen writes
 * show_guide_subscription as false and opens SignUp_Activity with extra value 1.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.GuideSubscriptionAdapter;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.obrevio.tinyinvoice.databinding.ActivityGuideSubscriptionBinding;
import com.parse.ParseUser;

import app.db.DatabaseAccess;

import java.util.ArrayList;
import java.util.List;

import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;

import app.net.BillingAvailability;
import app.net.SubscriptionManager;

public class GuideSubscriptionActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Inflated in onCreate before initView runs; both initView and the handler read views through
     * it.
     */
    private ActivityGuideSubscriptionBinding binding;
    /**
     * Set to this in onCreate; it is the Context for dialogs, intents and SubscriptionManager
     * calls.
     */
    private GuideSubscriptionActivity activity;
    private MyApplication application;
    private DatabaseAccess appData;
    /**
     * Editor for the "tinyinvoice" preferences; apply() follows every put, so each write is saved
     * on its own.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Stays null until the 5004 branch fetches it; while it is null, continue skips the iOS and
     * paused checks.
     */
    TransactionsDao transactionsDao;
    /**
     * Created lazily by showProgressDialog and reused afterwards.
     */
    ProgressDialog progressDialog;
    /**
     * Once set, it blocks a second restore-success dialog if another 5001 arrives.
     */
    private AlertDialog restoreDialog;
    // 0: restore not finished, 1: restore finished, 2: restore found an existing subscription
    private int restoreState = 0;
    /**
     * The inv_pro_monthly_b product found in 5004; launchPurchase shows error -1 while it is null.
     */
    private ProductDetails selectedProduct;
    /**
     * Records a continue tap that arrived before the restore finished; the 5001-true and 5003
     * branches clear it and buy.
     */
    private boolean pendingPurchase = false;
    /**
     * After a failed sync, retries happen at counts 0 and 1; at count 2 the progress dialog is
     * hidden instead, so a sync is tried at most three times.
     */
    private int retryCount = 0;

    /**
     * Built during construction, so it uses the main thread's looper. It returns false, which lets
     * the Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Sync result: arg1 1 means success and 2 means failure, with msg.obj holding the
                // string that is passed back into a retry.
                case 5000:
                    int i = msg.arg1;
                    if (i == 1) {
                        // The upgrade broadcast, the analytics event and the exit run when the
                        // dialog button is pressed; the progress dialog is hidden as soon as the
                        // dialog appears.
                        SubscriptionManager.getInstance().showUpgradeSuccessDialog(activity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction("com.obrevio.setting_upgrade");
                                application.sendBroadcast(intent);
                                AnalyticsTracker.getInstance().trackPay88Event(activity, 7, -1);
                                prefsEditor.putBoolean("show_guide_subscription", false);
                                prefsEditor.apply();
                                Intent intent2 = new Intent(activity, SignUp_Activity.class);
                                intent2.putExtra("accountActivity_Or_loginAndSignUpMainActivity", 1);
                                startActivity(intent2);
                                finish();
                            }
                        });
                        hideProgressDialog();
                    } else if (i == 2) {
                        if (retryCount < 2) {
                            // A logged-in Parse user syncs as purchased, otherwise as skipped;
                            // both reuse code 5000, so the outcome comes back to this branch.
                            if (ParseUser.getCurrentUser() != null) {
                                SubscriptionManager.getInstance().syncPurchasedTransaction((String) msg.obj, 5000, application, handler);
                            } else {
                                SubscriptionManager.getInstance().syncSkippedTransaction((String) msg.obj, 5000, application, handler);
                            }
                        } else {
                            hideProgressDialog();
                        }
                        retryCount++;

                    }
                    break;
                // Restore result. A null obj only hides progress. False (the existing comment's
                // "existing subscription") ends the guide, and true unlocks buying.
                case 5001:
                    hideProgressDialog();
                    Object o = msg.obj;
                    if (o != null) {
                        if (!(Boolean)o) {
                            restoreState = 2;
                            prefsEditor.putBoolean("show_guide_subscription", false);
                            prefsEditor.apply();
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(R.string.restore_successful_text);
                            builder.setNegativeButton(R.string.textview_button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(activity, SignUp_Activity.class);
                                    intent.putExtra("accountActivity_Or_loginAndSignUpMainActivity", 1);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            builder.setCancelable(false);
                            // Skips showing the dialog on a finishing activity and stops
                            // duplicates when the restore reports twice.
                            if (!activity.isFinishing() && restoreDialog == null) {
                                restoreDialog = builder.create();
                                restoreDialog.show();
                            }
                        } else {
                            restoreState = 1;
                            if (pendingPurchase) {
                                pendingPurchase = false;
                                launchPurchase();
                            }
                        }
                    }
                    break;
                // arg1 holds the billing response code; launchPurchase also sets arg2 to 2, but
                // this branch does not read it.
                case 5002:
                    hideProgressDialog();
                    DialogUtils.getInstance().handleBillingResponse(msg.arg1, activity, null, "");
                    break;
                case 5004:
                    // The DAO is refreshed on every 5004, before arg1 or the list are checked.
                    transactionsDao = InvoiceHelper.getInstance().getOrCreateTransactions(application);
                    if (2 == msg.arg1) {
                        if (application.purchaseList != null && application.purchaseList.size() > 0) {
                            List<ProductDetails> productList = application.purchaseList;

                            for (ProductDetails productDetails : productList) {
                                // Only inv_pro_monthly_b is used; the break after the first match
                                // ends the loop.
                                if (!productDetails.getProductId().equals("inv_pro_monthly_b")) {
                                    continue;
                                }
                                // Uses the first offer only. With phases [A, B] the price of B is
                                // shown; with only [A], the price of A.
                                ProductDetails.PricingPhases offerDetaild = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases();
                                String formattedPrice;
                                if (offerDetaild.getPricingPhaseList().size() > 1) {
                                    formattedPrice = offerDetaild.getPricingPhaseList().get(1).getFormattedPrice();
                                } else {
                                    formattedPrice = offerDetaild.getPricingPhaseList().get(0).getFormattedPrice();
                                }
                                selectedProduct = productDetails;
                                String str = activity.getResources().getString(R.string.guide_subs_message, formattedPrice);
                                SpannableString spannableString = new SpannableString(str);
                                // Colours the text between the first and last comma. For "a,bc,d",
                                // start = 1+1 = 2 and end = 4, so "bc" is coloured.
                                int startIndex = 0;
                                int endIndex = 0;
                                // When an ASCII comma exists, full-width commas are never checked.
                                // With no comma, start is 0 and end is -1, and with a single comma
                                // start is end+1; neither case passes the start < end test, so
                                // nothing is coloured.
                                if (str.contains(",")) {
                                    startIndex = str.indexOf(",") + 1;
                                    endIndex = str.lastIndexOf(",");
                                } else {
                                    startIndex = str.indexOf("，") + 1;
                                    endIndex = str.lastIndexOf("，");
                                }
                                if (startIndex < endIndex) {
                                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ff008cd8)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                binding.messageTv.setText(spannableString);
                                break;
                            }

                            // Runs only when the list is non-empty, even if no product matched, in
                            // which case selectedProduct stays null.
                            binding.loadingLayout.setVisibility(View.GONE);
                            hideProgressDialog();
                        }
                    }
                    break;

                // Billing is unavailable; cancelling the Play version dialog leaves the screen the
                // same way the close button does.
                case 5006:
                    hideProgressDialog();
                    SubscriptionManager.getInstance().showGooglePlayVersionDialog(activity, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            prefsEditor.putBoolean("show_guide_subscription", false);
                            prefsEditor.apply();
                            Intent intent = new Intent(activity, SignUp_Activity.class);
                            intent.putExtra("accountActivity_Or_loginAndSignUpMainActivity", 1);
                            startActivity(intent);
                            finish();
                        }
                    });
                    break;
                // Handled like a restore that found nothing: buying is unlocked and a waiting tap
                // is carried out.
                case 5003:
                    restoreState = 1;
                    if (pendingPurchase) {
                        pendingPurchase = false;
                        launchPurchase();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Sets up views and banner sizes and shows loading until product details arrive through 5004.
     */
    private void initView() {
        binding.loadingLayout.setVisibility(View.VISIBLE);
        showProgressDialog(null,null);
        AnalyticsTracker.getInstance().trackPay88Event(activity, 6, -1);
        if (application != null) {
            ArrayList<ProductDetails> list = application.purchaseList;
            // Product details already cached in the application are shown at once. The message is
            // queued, so it runs after initView returns.
            if (list != null && list.size() > 0) {
                Message message = new Message();
                message.what = 5004;
                message.arg1 = 2;
                handler.sendMessage(message);
            }
        }
        // The window draws behind the status bar, so the top bar is padded by its height.
        int statusBarHeight = AppUtils.getStatusBarHeight(activity);
        binding.topLayout.setPadding(0, statusBarHeight, 0, 0);
        binding.topLayout.requestLayout();

        binding.closeIv.setOnClickListener(this);

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // The banner width is the shorter screen side with a 360:386 ratio. For 1080 px, height =
        // 1080*386/360 = 1158, and the overlay margin = 1158*224/386 = 672.
        int minWidth = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) binding.bannerLayout.getLayoutParams();
        linearParams.width = minWidth;
        linearParams.height = minWidth * 386 / 360;
        binding.bannerLayout.requestLayout();

        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) binding.overlayLayout.getLayoutParams();
        relativeLayoutParams.topMargin = linearParams.height * 224 / 386;
        binding.overlayLayout.requestLayout();


        GuideSubscriptionAdapter adapter = new GuideSubscriptionAdapter(activity);
        binding.viewPager.setAdapter(adapter);
        // 6000 is a multiple of 3, so under the position % 3 mapping the start page matches the
        // first dot.
        binding.viewPager.setCurrentItem(6000);

        binding.viewPager.addOnPageChangeListener(this);

        binding.continueTv.setOnClickListener(this);

        // Runs only when the continue button is not visibly on screen; it then scrolls to the
        // bottom once, 200 ms after the first layout pass.
        Rect scrollBounds = new Rect();
        //当 ScrollView 可以滚动时，就执行滚动到底的逻辑
        if (!binding.continueTv.getGlobalVisibleRect(scrollBounds) || scrollBounds.width() <= 0 || scrollBounds.height() <= 0) {
            binding.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    binding.scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            binding.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }, 200);
                    // The listener removes itself, so later layout passes do not scroll again.
                    binding.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

    }

    /**
     * Advances the pager one page and reposts itself every 4 s; onWindowFocusChanged starts and
     * stops it.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int currentItem = binding.viewPager.getCurrentItem();
            binding.viewPager.setCurrentItem(currentItem + 1);
            handler.postDelayed(this, 4000);
        }
    };


    /**
     * All three dots are reset first, then position % 3 picks the selected one; for example page
     * 6001 selects the second dot.
     */
    @Override
    public void onPageSelected(int position) {
        binding.point1Iv.setImageResource(R.drawable.guide_subs_point);
        binding.point2Iv.setImageResource(R.drawable.guide_subs_point);
        binding.point3Iv.setImageResource(R.drawable.guide_subs_point);
        switch (position % 3) {
            case 0:
                binding.point1Iv.setImageResource(R.drawable.guide_subs_point_sel);
                break;
            case 1:
                binding.point2Iv.setImageResource(R.drawable.guide_subs_point_sel);
                break;
            case 2:
                binding.point3Iv.setImageResource(R.drawable.guide_subs_point_sel);
                break;
        }
    }


    /**
     * Close leaves the guide. Continue stops if the iOS-subscription dialog was shown, shows the
     * paused dialog when isPaused is 1, and otherwise proceeds to purchase.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_iv) {
            prefsEditor.putBoolean("show_guide_subscription", false);
            prefsEditor.apply();
            Intent intent = new Intent(activity, SignUp_Activity.class);
            intent.putExtra("accountActivity_Or_loginAndSignUpMainActivity", 1);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.continue_tv) {
            if (transactionsDao != null) {
                if (SubscriptionManager.getInstance().showIosSubscriptionDialog(application,activity,transactionsDao,"")) {
                    return;
                }
                if (transactionsDao.getIsPaused() != null && transactionsDao.getIsPaused() == 1) {
                    showPausedDialog();
                } else {
                    onContinueClicked();
                }
            } else {
                onContinueClicked();
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Order matters: the binding must be inflated before the billing calls and initView, because
     * handler branches touch the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InvoiceHelper.getInstance().applyExitTransition(this);
        // Registers this screen in the application's shared activity lists.
        MyApplication.activityStack.add(this);
        MyApplication.tertiaryActivities.add(this);
        activity = this;
        application = (MyApplication) getApplication();
        appData = application.getDatabaseAccess();
        SharedPreferences prefs = getSharedPreferences("tinyinvoice", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        boolean isPad = prefs.getBoolean("isPad", false);
        // Phones are held in portrait; the isPad preference lets tablets rotate.
        if (!isPad) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Make window transparent and non-translucent
        Window w = getWindow();
        // First clear status bar flags
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Set layout in full screen mode (draw behind the status bar)
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Set status bar background to transparent
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Set status bar color to transparent
        w.setStatusBarColor(Color.TRANSPARENT);
        binding = ActivityGuideSubscriptionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Both requests start together: restore answers through 5001 or 5003, and product details
        // through 5004.
        if (BillingAvailability.isBillingServiceAvailable(activity)) {

            SubscriptionManager.getInstance().restorePurchases(application,activity,handler);

            SubscriptionManager.getInstance().queryProductDetails(application,handler);

        } else {
            Toast.makeText(this, "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16", Toast.LENGTH_LONG).show();
            // Queued, so the Play version dialog appears after initView has run.
            handler.sendEmptyMessage(5006);
        }

        initView();

    }


    /**
     * Installs a purchase listener on the application and then opens the billing flow for
     * selectedProduct.
     */
    private void launchPurchase() {
        String oldSku = selectedProduct == null ? null : selectedProduct.getProductId();
        if (oldSku != null) {

            application.setPurchaseListener(new MyApplication.PurchaseUpdateListener() {
                @Override
                public void onPurchaseUpdated(List<Purchase> purchases, BillingResult billingResult) {
                    // Response code 0 is the Play Billing OK code; successful purchases go to
                    // SubscriptionManager with this handler, and other codes are reported through
                    // 5002.
                    if (billingResult.getResponseCode() == 0) {
                        showProgressDialog(null,null);
                        SubscriptionManager.getInstance().onPurchasesUpdated(purchases,billingResult,application,handler);
                    } else {
                        if (handler != null) {
                            Message message = handler.obtainMessage();
                            message.what = 5002;
                            message.arg1 = billingResult.getResponseCode();
                            message.arg2 = 2;
                            handler.sendMessage(message);
                        }
                    }
                }
            });
            // The Parse object id is passed to the billing flow, or "" when no one is logged in.
            String userId = ParseUser.getCurrentUser() != null ? ParseUser.getCurrentUser().getObjectId() : "";

            SubscriptionManager.getInstance().launchBillingFlow(application, activity, selectedProduct, "", "", userId, 0);

        } else {
            // With no product loaded, -1 is reported as the billing response.
            DialogUtils.getInstance().handleBillingResponse(-1, activity, null, "");
        }
    }


    /**
     * Does nothing if initBillingClient returns null. State 0 queues the purchase behind a new
     * restore, state 1 buys at once, and state 2, an existing subscription, buys nothing.
     */
    private void onContinueClicked() {
        if (application.initBillingClient() != null) {
            switch (restoreState) {
                case 0:
                    pendingPurchase = true;
                    showProgressDialog(null,null);
                    SubscriptionManager.getInstance().restorePurchases(application,activity,handler);
                    break;
                case 1:
                    launchPurchase();
                    break;
            }
        }

    }


    /**
     * The first call creates an indeterminate, non-cancelable dialog. Later calls change the title
     * and message only while it is showing, and show() runs each time.
     */
    public void showProgressDialog(String title, String message) {
        if ((activity != null) && !activity.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(activity, title, message, true,
                        false);
            } else if (progressDialog.isShowing()) {
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
            }
            progressDialog.show();
        }

    }

    /**
     * Dismisses only while the dialog is showing on an activity that is not finishing, so extra
     * calls do nothing.
     */
    public void hideProgressDialog() {
        if ((activity != null) && !activity.isFinishing() && progressDialog != null
                && progressDialog.isShowing()) {

            progressDialog.dismiss();
        }
    }

    /**
     * The only button opens the Play subscriptions page and dismisses the dialog.
     */
    @SuppressLint("InflateParams")
    public void showPausedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.warning)
                .setMessage(R.string.subscriptions_pause_text)
                .setNegativeButton(R.string.gotogoogleplaysubscription, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openGooglePlaySubscriptions(activity);
                        dialog.dismiss();
                    }
                });

        builder.create().show();

    }

    /**
     * Each focus gain schedules the carousel 4 s later, and removeCallbacks clears every queued
     * run when focus is lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            handler.postDelayed(autoScrollRunnable, 4000);
        } else {
            handler.removeCallbacks(autoScrollRunnable);
        }
    }
}
