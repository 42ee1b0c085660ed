/*
 * Wraps a billing client that connects as soon as it is constructed. Query and purchase requests
 * go through runWhenConnected, which runs them at once while connected is true and otherwise
 * starts a new connect. Purchase lists come back through a(h_2, List), which empties
 * pendingPurchases before forwarding them to the BillingListener; failed queries and disconnects
 * reach onBillingError instead. Plan-change launches ask SkuHelper for a proration mode and attach
 * the old purchase token when one is given. The connected flag, client and callback are shared by
 * all these paths, and destroy() should be called last, after which callback is null and client
 * may be.
 */
package app.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.k_2;
import com.android.billingclient.api.n_2;
import com.android.billingclient.api.o_2;
import com.android.billingclient.api.p_2;
import com.android.billingclient.api.q_2;
import com.android.billingclient.api.s_2;
import com.android.billingclient.api.t_2;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.TransactionsDao;

import java.util.ArrayList;
import java.util.List;

import app.util.AppLog;
import app.util.DateFormatter;
import app.util.DialogUtils;
import app.util.ParseSync;
import app.util.SyncManager;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class BillingAvailability implements o_2 {
    /**
     * Assigned only by the Activity constructor.
     */
    private Activity activity;

    /**
     * Callbacks for billing events.
     */
    public interface BillingListener {
        /** Called with the purchase history. */
        void onPurchaseHistoryResponse(BillingResult responseCode, List<PurchaseHistoryRecord> records);

        /** Called once the billing client has connected. */
        void onBillingReady();

        /** Called to notify an error or a disconnect. */
        void onBillingError(int billingResponseCode, int loggingKey);

        /**
         * Reached from a(h_2, List), so successful subscription queries arrive here as well as
         * purchase-flow results.
         */
        void onPurchasesUpdated(List<Purchase> purchases, BillingResult billingResult);

    }

    /**
     * Receives the raw response code of every connect attempt, successful or not, while
     * setupListener is set.
     */
    public interface SetupListener {
        void a(int resultCode);
    }
    // Is billing client connected to the service?
    private boolean connected;

    /**
     * Set to null by destroy(), which is why every use below checks it first.
     */
    private BillingListener callback;
    private SetupListener setupListener;

    // Pending purchases; cleared whenever purchases are updated.
    private final List<Purchase> pendingPurchases = new ArrayList<>();

    // Last response code of the connection setup.
    private int lastResponseCode = -1;

    // Instance to BillingClient. Only empty when force de-initialized.
    private d_2 client;

    /**
     * Cleared in a(h_2, List) each time a purchase list arrives.
     */
    private boolean queryInFlight = false;
    /**
     * Reset to 0 by the constructors and raised by one after each setup result in connect,
     * whatever the code.
     */
    private int setupCount = 0;
    /**
     * Starts true and is replaced by every isBillingClientReady() call with whether that check
     * returned code 0.
     */
    private boolean billingReady = true;

    /**
     * Creates an instance and connects to the billing service. It is
     * important to call {@link #destroy()} when done with the manager.
     */
    public BillingAvailability(Context context, BillingListener listener) {
        // The Context constructor connects at once; onBillingReady fires only when setup returns
        // code 0, so a failed setup gives this listener no ready call.
        this.callback = listener;
        // Create the billing client
        this.client = d_2.f(context)
                .b()
                .c(this)
                .a();
        setupCount = 0;
        // The runnable is handed to connect, which runs it only after connected has been set to
        // true.
        connect(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onBillingReady();
                }
            }
        });
    }

    /**
     * The subscription query is started before callback.onBillingReady, and its result arrives later through
     * a(h_2, List) or callback.onBillingError. Both query methods go back through runWhenConnected, which runs
     * them inline because connected was just set.
     */
    public BillingAvailability(Activity activity,BillingListener listener,boolean activeQuery) {
        this.activity = activity;
        this.callback = listener;
        // Create the billing client
        this.client = d_2.f(activity)
                .b()
                .c(this)
                .a();
        setupCount = 0;
        // Connect to the play manager; once that is done, optionally query the subscriptions.
        connect(new Runnable() {
            @Override
            public void run() {

                // When activeQuery is false only callback.onBillingReady is notified and nothing is queried.
                if(activeQuery) {
                    // A true check leads to queryAllSubscriptions, which uses a params object
                    // built for "subs"; a false one leads to querySubscriptions, which passes
                    // "subs" as a plain string. Both handle the result the same way.
                    if (isBillingClientReady()) {
                        queryAllSubscriptions(activity);
                    } else {
                        querySubscriptions(activity);
                    }
                }

                if(callback != null) {
                    callback.onBillingReady();
                }

            }
        });
    }

    /**
     * Decides only by the connected flag. When it is false, the runnable waits on a new connect
     * and runs only if that setup returns 0, so on any other code the request is dropped and only
     * setupListener sees the code.
     */
    private void runWhenConnected(Runnable runnable) {
        if(connected) {

            runnable.run();
        } else {
            AppLog.logWarning("executeServiceRequest1111");
            connect(runnable);
        }
    }

    /**
     * The package is set on the intent, so queryIntentServices matches only services in that
     * package.
     */
    private static Intent createBindIntent() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        return intent;
    }

    /**
     * Writes nothing when downloadTransaction returns null. Otherwise it stores the expiry as
     * millis under "expiredate" and sets "isexpire" to true when now is before it (expiry 2000,
     * now 1000 gives true; now 3000 gives false). Null balance and loyalty values are stored as 0,
     * and commit() writes everything at once.
     */
    private void saveSubscriptionState(MyApplication app, SharedPreferences sharedpreferences) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        TransactionsDao transactionsDao = ParseSync.downloadTransaction(app);
        if(transactionsDao!=null){

            SyncManager.downloadTransactions(app,sharedpreferences);

            long now_time = System.currentTimeMillis();
            long expire_time = DateFormatter.getInstance().parseDateTimeMillis(transactionsDao.getExpireDate());
            editor.putLong("expiredate",expire_time);
            if (now_time < expire_time) {
                editor.putBoolean("isexpire", true);

            } else {
                editor.putBoolean("isexpire", false);
            }
            if(transactionsDao.getBalanceRemain()!=null){
                editor.putInt("BalanceRemainType",transactionsDao.getBalanceRemain());
            }else{
                editor.putInt("BalanceRemainType",0);
            }
            if(transactionsDao.getLoyaltyDays()!=null){
                editor.putInt("LoyaltyDays",transactionsDao.getLoyaltyDays());
            }else{
                editor.putInt("LoyaltyDays",0);
            }
            editor.commit();

        }
    }
    /**
     * Static, so it needs no client or connection; it is true when at least one service resolves
     * for the bind intent.
     */
    public static boolean isBillingServiceAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> inf = packageManager.queryIntentServices(createBindIntent(), 0);
        return inf != null && inf.size() > 0;
    }

    /** Whether the client is connected to the billing service. */
    public boolean isReady() {
        return connected;
    }

    /**
     * Besides purchase updates, both subscription queries call this directly on code 0.
     * queryInFlight and pendingPurchases are reset before the listener sees the list.
     */
    @Override
    public void a(h_2 billingResult, List<Purchase> purchases) {

        queryInFlight = false;

        // Clean old pending purchases
        pendingPurchases.clear();
        if (callback != null) {
            callback.onPurchasesUpdated(purchases, billingResult);
        }
    }

    /**
     * A nonzero code is logged and handed to DialogUtils.handleBillingResponse together with the
     * activity, and the method then returns false. Every query below that depends on this check
     * stops silently in that case.
     */
    public boolean areSubscriptionsSupported2(Activity activity) {
        h_2 result = client.c("subscriptions");
        if (result.b() != 0) {
            AppLog.logDebug("areSubscriptionsSupported:"+result.b());
            AppLog.logDebug("areSubscriptionsSupported");
            new StringBuilder().append("areSubscriptionsSupported() got an error response: ").append(result.b());
            DialogUtils.getInstance().handleBillingResponse(result.b(),activity,null,null);
        }
        return result.b() == 0;
    }

    /**
     * client is dereferenced without a check, so this must not run once destroy() has cleared
     * client. billingReady mirrors the returned value.
     */
    public boolean isBillingClientReady() {
        h_2 result = client.c("fff");
        if(lastResponseCode != 0){
            new StringBuilder().append("areSubscriptionsSupported() got an error response: ").append(result.b());
        }
        if (result.b() == 0) {
            AppLog.logDebug("aremBillingCliented:true");
            billingReady = true;
            return true;
        }
        AppLog.logDebug("aremBillingCliented:false");
        billingReady = false;
        return false;
    }

    /**
     * Nothing is launched when skuDetails is null. position must be a valid index into
     * skuDetails.d(), because it picks the entry whose c() value goes into the product params.
     * accountId is passed to both c and b of the params builder.
     */
    public void launchSubscriptionPurchase(final Activity activity,
                                           final k_2 skuDetails,
                                           final String oldSku,
                                           final  String oldPurchaseToken,
                                           final String accountId,
                                           final int position,
                                           final int mode) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                new StringBuilder().append("Launching in-app purchase flow. Replace old SKU? ").append(oldSku != null);
                ArrayList<g_2.b_2> billingParamsList = new ArrayList<>();
                if(skuDetails != null) {
                    billingParamsList.add( g_2.b_2.a()
                            .c(skuDetails)
                            .b(skuDetails.d().get(position).c())
                            .a());
                    g_2.a_2 purchaseParamsBuilder = g_2.a()
                            .d(billingParamsList)
                            .c(accountId)
                            .b(accountId);
                    // Update params are attached only when an old purchase token is given. Without
                    // an oldSku the mode stays 1.
                    if(oldPurchaseToken != null) {
                        int prorationmod=1;
                        String newSku;
                        // With several entries the new sku comes from the chosen one (three
                        // entries and position 2 use get(2).a()); with one entry it comes from
                        // skuDetails.b().
                        if(skuDetails.d().size()>1){
                            newSku = skuDetails.d().get(position).a();
                        }else{
                            newSku = skuDetails.b();
                        }
                        if(oldSku!=null) {
                            AppLog.logDebug("oldSkus:" + oldSku);
                            AppLog.logDebug("NewSkus:" + newSku);
                            // Returns 6 or 1 for the modes shown in SkuHelper, so the switch below
                            // keeps either value.
                            prorationmod = SkuHelper.getDeferredProrationMode(oldSku,newSku,mode);
                            // only these modes are passed on, anything else falls back to 1
                            switch (prorationmod){
                                case 1:
                                case 2:
                                case 3:
                                case 6:
                                    break;
                                default:
                                    prorationmod = 1;
                                    break;
                            }
                        }
                        // The mode goes through f and the token through b here, while
                        // launchSkuChange uses e and c.
                        g_2.c_2.a_2 builder = g_2.c_2
                                .a().f(prorationmod);
                        builder.b(oldPurchaseToken);
                        purchaseParamsBuilder.f(builder.a());
                    }

                    g_2 params = purchaseParamsBuilder.a();
                        // client may have been cleared by destroy() before this runnable runs, so
                        // the launch is skipped then.
                        if (params != null && client != null) {
                            client.e(activity, params);
                        }

                }

            }
        });
    }

    /**
     * client is cleared only when client.d() returns true; otherwise it is kept. callback is
     * always cleared, so results that arrive later reach no listener. connected is left as it was.
     */
    public void destroy() {
        AppLog.logDebug("Destroying the manager");
        if (client != null && client.d()) {
            client.a();
            client = null;
        }
        callback = null;
    }
    /**
     * purchasedId goes to both c and b of the builder. The mode starts at 1 and changes only when
     * both oldPurchasetoken and oldSku are given. For example, mode 0 with oldSku inv_pro_monthly
     * and skuDetails.d() returning inv_pro_yearly gives 4, which the switch keeps.
     */
    public void launchSkuChange(final Activity activity, final SkuDetails skuDetails,final String linkpurchasetoken,final String oldSku,final String oldPurchasetoken,final String accountId,final String purchasedId,final MyApplication app,final int mode) {

        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                new StringBuilder().append("Launching in-app purchase flow. Replace old SKU? ").append(oldSku != null);
                int prorationmod;
                prorationmod = 1;

                AppLog.logDebug("ProrationMode:"+prorationmod);
                if (skuDetails != null) {

                    g_2.a_2 purchaseParamsBuilder = g_2.a()
                            .e(skuDetails)
                            .c(purchasedId)
                            .b(purchasedId);
                    // Without an old token no update params are attached, so the launch carries
                    // only the new sku.
                    if (oldPurchasetoken != null) {
                            if (oldSku != null) {
                                AppLog.logDebug("oldSkus:"+oldSku);
                                AppLog.logDebug("getSku:"+skuDetails.d());
                                prorationmod = SkuHelper.getImmediateProrationMode(oldSku,skuDetails.d(),mode);//替换sku
                                // only these modes are passed on, anything else falls back to 1
                                switch (prorationmod){
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                        break;
                                    default:
                                        prorationmod = 1;
                                        break;
                                }
                            }
                        // Built only when an old token exists; the mode is 1 unless the immediate
                        // mode lookup above ran and returned 2, 3 or 4.
                        g_2.c_2.a_2 builder = g_2.c_2.a()
                                .e(prorationmod);
                        AppLog.logDebug("ProrationMode111:"+prorationmod);
                        AppLog.logDebug("oldpurchaseToken:"+oldPurchasetoken);
                        builder.c(oldPurchasetoken);
                                purchaseParamsBuilder.f(builder.a());
                    }else{
                        AppLog.logDebug("ProrationMode1112222:"+prorationmod);
                    }

                    g_2 params = purchaseParamsBuilder.a();

                        // The client is checked again because destroy() may have cleared it while
                        // the runnable waited for a connection.
                        if (params != null && client != null) {
                            client.e(activity, params);
                        }

                }

            }
        });
    }

    /**
     * With a null client it only logs, and the listener is never called. Each sku id is paired
     * with the same itemType, so an empty skuList sends an empty product list.
     */
    public void querySkuDetails(final String itemType,final List<String> skuList, final com.android.billingclient.api.l_2 listener) {
        if(client!=null) {
            runWhenConnected(new Runnable() {
                @Override
                public void run() {
                    List<p_2.b_2> skulist = new ArrayList<>();
                    skulist.clear();
                    for (int i = 0; i < skuList.size(); i++) {
                        p_2.b_2 p1 = p_2.b_2.a()
                                .b(skuList.get(i))
                                .c(itemType)
                                .a();
                        skulist.add(p1);

                    }


                    p_2 build = p_2.a()
                            .b(skulist)
                                    .a();
                    AppLog.logDebug("querySkuDetailsAsync1:");
                        client.g(build, listener);
                }
            });
        }else{
            AppLog.logDebug("querySkuDetailsAsync122:");
        }
    }

    /**
     * This calls the client directly instead of through runWhenConnected. History reaches
     * callback.onPurchaseHistoryResponse only while client is still set.
     */
    public void queryPurchaseHistory(Activity activity) {
        // When subscriptions are not supported, the helper shows a dialog and no history is
        // requested or reported.
        if(areSubscriptionsSupported2(activity)) {
            client.h(q_2.a().b("subs").a(), new com.android.billingclient.api.m_2() {
                @Override
                public void a(h_2 billingResult, List<PurchaseHistoryRecord> records) {
                    // Checks client, not the result code, so results with an error code are still
                    // forwarded while client is set.
                    if (client == null) {
                        new StringBuilder().append("Billing client was null or result code (")
                                .append(billingResult.b())
                                .append(") was bad - quitting");
                        return;
                    }
                    if (callback != null) {
                        callback.onPurchaseHistoryResponse(billingResult, records);
                    }
                }
            });
        }
    }
    /**
     * Initiate the process to restore purchases.
     */
    public void restorePurchases(final Activity activity, final com.android.billingclient.api.m_2 listener) {
        // The listener is called only when subscriptions are supported. It goes to client.h with a
        // params object when isBillingClientReady() is true, and to client.i with the "subs"
        // string otherwise.
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                if(areSubscriptionsSupported2(activity)) {
                    AppLog.logDebug("Skip_Restore1111:");
                    if(isBillingClientReady()) {

                        AppLog.logDebug("Skip_Restore222:");
                        client.h(q_2.a().b("subs").a(), listener);

                    }else{
                            client.i("subs",listener);
                    }
                }
            }
        });
    }

    /**
     * On code 0 the list goes through a(h_2, List), so pendingPurchases is emptied. Any other code
     * reaches callback.onBillingError with the code and 0.
     */
    public void querySubscriptions(final Activity activity) {
                runWhenConnected(new Runnable() {
                    @Override
                    public void run() {
                        final long startTime = System.currentTimeMillis();

                        // When subscriptions are not supported, neither a(h_2, List) nor
                        // onBillingError is reached; only the dialog appears.
                        if (areSubscriptionsSupported2(activity)) {
                            client.k("subs",
                                    new n_2() {
                                        @Override
                                        public void a(@NonNull @NotNull h_2 billingResult, @NonNull @NotNull List<Purchase> list) {
                                            new StringBuilder().append("Querying purchases and subscriptions elapsed time: ")
                                                    .append(System.currentTimeMillis() - startTime)
                                                    .append("ms");
                                            new StringBuilder().append("Querying subscriptions result code: ")
                                                    .append(billingResult.b())
                                                    .append(" res: ")
                                                    .append(list.size());

                                            // Forward the purchases on success, otherwise report the error.
                                              if (billingResult.b() == 0) {
                                                // Goes through the class's own handler so that
                                                // queryInFlight and pendingPurchases are reset
                                                // exactly as for a purchase update.
                                                BillingAvailability.this.a(billingResult,list);
                                            } else {
                                                if (callback != null) {
                                                    callback.onBillingError(billingResult.b(), 0);
                                                }
                                            }

                                        }
                                    });
                        }
                    }
                });
    }
    /**
     * Handles the result the same way as querySubscriptions: code 0 goes to a(h_2, List), any
     * other code to onBillingError with 0. It differs only in using client.j with params built by
     * r_2 for "subs".
     */
    public void queryAllSubscriptions(final Activity activity) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                final long startTime = System.currentTimeMillis();

                if (areSubscriptionsSupported2(activity)) {
                    client.j(
                            com.android.billingclient.api.r_2.a()
                                    .b("subs").a(),
                            new n_2() {
                                @Override
                                public void a(@NonNull h_2 billingResult, @NonNull List<Purchase> list) {
                                    new StringBuilder().append("Querying purchases and subscriptions elapsed time: ")
                                            .append(System.currentTimeMillis() - startTime)
                                            .append("ms");
                                    new StringBuilder().append("Querying subscriptions result code: ")
                                            .append(billingResult.b())
                                            .append(" res: ")
                                            .append(list.size());

                                    // Forward the purchases on success, otherwise report the error.
                                    if (billingResult.b() == 0) {
                                        // A code 0 result reaches onPurchasesUpdated through the
                                        // shared handler, emptying pendingPurchases first.
                                        BillingAvailability.this.a(billingResult,list);
                                    } else {
                                        if (callback != null) {
                                            callback.onBillingError(billingResult.b(), 0);
                                        }
                                    }

                                }
                            });
                }
            }
        });
    }

    /*
     * Saves the subscription state and queries the sku details.
     */
    public void loadSkuDetailsAndSave(final String skuType, final List<String> skuList, final t_2 listener, final MyApplication app, final SharedPreferences sharedpreferences) {
        // client is dereferenced here, so this must not run after destroy() has cleared it. Work
        // starts only when client.b() returns 2; any other value just logs, and the listener is
        // never called.
        AppLog.logDebug("getConnectionState:"+client.b());
        if(client.b() == 2) {
            runWhenConnected(new Runnable() {
                @Override
                public void run() {

                    AppLog.logDebug("querySkuDetailsAsync:" + skuList.size());
                    // Runs before the sku query is sent, so any preferences it writes are
                    // committed before the listener is called.
                    saveSubscriptionState(app, sharedpreferences);


                    s_2.a_2 getSkuDetailsParamsBuilder = s_2.c();
                    getSkuDetailsParamsBuilder.b(skuList).c(skuType);
                    // The wrapper passes the result and list to the caller's listener unchanged.
                    client.l(getSkuDetailsParamsBuilder.a(), new t_2() {
                        @Override
                        public void d(h_2 billingResult, List<SkuDetails> list) {
                            listener.d(billingResult,list);
                        }
                    });



                }
            });
        }else{
            AppLog.logDebug("querySkuDetailsAsync:");
        }
    }

    /**
     * The accountId parameter lands in the purchasedId slot of launchSkuChange, while its
     * accountId and linkpurchasetoken slots get null; mode selects the proration rule.
     */
    public void launchUpgrade(final Activity activity, int mode,final SkuDetails skuDetails,final String oldSku,final String oldPurchasetoken,final String accountId,final MyApplication app) {

        launchSkuChange(activity, skuDetails, null, oldSku, oldPurchasetoken, null, accountId,app,mode);
    }

    /**
     * With no old sku or token, no update params are built, and mode 0 is never used.
     */
    public void launchPurchase(final Activity activity, final SkuDetails skuDetails,final String accountId,final MyApplication app) {

        launchSkuChange(activity,skuDetails,null,null,null,null,accountId,app,0 );
    }

    /**
     * Each call starts a fresh setup on the same client. onConnected runs only for code 0,
     * setupListener is told the code in every case, and setupCount and lastResponseCode are
     * updated only after both callbacks have run.
     */
    public void connect(final Runnable onConnected) {
        client.m(new com.android.billingclient.api.f_2() {
            @Override
            public void a(h_2 billingResult) {
                final int responseCode = billingResult.b();
                new StringBuilder().append("Setup finished. Response code: ").append(responseCode);

                if (responseCode == 0) {
                    // Set before onConnected runs, so runWhenConnected calls inside the runnable
                    // execute inline; in the other order each of them would start another connect.
                    connected = true;
                    // Notifies when the billing client is ready
                    if(onConnected != null) {
                        onConnected.run();
                    }

                }
                if(setupListener != null) {
                    new StringBuilder().append("1111111Setup finished. Response code: ").append(responseCode);
                    setupListener.a(responseCode);
                }

                setupCount += 1;
                lastResponseCode = responseCode;
            }

            @Override
            public void b() {
                // After a disconnect the next runWhenConnected call reconnects. callback.onBillingError gets -1
                // with logging key 0.
                connected = false;
                // Service disconnected, notify callback
                if (callback != null) {
                    callback.onBillingError(-1, 0);
                }
            }

        });
    }
}
