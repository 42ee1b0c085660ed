/*
 * Shows an expense journal report: expenses are read on a worker thread, then filtered to a date
 * range, totalled and sorted on the main thread. They appear in one ListView when the "isPad"
 * preference is set, or otherwise in two RecyclerViews that scroll in step. loadDataTask posts the
 * list work to messageHandler4, and a what=1 message then calls setAdapter. Header clicks step
 * through per-column sort states, and every reload applies them again. Exports build a PDF or CSV
 * on a worker thread and report back through messageHandler4 message codes.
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
import android.print.PrintManager;
import android.view.KeyEvent;
import android.view.View;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.PdfPrintAdapter;
import com.obrevio.tinyinvoice.adpter.ReportExpenseJournalRightAdapter;
import com.obrevio.tinyinvoice.adpter.SalesByMonthAdapter;
import com.obrevio.tinyinvoice.adpter.SalesDateLeftAdapter;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.ReportShowDao;
import com.obrevio.tinyinvoice.view.InvoiceDetailDialog;
import com.obrevio.tinyinvoice.view.ReportPdfCreator;
import com.obrevio.tinyinvoice.view.TouchHorizontalScrollView;
import com.obrevio.tinyinvoice.view.TouchRelativeLayout;

import com.flurry.android.FlurryAgent;
import app.db.DatabaseAccess;
import app.export.ExpenseCsvExporter;
import report.ReportCell;
import report.ReportDataRow;
import report.ReportGroup;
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

/**
 * Each tappable view is given this activity as its click listener in initView, so the id switch in
 * onClick is the one entry point for toolbar, range panel and header taps.
 */
public class ExpenseJournalActivity extends BaseActivity implements View.OnClickListener {
	//------Master------
	private ExpenseJournalActivity activity;
	private MyApplication myApplication;
	/**
	 * The "tinyinvoice" preferences hold the "isPad" layout flag, the date format index, the
	 * currency symbol and the values handed to other screens and to the exports.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private DatabaseAccess helper;
	ProgressDialog progressDialog;
	
	/**
	 * Every expense from the last load. recalculateReport filters this list, and it also writes
	 * "0" into any null tip it finds in range.
	 */
	private ArrayList<ExpensesDao> allExpenses = new ArrayList<ExpensesDao>();
	/**
	 * In-range expenses followed by the synthetic total row, rebuilt on each recalculateReport.
	 */
	private ArrayList<ExpensesDao> filteredExpenses = new ArrayList<ExpensesDao>();
	/**
	 * Snapshot of the rows plus the total row, taken by buildReportRows only while the default
	 * newest-first date order is active.
	 */
	private ArrayList<ExpensesDao> originalOrder = new ArrayList<ExpensesDao>();
	/**
	 * The expenses behind the rows on screen, with the total row last. Click positions index into
	 * this list, so it must keep the same length and order as reportRows.
	 */
	private ArrayList<ExpensesDao> displayedExpenses = new ArrayList<ExpensesDao>();
	/**
	 * In-range expenses without the total row. Every sort works on this list in place, so the
	 * total row never leaves the end.
	 */
	private ArrayList<ExpensesDao> sortableExpenses = new ArrayList<ExpensesDao>();
	private int pendingCounter = 0;
	private boolean needsProgress = false;
	
	//-------Export------
	private ArrayList<File> pdfFiles;
	/**
	 * pdfFiles and pdfUris are replaced by createPdfTask on each PDF build: the preview file if it
	 * exists, plus its content URI. The email, open-in and share cases read them.
	 */
	private ArrayList<Uri> pdfUris;
	/**
	 * Action for the next PDF: 0 preview, 1 email, 2 open in, 3 share, 4 print. createPdfTask
	 * turns these into message codes 7 to 11.
	 */
	private int exportType = 0;
	/**
	 * Filled from countUserInvoices on each load and passed to checkFeatureAccess for the gated
	 * export choices.
	 */
	int subscriptionLevel = 0;
	/**
	 * These message codes set exportType to 3, 1 or 2 and start a PDF build when messageHandler4
	 * handles them.
	 */
	private final int messageExportShare = 1001;
	private final int messageExportEmail = 1002;
	private final int messageExportOpenIn = 1003;
	
    //Title
	private LinearLayout monthTitleLayout;
	private TextView titleText;

	
	//time select
	private RelativeLayout monthSettingLayout;
	private ImageView monthSettingBackground;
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
	private int pickerState = 0;// 0 hidden,1 visible
	private int dateRangeMode = 0;// 0 all,1 custom,2 this month,3 last 30 days,4 last month,5 this quarter,6 last year
	/**
	 * Range bounds in the format written by AppUtils.formatStorageDate. applyDateRange overwrites
	 * them on every load unless dateRangeMode is 1; the date picker writes them directly.
	 */
	private String startDate = "";
	private String endDate = "";
	
	
	
	//List
	List<ReportGroup> reportGroups = new ArrayList<ReportGroup>();
 
	List<ReportDataRow> sectionGroupList = new ArrayList<ReportDataRow>(); 
	List<ReportDataRow> sectionHeaderList;
	
	List<List<ReportCell>> sectionRowLists = new ArrayList<List<ReportCell>>(); 
	List<List<ReportCell>> sectionRowGroups;

	
	//==================
	private ListView expenseListView;
	String lastQuery = "";
	/**
	 * Prefix for every amount cell, read from "setting_currency" once in onCreate.
	 */
	String currencySymbol="$";
	
	
	/**
	 * Display rows built one for one from displayedExpenses. The last row is the total row, built
	 * with indexType 1.
	 */
	ArrayList<ReportShowDao> reportRows = new ArrayList<ReportShowDao>();
	ArrayList<ReportShowDao> adapterRows = new ArrayList<ReportShowDao>();
	private SalesDateLeftAdapter leftAdapter;
	private ReportExpenseJournalRightAdapter rightAdapter;
	private RecyclerView leftRecyclerView;
	private RecyclerView rightRecyclerView;
	private TextView dateHeader;
	private TextView categoryHeader;
	private TextView vendorHeader;
	private TextView descriptionHeader;
	private TextView totalHeader;
	private TextView taxHeader;
	private TextView tipHeader;
	private TextView columnDivider1;
	private TextView columnDivider2;
	private TextView columnDivider3;
	private TextView columnDivider4;
	private TextView columnDivider5;
	private TextView columnDivider6;
	private TextView columnDivider7;
	private ImageView backButton;
	private LinearLayout salesSelectLayout;
	private TextView salesYearText;
	private ImageView salesSelectorImage;
	/**
	 * The two selector drawables swap on the range dropdown arrow, and the other two mark the
	 * sorted header. initView gives all four their bounds.
	 */
	private Drawable sortDescSelector;
	private Drawable sortAscSelector;
	private Drawable sortDescDrawable;
	private Drawable sortAscDrawable;
	private TouchHorizontalScrollView horizontalScrollView;
	private TouchRelativeLayout leftTouchLayout;
	private SalesByMonthAdapter padAdapter;
	private boolean paused = false;
	/**
	 * Passed as "SourceType_Reports_PDF" to both the PDF and the CSV preview screens.
	 */
	private int reportSourceType = 10;
	// true while the range selector is open and no new range has been chosen
	private boolean rangeUnchanged = true;
	private ImageView ivprieview;
	/**
	 * Both row listeners go to the private startActivity(int) overload, where the position indexes
	 * displayedExpenses.
	 */
	private SalesDateLeftAdapter.LeftItemClickListener leftItemListener = new SalesDateLeftAdapter.LeftItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			ExpenseJournalActivity.this.startActivity(position);
		}
	};
	private ReportExpenseJournalRightAdapter.ReportRowClickListener rightItemListener = new ReportExpenseJournalRightAdapter.ReportRowClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			ExpenseJournalActivity.this.startActivity(position);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The exit transition is applied before super.onCreate; finish applies the matching enter
		// transition.
		InvoiceHelper.getInstance().applyExitTransition(this);
		super.onCreate(savedInstanceState);
		activity=this;
		myApplication=(MyApplication) getApplication();
		helper=myApplication.getDatabaseAccess();
        preferences=activity.getSharedPreferences("tinyinvoice", 0);
        editor=preferences.edit();
        // Phones are locked to portrait; with "isPad" set, orientation is left free.
        if(!preferences.getBoolean("isPad", false)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		setContentView(R.layout.activity_expense_journal);
		AppUtils.setStatusBarColor(ExpenseJournalActivity.this,
				ContextCompat.getColor(activity, R.color.skincolor));
		// Makes the first loadData, called from onResume, show the loading dialog.
		needsProgress = true;
		currencySymbol=preferences.getString("setting_currency", "$");
		initView();
	}

	/**
	 * onResume reloads each time the screen returns. loadData starts a thread only when loading is
	 * false, which the row-click handlers and toggleDatePicker set before leaving or changing the
	 * range.
	 */
	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		loadData();
	}

    private void initView() {
		// Pad and phone use different arrow resources. Each field gets its own Drawable object, so
		// different bounds and uses don't clash.
		if(preferences.getBoolean("isPad", false)){
			sortDescSelector = ContextCompat.getDrawable(activity, R.drawable.reports_sort_descending_selecter_pad);
			sortAscSelector = ContextCompat.getDrawable (activity,R.drawable.reports_sort_ascending_selecter_pad);
			sortDescDrawable = ContextCompat.getDrawable(activity, R.drawable.reports_sort_descending_selecter_pad);
			sortAscDrawable = ContextCompat.getDrawable (activity,R.drawable.reports_sort_ascending_selecter_pad);
		}else{
			sortDescSelector = ContextCompat.getDrawable(activity, R.drawable.reports_sort_descending_selecter);
			sortAscSelector = ContextCompat.getDrawable (activity,R.drawable.reports_sort_ascending_selecter);
			sortDescDrawable = ContextCompat.getDrawable(activity, R.drawable.reports_sort_descending_selecter);
			sortAscDrawable = ContextCompat.getDrawable (activity,R.drawable.reports_sort_ascending_selecter);
		}

		// setCompoundDrawables draws a drawable at its own bounds, so the bounds are set here.
		// Without them the header and dropdown arrows would have no size.
		sortAscDrawable.setBounds(0, 0, sortAscDrawable.getMinimumWidth(),
				sortAscDrawable.getMinimumHeight());
		sortDescDrawable.setBounds(0, 0, sortDescDrawable.getMinimumWidth(),
				sortDescDrawable.getMinimumHeight());
		sortDescSelector.setBounds(0, 0,
				sortDescSelector.getMinimumWidth(),
				sortDescSelector.getMinimumHeight());
		sortAscSelector.setBounds(0, 0,
				sortAscSelector.getMinimumWidth(),
				sortAscSelector.getMinimumHeight());

		//Title
		ivprieview= (ImageView) this.findViewById(R.id.expense_journal_preview_function);
		ivprieview.setOnClickListener(this);
		sortAscDrawable.setBounds(0, 0, sortAscDrawable.getMinimumWidth(),
				sortAscDrawable.getMinimumHeight());
		sortDescDrawable.setBounds(0, 0, sortDescDrawable.getMinimumWidth(),
				sortDescDrawable.getMinimumHeight());
		backButton=(ImageView) findViewById(R.id.expense_journal_back);
		titleText=(TextView) findViewById(R.id.expense_journal_title);
		titleText.setTypeface(myApplication.getTypeface());
		salesSelectLayout=(LinearLayout) findViewById(R.id.sales_select);
		salesYearText=(TextView) findViewById(R.id.sales_year);
		salesSelectorImage=(ImageView) findViewById(R.id.sales_selecter);
		salesSelectorImage.setImageDrawable(sortDescSelector);
		monthTitleLayout=(LinearLayout) findViewById(R.id.reportsmonth_title);
		backButton.setOnClickListener(this);
		salesSelectLayout.setOnClickListener(this);
		
		
		
		//time select
		monthSettingLayout=(RelativeLayout) findViewById(R.id.setting_mouth2);
		monthSettingBackground=(ImageView) findViewById(R.id.setting_month2_bg);
		monthSettingBackground.setOnClickListener(this);
		startDateLayout=(LinearLayout)findViewById(R.id.reports_startdatelayout);
		startDateText=(TextView)findViewById(R.id.reports_startdatetext);
		endDateLayout=(LinearLayout) findViewById(R.id.reports_enddatelayout);
		endDateText=(TextView)findViewById(R.id.reports_enddatetext);
		thisMonthText=(TextView)findViewById(R.id.reports_thismonth_textview);
		lastDayText=(TextView)findViewById(R.id.reports_lastday_textview);
		allTimeText=(TextView)findViewById(R.id.reports_alltime_textview);
		thisQuarterText=(TextView)findViewById(R.id.reports_thisquarter_textview);
		lastMonthText=(TextView)findViewById(R.id.reports_lastmonth_textview);
		lastYearText=(TextView)findViewById(R.id.reports_lastyear_textview);
		//month selecter
		startDateText.setOnClickListener(this);
		endDateText.setOnClickListener(this);
		thisMonthText.setOnClickListener(this);
		lastDayText.setOnClickListener(this);
		allTimeText.setOnClickListener(this);
		thisQuarterText.setOnClickListener(this);
		lastMonthText.setOnClickListener(this);
		lastYearText.setOnClickListener(this);

		//btn
		dateHeader=(TextView) findViewById(R.id.textview_name1);
		categoryHeader =(TextView)findViewById(R.id.textview_name2);
		vendorHeader =(TextView)findViewById(R.id.textview_name3);
		descriptionHeader =(TextView)findViewById(R.id.textview_name4);
		totalHeader =(TextView)findViewById(R.id.textview_name5);
		taxHeader =(TextView)findViewById(R.id.textview_name6);
		tipHeader =(TextView)findViewById(R.id.textview_name7);
		columnDivider1 =(TextView)findViewById(R.id.textview_line1);
		columnDivider2 =(TextView)findViewById(R.id.textview_line2);
		columnDivider3 =(TextView)findViewById(R.id.textview_line3);
		columnDivider4 =(TextView)findViewById(R.id.textview_line4);
		columnDivider5 =(TextView)findViewById(R.id.textview_line5);
		columnDivider6 =(TextView)findViewById(R.id.textview_line6);
		columnDivider7 =(TextView)findViewById(R.id.textview_line7);
		dateHeader.setOnClickListener(this);
		categoryHeader.setOnClickListener(this);
		vendorHeader.setOnClickListener(this);
		descriptionHeader.setOnClickListener(this);
		totalHeader.setOnClickListener(this);
		taxHeader.setOnClickListener(this);
		tipHeader.setOnClickListener(this);

		setHeadTitle();

	    // The layout flag decides which list widgets are set up. The other set stays null, so
	    // later code checks "isPad" or null before touching either.
	    if(preferences.getBoolean("isPad", false)){
            setupListView();
        }else{
            setupRecyclerViews();
        }
	}

	private PrintManager mgr=null;
	/**
	 * Opens or closes the range panel. Opening sets rangeUnchanged to true, so only a later preset
	 * or date choice causes a reload. Closing after a new range clears loading and sets
	 * needsProgress, so loadData starts a thread and shows the dialog. While the panel is open,
	 * the pad list is disabled so taps reach the panel.
	 */
	private void toggleDatePicker() {
		if (pickerState == 0) {
			rangeUnchanged = true;
			// show selector
			updateRangeButtons(dateRangeMode);
			if (expenseListView != null) {
				expenseListView.setEnabled(false);
			}
			monthSettingLayout.setVisibility(View.VISIBLE);
			pickerState = 1;
			salesSelectorImage.setImageDrawable(sortAscSelector);
		} else if (pickerState == 1) {
			// hide selector
			monthSettingLayout.setVisibility(View.GONE);
			if (expenseListView != null) {
				expenseListView.setEnabled(true);
			}
			salesSelectorImage.setImageDrawable(sortDescSelector);
			pickerState = 0;
			if (!rangeUnchanged) {
				needsProgress = true;
				loading = false;
				loadData();
			}
		}
	}


	/**
	 * Fills the start and end labels from the stored range, using the date format index (default
	 * 5). It resets all six preset labels to normal text and background, then highlights the one
	 * matching option in the dateRangeMode numbering. Option 1, a custom range, highlights none.
	 */
	private void updateRangeButtons(int option) {
		startDateText.setText(AppUtils.formatDate(AppUtils.parseDate(startDate),
				preferences.getInt("Date_formatIndex", 5)));
		endDateText.setText(AppUtils.formatDate(AppUtils.parseDate(endDate),
				preferences.getInt("Date_formatIndex", 5)));
		allTimeText.setTextColor(getResources().getColor(R.color.contents_text));
		thisMonthText.setTextColor(getResources().getColor(R.color.contents_text));
		lastDayText.setTextColor(getResources().getColor(R.color.contents_text));
		lastMonthText.setTextColor(getResources().getColor(R.color.contents_text));
		thisQuarterText.setTextColor(getResources().getColor(R.color.contents_text));
		lastYearText.setTextColor(getResources().getColor(R.color.contents_text));
		if(preferences.getBoolean("isPad", false)){
			allTimeText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
			thisMonthText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
			lastDayText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
			lastMonthText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
			thisQuarterText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
			lastYearText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
			if (option == 0) {
				allTimeText.setTextColor(getResources().getColor(R.color.white));
				allTimeText
						.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
			} else if (option == 2) {
				thisMonthText.setTextColor(getResources().getColor(R.color.white));
				thisMonthText
						.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
			} else if (option == 3) {
				lastDayText.setTextColor(getResources().getColor(R.color.white));
				lastDayText
						.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
			} else if (option == 4) {
				lastMonthText.setTextColor(getResources().getColor(R.color.white));
				lastMonthText
						.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
			} else if (option == 5) {
				thisQuarterText.setTextColor(getResources().getColor(R.color.white));
				thisQuarterText
						.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
			} else if (option == 6) {
				lastYearText.setTextColor(getResources().getColor(R.color.white));
				lastYearText
						.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
			}
		}else{
			allTimeText.setBackgroundResource(R.drawable.report_date_background);
			thisMonthText.setBackgroundResource(R.drawable.report_date_background);
			lastDayText.setBackgroundResource(R.drawable.report_date_background);
			lastMonthText.setBackgroundResource(R.drawable.report_date_background);
			thisQuarterText.setBackgroundResource(R.drawable.report_date_background);
			lastYearText.setBackgroundResource(R.drawable.report_date_background);
			if (option == 0) {
				allTimeText.setTextColor(getResources().getColor(R.color.white));
				allTimeText
						.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
			} else if (option == 2) {
				thisMonthText.setTextColor(getResources().getColor(R.color.white));
				thisMonthText
						.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
			} else if (option == 3) {
				lastDayText.setTextColor(getResources().getColor(R.color.white));
				lastDayText
						.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
			} else if (option == 4) {
				lastMonthText.setTextColor(getResources().getColor(R.color.white));
				lastMonthText
						.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
			} else if (option == 5) {
				thisQuarterText.setTextColor(getResources().getColor(R.color.white));
				thisQuarterText
						.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
			} else if (option == 6) {
				lastYearText.setTextColor(getResources().getColor(R.color.white));
				lastYearText
						.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
			}
		}
	}
	
	
	/**
	 * Reads the expenses off the main thread, then hands the list work to messageHandler4 so the
	 * lists the adapters also read are only written on the main thread; the UI update follows
	 * with what=1.
	 */
	private Runnable loadDataTask = new Runnable() {
		@Override
		public void run() 
		{

			// Both reads run on the worker thread. subscriptionLevel is written here and read
			// later by showExportDialog on the main thread.
			subscriptionLevel = myApplication.getDatabaseAccess().countUserInvoices();
			// The DAO result is copied into a new local list, which the posted runnable then
			// merges into allExpenses on the main thread.
			final ArrayList<ExpensesDao> expenses = new ArrayList<ExpensesDao>(helper.getExpenses());
			messageHandler4.post(new Runnable() {
				@Override
				public void run() {
					allExpenses.clear();
					allExpenses.addAll(expenses);
					// applyDateRange must run first, because it sets the startDate and endDate
					// that recalculateReport filters by.
					applyDateRange(allExpenses);
					recalculateReport();
				}
			});
        }
    };
	/**
	 * Shows the wait dialog, then builds the CSV on a new thread. createCsvTask replies with code
	 * 13, or 12 on failure.
	 */
	private void CreateReportsCSV() {
		showProgressDialog("", activity
				.getResources().getString(R.string.loading_pleasewait));
		new Thread(createCsvTask).start();
	}


	/**
	 * Shows the wait dialog, then builds the PDF on a new thread. createPdfTask replies with a
	 * code from 7 to 11 chosen by exportType, or 12 on failure.
	 */
	private void CreateReportsPDF() {
		showProgressDialog("", activity
				.getResources().getString(R.string.loading_pleasewait));
		new Thread(createPdfTask).start();
	}

	/**
	 * Created during construction on the main thread, so it delivers on the main looper, and the
	 * workers use it for every UI step. Runnables passed to post() run directly and never reach
	 * handleMessage.
	 */
	@SuppressLint("HandlerLeak")
	Handler messageHandler4 = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Every message refreshes the range label first, whatever its code.
			String begindate = AppUtils.formatDate(AppUtils.parseDate(startDate),
					preferences.getInt("Date_formatIndex", 5));
			String enddate = AppUtils.formatDate(AppUtils.parseDate(endDate),
					preferences.getInt("Date_formatIndex", 5));

			salesYearText.setText(begindate + " - " + enddate);
			switch (msg.what) {
				case 1:
					setAdapter();
					break;

				// Code 7, preview: clears the application's pdfAttachmentDaos list, then opens
				// PreviewActivity.
				case 7:

					hideProgressDialog();
					myApplication.pdfAttachmentDaos.clear();

					Intent intent = new Intent(activity,PreviewActivity.class);
					intent.putExtra("SourceType_Reports_PDF", reportSourceType);
					startActivity(intent);
					break;


				case 8:
					emailPdfFiles();
					break;

				case 9:
					if (pdfUris.isEmpty()) {
						hideProgressDialog();
						Toast.makeText(activity, activity.getResources().getString(R.string.dataerror_toast), Toast.LENGTH_SHORT).show();
						break;
					}
					// Uses only the first URI; createPdfTask leaves pdfUris empty when the preview
					// file does not exist.
					Intent openintent = new Intent(Intent.ACTION_VIEW);

					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					openintent = AppUtils.setIntentDataAndType(
							openintent, "application/pdf", pdfUris.get(0), false);

					Intent chooserIntent = Intent.createChooser(openintent, "Export");

					startActivityForResult(chooserIntent, 11);
					break;

				case 10:

					shareFiles();

					break;
				// Code 11 prints, using the title createPdfTask stored under
				// "invoiceType_and_Number" as the job name. Any exception from the print service
				// becomes a toast.
				case 11:
					FlurryAgent.logEvent("3_print");
					try {
						mgr = (PrintManager) primaryBaseActivity.getSystemService(Context.PRINT_SERVICE);
						mgr.print(preferences.getString("invoiceType_and_Number", ""),
								new PdfPrintAdapter(preferences), null);
					} catch (Exception e) {
						Toast.makeText(activity, activity.getResources().getString(R.string.printingerror), Toast.LENGTH_SHORT).show();
					}
					break;
				// Code 12 is the failure reply shared by both export tasks.
				case 12:
					hideProgressDialog();
					Toast.makeText(activity,activity.getResources().getString(R.string.dataerror_toast), Toast.LENGTH_SHORT).show();
					break;
				// Code 13 opens the CSV preview with display type 7.
				case 13:
					hideProgressDialog();
					Intent intentcsv = new Intent(activity,PreViewCSVActivity.class);
					intentcsv.putExtra("csv_display", 7);
					intentcsv.putExtra("SourceType_Reports_PDF", reportSourceType);
					startActivity(intentcsv);
					break;

				// createPdfTask reads exportType only after the PDF is built, so the value set
				// here decides which reply code follows.
				case messageExportShare:
					exportType=3;
					CreateReportsPDF();
					break;

				case messageExportEmail:
					exportType=1;
					CreateReportsPDF();

					break;
				case messageExportOpenIn:
					exportType=2;
					CreateReportsPDF();

					break;
				default:
					break;
			}




			// Whatever the code, the progress dialog is hidden half a second later. This is what
			// closes the loading dialog after a what=1 refresh, and the dialog left open by the
			// email, share and print codes.
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run(){
					hideProgressDialog();
				}
			}, 500);



			super.handleMessage(msg);
		}

	};
	
	
	
	/**
	 * Opens a date dialog for the start bound (datetype 1) or the end bound (datetype 2).
	 * dateRangeMode becomes 1 and rangeUnchanged false as soon as the dialog opens. So closing the
	 * panel from the dropdown later reloads with the custom range, even if this dialog was
	 * dismissed.
	 */
	@SuppressLint("InflateParams")
	private void showDatePicker(final int datetype) {
		dateRangeMode = 1;
		rangeUnchanged = false;
		String currentSelected = datetype == 1 ? startDate
				: endDate;
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);

		View view = activity.getLayoutInflater().inflate(R.layout.dialog_termslayout, null);
		final DatePicker datepicker = (DatePicker) view
                .findViewById(R.id.terms_datepiker1);
        datepicker.setCalendarViewShown(false);
		datepicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		Calendar calendar = Calendar.getInstance();
		// The picker starts at the currently stored bound for the chosen side.
		calendar.setTimeInMillis(AppUtils.getTimeMillis(currentSelected));
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfYear = calendar.get(Calendar.DAY_OF_MONTH);
        datepicker.init(year, monthOfYear, dayOfYear, null);
		builder.setView(view);
		builder.setPositiveButton(activity.getResources().getString(
                R.string.textview_button_ok),
                new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				// The new Calendar keeps the current time of day; only year, month and day
	    				// come from the picker.
	    				Calendar calendar =  Calendar.getInstance();
	    				calendar.set(datepicker.getYear(), datepicker.getMonth(),
	    						datepicker.getDayOfMonth());
	    				// A start after the end moves the end onto the start, and an end before
	    				// the start moves the start onto the end, so the bounds stay in order. The
	    				// other bound is read back from its label using the same format index.
	    				if ( datetype == 1) {
	    					startDate = AppUtils.formatStorageDate(calendar.getTime());
	    					startDateText.setText(AppUtils.formatDate(calendar.getTime(), preferences.getInt("Date_formatIndex", 5)));
	    					Date date=AppUtils.parseFormattedDate(endDateText.getText().toString(), preferences.getInt("Date_formatIndex", 5));
		    				if(calendar.getTime().getTime()>date.getTime()){
		    					endDate = AppUtils.formatStorageDate(calendar.getTime());
		    					endDateText.setText(AppUtils.formatDate(calendar.getTime(), preferences.getInt("Date_formatIndex", 5)));
		    				}
	    				}else if(datetype == 2){
	    					endDate = AppUtils.formatStorageDate(calendar.getTime());
		    				endDateText.setText(AppUtils.formatDate(calendar.getTime(), preferences.getInt("Date_formatIndex", 5)));
		    				Date date=AppUtils.parseFormattedDate(startDateText.getText().toString(), preferences.getInt("Date_formatIndex", 5));
		    				if(calendar.getTime().getTime()<date.getTime()){
		    					startDate = AppUtils.formatStorageDate(calendar.getTime());
		    					startDateText.setText(AppUtils.formatDate(calendar.getTime(), preferences.getInt("Date_formatIndex", 5)));
		    				
		    				}
	    				}
	    				// The panel is still open at this point, so toggling closes it and
	    				// reloads, because rangeUnchanged was cleared when the dialog opened.
	    				dialog.cancel();
	    				toggleDatePicker();
	    			}
                });
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}
	
	/**
	 * While loading is set, another call starts no worker. needsProgress is used up here, so the
	 * dialog shows once per request.
	 */
	public void loadData()
	{

		if (!loading) {
			loading = true;
			if (needsProgress) {
				needsProgress = false;
				showProgressDialog("", activity.getResources().getString(R.string.textview_loading));
			}
			new Thread(loadDataTask).start();
		}
	}
	
	
	
	private boolean loading = false;
	 
	
	/**
	 * Runs on the main thread: filters allExpenses to the inclusive [startDate, endDate] range,
	 * sums total, tax and tip, and appends a synthetic total row whose create date is the marker
	 * "total". Example: amounts 10.50 and 4.50 in range give a total of 15.00.
	 */
	private void recalculateReport() {

		sectionHeaderList = new ArrayList<ReportDataRow>();
		sectionRowGroups = new ArrayList<List<ReportCell>>();
		filteredExpenses.clear();

		// Both bounds and each create date go through AppUtils.getTimeMillis. The checks below are
		// inclusive at both ends, so an expense at exactly the start or end millisecond is kept.
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(AppUtils.getTimeMillis(startDate));

		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTimeInMillis(AppUtils.getTimeMillis(endDate));

		int size = allExpenses.size();
		double totalTax = 0;
		double totalTip=0;
		double total=0;

		Calendar calendar3 = Calendar.getInstance();
		for (int i = 0; i < size; i++) {
			calendar3.setTimeInMillis(AppUtils.getTimeMillis(allExpenses.get(i)
                .getCreateDate()));
        
			if (calendar1.getTimeInMillis() < calendar3.getTimeInMillis()
					|| calendar1.getTimeInMillis() == calendar3.getTimeInMillis()) {

				if (calendar2.getTimeInMillis() > calendar3.getTimeInMillis()
						|| calendar2.getTimeInMillis() == calendar3.getTimeInMillis()) {
					// A null tip is replaced on the shared ExpensesDao itself, so later tip sorts
					// and buildReportRow see "0".
					if(allExpenses.get(i).getExpenseTip()==null){
						allExpenses.get(i).setExpenseTip("0");
					}
					filteredExpenses.add(allExpenses.get(i));
					// Double.valueOf throws on a null or non-numeric total or tax string; nothing
					// here catches it, so one bad row throws out of the refresh.
					double total1 = Double.valueOf(allExpenses.get(i).getExpenseTotalAmount());
					total+=total1;

					double tax = Double.valueOf(allExpenses.get(i).getExpenseTax());
					totalTax += tax;

					// Tips are read with AppUtils.parseAmount; total and tax use Double.valueOf.
					double tip = AppUtils.parseAmount(allExpenses.get(i).getExpenseTip());
					totalTip += tip;
				}
			}
		}

		// sortableExpenses is filled before the total row is appended, so sorting never moves the
		// total row.
		sortableExpenses.clear();
		sortableExpenses.addAll(filteredExpenses);
		ExpensesDao expenseTotal = new ExpensesDao();
		// The "total" create date is the marker the row-click handlers test to open the expense
		// list instead of a detail screen.
		expenseTotal.setCreateDate("total");
		expenseTotal.setExpenseDescription("");
		expenseTotal.setExpenseVondernName("");
		expenseTotal.setExpenseCategroy("");

		expenseTotal.setExpenseTax(AppUtils.amountToString(totalTax));
		expenseTotal.setExpenseTotalAmount(AppUtils.amountToString(total));
		expenseTotal.setExpenseTip(AppUtils.amountToString(totalTip));
		filteredExpenses.add(expenseTotal);

		// sortColumn runs from -1 (date) to 5, so adding 1 gives the same 0 to 6 numbering as
		// setSort and the header cases in onClick. The current column and direction are applied
		// again to the new rows.
		applySort(sortColumn + 1, expenseTotal);
		// setAdapter runs when this message is handled, after the rows have been rebuilt.
		Message message = new Message();
		message.what = 1;
		messageHandler4.sendMessage(message);
	}

	/**
	 * Turns one expense into seven display strings. With indexType 1 the date cell is
	 * AppUtils.getTotalLabel (the total row); otherwise the stored create date is reformatted with
	 * the date format index. Either way the date cell ends with ">". Total and tax go through
	 * Double.valueOf and tip through parseAmount, then each is formatted with currencySymbol.
	 */
	private ReportShowDao buildReportRow(ExpensesDao expense, int indexType) {
		ReportShowDao dao=new ReportShowDao();
        String date=(indexType==1)?(AppUtils.getTotalLabel(activity, expense.getCreateDate())+">"):(AppUtils.formatDate(AppUtils.parseDate(expense.getCreateDate()),preferences.getInt("Date_formatIndex", 5))+">");
        String category=expense.getExpenseCategroy();
        String vender=expense.getExpenseVondernName();
        String describe=expense.getExpenseDescription();
        String total=AppUtils.formatCurrency(currencySymbol, AppUtils.formatNumber(Double.valueOf(expense.getExpenseTotalAmount())));
        String tax=AppUtils.formatCurrency(currencySymbol, AppUtils.formatNumber(Double.valueOf(expense.getExpenseTax())));
        String tip=AppUtils.formatCurrency(currencySymbol, AppUtils.formatNumber(AppUtils.parseAmount(expense.getExpenseTip())));

        dao.setString1(date);
        dao.setString2(category);
        dao.setString3(vender);
        dao.setString4(describe);
        dao.setString5(total);
        dao.setString6(tax);
        dao.setString7(tip);

		return dao;
	}
	
	/**
	 * Adapters get a copy of reportRows, not the list itself, so rows rebuilt by the next refresh
	 * do not change what an adapter holds until the next setAdapter.
	 */
	private void setAdapter() {
        adapterRows.clear();
        adapterRows.ensureCapacity(reportRows.size());
        adapterRows.addAll(reportRows);
        // On first use each adapter is created and attached, and the date header gets the
        // descending arrow to match the default date order. Later calls only hand over the new
        // rows.
        if(preferences.getBoolean("isPad", false)){
            if(padAdapter==null){
                padAdapter=new SalesByMonthAdapter(activity, preferences);
                expenseListView.setAdapter(padAdapter);
                padAdapter.setReports(adapterRows);
				setCompoundDrawable(dateHeader, sortDescDrawable);
			}else
                padAdapter.setReports(adapterRows);
        }else {
            // Both phone adapters get the same adapterRows list, so a position means the same row
            // on the left and the right.
            if (leftAdapter == null) {
                leftAdapter = new SalesDateLeftAdapter(activity, preferences);
                leftRecyclerView.setAdapter(leftAdapter);
                leftAdapter.setData(adapterRows);
                leftAdapter.setOnClickListener(leftItemListener);
				setCompoundDrawable(dateHeader, sortDescDrawable);
			} else
                leftAdapter.setData(adapterRows);

            if (rightAdapter == null) {
                rightAdapter = new ReportExpenseJournalRightAdapter(activity, preferences);
                rightRecyclerView.setAdapter(rightAdapter);
                rightAdapter.setData(adapterRows);
                rightAdapter.setOnClickListener(rightItemListener);
            } else
                rightAdapter.setData(adapterRows);
        }
	}

	/**
	 * Builds the six-item export grid. The LinkedHashMap keeps insertion order, so positions 0 to
	 * 5 are preview, email, open in, share, print and export. Two labels resolving to the same
	 * string would merge into one key and shift the positions. Email, open in and share must first
	 * pass checkFeatureAccess with subscriptionLevel. Position 5 builds a CSV instead of a PDF.
	 */
	private void showExportDialog() {
		Map<String,Integer> map=new LinkedHashMap<String, Integer>();
        map.clear();
        map.put(activity.getResources().getString(R.string.preview), R.drawable.preview_normal);
        map.put(activity.getResources().getString(R.string.email), R.drawable.email_normal);
        map.put(activity.getResources().getString(R.string.openin), R.drawable.open_in_normal);
        map.put(activity.getResources().getString(R.string.share), R.drawable.share_normal);
        map.put(activity.getResources().getString(R.string.print), R.drawable.print_normal);
        map.put(activity.getResources().getString(R.string.export), R.drawable.export_normal);
        ArrayList<InvoiceDetailDialog.GridItem> items = InvoiceDetailDialog.buildItems(map, 1, activity);
        InvoiceDetailDialog previewDailog = new InvoiceDetailDialog(activity,myApplication, R.style.Dialog, 1, items);
        previewDailog.setListener(new InvoiceDetailDialog.ItemClickListener() {

            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0:
                        exportType = 0;
                        CreateReportsPDF();
                        break;
                    case 1:
                        if (checkFeatureAccess(subscriptionLevel, true ,"PAY61_T", "_1ST_EMAIL", 1, new AccessCallback() {})) {

                            exportType = 1;
                            CreateReportsPDF();
                        }
                        break;
                    case 2:
                        if (checkFeatureAccess(subscriptionLevel, true ,"PAY61_V", "_1ST_PREVIEW_OPENIN", 1, new AccessCallback() {})) {

                            exportType = 2;
                            CreateReportsPDF();
                        }
                        break;
                    case 3:
                        if (checkFeatureAccess(subscriptionLevel, true ,"PAY61_V", "_1ST_PREVIEW_OPENIN", 1, new AccessCallback() {})) {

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
                    default:
                        break;
                }
            }

            @Override
            public void onAddItemClicked(int index) {
            }

        });
        // The dialog is skipped once the activity is finishing and its window is going away.
        if(!activity.isFinishing())
            previewDailog.show();
	}
    /**
     * At most one header shows an arrow: all headers are cleared before the given one gets the
     * drawable on its right side.
     */
    private void setCompoundDrawable(TextView view, Drawable drawable) {
        if (view != null) {
            clearHeaderDrawables();
            view.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * Sets the seven header labels; text size is 16 with "isPad" set and 12 otherwise.
     */
    private void setHeadTitle() {
        dateHeader.setText(activity.getResources().getString(R.string.date_caps));
        categoryHeader.setText(activity.getResources().getString(R.string.category_caps));
        vendorHeader.setText(activity.getResources().getString(R.string.vendor_caps));
        descriptionHeader.setText(activity.getResources().getString(R.string.description_caps));
        totalHeader.setText(activity.getResources().getString(R.string.toatl_caps));
        taxHeader.setText(activity.getResources().getString(R.string.tax_caps));
		tipHeader.setText(activity.getResources().getString(R.string.tip).toUpperCase());
		if(preferences.getBoolean("isPad", false)){
			dateHeader.setTextSize(16);
			categoryHeader.setTextSize(16);
			vendorHeader.setTextSize(16);
            descriptionHeader.setTextSize(16);
            totalHeader.setTextSize(16);
            taxHeader.setTextSize(16);
            tipHeader.setTextSize(16);
		}else{
			dateHeader.setTextSize(12);
			categoryHeader.setTextSize(12);
			vendorHeader.setTextSize(12);
            descriptionHeader.setTextSize(12);
            totalHeader.setTextSize(12);
            taxHeader.setTextSize(12);
            tipHeader.setTextSize(12);
		}

    }

    /**
     * Pad list setup. Its item click handler does the same steps as startActivity(int).
     */
    private void setupListView() {
        expenseListView = (ListView) ExpenseJournalActivity.this
                .findViewById(R.id.expense_journaldatalistview);
        expenseListView.setFocusable(false);
        expenseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AppUtils.isClickAllowed()) {
                    if (!paused) {
                        // Clearing loading lets the next onResume reload, so changes made on the
                        // opened screen show up on return.
                        loading = false;
                        editor.putInt("Expenseindex", 2);
                        editor.putString("expensesstarttime", startDate);
                        editor.putString("expensesendtime", endDate);
                        String datetext = displayedExpenses.get(position).getCreateDate();
                        editor.putString("reportExpenseCategory", datetext);
                        editor.commit();
                        if ("total".equals(datetext)) {
                            Intent intent = new Intent(activity, ExpenseActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(activity, ExpenseDetailActivity.class);
                            intent.putExtra("ExpenseDao", displayedExpenses.get(position));
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the screen behind a tapped row. First it commits the range and the row's create date
     * under "expensesstarttime", "expensesendtime" and "reportExpenseCategory", with
     * "Expenseindex" set to 2. The "total" marker opens ExpenseActivity; any other row opens
     * ExpenseDetailActivity with the ExpensesDao as an extra. It does nothing while paused or when
     * AppUtils.isClickAllowed refuses.
     */
    private void startActivity(int position) {
        if (AppUtils.isClickAllowed() && !paused) {
            loading = false;
            editor.putInt("Expenseindex", 2);
            editor.putString("expensesstarttime", startDate);
            editor.putString("expensesendtime", endDate);
            String datetext = displayedExpenses.get(position).getCreateDate();
            editor.putString("reportExpenseCategory", datetext);
            editor.commit();
            if ("total".equals(datetext)) {
                startActivity(new Intent(activity, ExpenseActivity.class));
            } else {
                Intent intent = new Intent(activity, ExpenseDetailActivity.class);
                intent.putExtra("ExpenseDao", displayedExpenses.get(position));
                startActivity(intent);
            }
        }
    }

    /**
     * Phone layout: two vertical lists with dividers, kept at the same vertical offset by the
     * listeners below.
     */
    private void setupRecyclerViews() {
        leftRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView_left);
        leftRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        rightRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView_right);
        rightRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        leftRecyclerView.addItemDecoration(AppUtils.getDividerDecoration(this, LinearLayoutManager.VERTICAL));
        rightRecyclerView.addItemDecoration(AppUtils.getDividerDecoration(this, LinearLayoutManager.VERTICAL));
        horizontalScrollView = (TouchHorizontalScrollView) findViewById(R.id.horizontalScrollview);
        leftTouchLayout = (TouchRelativeLayout) findViewById(R.id.textview_name1_l);

        // Each list forwards its scroll deltas to the other only while it is scrolling itself. The
        // other list's scrollBy happens while that list is idle, so it is not echoed back.
        leftRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The horizontal scroll view's intercept flag is set while the left list moves and
                // cleared when it comes to rest.
                horizontalScrollView.setIntercept(newState != RecyclerView.SCROLL_STATE_IDLE);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    rightRecyclerView.scrollBy(dx, dy);
                }
            }
        });

        rightRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // In the same way, the left touch layout's intercept flag follows the right list's
                // scroll state.
                leftTouchLayout.setIntercept(newState != RecyclerView.SCROLL_STATE_IDLE);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    leftRecyclerView.scrollBy(dx, dy);
                }
            }
        });
    }

    private void clearHeaderDrawables() {
        if (dateHeader != null)
            dateHeader.setCompoundDrawables(null, null, null, null);
        if (categoryHeader != null)
            categoryHeader.setCompoundDrawables(null, null, null, null);
        if (vendorHeader != null)
            vendorHeader.setCompoundDrawables(null, null, null, null);
        if (descriptionHeader != null)
            descriptionHeader.setCompoundDrawables(null, null, null, null);
        if (totalHeader != null)
            totalHeader.setCompoundDrawables(null, null, null, null);
        if (taxHeader != null)
            taxHeader.setCompoundDrawables(null, null, null, null);
        if (tipHeader != null)
            tipHeader.setCompoundDrawables(null, null, null, null);
    }

	/**
	 * sortColumn is -1 for date and 0 to 5 for category, vendor, description, total, tax and tip.
	 * sortAscending records the direction of the last header click.
	 */
	private int sortColumn = -1;
	private boolean sortAscending = false;
	/**
	 * Per-column click states. Date toggles between 0 and 1. Text columns start at 1 and amount
	 * columns at 0, and each steps through three states, the third returning to date order. The
	 * apply methods read these states on every reload.
	 */
	private int dateSortState = 0;
	private int categorySortState = 1;
	private int vendorSortState = 1;
	private int descriptionSortState = 1;
	private int totalSortState = 0;
	private int taxSortState = 0;
	private int tipSortState = 0;

	/**
	 * Maps the header index from onClick to its sort method. Index 0, or any index outside 1 to 6,
	 * sorts by date.
	 */
	private void setSort(int column, TextView view) {
		switch (column) {
			case 1: showCategorySort(view); break;
			case 2: sortByVendor(view); break;
			case 3: showDescriptionSort(view); break;
			case 4: showTotalSort(view); break;
			case 5: sortByTax(view); break;
			case 6: sortByTip(view); break;
			default: sortByDate(view); break;
		}
	}

	/**
	 * End point of every three-click cycle. It resets the states and sets dateSortState to 1, so
	 * sortByDate takes its newest-first branch and leaves dateSortState at 0, the default that the
	 * reload path also uses.
	 */
	private void originalDate() {
		sortColumn = -1;
		sortAscending = false;
		dateSortState = 1;
		categorySortState = 1;
		vendorSortState = 1;
		descriptionSortState = 1;
		totalSortState = 0;
		taxSortState = 0;
		tipSortState = 0;
		sortByDate(dateHeader);
	}

	/**
	 * State 0 sorts oldest first and moves to 1; state 1 sorts newest first and moves back to 0.
	 * The other column sorts set dateSortState to 0, so the first date click after them gives
	 * oldest first. refreshRows keeps the existing total row at the end.
	 */
	private void sortByDate(TextView view) {
		sortColumn = -1;
		categorySortState = 1;
		vendorSortState = 1;
		descriptionSortState = 1;
		totalSortState = 0;
		taxSortState = 0;
		tipSortState = 0;
		if (dateSortState == 0) {
			sortAscending = true;
			setCompoundDrawable(view, sortAscDrawable);
			Collections.sort(sortableExpenses, new Comparator<ExpensesDao>() {
				@Override
				public int compare(ExpensesDao e1, ExpensesDao e2) {
					long timeFrom = AppUtils.toMillis(e1.getCreateDate());
					long timeTo = AppUtils.toMillis(e2.getCreateDate());
					return new Long(timeFrom).compareTo(new Long(timeTo));
				}
			});
			dateSortState = 1;
			refreshRows(sortableExpenses, false);
		} else {
			sortAscending = false;
			setCompoundDrawable(view, sortDescDrawable);
			Collections.sort(sortableExpenses, new Comparator<ExpensesDao>() {
				@Override
				public int compare(ExpensesDao e1, ExpensesDao e2) {
					long timeFrom = AppUtils.toMillis(e1.getCreateDate());
					long timeTo = AppUtils.toMillis(e2.getCreateDate());
					return new Long(timeTo).compareTo(new Long(timeFrom));
				}
			});
			dateSortState = 0;
			refreshRows(sortableExpenses, false);
		}
	}

	/**
	 * Text column cycle. From 1: sort by compareNames(lhs, rhs) with the down arrow, go to 0. From
	 * 0: sort by the reversed comparison with the up arrow, go to 2. From 2: return to date order
	 * through originalDate. On reload, applyCategorySort uses the reversed comparison for state 2
	 * and compareNames(lhs, rhs) otherwise, matching the last click.
	 */
	private void showCategorySort(TextView view) {
		sortColumn = 0;
		dateSortState = 0;
		vendorSortState = 1;
		descriptionSortState = 1;
		totalSortState = 0;
		taxSortState = 0;
		tipSortState = 0;
		if (categorySortState == 0) {
			sortAscending = true;
			categorySortState = 2;
			setCompoundDrawable(view, sortAscDrawable);
			Collections.sort(sortableExpenses, new Comparator<ExpensesDao>() {
				@Override
				public int compare(ExpensesDao lhs, ExpensesDao rhs) {
					return compareNames(rhs.getExpenseCategroy(), lhs.getExpenseCategroy());
				}
			});
			refreshRows(sortableExpenses, false);
		} else if (categorySortState == 1) {
			categorySortState = 0;
			sortAscending = false;
			setCompoundDrawable(view, sortDescDrawable);
			Collections.sort(sortableExpenses, new Comparator<ExpensesDao>() {
				@Override
				public int compare(ExpensesDao lhs, ExpensesDao rhs) {
					return compareNames(lhs.getExpenseCategroy(), rhs.getExpenseCategroy());
				}
			});
			refreshRows(sortableExpenses, false);
		} else {
			originalDate();
		}
	}

	/**
	 * Same three-state cycle as showCategorySort, on the vendor name.
	 */
	private void sortByVendor(TextView view) {
		sortColumn = 1;
		dateSortState = 0;
		categorySortState = 1;
		descriptionSortState = 1;
		totalSortState = 0;
		taxSortState = 0;
		tipSortState = 0;
		if (vendorSortState == 0) {
			sortAscending = true;
			vendorSortState = 2;
			setCompoundDrawable(view, sortAscDrawable);
			Collections.sort(sortableExpenses, new Comparator<ExpensesDao>() {
				@Override
				public int compare(ExpensesDao lhs, ExpensesDao rhs) {
					return compareNames(rhs.getExpenseVondernName(), lhs.getExpenseVondernName());
				}
			});
			refreshRows(sortableExpenses, false);
		} else if (vendorSortState == 1) {
			sortAscending = false;
			vendorSortState = 0;
			setCompoundDrawable(view, sortDescDrawable);
			Collections.sort(sortableExpenses, new Comparator<ExpensesDao>() {
				@Override
				public int compare(ExpensesDao lhs, ExpensesDao rhs) {
					return compareNames(lhs.getExpenseVondernName(), rhs.getExpenseVondernName());
				}
			});
			refreshRows(sortableExpenses, false);
		} else {
			originalDate();
		}
	}

	/**
	 * Same three-state cycle as showCategorySort, on the description.
	 */
	private void showDescriptionSort(TextView view) {
		sortColumn = 2;
		dateSortState = 0;
		categorySortState = 1;
		vendorSortState = 1;
		totalSortState = 0;
		taxSortState = 0;
		tipSortState = 0;
		if (descriptionSortState == 0) {
			sortAscending = true;
			descriptionSortState = 2;
			setCompoundDrawable(view, sortAscDrawable);
			Collections.sort(sortableExpenses, new Comparator<ExpensesDao>() {
				@Override
				public int compare(ExpensesDao lhs, ExpensesDao rhs) {
					return compareNames(rhs.getExpenseDescription(), lhs.getExpenseDescription());
				}
			});
			refreshRows(sortableExpenses, false);
		} else if (descriptionSortState == 1) {
			sortAscending = false;
			descriptionSortState = 0;
			setCompoundDrawable(view, sortDescDrawable);
			Collections.sort(sortableExpenses, new Comparator<ExpensesDao>() {
				@Override
				public int compare(ExpensesDao lhs, ExpensesDao rhs) {
					return compareNames(lhs.getExpenseDescription(), rhs.getExpenseDescription());
				}
			});
			refreshRows(sortableExpenses, false);
		} else {
			originalDate();
		}
	}

	/**
	 * Amount cycle. From 0: compareAmounts(rhs, lhs) puts smaller totals first, with the up arrow,
	 * go to 1. From 1: compareAmounts(lhs, rhs) puts larger first, with the down arrow, go to 2.
	 * From 2: return to date order. Example: totals 5 and 3 come out 3, 5 after the first click
	 * and 5, 3 after the second.
	 */
	private void showTotalSort(TextView view) {
		sortColumn = 3;
		dateSortState = 0;
		categorySortState = 1;
		vendorSortState = 1;
		descriptionSortState = 1;
		taxSortState = 0;
		if (totalSortState == 0) {
			sortAscending = true;
			totalSortState = 1;
			setCompoundDrawable(view, sortAscDrawable);
			Collections.sort(sortableExpenses, new Comparator<ExpensesDao>() {
				@Override
				public int compare(ExpensesDao lhs, ExpensesDao rhs) {
					return compareAmounts(Double.valueOf(rhs.getExpenseTotalAmount()),
							Double.valueOf(lhs.getExpenseTotalAmount()));
				}
			});
			refreshRows(sortableExpenses, false);
		} else if (totalSortState == 1) {
			sortAscending = false;
			totalSortState = 2;
			setCompoundDrawable(view, sortDescDrawable);
			Collections.sort(sortableExpenses, new Comparator<ExpensesDao>() {
				@Override
				public int compare(ExpensesDao lhs, ExpensesDao rhs) {
					return compareAmounts(Double.valueOf(lhs.getExpenseTotalAmount()),
							Double.valueOf(rhs.getExpenseTotalAmount()));
				}
			});
			refreshRows(sortableExpenses, false);
		} else {
			originalDate();
		}
	}

	/**
	 * Same three-state amount cycle as showTotalSort, on the tax strings.
	 */
	private void sortByTax(TextView view) {
		sortColumn = 4;
		dateSortState = 0;
		categorySortState = 1;
		vendorSortState = 1;
		descriptionSortState = 1;
		totalSortState = 0;
		tipSortState = 0;
		if (taxSortState == 0) {
			sortAscending = true;
			taxSortState = 1;
			setCompoundDrawable(view, sortAscDrawable);
			Collections.sort(sortableExpenses, new Comparator<ExpensesDao>() {
				@Override
				public int compare(ExpensesDao lhs, ExpensesDao rhs) {
					return compareAmounts(Double.valueOf(rhs.getExpenseTax()),
							Double.valueOf(lhs.getExpenseTax()));
				}
			});
			refreshRows(sortableExpenses, false);
		} else if (taxSortState == 1) {
			sortAscending = false;
			taxSortState = 2;
			setCompoundDrawable(view, sortDescDrawable);
			Collections.sort(sortableExpenses, new Comparator<ExpensesDao>() {
				@Override
				public int compare(ExpensesDao lhs, ExpensesDao rhs) {
					return compareAmounts(Double.valueOf(lhs.getExpenseTax()),
							Double.valueOf(rhs.getExpenseTax()));
				}
			});
			refreshRows(sortableExpenses, false);
		} else {
			originalDate();
		}
	}

	/**
	 * Same three-state amount cycle, on tips. Rows from recalculateReport reach here with non-null
	 * tips, because null ones were set to "0".
	 */
	private void sortByTip(TextView view) {
		sortColumn = 5;
		dateSortState = 0;
		categorySortState = 1;
		vendorSortState = 1;
		descriptionSortState = 1;
		taxSortState = 0;
		totalSortState = 0;
		if (tipSortState == 0) {
			sortAscending = true;
			tipSortState = 1;
			setCompoundDrawable(view, sortAscDrawable);
			Collections.sort(sortableExpenses, new Comparator<ExpensesDao>() {
				@Override
				public int compare(ExpensesDao lhs, ExpensesDao rhs) {
					return compareAmounts(Double.valueOf(rhs.getExpenseTip()),
							Double.valueOf(lhs.getExpenseTip()));
				}
			});
			refreshRows(sortableExpenses, false);
		} else if (tipSortState == 1) {
			sortAscending = false;
			tipSortState = 2;
			setCompoundDrawable(view, sortDescDrawable);
			Collections.sort(sortableExpenses, new Comparator<ExpensesDao>() {
				@Override
				public int compare(ExpensesDao lhs, ExpensesDao rhs) {
					return compareAmounts(Double.valueOf(lhs.getExpenseTip()),
							Double.valueOf(rhs.getExpenseTip()));
				}
			});
			refreshRows(sortableExpenses, false);
		} else {
			originalDate();
		}
	}

	/**
	 * Reload path: applies the active column's last order again to sortableExpenses and rebuilds
	 * the rows with the given total row last. Mode 0, or any mode not listed, falls back to date.
	 */
	private void applySort(int mode, ExpensesDao total) {
		switch (mode) {
			case 1: applyCategorySort(total); break;
			case 2: applyVendorSort(total); break;
			case 3: applyDescriptionSort(total); break;
			case 4: applyTotalSort(total); break;
			case 5: applyTaxSort(total); break;
			case 6: applyTipSort(total); break;
			default: applyDateSort(total); break;
		}
	}

	/**
	 * dateSortState 1 means the last date click sorted oldest first, so sortDateAsc repeats it.
	 */
	private void applyDateSort(ExpensesDao total) {
		if (dateSortState == 1) {
			buildReportRows(sortDateAsc(sortableExpenses), total);
		} else {
			buildReportRows(sortDateDesc(sortableExpenses), total);
		}
	}

	/**
	 * State 2 follows the second category click (reversed comparison); any other state follows the
	 * first.
	 */
	private void applyCategorySort(ExpensesDao total) {
		if (categorySortState == 2) {
			buildReportRows(sortCategoryDesc(sortableExpenses), total);
		} else {
			buildReportRows(sortCategoryAsc(sortableExpenses), total);
		}
	}

	private void applyVendorSort(ExpensesDao total) {
		if (vendorSortState == 2) {
			buildReportRows(sortVendorDesc(sortableExpenses), total);
		} else {
			buildReportRows(sortVendorAsc(sortableExpenses), total);
		}
	}

	private void applyDescriptionSort(ExpensesDao total) {
		if (descriptionSortState == 2) {
			buildReportRows(sortDescriptionDesc(sortableExpenses), total);
		} else {
			buildReportRows(sortDescriptionAsc(sortableExpenses), total);
		}
	}

	/**
	 * State 1, after one click, uses sortTotalDesc, which puts smaller totals first and so matches
	 * that click. Other states use sortTotalAsc, which puts larger totals first like the second
	 * click.
	 */
	private void applyTotalSort(ExpensesDao total) {
		if (totalSortState == 1) {
			buildReportRows(sortTotalDesc(sortableExpenses), total);
		} else {
			buildReportRows(sortTotalAsc(sortableExpenses), total);
		}
	}

	private void applyTaxSort(ExpensesDao total) {
		if (taxSortState == 1) {
			buildReportRows(sortTaxDesc(sortableExpenses), total);
		} else {
			buildReportRows(sortTaxAsc(sortableExpenses), total);
		}
	}

	private void applyTipSort(ExpensesDao total) {
		if (tipSortState == 1) {
			buildReportRows(sortTipDesc(sortableExpenses), total);
		} else {
			buildReportRows(sortTipAsc(sortableExpenses), total);
		}
	}

	/**
	 * Rebuilds reportRows and displayedExpenses together from the sorted list, appending the total
	 * row last to both so their positions line up.
	 */
	private void buildReportRows(ArrayList<ExpensesDao> source, ExpensesDao total) {
		// The snapshot is taken only in the default newest-first date state.
		if (sortColumn == -1 && dateSortState == 0) {
			originalOrder.clear();
			originalOrder.ensureCapacity(source.size() + 1);
			originalOrder.addAll(source);
			originalOrder.add(total);
		}

		reportRows.clear();
		reportRows.ensureCapacity(source.size() + 1);
		displayedExpenses.clear();
		displayedExpenses.addAll(source);
		for (int i = 0; i < source.size(); i++) {
			reportRows.add(buildReportRow(source.get(i), 0));
		}
		displayedExpenses.add(total);
		reportRows.add(buildReportRow(total, 1));
	}

	/**
	 * Called by the header sorts with useDateRange false. It keeps the current total ExpensesDao
	 * and its built row at the end instead of recomputing them, so both lists must already end
	 * with the total row that recalculateReport appends. setAdapter then pushes the rows to the
	 * adapters.
	 */
	private void refreshRows(ArrayList<ExpensesDao> source, boolean useDateRange) {
		int count = source.size();
		sectionGroupList.clear();
		if (useDateRange) {
			displayedExpenses.clear();
			displayedExpenses.ensureCapacity(count);
			displayedExpenses.addAll(source);
			reportRows.clear();
			reportRows.ensureCapacity(count);
			for (int i = 0; i < count - 1; i++) {
				reportRows.add(buildReportRow(source.get(i), 0));
			}
			reportRows.add(buildReportRow(source.get(count - 1), 1));
		} else {
			// keep the existing total row at the end
			ExpensesDao last = displayedExpenses.get(displayedExpenses.size() - 1);
			ReportShowDao row = reportRows.get(reportRows.size() - 1);
			reportRows.clear();
			reportRows.ensureCapacity(count + 1);
			displayedExpenses.clear();
			displayedExpenses.ensureCapacity(count);
			displayedExpenses.addAll(source);
			displayedExpenses.add(last);
			for (int i = 0; i < source.size(); i++) {
				reportRows.add(buildReportRow(source.get(i), 0));
			}
			reportRows.add(row);
		}
		setAdapter();
	}

	/**
	 * Sets startDate and endDate for dateRangeMode, using a newest-first copy of source; source
	 * keeps its own order. Mode 1, or any mode not listed, keeps the current bounds set by the
	 * picker.
	 */
	private void applyDateRange(ArrayList<ExpensesDao> source) {
		ArrayList<ExpensesDao> sorted = new ArrayList<>(source.size());
		sorted.addAll(source);
		Collections.sort(sorted, new Comparator<ExpensesDao>() {
			@SuppressLint("UseValueOf")
			@Override
			public int compare(ExpensesDao lhs, ExpensesDao rhs) {
				long invoice = AppUtils.toMillis(lhs.getCreateDate());
				long rhsInvoice = AppUtils.toMillis(rhs.getCreateDate());
				return new Long(rhsInvoice).compareTo(new Long(invoice));
			}
		});

		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();

		switch (dateRangeMode) {
			case 0:
				// All time runs from the oldest to the newest create date. With no expenses, both
				// bounds become today.
				if (sorted.size() > 0) {
					endDate = sorted.get(0).getCreateDate();
					startDate = sorted.get(sorted.size() - 1).getCreateDate();
				} else {
					endDate = AppUtils.formatStorageDate(Calendar.getInstance().getTime());
					startDate = AppUtils.formatStorageDate(Calendar.getInstance().getTime());
				}
				break;
			case 2:
				// This month runs from day 1 to the last day. The end is found by rolling day 1
				// back one day: roll changes only the day field, so it wraps to the same month's
				// last day. Example: in a 30-day month, day 1 rolls to day 30.
				startCal.set(Calendar.DAY_OF_MONTH, 1);
				startDate = AppUtils.formatStorageDate(startCal.getTime());
				endCal.set(Calendar.DAY_OF_MONTH, 1);
				endCal.roll(Calendar.DATE, -1);
				endCal.set(Calendar.DAY_OF_MONTH, endCal.get(Calendar.DAY_OF_MONTH));
				endDate = AppUtils.formatStorageDate(endCal.getTime());
				startCal.clear();
				endCal.clear();
				break;
			case 3:
				// Last 30 days: the end is now, and the start is day of month minus 30, which the
				// lenient Calendar carries into the previous month. Example: day 10 after a 31-day
				// month gives day 11 of that previous month.
				endDate = AppUtils.formatStorageDate(startCal.getTime());
				startCal.set(Calendar.DAY_OF_MONTH, startCal.get(Calendar.DAY_OF_MONTH) - 30);
				startDate = AppUtils.formatStorageDate(startCal.getTime());
				startCal.clear();
				break;
			case 4:
				// Last month: month minus 1 and day 1 are both set before the Calendar recomputes,
				// so a current day of 31 cannot spill over. Month 0 minus 1 wraps to month 11 of
				// the previous year.
				startCal.set(Calendar.MONTH, startCal.get(Calendar.MONTH) - 1);
				startCal.set(Calendar.DAY_OF_MONTH, 1);
				startDate = AppUtils.formatStorageDate(startCal.getTime());
				// endCal takes the year and month from startCal, so the end date falls in the
				// same month as the start.
				endCal.set(Calendar.YEAR, startCal.get(Calendar.YEAR));
				endCal.set(Calendar.MONTH, startCal.get(Calendar.MONTH));
				endCal.set(Calendar.DAY_OF_MONTH, 1);
				endCal.roll(Calendar.DATE, -1);
				endCal.set(Calendar.DAY_OF_MONTH, endCal.get(Calendar.DAY_OF_MONTH));
				endDate = AppUtils.formatStorageDate(endCal.getTime());
				startCal.clear();
				endCal.clear();
				break;
			case 5:
				// This quarter: the 1-based month picks the first and last month of its quarter.
				// Example: month 5 is neither a quarter start nor a quarter end, so earlier is 4
				// and later is 6; month 4 and month 6 give the same pair.
				int month = startCal.get(Calendar.MONTH) + 1;
				int earlier;
				int later;
				if (month == 3 || month == 6 || month == 9 || month == 12) {
					earlier = month - 2;
					later = month;
				} else if (month == 1 || month == 4 || month == 7 || month == 10) {
					earlier = month;
					later = month + 2;
				} else {
					earlier = month - 1;
					later = month + 1;
				}
				startCal.set(Calendar.MONTH, earlier - 1);
				startCal.set(Calendar.DAY_OF_MONTH, 1);
				startDate = AppUtils.formatStorageDate(startCal.getTime());
				// The end reuses startCal: set to the first day of the later month, then rolled
				// back to that month's last day.
				startCal.set(Calendar.MONTH, later - 1);
				startCal.set(Calendar.DAY_OF_MONTH, 1);
				startCal.roll(Calendar.DATE, -1);
				startCal.set(Calendar.DAY_OF_MONTH, startCal.get(Calendar.DAY_OF_MONTH));
				endDate = AppUtils.formatStorageDate(startCal.getTime());
				startCal.clear();
				break;
			case 6:
				// Last year runs from the first day of month 0 to the last day of month 11 of the
				// previous year, the end again found by rolling day 1 back.
				int year = startCal.get(Calendar.YEAR) - 1;
				startCal.set(Calendar.YEAR, year);
				startCal.set(Calendar.MONTH, 0);
				startCal.set(Calendar.DAY_OF_MONTH, 1);
				startDate = AppUtils.formatStorageDate(startCal.getTime());
				endCal.set(Calendar.YEAR, year);
				endCal.set(Calendar.MONTH, 11);
				endCal.set(Calendar.DAY_OF_MONTH, 1);
				endCal.roll(Calendar.DATE, -1);
				endCal.set(Calendar.DAY_OF_MONTH, endCal.get(Calendar.DAY_OF_MONTH));
				endDate = AppUtils.formatStorageDate(endCal.getTime());
				startCal.clear();
				endCal.clear();
				break;
			default:
				break;
		}
	}

	/**
	 * Compares the keys h_2.b yields, case-insensitively. "@" always ranks after and "#" before
	 * any other key; two equal keys compare as 0.
	 */
	private int compareNames(String a, String b) {
		String aKey = h_2.b(a).toLowerCase();
		String bKey = h_2.b(b).toLowerCase();
		if (aKey.equals(bKey)) return 0;
		if (aKey.equals("@") || bKey.equals("#")) return 1;
		if (aKey.equals("#") || bKey.equals("@")) return -1;
		return aKey.compareTo(bKey);
	}

	/**
	 * Returns -1 when a is larger, 0 when the two are equal and 1 otherwise, so compare(lhs, rhs)
	 * built on it puts larger values first. Example: (5, 3) gives -1, ranking 5 ahead of 3. With
	 * NaN neither test holds, so 1 is returned.
	 */
	private int compareAmounts(double a, double b) {
		if (a - b > 0) return -1;
		if (a == b) return 0;
		return 1;
	}

	/**
	 * The helpers below sort the given list in place and return that same list; the reload path
	 * passes sortableExpenses.
	 */
	private ArrayList<ExpensesDao> sortDateAsc(ArrayList<ExpensesDao> list) {
		Collections.sort(list, new Comparator<ExpensesDao>() {
			@Override
			public int compare(ExpensesDao lhs, ExpensesDao rhs) {
				long result = AppUtils.toMillis(lhs.getCreateDate());
				long target = AppUtils.toMillis(rhs.getCreateDate());
				return new Long(result).compareTo(new Long(target));
			}
		});
		return list;
	}

	private ArrayList<ExpensesDao> sortDateDesc(ArrayList<ExpensesDao> list) {
		Collections.sort(list, new Comparator<ExpensesDao>() {
			@Override
			public int compare(ExpensesDao lhs, ExpensesDao rhs) {
				long result = AppUtils.toMillis(lhs.getCreateDate());
				long target = AppUtils.toMillis(rhs.getCreateDate());
				return new Long(target).compareTo(new Long(result));
			}
		});
		return list;
	}

	/**
	 * compareNames(lhs, rhs) orders by the lowercased key; the Desc variant swaps the arguments.
	 */
	private ArrayList<ExpensesDao> sortCategoryAsc(ArrayList<ExpensesDao> list) {
		Collections.sort(list, new Comparator<ExpensesDao>() {
			@Override
			public int compare(ExpensesDao lhs, ExpensesDao rhs) {
				return compareNames(lhs.getExpenseCategroy(), rhs.getExpenseCategroy());
			}
		});
		return list;
	}

	private ArrayList<ExpensesDao> sortCategoryDesc(ArrayList<ExpensesDao> list) {
		Collections.sort(list, new Comparator<ExpensesDao>() {
			@Override
			public int compare(ExpensesDao lhs, ExpensesDao rhs) {
				return compareNames(rhs.getExpenseCategroy(), lhs.getExpenseCategroy());
			}
		});
		return list;
	}

	private ArrayList<ExpensesDao> sortVendorAsc(ArrayList<ExpensesDao> list) {
		Collections.sort(list, new Comparator<ExpensesDao>() {
			@Override
			public int compare(ExpensesDao lhs, ExpensesDao rhs) {
				return compareNames(lhs.getExpenseVondernName(), rhs.getExpenseVondernName());
			}
		});
		return list;
	}

	private ArrayList<ExpensesDao> sortVendorDesc(ArrayList<ExpensesDao> list) {
		Collections.sort(list, new Comparator<ExpensesDao>() {
			@Override
			public int compare(ExpensesDao lhs, ExpensesDao rhs) {
				return compareNames(rhs.getExpenseVondernName(), lhs.getExpenseVondernName());
			}
		});
		return list;
	}

	private ArrayList<ExpensesDao> sortDescriptionAsc(ArrayList<ExpensesDao> list) {
		Collections.sort(list, new Comparator<ExpensesDao>() {
			@Override
			public int compare(ExpensesDao lhs, ExpensesDao rhs) {
				return compareNames(lhs.getExpenseDescription(), rhs.getExpenseDescription());
			}
		});
		return list;
	}

	private ArrayList<ExpensesDao> sortDescriptionDesc(ArrayList<ExpensesDao> list) {
		Collections.sort(list, new Comparator<ExpensesDao>() {
			@Override
			public int compare(ExpensesDao lhs, ExpensesDao rhs) {
				return compareNames(rhs.getExpenseDescription(), lhs.getExpenseDescription());
			}
		});
		return list;
	}

	/**
	 * compareAmounts(lhs, rhs) puts the larger tax first; the Desc variant below swaps the
	 * arguments, which puts the smaller first.
	 */
	private ArrayList<ExpensesDao> sortTaxAsc(ArrayList<ExpensesDao> list) {
		Collections.sort(list, new Comparator<ExpensesDao>() {
			@Override
			public int compare(ExpensesDao lhs, ExpensesDao rhs) {
				return compareAmounts(Double.valueOf(lhs.getExpenseTax()),
						Double.valueOf(rhs.getExpenseTax()));
			}
		});
		return list;
	}

	private ArrayList<ExpensesDao> sortTaxDesc(ArrayList<ExpensesDao> list) {
		Collections.sort(list, new Comparator<ExpensesDao>() {
			@Override
			public int compare(ExpensesDao lhs, ExpensesDao rhs) {
				return compareAmounts(Double.valueOf(rhs.getExpenseTax()),
						Double.valueOf(lhs.getExpenseTax()));
			}
		});
		return list;
	}

	private ArrayList<ExpensesDao> sortTipAsc(ArrayList<ExpensesDao> list) {
		Collections.sort(list, new Comparator<ExpensesDao>() {
			@Override
			public int compare(ExpensesDao lhs, ExpensesDao rhs) {
				return compareAmounts(Double.valueOf(lhs.getExpenseTip()),
						Double.valueOf(rhs.getExpenseTip()));
			}
		});
		return list;
	}

	private ArrayList<ExpensesDao> sortTipDesc(ArrayList<ExpensesDao> list) {
		Collections.sort(list, new Comparator<ExpensesDao>() {
			@Override
			public int compare(ExpensesDao lhs, ExpensesDao rhs) {
				return compareAmounts(Double.valueOf(rhs.getExpenseTip()),
						Double.valueOf(lhs.getExpenseTip()));
			}
		});
		return list;
	}

	private ArrayList<ExpensesDao> sortTotalAsc(ArrayList<ExpensesDao> list) {
		Collections.sort(list, new Comparator<ExpensesDao>() {
			@Override
			public int compare(ExpensesDao lhs, ExpensesDao rhs) {
				return compareAmounts(Double.valueOf(lhs.getExpenseTotalAmount()),
						Double.valueOf(rhs.getExpenseTotalAmount()));
			}
		});
		return list;
	}

	private ArrayList<ExpensesDao> sortTotalDesc(ArrayList<ExpensesDao> list) {
		Collections.sort(list, new Comparator<ExpensesDao>() {
			@Override
			public int compare(ExpensesDao lhs, ExpensesDao rhs) {
				return compareAmounts(Double.valueOf(rhs.getExpenseTotalAmount()),
						Double.valueOf(lhs.getExpenseTotalAmount()));
			}
		});
		return list;
	}

	/**
	 * Offers the PDF only to mail apps. Activities that accept ACTION_SEND_MULTIPLE of
	 * application/pdf are kept if "mail" is in the package or activity name, or "inbox",
	 * "com.fsck.k9" or "outlook" is in the package. Each kept app gets its own targeted intent
	 * with the URIs as the stream. The first becomes the chooser's main intent and the rest its
	 * initial intents. If none match, a cannot-find-mail toast shows; if no activity resolves at
	 * all, nothing happens.
	 */
	@SuppressLint("DefaultLocale")
	protected void emailPdfFiles() {
		Intent multiIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		multiIntent.putExtra(Intent.EXTRA_SUBJECT,"TinyInvoice");
		multiIntent.setType("application/pdf");
		List<Intent> emailIntents = new ArrayList<Intent>();
		List<ResolveInfo> resInfo = activity.getPackageManager()
				.queryIntentActivities(multiIntent, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				emailIntent.setType("application/pdf");
				// The subject is the first PDF's file name when a file was built.
				if (pdfFiles.size() != 0) {
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, pdfFiles.get(0).getName());
                    emailIntent.putExtra("android.intent.extra.TEXT", "");
                } else {
                    emailIntent.putExtra("android.intent.extra.SUBJECT", "Tinyinvoice_");
                }
				if (info.activityInfo.packageName.toLowerCase().contains("mail")
						|| info.activityInfo.name.toLowerCase().contains("mail")
						|| info.activityInfo.packageName.toLowerCase().contains("inbox")
						|| info.activityInfo.packageName.toLowerCase().contains("com.fsck.k9")
						|| info.activityInfo.packageName.toLowerCase().contains("outlook")) {
					emailIntent.putExtra("android.intent.extra.STREAM", pdfUris);
					emailIntent.setPackage(info.activityInfo.packageName);

					emailIntents.add(emailIntent);
				}
			}

			if (emailIntents.size() > 0) {

				Intent emailChooser = Intent.createChooser(
						emailIntents.remove(0), "Export");
				emailChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, emailIntents
						.toArray(new Parcelable[] {}));
				startActivityForResult(emailChooser, 3);
			} else {
				Toast.makeText(
						activity,
						getResources().getString(
                                R.string.cannofindmail),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Delegates to AppUtils.sharePdfFiles with request code 444.
	 */
	private void shareFiles() {
		AppUtils.sharePdfFiles(activity, myApplication, pdfUris, pdfFiles,444);
	}
	/**
	 * The enter transition is applied after super.finish, matching the exit transition applied in
	 * onCreate.
	 */
	@Override
	public void finish() {
		super.finish();
		InvoiceHelper.getInstance().applyEnterTransition(this);
	}

	/**
	 * Dismisses the dialog only when it is showing and the activity is not finishing.
	 */
	public void hideProgressDialog() {
		if (activity != null && !activity.isFinishing()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	@SuppressLint("RtlHardcoded")
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.expense_journal_preview_function:
				if (AppUtils.isClickAllowed()) {
					showExportDialog();
				}
				break;
			case R.id.expense_journal_back:
				finish();
				break;
			case R.id.sales_select:
				toggleDatePicker();
				break;
			// Tapping outside closes the panel without the reload that toggleDatePicker would
			// trigger.
			case R.id.setting_month2_bg:
				monthSettingLayout.setVisibility(View.GONE);
				pickerState = 0;
				if (expenseListView != null) {
					expenseListView.setEnabled(true);
				}
				salesSelectorImage.setImageDrawable(sortDescSelector);
				break;
			case R.id.reports_startdatetext:
				showDatePicker(1);
				break;
			case R.id.reports_enddatetext:
				showDatePicker(2);
				break;
			// Each preset stores its mode, marks the range as changed and toggles the open panel
			// shut, which reloads.
			case R.id.reports_thismonth_textview:
				dateRangeMode = 2;
				rangeUnchanged = false;
				toggleDatePicker();
				break;
			case R.id.reports_lastday_textview:
				dateRangeMode = 3;
				rangeUnchanged = false;
				toggleDatePicker();
				break;
			case R.id.reports_alltime_textview:
				dateRangeMode = 0;
				rangeUnchanged = false;
				toggleDatePicker();
				break;
			case R.id.reports_lastmonth_textview:
				dateRangeMode = 4;
				rangeUnchanged = false;
				toggleDatePicker();
				break;
			case R.id.reports_thisquarter_textview:
				dateRangeMode = 5;
				rangeUnchanged = false;
				toggleDatePicker();
				break;
			case R.id.reports_lastyear_textview:
				dateRangeMode = 6;
				rangeUnchanged = false;
				toggleDatePicker();
				break;
			// Header indexes 0 to 6 go to setSort in column order.
			case R.id.textview_name1:
				setSort(0, dateHeader);
				break;
			case R.id.textview_name2:
				setSort(1, categoryHeader);
				break;
			case R.id.textview_name3:
				setSort(2, vendorHeader);
				break;
			case R.id.textview_name4:
				setSort(3, descriptionHeader);
				break;
			case R.id.textview_name5:
				setSort(4, totalHeader);
				break;
			case R.id.textview_name6:
				setSort(5, taxHeader);
				break;
			case R.id.textview_name7:
				setSort(6, tipHeader);
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		preferences.getBoolean("isPad", false);
	}
	/**
	 * The back key calls finish, so the enter transition runs, before the key event goes on to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A single dialog is created and reused. A showing dialog gets the new title and message; a
	 * hidden one is shown again with the text it had before.
	 */
	public void showProgressDialog(String title, String msg) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(activity, title, msg, true, false);
		} else if (progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(msg);
		}

		progressDialog.show();
	}
	/**
	 * Builds the report PDF from displayedExpenses off the main thread, using the range label as
	 * header text. It then collects the file at "preview_pdf_path" with its content URI and
	 * replies with the code exportType selects. Any exception is logged and answered with code 12.
	 */
	private Runnable createPdfTask = new Runnable() {
			@SuppressLint("WrongCall")
			@Override
			public void run()
			{
				try {
					// The report title is stored under "invoiceType_and_Number", which the print
					// case uses as the job name. It is committed after the PDF is built.
					editor.putString("invoiceType_and_Number", activity.getResources().getString(R.string.expensejournal));
					String headerText=salesYearText.getText().toString();
					new ReportPdfCreator(activity,displayedExpenses,headerText,myApplication).createPdf(activity);
					editor.commit();
					pdfFiles = new ArrayList<File>();
					pdfFiles.clear();
					pdfUris = new ArrayList<Uri>();
					File previewFile = new File(preferences.getString("preview_pdf_path", ""));
					if (previewFile.exists())
					{
						pdfFiles.add(previewFile);
					}
					// With no preview file, both lists stay empty, which case 9 checks for.
					for (int j = 0; j < pdfFiles.size(); j++)
					{
						Uri uri = AppUtils.getUriForFile(activity, pdfFiles.get(j));
						pdfUris.add(uri);
					}
					if (exportType == 0) {
						Message message = new Message();
						message.what = 7;
						messageHandler4.sendMessage(message);
					} else if (exportType == 1) {
						Message message = new Message();
						message.what = 8;
						messageHandler4.sendMessage(message);
					} else if (exportType == 2) {
						Message message = new Message();
						message.what = 9;
						messageHandler4.sendMessage(message);
					} else if (exportType == 3) {
						Message message = new Message();
						message.what = 10;
						messageHandler4.sendMessage(message);
					} else if (exportType == 4) {
						Message message = new Message();
						message.what = 11;
						messageHandler4.sendMessage(message);
					}
					FlurryAgent.logEvent("7_PDF_Success");
				} catch (Exception e) {
					e.printStackTrace();
					FlurryAgent.logEvent("7_PDF_Failed");
					Message message = new Message();
					message.what = 12;
					messageHandler4.sendMessage(message);
				}
			}
	};

	/**
	 * The CSV takes its name from "csv_name", committed before the export. Success replies with 13
	 * and any exception with 12.
	 */
	private Runnable createCsvTask = new Runnable() {
		@SuppressLint("WrongCall")
		@Override
		public void run(){
			try {
				editor.putString("csv_name", activity.getResources().getString(R.string.expensejournal));
				editor.commit();
				new ExpenseCsvExporter(activity,myApplication, displayedExpenses)
						.export(activity);
				Message message = new Message();
				message.what = 13;
				messageHandler4.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = 12;
				messageHandler4.sendMessage(message);
			}
		}
	};

	/**
	 * The result comes from AppUtils.checkPurchase, given the application, activity, showPrompt
	 * flag, feature id, event suffix and subscription level.
	 */
	private boolean checkFeatureAccess(int subscription, boolean showPrompt,
                                       String featureId, String eventSuffix,
                                       int keepVisible, AccessCallback callback) {
        return AppUtils.checkPurchase(myApplication, activity, showPrompt, featureId,eventSuffix,subscription);
	}
}
