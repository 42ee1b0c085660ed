/*
 * Shows invoice sales summed per creation year as a sortable table with a trailing total row, and
 * exports that table as a PDF or CSV. onResume calls reloadData, whose background loadTask reads
 * the invoices and posts back to the main thread. There computeYearlyTotals builds one row per
 * year plus the total row, populateRows orders them by the active sort column, and message 1 makes
 * setAdapter hand them to a ListView on tablets or to two synced RecyclerViews on phones. Header
 * clicks go through setSort to toggle methods that re-sort allRows in place and call refreshRows,
 * which keeps the total row last. The export menu sets pendingAction and runs pdfTask or csvTask
 * on a thread, and each task reports back to the handler by message code so it can preview, email,
 * open, share, print or show an error.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.obrevio.tinyinvoice.dao.ReportShowDao;
import com.obrevio.tinyinvoice.dao.ReportsinvoiceDetailDao;
import com.obrevio.tinyinvoice.view.InvoiceDetailDialog;
import com.obrevio.tinyinvoice.view.ReportPdfExporter2;
import com.obrevio.tinyinvoice.view.TouchHorizontalScrollView;
import com.obrevio.tinyinvoice.view.TouchRelativeLayout;

import app.db.DatabaseAccess;
import app.export.ReportCsvExporter;

import app.util.AccessCallback;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.InvoiceHelper;

import report.ReportCell;
import report.ReportDataRow;
import report.ReportGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.flurry.android.FlurryAgent;

/**
 * Implements View.OnClickListener so the six column headers, the back button and the export button
 * all route through the single onClick switch.
 */
public class SalesYearActivity extends BaseActivity implements View.OnClickListener {

	private PrintManager printManager;
	private ListView listView;
	private SharedPreferences sp;
	private SharedPreferences.Editor sEditor;

	private ImageView sales_year_preview_function;

	private ArrayList<File> pdfFiles;
	private ArrayList<Uri> pdfUris;

	/**
	 * Message codes handled next to the numeric cases in the handler; each one sets pendingAction
	 * and starts a PDF job, for share, email and open-in respectively.
	 */
	private final int msgSharePdf = 1001;
	private final int msgEmailPdf = 1002;
	private final int msgOpenInPdf = 1003;

	/**
	 * pdfTask reads this value after the PDF is written and turns it into one of messages 7 to 11,
	 * so it must be set before CreateReportsPDF starts the thread.
	 */
	private int pendingAction = 0; // 0 Preview 1 Email 2 OpenIn 3 Share 4 Print

	private SalesDateLeftAdapter leftAdapter;
	private SalesDateRightAdapter rightAdapter;

	private LinearLayout reportsmonth_title;

	String currencySymbol = "$";
	String titleText = "";

	private TouchRelativeLayout touchLayout;

	private TouchHorizontalScrollView scrollView;

	private RecyclerView leftRecycler;

	private RecyclerView rightRecycler;

	/**
	 * Holds only the per-year rows, without the total row; every sort method reorders this list in
	 * place, and refreshRows adds the total back when the rows are rebuilt.
	 */
	private ArrayList<ReportsinvoiceDetailDao> allRows = new ArrayList<ReportsinvoiceDetailDao>();

	private int currentYear;
	private int currentMonth;
	private String currentMonthName;

	/**
	 * The year column uses only two states: 1 means years are shown in ascending order and 0 means
	 * descending. sortByDate flips it, and originalDate sets it to 1 so that the flip lands on
	 * descending.
	 */
	private int dateSortState = 0;
	/**
	 * For each amount column, 0 means not active, 1 ascending and 2 descending. Every toggle
	 * method and originalDate zero all the other states, so at most one amount state is non-zero
	 * at a time.
	 */
	private int subtotalSortState = 0;
	private int taxSortState = 0;
	private int salesSortState = 0;
	private int paidSortState = 0;
	private int owedSortState = 0;

	/**
	 * -1 selects the year order, and 0 to 4 select subtotal, tax, sales, paid and owed.
	 * computeYearlyTotals adds 1 to this value to pick the matching case in showSortedRows, so a
	 * reload keeps the column the user last chose.
	 */
	private int sortColumn = -1;
	private boolean sortAscending = false;

	/**
	 * Shows the wait dialog on the calling thread, then writes the CSV on a new thread; csvTask
	 * ends the flow by sending message 13 on success or 12 on failure.
	 */
	private void CreateReportsCSV() {
		showProgressDialog("",activity.getResources().getString(R.string.loading_pleasewait));
		new Thread(this.csvTask).start();
	}

	/**
	 * Shows the wait dialog, then builds the PDF on a new thread; what happens afterwards depends
	 * on pendingAction, which the caller has to set first.
	 */
	private void CreateReportsPDF() {
		showProgressDialog("",activity.getResources().getString(R.string.loading_pleasewait));
		new Thread(this.pdfTask).start();
	}

    /**
     * Copies displayRows into adapterRows, the list the adapters receive, so displayRows can be
     * rebuilt freely until this copy is made. Each adapter is created once and only given new data
     * afterwards. At first creation the year header gets the descending arrow, which matches the
     * default order with the newest year first.
     */
    private void setAdapter() {
        adapterRows.clear();
        adapterRows.ensureCapacity(displayRows.size());
        adapterRows.addAll(displayRows);
        // The isPad preference decides the table form: a single ListView with one adapter on
        // tablets, or two side-by-side RecyclerViews elsewhere. It is the same flag that initView
        // used when it looked up the views.
        if (sp.getBoolean("isPad", false)) {
            if (padAdapter == null) {
                padAdapter = new ReportByMonthAdapter(activity, sp);
                listView.setAdapter(padAdapter);
                padAdapter.setData(adapterRows);
                setCompoundDrawable(yearHeader,descendingIcon);
            } else {
                padAdapter.setData(adapterRows);
            }
        } else {
            // Both halves of the phone table receive the same list, so row i on the left lines up
            // with row i on the right, and either side reports clicks by that shared index.
            if (leftAdapter == null) {
                leftAdapter = new SalesDateLeftAdapter(activity, sp);
                leftRecycler.setAdapter(leftAdapter);
                leftAdapter.setData(adapterRows);
                leftAdapter.setOnClickListener(leftClickListener);
                setCompoundDrawable(yearHeader,descendingIcon);
            } else {
                leftAdapter.setData(adapterRows);
            }
            if (rightAdapter == null) {
                rightAdapter = new SalesDateRightAdapter(activity, sp);
                rightRecycler.setAdapter(rightAdapter);
                rightAdapter.setData(adapterRows);
                rightAdapter.setOnClickListener(rightClickListener);
            } else {
                rightAdapter.setData(adapterRows);
            }

        }
    }

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			AppLog.logDebug("hideProgressDialog11111:"+AppUtils.formatElapsed(System.currentTimeMillis()-startTime));
			switch (msg.what) {
			// Sent by computeYearlyTotals once displayRows holds the freshly sorted rows.
			case 1:
				setAdapter();
				AppLog.logDebug("hideProgressDialog:"+AppUtils.formatElapsed(System.currentTimeMillis()-startTime));
				break;
			// Preview result: clears the app-wide attachment list before opening the preview
			// screen for report source type 4.
			case 7:
				hideProgressDialog();
				app.pdfAttachmentDaos.clear();
				// 跳转页面
				Intent intent5 = new Intent(activity, PreviewActivity.class);
				intent5.putExtra("SourceType_Reports_PDF", reportSourceType);
				SalesYearActivity.this.startActivity(intent5);

				break;
			case 8:

				// This path does not close the wait dialog itself; the delayed hide after the
				// switch does that once the report has rows.
				sendByEmail();
				break;
			case 9: {
				// If pdfTask found no file at the stored preview path, there is no URI to open, so
				// the dialog is closed and an error toast is shown instead.
				if (pdfUris.isEmpty()) {
					hideProgressDialog();
					Toast.makeText(activity, activity.getResources().getString(R.string.dataerror_toast),
							Toast.LENGTH_SHORT).show();
					break;
				}
				Intent emailIntent = new Intent(Intent.ACTION_VIEW);
				emailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Offers the first PDF to any viewer app through a chooser, with request code 11.
				Intent intent = AppUtils.buildViewIntent(emailIntent,
						"application/pdf", pdfUris.get(0),false);

				SalesYearActivity.this
						.startActivityForResult(Intent.createChooser(intent,
								"Export"), 11);

				break;
			}
			case 10:
				sharePdf();
				break;

			// Uses the name that pdfTask committed under invoiceType_and_Number as the print job
			// name. Any exception from the print service only produces a toast.
			case 11:
				FlurryAgent.logEvent("3_print");
				try {
					printManager = (PrintManager) primaryBaseActivity.getSystemService(Context.PRINT_SERVICE);
					printManager.print(sp.getString("invoiceType_and_Number", ""), new PdfPrintAdapter(sp), null);

				} catch (Exception exception) {
					Toast.makeText(activity, activity.getResources().getString(R.string.printingerror),
							Toast.LENGTH_SHORT).show();

				}
				break;
			// Shared failure path for both export tasks.
			case 12:
				hideProgressDialog();
				Toast.makeText(activity, activity.getResources().getString(R.string.dataerror_toast),
						Toast.LENGTH_SHORT).show();
				break;
			// CSV ready: opens the CSV preview with display mode 6 and the same report source type
			// as the PDF preview.
			case 13: {
				hideProgressDialog();
				Intent intent = new Intent(activity,
						PreViewCSVActivity.class);
				intent.putExtra("csv_display", 6);
				intent.putExtra("SourceType_Reports_PDF", reportSourceType);
				SalesYearActivity.this.startActivity(intent);
				break;
			}
			// These three cases only choose the follow-up action; the PDF work itself runs on
			// pdfTask's thread.
			case msgSharePdf:
				pendingAction = 3;
				CreateReportsPDF();
				break;
			case msgEmailPdf:
				pendingAction = 1;
				CreateReportsPDF();
				break;
			case msgOpenInPdf:
				pendingAction = 2;
				CreateReportsPDF();
				break;
			default:
				break;
		}
		// Runs after every message, not just case 1. Once computeYearlyTotals has filled
		// summaryRows, which always includes at least the total row, the wait dialog is dismissed
		// 500 ms later. Before the first computation nothing is scheduled.
		if (summaryRows.size()!=0){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					hideProgressDialog();
				}

			}, 500);

		}
			super.handleMessage(msg);
		}

	};

	/**
	 * Runs on a worker thread, writes the PDF of displayedRows, collects its file and URI, then
	 * hands off to the handler by message code. Any exception becomes message 12.
	 */
	Runnable pdfTask = new Runnable() {
		@SuppressLint("WrongCall")
		@Override
		public void run() {
			try {
				String joinPDFName = SalesYearActivity.this.activity.getResources().getString(R.string.sales_by_year);
				// The report title is put into the editor before the PDF is written and committed
				// after it, so message 11 can read the title back as the print job name.
				sEditor.putString("invoiceType_and_Number", joinPDFName);

				// displayedRows holds the years in the order on screen with the total row last, so
				// the PDF follows the current sort.
				ReportPdfExporter2 pdfPreview = new ReportPdfExporter2(activity,
						displayedRows, app);
				pdfPreview.createPdf(SalesYearActivity.this.activity);

				sEditor.commit();

				pdfFiles = new ArrayList<>();
				pdfFiles.clear();
				pdfUris = new ArrayList<>();
				// Reads back where the exporter saved the file. If nothing exists there, pdfFiles
				// and pdfUris stay empty: case 9 then shows the error toast and sendByEmail falls
				// back to its fixed subject.
				File previewfile = new File(sp.getString("preview_pdf_path", ""));
				if (previewfile.exists()) {
					pdfFiles.add(previewfile);
				}

				for (int i = 0; i < pdfFiles.size(); i++) {
					Uri u = AppUtils.getFileUri(
							SalesYearActivity.this.activity, pdfFiles.get(i));

					pdfUris.add(u);
				}
				// Maps pendingAction to a handler message: 0 to 7 preview, 1 to 8 email, 2 to 9
				// open-in, 3 to 10 share and 4 to 11 print. Any other value sends nothing.
				if (pendingAction == 0) {
					Message msg = new Message();
					msg.what = 7;
					handler.sendMessage(msg);
				} else if (pendingAction == 1) {
					Message msg = new Message();
					msg.what = 8;
					handler.sendMessage(msg);

				} else if (pendingAction == 2) {
					Message msg = new Message();
					msg.what = 9;
					handler.sendMessage(msg);
				} else if (pendingAction == 3) {
					Message msg = new Message();
					msg.what = 10;
					handler.sendMessage(msg);
				} else if (pendingAction == 4) {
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
	 * Same pattern as pdfTask, but for the CSV export, with message 13 on success and 12 on
	 * failure.
	 */
	Runnable csvTask = new Runnable() {
		@SuppressLint("WrongCall")
		@Override
		public void run() {
			try {
				String joinPDFName = SalesYearActivity.this.activity.getResources().getString(R.string.sales_by_year);
				// The CSV name is committed before the exporter runs, unlike the PDF title, which
				// is committed after the file is written.
				sEditor.putString("csv_name", joinPDFName);
				sEditor.commit();

				ReportCsvExporter csvPreview = new ReportCsvExporter(activity, app,
						displayedRows);

				csvPreview.createCsv(SalesYearActivity.this.activity);

				Message msg = new Message();
				msg.what = 13;
				handler.sendMessage(msg);
				FlurryAgent.logEvent("7_CSV_Success");
			} catch (Exception e) {
				e.printStackTrace();
				FlurryAgent.logEvent("7_CSV_Failed");
				Message msg = new Message();
				msg.what = 12;
				handler.sendMessage(msg);
			}
		}
	};

	@SuppressLint("DefaultLocale")
	protected void sendByEmail() {
		PackageManager packageManager = activity.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.putExtra(Intent.EXTRA_SUBJECT, "TinyInvoice");
		intent.setType("application/pdf");
		List<Intent> targetedShareIntents = new ArrayList<>();
		List<ResolveInfo> resInfos = packageManager.queryIntentActivities(
				intent, 0);
		if (!resInfos.isEmpty()) {
			for (ResolveInfo resInfo : resInfos) {
				Intent targeted = new Intent(Intent.ACTION_SEND_MULTIPLE);
				targeted.setType("application/pdf");
				// The subject is the name of the first PDF when one exists.
				if (pdfFiles.size() != 0) {
					targeted.putExtra(Intent.EXTRA_SUBJECT, pdfFiles.get(0).getName());
					targeted.putExtra(Intent.EXTRA_TEXT, "");
				} else {
					targeted.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice_");
				}
				ActivityInfo activityInfo = resInfo.activityInfo;
				// only mail clients are offered
				if (activityInfo.packageName.toLowerCase().contains(
						"mail")
						|| activityInfo.name.toLowerCase().contains(
						"mail")
						|| activityInfo.packageName.toLowerCase()
						.contains(
								"inbox")
						|| activityInfo.packageName.toLowerCase()
						.contains(
								"com.fsck.k9")
						|| activityInfo.packageName.toLowerCase()
						.contains(
								"outlook")) {

					// Each matched client gets the whole list of PDF URIs as the stream and is
					// pinned to its own package, so the chooser lists only those clients.
					targeted.putExtra(Intent.EXTRA_STREAM, pdfUris);
					targeted.setPackage(activityInfo.packageName);
					targetedShareIntents.add(targeted);
				}
			}

			// remove(0) takes the first intent out of the list, so it is not repeated among
			// EXTRA_INITIAL_INTENTS. The result comes back with request code 3.
			if (targetedShareIntents.size() > 0) {
				Intent chooserIntent = Intent
						.createChooser(targetedShareIntents.remove(0), "Export");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents.toArray(new Parcelable[] {}));
				startActivityForResult(chooserIntent, 3);
			} else {
				Toast.makeText(
						activity,
						getResources().getString(R.string.cannofindmail),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

    /**
     * Both table halves open the same detail screen for the tapped row index.
     */
    private SalesDateLeftAdapter.LeftItemClickListener leftClickListener = new SalesDateLeftAdapter.LeftItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            SalesYearActivity.this.startActivity(position);
        }
    };
    private SalesDateRightAdapter.RightItemClickListener rightClickListener = new SalesDateRightAdapter.RightItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            SalesYearActivity.this.startActivity(position);
        }
    };

    /**
     * The position indexes displayedRows, which runs parallel to the rows shown, so the last
     * position is the total row and stores the name "total". Clicks are ignored while the activity
     * is paused or when AppUtils.canClick refuses them.
     */
    private void startActivity(int position) {
        if (AppUtils.canClick() && !paused) {
            // Clearing this flag lets the next onResume reload the report after the detail screen
            // closes. This is the only place where the flag is reset.
            loadPending = false;

            // Stores mode 9 and the row's name in preferences, where OutstandingAndOverdueActivity
            // is expected to read them on start. Both values are committed before the intent is
            // sent.
            sEditor.putInt("OutstandingOrOverdueindex", 9);
            sEditor.putString("reportsyear", displayedRows.get(position).getName());
            sEditor.commit();
            Intent intent2 = new Intent(activity, OutstandingAndOverdueActivity.class);
            startActivity(intent2);
        }
    }

	private TextView yearHeader;
	private TextView subTotalHeader;
	private TextView taxHeader;
	private TextView totalHeader;
	private TextView paidHeader;
	private TextView owedHeader;
	private TextView line1View;
	private TextView line2View;
	private TextView line3View;
	private TextView line4View;
	private TextView line5View;
	private TextView line6View;
	private TextView line7View;
	private ReportByMonthAdapter padAdapter;
	private Drawable ascendingIcon;
	private Drawable descendingIcon;
	private Drawable ascendingIconPad;
	private Drawable descendingIconPad;
	int recordCount=0;
	private ImageView backButton;
	private TextView titleView;

	@SuppressLint("RtlHardcoded")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.textview_name1:
				setSort(0, yearHeader);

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

			case R.id.sales_year_back:

				finish();

				break;

			case R.id.sales_year_preview_function:
				if (AppUtils.canClick()) {
					showExportMenu();
				}

				break;


			default:
				break;
		}
	}

	/**
	 * Used as the third click on an amount column. It resets every amount state and sets
	 * dateSortState to 1, so sortByDate takes its descending branch and the table returns to the
	 * default order with the newest year first.
	 */
	private void originalDate() {
		sortAscending = false;
		sortColumn=-1;
		dateSortState = 1;

		subtotalSortState = 0;
		taxSortState = 0;
		salesSortState = 0;
		paidSortState = 0;
		owedSortState = 0;
		sortByDate(yearHeader);
	}

	private ArrayList<InvoiceDao> invoices = new ArrayList<InvoiceDao>();
	/**
	 * The per-year rows plus the total row from the last computation. The handler only checks
	 * whether it is empty, to decide whether to schedule the dialog hide.
	 */
	private ArrayList<ReportsinvoiceDetailDao> summaryRows = new ArrayList<ReportsinvoiceDetailDao>();
	/**
	 * The source rows in display order, total row last. Row clicks index into it and both
	 * exporters read it, so it must stay the same length and order as displayRows.
	 */
	private ArrayList<ReportsinvoiceDetailDao> displayedRows = new ArrayList<ReportsinvoiceDetailDao>();

	/**
	 * Filled by populateRows only when the year order is descending and no amount column is
	 * active.
	 */
	private ArrayList<ReportsinvoiceDetailDao> originalRows = new ArrayList<ReportsinvoiceDetailDao>();
	/**
	 * Set when a load starts and cleared only when a row is opened. Because of this, onResume
	 * reloads after returning from the detail screen but not after other interruptions.
	 */
	private boolean loadPending = false;
	private boolean firstLoad = false;

	private int reportSourceType = 4;

	/**
	 * Formatted strings, one per entry of displayedRows and in the same order. setAdapter copies
	 * it into adapterRows.
	 */
	private ArrayList<ReportShowDao> displayRows = new ArrayList<>();
	private ArrayList<ReportShowDao> adapterRows = new ArrayList<>();
	/**
	 * Kept in step with onPause and onResume so that row clicks are ignored while the activity is
	 * paused.
	 */
	private boolean paused = false;

	long startTime = 0;

	/**
	 * Loads the sort arrows for the current form factor, wires up the top-bar views, then builds
	 * either the tablet or the phone table.
	 */
	private void initView() {

		if (sp.getBoolean("isPad", false)) {
			descendingIconPad = ContextCompat.getDrawable(activity, R.drawable.reports_sort_descending_selecter_pad);
			ascendingIconPad = ContextCompat.getDrawable(activity, R.drawable.reports_sort_ascending_selecter_pad);
			descendingIcon = ContextCompat.getDrawable(activity, R.drawable.reports_sort_descending_selecter_pad);
			ascendingIcon = ContextCompat.getDrawable(activity, R.drawable.reports_sort_ascending_selecter_pad);
		} else {
			descendingIconPad = ContextCompat.getDrawable(activity, R.drawable.reports_sort_descending_selecter);
			ascendingIconPad = ContextCompat.getDrawable(activity, R.drawable.reports_sort_ascending_selecter);
			descendingIcon = ContextCompat.getDrawable(activity, R.drawable.reports_sort_descending_selecter);
			ascendingIcon = ContextCompat.getDrawable(activity, R.drawable.reports_sort_ascending_selecter);
		}

		// setCompoundDrawables uses each drawable's own bounds, so the bounds are set here once;
		// without them the header arrows would draw with empty bounds.
		ascendingIcon.setBounds(0, 0, ascendingIcon.getMinimumWidth(), ascendingIcon.getMinimumHeight());
		descendingIcon.setBounds(0, 0, descendingIcon.getMinimumWidth(), descendingIcon.getMinimumHeight());
		descendingIconPad.setBounds(0, 0, descendingIconPad.getMinimumWidth(), descendingIconPad.getMinimumHeight());
		ascendingIconPad.setBounds(0, 0, ascendingIconPad.getMinimumWidth(), ascendingIconPad.getMinimumHeight());
		sales_year_preview_function = (ImageView) findViewById(R.id.sales_year_preview_function);
		sales_year_preview_function.setOnClickListener(SalesYearActivity.this);

        backButton = (ImageView) findViewById(R.id.sales_year_back);
        titleView = (TextView) findViewById(R.id.sales_year_title);
        titleView.setTypeface(app.getTypeface());

		reportsmonth_title = (LinearLayout) findViewById(R.id.reportsmonth_title);
		backButton.setOnClickListener(this);

		if (sp.getBoolean("isPad", false)) {
			setupPadLayout();
		} else {
			setupPhoneLayout();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		InvoiceHelper.getInstance().applyExitTransition(this);
		super.onCreate(savedInstanceState);
		activity = this;
		app = (MyApplication) getApplication();

		dataAccess = app.getDatabaseAccess();

		sp = activity.getSharedPreferences("tinyinvoice", 0);
		sEditor = sp.edit();

		// Phones are locked to portrait; tablets keep the default orientation behaviour.
		if (!sp.getBoolean("isPad", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_sales_by_year);
		AppUtils.setStatusBarColor(this,ContextCompat.getColor(activity,R.color.skincolor));

		// Makes only the first reloadData after creation show the loading dialog; later reloads
		// refresh silently.
		firstLoad = true;

		currentYear = Calendar.getInstance().get(Calendar.YEAR);
		currentMonth = Calendar.getInstance().get(Calendar.MONTH)+1;
		currentMonthName = AppUtils.getMonthName(activity, currentMonth);


		// The currency symbol is read once at creation, so a change made in settings shows only
		// after the activity is created again.
		currencySymbol = sp.getString("setting_currency", "$");
		initView();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		sp.getBoolean("isPad", false);
	}

	@Override
	public void finish() {
		super.finish();

		InvoiceHelper.getInstance().applyEnterTransition(this);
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
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		reloadData();

	}


	/**
	 * startTime is recorded for the debug timing logs written in the handler. The loadPending
	 * check keeps a second thread from starting while a previous load is still marked.
	 */
	public void reloadData() {
		startTime = System.currentTimeMillis();
		if (!loadPending) {

			loadPending = true;

			if (firstLoad) {
				firstLoad = false;

				showProgressDialog("",
						activity.getResources().getString(R.string.textview_loading));
			}

			new Thread(loadTask).start();

		}
	}


	/**
	 * Only the two database reads run on the worker thread. The shared lists are cleared, filled
	 * and summed inside handler.post, so they are touched only on the main thread.
	 */
	private Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			// Reads the database off the main thread; the lists are filled and totals computed on
			// the main thread.
			final int count = app.getDatabaseAccess().countUserInvoices();
			final ArrayList<InvoiceDao> loaded = new ArrayList<>(dataAccess
					.getInvoicesByType("Invoice"));
			handler.post(() -> {
				recordCount = count;
				invoices.clear();
				invoices.addAll(loaded);
				sortInvoicesByDate(invoices);
				computeYearlyTotals();
			});
		}
	};




	/**
	 * Creates a non-cancelable, indeterminate dialog on the first call. Later calls update title
	 * and message only when it is already showing; a hidden dialog is shown again with the text it
	 * had before.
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
	 * Does nothing when the activity is finishing or when no dialog is showing, so it can be
	 * called from several paths without checks.
	 */
	public void hideProgressDialog() {
		if (activity != null && !activity.isFinishing()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Passes the record count, the newRecord flag, the type and the action to
	 * AppUtils.checkAccess. featureCode and callback are accepted but not passed on.
	 */
	private boolean checkFeatureAccess(int recordCount, boolean newRecord, String type, String action,
									   int featureCode, AccessCallback callback) {
		return AppUtils.checkAccess(app, activity, newRecord, type, action, recordCount);
	}

	private void sortInvoicesByDate(ArrayList<InvoiceDao> items) {

		ArrayList<InvoiceDao> list = new ArrayList<>(items.size());
		list.addAll(items);

		// The comparator parses both creation dates and orders later ones first.
		Collections.sort(list, new Comparator<InvoiceDao>() {
			@SuppressLint("UseValueOf")
			@Override
			public int compare(InvoiceDao lhs, InvoiceDao rhs) {
				long leftTime = AppUtils.parseDate(lhs.getCreateDate()).getTime();
				long rightTime = AppUtils.parseDate(rhs.getCreateDate()).getTime();
				return new Long(rightTime).compareTo(new Long(leftTime));
			}
		});

	}

    /**
     * The comparator returns -1 when the first row's datetime is smaller, so this sorts in
     * ascending order of datetime, which for year rows means the earliest year first.
     * showDateSorted uses it when dateSortState is 1.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByDateNewest(ArrayList<ReportsinvoiceDetailDao> input) {
        Collections.sort(input, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao reportsinvoiceDetailDao, ReportsinvoiceDetailDao t1) {
                long datetime = reportsinvoiceDetailDao.getDatetime();
                long datetime1 = t1.getDatetime();
                if (datetime1-datetime>0) {
                    return -1;
                }else if (datetime==datetime1) {
                    return 0;
                }else {
                    return 1;
                }
            }
        });
        return input;
    }

    /**
     * Returns -1 when the first row's datetime is larger, so this sorts in descending order,
     * latest year first. It is the default order, used when dateSortState is 0.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByDateOldest(ArrayList<ReportsinvoiceDetailDao> input) {
        Collections.sort(input, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao reportsinvoiceDetailDao, ReportsinvoiceDetailDao t1) {
                long datetime = reportsinvoiceDetailDao.getDatetime();
                long datetime1 = t1.getDatetime();
                if (datetime-datetime1>0) {
                    return -1;
                }else if (datetime==datetime1) {
                    return 0;
                }else {
                    return 1;
                }
            }
        });
        return input;
    }

    /**
     * compareAmounts(right, left) puts the smaller owed value first, so this sorts ascending; for
     * example, 30, 10, 20 becomes 10, 20, 30. It matches owedSortState 1, which the toggle shows
     * with the ascending arrow.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByOwedDesc(ArrayList<ReportsinvoiceDetailDao> input) {
        Collections.sort(input, (left, right) -> compareAmounts(Double.valueOf(right.getOwed()), Double.valueOf(left.getOwed())));
        return input;
    }

    /**
     * compareAmounts(left, right) puts the larger value first, so this sorts descending and
     * matches owedSortState 2. The paid, tax, subtotal and sales pairs below follow the same
     * pattern.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByOwedAsc(ArrayList<ReportsinvoiceDetailDao> input) {
        Collections.sort(input, (left, right) -> compareAmounts(Double.valueOf(left.getOwed()), Double.valueOf(right.getOwed())));
        return input;
    }

    private ArrayList<ReportsinvoiceDetailDao> sortByPaidDesc(ArrayList<ReportsinvoiceDetailDao> input) {
        Collections.sort(input, (left, right) -> compareAmounts(Double.valueOf(right.getPaid()), Double.valueOf(left.getPaid())));
        return input;
    }

    private ArrayList<ReportsinvoiceDetailDao> sortByPaidAsc(ArrayList<ReportsinvoiceDetailDao> input) {
        Collections.sort(input, (left, right) -> compareAmounts(Double.valueOf(left.getPaid()), Double.valueOf(right.getPaid())));
        return input;
    }

    private ArrayList<ReportsinvoiceDetailDao> sortByTaxDesc(ArrayList<ReportsinvoiceDetailDao> input) {
        Collections.sort(input, (left, right) -> compareAmounts(Double.valueOf(right.getTax()), Double.valueOf(left.getTax())));
        return input;
    }

    private ArrayList<ReportsinvoiceDetailDao> sortByTaxAsc(ArrayList<ReportsinvoiceDetailDao> input) {
        Collections.sort(input, (left, right) -> compareAmounts(Double.valueOf(left.getTax()), Double.valueOf(right.getTax())));
        return input;
    }

    private ArrayList<ReportsinvoiceDetailDao> sortBySubtotalDesc(ArrayList<ReportsinvoiceDetailDao> input) {
        Collections.sort(input, (left, right) -> compareAmounts(Double.valueOf(right.getSubtotal()), Double.valueOf(left.getSubtotal())));
        return input;
    }

    private ArrayList<ReportsinvoiceDetailDao> sortBySubtotalAsc(ArrayList<ReportsinvoiceDetailDao> input) {
        Collections.sort(input, (left, right) -> compareAmounts(Double.valueOf(left.getSubtotal()), Double.valueOf(right.getSubtotal())));
        return input;
    }

    private ArrayList<ReportsinvoiceDetailDao> sortBySalesDesc(ArrayList<ReportsinvoiceDetailDao> input) {
        Collections.sort(input, (left, right) -> compareAmounts(Double.valueOf(right.getSales()), Double.valueOf(left.getSales())));
        return input;
    }

    private ArrayList<ReportsinvoiceDetailDao> sortBySalesAsc(ArrayList<ReportsinvoiceDetailDao> input) {
        Collections.sort(input, (left, right) -> compareAmounts(Double.valueOf(left.getSales()), Double.valueOf(right.getSales())));
        return input;
    }

    /**
     * Returns -1 when left is larger, 0 when the two are equal and 1 otherwise. Used directly as
     * compare(a, b), it therefore sorts in descending order; swapping the arguments gives
     * ascending order.
     */
    private int compareAmounts(double left, double right) {
        if (left - right > 0) {
            return -1;
        } else if (left == right) {
            return 0;
        }
        return 1;
    }

	// rebuilds the shown rows from the sorted list; unless isAll, the current last (total) row stays last
	private void refreshRows( ArrayList<ReportsinvoiceDetailDao> sorted, boolean isAll) {


		// In the isAll=false path, the current last rows of displayRows and displayedRows are
		// taken as the total row before the lists are cleared. This needs populateRows to have run
		// at least once, so that both lists are non-empty.
		int allSize = sorted.size();
		if (isAll) {

			displayedRows.clear();
			displayedRows.ensureCapacity(allSize);
			displayedRows.addAll(sorted);
			displayRows.clear();
			displayRows.ensureCapacity(allSize);
			for (int i = 0; i < sorted.size(); i++) {
				ReportShowDao temp = toDisplayDao(sorted.get(i));
				displayRows.add(temp);
			}

		} else {

			ReportShowDao oddRow = displayRows.get(displayRows.size()-1);
            ReportsinvoiceDetailDao primary = displayedRows.get((displayedRows.size())-1);

            displayRows.clear();
            displayedRows.clear();
            displayedRows.ensureCapacity(allSize+1);
            displayedRows.addAll(sorted);
            // The saved total row is appended after the sorted years, so the total stays last
            // however the years are ordered.
            displayedRows.add(primary);

            displayRows.ensureCapacity(allSize+1);
            for (int i = 0; i < sorted.size(); i++) {
                ReportShowDao temp = toDisplayDao(sorted.get(i));
                displayRows.add(temp);
            }
            displayRows.add(oddRow);
		}

		// Unlike populateRows, this pushes the new order to the adapters right away.
		setAdapter();
	}

    /**
     * A LinkedHashMap keeps insertion order, so grid positions 0 to 5 are preview, email, open in,
     * share, print and export. Two labels with the same text would share one key and shift the
     * later positions.
     */
    private void showExportMenu() {
        Map<String, Integer> iconMap = new LinkedHashMap<>();
        iconMap.clear();
        iconMap.put(activity.getResources().getString(R.string.preview), R.drawable.preview_white);
        iconMap.put(activity.getResources().getString(R.string.email), R.drawable.email_white);
        iconMap.put(activity.getResources().getString(R.string.openin), R.drawable.open_in_cop);
        iconMap.put(activity.getResources().getString(R.string.share), R.drawable.share_white);
        iconMap.put(activity.getResources().getString(R.string.print), R.drawable.print_white);
        iconMap.put(activity.getResources().getString(R.string.export), R.drawable.export_white);
        ArrayList<InvoiceDetailDialog.GridItem> items = InvoiceDetailDialog.buildItems(iconMap, 1, activity);
        InvoiceDetailDialog dialog = new InvoiceDetailDialog(activity, app, R.style.Dialog, 1, items);
        dialog.setListener(new InvoiceDetailDialog.ItemClickListener() {
            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0://preview
                        pendingAction = 0;
                        CreateReportsPDF();
                        break;
                    case 1://email
                        // Email, open-in and share start the PDF only if the access check passes.
                        // Preview and print are not checked.
                        if (checkFeatureAccess(recordCount, true, "PAY61_T",
                                "_1ST_EMAIL", 1, new AccessCallback() {})) {
                            pendingAction = 1;
                            CreateReportsPDF();
                        }
                        break;
                    case 2://openin
                        if (checkFeatureAccess(recordCount, true, "PAY61_V",
                                "_1ST_PREVIEW_OPENIN", 1, new AccessCallback() {})) {
                            pendingAction = 2;
                            CreateReportsPDF();


                        }
                        break;
                    case 3://share
                        if (checkFeatureAccess(recordCount, true, "PAY61_V",
                                "_1ST_PREVIEW_OPENIN", 1, new AccessCallback() {})) {
                            pendingAction = 3;
                            CreateReportsPDF();
                        }
                        break;
                    case 4://print
                        pendingAction = 4;
                        CreateReportsPDF();
                        break;
                    // Export produces a CSV instead of a PDF and leaves pendingAction unchanged.
                    case 5://export
                        CreateReportsCSV();
                        break;

                    default:
                        break;
                }

            }

            @Override
            public void onAddItemClicked(int position) {

            }
        });

        // Showing a dialog on a finishing activity is skipped.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

	/**
	 * Runs on the main thread: groups invoices by creation year, builds one summary row per year
	 * plus a trailing total row, then asks the handler to show them.
	 */
	private void computeYearlyTotals() {

		// Grand totals across all years. Each one accumulates the unrounded per-year doubles, not
		// the strings stored on the year rows.
		double yearTotal = 0;
		double paidTotals = 0;
		double taxTotal = 0;
		double shippingTotal = 0;
		double owedTotals = 0;
		double yearSubtotal = 0;

		rowItems = new ArrayList<>();
		groupRows = new ArrayList<>();

		ArrayList<InvoiceDao> up = new ArrayList<>();
		summaryRows.clear();
		LinkedHashMap<Integer, ArrayList<InvoiceDao>> linkedHashMap = new LinkedHashMap<Integer, ArrayList<InvoiceDao>>();

		linkedHashMap.clear();
		ArrayList<InvoiceDao> tempinvoice = new ArrayList<InvoiceDao>();

		// group the invoices by year of creation
		for (int i = 0; i < invoices.size(); i++) {
			// Each invoice's year comes from its parsed creation date in the default calendar.
			Calendar calendar = Calendar.getInstance();
			Date date = AppUtils.parseDate(invoices.get(i).getCreateDate());
			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);
			// The first invoice of a year creates that year's list, and later invoices are
			// appended to it. The map keeps years in the order they first appear; showSortedRows
			// reorders them later anyway.
			if (linkedHashMap.containsKey(year)) {
				linkedHashMap.get(year).add(invoices.get(i));
				linkedHashMap.put(year, linkedHashMap.get(year));
			} else {
				ArrayList<InvoiceDao> yearInvoices = new ArrayList<InvoiceDao>();
				yearInvoices.clear();
				yearInvoices.add(invoices.get(i));
				linkedHashMap.put(year, yearInvoices);
			}
		}

		double oneYearTotalText;

		for (Map.Entry<Integer, ArrayList<InvoiceDao>> entry : linkedHashMap.entrySet()) {
			int yearText = entry.getKey();
			tempinvoice.clear();
			tempinvoice.addAll(entry.getValue());
			oneYearTotalText = 0;
			double paidTotalText = 0;
			double taxText = 0;
			double ownoYearText = 0;
			double shippingText = 0;
			double subtotalText = 0;

			ReportsinvoiceDetailDao yearlyReport = new ReportsinvoiceDetailDao();

			// The year number, as text, becomes the row name that AppUtils.getReportName later
			// turns into the label and that a row click stores as reportsyear.
			yearlyReport.setName("" + yearText);

			for (int j = 0; j < tempinvoice.size(); j++) {

				double paidnumStr = 0;
				// A missing or empty paid amount counts as 0.
				if (tempinvoice.get(j).getPaidNum() == null
						|| ("".equals(tempinvoice.get(j).getPaidNum()))) {
					paidnumStr = 0;
				} else {
					paidnumStr = AppUtils.toDouble(tempinvoice.get(j).getPaidNum());
				}
				double tax = 0;
				double pertotal = 0;
				double hugetotal = 0;
				double wihthholdingText = 0;
				double creditText = 0;

				// tax is what goes into the tax column, and pertotal is the part of it that is
				// added to the invoice total. Tax types other than 1, 2 and 3 leave both at 0.
				int taxtype = tempinvoice.get(j).getInvTaxType();
				switch (taxtype) {
					case 1:
						tax = tempinvoice.get(j).getInvTaxOneTotal();
						// An inclusive first tax still counts in the tax column but adds nothing
						// to the total. For example, a tax of 10 gives tax 10 and pertotal 0.
						if ("YES".equals(tempinvoice.get(j).getFirstInvoiceTaxInclusive())) {
							pertotal = 0;
						} else {
							pertotal = tax;
						}
						// The second tax always adds to the tax column, but adds to pertotal only
						// when it is not marked inclusive.
						if (tempinvoice.get(j).getInvUseSubTaxTwo() == 1) {
							tax = tax + tempinvoice.get(j).getInvTaxTwoTotal();
							if ("YES".equals(tempinvoice.get(j).getSecondInvoiceTaxInclusive())) {

							} else {
								pertotal = pertotal + tempinvoice.get(j).getInvTaxTwoTotal();
							}

						}

						// Withholding is read only inside tax type 1, so invoices of other tax
						// types never subtract withholding.
						if (tempinvoice.get(j).getInvUseWithHolding() == 1
								&& tempinvoice.get(j).getWithHoldingMoney() != null
								&& !("".equals(tempinvoice.get(j).getWithHoldingMoney()))) {
							wihthholdingText = AppUtils.toDouble(tempinvoice.get(j)
									.getWithHoldingMoney());
						} else {
							wihthholdingText = 0;
						}

						break;

					case 2:
						// The deducted tax is negated, so it lowers both the tax column and the
						// total. For example, a deducted tax of 6 on a subtotal of 100 gives a
						// total of 94.
						tax = -tempinvoice.get(j).getInvDeductedTaxTotal();
						pertotal = tax;
						break;
					case 3:
						// Per-item tax always counts in the tax column, but a non-zero inclusive
						// flag keeps it out of the total. For example, a per-item tax of 8 that is
						// inclusive gives tax 8 and pertotal 0.
						pertotal = tempinvoice.get(j).getInvPerItemTaxTotal();
						tax = pertotal;
						if (tempinvoice.get(j).getInvPerItemInclusive() == 0) {

						} else {
							pertotal = 0;
						}

						break;

					default:
						break;
				}
				double shippingNum = 0;


				// A missing or empty credit counts as 0.
				if (tempinvoice.get(j).getCreditMoney() == null
						|| ("".equals(tempinvoice.get(j).getCreditMoney()))) {
					creditText = 0;
				} else {
					creditText = AppUtils.toDouble(tempinvoice.get(j).getCreditMoney());
				}
				// Shipping is counted only while the shipping-fields setting is on; otherwise it
				// is 0 for both the total and the shipping sum.
				if (sp.getBoolean("setting_shippingfields", false)) {
					if (tempinvoice.get(j).getShippingMoney() != null) {
						shippingNum = AppUtils.toDouble(tempinvoice.get(j).getShippingMoney());
					}

				}
				double realTotal = 0;
				double subtotalnum = AppUtils.toDouble(tempinvoice.get(j).getSubTotalNum());

				//计算discount
				double discount = 0;
				// In the percent case, the discount is percent times subtotal divided by 100. For
				// example, 10 percent of 200 gives 20.
				if (tempinvoice.get(j).getIsUseDiscountPercent() == 0) { //   0 flat  1 percent
					discount = AppUtils.toDouble(tempinvoice.get(j).getDiscount());
				} else {
					discount = AppUtils.toDouble(tempinvoice.get(j).getDiscountPercent()) * subtotalnum / 100;
				}
				// Only the discount is rounded before use. For example, with subtotal 100, an
				// exclusive tax of 10, a flat discount of 5 and nothing else, the total is 10 +
				// 100 - 5 = 105.
				hugetotal = pertotal + (subtotalnum - AppUtils.roundAmount(discount) + shippingNum - wihthholdingText - creditText);

				realTotal = hugetotal;

				// Owed per invoice is total minus paid, so with 40 paid the example gives 65.
				// Overpaid invoices add negative amounts.
				ownoYearText = ownoYearText + (realTotal - paidnumStr);

				oneYearTotalText += realTotal;
				paidTotalText += paidnumStr;
				taxText += tax;
				shippingText += shippingNum;
				// The subtotal column sums the raw subtotals, before discount, tax or shipping.
				subtotalText += AppUtils.toDouble(tempinvoice.get(j).getSubTotalNum());
			}


			yearlyReport.setSales(AppUtils.toAmountString(oneYearTotalText));
			yearlyReport.setPaid(AppUtils.toAmountString(paidTotalText));
			yearlyReport.setOwed(AppUtils.toAmountString(ownoYearText));
			yearlyReport.setTax(AppUtils.toAmountString(taxText));
			yearlyReport.setShippingMoney(AppUtils.toAmountString(shippingText));
			yearlyReport.setSubtotal(AppUtils.toAmountString(subtotalText));
			yearlyReport.setTag(4);
			// The year number is stored as the datetime, so the date sorts compare plain years.
			yearlyReport.setDatetime(yearText);


			AppLog.logDebug("YearTotals:" + yearTotal + ",oneYearTotal:" + oneYearTotalText);
			yearTotal += oneYearTotalText;
			paidTotals += paidTotalText;
			taxTotal += taxText;
			shippingTotal += shippingText;
			owedTotals += ownoYearText;
			yearSubtotal += subtotalText;

			summaryRows.add(yearlyReport);

		}
		// allRows gets only the year rows; the total row is added to summaryRows below and passed
		// separately to populateRows.
		allRows.clear();
		allRows.addAll(summaryRows);
		AppLog.logDebug("YearTotals1111:" + yearTotal);
		ReportsinvoiceDetailDao yearlyReport1 = new ReportsinvoiceDetailDao();
		yearlyReport1.setName("total");

		yearlyReport1.setOwed(AppUtils.toAmountString(owedTotals));
		yearlyReport1.setPaid(AppUtils.toAmountString(paidTotals));
		yearlyReport1.setSales(AppUtils.toAmountString(yearTotal));
		yearlyReport1.setTax(AppUtils.toAmountString(taxTotal));
		yearlyReport1.setShippingMoney(AppUtils.toAmountString(shippingTotal));
		yearlyReport1.setSubtotal(AppUtils.toAmountString(yearSubtotal));
		yearlyReport1.setTag(4);
		summaryRows.add(yearlyReport1);

        // Reapplies whichever column sort was active, so a reload keeps the user's order. For
        // example, sortColumn 3 selects case 4, which is the paid sort.
        showSortedRows(sortColumn + 1, yearlyReport1);

        // The totals are computed on the main thread; adapters are only touched after
        // message 1 is handled.
        Message msg = new Message();
        // The adapters are updated only when this message is handled, after populateRows has
        // rebuilt displayRows.
        msg.what = 1;
        handler.sendMessage(msg);
	}

    /**
     * Case numbers are sortColumn + 1; every other value, including 0 for sortColumn -1, falls
     * back to the year order.
     */
    private void showSortedRows(int flag,ReportsinvoiceDetailDao next) {
        switch (flag) {
            case 1:
                showSubtotalSorted(next);
                break;
            case 2:
                showTaxSorted(next);
                break;
            case 3:
                showSalesSorted(next);
                break;
            case 4:
                showPaidSorted(next);
                break;
            case 5:
                showOwedSorted(next);
                break;
            default:
                showDateSorted(next);
                break;
        }
    }

    private void showDateSorted(ReportsinvoiceDetailDao next) {
        // dateSortState 1 gives ascending years; 0, the initial state, gives the newest year
        // first.
        if (dateSortState == 1) {
            populateRows(sortByDateNewest(allRows), next);
        } else {
            populateRows(sortByDateOldest(allRows), next);
        }
    }

    private void showSubtotalSorted(ReportsinvoiceDetailDao next) {
        // Each amount view re-sorts only for state 1 (ascending) or 2 (descending). With state 0
        // it leaves displayRows as it was.
        if (subtotalSortState == 1) {
            populateRows(sortBySubtotalDesc(allRows), next);
        } else if (subtotalSortState == 2) {
            populateRows(sortBySubtotalAsc(allRows), next);
        }
    }

    private void showTaxSorted(ReportsinvoiceDetailDao next) {
        if (taxSortState == 1) {
            populateRows(sortByTaxDesc(allRows), next);
        } else if (taxSortState == 2) {
            populateRows(sortByTaxAsc(allRows), next);
        }
    }

    private void showSalesSorted(ReportsinvoiceDetailDao next) {
        if (salesSortState == 1) {
            populateRows(sortBySalesDesc(allRows), next);
        } else if (salesSortState == 2) {
            populateRows(sortBySalesAsc(allRows), next);
        }
    }

    private void showPaidSorted(ReportsinvoiceDetailDao next) {
        if (paidSortState == 1) {
            populateRows(sortByPaidDesc(allRows), next);
        } else if (paidSortState == 2) {
            populateRows(sortByPaidAsc(allRows), next);
        }
    }

    private void showOwedSorted(ReportsinvoiceDetailDao next) {
        if (owedSortState == 1) {
            populateRows(sortByOwedDesc(allRows), next);
        } else if (owedSortState == 2) {
            populateRows(sortByOwedAsc(allRows), next);
        }
    }

	// fills the shown rows with the sorted years followed by the total row
	private void populateRows(ArrayList<ReportsinvoiceDetailDao> sorted,ReportsinvoiceDetailDao next) {
		// The snapshot is taken only in the default state, with no column selected and the newest
		// year first.
		if (sortColumn == -1 && dateSortState == 0) {
			originalRows.clear();
			originalRows.ensureCapacity(sorted.size()+1);
			originalRows.addAll(sorted);
			originalRows.add(next);
		}
		displayedRows.clear();

		displayedRows.addAll(sorted);
		displayRows.clear();

		displayRows.ensureCapacity(sorted.size()+1);
		for (int i = 0; i < sorted.size(); i++) {
			ReportShowDao dd = toDisplayDao(sorted.get(i));
			displayRows.add(dd);
		}

		// The total row is appended after the sorted years in both lists, keeping them parallel
		// and the total last.
		displayedRows.add(next);
		displayRows.add(toDisplayDao(next));
	}


	/**
	 * Turns one report row into display strings. The label gets a trailing ">" and every amount is
	 * parsed from its stored string, formatted and prefixed with currencySymbol.
	 */
	private ReportShowDao toDisplayDao(ReportsinvoiceDetailDao dao) {
		ReportShowDao showDao = new ReportShowDao();
		String name = AppUtils.getReportName(activity,dao.getName());
		name = name + ">";
		// Double.valueOf parses the stored amount string, so these fields must hold plain numbers,
		// as toAmountString produced them.
		String subtotal = AppUtils.formatCurrency(currencySymbol,AppUtils.formatNumber(Double.valueOf(dao.getSubtotal())));
		String tax = AppUtils.formatCurrency(currencySymbol,AppUtils.formatNumber(Double.valueOf(dao.getTax())));
		String sales = AppUtils.formatCurrency(currencySymbol,AppUtils.formatNumber(Double.valueOf(dao.getSales())));
		String paid = AppUtils.formatCurrency(currencySymbol,AppUtils.formatNumber(Double.valueOf(dao.getPaid())));
		String owed = AppUtils.formatCurrency(currencySymbol,AppUtils.formatNumber(Double.valueOf(dao.getOwed())));

		showDao.setString1(name);
		showDao.setString2(subtotal);
		showDao.setString3(tax);
		showDao.setString4(sales);
		showDao.setString5(paid);
		showDao.setString6(owed);

		return showDao;
	}


	/**
	 * Sales column toggle: the first click sorts ascending, the second descending, and the third
	 * returns to the default year order through originalDate. Every other column state is cleared
	 * first, so switching columns always starts at ascending.
	 */
	private void showTotalSort(TextView v) {
		sortColumn = 2;
		dateSortState = 0;
		subtotalSortState = 0;
		taxSortState = 0;
		paidSortState = 0;
		owedSortState = 0;
		if (salesSortState == 0) {
			sortAscending = true;
			salesSortState = 1;
			setCompoundDrawable(v,ascendingIcon);
			// compareAmounts(h1, h2) with the arguments swapped puts the smaller sales value
			// first, matching the ascending arrow.
			Collections.sort(allRows, new Comparator<ReportsinvoiceDetailDao>() {
				public int compare(ReportsinvoiceDetailDao h2, ReportsinvoiceDetailDao h1) {
					return compareAmounts(Double.valueOf(h1.getSales()), Double.valueOf(h2.getSales()));
				}
			});
			refreshRows(allRows,false);
		}

		else if (salesSortState == 1) {

			sortAscending = false;
			salesSortState = 2;
			setCompoundDrawable(v,descendingIcon);
			Collections.sort(allRows, new Comparator<ReportsinvoiceDetailDao>() {
				public int compare(ReportsinvoiceDetailDao h2, ReportsinvoiceDetailDao h1) {
					return compareAmounts(Double.valueOf(h2.getSales()), Double.valueOf(h1.getSales()));
				}
			});
			refreshRows(allRows,false);
		}
		else{
			originalDate();
		}


	}

	/**
	 * Tax column toggle with the same three-step cycle as the sales column: ascending, then
	 * descending, then the default year order.
	 */
	private void toggleTaxSort(TextView v) {
		sortColumn = 1;
		dateSortState = 0;
		subtotalSortState = 0;
		paidSortState = 0;
		salesSortState = 0;
		owedSortState = 0;
		if (taxSortState == 0) {
			sortAscending = true;
			taxSortState = 1;
			setCompoundDrawable(v,ascendingIcon);
			Collections.sort(allRows, new Comparator<ReportsinvoiceDetailDao>() {
				public int compare(ReportsinvoiceDetailDao h2, ReportsinvoiceDetailDao h1) {
					return compareAmounts(Double.valueOf(h1.getTax()), Double.valueOf(h2.getTax()));
				}
			});
			refreshRows(allRows,false);
		}

		else if (taxSortState == 1) {

			sortAscending = false;
			taxSortState = 2;
			setCompoundDrawable(v,descendingIcon);
			Collections.sort(allRows, new Comparator<ReportsinvoiceDetailDao>() {
				public int compare(ReportsinvoiceDetailDao h2, ReportsinvoiceDetailDao h1) {
					return compareAmounts(Double.valueOf(h2.getTax()), Double.valueOf(h1.getTax()));
				}
			});
			refreshRows(allRows,false);
		}
		else{
			originalDate();
		}
	}

	/**
	 * Null checks let this run even before the headers have been found.
	 */
	private void clearCompoundDrawables() {
		if (yearHeader != null)
			yearHeader.setCompoundDrawables(null, null, null, null);
		if (subTotalHeader != null)
			subTotalHeader.setCompoundDrawables(null, null, null, null);
		if (taxHeader != null)
			taxHeader.setCompoundDrawables(null, null, null, null);
		if (totalHeader != null)
			totalHeader.setCompoundDrawables(null, null, null, null);
		if (paidHeader != null)
			paidHeader.setCompoundDrawables(null, null, null, null);
		if (owedHeader != null)
			owedHeader.setCompoundDrawables(null, null, null, null);
	}


	/**
	 * Subtotal column toggle with the same three-step cycle: ascending, then descending, then the
	 * default year order.
	 */
	private void toggleSubtotalSort(TextView v) {
		sortColumn = 0;
		dateSortState = 0;
		taxSortState = 0;
		salesSortState = 0;
		paidSortState = 0;
		owedSortState = 0;
		if (subtotalSortState == 0) {
			sortAscending = true;
			subtotalSortState = 1;
			setCompoundDrawable(v,ascendingIcon);
			Collections.sort(allRows, new Comparator<ReportsinvoiceDetailDao>() {
				public int compare(ReportsinvoiceDetailDao h2, ReportsinvoiceDetailDao h1) {
					return compareAmounts(Double.valueOf(h1.getSubtotal()), Double.valueOf(h2.getSubtotal()));
				}
			});
			refreshRows(allRows,false);
		}

		else if (subtotalSortState == 1) {

			subtotalSortState = 2;
			sortAscending = false;
			setCompoundDrawable(v,descendingIcon);
			Collections.sort(allRows, new Comparator<ReportsinvoiceDetailDao>() {
				public int compare(ReportsinvoiceDetailDao h2, ReportsinvoiceDetailDao h1) {
					return compareAmounts(Double.valueOf(h2.getSubtotal()), Double.valueOf(h1.getSubtotal()));
				}
			});
			refreshRows(allRows,false);
		}
		else{
			originalDate();
		}
	}

	/**
	 * Flips the year order: from state 0 it sorts ascending and sets state 1; otherwise it sorts
	 * descending and sets state 0. Coming from an amount column, dateSortState is 0, so the first
	 * year click always gives ascending.
	 */
	private void sortByDate(TextView TextView) {
		sortColumn = -1;
		subtotalSortState = 0;
		taxSortState = 0;
		salesSortState = 0;
		paidSortState = 0;
		owedSortState = 0;
		if (dateSortState == 0) {

			sortAscending = true;
			setCompoundDrawable(TextView,ascendingIcon);
			Collections.sort(allRows, new Comparator<ReportsinvoiceDetailDao>() {
				public int compare(ReportsinvoiceDetailDao h2, ReportsinvoiceDetailDao h1) {
					long datetime = h2.getDatetime();
					long datetime1 = h1.getDatetime();

					if (datetime1-datetime>0) {
						return -1;
					}else if (datetime==datetime1) {
						return 0;
					}else {
						return 1;
					}
				}
			});
			dateSortState = 1;
			refreshRows(allRows,false);

		} else {
			sortAscending = false;
			setCompoundDrawable(TextView,descendingIcon);
			Collections.sort(allRows, new Comparator<ReportsinvoiceDetailDao>() {
				public int compare(ReportsinvoiceDetailDao h2, ReportsinvoiceDetailDao h1) {
					long datetime = h2.getDatetime();
					long datetime1 = h1.getDatetime();
					if (datetime-datetime1>0) {
						return -1;
					}else if (datetime==datetime1) {
						return 0;
					}else {
						return 1;
					}
				}
			});
			dateSortState = 0;
			refreshRows(allRows,false);
		}

	}

	/**
	 * Paid column toggle with the same three-step cycle: ascending, then descending, then the
	 * default year order.
	 */
	private void togglePaidSort(TextView v) {
		sortColumn = 3;
		dateSortState = 0;
		subtotalSortState = 0;
		taxSortState = 0;
		salesSortState = 0;
		owedSortState = 0;
		if (paidSortState == 0) {

			sortAscending = true;
			paidSortState = 1;
			setCompoundDrawable(v,ascendingIcon);
			Collections.sort(allRows, new Comparator<ReportsinvoiceDetailDao>() {
				public int compare(ReportsinvoiceDetailDao h2, ReportsinvoiceDetailDao h1) {
					return compareAmounts(Double.valueOf(h1.getPaid()), Double.valueOf(h2.getPaid()));
				}
			});
			refreshRows(allRows,false);
		}

		else if (paidSortState == 1) {

			sortAscending = false;
			paidSortState = 2;
			setCompoundDrawable(v,descendingIcon);
			Collections.sort(allRows, new Comparator<ReportsinvoiceDetailDao>() {
				public int compare(ReportsinvoiceDetailDao h2, ReportsinvoiceDetailDao h1) {
					return compareAmounts(Double.valueOf(h2.getPaid()), Double.valueOf(h1.getPaid()));
				}
			});
			refreshRows(allRows,false);
		}
		else{
			originalDate();
		}
	}

	/**
	 * Owed column toggle with the same three-step cycle: ascending, then descending, then the
	 * default year order.
	 */
	private void toggleOwedSort(TextView v) {
		sortColumn = 4;
		dateSortState = 0;
		subtotalSortState = 0;
		taxSortState = 0;
		salesSortState = 0;
		paidSortState = 0;
		if (owedSortState == 0) {

			sortAscending = true;
			owedSortState = 1;
			setCompoundDrawable(v,ascendingIcon);
			Collections.sort(allRows, new Comparator<ReportsinvoiceDetailDao>() {
				public int compare(ReportsinvoiceDetailDao h2, ReportsinvoiceDetailDao h1) {
					return compareAmounts(Double.valueOf(h1.getOwed()), Double.valueOf(h2.getOwed()));
				}
			});
			refreshRows(allRows,false);
		}

		else if (owedSortState == 1) {

			sortAscending = false;
			owedSortState = 2;
			setCompoundDrawable(v,descendingIcon);
			Collections.sort(allRows, new Comparator<ReportsinvoiceDetailDao>() {
				public int compare(ReportsinvoiceDetailDao h2, ReportsinvoiceDetailDao h1) {
					return compareAmounts(Double.valueOf(h2.getOwed()), Double.valueOf(h1.getOwed()));
				}
			});
			refreshRows(allRows,false);
		}
		else{
			originalDate();
		}
	}


	/**
	 * Index 0 and any other index not listed go to the year sort.
	 */
	private void setSort(int i,TextView v) {

		switch (i) {
			case 1:
				toggleSubtotalSort(v);
				break;
			case 2:
				toggleTaxSort(v);
				break;
			case 3:
				showTotalSort(v);
				break;
			case 4:
				togglePaidSort(v);
				break;
			case 5:
				toggleOwedSort(v);
				break;
			default:
				sortByDate(v);
				break;
		}


	}


	/**
	 * Clears every header's icon before setting the new one, so only one header shows an arrow at
	 * a time, placed on the right-hand side.
	 */
	private void setCompoundDrawable(TextView textView, Drawable drawable) {
		if (textView != null) {

			clearCompoundDrawables();

			textView.setCompoundDrawables(null, null, drawable, null);
		}

	}


	private Activity activity;
	ProgressDialog progressDialog;
	List<ReportDataRow> rowItems;
	List<List<ReportCell>> groupRows;
	List<ReportGroup> groupList = new ArrayList<>();

	/**
	 * Tablet table: a ListView plus the six clickable headers.
	 */
	private void setupPadLayout() {
		listView = (ListView) findViewById(R.id.salesby_yeardatalistview);
		listView.setFocusable(false);
		yearHeader = (TextView) findViewById(R.id.textview_name1);
		subTotalHeader = (TextView) findViewById(R.id.textview_name2);
		taxHeader = (TextView) findViewById(R.id.textview_name3);
		totalHeader = (TextView) findViewById(R.id.textview_name4);
		paidHeader = (TextView) findViewById(R.id.textview_name5);
		owedHeader = (TextView) findViewById(R.id.textview_name6);
		line1View = (TextView) findViewById(R.id.textview_line1);
		line2View = (TextView) findViewById(R.id.textview_line2);
		line3View = (TextView) findViewById(R.id.textview_line3);
		line4View = (TextView) findViewById(R.id.textview_line4);
		line5View = (TextView) findViewById(R.id.textview_line5);
		line6View = (TextView) findViewById(R.id.textview_line6);
		line7View = (TextView) findViewById(R.id.textview_line7);
		yearHeader.setOnClickListener(this);
		subTotalHeader.setOnClickListener(this);
		taxHeader.setOnClickListener(this);
		totalHeader.setOnClickListener(this);
		paidHeader.setOnClickListener(this);
		owedHeader.setOnClickListener(this);
		// List positions match displayedRows, so tapping the last item opens the total row.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SalesYearActivity.this.startActivity(position);
			}
		});
		setHeadTitle();
	}

	/**
	 * Phone table: the same headers plus two RecyclerViews with dividers, which are kept in
	 * vertical step by the scroll listeners below.
	 */
	private void setupPhoneLayout() {
		yearHeader = (TextView) findViewById(R.id.textview_name1);
		subTotalHeader = (TextView) findViewById(R.id.textview_name2);
		taxHeader = (TextView) findViewById(R.id.textview_name3);
		totalHeader = (TextView) findViewById(R.id.textview_name4);
		paidHeader = (TextView) findViewById(R.id.textview_name5);
		owedHeader = (TextView) findViewById(R.id.textview_name6);
		line1View = (TextView) findViewById(R.id.textview_line1);
		line2View = (TextView) findViewById(R.id.textview_line2);
		line3View = (TextView) findViewById(R.id.textview_line3);
		line4View = (TextView) findViewById(R.id.textview_line4);
		line5View = (TextView) findViewById(R.id.textview_line5);
		line6View = (TextView) findViewById(R.id.textview_line6);
		line7View = (TextView) findViewById(R.id.textview_line7);
		yearHeader.setOnClickListener(this);
		subTotalHeader.setOnClickListener(this);
		taxHeader.setOnClickListener(this);
		totalHeader.setOnClickListener(this);
		paidHeader.setOnClickListener(this);
		owedHeader.setOnClickListener(this);
		leftRecycler = (RecyclerView) findViewById(R.id.RecyclerView_left);
		leftRecycler.setLayoutManager(new LinearLayoutManager(this));
		rightRecycler = (RecyclerView) findViewById(R.id.RecyclerView_right);
		rightRecycler.setLayoutManager(new LinearLayoutManager(this));
		leftRecycler.addItemDecoration(AppUtils.getDividerDecoration(this,1));
		rightRecycler.addItemDecoration(AppUtils.getDividerDecoration(this,1));

		scrollView = (TouchHorizontalScrollView) findViewById(R.id.horizontalScrollview);

		touchLayout = (TouchRelativeLayout) findViewById(R.id.textview_name1_l);

		// the two lists scroll together
		RecyclerView.OnScrollListener leftScroll = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// While the left list is moving, the horizontal scroll view is told to intercept;
				// it is released when scrolling goes idle.
				scrollView.setIntercept(newState != RecyclerView.SCROLL_STATE_IDLE);

			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Only scrolls made by the user are forwarded. The other list's scrollBy triggers
				// its own onScrolled while that list is idle, so the movement does not bounce
				// back.
				if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
					rightRecycler.scrollBy(dx, dy);
				}
			}
		};
		leftRecycler.addOnScrollListener(leftScroll);
		RecyclerView.OnScrollListener rightScroll = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				AppLog.logDebug("newState:" + newState);
				// While the right list is moving, the year-header layout is told to intercept; it
				// is released when scrolling goes idle.
				touchLayout.setIntercept(newState != RecyclerView.SCROLL_STATE_IDLE);

			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
					leftRecycler.scrollBy(dx, dy);
				}
			}
		};
		rightRecycler.addOnScrollListener(rightScroll);
		setHeadTitle();
	}

	private DatabaseAccess dataAccess;
	List<ReportDataRow> tempList = new ArrayList<>();
	List<List<ReportCell>> tempGroupRows = new ArrayList<>();

	private MyApplication app;


	/**
	 * Header labels are shown in upper case; text size is 16 on tablets and 12 on phones, in
	 * setTextSize's default sp unit.
	 */
	private void setHeadTitle() {

		yearHeader.setText(activity.getResources().getString(R.string.yaer_caps).toUpperCase());
		subTotalHeader.setText(activity.getResources().getString(R.string.sub_total).toUpperCase());
		taxHeader.setText(activity.getResources().getString(R.string.tax_caps).toUpperCase());
		totalHeader.setText(activity.getResources().getString(R.string.total).toUpperCase());
		paidHeader.setText(activity.getResources().getString(R.string.paid_caps).toUpperCase());
		owedHeader.setText(activity.getResources().getString(R.string.owed_caps).toUpperCase());

		if (sp.getBoolean("isPad", false)) {
			yearHeader.setTextSize(16);
			subTotalHeader.setTextSize(16);
			taxHeader.setTextSize(16);
			totalHeader.setTextSize(16);
			paidHeader.setTextSize(16);
			owedHeader.setTextSize(16);
		} else {
			yearHeader.setTextSize(12);
			subTotalHeader.setTextSize(12);
			taxHeader.setTextSize(12);
			totalHeader.setTextSize(12);
			paidHeader.setTextSize(12);
			owedHeader.setTextSize(12);
		}
	}


	/**
	 * Passes both the URIs and the files from the last pdfTask run, with request code 444.
	 */
	private void sharePdf() {
		AppUtils.sharePdf(activity,app, pdfUris, pdfFiles, 444);
	}

}
