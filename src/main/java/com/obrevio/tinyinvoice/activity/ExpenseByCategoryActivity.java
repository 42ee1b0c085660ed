/*
 * Shows expense totals grouped by category for a chosen date range, with per-column sorting and
 * PDF, CSV, email, share, open-in and print exports. Loading runs on a worker thread: loadTask
 * reads every expense, computeDateRange sets startTime and endTime from alltimeIndex, and
 * calculateReports groups and sums the expenses before handing the rows to the UI thread through
 * messageHandler3. Header clicks reorder sortTotals in place and rebuild destCategorys and
 * reportShowRows, which end with the total row. Exports also run on worker threads and report back
 * to messageHandler3 with a message code that picks the follow-up screen or intent.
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
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.ExpenseCategoryAdapter2;
import com.obrevio.tinyinvoice.adpter.PdfPrintAdapter;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.ReportExpenseDao;
import com.obrevio.tinyinvoice.dao.ReportShowDao;
import com.obrevio.tinyinvoice.view.InvoiceDetailDialog;
import com.obrevio.tinyinvoice.view.ExpenseByCategoryPdf;

import com.flurry.android.FlurryAgent;
import app.db.DatabaseAccess;
import app.export.CategoryReportCsvExporter;
import app.util.AccessCallback;
import app.util.AppUtils;
import app.util.InvoiceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.indexablerv.h_2;

public class ExpenseByCategoryActivity extends BaseActivity implements View.OnClickListener, AccessCallback {
    private ImageView backButton;
    private ImageView previewButton;

    /**
     * The same object as this, set in onCreate; inner classes and worker threads use it as the
     * Context.
     */
    private ExpenseByCategoryActivity activity;
    /**
     * Settings, flags and values handed to other screens live in the private tinyinvoice
     * preferences file; the one editor is shared by the worker tasks and the list click handler.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private MyApplication app;
    /**
     * The DatabaseAccess that loadTask reads expenses from, taken from the application in
     * onCreate.
     */
    private DatabaseAccess expenseManager;
    private PrintManager printManager;
    /**
     * Every expense from the database, refilled by loadTask on a worker thread and read by
     * calculateReports right after.
     */
    private ArrayList<ExpensesDao> expenses=new ArrayList<ExpensesDao>();
    private TextView titleView;
    private LinearLayout reportMonthTitle;
    private TextView salesYearView;
    private ImageView salesSelectorIcon;
    private LinearLayout salesSelectLayout;

    private RelativeLayout monthSettingLayout;
    private ImageView monthSettingBg;
    public LinearLayout startDateLayout;
    public TextView startDateView;
    public LinearLayout endDateLayout;
    public TextView endDateView;
    public TextView thisMonthView;
    public TextView lastDayView;
    public TextView allTimeView;
    public TextView thisQuarterView;
    public TextView lastMonthView;
    public TextView lastYearView;

    private ListView categoryListView;
    private ExpenseCategoryAdapter2 reportAdapter;

    private TextView categoryHeader;
    private TextView totalHeader;
    private TextView taxHeader;
    private TextView tipHeader;

    private TextView line1View;
    private TextView line2View;
    private TextView line3View;
    private TextView line4View;

    private Drawable sortAscDrawable;
    private Drawable sortDescDrawable;

    /**
     * Scratch list reused for one category at a time inside calculateReports.
     */
    private ArrayList<ExpensesDao> categoryExpenses=new ArrayList<ExpensesDao>();
    /**
     * Per-category rows followed by the total row, rebuilt on the worker thread on each load.
     */
    private ArrayList<ReportExpenseDao> categoryReports=new ArrayList<ReportExpenseDao>();
    /**
     * Rows in display order with the total row last; list taps index it by position, and the PDF
     * and CSV exporters receive it as is, total row included.
     */
    private ArrayList<ReportExpenseDao> destCategorys = new ArrayList<ReportExpenseDao>();
    /**
     * Category rows without the total row. The sort helpers reorder this list in place, so each
     * header click starts from the order the previous one left.
     */
    private ArrayList<ReportExpenseDao> sortTotals= new ArrayList<ReportExpenseDao>();
    private ArrayList<ReportExpenseDao> tempCategorys = new ArrayList<ReportExpenseDao>();
    /**
     * Set by loadReports and cleared when message 1 is handled or a row is tapped; while it is
     * set, further loadReports calls return at once.
     */
    boolean loading=false;
    /**
     * Created on the first showProgressDialog call and reused afterwards.
     */
    ProgressDialog progressDialog = null;
    /**
     * Which column was sorted last: 0 category, 1 total, 2 tax, 3 tip. calculateReports re-applies
     * that sort after every reload.
     */
    private int sortType=0;

    /**
     * Per-column click states. 0 means the next click sorts with the column's Desc comparator, 1
     * means the Asc one, and for total, tax and tip a value of 2 means the next click restores
     * category order through originalDate.
     */
    private int typeTax=0;
    private int typeTotal=0;
    private int typeName=0;
    private int typeTip=0;
    /**
     * When true, the next loadReports shows the loading dialog and clears the flag.
     */
    private boolean showProgress=false;
    /**
     * Content URIs for the exported PDF files, rebuilt by pdfTask; it holds at most one URI, for
     * the file found at preview_pdf_path.
     */
    private ArrayList<Uri> pdfUris;
    /**
     * Chooses the message pdfTask sends: 0 gives 7 (preview), 1 gives 8 (email), 2 gives 9 (open
     * in), 3 gives 10 (share), 4 gives 11 (print).
     */
    private int exportType=0;
    private ArrayList<File> pdfFiles;
    /**
     * Expense count from the database, passed to the access check for the email, open-in and share
     * options.
     */
    int expenseCount=0;
    /**
     * 0 while the date range panel is hidden, 1 while it is shown.
     */
    private int showIndex=0;
    /**
     * Range choice: 0 all time, 1 custom dates from the picker, 2 this month, 3 last 30 days, 4
     * last month, 5 this quarter, 6 last year. computeDateRange leaves the dates untouched for 1.
     */
    private int alltimeIndex=0;
    /**
     * Both range ends are kept as strings in the form AppUtils.dateToString writes and
     * AppUtils.parseDate reads, and calculateReports treats both as inclusive.
     */
    private String startTime="";
    private String endTime="";
    /**
     * Formatted rows in the same order as destCategorys, total row last.
     */
    private ArrayList<ReportShowDao> reportShowRows = new ArrayList<ReportShowDao>();
    /**
     * The list handed to the adapter; setAdapter refills it in place from reportShowRows.
     */
    private ArrayList<ReportShowDao> reportShows = new ArrayList<ReportShowDao>();
    /**
     * Read once from setting_currency in onCreate and put in front of every amount in
     * toReportShowDao.
     */
    private String Custom_curency_symbol="$";
    /**
     * True between onPause and onResume; list taps are ignored while it is set.
     */
    private boolean onpause=false;
    /**
     * Sent as the SourceType_Reports_PDF extra to the PDF and CSV preview screens.
     */
    private int pdfType=9;
    boolean refreshed = false;
    // stays true while the range panel is open and no other range has been picked
    private boolean rangeUnchanged = true;

    /**
     * Set to this in onCreate and passed to checkPaywall.
     */
    AccessCallback listener;
    /**
     * Shows the wait dialog, then runs csvTask on a new thread; the dialog is dismissed after the
     * task's message reaches messageHandler3.
     */
    private void CreateReportsCSV() {
        showProgressDialog("",activity.getResources().getString(R.string.loading_pleasewait));
        new Thread(csvTask).start();
    }

    /**
     * Built in a field initializer with the no-argument constructor, so it binds to the looper of
     * the thread that creates the activity, the main thread; every case below runs on the UI
     * thread. Codes come from loadTask (1), pdfTask (7 to 12) and csvTask (12, 13).
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Formats both range ends with the user's date format, index 5 when none is
                    // stored, into the range bar label.
                    String datatime = AppUtils.formatDate(AppUtils.parseDate(startTime), prefs.getInt("Date_formatIndex", 5)) + " - " + AppUtils.formatDate(AppUtils.parseDate(endTime), prefs.getInt("Date_formatIndex", 5));
                    salesYearView.setText(datatime);
                    // Shows the rows that the Runnable posted just before this message prepared.
                    setAdapter();
                    // Clearing the flag lets the next loadReports start a new load.
                    loading=false;
                    break;
                case 7:
                    hideProgressDialog();
                    app.pdfAttachmentDaos.clear();
                    Intent intent1=new Intent(activity,PreviewActivity.class);
                    intent1.putExtra("SourceType_Reports_PDF",pdfType);
                    startActivity(intent1);
                    break;
                case 8:
                    shareByEmail();
                    break;
                case 9:
                    // An empty URI list means pdfTask found no file, so the data error toast shows
                    // instead of the chooser.
                    if (pdfUris.isEmpty()) {
                        hideProgressDialog();
                        Toast.makeText(activity, activity.getResources().getString(R.string.dataerror_toast), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Intent intent2 = new Intent("android.intent.action.VIEW");
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    boolean share = false;
                    // This reads the first URI, which exists only if pdfTask found the file at
                    // preview_pdf_path.
                    intent2 = AppUtils.setIntentDataAndType(intent2, "application/pdf", pdfUris.get(0), share);
                    // The chooser is started with request code 11.
                    activity.startActivityForResult(
                            Intent.createChooser(intent2, "Export"), 11);
                    break;
                case 10:
                    shareFiles();
                    break;
                case 11:
                    FlurryAgent.logEvent("3_print");
                    try {
                        printManager = (PrintManager) primaryBaseActivity
                                .getSystemService(Context.PRINT_SERVICE);

                        // The job name is the string pdfTask stored under invoiceType_and_Number;
                        // any exception while getting the print service or starting the job shows
                        // the printing error toast.
                        String jobName = prefs.getString("invoiceType_and_Number", "");
                        PrintDocumentAdapter dataSource = new PdfPrintAdapter(prefs);
                        printManager.print(jobName, dataSource, null);
                    } catch (Exception e) {
                        Toast.makeText(
                                activity,
                                activity.getResources().getString(
                                        R.string.printingerror), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case 12:
                    hideProgressDialog();
                    Toast.makeText(activity, activity.getResources().getString(R.string.dataerror_toast), Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    hideProgressDialog();
                    Intent intent3=new Intent(activity,PreViewCSVActivity.class);
                    intent3.putExtra("csv_display",4);
                    intent3.putExtra("SourceType_Reports_PDF",pdfType);
                    startActivity(intent3);
                    break;
                default:
                    break;
            }
            // Every message, whatever its code, schedules hideProgressDialog 500 ms later; after
            // code 1 this is what dismisses the dialog that loadReports opened.
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                }
            },500);
            super.handleMessage(msg);
        }
    };

    private Runnable loadTask = new Runnable() {

        @Override
        public void run() {
            // Runs on a worker thread. The count feeds the export access checks, and the expense
            // list is cleared and refilled before the two calls below read it.
            expenseCount= app.getDatabaseAccess().getExpenseCount();
            expenses.clear();
            expenses.addAll(expenseManager.getExpenses());
            // computeDateRange must run first, since calculateReports filters by the startTime and
            // endTime it sets.
            ExpenseByCategoryActivity.this.computeDateRange(expenses);
            ExpenseByCategoryActivity.this.calculateReports();
        }
    };

    /**
     * Runs on a worker thread. exportType picks which handler code follows, and any exception ends
     * in code 12. The editor is committed only after exportPdf returns, so a failed export leaves
     * the stored name uncommitted.
     */
    private Runnable pdfTask = new Runnable() {

        @SuppressLint("WrongCall")
        @Override
        public void run() {
            try {
                // The report title is staged in the editor here and saved by the commit after
                // exportPdf; print, code 11, later reads it as the job name.
                prefsEditor.putString("invoiceType_and_Number", activity.getResources().getString(R.string.expensecategory));
                // Reads the range label from the header, so the PDF carries the same text the user
                // sees; the read happens off the UI thread.
                String time = salesYearView.getText().toString();
                // destCategorys includes the total row as its last entry.
                ExpenseByCategoryPdf exporter = new ExpenseByCategoryPdf(activity, destCategorys, time, app);
                exporter.exportPdf(activity);
                prefsEditor.commit();
                pdfFiles = new ArrayList<File>();
                pdfFiles.clear();
                pdfUris = new ArrayList<Uri>();
                // The exporter's output path is read back from preferences; if no file exists
                // there, pdfFiles and pdfUris stay empty.
                File file = new File(prefs.getString("preview_pdf_path", ""));
                if (file.exists()) {
                    pdfFiles.add(file);
                }
                for (int i = 0; i < pdfFiles.size(); i++) {
                    pdfUris.add(AppUtils.getUriForFile(activity,
                            pdfFiles.get(i)));
                }
                if (exportType == 0) {
                    Message mes = new Message();
                    mes.what = 7;
                    messageHandler3.sendMessage(mes);
                } else if (exportType == 1) {
                    Message mes = new Message();
                    mes.what = 8;
                    messageHandler3.sendMessage(mes);
                } else if (exportType == 2) {
                    Message mes = new Message();
                    mes.what = 9;
                    messageHandler3.sendMessage(mes);

                } else if (exportType == 3) {
                    Message mes = new Message();
                    mes.what = 10;
                    messageHandler3.sendMessage(mes);
                } else if (exportType == 4) {
                    Message mes = new Message();
                    mes.what = 11;
                    messageHandler3.sendMessage(mes);
                }
                FlurryAgent.logEvent("7_PDF_Success");
            } catch (Exception e) {
                e.printStackTrace();
                FlurryAgent.logEvent("7_PDF_Failed");
                Message mes = new Message();
                mes.what = 12;
                messageHandler3.sendMessage(mes);
            }
        }
    };
    private Runnable csvTask = new Runnable(){

        @SuppressLint("WrongCall")
        @Override
        public void run() {
            try {
                // Unlike pdfTask, the CSV name is committed before the export runs, so it is saved
                // even when the export throws.
                prefsEditor.putString("csv_name", activity.getResources().getString(R.string.expensecategory));
                prefsEditor.commit();
                // On success code 13 opens the CSV preview; on any exception code 12 shows the
                // data error toast.
                CategoryReportCsvExporter exporter = new CategoryReportCsvExporter(activity, app, destCategorys);
                exporter.export(activity);
                Message mes = new Message();
                mes.what = 13;
                messageHandler3.sendMessage(mes);
                FlurryAgent.logEvent("7_CSV_Success");
            } catch (Exception e) {
                e.printStackTrace();
                FlurryAgent.logEvent("7_CSV_Failed");
                Message mes = new Message();
                mes.what = 12;
                messageHandler3.sendMessage(mes);
            }
        }

    };
    /**
     * Shows the wait dialog and runs pdfTask on a new thread; exportType must be set before this
     * call, since the task reads it after the file is written.
     */
    private void CreateReportsPDF() {
        showProgressDialog("",activity.getResources().getString(R.string.loading_pleasewait));
        new Thread(pdfTask).start();
    }
    @SuppressLint("RtlHardcoded")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.expense_by_category_back) {
            finish();

        } else if (id == R.id.expense_by_category_preview_function) {
            if (AppUtils.isClickAllowed()) {
                showExportDialog();
            }

        } else if (id == R.id.textview_name1) {
            categoryType();

        } else if (id == R.id.textview_name2) {
            totalAmountType();

        } else if (id == R.id.textview_name3) {
            toalTaxType();

        } else if (id == R.id.textview_name4) {
            toalTipType();

        } else if (id == R.id.sales_select) {
            // The range bar toggles the date panel through dateChange.
            dateChange();

        } else if (id == R.id.reports_startdatetext) {
            showDatePicker(1);

        } else if (id == R.id.reports_enddatetext) {
            showDatePicker(2);

        } else if (id == R.id.reports_alltime_textview) {
            // The range options sit inside the open panel. Each one records its range index and
            // marks the range as changed, so dateChange closes the panel and reloads, and
            // computeDateRange turns the index into dates.
            alltimeIndex = 0;
            rangeUnchanged = false;
            dateChange();

        } else if (id == R.id.reports_thismonth_textview) {
            alltimeIndex = 2;
            rangeUnchanged = false;
            dateChange();

        } else if (id == R.id.reports_lastday_textview) {
            alltimeIndex = 3;
            rangeUnchanged = false;
            dateChange();

        } else if (id == R.id.reports_lastmonth_textview) {
            alltimeIndex = 4;
            rangeUnchanged = false;
            dateChange();

        } else if (id == R.id.reports_thisquarter_textview) {
            alltimeIndex = 5;
            rangeUnchanged = false;
            dateChange();

        } else if (id == R.id.reports_lastyear_textview) {
            alltimeIndex = 6;
            rangeUnchanged = false;
            dateChange();

        } else if (id == R.id.setting_month2_bg) {
            // Tapping the panel background closes it without reloading, whatever rangeUnchanged
            // holds; the next opening resets that flag.
            monthSettingLayout.setVisibility(View.GONE);
            showIndex=0;
            if(categoryListView!=null)
                categoryListView.setEnabled(true);
            salesSelectorIcon.setImageDrawable(sortDescDrawable);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        prefs.getBoolean("isPad", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        activity = this;
        app = (MyApplication) getApplication();
        expenseManager = app.getDatabaseAccess();
        // Every preference this screen reads or writes goes through this private tinyinvoice file.
        prefs = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Phones are locked to portrait; the isPad flag leaves tablets free to rotate.
        if (!prefs.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_expense_by_category);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(activity, R.color.skincolor));
        // showProgress starts true so the first load, started by onResume, shows the loading
        // dialog.
        showProgress=true;
        listener=this;
        sortType=0;
        Custom_curency_symbol = prefs.getString("setting_currency", "$");
        initView();

    }

    private void initView() {
        // Tablets use the _pad versions of the sort icons.
        if (prefs.getBoolean("isPad", false)) {
            sortDescDrawable = ContextCompat.getDrawable(activity, R.drawable.reports_sort_descending_selecter_pad);
            sortAscDrawable = ContextCompat.getDrawable(activity, R.drawable.reports_sort_ascending_selecter_pad);
        } else {
            sortDescDrawable = ContextCompat.getDrawable(activity, R.drawable.reports_sort_descending_selecter);
            sortAscDrawable = ContextCompat.getDrawable(activity, R.drawable.reports_sort_ascending_selecter);
        }
        previewButton = (ImageView) findViewById(R.id.expense_by_category_preview_function);
        previewButton.setOnClickListener(this);

        // setCompoundDrawables draws a drawable only within the bounds it already has, so the sort
        // icons get their minimum size here before any header uses them.
        sortAscDrawable.setBounds(0, 0, sortAscDrawable.getMinimumWidth(),
                sortAscDrawable.getMinimumHeight());
        sortDescDrawable.setBounds(0, 0, sortDescDrawable.getMinimumWidth(),
                sortDescDrawable.getMinimumHeight());


        backButton = (ImageView) findViewById(R.id.expense_by_category_back);

        titleView = (TextView) findViewById(R.id.expense_by_category_title);
        titleView.setTypeface(app.getTypeface());
        salesSelectLayout = (LinearLayout) findViewById(R.id.sales_select);
        salesYearView = (TextView) findViewById(R.id.sales_year);
        salesSelectorIcon = (ImageView) findViewById(R.id.sales_selecter);
        // The range bar arrow reuses the descending sort icon while the panel is closed and the
        // ascending one while it is open.
        salesSelectorIcon.setImageDrawable(sortDescDrawable);
        reportMonthTitle = (LinearLayout) findViewById(R.id.reportsmonth_title);

        backButton.setOnClickListener(this);
        salesSelectLayout.setOnClickListener(this);

        monthSettingLayout = (RelativeLayout) findViewById(R.id.setting_mouth2);
        monthSettingBg = (ImageView) findViewById(R.id.setting_month2_bg);
        monthSettingBg.setOnClickListener(this);
        startDateLayout = (LinearLayout) findViewById(R.id.reports_startdatelayout);
        startDateView = (TextView) findViewById(R.id.reports_startdatetext);
        endDateLayout = (LinearLayout) findViewById(R.id.reports_enddatelayout);
        endDateView = (TextView) findViewById(R.id.reports_enddatetext);
        thisMonthView = (TextView) findViewById(R.id.reports_thismonth_textview);
        lastDayView = (TextView) findViewById(R.id.reports_lastday_textview);
        allTimeView = (TextView) findViewById(R.id.reports_alltime_textview);
        thisQuarterView = (TextView) findViewById(R.id.reports_thisquarter_textview);
        lastMonthView = (TextView) findViewById(R.id.reports_lastmonth_textview);
        lastYearView = (TextView) findViewById(R.id.reports_lastyear_textview);

        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);

        thisMonthView.setOnClickListener(this);
        lastDayView.setOnClickListener(this);
        allTimeView.setOnClickListener(this);
        thisQuarterView.setOnClickListener(this);
        lastMonthView.setOnClickListener(this);
        lastYearView.setOnClickListener(this);

        categoryListView = (ListView) findViewById(R.id.expense_categorydatalistview);
        categoryListView.setFocusable(false);

        categoryHeader = (TextView) findViewById(R.id.textview_name1);
        totalHeader = (TextView) findViewById(R.id.textview_name2);
        taxHeader = (TextView) findViewById(R.id.textview_name3);
        tipHeader = (TextView) findViewById(R.id.textview_name4);

        line1View = (TextView) findViewById(R.id.textview_line1);

        line2View = (TextView) findViewById(R.id.textview_line2);
        line3View = (TextView) findViewById(R.id.textview_line3);
        line4View = (TextView) findViewById(R.id.textview_line4);
        categoryHeader.setOnClickListener(this);
        totalHeader.setOnClickListener(this);
        taxHeader.setOnClickListener(this);
        tipHeader.setOnClickListener(this);

        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // A tap is dropped when AppUtils.isClickAllowed returns false or while the
                // activity is paused.
                if (!AppUtils.isClickAllowed()) {
                    return;
                }
                if(onpause)
                    return;
                // Clearing the flag lets the onResume that follows the expense screen start a
                // fresh load.
                loading=false;
                // The range and the tapped row's category go to preferences for ExpenseActivity to
                // read. position indexes destCategorys, so tapping the last row passes the total
                // row's category string "total".
                prefsEditor.putInt("Expenseindex", 1);
                prefsEditor.putString("expensesstarttime", startTime);
                prefsEditor.putString("expensesendtime", endTime);
                prefsEditor.putString("reportExpenseCategory", destCategorys.get(position).getCategory());
                prefsEditor.commit();
                Intent intent = new Intent(activity, ExpenseActivity.class);
                startActivity(intent);
            }
        });
        setHeadTitle();
    }

    private void setHeadTitle() {
        categoryHeader.setText(activity.getResources().getString(R.string.category_caps).toUpperCase());
        totalHeader.setText(activity.getResources().getString(R.string.total_amount_caps).toUpperCase());
        taxHeader.setText(activity.getResources().getString(R.string.tax_caps).toUpperCase());
        tipHeader.setText(activity.getResources().getString(R.string.tip).toUpperCase());
        // setTextSize with a bare number uses scaled pixels: 16 on tablets, 12 on phones.
        if (prefs.getBoolean("isPad", false)) {
            categoryHeader.setTextSize(16);
            totalHeader.setTextSize(16);
            taxHeader.setTextSize(16);
            tipHeader.setTextSize(16);

        } else {
            categoryHeader.setTextSize(12);
            totalHeader.setTextSize(12);
            taxHeader.setTextSize(12);
            tipHeader.setTextSize(12);
        }
    }

    /**
     * Toggles the category sort between descending and ascending.
     */
    private void categoryType() {
        // typeName 0 means this click sorts with comparatorCategoryDesc and shows the ascending
        // icon; 1 means comparatorCategoryAsc with the descending icon. The other columns' states
        // are not reset here, so they resume where they left off.
        sortType = 0;
        if (typeName == 0) {
            typeName = 1;
            setCompoundDrawable(categoryHeader, sortAscDrawable);
            // The sort changes sortTotals in place; setSortedRows then keeps the existing total
            // row at the end.
            setSortedRows(sortCategoryDesc(sortTotals), false);
        } else {
            typeName = 0;
            setCompoundDrawable(categoryHeader, sortDescDrawable);
            setSortedRows(sortCategoryAsc(sortTotals), false);
        }
    }

    /**
     * Cycles the total amount sort: descending, ascending, then back to the category order.
     */
    private void totalAmountType() {
        // typeTotal moves 0 to 1 to 2; the third click calls originalDate, which sets it back to 0
        // and re-sorts by category ascending.
        sortType = 1;
        if (typeTotal == 0) {
            typeTotal = 1;
            setCompoundDrawable(totalHeader, sortAscDrawable);
            setSortedRows(sortTotalDesc(sortTotals), false);
        } else if (typeTotal == 1) {
            typeTotal = 2;
            setCompoundDrawable(totalHeader, sortDescDrawable);
            setSortedRows(sortTotalAsc(sortTotals), false);
        } else {
            originalDate();
        }
    }

    /**
     * Cycles the tax sort: descending, ascending, then back to the category order.
     */
    private void toalTaxType() {
        // Same three-step cycle as the total column, kept in typeTax.
        sortType = 2;
        if (typeTax == 0) {
            typeTax = 1;
            setCompoundDrawable(taxHeader, sortAscDrawable);
            setSortedRows(sortTaxDesc(sortTotals), false);
        } else if (typeTax == 1) {
            typeTax = 2;
            setCompoundDrawable(taxHeader, sortDescDrawable);
            setSortedRows(sortTaxAsc(sortTotals), false);
        } else {
            originalDate();
        }
    }

    /**
     * Cycles the tip sort: descending, ascending, then back to the category order.
     */
    private void toalTipType() {
        // Same three-step cycle as the total column, kept in typeTip.
        sortType = 3;
        if (typeTip == 0) {
            typeTip = 1;
            setCompoundDrawable(tipHeader, sortAscDrawable);
            setSortedRows(sortTipDesc(sortTotals), false);
        } else if (typeTip == 1) {
            typeTip = 2;
            setCompoundDrawable(tipHeader, sortDescDrawable);
            setSortedRows(sortTipAsc(sortTotals), false);
        } else {
            originalDate();
        }
    }

    private void originalDate() {
        // typeName is set to 1 so the categoryType call below flips it back to 0 through its
        // ascending branch; the other states go to 0 so each column's next click starts a fresh
        // cycle.
        sortType = 0;
        typeTotal = 0;
        typeName = 1;
        typeTax = 0;
        typeTip = 0;
        categoryType();
    }

    /**
     * Shows the sorted rows; unless replaceAll is set, the last (total) row is kept at the end.
     */
    private void setSortedRows(ArrayList<ReportExpenseDao> list, boolean replaceAll) {
        // The false path needs destCategorys and reportShowRows to hold at least the total row
        // from an earlier load, since it reads their last entries before clearing them.
        int size = list.size();
        int i = 0;
        if (replaceAll) {
            this.destCategorys.clear();
            this.destCategorys.ensureCapacity(size);
            this.destCategorys.addAll(list);
            this.reportShowRows.clear();
            this.reportShowRows.ensureCapacity(size);
            for (; i < list.size(); i++) {
                this.reportShowRows.add(toReportShowDao(list.get(i)));
            }
        } else {
            // The total row and its formatted row are saved before the clear and appended after
            // the sorted rows, so they stay out of the sort.
            ReportExpenseDao totalRow = this.destCategorys.get(this.destCategorys.size() - 1);
            ReportShowDao totalShowRow = this.reportShowRows.get(this.reportShowRows.size() - 1);
            this.reportShowRows.clear();
            // One extra slot for the total row.
            size++;
            this.reportShowRows.ensureCapacity(size);
            this.destCategorys.clear();
            this.destCategorys.ensureCapacity(size);
            this.destCategorys.addAll(list);
            this.destCategorys.add(totalRow);
            for (; i < list.size(); i++) {
                this.reportShowRows.add(toReportShowDao(list.get(i)));
            }
            this.reportShowRows.add(totalShowRow);
        }
        setAdapter();
    }

    private void setClearImg() {
        if (categoryHeader != null) {
            categoryHeader.setCompoundDrawables(null, null, null, null);
        }
        if (totalHeader != null) {
            totalHeader.setCompoundDrawables(null, null, null, null);
        }
        if (taxHeader != null) {
            taxHeader.setCompoundDrawables(null, null, null, null);
        }
        if (tipHeader != null) {
            tipHeader.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Clears the header sort icons, then puts the given icon on the given header.
     */
    private void setCompoundDrawable(TextView name, Drawable image) {
        if (name != null) {
            // Clearing all four headers first leaves at most one of them with an icon.
            setClearImg();
            name.setCompoundDrawables(null, null, image, null);
        }
    }

    /**
     * Opens or closes the date range panel; closing it reloads the report when the range changed.
     */
    private void dateChange() {
        // Opening resets rangeUnchanged, fills in the current dates and highlighted option, and
        // disables the list so it takes no taps while the panel is shown.
        if (showIndex == 0) {
            rangeUnchanged = true;
            setreportsmonthUI(alltimeIndex);
            if (categoryListView != null) {
                categoryListView.setEnabled(false);
            }
            monthSettingLayout.setVisibility(View.VISIBLE);
            showIndex = 1;
            salesSelectorIcon.setImageDrawable(sortAscDrawable);
        } else if (showIndex == 1) {
            monthSettingLayout.setVisibility(View.GONE);
            if (categoryListView != null) {
                categoryListView.setEnabled(true);
            }
            salesSelectorIcon.setImageDrawable(sortDescDrawable);
            showIndex = 0;
            // Closing reloads only when a range option or a picked date set rangeUnchanged to
            // false; showProgress makes that load show the loading dialog.
            if (!rangeUnchanged) {
                showProgress = true;
                loadReports();
            }
        }
    }

    /**
     * Shows the current start and end dates and highlights the selected range option.
     */
    private void setreportsmonthUI(int index) {
        // The panel shows the dates of the current report, as computeDateRange or the date picker
        // last set them.
        startDateView.setText(AppUtils.formatDate(AppUtils.parseDate(startTime), prefs.getInt("Date_formatIndex", 5)));
        endDateView.setText(AppUtils.formatDate(AppUtils.parseDate(endTime), prefs.getInt("Date_formatIndex", 5)));
        // Every option is reset to the plain look first, then only the one matching index is
        // highlighted; index 1, the custom range, highlights none.
        allTimeView.setTextColor(getResources().getColor(R.color.contents_text));
        thisMonthView.setTextColor(getResources().getColor(R.color.contents_text));
        lastDayView.setTextColor(getResources().getColor(R.color.contents_text));
        lastMonthView.setTextColor(getResources().getColor(R.color.contents_text));
        thisQuarterView.setTextColor(getResources().getColor(R.color.contents_text));
        lastYearView.setTextColor(getResources().getColor(R.color.contents_text));
        if (prefs.getBoolean("isPad", false)) {
            allTimeView.setBackgroundResource(R.drawable.report_date_backgroud_pad);
            thisMonthView.setBackgroundResource(R.drawable.report_date_backgroud_pad);
            lastDayView.setBackgroundResource(R.drawable.report_date_backgroud_pad);
            lastMonthView.setBackgroundResource(R.drawable.report_date_backgroud_pad);
            thisQuarterView.setBackgroundResource(R.drawable.report_date_backgroud_pad);
            lastYearView.setBackgroundResource(R.drawable.report_date_backgroud_pad);
            if (index == 0) {
                allTimeView.setTextColor(getResources().getColor(R.color.white));
                allTimeView.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
            } else if (index == 2) {
                thisMonthView.setTextColor(getResources().getColor(R.color.white));
                thisMonthView.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
            } else if (index == 3) {
                lastDayView.setTextColor(getResources().getColor(R.color.white));
                lastDayView.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
            } else if (index == 4) {
                lastMonthView.setTextColor(getResources().getColor(R.color.white));
                lastMonthView.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
            } else if (index == 5) {
                thisQuarterView.setTextColor(getResources().getColor(R.color.white));
                thisQuarterView.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
            } else if (index == 6) {
                lastYearView.setTextColor(getResources().getColor(R.color.white));
                lastYearView.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
            }
        } else {
            allTimeView.setBackgroundResource(R.drawable.report_date_background);
            thisMonthView.setBackgroundResource(R.drawable.report_date_background);
            lastDayView.setBackgroundResource(R.drawable.report_date_background);
            lastMonthView.setBackgroundResource(R.drawable.report_date_background);
            thisQuarterView.setBackgroundResource(R.drawable.report_date_background);
            lastYearView.setBackgroundResource(R.drawable.report_date_background);
            if (index == 0) {
                allTimeView.setTextColor(getResources().getColor(R.color.white));
                allTimeView.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
            } else if (index == 2) {
                thisMonthView.setTextColor(getResources().getColor(R.color.white));
                thisMonthView.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
            } else if (index == 3) {
                lastDayView.setTextColor(getResources().getColor(R.color.white));
                lastDayView.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
            } else if (index == 4) {
                lastMonthView.setTextColor(getResources().getColor(R.color.white));
                lastMonthView.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
            } else if (index == 5) {
                thisQuarterView.setTextColor(getResources().getColor(R.color.white));
                thisQuarterView.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
            } else if (index == 6) {
                lastYearView.setTextColor(getResources().getColor(R.color.white));
                lastYearView.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
            }
        }
    }

    @SuppressLint("InflateParams")
    private void showDatePicker(final int type) {
        // The range switches to custom before the dialog even shows, so computeDateRange will keep
        // the picked dates; both flags stay set if the dialog is dismissed without OK.
        alltimeIndex=1;
        rangeUnchanged=false;
        String Datastring="";
        // type 1 edits the start date; any other value edits the end date.
        if(type==1){
            Datastring=startTime;
        }
        else
            Datastring=endTime;

        AlertDialog.Builder builder =new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(
                R.layout.dialog_termslayout, null);

        final DatePicker datePiker=(DatePicker) dialogView.findViewById(R.id.terms_datepiker1);
        // Only the spinner view is shown, and blocking focus on its children keeps the keyboard
        // from opening on the spinner text fields.
        datePiker.setCalendarViewShown(false);

        datePiker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        Calendar calendar = Calendar.getInstance();
        // The picker starts at the stored date of the end being edited.
        calendar.setTimeInMillis(AppUtils.parseDateToMillis(Datastring));
        datePiker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                null);
        builder.setView(dialogView);
        builder.setPositiveButton(activity.getResources().getString(R.string.textview_button_ok), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface arg0,int arg1) {
                Calendar calendar = Calendar.getInstance();
                // Calendar.getInstance keeps the current time of day; only year, month and day
                // come from the picker.
                calendar.set(datePiker.getYear(), datePiker.getMonth(), datePiker.getDayOfMonth());
                if(type==1)
                {
                    startTime=AppUtils.dateToString(calendar.getTime());
                    startDateView.setText(AppUtils.formatDate(calendar.getTime(), prefs.getInt("Date_formatIndex", 5)));
                    Date StartdueDate=calendar.getTime();
                    // If the new start is after the shown end, the end moves to the same day, so
                    // the range cannot end before it starts; the end is read back from its label
                    // with the user's date format.
                    if (StartdueDate.getTime()>AppUtils.parseFormattedDate(endDateView.getText().toString(), prefs.getInt("Date_formatIndex", 5)).getTime()) {
                        endTime=AppUtils.dateToString(calendar.getTime());
                        endDateView.setText(AppUtils.formatDate(calendar.getTime(), prefs.getInt("Date_formatIndex", 5)));
                    }
                }else if(type==2)
                {
                    endTime=AppUtils.dateToString(calendar.getTime());
                    endDateView.setText(AppUtils.formatDate(calendar.getTime(), prefs.getInt("Date_formatIndex", 5)));
                    Date enddueDate=calendar.getTime();
                    // Mirror of the start case: with a range from day 10 to day 20 of a month,
                    // picking day 5 as the end moves the start to day 5 as well.
                    if (enddueDate.getTime()<AppUtils.parseFormattedDate(startDateView.getText().toString(), prefs.getInt("Date_formatIndex", 5)).getTime()) {
                        startTime= AppUtils.dateToString(calendar.getTime());
                        startDateView.setText(AppUtils.formatDate(calendar.getTime(), prefs.getInt("Date_formatIndex", 5)));
                    }
                }

                // The panel is still open here, so dateChange closes it and, with rangeUnchanged
                // false, reloads the report.
                arg0.cancel();
                dateChange();
            }
        });

        AlertDialog dialog=builder.create();
        dialog.show();
    }

    private void showExportDialog() {
        // A LinkedHashMap keeps insertion order. The menu positions 0 to 5 handled in onItemSelected
        // follow the order of these puts.
        Map<String, Integer> map = new LinkedHashMap<String, Integer>();
        map.clear();
        map.put(activity.getResources().getString(R.string.preview), R.drawable.reportmenu_function_preview);
        map.put(activity.getResources().getString(R.string.email), R.drawable.reportmenu_function_email);
        map.put(activity.getResources().getString(R.string.openin), R.drawable.reportmenu_function_openin);
        map.put(activity.getResources().getString(R.string.share), R.drawable.reportmenu_function_share);
        map.put(activity.getResources().getString(R.string.print), R.drawable.reportmenu_function_print);
        map.put(activity.getResources().getString(R.string.export), R.drawable.reportmenu_function_export);
        ArrayList<InvoiceDetailDialog.GridItem> list = InvoiceDetailDialog.buildItems(map, 1, activity);
        InvoiceDetailDialog ExportDialog = new InvoiceDetailDialog(activity,app,R.style.Dialog, 1, list);
        ExportDialog
                .setListener(new InvoiceDetailDialog.ItemClickListener() {
                    @Override
                    public void onItemSelected(int i) {
                        // Preview and print build the PDF at once; email, open in and share first
                        // pass checkPaywall, and position 5 writes a CSV instead. exportType is
                        // stored before the check, so pdfTask knows which message to send.
                        if (i == 0) {
                            exportType=0;
                            CreateReportsPDF();
                        } else if (i == 1) {
                            exportType=1;
                            // Email has its own key pair for the access check; open in and share
                            // use the same pair.
                            if(checkPaywall(expenseCount,true,"PAY61_T","_1ST_EMAIL", 1, listener)){
                                CreateReportsPDF();
                            }
                        } else if (i == 2) {
                            exportType=2;
                            if(checkPaywall(expenseCount,true,"PAY61_V","_1ST_PREVIEW_OPENIN", 1, listener)){
                                CreateReportsPDF();
                            }
                        } else if (i == 3) {
                            exportType=3;
                            if(checkPaywall(expenseCount,true,"PAY61_V","_1ST_PREVIEW_OPENIN", 1, listener)){
                                CreateReportsPDF();
                            }
                        } else if (i == 4) {
                            exportType=4;
                            CreateReportsPDF();

                        }else if (i == 5) {
                            CreateReportsCSV();

                        }

                    }

                    @Override
                    public void onAddItemClicked(int i) {
                    }
                });
        // The dialog is not shown once the activity is finishing.
        if (!activity.isFinishing()) {
            ExportDialog.show();
        }

    }

    @SuppressLint("DefaultLocale")
    protected void shareByEmail() {
        // This intent only asks which apps accept multiple PDFs; a separate intent is built for
        // each match below.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, "TinyInvoice");
        intent.setType("application/pdf");

        List<ResolveInfo> resInfo = activity.getPackageManager()
                .queryIntentActivities(intent, 0);
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                Intent targeted = new Intent(Intent.ACTION_SEND_MULTIPLE);
                targeted.setType("application/pdf");
                // The subject is the first PDF's file name, or a fixed prefix when no file was
                // found.
                if (pdfFiles.size() == 0) {
                    targeted.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice_");
                } else {
                    targeted.putExtra(Intent.EXTRA_SUBJECT, pdfFiles.get(0).getName());
                    targeted.putExtra(Intent.EXTRA_TEXT, "");
                }
                String pack = info.activityInfo.packageName;
                String pack1 = info.activityInfo.name;
                // Only apps whose package or activity name contains one of these mail-related
                // substrings are offered; each gets an intent bound to its package with the PDF
                // URIs attached.
                if (pack.toLowerCase().contains("mail")
                        || pack1.toLowerCase().contains("mail")
                        || pack.toLowerCase().contains("inbox")
                        || pack.toLowerCase().contains("com.fsck.k9")
                        || pack.toLowerCase().contains("outlook")) {
                    targeted.putExtra(Intent.EXTRA_STREAM, pdfUris);
                    targeted.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targeted);
                }
            }
            // The first match becomes the chooser's main target and the rest go in as initial
            // intents; with no match, a toast says no mail app was found. If no app accepts the
            // intent at all, nothing happens.
            if (targetedShareIntents.size() > 0) {
                Intent chooserIntent = Intent
                        .createChooser(targetedShareIntents.remove(0), "Export");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents
                                .toArray(new Parcelable[]{}));
                startActivityForResult(chooserIntent, 3);
            } else {
                Toast.makeText(
                        activity,
                        getResources().getString(
                                R.string.cannofindmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void shareFiles() {
        // Hands both the URIs and the files to AppUtils.shareFiles with request code 444.
        AppUtils.shareFiles(activity, app, pdfUris, pdfFiles, 444);

    }

    public void hideProgressDialog() {
        // Does nothing once the activity is finishing.
        if (activity != null && !activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        onpause=true;
    }

    @Override
    public void onResume() {
        super.onResume();
        onpause=false;
        // Every resume reloads, so edits made in screens opened from here show on return; the
        // first resume performs the first load.
        loadReports();
    }

    public void loadReports() {
        // Only one load runs at a time: a call made while loading is set returns here without
        // doing anything.
        if (!loading) {
            loading = true;
        } else {
            return;
        }
        // The dialog appears only for loads that asked for it through showProgress, which is
        // cleared here so later resumes load without it.
        if (showProgress) {
            showProgress = false;
            showProgressDialog("", activity.getResources().getString(R.string.textview_loading));
        }
        new Thread(loadTask).start();

    }

    public void showProgressDialog(String title, String message) {
        // When the dialog exists but is hidden, it is shown again with its earlier title and
        // message, since the text is updated only while it is showing.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, title,
                    message, true, false);

        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    private boolean checkPaywall(int count, boolean firstUseFlag, String key,
                                String keyOther, int questType, AccessCallback listener) {
        // The result is AppUtils.checkAccess for the given key pair and expense count; true lets
        // the export go ahead.
        return  AppUtils.checkAccess(app, activity, firstUseFlag, key, keyOther, count);
    }

    /**
     * Each comparator pair calls one helper with the two rows in opposite order. The Desc category
     * comparator passes (o2, o1), and compareCategoryNames ends in a plain compareTo, so names
     * without a special key come out from last to first.
     */
    private Comparator<ReportExpenseDao> comparatorCategoryDesc = new Comparator<ReportExpenseDao>() {
        @Override
        public int compare(ReportExpenseDao o1, ReportExpenseDao o2) {
            return compareCategoryNames(o2.getCategory(), o1.getCategory());
        }
    };
    private Comparator<ReportExpenseDao> comparatorCategoryAsc = new Comparator<ReportExpenseDao>() {
        @Override
        public int compare(ReportExpenseDao o1, ReportExpenseDao o2) {
            return compareCategoryNames(o1.getCategory(), o2.getCategory());
        }
    };
    /**
     * compareAmounts returns -1 when its first argument is larger. Comparing a row with total 5 to
     * one with total 9 calls compareAmounts(9, 5), gets -1 and puts the 5 row first, so this
     * comparator orders the smaller total first. Amounts are parsed from their strings on every
     * comparison.
     */
    private Comparator<ReportExpenseDao> comparatorTotalDesc = new Comparator<ReportExpenseDao>() {
        @Override
        public int compare(ReportExpenseDao o1, ReportExpenseDao o2) {
            return compareAmounts(Double.valueOf(o2.getTotalamount()), Double.valueOf(o1.getTotalamount()));
        }
    };
    /**
     * Comparing the 9 row with the 5 row calls compareAmounts(9, 5) and gets -1, so the larger
     * total comes first.
     */
    private Comparator<ReportExpenseDao> comparatorTotalAsc = new Comparator<ReportExpenseDao>() {
        @Override
        public int compare(ReportExpenseDao o1, ReportExpenseDao o2) {
            return compareAmounts(Double.valueOf(o1.getTotalamount()), Double.valueOf(o2.getTotalamount()));
        }
    };
    /**
     * Same pattern as the total comparators, applied to the tax amounts.
     */
    private Comparator<ReportExpenseDao> comparatorTaxDesc = new Comparator<ReportExpenseDao>() {
        @Override
        public int compare(ReportExpenseDao o1, ReportExpenseDao o2) {
            return compareAmounts(Double.valueOf(o2.getTaxamount()), Double.valueOf(o1.getTaxamount()));
        }
    };
    private Comparator<ReportExpenseDao> comparatorTaxAsc = new Comparator<ReportExpenseDao>() {
        @Override
        public int compare(ReportExpenseDao o1, ReportExpenseDao o2) {
            return compareAmounts(Double.valueOf(o1.getTaxamount()), Double.valueOf(o2.getTaxamount()));
        }
    };
    /**
     * Same pattern as the total comparators, applied to the tip amounts.
     */
    private Comparator<ReportExpenseDao> comparatorTipDesc = new Comparator<ReportExpenseDao>() {
        @Override
        public int compare(ReportExpenseDao o1, ReportExpenseDao o2) {
            return compareAmounts(Double.valueOf(o2.getTipamount()), Double.valueOf(o1.getTipamount()));
        }
    };
    private Comparator<ReportExpenseDao> comparatorTipAsc = new Comparator<ReportExpenseDao>() {
        @Override
        public int compare(ReportExpenseDao o1, ReportExpenseDao o2) {
            return compareAmounts(Double.valueOf(o1.getTipamount()), Double.valueOf(o2.getTipamount()));
        }
    };

    /**
     * Each sort helper sorts the given list in place with the stable Collections.sort and returns
     * that same list; callers pass sortTotals, so its order changes.
     */
    private ArrayList<ReportExpenseDao> sortCategoryDesc(ArrayList<ReportExpenseDao> data) {
        Collections.sort(data, comparatorCategoryDesc);
        return data;
    }

    private ArrayList<ReportExpenseDao> sortCategoryAsc(ArrayList<ReportExpenseDao> data) {
        Collections.sort(data, comparatorCategoryAsc);
        return data;
    }

    private ArrayList<ReportExpenseDao> sortTotalDesc(ArrayList<ReportExpenseDao> data) {
        Collections.sort(data, comparatorTotalDesc);
        return data;
    }

    private ArrayList<ReportExpenseDao> sortTotalAsc(ArrayList<ReportExpenseDao> data) {
        Collections.sort(data, comparatorTotalAsc);
        return data;
    }

    private ArrayList<ReportExpenseDao> sortTaxDesc(ArrayList<ReportExpenseDao> data) {
        Collections.sort(data, comparatorTaxDesc);
        return data;
    }

    private ArrayList<ReportExpenseDao> sortTaxAsc(ArrayList<ReportExpenseDao> data) {
        Collections.sort(data, comparatorTaxAsc);
        return data;
    }

    private ArrayList<ReportExpenseDao> sortTipDesc(ArrayList<ReportExpenseDao> data) {
        Collections.sort(data, comparatorTipDesc);
        return data;
    }

    private ArrayList<ReportExpenseDao> sortTipAsc(ArrayList<ReportExpenseDao> data) {
        Collections.sort(data, comparatorTipAsc);
        return data;
    }

    private void computeDateRange(ArrayList<ExpensesDao> expenses) {
        // The sort works on a copy so the expenses list keeps its order for calculateReports.
        // Create dates are parsed on every comparison and ordered newest first.
        ArrayList<ExpensesDao> sortedExpenses = new ArrayList<ExpensesDao>(expenses.size());
        sortedExpenses.addAll(expenses);
        Collections.sort(sortedExpenses, new Comparator<ExpensesDao>() {
            @SuppressLint("UseValueOf")
            @Override
            public int compare(ExpensesDao o1, ExpensesDao o2) {
                long value1 = AppUtils.parseDate(o1.getCreateDate()).getTime();
                long value2 = AppUtils.parseDate(o2.getCreateDate()).getTime();
                return new Long(value2).compareTo(new Long(value1));
            }
        });

        Calendar calendar = Calendar.getInstance();
        Calendar calendar1 = Calendar.getInstance();
        switch (alltimeIndex) {
            case 0:
                // All time runs from the oldest to the newest expense; with no expenses both ends
                // are today.
                if (sortedExpenses.size() > 0) {
                    endTime = sortedExpenses.get(0).getCreateDate();
                    startTime = sortedExpenses.get(sortedExpenses.size() - 1).getCreateDate();

                } else {
                    endTime = AppUtils.dateToString(Calendar.getInstance().getTime());
                    startTime = AppUtils.dateToString(Calendar.getInstance().getTime());

                }
                break;
            case 2:
                // this month
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // The month's last day comes from rolling day 1 back by one: roll changes only the
                // day field and wraps within the month, so in a 30-day month day 1 becomes day 30.
                startTime = AppUtils.dateToString(calendar.getTime());
                calendar1.set(Calendar.DAY_OF_MONTH, 1);
                calendar1.roll(Calendar.DAY_OF_MONTH, -1);
                calendar1.set(Calendar.DAY_OF_MONTH, calendar1.get(Calendar.DAY_OF_MONTH));
                endTime = AppUtils.dateToString(calendar1.getTime());
                calendar.clear();
                calendar1.clear();
                break;
            case 3:
                // last 30 days
                endTime = AppUtils.dateToString(calendar.getTime());
                // The lenient Calendar carries a day below 1 into the previous month: on day 10,
                // after a 31-day month, day -20 becomes day 11 of that month.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 30);
                startTime = AppUtils.dateToString(calendar.getTime());
                calendar.clear();
                break;
            case 4:
                // last month
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
                // Setting the month one below the current one also works in January, since the
                // lenient Calendar turns month -1 into December of the previous year; calendar1
                // copies the resulting year and month before finding the last day with roll.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                startTime = AppUtils.dateToString(calendar.getTime());
                calendar1.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                calendar1.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                calendar1.set(Calendar.DAY_OF_MONTH, 1);
                calendar1.roll(Calendar.DAY_OF_MONTH, -1);
                calendar1.set(Calendar.DAY_OF_MONTH, calendar1.get(Calendar.DAY_OF_MONTH));
                endTime = AppUtils.dateToString(calendar1.getTime());
                calendar.clear();
                calendar1.clear();
                break;
            case 5:
                // this quarter
                int mongth = calendar.get(Calendar.MONTH) + 1;
                // Months are 1-based here. For month 5 the default branch gives start 4 and end 6;
                // for month 3, start 1 and end 3; for month 10, start 10 and end 12.
                int endMonth = mongth;
                int StartMonth = mongth;
                switch (mongth) {
                    case 3:
                    case 6:
                    case 9:
                    case 12:
                        StartMonth = mongth - 2;
                        break;
                    case 1:
                    case 4:
                    case 7:
                    case 10:
                        StartMonth = mongth;
                        endMonth = mongth + 2;
                        break;
                    default:
                        StartMonth = mongth - 1;
                        endMonth = mongth + 1;
                        break;
                }

                // Calendar months are 0-based, hence the -1 when setting them.
                calendar.set(Calendar.MONTH, StartMonth - 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                startTime = AppUtils.dateToString(calendar.getTime());
                calendar.set(Calendar.MONTH, endMonth - 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.roll(Calendar.DAY_OF_MONTH, -1);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
                endTime = AppUtils.dateToString(calendar.getTime());
                calendar.clear();
                break;
            case 6:
                // last year
                int year = calendar.get(Calendar.YEAR);
                // The range runs from January 1 to December 31 of the previous year; December's
                // last day again comes from rolling day 1 back, which wraps to 31.
                year = year - 1;
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, 0);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                startTime = AppUtils.dateToString(calendar.getTime());
                calendar1.set(Calendar.YEAR, year);
                calendar1.set(Calendar.MONTH, 11);
                calendar1.set(Calendar.DAY_OF_MONTH, 1);
                calendar1.roll(Calendar.DAY_OF_MONTH, -1);
                calendar1.set(Calendar.DAY_OF_MONTH, calendar1.get(Calendar.DAY_OF_MONTH));
                endTime = AppUtils.dateToString(calendar1.getTime());
                calendar.clear();
                calendar1.clear();
                break;
            // alltimeIndex 1, the custom range, keeps the dates picked in the dialog.
            default:
                break;
        }
    }

    private void calculateReports() {
        Calendar start = Calendar.getInstance();
        // Both range ends and each create date go through AppUtils.parseDateToMillis, so they are
        // compared on the same scale.
        start.setTimeInMillis(AppUtils.parseDateToMillis(startTime));
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(AppUtils.parseDateToMillis(endTime));
        Calendar current = Calendar.getInstance();

        // group the expenses inside the date range by category
        ArrayMap<String, ArrayList<ExpensesDao>> array = new ArrayMap<String, ArrayList<ExpensesDao>>();
        array.clear();
        categoryReports.clear();
        // The check below keeps an expense when start <= create date <= end, so both ends are
        // inclusive.
        for (int i = 0; i < expenses.size(); i++) {
            current.setTimeInMillis(AppUtils.parseDateToMillis(expenses.get(i).getCreateDate()));
            if ((start.getTimeInMillis() < current.getTimeInMillis() || start.getTimeInMillis() == current.getTimeInMillis())
                    && (end.getTimeInMillis() > current.getTimeInMillis() || end.getTimeInMillis() == current.getTimeInMillis())) {
                String category = expenses.get(i).getExpenseCategroy();
                // Expenses are grouped in an ArrayMap keyed by their category string; the first
                // expense of a category creates its list.
                if (array.containsKey(category)) {
                    int InsertPosition = array.indexOfKey(category);
                    ArrayList<ExpensesDao> categ = array.valueAt(InsertPosition);
                    categ.add(expenses.get(i));
                    array.setValueAt(InsertPosition, categ);
                } else {
                    ArrayList<ExpensesDao> categ = new ArrayList<ExpensesDao>();
                    categ.clear();
                    categ.add(expenses.get(i));
                    array.put(category, categ);
                }
            }
        }

        // Sums are kept as raw doubles and formatted only when stored, so the total row adds
        // unrounded category sums. For a category with expenses of 10 and 5.5, the row gets
        // formatAmount(15.5).
        double totalTotal = 0;
        double taxTotal = 0;
        double tipTotal = 0;
        for (Map.Entry<String, ArrayList<ExpensesDao>> entry : array.entrySet()) {
            // The scratch list is refilled for each map entry.
            categoryExpenses.clear();
            categoryExpenses.addAll(entry.getValue());
            ReportExpenseDao reportExpense = new ReportExpenseDao();
            // Concatenating with an empty string turns a null category key into the text null.
            reportExpense.setCategory("" + entry.getKey());
            double taxamount = 0;
            double totalamount = 0;
            double tipamount = 0;
            for (int i = 0; i < categoryExpenses.size(); i++) {
                // Tax and total are parsed with Double.valueOf, the tip with AppUtils.parseAmount.
                taxamount = taxamount + Double.valueOf(categoryExpenses.get(i).getExpenseTax());

                totalamount = totalamount + Double.valueOf(categoryExpenses.get(i).getExpenseTotalAmount());

                tipamount = tipamount + AppUtils.parseAmount(categoryExpenses.get(i).getExpenseTip());

            }
            reportExpense.setTaxamount(AppUtils.formatAmount(taxamount));
            reportExpense.setTotalamount(AppUtils.formatAmount(totalamount));
            reportExpense.setTipamount(AppUtils.formatAmount(tipamount));
            totalTotal = totalTotal + totalamount;
            taxTotal = taxTotal + taxamount;
            tipTotal = tipTotal + tipamount;
            categoryReports.add(reportExpense);
        }

        // newTotals is copied before the total row is added to categoryReports, and it replaces
        // sortTotals on the UI thread. The header sorts work only on sortTotals, so the total row
        // stays out of every sort.
        final ArrayList<ReportExpenseDao> newTotals = new ArrayList<ReportExpenseDao>(categoryReports);

        // the total row
        final ReportExpenseDao reportExpense = new ReportExpenseDao();
        // The total row carries the literal category string "total", which a list tap passes on
        // like any other category.
        reportExpense.setCategory("total");
        reportExpense.setTaxamount(AppUtils.formatAmount(taxTotal));
        reportExpense.setTotalamount(AppUtils.formatAmount(totalTotal));
        reportExpense.setTipamount(AppUtils.formatAmount(tipTotal));
        categoryReports.add(reportExpense);

        // sortTotals, destCategorys and reportShowRows are filled on the UI thread, just before
        // message 1 reaches the handler.
        this.messageHandler3.post(new Runnable() {
            @Override
            public void run() {
                sortTotals.clear();
                sortTotals.addAll(newTotals);
                sortClickDateToChange(sortType, sortTotals, reportExpense);
            }
        });
        // Message 1 is queued after the Runnable above, and the handler's queue runs them in that
        // order, so the label and adapter update see the new rows.
        Message message = new Message();
        message.what = 1;
        this.messageHandler3.sendMessage(message);
    }

    private void sortClickDateToChange(int sortID, ArrayList<ReportExpenseDao> data, ReportExpenseDao reportExpense) {

        // Re-applies the last column sort to freshly loaded rows with the state the header clicks
        // keep; sortType 0 or any other value falls back to category order.
        if (sortID == 1) {
            setTotalCategorySort(data, reportExpense);
        } else if (sortID == 2) {
            setTaxIndex(data, reportExpense);
        } else if (sortID == 3) {
            setTipSort(data, reportExpense);
        } else {
            setCategoryIndex(data, reportExpense);
        }

    }

    private void setCategoryIndex(ArrayList<ReportExpenseDao> data, ReportExpenseDao reportExpense) {
        // typeName 1 keeps the rows in the grouping map's iteration order; otherwise they are
        // sorted by category ascending.
        if (typeName == 1) {
            setReportRows(data, reportExpense);
        } else {
            setReportRows(sortCategoryAsc(data), reportExpense);
        }
    }

    private void setReportRows(ArrayList<ReportExpenseDao> sortreports, ReportExpenseDao reportExpense) {
        // Rebuilds both display lists from the sorted rows and appends the total row to each, with
        // one extra slot reserved for it.
        this.reportShowRows.clear();
        this.reportShowRows.ensureCapacity(sortreports.size()+1);
        this.destCategorys.clear();
        this.destCategorys.ensureCapacity(sortreports.size()+1);
        this.destCategorys.addAll(sortreports);
        for(int i=0;i<sortreports.size();i++){
            this.reportShowRows.add(toReportShowDao(sortreports.get(i)));
        }
        this.destCategorys.add(reportExpense);
        this.reportShowRows.add(toReportShowDao(reportExpense));

    }
    private ReportShowDao toReportShowDao(ReportExpenseDao reportExpenseDao){
        ReportShowDao reportShowDao = new ReportShowDao();
        // Four display strings: the category name from AppUtils.getCategoryName with a trailing >,
        // then total, tax and tip, each parsed back from its stored string, formatted and given
        // the currency symbol.
        String string1 = AppUtils.getCategoryName(activity, reportExpenseDao.getCategory())+">";
        String string2 = AppUtils.addCurrencySymbol(Custom_curency_symbol, AppUtils.formatNumber(Double.valueOf(reportExpenseDao.getTotalamount())));
        String string3 = AppUtils.addCurrencySymbol(Custom_curency_symbol, AppUtils.formatNumber(Double.valueOf(reportExpenseDao.getTaxamount())));
        String string4 = AppUtils.addCurrencySymbol(Custom_curency_symbol, AppUtils.formatNumber(Double.valueOf(reportExpenseDao.getTipamount())));
        reportShowDao.setString1(string1);
        reportShowDao.setString2(string2);
        reportShowDao.setString3(string3);
        reportShowDao.setString4(string4);
        return reportShowDao;
    }

    private void setTipSort(ArrayList<ReportExpenseDao> data, ReportExpenseDao reportExpense) {
        // typeTip 1 means the last click sorted with comparatorTipDesc; 0 or 2 fall to the
        // ascending comparator.
        if (typeTip == 1) {
            setReportRows(sortTipDesc(data), reportExpense);
        } else {
            setReportRows(sortTipAsc(data), reportExpense);
        }
    }

    private void setTaxIndex(ArrayList<ReportExpenseDao> data, ReportExpenseDao reportExpense) {
        // typeTax 1 picks comparatorTaxDesc; 0 or 2 fall to the ascending comparator.
        if (typeTax == 1) {
            setReportRows(sortTaxDesc(data), reportExpense);
        } else {
            setReportRows(sortTaxAsc(data), reportExpense);
        }
    }

    private void setTotalCategorySort(ArrayList<ReportExpenseDao> data, ReportExpenseDao reportExpense) {
        // typeTotal 1 picks comparatorTotalDesc; 0 or 2 fall to the ascending comparator.
        if (typeTotal == 1) {
            setReportRows(sortTotalDesc(data), reportExpense);

        } else {
            setReportRows(sortTotalAsc(data), reportExpense);

        }
    }

    /**
     * Orders two category names by the keys h_2.b returns for them. A key of "@" on the first
     * name, or "#" on the second, puts the first name after the second. "#" on the first, or "@"
     * on the second, puts it before. Two equal keys compare as 0. Those checks run ahead of the
     * plain string compare, so they win over it.
     */
    private int compareCategoryNames(String rhs, String lhs) {
        String r = h_2.b(rhs);
        String l = h_2.b(lhs);
        if (r.equals(l)) {
            return 0;
        }
        if (r.equals("@") || l.equals("#")) {
            return 1;
        }
        if (r.equals("#") || l.equals("@")) {
            return -1;
        }
        return r.compareTo(l);
    }

    private int compareAmounts(double rhs, double lhs) {
        // Returns -1 when the first amount is larger, 0 when they are equal, 1 otherwise; (9, 5)
        // gives -1 and (5, 9) gives 1. Passing the pair reversed, as the Desc comparators do,
        // flips the order.
        final double difference = rhs - lhs;
        if (difference > 0) {
            return -1;
        } else {
            return (rhs == lhs) ? 0 : 1;
        }
    }

    @Override
    public void finish() {
        // The enter transition is applied right after super.finish so it covers this screen
        // closing.
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    private void setAdapter(){
        // The adapter keeps this same list; it is refilled in place from reportShowRows on every
        // call and handed over again through setReports.
        this.reportShows.clear();
        this.reportShows.ensureCapacity(this.reportShowRows.size());
        this.reportShows.addAll(this.reportShowRows);
        // The first call creates and attaches the adapter and marks the category header with the
        // descending icon.
        if (reportAdapter == null) {
            categoryHeader.setCompoundDrawables(null, null, sortDescDrawable, null);
            reportAdapter = new ExpenseCategoryAdapter2(activity,prefs);
            categoryListView.setAdapter(reportAdapter);
            reportAdapter.setReports(this.reportShows);
        } else {
            reportAdapter.setReports(this.reportShows);
        }
    }


}
