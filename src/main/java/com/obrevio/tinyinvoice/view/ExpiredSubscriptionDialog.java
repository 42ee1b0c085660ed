/*
 * A non-cancelable, full-width dialog shown over an activity when a subscription has expired,
 * offering to renew, restore or dismiss. onCreate loads the database access and shared
 * preferences, then initViews binds the three buttons and takes a snapshot of the stored
 * transactions, whose first entry drives both actions. Renewing copies that transaction's expiry,
 * balance and loyalty values into preferences and opens the subscription screen. Restoring either
 * passes to IosSubscriptionDialog or starts a purchase-history query whose outcome returns as
 * Handler messages to handleMessage. Both paths share one lazily created progress dialog.
 */
package com.obrevio.tinyinvoice.view;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import app.db.DatabaseAccess;
import app.net.SubscriptionManager;
import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.DialogUtils;
import app.util.ErrorActionListener;
import app.util.SyncManager;
import com.obrevio.tinyinvoice.dao.TransactionsDao;

import java.util.ArrayList;

/**
 * The dialog itself is the click listener, dismiss listener and Handler callback, so clicks,
 * billing results and dismissal all land on this one object.
 */
public class ExpiredSubscriptionDialog extends Dialog implements Handler.Callback, View.OnClickListener, DialogInterface.OnDismissListener{

    private Activity activity;
    private MyApplication app;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private DatabaseAccess databaseAccess;
    private TextView expiresTitle;
    private TextView expiresText1;
    private TextView renewSubscriptionBtn;
    private TextView renewSubscriptionText;
    private TextView restoreBtn;
    private TextView restoreText;
    private TextView dismissBtn;
    /**
     * Filled from the database in initViews, and only index 0 is ever read.
     */
    ArrayList<TransactionsDao> transactions =new ArrayList<>();
    private int type=0;
    private String source;
    private final int monthDays =31;
    private final int yearDays =365;
    private  final int maxRetries=5;
    private final int trialDays =30;
    /**
     * Set true when a purchase query starts and cleared by initViews and after a billing error.
     */
    private boolean isRetrying =false;
    private int retries =0;
    ProgressDialog progressDialog;
    /**
     * Hides the progress dialog and lets DialogUtils present the response code; Try Again re-runs
     * the purchase query only when Type, taken from msg.arg2 of message 5002, equals 2.
     */
    private void handleBillingError(int ResponseCode,int Type) {
        hideProgressDialog();
        AppLog.logDebug("ResponseCodelog:");
        DialogUtils.getInstance().handleBillingResponse(ResponseCode, activity, new ErrorActionListener() {
            @Override
            public void TryAgain() {
                if (Type == 2) {
                    queryPurchases();
                }

            }

            @Override
            public void Cancel() {

            }
        },null);
        if(isRetrying){
            isRetrying =false;
        }
        return;
    }


    /**
     * Only stores the arguments; views, preferences and transactions are bound later in onCreate,
     * so nothing view-related is available before the dialog is shown.
     */
    public ExpiredSubscriptionDialog(@NonNull Activity activity, int themeResId, MyApplication app,int type,String source) {
        super(activity, themeResId);
        this.activity=activity;
        this.type=type;
        this.app=app;
        this.source=source;
    }

    private void initViews(){
        isRetrying =false;
        expiresTitle = (TextView)findViewById(R.id.expires_title);
        expiresText1 = (TextView)findViewById(R.id.expires_text1);
        renewSubscriptionBtn = (TextView)findViewById(R.id.renew_subscription_btn);
        renewSubscriptionText = (TextView)findViewById(R.id.renew_subscription_text);
        restoreBtn = (TextView)findViewById(R.id.restore_btn);
        restoreText = (TextView)findViewById(R.id.restore_text);
        dismissBtn = (TextView)findViewById(R.id.dismiss_btn);
        renewSubscriptionBtn.setOnClickListener(this);
        restoreBtn.setOnClickListener(this);
        dismissBtn.setOnClickListener(this);
        this.setOnDismissListener(this);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        // Clearing first keeps the list from holding duplicate rows if initViews runs again.
        transactions.clear();
        transactions.addAll(databaseAccess.getTransactions());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Stops with an error toast unless billing is connected and initBillingClient returns
     * non-null; otherwise it records a restore attempt with value 0 and shows progress before the
     * query reports back through handler.
     */
    private void queryPurchases () {
        if(!app.isBillingConnected || app.initBillingClient()==null){
            Toast.makeText(activity,activity.getResources().getString(R.string.ERROR),Toast.LENGTH_LONG).show();
            return;
        }
        isRetrying = true;
        AnalyticsTracker.getInstance().trackRestore(app.getApplicationContext(),0);
        showProgressDialog(null,null,1);
        SubscriptionManager.getInstance().queryPurchaseHistory(app,activity,handler);
    }

    public void hideProgressDialog() {
        // Skips touching the progress window once the activity is finishing.
        if (!activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                AppLog.logDebug("hideProgressDialog");
                progressDialog.dismiss();
            }
        }
    }

    public void showProgressDialog(String title,String message,int type) {
        if (!activity.isFinishing()) {
            // The dialog is created once as indeterminate and not cancelable, and later calls
            // reuse it; title and message are only updated while it is already showing.
            if(progressDialog==null){
                progressDialog = ProgressDialog.show(activity,title,message,true,false);
            }else {
                if(progressDialog.isShowing()){
                    progressDialog.setTitle(title);
                    progressDialog.setMessage(message);
                }
            }
            progressDialog.show();
        }
    }
    /**
     * Built with this as its Callback on the thread that creates the dialog, and handed to
     * SubscriptionManager so query results arrive in handleMessage.
     */
    private Handler handler = new Handler(this);
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 5003 shows the no-subscription toast, 5002 forwards arg1 as response code and arg2
            // as type, 5001 ends a query, and 102 only closes the dialog.
            case 5003:
                hideProgressDialog();
                showToast((String)activity.getResources().getText(R.string.nosub));
                break;
            case 5002:
                AppLog.logDebug("ResponseCodelog:");
                handleBillingError(msg.arg1,msg.arg2);
                break;
            case 5001:
                hideProgressDialog();
                // obj must be a Boolean; true means no subscription was found, while null or false
                // is treated as a successful restore, tracked with value 1.
                if(msg.obj != null && (boolean)msg.obj== true){
                    AppLog.logInfo("defaultdefaultdefault111111111222223333");
                    Toast.makeText(activity,activity.getResources().getString(R.string.nosub),Toast.LENGTH_LONG).show();
                }else {
                    AnalyticsTracker.getInstance().trackRestore(app.getApplicationContext(),1);

                    SubscriptionManager.getInstance().showRestoreSuccessDialog(activity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                }
                dismiss();
                break;
            case 102:
                dismiss();
                break;

        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dismiss_btn:
                dismiss();
                break;
            case R.id.renew_subscription_btn:
                if(!AppUtils.isClickAllowed()){
                    return;
                }
                showProgressDialog(null,null,1);
                if(AppUtils.isNetworkAvailable(activity)) {
                    // With no stored transaction the preference updates are skipped and the
                    // subscription screen opens directly.
                    if(transactions!=null&& transactions.size() > 0 &&transactions.get(0)!=null){
                        SyncManager.downloadTransactions(app,prefs);
                        long currentlong = System.currentTimeMillis();
                        // The expiry string becomes epoch milliseconds and is saved under
                        // "expiredate" before the comparison below.
                        long expiredata= DateFormatter.getInstance().parseDateTimeMillis(transactions.get(0).getExpireDate());
                        prefs.edit().putLong("expiredate", expiredata).commit();
                        // Example: an expiry one day after the current time makes currentlong
                        // smaller, so "isexpire" is set to true, the upgrade action is broadcast,
                        // and the method returns before the subscription screen is opened.
                        if(currentlong<expiredata){
                            prefs.edit().putBoolean("isexpire",true).commit();
                            Intent setting_upgrade_intent = new Intent();
                            setting_upgrade_intent.setAction("com.obrevio.setting_upgrade");
                            app.sendBroadcast(setting_upgrade_intent);
                        return;
                        }
                        // Missing balance or loyalty values are stored as 0, so both keys always
                        // hold an int afterwards.
                        if(transactions.get(0).getBalanceRemain()!=null){
                            prefs.edit().putInt("BalanceRemainType",transactions.get(0).getBalanceRemain()).commit();
                        }else {
                            prefs.edit().putInt("BalanceRemainType",0).commit();
                        }
                        if(transactions.get(0).getLoyaltyDays()!=null){
                            prefs.edit().putInt("LoyaltyDays",transactions.get(0).getLoyaltyDays()).commit();
                        }else {
                            prefs.edit().putInt("LoyaltyDays",0).commit();
                        }
                    }

                    // Reached when the network is available and either no stored transaction
                    // exists or its expiry time is not later than the current time.
                    SubscriptionManager.getInstance().openSubscriptionScreen(app,activity,source);
                    hideProgressDialog();
                    dismiss();
                }else {
                    showToast((String)activity.getResources().getText(R.string.notinternet));
                    hideProgressDialog();
                    dismiss();
                }
                dismiss();
                break;
            case R.id.restore_btn:
                if(!AppUtils.isClickAllowed()){
                    return;
                }
                // The handoff needs a first transaction whose expiry parses above 0 and whose
                // platform is exactly "ios"; that case opens IosSubscriptionDialog with type 1 and
                // closes this dialog.
                if(transactions.size()>0&&transactions.get(0)!=null&&DateFormatter.getInstance().parseDateTimeMillis(transactions.get(0).getExpireDate())>0&&transactions.get(0).getPlatform()!=null&&"ios".equals(transactions.get(0).getPlatform())){
                    hideProgressDialog();
                    Dialog dialog = new IosSubscriptionDialog(activity,R.style.Dialog,app,1,source);
                    dialog.show();
                    if (!activity.isFinishing()){
                        dialog.show();
                    }
                dismiss();
                return;
                }
                // Any other case, including an empty transaction list, goes to the billing
                // purchase-history query.
                queryPurchases();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Database access and preferences are assigned before initViews, which reads transactions
        // through databaseAccess, and setContentView must precede it so findViewById can locate
        // the buttons.
        databaseAccess=app.getDatabaseAccess();
        // All keys written by the renew path go to the private "tinyinvoice" preferences file.
        prefs = app.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor=prefs.edit();
        setContentView(R.layout.dialog_subscription_expires);
        AppLog.logDebug("ExpiredDialogonCreate");
        initViews();
    }


    private void showToast(String msg){
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

}
