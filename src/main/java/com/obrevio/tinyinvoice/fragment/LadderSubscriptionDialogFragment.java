/*
 * Shows a three-step, time-limited subscription offer. Phones get a bottom sheet and, when the
 * "isPad" preference is set, a fixed-width alert dialog is used instead. The current step comes
 * from the time elapsed since a start time stored in SharedPreferences, so the countdown keeps
 * running across closing and reopening the dialog. A single handler drives everything:
 * onCreateDialog posts message 5004 to fill the items map from the application's purchase list and
 * build the cards, and tickRunnable then posts message 0 every second to refresh the countdown and
 * switch tiers. Tapping the current tier's price runs onSubscribeClick and then startPurchase,
 * whose billing results return to the same handler as 5000 or 5002.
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
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.k_2;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.obrevio.tinyinvoice.databinding.DialogLadderSubsItemBinding;
import com.obrevio.tinyinvoice.databinding.DialogLadderSubscriptionBinding;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.parse.ParseUser;

import app.db.DatabaseAccess;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.DialogUtils;
import app.util.AnalyticsTracker;
import app.util.InvoiceHelper;
import app.util.AppUtils;

import app.net.SubscriptionManager;

// ============ 弹窗 ============

public class LadderSubscriptionDialogFragment extends BottomSheetDialogFragment {

    /**
     * One tier lasts 30 minutes (1,800,000 ms), so the three tiers span 5,400,000 ms, after which
     * tierForElapsed returns -1.
     */
    private final long tierDurationMs = 30 * 60 * 1000;
    private DialogLadderSubscriptionBinding binding;
    private Activity activity;
    private Dialog dialog;
    /**
     * Holds 1..3 while the offer runs and -1 once it is over. Message 0 compares it with the fresh
     * value so the cards are rebuilt only when the tier changes.
     */
    private int currentTier;
    /**
     * Counts failed syncs in message 5000 with arg1 2. Values 0 and 1 re-run the sync, and at 2
     * the progress dialog is hidden. It is incremented after each failure and is not reset.
     */
    private int retryCount = 0;
    private SharedPreferences prefs;
    private DatabaseAccess appData;
    private SharedPreferences.Editor prefsEditor;
    private TransactionsDao transactionsDao;
    private MyApplication app;

    /**
     * Sends a tick and re-posts itself every 1000 ms. It is first posted at the end of message
     * 5004 and removed in onDismiss.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Message codes: 0 is a countdown tick, 5000 is a purchase sync result (arg1 1 or 2), 5002
     * carries a billing code in arg1, 5004 means the purchase list is ready, and 5006 shows the
     * Google Play version dialog. Each case returns false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    long startTime = prefs.getLong("show_special_start_time", 0);
                    // Math.abs makes a stored start time that lies ahead of the clock count as
                    // elapsed time as well, instead of giving a negative value that tierForElapsed
                    // would map to -1.
                    long elapsed = Math.abs(System.currentTimeMillis() - startTime);
                    int newTier = tierForElapsed(elapsed);
                    if (newTier != -1) {
                        if (currentTier != newTier) {
                            currentTier = newTier;
                            populateTierViews();
                        }
                        prefsEditor.putBoolean("show_special_icon", true);
                        // Time left in the current tier is its end minus elapsed. Example: elapsed
                        // 40 min = 2,400,000 ms gives tier 2, and 2 × 1,800,000 − 2,400,000 =
                        // 1,200,000 ms, shown as "00", "20", "00".
                        long remaining = newTier * tierDurationMs - elapsed;
                        binding.hourTv.setText(formatTime(remaining, 0));
                        binding.minuteTv.setText(formatTime(remaining, 1));
                        binding.secondTv.setText(formatTime(remaining, 2));
                    } else {
                        // After 90 minutes the stored start time is reset to 0, so the next 5004
                        // starts a fresh countdown from the current time. The icon flag is cleared
                        // and the dialog closes.
                        prefsEditor.putLong("show_special_start_time", 0);
                        prefsEditor.putBoolean("show_special_icon", false);
                        prefsEditor.apply();
                        dialog.dismiss();
                    }
                    break;
                case 5000:
                    // With arg1 1, the success dialog's click broadcasts
                    // "com.obrevio.setting_upgrade", logs event 4 or 5 depending on type, clears
                    // the offer state and closes this dialog.
                    if (msg.arg1 == 1) {
                        SubscriptionManager.getInstance().showUpgradeSuccessDialog(activity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction("com.obrevio.setting_upgrade");
                                app.sendBroadcast(intent);
                                if (type == 0) {
                                    AnalyticsTracker.getInstance().trackPay88Event(activity, 4, currentTier);
                                }else{
                                    AnalyticsTracker.getInstance().trackPay88Event(activity, 5, currentTier);
                                }
                                prefsEditor.putLong("show_special_start_time", 0);
                                prefsEditor.putBoolean("show_special_icon", false);
                                prefsEditor.apply();
                                LadderSubscriptionDialogFragment.this.dialog.dismiss();
                            }
                        });
                        // The progress dialog is hidden as soon as the success dialog is shown,
                        // without waiting for its click.
                        hideProgressDialog();

                    } else if (msg.arg1 == 2) {
                        if (retryCount < 2) {
                            // Signed-in users sync as purchased and others as skipped. Both calls
                            // pass 5000 and this handler, so their result comes back to this case
                            // with the same String in msg.obj.
                            if (ParseUser.getCurrentUser() != null) {
                                SubscriptionManager.getInstance().syncPurchasedTransaction((String) msg.obj, 5000, app, handler);
                            } else {
                                SubscriptionManager.getInstance().syncSkippedTransaction((String) msg.obj, 5000, app, handler);
                            }
                        } else {
                            hideProgressDialog();
                        }
                        retryCount++;
                    }
                    break;
                case 5002:
                    // arg1 here is the value startPurchase's listener copies from result.b() when
                    // it is not 0.
                    hideProgressDialog();
                    DialogUtils.getInstance().handleBillingResponse(msg.arg1, activity, null, "");
                    break;
                case 5004:
                    // The countdown starts the first time the offer is shown
                    if (prefs.getLong("show_special_start_time", 0) == 0) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("show_special_start_time", System.currentTimeMillis());
                        editor.apply();
                    }
                    // The start time is re-read after the possible write above, so on a first
                    // showing elapsed is about 0 and the tier is 1.
                    long offerStartTime = prefs.getLong("show_special_start_time", 0);
                    long offerElapsed = Math.abs(System.currentTimeMillis() - offerStartTime);
                    currentTier = tierForElapsed(offerElapsed);
                    // onSubscribeClick checks the DAO obtained here, so its pause and iOS checks
                    // are skipped until this message has run.
                    transactionsDao = InvoiceHelper.getInstance().getOrCreateTransactions(app);
                    // Only arg1 2 fills the cards, and onCreateDialog sends exactly that value.
                    if(2 == msg.arg1) {
                        List<k_2> details = (List) app.purchaseList;
                        if (details != null && details.size() > 0) {
                            for (k_2 details1 : details) {
                                // Uses the first entry of d() for each product. When a() holds
                                // more than one element the second is used, otherwise the first,
                                // and its a() text feeds the price messages below.
                                k_2.c_2 offerDetails = details1.d().get(0).d();
                                k_2.b_2 pricingPhase = offerDetails.a().get(0);
                                if(offerDetails.a().size() > 1){
                                    pricingPhase = offerDetails.a().get(1);
                                }
                                // Keys map to tier slots: "inv_pro_yearly_b" to 1,
                                // "inv_plus_yearly_b" to 2 and "inv_pro_5_yrly" to 3. An existing
                                // item is reused, so fields set by different entries merge
                                // whatever order the list has.
                                switch (details1.b()) {
                                    // This entry sets only the price of tier 3. Its product, title
                                    // and texts come from "inv_pro_5_yrly".
                                    case "inv_pro_monthly_b":{
                                        LadderItem item;
                                        if (items.get(3) != null) item = items.get(3);
                                        else item = new LadderItem();
                                        item.price = activity.getResources().getString(R.string.ladder_month_price1,
                                                pricingPhase.a());
                                        items.put(3, item);
                                        break;
                                    }
                                    case "inv_pro_yearly_b":{
                                        LadderItem item;
                                        if (items.get(1) != null)
                                            item = items.get(1);
                                        else item = new LadderItem();
                                        item.product = details1;
                                        item.title = activity.getResources().getString(R.string.limited_time_offer);
                                        item.subtitle = activity.getResources().getString(R.string.ads_business_1, "1");
                                        item.thenPriceMessage = activity.getResources().getString(R.string.then_price_msg, pricingPhase.a());
                                        items.put(1, item);
                                        break;
                                    }
                                    case "inv_plus_yearly_b":{
                                        LadderItem item;
                                        if (items.get(2) != null)
                                            item = items.get(2);
                                        else item = new LadderItem();
                                        item.product = details1;
                                        item.title = activity.getResources().getString(R.string.up_next);
                                        item.subtitle = activity.getResources().getString(R.string.ads_business, "2");
                                        item.thenPriceMessage = activity.getResources().getString(R.string.then_price_msg, pricingPhase.a());
                                        items.put(2, item);
                                        break;

                                    }
                                    case "show_original_price":{
                                        // Sets the prices of tiers 1 and 2 from the first a()
                                        // element of its "pro-1-yrly-01" and "pro-2-yrly-01"
                                        // entries.
                                        for(k_2.d_2 productDetail: details1.d()){
                                            if(productDetail.a().equals("pro-1-yrly-01")){
                                                String price = ((k_2.b_2)productDetail.d().a().get(0)).a();
                                                LadderItem item;
                                                if (items.get(1) != null)
                                                    item = items.get(1);
                                                else item = new LadderItem();
                                                item.price = activity.getResources().getString(R.string.ladder_month_price1,
                                                        price
                                                );
                                                items.put(1, item);
                                            }
                                            if(productDetail.a().equals("pro-2-yrly-01")){
                                                String price = ((k_2.b_2)productDetail.d().a().get(0)).a();
                                                LadderItem item;
                                                if (items.get(2) != null)
                                                    item = items.get(2);
                                                else item = new LadderItem();
                                                item.price = activity.getResources().getString(R.string.ladder_month_price1,
                                                        price
                                                );
                                                items.put(2, item);
                                            }
                                        }
                                        break;
                                    }
                                    case "inv_pro_5_yrly":{
                                        LadderItem item;
                                        if (items.get(3) != null)
                                            item = items.get(3);
                                        else item = new LadderItem();
                                        item.product = details1;
                                        item.title = activity.getResources().getString(R.string.final_price);
                                        item.subtitle = activity.getResources().getString(R.string.ads_business, "5");
                                        item.thenPriceMessage = activity.getResources().getString(R.string.then_price_msg, pricingPhase.a());
                                        items.put(3, item);
                                        break;
                                    }
                                }
                            }

                            // When the stored start is already over 90 minutes old, currentTier is
                            // -1. The countdown is hidden and the first tick takes message 0's
                            // else branch, which closes the dialog.
                            if (currentTier != -1) {
                                populateTierViews();
                            } else {
                                binding.countDownLayout.setVisibility(View.GONE);
                            }
                            // Ticking starts only once the cards exist, since each tick writes to
                            // the countdown views.
                            handler.post(tickRunnable);
                            // The empty view was made visible in onCreateDialog and stays visible
                            // until the list is bound.
                            binding.emptyView.setVisibility(View.GONE);
                            hideProgressDialog();
                        }
                    }
                    break;
                case 5006:
                    hideProgressDialog();
                    // Cancelling the Play version dialog also closes this one.
                    SubscriptionManager.getInstance().showGooglePlayVersionDialog(activity, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            LadderSubscriptionDialogFragment.this.dialog.dismiss();
                        }
                    });
                    break;
            }
            return false;
        }
    });
    private k_2 selectedProduct;
    /**
     * 0 unless the "type" argument says otherwise. It picks the analytics event: 2 or 3 when
     * shown, 4 or 5 on success.
     */
    private int type = 0;
    /**
     * Keyed 1..3 by tier, filled in message 5004 and read by bindItem. A tier with no entry
     * renders as an empty card.
     */
    HashMap<Integer, LadderItem> items = new HashMap<>();
    /**
     * onStop sets this to false before dismissing and nothing sets it back, so every later
     * onDismiss on this instance skips its cleanup.
     */
    boolean shouldResetOrientation = true;
    public static String formatTime(long ms, int type) {
        // Picks one two-digit field of ms: type 1 gives minutes, type 2 gives seconds, and any
        // other value gives hours. Example: 3,725,000 ms is 3725 s, giving "01", "02", "05". Hours
        // are not wrapped and partial seconds are dropped.
        long totalSeconds = ms / 1000;
        int hours = (int) (totalSeconds / 3600);
        int minutes = (int) ((totalSeconds - hours * 3600) / 60);
        int seconds = (int) (totalSeconds % 60);
        if (type == 1) {
            return String.format("%02d", minutes);
        } else if (type == 2) {
            return String.format("%02d", seconds);
        } else {
            return String.format("%02d", hours);
        }
    }

    private void populateTierViews() {
        // Views are cleared first, so a rebuild on a tier change does not duplicate cards. Cards
        // for the current tier and each later tier up to 3 come first, in order.
        binding.ladderSubsLayout.removeAllViews();
        for (int i = currentTier; i <= 3; i++) {
            DialogLadderSubsItemBinding dialogLadderSubsItemBinding = DialogLadderSubsItemBinding.inflate(activity.getLayoutInflater());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = AppUtils.dp2px(activity, 10);
            if(i == 3) {
                // The last active card (tier 3) gets a 22 dp bottom margin.
                lp.bottomMargin = AppUtils.dp2px(activity, 22);
            }
            dialogLadderSubsItemBinding.getRoot().setLayoutParams(lp);
            bindItem(dialogLadderSubsItemBinding, i, currentTier, false);

            binding.ladderSubsLayout.addView(dialogLadderSubsItemBinding.getRoot());
        }
        // From tier 2 on, an expired header follows, then the earlier tiers as greyed cards.
        // Example: currentTier 3 gives cards 3, header, 1, 2.
        if (currentTier > 1) {
            View expiredItem = LayoutInflater.from(activity).inflate(R.layout.dialog_ladder_expired_item, null);
            binding.ladderSubsLayout.addView(expiredItem);
            // 到期
            if (currentTier > 1) {
                DialogLadderSubsItemBinding dialogLadderSubsItemBinding = DialogLadderSubsItemBinding.inflate(activity.getLayoutInflater());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = AppUtils.dp2px(activity, 10);
                // The last expired card is the tier just before currentTier, so its margin check
                // compares against currentTier.
                if(currentTier == 2) {
                    lp.bottomMargin = AppUtils.dp2px(activity, 22);
                }
                dialogLadderSubsItemBinding.getRoot().setLayoutParams(lp);
                bindItem(dialogLadderSubsItemBinding, 1, currentTier, true);
                binding.ladderSubsLayout.addView(dialogLadderSubsItemBinding.getRoot());
            }
            if (currentTier > 2) {
                DialogLadderSubsItemBinding dialogLadderSubsItemBinding = DialogLadderSubsItemBinding.inflate(activity.getLayoutInflater());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = AppUtils.dp2px(activity, 10);
                if(currentTier == 3) {
                    lp.bottomMargin = AppUtils.dp2px(activity, 22);
                }
                dialogLadderSubsItemBinding.getRoot().setLayoutParams(lp);
                bindItem(dialogLadderSubsItemBinding, 2, currentTier, true);
                binding.ladderSubsLayout.addView(dialogLadderSubsItemBinding.getRoot());
            }
            if (currentTier > 3) {
                DialogLadderSubsItemBinding dialogLadderSubsItemBinding = DialogLadderSubsItemBinding.inflate(activity.getLayoutInflater());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = AppUtils.dp2px(activity, 10);
                if(currentTier == 4) {
                    lp.bottomMargin = AppUtils.dp2px(activity, 22);
                }
                dialogLadderSubsItemBinding.getRoot().setLayoutParams(lp);
                bindItem(dialogLadderSubsItemBinding, 3, currentTier, true);
                binding.ladderSubsLayout.addView(dialogLadderSubsItemBinding.getRoot());
            }
        }
    }

    private void startPurchase() {
        // Nothing happens unless initBillingClient returns non-null.
        boolean billingClientStatus = app.initBillingClient() != null;
        if (billingClientStatus) {
            String subProductId = selectedProduct == null ? null : selectedProduct.b();
            if ( subProductId != null) {
                app.setPurchaseListener(new MyApplication.PurchaseUpdateListener() {
                    @Override
                    public void onPurchaseUpdated(List<Purchase> purchases, com.android.billingclient.api.BillingResult result) {
                        // When result.b() is 0 the purchases go to SubscriptionManager with this
                        // handler, whose reply arrives as 5000. Any other value is sent as 5002
                        // with that value in arg1, and arg2 is not read there.
                        if (result.b() == 0) {
                            showProgressDialog(null, null);
                            SubscriptionManager.getInstance().onPurchasesUpdated(purchases, result, app, handler);
                        } else {
                            if (handler != null) {
                                Message message = handler.obtainMessage();
                                message.what = 5002;
                                message.arg1 = result.b();
                                message.arg2 = 2;
                                handler.sendMessage(message);
                            }
                        }
                    }
                });
                // Signed-out users pass an empty id to launchBillingFlow.
                String uId = "";
                if (ParseUser.getCurrentUser() != null) {
                    uId = ParseUser.getCurrentUser().getObjectId();
                }
                SubscriptionManager.getInstance().launchBillingFlow(app, activity, selectedProduct, "", "", uId, 0);
            } else {
                // A tapped card with no product reports code -1 through the shared billing
                // response handler.
                DialogUtils.getInstance().handleBillingResponse(-1, activity, null, "");
            }
        }
    }
    private void bindItem(DialogLadderSubsItemBinding binding, int tier, int currentTier, boolean isExpired) {
        // The binding parameter shadows the field of the same name. Without an item for this tier
        // the card keeps its layout defaults.
        LadderItem item = items.get(tier);
        if (item == null) return;
        binding.titleTv.setText(item.title);
        binding.businessTv.setText(item.subtitle);
        binding.priceTv.setText(item.price);
        binding.priceMsgTv.setText(item.thenPriceMessage);
        Drawable drawable;
        if (isExpired) {
            binding.cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.color_c7c7c7));
            // setFlags replaces all paint flags, so anti-aliasing is switched back on right after
            // the strike-through is set.
            binding.titleTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            binding.titleTv.getPaint().setAntiAlias(true);
            int color = ContextCompat.getColor(activity, R.color.color_ffEDEDED);
            binding.titleTv.setTextColor(color);
            binding.businessTv.setTextColor(color);
            binding.priceTv.setTextColor(color);
            binding.priceMsgTv.setTextColor(color);
            drawable = ResourcesCompat.getDrawable(activity.getResources(), 2131230909, null);
        } else if (tier == currentTier) {
            // The current tier is marked selected, blue, with the checked gift icon. Later tiers
            // are white and unselected.
            binding.cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.color_ff2fa7e9));
            binding.titleTv.setSelected(true);
            binding.businessTv.setSelected(true);
            binding.priceTv.setSelected(true);
            binding.priceMsgTv.setSelected(true);
            drawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.dialog_ladder_gift_checked, null);
        } else {
            binding.cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            binding.titleTv.setSelected(false);
            binding.businessTv.setSelected(false);
            binding.priceTv.setSelected(false);
            binding.priceMsgTv.setSelected(false);
            drawable = ResourcesCompat.getDrawable(activity.getResources(), 2131230908, null);
        }
        // setCompoundDrawables needs explicit bounds, so the drawable's intrinsic size is used.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        binding.businessTv.setCompoundDrawables(drawable, null, null, null);
        // Only the current tier's price is clickable, and it buys that item's product.
        if (tier == currentTier)
        {binding.priceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedProduct = item.product;
                onSubscribeClick();
            }
        });}
    }
    public void onSubscribeClick() {
        // Checks run in this order: the iOS subscription dialog (a true return stops the
        // purchase), then a paused subscription (getIsPaused equal to 1). Both are skipped while
        // transactionsDao is null.
        if (transactionsDao != null) {
            if (SubscriptionManager.getInstance().showIosSubscriptionDialog(app, activity, transactionsDao, "")) {
                return;
            }
            if (transactionsDao.getIsPaused() != null && transactionsDao.getIsPaused() == 1){
                showPausedDialog();
                return;
            }
        }
        startPurchase();
    }
    public  void hideProgressDialog() {
        // Nothing is done once the activity is finishing. A dismiss is also skipped after state is
        // saved, since a fragment transaction would then throw.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing() && !progressDialog.isStateSaved()) {
                progressDialog.dismiss();
            }
        }
    }
    /**
     * Created lazily by showProgressDialog and reused for every later call.
     */
    ProgressDialogFragment progressDialog;

    // ================= Lifecycle =================
    @Override
    public void onAttach(@NonNull Activity mActivity) {
        // Sets up the prefs, editor, app and type that the handler and onCreateDialog use, so it
        // must run before them. The product query is started with this fragment's handler.
        super.onAttach(mActivity);
        activity = mActivity;
        prefs = mActivity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        app = MyApplication.fromContext(activity);
        appData = app.getDatabaseAccess();
        if (getArguments() != null) {
            type = getArguments().getInt("type", 0);
        }
        SubscriptionManager.getInstance().queryProductDetails(app, handler);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 1. 初始化 ViewBinding
        binding = DialogLadderSubscriptionBinding.inflate(activity.getLayoutInflater());

        // 2. 配置Dialog类型和样式
        if (!prefs.getBoolean("isPad", false)) {
            // Phones lock portrait while the sheet is open, and onDismiss unlocks it.
            dialog = new BottomSheetDialog(activity,R.style.BottomSheetDialog);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            dialog.setContentView(binding.getRoot());
        } else{
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // On tablets the root's background must be a GradientDrawable, because it is cast so
            // its corners can be rounded to 15 dp.
            GradientDrawable drawable = (GradientDrawable) binding.getRoot().getBackground();
            drawable.setCornerRadius(dip2px(15));
            builder.setView(binding.getRoot());
            dialog = builder.create();
            // The window is widened to 560 dp before the first draw. The listener removes itself,
            // and returning false skips that one frame so it is redrawn at the new width.
            binding.getRoot().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    Window dialogWindow = dialog.getWindow();
                    int width = dip2px(560);
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.width = width;
                    dialogWindow.setAttributes(lp);
                    dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
                    binding.getRoot().getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
        }
        binding.emptyView.setVisibility(View.VISIBLE);
        showProgressDialog(null, null);
        // type 0 logs event 2 with no tier. Otherwise the tier is computed now and logged with
        // event 3.
        if(type == 0){
            // 跳过页埋点
            AnalyticsTracker.getInstance().trackPay88Event(activity, 2, -1);
        }else{
            // 展示页埋点
            long startTime = prefs.getLong("show_special_start_time", 0);
            long elapsed = Math.abs(System.currentTimeMillis() - startTime);
            currentTier = tierForElapsed(elapsed);
            AnalyticsTracker.getInstance().trackPay88Event(activity, 3, currentTier);
        }
        // When the purchase list is already loaded, 5004 is queued, so the cards are built after
        // this method has returned the dialog.
        if(app != null){
            if(app.purchaseList != null && app.purchaseList.size() > 0){
                Message msg = new Message();
                msg.what = 5004;
                msg.arg1 = 2;
                handler.sendMessage(msg);
            }
        }
        binding.closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 5. 配置取消行为
        dialog.setCancelable(false);
        // With cancelling disabled, back and outside touches do nothing by default, so the key
        // listener below closes the dialog on back key release.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction()==KeyEvent.ACTION_UP) {
                    dialog.dismiss();// 处理返回事件
                    return true;
                }
                return false;
            }
        });


        return dialog;
    }
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Restores orientation on phones, stops the ticking and clears "show_ladder_subscription".
        // All of this is skipped when onStop started the dismissal.
        if(shouldResetOrientation){
            if (!prefs.getBoolean("isPad", false)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            handler.removeCallbacks(tickRunnable);
            prefsEditor.putBoolean("show_ladder_subscription", false);
            prefsEditor.apply();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) return;
        if(!prefs.getBoolean("isPad",false)) {
            // Keeps the sheet fully expanded and not hideable, so a swipe down cannot close it.
            BottomSheetBehavior.from(getDialog().findViewById(R.id.design_bottom_sheet))
                    .setHideable(false);
            BottomSheetBehavior.from(getDialog().findViewById(R.id.design_bottom_sheet))
                    .setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any stop closes the dialog. The flag is cleared first so onDismiss skips its cleanup.
        shouldResetOrientation = false;
        if(dialog != null){
            dismiss();
        }
    }

    // Sets DialogFragment's private state by reflection so the dialog can be added with state loss allowed
    @Override
    public void show(FragmentManager manager, String tag) {
        // Sets the same two DialogFragment flags that show() normally sets, then adds the fragment
        // with commitAllowingStateLoss so it can be shown after state is saved. If a field lookup
        // throws, the trace is printed and nothing is added.
        try {
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
            Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this, true);
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Routes every dismiss, including the one in onStop, through the state-loss-tolerant
        // variant.
        dismissAllowingStateLoss();
    }

    public void showProgressDialog(String title, String message) {
        // A new dialog gets the title and message through its constructor. An existing one is
        // updated only while showing, and show is called again each time unless the child manager
        // is destroyed.
        if (activity != null && !activity.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialogFragment(activity, title, message);
            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.setTitle(title);
                    progressDialog.setMessage(message);
                }
            }
            if (!getChildFragmentManager().isDestroyed()) {

                progressDialog.show(getChildFragmentManager(), "");
            }
        }
    }
    /**
     * Display data for one tier, merged from several list entries. product is what a tap on that
     * tier's price buys.
     */
    static class LadderItem implements Serializable {
        k_2 product;
        String title;
        String subtitle;
        String price;
        String thenPriceMessage;
    }
    @SuppressLint("InflateParams")
    public void showPausedDialog() {
        // The only button opens the Play subscription page through AppUtils and then closes this
        // alert.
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
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**根据 elapsedMs 返回当前层级 1..3, 如果已超 5400s 返回 -1 表示不可用*/
    private int tierForElapsed(long elapsedMs) {
        // Upper bounds are inclusive: 1,800,000 ms gives 1, 1,800,001 gives 2, 5,400,000 gives 3
        // and 5,400,001 gives -1. Negative input also gives -1.
        if (elapsedMs >= 0 && elapsedMs <= tierDurationMs) return 1;
        if (elapsedMs > tierDurationMs && elapsedMs <= tierDurationMs * 2) return 2;
        if (elapsedMs > tierDurationMs * 2 && elapsedMs <= tierDurationMs * 3) return 3;
        return -1;
    }
    public int dip2px(float dpValue) {
        float scale = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. Example: 15 dp at density
        // 1.5 is 22.5, plus 0.5 gives 23.
        return (int) (dpValue * scale + 0.5f);
    }
}
