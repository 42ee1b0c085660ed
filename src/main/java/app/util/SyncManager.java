package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.ArrayMap;

import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.ExpenseCategoryDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LabelsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.SettingDao;
import com.obrevio.tinyinvoice.dao.TemplateDao;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * All entry points are static and share the executor and the application's flags; the non-static
 * helpers below keep no fields, so any instance, usually the one from getInstance, behaves the
 * same.
 */
public class SyncManager {
    /**
     * Created by getInstance on its first call and returned on every later call.
     */
    public static SyncManager instance;
    /**
     * The single queue shared by nearly every task. Each stop method sets it to null, so the next
     * request made through getExecutor gets a fresh executor.
     */
    private static ExecutorService executor;
    /**
     * Stopped with shutdownNow and set to null by each of the three stop methods, whether the main
     * executor is stopped gently or forcibly.
     */
    private static ExecutorService auxExecutor;

    /**
     * Goes through SettingUploadTask in label mode: the task loads the setting the label belongs
     * to, tags it for upload and sends that setting; the label object itself is not passed to the
     * upload call.
     */
    public static void uploadLabel(LabelsDao label, MyApplication application) {
        AppLog.logDebug("upsetting1111");
        getExecutor().execute(new SettingUploadTask(label, application));
    }

    public static void startSyncWithHandler(Handler handler, int messageWhat,
                                          SharedPreferences preferences,
                                          MyApplication application) {
        // While any sync holds the flag (false), this is a silent no-op: nothing is queued and the
        // handler never receives a message for this request.
        if (!application.isSyncIdle()) {
            return;
        }
        // Claimed on the caller's thread before queuing, so a second request made before the task
        // even starts is refused; SyncWithHandlerTask releases the flag at the end of its run.
        application.setSyncIdle(false);
        getExecutor().execute(new SyncWithHandlerTask(handler, messageWhat, preferences, application));
    }

    public static void forceStopExecutors() {
        // shutdownNow interrupts the task in progress and discards tasks still waiting, so queued
        // uploads are dropped rather than sent later.
        if (executor != null) {
            executor.shutdownNow();
        }
        // Clearing the field makes getExecutor build a new executor, so work requested after this
        // call still runs.
        executor = null;
        if (auxExecutor != null) {
            auxExecutor.shutdownNow();
        }
        auxExecutor = null;
    }

    public static Boolean awaitExecutorTermination(){
        try {
            if (executor!=null){
                // Stops accepting new tasks while letting the running one and those already queued
                // finish.
                if (!executor.isShutdown()) {
                    executor.shutdown();
                }
                // Blocks the calling thread up to 60 seconds; true only when every task finished
                // within that time, false on timeout.
                return executor.awaitTermination(60, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Also returned when there is no executor or the wait was interrupted, so false does not
        // tell those cases apart from a timeout.
        return false;
    }

    public static void startFullSync(SharedPreferences preferences, MyApplication application) {
        AppLog.logDebug("1111111:" + application.isSyncIdle()) ;
        // Same idle-flag handshake as startSyncWithHandler: refused while any sync holds the flag,
        // which FullSyncTask releases when its run ends.
        if (!application.isSyncIdle()) {
            return;
        }
        AppLog.logVerbose("1111111");
        application.setSyncIdle(false) ;
        // Queued behind any uploads already waiting, since the executor has one thread.
        getExecutor().execute(new FullSyncTask(preferences, application, 0));
    }

    public static void stopExecutors() {
        // Unlike forceStopExecutors, shutdown lets the running task and everything already queued
        // finish on the old thread.
        if (executor != null) {
            executor.shutdown();
        }
        // Because the field is cleared immediately, a request made right after this goes to a new
        // executor and can run while the old queue is still draining.
        executor = null;
        if (auxExecutor != null) {
            auxExecutor.shutdownNow();
        }
        auxExecutor = null;
    }

    public static ExecutorService getExecutor() {
        // Created on first use and again after any stop method cleared the field. With one worker
        // thread, tasks run strictly one after another in the order queued, so an upload queued
        // after a full sync starts only once the sync has finished.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public static SyncManager getInstance() {
        // Lazily created on the first call and reused afterward.
        if (instance != null) {
            return instance;
        }
        instance = new SyncManager();
        return instance;
    }

    public static void startSettingsSync(SharedPreferences preferences,
                                         MyApplication application) {
        // Same handshake: refused while the sync flag is held, released by CompanySettingsSyncTask
        // at the end of its run.
        if (!application.isSyncIdle()) {
            return;
        }
        application.setSyncIdle(false);
        getExecutor().execute(new CompanySettingsSyncTask(preferences, application));
    }

    public static void awaitAndStopExecutors() {
        if (executor != null) {
            // shutdown first so no new work is accepted while waiting; running and queued tasks
            // keep going.
            executor.shutdown();
            // Wait for existing tasks to terminate
            try {
                executor.shutdown();
                // Waits at most 5000 ms (5 seconds); tasks still unfinished then are interrupted
                // and queued ones dropped.
                if (!executor.awaitTermination(5000, TimeUnit.MILLISECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException ie) {
                // (Re-)Cancel if current thread also interrupted
                System.out.println("awaitTermination interrupted: " + ie);
                // If the caller's thread is interrupted during the wait, remaining work is
                // cancelled at once instead.
                executor.shutdownNow();
            }
        }
        // Cleared in every path, so the next request builds a new executor.
        executor = null;
        if (auxExecutor != null) {
            auxExecutor.shutdownNow();
        }
        auxExecutor = null;
    }

    public static void applyCurrentCompanySettings(MyApplication application,
                                                   SharedPreferences preferences) {
        // The current company comes from the currentCompany_DBID preference; its stored setting
        // supplies the values copied into preferences.
        SettingDao setting = application.getDatabaseAccess()
                .getSettingByCompanyId(preferences.getString("currentCompany_DBID", ""));
        // With no setting stored for that company, preferences are left untouched, including the
        // label preferences.
        if (setting != null) {
            AppUtils.applySettingPreferences(preferences, setting, application);
            LabelsDao label = application.getDatabaseAccess()
                    .getLabelBySettingId(setting.getSettingID());
            // Labels are optional: a setting without a label record still gets its own preferences
            // applied.
            if (label != null) {
                AppUtils.applyLabelPreferences(preferences, label);
            }

        }
    }

    /**
     * This starts only when both the general and the company sync are idle. Mode 0 makes the task
     * report completion to the login-download handler.
     */
    public static void startSyncIfAllowed(MyApplication application, SharedPreferences preferences) {
        // Only the company flag is claimed here; the general sync flag is only checked, so a full
        // sync can still be requested afterward and will run once the company update ends on the
        // single executor.
        if (application.isSyncIdle() && application.isCompanySyncIdle()) {
            application.setCompanySyncIdle(false);
            // CompanyUpdateTask releases the company flag at the end of its run in every path.
            getExecutor().execute(new CompanyUpdateTask(application, preferences, 0));
        }
    }

    /**
     * This skips the idle checks. Mode 1 makes the task send no message to the login-download
     * handler.
     */
    public static void startForcedSync(MyApplication application, SharedPreferences preferences) {
        // Claimed even if already held, so several forced updates can be queued; they still run
        // one by one on the single executor, and the first to finish releases the flag.
        application.setCompanySyncIdle(false);
        getExecutor().execute(new CompanyUpdateTask(application, preferences, 1));
    }

    /**
     * Recomputes every stored invoice of every company from bulk lookup maps loaded once, then
     * saves all results after the loop. Tax defaults and payment details are stamped at most once
     * per invoice, guarded by ThisINVIsUpdated and ThisPaymentIsUpdated, but totals, paid amount,
     * balance and status are recomputed on every call. mode 0 writes inside one database
     * transaction; any other value writes each invoice on its own.
     */
    public void recalculateInvoices(MyApplication application, SharedPreferences preferences, int mode) {
        ArrayList<InvoiceDao> invoiceList = new ArrayList<>();
        ArrayList<InvoiceDao> saveList = new ArrayList<>();

        LinkedHashMap<String, ArrayList<PayHistoryDao>> payLogsList = new LinkedHashMap<>();

        LinkedHashMap<String, LogsDao> initialLogsList = new LinkedHashMap<>();
        LinkedHashMap<String, ArrayList<LogsDao>> logsList = new LinkedHashMap<>();
        ArrayMap<String, ClientDao> clientList = new ArrayMap<>();
        ArrayList<LogsDao> invoiceLogs = new ArrayList<>();

        saveList.clear();
        initialLogsList.clear();
        payLogsList.clear();
        logsList.clear();
        clientList.clear();

        ArrayList<TransactionsDao> transactionsList = new ArrayList<>();
        transactionsList.clear();
        // Transactions are looked up by the currentUserName preference.
        transactionsList.addAll(application.getDatabaseAccess().getTransactionsByUser(preferences.getString("currentUserName", "")));
        // When the user has no record, one is fetched or created so transactionsList.get(0) below
        // always has an entry to read.
        if (transactionsList.size() == 0) {
            transactionsList.add(InvoiceHelper.getInstance().getOrCreateTransactions(application));
        }

        // The maps are filled only when the user has invoices; otherwise they stay empty and every
        // log, payment and client lookup below misses.
        if (application.getDatabaseAccess().countUserInvoices() > 0) {
            // Keys, as used below: initialLogsList by log id (matched against the ids in hasLogs),
            // logsList and payLogsList by invoice id, clientList by client id.
            initialLogsList.putAll(application.getDatabaseAccess().getLogsMap());
            logsList.putAll(application.getDatabaseAccess().getLogsByInvoiceId());

            payLogsList.putAll(application.getDatabaseAccess().getPayHistoriesByInvoiceId());
            clientList.putAll(application.getDatabaseAccess().getClientMap());
        }


        // Defaults for the per-company values; each company iteration reassigns them before any
        // invoice uses them.
        int taxType = 1;
        int useTaxTwo = 0;
        int withHolding = 0;
        // Never reassigned, so invoices not already set to per-item inclusive 1 are stamped with
        // 0.
        int perItemInclusive = 0;
        String paypaladdress = "";
        String makecheques = "";
        String paymentinfo_other = "";
        String bank_name = "";
        String beneficiary_name = "";
        String beneficiary_account_number = "";
        String address = "";

        ArrayList<CompanyDao> companyDaoList = new ArrayList<>();
        companyDaoList.clear();
        // Companies are processed in the order getCompanies returns them.
        companyDaoList.addAll(application.getDatabaseAccess().getCompanies());
        for (CompanyDao companyDao : companyDaoList) {
            // A missing or empty active flag is set to 1 and saved before that company's invoices
            // are processed.
            if (companyDao.getIsActiveBusiness() == null || companyDao.getIsActiveBusiness().length() == 0) {
                companyDao = markCompanyActive(companyDao, transactionsList.get(0));
                application.getDatabaseAccess().updateCompany(companyDao);
            }
            // May be null; the fallbacks below handle that case.
            SettingDao setting = application.getDatabaseAccess()
                    .getSettingByCompanyId(companyDao.getCompanyDBID());
            invoiceList.clear();
            // invoiceList is reused per company, so it holds only this company's invoices.
            invoiceList.addAll(application.getDatabaseAccess().getInvoicesByCompanyId(companyDao.getCompanyDBID()));

            // Payment fields restart from the app-wide preferences for each company and are
            // overridden only by this company's non-null setting fields, so a null field falls
            // back to preferences rather than to the previous company's value.
            paypaladdress = preferences.getString("paypal_address", "");
            makecheques = preferences.getString("make_cheques", "");
            paymentinfo_other = preferences.getString("paymentinfo_other", "");

            bank_name = preferences.getString("bank_name", "");
            beneficiary_name = preferences.getString("beneficiary_name", "");
            beneficiary_account_number = preferences.getString("beneficiary_account_number", "");

            address = preferences.getString("address", "");
            if (setting != null) {
                // A tax type that is null or 0 counts as unset and becomes 1; null tax-two and
                // withholding defaults become 0.
                if (setting.getDefaultTaxType() != null && setting.getDefaultTaxType() != 0) {
                    taxType = setting.getDefaultTaxType();
                } else {
                    taxType = 1;
                }
                if (setting.getDefaultUseTaxTwo() != null) {
                    useTaxTwo = setting.getDefaultUseTaxTwo();
                } else {
                    useTaxTwo = 0;
                }
                if (setting.getWithholding() != null) {
                    withHolding = setting.getWithholding();
                } else {
                    withHolding = 0;
                }

                if (setting.getPaypal_address() != null) {
                    paypaladdress = setting.getPaypal_address();
                }
                if (setting.getMake_cheques() != null) {
                    makecheques = setting.getMake_cheques();
                }
                if (setting.getPaymentinfo_other() != null) {
                    paymentinfo_other = setting.getPaymentinfo_other();
                }

                if (setting.getBank_name() != null) {
                    bank_name = setting.getBank_name();
                }
                if (setting.getBeneficiary_name() != null) {
                    beneficiary_name = setting.getBeneficiary_name();
                }
                if (setting.getBeneficiary_account_number() != null) {
                    beneficiary_account_number = setting.getBeneficiary_account_number();
                }
                if (setting.getAddress() != null) {
                    address = setting.getAddress();
                }
            } else {
                taxType = 1;
                useTaxTwo = 0;
                withHolding = 0;
            }

            // Taken once per company, so all of its invoices are judged against one fixed now;
            // dueDate is reused as a scratch calendar for each invoice.
            Calendar rightNow = Calendar.getInstance();
            Calendar dueDate = Calendar.getInstance();
            for (int i = 0; i < invoiceList.size(); i++) {
                InvoiceDao invoiceDao = invoiceList.get(i);
                // Null entries and invoices with sync status 1 are skipped completely: not
                // recalculated and not saved.
                if (invoiceDao != null && invoiceDao.getSyncStatus() != 1) {
                    // Runs once per invoice: after it ThisINVIsUpdated is 1, so later runs keep
                    // the invoice's own tax settings even if the company default changes. A
                    // per-item inclusive value of 1 is kept; any other value is replaced.
                    if (invoiceDao.getThisINVIsUpdated() == null || invoiceDao.getThisINVIsUpdated() == 0) {
                        invoiceDao.setInvTaxType(taxType);
                        invoiceDao.setInvUseSubTaxTwo(useTaxTwo);
                        invoiceDao.setInvUseWithHolding(withHolding);
                        if (invoiceDao.getInvPerItemInclusive() != 1) {
                            invoiceDao.setInvPerItemInclusive(perItemInclusive);
                        }
                        invoiceDao.setInvDeductedAbbr("Deducted");
                        invoiceDao.setThisINVIsUpdated(1);
                    }

                    // Payment details are copied only into Invoice-type documents, but the flag is
                    // set for every type, so other types never receive them on a later run either.
                    if (invoiceDao.getThisPaymentIsUpdated() == null || invoiceDao.getThisPaymentIsUpdated() == 0) {
                        if ("Invoice".equals(invoiceDao.getInvoiceType())) {
                            invoiceDao.setInvPayPalAddress(paypaladdress);
                            invoiceDao.setInvMakeChequesName(makecheques);
                            invoiceDao.setInvBankName(bank_name);
                            invoiceDao.setInvBeneficiaryName(beneficiary_name);
                            invoiceDao.setInvBeneficiaryAccountNumber(beneficiary_account_number);
                            invoiceDao.setInvMakeChequesAddress(address);
                            invoiceDao.setInvPaymentInfoNote(paymentinfo_other);
                        }
                        invoiceDao.setThisPaymentIsUpdated(1);
                    }

                    // hasLogs holds comma-separated log ids; a null value leaves an empty array,
                    // so no fallback logs are found.
                    String[] itemLogs = {};
                    if (invoiceDao.getHasLogs() != null) {
                        itemLogs = invoiceList.get(i).getHasLogs().split(",");
                    }
                    invoiceLogs.clear();
                    // Logs found by invoice id win unless there are none or hasLogs names more ids
                    // than were found; for example 3 ids against 2 found logs switches to the id
                    // list, keeping only ids present in the log map.
                    if (logsList.containsKey(invoiceList.get(i).getInvoiceID())) {
                        invoiceLogs.addAll(logsList.get(invoiceList.get(i).getInvoiceID()));
                    }
                    invoiceLogs.size();
                    if (invoiceLogs.size() == 0 || itemLogs.length > invoiceLogs.size()) {
                        invoiceLogs.clear();
                        for (int j = 0; j < itemLogs.length; j++) {
                            if (itemLogs[j] != null && initialLogsList.containsKey(itemLogs[j])) {
                                invoiceLogs.add(initialLogsList.get(itemLogs[j]));
                            }
                        }
                    }
                    invoiceLogs.size();
                    // The returned invoice is the one used from here on; shipping fields count
                    // only when the setting_shippingfields preference is true.
                    InvoiceDao invoice = AppUtils.calculateInvoiceTotals(
                            invoiceList.get(i), invoiceLogs,
                            preferences.getBoolean("setting_shippingfields", false), application.getDatabaseAccess());
                    // Starts at 0, which stays the paid amount when the invoice has no payment
                    // records.
                    double paidNum = 0;

                    // Sums the current amount of every payment record stored for this invoice.
                    if (payLogsList.size() > 0 && payLogsList.containsKey(invoice.getInvoiceID())) {
                        for (PayHistoryDao payHistoryDao : payLogsList.get(invoice.getInvoiceID())) {
                            paidNum += Double.valueOf(payHistoryDao.getCurrentAmount());
                        }
                    }
                    // The sum is formatted and read back, so paidMoney equals the stored text
                    // value rather than the raw double.
                    invoice.setPaidNum(AppUtils.formatAmount(paidNum));
                    double totalMoney = AppUtils.parseAmount(invoice.getTotalMoney());
                    double paidMoney = AppUtils.parseAmount(invoice.getPaidNum());
                    double creditMoney = 0;
                    // A missing or empty credit counts as 0.
                    if (invoice.getCreditMoney() != null && !"".equals(invoice.getCreditMoney())) {
                        creditMoney = AppUtils.parseAmount(invoice.getCreditMoney());
                    }

                    // Example: total 100, withholding 5, credit 10 and paid 85 give 100 − 5 − 10 −
                    // 85 = 0.
                    double balanceMoney = totalMoney - AppUtils.parseAmount(invoice.getWithHoldingMoney()) - creditMoney - paidMoney;
                    String status = invoice.getStatus();

                    // Status rules apply only to type Invoice; other types keep the status they
                    // had.
                    if ("Invoice".equals(invoice.getInvoiceType())) {
                        // Paid needs a rounded balance of 0 or less and a payment list for the
                        // invoice, so a balance cleared by credit alone with no payments does not
                        // become Paid. With the example above and one payment of 85, the status
                        // becomes Paid.
                        if (AppUtils.roundAmount(balanceMoney) <= 0
                                && payLogsList.get(invoice.getInvoiceID()) != null) {
                            status = "Paid";
                        } else {
                            // An invoice stored as Paid that no longer qualifies drops to Draft,
                            // then the due-date check below may change it to Overdue.
                            if ("Paid".equals(status)) {
                                status = "Draft";
                            }
                        }
                        if (!"Paid".equals(status)) {
                            // The due date text is parsed into milliseconds; a due time at or
                            // after now keeps Draft.
                            dueDate.setTimeInMillis(AppUtils.parseDateMillis(invoice.getDueDate()));
                            if (dueDate.getTimeInMillis() > rightNow.getTimeInMillis() || dueDate.getTimeInMillis() == rightNow.getTimeInMillis()) {
                                status = "Draft";
                            } else {
                                // Both times plus the time zone offset are divided into whole local
                                // days since the epoch (86,400,000 ms per day). A due time earlier
                                // today stays Draft and anything from an earlier local day becomes
                                // Overdue. For example, a due time of 08:00 with now at 15:00 on
                                // the same local day stays Draft.
                                if (AppUtils.localDay(rightNow.getTimeInMillis())
                                        == AppUtils.localDay(dueDate.getTimeInMillis())) {
                                    status = "Draft";
                                } else {
                                    status = "Overdue";
                                }
                            }
                        }
                    }


                    // The client company name is filled only when it is null or empty; the owning
                    // client id is tried before whoHas, both against the preloaded client map.
                    if (invoice.getInvoiceClientCompanyName() == null || invoice.getInvoiceClientCompanyName().isEmpty()
                            && "".equals(invoice.getInvoiceClientCompanyName())) {
                        // With an empty client map, as when the user has no invoices, the name is
                        // left as it is.
                        if (clientList.size() > 0) {
                            ClientDao clientDao = null;
                            if (invoice.getBelongClientID() != null && !"".equals(invoice.getBelongClientID())
                                    && clientList.containsKey(invoice.getBelongClientID())) {
                                clientDao = clientList.get(invoice.getBelongClientID());
                            } else if (invoice.getWhoHas() != null && !"".equals(invoice.getWhoHas())
                                    && clientList.containsKey(invoice.getWhoHas())) {
                                clientDao = clientList.get(invoice.getWhoHas());
                            }
                            if (clientDao != null) {
                                invoice.setInvoiceClientCompanyName(clientDao.getCompany());
                            }

                        }
                    }
                    // Credit is written back in formatted form, 0 when it was missing. The
                    // original balance adds the paid amount back: with the example above 0 + 85 =
                    // 85, while the balance due stays 0.
                    invoice.setCreditMoney(AppUtils.formatAmount(creditMoney));
                    invoice.setBalanceDueOriginal(AppUtils.formatAmount(balanceMoney + paidMoney));
                    invoice.setBalanceDue(AppUtils.formatAmount(balanceMoney));
                    invoice.setStatus(status);
                    // Collected here and written only after every company has been processed.
                    saveList.add(invoice);
                }
            }
        }
        // mode 0 groups all updates in one database transaction and marks it successful only after
        // every update has run.
        if (mode==0){
            AppLog.logDebug("888888888");
            application.getDatabaseAccess().getDatabase().beginTransaction();
            for (InvoiceDao saveInvoice: saveList) {
                application.getDatabaseAccess().updateInvoice(saveInvoice);
            }
            application.getDatabaseAccess().getDatabase().setTransactionSuccessful();
            application.getDatabaseAccess().getDatabase().endTransaction();
        }else {
            // Any other mode writes each invoice on its own, outside a transaction.
            for (InvoiceDao saveInvoice: saveList) {
                application.getDatabaseAccess().updateInvoice(saveInvoice);
            }
        }

    }

    /**
     * Recomputes the given invoices only, fetching clients, payments, settings and logs per
     * invoice from the database instead of preloaded maps, and saves each processed invoice after
     * the loop. Totals and the paid amount are recomputed only for an invoice receiving its first
     * tax-default stamp; others keep their stored totals and paid amount, and only their balance
     * and status are derived again.
     */
    public void refreshInvoiceStatus(ArrayList<InvoiceDao> invoiceList, MyApplication application, SharedPreferences preferences) {
        // Start time for the elapsed-time log at the end.
        long start = System.currentTimeMillis();

        ArrayList<InvoiceDao> saveList = new ArrayList<>();
        ArrayList<LogsDao> invoiceLogs = new ArrayList<>();
        saveList.clear();

        AppLog.logDebug("updateStatus1invoiceList1:" + invoiceList.size());

        ArrayList<PayHistoryDao> payLogsList = new ArrayList<>();

        // Reassigned per invoice inside the stamping blocks before use; perItemInclusive is never
        // reassigned and stays 0.
        int taxType = 1;
        int useTaxTwo = 0;
        int withHolding = 0;
        int perItemInclusive = 0;
        String paypaladdress = "";
        String makecheques = "";
        String paymentinfo_other = "";
        String bank_name = "";
        String beneficiary_name = "";
        String beneficiary_account_number = "";
        String address = "";

        // One now for the whole list; dueDate is reused for each invoice.
        Calendar rightNow = Calendar.getInstance();
        Calendar dueDate = Calendar.getInstance();

        for (int i = 0; i < invoiceList.size(); i++) {
            InvoiceDao invoiceDao = invoiceList.get(i);
            // Null entries and invoices with sync status 1 are skipped and not saved.
            if (invoiceDao != null && invoiceDao.getSyncStatus() != 1) {
                //1.归因于
                if (invoiceDao.getInvoiceClientCompanyName() == null || invoiceDao.getInvoiceClientCompanyName().length() > 0) {
                    ClientDao clientDao = null;
                    // The owning client id is tried before whoHas; when neither is set or no
                    // client is found, the name is unchanged.
                    if (invoiceDao.getBelongClientID() != null && !"".equals(invoiceDao.getBelongClientID())) {
                        clientDao = application.getDatabaseAccess()
                                .getClientById(invoiceDao.getBelongClientID());
                    } else if (invoiceDao.getWhoHas() != null && !"".equals(invoiceDao.getWhoHas())) {
                        clientDao = application.getDatabaseAccess()
                                .getClientById(invoiceDao.getWhoHas());
                    }
                    if (clientDao != null) {
                        invoiceDao.setInvoiceClientCompanyName(clientDao.getCompany());
                    }
                }
                //2.paidNum
                payLogsList.clear();
                if ("Invoice".equals(invoiceDao.getInvoiceType())) {
                    payLogsList.clear();
                    payLogsList.addAll(application.getDatabaseAccess().getPayHistoryForInvoice(invoiceList.get(i).getInvoiceID()));
                }
                //3.new
                boolean update = false;
                if (invoiceDao.getThisINVIsUpdated() == null || invoiceDao.getThisINVIsUpdated() == 0) {
                    update = true;
                    // The setting comes from the invoice's own company id, not from the current
                    // company.
                    SettingDao setting = application.getDatabaseAccess()
                            .getSettingByCompanyId(invoiceDao.getInCompanys());
                    if (setting != null) {
                        // Same fallbacks as in recalculateInvoices: a tax type of null or 0
                        // becomes 1, missing tax-two and withholding become 0.
                        if (setting.getDefaultTaxType() != null && setting.getDefaultTaxType() != 0) {
                            taxType = setting.getDefaultTaxType();
                        } else {
                            taxType = 1;
                        }
                        if (setting.getDefaultUseTaxTwo() != null) {
                            useTaxTwo = setting.getDefaultUseTaxTwo();
                        } else {
                            useTaxTwo = 0;
                        }
                        if (setting.getWithholding() != null) {
                            withHolding = setting.getWithholding();
                        } else {
                            withHolding = 0;
                        }

                    } else {
                        taxType = 1;
                        useTaxTwo = 0;
                        withHolding = 0;
                    }
                    invoiceDao.setInvTaxType(taxType);
                    invoiceDao.setInvUseSubTaxTwo(useTaxTwo);
                    invoiceDao.setInvUseWithHolding(withHolding);
                    if (invoiceDao.getInvPerItemInclusive() != 1) {
                        invoiceDao.setInvPerItemInclusive(perItemInclusive);
                    }
                    invoiceDao.setInvDeductedAbbr("Deducted");
                    invoiceDao.setThisINVIsUpdated(1);
                }
                // Stamped once; payment details go only into Invoice-type documents, but the flag
                // is set for every type.
                if (invoiceDao.getThisPaymentIsUpdated() == null || invoiceDao.getThisPaymentIsUpdated() == 0) {
                    if ("Invoice".equals(invoiceDao.getInvoiceType())) {
                        SettingDao setting = application.getDatabaseAccess()
                                .getSettingByCompanyId(invoiceDao.getInCompanys());
                        // Preferences give the base values and the company's non-null setting
                        // fields override them, read fresh for each invoice.
                        paypaladdress = preferences.getString("paypal_address", "");
                        makecheques = preferences.getString("make_cheques", "");
                        paymentinfo_other = preferences.getString("paymentinfo_other", "");

                        bank_name = preferences.getString("bank_name", "");
                        beneficiary_name = preferences.getString("beneficiary_name", "");
                        beneficiary_account_number = preferences.getString("beneficiary_account_number", "");

                        address = preferences.getString("address", "");
                        if (setting != null) {
                        if (setting.getPaypal_address() != null) {
                            paypaladdress = setting.getPaypal_address();
                        }
                        if (setting.getMake_cheques() != null) {
                            makecheques = setting.getMake_cheques();
                        }
                        if (setting.getPaymentinfo_other() != null) {
                            paymentinfo_other = setting.getPaymentinfo_other();
                        }

                        if (setting.getBank_name() != null) {
                            bank_name = setting.getBank_name();
                        }
                        if (setting.getBeneficiary_name() != null) {
                            beneficiary_name = setting.getBeneficiary_name();
                        }
                        if (setting.getBeneficiary_account_number() != null) {
                            beneficiary_account_number = setting.getBeneficiary_account_number();
                        }
                        if (setting.getAddress() != null) {
                            address = setting.getAddress();
                        }
                        }
                        invoiceDao.setInvPayPalAddress(paypaladdress);
                        invoiceDao.setInvMakeChequesName(makecheques);
                        invoiceDao.setInvBankName(bank_name);
                        invoiceDao.setInvBeneficiaryName(beneficiary_name);
                        invoiceDao.setInvBeneficiaryAccountNumber(beneficiary_account_number);
                        invoiceDao.setInvMakeChequesAddress(address);
                        invoiceDao.setInvPaymentInfoNote(paymentinfo_other);
                    }
                    invoiceDao.setThisPaymentIsUpdated(1);
                }
                //求出所有的
                if (update) {
                    // Only newly stamped invoices get lines and totals recomputed, using the same
                    // log preference rule as recalculateInvoices but fetching each log by id and
                    // skipping ids that are not found.
                    String[] itemLogs = {};
                    if (invoiceDao.getHasLogs() != null) {
                        itemLogs = invoiceDao.getHasLogs().split(",");
                    }
                    invoiceLogs.clear();
                    invoiceLogs.addAll(application.getDatabaseAccess().getLogsForInvoice(invoiceDao.getInvoiceID()));
                    if (invoiceLogs.size() == 0 || itemLogs.length > invoiceLogs.size()) {
                        invoiceLogs.clear();
                        for (int j = 0; j < itemLogs.length; j++) {
                            if (itemLogs[j] != null) {
                                LogsDao logsDao = application.getDatabaseAccess().getLogById(itemLogs[j]);
                                if (logsDao != null) {
                                    invoiceLogs.add(logsDao);
                                }
                            }
                        }
                    }
                    // The returned invoice replaces the local reference, and that is the object
                    // saved later.
                    invoiceDao = AppUtils.calculateInvoiceTotals(invoiceDao, invoiceLogs,
                            preferences.getBoolean("setting_shippingfields", false), application.getDatabaseAccess());
                    double paidNum = 0;

                    // Payments fetched above are summed; non-Invoice types have an empty list,
                    // giving 0.
                    if (payLogsList.size() > 0) {
                        for (PayHistoryDao payHistoryDao : payLogsList) {
                            paidNum += Double.valueOf(payHistoryDao.getCurrentAmount());
                        }
                    }
                    invoiceDao.setPaidNum(AppUtils.formatAmount(paidNum));
                }

                // For invoices not recomputed above, these read the totals and paid amount already
                // stored on the invoice.
                double totalMoney = AppUtils.parseAmount(invoiceDao.getTotalMoney());
                double paidMoney = AppUtils.parseAmount(invoiceDao.getPaidNum());
                double creditMoney = 0;
                if (invoiceDao.getCreditMoney() != null && !"".equals(invoiceDao.getCreditMoney())) {
                    creditMoney = AppUtils.parseAmount(invoiceDao.getCreditMoney());
                }
                // Same formula as recalculateInvoices: total − withholding − credit − paid.
                double balanceMoney = totalMoney - AppUtils.parseAmount(invoiceDao.getWithHoldingMoney()) - creditMoney - paidMoney;

                String status = invoiceDao.getStatus();
                if ("Invoice".equals(invoiceDao.getInvoiceType())) {
                    // Paid needs a rounded balance of 0 or less and at least one payment record;
                    // otherwise a stored Paid becomes Draft before the due-date check.
                    if (AppUtils.roundAmount(balanceMoney) <= 0
                            && payLogsList.size() > 0) {
                        status = "Paid";
                    } else {
                        if ("Paid".equals(status)) {
                            status = "Draft";
                        }
                    }
                    if (!"Paid".equals(status)) {
                        // A due date at or after now keeps Draft; an earlier one is judged by
                        // local day below.
                        dueDate.setTimeInMillis(AppUtils.parseDateMillis(invoiceDao.getDueDate()));
                        if (dueDate.getTimeInMillis() > rightNow.getTimeInMillis() || dueDate.getTimeInMillis() == rightNow.getTimeInMillis()) {
                            //Draft
                            status = "Draft";
                        } else {
                            // This uses the same whole-local-day rule as recalculateInvoices: the
                            // same local day keeps Draft, and any earlier day gives Overdue.
                            if (AppUtils.localDay(rightNow.getTimeInMillis())
                                    == AppUtils.localDay(dueDate.getTimeInMillis())) {
                                status = "Draft";
                            } else {
                                status = "Overdue";
                            }
                        }
                    }

                }
                // Unlike recalculateInvoices, credit is not written back here; only balances and
                // status change at this step.
                invoiceDao.setBalanceDue(AppUtils.formatAmount(balanceMoney));
                invoiceDao.setBalanceDueOriginal(AppUtils.formatAmount(balanceMoney + paidMoney));
                invoiceDao.setStatus(status);
                saveList.add(invoiceDao);
            }
        }



        // Each invoice is written separately, without a surrounding transaction.
        for (InvoiceDao invoiceDao : saveList) {
            application.getDatabaseAccess()
                    .updateInvoice(invoiceDao);
        }
        long e = System.currentTimeMillis() - start;
        // Logs how long the whole refresh took.
        AppLog.logDebug("hideProgressDialog11111:" + AppUtils.formatElapsedTime(e));
    }

    /**
     * Builds pipe-terminated lists of names and descriptions for the image slots 0 to 3 that hold
     * an image, in slot order. For example images in slots 0 and 2 with names a and c give a|c|,
     * and no images give empty strings. A null name or description is appended as the text null.
     */
    public InvoiceDao fillAttachmentNames(InvoiceDao inv) {
        String invAttachmentName = "";
        String invAttachmentDescription = "";
        if (inv.getInvoiceImage0() != null) {
            invAttachmentName = inv.getImageZeroName() + "|";
            invAttachmentDescription = inv.getImageZeroDescription() + "|";
        }

        if (inv.getInvoiceImage1() != null) {
            invAttachmentName = invAttachmentName + inv.getImageOneName() + "|";
            invAttachmentDescription = invAttachmentDescription + inv.getImageOneDescription() + "|";
        }

        if (inv.getInvoiceImage2() != null) {
            invAttachmentName = invAttachmentName + inv.getImageTwoName() + "|";
            invAttachmentDescription = invAttachmentDescription + inv.getImageTwoDescription() + "|";
        }

        if (inv.getInvoiceImage3() != null) {
            invAttachmentName = invAttachmentName + inv.getImageThreeName() + "|";
            invAttachmentDescription = invAttachmentDescription + inv.getImageThreeDescription() + "|";
        }

        inv.setInvAttachmentName(invAttachmentName);
        inv.setInvAttachmentDescription(invAttachmentDescription);
        // Returns the same object it changed.
        return inv;
    }

    /**
     * Companies with a null or empty active flag are set to "1" and saved. The transaction record
     * is fetched or created first.
     */
    public void activateCompanies(MyApplication application, ArrayList<CompanyDao> companyDaoList) {
        TransactionsDao transactionsDao = InvoiceHelper.getInstance().getOrCreateTransactions(application);
        CompanyDao companyDao;
        for (int i = 0; i < companyDaoList.size(); i++) {
            companyDao = companyDaoList.get(i);
            // Companies whose flag already holds any non-empty value are left unchanged and not
            // saved.
            if (companyDao.getIsActiveBusiness() == null || companyDao.getIsActiveBusiness().length() == 0) {
                companyDao = markCompanyActive(companyDao, transactionsDao);
                application.getDatabaseAccess().updateCompany(companyDao);
            }
        }
    }

    public static void uploadExpense(ExpensesDao expense, MyApplication application) {
        // Single-expense mode of ExpensesUploadTask; the task keeps a reference to the caller's
        // object, so changes made before the task runs are included.
        getExecutor().execute(new ExpensesUploadTask(expense, application));
    }

    public static void uploadExpenseCategories(ArrayList<ExpenseCategoryDao> categories, MyApplication application) {
        // The category list is copied when the task is built, so later changes to the caller's
        // list do not affect the upload, though the category objects are shared.
        getExecutor().execute(new ExpenseCategoriesUploadTask(categories, application));
    }

    public static void uploadInvoiceWithDetails(SharedPreferences preferences, InvoiceDao invoice,
                                                ArrayList<LogsDao> logs, ArrayList<ItemsDao> items,
                                                ArrayList<ExpensesDao> expenses, ArrayList<MyTimeDao> myTimes,
                                                ArrayList<PayHistoryDao> payHistories, MyApplication application) {
        // Queues one task that uploads the invoice and then its logs, expenses, time entries,
        // items and payments, in that order. Every list is copied at queue time; a null list
        // throws NullPointerException on the caller's thread before anything is queued.
        getExecutor().execute(new InvoicesUploadTask(preferences, invoice, logs, items, expenses, myTimes, payHistories, application));
    }

    public static void uploadInvoices(SharedPreferences preferences, ArrayList<InvoiceDao> invoices, MyApplication application) {
        // List mode: the whole list goes through one uploadInvoiceList call, and the list is
        // copied at queue time.
        getExecutor().execute(new InvoicesUploadTask(preferences, invoices, application));
    }

    public static void uploadInvoice(SharedPreferences preferences, InvoiceDao invoice, MyApplication application) {
        // A single invoice goes through the list upload rather than a per-invoice call.
        uploadInvoices(preferences, new ArrayList<>(java.util.Collections.singletonList(invoice)), application);
    }

    /**
     * Invoices moved to or emptied from the trash, with the payments, items and lines that went
     * with them.
     */
    public static void uploadDeletedInvoices(SharedPreferences preferences, ArrayList<InvoiceDao> invoices,
                                             ArrayList<PayHistoryDao> payHistories, ArrayList<ItemsDao> items,
                                             ArrayList<LogsDao> logs, MyApplication application) {
        // Queues three separate tasks, run in this order; each catches its own exceptions, so a
        // failed invoice upload does not stop the payment and line uploads.
        uploadInvoices(preferences, invoices, application);
        uploadPayHistories(payHistories, application);
        uploadLogsAndItems(logs, items, application);
    }

    public static void uploadInvoiceFolder(InvoiceFolderDao folder, MyApplication application) {
        // Uploads the single folder record only, not the invoices inside it; uploadFolderInvoices
        // does both.
        getExecutor().execute(new InvoiceFolderUploadTask(folder, application));
    }

    public static void uploadItem(ItemsDao item, MyApplication application) {
        getExecutor().execute(new ItemsUploadTask(item, application));
    }

    public static void uploadItems(ArrayList<ItemsDao> items, MyApplication application) {
        // The list is copied at queue time.
        getExecutor().execute(new ItemsUploadTask(items, application));
    }

    public static void uploadLog(LogsDao log, MyApplication application) {
        // Single-log mode of LogsUploadTask.
        getExecutor().execute(new LogsUploadTask(log, application));
    }

    public static void uploadMyTime(MyTimeDao myTime, MyApplication application) {
        getExecutor().execute(new MyTimeUploadTask(myTime, application));
    }

    public static void uploadPayHistory(PayHistoryDao payHistory, MyApplication application) {
        // Single-payment mode: the payment goes through uploadPayHistoryIfTagged.
        getExecutor().execute(new PayHistoryUploadTask(payHistory, application));
    }

    public static void uploadPayHistories(ArrayList<PayHistoryDao> payHistories, MyApplication application) {
        getExecutor().execute(new PayHistoryUploadTask(payHistories, application));
    }

    public static void uploadSetting(SettingDao setting, MyApplication application) {
        // Setting mode: the given setting is uploaded as passed, without reloading it or changing
        // its upload tag.
        getExecutor().execute(new SettingUploadTask(setting, application));
    }

    public static void uploadTemplate(TemplateDao template, MyApplication application) {
        // Template mode: the task loads the setting the template belongs to, tags and saves it,
        // then uploads that setting.
        getExecutor().execute(new SettingUploadTask(template, application));
    }

    public static void downloadInvoicesInBackground(SharedPreferences preferences, int mode, MyApplication application) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // With no logged-in user nothing happens, not even a change to the upload-complete
                // flag.
                if (ParseUser.getCurrentUser() != null) {
                    ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                    // Cleared before the network check and set back only after an error-free run,
                    // so it stays false when offline or after an exception.
                    application.setUploadComplete(false);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        try {
                            if (ParseUser.getCurrentUser() != null) {
                                // The checkpoint is the per-user value stored under the user name
                                // in the app preferences, 0 when never synced.
                                long startsync = application.getAppPreferences().getLong(ParseUser.getCurrentUser().getUsername(), 0);
                                ParseSync parseSync = new ParseSync();
                                // mode 0 downloads invoices only; mode 1 also downloads logs and
                                // payment records; any other mode downloads nothing but still
                                // marks the upload complete.
                                switch (mode){
                                    case 0:
                                        parseSync.downloadInvoices(0, application.getDatabaseAccess(), startsync, 0, application);
                                        break;
                                    case 1:
                                        parseSync.downloadInvoices(0, application.getDatabaseAccess(), startsync, 0, application);
                                        parseSync.downloadLogs(application.getDatabaseAccess(), startsync, 0, application);
                                        parseSync.downloadPayHistories(application.getDatabaseAccess(), startsync, 0, application);
                                        break;
                                }
                            }
                            application.setUploadComplete(true);
                        } catch (Exception e) {
                            AppLog.logVerbose("CreditMemosException" + "===" + e.toString());
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    } else {
                        // Offline: the network dialog is shown through the base activity and
                        // nothing is downloaded.
                        application.getBaseActivity().NetworkDialog1();
                    }
                }
            }
        });
    }

    public static void uploadFolderInvoices(SharedPreferences preferences, InvoiceFolderDao folder, MyApplication application) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Same flag and network handling as downloadInvoicesInBackground.
                if (ParseUser.getCurrentUser() != null) {
                    ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                    application.setUploadComplete(false);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        try {
                            if (ParseUser.getCurrentUser() != null) {
                                ArrayList<InvoiceDao> invoices = new ArrayList<>();
                                // Only Invoice-type documents in the folder are collected, from
                                // the local database.
                                invoices.addAll(application.getDatabaseAccess().getInvoicesInFolder("Invoice", folder.getFolderID()));
                                // The invoices are uploaded before the folder record, both through
                                // the shared ParseSync instance rather than a new one.
                                ParseSync.getInstance().uploadInvoiceList(application.getDatabaseAccess(), preferences, invoices, application);
                                ParseSync.getInstance().uploadInvoiceFolderIfDirty(application.getDatabaseAccess(), folder, application);
                                invoices.clear();
                            }
                            application.setUploadComplete(true);
                        } catch (Exception e) {
                            AppLog.logVerbose("CreditMemosException" + "===" + e.toString());
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    } else {
                        application.getBaseActivity().NetworkDialog1();
                    }
                }
            }
        });
    }

    public static void uploadLogsAndItems(ArrayList<LogsDao> logs, ArrayList<ItemsDao> items, MyApplication application) {
        // Logs and items mode: logs are uploaded before items, and both lists are copied at queue
        // time.
        getExecutor().execute(new LogsUploadTask(logs, items, application));
    }

    public static void downloadTransactions(MyApplication application, SharedPreferences preferences) {
        // Runs on its own new thread, outside the executor queue, so it can overlap a queued sync
        // or upload.
        new Thread(new TransactionsDownloadTask(preferences, application)).start();
    }

    public static void uploadTransactions(MyApplication application, TransactionsDao transactions) {
        // Also on its own thread; a null record makes the task upload the first transaction
        // instead.
        new Thread(new TransactionsUploadTask(transactions, application)).start();
    }

    public static void uploadClient(ClientDao client, MyApplication application) {
        // Single-client upload through uploadClientIfDirty.
        getExecutor().execute(new ClientUploadTask(client, application));
    }

    public static void uploadAllCompanies(MyApplication application, SharedPreferences preferences) {
        // Mode 3: uploads all companies changed since the checkpoint, without a download
        // afterward.
        getExecutor().execute(new CompanyDataSyncTask(application, preferences));
    }

    public static void uploadCompany(CompanyDao company, MyApplication application, SharedPreferences preferences) {
        // Mode 1: uploads this company and then downloads companies from the checkpoint.
        getExecutor().execute(new CompanyDataSyncTask(company, application, preferences));
    }

    public static void uploadCompanyWithDetails(CompanyDao company, ArrayList<CompanyDetailDao> details,
                                                MyApplication application, SharedPreferences preferences) {
        // Mode 0: company, then its details, then downloads of companies and details; the details
        // list is copied at queue time and must not be null.
        getExecutor().execute(new CompanyDataSyncTask(company, details, application, preferences));
    }

    public static void uploadCompanyList(ArrayList<CompanyDao> companies, MyApplication application, SharedPreferences preferences) {
        // Mode 2: uploads the copied list, then downloads companies.
        getExecutor().execute(new CompanyDataSyncTask(companies, application, preferences));
    }

    public static void uploadCompanyDetail(CompanyDetailDao detail, MyApplication application) {
        // Single detail uploaded through uploadDirtyCompanyDetail.
        getExecutor().execute(new CompanyDetailUploadTask(detail, application));
    }

    public CompanyDao markCompanyActive(CompanyDao companyDao, TransactionsDao transactionsDao){
        // Changes the given object in place and returns it; saving is left to the caller.
        companyDao.setIsActiveBusiness("1");
        return companyDao;
    }

    /**
     * Full two-way sync: downloads everything, runs syncAll2 from the per-user checkpoint,
     * refreshes sync times, stores the new checkpoint and SYNCTIME, then notifies handlers and
     * broadcasts the sync action. Offline or on failure it still notifies handlers, and it
     * releases the sync flag at the end of run.
     */
    private static class FullSyncTask implements Runnable {
        /**
         * Action of the broadcast sent after a successful sync; the LASTSYNCED extra carries the
         * finish time in milliseconds.
         */
        private String SYNCACTION = "com.obrevio.settingactivity_SYNCED";
        private SharedPreferences preferences;
        private SharedPreferences.Editor editor;
        private MyApplication application;
        private int mode = 0;

        @SuppressLint("CommitPrefEdits")
        public FullSyncTask(SharedPreferences preferences,
                            MyApplication application, int mode) {
            this.preferences = preferences;
            this.application = application;
            // Null preferences fall back to the app preferences here and again in run.
            if (application != null && preferences == null) {
                this.preferences = application.getAppPreferences();
            }
            this.mode = mode;
        }

        /**
         * Handlers are notified with what = 0, except the dialog and reports-tab handlers, which
         * get what = 1. Some handlers are always notified. Others are notified only when
         * currentFragmentIndex matches, and the index defaults to 0.
         */
        public void sendUpdateMessages() {
            Message ms;
            // The main activity, general, upload, my-business, outstanding-and-overdue and expense
            // handlers are notified whatever the index.
            if (application.getMainActivityHandler() != null) {
                ms = new Message();
                ms.what = 0;
                application.getMainActivityHandler().sendMessage(ms);
            }

            // Screen-bound handlers and their index: 0 dashboard, 1 invoices tab, 2 estimates tab,
            // 3 item handler, 4 clients tab, 5 items tab, 6 email, 7 times, 8 reports tab, 9
            // delete handler.
            int curFragment = preferences.getInt("currentFragmentIndex", 0);

            if (curFragment == 4) {
                if (application.getClientsTabHandler() != null) {
                    ms = new Message();
                    ms.what = 0;
                    application.getClientsTabHandler().sendMessage(ms);
                }
            }

            if (application.getHandler() != null) {
                ms = new Message();
                ms.what = 0;
                application.getHandler().sendMessage(ms);
            }

            if (curFragment == 5) {
                if (application.getItemsTabHandler() != null) {
                    ms = new Message();
                    ms.what = 0;
                    application.getItemsTabHandler().sendMessage(ms);
                }
            }

            if (application.getUploadHandler() != null) {
                ms = new Message();
                ms.what = 0;
                application.getUploadHandler().sendMessage(ms);
            }

            if (curFragment == 6) {
                if (application.getEmailHandler() != null) {
                    ms = new Message();
                    ms.what = 0;
                    application.getEmailHandler().sendMessage(ms);
                }

            }

            if (curFragment == 7) {
                if (application.getTimesActivityHandler() != null) {
                    ms = new Message();
                    ms.what = 0;
                    application.getTimesActivityHandler().sendMessage(ms);
                }
            }

            if (application.getMyBusinessHandler() != null) {
                ms = new Message();
                ms.what = 0;
                application.getMyBusinessHandler().sendMessage(ms);
            }

            if (curFragment == 1) {
                if (application.getInvoicesTabHandler() != null) {
                    ms = new Message();
                    ms.what = 0;
                    application.getInvoicesTabHandler().sendMessage(ms);
                }
            }

            if (curFragment == 2) {
                if (application.getEstimatesTabHandler() != null) {
                    ms = new Message();
                    ms.what = 0;
                    application.getEstimatesTabHandler().sendMessage(ms);
                }
            }

            if (curFragment == 3) {
                if (application.getItemHandler() != null) {
                    ms = new Message();
                    ms.what = 0;
                    application.getItemHandler().sendMessage(ms);
                }
            }

            if (curFragment == 9) {
                if (application.getDeleteHandler() != null) {
                    ms = new Message();
                    ms.what = 0;
                    application.getDeleteHandler().sendMessage(ms);
                }
            }

            if (curFragment == 0) {
                if (application.getDashboardHandler() != null) {
                    ms = new Message();
                    ms.what = 1;
                    application.getDashboardHandler().sendMessage(ms);
                }

            }

            if (curFragment == 8) {
                if (application.getReportsTabHandler() != null) {
                    ms = new Message();
                    ms.what = 1;
                    application.getReportsTabHandler().sendMessage(ms);
                }
            }
            if (application.getOutstandingAndOverdueHandler() != null) {
                ms = new Message();
                ms.what = 0;
                application.getOutstandingAndOverdueHandler().sendMessage(ms);
            }

            if (application.getExpenseActivityHandler() != null) {
                ms = new Message();
                ms.what = 0;
                application.getExpenseActivityHandler().sendMessage(ms);
            }
        }

        @Override
        public void run() {

            // With no logged-in user nothing runs except the flag release at the end of the
            // method.
            if (ParseUser.getCurrentUser() != null) {

                if (application != null && preferences == null) {
                    preferences = application.getAppPreferences();
                }
                // A fresh editor for this run; each value below is written with commit, which
                // writes synchronously before returning.
                editor = preferences.edit();
                ConnectivityManager cm = (ConnectivityManager) application
                        .getApplicationContext().getSystemService(
                                Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                // Cleared now and set true only after a sync that throws nothing.
                application.setUploadComplete(false);
                if (networkInfo != null && networkInfo.isConnected()) {
                    try {
                        if (ParseUser.getCurrentUser() != null) {

                            // The old checkpoint is read, then the stored one moves to five
                            // minutes before now (5 × 60 × 1000 = 300,000 ms). If the sync throws,
                            // that value stays, so the next run starts at least five minutes
                            // before this attempt; an attempt at 10:00:00 leaves 09:55:00. On
                            // success it is replaced by the finish time.
                            long startsync = preferences.getLong(ParseUser
                                    .getCurrentUser().getUsername(), 0);
                            editor.putLong(ParseUser.getCurrentUser().getUsername(),
                                    (System.currentTimeMillis() - 5 * 60 * 1000));
                            editor.commit();
                            // A user not flagged olderuser_lastdate_0 gets one sync from 0 on the
                            // first run; run_first_1 is then cleared so later runs use the
                            // checkpoint. The checkpoint write above has already happened by then.
                            if (!preferences.getBoolean("olderuser_lastdate_0", false)) {
                                if (preferences.getBoolean("run_first_1", true)) {
                                    editor.putBoolean("run_first_1", false);
                                    editor.commit();
                                    startsync = 0;
                                }

                            }

                            ParseSync parseSync = new ParseSync();
                            // Download-all runs before the two-way sync, which gets the checkpoint
                            // as start and the application's last sync time.
                            parseSync.downloadAll(application.getDatabaseAccess(), preferences, application);
                             parseSync.syncAll2(application, application.getDatabaseAccess(), startsync, application.getLastSyncTime(), preferences);

                            parseSync.updateLastSyncTimes(application.getDatabaseAccess(), application);
                            // Stored only after every step above succeeded.
                            editor.putLong(ParseUser.getCurrentUser().getUsername(),
                                    System.currentTimeMillis());
                            editor.commit();

                            // SYNCTIME records when the last full sync finished.
                            editor.putLong("SYNCTIME", System.currentTimeMillis());
                            editor.commit();
                            // Handlers are notified before the broadcast is sent.
                            sendUpdateMessages();
                            Intent intent = new Intent();
                            intent.setAction(SYNCACTION);
                            intent.putExtra("LASTSYNCED", System.currentTimeMillis());
                            application.sendBroadcast(intent);
                        }
                        application.setUploadComplete(true);
                    } catch (Exception e) {
                        AppLog.logVerbose("Exception" + "===" + e.toString());
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        sendUpdateMessages();
                        application.setSyncIdle(true);
                    }
                    // After an online attempt, isConnected is set true only when auto sync is on;
                    // otherwise the stored value is unchanged.
                    if (application.isAutoSync()) {
                        editor.putBoolean("isConnected", true);
                        editor.commit();
                    }
                } else {
                    // Offline: isConnected is cleared, the network dialog shown and handlers
                    // notified, with no sync.
                    editor.putBoolean("isConnected", false);
                    editor.commit();
                    application.getBaseActivity().NetworkDialog();

                    sendUpdateMessages();

                }
            }
            // Released for every outcome that reaches this line, including no logged-in user.
            application.setSyncIdle(true);
        }
    }

    /**
     * Sync for one caller: same checkpoint handling as FullSyncTask but without the download-all
     * step, using syncAll, and reporting only to the handler given with the caller's message code;
     * 101 means no user is logged in. It does not touch the upload-complete flag or SYNCTIME.
     */
    private static class SyncWithHandlerTask implements Runnable {
        private String SYNCACTION = "com.obrevio.settingactivity_SYNCED";
        private Handler handler;
        private int messageWhat = 0;
        private SharedPreferences preferences;
        private SharedPreferences.Editor editor;
        private MyApplication application;

        public SyncWithHandlerTask(Handler handler, int messageWhat,
                                   SharedPreferences preferences, MyApplication application) {
            this.preferences = preferences;
            this.application = application;
            // The editor is made at construction, so null preferences fail on the caller's thread
            // when queuing.
            editor = preferences.edit();
            this.handler = handler;
            this.messageWhat = messageWhat;
        }

        @Override
        public void run() {
            if (ParseUser.getCurrentUser() != null) {
                ConnectivityManager cm = (ConnectivityManager) application
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                // Cleared before any attempt; set true again only after an online attempt with
                // auto sync on.
                editor.putBoolean("isConnected", false);
                editor.commit();

                if (networkInfo != null && networkInfo.isConnected()) {
                    try {
                        if (ParseUser.getCurrentUser() != null) {
                            long startsync = preferences.getLong(ParseUser
                                    .getCurrentUser().getUsername(), 0);
                            // Checkpoint moved to five minutes before now ahead of the sync, as in
                            // FullSyncTask.
                            editor.putLong(ParseUser.getCurrentUser().getUsername(), (System.currentTimeMillis() - 5 * 60 * 1000));
                            editor.commit();
                            if (!preferences.getBoolean("olderuser_lastdate_0", false)) {
                                if (preferences.getBoolean("run_first_1", true)) {
                                    editor.putBoolean("run_first_1", false);
                                    editor.commit();
                                    startsync = 0;
                                }

                            }
                            ParseSync parseSync = new ParseSync();
                            parseSync.syncAll(application, application.getDatabaseAccess(), startsync, application.getLastSyncTime(), preferences);
                            parseSync.updateLastSyncTimes(application.getDatabaseAccess(), application);
                            editor.putLong(ParseUser.getCurrentUser().getUsername(), System.currentTimeMillis());
                            editor.commit();

                            Intent intent = new Intent();
                            intent.setAction(SYNCACTION);
                            intent.putExtra("LASTSYNCED", System.currentTimeMillis());
                            application.sendBroadcast(intent);

                            // The caller's code is sent on success, on failure and when offline
                            // alike, so the message alone does not say which happened.
                            if (handler != null) {
                                Message ms = new Message();
                                ms.what = messageWhat;
                                handler.sendMessage(ms);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (handler != null) {
                            Message ms = new Message();
                            ms.what = messageWhat;
                            handler.sendMessage(ms);
                        }
                        // Released early on failure, and again at the end of run.
                        application.setSyncIdle(true);
                    }
                    if (application.isAutoSync()) {
                        editor.putBoolean("isConnected", true);
                        editor.commit();
                    }
                } else {
                    editor.putBoolean("isConnected", false);
                    editor.commit();
                    if (handler != null) {
                        Message ms = new Message();
                        ms.what = messageWhat;
                        handler.sendMessage(ms);
                    }
                    application.getBaseActivity().NetworkDialog();
                }
            } else {
                // 101 is sent only when no user is logged in.
                if (handler != null) {
                    Message ms = new Message();
                    ms.what = 101;
                    handler.sendMessage(ms);
                }
            }
            // Released in every path that reaches here.
            application.setSyncIdle(true);
        }
    }

    /**
     * Runs a resync that always starts from 0, then stores the checkpoint and SYNCTIME and tells
     * the login-download handler the result.
     */
    private static class CompanySettingsSyncTask implements Runnable {
        /**
         * Action of the broadcast sent on success.
         */
        private String SYNCACTION = "com.obrevio.settingactivity_SYNCED";
        private MyApplication application;
        private SharedPreferences preferences;
        private SharedPreferences.Editor editor;
        public CompanySettingsSyncTask(SharedPreferences preferences, MyApplication application) {
            this.preferences = preferences;
            this.application = application;
            // Editor is built at construction; null preferences fail on the caller's thread.
            editor = preferences.edit();
        }

        @Override
        public void run() {
            if (ParseUser.getCurrentUser() != null) {

                ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                // Cleared first; set true again only after an online attempt with auto sync on.
                editor.putBoolean("isConnected", false);
                editor.commit();

                if (networkInfo != null && networkInfo.isConnected()) {
                    try {
                        if (ParseUser.getCurrentUser() != null) {
                            AppLog.logVerbose("3333333333");
                            // Always 0: the run_first_1 check below only clears that flag, so this
                            // task always resyncs from the start.
                            long startsync=0;
                            if (!preferences.getBoolean("olderuser_lastdate_0", false)) {
                                if (preferences.getBoolean("run_first_1", true)) {
                                    editor.putBoolean("run_first_1", false);
                                    editor.commit();
                                    startsync=0;
                                }
                            }
                            ParseSync parseSync = new ParseSync();
                            parseSync.resyncAll(application,application.getDatabaseAccess(),startsync,preferences);
                            parseSync.updateLastSyncTimes(application.getDatabaseAccess(),application);
                            // The checkpoint is set to the finish time, so later incremental syncs
                            // start from here.
                            editor.putLong(ParseUser.getCurrentUser().getUsername(),System.currentTimeMillis());
                            editor.commit();
                            editor.putLong("SYNCTIME", System.currentTimeMillis());
                            editor.commit();
                            Intent intent = new Intent();
                            intent.setAction(SYNCACTION);
                            intent.putExtra("LASTSYNCED", System.currentTimeMillis());
                            application.sendBroadcast(intent);
                            AppLog.logDebug("555555555");
                            // 100 tells the login-download handler the resync succeeded.
                            if (application.getLoginDownloadHandler() != null) {
                                Message ms = new Message();
                                ms.what = 100;
                                application.getLoginDownloadHandler().sendMessage(ms);
                            }

                        }else {
                            // 102 is sent when the user is no longer logged in at this inner
                            // check.
                            if (application.getLoginDownloadHandler() != null) {
                                Message ms = new Message();
                                ms.what = 102;
                                application.getLoginDownloadHandler().sendMessage(ms);
                            }
                        }
                        // isConnected goes back to true only when auto sync is on.
                        if (application.isAutoSync()) {
                            editor.putBoolean("isConnected", true);
                            editor.commit();
                        }
                    } catch (Exception e) {
                        AppLog.logVerbose("Exception" + "===" + e.toString());
                        e.printStackTrace();
                        // Failure also sends 102, with the exception message in obj; the
                        // checkpoint and SYNCTIME are not updated.
                        if (application.getLoginDownloadHandler() != null) {
                            Message ms = new Message();
                            ms.what = 102;
                            ms.obj=e.getMessage();
                            application.getLoginDownloadHandler().sendMessage(ms);
                        }

                        application.setSyncIdle(true);
                    } finally {
                        AppLog.logDebug("666666662222");

                    }
                } else {
                    editor.putBoolean("isConnected", false);
                    editor.commit();
                    // Offline: dialog shown, 102 sent, nothing synced.
                    application.getBaseActivity().NetworkDialog();
                    if (application.getLoginDownloadHandler() != null) {
                        Message ms = new Message();
                        ms.what = 102;
                        application.getLoginDownloadHandler().sendMessage(ms);
                    }
                }
            }
            // Released in every path that reaches here, including no logged-in user.
            application.setSyncIdle(true);
        }
    }


    /**
     * Uploads one transactions record, or the first one when none was given; runs on its own
     * thread from uploadTransactions.
     */
    private static class TransactionsUploadTask implements Runnable {
        private MyApplication application;
        public TransactionsDao transactions;
        public TransactionsUploadTask(TransactionsDao transactions, MyApplication application) {
            this.transactions = transactions;
            this.application = application;
        }
        @Override
        public void run() {
            if (ParseUser.getCurrentUser() != null) {
                ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                // Cleared now and set again only after an error-free upload; it stays false when
                // offline.
                application.setUploadComplete(false);
                if (networkInfo != null && networkInfo.isConnected()) {
                    try {
                        if (ParseUser.getCurrentUser() != null) {
                            ParseSync parseSync = new ParseSync();
                            if (transactions!=null){
                                parseSync.uploadTransactionByUUID(application.getDatabaseAccess(),transactions, application);
                            }else{
                                parseSync.uploadFirstTransaction(application.getDatabaseAccess(), application);
                            }

                        }
                        application.setUploadComplete(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else {
                    application.getBaseActivity().NetworkDialog1();
                }
            }

        }
    }


    /**
     * Downloads the user's transactions record, then mirrors the first local record into
     * preferences. The mirroring runs even when offline or after a failed download, using whatever
     * the local database holds.
     */
    private static class TransactionsDownloadTask implements Runnable {
        private MyApplication application;
        private SharedPreferences preferences;
        /**
         * Action of the broadcast sent after preferences are updated.
         */
        private String UPGRADEACTION = "com.obrevio.setting_upgrade";

        public TransactionsDownloadTask(SharedPreferences preferences, MyApplication application) {
            this.preferences = preferences;
            this.application = application;
        }

        @Override
        public void run() {
            if (ParseUser.getCurrentUser() != null) {
                ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                // Stays 0 when offline or when getServerTimeMillis throws; then only the device
                // clock decides expiry.
                long downloadTime = 0;
                if (networkInfo != null && networkInfo.isConnected()) {
                    try {
                        // Server time is taken before the download starts.
                        downloadTime = AppUtils.getServerTimeMillis();
                        if (ParseUser.getCurrentUser() != null) {
                            ParseSync parseSync = new ParseSync();
                            parseSync.downloadTransactions(application.getDatabaseAccess(), application);
                        }

                    } catch (Exception e) {
                        AppLog.logVerbose("downTransactionRunnable===" + "11");
                        e.printStackTrace();
                    }

                } else {
                    AppLog.logDebug("downTransactionRunnable===" + "11NetworkDialog1");
                    application.getBaseActivity().NetworkDialog1();
                }

                // Read from the local database whether or not the download happened.
                ArrayList<TransactionsDao> transactionsDaoList = application.getDatabaseAccess().getTransactions();
                // Nothing is written or broadcast when there is no record or the first one is
                // null.
                if (transactionsDaoList != null && transactionsDaoList.size() != 0 && transactionsDaoList.get(0) != null) {
                    // transactionsType is the loyalty level when set; otherwise 0 for an early
                    // adopter and 2 for anyone else.
                    if (transactionsDaoList.get(0).getLoyaltyLevel() != null) {
                        preferences.edit().putInt("transactionsType", transactionsDaoList.get(0).getLoyaltyLevel()).commit();
                    } else {
                        if (InvoiceHelper.getInstance().isEarlyAdopter()){
                            preferences.edit().putInt("transactionsType", 0).commit();
                        }else {
                            preferences.edit().putInt("transactionsType", 2).commit();
                        }

                    }

                    long currentTime = System.currentTimeMillis();
                    // The expiry text is parsed into milliseconds and stored as expiredate.
                    long expiredate = DateFormatter.getInstance().parseDateTimeMillis(transactionsDaoList.get(0).getExpireDate());
                    application.setTransactionsDao(transactionsDaoList.get(0));
                    preferences.edit().putLong("expiredate", expiredate).commit();
                    // isexpire is stored true while the device time is still before the expiry
                    // date and false from the expiry date on.
                    if (currentTime >= expiredate) {
                        preferences.edit().putBoolean("isexpire", false).commit();
                    } else {
                        preferences.edit().putBoolean("isexpire", true).commit();
                    }
                    // A server time, when one was obtained, overrides the device-clock result:
                    // true only while server time is before expiry. For example, an expiry one
                    // hour in the past by server time stores false even if the device clock is set
                    // back.
                    if (downloadTime > 0) {
                        if (downloadTime < expiredate) {
                            preferences.edit().putBoolean("isexpire", true).commit();
                        } else {
                            preferences.edit().putBoolean("isexpire", false).commit();
                        }
                    }

                    // Missing values are stored as 0.
                    if (transactionsDaoList.get(0).getLoyaltyDays() != null) {
                        preferences.edit().putInt("LoyaltyDays", transactionsDaoList.get(0).getLoyaltyDays()).commit();
                    } else {
                        preferences.edit().putInt("LoyaltyDays", 0).commit();
                    }
                    if (transactionsDaoList.get(0).getBalanceRemain() != null) {
                        preferences.edit().putInt("BalanceRemainType", transactionsDaoList.get(0).getBalanceRemain()).commit();
                    } else {
                        preferences.edit().putInt("BalanceRemainType", 0).commit();
                    }
                    // Sent only when a record was found, after all preferences are committed.
                    Intent upgradeIntent = new Intent();
                    upgradeIntent.setAction(UPGRADEACTION);
                    application.sendBroadcast(upgradeIntent);
                }
            }
        }
    }

    /**
     * Downloads everything, broadcasts the sync action and, in mode 0, sends 103 to the
     * login-download handler whether the download succeeded or failed; mode 1 sends no message.
     */
    private static class CompanyUpdateTask implements Runnable {
        private String SYNCACTION = "com.obrevio.settingactivity_SYNCED";
        private MyApplication application;
        private SharedPreferences preferences;
        private SharedPreferences.Editor editor;
        private int mode = 0;

        public CompanyUpdateTask(MyApplication application, SharedPreferences preferences, int mode) {
            this.application = application;
            this.preferences = preferences;
            this.mode = mode;
            // Editor built at construction, so null preferences fail on the caller's thread.
            editor = preferences.edit();
        }

        @Override
        public void run() {
            if (ParseUser.getCurrentUser() != null) {

                ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                // Cleared here; set true again only at the end of run.
                application.setUploadComplete(false);

                if (networkInfo != null && networkInfo.isConnected()) {
                    try {
                        if (ParseUser.getCurrentUser() != null) {

                            ParseSync parseSync = new ParseSync();
                            parseSync.downloadAll(application.getDatabaseAccess(), preferences, application);

                            Intent intent = new Intent();
                            intent.setAction(SYNCACTION);
                            intent.putExtra("LASTSYNCED", System.currentTimeMillis());
                            application.sendBroadcast(intent);

                            if (mode == 0) {
                                if (application.getLoginDownloadHandler() != null) {
                                    Message ms = new Message();
                                    ms.what = 103;
                                    application.getLoginDownloadHandler().sendMessage(ms);
                                }
                            }

                        }
                    } catch (Exception e) {
                        AppLog.logVerbose("UpDataCompanyException" + "===" + e.toString());
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        if (mode == 0) {
                            if (application.getLoginDownloadHandler() != null) {
                                Message ms = new Message();
                                ms.what = 103;
                                application.getLoginDownloadHandler().sendMessage(ms);
                            }
                        }

                    }
                    // Set true after any online attempt, successful or not, with no auto-sync
                    // check.
                    editor.putBoolean("isConnected", true);
                    editor.commit();
                } else {
                    editor.putBoolean("isConnected", false);
                    editor.commit();
                    // Offline: isConnected cleared and the network dialog shown.
                    application.getBaseActivity().NetworkDialog1();

                }
            }

            // Both run for every outcome, including no user and offline, so the company flag is
            // released even when nothing was downloaded.
            application.setUploadComplete(true);
            application.setCompanySyncIdle(true);
        }
    }

    /**
     * Uploads company data in one of four modes chosen by constructor: 0 one company with details,
     * 1 one company, 2 a list of companies, 3 all changed companies. Modes 0 to 2 download
     * companies again from the checkpoint after uploading.
     */
    private static class CompanyDataSyncTask implements Runnable {
        private MyApplication application;
        private int mode = 0;
        private SharedPreferences preferences;
        private SharedPreferences.Editor editor;
        private CompanyDao company;
        private ArrayList<CompanyDao> companies;
        private ArrayList<CompanyDetailDao> details;
        public CompanyDataSyncTask(CompanyDao company, ArrayList<CompanyDetailDao> details, MyApplication application, SharedPreferences preferences){
            this.company = company;
            // Copied so the caller's list can change after queuing; a null list throws here on the
            // caller's thread.
            this.details = new ArrayList<>(details.size());
            this.details.addAll(details);
            this.application = application;
            this.preferences = preferences;
            editor = preferences.edit();
            this.mode = 0;
        }
        public CompanyDataSyncTask(CompanyDao company, MyApplication application, SharedPreferences preferences){
            this.company = company;
            this.application = application;
            editor = preferences.edit();
            this.preferences = preferences;
            this.mode = 1;
        }
        public CompanyDataSyncTask(ArrayList<CompanyDao> companies, MyApplication application, SharedPreferences preferences){
            this.companies = new ArrayList<>(companies.size());
            this.companies.addAll(companies);
            this.application = application;
            this.preferences = preferences;
            editor = preferences.edit();
            this.mode = 2;
        }
        public CompanyDataSyncTask(MyApplication application, SharedPreferences preferences){
            this.application = application;
            this.preferences = preferences;
            editor = preferences.edit();
            this.mode = 3;
        }
        @Override
        public void run() {
            if (ParseUser.getCurrentUser() != null) {
                ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (application!=null){
                    application.setUploadComplete(false);
                }
                if (networkInfo != null && networkInfo.isConnected()) {
                    try {
                        if (ParseUser.getCurrentUser() != null) {
                            // The per-user checkpoint limits the downloads after the upload.
                            long startsync = preferences.getLong(ParseUser.getCurrentUser().getUsername(), 0);
                            ParseSync parseSync = new ParseSync();
                            switch (mode){
                                case 0:
                                    // Company first, then details, then downloads of both.
                                    parseSync.syncCompany(application.getDatabaseAccess(), company, application);
                                    parseSync.uploadCompanyDetails(application.getDatabaseAccess(), details, application);
                                    parseSync.downloadCompanies(application.getDatabaseAccess(),startsync, 1, application);
                                    parseSync.downloadCompanyDetails(application.getDatabaseAccess(),startsync, 1, application);
                                    // The copied list is emptied and dropped once uploaded.
                                    details.clear();
                                    details = null;
                                    break;
                                case 1:
                                    parseSync.syncCompany(application.getDatabaseAccess(), company, application);
                                    parseSync.downloadCompanies(application.getDatabaseAccess(),startsync, 1, application);
                                    break;
                                case 2:
                                    parseSync.syncCompanies(application.getDatabaseAccess(), companies, application);
                                    parseSync.downloadCompanies(application.getDatabaseAccess(),startsync, 1, application);
                                    companies.clear();
                                    companies = null;
                                    break;
                                case 3:
                                    // Mode 3 uploads from the checkpoint and downloads nothing.
                                    parseSync.uploadCompanies(application.getDatabaseAccess(),startsync, application);
                                    break;
                            }
                        }
                        // Set true only after an error-free run; it stays false after an
                        // exception.
                        if (application!=null){
                            application.setUploadComplete(true);
                        }
                    } catch (Exception e) {
                        AppLog.logVerbose("UpDataCompanyException" + "===" + e.toString());
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    if (application!=null){
                        // isConnected is set true after an online attempt only when auto sync is
                        // on.
                        if (application.isAutoSync()) {
                            if (editor!=null){
                                editor.putBoolean("isConnected", true);
                                editor.commit();
                            }
                        }
                    }

                } else {
                    if (application!=null){
                        if (editor!=null){
                            // Offline: dialog shown and isConnected cleared.
                            application.getBaseActivity().NetworkDialog1();
                            editor.putBoolean("isConnected", false);
                            editor.commit();
                        }
                    }
                }
            }
        }
    }


    /**
     * Uploads one company detail through uploadDirtyCompanyDetail; the constructor sets mode 0.
     */
    private static class CompanyDetailUploadTask implements Runnable {
        private MyApplication application;
        private CompanyDetailDao detail;
        private int mode;
        private ArrayList<CompanyDetailDao> details;
        public CompanyDetailUploadTask(CompanyDetailDao detail, MyApplication application){
            this.detail = detail;
            this.application = application;
            this.mode = 0;
        }
        @Override
        public void run() {
            if (ParseUser.getCurrentUser() != null) {
                ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                // Cleared before the network check.
                application.setUploadComplete(false);
                if (networkInfo != null && networkInfo.isConnected()) {
                    try {
                        if (ParseUser.getCurrentUser() != null) {
                            long startsync = application.getAppPreferences().getLong(ParseUser.getCurrentUser().getUsername(), 0);
                            ParseSync parseSync = new ParseSync();
                            switch (mode){
                                case 0:
                                    parseSync.uploadDirtyCompanyDetail(application.getDatabaseAccess(), detail, application);
                                    break;
                                case 1:
                                    parseSync.uploadCompanyDetails(application.getDatabaseAccess(), details, application);
                                    details.clear();
                                    details = null;
                                    break;
                            }
                        }
                        application.setUploadComplete(false);
                    } catch (Exception e) {
                        AppLog.logVerbose("UpDataCompanyDetail" + "===" + e.toString());
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else {
                    application.getBaseActivity().NetworkDialog1();
                }
            }

        }
    }

    /**
     * Uploads one client; the flag and network handling match the other upload tasks.
     */
    private static class ClientUploadTask implements Runnable {
        public ClientDao client;
        private MyApplication application;
        private int mode;
        private ArrayList<ClientDao> clients;
        public ClientUploadTask(ClientDao client, MyApplication application) {
            this.client = client;
            this.application = application;
            this.mode = 0;
        }

        @Override
        public void run() {
            if (ParseUser.getCurrentUser() != null) {
                ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                // Cleared first and set true only after an error-free run; offline it stays false
                // and the network dialog is shown.
                application.setUploadComplete(false);
                if (networkInfo != null && networkInfo.isConnected()) {
                    try {
                        if (ParseUser.getCurrentUser() != null) {
                            long startsync = application.getAppPreferences().getLong(ParseUser.getCurrentUser().getUsername(), 0);
                            ParseSync parseSync = new ParseSync();
                            switch (mode){
                                case 0:
                                    parseSync.uploadClientIfDirty(application.getDatabaseAccess(), client, application);
                                    break;
                                case 1:
                                    parseSync.uploadClients(application.getDatabaseAccess(), clients, application);
                                    clients.clear();
                                    clients = null;
                                    break;
                            }
                        }
                        application.setUploadComplete(true);
                    } catch (Exception e) {
                        AppLog.logVerbose("UpDataClientException" + "===" + e.toString());
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else {
                    application.getBaseActivity().NetworkDialog1();
                }
            }

        }
    }

    /**
     * Uploads either one item (mode 0) or a copied list (mode 1), chosen by constructor.
     */
    private static class ItemsUploadTask implements Runnable {
        private ItemsDao item;
        private MyApplication application;
        private int mode;
        private ArrayList<ItemsDao> items;
        public ItemsUploadTask(ArrayList<ItemsDao> items, MyApplication application) {
            // The list is copied; a null list throws here, on the caller's thread.
            this.items = new ArrayList<>(items);
            this.application = application;
            this.mode = 1;
        }
        public ItemsUploadTask(ItemsDao item, MyApplication application) {
            this.item = item;
            this.application = application;
            this.mode = 0;
        }

        @Override
        public void run() {
            if (ParseUser.getCurrentUser() != null) {
                ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                application.setUploadComplete(false);
                if (networkInfo != null && networkInfo.isConnected()) {
                    try {
                        if (ParseUser.getCurrentUser() != null) {
                            long startsync = application.getAppPreferences().getLong(ParseUser.getCurrentUser().getUsername(), 0);
                            ParseSync parseSync = new ParseSync();
                            switch (mode){
                                case 0:
                                    parseSync.uploadItemIfDirty(application.getDatabaseAccess(), item, application);
                                    break;
                                case 1:
                                    parseSync.uploadItemList(application.getDatabaseAccess(), items, application);
                                    items.clear();
                                    items = null;
                                    break;
                            }

                        }
                        application.setUploadComplete(true);
                    } catch (Exception e) {
                        AppLog.logVerbose("UpDataItemException" + "===" + e.toString());
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else {
                    application.getBaseActivity().NetworkDialog1();
                }
            }

        }
    }

    /**
     * Uploads one log (mode 0) or, from the list constructor, logs followed by items (mode 2).
     */
    private static class LogsUploadTask implements Runnable {
        private LogsDao log;
        private ArrayList<LogsDao> logs;
        private ArrayList<ItemsDao> items;
        private MyApplication application;
        private int mode;

        public LogsUploadTask(ArrayList<LogsDao> log, ArrayList<ItemsDao> item, MyApplication application) {
            // Both lists are copied at queue time; either being null throws on the caller's
            // thread.
            this.logs = new ArrayList<>(log);
            this.items = new ArrayList<>(item);
            this.application = application;
            this.mode = 2;
        }

        public LogsUploadTask(LogsDao log, MyApplication application) {
            this.log = log;
            this.application = application;
            this.mode = 0;
        }

        @Override
        public void run() {
            if (ParseUser.getCurrentUser() != null) {
                ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                application.setUploadComplete(false);
                if (networkInfo != null && networkInfo.isConnected()) {
                    try {
                        if (ParseUser.getCurrentUser() != null) {
                            long startsync = application.getAppPreferences().getLong(ParseUser.getCurrentUser().getUsername(), 0);
                            ParseSync parseSync = new ParseSync();
                            switch (mode){
                                case 0:
                                    parseSync.uploadLogIfDirty(application.getDatabaseAccess(), log, application);
                                    break;
                                case 1:
                                    parseSync.uploadLogList(application.getDatabaseAccess(), logs, application);
                                    logs.clear();
                                    logs = null;
                                    break;
                                case 2:
                                    // Logs are uploaded before items; if the log upload throws,
                                    // items are not uploaded in this run.
                                    parseSync.uploadLogList(application.getDatabaseAccess(), logs, application);
                                    parseSync.uploadItemList(application.getDatabaseAccess(), items, application);
                                    logs.clear();
                                    items.clear();
                                    items = null;
                                    logs = null;
                                    break;
                            }
                        }
                        application.setUploadComplete(true);
                    } catch (Exception e) {
                        AppLog.logVerbose("UpDataLogsException" + "===" + e.toString());
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else {
                    application.getBaseActivity().NetworkDialog1();
                }
            }

        }
    }

    /**
     * Uploads one payment record (mode 0) or a copied list (mode 1).
     */
    private static class PayHistoryUploadTask implements Runnable {
        private PayHistoryDao payHistory;
        private ArrayList<PayHistoryDao> payHistories;
        private MyApplication application;
        private int mode;
        public PayHistoryUploadTask(ArrayList<PayHistoryDao> payHistories, MyApplication application) {
            this.payHistories = new ArrayList<>(payHistories);
            this.application = application;
            this.mode = 1;
        }
        public PayHistoryUploadTask(PayHistoryDao payHistory, MyApplication application) {
            this.payHistory = payHistory;
            this.application = application;
            this.mode = 0;
        }

        @Override
        public void run() {
            if (ParseUser.getCurrentUser() != null) {
                ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                application.setUploadComplete(false);
                if (networkInfo != null && networkInfo.isConnected()) {
                    try {
                        if (ParseUser.getCurrentUser() != null) {
                            long startsync = application.getAppPreferences().getLong(ParseUser.getCurrentUser().getUsername(), 0);
                            ParseSync parseSync = new ParseSync();
                            switch (mode){
                                case 0:
                                    // Single-record mode uses the tag-checking upload.
                                    parseSync.uploadPayHistoryIfTagged(application.getDatabaseAccess(), payHistory, application);
                                    break;
                                case 1:
                                    // List mode uploads the copy, then empties and drops it.
                                    parseSync.uploadPayHistoryList(application.getDatabaseAccess(), payHistories, application);
                                    payHistories.clear();
                                    payHistories = null;
                                    break;
                            }

                        }
                        application.setUploadComplete(true);
                    } catch (Exception e) {
                        AppLog.logVerbose("UpDataPayHistoryException" + "===" + e.toString());
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else {
                    application.getBaseActivity().NetworkDialog1();
                }
            }

        }
    }

    /**
     * Uploads one expense through uploadChangedExpense.
     */
    private static class ExpensesUploadTask implements Runnable {
        public ExpensesDao expense;
        private ArrayList<ExpensesDao> expenses;
        private MyApplication application;
        private int mode;

        public ExpensesUploadTask(ExpensesDao expense, MyApplication application) {
            this.expense = expense;
            this.application = application;
            this.mode = 0;
        }

        @Override
        public void run() {
            if (ParseUser.getCurrentUser() != null) {
                ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                application.setUploadComplete(false);
                if (networkInfo != null && networkInfo.isConnected()) {
                    try {
                        if (ParseUser.getCurrentUser() != null) {
                            long startsync = application.getAppPreferences().getLong(ParseUser.getCurrentUser().getUsername(), 0);
                            ParseSync parseSync = new ParseSync();
                            switch (mode){
                                case 0:
                                    parseSync.uploadChangedExpense(application.getDatabaseAccess(), expense, application);
                                    break;
                                case 1:
                                    parseSync.uploadExpenses(application.getDatabaseAccess(), expenses, application);
                                    expenses.clear();
                                    expenses = null;
                                    break;
                            }

                        }
                        application.setUploadComplete(true);
                    } catch (Exception e) {
                        AppLog.logVerbose("UpDataExpenseException" + "===" + e.toString());
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else {
                    application.getBaseActivity().NetworkDialog1();
                }
            }

        }
    }

    /**
     * Uploads a copied list of expense categories in one call.
     */
    private static class ExpenseCategoriesUploadTask implements Runnable {
        private ArrayList<ExpenseCategoryDao> categories;
        private MyApplication application;
        private int mode;
        public ExpenseCategoryDao category;
        public ExpenseCategoriesUploadTask(ArrayList<ExpenseCategoryDao> categories, MyApplication application) {
            this.categories = new ArrayList<>(categories);
            this.application = application;
            this.mode = 1;
        }
        @Override
        public void run() {
            if (ParseUser.getCurrentUser() != null) {
                ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                application.setUploadComplete(false);
                if (networkInfo != null && networkInfo.isConnected()) {
                    try {
                        if (ParseUser.getCurrentUser() != null) {
                            long startsync = application.getAppPreferences().getLong(ParseUser.getCurrentUser().getUsername(), 0);
                            ParseSync parseSync = new ParseSync();
                            switch (mode){
                                case 0:
                                    parseSync.uploadDirtyExpenseCategory(application.getDatabaseAccess(), category, application);
                                    break;
                                case 1:
                                    parseSync.uploadExpenseCategories(application.getDatabaseAccess(), categories, application);
                                    categories.clear();
                                    categories = null;
                                    break;
                            }
                        }
                        application.setUploadComplete(true);
                    } catch (Exception e) {
                        AppLog.logVerbose("UpDataExpenseException" + "===" + e.toString());
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else {
                    application.getBaseActivity().NetworkDialog1();
                }
            }

        }
    }

    /**
     * Uploads one time entry.
     */
    private static class MyTimeUploadTask implements Runnable {
        public MyTimeDao myTime;
        private MyApplication application;
        private int mode;
        private ArrayList<MyTimeDao> myTimes;
        public MyTimeUploadTask(MyTimeDao myTime, MyApplication application) {
            this.myTime = myTime;
            this.application = application;
            this.mode = 0;
        }

        @Override
        public void run() {
            if (ParseUser.getCurrentUser() != null) {
                ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                application.setUploadComplete(false);
                if (networkInfo != null && networkInfo.isConnected()) {
                    try {
                        if (ParseUser.getCurrentUser() != null) {
                            long startsync = application.getAppPreferences().getLong(ParseUser.getCurrentUser().getUsername(), 0);
                            ParseSync parseSync = new ParseSync();
                            switch (mode){
                                case 0:
                                    parseSync.uploadMyTime(application.getDatabaseAccess(), myTime, application);
                                    break;
                                case 1:
                                    parseSync.uploadMyTimeList(application.getDatabaseAccess(), myTimes, application);
                                    myTimes.clear();
                                    myTimes = null;
                                    break;
                            }

                        }
                        application.setUploadComplete(true);
                    } catch (Exception e) {
                        AppLog.logVerbose("UpDataMyTimeException" + "===" + e.toString());
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else {
                    application.getBaseActivity().NetworkDialog1();
                }
            }

        }
    }

    /**
     * Uploads one invoice folder record.
     */
    private static class InvoiceFolderUploadTask implements Runnable {
        public InvoiceFolderDao folder;
        private ArrayList<InvoiceFolderDao> folders;
        private MyApplication application;
        private int mode;

        public InvoiceFolderUploadTask(InvoiceFolderDao folder, MyApplication application) {
            this.folder = folder;
            this.application = application;
            this.mode = 0;
        }

        @Override
        public void run() {
            if (ParseUser.getCurrentUser() != null) {
                ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                application.setUploadComplete(false);
                if (networkInfo != null && networkInfo.isConnected()) {
                    try {
                        if (ParseUser.getCurrentUser() != null) {
                            long startsync = application.getAppPreferences().getLong(ParseUser.getCurrentUser().getUsername(), 0);
                            ParseSync parseSync = new ParseSync();
                            switch (mode){
                                case 0:
                                    parseSync.uploadInvoiceFolderIfDirty(application.getDatabaseAccess(), folder, application);
                                    break;
                                case 1:
                                    parseSync.uploadInvoiceFolderList(application.getDatabaseAccess(), folders, application);
                                    folders.clear();
                                    folders = null;
                                    break;
                            }
                        }
                        application.setUploadComplete(true);
                    } catch (Exception e) {
                        AppLog.logVerbose("UpDataInvoiceFolderException" + "===" + e.toString());
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else {
                    application.getBaseActivity().NetworkDialog1();
                }
            }

        }
    }

    /**
     * Uploads invoices either as a copied list (mode 4) or as one invoice with all its related
     * records (mode 6), chosen by constructor.
     */
    private static class InvoicesUploadTask implements Runnable {
        private SharedPreferences preferences;
        private ArrayList<InvoiceDao> invoices;
        public ArrayList<LogsDao> logs;
        private ArrayList<ItemsDao> items;
        private ArrayList<ExpensesDao> expenses;
        private ArrayList<MyTimeDao> myTimes;
        private ArrayList<PayHistoryDao> payHistories;
        private MyApplication application;
        private int mode = 0;
        public InvoiceDao invoice;
        private PayHistoryDao payHistory;
        public InvoicesUploadTask(SharedPreferences preferences,ArrayList<InvoiceDao> invoices, MyApplication application) {
            this.preferences = preferences;
            // Copied at queue time; a null list throws on the caller's thread.
            this.invoices = new ArrayList<>(invoices.size());
            this.invoices.addAll(invoices);
            this.application = application;
            this.mode = 4;
        }
        public InvoicesUploadTask(SharedPreferences preferences,InvoiceDao invoice, ArrayList<LogsDao> logs,ArrayList<ItemsDao> items, ArrayList<ExpensesDao> expenses, ArrayList<MyTimeDao> myTimes, ArrayList<PayHistoryDao> payHistories, MyApplication application) {
            this.preferences = preferences;
            this.invoice = invoice;
            // Every related list is copied; any null list throws here before the task is queued.
            this.logs = new ArrayList<>(logs.size());
            this.logs.addAll(logs);
            this.items = new ArrayList<>(items.size());
            this.items.addAll(items);
            this.expenses = new ArrayList<>(expenses.size());
            this.expenses.addAll(expenses);
            this.myTimes = new ArrayList<>(myTimes.size());
            this.myTimes.addAll(myTimes);
            this.payHistories = new ArrayList<>(payHistories.size());
            this.payHistories.addAll(payHistories);
            this.application = application;
            this.mode = 6;
        }

        @Override
        public void run() {
            if (ParseUser.getCurrentUser() != null) {
                ConnectivityManager cm = (ConnectivityManager) application.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                application.setUploadComplete(false);
                if (networkInfo != null && networkInfo.isConnected()) {
                    try {
                        if (ParseUser.getCurrentUser() != null) {
                            // Per-user checkpoint, 0 when never synced.
                            long startsync = application.getAppPreferences().getLong(ParseUser.getCurrentUser().getUsername(), 0);
                            ParseSync parseSync = new ParseSync();
                            switch (mode){
                                case 0:
                                    parseSync.uploadInvoiceIfDirty(application.getDatabaseAccess(),preferences, invoice, application);
                                    parseSync.uploadLogList(application.getDatabaseAccess(), logs, application);
                                    parseSync.uploadExpenses(application.getDatabaseAccess(), expenses, application);
                                    parseSync.uploadMyTimeList(application.getDatabaseAccess(), myTimes, application);
                                    parseSync.uploadItemList(application.getDatabaseAccess(), items, application);
                                    logs.clear();
                                    expenses.clear();
                                    myTimes.clear();
                                    items.clear();
                                    logs= null;
                                    expenses = null;
                                    myTimes = null;
                                    items = null;
                                    break;
                                case 1:
                                    parseSync.uploadInvoiceIfDirty(application.getDatabaseAccess(),preferences, invoice, application);
                                    parseSync.uploadLogList(application.getDatabaseAccess(), logs, application);
                                    parseSync.uploadExpenses(application.getDatabaseAccess(), expenses, application);
                                    parseSync.uploadMyTimeList(application.getDatabaseAccess(), myTimes, application);
                                    logs.clear();
                                    expenses.clear();
                                    myTimes.clear();
                                    logs= null;
                                    expenses = null;
                                    myTimes = null;
                                    break;
                                case 2:
                                    parseSync.uploadInvoiceIfDirty(application.getDatabaseAccess(),preferences, invoice, application);
                                    parseSync.uploadExpenses(application.getDatabaseAccess(), expenses, application);
                                    parseSync.uploadMyTimeList(application.getDatabaseAccess(), myTimes, application);
                                    expenses.clear();
                                    myTimes.clear();
                                    expenses = null;
                                    myTimes = null;
                                    parseSync.downloadInvoices(0, application.getDatabaseAccess(), startsync, 1, application);
                                    break;
                                case 3:
                                    parseSync.uploadInvoiceIfDirty(application.getDatabaseAccess(),preferences, invoice, application);
                                    parseSync.uploadLogList(application.getDatabaseAccess(), logs, application);
                                    parseSync.uploadItemList(application.getDatabaseAccess(), items, application);
                                    logs.clear();
                                    items.clear();
                                    logs= null;
                                    items = null;
                                    break;
                                case 4:
                                    // List mode hands the whole list to one call.
                                    parseSync.uploadInvoiceList(application.getDatabaseAccess(), preferences, invoices, application);
                                    break;
                                case 6:
                                    // Invoice first, then logs, expenses, time entries, items and
                                    // payments; an exception stops the remaining uploads and skips
                                    // the upload-complete flag.
                                    parseSync.uploadInvoiceIfDirty(application.getDatabaseAccess(), preferences, invoice, application);
                                    parseSync.uploadLogList(application.getDatabaseAccess(), logs, application);
                                    parseSync.uploadExpenses(application.getDatabaseAccess(), expenses, application);
                                    parseSync.uploadMyTimeList(application.getDatabaseAccess(), myTimes, application);
                                    parseSync.uploadItemList(application.getDatabaseAccess(), items, application);
                                    parseSync.uploadPayHistoryList(application.getDatabaseAccess(), payHistories, application);
                                    break;
                                case 7:
                                    parseSync.uploadInvoiceIfDirty(application.getDatabaseAccess(),preferences, invoice, application);
                                    parseSync.uploadPayHistoryIfTagged(application.getDatabaseAccess(),payHistory, application);
                                    break;
                                case 5:
                                    if (invoice!=null&&invoice.getInvoiceID()!=null&&!invoice.getInvoiceID().equals("")){
                                        InvoiceDao invoiceDao = application.getDatabaseAccess().getInvoiceById(invoice.getInvoiceID());
                                        parseSync.uploadInvoiceIfDirty(application.getDatabaseAccess(),preferences, invoiceDao, application);
                                    }
                                    break;

                            }

                        }
                        // Reached only when no upload threw.
                        application.setUploadComplete(true);
                    } catch (Exception e) {
                        AppLog.logVerbose("UpDataInvoicesException" + "===" + e.toString());
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else {
                    application.getBaseActivity().NetworkDialog1();
                }
            }

        }
    }

    /**
     * Uploads one setting record. Label (mode 1) and template (mode 2) requests load the setting
     * they belong to, tag it and save it before the upload; a setting request (mode 0) uploads the
     * object as given.
     */
    private static class SettingUploadTask implements Runnable {
        private SettingDao setting;
        private LabelsDao labels;
        private TemplateDao template;
        private MyApplication application;
        private int mode;
        private SharedPreferences preferences;
        private SharedPreferences.Editor editor;
        public SettingUploadTask(LabelsDao labels, MyApplication application) {
            this.labels = labels;
            this.application = application;
            this.mode = 1;
        }

        public SettingUploadTask(TemplateDao template, MyApplication application) {
            this.template = template;
            this.application = application;
            this.mode = 2;
        }

        public SettingUploadTask(SettingDao setting, MyApplication application) {
            this.setting = setting;
            this.application = application;
            this.mode = 0;
        }

        @Override
        public void run() {
            // With setting upload disabled the task returns at once, leaving the upload-complete
            // flag and isConnected as they were.
            if (!application.isSettingUploadEnabled()) {
                return;
            }
            if (ParseUser.getCurrentUser() != null) {
                // Preferences always come from the application here, not from the caller.
                preferences = application.getAppPreferences();
                editor = preferences.edit();
                ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                application.setUploadComplete(false);
                if (networkInfo != null && networkInfo.isConnected()) {
                    try {
                        if (ParseUser.getCurrentUser() != null) {

                            long startsync = preferences.getLong(ParseUser.getCurrentUser().getUsername(), 0);
                            ParseSync parseSync = new ParseSync();
                            AppLog.logDebug("upsetting1111count:"+mode);
                            switch (mode){
                                case 1:
                                    // Looks up the parent setting by the label's setting id; if no
                                    // setting is found, the setUpdataTag call throws and is caught
                                    // below, so nothing is uploaded.
                                    setting = application.getDatabaseAccess().getSettingById(labels.getWhichsettingID());
                                    setting.setUpdataTag(1);
                                    application.getDatabaseAccess().updateSetting(setting);
                                    break;
                                case 2:
                                    // Same for templates, by the template's setting id.
                                    setting = application.getDatabaseAccess().getSettingById(template.getWhichSettingID());
                                    setting.setUpdataTag(1);
                                    application.getDatabaseAccess().updateSetting(setting);
                                    break;
                            }
                            // Runs for every mode with whatever setting the switch left.
                            parseSync.uploadSetting(application.getDatabaseAccess(), setting, application);
                        }
                        application.setUploadComplete(true);
                    } catch (Exception e) {
                        AppLog.logVerbose("UpDateSettingRunnableException" + "===" + e.toString());
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    // isConnected becomes true after an online attempt only with auto sync on.
                    if (application.isAutoSync()) {
                        editor.putBoolean("isConnected", true);
                        editor.commit();
                    }
                } else {
                    // Offline: dialog shown and isConnected cleared.
                    application.getBaseActivity().NetworkDialog1();
                    editor.putBoolean("isConnected", false);
                    editor.commit();
                }
            }

        }
    }

}
