/*
 * Builds a sales-by-quarter report from the stored invoices and shows it as a sortable table with
 * an optional bar chart. It can also export the report as a PDF or CSV file. A worker thread
 * reloads the invoices, derives the year choices and sums every invoice into four three-month
 * quarters counted from the configured start month. It then hands the rows to the UI thread
 * through the handler, which redraws the chart and refreshes the lists. Column sorts reorder only
 * the four quarter rows and keep the total row last. Exports run on another worker that writes the
 * file and posts a message code, which the handler turns into preview, email, open-in, share or
 * print.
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
import android.print.PrintManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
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
import com.obrevio.tinyinvoice.view.PdfReportBuilder;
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
import app.export.QuarterReportCsvExporter;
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
 * Holds the report state shared by the loader, the sorters, the chart and the exporters. Its lists
 * and counters are reused across reloads, so each step clears what it refills. Title buttons and
 * the six column headers all report clicks through onClick, while row taps arrive through the
 * adapter and list listeners.
 */
public class SalesQuarterActivity extends BaseActivity implements View.OnClickListener {
    private BaseActivity activityContext;

    private ImageView previewButton;      //title里预览图片
    private TouchHorizontalScrollView scrollView;    //自定义横向的scrollview
    private TouchRelativeLayout name1Layout;
    private TextView quarterHeader;  //listview最上面的title
    private TextView subTotalHeader;
    private TextView taxHeader;
    private TextView totalHeader;
    private TextView paidHeader;
    private TextView owedHeader;
    private ListView listView;
    private RecyclerView leftRecycler;
    private RecyclerView rightRecycler;
    private SalesDateLeftAdapter leftAdapter;
    private SalesDateRightAdapter rightAdapter;
    private ImageView statisticalButton;    //title里统计按钮
    private ImageView backButton;   //回退按钮
    private LinearLayout selectLayout;    //year那一栏
    private NumberPicker yearPicker;    //选择年份
    private String selectedYear;          //选中的年
    private TextView yearView;          //选择了哪一年的textview显示
    private ImageView selectorImage;
    private BarChart barChart;
    private DisplayMetrics displayMetrics;
    private LinearLayout monthTitleLayout;
    private ReportByMonthAdapter padAdapter;   //pad时候 listview
    private TextView titleView;
    private int statisticalIconOff;
    private int statisticalIconOn;  //titlebar上 统计图样式
    private Drawable ascendingSelectorIcon;
    private Drawable descendingSelectorIcon;
    private Drawable ascendingSortIcon;
    private Drawable descendingSortIcon;
    private MouthStatisticalViewX_Reports statisticalView;
    private TextView line1View;
    private TextView line2View;
    private TextView line3View;
    private TextView line4View;
    private TextView line5View;
    private TextView line6View;
    private TextView line7View;
    ProgressDialog progressDialog;
    private PrintManager printManager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;
    private MyApplication app;
    private DatabaseAccess database;   //数据库的操作
    /**
     * Refilled on the load thread with the invoices of type "Invoice". buildYearLabels and
     * computeQuarterData read it on that same thread.
     */
    private ArrayList<InvoiceDao> invoices=new ArrayList<>();   //数据库中的invoice
    private int currentYear;  //当前年
    private int yearStartMonth;
    private String[] yearLabels=new String[5];   //year的选择数组
    private HashMap<String, ArrayList<PayHistoryDao>> payHistoryMap=new HashMap<>();
    private HashMap<String, LogsDao> logsMap = new HashMap<>();   //这里不用
    /**
     * After computeQuarterData it holds four quarter rows followed by one total row. The copy made
     * before the total is appended seeds sortableRows.
     */
    private ArrayList<ReportsinvoiceDetailDao> quarterRows =new ArrayList<>();       //最主要的显示的数据 存储 最终展示
    /**
     * Holds the rows in their current on-screen order, with the total row last. PDF and CSV
     * export, the row-click handler and refreshRows all read it, so its indexes must match the
     * adapter positions.
     */
    private ArrayList<ReportsinvoiceDetailDao> displayedRows =new ArrayList<>();   //点击过滤时候需要的集合
    /**
     * Holds only the four quarter rows, never the total. Every sort can therefore run on it and
     * append the total afterwards.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortableRows =new ArrayList<>();
    /**
     * Snapshot of the default Q4-first order plus the total row. showRowsWithTotal takes it only
     * when no column sort is active and the date state is 0.
     */
    private ArrayList<ReportsinvoiceDetailDao> originalRows =new ArrayList<>();   //原始时间点击时用到的集合
    /**
     * One summed invoice total per quarter. Index 0 is the quarter that begins at the configured
     * start month, and drawChart plots these four values as bars.
     */
    private double[] quarterSales =new double[4];
    private boolean chartVisible=false;    //统计图按钮 点击后的状态
    /**
     * loadData sets this flag; only toggleYearPicker and the row-click handler clear it. So
     * onResume starts a new load only after one of those has run since the previous load.
     */
    private boolean loading=false;            //标识着是否在装载数据
    private int pageIndex=0;       //暂时不用
    private String[] quarterLabels=new String[]{
        "Q1", "Q2", "Q3", "Q4"
    };
    /**
     * Set in onCreate and when the year picker closes. loadData shows the progress dialog only
     * while it is true and then resets it, so plain onResume reloads run without a dialog.
     */
    private boolean initialLoad=false;     //加载时是否显示进度框
    /**
     * 0 shows the quarters Q4 first, which is the state after a fresh load or a reset; 1 shows
     * them Q1 first. Each click on the quarter header flips it.
     */
    private int dateSortState=0;               //date点击
    /**
     * Each column state is 0 while that column is unsorted, 1 after the first click (smallest
     * first) and 2 after the second click (largest first). A third click returns the table to the
     * default date order.
     */
    private int subtotalSortState=0;
    private int taxSortState=0;
    private int totalSortState=0;
    private int paidSortState=0;
    private int owedSortState=0;
    /**
     * Records which column is sorted: -1 date, 0 subtotal, 1 tax, 2 total, 3 paid, 4 owed.
     * computeQuarterData adds 1 so it lines up with the 0 to 5 header indexes used by setSort and
     * applySortColumn.
     */
    private int activeSortColumn=-1;
    /**
     * 0 while the year picker is hidden, 1 while it is open.
     */
    private int pickerState=0;
    private boolean sortReversed=false;
    int userLevel=0;   //用户的功能权限等级
    /**
     * These three ids also serve as handler message codes. A message carrying one of them sets
     * exportAction and starts a PDF export.
     */
    private final int pdfExportRequest = 1001;   //3个投放功能的itemid
    private final int emailExportRequest = 1002;
    private final int shareExportRequest = 1003;
    private int exportAction;   //报表的功能的区别 0预览 1email 2openin 3分享 4打印
    private ArrayList<File> pdfFiles;   //生成的pdf文件的file集合
    private ArrayList<Uri> pdfUris;   //生成的pdf文件的uri集合
    List<ReportGroup> csvRowItems = new ArrayList<>();
    List<ReportDataRow> rowHeaderList;
    List<ReportDataRow> tempRowHeaders=new ArrayList<>();   //暂时用
    List<List<ReportCell>> headerGroups;
    List<List<ReportCell>> tempHeaderGroups = new ArrayList<>();   //暂时用
    String blankValue = "";
    String currencySymbol ="$";     //货币
    ArrayList<ReportShowDao> reportShowRows=new ArrayList<>();    //用来列表展示的数据
    ArrayList<ReportShowDao> adapterRows=new ArrayList<>();    //防止 在加载是时  不能刷新问题

    /**
     * Set in onPause and cleared in onResume. The row-click handler checks it so a tap that
     * arrives after the screen paused does not open another screen.
     */
    private boolean paused = false;  //用来判断页面是否已暂停
    /**
     * Passed to the PDF and CSV preview screens under the SourceType_Reports_PDF extra.
     */
    private int sourceType =3;//报表来源类型
    long loadStartTime = 0;    //记录开始加载数据时刻
    /**
     * Runs on the worker thread started by loadData. The order of steps matters: the year labels
     * need the freshly read invoices, and computeQuarterData needs both. The finished rows reach
     * the UI only through the handler.
     */
    private Runnable loadRunnable =new Runnable() {
        @Override
        public void run() {
            // Stores the count returned by countUserInvoices in userLevel. The export dialog later
            // passes this value to the feature access check.
            userLevel = app.getDatabaseAccess().countUserInvoices();    //获取用户的功能权限等级
            invoices.clear();
            invoices.addAll(database.getInvoicesByType("Invoice"));
            buildYearLabels(invoices);
            computeQuarterData();
        }
    };
    /**
     * Created while the activity is constructed on the main thread, so its messages run on the UI
     * thread. The load and export workers reach the views only through it. Message 1 ends a load;
     * 7 to 11 are preview, email, open-in, share and print; 12 is an export error; 13 opens the
     * CSV preview; the three request ids restart a PDF export.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage( Message msg) {
            switch (msg.what) {
                // Load finished: the picker is rebuilt from the new yearLabels, the chart is
                // redrawn and the lists are refreshed. reportShowRows already holds the sorted
                // rows, because computeQuarterData posts the sort before sending this message and
                // the handler runs them in that order.
                case 1:
                    AppLog.logDebug("hideProgressDialog11111:"+ AppUtils.formatDuration(System.currentTimeMillis() - loadStartTime));
                    setupYearPicker();

                    // On tablets the chart spans the screen width minus 30dp, and both orientation
                    // branches measure it the same way. Phones use a fixed 700dp, which is 2100
                    // pixels at density 3.
                    if(preferences.getBoolean("isPad", false)){
                        if(activityContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                            //Portrait
                            displayMetrics = new DisplayMetrics();
                            activityContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        } else{
                            //Landscape
                            displayMetrics = new DisplayMetrics();
                            activityContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        }
                        int width = displayMetrics.widthPixels - dip2px(30);
                        drawChart(quarterSales,true,width);
                    }else{
                        drawChart(quarterSales,false,dip2px(700));
                    }
                    // Runs after the chart so the lists show the rows that the posted sort just
                    // rebuilt.
                    setAdapter();
                    AppLog.logDebug("hideProgressDialog:"+ AppUtils.formatDuration(System.currentTimeMillis() - loadStartTime));
                    break;
                case 7:
                    hideProgressDialog();
                    // Empties the application's shared pdfAttachmentDaos list before the preview
                    // screen opens.
                    app.pdfAttachmentDaos.clear();
                    Intent previewIntent = new Intent(activityContext, PreviewActivity.class);
                    previewIntent.putExtra("SourceType_Reports_PDF", sourceType);   //传递reports来源
                    startActivity(previewIntent);
                    break;
                case 9:
                    // Open-in needs at least one URI. The list is empty when no file existed at
                    // the preview_pdf_path stored in preferences.
                    if (pdfUris.isEmpty()) {
                        hideProgressDialog();
                        Toast.makeText(activityContext, activityContext.getResources().getString(R.string.dataerror_toast), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Only the first URI is offered. The chooser's result returns with request
                    // code 11.
                    Intent intentAll = AppUtils.buildOpenInIntent(intent, "application/pdf", pdfUris.get(0),false);
                    startActivityForResult(Intent.createChooser(intentAll, "Export"), 11);
                    break;
                case 10: // Share
                    shareFiles();
                    break;

                case 11:   // Print
                    FlurryAgent.logEvent("3_print");
                    try{
                        // The print job is named after the report title that pdfRunnable stored
                        // under invoiceType_and_Number. Any exception while starting the job only
                        // shows a toast.
                        printManager= (PrintManager) primaryBaseActivity.getSystemService(Context.PRINT_SERVICE);
                        String jobName =preferences.getString("invoiceType_and_Number","");
                        printManager.print(jobName, new PdfPrintAdapter(preferences),null);

                    }catch (Exception e){

                        Toast.makeText(activityContext, activityContext.getResources().getString(R.string.printingerror), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 8: // Send
                    shareToMailApps();
                    break;
                // exportAction must be set before CreateReportsPDF, because pdfRunnable reads it
                // on the worker thread to pick the follow-up message.
                case pdfExportRequest:
                    exportAction = 3;
                    CreateReportsPDF();
                    break;
                case emailExportRequest:
                    exportAction = 1;
                    CreateReportsPDF();
                    break;

                case shareExportRequest:
                    exportAction = 2;
                    CreateReportsPDF();
                    break;

                case 12:    //生成PDF或者CSV出错
                    hideProgressDialog();
                    Toast.makeText(activityContext, activityContext.getResources().getString(R.string.dataerror_toast), Toast.LENGTH_SHORT).show();
                    break;

                case 13:    //显示csv预览
                    hideProgressDialog();
                    Intent csvPreviewIntent = new Intent(activityContext, PreViewCSVActivity.class);
                    csvPreviewIntent.putExtra("csv_display", 6);
                    csvPreviewIntent.putExtra("SourceType_Reports_PDF", sourceType);   //传递reports来源
                    startActivity(csvPreviewIntent);
                    break;
            }
            // After every message, the progress dialog is dismissed half a second later. This
            // includes a finished load, whose case never hides the dialog itself.
            // hideProgressDialog ignores the call when the activity is finishing or no dialog
            // exists.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    hideProgressDialog();
                }
            }, 500);

            super.handleMessage(msg);
        }

    };

    /**
     * Runs on a worker thread started by CreateReportsPDF. The report title is saved for use as
     * the print job name. The PDF is then built from displayedRows, the shown year text and the
     * chart flag, and the file stored under preview_pdf_path is wrapped into a URI for the
     * follow-up action.
     */
    private Runnable pdfRunnable =new Runnable() {
        @SuppressLint("WrongCall")
        @Override
        public void run() {
            try {
                prefsEditor.putString("invoiceType_and_Number", activityContext.getResources().getString(R.string.sales_by_quarter));
                String dateRange = yearView.getText().toString();
                new PdfReportBuilder(activityContext,displayedRows,dateRange,chartVisible,app).generatePdf(activityContext);

                // SharedPreferences edits become visible to readers only after commit, so the
                // title is in place before any print message is sent.
                prefsEditor.commit();
                // Both lists are replaced on each export, so the handler cases see only this run's
                // file. If no file exists at the stored path, both lists stay empty.
                pdfFiles = new ArrayList<>();
                pdfFiles.clear();
                pdfUris = new ArrayList<>();
                File preview = new File(preferences.getString("preview_pdf_path", ""));

                if(preview.exists()) {
                    pdfFiles.add(preview);
                }
                for(int i = 0; i< pdfFiles.size(); i++){
                    pdfUris.add(AppUtils.getFileUri(activityContext, pdfFiles.get(i)));
                }
                // exportAction values 0 to 4 map to messages 7 to 11. Any other value sends no
                // message.
                if (exportAction == 0){   // preview
                    Message msg = new Message();
                    msg.what = 7;
                    handler.sendMessage(msg);
                } else if (exportAction == 1){    //email
                    Message msg = new Message();
                    msg.what = 8;
                    handler.sendMessage(msg);
                } else if (exportAction == 2){    //openin
                    Message msg = new Message();
                    msg.what = 9;
                    handler.sendMessage(msg);
                } else if (exportAction == 3){   // share
                    Message msg = new Message();
                    msg.what = 10;
                    handler.sendMessage(msg);
                }else if (exportAction == 4){   //print
                    Message msg = new Message();
                    msg.what = 11;
                    handler.sendMessage(msg);
                }
                FlurryAgent.logEvent("7_PDF_Success");
            } catch (Exception e) {
                e.printStackTrace();
                FlurryAgent.logEvent("7_PDF_Failed");
                Message msg = new Message();
                msg.what = 12;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Runs on a worker thread started by CreateReportsCSV. The file name is stored as the report
     * title, a dash and the shown year. The exporter writes displayedRows including the total row,
     * and the handler then gets 13 for the CSV preview or 12 on failure.
     */
    private Runnable csvRunnable=new Runnable() {
        @SuppressLint("WrongCall")
        @Override
        public void run() {
            try{
                prefsEditor.putString("csv_name", activityContext.getResources().getString(R.string.sales_by_quarter)+" - "+yearView.getText().toString());
                prefsEditor.commit();
                QuarterReportCsvExporter quarterReportCsvExporter=new QuarterReportCsvExporter(activityContext,app,displayedRows);
                quarterReportCsvExporter.export(activityContext);
                Message msg = new Message();
                msg.what = 13;
                handler.sendMessage(msg);
                FlurryAgent.logEvent("7_CSV_Success");
            }catch(Exception e){
                e.printStackTrace();
                FlurryAgent.logEvent("7_CSV_Failed");
                Message msg = new Message();
                msg.what = 12;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Both halves of the phone table forward taps to startActivity(int). Positions count rows in
     * displayedRows, where the last position is the total row.
     */
    private SalesDateLeftAdapter.LeftItemClickListener leftClickListener=new SalesDateLeftAdapter.LeftItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            startActivity(position);
        }
    };

    private SalesDateRightAdapter.RightItemClickListener rightClickListener=new SalesDateRightAdapter.RightItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {

            startActivity(position);
        }
    };

    /**
     * Each call restarts the timer used by the handler's debug log. While loading is true the call
     * is dropped, so a second onResume cannot start a second worker over the same lists.
     */
    public void loadData(){
        loadStartTime = System.currentTimeMillis();
        if(!loading){
            loading=true;
            if(initialLoad){
                initialLoad=false;

                showProgressDialog("", activityContext.getResources().getString(R.string.textview_loading));
            }

            // The worker fills the invoice and report lists off the UI thread and ends by posting
            // to the handler.
            new Thread(loadRunnable).start();

        }
    }

    /**
     * From here on, row taps are ignored until onResume clears the flag.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * On tablets only, a new statistical view object is constructed. The chart and the table are
     * not redrawn here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(preferences.getBoolean("isPad", false)){
            statisticalView=new MouthStatisticalViewX_Reports(activityContext);
        }
    }


    /**
     * The exit transition is applied before super.onCreate. Phones are locked to portrait. The
     * year start month and the currency symbol come from the tinyinvoice preferences, and the
     * first load waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        activityContext = this;
        MyApplication.activityStack.add(this);

        app = (MyApplication) activityContext.getApplication();
        database=app.getDatabaseAccess();
        preferences =activityContext.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor=preferences.edit();
        if(!preferences.getBoolean("isPad", false)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_sales_by_quarter);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(activityContext, R.color.skincolor));
        initialLoad = true;
        currentYear=Calendar.getInstance().get(Calendar.YEAR);
        // Turns the stored month name, "Jan" by default, into the month number that
        // computeQuarterData compares with Calendar.MONTH + 1, so the range is 1 to 12. A value
        // above 1 makes each report year begin in the previous calendar year.
        yearStartMonth=AppUtils.getMonthIndex(preferences.getString("setting_yearstarts", "Jan"));
        currencySymbol =preferences.getString("setting_currency", "$");
        // The report starts on the current calendar year. The picker can change it later.
        selectedYear = currentYear + "";    //当前的年
        initView();

    }

    /**
     * Loads the tablet or phone icon set, then finds the shared title-bar views and prepares the
     * chart. It finishes by handing off to the table setup for the device type.
     */
    private void initView(){
        if(preferences.getBoolean("isPad", false)){
            descendingSelectorIcon = ContextCompat.getDrawable(activityContext, R.drawable.reports_sort_descending_selecter_pad);
            ascendingSelectorIcon = ContextCompat.getDrawable(activityContext, R.drawable.reports_sort_ascending_selecter_pad);

            descendingSortIcon = ContextCompat.getDrawable(activityContext, R.drawable.reports_sort_descending_selecter_pad);
            ascendingSortIcon = ContextCompat.getDrawable(activityContext, R.drawable.reports_sort_ascending_selecter_pad);
            statisticalIconOn=R.drawable.sales_title_statistical_yes_pad;
            statisticalIconOff=R.drawable.sales_title_statistical_no_pad;

        }else {
            statisticalIconOn=R.drawable.sales_title_statistical_yes;
            statisticalIconOff=R.drawable.sales_title_statistical_no;
            descendingSelectorIcon = ContextCompat.getDrawable(activityContext, R.drawable.reports_sort_descending_selecter);
            ascendingSelectorIcon = ContextCompat.getDrawable(activityContext, R.drawable.reports_sort_ascending_selecter);

            descendingSortIcon = ContextCompat.getDrawable(activityContext, R.drawable.reports_sort_descending_selecter);
            ascendingSortIcon = ContextCompat.getDrawable(activityContext, R.drawable.reports_sort_ascending_selecter);

        }
        // setCompoundDrawables draws nothing for a drawable without bounds, so each arrow is sized
        // to its own minimum size once, here.
        ascendingSortIcon.setBounds(0, 0, ascendingSortIcon.getMinimumWidth(),ascendingSortIcon.getMinimumHeight());
        descendingSortIcon.setBounds(0, 0, descendingSortIcon.getMinimumWidth(), descendingSortIcon.getMinimumHeight());
        descendingSelectorIcon.setBounds(0, 0, descendingSelectorIcon.getMinimumWidth(),descendingSelectorIcon.getMinimumHeight());
        ascendingSelectorIcon.setBounds(0, 0, ascendingSelectorIcon.getMinimumWidth(), ascendingSelectorIcon.getMinimumHeight());
        previewButton=(ImageView)findViewById(R.id.sales_preview_function);
        previewButton.setOnClickListener(this);
        statisticalButton=(ImageView)findViewById(R.id.sales_statistical);
        statisticalButton.setOnClickListener(this);
        backButton=(ImageView)findViewById(R.id.sales_back);
        selectLayout=(LinearLayout)findViewById(R.id.sales_select);
        titleView=(TextView)findViewById(R.id.sales_title);
        titleView.setTypeface(app.getTypeface());
        yearView=(TextView)findViewById(R.id.sales_year);
        selectorImage=(ImageView)findViewById(R.id.sales_selecter);
        selectorImage.setImageDrawable(descendingSelectorIcon);
        yearPicker=(NumberPicker)findViewById(R.id.setting_year);
        yearView.setText(selectedYear);
        monthTitleLayout=(LinearLayout)findViewById(R.id.reportsmonth_title);

        // Sets only fixed chart options. Data, axes and legend are applied by drawChart after each
        // load.
        setupChart();  //封装统计图使用

        backButton.setOnClickListener(this);
        selectLayout.setOnClickListener(this);

        // The isPad preference decides every layout branch in this class, so the tablet and phone
        // views never coexist.
        if(preferences.getBoolean("isPad", false)){
            initPadViews();
        }else{
            initPhoneViews();
        }


    }


    /**
     * Shares every generated PDF through AppUtils. The result returns with request code 444.
     */
    private void shareFiles(){
        AppUtils.shareFiles(activityContext,app,pdfUris,pdfFiles,444);
    }

    /**
     * Sends the PDFs to mail apps only. It lists every activity that accepts several PDF files at
     * once and builds a targeted intent for each one whose package or activity name contains one
     * of a fixed set of mail-related substrings. The first targeted intent becomes the chooser's
     * main intent and the rest are added as initial intents. With no match a toast appears; with
     * no candidate activities at all, nothing happens.
     */
    @SuppressLint("DefaultLocale")
    protected void shareToMailApps()
    {

        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "TinyInvoice");                                      //邮件标题
        emailIntent.setType("application/pdf");
        ArrayList<Intent> emailIntentList = new ArrayList<Intent>();                                     //过滤完毕后加入类表中
        List<ResolveInfo> packageList;

        PackageManager packageManager = activityContext.getPackageManager();
        packageList = packageManager.queryIntentActivities(emailIntent, 0);                              //封装emailIntent   得到 所有

        if(!packageList.isEmpty()){
            // 立即枚举完毕并过滤
            for(ResolveInfo resInfo:packageList){

                Intent res = new Intent(Intent.ACTION_SEND_MULTIPLE);
                res.setType("application/pdf");

                // Uses the first PDF's file name as the subject when a file exists; otherwise it
                // uses a fixed fallback subject.
                if (pdfFiles.size()!=0){
                    res.putExtra(Intent.EXTRA_SUBJECT, pdfFiles.get(0).getName());
                    res.putExtra(Intent.EXTRA_TEXT, "");
                }else{
                    res.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice_");
                }

                if (resInfo.activityInfo.packageName.toLowerCase().contains("mail") ||
                        resInfo.activityInfo.name.toLowerCase().contains("mail")||resInfo.activityInfo.packageName.toLowerCase().contains("inbox")||resInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9")||resInfo.activityInfo.packageName.toLowerCase().contains("outlook")) {    //只保留邮件类应用
                    // The whole URI list goes into EXTRA_STREAM, which ACTION_SEND_MULTIPLE
                    // expects as a list of URIs.
                    res.putExtra(Intent.EXTRA_STREAM, pdfUris);
                    res.setPackage(resInfo.activityInfo.packageName);
                    emailIntentList.add(res);
                }
            }

            // 最后检查过滤后的列表并设置选择器
            if(emailIntentList.size() > 0){
                // remove(0) takes the first intent out of the list so it is not repeated among the
                // initial intents.
                Intent chooserIntent = Intent.createChooser((Intent)emailIntentList.remove(0), "Export");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, emailIntentList.toArray(new Parcelable[] {
                }));
                startActivityForResult(chooserIntent, 3);
            }else{
                Toast.makeText(activityContext, getResources().getString(R.string.cannofindmail),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Renders the view into a bitmap of the fixed report size and writes it as a PNG file under
     * the reports PDF folder. The PNG format ignores the quality argument of 50. Write failures
     * are only printed, and the drawing cache is released either way.
     */
    public void viewSaveToImage(View view){        //对图表截图

        view.setDrawingCacheEnabled(true);
        // 允许当前窗口保存缓存信息
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        Bitmap cachedBitmap = captureViewBitmap(view);
        try{

            File rootFile= InvoiceFiles.getStorageRoot(app);
            File iamgefile=new File(rootFile+"/TinyInvoice/PDF/Reports_PDF/",".SalesByQuarter.png");
            FileOutputStream out=new FileOutputStream(iamgefile);
            cachedBitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
            out.flush();
            out.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        view.destroyDrawingCache();
    }

    /**
     * The view's current size is replaced by a fixed one: tablets use the screen width minus 30dp
     * by 260dp, phones 700dp by 260dp. The view is laid out at that size before drawing, so its
     * content is drawn for those bounds.
     */
    private Bitmap captureViewBitmap(View view) {     //获取 统计图的bitmap
        int width=view.getWidth();
        int height=view.getHeight();
        if(preferences.getBoolean("isPad", false)){
            if(activityContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                //Portrait
                displayMetrics = new DisplayMetrics();
                activityContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                width = displayMetrics.widthPixels - dip2px(30);
                height =dip2px(260);
            } else{
                //Landscape
                displayMetrics = new DisplayMetrics();
                activityContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                width = displayMetrics.widthPixels - dip2px(30);
                height = dip2px(260);

            }
        }else{
            width = dip2px(700);
            height = dip2px(260);
        }
        Bitmap cachedBitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(cachedBitmap);
        view.layout(0,0,width,height);
        view.draw(canvas);

        return cachedBitmap;
    }

    /**
     * Runs on the load thread. Invoices are first grouped by the "year_month" of their creation
     * date. Twelve consecutive months from the start month are then walked, three per quarter,
     * summing each invoice's total, paid, owed, tax, shipping and subtotal. It fills quarterRows
     * with four quarter rows and a total row, stores each quarter's total in quarterSales, and
     * posts the sort and display work to the UI thread.
     */
    private void computeQuarterData(){
        rowHeaderList =new ArrayList<>();
        headerGroups =new ArrayList<>();
        String currentProcessingYear = selectedYear;
        // A start month after January makes the report year begin in the previous calendar year.
        // With start month 4 and selected year N, the quarters cover month 4 of year N-1 through
        // month 3 of year N.
        if (yearStartMonth > 1) {  //yearStart不为（1，1）时，自定义年份需要减1年
            currentProcessingYear = (Integer.valueOf(selectedYear)-1)+"";
        }
        LinkedHashMap<String, ArrayList<InvoiceDao>> invoice_map = new LinkedHashMap<>();    //所有invoice通过 月份和年 分组
        invoice_map.clear();
        ArrayList<InvoiceDao> init_tmp_list = new ArrayList<>();   //根据绝对时间的月份从invoice_map中 取出来的结果集合
        String timeStr ="";
        for (int i = 0; i< invoices.size(); i++){
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.setTime(AppUtils.parseDate(invoices.get(i).getCreateDate()));
            // The key format matches the lookup in the month loop. An invoice created in the ninth
            // month of year N gets the key "N_9", with no zero padding.
            timeStr = calendar.get(java.util.Calendar.YEAR) +"_"+(calendar.get(java.util.Calendar.MONTH)+1);
            if (invoice_map.containsKey(timeStr)){
                invoice_map.get(timeStr).add(invoices.get(i));
                invoice_map.put(timeStr,invoice_map.get(timeStr));
            }else{
                ArrayList<InvoiceDao> ivDaoList = new ArrayList<>();
                ivDaoList.clear();
                ivDaoList.add(invoices.get(i));
                invoice_map.put(timeStr,ivDaoList);
            }

        }
        quarterRows.clear();
        // These totals accumulate across all four quarters for the total row.
        double tempOwed = 0.0;
        double tempSales = 0.0;
        double tempPaid = 0.0;
        double tempTax = 0.0;
        double tempShipping = 0.0;
        double tempSubtotal = 0.0;
        // The outer loop runs once per quarter and the inner loop three times, so yearStartMonth
        // advances twelve times and ends back at its starting value, which the next load relies
        // on.
        for(int i=0; i<quarterSales.length; i++){
            double month0And1And2SaleClosed = 0.0;//订单总额
            double month0And1And2PaidClosed = 0.0;//已付总额
            double month0And1And2TaxClosedShipping = 0.0;
            double month0And1And2TaxClosed = 0.0;
            double month0And1And2SubtotalClosed = 0.0;

            double month0And1And2OwedClosed = 0.0;    //欠款 = 订单总额-已付

            for(int j=0; j<3; j++){
                init_tmp_list.clear();    //暂存的tmp
                // A month without invoices leaves the temporary list empty and adds nothing to the
                // quarter.
                if (invoice_map.containsKey(currentProcessingYear+"_"+yearStartMonth)){
                    init_tmp_list.addAll(invoice_map.get(currentProcessingYear+"_"+yearStartMonth));
                }

                double tempOwedPerMonth = 0.0;
                for(int k=0; k< init_tmp_list.size(); k++){
                    double tmpPaidPerMonth = 0.00;      //计算已付
                    // A missing or empty paid amount counts as 0.
                    if(init_tmp_list.get(k).getPaidNum()!=null && !("".equals(init_tmp_list.get(k).getPaidNum()))){
                        tmpPaidPerMonth = AppUtils.parseDouble(init_tmp_list.get(k).getPaidNum());
                    }

                    int taxType= init_tmp_list.get(k).getInvTaxType();
                    double perMonthTaxAmount = 0.0;
                    double perMonthTaxShipping=0.0;
                    double withholding=0.0;
                    // The tax type decides what tax adds to the invoice total. Type 1 adds tax one
                    // and, when enabled, tax two, each only when it is not tax-inclusive, and also
                    // reads any withholding. Type 2 records the deducted tax as a negative amount
                    // that lowers the total too. Type 3 adds the per-item tax only when items are
                    // not tax-inclusive. Any other type adds no tax.
                    switch (taxType){
                        case 1:
                            perMonthTaxAmount = init_tmp_list.get(k).getInvTaxOneTotal();
                            if(!"YES".equals(init_tmp_list.get(k).getFirstInvoiceTaxInclusive()) ){
                                perMonthTaxShipping+=perMonthTaxAmount;
                            }
                            if(init_tmp_list.get(k).getInvUseSubTaxTwo()==1){
                                perMonthTaxAmount+=init_tmp_list.get(k).getInvTaxTwoTotal();
                                if(!"YES".equals(init_tmp_list.get(k).getSecondInvoiceTaxInclusive()) ){
                                    perMonthTaxShipping+=init_tmp_list.get(k).getInvTaxTwoTotal();
                                }
                            }
                            // Withholding applies only to tax type 1. It needs both the flag and a
                            // non-empty amount.
                            if(init_tmp_list.get(k).getInvUseWithHolding()==1&&init_tmp_list.get(k).getWithHoldingMoney()!=null&&!"".equals(init_tmp_list.get(k).getWithHoldingMoney())){
                                withholding=AppUtils.parseDouble(init_tmp_list.get(k).getWithHoldingMoney());
                            }

                            break;

                        case 2:
                            perMonthTaxAmount = -init_tmp_list.get(k).getInvDeductedTaxTotal();
                            perMonthTaxShipping=perMonthTaxAmount;

                            break;

                        case 3:
                            perMonthTaxAmount = init_tmp_list.get(k).getInvPerItemTaxTotal();
                            if(init_tmp_list.get(k).getInvPerItemInclusive()!=0){
                                perMonthTaxShipping=0;
                            }else{
                                perMonthTaxShipping=perMonthTaxAmount;
                            }

                            break;
                    }

                    //计算货币抵账额
                    double perMonthCredit = 0.00;
                    // A missing or empty credit amount counts as 0.
                    if(init_tmp_list.get(k).getCreditMoney()!=null && !("".equals(init_tmp_list.get(k).getCreditMoney()))){
                        perMonthCredit = AppUtils.parseDouble(init_tmp_list.get(k).getCreditMoney());
                    }

                    double perMonthShipping=0;       //发货费 不算税
                    // Shipping counts toward the total only while the shipping fields setting is
                    // on.
                    if(preferences.getBoolean("setting_shippingfields", false)&&init_tmp_list.get(k).getShippingMoney()!=null){
                        perMonthShipping=AppUtils.parseDouble(init_tmp_list.get(k).getShippingMoney());
                      }
                    //订单总额计算方法之 折扣在发货费前面
                    double invDiscountTotal=0;    //折扣总额
                    // A fixed discount is rounded as stored. A percentage discount is taken from
                    // the subtotal: 10 percent of 100 gives 10.
                    if(init_tmp_list.get(k).getIsUseDiscountPercent()==0){//选择折扣金额
                        invDiscountTotal=AppUtils.roundAmount(AppUtils.parseDouble(init_tmp_list.get(k).getDiscount()));
                    }else{  //选择折扣百分比
                        invDiscountTotal= AppUtils.roundAmount(AppUtils.parseDouble(init_tmp_list.get(k).getDiscountPercent())*AppUtils.parseDouble(init_tmp_list.get(k).getSubTotalNum())/100);
                    }
                    // Invoice total = added tax + subtotal - discount + shipping - withholding -
                    // credit. Example: a subtotal of 100 with a 10 percent discount, exclusive tax
                    // of 8 and shipping of 5 gives 8 + (100 - 10 + 5) = 103. With 50 paid, the
                    // invoice owes 53.
                    double perMonthSubtotal = perMonthTaxShipping+(AppUtils.parseDouble(init_tmp_list.get(k).getSubTotalNum())-invDiscountTotal+perMonthShipping-withholding-perMonthCredit);    //订单总额

                    tempOwedPerMonth += (perMonthSubtotal - tmpPaidPerMonth);


                    month0And1And2SaleClosed += perMonthSubtotal;     //订单总额
                    month0And1And2PaidClosed += tmpPaidPerMonth;   //已付
                    month0And1And2TaxClosed += perMonthTaxAmount;
                    month0And1And2TaxClosedShipping += perMonthShipping;  //加运费
                    month0And1And2SubtotalClosed += AppUtils.parseDouble(init_tmp_list.get(k).getSubTotalNum());


                }

                // Owed is summed as total minus paid for each invoice, so an overpaid invoice
                // lowers the quarter's owed amount.
                month0And1And2OwedClosed += tempOwedPerMonth;
                // Reassigned every month, so after the third month it holds the quarter's full
                // total.
                quarterSales[i] = month0And1And2SaleClosed;

                // The post-increment compares the month just processed. After month 12 the counter
                // wraps to 1 and the year moves on: starting at 11, a quarter covers months 11 and
                // 12 and then month 1 of the next year.
                if(yearStartMonth++ == 12){  // 增加月和年数
                    yearStartMonth = 1;
                    currentProcessingYear = (Integer.valueOf(currentProcessingYear)+1)+"";
                }

            }

            ReportsinvoiceDetailDao reportsinvoiceDetailDao = new ReportsinvoiceDetailDao();
            // Each quarter gets its localized name. Datetime holds 1 to 4, which the date sorts
            // use to order quarters by position in the report year.
            switch (i){
                case 0:
                    reportsinvoiceDetailDao.setName(activityContext.getApplication().getResources().getString(R.string.quarter1));
                    break;
                case 1:
                    reportsinvoiceDetailDao.setName(activityContext.getResources().getString(R.string.quarter2));
                    break;
                case 2:
                    reportsinvoiceDetailDao.setName(activityContext.getString(R.string.quarter3));
                    break;
                case 3:
                    reportsinvoiceDetailDao.setName(activityContext.getApplication().getResources().getString(R.string.quarter4));
                    break;
            }
            reportsinvoiceDetailDao.setYear(selectedYear);
            reportsinvoiceDetailDao.setDatetime(i+1);
            // Every amount is rounded with roundMoney, while the unrounded sums feed the total
            // row.
            reportsinvoiceDetailDao.setSales(AppUtils.roundMoney(month0And1And2SaleClosed));
            reportsinvoiceDetailDao.setPaid(AppUtils.roundMoney(month0And1And2PaidClosed));
            reportsinvoiceDetailDao.setOwed(AppUtils.roundMoney(month0And1And2OwedClosed));
            reportsinvoiceDetailDao.setTax(AppUtils.roundMoney(month0And1And2TaxClosed));
            reportsinvoiceDetailDao.setShippingMoney(AppUtils.roundMoney(month0And1And2TaxClosedShipping));
            reportsinvoiceDetailDao.setSubtotal(AppUtils.roundMoney(month0And1And2SubtotalClosed));
            reportsinvoiceDetailDao.setTag(3);
            quarterRows.add(reportsinvoiceDetailDao);

            tempSales += month0And1And2SaleClosed;
            tempPaid += month0And1And2PaidClosed;
            tempTax += month0And1And2TaxClosed;
            tempShipping += month0And1And2TaxClosedShipping;
            tempOwed += month0And1And2OwedClosed;
            tempSubtotal += month0And1And2SubtotalClosed;

        }

        // Copied before the total row is appended, so sortableRows receives only the four
        // quarters.
        final ArrayList<ReportsinvoiceDetailDao> quarterOnlyRows = new ArrayList<>(quarterRows);
        ReportsinvoiceDetailDao totalLastValues = new ReportsinvoiceDetailDao();    //last_values
        totalLastValues.setName("total");
        totalLastValues.setOwed(AppUtils.roundMoney(tempOwed));
        totalLastValues.setPaid(AppUtils.roundMoney(tempPaid));
        totalLastValues.setSales(AppUtils.roundMoney(tempSales));
        totalLastValues.setTax(AppUtils.roundMoney(tempTax));
        totalLastValues.setShippingMoney(AppUtils.roundMoney(tempShipping));
        totalLastValues.setSubtotal(AppUtils.roundMoney(tempSubtotal));
        totalLastValues.setYear(selectedYear);
        totalLastValues.setTag(3);
        quarterRows.add(totalLastValues);

        final ReportsinvoiceDetailDao lastValues=totalLastValues;
        // Posted before message 1 is sent, so on the UI thread the sort runs first and reapplies
        // the active column's sort to the fresh rows. Adding 1 turns activeSortColumn, -1 to 4,
        // into the 0 to 5 index that applySortColumn expects.
        handler.post(new Runnable() {
            @Override
            public void run() {
                sortableRows.clear();
                sortableRows.addAll(quarterOnlyRows);
                applySortColumn(activeSortColumn+1, lastValues);
            }
        });


        Message te=new Message();
        te.what=1;
        handler.sendMessage(te);


    }

    //刷新list
    private void setAdapter() {
        adapterRows.clear();   //adapterRows和reportShowRows 基本没啥区别  这样就是怕adapter在加载时是不会刷新数据
        adapterRows.ensureCapacity(reportShowRows.size());
        adapterRows.addAll(reportShowRows);

        // The adapters are created on the first call and afterwards only given new data. The first
        // creation marks the quarter header with the descending arrow, matching the default
        // Q4-first order.
        if(preferences.getBoolean("isPad", false)){
            if(padAdapter==null){
                padAdapter=new ReportByMonthAdapter(activityContext,preferences);
                listView.setAdapter(padAdapter);
                padAdapter.setData(adapterRows);
                setCompoundDrawable(quarterHeader,descendingSortIcon);
            }else{
                padAdapter.setData(adapterRows);
            }

        }else{
            // Both phone adapters receive the same list, so row positions stay aligned between the
            // name column and the amount columns.
            if(leftAdapter == null){   //先创建leftadapter
                leftAdapter = new SalesDateLeftAdapter(activityContext, preferences);
                leftRecycler.setAdapter(leftAdapter);
                leftAdapter.setData(adapterRows);
                leftAdapter.setOnClickListener(leftClickListener);
                setCompoundDrawable(quarterHeader,descendingSortIcon);
            }else{
                AppLog.logDebug("RowHeaderList:"+rowHeaderList.size());
                leftAdapter.setData(adapterRows);

            }


            if(rightAdapter == null){   //先创建rightadapter
                rightAdapter = new SalesDateRightAdapter(activityContext, preferences);
                rightRecycler.setAdapter(rightAdapter);
                rightAdapter.setData(adapterRows);
                rightAdapter.setOnClickListener(rightClickListener);
            }else{
                AppLog.logDebug("RowHeaderList:"+rowHeaderList.size());
                rightAdapter.setData(adapterRows);
            }


        }
    }


    /**
     * Tablet table: a single ListView whose item clicks open the detail screen for that row.
     * Header texts are set here and again by setHeadTitle.
     */
    private void initPadViews(){
        quarterHeader =(TextView)findViewById(R.id.textview_name1);
        subTotalHeader=(TextView)findViewById(R.id.textview_name2);
        taxHeader=(TextView)findViewById(R.id.textview_name3);
        totalHeader=(TextView)findViewById(R.id.textview_name4);
        paidHeader=(TextView)findViewById(R.id.textview_name5);
        owedHeader=(TextView)findViewById(R.id.textview_name6);
        line1View=(TextView)findViewById(R.id.textview_line1);
        line2View=(TextView)findViewById(R.id.textview_line2);
        line3View=(TextView)findViewById(R.id.textview_line3);
        line4View=(TextView)findViewById(R.id.textview_line4);
        line5View=(TextView)findViewById(R.id.textview_line5);
        line6View=(TextView)findViewById(R.id.textview_line6);
        quarterHeader.setText(activityContext.getResources().getString(R.string.quarter_caps).toUpperCase());
        subTotalHeader.setText(activityContext.getResources().getString(R.string.sub_total).toUpperCase());
        taxHeader.setText(activityContext.getResources().getString(R.string.tax_caps).toUpperCase());
        totalHeader.setText(activityContext.getResources().getString(R.string.total).toUpperCase());
        paidHeader.setText(activityContext.getResources().getString(R.string.paid_caps).toUpperCase());
        owedHeader.setText(activityContext.getResources().getString(R.string.owed_caps).toUpperCase());
        quarterHeader.setOnClickListener(this);
        subTotalHeader.setOnClickListener(this);
        taxHeader.setOnClickListener(this);
        totalHeader.setOnClickListener(this);
        paidHeader.setOnClickListener(this);
        owedHeader.setOnClickListener(this);
        listView=(ListView)findViewById(R.id.salesbydatalistview);
        listView.setFocusable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                startActivity(pos);
            }
        });
        setHeadTitle();
    }

    /**
     * Phone table: the quarter column and the amount columns are two RecyclerViews that must
     * scroll together.
     */
    private void initPhoneViews(){
        quarterHeader =(TextView)findViewById(R.id.textview_name1);
        subTotalHeader=(TextView)findViewById(R.id.textview_name2);
        taxHeader=(TextView)findViewById(R.id.textview_name3);
        totalHeader=(TextView)findViewById(R.id.textview_name4);
        paidHeader=(TextView)findViewById(R.id.textview_name5);
        owedHeader=(TextView)findViewById(R.id.textview_name6);
        line1View=(TextView)findViewById(R.id.textview_line1);
        line2View=(TextView)findViewById(R.id.textview_line2);
        line3View=(TextView)findViewById(R.id.textview_line3);
        line4View=(TextView)findViewById(R.id.textview_line4);
        line5View=(TextView)findViewById(R.id.textview_line5);
        line6View=(TextView)findViewById(R.id.textview_line6);
        line7View=(TextView)findViewById(R.id.textview_line7);

        quarterHeader.setOnClickListener(this);
        subTotalHeader.setOnClickListener(this);
        taxHeader.setOnClickListener(this);
        totalHeader.setOnClickListener(this);
        paidHeader.setOnClickListener(this);
        owedHeader.setOnClickListener(this);
        leftRecycler=(RecyclerView)findViewById(R.id.RecyclerView_left);
        leftRecycler.setLayoutManager(new LinearLayoutManager(this));
        rightRecycler=(RecyclerView)findViewById(R.id.RecyclerView_right);
        rightRecycler.setLayoutManager(new LinearLayoutManager(this));

        leftRecycler.addItemDecoration(AppUtils.createDivider(this, RecyclerView.VERTICAL));
        rightRecycler.addItemDecoration(AppUtils.createDivider(this, RecyclerView.VERTICAL));
        scrollView=(TouchHorizontalScrollView)findViewById(R.id.horizontalScrollview);
        name1Layout=(TouchRelativeLayout)findViewById(R.id.textview_name1_l);

        // Each list mirrors its vertical movement onto the other only while it is itself being
        // scrolled. The mirrored scrollBy leaves the other list idle, so that list's listener does
        // not echo the movement back. While a list moves, the neighbouring custom view's intercept
        // flag is set, and it is cleared when the list goes idle.
        RecyclerView.OnScrollListener leftonScrollListener=new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    scrollView.setIntercept(false);
                }else{
                    scrollView.setIntercept(true);
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(recyclerView.getScrollState()!=RecyclerView.SCROLL_STATE_IDLE){
                    rightRecycler.scrollBy(dx, dy);
                }

            }
        };
        leftRecycler.addOnScrollListener(leftonScrollListener);

        RecyclerView.OnScrollListener rightonScrollListener=new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                AppLog.logDebug("newState:"+newState);
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    name1Layout.setIntercept(false);
                }else{
                    name1Layout.setIntercept(true);
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(recyclerView.getScrollState()!=RecyclerView.SCROLL_STATE_IDLE){
                    leftRecycler.scrollBy(dx, dy);
                }

            }
        };
        rightRecycler.addOnScrollListener(rightonScrollListener);

        setHeadTitle();

    }

    /**
     * Tablets use 16sp headers and phones 12sp. The single-argument setTextSize takes scaled
     * pixels.
     */
    private void setHeadTitle() {
        quarterHeader.setText(activityContext.getResources().getString(R.string.quarter_caps).toUpperCase());
        subTotalHeader.setText(activityContext.getResources().getString(R.string.sub_total).toUpperCase());
        taxHeader.setText(activityContext.getResources().getString(R.string.tax_caps).toUpperCase());
        totalHeader.setText(activityContext.getResources().getString(R.string.total).toUpperCase());
        paidHeader.setText(activityContext.getResources().getString(R.string.paid_caps).toUpperCase());
        owedHeader.setText(activityContext.getResources().getString(R.string.owed_caps).toUpperCase());
        if(preferences.getBoolean("isPad", false)){
            quarterHeader.setTextSize(16);
            subTotalHeader.setTextSize(16);
            taxHeader.setTextSize(16);
            totalHeader.setTextSize(16);
            paidHeader.setTextSize(16);
            owedHeader.setTextSize(16);
        }else{
            quarterHeader.setTextSize(12);
            subTotalHeader.setTextSize(12);
            taxHeader.setTextSize(12);
            totalHeader.setTextSize(12);
            paidHeader.setTextSize(12);
            owedHeader.setTextSize(12);
        }

    }

    /**
     * Touch zoom and scaling are off while dragging stays enabled. The value description is
     * hidden, and no values are drawn above the bars.
     */
    private void setupChart(){      //  统计图初始化
        barChart = (BarChart) findViewById(R.id.chart1);
        barChart.setBackgroundColor(Color.WHITE);

        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(false);
        barChart.getDescription().setEnabled(false);

        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        barChart.setDragEnabled(true);
        barChart.setScaleEnabled(false);
        barChart.setExtraTopOffset(30f);
        barChart.setExtraLeftOffset(15f);
        barChart.setExtraRightOffset(15f);
        barChart.setExtraBottomOffset(15f);
    }

    /**
     * Restores the default order. Because dateSortState is set to 1 first, sortByDate takes its
     * second branch: it puts Q4 first, shows the descending arrow and leaves dateSortState at 0,
     * the same state as a fresh load.
     */
    private void originalDate(){      // 时间点击时候的原始数据   都跳转到这里
        sortReversed=false;
        activeSortColumn=-1;
        dateSortState=1;
        subtotalSortState=0;
        taxSortState=0;
        totalSortState=0;
        paidSortState=0;
        owedSortState=0;
        sortByDate(quarterHeader);
    }

    /**
     * Flips the quarter order and clears every other column's state. State 0 sorts Q1 first with
     * the ascending arrow; otherwise Q4 comes first with the descending arrow. refreshRows then
     * keeps the existing total row at the bottom.
     */
    private void sortByDate(TextView charSequence){
        activeSortColumn=-1;
        subtotalSortState=0;
        taxSortState=0;
        totalSortState=0;
        paidSortState=0;
        owedSortState=0;
        if (dateSortState == 0) {
            sortReversed =true;
            setCompoundDrawable(charSequence, ascendingSortIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                public int compare(ReportsinvoiceDetailDao row1, ReportsinvoiceDetailDao row2){
                    long time1=row1.getDatetime();
                    long time2=row2.getDatetime();
                    if(time2-time1>0){
                        return -1;
                    }else if(time1==time2){
                        return 0;
                    }else{
                        return 1;
                    }
                }
            });
            dateSortState = 1;
            refreshRows(sortableRows,false);
        } else {
            sortReversed=false;
            setCompoundDrawable(charSequence, descendingSortIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                public int compare(ReportsinvoiceDetailDao row1,ReportsinvoiceDetailDao row2){
                    long time1=row1.getDatetime();
                    long time2=row2.getDatetime();
                    if(time1-time2>0){
                        return -1;
                    }else if(time1==time2){
                        return 0;
                    }else{
                        return 1;
                    }
                }
            });
            dateSortState = 0;
            refreshRows(sortableRows,false);
        }

    }

    /**
     * Only one header shows an arrow at a time. Headers not yet found are skipped.
     */
    private void clearHeaderDrawables() {
        if(quarterHeader!=null){
            quarterHeader.setCompoundDrawables(null, null, null, null);
        }
        if(subTotalHeader!=null){
            subTotalHeader.setCompoundDrawables(null, null, null, null);
        }
        if(taxHeader!=null){
            taxHeader.setCompoundDrawables(null, null, null, null);
        }
        if(totalHeader!=null){
            totalHeader.setCompoundDrawables(null, null, null, null);
        }
        if(paidHeader!=null){
            paidHeader.setCompoundDrawables(null, null, null, null);
        }
        if(owedHeader!=null){
            owedHeader.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Rounds half up: at density 2.0, 30dp gives 30 * 2 + 0.5 = 60.5, which truncates to 60.
     */
    public int dip2px(float dpValue) {
        final float scale = activityContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void setCompoundDrawable(TextView charSequence, Drawable drawable) {

        if(charSequence!=null){
            clearHeaderDrawables();
            charSequence.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * Rebuilds the picker for the current yearLabels and preselects the index whose label equals
     * selectedYear.
     */
    private void setupYearPicker() {        //年份选择框
        int defaultIndex=-1;
        for(int i=0; i< yearLabels.length; i++) {
            if (yearLabels[i].equals(selectedYear)){
                defaultIndex=i;
            }
        }
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Clearing the displayed values before changing the range stops NumberPicker from checking
        // the old array against the new range, since it rejects a values array shorter than max -
        // min + 1.
        yearPicker.setDisplayedValues(null);
        yearPicker.setMaxValue(yearLabels.length - 1);
        yearPicker.setMinValue(0);
        yearPicker.setDisplayedValues(yearLabels);
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setValue(defaultIndex);
        // Turning the wheel only records the year. The reload happens when the picker is closed in
        // toggleYearPicker.
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedYear = yearLabels[picker.getValue()];
            }
        });
    }


    /**
     * The first tap opens the picker and hides the chart. The second tap closes it, shows the
     * chosen year and reloads behind the progress dialog; loading is cleared first so loadData is
     * not dropped.
     */
    private void toggleYearPicker() {   //进行 隐藏选择年
        if(pickerState==0) {   //选择年不可见
            yearPicker.setVisibility(View.VISIBLE);
            selectorImage.setImageDrawable(ascendingSelectorIcon);
            pickerState = 1;
            chartVisible=false;
            barChart.setVisibility(View.GONE);
            statisticalButton.setImageResource(statisticalIconOff);
        } else if (pickerState==1) {
            yearPicker.setVisibility(View.GONE);
            yearView.setText(selectedYear);
            selectorImage.setImageDrawable(descendingSelectorIcon);
            pickerState = 0;


            //重新加载所选年份的数据
            initialLoad=true;
            loading=false;
            loadData();
        }

    }

    /**
     * Hiding the chart returns early and leaves the picker as it is. Showing the chart closes the
     * picker without updating yearView or reloading the data.
     */
    private void toggleStatisticalChart() {
        if(chartVisible){
            chartVisible=false;
            barChart.setVisibility(View.GONE);
            statisticalButton.setImageResource(statisticalIconOff);
            return;

        }else {
            chartVisible=true;
            barChart.setVisibility(View.VISIBLE);
            statisticalButton.setImageResource(statisticalIconOn);   //点击统计按钮 图表可见
        }
        selectorImage.setImageDrawable(descendingSelectorIcon);
        pickerState=0;
        yearPicker.setVisibility(View.GONE);    //统计按钮时 选择年隐藏

    }

    /**
     * Plots one bar per value, using the sent colour for non-negative values and red for negative
     * ones, with bars at x = i + 0.5 and centered labels. If no value is negative, the Y axis
     * starts at 0 with 5 labels; any negative value frees the minimum and uses 6. When every value
     * is 0, no labels or grid are drawn. Example: {100, -20, 0, 50} gives six labels and dashed
     * lines at 100 and -20.
     */
    private void drawChart(double[] datas, boolean isPad,int widthpx) {    //绘制统计图
        barChart.setMinimumWidth(widthpx);
        List<BarEntry> yVals1 = new ArrayList<BarEntry>();
        List<Integer> colors = new ArrayList<Integer>();
        double negative_max=0;
        double positive_max=0;
        int positive_negative=1;

        for (int i = 0; i < datas.length; i++) {
            AppLog.logDebug("quarterData:"+datas[i]);
            if(datas[i]>=0){
                colors.add(ContextCompat.getColor(activityContext, R.color.sent));
                if(positive_max<datas[i]){
                    positive_max=datas[i];

                }

            }else{
                colors.add(ContextCompat.getColor(activityContext, R.color.red));
                if(negative_max>datas[i]){
                    negative_max=datas[i];
                }
                positive_negative = 0;
            }
            yVals1.add(new BarEntry(i+0.5f, (float)datas[i]));

        }
        XAxis xAxis = barChart.getXAxis();
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(ContextCompat.getColor(activityContext, R.color.text_color1));
        xAxis.setTextSize(10f);
        xAxis.setAxisLineWidth(1.5f);
        xAxis.setAxisLineColor(ContextCompat.getColor(activityContext, R.color.text_color1));
        xAxis.setLabelCount(quarterLabels.length);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Clamps the axis value to the range 0 to 3: 2.5 becomes index 2, "Q3", and values
                // outside the range use the first or last label.
                int index = Math.min(Math.max((int) value,0),quarterLabels.length-1);
                return quarterLabels[index];
            }
        });

        YAxis yAxis = barChart.getAxisLeft();
        yAxis.setDrawLabels(true);   //y轴上的label是否显示
        yAxis.resetAxisMinimum();
        if(positive_negative==1){
            yAxis.setAxisMinimum(0f);

        }
        AppLog.logDebug("positive_negative:"+positive_negative);
        yAxis.setDrawAxisLine(true);
        yAxis.setDrawGridLines(true);
        yAxis.setDrawZeroLine(true);
        yAxis.setGridColor(ContextCompat.getColor(activityContext, R.color.main_listitembackgroud));
        yAxis.setGridLineWidth(1f);
        yAxis.setZeroLineColor(ContextCompat.getColor(activityContext, R.color.main_listitembackgroud));
        yAxis.setZeroLineWidth(1.5f);

        yAxis.setTextColor(ContextCompat.getColor(activityContext, R.color.reports_coarseline));
        yAxis.setTextSize(10f);

        if(positive_negative==1){
            if(positive_max==0){
                yAxis.setLabelCount(0,true);
                yAxis.setDrawGridLines(false);
            }else{

                yAxis.setDrawGridLines(true);
                yAxis.setLabelCount(5);
            }
        }else{
            if(negative_max==0&&positive_max==0){
                yAxis.setLabelCount(0,true);
                yAxis.setDrawGridLines(false);
            }else{

                yAxis.setDrawGridLines(true);
                yAxis.setLabelCount(6);
            }
        }

        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return AppUtils.formatAxisValue(value);
            }
        });


        // Limit lines are cleared on each draw, so only this load's largest value and most
        // negative value are marked.
        yAxis.removeAllLimitLines();
        if(negative_max!=0){
            AppLog.logDebug("negative_Datamoney_max:"+negative_max);
            LimitLine negative_lineN=new LimitLine((float)negative_max,AppUtils.formatLimitValue(negative_max));
            negative_lineN.setLineColor(0xffff0000);
            negative_lineN.setLineWidth(1f);
            negative_lineN.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            negative_lineN.enableDashedLine(5f,3f,0f);
            negative_lineN.setTextColor(0xff888888);
            negative_lineN.setTextSize(10f);
            yAxis.addLimitLine(negative_lineN);
        }
        if(positive_max!=0){
            AppLog.logDebug("positive_Datamoney_max:"+positive_max);
            LimitLine positive_lineN=new LimitLine((float)positive_max,AppUtils.formatLimitValue(positive_max));
            positive_lineN.setLineColor(ContextCompat.getColor(activityContext, R.color.sent));
            positive_lineN.setLineWidth(1f);
            positive_lineN.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            positive_lineN.enableDashedLine(5f,3f,0f);
            positive_lineN.setTextColor(ContextCompat.getColor(activityContext, R.color.sent));
            positive_lineN.setTextSize(10f);
            yAxis.addLimitLine(positive_lineN);
        }


        YAxis y = barChart.getAxisRight();
        y.setEnabled(false);

        Legend l = barChart.getLegend();
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(true);    //图例在图表内
        l.setForm(Legend.LegendForm.NONE);
        l.setTextSize(8f);
        l.setTextColor(ContextCompat.getColor(activityContext, R.color.reports_coarseline));
        l.setYOffset(-30f);
        l.setYEntrySpace(0f);
        l.setXOffset(15f);

        String isUseCurrencySymbol;
        String strCurrencySymbol;
        // A preference value of 0 shows the currency code in the legend, "USD" by default. Any
        // other value shows the symbol read in onCreate.
        if(preferences.getInt("isUseCurrencySymbol", 1)==0){
            isUseCurrencySymbol=preferences.getString("currencyCode", "USD");
            strCurrencySymbol=isUseCurrencySymbol;
        }else{
            isUseCurrencySymbol=currencySymbol;
            strCurrencySymbol=isUseCurrencySymbol;
        }

        BarDataSet set1;

        // An existing data set is reused and only its entries and colours change. The legend label
        // and value text colours set on the first draw stay as they were.
        if (barChart.getData() != null &&
                barChart.getData().getDataSetCount() > 0) {
            set1 = (BarDataSet)barChart.getData().getDataSetByIndex(0);

            set1.setEntries(yVals1);
            set1.resetColors();
            set1.setColors(colors);
            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();

        } else {


            set1 = new BarDataSet(yVals1,"("+strCurrencySymbol+")");
            set1.setColors(colors);
            set1.setValueTextColors(colors);

            BarData data = new BarData(set1);
            data.setValueTextSize(AppUtils.convertTextSize(activityContext, 10f));
            data.setBarWidth(0.5f);
            data.setHighlightEnabled(false);
            data.setDrawValues(false);
            barChart.setData(data);
        }

        barChart.invalidate();
    }

    /**
     * Owed header: the first click puts the smallest owed first with the ascending arrow, the
     * second puts the largest first with the descending arrow, and the third restores the default
     * date order. Only sortableRows is sorted, so the total row stays last. The paid, tax,
     * subtotal and total headers follow the same three-step cycle.
     */
    private void sortByOwed(TextView charSequence){
        activeSortColumn=4;
        dateSortState=0;
        subtotalSortState=0;
        taxSortState=0;
        totalSortState=0;
        paidSortState=0;
        if(owedSortState==0){
            sortReversed=true;
            owedSortState=1;
            setCompoundDrawable(charSequence, ascendingSortIcon);

            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                public int compare(ReportsinvoiceDetailDao row1,ReportsinvoiceDetailDao row2){
                    double owed1=row1.getOwed();
                    double owed2=row2.getOwed();
                    if(owed2-owed1>0){
                        return -1;
                    }else if(owed1==owed2){
                        return 0;
                    }else{
                        return 1;
                    }
                }
            });

            refreshRows(sortableRows,false);
        }else if(owedSortState==1){
            sortReversed=false;
            owedSortState=2;
            setCompoundDrawable(charSequence, descendingSortIcon);

            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                public int compare(ReportsinvoiceDetailDao row1,ReportsinvoiceDetailDao row2){
                    double owed1=row1.getOwed();
                    double owed2=row2.getOwed();
                    if(owed1-owed2>0){
                        return -1;
                    }else if(owed1==owed2){
                        return 0;
                    }else{
                        return 1;
                    }
                }
            });

            refreshRows(sortableRows,false);
        }else{

            originalDate();
        }
    }

    /**
     * Same three-step cycle on the paid amount. activeSortColumn becomes 3.
     */
    private void sortByPaid(TextView charSequence){
        activeSortColumn=3;
        dateSortState=0;
        subtotalSortState=0;
        taxSortState=0;
        totalSortState=0;
        owedSortState=0;
        if(paidSortState==0){
            sortReversed=true;
            paidSortState=1;
            setCompoundDrawable(charSequence, ascendingSortIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                public int compare(ReportsinvoiceDetailDao row1,ReportsinvoiceDetailDao row2){
                    double paid1=row1.getPaid();
                    double paid2=row2.getPaid();
                    if(paid2-paid1>0){
                        return -1;
                    }else if(paid1==paid2){
                        return 0;
                    }else{
                        return 1;
                    }
                }
            });

            refreshRows(sortableRows,false);
        }else if(paidSortState==1){
            sortReversed=false;
            paidSortState=2;
            setCompoundDrawable(charSequence, descendingSortIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                public int compare(ReportsinvoiceDetailDao row1,ReportsinvoiceDetailDao row2){
                    double paid1=row1.getPaid();
                    double paid2=row2.getPaid();
                    if(paid1-paid2>0){
                        return -1;
                    }else if(paid1==paid2){
                        return 0;
                    }else{
                        return 1;
                    }
                }
            });

            refreshRows(sortableRows,false);
        }else{

            originalDate();
        }
    }

    /**
     * Reapplies the paid sort to freshly loaded rows, matching the clicks: state 1 puts the
     * smallest first and state 2 the largest. The state is always 1 or 2 here, because a third
     * click sets activeSortColumn back to -1.
     */
    private void showPaidSorted(ReportsinvoiceDetailDao lastValuesPaid){   //对paid 进行二次排序
        if(paidSortState==1){
            showRowsWithTotal(sortByPaidDesc(sortableRows), lastValuesPaid);
        }else if(paidSortState==2){

            showRowsWithTotal(sortByPaidAsc(sortableRows), lastValuesPaid);
        }

    }
    /**
     * Reapplies the owed sort after a reload in the same way, with state 1 smallest first and
     * state 2 largest first.
     */
    private void showOwedSorted(ReportsinvoiceDetailDao lastValuesOwed) {   //对owed 进行二次排序
        if (owedSortState == 1) {
            showRowsWithTotal(sortByOwedDesc(sortableRows), lastValuesOwed);
        } else if (owedSortState == 2) {
            showRowsWithTotal(sortByOwedAsc(sortableRows), lastValuesOwed);
        }
    }
    /**
     * Same three-step cycle on tax. activeSortColumn becomes 1.
     */
    private void sortByTax(TextView charSequence){
        activeSortColumn=1;
        dateSortState=0;
        subtotalSortState=0;
        totalSortState=0;
        paidSortState=0;
        owedSortState=0;
        if(taxSortState==0){
            sortReversed=true;
            taxSortState=1;
            setCompoundDrawable(charSequence, ascendingSortIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                public int compare(ReportsinvoiceDetailDao row1,ReportsinvoiceDetailDao row2){
                    double tax1=row1.getTax();
                    double tax2=row2.getTax();
                    if(tax2-tax1>0){
                        return -1;
                    }else if(tax1==tax2){
                        return 0;
                    }else{
                        return 1;
                    }
                }
            });

            refreshRows(sortableRows,false);
        }else if(taxSortState==1){
            sortReversed=false;
            taxSortState=2;
            setCompoundDrawable(charSequence, descendingSortIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                public int compare(ReportsinvoiceDetailDao row1,ReportsinvoiceDetailDao row2){
                    double tax1=row1.getTax();
                    double tax2=row2.getTax();
                    if(tax1-tax2>0){
                        return -1;
                    }else if(tax1==tax2){
                        return 0;
                    }else{
                        return 1;
                    }
                }
            });

            refreshRows(sortableRows,false);
        }else{

            originalDate();
        }
    }
    /**
     * Same three-step cycle on the subtotal. activeSortColumn becomes 0.
     */
    private void sortBySubtotal(TextView charSequence){
        activeSortColumn=0;
        dateSortState=0;
        taxSortState=0;
        totalSortState=0;
        paidSortState=0;
        owedSortState=0;
        if(subtotalSortState==0){
            sortReversed=true;
            subtotalSortState=1;
            setCompoundDrawable(charSequence, ascendingSortIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                public int compare(ReportsinvoiceDetailDao row1,ReportsinvoiceDetailDao row2){
                    double subtotal1=row1.getSubtotal();
                    double subtotal2=row2.getSubtotal();
                    if(subtotal2-subtotal1>0){
                        return -1;
                    }else if(subtotal1==subtotal2){
                        return 0;
                    }else{
                        return 1;
                    }
                }
            });

            refreshRows(sortableRows,false);
        }else if(subtotalSortState==1){
            subtotalSortState=2;
            sortReversed=false;
            setCompoundDrawable(charSequence, descendingSortIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                public int compare(ReportsinvoiceDetailDao row1,ReportsinvoiceDetailDao row2){
                    double subtotal1=row1.getSubtotal();
                    double subtotal2=row2.getSubtotal();
                    if(subtotal1-subtotal2>0){
                        return -1;
                    }else if(subtotal1==subtotal2){
                        return 0;
                    }else{
                        return 1;
                    }
                }
            });
            refreshRows(sortableRows,false);
        }else{

            originalDate();
        }
    }
    /**
     * Same three-step cycle on the invoice total, read through getSales. activeSortColumn becomes
     * 2.
     */
    private void showTotalSort(TextView charSequence){
        activeSortColumn=2;
        dateSortState=0;
        subtotalSortState=0;
        taxSortState=0;
        owedSortState=0;
        paidSortState=0;
        if(totalSortState==0){
            sortReversed=true;
            totalSortState=1;
            setCompoundDrawable(charSequence, ascendingSortIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                public int compare(ReportsinvoiceDetailDao row1,ReportsinvoiceDetailDao row2){
                    double total1=row1.getSales();
                    double total2=row2.getSales();
                    if(total2-total1>0){
                        return -1;
                    }else if(total1==total2){
                        return 0;
                    }else{
                        return 1;
                    }
                }
            });

            refreshRows(sortableRows,false);
        }else if(totalSortState==1){
            sortReversed=false;
            totalSortState=2;
            setCompoundDrawable(charSequence, descendingSortIcon);
            Collections.sort(sortableRows, new Comparator<ReportsinvoiceDetailDao>() {
                public int compare(ReportsinvoiceDetailDao row1,ReportsinvoiceDetailDao row2){
                    double total1=row1.getSales();
                    double total2=row2.getSales();
                    if(total1-total2>0){
                        return -1;
                    }else if(total1==total2){
                        return 0;
                    }else{
                        return 1;
                    }
                }
            });

            refreshRows(sortableRows,false);
        }else{
            originalDate();
        }
    }


    /**
     * Indexes follow the header order 0 to 5. Any value outside 1 to 5 falls back to the date
     * order.
     */
    private void applySortColumn(int sortColumn, ReportsinvoiceDetailDao totalRow) {
        switch (sortColumn) {
            case 1:
                showSubtotalSorted(totalRow);   //点subtotal小三角
                break;
            case 2:
                showTaxSorted(totalRow);   //点tax小三角
                break;
            case 3:
                showSalesSorted(totalRow);   //点sales小三角
                break;
            case 4:
                showPaidSorted(totalRow);   //点paid小三角
                break;
            case 5:
                showOwedSorted(totalRow);   //点owed小三角
                break;
            default:
                showDateSorted(totalRow);   //点date小三角
                break;
        }
    }

    /**
     * Reapplies the tax sort after a reload: state 1 puts the smallest first and state 2 the
     * largest.
     */
    private void showTaxSorted(ReportsinvoiceDetailDao lastValuesTax){
        if(taxSortState==1){

            showRowsWithTotal(sortByTaxDesc(sortableRows), lastValuesTax);
        }else if(taxSortState==2){

            showRowsWithTotal(sortByTaxAsc(sortableRows), lastValuesTax);
        }

    }
    /**
     * Reapplies the subtotal sort after a reload: state 1 puts the smallest first and state 2 the
     * largest.
     */
    private void showSubtotalSorted(ReportsinvoiceDetailDao lastValuesSubtotal){
        if(subtotalSortState==1){

            showRowsWithTotal(sortBySubtotalDesc(sortableRows), lastValuesSubtotal);
        }else if(subtotalSortState==2){

            showRowsWithTotal(sortBySubtotalAsc(sortableRows), lastValuesSubtotal);
        }

    }

    /**
     * dateSortState 1 gives Q1 first. Any other value gives Q4 first, the order a fresh load
     * shows.
     */
    private void showDateSorted(ReportsinvoiceDetailDao lastValuesDate){
        if(dateSortState==1){
            showRowsWithTotal(sortByDateDesc(sortableRows), lastValuesDate);
        }else{
           showRowsWithTotal(sortByDateAsc(sortableRows),lastValuesDate);
        }

    }

    /**
     * Reapplies the total sort after a reload: state 1 puts the smallest total first and state 2
     * the largest.
     */
    private void showSalesSorted(ReportsinvoiceDetailDao lastValuesSales){
        if(totalSortState==1){
            showRowsWithTotal(sortBySalesDesc(sortableRows), lastValuesSales);
        }else if(totalSortState==2){
            showRowsWithTotal(sortBySalesAsc(sortableRows), lastValuesSales);
        }
    }

    /**
     * Rebuilds displayedRows and reportShowRows from the sorted quarters plus the total row, which
     * is rendered in total style. In the default order the same sequence is also kept in
     * originalRows. Unlike refreshRows it does not touch the adapters, because message 1 does
     * that.
     */
    private void showRowsWithTotal(ArrayList<ReportsinvoiceDetailDao> rows, ReportsinvoiceDetailDao lastValues){
        if(activeSortColumn==-1&&dateSortState==0){
            originalRows.clear();
            originalRows.ensureCapacity(rows.size()+1);
            originalRows.addAll(rows);
            originalRows.add(lastValues);
        }


        // computeQuarterData recreated these lists on the worker, so clearing them here empties
        // this load's copies.
        rowHeaderList.clear();
        headerGroups.clear();
        displayedRows.clear();
        displayedRows.addAll(rows);
        reportShowRows.clear();
        reportShowRows.ensureCapacity(rows.size()+1);
        for(int i=0; i<rows.size(); i++){
            reportShowRows.add(toReportShowDao(rows.get(i), 0));
        }
        displayedRows.add(lastValues);
        reportShowRows.add(toReportShowDao(lastValues, 1));
    }

    /**
     * Orders rows by ascending datetime, so Q1 comes first.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByDateDesc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            public int compare(ReportsinvoiceDetailDao row1, ReportsinvoiceDetailDao row2) {
                long time1=row1.getDatetime();
                long time2=row2.getDatetime();
                if(time2-time1>0){
                    return -1;
                }else if(time1==time2){
                    return 0;
                }else{
                    return 1;
                }
            }
        });
        return rows;
    }
    /**
     * Orders rows by descending datetime, so Q4 comes first.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByDateAsc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            public int compare(ReportsinvoiceDetailDao row1, ReportsinvoiceDetailDao row2) {
                long time1=row1.getDatetime();
                long time2=row2.getDatetime();
                if(time1-time2>0){
                    return -1;
                }else if(time1==time2){
                    return 0;
                }else{
                    return 1;
                }
            }
        });
        return rows;
    }
    /**
     * compareDoubles returns -1 when its first argument is larger, so passing (owed2, owed1) puts
     * the smaller owed amount first.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByOwedDesc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            public int compare(ReportsinvoiceDetailDao row1, ReportsinvoiceDetailDao row2) {
                double owed1=row1.getOwed();
                double owed2=row2.getOwed();

                return compareDoubles(owed2, owed1);

            }
        });
        return rows;
    }
    /**
     * Passing (owed1, owed2) puts the larger owed amount first.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByOwedAsc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            public int compare(ReportsinvoiceDetailDao row1, ReportsinvoiceDetailDao row2) {
                double owed1=row1.getOwed();
                double owed2=row2.getOwed();

                return compareDoubles(owed1, owed2);
            }
        });
        return rows;
    }
    /**
     * Passing (paid2, paid1) puts the smaller paid amount first.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByPaidDesc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            public int compare(ReportsinvoiceDetailDao row1, ReportsinvoiceDetailDao row2) {
                double paid1=row1.getPaid();
                double paid2=row2.getPaid();

                return compareDoubles(paid2, paid1);
            }
        });
        return rows;
    }

    /**
     * Passes userLevel, the message flag and the two keys to AppUtils.hasFeatureAccess and returns
     * its answer.
     */
    private boolean checkFeatureAccess(int userLevel, boolean showMessage, String otherKey, String itemId, int entitlement,
            AccessCallback callback) {
        return AppUtils.hasFeatureAccess(app, activityContext, showMessage, otherKey, itemId, userLevel);
    }
    /**
     * Passing (paid1, paid2) puts the larger paid amount first.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByPaidAsc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            public int compare(ReportsinvoiceDetailDao row1, ReportsinvoiceDetailDao row2) {
                double paid1=row1.getPaid();
                double paid2=row2.getPaid();
                return compareDoubles(paid1, paid2);
            }
        });
        return rows;
    }
    /**
     * Derives the years offered in the picker, newest first. The sorted copy runs newest first, so
     * minCalendar gets the newest invoice date and maxCalendar the oldest. The newest year is
     * raised to at least the current year, plus one when the report year starts after January; the
     * oldest year is capped at the current year. Example with current year Y and invoices back to
     * Y-2: a January start gives Y, Y-1, Y-2, and start month 4 gives Y+1 down to Y-2.
     */
    private void buildYearLabels(ArrayList<InvoiceDao> selectedInvoice){       //invoice 排序
        ArrayList<InvoiceDao> invoiceList=new ArrayList<>(selectedInvoice.size());
        invoiceList.addAll(selectedInvoice);
        Collections.sort(invoiceList, new Comparator<InvoiceDao>() {
            @SuppressLint("UseValueOf")
            public int compare(InvoiceDao invoice1, InvoiceDao invoice2) {
                long time1= AppUtils.parseDate(invoice1.getCreateDate()).getTime();
                long time2=AppUtils.parseDate(invoice2.getCreateDate()).getTime();
                Long a =new Long(time2);
                Long b=new Long(time1);

                // Comparing the second time against the first sorts the newest creation date
                // first.
                return a.compareTo(b);

            }
        });


        // build a list of year labels
        Calendar minCalendar = Calendar.getInstance();
        Calendar maxCalendar = Calendar.getInstance();
        // With no invoices, both calendars keep the current time. That gives one label, or two
        // labels when the report year starts after January.
        if (invoiceList.size() > 0) {
            minCalendar.setTimeInMillis(AppUtils.parseDateMillis(invoiceList.get(0).getCreateDate()));
            maxCalendar.setTimeInMillis(AppUtils.parseDateMillis(invoiceList.get(invoiceList.size() - 1).getCreateDate()));
        }


        int minYear = minCalendar.get(Calendar.YEAR);
        int maxYear = maxCalendar.get(Calendar.YEAR);
        if (maxYear > currentYear) {
            maxYear = currentYear;
        }
        if (minYear < currentYear) {
            minYear = currentYear;
        }
        if(yearStartMonth>1){
            minYear=minYear+1;
        }



        int count = minYear - maxYear;

        yearLabels.clone();
        if(count==0){
            yearLabels=new String[1];
        }else{
            yearLabels =new String[count+1];
        }


        // Labels count down one year at a time from the newest, so index 0 is the latest year.
        for (int i = 0; i < yearLabels.length; i++) {
            yearLabels[i] = minYear+"";
            minYear--;
        }
    }

    /**
     * Creates the dialog on first use and reuses it afterwards. Title and message are updated only
     * while it is already showing, so a hidden dialog reappears with its earlier texts.
     */
    public void showProgressDialog(String title,String message) {    //进度条
        if(progressDialog==null){
            progressDialog=ProgressDialog.show(activityContext, title, message, true, false);
        }else if(progressDialog.isShowing()){
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * Skips dismissal while the activity is finishing or when no dialog has been created yet.
     */
    public void hideProgressDialog(){
        if(activityContext!=null&&!activityContext.isFinishing()&&progressDialog!=null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Routes the title buttons and the six column headers. Each header passes its index, 0 to 5,
     * together with the view that receives the arrow.
     */
    @SuppressLint("RtlHardcoded")
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.sales_back:
                finish();
                break;
            case R.id.sales_select:
                toggleYearPicker();   //点击的状态
                break;
            case R.id.sales_statistical:
                toggleStatisticalChart();
                break;
            case R.id.sales_preview_function:   //出现 preview, email, open in,share,print,export
                // isClickAllowed gates rapid repeated taps, as in the row-click handler, so one
                // tap opens one dialog.
                if (AppUtils.isClickAllowed()) {
                    showExportDialog();
                }
                break;
            case R.id.textview_name1:
                setSort(0, quarterHeader);
                break;
            case R.id.textview_name2:
                setSort(1, subTotalHeader);
                break;
            case R.id.textview_name3:
                setSort(2, taxHeader);
                break;

            case R.id.textview_name4:
                setSort(3, totalHeader);
                break;
            case R.id.textview_name5:
                setSort(4, paidHeader);
                break;
            case R.id.textview_name6:
                setSort(5, owedHeader);
                break;

            default:
                break;
        }

    }

    private void setSort(int sortColumn, TextView header) {
        switch (sortColumn) {
            case 1:
                sortBySubtotal(header);   //点subtotal小三角
                break;
            case 2:
                sortByTax(header);   //点tax小三角
                break;
            case 3:
                showTotalSort(header);   //点sales小三角
                break;
            case 4:
                sortByPaid(header);   //点paid小三角
                break;
            case 5:
                sortByOwed(header);   //点owed小三角
                break;
            default:
                sortByDate(header);   //点Quarter小三角
                break;
        }


    }

    /**
     * Overloads startActivity with a row position. It stores the tapped row's name, the selected
     * year and a fixed index 4 in preferences for OutstandingAndOverdueActivity, then opens it.
     * Tapping the total row stores the name "total". loading is cleared so the report reloads when
     * this screen resumes.
     */
    private void startActivity(int position) {
        // 防止重复点击以及页面暂停后再次跳转
        if (AppUtils.isClickAllowed() && !paused) {
            AppLog.logDebug("defualtYear:" + selectedYear);
            loading = false;
            prefsEditor.putInt("OutstandingOrOverdueindex", 4);
            prefsEditor.putString("reportsQuarterName", displayedRows.get(position).getName());
            prefsEditor.putString("reportsQuarterYear", selectedYear);
            prefsEditor.commit();
            startActivity(new Intent(activityContext, OutstandingAndOverdueActivity.class));
        }
    }

    /**
     * Offers six actions in insertion order, so dialog positions 0 to 5 follow the puts below. The
     * map is keyed by label, so two equal localized labels would merge and shift the positions.
     */
    private void showExportDialog() {       // 投放功能的dialog
        Map<String,Integer> items = new LinkedHashMap<>();
        items.clear();
        items.put(activityContext.getResources().getString(R.string.preview), R.drawable.operation_preview);
        items.put(activityContext.getResources().getString(R.string.email), R.drawable.operation_email);
        items.put(activityContext.getResources().getString(R.string.openin), R.drawable.operation_open_in);
        items.put(activityContext.getResources().getString(R.string.share), R.drawable.operation_send);
        items.put(activityContext.getResources().getString(R.string.print), R.drawable.operation_print);
        items.put(activityContext.getResources().getString(R.string.export), R.drawable.filepage_create);

        ArrayList<InvoiceDetailDialog.GridItem> itemList = InvoiceDetailDialog.buildItems(items, 1, activityContext);
        InvoiceDetailDialog cdd=new InvoiceDetailDialog(activityContext, app, R.style.Dialog, 1, itemList);
        cdd.setListener(new InvoiceDetailDialog.ItemClickListener() {
            @Override
            public void onItemSelected(int position) {
                // Email, open-in and share pass the access check first. Preview and print skip it,
                // and position 5 builds a CSV instead of a PDF.
                switch (position) {
                    case 0:
                        exportAction =0;
                        CreateReportsPDF();
                        break;

                    case 1:
                        if (checkFeatureAccess(userLevel, true, "PAY61_T", "_1ST_EMAIL", 1, new AccessCallback() {
                        })) {
                            exportAction =1;
                            CreateReportsPDF();
                        }
                        break;
                    case 2:
                        if (checkFeatureAccess(userLevel,true,"PAY61_V","_1ST_PREVIEW_OPENIN",1,new AccessCallback(){
                        })) {
                            exportAction =2;
                            CreateReportsPDF();
                        }

                        break;
                    case 3:
                        if (checkFeatureAccess(userLevel,true,"PAY61_V","_1ST_PREVIEW_OPENIN",1,new AccessCallback(){
                        })) {
                            exportAction =3;
                            CreateReportsPDF();
                        }
                        break;

                    case 4:
                        exportAction =4;
                        CreateReportsPDF();
                        break;

                    case 5:
                        CreateReportsCSV();
                        break;

                }
            }

            @Override
            public void onAddItemClicked(int position) {

            }
        });
        // The dialog is not shown once the activity has started finishing.
        if(!activityContext.isFinishing()) {
            cdd.show();
        }

    }

    /**
     * Shows the dialog first, then exports on a worker. The result comes back as message 13 or 12.
     */
    private void CreateReportsCSV() {
        showProgressDialog("", activityContext.getResources().getString(R.string.loading_pleasewait));
        new Thread(csvRunnable).start();
    }

    /**
     * When the chart is visible, its image is saved on the UI thread before the worker starts, so
     * the file exists by the time the PDF builder reads it.
     */
    private void CreateReportsPDF() {

        if(chartVisible){    // 当统计图在显示时 pdf需要截图一张统计图到本地
            barChart.saveToPath(".SalesByQuarter.png", InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Reports_PDF/");
        }

        showProgressDialog("",activityContext.getResources().getString(R.string.loading_pleasewait));
        new Thread(pdfRunnable).start();
    }

    /**
     * Quarter rows read "name,year>". The total row uses AppUtils.getLocalizedName of its name,
     * "total", followed by ">". Every amount column is formatted with the currency symbol captured
     * in onCreate.
     */
    private ReportShowDao toReportShowDao(ReportsinvoiceDetailDao reportsinvoiceDetailDao, int lasttype) {    //固定数据 展示
        ReportShowDao reportsDao=new ReportShowDao();
        String string1;
        String string2;
        String string3;
        String string4;
        String string5;
        String string6;

        if(lasttype==0){
            String year=reportsinvoiceDetailDao.getYear();
            string1=reportsinvoiceDetailDao.getName() +","+year+">";
            AppLog.logDebug("year:"+year);
        }else{
            string1=AppUtils.getLocalizedName(activityContext, reportsinvoiceDetailDao.getName())+">";
        }

        string2 = AppUtils.formatCurrency(currencySymbol, AppUtils.formatNumber(reportsinvoiceDetailDao.getSubtotal()));
        string3 = AppUtils.formatCurrency(currencySymbol, AppUtils.formatNumber(reportsinvoiceDetailDao.getTax()));
        string4 = AppUtils.formatCurrency(currencySymbol, AppUtils.formatNumber(reportsinvoiceDetailDao.getSales()));
        string5 = AppUtils.formatCurrency(currencySymbol, AppUtils.formatNumber(reportsinvoiceDetailDao.getPaid()));
        string6 = AppUtils.formatCurrency(currencySymbol, AppUtils.formatNumber(reportsinvoiceDetailDao.getOwed()));

        reportsDao.setString1(string1);
        reportsDao.setString2(string2);
        reportsDao.setString3(string3);
        reportsDao.setString4(string4);
        reportsDao.setString5(string5);
        reportsDao.setString6(string6);



        return reportsDao;
    }

    private ArrayList<ReportsinvoiceDetailDao> sortBySubtotalAsc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            public int compare(ReportsinvoiceDetailDao row1, ReportsinvoiceDetailDao row2) {
                double subtotal1=row1.getSubtotal();
                double subtotal2=row2.getSubtotal();

                return compareDoubles(subtotal1, subtotal2);
            }
        });
        return rows;
    }

    private ArrayList<ReportsinvoiceDetailDao> sortBySubtotalDesc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            public int compare(ReportsinvoiceDetailDao row1, ReportsinvoiceDetailDao row2) {
                double subtotal1=row1.getSubtotal();
                double subtotal2=row2.getSubtotal();

                return compareDoubles(subtotal2, subtotal1);
            }
        });
        return rows;
    }

    private ArrayList<ReportsinvoiceDetailDao> sortByTaxAsc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            public int compare(ReportsinvoiceDetailDao row1, ReportsinvoiceDetailDao row2) {
                double tax1=row1.getTax();
                double tax2=row2.getTax();

                return compareDoubles(tax1, tax2);
            }
        });
        return rows;
    }

    private ArrayList<ReportsinvoiceDetailDao> sortByTaxDesc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            public int compare(ReportsinvoiceDetailDao row1, ReportsinvoiceDetailDao row2) {
                double tax1=row1.getTax();
                double tax2=row2.getTax();

                return compareDoubles(tax2, tax1);
            }
        });
        return rows;
    }

    /**
     * Returns -1 when the first value is larger, 0 when the values are equal and 1 otherwise;
     * callers choose the direction by argument order. Example: (5, 3) gives -1, so a comparator
     * passing (row1, row2) puts larger values first.
     */
    private int compareDoubles(double tempFirst, double tempSec) {
        if(tempFirst-tempSec>0){
            return -1;
        }else if(tempFirst==tempSec){
            return 0;
        }else{
            return 1;
        }
    }

    private ArrayList<ReportsinvoiceDetailDao> sortBySalesDesc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            public int compare(ReportsinvoiceDetailDao row1, ReportsinvoiceDetailDao row2) {
                double sales1=row1.getSales();
                double sales2=row2.getSales();
                return compareDoubles(sales2, sales1);
            }
        });
        return rows;
    }

    private ArrayList<ReportsinvoiceDetailDao> sortBySalesAsc(ArrayList<ReportsinvoiceDetailDao> rows) {
        Collections.sort(rows, new Comparator<ReportsinvoiceDetailDao>() {
            public int compare(ReportsinvoiceDetailDao row1, ReportsinvoiceDetailDao row2) {
                double sales1=row1.getSales();
                double sales2=row2.getSales();
                return compareDoubles(sales1, sales2);
            }
        });
        return rows;
    }

    /**
     * With all set to true, the given list must already end with the total row, which is then
     * rendered in total style. With all set to false, the list holds only quarters. The previous
     * last entries of displayedRows and reportShowRows, the total row, are carried over and
     * appended, so a prior showRowsWithTotal must have filled both lists. setAdapter then pushes
     * the result to the visible table.
     */
    private void refreshRows(ArrayList<ReportsinvoiceDetailDao> rows, boolean all) {    //整个list数据展示
        int sz=rows.size();
        tempRowHeaders.clear();

        if(all){
            displayedRows.clear();
            displayedRows.addAll(rows);
            reportShowRows.clear();
            reportShowRows.ensureCapacity(sz);
            for(int i=0; i<sz-1; i++){           //更新display也就是左右和pdf csv的数据源
                reportShowRows.add(toReportShowDao(rows.get(i), 0));
            }
            reportShowRows.add(toReportShowDao(rows.get(sz-1), 1));
        }else{
            // Reads the current total entries before clearing, because both lists are rebuilt from
            // scratch below.
            ReportShowDao lastValues= reportShowRows.get(reportShowRows.size()-1);
            ReportsinvoiceDetailDao endValues= displayedRows.get(displayedRows.size()-1);
            reportShowRows.clear();
            displayedRows.clear();
            displayedRows.ensureCapacity(sz+1);
            displayedRows.addAll(rows);
            displayedRows.add(endValues);
            reportShowRows.ensureCapacity(sz+1);
            for(int i=0; i<rows.size(); i++){          //给存放展示的数组重新加进去数据，最后一行保持不变
                reportShowRows.add(toReportShowDao(rows.get(i), 0));
            }

            reportShowRows.add(lastValues);
        }

        setAdapter();
    }


    /**
     * Every return to this screen calls loadData. A worker starts only when loading is false.
     */
    @Override
    public void onResume() {     //reports数据刷新位置
        super.onResume();
        paused = false;
        loadData();
    }

    /**
     * The enter transition is applied after super.finish.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }


    /**
     * Back calls finish here and is then passed on to the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


}
