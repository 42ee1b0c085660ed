/*
 * Shows a discounted subscription offer as a dialog and runs its purchase from start to finish.
 * onAttach caches the activity, preferences and application, then starts a product query that is
 * handed the shared handler. That handler is the hub: code 5004 with arg1 2 fills the prices from
 * app.purchaseList and picks the product to buy, 5002 reports billing errors, 5000 carries
 * verification results and 5006 shows a Play version dialog. A tap on the card can only buy once a
 * 5004 message has set selectedProduct. The purchase listener sends its results back through the
 * same handler.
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
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.obrevio.tinyinvoice.databinding.DialogGuideSpecialBinding;
import com.parse.ParseUser;

import app.db.DatabaseAccess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;

import app.net.SubscriptionManager;

/**
 * Needs onAttach to run before onCreateDialog, because the dialog reads activity, prefs and app,
 * which only onAttach sets.
 */
public class GuideDiscountDialogFragment extends DialogFragment {

    private DialogGuideSpecialBinding binding;

    private AlertDialog alertDialog;

    private MyApplication app;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private DatabaseAccess userInfo;
    private Activity activity;
    private TransactionsDao transactionDao;
    /**
     * One progress dialog is kept per fragment and reused by showProgressDialog and
     * hideProgressDialog.
     */
    ProgressDialogFragment progressDialog;

    /**
     * Stays null until a 5004 message lists "inv_pro_yearly_b"; startPurchase reports an error
     * while it is null.
     */
    private ProductDetails selectedProduct;

    /**
     * Counts verification failures (arg1 2 on code 5000). Only the first two failures trigger
     * another sync.
     */
    private int reVerifyCount = 0;
    /**
     * Returns the first run of digits, one separator character and more digits, or "" when there
     * is none. For "€12,99" it returns "12,99". The result is always a substring of the input.
     */
    public static String extractDecimal(String str) {
        Pattern pattern = Pattern.compile("[0-9]+(.|,)[0-9]+"); // 匹配小数形式的正则表达式
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * Does nothing when initBillingClient returns null. With no selected product it reports
     * response code -1 instead of starting a purchase.
     */
    private void startPurchase() {
        if (app.initBillingClient() != null){
            String productId = selectedProduct == null ? null : selectedProduct.getProductId();
            if (productId != null) {
                // Replaces the application's purchase listener, so updates go to this dialog's
                // handler. An OK response shows progress and hands the purchases to
                // SubscriptionManager. Any other code is posted as message 5002 with the response
                // code in arg1; arg2 is not read by this handler.
                app.setPurchaseListener(new MyApplication.PurchaseUpdateListener() {
                    @Override
                    public void onPurchaseUpdated(List<Purchase> purchases, BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            showProgressDialog(null,null);
                            SubscriptionManager.getInstance().onPurchasesUpdated(purchases,billingResult,app,handler);
                        }else {
                            if (handler != null){
                                Message message = handler.obtainMessage();
                                message.what = 5002;
                                message.arg1 = billingResult.getResponseCode();
                                message.arg2 = 2;
                                handler.sendMessage(message);
                            }
                        }


                    }
                });

                // Uses the Parse object id when a user is logged in, and an empty id otherwise.
                String id = ParseUser.getCurrentUser() != null ? ParseUser.getCurrentUser().getObjectId():"";
                SubscriptionManager.getInstance().launchBillingFlow(app,activity, selectedProduct,"","",id,0);
            }else {
                DialogUtils.getInstance().handleBillingResponse(-1,activity,null,"");

            }
        }
    }

    /**
     * Cleared in onStop, so a dismissal caused by the fragment stopping skips the orientation
     * reset and the preference write in onDismiss.
     */
    boolean shouldRestoreOrientation = true;
    /**
     * Created when the fragment is constructed, so it runs on that thread's looper. Messages sent
     * from here and from SubscriptionManager are handled one after another there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 5002:
                    hideProgressDialog();
                    DialogUtils.getInstance().handleBillingResponse(msg.arg1,activity,null,"");
                    break;
                case 5004:
                    transactionDao = InvoiceHelper.getInstance().getOrCreateTransactions(app);
                    // Only arg1 2 fills in prices; an empty or null purchaseList leaves the empty
                    // view and the progress dialog showing.
                    if (2 == msg.arg1){
                        ArrayList<ProductDetails> purchaseList = app.purchaseList;
                        if (purchaseList != null && purchaseList.size() > 0){
                            for (ProductDetails purchase : purchaseList){
                                ProductDetails.PricingPhases pricingPhases = purchase.getSubscriptionOfferDetails().get(0).getPricingPhases();
                                ProductDetails.PricingPhase pricingPhase = pricingPhases.getPricingPhaseList().get(0);
                                // When the first offer has more than one phase, the second phase's
                                // price is shown. With two phases, the monthly strike-through and
                                // yearly message use the second phase's price.
                                if (pricingPhases.getPricingPhaseList().size() > 1) {
                                    // 如果有多个价格阶段，则选择第二个价格阶段
                                    pricingPhase = pricingPhases.getPricingPhaseList().get(1);
                                }
                                switch (purchase.getProductId()){
                                    case "show_original_price":
                                        List<ProductDetails.SubscriptionOfferDetails> offerDetails_yearly = purchase.getSubscriptionOfferDetails();
                                        for (ProductDetails.SubscriptionOfferDetails offerDetail: offerDetails_yearly){
                                            // Only the base plan with this id supplies the large
                                            // headline price.
                                            if (offerDetail.getBasePlanId().equals("pro-1-yrly-01")){
                                                String  originalPriceDouble = offerDetail.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                                String originalPriceString = extractDecimal(originalPriceDouble);
                                                if (!originalPriceDouble.contains(originalPriceString)){
                                                    float price = offerDetail.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000F;
                                                    originalPriceString = String.format("%.2f", price);
                                                    if (!originalPriceDouble.contains(originalPriceString)) {
                                                        String currencySymbol = getCurrencySymbol(offerDetail.getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
                                                        originalPriceString = originalPriceDouble.replace(currencySymbol, "");
                                                    }

                                                }
                                                String price_yearly_string = activity.getResources().getString(R.string.cut_popup_month_price,originalPriceDouble);
                                                // Pads the price with spaces so it stands apart from
                                                // the text around it. If the text were "$39.99/yr",
                                                // "39.99" is not followed by a space, so it becomes
                                                // " 39.99 ", giving "$ 39.99 /yr". When a space
                                                // already follows, only a leading space is added.
                                                String replacementPrice = !price_yearly_string.contains(originalPriceString + " ") ? " " + originalPriceString + " " : " " + originalPriceString;
                                                String formattedStr = price_yearly_string.replace(originalPriceString, replacementPrice);
                                                SpannableString spannableString = new SpannableString(formattedStr);

                                                // The span starts at the first match of the bare
                                                // price, which is the padded copy. The colour and
                                                // the 32sp size therefore cover only the digits, not
                                                // the added spaces.
                                                int startIndex = formattedStr.indexOf(originalPriceString);
                                                if (startIndex != -1) {
                                                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ff222222)),
                                                            startIndex, startIndex + originalPriceString.length(),
                                                            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                                                    int textSize32 = spToPx(activity, 32);
                                                    AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(textSize32, false);
                                                    spannableString.setSpan(absoluteSizeSpan, startIndex, startIndex + originalPriceString.length(),
                                                            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                }
                                                binding.monthPriceTv.setText(spannableString);
                                            }
                                        }

                                        break;
                                    case "inv_pro_monthly_b":
                                        // The monthly price is shown struck through, next to the
                                        // yearly offer, for comparison.
                                        String price_monthly_string = activity.getResources().getString(R.string.cut_popup_month_price,pricingPhase.getFormattedPrice());
                                        binding.monthPriceStrikeTv.setText(price_monthly_string);
                                        binding.monthPriceStrikeTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                        binding.monthPriceStrikeTv.getPaint().setAntiAlias(true);
                                        break;
                                    case "inv_pro_yearly_b":
                                        // The only place selectedProduct is set, so the buy button
                                        // buys the yearly product.
                                        selectedProduct = purchase;
                                        String price_yearly_string = activity.getResources().getString(R.string.cut_popup_year_msg,pricingPhase.getFormattedPrice());
                                        binding.priceMsgTv.setText(price_yearly_string);
                                        break;
                                }
                            }

                            // Content is revealed and progress hidden only after the loop, once
                            // every product has been applied.
                            binding.emptyView.setVisibility(View.GONE);
                            hideProgressDialog();
                        }

                    }
                    break;


                case 5000:
                    if (msg.arg1 == 1){
                        // On success the button broadcasts the upgrade action, logs the payment
                        // event and closes this dialog.
                        SubscriptionManager.getInstance().showUpgradeSuccessDialog(activity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction("com.obrevio.setting_upgrade");//Activity启动Broadcast时传入的动作序列
                                app.sendBroadcast(intent);
                                AnalyticsTracker.getInstance().trackPay88Event(activity,1,-1);
                                alertDialog.dismiss();
                            }
                        });
                        hideProgressDialog();
                    }else if (msg.arg1 == 2 ){
                        // 最多重试两次校验
                        if (reVerifyCount < 2){
                            // Logged-in users sync the purchased transaction and anonymous ones
                            // the skipped one. Both get msg.obj as a string and pass 5000 and the
                            // handler along.
                            if (ParseUser.getCurrentUser() != null){
                                SubscriptionManager.getInstance().syncPurchasedTransaction((String) msg.obj,5000,app,handler);

                            }else {
                                SubscriptionManager.getInstance().syncSkippedTransaction((String) msg.obj,5000,app,handler);

                            }
                        }else {
                            hideProgressDialog();
                        }
                        reVerifyCount++;
                    }
                    break;
                case 5006:
                    hideProgressDialog();
                    // Cancelling the Play version dialog also closes this offer dialog.
                    SubscriptionManager.getInstance().showGooglePlayVersionDialog(activity, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            alertDialog.dismiss();
                        }
                    });
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too; this plain Handler
            // adds nothing there.
            return false;
        }
    });

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        prefs=activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        app = MyApplication.fromContext(activity);
        userInfo =  app.getDatabaseAccess();
        // Starts loading product details early, while the dialog view is still to be built.
        SubscriptionManager.getInstance().queryProductDetails(app,handler);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        boolean isPad = prefs.getBoolean("isPad", false);
        // Phones are locked to portrait while the dialog is open; onDismiss restores this.
        if (!isPad){
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        binding = DialogGuideSpecialBinding.inflate(activity.getLayoutInflater());
        builder.setView(binding.getRoot());
        binding.emptyView.setVisibility(View.VISIBLE);
        // Progress stays visible until a handler message hides it.
        showProgressDialog(null,null);
        AnalyticsTracker.getInstance().trackPay88Event(activity,0,-1);
        // 已有商品信息时直接刷新价格显示
        if (app != null && app.purchaseList != null && app.purchaseList.size() > 0){
            Message updateMsg = new Message();
            updateMsg.what = 5004;
            updateMsg.arg1 = 2;
            handler.sendMessage(updateMsg);
        }
        binding.cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        binding.getCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remains false when canClick rejects the tap, so a rapid second tap does nothing.
                boolean shouldPurchane = false;
                // AppUtils.canClick guards against rapid repeat taps.
                if (AppUtils.canClick()){
                    // With no transaction record yet (no 5004 handled), the purchase goes ahead
                    // directly. Otherwise the iOS-subscription check and the paused state can each
                    // stop it.
                    if (transactionDao != null){
                        boolean handled = SubscriptionManager.getInstance().showIosSubscriptionDialog(app, activity,transactionDao,"");
                        if (!handled){
                            Integer isPaused = transactionDao.getIsPaused();
                            // An isPaused value of 1 sends the user to manage the paused
                            // subscription instead of buying.
                            if (isPaused != null && isPaused == 1){
                                showPausedDialog();
                            }else {
                                shouldPurchane =true;
                            }
                        }
                    }else {
                        shouldPurchane = true;
                    }

                }
                if (shouldPurchane){
                    startPurchase();
                }
            }
        });


        // Runs once before the first draw to size the window and the top image, then removes
        // itself. Returning false cancels that draw so the next pass uses the new sizes.
        binding.getRoot().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Window window = alertDialog.getWindow();
                int w,h;
                // Tablets use 560dp wide at a 281:121 image ratio, phones 336dp at 336:148. At
                // density 2, a phone gets 672×296px and a tablet 1120×482px (integer division).
                if(prefs.getBoolean("isPad",false)) {
                    w = dip2px(560);
                    h = w*121/281;
                }else {
                    w =  dip2px(336);
                    h = w*148/336;
                }
                WindowManager.LayoutParams p = window.getAttributes();
                p.width = w;
                window.setAttributes(p);

                LinearLayout.LayoutParams p_1 = (LinearLayout.LayoutParams) binding.topIv.getLayoutParams();
                p_1.width = w;
                p_1.height = h;
                binding.topIv.requestLayout();

                // A transparent decor lets the layout's own background shape show instead of the
                // default dialog frame.
                window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
                binding.getRoot().getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        // alertDialog is assigned here, before any draw or click, so the listeners above can use
        // it.
        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        // Back press can close the dialog, but touches outside it cannot.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // After a normal dismissal, the portrait lock is released on phones and the guide is
        // marked as shown.
        if(shouldRestoreOrientation){
            boolean isPad = prefs.getBoolean("isPad", false);
            if(!isPad) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            prefsEditor.putBoolean("show_guide_special",false).apply();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the flag before dismissing, so leaving the screen closes the dialog without
        // marking the guide as shown.
        shouldRestoreOrientation = false;
        if (alertDialog != null){
            dismiss();
        }

    }

    @SuppressLint("InflateParams")
    public void showPausedDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.warning)
                .setMessage(R.string.subscriptions_pause_text)
                .setNegativeButton(R.string.gotogoogleplaysubscription, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openPlaySubscriptions(activity);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        try {

            // Sets the base class's private dismissed and shown flags as the standard show does,
            // then commits with state loss allowed. This lets the dialog appear after the
            // activity's state is saved. If either field lookup throws, nothing is committed and
            // the dialog does not appear.
            Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(this,false);
            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this,true);
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void showProgressDialog(String title,String message){
        // Nothing is shown once the activity is finishing. The title and message change only on a
        // dialog that is already showing.
        if (activity != null && !activity.isFinishing()){
            if (progressDialog == null){
                progressDialog = new ProgressDialogFragment(activity,title,message);

            }else {
                if (progressDialog.isShowing()){
                    progressDialog.setTitle(title);
                    progressDialog.setMessage(message);
                }
            }

            // Attached through the child fragment manager, so it belongs to this dialog fragment.
            progressDialog.show(getChildFragmentManager(),"");
        }

    }

    public void hideProgressDialog(){
        if (activity != null && !activity.isFinishing()){
            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }
    /**
     * Falls back to "" when Currency.getInstance rejects the code, for example an unknown or null
     * code. The symbol returned depends on the default locale.
     */
    public static String getCurrencySymbol(String currencyCode) {
        try {
            Currency currency = Currency.getInstance(currencyCode);
            return currency.getSymbol();
        } catch (Exception e) {
            // 如果没有找到对应的货币符号，则返回空字符串
            return "";
        }
    }
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; 560dp at density 1.5 gives 840.
     */
    public int dip2px(float dpValue) {

        final float scale = activity.getResources().getDisplayMetrics().density;

        return (int) (dpValue * scale + 0.5f);

    }
    @Override
    public void dismiss() {
        // Allowing state loss lets onStop and other late callers dismiss without an exception
        // after state is saved.
        dismissAllowingStateLoss();
    }
    /**
     * The scaling follows the user's font size setting. The cast truncates, so 32sp at a scaled
     * density of 3 gives 96px.
     */
    public int spToPx(Context activity, int sp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, activity.getResources().getDisplayMetrics());
    }
}
