/*
 * Shows a twelve-month sales report for one chosen year: per-month subtotal, tax, total, paid and
 * owed, a total row, an optional bar chart, and PDF or CSV export. onResume runs loadTask on a
 * worker thread. That task reads every "Invoice"-type invoice, builds the year labels and calls
 * loadMonthlyData. loadMonthlyData posts a runnable that fills and sorts sortableRows, then sends
 * message 1 so the handler draws the chart and feeds the adapters. Header taps re-sort
 * sortableRows in place and rebuild the display lists, keeping the total row last. Exports run
 * pdfTask or csvTask off the main thread and report back to messageHandler10 by message code.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.PdfPrintAdapter;
import com.obrevio.tinyinvoice.adpter.ReportByMonthAdapter;
import com.obrevio.tinyinvoice.adpter.SalesDateLeftAdapter;
import com.obrevio.tinyinvoice.adpter.SalesDateRightAdapter;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.ReportShowDao;
import com.obrevio.tinyinvoice.dao.ReportsinvoiceDetailDao;
import com.obrevio.tinyinvoice.view.InvoiceDetailDialog;
import com.obrevio.tinyinvoice.view.MouthStatisticalViewX_Reports;
import com.obrevio.tinyinvoice.view.ReportPdfCreator2;
import com.obrevio.tinyinvoice.view.TouchHorizontalScrollView;
import com.obrevio.tinyinvoice.view.TouchRelativeLayout;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import app.db.DatabaseAccess;
import app.export.MonthReportCsvExporter;
import app.util.AccessCallback;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;

import report.ReportCell;
import report.ReportDataRow;
import report.ReportGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.flurry.android.FlurryAgent;

/**
 * Background work is started only as new Threads running loadTask, pdfTask or csvTask. Results
 * come back to the main thread through messageHandler10, so fields such as displayedRows and
 * monthlySales are written on a worker and read on the main thread.
 */
public class SalesMonthActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout titleLayout;
    private RelativeLayout contentLayout;
    private MyApplication app;
    private BaseActivity activity;
    private TextView titleView, yearView;

    /**
     * Message codes that set exportType to 3 (share), 1 (email) or 2 (open in) and then start the
     * PDF build. They are distinct from the codes 1 to 13 that the same handler also switches on.
     */
    private final int shareExportMsg = 1001;
    private final int emailExportMsg = 1002;
    private final int openInExportMsg = 1003;


    private ImageView previewButton;
    private PrintManager printManager;
    private DatabaseAccess database;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Drawable descendingIcon, ascendingIcon;
    private Drawable descendingSelectedIcon, ascendingSelectedIcon;
    /**
     * Every invoice of type "Invoice", rebuilt from the database on each load; loadMonthlyData
     * groups it by creation year and month.
     */
    private ArrayList<InvoiceDao> invoices = new ArrayList<>();
    /**
     * First month of the report year, compared with 1-based months in loadMonthlyData. That loop
     * advances it twelve times, wrapping 12 to 1, so it is back at its starting value when each
     * load ends.
     */
    private int yearStartMonth;
    /**
     * Year label the report is for, kept as text. The year picker changes it as it turns;
     * loadMonthlyData and the total row read it.
     */
    private String selectedYear;
    private String currencySymbol = "$";
    private String currencyCode = "USD";
    private HashMap<String, ArrayList<PayHistoryDao>> payHistoryMap = new HashMap<>();
    private HashMap<String, LogsDao> logsMap = new HashMap<>();
    /**
     * Rows built on the worker thread: the twelve months in report order, followed by the total
     * row.
     */
    private ArrayList<ReportsinvoiceDetailDao> monthlyRows = new ArrayList<>();
    /**
     * Rows as shown, in the current sort order with the total row last. The PDF and CSV exports
     * and the row taps read it, so a list position indexes straight into it.
     */
    private ArrayList<ReportsinvoiceDetailDao> displayedRows = new ArrayList<>();
    /**
     * Only the twelve month rows, never the total; header sorts reorder this list in place.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortableRows = new ArrayList<>();
    /**
     * Copy of the default newest-first order plus the total row, taken by updateDisplay.
     */
    private ArrayList<ReportsinvoiceDetailDao> originalRows = new ArrayList<>();
    /**
     * Unrounded sales total for each report month, in report order, as passed to drawChart.
     */
    private double[] monthlySales = new double[12];
    /**
     * Guards startLoading. It is set when a load starts and cleared only by toggleYearPicker and
     * the row-tap handler. So onResume reloads after those two paths, but not after returning from
     * a preview or export screen.
     */
    private boolean isLoading = false;
    private int currentYear;
    private int loadCount = 0;
    /**
     * True on the first load and after a year change; startLoading consumes it so the loading
     * dialog appears once per such load.
     */
    private boolean showLoadingDialog = false;
    ProgressDialog progressDialog;
    /**
     * Chooses what pdfTask does with the finished PDF: 0 preview, 1 email, 2 open in, 3 share, 4
     * print.
     */
    private int exportType = 0;
    /**
     * 0 while the year picker is hidden, 1 while it is open; toggleYearPicker switches on it.
     */
    private int yearPickerState = 0;
    /**
     * Year strings for the picker, newest first, replaced by buildYearLabels on every load.
     */
    private String[] yearLabels = new String[]{};
    private ImageView backButton, selectorIcon, statisticalButton;
    private LinearLayout monthSelectLayout;
    private NumberPicker yearPicker;
    /**
     * Whether the bar chart is shown. CreateReportsPDF also reads it to decide whether to save the
     * chart image, and pdfTask passes it to the PDF creator.
     */
    private boolean chartVisible = false;
    private TextView monthHeader, subtotalHeader, taxHeader, totalHeader, paidHeader, owedHeader;
    private TextView line1Text, line2Text, line3Text, line4Text, line5Text, line6Text, line7Text;
    private ListView dataListView;
    private ReportByMonthAdapter listAdapter;
    private DisplayMetrics displayMetrics;
    private MouthStatisticalViewX_Reports statisticalView;
    private BarChart barChart;
    private SalesDateLeftAdapter leftAdapter;
    private SalesDateRightAdapter rightAdapter;
    /**
     * Count of the user's invoices, refreshed at the start of each load and passed to the export
     * feature checks.
     */
    int accountType = 0;
    private RecyclerView leftRecycler, rightRecycler;
    private TouchHorizontalScrollView horizontalScroll;
    private TouchRelativeLayout leftTouchLayout;
    /**
     * Drawable resource ids for the chart toggle button in its on and off looks, chosen per device
     * type in initView.
     */
    private int statisticalIconOn;
    private int statisticalIconOff;


    private ArrayList<File> pdfFiles;
    private ArrayList<Uri> pdfUris;
    List<ReportGroup> headerItems = new ArrayList<>();
    List<ReportDataRow> rightRowItems = new ArrayList<>();
    List<ReportDataRow> rowHeaderList;
    List<List<ReportCell>> rowDataList;
    List<List<ReportCell>> rowCellLists = new ArrayList<>();
    String pendingText = "";
    /**
     * Formatted rows parallel to displayedRows, total row last; setAdapter copies them into
     * leftDisplayRows for the adapters.
     */
    private ArrayList<ReportShowDao> rightDisplayRows = new ArrayList<>();
    private ArrayList<ReportShowDao> leftDisplayRows = new ArrayList<>();
    /**
     * True between onPause and onResume; row taps are ignored while it is set.
     */
    private boolean isPaused = false;
    /**
     * Passed as "SourceType_Reports_PDF" to both the PDF preview and the CSV preview screens.
     */
    private int exportSourceType = 2;
    /**
     * Set in initView; the debug logs during loading print the time elapsed since then.
     */
    long loadStartTime = 0;

    /**
     * Started on a plain worker thread by startLoading, so the database reads and the monthly sums
     * stay off the main thread.
     */
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            // The invoice count feeds the feature checks that showExportDialog runs before email,
            // open-in and share.
            accountType = app.getDatabaseAccess().countUserInvoices();
            AppLog.logDebug("hideProgressDialog88888:" + AppUtils.formatDuration(System.currentTimeMillis() - loadStartTime));

            // Cleared and refilled from the database each time; buildYearLabels and
            // loadMonthlyData both read the new contents straight after.
            invoices.clear();
            invoices.addAll(database.getInvoicesByType("Invoice"));

            // The labels must exist before message 1 reaches setupYearPicker, which reads them.
            buildYearLabels(invoices);
            AppLog.logDebug("hideProgressDialog77777755555:" + AppUtils.formatDuration(System.currentTimeMillis() - loadStartTime));

            AppLog.logDebug("hideProgressDialog7777222:" + AppUtils.formatDuration(System.currentTimeMillis() - loadStartTime));
            loadMonthlyData();
        }
    };
    /**
     * Created while the activity is being constructed on the main thread, so every case below runs
     * on the main thread. All UI steps of loading and exporting arrive here by message code.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler10 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Load finished. sortableRows and the display lists were already filled by the
                // runnable loadMonthlyData posted just before this message, because both sit in
                // the same queue in order.
                case 1:
                    AppLog.logDebug("hideProgressDialog111111:" + AppUtils.formatDuration(System.currentTimeMillis() - loadStartTime));
                    setupYearPicker();
                    loadCount = 0;
                    // Tablets size the chart to the screen width less 30 dp, and phones use a
                    // fixed 700 dp. Both orientation branches measure the display the same way.
                    if (prefs.getBoolean("isPad", false)) {
                        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            displayMetrics = new DisplayMetrics();
                            activity.getWindowManager().getDefaultDisplay().
                                    getMetrics(displayMetrics);
                        } else {
                            displayMetrics = new DisplayMetrics();
                            activity.getWindowManager().getDefaultDisplay().
                                    getMetrics(displayMetrics);
                        }
                        // Labels come from the "setting_yearstarts" preference, the same one
                        // yearStartMonth was derived from, so they line up with monthlySales.
                        String[] mouth = AppUtils.getMonthLabels(activity, prefs.getString("setting_yearstarts", "Jan"));
                        drawChart(mouth, monthlySales, true, displayMetrics.widthPixels - dip2px(30));
                    } else {
                        String[] mouth = AppUtils.getMonthLabels(activity, prefs.getString("setting_yearstarts", "Jan"));
                        drawChart(mouth, monthlySales, false, dip2px(700));
                    }
                    setAdapter();
                    AppLog.logDebug("hideProgressDialog:" + AppUtils.formatDuration(System.currentTimeMillis() - loadStartTime));
                    break;
                // Preview: clears the shared attachment list, then opens PreviewActivity with
                // exportSourceType.
                case 7:
                    hideProgressDialog();
                    app.pdfAttachmentDaos.clear();
                    Intent previewIntent = new Intent(activity, PreviewActivity.class);
                    previewIntent.putExtra("SourceType_Reports_PDF", exportSourceType);
                    startActivity(previewIntent);
                    break;
                case 8:
                    shareByEmail();
                    break;
                case 9:
                    // An empty list means no file existed at the stored PDF path after generation,
                    // so there is nothing to open.
                    if (pdfUris.isEmpty()) {
                        hideProgressDialog();
                        Toast.makeText(activity, activity.getResources().getString(R.string.dataerror_toast), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Opens the first PDF.
                    Intent intent6 = AppUtils.buildShareIntent(intent, "application/pdf", pdfUris.get(0), false);
                    startActivityForResult(
                            Intent.createChooser(intent6, "Export"), 11);
                    break;
                case 10:
                    sharePdfFiles();
                    break;
                // The print job is named from the "invoiceType_and_Number" preference, which
                // pdfTask set to the sales-by-month title. Any exception, including a null
                // PrintManager, ends in the printing-error toast.
                case 11:
                    FlurryAgent.logEvent("3_print");
                    try {
                        printManager = (PrintManager) primaryBaseActivity.getSystemService(PRINT_SERVICE);
                        String jobName = prefs.getString("invoiceType_and_Number", "");
                        PrintDocumentAdapter pda = new PdfPrintAdapter(prefs);
                        printManager.print(jobName, pda, null);
                    } catch (Exception e) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.printingerror), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 12:
                    hideProgressDialog();
                    Toast.makeText(activity, activity.getResources().getString(R.string.dataerror_toast), Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    hideProgressDialog();
                    Intent csvIntent;
                    csvIntent = new Intent(activity, PreViewCSVActivity.class);
                    csvIntent.putExtra("csv_display", 6);
                    csvIntent.putExtra("SourceType_Reports_PDF", exportSourceType);
                    startActivity(csvIntent);
                    break;
                // These codes bypass the export dialog and start the PDF build with a preset
                // exportType.
                case shareExportMsg:
                    exportType = 3;
                    CreateReportsPDF();
                    break;
                case emailExportMsg:
                    exportType = 1;
                    CreateReportsPDF();
                    break;
                case openInExportMsg:
                    exportType = 2;
                    CreateReportsPDF();
                    break;
                default:
                    break;
            }
            // Every message, whatever its code, schedules a dismissal half a second later. This is
            // what closes the loading dialog after message 1 and the progress dialog after email
            // and share, which do not hide it themselves.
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
     * Runs on the worker thread started by CreateReportsPDF. exportType, set before the thread
     * starts, picks the follow-up message.
     */
    private Runnable pdfTask = new Runnable() {
        @SuppressLint("WrongCall")
        public void run() {
            try {
                // Message 11 later reads the print job name from this key. The value is committed
                // only after generatePdf returns, so a generation failure leaves it uncommitted.
                prefsEditor.putString("invoiceType_and_Number", activity.getResources().getString(R.string.sales_by_month));
                String yearText = yearView.getText().toString();
                // Built from displayedRows, so the PDF follows the on-screen sort with the total
                // row last.
                new ReportPdfCreator2(activity, displayedRows, chartVisible, yearText, app).generatePdf(activity);
                prefsEditor.commit();

                pdfFiles = new ArrayList<>();
                pdfFiles.clear();
                pdfUris = new ArrayList<>();
                // The path comes from the "preview_pdf_path" preference. If no file is there, both
                // lists stay empty, which message 9 reports as a data error.
                File file = new File(prefs.getString("preview_pdf_path", ""));

                if (file.exists()) {
                    pdfFiles.add(file);
                }
                for (int i = 0; i < pdfFiles.size(); i++) {
                    Uri file_i = AppUtils.getFileUri(activity, pdfFiles.get(i));
                    pdfUris.add(file_i);
                }
                // Maps exportType 0 to 4 onto handler messages 7 to 11; any other value sends
                // nothing.
                if (exportType == 0) {
                    Message msg1 = new Message();
                    msg1.what = 7;
                    messageHandler10.sendMessage(msg1);
                } else if (exportType == 1) {
                    Message msg1 = new Message();
                    msg1.what = 8;
                    messageHandler10.sendMessage(msg1);
                } else if (exportType == 2) {
                    Message msg1 = new Message();
                    msg1.what = 9;
                    messageHandler10.sendMessage(msg1);
                } else if (exportType == 3) {
                    Message msg1 = new Message();
                    msg1.what = 10;
                    messageHandler10.sendMessage(msg1);
                } else if (exportType == 4) {
                    Message msg1 = new Message();
                    msg1.what = 11;
                    messageHandler10.sendMessage(msg1);
                }
                FlurryAgent.logEvent("7_PDF_Success");

            } catch (Exception e) {
                e.printStackTrace();
                FlurryAgent.logEvent("7_PDF_Failed");
                Message msg1 = new Message();
                msg1.what = 12;
                messageHandler10.sendMessage(msg1);
            }

        }
    };
    /**
     * Worker-thread CSV export of displayedRows. The "csv_name" preference is committed before the
     * exporter runs, and success opens the CSV preview through message 13.
     */
    private Runnable csvTask = new Runnable() {
        @SuppressLint("WrongCall")
        public void run() {
            try {
                // The name joins the report title and the year text with " - ", for example
                // "<title> - Y".
                prefsEditor.putString("csv_name", activity.getResources().getString(R.string.sales_by_month) + " - " + yearView.getText().toString());
                prefsEditor.commit();
                MonthReportCsvExporter exporter = new MonthReportCsvExporter(activity, app, displayedRows);
                exporter.export(activity);
                Message msg1 = new Message();
                msg1.what = 13;
                messageHandler10.sendMessage(msg1);
                FlurryAgent.logEvent("7_CSV_Success");

            } catch (Exception e) {
                e.printStackTrace();
                FlurryAgent.logEvent("7_CSV_Failed");
                Message msg1 = new Message();
                msg1.what = 12;
                messageHandler10.sendMessage(msg1);
            }

        }
    };

    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    /**
     * Creates the dialog once and reuses it. Title and message are updated only while the dialog
     * is showing, so a hidden dialog is shown again with its previous texts.
     */
    public void showProgressDialog(String title, String message1) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, title, message1,
                    true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message1);
        }

        progressDialog.show();
    }

    /**
     * Skips dismissal once the activity is finishing. The null and showing checks make repeated
     * calls, such as the delayed ones from the handler, do nothing extra.
     */
    public void hideProgressDialog() {
        if (activity != null && !activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    @SuppressLint({"NonConstantResourceId", "RtlHardcoded"})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sales_month_preview_function) {
            if (AppUtils.canUseFeature()) {
                showExportDialog();
            }
        } else if (id == R.id.sales_month_back) {
            finish();
        } else if (id == R.id.sales_month_select) {
            toggleYearPicker();
        } else if (id == R.id.sales_statistical) {
            toggleChart();
        } else if (id == R.id.textview_name1) {
            setSort(0, monthHeader);
        } else if (id == R.id.textview_name2) {
            setSort(1, subtotalHeader);
        } else if (id == R.id.textview_name3) {
            setSort(2, taxHeader);
        } else if (id == R.id.textview_name4) {
            setSort(3, totalHeader);
        } else if (id == R.id.textview_name5) {
            setSort(4, paidHeader);
        } else if (id == R.id.textview_name6) {
            setSort(5, owedHeader);

        }
    }

    @Override
    public void onConfigurationChanged(@NonNull android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (prefs.getBoolean("isPad", false)) {
            statisticalView = new MouthStatisticalViewX_Reports(activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        activity = this;
        MyApplication.activityStack.add(this);
        app = ((MyApplication) activity.getApplication());
        database = app.getDatabaseAccess();
        prefs = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Phones are fixed to portrait; tablets keep their orientation free and get
        // onConfigurationChanged.
        if (!prefs.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_sales_by_month);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(activity, R.color.skincolor));
        showLoadingDialog = true;
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // The default "Jan" applies when the preference was never set; currency symbol and code
        // default the same way.
        yearStartMonth = AppUtils.getYearStartIndex(prefs.getString("setting_yearstarts", "Jan"));
        currencySymbol = prefs.getString("setting_currency", "$");
        currencyCode = prefs.getString("currencyCode", "USD");
        selectedYear = "" + currentYear;
        initView();

    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        startLoading();
    }

    /**
     * Runs the load at most once until isLoading is cleared; the dialog is shown only when
     * showLoadingDialog was set, and that flag is reset so later loads stay silent.
     */
    public void startLoading() {
        if (!isLoading) {
            isLoading = true;
            if (showLoadingDialog) {
                showLoadingDialog = false;
                showProgressDialog("", activity.getResources().getString(R.string.textview_loading));
            }
            new Thread(loadTask).start();
        }
    }

    /**
     * Called through message 1 after each load, once buildYearLabels has replaced yearLabels.
     * pickerIndex stays -1 when selectedYear is not among the labels.
     */
    private void setupYearPicker() {
        int pickerIndex = -1;
        for (int i = 0; i < yearLabels.length; i++) {
            if (yearLabels[i].equals(selectedYear)) {
                pickerIndex = i;
            }
        }
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Clearing the displayed values before changing the range keeps the previous label array,
        // which may be a different length, from being paired with the new max value.
        yearPicker.setDisplayedValues(null);
        yearPicker.setMaxValue(yearLabels.length - 1);
        yearPicker.setMinValue(0);
        yearPicker.setDisplayedValues(yearLabels);
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setValue(pickerIndex);
        // Turning the wheel only updates selectedYear; the report reloads when the picker is
        // closed through toggleYearPicker.
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedYear = yearLabels[picker.getValue()];
            }
        });
    }

    @SuppressLint("DefaultLocale")
    protected void shareByEmail() {
        Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
        i.putExtra(Intent.EXTRA_SUBJECT, "TinyInvoice");
        i.setType("application/pdf");

        List<Intent> emailIntents = new ArrayList<>();

        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(i, 0);

        // If no app handles the base intent, the method ends without a toast.
        if (!resolveInfos.isEmpty()) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("application/pdf");
                if (pdfFiles.size() != 0) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, pdfFiles.get(0).getName());
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                } else {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice_");
                }

                // Matching compares lowercased package and activity names against a few fixed
                // fragments; apps that do not match are left out of the chooser.
                String packageName = resolveInfo.activityInfo.packageName.toLowerCase();
                String className = resolveInfo.activityInfo.name.toLowerCase();
                if (packageName.contains("mail") || className.contains("mail") ||
                        packageName.contains("inbox") ||
                        packageName.contains("com.fsck.k9") ||
                        packageName.contains("outlook")) {
                    // Recipients are added only when the first stored address is neither null nor
                    // empty.
                    if (app.getEmailRecipients()[0] != null && !app.getEmailRecipients()[0].equals("")) {
                        intent.putExtra(Intent.EXTRA_EMAIL, app.getEmailRecipients());
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, pdfUris);

                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    emailIntents.add(intent);
                }
            }

            if (emailIntents.size() > 0) {
                // Removing the first intent keeps it from appearing twice, once as the chooser
                // target and again in EXTRA_INITIAL_INTENTS.
                Intent chooser = Intent.createChooser(emailIntents.remove(0), "Export");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, emailIntents.toArray(new Parcelable[0]));
                startActivityForResult(chooser, 3);
            } else {
                Toast.makeText(activity, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Renders a view offscreen into ".SalesByMonth.png" under TinyInvoice/PDF/Reports_PDF, the
     * same name and folder CreateReportsPDF uses for the chart. Write errors are only printed, and
     * the drawing cache is released either way.
     */
    public void viewSaveToImage(View view) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        Bitmap cachebmp = createViewBitmap(view);
        try {
            File file7 = InvoiceFiles.getStorageRoot(app);

            File imageFile = new File(file7 + "/TinyInvoice/PDF/Reports_PDF/", ".SalesByMonth.png");
            FileOutputStream fos = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 50 does not change the output.
            cachebmp.compress(Bitmap.CompressFormat.PNG, 50, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.destroyDrawingCache();
    }

    /**
     * Uses the same width as the chart in message 1 and a fixed 260 dp height. For example, a
     * phone at density 3 gets 2100 by 780 px, about 6.5 MB in ARGB_8888.
     */
    private Bitmap createViewBitmap(View view) {
        view.getWidth();
        view.getHeight();
        int width;
        int height;
        if (prefs.getBoolean("isPad", false)) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                width = displayMetrics.widthPixels - dip2px(30);
                height = dip2px(260);
            } else {
                displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                width = displayMetrics.widthPixels - dip2px(30);
                height = dip2px(260);
            }
        } else {
            width = dip2px(700);
            height = dip2px(260);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Laying the view out at the bitmap size before drawing makes the drawing fill the bitmap,
        // whatever size the view has on screen.
        view.layout(0, 0, width, height);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Saves the chart image on the main thread before pdfTask starts, so the file is written
     * before generatePdf runs. Callers must set exportType first.
     */
    private void CreateReportsPDF() {
        if (chartVisible) {
            barChart.saveToPath(".SalesByMonth.png", InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Reports_PDF/");
        }
        showProgressDialog("", activity.getResources().getString(R.string.loading_pleasewait));
        new Thread(pdfTask).start();
    }

    /**
     * Hands every PDF URI and file to the shared chooser helper under request code 444.
     */
    private void sharePdfFiles() {
        AppUtils.shareFilesWithChooser(activity, app, pdfUris, pdfFiles, 444);

    }

    /**
     * Shows the progress dialog and starts csvTask; the dialog is hidden by message 13 or 12.
     */
    private void CreateReportsCSV() {
        showProgressDialog("", activity.getResources().getString(R.string.loading_pleasewait));
        new Thread(csvTask).start();
    }

    /**
     * Orders rows oldest first: the comparator returns -1 when o2's time is later. showByDate uses
     * it for dateSortState 1, the order the first date-header tap produces.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByDateDesc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao o1, ReportsinvoiceDetailDao o2) {
                long d1 = o1.getDatetime();
                long d2 = o2.getDatetime();
                if (d2 - d1 > 0) {
                    return -1;
                } else if (d1 == d2) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return rows;
    }

    /**
     * Orders rows newest first, the default order that showByDate applies while dateSortState is
     * 0.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByDateAsc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao o1, ReportsinvoiceDetailDao o2) {
                long d1 = o1.getDatetime();
                long d2 = o2.getDatetime();
                if (d1 - d2 > 0) {
                    return -1;
                } else if (d1 == d2) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return rows;
    }

    /**
     * compareDoubles returns -1 when its first argument is larger, so passing (d2, d1) puts
     * smaller paid amounts first, matching the first tap on the paid header.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByPaidDesc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao o1, ReportsinvoiceDetailDao o2) {
                double d1 = o1.getPaid();
                double d2 = o2.getPaid();

                return compareDoubles(d2, d1);
            }
        });
        return rows;
    }

    /**
     * With (d1, d2) larger paid amounts come first, matching the second tap on the paid header.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByPaidAsc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao o1, ReportsinvoiceDetailDao o2) {
                double d1 = o1.getPaid();
                double d2 = o2.getPaid();

                return compareDoubles(d1, d2);
            }
        });
        return rows;
    }

    /**
     * Smaller owed amounts first, matching owedSortState 1.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByOwedDesc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao o1, ReportsinvoiceDetailDao o2) {
                double d1 = o1.getOwed();
                double d2 = o2.getOwed();

                return compareDoubles(d2, d1);
            }
        });
        return rows;
    }

    /**
     * Larger owed amounts first, matching owedSortState 2.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByOwedAsc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao o1, ReportsinvoiceDetailDao o2) {
                double d1 = o1.getOwed();
                double d2 = o2.getOwed();

                return compareDoubles(d1, d2);
            }
        });
        return rows;
    }

    /**
     * Only needCheckLimit, the two keys and accountType reach AppUtils.isFeatureAllowed;
     * requiredValue and the callback are not passed on.
     */
    private boolean checkFeatureAccess(int accountType, boolean needCheckLimit, String systemKey, String usageKey, int requiredValue, AccessCallback accessCallback) {
        return AppUtils.isFeatureAllowed(app, activity, needCheckLimit, systemKey, usageKey, accountType);
    }

    /**
     * Smaller subtotals first, matching subtotalSortState 1.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortBySubtotalDesc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao o1, ReportsinvoiceDetailDao o2) {
                double d1 = o1.getSubtotal();
                double d2 = o2.getSubtotal();

                return compareDoubles(d2, d1);
            }
        });
        return rows;
    }

    /**
     * Larger subtotals first, matching subtotalSortState 2.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortBySubtotalAsc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao o1, ReportsinvoiceDetailDao o2) {
                double d1 = o1.getSubtotal();
                double d2 = o2.getSubtotal();

                return compareDoubles(d1, d2);
            }
        });
        return rows;
    }

    /**
     * Smaller tax first, matching taxSortState 1.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByTaxDesc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao o1, ReportsinvoiceDetailDao o2) {
                double d1 = o1.getTax();
                double d2 = o2.getTax();

                return compareDoubles(d2, d1);
            }
        });
        return rows;
    }

    /**
     * Larger tax first, matching taxSortState 2.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByTaxAsc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao o1, ReportsinvoiceDetailDao o2) {
                double d1 = o1.getTax();
                double d2 = o2.getTax();

                return compareDoubles(d1, d2);
            }
        });
        return rows;
    }

    /**
     * Smaller sales totals first, matching salesSortState 1.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortBySalesDesc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao o1, ReportsinvoiceDetailDao o2) {
                double d1 = o1.getSales();
                double d2 = o2.getSales();

                return compareDoubles(d2, d1);
            }
        });
        return rows;
    }

    /**
     * Larger sales totals first, matching salesSortState 2.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortBySalesAsc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao o1, ReportsinvoiceDetailDao o2) {
                double d1 = o1.getSales();
                double d2 = o2.getSales();

                return compareDoubles(d1, d2);
            }
        });
        return rows;
    }

    /**
     * Returns -1 when v1 > v2, 0 when they are equal, and 1 otherwise, the reverse of
     * Double.compare. Callers swap the arguments to get each direction; for example,
     * compareDoubles(5, 3) is -1.
     */
    private int compareDoubles(double v1, double v2) {
        if (v1 - v2 > 0) {
            return -1;
        } else if (v1 == v2) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Set by each header sort: true after the first tap on a column, false after the second.
     */
    private boolean sortDescending = false;

    /**
     * Removes the sort arrow from all six headers so only the header passed to setCompoundDrawable
     * shows one; the null checks cover headers not yet looked up.
     */
    private void clearHeaderIcons() {
        if (monthHeader != null) {
            monthHeader.setCompoundDrawables(null, null, null, null);
        }
        if (subtotalHeader != null) {
            subtotalHeader.setCompoundDrawables(null, null, null, null);
        }

        if (taxHeader != null) {
            taxHeader.setCompoundDrawables(null, null, null, null);
        }

        if (totalHeader != null) {
            totalHeader.setCompoundDrawables(null, null, null, null);
        }

        if (paidHeader != null) {
            paidHeader.setCompoundDrawables(null, null, null, null);
        }
        if (owedHeader != null) {
            owedHeader.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Maps a header position to its sort method; positions follow the column order month,
     * subtotal, tax, total, paid, owed.
     */
    private void setSort(int field, TextView header) {
        switch (field) {
            case 0:
                sortByDate(header);
                break;
            case 1:
                sortBySubtotal(header);
                break;
            case 2:
                sortByTax(header);
                break;
            case 3:
                showTotalSort(header);
                break;
            case 4:
                sortByPaid(header);
                break;
            case 5:
                sortByOwed(header);
                break;
        }
    }

    /**
     * Per-column tap state: 0 unsorted, 1 after the first tap (smallest first), 2 after the second
     * (largest first); a third tap returns to date order. For the date column, 0 means newest
     * first and 1 oldest first.
     */
    private int dateSortState = 0;
    private int subtotalSortState = 0;
    private int taxSortState = 0;
    private int salesSortState = 0;
    private int paidSortState = 0;
    private int owedSortState = 0;
    /**
     * Active column: -1 date, 0 subtotal, 1 tax, 2 sales, 3 paid, 4 owed. After each load,
     * applySort receives this value plus one.
     */
    private int sortColumn = -1;

    /**
     * Toggles the month column between oldest first and newest first. Every other column's state
     * is reset, so a later tap on another column starts at its first order.
     */
    private void sortByDate(
            TextView header) {
        sortColumn = -1;
        subtotalSortState = 0;
        taxSortState = 0;
        salesSortState = 0;
        paidSortState = 0;
        owedSortState = 0;
        // From the default newest-first state, a tap switches to oldest first with the ascending
        // arrow.
        if (dateSortState == 0) {
            sortDescending = true;
            setCompoundDrawable(header, ascendingIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao o1,
                                   ReportsinvoiceDetailDao o2) {
                    long t1 = o1.getDatetime();
                    long t2 = o2.getDatetime();
                    if (t2 - t1 > 0) {
                        return -1;
                    } else if (t1 == t2) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            dateSortState = 1;
            updateList(sortableRows, false);
        } else
        {
            // From oldest first, a tap goes back to newest first with the descending arrow, the
            // same order a fresh load shows.
            sortDescending = false;
            setCompoundDrawable(header, descendingIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao o1,
                                   ReportsinvoiceDetailDao o2) {
                    long t1 = o1.getDatetime();
                    long t2 = o2.getDatetime();

                    if (t1 - t2 > 0) {
                        return -1;
                    } else if (t1 == t2) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            dateSortState = 0;
            updateList(sortableRows, false);
        }
    }

    /**
     * With s false, reuses the total row and its formatted copy from the ends of displayedRows and
     * rightDisplayRows, so both must already hold a load's results; the month rows are rebuilt
     * from sortedList and the total is re-appended. With s true, the last element of sortedList is
     * itself treated as the total, so the list must not be empty.
     */
    private void updateList(
            ArrayList<ReportsinvoiceDetailDao> sortedList, boolean s) {
        int size = sortedList.size();
        if (s){
            displayedRows.clear();
            displayedRows.addAll(sortedList);
            rightDisplayRows.clear();
            rightDisplayRows.ensureCapacity(size);
            for (int i = 0; i < size - 1; i++) {
                rightDisplayRows.add(toDisplayRow(sortedList.get(i), 0));
            }
            rightDisplayRows.add(toDisplayRow(sortedList.get(size - 1), 1));
        }else {
            // Read before the clears below, which would otherwise drop the total row.
            ReportShowDao bottomRow = rightDisplayRows.get(rightDisplayRows.size() - 1);
            ReportsinvoiceDetailDao totalData = displayedRows.get(displayedRows.size() - 1);
            rightDisplayRows.clear();
            displayedRows.clear();
            displayedRows.ensureCapacity(size + 1);
            displayedRows.addAll(sortedList);
            displayedRows.add(totalData);

            rightDisplayRows.ensureCapacity(size + 1);
            for (int i = 0; i < sortedList.size(); i++) {
                rightDisplayRows.add(toDisplayRow(sortedList.get(i), 0));
            }
            rightDisplayRows.add(bottomRow);
        }
        setAdapter();
    }

    /**
     * Reapplies the subtotal order after a reload. State 0 does nothing here, but sortColumn only
     * points to subtotal while this state is 1 or 2, because a third tap resets sortColumn to -1
     * through originalDate.
     */
    private void showBySubtotal(
            ReportsinvoiceDetailDao total) {
        if (subtotalSortState == 1) {
            updateDisplay(sortBySubtotalDesc(sortableRows), total);
        } else if (subtotalSortState == 2) {
            updateDisplay(sortBySubtotalAsc(sortableRows), total);
        }
    }

    /**
     * Cycles smallest first, largest first, then back to the default date order through
     * originalDate; other columns' states are reset first.
     */
    private void sortByTax(
            TextView header) {
        sortColumn = 1;
        dateSortState = 0;
        subtotalSortState = 0;
        salesSortState = 0;
        paidSortState = 0;
        owedSortState = 0;
        if (taxSortState == 0) {
            sortDescending = true;
            taxSortState = 1;
            setCompoundDrawable(header, ascendingIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao o1,
                                   ReportsinvoiceDetailDao o2) {
                    double t1 = o1.getTax();
                    double t2 = o2.getTax();
                    return compareDoubles(t2, t1);
                }
            });
            updateList(sortableRows, false);
        } else if (taxSortState == 1) {
            sortDescending = false;
            taxSortState = 2;
            setCompoundDrawable(header, descendingIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao o1,
                                   ReportsinvoiceDetailDao o2) {
                    double t1 = o1.getTax();
                    double t2 = o2.getTax();
                    return compareDoubles(t1, t2);
                }
            });
            updateList(sortableRows, false);
        } else {
            originalDate();
        }
    }

    /**
     * Sets dateSortState to 1 so the sortByDate call takes its second branch: newest first,
     * descending arrow on the month header, and state back to 0, the same as after a fresh load.
     */
    private void originalDate() {
        sortDescending = false;
        sortColumn = -1;
        dateSortState = 1;
        subtotalSortState = 0;
        taxSortState = 0;
        salesSortState = 0;
        paidSortState = 0;
        owedSortState = 0;
        sortByDate(monthHeader);
    }

    /**
     * Same three-tap cycle as the tax column, applied to subtotals.
     */
    private void sortBySubtotal(TextView header) {
        sortColumn = 0;
        dateSortState = 0;
        taxSortState = 0;
        salesSortState = 0;
        paidSortState = 0;
        owedSortState = 0;
        if (subtotalSortState == 0) {
            sortDescending = true;
            subtotalSortState = 1;
            setCompoundDrawable(header, ascendingIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao o1,
                                   ReportsinvoiceDetailDao o2) {
                    double t1 = o1.getSubtotal();
                    double t2 = o2.getSubtotal();
                    return compareDoubles(t2, t1);
                }
            });
            updateList(sortableRows, false);
        } else if (subtotalSortState == 1) {
            subtotalSortState = 2;
            sortDescending = false;
            setCompoundDrawable(header, descendingIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao o1,
                                   ReportsinvoiceDetailDao o2) {
                    double t1 = o1.getSubtotal();
                    double t2 = o2.getSubtotal();
                    return compareDoubles(t1, t2);
                }
            });
            updateList(sortableRows, false);
        } else {
            originalDate();
        }
    }

    /**
     * Opens the outstanding/overdue screen for the tapped row, passing month and year through
     * preferences with index 3. isLoading is cleared first so the report reloads when this screen
     * resumes. The position counts the total row too, since it is last in displayedRows.
     */
    private void startActivity(int position) {
        if (AppUtils.canUseFeature() && !isPaused) {
            isLoading = false;
            prefsEditor.putInt("OutstandingOrOverdueindex", 3);
            prefsEditor.putString("reportsMonth", AppUtils.getReportsMonth(activity, displayedRows.get(position).getName()));
            prefsEditor.putString("reportsyear", displayedRows.get(position).getYear());
            prefsEditor.commit();
            AppLog.logDebug("reportsyear:" + displayedRows.get(position).getYear());
            Intent intent = new Intent(activity, OutstandingAndOverdueActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Reapplies the tax order after a reload; state 0 does nothing.
     */
    private void showByTax(
            ReportsinvoiceDetailDao total) {
        if (taxSortState == 1) {
            updateDisplay(sortByTaxDesc(sortableRows), total);
        } else if (taxSortState == 2) {
            updateDisplay(sortByTaxAsc(sortableRows), total);
        }
    }

    /**
     * Run last in both init methods, so its header texts replace any set before it; tablets get 16
     * sp headers and phones 12 sp.
     */
    private void setHeadTitle() {
        monthHeader.setText(activity.getResources().getString(R.string.mouth_caps).toUpperCase());
        subtotalHeader.setText(activity.getResources().getString(R.string.sub_total).toUpperCase());
        taxHeader.setText(activity.getResources().getString(R.string.tax_caps).toUpperCase());
        totalHeader.setText(activity.getResources().getString(R.string.total).toUpperCase());
        paidHeader.setText(activity.getResources().getString(R.string.paid_caps).toUpperCase());
        owedHeader.setText(activity.getResources().getString(R.string.owed_caps).toUpperCase());

        if (prefs.getBoolean("isPad", false)) {
            monthHeader.setTextSize(16);
            subtotalHeader.setTextSize(16);
            taxHeader.setTextSize(16);
            totalHeader.setTextSize(16);
            paidHeader.setTextSize(16);
            owedHeader.setTextSize(16);
        } else {
            monthHeader.setTextSize(12);
            subtotalHeader.setTextSize(12);
            taxHeader.setTextSize(12);
            totalHeader.setTextSize(12);
            paidHeader.setTextSize(12);
            owedHeader.setTextSize(12);
        }
    }

    /**
     * Clears all headers, then puts the icon on the right of this one only; a null header leaves
     * the icons untouched.
     */
    private void setCompoundDrawable(TextView header, Drawable icon) {
        if (header != null) {
            clearHeaderIcons();
            header.setCompoundDrawables(null, null, icon, null);
        }
    }

    /**
     * Chooses tablet or phone icons and sizes, wires the shared views and the chart, then builds
     * the layout-specific list views.
     */
    private void initView() {
        // statistical button icons are drawable resource ids
        if (prefs.getBoolean("isPad", false)) {
            descendingSelectedIcon = ContextCompat.getDrawable(activity,  R.drawable.reports_sort_descending_selecter_pad);
            ascendingSelectedIcon = ContextCompat.getDrawable(activity,  R.drawable.reports_sort_ascending_selecter_pad);
            descendingIcon = ContextCompat.getDrawable(activity, R.drawable.reports_sort_descending_selecter_pad);
            ascendingIcon = ContextCompat.getDrawable(activity, R.drawable.reports_sort_ascending_selecter_pad);
            statisticalIconOn = 2131230871;
            statisticalIconOff = 2131230873;
        } else {
            statisticalIconOn = 2131230870;
            statisticalIconOff = 2131230872;
            descendingSelectedIcon = ContextCompat.getDrawable(activity,  R.drawable.reports_sort_descending_selecter);
            ascendingSelectedIcon = ContextCompat.getDrawable(activity,  R.drawable.reports_sort_ascending_selecter);
            descendingIcon = ContextCompat.getDrawable(activity,  R.drawable.reports_sort_descending_selecter);
            ascendingIcon = ContextCompat.getDrawable(activity, R.drawable.reports_sort_ascending_selecter);
        }
        // setCompoundDrawables draws with each drawable's existing bounds, so all four icons get
        // their minimum size here before any header uses them.
        ascendingIcon.setBounds(0, 0, ascendingIcon.getMinimumWidth(), ascendingIcon.getMinimumHeight());
        descendingIcon.setBounds(0, 0, descendingIcon.getMinimumWidth(), descendingIcon.getMinimumHeight());
        descendingSelectedIcon.setBounds(0, 0, descendingSelectedIcon.getMinimumWidth(), descendingSelectedIcon.getMinimumHeight());
        ascendingSelectedIcon.setBounds(0, 0, ascendingSelectedIcon.getMinimumWidth(), ascendingSelectedIcon.getMinimumHeight());

        previewButton = findViewById(R.id.sales_month_preview_function);
        previewButton.setOnClickListener(this);

        statisticalButton = findViewById(R.id.sales_statistical);
        statisticalButton.setOnClickListener(this);

        backButton = findViewById(R.id.sales_month_back);

        monthSelectLayout = findViewById(R.id.sales_month_select);
        titleView = findViewById(R.id.sales_month_title);
        titleView.setTypeface(app.getTypeface());
        yearView = findViewById(R.id.sales_month_year);
        selectorIcon = findViewById(R.id.sales_month_selecter);
        // The year selector starts with the closed-picker icon; toggleYearPicker swaps between the
        // two selected icons.
        selectorIcon.setImageDrawable(descendingSelectedIcon);
        yearPicker = findViewById(R.id.setting_year);
        yearView.setText(selectedYear);
        titleLayout = findViewById(R.id.reportsmonth_title);
        contentLayout = findViewById(R.id.sales_relativelayout1);

        setupChart();

        backButton.setOnClickListener(this);
        monthSelectLayout.setOnClickListener(this);
        // Starting point for the elapsed times in the loading debug logs.
        loadStartTime = System.currentTimeMillis();
        if (prefs.getBoolean("isPad", false)) {
            initPadViews();
        } else {
            initPhoneViews();
        }
    }

    /**
     * One-time chart settings: dragging on, scaling and pinch zoom off, no description, and extra
     * offsets on every side around the plot.
     */
    private void setupChart() {
        barChart = findViewById(R.id.chart1);
        barChart.setBackgroundColor(Color.WHITE);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(false);
        barChart.getDescription().setEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        barChart.setDragEnabled(true);
        barChart.setScaleEnabled(false);
        barChart.setExtraTopOffset(30);
        barChart.setExtraLeftOffset(15);
        barChart.setExtraRightOffset(15);
        barChart.setExtraBottomOffset(15);
    }

    /**
     * Tablet layout: six clickable headers over a single ListView whose rows open the month detail
     * through startActivity(position).
     */
    private void initPadViews() {
        monthHeader = findViewById(R.id.textview_name1);
        subtotalHeader = findViewById(R.id.textview_name2);
        taxHeader = findViewById(R.id.textview_name3);
        totalHeader = findViewById(R.id.textview_name4);
        paidHeader = findViewById(R.id.textview_name5);
        owedHeader = findViewById(R.id.textview_name6);
        line1Text = findViewById(R.id.textview_line1);
        line2Text = findViewById(R.id.textview_line2);
        line3Text = findViewById(R.id.textview_line3);
        line4Text = findViewById(R.id.textview_line4);
        line5Text = findViewById(R.id.textview_line5);
        line6Text = findViewById(R.id.textview_line6);

        String monthText = activity.getString(R.string.mouth_caps).toUpperCase();
        String subTotalText = activity.getString(R.string.sub_total).toUpperCase();
        String taxText = activity.getString(R.string.tax_caps).toUpperCase();
        // The total header text set from this string is replaced by setHeadTitle at the end of
        // this method.
        String totalText = activity.getString(R.string.toatl_caps).toUpperCase();
        String paidText = activity.getString(R.string.paid_caps).toUpperCase();
        String owedText = activity.getString(R.string.owed_caps).toUpperCase();

        monthHeader.setText(monthText);
        subtotalHeader.setText(subTotalText);
        taxHeader.setText(taxText);
        totalHeader.setText(totalText);
        paidHeader.setText(paidText);
        owedHeader.setText(owedText);

        monthHeader.setOnClickListener(this);
        subtotalHeader.setOnClickListener(this);
        taxHeader.setOnClickListener(this);
        totalHeader.setOnClickListener(this);
        paidHeader.setOnClickListener(this);
        owedHeader.setOnClickListener(this);
        dataListView = findViewById(R.id.salesbymonthdatalistview);
        dataListView.setFocusable(false);
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(position);
            }
        });
        setHeadTitle();
    }

    /**
     * Phone layout: a left RecyclerView holds the month column and a right one holds the amounts.
     * The two scroll listeners below keep them in vertical step.
     */
    private void initPhoneViews() {

        monthHeader = findViewById(R.id.textview_name1);
        subtotalHeader = findViewById(R.id.textview_name2);
        taxHeader = findViewById(R.id.textview_name3);
        totalHeader = findViewById(R.id.textview_name4);
        paidHeader = findViewById(R.id.textview_name5);
        owedHeader = findViewById(R.id.textview_name6);

        line1Text = findViewById(R.id.textview_line1);
        line2Text = findViewById(R.id.textview_line2);
        line3Text = findViewById(R.id.textview_line3);
        line4Text = findViewById(R.id.textview_line4);
        line5Text = findViewById(R.id.textview_line5);
        line6Text = findViewById(R.id.textview_line6);
        line7Text = findViewById(R.id.textview_line7);


        monthHeader.setOnClickListener(this);
        subtotalHeader.setOnClickListener(this);
        taxHeader.setOnClickListener(this);
        totalHeader.setOnClickListener(this);
        paidHeader.setOnClickListener(this);
        owedHeader.setOnClickListener(this);

        // Both lists get their own LinearLayoutManager and divider, but setAdapter gives them the
        // same row list.
        leftRecycler = findViewById(R.id.RecyclerView_left);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        leftRecycler.setLayoutManager(manager);

        rightRecycler = findViewById(R.id.RecyclerView_right);
        LinearLayoutManager manager2 = new LinearLayoutManager(this);
        rightRecycler.setLayoutManager(manager2);

        leftRecycler.addItemDecoration(AppUtils.createDivider(this, LinearLayout.VERTICAL));
        rightRecycler.addItemDecoration(AppUtils.createDivider(this, LinearLayout.VERTICAL));

        horizontalScroll = findViewById(R.id.horizontalScrollview);
        leftTouchLayout = findViewById(R.id.textview_name1_l);

        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Mirrors only scrolls that this list is performing itself. The other list moves
                // through scrollBy while idle, so its own listener does not mirror the move back
                // and no loop forms.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    rightRecycler.scrollBy(dx, dy);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Passes whether the left list is mid-scroll to horizontalScroll's intercept
                // setting, and clears it once scrolling stops.
                horizontalScroll.setIntercept(newState != RecyclerView.SCROLL_STATE_IDLE);

            }
        };
        leftRecycler.addOnScrollListener(listener);

        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Same rule in the other direction: only the right list's own scrolling moves the
                // left list.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    leftRecycler.scrollBy(dx, dy);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                AppLog.logDebug("newState:" + newState);
                // Passes whether the right list is mid-scroll to the left header layout's
                // intercept setting.
                leftTouchLayout.setIntercept(newState != RecyclerView.SCROLL_STATE_IDLE);

            }
        };
        rightRecycler.addOnScrollListener(scrollListener);


        setHeadTitle();
    }

    /**
     * Reapplies the date order after a load: oldest first when dateSortState is 1, otherwise
     * newest first, the default.
     */
    private void showByDate(ReportsinvoiceDetailDao totalRow) {
        if (dateSortState == 1) {
            updateDisplay(sortByDateDesc(sortableRows), totalRow);
        } else {
            updateDisplay(sortByDateAsc(sortableRows), totalRow);
        }
    }

    /**
     * Reapplies the paid order after a reload; state 0 does nothing.
     */
    private void showByPaid(
            ReportsinvoiceDetailDao totalRow) {
        if (paidSortState == 1) {
            updateDisplay(sortByPaidDesc(sortableRows), totalRow);
        } else if (paidSortState == 2) {
            updateDisplay(sortByPaidAsc(sortableRows), totalRow);
        }
    }

    /**
     * Same three-tap cycle as the tax column, applied to paid amounts.
     */
    private void sortByPaid(TextView header) {
        sortColumn = 3;
        dateSortState = 0;
        subtotalSortState = 0;
        taxSortState = 0;
        salesSortState = 0;
        owedSortState = 0;
        if (paidSortState == 0) {
            sortDescending = true;
            paidSortState = 1;
            setCompoundDrawable(header, ascendingIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao o1,
                                   ReportsinvoiceDetailDao o2) {
                    double t1 = o1.getPaid();
                    double t2 = o2.getPaid();
                    return compareDoubles(t2, t1);
                }
            });
            updateList(sortableRows, false);
        } else if (paidSortState == 1) {
            sortDescending = false;
            paidSortState = 2;
            setCompoundDrawable(header, descendingIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao o1,
                                   ReportsinvoiceDetailDao o2) {
                    double t1 = o1.getPaid();
                    double t2 = o2.getPaid();
                    return compareDoubles(t1, t2);
                }
            });
            updateList(sortableRows, false);
        } else {
            originalDate();
        }
    }

    /**
     * Reapplies the owed order after a reload; state 0 does nothing.
     */
    private void showByOwed(ReportsinvoiceDetailDao totalRow) {
        if (owedSortState == 1) {
            updateDisplay(sortByOwedDesc(sortableRows), totalRow);
        } else if (owedSortState == 2) {
            updateDisplay(sortByOwedAsc(sortableRows), totalRow);
        }
    }

    /**
     * Same three-tap cycle as the tax column, applied to owed amounts.
     */
    private void sortByOwed(
            TextView header) {
        sortColumn = 4;
        dateSortState = 0;
        subtotalSortState = 0;
        taxSortState = 0;
        salesSortState = 0;
        paidSortState = 0;
        if (owedSortState == 0) {
            sortDescending = true;
            owedSortState = 1;
            setCompoundDrawable(header, ascendingIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao o1,
                                   ReportsinvoiceDetailDao o2) {
                    double t1 = o1.getOwed();
                    double t2 = o2.getOwed();
                    return compareDoubles(t2, t1);
                }
            });
            updateList(sortableRows, false);
        } else if (owedSortState == 1) {
            sortDescending = false;
            owedSortState = 2;
            setCompoundDrawable(header, descendingIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao o1,
                                   ReportsinvoiceDetailDao o2) {
                    double t1 = o1.getOwed();
                    double t2 = o2.getOwed();
                    return compareDoubles(t1, t2);
                }
            });
            updateList(sortableRows, false);
        } else {
            originalDate();
        }
    }

    // newest invoice first
    private class CreateDateComparator implements Comparator<InvoiceDao> {
        /**
         * Both creation dates are parsed again on every comparison.
         */
        @Override
        @SuppressLint("UseValueOf")
        public int compare(InvoiceDao o1, InvoiceDao o2) {
            long iInt1 = AppUtils.parseDate(o1.getCreateDate()).getTime();
            long iInt2 = AppUtils.parseDate(o2.getCreateDate()).getTime();


            Long a = Long.valueOf(iInt1);
            Long b = Long.valueOf(iInt2);
            return b.compareTo(a);
        }
    }

    /**
     * Works out the years the picker offers, from the newest and oldest invoice years and the
     * current year, and writes them newest first into yearLabels.
     */
    private void buildYearLabels(ArrayList<InvoiceDao> invoices) {

        ArrayList<InvoiceDao> monthlyInvoices = new ArrayList<>(invoices.size());
        monthlyInvoices.addAll(invoices);
        Collections.sort(monthlyInvoices, new CreateDateComparator());
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        // With no invoices, both calendars stay at the current time, so the range collapses to the
        // current year.
        if (monthlyInvoices.size() > 0) {
            calendar1.setTimeInMillis(AppUtils.parseDateMillis(monthlyInvoices.get(0).getCreateDate()));
            calendar2.setTimeInMillis(AppUtils.parseDateMillis(monthlyInvoices.get(monthlyInvoices.size() - 1).getCreateDate()));
        }
        int startYear = calendar1.get(Calendar.YEAR);

        int endYear = calendar2.get(Calendar.YEAR);
        int startYear2;
        int endYear2;
        // endYear2 is the oldest invoice year capped at the current year; startYear2 is the newest
        // invoice year raised to at least the current year.
        if (endYear > currentYear) {
            endYear2 = currentYear;
        } else {
            endYear2 = endYear;
        }

        if (startYear < currentYear) {
            startYear2 = currentYear;
        } else {
            startYear2 = startYear;
        }

        // A year starting after January gets one extra, later label, because loadMonthlyData
        // treats the label as the calendar year in which the report year ends.
        if (yearStartMonth > 1) {
            startYear2 = startYear2 + 1;
        }

        // startYear2 is never below the current year and endYear2 never above it, so yearCount is
        // at least 0 and there is always at least one label. Example: current year C, invoices
        // from C-2 to C, January start: labels C, C-1, C-2. With an April start, C+1 comes first.
        int yearCount = startYear2 - endYear2;
        yearLabels = new String[]{};
        if (yearCount > 0) {
            yearLabels = new String[yearCount + 1];
        } else if (yearCount == 0) {
            yearLabels = new String[1];
        }


        for (int i = 0; i < yearLabels.length; i++) {
            yearLabels[i] = "" + startYear2;
            startYear2--;
        }
    }

    /**
     * Opening the picker hides the chart. Closing it shows the chosen year and forces a reload
     * with the loading dialog by clearing isLoading.
     */
    private void toggleYearPicker() {
        if (yearPickerState == 0) {
            yearPicker.setVisibility(View.VISIBLE);
            selectorIcon.setImageDrawable(ascendingSelectedIcon);
            yearPickerState = 1;
            chartVisible = false;
            barChart.setVisibility(View.GONE);
            statisticalButton.setImageResource(statisticalIconOff);
        } else if (yearPickerState == 1) {
            yearPicker.setVisibility(View.GONE);
            yearView.setText(selectedYear);
            selectorIcon.setImageDrawable(descendingSelectedIcon);
            yearPickerState = 0;
            showLoadingDialog = true;
            isLoading = false;
            startLoading();

        }
    }

    /**
     * Showing the chart closes the year picker without reloading or updating yearView, even if the
     * picker has already changed selectedYear.
     */
    private void toggleChart() {
        if (chartVisible) {
            chartVisible = false;
            barChart.setVisibility(View.GONE);
            statisticalButton.setImageResource(statisticalIconOff);
        } else {
            chartVisible = true;
            barChart.setVisibility(View.VISIBLE);
            statisticalButton.setImageResource(statisticalIconOn);
            selectorIcon.setImageDrawable(descendingSelectedIcon);
            yearPickerState = 0;
            yearPicker.setVisibility(View.GONE);
        }
    }


    /**
     * Rounds to the nearest pixel: 30 dp at density 1.5 is 45.0 + 0.5, truncated to 45.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Runs on the worker thread. Groups invoices by creation year and month, sums twelve
     * consecutive months from yearStartMonth into rows, and appends a total row. It then hands the
     * results to the main thread: first a posted runnable that sorts, then message 1, which draws.
     */
    private void loadMonthlyData() {
        rowHeaderList = new ArrayList<>();
        rowDataList = new ArrayList<>();
        AppLog.logDebug("hideProgressDialog77771111:" + AppUtils.formatDuration(System.currentTimeMillis() - loadStartTime));
        double sumSales = 0;
        double sumPaid = 0;
        double sumTax = 0;
        double sumOwed = 0;
        double sumShipping = 0;
        double sumSubtotal = 0;
        String year = selectedYear;
        // A year starting after January begins in the previous calendar year: with selected year Y
        // and an April start, the rows run from April of Y-1 to March of Y.
        if (yearStartMonth > 1) {
            year = "" + (Integer.valueOf(year) - 1);
        }

        LinkedHashMap<String, ArrayList<InvoiceDao>> groupedVerify = new LinkedHashMap<>();
        groupedVerify.clear();
        ArrayList<InvoiceDao> invoiceList = new ArrayList<>();
        for (int i = 0; i < invoices.size(); i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(AppUtils.parseDate(invoices.get(i).getCreateDate()));
            int year_temp = calendar.get(Calendar.YEAR);
            int mouth_temp = calendar.get(Calendar.MONTH) + 1;
            // Keys join the year and the 1-based month, for example "Y_3" for March, matching the
            // year + "_" + yearStartMonth lookup below.
            String key = year_temp + "_" + mouth_temp;
            if (groupedVerify.containsKey(key)) {
                groupedVerify.get(key).add(invoices.get(i));
                groupedVerify.put(key, groupedVerify.get(key));
            } else {
                AppLog.logDebug("startYear333:" + key);

                ArrayList<InvoiceDao> invoiceDaos = new ArrayList<>();
                invoiceDaos.clear();
                invoiceDaos.add(invoices.get(i));
                groupedVerify.put(key, invoiceDaos);

            }
        }


        monthlyRows.clear();
        Calendar calendar = Calendar.getInstance();

        // One pass per report month; year and yearStartMonth act as the cursor and advance at the
        // end of each pass.
        for (int i = 0; i < monthlySales.length; i++) {
            ReportsinvoiceDetailDao row = new ReportsinvoiceDetailDao();
            row.setName(AppUtils.getMonthShortName(activity, yearStartMonth));
            row.setYear(year);
            // This datetime is what the date sorts compare, and it rises with each pass of this
            // loop.
            calendar.set(Integer.parseInt(year), yearStartMonth, 1);
            row.setDatetime(calendar.getTimeInMillis());

            double sales = 0;
            double paid = 0;
            double owed = 0;
            double tax = 0;
            double shipping = 0;
            double subTotal = 0;
            List<InvoiceDao> invoiceDaos = new ArrayList<>();
            invoiceDaos.clear();
            // Months without invoices keep every sum at zero but still produce a row.
            if (groupedVerify.containsKey(year + "_" + yearStartMonth)) {
                invoiceDaos.addAll(groupedVerify.get(year + "_" + yearStartMonth));
            }
            for (int j = 0; j < invoiceDaos.size(); j++) {
                // calculateAmount: tax shown in the report; calculateTax: the part of it added to the total
                double calculateAmount = 0;
                double calculateTax = 0;
                double WithHoldingMoney = 0;
                double calculateShipping = 0;
                double calculateDiscountTit = 0;
                double calculateDiscountAmount;
                double paidAmt = 0;
                // A null or empty paid value counts as zero.
                if (invoiceDaos.get(j).getPaidNum() != null && !"".equals(invoiceDaos.get(j).getPaidNum())) {
                    paidAmt = AppUtils.parseDouble(invoiceDaos.get(j).getPaidNum());
                }

                // Type 1 uses one or two invoice-level taxes. For example, tax one of 8 exclusive
                // and tax two of 2 inclusive give 10 in the tax column, but only 8 added to the
                // total.
                if (invoiceDaos.get(j).getInvTaxType() == 1) {
                    calculateAmount = invoiceDaos.get(j).getInvTaxOneTotal();
                    if ("YES".equals(invoiceDaos.get(j).getFirstInvoiceTaxInclusive())) {
                        calculateTax = 0;
                    } else {
                        calculateTax = calculateAmount;
                    }

                    if (invoiceDaos.get(j).getInvUseSubTaxTwo() == 1) {
                        calculateAmount = calculateAmount + invoiceDaos.get(j).getInvTaxTwoTotal();
                        if ("YES".equals(invoiceDaos.get(j).getSecondInvoiceTaxInclusive())) {
                        } else {
                            calculateTax = calculateTax + invoiceDaos.get(j).getInvTaxTwoTotal();
                        }
                    }
                    if (invoiceDaos.get(j).getInvUseWithHolding() == 1 && invoiceDaos.get(j).getWithHoldingMoney() != null &&
                            !"".equals(invoiceDaos.get(j).getWithHoldingMoney())) {
                        WithHoldingMoney = AppUtils.parseDouble(invoiceDaos.get(j).getWithHoldingMoney());
                    }
                } else if (invoiceDaos.get(j).getInvTaxType() == 2) {
                    // Type 2 deducts tax: the negated amount both shows as tax and lowers the
                    // total.
                    calculateAmount = -invoiceDaos.get(j).getInvDeductedTaxTotal();
                    calculateTax = calculateAmount;
                } else if (invoiceDaos.get(j).getInvTaxType() == 3) {
                    // Type 3 sums per-item taxes; inclusive items zero only the part added to the
                    // total. Any other tax type leaves both amounts at zero.
                    calculateTax = invoiceDaos.get(j).getInvPerItemTaxTotal();
                    calculateAmount = calculateTax;
                    if (invoiceDaos.get(j).getInvPerItemInclusive() != 0
                            ) {
                        calculateTax = 0;
                    }
                }


                // Credit and withholding are subtracted from the total; null or empty text counts
                // as zero.
                double creditAmt = 0;
                if (invoiceDaos.get(j).getCreditMoney() != null && !"".equals(invoiceDaos.get(j).getCreditMoney())) {
                    creditAmt = AppUtils.parseDouble(invoiceDaos.get(j).getCreditMoney());
                }
                // Shipping is counted only when the shipping-fields setting is on.
                if (prefs.getBoolean("setting_shippingfields", false) == true)
                    if (invoiceDaos.get(j).getShippingMoney() != null) {
                        calculateShipping = AppUtils.parseDouble(invoiceDaos.get(j).getShippingMoney());
                    }
                calculateDiscountTit = AppUtils.parseDouble(invoiceDaos.get(j).getSubTotalNum());
                // A flag of 0 means a fixed discount amount; otherwise the percentage applies to
                // the subtotal, so 10 percent of 200 is 20.
                if (invoiceDaos.get(j).getIsUseDiscountPercent() == 0) {
                    calculateDiscountAmount = AppUtils.parseDouble(invoiceDaos.get(j).getDiscount());
                } else {
                    calculateDiscountAmount = calculateDiscountTit * AppUtils.parseDouble(invoiceDaos.get(j).getDiscountPercent()) / 100;
                }
                // Take subtotal 100, added tax 8, shipping 5, no withholding or credit, and D from
                // getDiscountAmount. Then Total is 113 - D, and with 50 paid, owed grows by 63 -
                // D.
                double Total = calculateTax + (calculateDiscountTit - AppUtils.getDiscountAmount(calculateDiscountAmount) + calculateShipping - WithHoldingMoney - creditAmt);

                owed = owed + (Total - paidAmt);

                sales += Total;
                paid += paidAmt;
                // The tax column sums calculateAmount, so inclusive taxes appear there even though
                // Total left them out.
                tax += calculateAmount;
                shipping += calculateShipping;
                subTotal += AppUtils.parseDouble(invoiceDaos.get(j).getSubTotalNum());
            }
            // Row values are rounded to two decimals per month, while the unrounded sums go into
            // the chart and the yearly totals.
            row.setSales(AppUtils.roundToTwoDecimals(sales));
            row.setPaid(AppUtils.roundToTwoDecimals(paid));
            row.setOwed(AppUtils.roundToTwoDecimals(owed));
            row.setTax(AppUtils.roundToTwoDecimals(tax));
            row.setShippingMoney(AppUtils.roundToTwoDecimals(shipping));
            row.setSubtotal(AppUtils.roundToTwoDecimals(subTotal));
            row.setTag(2);

            monthlyRows.add(row);
            String xaxis = row.getYear();
            // The chart gets the unrounded monthly sales.
            monthlySales[i] = sales;
            // Month 12 wraps to 1 and moves the year on, so twelve passes return yearStartMonth to
            // its starting value.
            if (yearStartMonth == 12) {
                year = "" + (Integer.valueOf(year) + 1);
                yearStartMonth = 1;
            } else {
                yearStartMonth = yearStartMonth + 1;
            }
            // Yearly sums add the unrounded monthly values and are rounded once, on the total row.
            sumSales = sumSales + sales;
            sumPaid = sumPaid + paid;
            sumTax = sumTax + tax;
            sumShipping = sumShipping + shipping;
            sumSubtotal = sumSubtotal + subTotal;
            sumOwed = sumOwed + owed;
        }

        AppLog.logDebug("hideProgressDialog222222:" + AppUtils.formatDuration(System.currentTimeMillis() - loadStartTime));
        // Copied before the total row is appended, so sortableRows never contains the total.
        final ArrayList<ReportsinvoiceDetailDao> monthRows = new ArrayList<>(monthlyRows);

        final ReportsinvoiceDetailDao totalRow = new ReportsinvoiceDetailDao();
        totalRow.setName("total");
        totalRow.setOwed(AppUtils.roundToTwoDecimals(sumOwed));
        totalRow.setPaid(AppUtils.roundToTwoDecimals(sumPaid));
        totalRow.setSales(AppUtils.roundToTwoDecimals(sumSales));
        totalRow.setTax(AppUtils.roundToTwoDecimals(sumTax));
        totalRow.setShippingMoney(AppUtils.roundToTwoDecimals(sumShipping));
        totalRow.setSubtotal(AppUtils.roundToTwoDecimals(sumSubtotal));
        // The total row carries selectedYear, not the possibly earlier year the first month used.
        totalRow.setYear(selectedYear);
        totalRow.setTag(2);
        monthlyRows.add(totalRow);
        groupedVerify.clear();
        invoiceList.clear();
        // Posted before message 1 on the same handler, so it runs first and displayedRows is
        // rebuilt before setAdapter reads it.
        messageHandler10.post(new Runnable() {
            @Override
            public void run() {
                sortableRows.clear();
                sortableRows.addAll(monthRows);
                // sortColumn + 1 turns -1..4 into applySort's 0..5, keeping the user's chosen
                // column across reloads.
                applySort(sortColumn+1, totalRow);
            }
        });
        Message msg1 = new Message();
        msg1.what = 1;
        messageHandler10.sendMessage(msg1);
    }

    /**
     * Draws one bar per month at x = index + 0.5 with width 0.5, so bar i spans i + 0.25 to i +
     * 0.75 under its centred label. Non-negative months use the sent color and negative ones red.
     * The largest value and the most negative value get dashed limit lines.
     */
    private void drawChart(String[] labels, double[] data, boolean isPad, int width) {
        barChart.setMinimumWidth(width);
        List<BarEntry> entries = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        List<Double> d = new ArrayList<>();
        double maxPositive = 0;
        double maxNegative = 0;
        boolean isPositive = true;
        for (int i = 0; i < data.length; i++) {
            AppLog.logDebug("mouthData:" + data[i]);
            // Zero counts as positive, so an all-zero year is drawn as positive with no limit
            // lines.
            if (data[i] >= 0) {
                colors.add(ContextCompat.getColor(activity, R.color.sent));
                if (maxPositive < data[i]) {
                    maxPositive = data[i];
                }
            } else {
                colors.add(ContextCompat.getColor(activity, R.color.red));
                if (maxNegative > data[i]) {
                    maxNegative = data[i];
                }
                isPositive = false;
            }
            // Values are narrowed to float for the chart library.
            entries.add(new BarEntry(i + 0.5f, (float) data[i]));
        }

        final String[] xLabels = labels;
        XAxis xAxis = barChart.getXAxis();
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(ContextCompat.getColor(activity, R.color.text_color1));
        xAxis.setTextSize(10f);
        xAxis.setAxisLineWidth(1.5f);
        xAxis.setAxisLineColor(ContextCompat.getColor(activity, R.color.text_color1));
        xAxis.setLabelCount((int) xLabels.length);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Axis values are cast to an index and clamped into the label range, so values
                // outside 0..11 reuse the first or last label.
                int index = (int) value;
                index = Math.min(Math.max(index, 0), xLabels.length - 1);
                return xLabels[index];
            }
        });
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setDrawLabels(true);
        leftAxis.resetAxisMinimum();
        // The axis is pinned at zero only when no month is negative; otherwise the minimum is left
        // free so negative bars fit.
        if (isPositive == true) {
            leftAxis.setAxisMinimum(0f);
        }
        AppLog.logDebug("positive_negative:" + (isPositive ? 1 : 0));
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawZeroLine(true);
        leftAxis.setGridColor(ContextCompat.getColor(activity, R.color.main_listitembackgroud));
        leftAxis.setGridLineWidth(1f);
        leftAxis.setZeroLineColor(ContextCompat.getColor(activity, R.color.main_listitembackgroud));
        leftAxis.setZeroLineWidth(1.5f);
        leftAxis.setTextColor(ContextCompat.getColor(activity, R.color.reports_coarseline));
        leftAxis.setTextSize(10f);

        if (isPositive == true) {
            // All-zero data gets no labels or grid lines; any positive value gets five labels.
            if (maxPositive == 0) {
                leftAxis.setLabelCount(0, true);
                leftAxis.setDrawGridLines(false);
            } else {
                leftAxis.setDrawGridLines(true);
                leftAxis.setLabelCount(5);
            }
        } else {
            // Data with a negative month gets six labels and grid lines.
            if (maxPositive == 0 && maxNegative == 0) {
                leftAxis.setLabelCount(0, true);
                leftAxis.setDrawGridLines(false);
            } else {
                leftAxis.setDrawGridLines(true);
                leftAxis.setLabelCount(6);
            }
        }

        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return AppUtils.formatAxisValue(value);
            }
        });

        // The same axis object is reused on every load, so old limit lines are removed before new
        // ones are added.
        leftAxis.removeAllLimitLines();
        if (maxNegative != 0) {
            AppLog.logDebug("negative_Datamoney_max:" + maxNegative);

            LimitLine limitLine = new LimitLine((float) maxNegative, AppUtils.getLimitLabel(maxNegative));
            limitLine.setLineColor(0xFFFF0000);
            limitLine.setLineWidth(1f);
            limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            limitLine.enableDashedLine(5f, 3f, 0f);
            limitLine.setTextColor(0xFF888888);
            limitLine.setTextSize(10f);
            leftAxis.addLimitLine(limitLine);
        }

        if (maxPositive != 0) {
            AppLog.logDebug("positive_Datamoney_max:" + maxPositive);
            LimitLine limitLine = new LimitLine((float) maxPositive, AppUtils.getLimitLabel(maxPositive));
            limitLine.setLineColor(ContextCompat.getColor(activity, R.color.sent));
            limitLine.setLineWidth(1f);
            limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            limitLine.enableDashedLine(5f, 3f, 0f);
            limitLine.setTextColor(ContextCompat.getColor(activity, R.color.sent));
            limitLine.setTextSize(10f);
            leftAxis.addLimitLine(limitLine);
        }

        barChart.getAxisRight().setEnabled(false);

        // Legend
        Legend legend = barChart.getLegend();
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(true);
        legend.setForm(Legend.LegendForm.NONE);
        legend.setTextSize(8f);
        legend.setTextColor(ContextCompat.getColor(activity, R.color.reports_coarseline));
        legend.setYOffset(-30f);
        legend.setYEntrySpace(0f);
        legend.setXOffset(15f);

        // The legend shows the currency code instead of the symbol when isUseCurrencySymbol is 0.
        String money = currencySymbol;
        if (prefs.getInt("isUseCurrencySymbol", 1) == 0) {
            money = currencyCode;
        }

        // Later loads only swap entries and colors into the existing data set, so the legend label
        // chosen on the first load stays even if the currency preference changes.
        if (barChart.getData() != null && barChart.getData().getDataSetCount() > 0) {
            BarDataSet set = (BarDataSet) barChart.getData().getDataSetByIndex(0);
            set.setEntries(entries);
            set.resetColors();
            set.setColors(colors);
            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();
        } else {
            BarDataSet dataSet = new BarDataSet(entries, "(" + money + ")");
            dataSet.setColors(colors);
            dataSet.setValueTextColors(colors);
            BarData data2 = new BarData(dataSet);
            data2.setValueTextSize(AppUtils.getScaledTextSize(activity, 10));
            data2.setBarWidth(0.5f);
            data2.setHighlightEnabled(false);
            data2.setDrawValues(false);
            barChart.setData(data2);
        }

        barChart.invalidate();
    }

    /**
     * The LinkedHashMap keeps insertion order, which fixes the indexes onItemSelected receives: 0
     * preview, 1 email, 2 open in, 3 share, 4 print, 5 CSV export.
     */
    private void showExportDialog() {
        // values are drawable resource ids
        Map<String, Integer> itemDatas = new LinkedHashMap<>();
        itemDatas.clear();
        itemDatas.put(activity.getResources().getString(R.string.preview), 2131231372);
        itemDatas.put(activity.getResources().getString(R.string.email), 2131231031);
        itemDatas.put(activity.getResources().getString(R.string.openin), 2131231342);
        itemDatas.put(activity.getResources().getString(R.string.share), 2131231462);
        itemDatas.put(activity.getResources().getString(R.string.print), 2131231377);
        itemDatas.put(activity.getResources().getString(R.string.export), 2131231059);

        ArrayList<InvoiceDetailDialog.GridItem> items = InvoiceDetailDialog.buildItems(itemDatas, 1, activity);

        InvoiceDetailDialog exportDialogX = new InvoiceDetailDialog(activity, app, R.style.Dialog, 1, items);
        exportDialogX.setListener(new InvoiceDetailDialog.ItemClickListener() {
            @Override
            public void onAddItemClicked(int index) {

            }

            @Override
            public void onItemSelected(int index) {
                // Preview, print and CSV start directly; email, open-in and share first pass a
                // feature check and do nothing when it fails.
                if (index == 0) {
                    exportType = 0;
                    CreateReportsPDF();
                } else if (index == 1) {
                    // Email is checked against its own keys, while open-in and share share one
                    // pair of keys.
                    if (!checkFeatureAccess(accountType, true, "PAY61_T", "_1ST_EMAIL", 1, new AccessCallback() {
                    })) {

                    } else {
                        exportType = 1;
                        CreateReportsPDF();
                    }
                } else if (index == 2) {
                    if (!checkFeatureAccess(accountType, true, "PAY61_V", "_1ST_PREVIEW_OPENIN", 1, new AccessCallback() {
                    })) {

                    } else {
                        exportType = 2;
                        CreateReportsPDF();
                    }
                } else if (index == 3) {
                    if (!checkFeatureAccess(accountType, true, "PAY61_V", "_1ST_PREVIEW_OPENIN", 1, new AccessCallback() {
                    })) {

                    } else {
                        exportType = 3;
                        CreateReportsPDF();
                    }
                } else if (index == 4) {
                    exportType = 4;
                    CreateReportsPDF();
                } else if (index == 5) {
                    CreateReportsCSV();
                }

            }
        });
        // Skipped once the activity is finishing, when a dialog can no longer be attached to its
        // window.
        if (!activity.isFinishing()) {
            exportDialogX.show();
        }
    }

    /**
     * The total column orders by getSales, the monthly sum of each invoice's Total; taps cycle
     * smallest first, largest first, then date order.
     */
    private void showTotalSort(TextView header) {
        sortColumn = 2;
        dateSortState = 0;
        subtotalSortState = 0;
        taxSortState = 0;
        paidSortState = 0;
        owedSortState = 0;
        if (salesSortState == 0) {
            sortDescending = true;
            salesSortState = 1;
            setCompoundDrawable(header, ascendingIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao o1,
                                   ReportsinvoiceDetailDao o2) {
                    double t1 = o1.getSales();
                    double t2 = o2.getSales();
                    return compareDoubles(t2, t1);
                }
            });
            updateList(sortableRows, false);
        } else if (salesSortState == 1) {
            sortDescending = false;
            salesSortState = 2;
            setCompoundDrawable(header, descendingIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao o1,
                                   ReportsinvoiceDetailDao o2) {
                    double t1 = o1.getSales();
                    double t2 = o2.getSales();
                    return compareDoubles(t1, t2);
                }
            });
            updateList(sortableRows, false);
        } else {
            originalDate();
        }
    }

    /**
     * Reapplies the total-column order after a reload; state 0 does nothing.
     */
    private void showBySales(ReportsinvoiceDetailDao total) {
        if (salesSortState == 1) {
            updateDisplay(sortBySalesDesc(sortableRows), total);
        } else if (salesSortState == 2) {
            updateDisplay(sortBySalesAsc(sortableRows), total);
        }
    }

    /**
     * Rebuilds displayedRows and rightDisplayRows from the given month rows and appends the total
     * last, formatted with flag 1.
     */
    private void updateDisplay(ArrayList<ReportsinvoiceDetailDao> sortableRows2, ReportsinvoiceDetailDao total) {

        // Only the default state, date column newest first, is saved to originalRows.
        if (sortColumn == -1 && dateSortState == 0) {
            originalRows.clear();
            originalRows.ensureCapacity(sortableRows2.size() + 1);
            originalRows.addAll(sortableRows2);
            originalRows.add(total);
        }
        displayedRows.clear();
        displayedRows.addAll(sortableRows2);
        rightDisplayRows.clear();
        rightDisplayRows.ensureCapacity(sortableRows2.size() + 1);

        for (int i = 0; i < sortableRows2.size(); i++) {
            rightDisplayRows.add(toDisplayRow(sortableRows2.get(i), 0));
        }

        displayedRows.add(total);
        rightDisplayRows.add(toDisplayRow(total, 1));
    }

    /**
     * Flag 0 formats a month row as its name, a comma, its year and ">"; flag 1 formats the total
     * row from its localized name. Amounts always use currencySymbol, unlike the chart legend,
     * which may show the code.
     */
    private ReportShowDao toDisplayRow(ReportsinvoiceDetailDao data, int isHeard) {

        ReportShowDao showDao = new ReportShowDao();
        String name;
        if (isHeard == 0) {
            String year = data.getYear();
            name = data.getName() + "," + year + ">";
        } else {
            name = AppUtils.getLocalizedName(activity, data.getName()) + ">";
        }
        String s2 = AppUtils.formatAmount(Double.valueOf(data.getSubtotal()));
        String t2 = AppUtils.formatAmount(Double.valueOf(data.getTax()));
        String s1 = AppUtils.formatAmount(Double.valueOf(data.getSales()));
        String p = AppUtils.formatAmount(Double.valueOf(data.getPaid()));

        String o = AppUtils.formatAmount(Double.valueOf(data.getOwed()));
        showDao.setString1(name);
        showDao.setString2(AppUtils.formatWithSymbol(currencySymbol, s2));
        showDao.setString3(AppUtils.formatWithSymbol(currencySymbol, t2));
        showDao.setString4(AppUtils.formatWithSymbol(currencySymbol, s1));
        showDao.setString5(AppUtils.formatWithSymbol(currencySymbol, p));
        showDao.setString6(AppUtils.formatWithSymbol(currencySymbol, o));

        return showDao;


    }

    /**
     * Reapplies the active column's order after a reload: 0 date, then 1 to 5 for subtotal, tax,
     * sales, paid and owed; other values leave the lists as they were.
     */
    private void applySort(int column, ReportsinvoiceDetailDao dao) {
        switch (column) {
            case 0:
                showByDate(dao);
                break;
            case 1:
                showBySubtotal(dao);
                break;
            case 2:
                showByTax(dao);
                break;
            case 3:
                showBySales(dao);
                break;
            case 4:
                showByPaid(dao);
                break;
            case 5:
                showByOwed(dao);
                break;
        }
    }
    /**
     * Copies rightDisplayRows into leftDisplayRows and hands that list to the adapters. On phones
     * both RecyclerViews share it, so a tap position maps to the same displayedRows entry from
     * either list.
     */
    private void setAdapter() {
        leftDisplayRows.clear();
        leftDisplayRows.ensureCapacity(rightDisplayRows.size());
        leftDisplayRows.addAll(rightDisplayRows);
        if (prefs.getBoolean("isPad", false)) {
            if (listAdapter == null) {
                listAdapter = new ReportByMonthAdapter(activity, prefs);
                dataListView.setAdapter(listAdapter);
                listAdapter.setData(leftDisplayRows);
                // Only the first call marks the month header, with the descending arrow that
                // matches the default newest-first order; later calls keep whatever arrow the
                // current sort set.
                setCompoundDrawable(monthHeader, descendingIcon);
            } else {
                listAdapter.setData(leftDisplayRows);
            }
        } else {
            if (leftAdapter==null){
                leftAdapter = new SalesDateLeftAdapter(activity, prefs);
                leftRecycler.setAdapter(leftAdapter);
                leftAdapter.setData(leftDisplayRows);
                leftAdapter.setOnClickListener(leftRowClickListener);
                setCompoundDrawable(monthHeader, descendingIcon);
            }else {
                AppLog.logDebug("RowHeaderList:" + rowHeaderList.size());
                leftAdapter.setData(leftDisplayRows);
            }

            if (rightAdapter==null){
                rightAdapter = new SalesDateRightAdapter(activity, prefs);
                rightRecycler.setAdapter(rightAdapter);
                rightAdapter.setData(leftDisplayRows);
                rightAdapter.setOnClickListener(rightRowClickListener);
            }else {
                AppLog.logDebug("RowHeaderList:" + rowHeaderList.size());
                rightAdapter.setData(leftDisplayRows);
            }
        }

    }

    /**
     * Both phone lists route taps to startActivity(position), as the tablet ListView does.
     */
    private SalesDateLeftAdapter.LeftItemClickListener leftRowClickListener = new SalesDateLeftAdapter.LeftItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            startActivity(position);
        }
    };
    private SalesDateRightAdapter.RightItemClickListener rightRowClickListener = new SalesDateRightAdapter.RightItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            startActivity(position);
        }
    };
}
