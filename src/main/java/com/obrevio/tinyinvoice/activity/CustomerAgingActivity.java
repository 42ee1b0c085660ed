/*
 * Builds a per-company aging table of outstanding invoices and shows it either on a single tablet
 * list or on two phone lists whose scrolling is linked, with every column sortable. onResume calls
 * refreshData, which runs loadDataTask on a worker thread. buildAgingReport groups the invoices,
 * puts each amount in a days-past-due bucket, and passes the rows to the main thread through
 * messageHandler2. There the active sort is reapplied, and then setAdapter copies the rows into
 * the adapters. Header taps cycle each column's sort state and rebuild the rows while keeping the
 * totals row last. The export button opens a grid dialog whose choices run pdfTask or csvTask on
 * new threads; their results come back as message codes that open a preview, a chooser, the share
 * flow or the print service.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.print.PrintManager;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.DatabaseAccess;
import app.export.CsvClientExporter;
import app.util.AccessCallback;
import app.util.AppUtils;
import app.util.InvoiceHelper;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.PdfPrintAdapter;
import com.obrevio.tinyinvoice.adpter.SalesAgingAdapter;
import com.obrevio.tinyinvoice.adpter.SalesAgingLeftAdapter;
import com.obrevio.tinyinvoice.adpter.SalesAgingRightAdapter;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.ReportShowDao;
import com.obrevio.tinyinvoice.dao.SalesClientDao;
import com.obrevio.tinyinvoice.view.CustomerAgingReport;
import com.obrevio.tinyinvoice.view.InvoiceDetailDialog;
import com.obrevio.tinyinvoice.view.TouchHorizontalScrollView;
import com.obrevio.tinyinvoice.view.TouchRelativeLayout;

import report.ReportCell;
import report.ReportDataRow;
import report.ReportGroup;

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
import java.util.TreeSet;

import me.yokeyword.indexablerv.h_2;

import com.flurry.android.FlurryAgent;

/**
 * Acts as the click listener for itself, so every header and button registered with
 * setOnClickListener(this) is handled by view id in onClick.
 */
public class CustomerAgingActivity extends BaseActivity implements View.OnClickListener{

    private TextView titleView;
    private ImageView previewButton;
    private MyApplication app;

    /**
     * Holds every record returned for type "Invoice"; filtering out paid invoices happens later,
     * in buildAgingReport. The list is refilled on each reload on the loader thread.
     */
    private ArrayList<InvoiceDao> invoices = new ArrayList<>();
    /**
     * Scratch list that buildAgingReport's outer loop reuses for one company's invoices at a time.
     */
    private ArrayList<InvoiceDao> invoicesOfClient = new ArrayList<>();
    private ArrayList<ClientDao> clients = new ArrayList<>();
    private HashMap<String, LogsDao> logsByInvoiceId = new HashMap<>();
    /**
     * Client records keyed by the id that invoices carry in getWhoHas or getBelongClientID, used
     * to turn an invoice into its client's company name.
     */
    private ArrayMap<String, ClientDao> clientsById = new ArrayMap<>();

    /**
     * Holds one aging row per company, with the totals row appended last. buildAgingReport
     * rebuilds it from empty on every run.
     */
    private ArrayList<SalesClientDao> clientSales = new ArrayList<>();
    /**
     * Rows in display order, kept index for index in step with reportRows, with the totals row
     * last. openClientAging and the PDF and CSV exporters read this list, so an adapter position
     * maps straight to an entry here.
     */
    private ArrayList<SalesClientDao> reportClients = new ArrayList<>();
    /**
     * Company rows without the totals row; header taps sort this list in place, and rebuildRows
     * then appends the existing totals row after it.
     */
    private ArrayList<SalesClientDao> sortableClients = new ArrayList<>();
    /**
     * Snapshot filled by setReportRows only while the name column is in its default state, that
     * is, sortColumn -1 and nameSortState 0.
     */
    private ArrayList<SalesClientDao> originalClients = new ArrayList<>();

    private TextView nameHeader;
    private TextView totalHeader;
    private TextView currentDueHeader;
    private TextView pastDue1Header;
    private TextView pastDue2Header;
    private TextView pastDue3Header;
    private TextView pastDue4Header;
    ProgressDialog progressDialog;
    private LinearLayout monthTitleLayout;
    private TextView line1View;
    private TextView line2View;
    private TextView line3View;
    private TextView line4View;
    private TextView line5View;
    private TextView line6View;
    private TextView line7View;
    private TextView line8View;
    private RecyclerView leftRecycler;
    private RecyclerView rightRecycler;
    private TouchHorizontalScrollView horizontalScroll;
    private ImageView backButton;
    private TouchRelativeLayout headerTouchLayout;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Set by refreshData and cleared only in openClientAging, so onResume starts a reload on the
     * first resume and again only after a client row has been opened.
     */
    private boolean loading = false;
    /**
     * Set in onCreate and cleared by the first refreshData, so the loading dialog appears for the
     * first load only.
     */
    private boolean firstLoad = false;

    /**
     * Recreated by each pdfTask run. These lists hold at most the one file found at the stored
     * preview path and the URI that AppUtils.getUriForFile returns for it, in matching order.
     */
    private ArrayList<File> pdfFiles;
    private ArrayList<Uri> pdfUris;
    private PrintManager printManager; //打印类


    /**
     * Read by pdfTask after the PDF is written to choose the follow-up message; values 0 to 4
     * become messages 7 to 11.
     */
    private int exportType = 0;/////预览0邮件1打开方式2分享3打印4

    /**
     * Filled from countUserInvoices on each load and passed to the purchase-access check before
     * the email, open-in and share exports.
     */
    int accountId = 0;

    /**
     * Message codes that messageHandler2 turns into a PDF export: 1001 sets exportType 3, 1002
     * sets 1, and 1003 sets 2.
     */
    private final int exportPdfAction = 1001;
    private final int emailPdfAction = 1002;
    private final int openInPdfAction = 1003;


    private Activity activity;
    private SalesAgingAdapter padAdapter;
    private SalesAgingLeftAdapter leftAdapter;
    private SalesAgingRightAdapter rightAdapter;
    private DatabaseAccess dataAccess;

    List<ReportDataRow> indexedEntries;
    List<List<ReportCell>> groupedEntries;

    List<ReportGroup> pendingRows = new ArrayList<>();
    List<ReportDataRow> flatRows = new ArrayList<>();
    List<List<ReportCell>> groupedRows = new ArrayList<>();
    String filterText = "";
    /**
     * Prefixed to every amount cell by toReportRow; onCreate replaces it with the setting_currency
     * preference, falling back to "$" when that is unset.
     */
    String currencySymbol = "$";

    /**
     * Display strings built by toReportRow, one for each entry of reportClients and in the same
     * order.
     */
    ArrayList<ReportShowDao> reportRows = new ArrayList<>();
    /**
     * The list handed to the adapters. setAdapter clears and refills this same object from
     * reportRows, so the adapters receive the same list reference on every refresh.
     */
    ArrayList<ReportShowDao> displayRows = new ArrayList<>();
    /**
     * True between onPause and onResume; openClientAging ignores taps while it is set.
     */
    private boolean paused = false;

    /**
     * Passed as the SourceType_Reports_PDF extra to both preview screens.
     */
    private int reportSourceType = 7;
    /**
     * Stamped with the wall-clock time on every refreshData call, even when a load is already
     * running.
     */
    long lastLoadTime=0;
    /**
     * Runs on a new worker thread started by refreshData. All database reads and the aging
     * computation happen here, and the results reach the views only through messageHandler2.
     */
    private Runnable loadDataTask = new Runnable() {
        @Override
        public void run() {
            // Kept for the purchase-access checks that showExportDialog runs later.
            accountId = app.getDatabaseAccess().countUserInvoices();
            invoices.clear();
            invoices.addAll(dataAccess.getInvoicesByType("Invoice"));
            invoicesOfClient.clear();
            companyNames.clear();
            sortInvoicesByDate(invoices);
            clientsById.clear();
            // Must be refreshed before buildAgingReport, because it resolves each invoice's client
            // id to a company name.
            clientsById.putAll(dataAccess.getClientMap());

            buildAgingReport();
        }
    };

    private ListView listView;


    HashMap<String, ArrayList<LogsDao>> logsByClientName = new HashMap<>();


    private TreeSet<String> companyNames = new TreeSet<>();

    private int pendingSort = 0;
    /**
     * Created while the activity is constructed on the main thread, so the handler is bound to the
     * main looper; the worker threads post here whenever they need to touch views or start
     * activities.
     */
    @SuppressLint("HandlerLeak") Handler messageHandler2 = new Handler(){
        public void handleMessage(android.os.Message msg) {
            // The first switch handles the export requests 1001 to 1003, and the second handles
            // the outcomes 7 to 13 and the data-ready code 1. The two ranges do not overlap, so at
            // most one case in either switch acts on a given message.
            switch (msg.what) {
                case 1001:

                    exportType = 3;

                    CreateReportsPDF();
                    break;
                case 1002:

                    exportType = 1;

                    CreateReportsPDF();
                    break;
                case 1003:

                    exportType = 2;

                    CreateReportsPDF();
                    break;

                default:
                    break;
            }
            switch (msg.what) {
                // Code 7 comes from pdfTask when exportType is 0. It clears the application's
                // shared pdfAttachmentDaos list before opening the preview screen.
                case 7://预览

                    hideProgressDialog();
                    app.pdfAttachmentDaos.clear();
                    Intent intent = new Intent(activity, PreviewActivity.class);
                    intent.putExtra("SourceType_Reports_PDF", reportSourceType);
                    startActivity(intent);
                    break;
                // Codes 8 to 11 are pdfTask's follow-ups for exportType 1 to 4, and each one reads
                // the pdfFiles and pdfUris that the same run filled in.
                case 8://邮件
                    shareByEmail();
                    break;
                case 9:
                    if (pdfUris.isEmpty()) {
                        hideProgressDialog();
                        Toast.makeText(activity, activity.getResources().getString(R.string.dataerror_toast), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Only the first PDF URI is opened; pdfUris is empty if pdfTask found no file.
                    intent2 = AppUtils.buildViewIntent(intent2, "application/pdf", pdfUris.get(0), false);
                    // Wraps the view intent in a system chooser titled Export and starts it for a
                    // result with request code 11.
                    startActivityForResult(Intent.createChooser(intent2, "Export"), 11);
                    break;
                case 10:
                    sharePdfFiles();
                    break;
                case 11:
                    FlurryAgent.logEvent("3_print");
                    try {
                        printManager = (PrintManager) primaryBaseActivity.getSystemService(Context.PRINT_SERVICE);
                        // The print job is named from invoiceType_and_Number, which pdfTask wrote
                        // just before rendering. Any exception from reaching the print service or
                        // starting the job is caught and shown as a toast.
                        printManager.print(prefs.getString("invoiceType_and_Number", ""), new PdfPrintAdapter(prefs), null);
                    } catch (Exception e) {
                        Toast.makeText(
                                activity,
                                activity.getResources().getString(R.string.printingerror),
                                Toast.LENGTH_SHORT).show();
                    }

                    break;
                // Code 12 is the shared failure code that both pdfTask and csvTask send.
                case 12:
                    hideProgressDialog();
                    Toast.makeText(activity, activity.getResources().getString(R.string.dataerror_toast), Toast.LENGTH_SHORT).show();
                    break;
                // Code 13 comes from csvTask once the CSV is written; the csv_display and
                // source-type values go to the CSV preview screen as extras.
                case 13:
                    hideProgressDialog();
                    Intent intent3 = new Intent(activity, PreViewCSVActivity.class);
                    intent3.putExtra("csv_display", 7);
                    intent3.putExtra("SourceType_Reports_PDF", reportSourceType);
                    startActivity(intent3);
                    break;

                // buildAgingReport sends code 1 right after posting its sort runnable. Both are
                // queued on this handler in that order, so the sort runs first and setAdapter
                // copies the freshly sorted rows.
                case 1:
                    setAdapter();
                    break;

                default:
                    break;
            }
            // Queued after every message code, including code 1 from each reload, so the loading
            // dialog that refreshData opened is dismissed 500 ms after the rows arrive.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                }
            }, 500);
            super.handleMessage(msg);
        }
    };

    /**
     * Started on its own thread by CreateReportsPDF. It renders the report from reportClients, so
     * the PDF follows the current display order with the totals row last. It then chooses a
     * follow-up message from exportType, and any exception, including one from generatePdf,
     * becomes message 12.
     */
    private Runnable pdfTask = new Runnable() {

        @SuppressLint("WrongCall")
        @Override
        public void run() {

            try {

                // The job name is staged before rendering and committed afterwards, so the print
                // case reads it from preferences.
                prefsEditor.putString("invoiceType_and_Number", activity.getResources().getString(R.string.sales_by_aging));

                CustomerAgingReport report = new CustomerAgingReport(activity, reportClients, app);
                report.generatePdf(activity);

                prefsEditor.commit();
                pdfFiles = new ArrayList<>();
                pdfFiles.clear();
                pdfUris = new ArrayList<>();
                // The file path is read back from the preview_pdf_path preference. If no file
                // exists there, both lists stay empty and the later handler cases deal with that
                // empty state.
                File pdfFile = new File(prefs.getString("preview_pdf_path", ""));
                if (pdfFile.exists()) {
                    pdfFiles.add(pdfFile);
                }

                for (int i = 0; i < pdfFiles.size(); i++) {
                    pdfUris.add(AppUtils.getUriForFile(activity, pdfFiles.get(i)));
                }
                // Maps exportType to messages in order: 0 becomes 7, 1 becomes 8, 2 becomes 9, 3
                // becomes 10 and 4 becomes 11.
                if (exportType == 0) {
                    Message message = new Message();
                    message.what = 7;
                    messageHandler2.sendMessage(message);

                } else if (exportType == 1) {
                    Message message = new Message();
                    message.what = 8;
                    messageHandler2.sendMessage(message);

                } else if (exportType == 2) {
                    Message message = new Message();
                    message.what = 9;
                    messageHandler2.sendMessage(message);

                } else if (exportType == 3) {
                    Message message = new Message();
                    message.what = 10;
                    messageHandler2.sendMessage(message);

                } else if (exportType == 4) {
                    Message message = new Message();
                    message.what = 11;
                    messageHandler2.sendMessage(message);
                }
                FlurryAgent.logEvent("7_PDF_Success");
            } catch (Exception e) {
                e.printStackTrace();
                FlurryAgent.logEvent("7_PDF_Failed");
                Message message = new Message();
                message.what = 12;//错误
                messageHandler2.sendMessage(message);
            }

        }
    };

    /**
     * Started on its own thread by CreateReportsCSV. It commits the csv_name preference before
     * exporting, then sends 13 on success or 12 on any exception.
     */
    private Runnable csvTask = new Runnable() {

        @SuppressLint("WrongCall")
        @Override
        public void run() {

            try {

                prefsEditor.putString("csv_name", activity.getResources().getString(R.string.sales_by_aging));
                prefsEditor.commit();

                // Exports reportClients, so the CSV follows the current sort with the totals row
                // last.
                CsvClientExporter exporter = new CsvClientExporter(activity, app, reportClients);
                exporter.exportCsv(activity);


                Message message = new Message();
                message.what = 13;
                messageHandler2.sendMessage(message);
                FlurryAgent.logEvent("7_CSV_Success");
            } catch (Exception e) {
                e.printStackTrace();

                FlurryAgent.logEvent("7_CSV_Failed");
                Message message = new Message();
                message.what = 12;//错误
                messageHandler2.sendMessage(message);
            }
        }
    };

    private SalesAgingLeftAdapter.LeftItemClickListener leftItemClickListener = new SalesAgingLeftAdapter.LeftItemClickListener() {
        @Override
        public void onItemClick(View view, int index) {
        }
    };

    /**
     * Handles taps on the tablet list and the phone's right-hand list. Both open the selected
     * client's drill-down screen, and the flag is passed through unchanged as reportAgingstate.
     */
    private SalesAgingRightAdapter.RightItemClickListener rightItemClickListener = new SalesAgingRightAdapter.RightItemClickListener() {
        @Override
        public void onItemClick(View view, int index, int flag) {
            openClientAging(index, flag);
        }
    };

    /**
     * ascendingIcon marks the smaller-first order of an amount column and the reversed name order;
     * descendingIcon marks the larger-first amount order and the forward name order.
     */
    private Drawable ascendingIcon;
    private Drawable descendingIcon;

    /**
     * Per-column tap state, where 0 means the column is not active. For amount columns a tap moves
     * the state from 0 to 1, from 1 to 2, and from 2 back to the name reset; the name column
     * toggles between 0 and 1. Each sorting method zeroes the states of all other columns.
     */
    private int nameSortState = 0;
    private int totalSortState = 0;
    private int currentDueSortState = 0;
    private int pastDue1SortState = 0;
    private int pastDue2SortState = 0;
    private int pastDue3SortState = 0;
    private int pastDue4SortState = 0;

    private int sortColumn = -1;   // -1 = name column, 0..5 = amount columns

    private boolean sortDescending = false;


    /**
     * Preferences must be loaded before setContentView and initView, because both branch on isPad
     * and the currency comes from settings. The data load itself is left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        activity = this;
        MyApplication.activityStack.add(this);
        app = (MyApplication) activity.getApplication();
        dataAccess = app.getDatabaseAccess();

        prefs = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Phones are locked to portrait, while tablets keep the default orientation.
        if (!prefs.getBoolean("isPad", false)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_customer_aging);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(activity, R.color.skincolor));
        firstLoad = true;
        currencySymbol = prefs.getString("setting_currency", "$");
        initView();
    }

    /**
     * Chooses the tablet or phone icon set and view wiring from the isPad preference; both
     * branches bind the same seven header ids.
     */
    private void initView() {


         if (prefs.getBoolean("isPad", false)) {

            descendingIcon = ContextCompat.getDrawable(activity, R.drawable.reports_sort_descending_selecter_pad);
            ascendingIcon = ContextCompat.getDrawable(activity, R.drawable.reports_sort_ascending_selecter_pad);
        } else {

            descendingIcon = ContextCompat.getDrawable(activity, R.drawable.reports_sort_descending_selecter);
            ascendingIcon = ContextCompat.getDrawable(activity, R.drawable.reports_sort_ascending_selecter);
        }

        previewButton = findViewById(R.id.sales_preview_function);
        previewButton.setOnClickListener(this);

        // setCompoundDrawables draws a drawable within its bounds, so both icons get their minimum
        // size here; without bounds the sort icons would not appear.
        ascendingIcon.setBounds(0, 0, ascendingIcon.getMinimumWidth(), ascendingIcon.getMinimumHeight());

        descendingIcon.setBounds(0, 0, descendingIcon.getMinimumWidth(), descendingIcon.getMinimumHeight());

        backButton = findViewById(R.id.sales_back);
        titleView = findViewById(R.id.sales_title);
        titleView.setTypeface(app.getTypeface());
        monthTitleLayout = findViewById(R.id.reportsmonth_title);

        backButton.setOnClickListener(this);

        if (prefs.getBoolean("isPad", false)) {
            initPadViews();
        } else {
            initPhoneViews();
        }
    }


    /**
     * The tablet layout uses one ListView for whole rows, so no scroll linking is needed.
     */
    private void initPadViews() {
        listView = (ListView) findViewById(R.id.salesbydatalistview);
        listView.setFocusable(false);
        nameHeader = findViewById(R.id.textview_name1);
        totalHeader = findViewById(R.id.textview_name2);
        currentDueHeader = findViewById(R.id.textview_name3);
        pastDue1Header = findViewById(R.id.textview_name4);
        pastDue2Header = findViewById(R.id.textview_name5);
        pastDue3Header = findViewById(R.id.textview_name6);
        pastDue4Header = findViewById(R.id.textview_name7);
        line1View = findViewById(R.id.textview_line1);
        line2View = findViewById(R.id.textview_line2);
        line3View = findViewById(R.id.textview_line3);
        line4View = findViewById(R.id.textview_line4);
        line5View = findViewById(R.id.textview_line5);
        line6View = findViewById(R.id.textview_line6);
        line7View = findViewById(R.id.textview_line7);
        line8View = findViewById(R.id.textview_line8);

        nameHeader.setOnClickListener(this);
        totalHeader.setOnClickListener(this);
        currentDueHeader.setOnClickListener(this);
        pastDue1Header.setOnClickListener(this);
        pastDue2Header.setOnClickListener(this);
        pastDue3Header.setOnClickListener(this);
        pastDue4Header.setOnClickListener(this);

        setHeadTitle();
    }

    /**
     * The phone layout splits each row across two RecyclerViews, both fed from displayRows. Each
     * list copies the other's vertical motion so that rows stay aligned.
     */
    private void initPhoneViews() {

        nameHeader = findViewById(R.id.textview_name1);
        totalHeader = findViewById(R.id.textview_name2);
        currentDueHeader = findViewById(R.id.textview_name3);
        pastDue1Header = findViewById(R.id.textview_name4);
        pastDue2Header = findViewById(R.id.textview_name5);
        pastDue3Header = findViewById(R.id.textview_name6);
        pastDue4Header = findViewById(R.id.textview_name7);
        line1View = findViewById(R.id.textview_line1);
        line2View = findViewById(R.id.textview_line2);
        line3View = findViewById(R.id.textview_line3);
        line4View = findViewById(R.id.textview_line4);
        line5View = findViewById(R.id.textview_line5);
        line6View = findViewById(R.id.textview_line6);
        line7View = findViewById(R.id.textview_line7);
        line8View = findViewById(R.id.textview_line8);

        nameHeader.setOnClickListener(this);
        totalHeader.setOnClickListener(this);
        currentDueHeader.setOnClickListener(this);
        pastDue1Header.setOnClickListener(this);
        pastDue2Header.setOnClickListener(this);
        pastDue3Header.setOnClickListener(this);
        pastDue4Header.setOnClickListener(this);

        leftRecycler = findViewById(R.id.RecyclerView_left);
        leftRecycler.setLayoutManager(new LinearLayoutManager(this));
        rightRecycler = findViewById(R.id.RecyclerView_right);
        rightRecycler.setLayoutManager(new LinearLayoutManager(this));

        leftRecycler.addItemDecoration(AppUtils.createDividerDecoration(this, 1));
        rightRecycler.addItemDecoration(AppUtils.createDividerDecoration(this, 1));
        horizontalScroll = findViewById(R.id.horizontalScrollview);
        headerTouchLayout = findViewById(R.id.textview_name1_l);

        // A list forwards its motion only while it is itself scrolling. The list moved by scrollBy
        // is not in a scrolling state, so it does not send the motion back, and the pair cannot
        // drive each other in a loop.
        RecyclerView.OnScrollListener leftRecyclerViewScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Passes true to the horizontal scroller's setIntercept while the left list moves,
                // and false once that list is idle.
                horizontalScroll.setIntercept(newState != RecyclerView.SCROLL_STATE_IDLE);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    rightRecycler.scrollBy(dx, dy);
                }

            }
        };
        leftRecycler.addOnScrollListener(leftRecyclerViewScrollListener);
        RecyclerView.OnScrollListener rightRecyclerViewScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Passes true to the header layout's setIntercept while the right list moves, and
                // false once it settles.
                headerTouchLayout.setIntercept(newState != RecyclerView.SCROLL_STATE_IDLE);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    leftRecycler.scrollBy(dx, dy);
                }
            }
        };

        rightRecycler.addOnScrollListener(rightRecyclerViewScrollListener);


        setHeadTitle();
    }

    /**
     * Copies reportRows into displayRows and hands that list to the adapters. The first call
     * creates and attaches the adapters and sets the name header's icon; later calls only pass the
     * refreshed list. It must run on the main thread, which both message code 1 and the header-tap
     * path through rebuildRows provide.
     */
    private void setAdapter() {
        displayRows.clear();
        displayRows.ensureCapacity(reportRows.size());
        displayRows.addAll(reportRows);

        if (prefs.getBoolean("isPad", false)) {
            if (padAdapter == null) {
                padAdapter = new SalesAgingAdapter(activity, app);
                listView.setAdapter(padAdapter);
                padAdapter.setReports(displayRows);
                padAdapter.setOnClickListener(rightItemClickListener);
                // descendingIcon matches nameSortState 0, the forward name order that the first
                // load applies.
                setCompoundDrawable(nameHeader,descendingIcon);
            } else {
                padAdapter.setReports(displayRows);
            }
        } else {
            if (leftAdapter == null) {
                leftAdapter = new SalesAgingLeftAdapter(activity, prefs);
                leftRecycler.setAdapter(leftAdapter);
                leftAdapter.setData(displayRows);
                leftAdapter.setOnClickListener(leftItemClickListener);
                setCompoundDrawable(nameHeader,descendingIcon);
            } else {
                leftAdapter.setData(displayRows);
            }

            if (rightAdapter == null) {
                rightAdapter = new SalesAgingRightAdapter(activity, prefs);
                rightRecycler.setAdapter(rightAdapter);
                rightAdapter.setData(displayRows);
                rightAdapter.setOnClickListener(rightItemClickListener);
            } else {
                rightAdapter.setData(displayRows);
            }
        }
    }


    /**
     * Clears all headers first, so at most one header shows a sort icon; a null header leaves
     * every icon as it was.
     */
    private void setCompoundDrawable(TextView header,  Drawable icon) {
        if (header != null) {
            clearCompoundDrawables();
            header.setCompoundDrawables(null, null,  icon, null);
        }
    }

    /**
     * Clears sort icons from ALL headers.
     */
    private void clearCompoundDrawables() {
        if (nameHeader != null) {
            nameHeader.setCompoundDrawables(null, null, null, null);
        }
        if (totalHeader != null) {
            totalHeader.setCompoundDrawables(null, null, null, null);
        }
        if (currentDueHeader != null) {
            currentDueHeader.setCompoundDrawables(null, null, null, null);
        }
        if (pastDue1Header != null) {
            pastDue1Header.setCompoundDrawables(null, null, null, null);
        }
        if (pastDue2Header != null) {
            pastDue2Header.setCompoundDrawables(null, null, null, null);
        }
        if (pastDue3Header != null) {
            pastDue3Header.setCompoundDrawables(null, null, null, null);
        }
        if (pastDue4Header != null) {
            pastDue4Header.setCompoundDrawables(null, null, null, null);
        }

    }

    /**
     * Text sizes are in scaled pixels: 16 on tablets and 12 on phones.
     */
    private void setHeadTitle() {

        nameHeader.setText(activity.getResources().getString(R.string.customer_caps));
        totalHeader.setText(activity.getResources().getString(R.string.toatl_caps));
        currentDueHeader.setText(activity.getResources().getString(R.string.currentdue));
        pastDue1Header.setText(activity.getResources().getString(R.string.duepast1));
        pastDue2Header.setText(activity.getResources().getString(R.string.duepast2));
        pastDue3Header.setText(activity.getResources().getString(R.string.duepast3));
        pastDue4Header.setText(activity.getResources().getString(R.string.duepast4));


         if (prefs.getBoolean("isPad", false)) {
            nameHeader.setTextSize(16);
            totalHeader.setTextSize(16);
            currentDueHeader.setTextSize(16);
            pastDue1Header.setTextSize(16);
            pastDue2Header.setTextSize(16);
            pastDue3Header.setTextSize(16);
            pastDue4Header.setTextSize(16);
        } else {
            nameHeader.setTextSize(12);
            totalHeader.setTextSize(12);
            currentDueHeader.setTextSize(12);
            pastDue1Header.setTextSize(12);
            pastDue2Header.setTextSize(12);
            pastDue3Header.setTextSize(12);
            pastDue4Header.setTextSize(12);
        }

    }



    /**
     * Column 0 is the name header and 1 to 6 are the amount headers in on-screen order, one higher
     * than the matching sortColumn value. onClick passes the header so its icon can change, and
     * any other column value does nothing.
     */
    private void setSort( int column, TextView header) {
        switch (column) {
            case 0:
                sortByName(header);
                break;

            case 1:
                showTotalSort(header);
                break;

            case 2:
                sortByCurrentDue(header);
                break;

            case 3:
                sortByPastDue1(header);
                break;

            case 4:
                sortByPastDue2(header);
                break;

            case 5:
                sortByPastDue3(header);
                break;

            case 6:
                sortByPastDue4(header);
                break;
        }
    }



    /**
     * The LinkedHashMap's insertion order sets each grid position, and onItemSelected depends on
     * it: 0 is preview, 1 email, 2 open-in, 3 share, 4 print and 5 CSV. The integer values are
     * passed unchanged to buildItems.
     */
    private void showExportDialog() {

        Map<String, Integer> dataList = new LinkedHashMap<>();
        dataList.clear();
        dataList.put(activity.getResources().getString(R.string.preview), 2131231372);
        dataList.put(activity.getResources().getString(R.string.email), 2131231031);

        dataList.put(activity.getResources().getString(R.string.openin), 2131231342);
        dataList.put(activity.getResources().getString(R.string.share), 2131231462);
        dataList.put(activity.getResources().getString(R.string.print), 2131231377);
        dataList.put(activity.getResources().getString(R.string.export), 2131231059);
        ArrayList<InvoiceDetailDialog.GridItem> items= InvoiceDetailDialog.buildItems(dataList, 1, activity);

        InvoiceDetailDialog dialog1 = new InvoiceDetailDialog(activity, app, R.style.Dialog, 1, items);
        dialog1.setListener(new InvoiceDetailDialog.ItemClickListener() {
            @Override
            public void onAddItemClicked(int index) {

            }

            @Override
            public void onItemSelected(int index) {
                // Email, open-in and share proceed only when the purchase-access check passes,
                // while preview, print and CSV skip the check. Each PDF choice sets exportType
                // before CreateReportsPDF, so pdfTask knows which follow-up to send.
                switch (index) {
                    case 0:
                            exportType = 0;
                            CreateReportsPDF();

                        break;
                    case 1:

                            if (canExport(accountId, true, "PAY61_T", "_1ST_EMAIL", 1, new AccessCallback() {
                            })) {
                                exportType = 1;
                                CreateReportsPDF();
                            }

                        break;
                    case 2:

                            if (canExport(accountId, true, "PAY61_V", "_1ST_PREVIEW_OPENIN", 1, new AccessCallback() {
                            })) {
                                exportType = 2;
                                CreateReportsPDF();
                            }

                        break;
                    case 3:

                            if (canExport(accountId, true, "PAY61_V", "_1ST_PREVIEW_OPENIN", 1, new AccessCallback() {
                            })) {
                                exportType = 3;
                                CreateReportsPDF();
                            }

                        break;
                    case 4:
                            exportType = 4;
                            CreateReportsPDF();

                        break;
                    case 5:
                        CreateReportsCSV();
                        break;
                }
            }
        });
        if (!activity.isFinishing()) {
            dialog1.show();
        }
    }

    /**
     * Returns the result of AppUtils.checkPurchaseAccess for the given time flag, item name,
     * amount name and account id.
     */
    private boolean canExport(int accountId, boolean checkTime, String itemName, String amountName, int amount, AccessCallback callback) {
        boolean accessApproved = AppUtils.checkPurchaseAccess(app, activity, checkTime, itemName, amountName, accountId);
        return accessApproved;
    }

    @SuppressLint("DefaultLocale")
    protected void shareByEmail() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "TinyInvoice");
        emailIntent.setType("application/pdf");
        final List<Intent> emailIntents = new ArrayList<Intent>();
        final List<ResolveInfo> resInfos = activity.getPackageManager()
                .queryIntentActivities(emailIntent, 0);
        if (!resInfos.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfos) {
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("application/pdf");
                // The subject becomes the PDF's file name when pdfTask found a file.
                if (pdfFiles.size() != 0) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, pdfFiles.get(0).getName());
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                }else {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice_");
                }
                String packageName = resolveInfo.activityInfo.packageName;
                // An app is offered only if its package name or activity name, lower-cased,
                // contains one of several fixed mail-related substrings.
                if (packageName.toLowerCase().contains("mail")
                        || resolveInfo.activityInfo.name.toLowerCase()
                        .contains("mail")
                        || packageName.toLowerCase().contains("inbox")
                        || packageName.toLowerCase().contains("com.fsck.k9")
                        || packageName.toLowerCase().contains("outlook")) {

                    intent.putExtra(Intent.EXTRA_STREAM, pdfUris);
                    intent.setPackage(packageName);
                    emailIntents.add(intent);
                }
            }
            // The first matching intent becomes the chooser's target and the rest are added as
            // initial intents, so each matching app appears once; when none match, a toast says no
            // mail app was found.
            if (emailIntents.size() > 0) {
                Intent chooserIntent = Intent.createChooser(emailIntents.remove(0), "Export");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, emailIntents.toArray(new Parcelable[]{}));
                startActivityForResult(chooserIntent, 3);
            } else {
                Toast.makeText(activity, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Passes both PDF lists and request code 444 to AppUtils.shareFiles.
     */
    private void sharePdfFiles() {
        AppUtils.shareFiles(activity, app,pdfUris,pdfFiles,444);

    }

    /**
     * Creates and shows the dialog on the first call and updates its text only while it is
     * showing. A dialog that already exists but is hidden is shown again with the text from its
     * previous use.
     */
    public void showProgressDialog(String title, String msg) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, title, msg, true,
                    false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(msg);
        }

        progressDialog.show();
    }

    /**
     * Dismisses only when the activity is alive and the dialog is showing, so repeated or late
     * calls, such as the delayed one from messageHandler2, do nothing.
     */
    public void hideProgressDialog() {
        if (activity != null && !activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Stores the chosen row's name and id and the tap flag in preferences for the drill-down
     * screen, then opens it. The index points into reportClients, whose last entry is the totals
     * row named "total". Taps are dropped during the click cooldown and while the activity is
     * paused.
     */
    private void openClientAging(int index, int i) {
        if(!AppUtils.isClickAllowed() || paused ){
            return;
        }
        loading = false;
        // Writes a fixed value of 6 under the OutstandingOrOverdueindex key for the drill-down
        // screen.
        prefsEditor.putInt("OutstandingOrOverdueindex", 6);
        // Every row's id is set to an empty string in buildAgingReport, so this stores an empty
        // value.
        prefsEditor.putString("reportAgingClientDBID", reportClients.get(index).getReportsAgingClientDBID());
        prefsEditor.putString("reportAgingClientName", reportClients.get(index).getClientName());
        prefsEditor.putInt("reportAgingstate", i);
        prefsEditor.commit();
        activity.startActivity(new Intent(activity, OutstandingAndOverdueActivity.class));
    }

    /**
     * Shows the loading dialog on the main thread before starting the worker, which reports back
     * through messageHandler2.
     */
    private void CreateReportsPDF() {
        showProgressDialog("",  activity.getResources().getString(R.string.loading_pleasewait));
        new Thread(pdfTask).start();
    }

    private void CreateReportsCSV() {
        showProgressDialog("",  activity.getResources().getString(R.string.loading_pleasewait));
        new Thread(csvTask).start();
    }

    /**
     * Runs on the loader thread and touches no views. It groups invoices whose status is not Paid
     * by company name, computes one amount per invoice, puts each amount in a days-past-due
     * bucket, and sums the buckets per company and overall.
     */
    private void buildAgingReport() {

        indexedEntries = new ArrayList<>();
        groupedEntries = new ArrayList<>();
        clientSales.clear();

        ArrayMap<String, ArrayList<InvoiceDao>> invoicesByClient = new ArrayMap<>();
        invoicesByClient.clear();
        for (int i = 0; i < invoices.size(); i++) {
            String status = invoices.get(i).getStatus();
            // Invoices with a null or empty status, or with status Paid, are skipped; every other
            // status counts as outstanding.
            if (status == null || "".equals(status) || "Paid".equals(status)) {
                continue;
            }
            // The owner id comes from getWhoHas, falling back to getBelongClientID. If the id is
            // not in clientsById, the company name stored on the invoice is used instead, and an
            // invoice with no company name at all is dropped.
            String belongClientID = invoices.get(i).getWhoHas();
            if (belongClientID == null) {
                belongClientID = invoices.get(i).getBelongClientID();
            }
            String clientCompany;
            if (belongClientID != null && clientsById.containsKey(belongClientID)) {
                clientCompany = clientsById.get(belongClientID).getCompany();
            } else {
                clientCompany = invoices.get(i).getInvoiceClientCompanyName();
            }
            if (clientCompany != null) {
                // Grouping is by company text, so two clients with the same company name share one
                // row.
                if (invoicesByClient.containsKey(clientCompany)) {
                    invoicesByClient.get(clientCompany).add(invoices.get(i));
                    invoicesByClient.put(clientCompany, invoicesByClient.get(clientCompany));
                } else {
                    ArrayList<InvoiceDao> newInvoiceList = new ArrayList<>();
                    newInvoiceList.clear();
                    newInvoiceList.add(invoices.get(i));
                    invoicesByClient.put(clientCompany, newInvoiceList);
                }
            }
        }




        Calendar currentCalendar = Calendar.getInstance();
        Calendar dueCalendar = Calendar.getInstance();
        double grandTotal = 0, grandCurrent = 0;
        double grandPast1 = 0, grandPast2 = 0, grandPast3 = 0, grandPast4 = 0;
        // ArrayMap iteration is not in name order; the sort applied later on the main thread sets
        // the display order.
        for (Map.Entry<String, ArrayList<InvoiceDao>> entry : invoicesByClient.entrySet()) {
            String clientName = entry.getKey();
            invoicesOfClient.clear();
            invoicesOfClient.addAll(entry.getValue());
            SalesClientDao clientAging = new SalesClientDao();
            double clientTotal = 0, currentTotal = 0;
            double past1Total = 0, past2Total = 0, past3Total = 0, pastXTotal = 0;
            for (int i = 0; i < invoicesOfClient.size(); i++) {
                double taxTotal = 0;
                double withHolding = 0, creditMoney;
                // Type 1 adds the first tax unless its inclusive flag is "YES", adds the second
                // tax when it is enabled and not inclusive, and reads the withholding amount. Type
                // 2 subtracts the deducted tax, type 3 adds the per-item tax unless it is marked
                // inclusive, and any other type adds no tax.
                switch (invoicesOfClient.get(i).getInvTaxType()) {
                    case 1:
                        taxTotal = invoicesOfClient.get(i).getInvTaxOneTotal();

                        if ("YES".equals(invoicesOfClient.get(i).getFirstInvoiceTaxInclusive())) {
                            taxTotal = 0;
                        }
                        if (invoicesOfClient.get(i).getInvUseSubTaxTwo() == 1) {
                            invoicesOfClient.get(i).getInvTaxTwoTotal();
                            if (!"YES".equals(invoicesOfClient.get(i).getSecondInvoiceTaxInclusive())) {
                                taxTotal += invoicesOfClient.get(i).getInvTaxTwoTotal();
                            }

                        }
                        if (invoicesOfClient.get(i).getInvUseWithHolding() == 1) {
                            if (invoicesOfClient.get(i).getWithHoldingMoney() != null && !"".equals(invoicesOfClient.get(i).getWithHoldingMoney())) {
                                withHolding =AppUtils.parseDouble(invoicesOfClient.get(i).getWithHoldingMoney());
                            }
                        }

                        break;
                    case 2:
                        taxTotal = -invoicesOfClient.get(i).getInvDeductedTaxTotal();
                        break;
                    case 3:
                        taxTotal = invoicesOfClient.get(i).getInvPerItemTaxTotal();
                        if (invoicesOfClient.get(i).getInvPerItemInclusive() != 0) {
                            taxTotal = 0;
                        }

                        break;
                }
                // A missing or empty credit string counts as zero credit.
                if (invoicesOfClient.get(i).getCreditMoney() != null && !"".equals(invoicesOfClient.get(i).getCreditMoney())) {
                    creditMoney = AppUtils.parseDouble(invoicesOfClient.get(i).getCreditMoney());

                } else {
                    creditMoney = 0;
                }
                double shippingMoney = 0;
                // Shipping is added only when the setting_shippingfields preference is on.
                if (prefs.getBoolean("setting_shippingfields", false)) {
                    if (invoicesOfClient.get(i).getShippingMoney() != null) {
                        shippingMoney = AppUtils.parseDouble(invoicesOfClient.get(i).getShippingMoney());

                    }
                }

                double subTotal = AppUtils.parseDouble(invoicesOfClient.get(i).getSubTotalNum());
                double reportsAgingAmount;
                double discountRate;
                // Check if discount is applied via percent or money
                if (invoicesOfClient.get(i).getIsUseDiscountPercent() == 0) {
                    // Use direct discount money
                    discountRate = AppUtils.parseDouble(invoicesOfClient.get(i).getDiscount());

                    // Worked example: subTotal 200, discount 20, tax 16, no shipping or
                    // withholding, and credit 10 give 16 + (200 - 20 + 0 - 0 - 10) = 186, provided
                    // roundAmount leaves 20 unchanged.
                    reportsAgingAmount = taxTotal + (subTotal - AppUtils.roundAmount(discountRate)+shippingMoney-withHolding-creditMoney);
                } else {
                    // Use discount percent
                    discountRate = AppUtils.parseDouble(invoicesOfClient.get(i).getDiscountPercent());

                    // A percentage is turned into money before rounding; for example, 10 percent
                    // of 200 gives 20, the same as the money case above.
                    reportsAgingAmount = taxTotal + (subTotal - AppUtils.roundAmount(discountRate * subTotal / 100.0)+shippingMoney-withHolding-creditMoney);
                }

                clientTotal += reportsAgingAmount;

                // The due date is parsed per invoice into one reused Calendar, while
                // currentCalendar stays fixed for the whole run.
                dueCalendar.setTime(AppUtils.parseDate(invoicesOfClient.get(i).getDueDate()));

                // Bucket boundaries: a due time at or after now counts as current. Otherwise whole
                // days overdue are found by integer division of each epoch-millis value by
                // 86,400,000. A difference of 0 to 30 goes to past1, 31 to 60 to past2, and 61 to
                // 90 to past3. Anything else falls to the last bucket. For example, an invoice due
                // 45 days ago gives 45 and lands in past2. Both times are truncated separately, so
                // the day count follows UTC day boundaries, not the local calendar.
                if (dueCalendar.getTimeInMillis() >= currentCalendar.getTimeInMillis()) {
                    currentTotal += reportsAgingAmount;
                } else if (currentCalendar.getTimeInMillis() / 3600 / 24 / 1000 - dueCalendar.getTimeInMillis() / 3600 / 24 / 1000 >= 0 && currentCalendar.getTimeInMillis() / 3600 / 24 / 1000 - dueCalendar.getTimeInMillis() / 3600 / 24 / 1000 <= 30) {
                    past1Total += reportsAgingAmount;
                } else if (currentCalendar.getTimeInMillis() / 3600 / 24 / 1000 - dueCalendar.getTimeInMillis() / 3600 / 24 / 1000 > 30 && currentCalendar.getTimeInMillis() / 3600 / 24 / 1000 - dueCalendar.getTimeInMillis() / 3600 / 24 / 1000 <= 60) {
                    past2Total += reportsAgingAmount;
                } else if (currentCalendar.getTimeInMillis() / 3600 / 24 / 1000 - dueCalendar.getTimeInMillis() / 3600 / 24 / 1000 > 60 && currentCalendar.getTimeInMillis() / 3600 / 24 / 1000 - dueCalendar.getTimeInMillis() / 3600 / 24 / 1000 <= 90) {
                    past3Total += reportsAgingAmount;
                } else {
                    pastXTotal += reportsAgingAmount;
                }
            }

            // Sums are stored as formatted strings. toReportRow and every comparator parse them
            // back with Double.valueOf, so the output of formatAmount must stay in a form that
            // method accepts.
            clientAging.setClientTotalSales(AppUtils.formatAmount(clientTotal));
            clientAging.setDueCurrent(AppUtils.formatAmount(currentTotal));
            clientAging.setDuePast1(AppUtils.formatAmount(past1Total));
            clientAging.setDuePast2(AppUtils.formatAmount(past2Total));
            clientAging.setDuePast3(AppUtils.formatAmount(past3Total));
            clientAging.setDuePast4(AppUtils.formatAmount(pastXTotal));
            clientAging.setReportsAgingClientDBID("");
            clientAging.setClientName(clientName);
            clientSales.add(clientAging);


            // The grand totals add up each company's unformatted sums, so the totals row is the
            // exact column sum before formatting.
            grandTotal += clientTotal;
            grandCurrent += currentTotal;
            grandPast2 += past2Total;
            grandPast3 += past3Total;
            grandPast4 += pastXTotal;
            grandPast1 += past1Total;
        }
        // Copies the company rows before the totals row is appended, so the sort on the main
        // thread never moves the totals row.
        final ArrayList<SalesClientDao> clientRows = new ArrayList<>(clientSales);
        final SalesClientDao totalRow = new SalesClientDao();
        // Named "total" and passed through getDisplayName like any other row.
        totalRow.setClientName("total");
        totalRow.setClientTotalSales(AppUtils.formatAmount(grandTotal));
        totalRow.setDueCurrent(AppUtils.formatAmount(grandCurrent));
        totalRow.setDuePast1(AppUtils.formatAmount(grandPast1));
        totalRow.setDuePast2(AppUtils.formatAmount(grandPast2));
        totalRow.setDuePast3(AppUtils.formatAmount(grandPast3));
        totalRow.setDuePast4(AppUtils.formatAmount(grandPast4));
        totalRow.setReportsAgingClientDBID("");

        clientSales.add(totalRow);
        // sortColumn runs from -1 to 5, so adding 1 maps it to applySortForColumn's 0 to 6. Any
        // value other than 1 to 6, including 0 for the name column, falls to the name sort. This
        // reapplies the user's chosen order after each reload, on the main thread where the
        // header taps sort too.
        messageHandler2.post(new Runnable() {
            @Override
            public void run() {
                sortableClients.clear();
                sortableClients.addAll(clientRows);
                applySortForColumn(sortColumn + 1, totalRow);
            }
        });
        // Sent after the sort runnable has been queued, so setAdapter sees the rows that runnable
        // produces.
        Message message = new Message();
        message.what = 1;
        messageHandler2.sendMessage(message);

    }

    /**
     * Resets every column to its default and returns the table to the forward name order.
     * nameSortState is set to 1 so that sortByName's toggle takes its else branch, sorting forward
     * with compareClientNames(left, right) and leaving nameSortState at 0 with the descending
     * icon.
     */
    private void originalDate() {/////列表恢复

        sortColumn = -1;
        sortDescending = false;
        nameSortState = 1;
        totalSortState = 0;
        currentDueSortState = 0;
        pastDue1SortState = 0;
        pastDue2SortState = 0;
        pastDue3SortState = 0;
        pastDue4SortState = 0;
        sortByName(nameHeader);
    }


    /**
     * Reuses the state that the last header tap left behind, so a reload keeps the same order. The
     * header icon is not changed here and still matches that order.
     */
    private void applySortForColumn(int column, SalesClientDao totalRow) {
        switch (column) {
            case 1:
                applyTotalSort(totalRow);
                break;

            case 2:
                applyCurrentDueSort(totalRow);
                break;

            case 3:
                applyPastDue1Sort(totalRow);
                break;

            case 4:
                applyPastDue2Sort(totalRow);
                break;

            case 5:
                applyPastDue3Sort(totalRow);
                break;

            case 6:
                applyPastDue4Sort(totalRow);
                break;

            default:

                applyNameSort(totalRow);
                break;
        }
    }



    /**
     * State 1 uses the same smaller-first order as a first tap, and state 2 the larger-first order
     * of a second tap, so a reload matches what the user last saw.
     */
    private void applyPastDue4Sort(SalesClientDao totalRow) {
        if (pastDue4SortState == 1) {
            setReportRows(sortByPastDue4Descending(sortableClients), totalRow);
        } else if (pastDue4SortState == 2) {
            setReportRows(sortByPastDue4Ascending(sortableClients), totalRow);
        }
    }

    private void applyPastDue3Sort(SalesClientDao totalRow) {
        if (pastDue3SortState == 1) {
            setReportRows(sortByPastDue3Descending(sortableClients), totalRow);
        } else if (pastDue3SortState == 2) {
            setReportRows(sortByPastDue3Ascending(sortableClients), totalRow);
        }
    }

    private void applyPastDue2Sort(SalesClientDao totalRow) {
        if (pastDue2SortState == 1) {
            setReportRows(sortByPastDue2Descending(sortableClients), totalRow);
        } else if (pastDue2SortState == 2) {
            setReportRows(sortByPastDue2Ascending(sortableClients), totalRow);
        }
    }

    private void applyPastDue1Sort(SalesClientDao totalRow) {
        if (pastDue1SortState == 1) {
            setReportRows(sortByPastDue1Descending(sortableClients), totalRow);
        } else if (pastDue1SortState == 2) {
            setReportRows(sortByPastDue1Ascending(sortableClients), totalRow);
        }
    }

    private void applyCurrentDueSort(SalesClientDao totalRow) {
        if (currentDueSortState == 1) {
            setReportRows(sortByCurrentDueDescending(sortableClients), totalRow);
        } else if (currentDueSortState == 2) {
            setReportRows(sortByCurrentDueAscending(sortableClients), totalRow);
        }
    }

    private void applyTotalSort(SalesClientDao totalRow) {
        if (totalSortState == 1) {
            setReportRows(sortByTotalDescending(sortableClients), totalRow);
        } else if (totalSortState == 2) {
            setReportRows(sortByTotalAscending(sortableClients), totalRow);
        }
    }

    /**
     * Any name state other than 1 gives the forward name order, which is what the first load uses.
     */
    private void applyNameSort(SalesClientDao totalRow) {
        if (nameSortState == 1) {
            setReportRows(sortByNameDescending(sortableClients), totalRow);
        } else {
            setReportRows(sortByNameAscending(sortableClients), totalRow);
        }
    }


    /**
     * Fills reportClients and reportRows in step from the sorted company rows and appends the
     * totals row to both. The adapters are not touched here; setAdapter updates them when message
     * 1 arrives.
     */
    private void setReportRows(ArrayList<SalesClientDao> sortedClients, SalesClientDao totalRow) {
        if (sortColumn == -1 && nameSortState == 0) {
            originalClients.clear();
            originalClients.ensureCapacity(sortedClients.size() + 1);
            originalClients.addAll(sortedClients);
            originalClients.add(totalRow);
        }
        reportRows.clear();
        reportRows.ensureCapacity(sortedClients.size() + 1);
        reportClients.clear();
        reportClients.ensureCapacity(sortedClients.size() + 1);
        reportClients.addAll(sortedClients);
        for (int i = 0; i < sortedClients.size(); i++) {
            reportRows.add(toReportRow(sortedClients.get(i)));
        }
        reportClients.add(totalRow);
        reportRows.add(toReportRow(totalRow));

    }

    /**
     * With includesTotalRow false, the last entries of reportClients and reportRows are treated as
     * the totals row and appended again after the newly sorted rows. Both lists must therefore
     * already hold a totals row from setReportRows. The method ends with setAdapter so the views
     * refresh at once.
     */
    private void rebuildRows(ArrayList<SalesClientDao> sortedClients, boolean includesTotalRow) {
        int sortedClient = sortedClients.size();
        flatRows.clear();
        if (includesTotalRow) {
            reportClients.clear();
            reportClients.ensureCapacity(sortedClient);
            reportClients.addAll(sortedClients);
            reportRows.clear();
            reportRows.ensureCapacity(sortedClient);
            for ( SalesClientDao client : sortedClients) {
                reportRows.add(toReportRow(client));
            }
        } else {
            // Keep the existing total row at the bottom
            SalesClientDao finalReport = reportClients.get(reportClients.size() - 1);

            ReportShowDao lastRow = reportRows.get(reportRows.size() - 1);
            reportRows.clear();
            reportRows.ensureCapacity(sortedClient + 1);
            reportClients.clear();
            reportClients.ensureCapacity(sortedClient + 1);
            reportClients.addAll(sortedClients);

            reportClients.add(finalReport);

            for (int i = 0; i < sortedClients.size(); i++) {
                reportRows.add(toReportRow(sortedClients.get(i)));
            }
            reportRows.add(lastRow);
        }

        setAdapter();
    }

    /**
     * Maps the name and six amounts to String1 through String7 in header order: total, current,
     * then the four past-due buckets. Each amount is parsed, formatted by formatNumber and
     * prefixed with currencySymbol.
     */
    private ReportShowDao toReportRow(SalesClientDao clientDao) {
        ReportShowDao report = new ReportShowDao();
        String name = AppUtils.getDisplayName(activity, clientDao.getClientName());
        String total = AppUtils.addCurrencySymbol(currencySymbol, AppUtils.formatNumber(Double.valueOf(clientDao.getClientTotalSales())));
        String current = AppUtils.addCurrencySymbol(currencySymbol, AppUtils.formatNumber(Double.valueOf(clientDao.getDueCurrent())));
        String past1 = AppUtils.addCurrencySymbol(currencySymbol, AppUtils.formatNumber(Double.valueOf(clientDao.getDuePast1())));
        String past2 = AppUtils.addCurrencySymbol(currencySymbol, AppUtils.formatNumber(Double.valueOf(clientDao.getDuePast2())));
        String past3 = AppUtils.addCurrencySymbol(currencySymbol, AppUtils.formatNumber(Double.valueOf(clientDao.getDuePast3())));
        String past4 = AppUtils.addCurrencySymbol(currencySymbol, AppUtils.formatNumber(Double.valueOf(clientDao.getDuePast4())));

        report.setString1(name);
        report.setString2(total);
        report.setString3(current);
        report.setString4(past1);
        report.setString5(past2);
        report.setString6(past3);
        report.setString7(past4);
        return report;
    }

    /**
     * Passing (left, right) to compareAmounts puts larger totals first; this is the order a second
     * tap on the column produces.
     */
    private ArrayList<SalesClientDao> sortByTotalAscending(ArrayList<SalesClientDao> clients) {
        Collections.sort(clients, new Comparator<SalesClientDao>() {
            @Override
            public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                double left = Double.valueOf(leftItem.getClientTotalSales());
                double right = Double.valueOf(rightItem.getClientTotalSales());
                return compareAmounts(left, right);
            }
        });
        return clients;

    }

    /**
     * Passing (right, left) puts smaller totals first, matching a first tap on the column.
     */
    private ArrayList<SalesClientDao> sortByTotalDescending(ArrayList<SalesClientDao> clients) {
        Collections.sort(clients, new Comparator<SalesClientDao>() {
            @Override
            public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                double left = Double.valueOf(leftItem.getClientTotalSales());
                double right = Double.valueOf(rightItem.getClientTotalSales());
                return compareAmounts(right, left);
            }
        });
        return clients;
    }



    /**
     * Returns -1 when the first value is larger, so the larger value sorts earlier. For example,
     * compareAmounts(5, 3) gives diff 2 and returns -1, putting 5 before 3. When either value is
     * NaN, neither test holds and the method returns 1.
     */
    private int compareAmounts(double value1, double value2) {
        double diff = value1 - value2;
        if (diff > 0) return -1;
        if (value1 == value2) return 0;
        return 1;
    }

    private ArrayList<SalesClientDao> sortByCurrentDueDescending(ArrayList<SalesClientDao> clients) {
        Collections.sort(clients, new Comparator<SalesClientDao>() {
            @Override
            public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                double left = Double.valueOf(leftItem.getDueCurrent());
                double right = Double.valueOf(rightItem.getDueCurrent());
                return compareAmounts(right, left);
            }
        });
        return clients;
    }

    private ArrayList<SalesClientDao> sortByCurrentDueAscending(ArrayList<SalesClientDao> clients) {
        Collections.sort(clients, new Comparator<SalesClientDao>() {
            @Override
            public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                double left = Double.valueOf(leftItem.getDueCurrent());
                double right = Double.valueOf(rightItem.getDueCurrent());
                return compareAmounts(left, right);
            }
        });
        return clients;

    }

    /**
     * Each key is h_2.b applied to the name, lower-cased. Keys that are not special compare by
     * String.compareTo, so keys "apple" and "banana" give a negative result.
     */
    private int compareClientNames(String name1, String name2) {
        String key1 = h_2.b(name1).toLowerCase();
        String key2 = h_2.b(name2).toLowerCase();

        // Equal keys compare as 0. The "@" and "#" checks run before compareTo, so they override
        // ordinary ordering. When both keys are special, the first branch wins. For example, key1
        // "@" against key2 "#" returns 1.
        if (key1.equals(key2)) {
            return 0;
        }
        if (key1.equals("@") || key2.equals("#")) {
            return 1;
        }
        if (key1.equals("#") || key2.equals("@")) {
            return -1;
        }

        return key1.compareTo(key2);
    }


    /**
     * Sorts the list in place and returns the same list; this is the forward name order used by
     * default.
     */
    private ArrayList<SalesClientDao> sortByNameAscending(ArrayList<SalesClientDao> clients) {
        Collections.sort(clients, new Comparator<SalesClientDao>() {
            @Override
            public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                String left = leftItem.getClientName();
                String right = rightItem.getClientName();
                return compareClientNames(left, right);
            }
        });
        return clients;
    }

    /**
     * Reverses the argument order, giving the reversed name order that nameSortState 1 stands for.
     */
    private ArrayList<SalesClientDao> sortByNameDescending(ArrayList<SalesClientDao> clients) {
        Collections.sort(clients, new Comparator<SalesClientDao>() {
            @Override
            public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                String left = leftItem.getClientName();
                String right = rightItem.getClientName();
                return compareClientNames(right, left);
            }
        });
        return clients;
    }

    /**
     * The past-due sorts below follow the same pattern: the Descending variants pass (right, left)
     * and put smaller amounts first, and the Ascending variants pass (left, right) and put larger
     * amounts first.
     */
    private ArrayList<SalesClientDao> sortByPastDue1Descending(ArrayList<SalesClientDao> clients) {
        Collections.sort(clients, new Comparator<SalesClientDao>() {
            @Override
            public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                double left = Double.valueOf(leftItem.getDuePast1());
                double right = Double.valueOf(rightItem.getDuePast1());
                return compareAmounts(right, left);
            }
        });
        return clients;
    }

    private ArrayList<SalesClientDao> sortByPastDue1Ascending(ArrayList<SalesClientDao> clients) {
        Collections.sort(clients, new Comparator<SalesClientDao>() {
            @Override
            public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                double left = Double.valueOf(leftItem.getDuePast1());
                double right = Double.valueOf(rightItem.getDuePast1());
                return compareAmounts(left, right);
            }
        });
        return clients;
    }

    private ArrayList<SalesClientDao> sortByPastDue2Descending(ArrayList<SalesClientDao> clients) {
        Collections.sort(clients, new Comparator<SalesClientDao>() {
            @Override
            public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                double left = Double.valueOf(leftItem.getDuePast2());
                double right = Double.valueOf(rightItem.getDuePast2());
                return compareAmounts(right, left);
            }
        });
        return clients;
    }

    private ArrayList<SalesClientDao> sortByPastDue2Ascending(ArrayList<SalesClientDao> clients) {
        Collections.sort(clients, new Comparator<SalesClientDao>() {
            @Override
            public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                double left = Double.valueOf(leftItem.getDuePast2());
                double right = Double.valueOf(rightItem.getDuePast2());
                return compareAmounts(left, right);
            }
        });
        return clients;
    }

    private ArrayList<SalesClientDao> sortByPastDue3Descending(ArrayList<SalesClientDao> clients) {
        Collections.sort(clients, new Comparator<SalesClientDao>() {
            @Override
            public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                double left = Double.valueOf(leftItem.getDuePast3());
                double right = Double.valueOf(rightItem.getDuePast3());
                return compareAmounts(right, left);
            }
        });
        return clients;
    }

    private ArrayList<SalesClientDao> sortByPastDue3Ascending(ArrayList<SalesClientDao> clients) {
        Collections.sort(clients, new Comparator<SalesClientDao>() {
            @Override
            public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                double left = Double.valueOf(leftItem.getDuePast3());
                double right = Double.valueOf(rightItem.getDuePast3());
                return compareAmounts(left, right);
            }
        });
        return clients;
    }

    private ArrayList<SalesClientDao> sortByPastDue4Descending(ArrayList<SalesClientDao> clients) {
        Collections.sort(clients, new Comparator<SalesClientDao>() {
            @Override
            public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                double left = Double.valueOf(leftItem.getDuePast4());
                double right = Double.valueOf(rightItem.getDuePast4());
                return compareAmounts(right, left);
            }
        });
        return clients;
    }

    private ArrayList<SalesClientDao> sortByPastDue4Ascending(ArrayList<SalesClientDao> clients) {
        Collections.sort(clients, new Comparator<SalesClientDao>() {
            @Override
            public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                double left = Double.valueOf(leftItem.getDuePast4());
                double right = Double.valueOf(rightItem.getDuePast4());
                return compareAmounts(left, right);
            }
        });
        return clients;
    }

    /**
     * Toggles the name order. From state 0 it sorts in reverse with the ascending icon and moves
     * to state 1; from any other state it sorts forward with the descending icon and returns to 0.
     * The sort is done in place on sortableClients before the rows are rebuilt.
     */
    private void sortByName(TextView header) {
        sortColumn = -1;
        totalSortState = 0;
        currentDueSortState = 0;
        pastDue1SortState = 0;
        pastDue2SortState = 0;
        pastDue3SortState = 0;
        pastDue4SortState = 0;


        if (nameSortState == 0) {
            sortDescending = true;
            setCompoundDrawable(header, ascendingIcon);
            Collections.sort(sortableClients, new Comparator<SalesClientDao>() {
                @Override
                public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                    String left = leftItem.getClientName();
                    String right = rightItem.getClientName();
                    return compareClientNames(right, left);
                }
            });
            nameSortState = 1;
        } else {
            sortDescending = false;
            setCompoundDrawable(header, descendingIcon);
            Collections.sort(sortableClients, new Comparator<SalesClientDao>() {
                @Override
                public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                    String left = leftItem.getClientName();
                    String right = rightItem.getClientName();
                    return compareClientNames(left, right);
                }
            });

            nameSortState = 0;
        }

        rebuildRows(sortableClients,false);
    }

    /**
     * Three-step cycle on totals. For example, with totals 10, 40 and 25, the first tap gives 10,
     * 25, 40 and state 1, the second gives 40, 25, 10 and state 2, and the third calls
     * originalDate to restore the forward name order.
     */
    private void showTotalSort(TextView header) {
        sortColumn = 0;
        nameSortState = 0;
        currentDueSortState = 0;
        pastDue1SortState = 0;
        pastDue2SortState = 0;
        pastDue3SortState = 0;
        pastDue4SortState = 0;


        if (totalSortState == 0) {
            sortDescending = true;
            setCompoundDrawable(header, ascendingIcon);
            Collections.sort(sortableClients, new Comparator<SalesClientDao>() {
                @Override
                public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                    double left = Double.valueOf(leftItem.getClientTotalSales());
                    double right = Double.valueOf(rightItem.getClientTotalSales());
                    return compareAmounts(right,left);
                }
            });
            totalSortState = 1;
        } else if (totalSortState == 1) {

            totalSortState = 2;
            sortDescending = false;
            setCompoundDrawable(header, descendingIcon);
            Collections.sort(sortableClients, new Comparator<SalesClientDao>() {
                @Override
                public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                    double left = Double.valueOf(leftItem.getClientTotalSales());
                    double right = Double.valueOf(rightItem.getClientTotalSales());
                    return compareAmounts(left, right);
                }
            });
        } else {

            // Returns straight away because originalDate already rebuilds the rows through
            // sortByName.
            originalDate();
            return;
        }
        rebuildRows(sortableClients,false);
    }

    /**
     * Follows the same three-tap cycle as showTotalSort, applied to the current-due amounts, with
     * sortColumn 1.
     */
    private void sortByCurrentDue(TextView header) {
        sortColumn = 1;
        nameSortState = 0;
        totalSortState = 0;
        pastDue1SortState = 0;
        pastDue2SortState = 0;
        pastDue3SortState = 0;
        pastDue4SortState = 0;


        if (currentDueSortState == 0) {
            sortDescending = true;
            setCompoundDrawable(header, ascendingIcon);
            Collections.sort(sortableClients, new Comparator<SalesClientDao>() {
                @Override
                public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                    double left = Double.valueOf(leftItem.getDueCurrent());
                    double right = Double.valueOf(rightItem.getDueCurrent());
                    return compareAmounts(right, left);
                }
            });
            currentDueSortState = 1;
        } else if (currentDueSortState == 1) {

            currentDueSortState = 2;
            sortDescending = false;
            setCompoundDrawable(header, descendingIcon);
            Collections.sort(sortableClients, new Comparator<SalesClientDao>() {
                @Override
                public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                    double left = Double.valueOf(leftItem.getDueCurrent());
                    double right = Double.valueOf(rightItem.getDueCurrent());
                    return compareAmounts(left, right);
                }
            });
        } else {

            originalDate();
            return;

        }
        rebuildRows(sortableClients,false);
    }

    /**
     * Same three-tap cycle for the first past-due bucket, with sortColumn 2.
     */
    private void sortByPastDue1(TextView header) {
        sortColumn = 2;
        nameSortState = 0;
        totalSortState = 0;
        currentDueSortState = 0;
        pastDue2SortState = 0;
        pastDue3SortState = 0;
        pastDue4SortState = 0;

        if (pastDue1SortState == 0) {
            sortDescending = true;
            setCompoundDrawable(header, ascendingIcon);
            Collections.sort(sortableClients, new Comparator<SalesClientDao>() {
                @Override
                public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                    double left = Double.valueOf(leftItem.getDuePast1());
                    double right = Double.valueOf(rightItem.getDuePast1());
                    return compareAmounts(right, left);
                }
            });
            pastDue1SortState = 1;
        } else if (pastDue1SortState == 1) {

            sortDescending = false;
            pastDue1SortState = 2;
            setCompoundDrawable(header, descendingIcon);
            Collections.sort(sortableClients, new Comparator<SalesClientDao>() {
                @Override
                public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                    double left = Double.valueOf(leftItem.getDuePast1());
                    double right = Double.valueOf(rightItem.getDuePast1());
                    return compareAmounts(left, right);
                }
            });
        } else {

            originalDate();
            return;

        }
        rebuildRows(sortableClients, false);
    }

    /**
     * Same three-tap cycle for the second past-due bucket, with sortColumn 3.
     */
    private void sortByPastDue2(TextView header) {
        sortColumn = 3;
        nameSortState = 0;
        totalSortState = 0;
        currentDueSortState = 0;
        pastDue1SortState = 0;
        pastDue3SortState = 0;
        pastDue4SortState = 0;


        if (pastDue2SortState == 0) {
            sortDescending = true;
            setCompoundDrawable(header, ascendingIcon);
            Collections.sort(sortableClients, new Comparator<SalesClientDao>() {
                @Override
                public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                    double left = Double.valueOf(leftItem.getDuePast2());
                    double right = Double.valueOf(rightItem.getDuePast2());
                    return compareAmounts(right, left);
                }
            });
            pastDue2SortState = 1;
        } else if (pastDue2SortState == 1) {

            sortDescending = false;
            pastDue2SortState = 2;
            setCompoundDrawable(header, descendingIcon);
            Collections.sort(sortableClients, new Comparator<SalesClientDao>() {
                @Override
                public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                    double left = Double.valueOf(leftItem.getDuePast2());
                    double right = Double.valueOf(rightItem.getDuePast2());
                    return compareAmounts(left, right);
                }
            });
        } else {

            originalDate();
            return;

        }
        rebuildRows(sortableClients, false);

    }

    /**
     * Same three-tap cycle for the third past-due bucket, with sortColumn 4.
     */
    private void sortByPastDue3(TextView header) {
        sortColumn = 4;
        nameSortState = 0;
        totalSortState = 0;
        currentDueSortState = 0;
        pastDue1SortState = 0;
        pastDue2SortState = 0;
        pastDue4SortState = 0;


        if (pastDue3SortState == 0) {
            sortDescending = true;
            setCompoundDrawable(header, ascendingIcon);
            Collections.sort(sortableClients, new Comparator<SalesClientDao>() {
                @Override
                public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                    double left = Double.valueOf(leftItem.getDuePast3());
                    double right = Double.valueOf(rightItem.getDuePast3());
                    return compareAmounts(right, left);
                }
            });
            pastDue3SortState = 1;
        } else if (pastDue3SortState == 1) {

            sortDescending = false;
            pastDue3SortState = 2;
            setCompoundDrawable(header, descendingIcon);
            Collections.sort(sortableClients, new Comparator<SalesClientDao>() {
                @Override
                public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                    double left = Double.valueOf(leftItem.getDuePast3());
                    double right = Double.valueOf(rightItem.getDuePast3());
                    return compareAmounts(left, right);
                }
            });
        } else {

            originalDate();
            return;

        }
        rebuildRows(sortableClients, false);
    }

    /**
     * Same three-tap cycle for the last past-due bucket, with sortColumn 5.
     */
    private void sortByPastDue4(TextView header) {
        sortColumn = 5;
        nameSortState = 0;
        totalSortState = 0;
        currentDueSortState = 0;
        pastDue1SortState = 0;
        pastDue2SortState = 0;
        pastDue3SortState = 0;


        if (pastDue4SortState == 0) {
            sortDescending = true;
            setCompoundDrawable(header, ascendingIcon);
            Collections.sort(sortableClients, new Comparator<SalesClientDao>() {
                @Override
                public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                    double left = Double.valueOf(leftItem.getDuePast4());
                    double right = Double.valueOf(rightItem.getDuePast4());
                    return compareAmounts(right, left);
                }
            });
            pastDue4SortState = 1;
        } else if (pastDue4SortState == 1) {

            sortDescending = false;
            pastDue4SortState = 2;
            setCompoundDrawable(header, descendingIcon);
            Collections.sort(sortableClients, new Comparator<SalesClientDao>() {
                @Override
                public int compare(SalesClientDao leftItem, SalesClientDao rightItem) {
                    double left = Double.valueOf(leftItem.getDuePast4());
                    double right = Double.valueOf(rightItem.getDuePast4());
                    return compareAmounts(left, right);
                }
            });
        } else {

            originalDate();
            return;

        }
        rebuildRows(sortableClients, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        prefs.getBoolean("isPad", false);
    }

    /**
     * Starts a background load only when none is marked as running. The progress dialog appears on
     * the first load only, and later loads update the table without it.
     */
    public void refreshData() {
        lastLoadTime = System.currentTimeMillis();
        if (!loading) {
            loading = true;
            if (firstLoad) {
                firstLoad = false;
                showProgressDialog("", activity.getResources().getString(R.string.textview_loading));
            }
            new Thread(loadDataTask).start();
        }
    }


    @SuppressLint("RtlHardcoded")
    @Override
    public void onClick(View v) {

        // Header ids textview_name1 through textview_name7 map to setSort columns 0 through 6. The
        // export button respects the shared click cooldown before opening the dialog.
        switch (v.getId()) {
            case R.id.sales_preview_function://///预览导出
                if(!AppUtils.isClickAllowed()){
                   return;
                } else {
                    showExportDialog();
                }
                break;
            case R.id.textview_name1:
                setSort(0, nameHeader);
                break;
            case R.id.textview_name2:
                setSort( 1, totalHeader);
                break;
            case R.id.textview_name3:
                setSort(2, currentDueHeader);
                break;
            case R.id.textview_name4:
                setSort(3, pastDue1Header);
                break;
            case R.id.textview_name5:
                setSort(4, pastDue2Header);
                break;
            case R.id.textview_name6:
                setSort(5, pastDue3Header);
                break;
            case R.id.textview_name7:
                setSort(6, pastDue4Header);
                break;

            case R.id.sales_back:
                finish();
                break;
        }
    }


    private void sortInvoicesByDate(ArrayList<InvoiceDao> invoices) {
        ArrayList<InvoiceDao> invoicesByDate = new ArrayList<>(invoices.size());

        invoicesByDate.addAll(invoices);
        // Orders by the epoch milliseconds of each parsed creation date, earliest first.
        Collections.sort(invoicesByDate, new Comparator<InvoiceDao>() {
            @SuppressLint("UseValueOf")
            @Override
            public int compare(InvoiceDao o1, InvoiceDao o2) {

                Date d1=AppUtils.parseDate(o1.getCreateDate());
                Date d2=AppUtils.parseDate(o2.getCreateDate());
                Long v1 = d1.getTime();
                Long v2 = d2.getTime();

                return new Long(v1).compareTo(new Long(v2));
            }
        });
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back calls finish, so the custom transition runs, and then the default key handling
        // continues.
        if(keyCode==KeyEvent.KEYCODE_BACK){

            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Every close path goes through here, including the back key and the back view, so each
        // one applies the same transition.
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Blocks drill-down taps while the activity is in the background.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Each resume asks for a reload; refreshData decides from the loading flag whether one
        // actually starts.
        refreshData();
    }

}
