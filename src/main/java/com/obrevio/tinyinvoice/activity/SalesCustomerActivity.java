/*
 * Sales-by-customer report screen. It loads every invoice of type "Invoice" on a worker thread,
 * keeps those dated inside the chosen range, groups them by customer company and sums subtotal,
 * tax, total, paid and owed for each customer, then adds a grand-total row. The range comes from
 * dateRangeMode (all time, this month, last 30 days, last month, this quarter, last year) or from
 * two date pickers, and closing the range panel after a change triggers a reload. Results reach
 * the UI thread through messageHandler8: a posted runnable first re-applies the current column
 * sort, then message 1 builds the pie chart (at most six slices) and refreshes the table adapters,
 * which differ between the pad and phone layouts. Column headers cycle through two orders and back
 * to name order, and the total row stays last. The export sheet builds a PDF or CSV on a worker
 * thread, and handler messages then preview, mail, open, share or print the result.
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
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.PdfPrintAdapter;
import com.obrevio.tinyinvoice.adpter.ReportByMonthAdapter;
import com.obrevio.tinyinvoice.adpter.SalesByCustomerAdapter;
import com.obrevio.tinyinvoice.adpter.SalesDateLeftAdapter;
import com.obrevio.tinyinvoice.adpter.SalesDateRightAdapter;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.ReportShowDao;
import com.obrevio.tinyinvoice.dao.ReportsinvoiceDetailDao;
import com.obrevio.tinyinvoice.view.InvoiceDetailDialog;
import com.obrevio.tinyinvoice.view.ListViewForScrollView;
import com.obrevio.tinyinvoice.view.MouthStatisticalViewX_Reports;
import com.obrevio.tinyinvoice.view.PieChartHelper;
import com.obrevio.tinyinvoice.view.SalesByCustomerPdf;
import com.obrevio.tinyinvoice.view.TouchHorizontalScrollView;
import com.obrevio.tinyinvoice.view.TouchRelativeLayout;

import report.ReportCell;
import report.ReportDataRow;
import report.ReportGroup;

import org.achartengine.model.CategorySeries;

import app.db.DatabaseAccess;
import app.export.CustomerReportCsvExporter;
import app.util.AccessCallback;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;

import com.flurry.android.FlurryAgent;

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
import java.util.TreeSet;

import org.achartengine.GraphicalView;

/**
 * Handles every header, tab, toolbar and background click itself through onClick. The isPad
 * preference picks between a single ListView table and a pair of RecyclerViews that scroll
 * together.
 */
public class SalesCustomerActivity extends BaseActivity implements View.OnClickListener {

	private BaseActivity context;
	private MyApplication app;
	private DatabaseAccess dataService;
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences prefs;

	private TextView titleText;
	private TextView taxHeader;
	private TextView customerHeader;
	
	private TextView paidHeader;
	private TextView owedHeader;
	private TextView subTotalHeader;
	private TextView totalHeader;
	private TextView yearText;
	public TextView thisMonthText;
	public TextView lastDayText;
	public TextView allTimeText;
	public TextView thisQuarterText;
	public TextView lastMonthText;
	public TextView lastYearText;
	private TextView divider1;
	private TextView divider2;
	private TextView divider3;
	private TextView divider4;
	private TextView divider5;
	private TextView divider6;
	private TextView divider7;
	private ListView salesListView;
	private ImageView previewButton;
	private ImageView sortButton;
	private ImageView statisticButton;
	private ImageView backButton;
	private LinearLayout selectLayout;
	/**
	 * Filled on the worker thread by loadRunnable and read by buildSalesReport on that same
	 * thread. It is cleared before each reload, so repeated loads never duplicate invoices.
	 */
	private ArrayList<InvoiceDao> invoices = new ArrayList<InvoiceDao>();
	private ArrayList<ClientDao> clients = new ArrayList<ClientDao>();
	/**
	 * Scratch list reused for each customer group inside buildSalesReport and cleared at the start
	 * of every group.
	 */
	private ArrayList<InvoiceDao> groupInvoices = new ArrayList<InvoiceDao>();
	private HashMap<String, ArrayList<PayHistoryDao>> payHistoryByInvoice = new HashMap<String, ArrayList<PayHistoryDao>>();
	private HashMap<String, LogsDao> logsByClient=new HashMap<String, LogsDao>();
	/**
	 * Client lookup keyed by the invoice's whoHas value, or its belongClientID when whoHas is
	 * null. A hit supplies the company name used as the grouping key.
	 */
	private ArrayMap<String, ClientDao> clientByName = new ArrayMap<>();
	/**
	 * One summed row per customer, followed by the total row once buildSalesReport finishes. The
	 * percentage shares are written into the customer rows.
	 */
	private ArrayList<ReportsinvoiceDetailDao> detailRows = new ArrayList<ReportsinvoiceDetailDao>();
	/**
	 * Rows in table order, always ending with the total row. Row clicks index into it, and both
	 * the PDF and the CSV export read it, so its order is what the user exports.
	 */
	private ArrayList<ReportsinvoiceDetailDao> displayedRows = new ArrayList<ReportsinvoiceDetailDao>();
	/**
	 * Customer rows without the total row. Header sorts reorder this list, so the total can be
	 * appended after any order and never moves.
	 */
	private ArrayList<ReportsinvoiceDetailDao> sortedRows2 = new ArrayList<ReportsinvoiceDetailDao>();
	/**
	 * Snapshot of the name-ordered table plus the total row. It is taken only when no column sort
	 * is active and the name sort is in state 0.
	 */
	private ArrayList<ReportsinvoiceDetailDao> originalRows = new ArrayList<ReportsinvoiceDetailDao>();
	/**
	 * Customer rows ordered by sales, largest first. This is the source for the pie chart and its
	 * legend list.
	 */
	private ArrayList<ReportsinvoiceDetailDao> sortedCopy = new ArrayList<ReportsinvoiceDetailDao>();
	/**
	 * Rows shown beside the chart and passed to the PDF: up to six customers, or the five largest
	 * plus a synthetic "Other" row.
	 */
	private ArrayList<ReportsinvoiceDetailDao> chartRows = new ArrayList<ReportsinvoiceDetailDao>();
	private ArrayList<ReportsinvoiceDetailDao> fullRows = new ArrayList<ReportsinvoiceDetailDao>();
	private LinearLayout monthTitleLayout;
	/**
	 * Slice colours in the same order as the entries added to chartData. buildSalesReport clears
	 * both before each build, so message 1 always appends to empty lists.
	 */
	private ArrayList<Integer> chartColors=new ArrayList<Integer>();
	CategorySeries chartData=new CategorySeries("Vehicles Chart");
	private String yearString;
	private TouchRelativeLayout leftTouchLayout;
	private TouchHorizontalScrollView horizontalScroll;
	private TreeSet<String> sortedCompanies = new TreeSet<String>();
	private RecyclerView rightRecycler;
	private SalesDateLeftAdapter leftAdapter;
	private SalesDateRightAdapter rightAdapter;
	private RecyclerView leftRecycler;
	/**
	 * Guard for startLoading. It stays true after a load completes, so onResume runs no new load
	 * until togglePanel or a row click clears it.
	 */
	private boolean isLoadingData = false; 
	private int selectedClientCount=0;
	private RelativeLayout monthPanel;
	private ImageView monthBackground;
	/**
	 * Asks startLoading to show the loading dialog. It is consumed on use, and set again by
	 * onCreate and by togglePanel before a reload.
	 */
	private boolean showLoadingOnLoad = false;
	/**
	 * Selects what pdfRunnable does with the finished PDF: 0 preview screen, 1 mail chooser, 2
	 * view chooser, 3 share, 4 print.
	 */
	private int exportType = 0;
	/**
	 * Range panel state: 0 closed, 1 open. togglePanel flips it, and the background tap and
	 * toggleStatistic force it to 0.
	 */
	private int panelState = 0;
	private String[] periodLabels = new String[5];
	private boolean showStatistic = false;
	/**
	 * 0 all time, 1 custom dates from the pickers, 2 this month, 3 last 30 days, 4 last month, 5
	 * this quarter, 6 last year. computeDateRange leaves the dates untouched for mode 1.
	 */
	private int dateRangeMode = 0;
	public LinearLayout startDateLayout;
	public TextView startDateText;
	public LinearLayout endDateLayout;
	public TextView endDateText;
	/**
	 * Range bounds as strings from AppUtils.dateToString. buildSalesReport parses them back and
	 * treats both ends as inclusive.
	 */
	private String startDate = "";
	private String endDate = "";
	private boolean hasSales = false;
	private ListViewForScrollView clientListView;
	private ReportByMonthAdapter padHeaderAdapter;
	private SalesByCustomerAdapter padListAdapter;
	private LinearLayout statisticLayout;
	private LinearLayout chartContainer;
	private GraphicalView exportChartView;
	private RelativeLayout reportLayout;
	int selectedYearCount = 0;
	ProgressDialog progressDialog;
	/**
	 * Handler codes that set exportType and rebuild the PDF: 1001 leads to type 3, 1002 to type 1,
	 * 1003 to type 2.
	 */
	private final int pdfExportCodeThree=1001;
	private int unselectedIconRes;
	private int selectedIconRes;
	private final int pdfExportCodeOne=1002;
	private final int pdfExportCodeTwo=1003;
	private ArrayList<File> pdfFiles;
	private ArrayList<Uri> pdfUris;
	private int currentYear;
	private int yearStartMonth;
	long startTime = 0;
	List<ReportGroup> invoiceList = new ArrayList<>();
	List<ReportDataRow> rightRowItems = new ArrayList<>();
	List<ReportDataRow> detailRowsList;
	List<List<ReportCell>> groupedInvoices;
	List<List<ReportCell>> groupedSource = new ArrayList<>();
	String fromLabel = "";
	String currencySymbol = "$";
	/**
	 * Display strings for displayedRows, index for index, with the total row as the last entry.
	 * updateReportRows relies on that last entry being the total.
	 */
	private ArrayList<ReportShowDao> reportRows = new ArrayList<>();
	/**
	 * Copy of reportRows handed to the adapters by setAdapter.
	 */
	private ArrayList<ReportShowDao> sortedRows = new ArrayList<>();
	/**
	 * Set in onPause and cleared in onResume. While it is true, row clicks do not open the detail
	 * screen.
	 */
	private boolean reportPaused = false;
	private MouthStatisticalViewX_Reports statisticView;
	private GraphicalView chartView;
	/**
	 * Passed as the SourceType_Reports_PDF extra to both the PDF preview screen and the CSV
	 * preview screen.
	 */
	private int maxChartSlices = 5;
	HashMap<String, ArrayList<LogsDao>> logsByInvoice = new HashMap<>();
	boolean dataReady = false;
	// true while the selected date range has not been changed since the panel was opened
	private boolean rangeUnchanged = true;
	/**
	 * Runs on a thread started by startLoading. It reloads invoices and clients, recomputes
	 * startDate and endDate for the current dateRangeMode, then builds the report, which hands its
	 * results to messageHandler8.
	 */
	private Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			// selectedYearCount is handed later to the purchase checks in the export sheet.
			selectedYearCount = app.getDatabaseAccess().countUserInvoices();
			invoices.clear();
			invoices.addAll(dataService.getInvoicesByType("Invoice"));
			AppLog.logDebug("hideProgressDialog88888:"+ AppUtils.formatDuration(System.currentTimeMillis()-startTime));
			// The range must be fixed before buildSalesReport filters by it. For mode 0 the range
			// depends on the invoices just loaded.
			computeDateRange(invoices);
			clientByName.clear();
			clientByName.putAll(dataService.getClientMap());
			AppLog.logDebug("hideProgressDialog7777222:"+AppUtils.formatDuration(System.currentTimeMillis()-startTime));
			buildSalesReport();
		}
	};

	/**
	 * Per-column click state: 0 untouched, 1 after the first click, 2 after the second. A click on
	 * one column resets all the others to 0. nameSortState only toggles between 0 and 1.
	 */
	private int nameSortState = 0;
	private int amountSortState = 0;
	private int taxSortState = 0;
	private int totalSortState = 0;
	private int paidSortState = 0;
	private int owedSortState = 0;
	/**
	 * Column of the active sort, stored for dispatchSort, which adds one: -1 name, 0 subtotal, 1
	 * tax, 2 total, 3 paid, 4 owed.
	 */
	private int sortColumn = -1;
	private boolean sortAscending = false;

	private PrintManager printManager;
	/**
	 * Arrow drawables for the sort button and the column headers. initView picks the pad or phone
	 * set and gives each one bounds.
	 */
	private Drawable descSelectorDrawable;
	private Drawable ascSelectorDrawable;
	private Drawable descIcon;
	private Drawable ascIcon;
	@SuppressLint("HandlerLeak")
	Handler messageHandler8 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 1:
					// The header shows the range from startDate and endDate in the user's date
					// format, using index 5 when the preference is unset.
					String reportPeriod = AppUtils.formatDate(
							AppUtils.parseDate(startDate),
							prefs.getInt("Date_formatIndex", 5)) + " - " + AppUtils.formatDate(
							AppUtils.parseDate(endDate),
							prefs.getInt("Date_formatIndex", 5));
					yearText.setText(reportPeriod);
					AppLog.logDebug("hideProgressDialog1111:" + AppUtils.formatDuration(System.currentTimeMillis() - startTime));
						// chartRows is refilled from the sales-ordered copy, so slices run from
						// the largest customer to the smallest.
						chartRows.clear();
						chartRows.addAll(sortedCopy);
						// With six customers or fewer, each gets its own slice and the next colour
						// from a fixed palette of six, labelled with its percentage.
						if (chartRows.size() <= 6) {
							for (int i = 0; i < chartRows.size(); i++) {
								switch (i) {
									case 0:
										chartColors.add(context
												.getResources().getColor(R.color.draft));
										break;

									case 1:
										chartColors.add(context
												.getResources()
												.getColor(R.color.byclient2));
										break;

									case 2:
										chartColors.add(context
												.getResources()
												.getColor(R.color.byclient3));
										break;

									case 3:
										chartColors.add(context
												.getResources()
												.getColor(R.color.byclient4));
										break;

									case 4:
										chartColors.add(context
												.getResources()
												.getColor(R.color.byclient5));
										break;

									case 5:
										chartColors.add(context
												.getResources()
												.getColor(R.color.byclient6));
										break;
								}
								if (chartRows.get(i).getSales() != 0) {
									hasSales = true;
								}
								// Slice size is the absolute sales value, so a customer with
								// negative sales still gets a positive slice. The label keeps the
								// signed percentage string computed in buildSalesReport.
								chartData.add(
										chartRows.get(i).getPercentage() + "%",
										Math.abs(chartRows.get(i).getSales()));

							}
						} else {
							// the first five customers get their own slice, the rest are merged into "Other"
							fullRows.clear();
							fullRows.addAll(chartRows);
							chartRows.clear();
							// other_sales sums the signed sales of the sixth customer onward. Its
							// absolute value becomes the last slice.
							double other_sales = 0;
							for (int i = 0; i < fullRows.size(); i++) {
								if (i < 5) {
									chartRows.add(fullRows.get(i));
								} else {
									other_sales = other_sales + fullRows.get(i).getSales();
								}
							}
							if (other_sales != 0) {
								hasSales = true;
							}
							chartColors.add(context
									.getResources().getColor(R.color.draft));
							chartColors.add(context
									.getResources()
									.getColor(R.color.byclient2));
							chartColors.add(context
									.getResources()
									.getColor(R.color.byclient3));
							chartColors.add(context
									.getResources()
									.getColor(R.color.byclient4));
							chartColors.add(context
									.getResources()
									.getColor(R.color.byclient5));
							chartColors.add(context
									.getResources()
									.getColor(R.color.byclient6));
							// These five rows are the largest by sales, because sortedCopy is
							// ordered that way.
							chartData.add(
									chartRows.get(0).getPercentage() + "%",
									Math.abs(chartRows.get(0).getSales()));

							chartData.add(
									chartRows.get(1).getPercentage() + "%",
									Math.abs(chartRows.get(1).getSales()));

							chartData.add(
									chartRows.get(2).getPercentage() + "%",
									Math.abs(chartRows.get(2).getSales()));

							chartData.add(
									chartRows.get(3).getPercentage() + "%",
									Math.abs(chartRows.get(3).getSales()));

							chartData.add(
									chartRows.get(4).getPercentage() + "%",
									Math.abs(chartRows.get(4).getSales()));

							// The "Other" label is whatever the top five leave of 100 percent; for
							// example, 30, 20, 15, 10 and 5 leave 20. The percentages are parsed
							// back from their formatted strings, so any rounding in those strings
							// carries into this one.
							double totalPercentage = 100 - Double.parseDouble(chartRows.get(0).getPercentage()) - Double.parseDouble(chartRows.get(1).getPercentage()) - Double.parseDouble(chartRows.get(2).getPercentage()) - Double.parseDouble(chartRows.get(3).getPercentage()) - Double.parseDouble(chartRows.get(4).getPercentage());
							chartData.add(AppUtils.formatDecimal(totalPercentage) + "%", Math.abs(other_sales));

							// Synthetic row added to chartRows so the legend list and the PDF show
							// the merged customers. Its paid and owed are fixed at zero.
							ReportsinvoiceDetailDao bean = new ReportsinvoiceDetailDao();
							bean.setName("Other");
							bean.setSales(AppUtils.formatDecimal(other_sales));
							bean.setPercentage(AppUtils.formatDecimal(totalPercentage));
							bean.setOwed("0.00");
							bean.setPaid("0.00");
							bean.setTag(5);
							bean.setYear("0");
							chartRows.add(bean);
						}

						// Two charts are built from the same data. chartView goes on screen, while
						// exportChartView stays detached and is drawn into the PDF image by
						// viewSaveToImage.
						chartView = new PieChartHelper().createChartView(context, chartColors, chartData, 1);
						chartView.setLayoutParams(new ViewGroup.LayoutParams(dip2px(360), dip2px(360)));
						exportChartView = new PieChartHelper().createChartView(context, chartColors, chartData, 1);
						exportChartView.setLayoutParams(new ViewGroup.LayoutParams(dip2px(360), dip2px(360)));
						chartContainer.removeAllViews();
						chartContainer.addView(chartView);
						// The adapter keeps the chartRows list itself, so later reloads only need
						// notifyDataSetChanged after chartRows has been refilled in place.
						if (padListAdapter == null) {
							padListAdapter = new SalesByCustomerAdapter(context, chartRows);
							clientListView.setAdapter(padListAdapter);
						} else {
							padListAdapter.notifyDataSetChanged();
						}
						// The last displayed row is the total row. The statistic button shows only
						// when total sales are non-zero, and stays hidden when there are no rows
						// at all.
						if (displayedRows.size() > 0) {
							if (Double.valueOf(displayedRows.get(displayedRows.size() - 1).getSales()) != 0) {
								statisticButton.setVisibility(View.VISIBLE);
							} else {
								statisticButton.setVisibility(View.GONE);
							}
						} else {
							statisticButton.setVisibility(View.GONE);
						}

					// setAdapter pushes the rows that the runnable posted just before this message
					// has already rebuilt.
					selectedClientCount = 0;
					setAdapter();
					AppLog.logDebug("hideProgressDialog:"+ AppUtils.formatDuration(System.currentTimeMillis()-startTime));
					break;
				case 7:
					hideProgressDialog();
					app.pdfAttachmentDaos.clear();
					Intent intent_pdf = new Intent(context,
							PreviewActivity.class);
					// The preview screen gets maxChartSlices as its source-type extra.
					// app.pdfAttachmentDaos is emptied before it starts.
					intent_pdf.putExtra("SourceType_Reports_PDF", maxChartSlices);
					startActivity(intent_pdf);
					break;
				case 8:
					shareReports();
					break;

				case 9:
					// pdfUris is empty when pdfRunnable found no file at the stored preview path.
					// In that case a toast replaces the chooser.
					if (pdfUris.isEmpty()) {
						hideProgressDialog();
						Toast.makeText(context, context.getResources().getString(R.string.dataerror_toast),
								Toast.LENGTH_SHORT).show();
						break;
					}
					Intent intent9 = new Intent(Intent.ACTION_VIEW);

					intent9.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					intent9 = AppUtils.applyDataAndType(intent9,
							"application/pdf", pdfUris.get(0), false);

					// Opens a chooser for apps that can view the first PDF, with request code 11.
					startActivityForResult(Intent.createChooser(intent9,
							"Export"), 11);
					break;
				case 10:
					shareReportPdf();
					break;
				case 11:
					FlurryAgent.logEvent("3_print");
					try {
						// Prints through the system print service. The job name is the title that
						// pdfRunnable stored under invoiceType_and_Number, and any failure shows a
						// toast instead.
						printManager = (PrintManager) primaryBaseActivity.getSystemService(PRINT_SERVICE);
						printManager.print(prefs.getString("invoiceType_and_Number", ""), new PdfPrintAdapter(
								prefs), null);
					} catch (Exception e) {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.printingerror),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 12:
					// Shared failure path for both the PDF worker and the CSV worker.
					hideProgressDialog();
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.dataerror_toast),
							Toast.LENGTH_SHORT).show();
					break;
				case 13:
					hideProgressDialog();
					Intent intent_csv = new Intent(context,
							PreViewCSVActivity.class);
					// The CSV preview screen gets display mode 6 and the same source-type extra as
					// the PDF preview.
					intent_csv.putExtra("csv_display", 6);
					intent_csv.putExtra("SourceType_Reports_PDF", maxChartSlices);
					startActivity(intent_csv);
					break;
				// These codes re-run the PDF build for a fixed export type. exportType must be set
				// before CreateReportsPDF, because pdfRunnable reads it only once the file is
				// built.
				case pdfExportCodeThree:
					exportType = 3;
					CreateReportsPDF();
					break;
				case pdfExportCodeOne:
					exportType = 1;
					CreateReportsPDF();
					break;
				case pdfExportCodeTwo:
					exportType = 2;
					CreateReportsPDF();
					break;
				default:
					break;
			}
				// Every message, including the report-ready one, also schedules a dismissal of the
				// loading dialog half a second later.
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
	 * Pad layout: a single ListView table. A row click opens the customer detail for that position
	 * in displayedRows.
	 */
	private void initPadViews() {
		salesListView=(ListView) findViewById(R.id.salesbydatalistview);
		salesListView.setFocusable(false);
		customerHeader=(TextView)findViewById(R.id.textview_name1);
		subTotalHeader=(TextView)findViewById(R.id.textview_name2);
		taxHeader=(TextView)findViewById(R.id.textview_name3);
		totalHeader=(TextView)findViewById(R.id.textview_name4);
		paidHeader=(TextView)findViewById(R.id.textview_name5);
		owedHeader=(TextView)findViewById(R.id.textview_name6);
		divider1 = (TextView) findViewById(R.id.textview_line1);
		divider2 = (TextView) findViewById(R.id.textview_line2);
		divider3 = (TextView) findViewById(R.id.textview_line3);
		divider4 = (TextView) findViewById(R.id.textview_line4);
		divider5 = (TextView) findViewById(R.id.textview_line5);
		divider6 = (TextView) findViewById(R.id.textview_line6);

		customerHeader.setOnClickListener(this);
		subTotalHeader.setOnClickListener(this);
		taxHeader.setOnClickListener(this);
		totalHeader.setOnClickListener(this);
		paidHeader.setOnClickListener(this);
		owedHeader.setOnClickListener(this);
		salesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				startActivity(position);

			}
		});
		setHeadTitle();
	}

	/**
	 * Phone layout: the names sit in the left RecyclerView and the amounts in the right one,
	 * inside a horizontal scroller. Vertical scrolling is mirrored between the two lists.
	 */
	private void initPhoneViews() {
		customerHeader=(TextView)findViewById(R.id.textview_name1);
		subTotalHeader=(TextView)findViewById(R.id.textview_name2);
		taxHeader=(TextView)findViewById(R.id.textview_name3);
		totalHeader=(TextView)findViewById(R.id.textview_name4);
		paidHeader=(TextView)findViewById(R.id.textview_name5);
		owedHeader=(TextView)findViewById(R.id.textview_name6);
		divider1 = (TextView) findViewById(R.id.textview_line1);
		divider2 = (TextView) findViewById(R.id.textview_line2);
		divider3 = (TextView) findViewById(R.id.textview_line3);
		divider4 = (TextView) findViewById(R.id.textview_line4);
		divider5 = (TextView) findViewById(R.id.textview_line5);
		divider6 = (TextView) findViewById(R.id.textview_line6);
		divider7 = (TextView) findViewById(R.id.textview_line7);
		customerHeader.setOnClickListener(this);
		subTotalHeader.setOnClickListener(this);
		taxHeader.setOnClickListener(this);
		totalHeader.setOnClickListener(this);
		paidHeader.setOnClickListener(this);
		owedHeader.setOnClickListener(this);

		leftRecycler = (RecyclerView) findViewById(R.id.RecyclerView_left);
		leftRecycler.setLayoutManager(new LinearLayoutManager(this));
		rightRecycler = (RecyclerView) findViewById(R.id.RecyclerView_right);
		rightRecycler.setLayoutManager(new LinearLayoutManager(this));
		RecyclerView.ItemDecoration decoration_left = AppUtils.createDivider(this, DividerItemDecoration.VERTICAL);
		leftRecycler.addItemDecoration(decoration_left);
		RecyclerView.ItemDecoration decoration_right = AppUtils.createDivider(this, DividerItemDecoration.VERTICAL);
		rightRecycler.addItemDecoration(decoration_right);
		horizontalScroll = (TouchHorizontalScrollView) findViewById(R.id.horizontalScrollview);
		leftTouchLayout=(TouchRelativeLayout)findViewById(R.id.textview_name1_l);
		// the two lists scroll together
		RecyclerView.OnScrollListener leftlistener=new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// While the left list is moving, the horizontal scroller gets setIntercept(true);
				// it is reset once the list is idle again.
				horizontalScroll.setIntercept(newState != RecyclerView.SCROLL_STATE_IDLE);
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Only a list that the user is scrolling forwards its movement. scrollBy on the
				// other list leaves that list idle, so its own listener does not bounce the move
				// back.
				if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
					rightRecycler.scrollBy(dx, dy);
				}
			}
		};
		leftRecycler.addOnScrollListener(leftlistener);
		RecyclerView.OnScrollListener rightlistener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				AppLog.logDebug("newState:"+newState);
				// Mirror of the left listener: while the right list moves, the left header layout
				// gets setIntercept(true).
				leftTouchLayout.setIntercept(newState != RecyclerView.SCROLL_STATE_IDLE);
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
					leftRecycler.scrollBy(dx,dy);
				}
			}
		};
		rightRecycler.addOnScrollListener(rightlistener);
		setHeadTitle();
	}
	/**
	 * Turns one summed row into six display strings: the display name with a trailing ">" and five
	 * amounts. Each amount is parsed from its stored text and formatted with currencySymbol, in
	 * the order subtotal, tax, total, paid, owed.
	 */
	private ReportShowDao toReportShowDao(ReportsinvoiceDetailDao dao) {
		ReportShowDao reportShowDao = new ReportShowDao();
		String name = AppUtils.displayName(context, dao.getName()) + ">";
		String subtotal = AppUtils.formatCurrency(currencySymbol, AppUtils.formatNumber(Double.valueOf(dao.getSubtotal())));
		String tax = AppUtils.formatCurrency(currencySymbol, AppUtils.formatNumber(Double.valueOf(dao.getTax())));
		String total = AppUtils.formatCurrency(currencySymbol, AppUtils.formatNumber(Double.valueOf(dao.getSales())));
		String paid = AppUtils.formatCurrency(currencySymbol, AppUtils.formatNumber(Double.valueOf(dao.getPaid())));
		String owed = AppUtils.formatCurrency(currencySymbol, AppUtils.formatNumber(Double.valueOf(dao.getOwed())));
		reportShowDao.setString1(name);
		reportShowDao.setString2(subtotal);
		reportShowDao.setString3(tax);
		reportShowDao.setString4(total);
		reportShowDao.setString5(paid);
		reportShowDao.setString6(owed);
		return reportShowDao;
	}

	// replaceAll == false keeps the current last (total) row at the end
	private void updateReportRows(ArrayList<ReportsinvoiceDetailDao> reportDaos, boolean replaceAll) {
		// In the false branch, displayedRows and reportRows must both already end with the total
		// row, as setReportRows leaves them, and reportDaos must not contain it. The total is
		// lifted off and appended after the new order; for example, three sorted customers give
		// four rows with the total still last.
		int totalRows = reportDaos.size();
		rightRowItems.clear();
		if (replaceAll) {
			displayedRows.clear();
			displayedRows.ensureCapacity(totalRows);
			displayedRows.addAll(reportDaos);
			reportRows.clear();
			reportRows.ensureCapacity(totalRows);
			for (int i = 0; i < reportDaos.size(); i++) {
				reportRows.add(toReportShowDao(reportDaos.get(i)));
			}
		} else {
			ReportShowDao totalRow = reportRows.get(reportRows.size() - 1);
			ReportsinvoiceDetailDao totalDaoRow = displayedRows.get(displayedRows.size() - 1);
			displayedRows.clear();
			displayedRows.ensureCapacity(totalRows + 1);
			displayedRows.addAll(reportDaos);
			displayedRows.add(totalDaoRow);
			reportRows.clear();
			reportRows.ensureCapacity(totalRows + 1);
			for (int i = 0; i < reportDaos.size(); i++) {
				reportRows.add(toReportShowDao(reportDaos.get(i)));
			}
			reportRows.add(totalRow);
		}
		setAdapter();
	}

	/**
	 * Sets startDate and endDate for dateRangeMode. The invoices only matter for mode 0, where the
	 * range runs from the oldest to the newest creation date.
	 */
	private void computeDateRange(ArrayList<InvoiceDao> source) {
		ArrayList<InvoiceDao> sortedInvoices = new ArrayList<>(source.size());
		sortedInvoices.addAll(source);
		// Orders invoices by creation timestamp. When the timestamp is 0, the parsed creation date
		// string is used instead, the same fallback buildSalesReport applies.
		Collections.sort(sortedInvoices, new Comparator<InvoiceDao>() {
			@Override
			@SuppressLint("UseValueOf")
			public int compare(InvoiceDao lhs, InvoiceDao rhs) {
				long lhsTime = lhs.getCreateDatetime();
				if (lhsTime == 0) lhsTime = AppUtils.dateStringToMillis(lhs.getCreateDate());
				long rhsTime = rhs.getCreateDatetime();
				if (rhsTime == 0) rhsTime = AppUtils.dateStringToMillis(rhs.getCreateDate());
				return new Long(lhsTime).compareTo(new Long(rhsTime));
			}
		});
		Calendar startCalendar = Calendar.getInstance();
		Calendar endCalendar = Calendar.getInstance();
		switch (dateRangeMode) {
			case 0:
				// all time: from the oldest to the newest invoice
				if (sortedInvoices.size() > 0) {
					endDate = sortedInvoices.get(sortedInvoices.size() - 1).getCreateDate();
					startDate = sortedInvoices.get(0).getCreateDate();
				} else {
					// With no invoices at all, both ends of the range are today.
					endDate = AppUtils.dateToString(Calendar.getInstance().getTime());
					startDate = AppUtils.dateToString(Calendar.getInstance().getTime());
				}
				break;
			case 2:
				// this month
				startCalendar.set(Calendar.DAY_OF_MONTH, 1);
				startDate = AppUtils.dateToString(startCalendar.getTime());
				// Rolling day 1 back by one wraps to the last day of the same month without
				// changing the month; for example, 1 April becomes 30 April.
				endCalendar.set(Calendar.DAY_OF_MONTH, 1);
				endCalendar.roll(Calendar.DAY_OF_MONTH, -1);
				endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.get(Calendar.DAY_OF_MONTH));
				endDate = AppUtils.dateToString(endCalendar.getTime());
				break;
			case 3:
				// last 30 days
				endDate = AppUtils.dateToString(startCalendar.getTime());
				// Lenient Calendar arithmetic lets the day drop below 1, so going back 30 days
				// from early in a month lands in the previous month.
				startCalendar.set(Calendar.DAY_OF_MONTH, startCalendar.get(Calendar.DAY_OF_MONTH) - 30);
				startDate = AppUtils.dateToString(startCalendar.getTime());
				break;
			case 4:
				// last month
				startCalendar.set(Calendar.MONTH, startCalendar.get(Calendar.MONTH) - 1);
				startCalendar.set(Calendar.DAY_OF_MONTH, 1);
				startDate = AppUtils.dateToString(startCalendar.getTime());
				endCalendar.set(Calendar.YEAR, startCalendar.get(Calendar.YEAR));
				endCalendar.set(Calendar.MONTH, startCalendar.get(Calendar.MONTH));
				endCalendar.set(Calendar.DAY_OF_MONTH, 1);
				endCalendar.roll(Calendar.DAY_OF_MONTH, -1);
				endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.get(Calendar.DAY_OF_MONTH));
				endDate = AppUtils.dateToString(endCalendar.getTime());
				break;
			case 5:
				// this quarter, months counted from 1
				int firstMonth = startCalendar.get(Calendar.MONTH) + 1;
				int lastMonth;
				// Worked cases, with months counted from 1: May falls to the else branch and gives
				// 4 to 6, March gives 1 to 3, October gives 10 to 12.
				if (firstMonth == 3 || firstMonth == 6 || firstMonth == 9 || firstMonth == 12) {
					lastMonth = firstMonth;
					firstMonth -= 2;
				} else if (firstMonth == 1 || firstMonth == 4 || firstMonth == 7 || firstMonth == 10) {
					lastMonth = firstMonth + 2;
				} else {
					lastMonth = firstMonth + 1;
					firstMonth--;
				}
				// Months go back to Calendar's zero-based index before they are set.
				startCalendar.set(Calendar.MONTH, firstMonth - 1);
				startCalendar.set(Calendar.DAY_OF_MONTH, 1);
				startDate = AppUtils.dateToString(startCalendar.getTime());
				startCalendar.set(Calendar.MONTH, lastMonth - 1);
				startCalendar.set(Calendar.DAY_OF_MONTH, 1);
				// Day 1 of the quarter's last month, rolled back by one, wraps to that month's
				// last day.
				startCalendar.roll(Calendar.DAY_OF_MONTH, -1);
				startCalendar.set(Calendar.DAY_OF_MONTH, startCalendar.get(Calendar.DAY_OF_MONTH));
				endDate = AppUtils.dateToString(startCalendar.getTime());
				break;
			case 6:
				// last year
				int lastYear = startCalendar.get(Calendar.YEAR) - 1;
				startCalendar.set(Calendar.YEAR, lastYear);
				startCalendar.set(Calendar.MONTH, 0);
				startCalendar.set(Calendar.DAY_OF_MONTH, 1);
				startDate = AppUtils.dateToString(startCalendar.getTime());
				endCalendar.set(Calendar.YEAR, lastYear);
				endCalendar.set(Calendar.MONTH, 11);
				endCalendar.set(Calendar.DAY_OF_MONTH, 1);
				endCalendar.roll(Calendar.DAY_OF_MONTH, -1);
				endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.get(Calendar.DAY_OF_MONTH));
				endDate = AppUtils.dateToString(endCalendar.getTime());
				break;
			// Mode 1 keeps the dates the pickers wrote.
			default:
				break;
		}
	}

	/**
	 * Builds the export sheet. The insertion order of the LinkedHashMap fixes the item indexes 0
	 * to 5 that the listener switches on, so reordering the entries changes which action each item
	 * triggers.
	 */
	private void showExportDialog() {
		Map<String, Integer> temp = new LinkedHashMap<>();
		temp.clear();
		// Each label is paired with an integer that is passed through to
		// InvoiceDetailDialog.buildItems unchanged.
		temp.put(context.getResources().getString(R.string.preview), 2131231372);
		temp.put(context.getResources().getString(R.string.email), 2131231031);
		temp.put(context.getResources().getString(R.string.openin), 2131231342);
		temp.put(context.getResources().getString(R.string.share), 2131231462);
		temp.put(context.getResources().getString(R.string.print), 2131231377);
		temp.put(context.getResources().getString(R.string.export), 2131231059);


		ArrayList<InvoiceDetailDialog.GridItem> items = InvoiceDetailDialog.buildItems(temp, 1, context);
		InvoiceDetailDialog dialog = new InvoiceDetailDialog(context, app, R.style.Dialog, 1, items);
		dialog.setListener(new InvoiceDetailDialog.ItemClickListener() {
			@Override
			public void onItemSelected(int index) {
				switch (index) {
					case 0:
						exportType = 0;
						CreateReportsPDF();
						break;
					case 1:
						// Mail, open-in and share first pass the purchase check with the invoice
						// count. Preview, print and CSV do not.
						if (checkFeatureAccess(selectedYearCount, true, "PAY61_T", "_1ST_EMAIL", 1, new AccessCallback() {
						})) {
							exportType = 1;
							CreateReportsPDF();
						}
						break;
					case 2:
						if (checkFeatureAccess(selectedYearCount, true, "PAY61_V", "_1ST_PREVIEW_OPENIN", 1, new AccessCallback() {
						})) {
							exportType = 2;
							CreateReportsPDF();
						}
						break;
					case 3:
						if (checkFeatureAccess(selectedYearCount, true, "PAY61_V", "_1ST_PREVIEW_OPENIN", 1, new AccessCallback() {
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
						// CSV export does not touch exportType.
						CreateReportsCSV();
						break;
				}
			}

			@Override
			public void onAddItemClicked(int index) {

			}
		});
		// Once the activity is finishing, the sheet is not shown.
		if (!context.isFinishing()) {
			dialog.show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// On pad, a configuration change creates a fresh statistic view. Phones are locked to
		// portrait in onCreate.
		if(prefs.getBoolean("isPad", false)){
			statisticView = new MouthStatisticalViewX_Reports(context);
		}
	}
	
	/**
	 * Rebuilds displayedRows and reportRows as the given customer order followed by the total row.
	 */
	private void setReportRows(ArrayList<ReportsinvoiceDetailDao> source, ReportsinvoiceDetailDao total) {
		// The name-ordered snapshot is refreshed only in the default state: no column sort and the
		// name sort at state 0.
		if (sortColumn == -1 && nameSortState == 0) {
			originalRows.clear();
			originalRows.ensureCapacity(source.size() + 1);
			originalRows.addAll(source);
			originalRows.add(total);
		}
		displayedRows.clear();
		displayedRows.addAll(source);
		reportRows.clear();
		reportRows.ensureCapacity(source.size() + 1);
		for (int i = 0; i < source.size(); i++) {
			reportRows.add(toReportShowDao(source.get(i)));
		}
		displayedRows.add(total);
		reportRows.add(toReportShowDao(total));
	}



	// offers the PDF only to mail apps
	@SuppressLint("DefaultLocale")
	protected void shareReports() {
		// The generic intent is used only to ask which activities accept several PDFs. A separate
		// intent is built for each matching activity.
		Intent shareintent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		shareintent.putExtra(Intent.EXTRA_SUBJECT, "TinyInvoice");
		shareintent.setType("application/pdf");

		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		List<ResolveInfo> resInfoListAll = context.getPackageManager()
				.queryIntentActivities(shareintent, 0);

		if (!resInfoListAll.isEmpty()) {
			for (ResolveInfo resInfo : resInfoListAll) {
				Intent intent1 = new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent1.setType("application/pdf");

				// The subject is the PDF's file name when one was produced, otherwise a fixed
				// text.
				if (pdfFiles.size() != 0) {
					intent1.putExtra(Intent.EXTRA_SUBJECT, pdfFiles.get(0)
							.getName());
					intent1.putExtra(Intent.EXTRA_TEXT, "");
				} else {
					intent1.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice_");
				}
				// An activity qualifies when its package or class name contains one of a few
				// mail-related fragments. Every other activity is left out of the chooser.
				if (resInfo.activityInfo.packageName.toLowerCase().contains(
						"mail")
						|| resInfo.activityInfo.name.toLowerCase().contains(
						"mail")
						|| resInfo.activityInfo.packageName.toLowerCase()
						.contains("inbox")
						|| resInfo.activityInfo.packageName.toLowerCase()
						.contains("com.fsck.k9")
						|| resInfo.activityInfo.packageName.toLowerCase()
						.contains("outlook")) {
					intent1.putExtra(Intent.EXTRA_STREAM, pdfUris);
					intent1.setPackage(resInfo.activityInfo.packageName);
					targetedShareIntents.add(intent1);
				}
			}
			// The first matching intent becomes the chooser's target and the rest go in as initial
			// intents, so each matching mail app appears once. The result comes back with request
			// code 3.
			if (targetedShareIntents.size() > 0) {
				Intent chooserIntent = Intent.createChooser(
						targetedShareIntents.remove(0), "Export");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents.toArray(new Parcelable[]{}));

				startActivityForResult(chooserIntent, 3);
			} else {
				// This toast shows only when activities were found but none matched. If the query
				// returns nothing, nothing is shown.
				Toast.makeText(
						context,
						getResources().getString(R.string.cannofindmail),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Looks up the shared views and drawables, then the layout-specific ones. startTime is the
	 * reference point for the debug timings logged during loading.
	 */
	private void initView() {
		if (prefs.getBoolean("isPad", false)) {
			descSelectorDrawable = ContextCompat.getDrawable(context, R.drawable.reports_sort_descending_selecter_pad);
			ascSelectorDrawable = ContextCompat.getDrawable(context, R.drawable.reports_sort_ascending_selecter_pad);
			descIcon = ContextCompat.getDrawable(context, R.drawable.reports_sort_descending_selecter_pad);
			ascIcon = ContextCompat.getDrawable(context, R.drawable.reports_sort_ascending_selecter_pad);
			selectedIconRes = 2131230871;
			unselectedIconRes = 2131230873;
		} else {
			selectedIconRes = 2131230870;
			unselectedIconRes = 2131230872;
			descSelectorDrawable = ContextCompat.getDrawable(context, R.drawable.reports_sort_descending_selecter);
			ascSelectorDrawable = ContextCompat.getDrawable(context, R.drawable.reports_sort_ascending_selecter);
			descIcon = ContextCompat.getDrawable(context, R.drawable.reports_sort_descending_selecter);
			ascIcon = ContextCompat.getDrawable(context, R.drawable.reports_sort_ascending_selecter);
		}
		// setCompoundDrawables uses each drawable's own bounds, so the bounds are set to the
		// minimum size here. Without them the header arrows would have no size.
		ascIcon.setBounds(0, 0, ascIcon.getMinimumWidth(), ascIcon.getMinimumHeight());
		descIcon.setBounds(0, 0, descIcon.getMinimumWidth(), descIcon.getMinimumHeight());
		descSelectorDrawable.setBounds(0, 0, descSelectorDrawable.getMinimumWidth(), descSelectorDrawable.getMinimumHeight());
		ascSelectorDrawable.setBounds(0, 0, ascSelectorDrawable.getMinimumWidth(), ascSelectorDrawable.getMinimumHeight());
		previewButton = (ImageView) findViewById(R.id.sales_preview_function);
		previewButton.setOnClickListener(this);
		statisticButton = (ImageView)findViewById(R.id.sales_statistical);
		statisticButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.sales_back);
		selectLayout = (LinearLayout) findViewById(R.id.sales_select);
        titleText = (TextView) findViewById(R.id.sales_title);
		titleText.setTypeface(app.getTypeface());
		yearText = (TextView) findViewById(R.id.sales_year);
		sortButton = (ImageView) findViewById(R.id.sales_selecter);
		sortButton.setImageDrawable(descSelectorDrawable);
		monthTitleLayout = (LinearLayout) findViewById(R.id.reportsmonth_title);
		reportLayout = (RelativeLayout) findViewById(R.id.sales_relativelayout1);
		monthPanel = (RelativeLayout) findViewById(R.id.setting_mouth2);
		monthBackground = (ImageView) findViewById(R.id.setting_month2_bg);
		monthBackground.setOnClickListener(this);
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
		statisticLayout = (LinearLayout) findViewById(R.id.salesbycustomer_linearlayout);
		chartContainer = (LinearLayout) findViewById(R.id.salesbycustomer_chartlinearlayout);
		clientListView = (ListViewForScrollView) findViewById(R.id.salesbycustomer_clientslistview);
		clientListView.setFocusable(false);
		
		// Both layouts share the header ids but differ in their table views, and each init method
		// sets the header texts at its end.
		if (prefs.getBoolean("isPad", false)) {
			initPadViews();
		} else {
			initPhoneViews();
		}
		startTime = System.currentTimeMillis();
	}

	/**
	 * Phones are locked to portrait. The first load is not started here but by onResume, which
	 * shows the loading dialog because showLoadingOnLoad is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		InvoiceHelper.getInstance().applyExitTransition(this);
		super.onCreate(savedInstanceState);
		context = this;
		MyApplication.activityStack.add(this);
		app = (MyApplication) context.getApplication();
		dataService = app.getDatabaseAccess();
		prefs = context.getSharedPreferences("tinyinvoice", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		if (!prefs.getBoolean("isPad", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_sales_by_customer);
		AppUtils.setStatusBarColor(this, ContextCompat.getColor(context, R.color.skincolor));
		showLoadingOnLoad = true;
		currentYear = Calendar.getInstance().get(Calendar.YEAR);
		yearStartMonth = AppUtils.monthIndexOf(prefs.getString("setting_yearstarts", "Jan"));
		yearString = "" + currentYear;
		// The report opens on the whole invoice history, mode 0.
		dateRangeMode = 0;
		currencySymbol = prefs.getString("setting_currency", "$");
		initView();
	}

	@Override
	@SuppressLint("RtlHardcoded")
	public void onClick(View v) {
		// Dispatches clicks from the toolbar, the range panel's tabs and date fields, the panel's
		// background and the column headers.
		switch (v.getId()) {
			case R.id.sales_preview_function:
				// The export sheet opens only when AppUtils.isClickAllowed returns true.
				if (AppUtils.isClickAllowed()) {
					showExportDialog();
				}
				break;
			case R.id.sales_statistical:
				toggleStatistic();
				break;
			case R.id.reports_startdatetext:
				showDatePicker(1);
				break;
			case R.id.reports_enddatetext:
				showDatePicker(2);
				break;
			case R.id.reports_thismonth_textview:
				// Each range tab sets its mode and marks the range as changed, then calls
				// togglePanel. From the open panel, that closes it and reloads.
				dateRangeMode = 2;
				rangeUnchanged = false;
				togglePanel();
				break;
			case R.id.reports_lastday_textview:
				dateRangeMode = 3;
				rangeUnchanged = false;
				togglePanel();
				break;
			case R.id.reports_alltime_textview:
				dateRangeMode = 0;
				rangeUnchanged = false;
				togglePanel();
				break;
			case R.id.reports_thisquarter_textview:
				dateRangeMode = 5;
				rangeUnchanged = false;
				togglePanel();
				break;
			case R.id.reports_lastmonth_textview:
				dateRangeMode = 4;
				rangeUnchanged = false;
				togglePanel();
				break;
			case R.id.reports_lastyear_textview:
				dateRangeMode = 6;
				rangeUnchanged = false;
				togglePanel();
				break;
			case R.id.sales_back:
				finish();
				break;
			case R.id.sales_select:
				togglePanel();
				break;
			case R.id.setting_month2_bg:
				// Tapping the dimmed background closes the panel without reloading, even if the
				// range was changed.
				monthPanel.setVisibility(View.GONE);
				panelState = 0;
				if (salesListView != null) {
					salesListView.setEnabled(true);
				}
				sortButton.setImageDrawable(descSelectorDrawable);
				break;
			// Header clicks pass their column index, 0 for the customer name up to 5 for owed.
			case R.id.textview_name1:
				setSort(0, customerHeader);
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

	/**
	 * Opening resets rangeUnchanged, repaints the tabs, disables the list and hides the statistic
	 * panel. Closing re-enables the list and reloads only when a tab or picker changed the range
	 * in between.
	 */
	private void togglePanel() {
		if (panelState == 0) {
			rangeUnchanged = true;
			updateDateTabs(dateRangeMode);
			if (salesListView != null) {
				salesListView.setEnabled(false);
			}
			monthPanel.setVisibility(View.VISIBLE);
			panelState = 1;
			sortButton.setImageDrawable(ascSelectorDrawable);
			showStatistic = false;
			statisticLayout.setVisibility(View.GONE);
			statisticButton.setImageResource(unselectedIconRes);
		} else if (panelState == 1) {
			monthPanel.setVisibility(View.GONE);
			if (salesListView != null) {
				salesListView.setEnabled(true);
			}
			sortButton.setImageDrawable(descSelectorDrawable);
			panelState = 0;
			if (!rangeUnchanged) {
				showLoadingOnLoad = true;
				// isLoadingData is still true from the previous load, so it is cleared here to let
				// startLoading run.
				isLoadingData = false;
				startLoading();
			}
		}
	}

	/**
	 * Showing the statistic panel also closes the range panel, without any reload.
	 */
	private void toggleStatistic() {
		if (showStatistic) {
			showStatistic = false;
			statisticLayout.setVisibility(View.GONE);
			statisticButton.setImageResource(unselectedIconRes);
		} else {
			showStatistic = true;
			monthPanel.setVisibility(View.GONE);
			if (salesListView != null) {
				salesListView.setEnabled(true);
			}
			statisticLayout.setVisibility(View.VISIBLE);
			statisticButton.setImageResource(selectedIconRes);
			sortButton.setImageDrawable(descSelectorDrawable);
			panelState = 0;
		}

	}


	/**
	 * Opens the outstanding/overdue detail for the clicked row. The range and the row's client id
	 * and name travel through preferences, which are committed before the activity starts.
	 */
	private void startActivity(int i) {
		if(AppUtils.isClickAllowed()){
		if (!reportPaused) {
			// Clearing isLoadingData lets onResume reload the report when the user comes back.
			isLoadingData = false;
			prefsEditor.putInt("OutstandingOrOverdueindex", 5);
			prefsEditor.putString("reportsstarttime",startDate);
			prefsEditor.putString("reportsendtime",endDate);
			// The position indexes displayedRows, so clicking the last row sends the total row's
			// values.
			prefsEditor.putString("reportsCustomerClientDBID", displayedRows.get(i).getClientDBID());
			prefsEditor.putString("reportsCustomerClientName", displayedRows.get(i).getName());

			prefsEditor.commit();
			Intent intent5 = new Intent(context,
					com.obrevio.tinyinvoice.activity.OutstandingAndOverdueActivity.class);
			startActivity(intent5);
		}
		}
	    }

	@Override
	public void finish() {
		super.finish();
		InvoiceHelper.getInstance().applyEnterTransition(this);
	}

	// groups the invoices in the selected range by customer and sums them up
	private void buildSalesReport() {
		// Runs on the loader thread. It only fills lists, then hands all view work to
		// messageHandler8.
		detailRowsList = new ArrayList<ReportDataRow>();
		groupedInvoices = new ArrayList<List<ReportCell>>();
		AppLog.logDebug("hideProgressDialog77771111:" + AppUtils.formatDuration(System.currentTimeMillis() - startTime));
		ArrayList<ReportsinvoiceDetailDao> rowDetails = new ArrayList<ReportsinvoiceDetailDao>();
		dataReady = false;
		AppLog.logDebug("hideProgressDialog77777755555:" + AppUtils.formatDuration(System.currentTimeMillis() - startTime));
		sortedCompanies.clear();
		chartColors.clear();
		chartData.clear();
		detailRows.clear();
		groupInvoices.clear();
		Calendar startDay = Calendar.getInstance();
		// startDate and endDate were set by computeDateRange or by the date pickers.
		startDay.setTime(AppUtils.stringToDate(startDate));
		Calendar endDay = Calendar.getInstance();
		endDay.setTime(AppUtils.stringToDate(endDate));
		AppLog.logDebug("Utils.stringToDate1(endtime):"+endDay.getTimeInMillis() );

		int endYear = endDay.get(Calendar.YEAR);
		int endMonth = endDay.get(Calendar.MONTH);
		int endDayOfMonth = endDay.get(Calendar.DAY_OF_MONTH);
		// The end is moved to 23:59:59 of its day, so invoices created during the last day still
		// pass the inclusive check below.
		endDay.set(endYear, endMonth, endDayOfMonth, 23, 59, 59);
		AppLog.logDebug("Utils.stringToDate1(endtime)111:"+endDay.getTimeInMillis() );
		Calendar itemTime = Calendar.getInstance();
		ArrayMap<String, ArrayList<InvoiceDao>> group = new ArrayMap<>();
		group.clear();
		for (int i = 0; i < invoices.size(); i++) {
			long invoiceTime = invoices.get(i).getCreateDatetime();
			itemTime.setTimeInMillis(invoiceTime);
			// A zero timestamp falls back to the parsed creation date string, the same rule
			// computeDateRange uses.
			if (invoiceTime == 0) {
				long tempCreateDate = AppUtils.dateStringToMillis(invoices.get(i).getCreateDate());
				itemTime.setTimeInMillis(tempCreateDate);
			}
			// Both ends are inclusive: start <= time <= end.
			if ((startDay.getTimeInMillis() < itemTime.getTimeInMillis()
					|| startDay.getTimeInMillis() == itemTime.getTimeInMillis())
					&& (endDay.getTimeInMillis() > itemTime.getTimeInMillis() || endDay
							.getTimeInMillis() == itemTime.getTimeInMillis())) {
				String whoHas = invoices.get(i).getWhoHas();
				// The customer key is whoHas, or belongClientID when whoHas is null. A known
				// client contributes its company name; otherwise the company name stored on the
				// invoice is used.
				if (whoHas == null) {
					whoHas = invoices.get(i).getBelongClientID();
				}
				String orgnName = null;
				if ((whoHas != null) && (clientByName.containsKey(whoHas))) {
					orgnName = clientByName.get(whoHas).getCompany();
				} else {
					orgnName = invoices.get(i).getInvoiceClientCompanyName();
				}
				// Invoices with no company name are left out of every customer row and out of the
				// total.
				if (orgnName != null) {
					if (group.containsKey(orgnName)) {
						group.get(orgnName).add(invoices.get(i));
						group.put(orgnName, group.get(orgnName));
					} else {
						ArrayList<InvoiceDao> child = new ArrayList<InvoiceDao>();
						child.clear();
						child.add(invoices.get(i));
						group.put(orgnName, child);
					}
				}

			}
		}

		AppLog.logDebug("hideProgressDialog55555555:" + AppUtils.formatDuration(System.currentTimeMillis() - startTime) + ",treeSet:" + sortedCompanies.size());
		double totalSales = 0;
		double totalPaid = 0;
		double totalOwed = 0;
		double totalTax = 0;
		double totalShippingFee = 0;
		double totalRadio = 0;
		double totalSubtotal = 0;
		// Each group's invoices are summed into one row, and that row's amounts are added to the
		// grand totals.
		for (Map.Entry<String, ArrayList<InvoiceDao>> entry : group.entrySet()) {
			String name = entry.getKey();
			groupInvoices.clear();
			groupInvoices.addAll(entry.getValue());
			double paid = 0;
			double tax = 0;
			double owed = 0;
			double shippingFee = 0;
			double subtotal = 0;
			double sales = 0;
			for (int i = 0; i < groupInvoices.size(); i++) {
				double salestemp = 0;
				double taxtemp = 0;
				double paidTemp = 0;
				double salestemp2 = 0;
				double creadit = 0;
				double withholding = 0;
				double shippingPrice = 0;
				if (groupInvoices.get(i).getPaidNum() == null
						|| "".equals(groupInvoices.get(i).getPaidNum())) {
					paidTemp = 0;
				} else {
					paidTemp = AppUtils.parseAmount(groupInvoices.get(i).getPaidNum());

				}
				int invTaxType = groupInvoices.get(i).getInvTaxType();

				// salestemp2 is the tax that is added on top of the amount
				switch (invTaxType) {
					// Type 1: tax one, plus tax two when it is enabled, both count in the tax
					// column. Each is added to the invoice total only when its inclusive flag is
					// not "YES". Withholding is read only in this branch, so it lowers totals only
					// for this tax type.
					case 1:
						taxtemp = groupInvoices.get(i).getInvTaxOneTotal();
						if (!"YES".equals(groupInvoices.get(i)
								.getFirstInvoiceTaxInclusive())) {
							salestemp2 = salestemp2
									+ groupInvoices.get(i)
									.getInvTaxOneTotal();
						}
						if (groupInvoices.get(i).getInvUseSubTaxTwo().intValue() == 1) {
							taxtemp = taxtemp
									+ groupInvoices.get(i).getInvTaxTwoTotal();
							if (!"YES".equals(groupInvoices.get(i)
									.getSecondInvoiceTaxInclusive())) {
								salestemp2 = salestemp2
										+ groupInvoices.get(i)
										.getInvTaxTwoTotal();
							}
						}
						if (groupInvoices.get(i).getInvUseWithHolding().intValue() == 1) {
							if (groupInvoices.get(i).getWithHoldingMoney() == null
									|| "".equals(groupInvoices.get(i)
									.getWithHoldingMoney())) {
								withholding = 0;
							} else {
								withholding = AppUtils
										.parseAmount(groupInvoices.get(i).getWithHoldingMoney());
							}
						}
						break;
					// Type 2: the deducted tax is negated and both reported as tax and added to
					// the total, so it lowers both.
					case 2:
						taxtemp = -groupInvoices.get(i)
								.getInvDeductedTaxTotal();
						salestemp2 = taxtemp;

						break;
					// Type 3: per-item tax always counts as tax, but it raises the total only when
					// the per-item flag is 0.
					case 3:
						taxtemp = groupInvoices.get(i).getInvPerItemTaxTotal();
						if (groupInvoices.get(i).getInvPerItemInclusive().intValue() == 0) {// 0不含税，1含税
							salestemp2 = taxtemp;
						}
						break;

					default:
						break;
				}

				if (groupInvoices.get(i).getCreditMoney() == null
						|| "".equals(groupInvoices.get(i).getCreditMoney())) {
					creadit = 0;
				} else {
					creadit = AppUtils.parseAmount(groupInvoices.get(i).getCreditMoney());
				}

				// Shipping counts only while the shipping fields setting is on. Otherwise it is 0,
				// even if the invoice stores an amount.
				if (prefs.getBoolean("setting_shippingfields", false)) {
					if (groupInvoices.get(i).getShippingMoney() == null) {
						shippingPrice = 0;
					} else {
						shippingPrice = AppUtils.parseAmount(groupInvoices.get(i).getShippingMoney());

					}

				} else {
					shippingPrice = 0;
				}

				double subtotalNum = AppUtils.parseAmount(groupInvoices.get(i).getSubTotalNum());
				// Invoice total = added tax + (subtotal - rounded discount + shipping -
				// withholding - credit), where the discount is a fixed amount or a percentage of
				// the subtotal. Example: subtotal 200, a 10 percent discount and an exclusive tax
				// one of 16, with no shipping, withholding or credit, gives 16 + (200 - 20) = 196.
				salestemp = salestemp2 + (subtotalNum - AppUtils.roundAmount(groupInvoices.get(i).getIsUseDiscountPercent().intValue() == 0 ? AppUtils.parseAmount(groupInvoices.get(i).getDiscount())
						: AppUtils.parseAmount(groupInvoices.get(i).getDiscountPercent())
								* subtotalNum
								/ 100)
						+ shippingPrice
						- withholding
						- creadit);

				// Owed is taken per invoice as total minus paid, e.g. 196 - 100 = 96, so an
				// overpayment makes it negative.
				owed = owed + (salestemp - paidTemp);

				sales = sales + salestemp;

				paid = paid + paidTemp;
				tax = tax + taxtemp;
				shippingFee = shippingFee + shippingPrice;
				// The subtotal column sums the raw subtotals, before discount, tax or shipping.
				subtotal = subtotal + AppUtils.parseAmount(groupInvoices.get(i).getSubTotalNum());
			}

			// One row per customer, with every amount stored as a formatted string.
			ReportsinvoiceDetailDao dao = new ReportsinvoiceDetailDao();
			dao.setPaid(AppUtils.formatDecimal(paid));
			dao.setTax(AppUtils.formatDecimal(tax));
			dao.setOwed(AppUtils.formatDecimal(owed));
			dao.setShippingMoney(AppUtils.formatDecimal(shippingFee));
			dao.setTag(5);
			dao.setYear("");
			dao.setClientDBID("");
			dao.setSubtotal(AppUtils.formatDecimal(subtotal));
			dao.setName(name);
			dao.setSales(AppUtils.formatDecimal(sales));
			detailRows.add(dao);
			totalSales += sales;
			// totalRadio sums absolute sales, so the shares below are based on magnitude.
			totalRadio = totalRadio + Math.abs(sales);
			totalPaid = totalPaid + paid;
			totalShippingFee = totalShippingFee + shippingFee;
			totalOwed = totalOwed + owed;
			totalSubtotal = totalSubtotal + subtotal;
			totalTax = totalTax + tax;
		}
		for (int i = 0; i < detailRows.size(); i++) {
			// Each customer's share of absolute sales; for example, sales of 300 and -100 give
			// totalRadio 400 and shares of 75 and 25.
			detailRows.get(i).setPercentage(AppUtils.formatDecimal(Math.abs(detailRows.get(i).getSales()) / totalRadio * 100));
		}
		// customerRows is copied before the total row is appended, so the sortable list never
		// contains the total.
		final ArrayList<ReportsinvoiceDetailDao> customerRows = new ArrayList<ReportsinvoiceDetailDao>(detailRows);
		sortedCopy.clear();
		sortedCopy.addAll(detailRows);
		AppLog.logDebug("hideProgressDialog222222:" + AppUtils.formatDuration(System.currentTimeMillis() - startTime));
		// The total row carries the grand sums and the name "total". It is appended to detailRows
		// and handed to dispatchSort.
		final ReportsinvoiceDetailDao bean = new ReportsinvoiceDetailDao();
		bean.setPaid(AppUtils.formatDecimal(totalPaid));
		bean.setTax(AppUtils.formatDecimal(totalTax));
		bean.setOwed(AppUtils.formatDecimal(totalOwed));
		bean.setShippingMoney(AppUtils.formatDecimal(totalShippingFee));
		bean.setTag(5);
		bean.setYear("");
		bean.setClientDBID("");
		bean.setName("total");
		bean.setSales(AppUtils.formatDecimal(totalSales));
		bean.setSubtotal(AppUtils.formatDecimal(totalSubtotal));
		detailRows.add(bean);

		// highest sales first
		Comparator<ReportsinvoiceDetailDao> comparator = new Comparator<ReportsinvoiceDetailDao>() {

			// Returns -1 when the first row has more sales, so 500 sorts before 200.
			@Override
			public int compare(ReportsinvoiceDetailDao s1,
							   ReportsinvoiceDetailDao s2) {
				double a = s1.getSales();
				double b = s2.getSales();
				if ((a - b) > 0) {
					return -1;
				} else if (a == b) {
					return 0;
				} else {
					return 1;
				}
			}
		};

		Collections.sort(sortedCopy, comparator);
		// The runnable and message 1 are queued on the same handler in this order. The sort and
		// rebuild of displayedRows therefore runs before message 1 reads displayedRows and
		// refreshes the adapters.
		messageHandler8.post(new Runnable() {
			@Override
			public void run() {
				sortedRows2.clear();
				sortedRows2.addAll(customerRows);
				// dispatchSort takes sortColumn + 1, so the column the user last sorted by
				// survives a reload.
				dispatchSort(sortColumn + 1, bean);
			}
		});

		Message msg = new Message();
		msg.what = 1;
		messageHandler8.sendMessage(msg);
	}

	/**
	 * Starts loadRunnable on a new thread unless isLoadingData is already set. The loading dialog
	 * appears only when showLoadingOnLoad was set, and that flag is consumed here.
	 */
	public void startLoading() {
		if (isLoadingData)
			return;
		isLoadingData = true;
		if (showLoadingOnLoad) {
			showLoadingOnLoad = false;
			showProgressDialog("", context.getResources().getString(R.string.textview_loading));
		}
		new Thread(loadRunnable).start();
	}

	/**
	 * Does nothing while finishing or when no dialog was created. messageHandler8 also calls it
	 * after every message.
	 */
	public void hideProgressDialog() {
		if (context != null && !context.isFinishing()) {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

		}
	}

	/**
	 * Creates one indeterminate, non-cancelable dialog and reuses it. New text is applied only
	 * while it is showing; otherwise the dialog reappears with its earlier text.
	 */
	public void showProgressDialog(String title, String msg) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(context, title, msg, true,
					false);

		} else if (progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}

	// saves the chart as an image for the PDF report
	public void viewSaveToImage(View view) {
		// The bitmap comes from renderViewToBitmap at a fixed 360 dp square, and is written as a
		// dot-named PNG under TinyInvoice/PDF/Reports_PDF in the app's storage root.
		view.setDrawingCacheEnabled(true);
		view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

		view.setDrawingCacheBackgroundColor(Color.WHITE);
		Bitmap bitmap =renderViewToBitmap(view);

		try {
			File sdcardRoot = InvoiceFiles.getStorageRoot(app);
			File myPath = new File(
					sdcardRoot + "/TinyInvoice/PDF/Reports_PDF/",
					 ".SalesByCustomer.png");
			FileOutputStream fos;
			fos = new FileOutputStream(myPath);

			// PNG is lossless, so the quality value 50 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
			fos.flush();
			fos.close();
			bitmap.recycle();
		} catch (Exception e) {
			// A failed write only prints a stack trace, and the PDF build that follows still runs.
			e.printStackTrace();
		}
		view.destroyDrawingCache();
	}

	/**
	 * Delegates to AppUtils.checkPurchaseAccess with the check flag, both keys and the invoice
	 * count. The export goes ahead only when it returns true.
	 */
	private boolean checkFeatureAccess(int yearCount, boolean checkYear, String groupKey, String featureKey, int mode, AccessCallback callback) {
		return AppUtils.checkPurchaseAccess(app, context, checkYear, groupKey, featureKey, yearCount);
	}


	/**
	 * Three-click cycle on the subtotal header. The first click sorts with the arguments reversed
	 * (rhs, lhs) and shows ascIcon, the second sorts with (lhs, rhs) and shows descIcon, and the
	 * third returns to name order through originalDate. Every other column state is reset, so
	 * switching columns starts the cycle fresh.
	 */
	private void onSubtotalHeaderSort(TextView header) {
		sortColumn = 0;
		nameSortState = 0;
		taxSortState = 0;
		totalSortState = 0;
		paidSortState = 0;
		owedSortState = 0;
		if (amountSortState == 0) {
			sortAscending = true;
			amountSortState = 1;
			setCompoundDrawable(header, ascIcon);
			Collections.sort(sortedRows2, new Comparator<ReportsinvoiceDetailDao>() {
				@Override
				public int compare(ReportsinvoiceDetailDao lhs, ReportsinvoiceDetailDao rhs) {
					return AppUtils.compareAmounts(Double.valueOf(rhs.getSubtotal()), Double.valueOf(lhs.getSubtotal()));
				}
			});
			// false keeps the existing total row at the end.
			updateReportRows(sortedRows2, false);
		} else if (amountSortState == 1) {
			amountSortState = 2;
			sortAscending = false;
			setCompoundDrawable(header, descIcon);
			Collections.sort(sortedRows2, new Comparator<ReportsinvoiceDetailDao>() {
				@Override
				public int compare(ReportsinvoiceDetailDao lhs, ReportsinvoiceDetailDao rhs) {
					return AppUtils.compareAmounts(Double.valueOf(lhs.getSubtotal()), Double.valueOf(rhs.getSubtotal()));
				}
			});
			updateReportRows(sortedRows2, false);
		} else {
			originalDate();
		}
	}

	/**
	 * Same three-click cycle as the subtotal header, on tax amounts. sortColumn 1 makes a reload
	 * use applyTaxSort.
	 */
	private void onTaxHeaderSort(TextView header) {
		sortColumn = 1;
		nameSortState = 0;
		amountSortState = 0;
		totalSortState = 0;
		paidSortState = 0;
		owedSortState = 0;
		if (taxSortState == 0) {
			sortAscending = true;
			taxSortState = 1;
			setCompoundDrawable(header, ascIcon);
			Collections.sort(sortedRows2, new Comparator<ReportsinvoiceDetailDao>() {
				@Override
				public int compare(ReportsinvoiceDetailDao lhs, ReportsinvoiceDetailDao rhs) {
					return AppUtils.compareAmounts(Double.valueOf(rhs.getTax()), Double.valueOf(lhs.getTax()));
				}
			});
			updateReportRows(sortedRows2, false);
		} else if (taxSortState == 1) {
			sortAscending = false;
			taxSortState = 2;
			setCompoundDrawable(header, descIcon);
			Collections.sort(sortedRows2, new Comparator<ReportsinvoiceDetailDao>() {
				@Override
				public int compare(ReportsinvoiceDetailDao lhs, ReportsinvoiceDetailDao rhs) {
					return AppUtils.compareAmounts(Double.valueOf(lhs.getTax()), Double.valueOf(rhs.getTax()));
				}
			});
			updateReportRows(sortedRows2, false);
		} else {
			originalDate();
		}
	}

	/**
	 * Name sorting has two states. State 0 sorts with compareNames(right, left) and moves to 1;
	 * state 1 sorts with (left, right) and returns to 0. sortColumn -1 makes a reload use
	 * applyNameSort.
	 */
	private void onNameHeaderSort(TextView header) {
		sortColumn = -1;
		amountSortState = 0;
		taxSortState = 0;
		totalSortState = 0;
		paidSortState = 0;
		owedSortState = 0;
		if (nameSortState == 0) {
			sortAscending = true;
			setCompoundDrawable(header, ascIcon);
			Collections.sort(sortedRows2, new Comparator<ReportsinvoiceDetailDao>() {
				@Override
				public int compare(ReportsinvoiceDetailDao lhs, ReportsinvoiceDetailDao rhs) {
					String nameOne = lhs.getName();
					String nameTwo = rhs.getName();
					return AppUtils.compareNames(nameTwo, nameOne);
				}
			});
			nameSortState = 1;
			updateReportRows(sortedRows2, false);
		} else {
			sortAscending = false;
			setCompoundDrawable(header, descIcon);
			Collections.sort(sortedRows2, new Comparator<ReportsinvoiceDetailDao>() {
				@Override
				public int compare(ReportsinvoiceDetailDao lhs, ReportsinvoiceDetailDao rhs) {
					String nameOne = lhs.getName();
					String nameTwo = rhs.getName();
					return AppUtils.compareNames(nameOne, nameTwo);
				}
			});
			nameSortState = 0;
			updateReportRows(sortedRows2, false);
		}
	}

	/**
	 * Same three-click cycle, on owed amounts. sortColumn 4 makes a reload use applyOwedSort.
	 */
	private void onOwedHeaderSort(TextView header) {
		sortColumn = 4; // owed
		nameSortState = 0;
		amountSortState = 0;
		taxSortState = 0;
		totalSortState = 0;
		paidSortState = 0;
		if (owedSortState == 0) {
			sortAscending = true;
			owedSortState = 1;
			setCompoundDrawable(header, ascIcon);
			Collections.sort(sortedRows2, new Comparator<ReportsinvoiceDetailDao>() {
				@Override
				public int compare(ReportsinvoiceDetailDao lhs, ReportsinvoiceDetailDao rhs) {
					return AppUtils.compareAmounts(Double.valueOf(rhs.getOwed()), Double.valueOf(lhs.getOwed()));
				}
			});
			updateReportRows(sortedRows2, false);
		} else if (owedSortState == 1) {
			sortAscending = false;
			owedSortState = 2;
			setCompoundDrawable(header, descIcon);
			Collections.sort(sortedRows2, new Comparator<ReportsinvoiceDetailDao>() {
				@Override
				public int compare(ReportsinvoiceDetailDao lhs, ReportsinvoiceDetailDao rhs) {
					return AppUtils.compareAmounts(Double.valueOf(lhs.getOwed()), Double.valueOf(rhs.getOwed()));
				}
			});
			updateReportRows(sortedRows2, false);
		} else {
			originalDate();
		}
	}

	/**
	 * Same three-click cycle, on paid amounts. sortColumn 3 makes a reload use applyPaidSort.
	 */
	private void onPaidHeaderSort(TextView header) {
		sortColumn = 3; // paid
		nameSortState = 0;
		amountSortState = 0;
		taxSortState = 0;
		totalSortState = 0;
		owedSortState = 0;
		if (paidSortState == 0) {
			sortAscending = true;
			paidSortState = 1;
			setCompoundDrawable(header, ascIcon);
			Collections.sort(sortedRows2, new Comparator<ReportsinvoiceDetailDao>() {
				@Override
				public int compare(ReportsinvoiceDetailDao lhs, ReportsinvoiceDetailDao rhs) {
					return AppUtils.compareAmounts(Double.valueOf(rhs.getPaid()), Double.valueOf(lhs.getPaid()));
				}
			});
			updateReportRows(sortedRows2, false);
		} else if (paidSortState == 1) {
			sortAscending = false;
			paidSortState = 2;
			setCompoundDrawable(header, descIcon);
			Collections.sort(sortedRows2, new Comparator<ReportsinvoiceDetailDao>() {
				@Override
				public int compare(ReportsinvoiceDetailDao lhs, ReportsinvoiceDetailDao rhs) {
					return AppUtils.compareAmounts(Double.valueOf(lhs.getPaid()), Double.valueOf(rhs.getPaid()));
				}
			});
			updateReportRows(sortedRows2, false);
		} else {
			originalDate();
		}
	}

	/**
	 * Removes the arrow from every bound header.
	 */
	private void clearHeaderDrawables() {
		if (customerHeader != null) {
			customerHeader.setCompoundDrawables(null, null, null, null);
		}
		if (subTotalHeader != null) {
			subTotalHeader.setCompoundDrawables(null, null, null, null);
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
	 * Does nothing for a null header. Otherwise it clears all arrows first, so the given header is
	 * the only one marked.
	 */
	private void setCompoundDrawable(TextView button, Drawable drawable) {
		if (button != null) {
			clearHeaderDrawables();
			button.setCompoundDrawables(null, null, drawable, null);
		}
	}

	/**
	 * Labels are upper-cased at runtime. Text size is 16 on pad and 12 on phone, in sp, the unit
	 * setTextSize(float) uses.
	 */
	private void setHeadTitle() {
		customerHeader.setText(context.getResources().getString(R.string.customer_caps).toUpperCase());
		subTotalHeader.setText(context.getResources().getString(R.string.sub_total).toUpperCase());
		taxHeader.setText(context.getResources().getString(R.string.tax_caps).toUpperCase());
		totalHeader.setText(context.getResources().getString(R.string.total).toUpperCase());
		paidHeader.setText(context.getResources().getString(R.string.paid_caps).toUpperCase());
		owedHeader.setText(context.getResources().getString(R.string.owed_caps).toUpperCase());
		if(prefs.getBoolean("isPad", false)){
			customerHeader.setTextSize(16);
			subTotalHeader.setTextSize(16);
			taxHeader.setTextSize(16);
			totalHeader.setTextSize(16);
			paidHeader.setTextSize(16);
			owedHeader.setTextSize(16);
		}else{
			customerHeader.setTextSize(12);
			subTotalHeader.setTextSize(12);
			taxHeader.setTextSize(12);
			totalHeader.setTextSize(12);
			paidHeader.setTextSize(12);
			owedHeader.setTextSize(12);
		}
	}

	/**
	 * Maps a header index to its handler. Index 0, and any index not listed, falls to the name
	 * sort.
	 */
	private void setSort(int column, TextView header) {
		switch (column) {
			case 1:
				onSubtotalHeaderSort(header);
				break;
			case 2:
				onTaxHeaderSort(header);
				break;
			case 3:
				showTotalSort(header);
				break;
			case 4:
				onPaidHeaderSort(header);
				break;
			case 5:
				onOwedHeaderSort(header);
				break;
			default:
				onNameHeaderSort(header);
				break;
		}
	}

	/**
	 * Shows the wait dialog and runs csvRunnable on a new thread. exportType stays as it was.
	 */
	private void CreateReportsCSV() {
		showProgressDialog("", context.getResources().getString(R.string.loading_pleasewait));
		new Thread(csvRunnable).start();
	}

	/**
	 * When the chart is shown, its image is written on the calling thread before the worker thread
	 * starts building the PDF.
	 */
	private void CreateReportsPDF() {
		if (showStatistic == true) {
			viewSaveToImage(exportChartView);
		}
		showProgressDialog("", context.getResources().getString(R.string.loading_pleasewait));
		new Thread(pdfRunnable).start();
	}

	// builds the PDF, then hands the result to the handler according to exportType
	private Runnable pdfRunnable = new Runnable() {
		@SuppressLint("WrongCall")
		@Override
		public void run() {
			// The title is stored under invoiceType_and_Number, which the print handler later uses
			// as the job name. The date range text is read from yearText, which message 1 set.
			try {
				prefsEditor.putString("invoiceType_and_Number", context.getResources().getString(R.string.sales_by_customer));
				String dateRange = yearText.getText().toString();
				SalesByCustomerPdf creator = new SalesByCustomerPdf(context, displayedRows, chartRows, dateRange, showStatistic, app);
				creator.createPdf(context);
				prefsEditor.commit();
				pdfFiles = new ArrayList<File>();
				pdfFiles.clear();
				pdfUris = new ArrayList<Uri>();
				// The PDF location is read from the preview_pdf_path preference after createPdf.
				// If no file exists there, pdfFiles and pdfUris both stay empty.
				File pdfFile = new File(prefs.getString("preview_pdf_path", ""));
				if (pdfFile.exists()) {
					pdfFiles.add(pdfFile);
				}
				for (int i = 0; i < pdfFiles.size(); i++) {
					Uri shareUri = AppUtils.getShareUri(context, pdfFiles.get(i));
					pdfUris.add(shareUri);
				}

				// exportType picks the handler message: 0 to 7, 1 to 8, 2 to 9, 3 to 10, 4 to 11.
				if (exportType == 0) {
					Message msg = new Message();
					msg.what = 7;
					messageHandler8.sendMessage(msg);

				} else if (exportType == 1) {

					Message msg = new Message();
					msg.what = 8;
					messageHandler8.sendMessage(msg);
				} else if (exportType == 2) {
					Message msg = new Message();
					msg.what = 9;
					messageHandler8.sendMessage(msg);
				} else if (exportType == 3) {
					Message msg = new Message();
					msg.what = 10;
					messageHandler8.sendMessage(msg);
				} else if (exportType == 4) {
					Message msg = new Message();
					msg.what = 11;
					messageHandler8.sendMessage(msg);
				}
				FlurryAgent.logEvent("7_PDF_Success");
			} catch (Exception e2) {
				// Any exception sends message 12, which hides the dialog and shows the data error
				// toast.
				e2.printStackTrace();
				FlurryAgent.logEvent("7_PDF_Failed");
				Message msg = new Message();
				msg.what = 12;
				messageHandler8.sendMessage(msg);
			}
		}
	};

	/**
	 * Lays the view out at a fixed 360 dp square and draws it into an ARGB bitmap of that size.
	 * The explicit layout gives a size to exportChartView, which is never attached to a window. At
	 * density 2 this yields a 720 x 720 bitmap.
	 */
	private Bitmap renderViewToBitmap(View view) {
		int viewWidth = view.getWidth();
		int viewHeight = view.getHeight();
		int chartSize = dip2px(360);
		int pdfHeight = dip2px(360);
		Bitmap bitmap = Bitmap.createBitmap(chartSize, pdfHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.layout(0, 0, chartSize, pdfHeight);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Adds 0.5 before truncating, which rounds positive values to the nearest pixel; for example,
	 * 101 dp at density 1.5 is 151.5 + 0.5 = 152 px.
	 */
	public int dip2px(float f) {
		float 	density=context.getResources().getDisplayMetrics().density;
		return (int) (f * density + 0.5f);
	}

	/**
	 * Ends a column sort cycle. It resets every state and sortColumn, then sets nameSortState to 1
	 * so that onNameHeaderSort takes its second branch. That branch sorts names with
	 * compareNames(left, right), shows descIcon and leaves nameSortState at 0.
	 */
	private void originalDate() {
		sortAscending = false;
		sortColumn = -1;
		nameSortState = 1;
		amountSortState = 0;
		taxSortState = 0;
		totalSortState = 0;
		paidSortState = 0;
		owedSortState = 0;
		onNameHeaderSort(customerHeader);

	}

	/**
	 * Hands the URIs and files to AppUtils.sharePdfFiles with request code 444.
	 */
	private void shareReportPdf() {
		AppUtils.sharePdfFiles(context, app, pdfUris, pdfFiles, 444);
	}

	@Override
	protected void onDestroy() {
		hideProgressDialog();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the exit transition and is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores the CSV name, the report title plus the formatted start and end dates, in preferences
	 * and exports displayedRows. Message 13 then opens the CSV preview, and failures send message
	 * 12.
	 */
	private Runnable csvRunnable = new Runnable() {
		@SuppressLint("WrongCall")
		@Override
		public void run() {
			try {
				prefsEditor.putString("csv_name", context.getResources().getString(R.string.sales_by_customer) + " - " + AppUtils.formatFileDate(AppUtils.parseDate(startDate)) + " - "
						+ AppUtils.formatFileDate(AppUtils.parseDate(endDate)));
				prefsEditor.commit();
				CustomerReportCsvExporter exporter = new CustomerReportCsvExporter(
						context, app, displayedRows);
				exporter.export(context);
				Message msg=new Message();
				msg.what=13;
				messageHandler8.sendMessage(msg);
				FlurryAgent.logEvent("7_CSV_Success");
			} catch (Exception e) {
				e.printStackTrace();
				FlurryAgent.logEvent("7_CSV_Failed");
				Message msg = new Message();
				msg.what = 12;
				messageHandler8.sendMessage(msg);
			}
		}
	};

	/**
	 * While paused, row clicks are ignored.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		reportPaused = true;
	}

	/**
	 * Each resume calls startLoading. A load runs only on the first resume or after isLoadingData
	 * was cleared, for example by a row click.
	 */
	@Override
	public void onResume() {
		super.onResume();
		reportPaused = false;
		startLoading();
	}

	/**
	 * Sort helpers for dispatchSort. Each sorts the given list in place and returns that same
	 * list. The Desc variants pass (right, left) to the AppUtils comparison, and the Asc variants
	 * pass (left, right).
	 */
	private ArrayList<ReportsinvoiceDetailDao> sortByNameAsc(ArrayList<ReportsinvoiceDetailDao> source) {
		Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
			@Override
			public int compare(ReportsinvoiceDetailDao left, ReportsinvoiceDetailDao right) {
				return AppUtils.compareNames(left.getName(), right.getName());
			}
		});
		return source;
	}

	private ArrayList<ReportsinvoiceDetailDao> sortByNameDesc(ArrayList<ReportsinvoiceDetailDao> source) {
		Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
			@Override
			public int compare(ReportsinvoiceDetailDao left, ReportsinvoiceDetailDao right) {
				return AppUtils.compareNames(right.getName(), left.getName());
			}
		});
		return source;
	}

	private ArrayList<ReportsinvoiceDetailDao> sortBySubtotalDesc(ArrayList<ReportsinvoiceDetailDao> source) {
		Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
			@Override
			public int compare(ReportsinvoiceDetailDao left, ReportsinvoiceDetailDao right) {
				return AppUtils.compareAmounts(Double.valueOf(right.getSubtotal()), Double.valueOf(left.getSubtotal()));
			}
		});
		return source;
	}

	private ArrayList<ReportsinvoiceDetailDao> sortBySubtotalAsc(ArrayList<ReportsinvoiceDetailDao> source) {
		Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
			@Override
			public int compare(ReportsinvoiceDetailDao left, ReportsinvoiceDetailDao right) {
				return AppUtils.compareAmounts(Double.valueOf(left.getSubtotal()), Double.valueOf(right.getSubtotal()));
			}
		});
		return source;
	}

	private ArrayList<ReportsinvoiceDetailDao> sortByTaxDesc(ArrayList<ReportsinvoiceDetailDao> source) {
		Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
			@Override
			public int compare(ReportsinvoiceDetailDao left, ReportsinvoiceDetailDao right) {
				return AppUtils.compareAmounts(Double.valueOf(right.getTax()), Double.valueOf(left.getTax()));
			}
		});
		return source;
	}

	private ArrayList<ReportsinvoiceDetailDao> sortByTaxAsc(ArrayList<ReportsinvoiceDetailDao> source) {
		Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
			@Override
			public int compare(ReportsinvoiceDetailDao left, ReportsinvoiceDetailDao right) {
				return AppUtils.compareAmounts(Double.valueOf(left.getTax()), Double.valueOf(right.getTax()));
			}
		});
		return source;
	}

	/**
	 * Used after a reload when totalSortState is 1, giving the same order as the first click in
	 * showTotalSort.
	 */
	private ArrayList<ReportsinvoiceDetailDao> sortBySalesDesc(ArrayList<ReportsinvoiceDetailDao> source) {
		Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
			@Override
			public int compare(ReportsinvoiceDetailDao left, ReportsinvoiceDetailDao right) {
				return AppUtils.compareAmounts(Double.valueOf(right.getSales()), Double.valueOf(left.getSales()));
			}
		});
		return source;
	}

	private ArrayList<ReportsinvoiceDetailDao> sortBySalesAsc(ArrayList<ReportsinvoiceDetailDao> source) {
		Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
			@Override
			public int compare(ReportsinvoiceDetailDao left, ReportsinvoiceDetailDao right) {
				return AppUtils.compareAmounts(Double.valueOf(left.getSales()), Double.valueOf(right.getSales()));
			}
		});
		return source;
	}

	private ArrayList<ReportsinvoiceDetailDao> sortByPaidDesc(ArrayList<ReportsinvoiceDetailDao> source) {
		Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
			@Override
			public int compare(ReportsinvoiceDetailDao left, ReportsinvoiceDetailDao right) {
				return AppUtils.compareAmounts(Double.valueOf(right.getPaid()), Double.valueOf(left.getPaid()));
			}
		});
		return source;
	}

	private ArrayList<ReportsinvoiceDetailDao> sortByPaidAsc(ArrayList<ReportsinvoiceDetailDao> source) {
		Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
			@Override
			public int compare(ReportsinvoiceDetailDao left, ReportsinvoiceDetailDao right) {
				return AppUtils.compareAmounts(Double.valueOf(left.getPaid()), Double.valueOf(right.getPaid()));
			}
		});
		return source;
	}

	private ArrayList<ReportsinvoiceDetailDao> sortByOwedDesc(ArrayList<ReportsinvoiceDetailDao> source) {
		Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
			@Override
			public int compare(ReportsinvoiceDetailDao left, ReportsinvoiceDetailDao right) {
				return AppUtils.compareAmounts(Double.valueOf(right.getOwed()), Double.valueOf(left.getOwed()));
			}
		});
		return source;
	}

	private ArrayList<ReportsinvoiceDetailDao> sortByOwedAsc(ArrayList<ReportsinvoiceDetailDao> source) {
		Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
			@Override
			public int compare(ReportsinvoiceDetailDao left, ReportsinvoiceDetailDao right) {
				return AppUtils.compareAmounts(Double.valueOf(left.getOwed()), Double.valueOf(right.getOwed()));
			}
		});
		return source;
	}

	// re-applies the current sort after a reload; column is sortColumn + 1
	private void dispatchSort(int column, ReportsinvoiceDetailDao totalRow) {
		// Mapping: 0 name, 1 subtotal, 2 tax, 3 total, 4 paid, 5 owed.
		switch (column) {
			case 1:
				applySubtotalSort(totalRow);
				break;
			case 2:
				applyTaxSort(totalRow);
				break;
			case 3:
				applyTotalSort(totalRow);
				break;
			case 4:
				applyPaidSort(totalRow);
				break;
			case 5:
				applyOwedSort(totalRow);
				break;
			default:
				applyNameSort(totalRow);
				break;
		}
	}

	/**
	 * Replays the order the header last produced. State 1 means the reversed comparison was the
	 * last one applied.
	 */
	private void applyNameSort(ReportsinvoiceDetailDao totalRow) {
		if (nameSortState == 1) {
			setReportRows(sortByNameDesc(sortedRows2), totalRow);
		} else {
			setReportRows(sortByNameAsc(sortedRows2), totalRow);
		}
	}

	/**
	 * State 0 never pairs with sortColumn 0 through the header handlers, because the third click
	 * resets sortColumn through originalDate. In that state nothing would be rebuilt.
	 */
	private void applySubtotalSort(ReportsinvoiceDetailDao totalRow) {
		if (amountSortState == 1) {
			setReportRows(sortBySubtotalDesc(sortedRows2), totalRow);
		} else if (amountSortState == 2) {
			setReportRows(sortBySubtotalAsc(sortedRows2), totalRow);
		}
	}

	private void applyTaxSort(ReportsinvoiceDetailDao totalRow) {
		if (taxSortState == 1) {
			setReportRows(sortByTaxDesc(sortedRows2), totalRow);
		} else if (taxSortState == 2) {
			setReportRows(sortByTaxAsc(sortedRows2), totalRow);
		}
	}

	private void applyTotalSort(ReportsinvoiceDetailDao totalRow) {
		if (totalSortState == 1) {
			setReportRows(sortBySalesDesc(sortedRows2), totalRow);
		} else if (totalSortState == 2) {
			setReportRows(sortBySalesAsc(sortedRows2), totalRow);
		}
	}

	private void applyPaidSort(ReportsinvoiceDetailDao totalRow) {
		if (paidSortState == 1) {
			setReportRows(sortByPaidDesc(sortedRows2), totalRow);
		} else if (paidSortState == 2) {
			setReportRows(sortByPaidAsc(sortedRows2), totalRow);
		}
	}

	private void applyOwedSort(ReportsinvoiceDetailDao totalRow) {
		if (owedSortState == 1) {
			setReportRows(sortByOwedDesc(sortedRows2), totalRow);
		} else if (owedSortState == 2) {
			setReportRows(sortByOwedAsc(sortedRows2), totalRow);
		}
	}

	/**
	 * Shows the current range in the date fields and highlights the tab for selectedIndex. Mode 1,
	 * custom, highlights none.
	 */
	private void updateDateTabs(int selectedIndex) {
		startDateText.setText( AppUtils.formatDate(
				AppUtils.parseDate(startDate),
				prefs.getInt("Date_formatIndex", 5)));
		endDateText.setText( AppUtils.formatDate(
				AppUtils.parseDate(endDate),
				prefs.getInt("Date_formatIndex", 5)));
		allTimeText.setTextColor(getResources().getColor(R.color.contents_text));
		thisMonthText.setTextColor(getResources().getColor(R.color.contents_text));
		lastDayText.setTextColor(getResources().getColor(R.color.contents_text));
		lastMonthText.setTextColor(getResources().getColor(R.color.contents_text));
		thisQuarterText.setTextColor(getResources().getColor(R.color.contents_text));
		lastYearText.setTextColor(getResources().getColor(R.color.contents_text));
		// The pad and phone layouts use their own background drawables for normal and selected
		// tabs.
		if(prefs.getBoolean("isPad", false)){
			allTimeText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
			thisMonthText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
			lastDayText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
			lastMonthText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
			thisQuarterText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
			lastYearText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
			if (selectedIndex == 0) {
				allTimeText.setTextColor(getResources().getColor(R.color.white));
				allTimeText.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
			} else if (selectedIndex == 2) {
				thisMonthText.setTextColor(getResources().getColor(R.color.white));
				thisMonthText.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
			} else if (selectedIndex == 3) {
				lastDayText.setTextColor(getResources().getColor(R.color.white));
				lastDayText.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
			} else if (selectedIndex == 4) {
				lastMonthText.setTextColor(getResources().getColor(R.color.white));
				lastMonthText.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
			} else if (selectedIndex == 5) {
				thisQuarterText.setTextColor(getResources().getColor(R.color.white));
				thisQuarterText.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
			} else if (selectedIndex == 6) {
				lastYearText.setTextColor(getResources().getColor(R.color.white));
				lastYearText.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
			}
		}else{
			allTimeText.setBackgroundResource(R.drawable.report_date_background);
			thisMonthText.setBackgroundResource(R.drawable.report_date_background);
			lastDayText.setBackgroundResource(R.drawable.report_date_background);
			lastMonthText.setBackgroundResource(R.drawable.report_date_background);
			thisQuarterText.setBackgroundResource(R.drawable.report_date_background);
			lastYearText.setBackgroundResource(R.drawable.report_date_background);
			if (selectedIndex == 0) {
				allTimeText.setTextColor(getResources().getColor(R.color.white));
				allTimeText.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
			} else if (selectedIndex == 2) {
				thisMonthText.setTextColor(getResources().getColor(R.color.white));
				thisMonthText.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
			} else if (selectedIndex == 3) {
				lastDayText.setTextColor(getResources().getColor(R.color.white));
				lastDayText.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
			} else if (selectedIndex == 4) {
				lastMonthText.setTextColor(getResources().getColor(R.color.white));
				lastMonthText.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
			} else if (selectedIndex == 5) {
				thisQuarterText.setTextColor(getResources().getColor(R.color.white));
				thisQuarterText.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
			} else if (selectedIndex == 6) {
				lastYearText.setTextColor(getResources().getColor(R.color.white));
				lastYearText.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
			}
		}
	}

	// which: 1 = start date, 2 = end date
	@SuppressLint("InflateParams")
	private void showDatePicker(final int which) {
		// The range counts as changed as soon as the picker opens, even if the dialog is dismissed
		// without pressing OK.
		rangeUnchanged = false;
		String currentDate = which == 1 ? startDate : endDate;
		AlertDialog.Builder inputTerms = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		LayoutInflater layoutin = context.getLayoutInflater();
		View termsview = layoutin.inflate(R.layout.dialog_termslayout, null);
		final DatePicker datePickerTemp = (DatePicker) termsview.findViewById(R.id.terms_datepiker1);
		datePickerTemp.setCalendarViewShown(false);
		datePickerTemp.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		Calendar calendar = Calendar.getInstance();
		// The picker starts at the current start or end date.
		calendar.setTimeInMillis(AppUtils.dateStringToMillis(currentDate));
		datePickerTemp.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		inputTerms.setView(termsview);
		inputTerms.setPositiveButton(context.getResources().getString(R.string.textview_button_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogTemp, int which1) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(datePickerTemp.getYear(),
						datePickerTemp.getMonth(),
						datePickerTemp.getDayOfMonth());
				if (which == 1) {
					startDate = AppUtils.dateToString(calendar.getTime());
					// A picked date that differs from the old one switches to custom mode 1, so
					// computeDateRange keeps these dates on reload.
					if (!currentDate.contains(startDate)) {
						dateRangeMode = 1;
					}

					startDateText.setText(AppUtils.formatDate(calendar.getTime(), prefs.getInt(
							"Date_formatIndex", 5)));
					// A start later than the end moves the end to the same day. The comparison
					// uses the end date parsed back from its displayed text.
					if (calendar.getTime().getTime() > AppUtils.parseFormattedDate(endDateText.getText()
							.toString(), prefs.getInt("Date_formatIndex", 5)).getTime()) {
						endDate = AppUtils.dateToString(calendar.getTime());
						endDateText.setText(AppUtils.formatDate(calendar.getTime(), prefs.getInt(
								"Date_formatIndex", 5)));
					}
				} else if (which == 2) {
					endDate = AppUtils.dateToString(calendar.getTime());
					if (!currentDate.contains(endDate)) {
						dateRangeMode = 1;
					}
					endDateText.setText(AppUtils.formatDate(calendar.getTime(), prefs.getInt(
							"Date_formatIndex", 5)));
					// An end earlier than the start moves the start to the same day, checked
					// against the displayed start date.
					if (calendar.getTime().getTime() < AppUtils.parseFormattedDate(startDateText.getText()
							.toString(), prefs.getInt("Date_formatIndex", 5)).getTime()) {
						startDate = AppUtils.dateToString(calendar.getTime());
						startDateText.setText(AppUtils.formatDate(calendar.getTime(), prefs.getInt(
								"Date_formatIndex", 5)));
					}
				}
				dialogTemp.cancel();
				// OK closes the panel, and because rangeUnchanged is false, the report reloads.
				togglePanel();

			}

		});
		AlertDialog dialog = inputTerms.create();
		dialog.show();
	}

	/**
	 * Copies reportRows into sortedRows and hands that list to the adapters. When an adapter is
	 * first created, the customer header gets the descending arrow. On phone, both lists receive
	 * the same rows.
	 */
	private void setAdapter() {
        sortedRows.clear();
        sortedRows.ensureCapacity(reportRows.size());
        sortedRows.addAll(reportRows);
        if (prefs.getBoolean("isPad", false)) {
            if (padHeaderAdapter == null) {
                padHeaderAdapter = new ReportByMonthAdapter(context, prefs);
                salesListView.setAdapter(padHeaderAdapter);
                padHeaderAdapter.setData(sortedRows);
                setCompoundDrawable(customerHeader, descIcon);
            } else {
                padHeaderAdapter.setData(sortedRows);
            }
        } else {
            if (leftAdapter == null) {
                leftAdapter = new SalesDateLeftAdapter(context, prefs);
                leftRecycler.setAdapter(leftAdapter);
                leftAdapter.setData(sortedRows);
                leftAdapter.setOnClickListener(leftRowClick);
                setCompoundDrawable(customerHeader, descIcon);
            } else {
                AppLog.logDebug("RowHeaderList:" + detailRowsList.size());
                leftAdapter.setData(sortedRows);
            }
            if (rightAdapter == null) {
                rightAdapter = new SalesDateRightAdapter(context, prefs);
                rightRecycler.setAdapter(rightAdapter);
                rightAdapter.setData(sortedRows);
                rightAdapter.setOnClickListener(rightRowClick);
            } else {
                AppLog.logDebug("RowHeaderList:" + detailRowsList.size());
                rightAdapter.setData(sortedRows);
            }
        }
    }

	/**
	 * Both phone lists route row clicks to startActivity(position), so a tap on either side opens
	 * the same customer.
	 */
	private SalesDateLeftAdapter.LeftItemClickListener leftRowClick = new SalesDateLeftAdapter.LeftItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			startActivity(position);
		}
	};

	private SalesDateRightAdapter.RightItemClickListener rightRowClick = new SalesDateRightAdapter.RightItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			startActivity(position);
		}
	};

	/**
	 * Same three-click cycle, on total sales. sortColumn 2 makes a reload use applyTotalSort.
	 */
	private void showTotalSort(TextView header) {
		sortColumn = 2;
		nameSortState = 0;
		amountSortState = 0;
		taxSortState = 0;
		paidSortState = 0;
		owedSortState = 0;
		if (totalSortState == 0) {
			sortAscending = true;
			totalSortState = 1;
			setCompoundDrawable(header, ascIcon);
			Collections.sort(sortedRows2, new Comparator<ReportsinvoiceDetailDao>() {
				@Override
				public int compare(ReportsinvoiceDetailDao lhs, ReportsinvoiceDetailDao rhs) {
					return AppUtils.compareAmounts(Double.valueOf(rhs.getSales()), Double.valueOf(lhs.getSales()));
				}
			});
			updateReportRows(sortedRows2, false);
		} else if (totalSortState == 1) {
			sortAscending = false;
			totalSortState = 2;
			setCompoundDrawable(header, descIcon);
			Collections.sort(sortedRows2, new Comparator<ReportsinvoiceDetailDao>() {
				@Override
				public int compare(ReportsinvoiceDetailDao lhs, ReportsinvoiceDetailDao rhs) {
					return AppUtils.compareAmounts(Double.valueOf(lhs.getSales()), Double.valueOf(rhs.getSales()));
				}
			});
			updateReportRows(sortedRows2, false);
		} else {
			originalDate();
		}
	}
}
