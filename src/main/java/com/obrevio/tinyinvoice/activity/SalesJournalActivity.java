/*
 * Shows a sales journal report for a chosen date range, with one row per in-range invoice giving
 * date, number, client, subtotal, tax, total, paid and owed, followed by a totals row. loadReport
 * starts loadRunnable on a worker thread, which reads the invoices, fixes startTime and endTime
 * through computeDateRange and builds the rows in buildReport. The sort and the adapter refresh
 * then run on the main thread through uiHandler, which also receives the numbered result codes of
 * the PDF and CSV worker threads. allRows, displayedRows, displayItems and adapterItems are kept
 * in step, with the totals row last in the displayed lists, so an adapter position is also an
 * index into displayedRows. Header taps cycle a per-column sort state, and closing the date range
 * panel reloads the report only when a range was picked.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.print.PrintManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.PdfPrintAdapter;
import com.obrevio.tinyinvoice.adpter.SalesJournalLeftAdapter;
import com.obrevio.tinyinvoice.adpter.SalesJournalRightAdapter;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.ReportShowDao;
import com.obrevio.tinyinvoice.dao.ReportsSalesJournalDao;
import com.obrevio.tinyinvoice.dao.SalesJournalDao;
import com.obrevio.tinyinvoice.view.InvoiceDetailDialog;
import com.obrevio.tinyinvoice.view.SalesJournalPdf;
import com.obrevio.tinyinvoice.view.TouchHorizontalScrollView;
import com.obrevio.tinyinvoice.view.TouchRelativeLayout;

import export.CsvExporter;

import report.ReportCell;
import report.ReportDataRow;
import report.ReportGroup;

import app.db.DatabaseAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util.AccessCallback;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.InvoiceHelper;

import me.yokeyword.indexablerv.h_2;

import com.flurry.android.FlurryAgent;

public class SalesJournalActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The left and right lists receive the same adapterItems list from setAdapter, and
     * initHeaderTextViews mirrors their vertical scrolling so each row stays level across both.
     */
    private RecyclerView leftRecycler;
    private SalesJournalLeftAdapter leftAdapter;
    private RecyclerView rightRecycler;
    private SalesJournalRightAdapter rightAdapter;
    private LinearLayout monthTitleLayout;
    /**
     * Set to this activity in onCreate and used as the Context for dialogs, resources and intents
     * throughout.
     */
    private BaseActivity baseActivity;
    private MyApplication app;
    private DatabaseAccess databaseAccess;
    private RelativeLayout monthPickerLayout;
    private ImageView selectorIcon;
    /**
     * Created by the first showProgressDialog call and reused afterwards; the handler closes it
     * 500 ms after each message it handles.
     */
    ProgressDialog progressDialog;
    private PrintManager printManager;
    private ImageView monthPickerBg;
    public LinearLayout startDateLayout;
    public TextView startDateText;
    public LinearLayout endDateLayout;
    public TextView endDateText;
    public TextView thisMonthText;
    public TextView lastDayText;
    public TextView allTimeText;
    public TextView thisQuarterText;
    public TextView lastMonthText;
    public TextView lastYearText;
    private ImageView previewButton;
    private ImageView backButton;
    private LinearLayout selectLayout;
    private TextView titleText;
    private TextView yearText;
    private HashMap<String, LogsDao> logsMap = new HashMap<>();
    /**
     * Every invoice returned by getSalesJournalInvoices, refilled on each load before the date
     * filter runs.
     */
    private ArrayList<SalesJournalDao> salesJournalDaos = new ArrayList<>();
    /**
     * Invoices from salesJournalDaos whose creation time falls inside the whole-day range built in
     * buildReport.
     */
    private ArrayList<SalesJournalDao> filteredDaos = new ArrayList<>();
    /**
     * Computed rows for filteredDaos in load order, with the totals row appended last once the
     * loop ends.
     */
    private ArrayList<ReportsSalesJournalDao> invoiceRows = new ArrayList<>();
    private ArrayList<ReportsSalesJournalDao> pendingRows = new ArrayList<>();
    /**
     * Snapshot of the computed rows without the totals row; every header sort copies from it, and
     * applySort reorders it in place after a reload.
     */
    private ArrayList<ReportsSalesJournalDao> allRows = new ArrayList<>();
    private ArrayList<ReportsSalesJournalDao> cachedRows = new ArrayList<>();
    /**
     * Rows in their on-screen order with the totals row last; the PDF and CSV exports read it, and
     * row taps index into it with adapter positions.
     */
    private ArrayList<ReportsSalesJournalDao> displayedRows = new ArrayList<>();
    /**
     * Set by loadReport and cleared only before a range reload or when leaving for another screen,
     * so a resume reloads only after one of those.
     */
    private boolean isLoading =false;
    /**
     * Asks loadReport to show the loading dialog once; it is set in onCreate and before each range
     * reload.
     */
    private boolean showLoadingDialog=false;
    /**
     * Rebuilt by each pdfRunnable run; it holds at most the one file found at the stored preview
     * path, and pdfUris holds that file's URI at the same index.
     */
    private ArrayList<File> pdfFiles;
    private ArrayList<Uri> pdfUris;
    private int pdfAction = 0;// 0 preview,1 sharemail,2 openin,3 share,4 print
    private int monthPickerState = 0;// 0 close,1 open
    private int rangeType = 0;// 0 all time, 1 custom range, 2 this month, 3 last 30 days, 4 last month, 5 this quarter, 6 last year
    /**
     * Calendar year read in onCreate.
     */
    private int currentYear;
    /**
     * Epoch milliseconds bounding the report; computeDateRange sets them for preset ranges and
     * showDatePicker for a custom one, and buildReport widens them to whole days.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * The "tinyinvoice" preferences opened in onCreate, holding layout flags such as isPad, the
     * date format index and the values passed between screens.
     */
    private SharedPreferences settingsPrefs;
    private SharedPreferences.Editor settingsEditor;
    /**
     * Result of countUserInvoices, refreshed on each load and passed to the access checks in the
     * preview menu.
     */
    int userType = 0;
    /**
     * Four Drawables loaded from the same two resources: the Icon pair goes to the range selector
     * arrow and the Drawable pair onto the header cells; initView gives all four their bounds.
     */
    private Drawable sortDescIcon;
    private Drawable sortAscIcon;

    private Drawable sortDescDrawable;
    private Drawable sortAscDrawable;
    private TextView headerNumber;
    private TextView headerDate;
    private TextView headerInvoiceNo;
    private TextView headerClient;
    private TextView headerSubTotal;
    private TextView headerTax;
    private TextView headerTotal;
    private TextView headerPaid;
    private TextView headerOwed;
    private TextView lineText1;
    private TextView lineText2;
    private TextView lineText3;
    private TextView lineText4;
    private TextView lineText5;
    private TextView lineText6;
    private TextView lineText7;
    private TextView lineText8;
    private TextView lineText9;
    /**
     * Custom views whose intercept flag the scroll listeners switch on while a list is moving and
     * off when it is idle.
     */
    private TouchHorizontalScrollView horizontalScrollView;
    private TouchRelativeLayout headerTouchLayout;
    /**
     * Finds the header cells and both lists, registers header taps with onClick and links the
     * lists' scrolling; setHeadTitle at the end needs the header views found here.
     */
    private void initHeaderTextViews() {
        headerNumber = findViewById(R.id.textview_name1);
        headerDate = findViewById(R.id.textview_name2);
        headerInvoiceNo = findViewById(R.id.textview_name3);
        headerClient = findViewById(R.id.textview_name4);
        headerSubTotal = findViewById(R.id.textview_name5);
        headerTax = findViewById(R.id.textview_name6);
        headerTotal = findViewById(R.id.textview_name7);
        headerPaid = findViewById(R.id.textview_name8);
        headerOwed = findViewById(R.id.textview_name9);

        lineText1= findViewById(R.id.textview_line1);
        lineText2= findViewById(R.id.textview_line2);
        lineText3= findViewById(R.id.textview_line3);
        lineText4= findViewById(R.id.textview_line4);
        lineText5= findViewById(R.id.textview_line5);
        lineText6= findViewById(R.id.textview_line6);
        lineText7= findViewById(R.id.textview_line7);
        lineText8= findViewById(R.id.textview_line8);
        lineText9= findViewById(R.id.textview_line9);

        // The "#" header gets no listener, so the row-number column cannot be sorted.
        headerDate.setOnClickListener(this);
        headerInvoiceNo.setOnClickListener(this);
        headerClient.setOnClickListener(this);
        headerSubTotal.setOnClickListener(this);
        headerTax.setOnClickListener(this);
        headerTotal.setOnClickListener(this);
        headerPaid.setOnClickListener(this);
        headerOwed.setOnClickListener(this);
        // Each list gets its own vertical LinearLayoutManager; their scrolling is linked by the
        // listeners below rather than by a shared scroller.
        leftRecycler = findViewById(R.id.RecyclerView_left);
        leftRecycler.setLayoutManager(new LinearLayoutManager(this));

        rightRecycler = findViewById(R.id.salesjournallistview);
        rightRecycler.setLayoutManager(new LinearLayoutManager(this));

        leftRecycler.addItemDecoration(AppUtils.createDivider(this, RecyclerView.VERTICAL));
        rightRecycler.addItemDecoration(AppUtils.createDivider(this, RecyclerView.VERTICAL));
        horizontalScrollView = findViewById(R.id.horizontalScrollview);
        headerTouchLayout = findViewById(R.id.textview_name1_l);
        // Only scrolls that start on the left list reach the right list: scrollBy fires the other
        // list's onScrolled while that list stays idle, so its guard stops the movement bouncing
        // back.
        RecyclerView.OnScrollListener leftScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The flag is set while dragging or settling and cleared once the list is idle.
                horizontalScrollView.setIntercept(newState != RecyclerView.SCROLL_STATE_IDLE);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!(recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)) {
                    // dx and dy are copied unchanged, so both lists move by the same pixel amount.
                    rightRecycler.scrollBy(dx, dy);
                }
            }
        };
        leftRecycler.addOnScrollListener(leftScrollListener);
        // Mirror of the left listener: user scrolls of the right list are copied to the left one,
        // and the header layout's intercept flag follows the scroll state.
        RecyclerView.OnScrollListener rightscrLlistener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                AppLog.logDebug("newState:"+newState);
                headerTouchLayout.setIntercept(newState != RecyclerView.SCROLL_STATE_IDLE);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!(recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)) {
                    leftRecycler.scrollBy(dx, dy);
                }
            }
        };
        rightRecycler.addOnScrollListener(rightscrLlistener);
        // Must run after the header views above are found, since it writes their texts and sizes.
        setHeadTitle();
    }


    /**
     * Column ids stored in sortType and passed to setSort and applySort; SORT_NUMBER sorts by
     * invoice number, not by the row-number column.
     */
    private static final int SORT_DATE = 0;
    private static final int SORT_NUMBER = 1;
    private static final int SORT_CLIENT = 2;
    private static final int SORT_SUBTOTAL = 3;
    private static final int SORT_TAX = 4;
    private static final int SORT_TOTAL = 5;
    private static final int SORT_PAID = 6;
    private static final int SORT_OWED = 7;

    /**
     * The column that applySort reuses when a reload rebuilds the rows; a tap cycle that ends in
     * resetSort sets it back to SORT_DATE.
     */
    private int sortType = SORT_DATE;
    /**
     * Records the direction chosen by the last header tap.
     */
    private boolean sortAscending = false;

    /**
     * Date uses two states: 0 shows the latest invoice first and 1 the earliest first, flipping on
     * each tap.
     */
    private int dateSortState = 0;
    /**
     * The other columns use three states: 0 unsorted, 1 after the first tap, 2 after the second; a
     * third tap calls resetSort. Each sortBy method zeroes the other columns' states.
     */
    private int numberSortState = 0;
    private int clientSortState = 0;
    private int subTotalSortState = 0;
    private int taxSortState = 0;
    private int totalSortState = 0;
    private int paidSortState = 0;
    private int owedSortState = 0;
    /**
     * Scratch copy of allRows that the header sorts reorder, so allRows keeps the order from the
     * last reload.
     */
    private ArrayList<ReportsSalesJournalDao> sortSource = new ArrayList<>();

    /**
     * These values equal handler cases 1001 to 1003, which set pdfAction to 3, 1 and 2 and start a
     * PDF build.
     */
    private final int sortCodeOne = 1001;
    private final int sortCodeTwo = 1002;
    private final int sortCodeThree = 1003;

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread; codes 1 and 7 to 13 come from worker threads and 101 from setDisplayRows.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by buildReport after it posts the sort, so displayItems is already filled
                // when setAdapter copies it here. The range line shows start - end in the stored
                // date format, default index 5.
                case 1:
                    AppLog.logDebug("hideProgressDialog111111:" + AppUtils.formatElapsed(System.currentTimeMillis() - loadStartTime));
                    String sdate = AppUtils.formatDate(new Date(startTime),  settingsPrefs.getInt("Date_formatIndex",5));
                    String edate = AppUtils.formatDate(new Date(endTime),settingsPrefs.getInt("Date_formatIndex",5));
                    String startTextss = "" + sdate + " - " + edate + "";
                    yearText.setText(startTextss);
                    setAdapter();
                    AppLog.logDebug("hideProgressDialog:" + AppUtils.formatElapsed(System.currentTimeMillis() - loadStartTime));
                    break;
                // Preview: clears app.pdfAttachmentDaos, then opens PreviewActivity with
                // reportSourceType under SourceType_Reports_PDF.
                case 7:
                    hideProgressDialog();
                    app.pdfAttachmentDaos.clear();
                    Intent previewIntent = new Intent(baseActivity, PreviewActivity.class);
                    previewIntent.putExtra("SourceType_Reports_PDF",reportSourceType);
                    startActivity(previewIntent);
                    break;
                // Code 8 offers the PDF to mail apps only; code 10 hands it to the general share
                // helper.
                case 8:
                    shareSendMultiple();
                    break;
                // Open-in: an empty pdfUris means no file was found after export, so the user gets
                // the data error toast instead of a chooser.
                case 9: {
                    if (pdfUris.isEmpty()) {
                        hideProgressDialog();
                        Toast.makeText(baseActivity, baseActivity.getResources().getString(R.string.dataerror_toast), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Only the first generated file is opened. pdfRunnable adds at most one file,
                    // so pdfUris then holds at most one URI.
                    Intent pdfOpenIntent = AppUtils.buildViewIntent(intent, "application/pdf", pdfUris.get(0), false);
                    SalesJournalActivity.this.startActivityForResult(Intent.createChooser(pdfOpenIntent,
                            "Export"), 11);
                    break;
                }
                case 10:
                    sharePdf();
                    break;
                // Print: the job is named with the title pdfRunnable stored under
                // invoiceType_and_Number, and PdfPrintAdapter receives the preferences; any
                // exception from the print service ends in a toast.
                case 11: {
                    FlurryAgent.logEvent("3_print");
                    try {
                        printManager = (PrintManager) primaryBaseActivity.getSystemService(primaryBaseActivity.PRINT_SERVICE);
                        printManager.print(settingsPrefs.getString("invoiceType_and_Number", ""), new PdfPrintAdapter(settingsPrefs), null);

                    } catch (Exception e) {
                        Toast.makeText(baseActivity,
                                baseActivity.getResources().getString(
                                        R.string.printingerror),
                                Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                // Sent by both worker runnables when their export throws.
                case 12:
                    hideProgressDialog();
                    Toast.makeText(baseActivity,
                            baseActivity.getResources().getString(
                                    R.string.dataerror_toast),
                            Toast.LENGTH_SHORT).show();
                    break;
                // The CSV has been written, so PreViewCSVActivity opens with csv_display 9 and
                // this report's source type.
                case 13: {
                    hideProgressDialog();
                    Intent pdfOpenIntent = new Intent(baseActivity, PreViewCSVActivity.class);
                    pdfOpenIntent.putExtra("csv_display", 9);
                    pdfOpenIntent.putExtra("SourceType_Reports_PDF",reportSourceType);
                    startActivity(pdfOpenIntent);
                    break;
                }
                // Codes 1001 to 1003 pick the share, email and open-in actions and start a new PDF
                // build.
                case 1001:
                    pdfAction = 3;
                    CreateReportsPDF();
                    break;
                case 1002:
                    pdfAction = 1;
                    CreateReportsPDF();
                    break;
                case 1003:
                    pdfAction = 2;
                    CreateReportsPDF();
                    break;
                // Only rebinds the adapters after a header sort rebuilt displayItems.
                case 101:
                    setAdapter();
                    break;
                default:
                    break;
            }
            // Runs after every code, including 1 and 101, and is what closes the loading dialog
            // after a load and after the email, share, open-in and print paths, which do not close
            // it themselves.
            Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                }
            }, 500);
            super.handleMessage(msg);
        }
    };

    /**
     * Builds one ACTION_SEND_MULTIPLE intent per installed app whose package or activity name
     * matches the mail fragments below, each carrying the PDF URIs, and opens a chooser limited to
     * them.
     */
    protected void shareSendMultiple() {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, "TinyInvoice");
        intent.setType("application/pdf");
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        List<ResolveInfo> resInfo = baseActivity.getPackageManager().queryIntentActivities(
                intent, 0);
        // With no app able to take the intent at all, nothing happens and no toast is shown.
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                Intent targetedShareIntent = new Intent(
                        Intent.ACTION_SEND_MULTIPLE);
                targetedShareIntent.setType("application/pdf");
                // The subject is the PDF file name; with no file found a fixed prefix is used
                // instead.
                if (pdfFiles.size() != 0) {
                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, pdfFiles.get(0).getName());
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, "");
                } else {
                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT,
                            "Tinyinvoice_");
                }

                // Only apps matching one of these lower-cased name fragments get an intent; the
                // rest are skipped.
                if (resolveInfo.activityInfo.packageName.toLowerCase()
                        .contains("mail")
                        || resolveInfo.activityInfo.name.toLowerCase().contains(
                        "mail")
                        || resolveInfo.activityInfo.packageName.toLowerCase()
                        .contains("inbox")
                        || resolveInfo.activityInfo.packageName.toLowerCase()
                        .contains("com.fsck.k9")
                        || resolveInfo.activityInfo.packageName.toLowerCase()
                        .contains("outlook")) {

                    targetedShareIntent.putExtra(Intent.EXTRA_STREAM, pdfUris);

                    targetedShareIntent
                            .setPackage(resolveInfo.activityInfo.packageName);

                    targetedShareIntents.add(targetedShareIntent);
                }
            }

            // The first matched intent becomes the chooser's main target and the rest are offered
            // as extra initial intents.
            if (targetedShareIntents.size() > 0) {
                Intent chooserIntent = Intent.createChooser(
                        targetedShareIntents.remove(0), "Export");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents
                                .toArray(new Parcelable[targetedShareIntents
                                        .size()]));
                this.startActivityForResult(chooserIntent, 3);
            } else {
                // Reached when some apps accept the share type but none matches the mail
                // fragments.
                Toast.makeText(baseActivity,
                        getResources().getString(R.string.cannofindmail),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the PDF on a worker thread from displayedRows and the range text, then sends the
     * handler the code for the pending pdfAction: 0 to 7, 1 to 8, 2 to 9, 3 to 10, 4 to 11.
     */
    private Runnable pdfRunnable = new Runnable() {

        @SuppressLint("WrongCall")
        @Override
        public void run() {
            try {
                // The title is committed after exportPdf, and the print path later reads it back
                // as the job name.
                settingsEditor.putString("invoiceType_and_Number", baseActivity.getResources().getString(R.string.sales_journal));
                // Local copy of the range text shown in yearText; it hides the startTime field
                // inside this method.
                String startTime = yearText.getText().toString();
                SalesJournalPdf invoicePdf = new SalesJournalPdf(baseActivity, displayedRows,startTime, app);
                invoicePdf.exportPdf(baseActivity);
                settingsEditor.commit();
                pdfFiles = new ArrayList<>();
                pdfFiles.clear();
                pdfUris = new ArrayList<>();
                // The file is looked up at the path stored under preview_pdf_path; if nothing
                // exists there, both lists stay empty and the open-in path reports a data error.
                File file= new File(settingsPrefs.getString("preview_pdf_path", ""));
                if(file.exists()){
                    pdfFiles.add(file);
                }
                // pdfUris ends up matching pdfFiles index for index.
                for (int i = 0; i < pdfFiles.size(); i++) {
                    pdfUris.add(AppUtils.getFileUri(baseActivity, pdfFiles.get(i)));
                }
                if (pdfAction == 0) {
                    Message msg = new Message();
                    msg.what = 7;
                    uiHandler.sendMessage(msg);
                } else if (pdfAction == 1) {
                    Message msg = new Message();
                    msg.what = 8;
                    uiHandler.sendMessage(msg);
                } else if (pdfAction == 2) {
                    Message msg = new Message();
                    msg.what = 9;
                    uiHandler.sendMessage(msg);
                } else if (pdfAction == 3) {
                    Message msg = new Message();
                    msg.what = 10;
                    uiHandler.sendMessage(msg);
                } else if (pdfAction == 4) {
                    Message msg = new Message();
                    msg.what = 11;
                    uiHandler.sendMessage(msg);
                }
                FlurryAgent.logEvent("7_PDF_Success");
            } catch (Exception e) {
                // Any exception during export or file lookup sends code 12, which closes the
                // dialog and shows a data error toast.
                e.printStackTrace();
                FlurryAgent.logEvent("7_PDF_Failed");
                Message msg = new Message();
                msg.what = 12;
                uiHandler.sendMessage(msg);
            }

        }
    };

    /**
     * Writes displayedRows, totals row included, to CSV on a worker thread; the stored file name
     * joins the report title with the short start and end dates.
     */
    private Runnable csvRunnable = new Runnable() {
        @SuppressLint("WrongCall")
        @Override
        public void run() {
            try {
                settingsEditor.putString("csv_name", baseActivity.getResources().getString(R.string.sales_journal) + " - " +
                        AppUtils.formatShortDate(new Date(startTime)) + " - " + AppUtils.formatShortDate(new Date(endTime)));
                settingsEditor.commit();
                CsvExporter csvExporter = new CsvExporter(baseActivity, app, displayedRows);
                csvExporter.export(baseActivity);

                // Code 13 is sent only when export returns without throwing.
                Message msg = new Message();
                msg.what = 13;
                uiHandler.sendMessage(msg);
                FlurryAgent.logEvent("7_CSV_Success");
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.logDebug("CSV:" + e.toString());
                FlurryAgent.logEvent("7_CSV_Failed");
                Message msg = new Message();
                msg.what = 12;
                uiHandler.sendMessage(msg);
            }
        }
    };

    /**
     * adapterItems is a separate copy of displayItems handed to both adapters, so displayItems can
     * be rebuilt without changing the list an adapter is drawing. Both adapters share
     * one list so that left and right rows stay aligned.
     */
    private void setAdapter() {
        adapterItems.clear();
        adapterItems.ensureCapacity(displayItems.size());
        adapterItems.addAll(displayItems);

        // The first call creates both adapters and attaches the row tap listeners; later calls
        // only hand over the refreshed list.
        if (rightAdapter == null) {
            rightAdapter = new SalesJournalRightAdapter(baseActivity, settingsPrefs);
            rightRecycler.setAdapter(rightAdapter);
            rightAdapter.setData(adapterItems);
            leftAdapter = new SalesJournalLeftAdapter(baseActivity, settingsPrefs);
            leftRecycler.setAdapter(leftAdapter);
            leftAdapter.setData(adapterItems);
            leftAdapter.setOnClickListener(leftClickListener);
            rightAdapter.setOnClickListener(rightClickListener);

            // The initial order is latest first (dateSortState 0), so the date header starts with
            // the descending arrow.
            setCompoundDrawable(headerDate, sortDescDrawable);
        } else {
            AppLog.logDebug("RowHeaderList:"+rowHeaders.size());
            rightAdapter.setData(adapterItems);
            leftAdapter.setData(adapterItems);
        }
    }

    /**
     * Sets startTime and endTime for the preset in rangeType; a custom range (1) has no branch, so
     * the values chosen in showDatePicker are kept. Times of day come from the current clock, and
     * buildReport later widens the range to whole days.
     */
    private void computeDateRange(ArrayList<SalesJournalDao> invoiceHeaders) {
        int n = invoiceHeaders.size();
        ArrayList<SalesJournalDao> tempList = new ArrayList<>();
        tempList.clear();
        tempList.ensureCapacity(n);
        tempList.addAll(invoiceHeaders);

        // Sorted latest first on a copy, so the first element holds the largest createDate and the
        // last the smallest; the caller's list keeps its order.
        Collections.sort(tempList, new Comparator<SalesJournalDao>() {
            @SuppressLint("UseValueOf")
            @Override
            public int compare(SalesJournalDao lhs, SalesJournalDao rhs) {
                long dateo1 = lhs.getCreateDate();
                long dateo2 = rhs.getCreateDate();
                return new Long(dateo2).compareTo(new Long(dateo1));
            }
        });

        // All time spans the oldest to the newest invoice; createDates 300, 900 and 500 give start
        // 300 and end 900. A row stored with createDate 0 sorts last and sets startTime to 0.
        if (rangeType==0) {
            if(tempList.size() > 0){
                startTime = (tempList.get(tempList.size() - 1)).getCreateDate();
                endTime = (tempList.get(0)).getCreateDate();
            } else{
                // With no invoices both ends become the current moment.
                endTime = Calendar.getInstance().getTime().getTime();
                startTime = Calendar.getInstance().getTime().getTime();
            }
        } else if (rangeType == 2) {
            // This month: the start is day 1 of the current month.
            Calendar startc = Calendar.getInstance();
            startc.set(Calendar.DATE, 1);
            startTime = startc.getTime().getTime();

            Calendar endc = Calendar.getInstance();
            endc.set(Calendar.DATE, 1);
            // roll changes only the day field and wraps within the month, so rolling day 1 back by
            // one lands on the month's last day, e.g. day 30 of a 30-day month, without moving
            // into the previous month.
            endc.roll(Calendar.DATE, -1);
            endc.set(Calendar.DATE, endc.get(Calendar.DATE));
            endTime = endc.getTime().getTime();
            startc.clear();
            endc.clear();
        } else if (rangeType == 3) {
            // Last 30 days: setting the day 30 below today relies on the lenient Calendar to carry
            // into earlier months; on day 10 of a month that follows a 28-day month, day -20
            // normalizes to day 8 of that earlier month.
            Calendar c = Calendar.getInstance();
            endTime = c.getTime().getTime();
            c.set(Calendar.DATE, c.get(Calendar.DATE) - 30);
            startTime = c.getTime().getTime();
            c.clear();
        } else if (rangeType == 4) {
            // Last month: in month 0 the month becomes -1, which the lenient Calendar carries to
            // month 11 of the previous year; the day is set to 1 before the fields are recomputed,
            // so a 31st cannot spill into the following month.
            Calendar startc = Calendar.getInstance();
            startc.set(Calendar.MONTH, startc.get(Calendar.MONTH) - 1);
            startc.set(Calendar.DATE, 1);
            startTime = startc.getTime().getTime();

            Calendar endc = Calendar.getInstance();
            // The end uses startc's year and month number. Then rolling day 1 back by one gives
            // that month's last day.
            endc.set(Calendar.YEAR, startc.get(Calendar.YEAR));
            endc.set(Calendar.MONTH, startc.get(Calendar.MONTH));
            endc.set(Calendar.DATE, 1);
            endc.roll(Calendar.DATE, -1);
            endc.set(Calendar.DATE, endc.get(Calendar.DATE));
            endTime = endc.getTime().getTime();
            startc.clear();
            endc.clear();
        } else if (rangeType == 5) {
            // This quarter: month 5 gives FromMonth 4 and toMonth 6, so the range runs from day 1
            // of month 4 to the last day of month 6; months 4, 5 and 6 all map to that same pair.
            Calendar c = Calendar.getInstance();
            int currentMonth = c.get(Calendar.MONTH) + 1;
            int toMonth = currentMonth;
            int FromMonth = currentMonth;
            if (currentMonth == 3 || currentMonth == 6 || currentMonth == 9
                    || currentMonth == 12) {
                FromMonth = currentMonth - 2;
                toMonth = currentMonth;
            } else if (currentMonth == 1 || currentMonth == 4
                    || currentMonth == 7 || currentMonth == 10) {
                FromMonth = currentMonth;
                toMonth = currentMonth + 2;
            } else if (currentMonth == 2 || currentMonth == 5
                    || currentMonth == 8 || currentMonth == 11) {
                FromMonth = currentMonth - 1;
                toMonth = currentMonth + 1;
            }
            // Calendar months are 0-based while FromMonth and toMonth are 1-based, hence the minus
            // one.
            c.set(Calendar.MONTH, FromMonth - 1);
            c.set(Calendar.DATE, 1);
            startTime = c.getTime().getTime();
            c.set(Calendar.MONTH, toMonth - 1);
            c.set(Calendar.DATE, 1);
            c.roll(Calendar.DATE, -1);
            c.set(Calendar.DATE, c.get(Calendar.DATE));
            endTime = c.getTime().getTime();
            c.clear();
        } else if (rangeType == 6) {
            // Last year: day 1 of month 0 through the last day of month 11, found by rolling day 1
            // of month 11 back to day 31.
            Calendar c = Calendar.getInstance();
            int currentYear = c.get(Calendar.YEAR);
            int lastYear = currentYear - 1;
            c.set(Calendar.YEAR, lastYear);
            c.set(Calendar.MONTH, 0);
            c.set(Calendar.DATE, 1);
            startTime = c.getTime().getTime();

            Calendar c1 = Calendar.getInstance();
            c1.set(Calendar.YEAR, lastYear);
            c1.set(Calendar.MONTH, 11);
            c1.set(Calendar.DATE, 1);
            c1.roll(Calendar.DATE, -1);
            c1.set(Calendar.DATE, c1.get(Calendar.DATE));
            endTime = c1.getTime().getTime();
            c.clear();
            c1.clear();
        }

    }

    /**
     * Each sort helper reorders the given list in place and returns that same list. Invoice
     * numbers compare as text through compareNames.
     */
    private ArrayList<ReportsSalesJournalDao> sortByNumberAsc(ArrayList<ReportsSalesJournalDao> rows) {
        Collections.sort(rows, new Comparator<ReportsSalesJournalDao>() {
            @Override
            public int compare(ReportsSalesJournalDao a, ReportsSalesJournalDao b) {
                return compareNames(a.getInvoiceNo(), b.getInvoiceNo());
            }
        });
        return rows;
    }

    /**
     * Same comparison with the arguments swapped, giving the reverse order.
     */
    private ArrayList<ReportsSalesJournalDao> sortByNumberDesc(ArrayList<ReportsSalesJournalDao> rows) {
        Collections.sort(rows, new Comparator<ReportsSalesJournalDao>() {
            @Override
            public int compare(ReportsSalesJournalDao a, ReportsSalesJournalDao b) {
                return compareNames(b.getInvoiceNo(), a.getInvoiceNo());
            }
        });
        return rows;
    }


    /**
     * Client names in compareNames order; sortByClientDesc swaps the arguments for the reverse.
     */
    private ArrayList<ReportsSalesJournalDao> sortByClientAsc(ArrayList<ReportsSalesJournalDao> rows) {
        Collections.sort(rows, new Comparator<ReportsSalesJournalDao>() {
            @Override
            public int compare(ReportsSalesJournalDao a, ReportsSalesJournalDao b) {
                String c1 = a.getClientName();
                String c2 = b.getClientName();
                return compareNames(c1, c2);
            }
        });
        return rows;
    }

    private ArrayList<ReportsSalesJournalDao> sortByClientDesc(ArrayList<ReportsSalesJournalDao> rows) {
        Collections.sort(rows, new Comparator<ReportsSalesJournalDao>() {
            @Override
            public int compare(ReportsSalesJournalDao a, ReportsSalesJournalDao b) {
                String c1 = b.getClientName();
                String c2 = a.getClientName();
                return compareNames(c1, c2);
            }
        });
        return rows;
    }

    /**
     * Names are first mapped through h_2.b and lower-cased. The two markers "@" and "#" are pinned
     * outside normal string order: a value equal to "#" always sorts before the other value, and
     * "@" always sorts after it. Equal values compare as 0, and all others fall back to
     * String.compareTo.
     */
    private int compareNames(String c1, String c2) {
        String s1 = h_2.b(c1).toLowerCase();
        String s2 = h_2.b(c2).toLowerCase();
        // The marker checks test one side only, so equal values are settled first; otherwise a
        // pair where both sides are the same marker would return 1 or -1 rather than 0. Keep this
        // order if the markers' relative placement matters.
        if (s1.equals(s2)) return 0;
        if (s1.equals("@") || s2.equals("#")) return 1;
        if (s1.equals("#") || s2.equals("@")) return -1;
        return s1.compareTo(s2);
    }

    /**
     * compareDoubles returns -1 when the first value is larger, so this puts the largest subtotal
     * first.
     */
    private ArrayList<ReportsSalesJournalDao> sortBySubTotalAsc(ArrayList<ReportsSalesJournalDao> rows) {
        Collections.sort(rows, new Comparator<ReportsSalesJournalDao>() {
            @Override
            public int compare(ReportsSalesJournalDao a, ReportsSalesJournalDao b) {
                return compareDoubles(a.getSubTotal(), b.getSubTotal());
            }
        });
        return rows;
    }

    /**
     * Swapped arguments: smallest subtotal first.
     */
    private ArrayList<ReportsSalesJournalDao> sortBySubTotalDesc(ArrayList<ReportsSalesJournalDao> rows) {
        Collections.sort(rows, new Comparator<ReportsSalesJournalDao>() {
            @Override
            public int compare(ReportsSalesJournalDao a, ReportsSalesJournalDao b) {
                return compareDoubles(b.getSubTotal(), a.getSubTotal());
            }
        });
        return rows;
    }


    /**
     * Largest tax first; deducted taxes are stored negative and so sort last.
     */
    private ArrayList<ReportsSalesJournalDao> sortByTaxAsc(ArrayList<ReportsSalesJournalDao> rows) {
        Collections.sort(rows, new Comparator<ReportsSalesJournalDao>() {
            @Override
            public int compare(ReportsSalesJournalDao a, ReportsSalesJournalDao b) {
                return compareDoubles(a.getTax(), b.getTax());
            }
        });
        return rows;
    }

    /**
     * Smallest tax first.
     */
    private ArrayList<ReportsSalesJournalDao> sortByTaxDesc(ArrayList<ReportsSalesJournalDao> rows) {
        Collections.sort(rows, new Comparator<ReportsSalesJournalDao>() {
            @Override
            public int compare(ReportsSalesJournalDao a, ReportsSalesJournalDao b) {
                return compareDoubles(b.getTax(), a.getTax());
            }
        });
        return rows;
    }


    /**
     * Largest total first.
     */
    private ArrayList<ReportsSalesJournalDao> sortByTotalAsc(ArrayList<ReportsSalesJournalDao> rows) {
        Collections.sort(rows, new Comparator<ReportsSalesJournalDao>() {
            @Override
            public int compare(ReportsSalesJournalDao a, ReportsSalesJournalDao b) {
                return compareDoubles(a.getTotal(), b.getTotal());
            }
        });
        return rows;
    }

    /**
     * Smallest total first.
     */
    private ArrayList<ReportsSalesJournalDao> sortByTotalDesc(ArrayList<ReportsSalesJournalDao> rows) {
        Collections.sort(rows, new Comparator<ReportsSalesJournalDao>() {
            @Override
            public int compare(ReportsSalesJournalDao a, ReportsSalesJournalDao b) {
                return compareDoubles(b.getTotal(), a.getTotal());
            }
        });
        return rows;
    }


    /**
     * Largest paid amount first.
     */
    private ArrayList<ReportsSalesJournalDao> sortByPaidAsc(ArrayList<ReportsSalesJournalDao> rows) {
        Collections.sort(rows, new Comparator<ReportsSalesJournalDao>() {
            @Override
            public int compare(ReportsSalesJournalDao a, ReportsSalesJournalDao b) {
                return compareDoubles(a.getPaid(), b.getPaid());
            }
        });
        return rows;
    }

    /**
     * Smallest paid amount first.
     */
    private ArrayList<ReportsSalesJournalDao> sortByPaidDesc(ArrayList<ReportsSalesJournalDao> rows) {
        Collections.sort(rows, new Comparator<ReportsSalesJournalDao>() {
            @Override
            public int compare(ReportsSalesJournalDao a, ReportsSalesJournalDao b) {
                return compareDoubles(b.getPaid(), a.getPaid());
            }
        });
        return rows;
    }

    /**
     * Largest owed amount first.
     */
    private ArrayList<ReportsSalesJournalDao> sortByOwedAsc(ArrayList<ReportsSalesJournalDao> rows) {
        Collections.sort(rows, new Comparator<ReportsSalesJournalDao>() {
            @Override
            public int compare(ReportsSalesJournalDao a, ReportsSalesJournalDao b) {
                return compareDoubles(a.getOwed(), b.getOwed());
            }
        });
        return rows;
    }

    /**
     * Smallest owed amount first.
     */
    private ArrayList<ReportsSalesJournalDao> sortByOwedDesc(ArrayList<ReportsSalesJournalDao> rows) {
        Collections.sort(rows, new Comparator<ReportsSalesJournalDao>() {
            @Override
            public int compare(ReportsSalesJournalDao a, ReportsSalesJournalDao b) {
                return compareDoubles(b.getOwed(), a.getOwed());
            }
        });
        return rows;
    }

    /**
     * compareLongs also puts the larger value first, so the latest invoice date comes first.
     */
    private ArrayList<ReportsSalesJournalDao> sortByDateAsc(ArrayList<ReportsSalesJournalDao> rows) {
        Collections.sort(rows, new Comparator<ReportsSalesJournalDao>() {
            @Override
            public int compare(ReportsSalesJournalDao a, ReportsSalesJournalDao b) {
                return compareLongs(a.getInvoiceDate(), b.getInvoiceDate());
            }
        });
        return rows;
    }

    /**
     * Earliest invoice date first.
     */
    private ArrayList<ReportsSalesJournalDao> sortByDateDesc(ArrayList<ReportsSalesJournalDao> rows) {
        Collections.sort(rows, new Comparator<ReportsSalesJournalDao>() {
            @Override
            public int compare(ReportsSalesJournalDao a, ReportsSalesJournalDao b) {
                return compareLongs(b.getInvoiceDate(), a.getInvoiceDate());
            }
        });
        return rows;
    }

    /**
     * Creates the dialog on first use, indeterminate and not cancelable; later calls retitle it
     * only while it is showing, and re-show it when hidden unless the activity is finishing.
     */
    public void showProgressDialog(String s, String string) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(baseActivity, s, string, true,
                    false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(s);
            progressDialog.setMessage(string);
        }
        if (!baseActivity.isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Dismisses only when the activity is alive and the dialog is up, so repeated calls from the
     * handler do nothing once the dialog is closed.
     */
    public void hideProgressDialog() {
        if (baseActivity != null && !baseActivity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Prepares preferences, orientation and views; the report itself loads in onResume, which runs
     * after this on first start.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        getWindow();
        baseActivity = this;
        // Adds this activity to the shared activityStack.
        MyApplication.activityStack.add(this);
        app = (MyApplication) baseActivity.getApplication();
        databaseAccess = app.getDatabaseAccess();
        settingsPrefs = baseActivity.getSharedPreferences("tinyinvoice",
                MODE_PRIVATE);
        settingsEditor = settingsPrefs.edit();
        // Phones are locked to portrait; tablets (isPad) may rotate, and onConfigurationChanged
        // reloads the report for them.
        if (!settingsPrefs.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_sales_journal);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(baseActivity, R.color.skincolor));
        // Lets the first loadReport show the loading dialog.
        showLoadingDialog = true;
        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        // currencySymbol defaults to "$" when no currency is stored.
        currencySymbol = settingsPrefs.getString("setting_currency", "$");
        // Starts with the all-time range.
        rangeType = 0;
        initView();

    }

    /**
     * Date header tap: flips between the two date orders, zeroes every other column's state and
     * rebuilds the display, keeping the totals row already shown.
     */
    private void sortByDate(TextView textView) {
        sortSource.clear();
        sortSource.addAll(allRows);
        sortType = SORT_DATE;

        numberSortState = clientSortState = subTotalSortState = taxSortState = totalSortState = paidSortState = owedSortState = 0;

        // State 0 goes to sortByDateDesc, earliest first, with the ascending arrow, and becomes 1.
        if (dateSortState == 0) {
            // ▲
            sortAscending = true;
            setCompoundDrawable(textView, sortAscDrawable);
            dateSortState = 1;
            ArrayList<ReportsSalesJournalDao> sorted = sortByDateDesc(sortSource);
            setDisplayRows(sorted,false);
        } else {
            // ▼
            sortAscending = false;
            setCompoundDrawable(textView, sortDescDrawable);
            dateSortState = 0;
            // State 1 goes to sortByDateAsc, latest first, and returns to 0.
            ArrayList<ReportsSalesJournalDao> sorted = sortByDateAsc(sortSource);
            setDisplayRows(sorted,false);
        }
    }

    /**
     * Invoice-number header: the first tap sorts A to Z, the second Z to A, the third calls
     * resetSort for the default date order.
     */
    private void sortByNumber(TextView tv) {
        sortSource.clear();
        sortSource.addAll(allRows);
        sortType = SORT_NUMBER;
        dateSortState = clientSortState = subTotalSortState = taxSortState = totalSortState = paidSortState = owedSortState = 0;
        if (numberSortState == 0) {
            sortAscending = true;
            setCompoundDrawable(tv, sortAscDrawable);
            ArrayList<ReportsSalesJournalDao> sorted = sortByNumberAsc(sortSource);
            setDisplayRows(sorted,false);
            numberSortState = 1;
        } else if (numberSortState == 1) {
            sortAscending = false;
            numberSortState = 2;
            setCompoundDrawable(tv, sortDescDrawable);
            ArrayList<ReportsSalesJournalDao> sorted = sortByNumberDesc(sortSource);
            setDisplayRows(sorted,false);
        } else {
            resetSort();
        }
    }
    /**
     * Client header: the first tap orders by compareNames, the second reverses it, the third
     * clears this arrow and resets to the date order.
     */
    private void sortByClient(TextView textView) {
        sortSource.clear();
        sortSource.addAll(allRows);
        sortType = SORT_CLIENT;
        dateSortState = numberSortState = subTotalSortState = taxSortState = totalSortState = paidSortState = owedSortState = 0;
        if (clientSortState == 0) {
            setCompoundDrawable(textView, sortDescDrawable);
            clientSortState = 1;
            sortAscending =true;
            ArrayList<ReportsSalesJournalDao> sorted = sortByClientAsc(sortSource);
            setDisplayRows(sorted,false);

        } else if (clientSortState == 1) {
            setCompoundDrawable(textView, sortAscDrawable);
            clientSortState = 2;
            sortAscending =false;
            ArrayList<ReportsSalesJournalDao> sorted = sortByClientDesc(sortSource);
            setDisplayRows(sorted,false);

        } else {
            // Cleared here, though resetSort also moves the arrow to the date header through
            // setCompoundDrawable.
            textView.setCompoundDrawables(null, null, null, null);
            resetSort();
        }
    }

    /**
     * Subtotal header: the first tap shows the smallest first with the ascending arrow, the second
     * the largest first with the descending arrow, the third calls resetSort; tax, total, paid and
     * owed follow the same cycle.
     */
    private void sortBySubTotal(TextView textView) {
        sortSource.clear();
        sortSource.addAll(allRows);
        sortType = SORT_SUBTOTAL;
        dateSortState = numberSortState = clientSortState = taxSortState = totalSortState = paidSortState = owedSortState = 0;
        if (subTotalSortState == 0) {
            sortAscending = true;
            setCompoundDrawable(textView, sortAscDrawable);
            subTotalSortState = 1;
            ArrayList<ReportsSalesJournalDao> sorted = sortBySubTotalDesc(sortSource);
            setDisplayRows(sorted,false);

        } else if (subTotalSortState == 1) {
            subTotalSortState = 2;
            sortAscending = false;
            setCompoundDrawable(textView, sortDescDrawable);
            ArrayList<ReportsSalesJournalDao> sorted = sortBySubTotalAsc(sortSource);
            setDisplayRows(sorted,false);

        } else {
            resetSort();
        }
    }

    /**
     * Same three-tap cycle as sortBySubTotal, on the tax column.
     */
    private void sortByTax(TextView textView) {
        sortSource.clear();
        sortSource.addAll(allRows);
        sortType = SORT_TAX;
        dateSortState = numberSortState = clientSortState = subTotalSortState = totalSortState = paidSortState = owedSortState = 0;
        if (taxSortState == 0) {
            sortAscending = true;
            taxSortState = 1;
            setCompoundDrawable(textView, sortAscDrawable);
            ArrayList<ReportsSalesJournalDao> sorted = sortByTaxDesc(sortSource);
            setDisplayRows(sorted,false);
        } else if (taxSortState == 1) {
            sortAscending = false;
            taxSortState = 2;
            setCompoundDrawable(textView, sortDescDrawable);
            ArrayList<ReportsSalesJournalDao> sorted = sortByTaxAsc(sortSource);
            setDisplayRows(sorted,false);
        } else {
            resetSort();
        }
    }
    /**
     * Same three-tap cycle, on the total column.
     */
    private void showTotalSort(TextView textView) {
        sortSource.clear();
        sortSource.addAll(allRows);
        sortType = SORT_TOTAL;
        dateSortState = numberSortState = clientSortState = subTotalSortState = taxSortState = paidSortState = owedSortState = 0;
        if (totalSortState == 0) {
            sortAscending = true;
            totalSortState = 1;
            setCompoundDrawable(textView, sortAscDrawable);
            ArrayList<ReportsSalesJournalDao> sorted = sortByTotalDesc(sortSource);
            setDisplayRows(sorted,false);
        } else if (totalSortState == 1) {
            sortAscending = false;
            totalSortState = 2;
            setCompoundDrawable(textView, sortDescDrawable);
            ArrayList<ReportsSalesJournalDao> sorted = sortByTotalAsc(sortSource);
            setDisplayRows(sorted,false);
        } else {
            resetSort();
        }
    }
    /**
     * Same three-tap cycle, on the paid column.
     */
    private void sortByPaid(TextView textView) {
        sortSource.clear();
        sortSource.addAll(allRows);
        sortType = SORT_PAID;
        dateSortState = numberSortState = clientSortState = subTotalSortState = taxSortState = totalSortState = owedSortState = 0;
        if (paidSortState == 0) {
            sortAscending = true;
            paidSortState = 1;
            setCompoundDrawable(textView, sortAscDrawable);
            ArrayList<ReportsSalesJournalDao> sorted = sortByPaidDesc(sortSource);
            setDisplayRows(sorted,false);
        } else if (paidSortState == 1) {
            sortAscending = false;
            paidSortState = 2;
            setCompoundDrawable(textView, sortDescDrawable);
            ArrayList<ReportsSalesJournalDao> sorted = sortByPaidAsc(sortSource);
            setDisplayRows(sorted,false);
        } else {
            resetSort();
        }
    }
    /**
     * Same three-tap cycle, on the owed column.
     */
    private void sortByOwed(TextView textView) {
        sortSource.clear();
        sortSource.addAll(allRows);
        sortType = SORT_OWED;
        dateSortState = numberSortState = clientSortState = subTotalSortState = taxSortState = totalSortState = paidSortState  = 0;
        if (owedSortState == 0) {
            sortAscending = true;
            owedSortState = 1;
            setCompoundDrawable(textView, sortAscDrawable);
            ArrayList<ReportsSalesJournalDao> sorted = sortByOwedDesc(sortSource);
            setDisplayRows(sorted,false);
        } else if (owedSortState == 1) {
            sortAscending = false;
            owedSortState = 2;
            setCompoundDrawable(textView, sortDescDrawable);
            ArrayList<ReportsSalesJournalDao> sorted = sortByOwedAsc(sortSource);
            setDisplayRows(sorted,false);
        } else {
            resetSort();
        }
    }

    /**
     * Re-applies the current column's sort to freshly built rows after a reload, then fills the
     * display lists through fillDisplayRows; an unknown type falls back to the date sort.
     */
    private void applySort(int type,ArrayList<ReportsSalesJournalDao> rows,ReportsSalesJournalDao total) {
        switch (type) {
            case SORT_DATE:
                applyDateSort(rows,total);
                break;
            case SORT_NUMBER:
                applyNumberSort(rows,total);
                break;
            case SORT_CLIENT:
                applyClientSort(rows,total);
                break;
            case SORT_SUBTOTAL:
                applySubTotalSort(rows,total);
                break;
            case SORT_TAX:
                applyTaxSort(rows,total);
                break;
            case SORT_TOTAL:
                applyTotalSort(rows,total);
                break;
            case SORT_PAID:
                applyPaidSort(rows,total);
                break;
            case SORT_OWED:
                applyOwedSort(rows,total);
                break;
            default:
                applyDateSort(rows,total);
                break;
        }
    }

    /**
     * dateSortState 1 means earliest first and 0 latest first, matching sortByDate.
     */
    private void applyDateSort(ArrayList<ReportsSalesJournalDao> rows,ReportsSalesJournalDao total) {
        if (dateSortState == 1) {
            fillDisplayRows(sortByDateDesc(rows),total);
        } else {
            fillDisplayRows(sortByDateAsc(rows),total);
        }
    }

    /**
     * State 1 is A to Z; state 2, and 0, give Z to A.
     */
    private void applyNumberSort(ArrayList<ReportsSalesJournalDao> rows,ReportsSalesJournalDao total) {
        if (numberSortState == 1) {
            fillDisplayRows(sortByNumberAsc(rows),total);
        } else {
            fillDisplayRows(sortByNumberDesc(rows),total);
        }
    }

    private void applyClientSort(ArrayList<ReportsSalesJournalDao> rows,ReportsSalesJournalDao total) {
        if (clientSortState == 1) {
            fillDisplayRows(sortByClientAsc(rows),total);
        } else {
            fillDisplayRows(sortByClientDesc(rows),total);
        }
    }

    /**
     * With state 0 neither branch runs and the display lists keep their old contents; that case
     * does not arise while sortType is SORT_SUBTOTAL, because the tap that would return to 0 goes
     * through resetSort, which switches sortType to SORT_DATE. The same holds for tax, total, paid
     * and owed.
     */
    private void applySubTotalSort(ArrayList<ReportsSalesJournalDao> rows,ReportsSalesJournalDao total) {
        if (subTotalSortState == 1) {
            fillDisplayRows(sortBySubTotalDesc(rows),total);
        } else if (subTotalSortState == 2) {
            fillDisplayRows(sortBySubTotalAsc(rows),total);
        }
    }

    /**
     * Same mapping as applySubTotalSort: state 1 smallest first, state 2 largest first.
     */
    private void applyTaxSort(ArrayList<ReportsSalesJournalDao> rows,ReportsSalesJournalDao total) {
        if (taxSortState == 1) {
            fillDisplayRows(sortByTaxDesc(rows),total);
        } else if (taxSortState == 2) {
            fillDisplayRows(sortByTaxAsc(rows),total);
        }
    }

    private void applyTotalSort(ArrayList<ReportsSalesJournalDao> rows,ReportsSalesJournalDao total) {
        if (totalSortState == 1) {
            fillDisplayRows(sortByTotalDesc(rows),total);
        } else if (totalSortState == 2) {
            fillDisplayRows(sortByTotalAsc(rows),total);
        }
    }

    private void applyPaidSort(ArrayList<ReportsSalesJournalDao> rows,ReportsSalesJournalDao total) {
        if (paidSortState == 1) {
            fillDisplayRows(sortByPaidDesc(rows),total);
        } else if (paidSortState == 2) {
            fillDisplayRows(sortByPaidAsc(rows),total);
        }
    }

    private void applyOwedSort(ArrayList<ReportsSalesJournalDao> rows,ReportsSalesJournalDao total) {
        if (owedSortState == 1) {
            fillDisplayRows(sortByOwedDesc(rows),total);
        } else if (owedSortState == 2) {
            fillDisplayRows(sortByOwedAsc(rows),total);
        }
    }

    /**
     * Restores the default view: dateSortState is set to 1 so the sortByDate call flips it to 0,
     * showing the latest invoice first with the descending arrow on the date header.
     */
    private void resetSort() {
        sortType = SORT_DATE;
        sortAscending = false;

        dateSortState = 1;
        numberSortState = clientSortState = subTotalSortState = taxSortState = totalSortState = paidSortState = owedSortState = 0;

        sortByDate(headerDate);
    }

    /**
     * Loads the arrow drawables for phone or tablet, finds the title bar and the range panel,
     * registers their taps, then sets up the table header and lists.
     */
    private void initView() {
        if (settingsPrefs.getBoolean("isPad", false)) {
            sortDescIcon = ContextCompat.getDrawable(baseActivity, R.drawable.reports_sort_descending_selecter_pad);
            sortAscIcon = ContextCompat.getDrawable(baseActivity, R.drawable.reports_sort_ascending_selecter_pad);
            sortDescDrawable = ContextCompat.getDrawable(baseActivity, R.drawable.reports_sort_descending_selecter_pad);
            sortAscDrawable = ContextCompat.getDrawable(baseActivity, R.drawable.reports_sort_ascending_selecter_pad);
        } else{
            sortDescIcon = ContextCompat.getDrawable(baseActivity, R.drawable.reports_sort_descending_selecter);
            sortAscIcon = ContextCompat.getDrawable(baseActivity, R.drawable.reports_sort_ascending_selecter);
            sortDescDrawable = ContextCompat.getDrawable(baseActivity, R.drawable.reports_sort_descending_selecter);
            sortAscDrawable = ContextCompat.getDrawable(baseActivity, R.drawable.reports_sort_ascending_selecter);
        }
        // setCompoundDrawables draws a Drawable only within its bounds, so each gets its minimum
        // size here before use.
        sortAscDrawable.setBounds(0, 0, sortAscDrawable.getMinimumWidth(), sortAscDrawable.getMinimumHeight());
        sortDescDrawable.setBounds(0, 0, sortDescDrawable.getMinimumWidth(), sortDescDrawable.getMinimumHeight());
        sortDescIcon.setBounds(0, 0, sortDescIcon.getMinimumWidth(), sortDescIcon.getMinimumHeight());
        sortAscIcon.setBounds(0, 0, sortAscIcon.getMinimumWidth(), sortAscIcon.getMinimumHeight());

        previewButton = (ImageView) findViewById(R.id.sales_preview_function);
        previewButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.sales_back);
        selectLayout = (LinearLayout) findViewById(R.id.sales_select);
        titleText = (TextView) findViewById(R.id.sales_title);
        titleText.setTypeface(app.getTypeface());
        yearText = (TextView) findViewById(R.id.sales_year);
        selectorIcon = (ImageView) findViewById(R.id.sales_selecter);
        // The closed range panel shows the descending icon; toggleDatePicker swaps it.
        selectorIcon.setImageDrawable(sortDescIcon);
        titleText.setText(baseActivity.getResources().getText(R.string.sales_journal));

        monthTitleLayout = (LinearLayout) findViewById(R.id.reportsmonth_title);
        monthPickerLayout = (RelativeLayout) findViewById(R.id.setting_mouth2);
        monthPickerBg = (ImageView) findViewById(R.id.setting_month2_bg);
        // Taps on this view close the range panel through onClick.
        monthPickerBg.setOnClickListener(this);
        startDateLayout = (LinearLayout) findViewById(R.id.reports_startdatelayout);
        startDateText = (TextView) findViewById(R.id.reports_startdatetext);
        endDateLayout = (LinearLayout) findViewById(R.id.reports_enddatelayout);
        endDateText = (TextView) findViewById(R.id.reports_enddatetext);
        thisMonthText = (TextView) findViewById(R.id.reports_thismonth_textview);
        lastDayText = (TextView) findViewById(R.id.reports_lastday_textview);
        allTimeText = (TextView) findViewById(R.id.reports_alltime_textview);
        thisQuarterText = (TextView) findViewById(R.id.reports_thisquarter_textview);
        lastMonthText = (TextView) findViewById(R.id.reports_lastmonth_textview);
        lastYearText = (TextView) findViewById(R.id.reports_lastyear_textview);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        thisMonthText.setOnClickListener(this);
        lastDayText.setOnClickListener(this);
        allTimeText.setOnClickListener(this);
        thisQuarterText.setOnClickListener(this);
        lastMonthText.setOnClickListener(this);
        lastYearText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        initHeaderTextViews();
    }



    /**
     * Offers six export actions in a grid dialog; the order of the puts fixes each entry's
     * position, which the switch in onItemSelected relies on.
     */
    private void showPreviewMenu() {
        // A LinkedHashMap keeps insertion order, so preview is position 0 and export position 5.
        Map<String, Integer> previewHashMap = new LinkedHashMap<>();
        previewHashMap.clear();
        previewHashMap.put(
                baseActivity.getResources().getString(R.string.preview),
                2131231372);
        previewHashMap.put(
                baseActivity.getResources().getString(R.string.email),
                2131231031);
        previewHashMap.put(
                baseActivity.getResources().getString(R.string.openin),
                2131231342);
        previewHashMap.put(
                baseActivity.getResources().getString(R.string.share),
                2131231462);
        previewHashMap.put(
                baseActivity.getResources().getString(R.string.print),
                2131231377);
        previewHashMap.put(
                baseActivity.getResources().getString(R.string.export),
                2131231059);

        ArrayList<InvoiceDetailDialog.GridItem> allItems = InvoiceDetailDialog.buildItems(
                previewHashMap,
                1,
                baseActivity);

        InvoiceDetailDialog detailDialog = new InvoiceDetailDialog(
                baseActivity, app,
                R.style.Dialog,
                1,
                allItems);
        detailDialog.setListener(new InvoiceDetailDialog.ItemClickListener() {
            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0:
                        pdfAction = 0;
                        CreateReportsPDF();
                        break;
                    // Email, open-in and share run only when checkPreviewPermission allows them;
                    // preview and print do not check.
                    case 1:
                        // send email
                        if (checkPreviewPermission(userType,true, "PAY61_T", "_1ST_EMAIL", 1, new AccessCallback() {
                        })) {
                            pdfAction = 1;
                            CreateReportsPDF();

                        }
                        break;
                    case 2:
                        if (checkPreviewPermission(userType,true, "PAY61_V", "_1ST_PREVIEW_OPENIN", 1, new AccessCallback() {
                        })) {
                            pdfAction = 2;
                            CreateReportsPDF();

                        }
                        break;
                    case 3:
                        if (checkPreviewPermission(userType,true, "PAY61_V", "_1ST_PREVIEW_OPENIN", 1, new AccessCallback() {
                        })) {
                            pdfAction = 3;
                            CreateReportsPDF();

                        }
                        break;
                    case 4:
                        pdfAction = 4;
                        CreateReportsPDF();
                        break;
                    // Export builds a CSV instead of a PDF and leaves pdfAction unchanged.
                    case 5:
                        CreateReportsCSV();
                }
            }

            @Override
            public void onAddItemClicked(int position) {

            }
        });

        // The dialog is not shown while the activity is finishing.
        if (!baseActivity.isFinishing()) {


            detailDialog.show();
        }
    }

    /**
     * Delegates to AppUtils.checkAccessCode with the user's invoice count and the two access
     * codes, and returns its verdict.
     */
    private boolean checkPreviewPermission(int userInfo, boolean toast, String accessCode1, String accessCode2, int flag, AccessCallback callback) {
        return AppUtils.checkAccessCode(app, baseActivity, toast, accessCode1, accessCode2, userInfo);
    }


    /**
     * Shows the wait dialog, then runs pdfRunnable on a new thread; pdfAction must be set before
     * the call, since the runnable reads it at the end.
     */
    private void CreateReportsPDF() {
        showProgressDialog("",
                baseActivity.getResources().getString(R.string.loading_pleasewait));
        Thread pdfThread = new Thread(pdfRunnable);
        pdfThread.start();
    }

    /**
     * Same pattern for csvRunnable.
     */
    private void CreateReportsCSV() {
        showProgressDialog("",
                baseActivity.getResources().getString(R.string.loading_pleasewait));
        Thread csvThread = new Thread(csvRunnable);
        csvThread.start();
    }

    /**
     * Hands the URIs and files from the last PDF build to the shared share helper with request
     * code 444.
     */
    private void sharePdf() {
        AppUtils.shareFilesByIntent(baseActivity, app, pdfUris, pdfFiles, 444);
    }

    /**
     * Returns -1 when x is greater, so sorting with it puts larger values first: compareDoubles(5,
     * 3) is -1 and compareDoubles(3, 5) is 1.
     */
    private int compareDoubles(double x, double y) {
        if (x - y > 0) {
            return -1;
        } else if (x == y) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Same contract for longs: a later timestamp sorts ahead of an earlier one.
     */
    private int compareLongs(long x, long y) {
        if (x - y > 0) {
            return -1;
        } else if (x == y) {
            return 0;
        } else {
            return 1;
        }
    }


    /**
     * Recreated in buildReport and emptied in fillDisplayRows, so fillDisplayRows needs a load to
     * have run first.
     */
    List<ReportDataRow> rowHeaders;

    List<List<ReportCell>> groupedCells;
    List<ReportGroup> reportGroups = new ArrayList<>();

    int unSize = 0;
    String defaultText = "";
    String currencySymbol = "$";
    /**
     * Emptied by fillDisplayRows along with the lists above.
     */
    ArrayList<String> tempNames = new ArrayList<>();



    /**
     * Display rows for the table, rebuilt by fillDisplayRows and setDisplayRows in the same order
     * as displayedRows.
     */
    private ArrayList<ReportShowDao> displayItems = new ArrayList<>();
    /**
     * The list both adapters hold; setAdapter refills it from displayItems.
     */
    private ArrayList<ReportShowDao> adapterItems = new ArrayList<>();
    /**
     * True between onPause and onResume; row taps are ignored while it is set.
     */
    private boolean isPaused = false;

    /**
     * Passed to the PDF and CSV preview screens under SourceType_Reports_PDF.
     */
    private int reportSourceType = 11;

    /**
     * Start of the current load, used only for elapsed-time logs.
     */
    long loadStartTime = 0;
    /**
     * Writes the current range into the start and end fields and highlights the preset chip
     * matching selected; all chips are reset first, and 1 (custom) highlights none.
     */
    private void updateDateButtons(int selected) {

        String stTime = AppUtils.formatDate(new Date(startTime), settingsPrefs.getInt("Date_formatIndex", 5));
        startDateText.setText(stTime);
        String enTimes = AppUtils.formatDate(new Date(endTime), settingsPrefs.getInt("Date_formatIndex", 5));
        endDateText.setText(enTimes);
        allTimeText.setTextColor(getResources().getColor(R.color.contents_text));
        thisMonthText.setTextColor(getResources().getColor(R.color.contents_text));
        lastDayText.setTextColor(getResources().getColor(R.color.contents_text));
        lastMonthText.setTextColor(getResources().getColor(R.color.contents_text));
        thisQuarterText.setTextColor(getResources().getColor(R.color.contents_text));
        lastYearText.setTextColor(getResources().getColor(R.color.contents_text));
        // Tablets use the _pad backgrounds; the selection logic is the same on both.
        if (settingsPrefs.getBoolean("isPad", false)) {
            allTimeText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
            thisMonthText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
            lastDayText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
            lastMonthText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
            thisQuarterText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
            lastYearText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
            if (selected == 0) {
                allTimeText.setTextColor(getResources().getColor(R.color.white));
                allTimeText.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
            } else if (selected == 2) {
                thisMonthText.setTextColor(getResources().getColor(R.color.white));
                thisMonthText.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
            } else if (selected == 3) {
                lastDayText.setTextColor(getResources().getColor(R.color.white));
                lastDayText.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
            } else if (selected == 4) {
                lastMonthText.setTextColor(getResources().getColor(R.color.white));
                lastMonthText.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
            } else if (selected == 5) {
                thisQuarterText.setTextColor(getResources().getColor(R.color.white));
                thisQuarterText.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
            } else if (selected == 6) {
                lastYearText.setTextColor(getResources().getColor(R.color.white));
                lastYearText.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
            }
        } else {
            allTimeText.setBackgroundResource(R.drawable.report_date_background);
            thisMonthText.setBackgroundResource(R.drawable.report_date_background);
            lastDayText.setBackgroundResource(R.drawable.report_date_background);
            lastMonthText.setBackgroundResource(R.drawable.report_date_background);
            thisQuarterText.setBackgroundResource(R.drawable.report_date_background);
            lastYearText.setBackgroundResource(R.drawable.report_date_background);
            if (selected == 0) {
                allTimeText.setTextColor(getResources().getColor(R.color.white));
                allTimeText.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
            } else if (selected == 2) {
                thisMonthText.setTextColor(getResources().getColor(R.color.white));
                thisMonthText.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
            } else if (selected == 3) {
                lastDayText.setTextColor(getResources().getColor(R.color.white));
                lastDayText.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
            } else if (selected == 4) {
                lastMonthText.setTextColor(getResources().getColor(R.color.white));
                lastMonthText.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
            } else if (selected == 5) {
                thisQuarterText.setTextColor(getResources().getColor(R.color.white));
                thisQuarterText.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
            } else if (selected == 6) {
                lastYearText.setTextColor(getResources().getColor(R.color.white));
                lastYearText.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Row taps check this flag in startActivity.
        isPaused = true;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Clears the navigation guard set by a row tap, so rows can be opened again after
        // returning.
        isNavigating = false;
        isPaused = false;
        // loadReport does nothing while isLoading is still set from an earlier load.
        loadReport();
    }

    /**
     * Starts loadRunnable on a new thread unless a load was started and not yet cleared; the
     * loading dialog shows only when showLoadingDialog asks for it, and that request is used up
     * here.
     */
    public void loadReport() {
        loadStartTime = System.currentTimeMillis();
        if (!isLoading) {
            isLoading = true;
            if (showLoadingDialog) {
                showLoadingDialog = false;
                showProgressDialog("",
                        baseActivity.getResources().getString(R.string.textview_loading));
            }
            Thread waitingThread = new Thread(loadRunnable);
            waitingThread.start();
        }
    }

    /**
     * Worker-thread load: counts user invoices, reads all sales journal invoices, fixes the range
     * and builds the rows.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            userType = app.getDatabaseAccess().countUserInvoices();
            salesJournalDaos.clear();
            salesJournalDaos.addAll(databaseAccess.getSalesJournalInvoices());
            // The range must be known before buildReport filters by it; for the all-time range it
            // depends on the invoices just read.
            computeDateRange(salesJournalDaos);
            AppLog.logDebug("salesJournalDaos:"+salesJournalDaos.size()+",istime:"+rangeType);
            AppLog.logDebug("hideProgressDialog7777222:" + AppUtils.formatElapsed(System.currentTimeMillis() - loadStartTime));

            buildReport();
        }
    };

    boolean isLoadingReport = false;

    /**
     * Runs on the load thread: filters invoices to the whole-day range, computes one row per
     * invoice plus a totals row, then hands the rows to the main thread for sorting and display.
     */
    private void buildReport() {
        rowHeaders = new ArrayList<>();
        groupedCells = new ArrayList<>();
        AppLog.logDebug("hideProgressDialog77771111:" + AppUtils.formatElapsed(System.currentTimeMillis() - loadStartTime));
        isLoadingReport = false;
        AppLog.logVerbose("invoiceList===" + salesJournalDaos.size());
        AppLog.logDebug("hideProgressDialog77777755555:" + AppUtils.formatElapsed(System.currentTimeMillis() - loadStartTime));
        invoiceRows.clear();
        filteredDaos.clear();
        // The start is pushed to hour 0 of its day and the end to 23:59:59 of its day, so both
        // boundary days count in full.
        Calendar startc = Calendar.getInstance();
        startc.setTime(AppUtils.parseDate(AppUtils.formatIsoDate(startTime)));
        startc.set(startc.get(Calendar.YEAR),startc.get(Calendar.MONTH),startc.get(Calendar.DATE));
        startc.set(Calendar.HOUR_OF_DAY,0);

        Calendar endc = Calendar.getInstance();
        endc.setTime(AppUtils.parseDate(AppUtils.formatIsoDate(endTime)));
        endc.set(endc.get(Calendar.YEAR),endc.get(Calendar.MONTH),endc.get(Calendar.DATE));
        endc.set(Calendar.HOUR_OF_DAY,23);
        endc.set(Calendar.MINUTE,59);
        endc.set(Calendar.SECOND,59);

        Calendar c = Calendar.getInstance();
        AppLog.logVerbose("startc===" + startc.getTime());
        AppLog.logVerbose("endc===" + endc.getTime());
        for (int k = 0; k < salesJournalDaos.size(); k++) {
            long createDate = salesJournalDaos.get(k).getCreateDate();
            c.setTimeInMillis(createDate);
            // A zero createDate means the timestamp is read from the stored date string instead.
            if (createDate == 0) {
                c.setTime(AppUtils.parseDate(salesJournalDaos.get(k).getCreateDateStr()));
            }
            AppLog.logVerbose("c===" + c.getTime());
            // Both ends are inclusive, so an invoice created exactly at 23:59:59 on the end day is
            // kept.
            if (startc.getTimeInMillis() <= c.getTimeInMillis() && endc.getTimeInMillis() >= c.getTimeInMillis()) {
                filteredDaos.add(salesJournalDaos.get(k));
            }
        }
        double taxTotal = 0;
        double subTotalTotal = 0;
        double totalSum = 0;
        double paidTotal = 0;
        double owedTotal = 0;
        AppLog.logVerbose("filtersalesJournalDaos===" + filteredDaos.size());
        for (int k = 0; k < filteredDaos.size(); k++) {


            String clientname = filteredDaos.get(k).getInvoiceClientCompanyName();
            // The client company name wins when non-empty; otherwise the name stored on the
            // invoice is used.
            if (filteredDaos.get(k).getClientCompanyName() != null && !"".equals(filteredDaos.get(k).getClientCompanyName())) {
                clientname = filteredDaos.get(k).getClientCompanyName();
            }
            double paid = 0;
            // A null or empty paid amount counts as 0.
            if (filteredDaos.get(k).getPaidNum() != null && !"".equals(filteredDaos.get(k).getPaidNum())) {
                paid = AppUtils.parseAmount(filteredDaos.get(k).getPaidNum());
            }
            double tax = 0.0;
            double WithHoldingMoney = 0.0;
            // tax that is added on top of the subtotal (inclusive taxes are excluded)
            double tempTax = 0;
            // taxType picks the tax model: 1 one or two invoice-level taxes with optional
            // withholding, 2 a deducted tax, 3 per-item taxes; other values report no tax.
            int taxType = filteredDaos.get(k).getInvTaxType();
            switch (taxType) {

                // The tax column shows both taxes, but only those not flagged "YES" as inclusive
                // go into tempTax and so into the total.
                case 1:
                    tax = filteredDaos.get(k).getInvTaxOneTotal();
                    if (!"YES".equals(filteredDaos.get(k).getFirstInvoiceTaxInclusive())) {
                        tempTax += filteredDaos.get(k).getInvTaxOneTotal();
                    }

                    if (filteredDaos.get(k).getInvUseSubTaxTwo() == 1) {
                        tax += filteredDaos.get(k).getInvTaxTwoTotal();
                        if (!"YES".equals(filteredDaos.get(k).getSecondInvoiceTaxInclusive())) {
                            tempTax += filteredDaos.get(k).getInvTaxTwoTotal();
                        }
                    }

                    // Withholding Tax Money
                    if (filteredDaos.get(k).getInvUseWithHolding() == 1) {
                        // Withholding is read only for tax type 1 and is subtracted from the total
                        // below.
                        if (filteredDaos.get(k).getWithHoldingMoney() != null && !"".equals(filteredDaos.get(k).getWithHoldingMoney())) {
                            WithHoldingMoney = AppUtils.parseAmount(filteredDaos.get(k).getWithHoldingMoney());
                        }
                    }
                    break;

                // The deducted tax is reported negative, and the same negative value lowers the
                // total.
                case 2:
                    tax = -filteredDaos.get(k).getInvDeductedTaxTotal();
                    tempTax = tax;
                    break;
                // Per-item taxes show in the tax column in every case but join the total only when
                // the items are not tax-inclusive (flag 0).
                case 3:
                    tax = filteredDaos.get(k).getInvPerItemTaxTotal();
                    tempTax = tax;
                    if (filteredDaos.get(k).getInvPerItemInclusive() == 0) {
                        tempTax = tax;
                    } else {
                        tempTax = 0;
                    }
                    break;
                // tempTax stays 0 here, so the total has no tax part.
                default:
                    tax = 0;
                    break;
            }
            double CreditMoney = 0.0;
            if (filteredDaos.get(k).getCreditMoney() != null && !"".equals(filteredDaos.get(k).getCreditMoney())) {
                CreditMoney = AppUtils.parseAmount(filteredDaos.get(k).getCreditMoney());
            }
            double ShippingMoney = 0.0;
            // Shipping counts only when the setting_shippingfields preference is on.
            if (settingsPrefs.getBoolean("setting_shippingfields", false)) {
                if (filteredDaos.get(k).getShippingMoney() != null) {
                    ShippingMoney = AppUtils.parseAmount(filteredDaos.get(k).getShippingMoney());
                }
            }
            double subtotal = AppUtils.parseAmount(filteredDaos.get(k).getSubTotalNum());
            // A fixed discount when isUseDiscountPercent is 0, otherwise a percent of the
            // subtotal: 10 percent of a 250 subtotal gives 25, then roundAmount is applied.
            double discount = AppUtils.roundAmount(filteredDaos.get(k).getIsUseDiscountPercent() == 0 ? AppUtils.parseAmount(filteredDaos.get(k).getDiscount()) : AppUtils.parseAmount(filteredDaos.get(k).getDiscountPercent()) * subtotal / 100);
            // Worked example: subtotal 100, a 10 percent discount, an exclusive tax of 8, shipping
            // 5, credit 3 and no withholding give 8 + (100 - 10 + 5 - 0 - 3) = 100. With an
            // inclusive tax, tempTax is 0 and the total 92, while the tax column still shows 8.
            double total = tempTax + (subtotal - discount + ShippingMoney - WithHoldingMoney - CreditMoney);
            double taxx = tax;
            // Owed is total minus paid: total 100 and paid 60 give 40, and an overpayment makes it
            // negative.
            double tt = total - paid;
            double owed1 = tt + 0.0;
            // Same zero-date fallback as the filter loop.
            long createdate = filteredDaos.get(k).getCreateDate();
            if (createdate == 0) {
                createdate = AppUtils.parseDateMillis(filteredDaos.get(k).getCreateDateStr());
            }


            // Each stored amount is rounded to cents, while the running sums below use the
            // unrounded values.
            ReportsSalesJournalDao journalheader = new ReportsSalesJournalDao();
            journalheader.setInvoiceID(filteredDaos.get(k).getInvoiceID());
            journalheader.setInvoiceNo(filteredDaos.get(k).getInvoiceNum());
            journalheader.setInvoiceDate(createdate);
            journalheader.setClientName(clientname);
            journalheader.setOwed(AppUtils.roundToCents(owed1));
            journalheader.setPaid(AppUtils.roundToCents(paid));
            journalheader.setSubTotal(AppUtils.roundToCents(subtotal));
            journalheader.setTotal(AppUtils.roundToCents(total));
            journalheader.setTax(AppUtils.roundToCents(taxx));
            // Every invoice row and the totals row carry tag 9.
            journalheader.setTag(9);
            invoiceRows.add(journalheader);

            // Summing unrounded values and rounding once at the end means the totals row can
            // differ by a cent from adding up the rounded cells above it.
            totalSum += total;
            taxTotal += taxx;

            owedTotal += owed1;
            paidTotal += paid;
            subTotalTotal += subtotal;
        }
        // Copied before the totals row is appended, so allRows only ever holds invoice rows.
        final ArrayList<ReportsSalesJournalDao> loadedRows = new ArrayList<>(invoiceRows);
        AppLog.logDebug("hideProgressDialog222222:" + AppUtils.formatElapsed(System.currentTimeMillis() - loadStartTime));

        final ReportsSalesJournalDao total = new ReportsSalesJournalDao();
        // The id "total" lets startActivity send a tap on this row to the outstanding report
        // instead of an invoice.
        total.setInvoiceID("total");
        total.setInvoiceDate(0);
        total.setInvoiceNo("");
        total.setClientName("");

        total.setOwed(AppUtils.roundToCents(owedTotal));
        total.setPaid(AppUtils.roundToCents(paidTotal));
        total.setSubTotal(AppUtils.roundToCents(subTotalTotal));
        total.setTotal(AppUtils.roundToCents(totalSum));
        total.setTag(9);
        total.setTax(AppUtils.roundToCents(taxTotal));
        invoiceRows.add(total);

        // Sorting and filling the display lists happens on the UI thread. The adapters only
        // copy displayItems when message 1 reaches setAdapter.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread: replaces allRows and re-applies the active column sort,
                // which fills displayedRows and displayItems.
                allRows.clear();
                allRows.addAll(loadedRows);
                applySort(sortType,allRows,total);
            }
        });
        // Sent after the post above; both enter the main queue in that order, so the sort runs
        // before code 1 calls setAdapter.
        Message msg = new Message();
        msg.what = 1;
        uiHandler.sendMessage(msg);

    }


    /**
     * Turns a row into nine display strings in header order; type 0 is an invoice row numbered
     * num, any other type the totals row.
     */
    private ReportShowDao createShowDao(ReportsSalesJournalDao reportsSalesJournalDao,int type,int num){
        ReportShowDao reportShowDao = new ReportShowDao();
        String number = "";
        String client = "";
        // Invoice rows show their position and the formatted invoice date followed by ">".
        if(type == 0){
            number = String.valueOf(num);
            client = AppUtils.formatDate(new Date(reportsSalesJournalDao.getInvoiceDate()), settingsPrefs.getInt("Date_formatIndex", 5)) + ">";
        }else{
            // The totals row leaves the number blank and shows the title getInvoiceTitle gives for
            // its "total" id; num plays no part here.
            client = AppUtils.getInvoiceTitle(baseActivity, reportsSalesJournalDao.getInvoiceID()) + ">";
        }
        String date = reportsSalesJournalDao.getInvoiceNo();
        String type1 =reportsSalesJournalDao.getClientName();
        // Amounts are formatted with the currency symbol read in onCreate.
        String status1 = AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(reportsSalesJournalDao.getSubTotal()));
        String statusCapitalized1 = AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(reportsSalesJournalDao.getTax()));
        String amount1 = AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(reportsSalesJournalDao.getTotal()));
        String type2 = AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(reportsSalesJournalDao.getPaid()));
        String status2 = AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(reportsSalesJournalDao.getOwed()));

        reportShowDao.setString1(number);
        reportShowDao.setString2(client);
        reportShowDao.setString3(date);
        reportShowDao.setString4(type1);
        reportShowDao.setString5(status1);
        reportShowDao.setString6(statusCapitalized1);
        reportShowDao.setString7(amount1);
        reportShowDao.setString8(type2);
        reportShowDao.setString9(status2);
        return reportShowDao;

    }


    /**
     * Rebuilds displayedRows and displayItems from sorted rows, numbering them from 1, and appends
     * the totals row last to both; the adapters pick up the result only in setAdapter.
     */
    private void fillDisplayRows(ArrayList<ReportsSalesJournalDao> arrayList,ReportsSalesJournalDao total) {

        rowHeaders.clear();
        groupedCells.clear();
        tempNames.clear();

        displayedRows.clear();
        displayedRows.ensureCapacity(arrayList.size()+1);
        displayedRows.addAll(arrayList);

        displayItems.clear();
        Calendar.getInstance();

        displayItems.ensureCapacity(arrayList.size()+1);
        for (int i = 0; i < arrayList.size(); i++) {
            displayItems.add(createShowDao(arrayList.get(i),0,i+1));
        }
        displayItems.add(createShowDao(total,1,1));

        displayedRows.add(total);
    }

    // When withTotal is false, the total row already shown stays at the end of the list.
    private void setDisplayRows(ArrayList<ReportsSalesJournalDao> arrayList, boolean withTotal) {
        System.currentTimeMillis();
        // withTotal true treats the list's last element as the totals row and needs a non-empty
        // list.
        int size = arrayList.size();
        if (withTotal) {
            displayedRows.clear();
            displayedRows.ensureCapacity(size);
            displayedRows.addAll(arrayList);
            displayItems.clear();
            displayItems.ensureCapacity(size);
            for (int i = 0; i < size - 1; i++) {
                displayItems.add(createShowDao(arrayList.get(i), 0, i + 1));
            }
            displayItems.add(createShowDao(arrayList.get(size - 1), 1, 1));
        } else {
            // withTotal false needs both display lists to already end with the totals row, as
            // fillDisplayRows leaves them; that row and its prepared item are carried over
            // unchanged.
            ReportsSalesJournalDao totalRow = displayedRows.get(displayedRows.size() - 1);
            displayedRows.clear();
            displayedRows.ensureCapacity(size + 1);
            displayedRows.addAll(arrayList);
            ReportShowDao totalItem = displayItems.get(displayItems.size() - 1);
            displayItems.clear();
            displayItems.ensureCapacity(size + 1);
            // Invoice rows are renumbered from 1 in their new order.
            for (int i = 0; i < arrayList.size(); i++) {
                displayItems.add(createShowDao(arrayList.get(i), 0, i + 1));
            }
            displayedRows.add(totalRow);
            displayItems.add(totalItem);
        }
        // Code 101 makes the handler rebind the adapters with the new order.
        uiHandler.sendEmptyMessage(101);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Closes the range panel without going through toggleDatePicker, so this path does not
        // reload the report.
        if (id == R.id.setting_month2_bg) {
            monthPickerLayout.setVisibility(View.GONE);
            monthPickerState = 0;
            selectorIcon.setImageDrawable(sortDescIcon);
        } else if (id == R.id.sales_back) {
            finish();
        } else if (id == R.id.sales_preview_function) {
            // The preview menu opens only when AppUtils.canShowPreview allows it.
            if (AppUtils.canShowPreview()) {
                showPreviewMenu();
            }

        } else if (id == R.id.sales_select) {
            // Opens or closes the range panel; closing reloads only if a range was picked while it
            // was open.
            toggleDatePicker();

        } else if (id == R.id.reports_startdatetext) {
            // The start field opens the picker with code 1, the end field with code 2.
            showDatePicker(1);

        } else if (id == R.id.reports_enddatetext) {
            showDatePicker(2);

        } else if (id == R.id.reports_thismonth_textview) {
            // Each preset stores its rangeType, marks the range as changed and closes the open
            // panel through toggleDatePicker, which reloads with that preset.
            rangeType = 2;
            isRangeUnchanged = false;
            toggleDatePicker();

        } else if (id == R.id.reports_lastday_textview) {
            rangeType = 3;
            isRangeUnchanged = false;
            toggleDatePicker();

        } else if (id == R.id.reports_alltime_textview) {
            rangeType = 0;
            isRangeUnchanged = false;
            toggleDatePicker();

        } else if (id == R.id.reports_thisquarter_textview) {
            rangeType = 5;
            isRangeUnchanged = false;
            toggleDatePicker();

        } else if (id == R.id.reports_lastmonth_textview) {
            rangeType = 4;
            isRangeUnchanged = false;
            toggleDatePicker();

        } else if (id == R.id.reports_lastyear_textview) {
            rangeType = 6;
            isRangeUnchanged = false;
            toggleDatePicker();
        } else if (id == R.id.textview_name2) {
            // Header taps reach their column's sort cycle through setSort.
            setSort(SORT_DATE, headerDate);
        } else if (id == R.id.textview_name3) {
            setSort(SORT_NUMBER, headerInvoiceNo);
        } else if (id == R.id.textview_name4) {
            setSort(SORT_CLIENT, headerClient);
        } else if (id == R.id.textview_name5) {
            setSort(SORT_SUBTOTAL, headerSubTotal);
        } else if (id == R.id.textview_name6) {
            setSort(SORT_TAX, headerTax);
        } else if (id == R.id.textview_name7) {
            setSort(SORT_TOTAL, headerTotal);
        } else if (id == R.id.textview_name8) {
            setSort(SORT_PAID, headerPaid);
        } else if (id == R.id.textview_name9) {
            setSort(SORT_OWED, headerOwed);
        }
    }

    /**
     * Cleared when a range is picked and set again each time the panel opens; toggleDatePicker
     * reloads on close only while it is false.
     */
    private boolean isRangeUnchanged = true;
    /**
     * Dispatches a header tap to the matching sortBy method; an unknown id falls back to the date
     * sort.
     */
    private void setSort(int sortTypeIndex,TextView headerTextView){
        switch (sortTypeIndex) {
            case SORT_DATE:
                sortByDate(headerTextView);
                break;
            case SORT_NUMBER:
                sortByNumber(headerTextView);
                break;
            case SORT_CLIENT:
                sortByClient(headerTextView);
                break;
            case SORT_SUBTOTAL:
                sortBySubTotal(headerTextView);
                break;
            case SORT_TAX:
                sortByTax(headerTextView);
                break;
            case SORT_TOTAL:
                showTotalSort(headerTextView);
                break;
            case SORT_PAID:
                sortByPaid(headerTextView);
                break;
            case SORT_OWED:
                sortByOwed(headerTextView);
                break;
            default:
                sortByDate(headerTextView);
                break;
        }

    }


    /**
     * Lets one tap through per 2000 ms: with lastClickTime starting at 0 the first tap passes, and
     * a second tap 1500 ms later is refused.
     */
    public boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > clickInterval) {
            lastClickTime = currentTime;
            return true;
        }
        return false;
    }

    /**
     * Shows a date picker for the start (code 1) or end (code 2) of a custom range; the range
     * switches to custom as soon as the picker opens, before OK is pressed.
     */
    private void showDatePicker(int code) {
        rangeType = 1;
        isRangeUnchanged = false;
        // The picker opens on the current value of the chosen end.
        long time = code == 1 ? startTime : endTime;
        AlertDialog.Builder menuDialog = new AlertDialog.Builder(baseActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        LayoutInflater settingsInflater = baseActivity.getLayoutInflater();
        View settingsLayout = settingsInflater.inflate(R.layout.dialog_termslayout,
                null);
        final DatePicker datePicker = settingsLayout.findViewById(R.id.terms_datepiker1);
        // Spinner-style picker without the calendar view; blocking descendant focus keeps its
        // fields from taking focus.
        datePicker.setCalendarViewShown(false);
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        Calendar endc = Calendar.getInstance();
        endc.setTimeInMillis(time);
        datePicker.init(endc.get(Calendar.YEAR), endc.get(Calendar.MONTH),
                endc.get(Calendar.DAY_OF_MONTH), null);

        menuDialog.setView(settingsLayout);
        menuDialog.setPositiveButton(baseActivity.getResources().getString(R.string.textview_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen day keeps the current time of day; buildReport later widens it to
                // whole days.
                Calendar c = Calendar.getInstance();
                c.set(datePicker.getYear(), datePicker.getMonth(),
                        datePicker.getDayOfMonth());

                if (code == 1) {
                    startTime = c.getTime().getTime();
                    startDateText.setText(AppUtils.formatDate
                            (c.getTime(), settingsPrefs.getInt("Date_formatIndex", 5)));
                    // A start after the end drags the end to the same day; the comparison reads
                    // the end back from the displayed text in the current date format.
                    if (c.getTime().getTime() > AppUtils.parseDisplayDate(endDateText.getText().toString(), settingsPrefs.getInt("Date_formatIndex", 5)).getTime()) {
                        endTime = c.getTime().getTime();
                        endDateText.setText(AppUtils.formatDate(c.getTime(), settingsPrefs.getInt("Date_formatIndex", 5)));

                    }

                } else if (code == 2) {
                    endTime = c.getTime().getTime();
                    endDateText.setText(AppUtils.formatDate
                            (c.getTime(), settingsPrefs.getInt("Date_formatIndex", 5)));
                    // Likewise an end before the start pulls the start to the same day.
                    if (c.getTime().getTime() < AppUtils.parseDisplayDate(startDateText.getText().toString(), settingsPrefs.getInt("Date_formatIndex", 5)).getTime()) {
                        startTime = c.getTime().getTime();
                        startDateText.setText(AppUtils.formatDate
                                (c.getTime(), settingsPrefs.getInt("Date_formatIndex", 5)));
                    }

                }

                dialog.cancel();
                // Closes the panel, and since isRangeUnchanged is false this reloads the report.
                toggleDatePicker();
            }
        });
        AlertDialog menu = menuDialog.create();
        menu.show();

    }

    /**
     * Opening the panel marks the range unchanged and shows the current range; closing it reloads
     * the report only if a preset or date was picked while it was open.
     */
    private void toggleDatePicker() {

        if (monthPickerState == 0) {
            isRangeUnchanged = true;
            updateDateButtons(rangeType);
            monthPickerLayout.setVisibility(View.VISIBLE);
            monthPickerState = 1;
            selectorIcon.setImageDrawable(sortAscIcon);
        } else if (monthPickerState == 1) {
            monthPickerLayout.setVisibility(View.GONE);
            selectorIcon.setImageDrawable(sortDescIcon);
            monthPickerState = 0;
            if (!isRangeUnchanged) {
                // Date range was changed by the user — refresh the report.
                showLoadingDialog = true;
                // isLoading is cleared first, otherwise loadReport would skip the reload because
                // of the previous load.
                isLoading = false;
                loadReport();
            }
        }

    }

    /**
     * Time of the last accepted row tap, for isClickAllowed.
     */
    private long lastClickTime = 0;
    public final int clickInterval = 2000;

    /**
     * The enter transition is applied after super.finish.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }
    boolean isNavigating = false;
    /**
     * Opens the tapped row: the totals row leads to OutstandingAndOverdueActivity with this
     * report's range, any other row to EditInvoiceActivity with its invoice; the tap is dropped
     * while throttled, navigating, paused or out of range.
     */
    private void startActivity(int position1) {
        if (isClickAllowed() && !isNavigating && !isPaused && displayedRows.size() > 0 && position1 < displayedRows.size()) {
            isNavigating = true;
            // Clearing isLoading lets onResume reload the report after the opened screen returns,
            // so the data is read again.
            isLoading =false;
            if ("total".equals(displayedRows.get(position1).getInvoiceID())) {
                // The outstanding screen receives index 10 and the range as ISO date strings
                // through preferences.
                settingsEditor.putInt("OutstandingOrOverdueindex", 10);
                settingsEditor.putString("reportsstarttime", AppUtils.formatIsoDate(startTime));
                settingsEditor.putString("reportsendtime", AppUtils.formatIsoDate(endTime));
                settingsEditor.commit();
                Intent intent = new Intent(baseActivity, OutstandingAndOverdueActivity.class);
                startActivity(intent);
            } else {
                // The invoice opens as an existing invoice, not a copy.
                settingsEditor.putBoolean("current_invoice_isCopy", false);
                settingsEditor.putString("invoiceType", "Invoice");
                settingsEditor.commit();

                Intent intent = new Intent(baseActivity, EditInvoiceActivity.class);
                // The invoice is read from the database by the row's id.
                intent.putExtra("INVOICEDAO", databaseAccess.getInvoiceById(displayedRows.get(position1).getInvoiceID()));
                startActivity(intent);

            }
        }
    }



    /**
     * Tablets reload the report on configuration changes; phones are locked to portrait in
     * onCreate.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (settingsPrefs.getBoolean("isPad", false)) {
            loadReport();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open progress dialog together with the activity.
        hideProgressDialog();
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // The back key goes through finish so its transition runs, then on to the default
        // handling.
        if (key == KeyEvent.KEYCODE_BACK) {
            finish();
            return super.onKeyDown(key, event);
        } else {
            return super.onKeyDown(key, event);
        }
    }

    /**
     * Taps on either list open the row at that position, which matches displayedRows because both
     * were built in the same order.
     */
    private SalesJournalRightAdapter.ItemClickListener rightClickListener = new SalesJournalRightAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            startActivity(position);
        }
    };
    private SalesJournalLeftAdapter.ItemClickListener leftClickListener = new SalesJournalLeftAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            startActivity(position);
        }
    };


    /**
     * Clears every header's arrow first so at most one header shows one; a null view changes
     * nothing.
     */
    private void setCompoundDrawable(TextView textView, Drawable d) {
        if (textView != null) {
            clearDrawables();
            textView.setCompoundDrawables(null, null, d, null);
        }
    }

    private void clearDrawables() {
        if (headerNumber != null) headerNumber.setCompoundDrawables(null, null, null, null);
        if (headerDate != null) headerDate.setCompoundDrawables(null, null, null, null);
        if (headerInvoiceNo != null) headerInvoiceNo.setCompoundDrawables(null, null, null, null);
        if (headerClient != null) headerClient.setCompoundDrawables(null, null, null, null);
        if (headerSubTotal != null)
            headerSubTotal.setCompoundDrawables(null, null, null, null);
        if (headerTax != null) headerTax.setCompoundDrawables(null, null, null, null);
        if (headerTotal != null) headerTotal.setCompoundDrawables(null, null, null, null);
        if (headerPaid != null) headerPaid.setCompoundDrawables(null, null, null, null);
        if (headerOwed != null) headerOwed.setCompoundDrawables(null, null, null, null);
    }
    /**
     * Fills the nine header cells with upper-cased labels and "#" for the row number, sized 16 sp
     * on tablets and 12 sp on phones.
     */
    private void  setHeadTitle()
    {
        String date =  baseActivity.getString(R.string.invoice_date).toUpperCase();
        String type =  baseActivity.getString(R.string.invoice_no).toUpperCase();
        String status =  baseActivity.getString(R.string.client).toUpperCase();
        String statusCapitalized =  baseActivity.getString(R.string.sub_total).toUpperCase();
        String amount =  baseActivity.getString(R.string.tax_caps).toUpperCase();
        String amountRight =  baseActivity.getString(R.string.toatl_caps).toUpperCase();
        String dueRight =  baseActivity.getString(R.string.paid_caps).toUpperCase();
        String renameRight =  baseActivity.getString(R.string.owed_caps).toUpperCase();


        headerNumber.setText("#");
        headerDate.setText(date);
        headerInvoiceNo.setText(type);
        headerClient.setText(status);
        headerSubTotal.setText(statusCapitalized);
        headerTax.setText(amount);
        headerTotal.setText(amountRight);
        headerPaid.setText(dueRight);
        headerOwed.setText(renameRight);

        if (settingsPrefs.getBoolean("isPad",false)) {
            headerNumber.setTextSize(16);
            headerDate.setTextSize(16);
            headerInvoiceNo.setTextSize(16);
            headerClient.setTextSize(16);
            headerSubTotal.setTextSize(16);
            headerTax.setTextSize(16);
            headerTotal.setTextSize(16);
            headerPaid.setTextSize(16);
            headerOwed.setTextSize(16);

        }else{
            headerNumber.setTextSize(12);
            headerDate.setTextSize(12);
            headerInvoiceNo.setTextSize(12);
            headerClient.setTextSize(12);
            headerSubTotal.setTextSize(12);
            headerTax.setTextSize(12);
            headerTotal.setTextSize(12);
            headerPaid.setTextSize(12);
            headerOwed.setTextSize(12);
        }


    }

}
