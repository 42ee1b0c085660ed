/*
 * Builds one statement summary row per customer company from the stored invoices, and writes a
 * statement PDF for a single company on request. Each time the activity resumes, refreshData
 * starts a worker thread that loads invoices and clients, groups the invoices by company name, and
 * stores each invoice's total and balance due. It also works out each company's totals and first
 * and last invoice dates, then posts message 1 to the handler. On the main thread the handler
 * fills the list. When the handler gets message 100, a second thread filters the chosen company's
 * grouped invoices by date range and unpaid flag, writes the PDF, and posts 7 to open the preview
 * or 12 on failure. The grouped map and the figures stored on each invoice are shared between
 * these two threads.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.CustomerStatementAdapter;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CustomerStatementDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.SalesClientDao;
import com.obrevio.tinyinvoice.view.StatementPdfWriter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.db.DatabaseAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import app.util.InvoiceHelper;
import app.util.AppUtils;

import me.yokeyword.indexablerv.h_2;

import com.flurry.android.FlurryAgent;

public class CustomerStatementActivity extends BaseActivity implements View.OnClickListener{
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private ImageView backButton;
    private TextView titleView;


    private DatabaseAccess dataManager;
    private Activity activity;
    private MyApplication app;

    private ListView listView;
    private CustomerStatementAdapter adapter;
    private ArrayList<InvoiceDao> invoices = new ArrayList<>();
    private ArrayList<ClientDao> clients = new ArrayList<>();
    private HashMap<String,LogsDao> logsByClient = new HashMap<>();
    private HashMap<String,ArrayList<PayHistoryDao>> payHistoryByInvoice = new HashMap<>();
    /**
     * Company name to that company's invoices, oldest first. It is refilled on the loader thread
     * and read later by the PDF thread. The key comes from the matching client record when one is
     * found, otherwise from the name stored on the invoice.
     */
    private ArrayMap<String,ArrayList<InvoiceDao>> invoicesByCompany = new ArrayMap<String, ArrayList<InvoiceDao>>();
    private ArrayList<InvoiceDao> pendingInvoices = new ArrayList<>();
    /**
     * Clients keyed by id, replaced on each load. It is used to find the company name for each
     * invoice.
     */
    private ArrayMap<String,ClientDao> clientsById = new ArrayMap<>();
    /**
     * The list the adapter holds. It is changed only inside handleMessage on the main thread,
     * while salesClients is rebuilt on the loader thread.
     */
    private ArrayList<SalesClientDao> displayedClients = new ArrayList<>();
    /**
     * The invoices chosen for the current PDF, followed by one trailing totals row. The
     * application object also points to this list.
     */
    private ArrayList<InvoiceDao> statementInvoices = new ArrayList<>();

    /**
     * One summary per company, built on the loader thread and sorted by name before the list is
     * shown.
     */
    private ArrayList<SalesClientDao> salesClients = new ArrayList<>();
    private TreeSet<String> companyNames = new TreeSet<>();
    private LinearLayout statementLayout;

    /**
     * True from the start of a load until message 1 is handled, so refreshData calls made during a
     * load are ignored.
     */
    private boolean loading = false;
    /**
     * Set only in onCreate, so only the first load shows the loading dialog.
     */
    private boolean needsLoad = false;

    private ArrayList<File> pdfFiles;
    private ArrayList<Uri> pdfUris;
    /**
     * Reset to 0 before each PDF run; the preview is opened only while it is still 0.
     */
    private int pdfStatus = 0;

    ProgressDialog progressDialog;

    /**
     * Sent to PreviewActivity as the reports PDF source type.
     */
    private int sourceType = 8;


    long lastLoadTime = 0;
    /**
     * Runs on a worker thread. It reloads the invoices of type "Invoice" oldest first, replaces
     * the client map, then builds the summaries, which ends by posting message 1.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            invoices.clear();
            invoices.addAll(dataManager.getInvoicesByType("Invoice"));
            // The sort returns a new list, so the field is reassigned rather than sorted in place.
            invoices = sortInvoicesByDate(invoices);
            clientsById.clear();
            clientsById.putAll(dataManager.getClientMap());
            buildStatementClients();
        }
    };

    /**
     * Copies the input into a new list and sorts the copy by parsed create date, oldest first,
     * leaving the input unchanged. Collections.sort is stable, so invoices with equal dates keep
     * their load order.
     */
    private ArrayList<InvoiceDao> sortInvoicesByDate(ArrayList<InvoiceDao> invoicesIn) {
        ArrayList<InvoiceDao> invoices = new ArrayList<>(invoicesIn.size());
        invoices.addAll(invoicesIn);

        Collections.sort(invoices, new Comparator<InvoiceDao>() {
            @Override
            @SuppressLint("UseValueOf")
            public int compare(InvoiceDao lhs, InvoiceDao rhs) {

                long d1 = AppUtils.parseDate(lhs.getCreateDate()).getTime();
                long d2 = AppUtils.parseDate(rhs.getCreateDate()).getTime();
                // The comparison is on epoch milliseconds. For example, d1 = 1000 and d2 = 5000
                // gives a negative result, so lhs comes first.
                return (new Long(d1)).compareTo(new Long(d2));

            }
        });
        return invoices;
    }
    /**
     * Runs on the loader thread after invoices and clientsById are filled. Its results are
     * invoicesByCompany, salesClients, and the balance and total strings written onto each
     * invoice.
     */
    private void buildStatementClients() {

        logsByClientList.clear();
        companyNames.clear();
        salesClients.clear();

        //find Invoices for each company
        invoicesByCompany.clear();
        for(int i=0;i<invoices.size();i++) {
            // The client id is taken from getWhoHas, or from the belonging client id when that is
            // null.
            String clientId = invoices.get(i).getWhoHas();
            if (clientId == null) {
                clientId = invoices.get(i).getBelongClientID();
            }
            String company = "";
            // A known client id takes its company from the client record. An unknown or null id
            // falls back to the company name saved on the invoice.
            if (clientId != null && clientsById.containsKey(clientId)) {
                company = clientsById.get(clientId).getCompany();
            } else {
                company = invoices.get(i).getInvoiceClientCompanyName();
            }
            // Invoices whose company resolves to null are left out of every group. An empty name
            // still forms its own group.
            if (company != null) {
                // Invoices are visited in date order, so each company's list stays oldest first.
                if (invoicesByCompany.containsKey(company)) {
                    invoicesByCompany.get(company).add(invoices.get(i));
                    invoicesByCompany.put(company, invoicesByCompany.get(company));
                } else {
                    ArrayList<InvoiceDao> invoicesForCompany = new ArrayList<>();
                    invoicesForCompany.clear();
                    invoicesForCompany.add(invoices.get(i));
                    invoicesByCompany.put(company, invoicesForCompany);
                }
            }
        }




        //Add totals to each client
        ArrayList<InvoiceDao> invoicesForCompany = new ArrayList<>();
        ArrayList<String> dates = new ArrayList<>();

        String company = "";

        // For each company, computes every invoice's total and unpaid amount, sums them, and
        // records the first and last invoice dates.
        for(Map.Entry<String,ArrayList<InvoiceDao>> invoicesEntry : invoicesByCompany.entrySet()) {
            company = invoicesEntry.getKey();
            invoicesForCompany = new ArrayList<>();
            invoicesForCompany.clear();
            invoicesForCompany.addAll(invoicesEntry.getValue());

            // This list is reused across companies, so it is cleared to keep each company's date
            // range to its own invoices.
            dates.clear();

            SalesClientDao salesClient = new SalesClientDao();
            double totalSales = 0;
            double dueCurrent = 0;
            for (int i = 0; i < invoicesForCompany.size(); i++) {
                InvoiceDao invoice = invoicesForCompany.get(i);

                dates.add(invoice.getCreateDate());

                // A missing or empty paid amount counts as zero.
                double paindNum = 0;

                if(invoice.getPaidNum()!=null&&!"".equals(invoice.getPaidNum())){
                    String paindNumstr = invoice.getPaidNum();
                    paindNum = AppUtils.parseMoney(paindNumstr);
                }



                double taxTotal = 0;
                // Tax type 1 adds the first tax when it is not marked inclusive "YES", and adds
                // the second tax under the same rule when it is enabled; it subtracts withholding
                // when that is enabled. Type 2 subtracts the deducted tax. Type 3 adds per-item
                // tax only when it is not inclusive. Any other type adds no tax.
                switch(invoice.getInvTaxType()){
                    case 1:
                        String tax = invoice.getFirstInvoiceTaxInclusive();
                        if(!"YES".equals(tax))
                            taxTotal += invoice.getInvTaxOneTotal();
                        if(invoice.getInvUseSubTaxTwo() == 1){
                            String secondTax = invoice.getSecondInvoiceTaxInclusive();
                            if(!"YES".equals(secondTax))
                                taxTotal += invoice.getInvTaxTwoTotal();
                        }
                        if(invoice.getInvUseWithHolding() == 1 ){
                            if(invoice.getWithHoldingMoney()!=null&&!"".equals(invoice.getWithHoldingMoney())){
                                taxTotal -= AppUtils.parseMoney(invoice.getWithHoldingMoney());
                            }
                        }
                        break;
                    case 2:
                        taxTotal -= invoice.getInvDeductedTaxTotal();
                        break;
                    case 3:
                        if(invoice.getInvPerItemInclusive() == 0) {
                            taxTotal += invoice.getInvPerItemTaxTotal();
                        }
                        break;
                }
                double credit = 0;
                if (invoice.getCreditMoney() != null && !"".equals(invoice.getCreditMoney()))
                    credit = AppUtils.parseMoney(invoice.getCreditMoney());

                double orderTotalMoney = 0;
                // Shipping is counted only when the shipping-fields setting is on and the invoice
                // has a shipping value.
                if(prefs.getBoolean("setting_shippingfields", false) && invoice.getShippingMoney() != null)
                    orderTotalMoney = AppUtils.parseMoney(invoice.getShippingMoney());

                double invoiceQuoteTotal = 0;
                double subQuoteTotal = AppUtils.parseMoney(invoice.getSubTotalNum());
                // A flag of 0 means a fixed discount. For example, subtotal 200, shipping 10,
                // discount 20 and tax 16 give 206. With a percent discount of 5, the same invoice
                // gives 200 + 10 - 10 + 16 = 216.
                if(invoice.getIsUseDiscountPercent().intValue() == 0){
                    invoiceQuoteTotal = subQuoteTotal + orderTotalMoney - AppUtils.parseMoney(invoice.getDiscount()) + taxTotal;
                }else{
                    invoiceQuoteTotal = subQuoteTotal + orderTotalMoney- AppUtils.parseMoney(invoice.getDiscountPercent())*subQuoteTotal/100 + taxTotal ;
                }

                // The unpaid amount is the total minus credit minus paid, for example 216 - 16 -
                // 50 = 150. The company's totalSales sums these unpaid amounts, not the gross
                // totals.
                double unPaid = invoiceQuoteTotal-credit-paindNum;
                totalSales += unPaid;

                // These strings are written onto the shared invoice objects, which the PDF thread
                // later reads as balance due and total. The total stored here is net of credit.
                invoicesForCompany.get(i).setBalanceDue(AppUtils.formatMoney(unPaid));
                invoicesForCompany.get(i).setTotalMoney(AppUtils.formatMoney(invoiceQuoteTotal - credit));

                Calendar current = Calendar.getInstance();

                Date expireTime = AppUtils.parseDate(invoice.getDueDate());
                Calendar temp = Calendar.getInstance();
                temp.setTime(expireTime);
                // Only invoices due now or later, that is not yet overdue, count toward
                // dueCurrent. Each adds its total net of credit, not its unpaid part.
                if (temp.getTimeInMillis() >= current.getTimeInMillis()) {
                    dueCurrent += invoiceQuoteTotal - credit;
                }
            }
            salesClient.setClientTotalSales(AppUtils.formatMoney(totalSales));

            salesClient.setDueCurrent(AppUtils.formatMoney(dueCurrent));

            salesClient.setClientName(company);
            salesClient.setReportsAgingClientDBID("");

            // Orders the dates oldest first, since an earlier s1 returns -1. For invoices dated 5
            // Jan and 1 Mar, the start becomes 5 Jan and the end 1 Mar.
            Collections.sort(dates, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    long s1 = AppUtils.parseDate(o1).getTime();
                    long s2 = AppUtils.parseDate(o2).getTime();
                    if (s2 - s1 > 0) {
                        return -1;
                    } else if (s1 == s2) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            if(dates.size() >0){
                salesClient.setStartDateStr(dates.get(0));
                salesClient.setEndDateStr(dates.get(dates.size() - 1));
            }
            salesClients.add(salesClient);

            // Stores the copied list back as the company's group.
            invoicesEntry.setValue(invoicesForCompany);

        }

        // Names are ordered before the post so the list appears sorted.
        sortClientsByName();


        // Handing the result to the handler means the adapter is touched only on the thread that
        // owns the handler.
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);

    }

    HashMap<String,ArrayList<LogsDao>> logsByClientList = new HashMap<>();

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:


                    displayedClients.clear();
                    displayedClients.addAll(salesClients);

                    // The adapter is created on the first load. Later loads only notify it,
                    // because it keeps the same displayedClients list.
                    if (adapter == null) {
                        adapter = new CustomerStatementAdapter(activity, displayedClients, app,handler);
                        listView.setAdapter(adapter);
                        adapter.setOnLastItemSelectedListener(new CustomerStatementAdapter.OnLastItemSelectedListener() {
                            @Override
                            public void onLastItemSelected(int position_i) {
                                // On tablets, selecting the last row switches stack-from-bottom
                                // on, clearing it first if it was already set.
                                if (AppUtils.isPad()) {
                                    if (listView.isStackFromBottom())
                                        listView.setStackFromBottom(false);
                                    listView.setStackFromBottom(true);
                                }
                            }
                        });
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    // Cleared only after the list is updated, which lets the next refreshData
                    // start a load.
                    loading = false;


                    break;

                case 7:
                    hideProgressDialog();
                    // Attachments are emptied before the statement preview opens.
                    app.pdfAttachmentDaos.clear();
                    Intent pdfintent = new Intent(activity, PreviewActivity.class);
                    pdfintent.putExtra("SourceType_Reports_PDF",sourceType);
                    pdfintent.putExtra("Source_Statement",true);
                    startActivity(pdfintent);
                    break;

                case 12:
                    hideProgressDialog();
                    Toast.makeText(activity, activity.getResources().getString(R.string.dataerror_toast), Toast.LENGTH_SHORT).show();
                    break;
                case 100:
                    pdfStatus = 0;
                    CreateReportsPDF();
                    break;

            }

            // Every message, handled or not, schedules a dismiss of the dialog half a second later
            // as a fallback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                }
            },500);

            super.handleMessage(msg);
        }
    };




    /**
     * Shows the wait dialog on the calling thread, then runs pdfRunnable on a new thread.
     */
    private void CreateReportsPDF() {
        showProgressDialog("", activity.getResources().getString(R.string.loading_pleasewait));
        new Thread(pdfRunnable).start();
    }

    /**
     * Reads the selected company and date range from app.getCustomerStatementDao(). It uses the
     * grouping and the per-invoice figures from the latest load.
     */
    private Runnable pdfRunnable = new Runnable() {
        @SuppressLint("WrongCall")
        @Override
        public void run() {
            try {
                // Staged here and committed together with csv_name further down.
                prefsEditor.putString("invoiceType_and_Number",activity.getResources().getString(R.string.customerstatement));

                statementInvoices.clear();

                CustomerStatementDao statementDao = app.getCustomerStatementDao();


                ArrayList<InvoiceDao> currentInvoices = new ArrayList<>();
                ArrayList<ClientDao>  resultClientDaos=new ArrayList<>();

                resultClientDaos.clear();
                String dateRange = statementDao.getStartDateStr() + " - " + statementDao.getEndDateStr();
                currentInvoices.clear();
                // An empty invoice list is used when the company is not in the latest grouping.
                if (invoicesByCompany.containsKey(statementDao.getClientName()))
                    currentInvoices.addAll(invoicesByCompany.get(statementDao.getClientName()));

                ClientDao client = null;
                // Among the stored clients of this company, the first one after sorting by access
                // date becomes the statement's client. It stays null when there are none.
                resultClientDaos.addAll(app.getDatabaseAccess().getClientsForCompany(statementDao.getClientName()));
                if(resultClientDaos.size()>0){
                     resultClientDaos = sortClientsByAccessDate(resultClientDaos);
                     client=  resultClientDaos.get(0);
                }



                //sum up amounts of all invoices in date range
                long startTime = AppUtils.parseDisplayDate(statementDao.getStartDateStr(),prefs.getInt("Date_formatIndex", 5)).getTime();
                // Both bounds are parsed with the saved date-format index, defaulting to 5, and
                // the range check below includes both ends.
                long endTime = AppUtils.parseDisplayDate(statementDao.getEndDateStr(),prefs.getInt("Date_formatIndex", 5)).getTime();

                double totalSales = 0;
                double totalPaid = 0;
                double totalDue = 0;

                for(int i=0;i<currentInvoices.size();i++){
                    if(AppUtils.parseCreateDate(currentInvoices.get(i).getCreateDate()).getTime() >= startTime &&
                            AppUtils.parseCreateDate(currentInvoices.get(i).getCreateDate()).getTime() <= endTime) {
                        double paidMoney = 0;
                        if(currentInvoices.get(i).getPaidNum()!=null&&!"".equals(currentInvoices.get(i).getPaidNum())){
                            // Total and balance due are read from the strings written during
                            // loading, so they reflect the last load, not a fresh calculation.
                            paidMoney = AppUtils.parseDouble(currentInvoices.get(i).getPaidNum());
                        }
                        double totalMoney = 0;

                        if(currentInvoices.get(i).getTotalMoney()!=null&&!"".equals(currentInvoices.get(i).getTotalMoney())){
                            totalMoney = AppUtils.parseDouble(currentInvoices.get(i).getTotalMoney());
                        }

                        double dueMoney = 0;

                        if(currentInvoices.get(i).getBalanceDue()!=null&&!"".equals(currentInvoices.get(i).getBalanceDue())){
                            dueMoney = AppUtils.parseDouble(currentInvoices.get(i).getBalanceDue());
                        }

                        // When the unpaid flag is clear every invoice in range is included;
                        // otherwise only those with a positive balance due.
                        if(!statementDao.getUnpaid()) {
                            totalSales += totalMoney;
                            totalPaid += paidMoney;
                            totalDue += dueMoney;
                            statementInvoices.add(currentInvoices.get(i));
                        } else{
                            if(dueMoney >0 ){
                                totalSales += totalMoney;
                                totalPaid += paidMoney;
                                totalDue += dueMoney;
                                statementInvoices.add(currentInvoices.get(i));
                            }
                        }
                    }
                }
                //create an empty invoice to hold totals
                InvoiceDao fakeInvoice = new InvoiceDao();
                // Appended last so the writer sees it as the final row. For example, two invoices
                // with totals 100 and 50, paid 30 and 0, and due 70 and 50 give 150, 30 and 120.
                fakeInvoice.setTotalMoney(AppUtils.formatMoney(totalSales));
                fakeInvoice.setPaidNum(AppUtils.formatMoney(totalPaid));
                fakeInvoice.setBalanceDue(AppUtils.formatMoney(totalDue));
                fakeInvoice.setInvoiceNum("");
                fakeInvoice.setCreateDate("");
                fakeInvoice.setCreateDatetime(0L);

                statementInvoices.add(fakeInvoice);

                // The same list object is shared, so the next run's clear also empties
                // app.invoiceDaos.
                app.invoiceDaos = statementInvoices;




                StatementPdfWriter pdfWriter;
                // The client may be null when the company has no stored client record.
                pdfWriter = new StatementPdfWriter(activity, statementInvoices,app,client ,dateRange);
                pdfWriter.writeStatement(activity);
                app.setClientDao(client);

                // Both dates are reformatted to the default format for the export name, giving
                // "<statement title> - date1 - date2".
                String date1 = AppUtils.formatDefaultDate(AppUtils.parseDisplayDate(statementDao.getStartDateStr(),prefs.getInt("Date_formatIndex", 5)));
                String date2 = AppUtils.formatDefaultDate(AppUtils.parseDisplayDate(statementDao.getEndDateStr(),prefs.getInt("Date_formatIndex", 5)));
                prefsEditor.putString("csv_name", activity.getResources().getString(R.string.customerstatement) + " - " + date1 + " - " +date2) ;
                // commit writes synchronously, which here happens on the worker thread.
                prefsEditor.commit();

                pdfFiles = new ArrayList<>();
                pdfFiles.clear();
                pdfUris = new ArrayList<>();

                // The PDF path comes from the "preview_pdf_path" preference. The file is added
                // only if it exists, so the URI list can be empty.
                File orgPath = new File(prefs.getString("preview_pdf_path", ""));
                if (orgPath.exists()) {
                    pdfFiles.add(orgPath);
                }

                for (int m = 0; m < pdfFiles.size(); m++) {
                    pdfUris.add(AppUtils.getFileUri(activity,pdfFiles.get(m)));
                }

                if(pdfStatus == 0) {
                    Message message = new Message();
                    message.what = 7;
                    handler.sendMessage(message);
                }
                FlurryAgent.logEvent("7_PDF_Success");

            } catch (Exception e) {
                e.printStackTrace();
                FlurryAgent.logEvent("7_PDF_Failed");

                FirebaseCrashlytics.getInstance().recordException(e);

                Message message = new Message();
                message.what = 12;
                handler.sendMessage(message);
            }

        }
    };


    /**
     * Must run after setContentView. The back button is routed to onClick.
     */
    private void initView(){
        backButton = (ImageView)findViewById(R.id.sales_back);
        backButton.setOnClickListener(this);

        titleView = (TextView)findViewById(R.id.sales_title);
        titleView.setTypeface(app.getTypeface());

        statementLayout = (LinearLayout)findViewById(R.id.statement_ll);

        listView = (ListView)findViewById(R.id.reports_customerstatement_listview);

    }

    /**
     * Records the request time and, unless a load is already running, starts loadRunnable on a new
     * thread. The loading dialog appears only for the first load.
     */
    public void refreshData() {


        lastLoadTime = System.currentTimeMillis();
        if (!loading) {

            loading = true;
            if (needsLoad) {
                needsLoad = false;

                showProgressDialog("", activity.getResources().getString(R.string.textview_loading));
            }


            new Thread(loadRunnable).start();

        }

    }
    /**
     * Deregisters from InvoiceHelper, matching the registration in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().removeActivity(this);
    }

    /**
     * Dismisses only when the activity is not finishing and the dialog is showing.
     */
    public void hideProgressDialog() {
        if (activity != null && !activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sales_back:
                finish();
                break;

        }
    }

    /**
     * Only tablets reload on configuration change; phones are locked to portrait in onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if ( prefs.getBoolean("isPad", false)) {
            refreshData();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and removed again in finish.
        InvoiceHelper.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        activity = this;
        MyApplication.activityStack.add(this);
        app = (MyApplication) activity.getApplication();
        dataManager = app.getDatabaseAccess();

        prefs = this.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        boolean isPad = prefs.getBoolean("isPad", false);
        if (!isPad) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_customer_statement);
        AppUtils.setStatusBarColor(this,
                ContextCompat.getColor(activity, R.color.skincolor));
        // Makes the first refreshData, called from onResume, show the loading dialog.
        needsLoad = true;
        initView();


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity, and the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reloads every time the activity comes to the foreground, including right after onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();


        refreshData();
    }

    /**
     * Creates the dialog once and then reuses it. New text is applied only while it is showing, so
     * a hidden dialog reappears with its earlier title and message.
     */
    public void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, title, message, true,
                    false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * Sorts by the key h_2.b returns for each name. Equal keys tie, a "#" key always comes first,
     * an "@" key always comes last, and other keys use string order.
     */
    private void sortClientsByName() {

        Collections.sort(salesClients, new Comparator<SalesClientDao>() {
            @Override
            public int compare(SalesClientDao lhs, SalesClientDao rhs) {
                String l = h_2
                        .b(lhs.getClientName());
                String r = h_2
                        .b(rhs.getClientName());
                if (l.equals(r)) {
                    return 0;
                } else if (l.equals("@") || r.equals("#")) {
                    return 1;
                } else if (l.equals("#") || r.equals("@")) {
                    return -1;
                } else {
                    return l.compareTo(r);
                }
            }
        });
    }
    /**
     * Sorts the given list in place with AppUtils.compareDates on access dates and returns the
     * same list. The caller takes its first element.
     */
    private ArrayList<ClientDao> sortClientsByAccessDate(ArrayList<ClientDao> clientsin) {
        Collections.sort(clientsin, new Comparator<ClientDao>() {
            @Override
            public int compare(ClientDao lhs, ClientDao rhs) {

                Date lhsAcessdate=AppUtils.parseDate(lhs.getAccessDate());
                long accessDateL=lhsAcessdate.getTime();

                Date rhsAcessdate=AppUtils.parseDate(rhs.getAccessDate());
                long accessDateR=rhsAcessdate.getTime();

                return AppUtils.compareDates(lhs.getAccessDate(), rhs.getAccessDate());
            }
        });

        return clientsin;
    }
}
