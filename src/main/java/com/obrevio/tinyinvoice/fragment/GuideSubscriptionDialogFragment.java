/*
 * Presents a bottom sheet that sells a monthly subscription. It shows a looping banner pager, a
 * price message built from billing product details, a close button and a continue button. Billing
 * work starts in onAttach and from the continue button through SubscriptionManager, which replies
 * by posting numbered messages to one shared handler. That handler is where purchaseState and
 * pendingPurchase change and where selectedProduct is set, and it decides whether a purchase flow
 * starts, a success or restore dialog appears, or an error is shown. Every button or dialog here
 * that closes the sheet first opens SignUp_Activity. Dismissal records in shared preferences that
 * the guide should not show again, except when the dismissal comes from onStop.
 */
package com.obrevio.tinyinvoice.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.activity.SignUp_Activity;
import com.obrevio.tinyinvoice.adpter.GuideSubscriptionAdapter;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.obrevio.tinyinvoice.databinding.ActivityGuideSubscriptionBinding;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.parse.ParseUser;

import app.db.DatabaseAccess;

import java.lang.reflect.Field;
import java.util.List;

import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;

import app.net.BillingAvailability;
import app.net.SubscriptionManager;

/**
 * Acts as its own click listener for the close and continue views, and as its own page listener so
 * it can move the three indicator dots.
 */
public class GuideSubscriptionDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Set in onAttach and used as the context for every dialog, string and intent. onCreateDialog
     * inflates through it, so the fragment must be attached before the dialog is created.
     */
    private Activity activity;
    /**
     * Created in onCreateDialog. Handler message 5004, the auto-scroll task and the page callbacks
     * all read it.
     */
    private ActivityGuideSubscriptionBinding binding;

    private BottomSheetDialog bottomSheetDialog;

    /**
     * Editor on the "tinyinvoice" preferences. Its only write here turns show_guide_subscription
     * off.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Measured height of the sheet's content, re-read on the first pre-draw and after
     * configuration changes. It is used as the peek height so the collapsed sheet shows all of its
     * content.
     */
    int peekHeight = 0;
    /**
     * Stays true until onStop. onDismiss writes the preference and removes the auto-scroll
     * callbacks only while it is true, so a dismissal caused by stopping leaves the guide eligible
     * to show again.
     */
    boolean persistDismissal = true;

    private MyApplication application;
    private DatabaseAccess dataManager;

    /**
     * Built once. The null check before showing keeps a repeated restore result from stacking a
     * second dialog.
     */
    private AlertDialog restoreDialog;
    private int purchaseState = 0;  // 0 - 未就绪  1 - 查询状态就绪，可发起购买  2 - 已购买
    /**
     * Records a continue tap made while purchaseState is 0. Messages 5001 (with true) and 5003
     * clear it and replay the tap once by starting the purchase flow.
     */
    private boolean pendingPurchase = false;
    /**
     * Set by message 5004 when the product "inv_pro_monthly_b" is found. While it is null,
     * startPurchaseFlow reports code -1 instead of launching.
     */
    private ProductDetails selectedProduct;

    /**
     * Registers a purchase listener on the application before launching the billing flow, so the
     * results of this launch come back here. The current Parse user's id goes along with the
     * launch.
     */
    private void startPurchaseFlow() {
        String sku = selectedProduct == null ? null : selectedProduct.getProductId();
        String objectId;
        if (sku != null) {
            application.setPurchaseListener(new MyApplication.PurchaseUpdateListener() {
                @Override
                public void onPurchaseUpdated(List<Purchase> purchases, com.android.billingclient.api.BillingResult billingResult) {
                    // Response code 0 is the Play Billing OK code. The purchases are then handed
                    // to SubscriptionManager with the handler, so the sync result returns as a
                    // handler message.
                    if (billingResult.getResponseCode() == 0) {
                        showProgressDialog(null, null);
                        SubscriptionManager.getInstance().onPurchasesUpdated(purchases, billingResult, application, handler);
                    } else {
                        // Failures reach the handler as message 5002. That case hides the spinner
                        // and passes arg1, the billing response code, to DialogUtils; arg2 is set
                        // here but 5002 does not read it.
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.what = 5002;
                            msg.arg1 = billingResult.getResponseCode();
                            msg.arg2 = 2;
                            handler.sendMessage(msg);
                        }
                    }
                }
            });
            // Stays empty when no Parse user is logged in.
            objectId = "";
            if (ParseUser.getCurrentUser() != null) {
                objectId = ParseUser.getCurrentUser().getObjectId();
            }
            SubscriptionManager.getInstance().launchBillingFlow(application, activity, selectedProduct, "", "", objectId, 0);
        } else {
            DialogUtils.getInstance().handleBillingResponse(-1, activity, null, "");
        }
    }

    /**
     * Does nothing when the application returns no billing client. In state 0 it marks the tap as
     * pending, shows the spinner and asks for purchases to be restored; the answer, arriving
     * through the handler, can then start the flow. State 1 launches at once, and state 2 does
     * nothing.
     */
    private void continuePurchase() {
        if (application.initBillingClient() != null) {
            if (purchaseState == 0) {
                pendingPurchase = true;
                showProgressDialog(null, null);
                SubscriptionManager.getInstance().restorePurchases(application, activity, handler);
            } else if (purchaseState == 1) {
                startPurchaseFlow();
            }
        }
    }

    // 同步购买记录的重试次数
    private int retryCount = 0;

    // 用于对购买流程中各种结果的处理
    private Handler handler = new Handler(new Handler.Callback() {

        // Dispatches on msg.what and ignores unknown codes. Returning false also lets the
        // Handler's own handleMessage run, which does nothing by default.
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {

                case 5000:  // 购买结果同步
                    // Only counts 1 and 2 act. Count 1 shows the success dialog; count 2 retries
                    // the sync, with msg.obj passed on as a String.
                    int count = msg.arg1;
                    if (count == 1) {
                        SubscriptionManager.getInstance().showUpgradeSuccessDialog(activity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Broadcasts the upgrade action through the application so
                                // receivers registered for it can react, then opens the account
                                // screen and closes the sheet.
                                Intent intent = new Intent();
                                intent.setAction("com.obrevio.setting_upgrade");
                                application.sendBroadcast(intent);
                                AnalyticsTracker.getInstance().trackPay88Event(activity, 7, -1);

                                Intent accountIntent = new Intent(activity, SignUp_Activity.class);
                                accountIntent.putExtra("accountActivity_Or_loginAndSignUpMainActivity", 1);
                                startActivity(accountIntent);

                                bottomSheetDialog.dismiss();

                            }
                        });
                        // The spinner is hidden right after the success dialog is requested,
                        // leaving that dialog on screen.
                        hideProgressDialog();
                    } else if (count == 2) {
                        // Trace: retryCount 0 retries and becomes 1, 1 retries and becomes 2, and
                        // 2 only hides the spinner. So there are at most two retries per fragment,
                        // since the counter is never reset.
                        if (retryCount < 2) {
                            if (ParseUser.getCurrentUser() != null) {
                                // Both sync calls reply with code 5000, so each retry loops back
                                // into this case.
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
                case 5001:  // 刷新购买状态
                    hideProgressDialog();
                    // With a null obj only the spinner is hidden, and the state stays as it was.
                    if (msg.obj != null) {
                        boolean hasPurchase = (boolean) msg.obj;
                        // True moves to state 1 and replays a pending tap. False records state 2,
                        // turns the guide off and shows the restore message.
                        if (hasPurchase) {
                            purchaseState = 1;
                            if (pendingPurchase) {
                                pendingPurchase = false;
                                startPurchaseFlow();
                            }
                        } else {
                            purchaseState = 2;

                            //标记prefs为不再出现GuideSubscriptionDialogFragment
                            prefsEditor.putBoolean("show_guide_subscription", false);
                            // apply writes asynchronously, so the dialog is shown without waiting
                            // for the disk.
                            prefsEditor.apply();

                            AlertDialog.Builder restoreDialogBulder = new AlertDialog.Builder(activity);
                            restoreDialogBulder.setMessage(R.string.restore_successful_text);

                            restoreDialogBulder.setNegativeButton(R.string.textview_button_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Intent intent = new Intent(activity, SignUp_Activity.class);
                                    intent.putExtra("accountActivity_Or_loginAndSignUpMainActivity", 1);
                                    startActivity(intent);
                                    bottomSheetDialog.dismiss();
                                }
                            });
                            // Not cancellable, so the OK button is the only way out, and it opens
                            // the account screen and closes the sheet.
                            restoreDialogBulder.setCancelable(false);
                            // Skips the dialog when the activity is finishing, since showing a
                            // window on a finishing activity can fail.
                            if (!activity.isFinishing()) {
                                if (restoreDialog == null) {
                                    restoreDialog = restoreDialogBulder.create();
                                    restoreDialog.show();
                                }
                            }
                        }
                    }
                    break;
                case 5002:  // 购买数据同步出错
                    hideProgressDialog();
                    DialogUtils.getInstance().handleBillingResponse(msg.arg1, activity, null, "");
                    break;
                case 5003:  // 计费服务已就绪
                    // Same effect as a true 5001, without hiding the spinner.
                    purchaseState = 1;
                    if (pendingPurchase) {
                        pendingPurchase = false;
                        startPurchaseFlow();
                    }
                    break;

                case 5004:  // 刷新商品数据
                    // Reloaded on every 5004, so the continue button checks the latest transaction
                    // record.
                    transactionsDao = InvoiceHelper.getInstance().getOrCreateTransactions(application);
                    // Only arg1 2 with a non-empty product list acts. onCreateDialog posts this
                    // same message itself when the products were loaded before the sheet existed.
                    if (2 == msg.arg1) {
                        if (application.purchaseList != null &&
                                application.purchaseList.size() > 0) {
                            for (ProductDetails item : application.purchaseList) {
                                if (item.getProductId().equals("inv_pro_monthly_b")) {
                                    // 将 Offer Details 转换为 Phases
                                    List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = item.getSubscriptionOfferDetails();
                                    // Uses the first offer and its first pricing phase. When a
                                    // second phase exists, its price replaces the first; for
                                    // example, phases priced A then B show B, and a single phase
                                    // priced A shows A.
                                    ProductDetails.SubscriptionOfferDetails offerDetail = offerDetailsList.get(0);
                                    ProductDetails.PricingPhases phasesDetails = offerDetail.getPricingPhases();
                                    List<ProductDetails.PricingPhase> pricingPhases = phasesDetails.getPricingPhaseList();
                                    ProductDetails.PricingPhase firstPricingPhase = pricingPhases.get(0);
                                    ProductDetails.PricingPhase finalPricingPhase = firstPricingPhase;
                                    String firstPeriod = firstPricingPhase.getFormattedPrice();
                                    String finalPeriod = firstPeriod;
                                    if (pricingPhases.size() > 1) {
                                        finalPricingPhase = pricingPhases.get(1);
                                        finalPeriod = finalPricingPhase.getFormattedPrice();
                                    }

                                    selectedProduct = item;
                                    String priceText = activity.getResources().getString(R.string.guide_subs_message, finalPeriod);
                                    SpannableString spanString = new SpannableString(priceText);
                                    // Colors the text between the first and the last comma, trying
                                    // ASCII commas first and then full-width ones. For "X, then
                                    // 4.99 a month, cancel anytime" the span covers " then 4.99 a
                                    // month". With one comma, end is less than start; with none,
                                    // both searches return -1, giving start 0 and end -1. In both
                                    // cases start < end fails and nothing is colored.
                                    int start = 0;
                                    int end = priceText.length();
                                    if (priceText.contains(",")) {
                                        start = priceText.indexOf(",") + 1;
                                        end = priceText.lastIndexOf(",");
                                    } else {
                                        start = priceText.indexOf("，") + 1;
                                        end = priceText.lastIndexOf("，");
                                    }
                                    if (start < end) {
                                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ff008cd8));
                                        spanString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                    binding.messageTv.setText(spanString);
                                    // This break leaves only the for loop, not the switch.
                                    break;
                                }
                            }
                            // Runs whenever the product list is non-empty, even if no product
                            // matched, so the loading overlay and spinner are cleared either way.
                            binding.loadingLayout.setVisibility(View.GONE);
                            hideProgressDialog();
                        }
                    }

                    break;
                case 5006:  // Google Play 版本过低弹窗
                    hideProgressDialog();
                    // Closing the version dialog opens the account screen and dismisses the sheet,
                    // the same exit as the close button.
                    SubscriptionManager.getInstance().showGooglePlayVersionDialog(activity, dialog -> {
                        Intent intent = new Intent(activity, SignUp_Activity.class);
                        intent.putExtra("accountActivity_Or_loginAndSignUpMainActivity", 1);
                        startActivity(intent);
                        bottomSheetDialog.dismiss();
                    });

                    break;

            }
            return false;
        }
    });

    ProgressDialogFragment progressDialogFragment;

    /**
     * Creates the ProgressDialogFragment once and reuses it. The title and message are updated
     * only while it is showing, and show is called on every call. Nothing happens once the
     * activity is gone or finishing.
     */
    public void showProgressDialog(String title, String message) {
        if (activity != null && !activity.isFinishing()) {
            if (progressDialogFragment == null) {
                progressDialogFragment = new ProgressDialogFragment(activity, title, message);
            } else {
                if (progressDialogFragment.isShowing()) {
                    progressDialogFragment.setTitle(title);
                    progressDialogFragment.setMessage(message);
                }
            }
            progressDialogFragment.show(getChildFragmentManager(), "");
        }

    }


    public void hideProgressDialog() {
        // Dismisses only a spinner that exists and is showing, and only while the activity is
        // alive.
        if ((activity != null && !activity.isFinishing()) && progressDialogFragment != null && progressDialogFragment.isShowing()) {
            progressDialogFragment.dismiss();
        }
    }

    /**
     * Advances the pager by one page every 4000 ms. The first run is posted on the handler from
     * onStart, and each later run is posted on the view pager by the task itself.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {

            // The index only ever increases from the starting item, and the dots follow it through
            // position % 3.
            int currentItem = binding.viewPager.getCurrentItem();
            //设置下一个条目
            binding.viewPager.setCurrentItem(currentItem + 1);
            //继续发送延迟消息（形成循环）
            binding.viewPager.postDelayed(this, 4000);
        }
    };

    /**
     * Starts restoring purchases and querying products as soon as the fragment attaches, so their
     * replies can arrive before or after onCreateDialog.
     */
    @Override
    public void onAttach(@NonNull Activity context) {
        super.onAttach(context);
        this.activity = context;
        SharedPreferences sharedPreferences = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = sharedPreferences.edit();

        application = MyApplication.fromContext(context);
        dataManager = application.getDatabaseAccess();
        // When billing is unavailable, a toast is shown and message 5006 routes the user to the
        // version dialog.
        if (BillingAvailability.isBillingServiceAvailable(context)) {
            SubscriptionManager.getInstance().restorePurchases(application, context, handler);
            SubscriptionManager.getInstance().queryProductDetails(application, handler);
        } else {
            Toast.makeText(context, "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16", Toast.LENGTH_LONG).show();
            handler.sendEmptyMessage(5006);
        }
    }

    /**
     * Set by message 5004. While it is null, the continue button skips the iOS and paused checks
     * and goes straight to continuePurchase.
     */
    TransactionsDao transactionsDao;

    @Override
    public void onClick(View view) {
        // For continue, a true result from showIosSubscriptionDialog or a paused value of 1 stops
        // the purchase. Otherwise continuePurchase decides whether to wait for billing or launch.
        int id = view.getId();
        if (id == R.id.close_iv) {
            Intent intent = new Intent(activity, SignUp_Activity.class);
            intent.putExtra("accountActivity_Or_loginAndSignUpMainActivity", 1);
            startActivity(intent);
            bottomSheetDialog.dismiss();
        } else if (id == R.id.continue_tv) {
            if (transactionsDao != null) {
                if (SubscriptionManager.getInstance().showIosSubscriptionDialog(application, activity, transactionsDao, "")) {
                    return;
                }
                Integer isPaused = transactionsDao.getIsPaused();
                if (isPaused != null && isPaused == 1) {
                    showPausedSubscriptionDialog();
                    return;
                }
            }

            continuePurchase();
        }
    }

    /**
     * 订阅暂停
     */
    @SuppressLint("InflateParams")
    public void showPausedSubscriptionDialog() {
        // The single button opens the Play subscription screen through AppUtils. The sheet stays
        // open behind this dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.warning).setMessage(R.string.subscriptions_pause_text).
                setNegativeButton(R.string.gotogoogleplaysubscription,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtils.openPlaySubscriptions(activity);
                                dialog.dismiss();
                            }
                        });
        builder.create().show();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Waits for the next layout after the change, then resets the peek height to the new
        // content height. The listener removes itself, so it runs once per change.
        binding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                peekHeight = binding.getRoot().getMeasuredHeight();
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(getDialog().findViewById(R.id.design_bottom_sheet));
                behavior.setPeekHeight(peekHeight);
                AppLog.logDebug("peekHeight111:" + peekHeight);
                binding.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The binding is inflated first because the handler, listeners and click targets set up
        // below all read it.
        binding = ActivityGuideSubscriptionBinding.inflate(activity.getLayoutInflater());
        bottomSheetDialog = new BottomSheetDialog(activity, R.style.BottomSheetDialog);
        bottomSheetDialog.setContentView(binding.getRoot());

        // The overlay and spinner stay up until message 5004 finds a product list.
        binding.loadingLayout.setVisibility(View.VISIBLE);
        showProgressDialog(null, null);
        AnalyticsTracker.getInstance().trackPay88Event(activity, 6, -1);
        // Covers product details that arrived before the dialog was built, since the query started
        // in onAttach may already have finished.
        if (application != null && application.purchaseList != null &&
                application.purchaseList.size() > 0) {
            Message msg = new Message();
            msg.what = 5004;
            msg.arg1 = 2;
            handler.sendMessage(msg);
        }
        // When the continue button has no visible area, the scroll view scrolls to the bottom 200
        // ms after its first layout so the button comes into view.
        Rect r = new Rect();
        boolean visible = binding.continueTv.getGlobalVisibleRect(r);
        if (!visible || r.width() <= 0 || r.height() <= 0) {
            //判断是否可见，不可见则滚动到底部
            binding.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    binding.scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            binding.scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }, 200);
                    binding.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        // Runs once, before the first draw. It sets the peek height to the content height and the
        // window width to 580 dp. Returning false cancels that draw pass, so the sheet is drawn
        // with the new sizes.
        binding.getRoot().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                peekHeight = binding.getRoot().getMeasuredHeight();
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(getDialog().findViewById(R.id.design_bottom_sheet));
                behavior.setPeekHeight(peekHeight);
                AppLog.logDebug("peekHeight:" + peekHeight);
                Window window = bottomSheetDialog.getWindow();
                int width = dip2px(580);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = width;
                window.setAttributes(layoutParams);

                binding.getRoot().getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        GuideSubscriptionAdapter bannerAdapter = new GuideSubscriptionAdapter(activity);
        binding.viewPager.setAdapter(bannerAdapter);
        // 6000 is divisible by 3, so position % 3 maps the starting page to the first dot.
        binding.viewPager.setCurrentItem(6000);
        binding.viewPager.addOnPageChangeListener(this);


        binding.closeIv.setOnClickListener(this);
        binding.continueTv.setOnClickListener(this);

        // Back presses and outside taps are ignored. Only the close button and the dialogs opened
        // by the handler dismiss the sheet.
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        return bottomSheetDialog;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 580 dp at density
     * 2.625 gives 1522.5 + 0.5 = 1523 px.
     */
    public int dip2px(float dpValue) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (persistDismissal) {
            prefsEditor.putBoolean("show_guide_subscription", false);
            prefsEditor.apply();
            handler.removeCallbacks(autoScrollTask);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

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

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            View bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setHideable(false);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            handler.postDelayed(autoScrollTask, 4000);
        }
    }

    @Override
    public void onStop() {
        // persistDismissal is cleared before the dismissal, so leaving the screen does not turn
        // the guide off.
        super.onStop();
        persistDismissal = false;
        if (bottomSheetDialog != null) {
            dismiss();
        }

    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
            Field shownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            shownByMe.setAccessible(true);
            shownByMe.set(this, true);
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
