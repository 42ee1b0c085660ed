/*
 * Shows a CSV report, whose path is stored in shared preferences, inside an activity and lets the
 * user export, mail or print it. onCreate reads the display type, source and statement flag from
 * the intent extras, and initView picks which of three views is visible for that type. onResume
 * starts a worker thread that parses the file with Apache Commons CSV into csvRows; for types 9
 * and up it also builds header and cell lists for a TableView. The worker reports back only
 * through the main-thread handler, whose message codes drive adapter binding, printing, toasts and
 * share or view intents. Leaving by cancel, back or destroy empties the CSV output folder.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.print.PrintManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.PdfPrintAdapter;
import com.obrevio.tinyinvoice.csv.tableview.TableViewAdapter;
import com.evrencoskun.tableview.TableView;

import com.flurry.android.FlurryAgent;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import app.export.CsvListAdapter;
import app.export.CsvRow;
import app.export.PdfSalesReport;
import app.report.CsvTableBuilder;
import report.ReportCell;
import report.ReportDataRow;
import report.ReportGroup;
import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PreViewCSVActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds this same instance, assigned in onCreate, and is used wherever a Context or click
	 * listener is needed.
	 */
	private PreViewCSVActivity context;
	private MyApplication app;
	private SharedPreferences prefs;
	private PrintManager printManager;
	/**
	 * Chooses both the column count read per record and the view used. The 5 here only holds when
	 * the intent has no extras; otherwise onCreate reads csv_display, which defaults to 6.
	 */
	private int displayType = 5;
	/**
	 * Filled by the worker thread. The read methods return a new list that replaces this one, so
	 * the handler copies it into displayRows rather than giving this list to the adapter.
	 */
	private ArrayList<CsvRow> csvRows = new ArrayList<>();
	/**
	 * The list the CsvListAdapter is bound to; it is cleared and refilled in place so
	 * notifyDataSetChanged sees the new contents.
	 */
	private ArrayList<CsvRow> displayRows = new ArrayList<>();
	private int mode = 0; // 0: preview, 1: print
	/**
	 * When true, mail intents built in shareCsv are pre-addressed to the current client's email,
	 * if it is non-empty.
	 */
	private boolean statementMode = false;

	private TextView invoiceAndNumberText;
	private ListView csvListView;
	private ProgressDialog progressDialog;

	/**
	 * Set by loadRunnable from the database invoice count before each parse.
	 */
	int reportType = 0;

	private ImageView cancelButton, functionButton;

	/**
	 * Content URIs built by loadCsvFiles, one per entry in csvFiles; null until the first load,
	 * which MSG_VIEW and shareCsv check for.
	 */
	private ArrayList<Uri> csvUris;
	private File previewFile;
	private ArrayList<File> csvFiles;

	/**
	 * Named handler codes; the literals 100 to 105 mean load done, hide dialog, print, PDF message
	 * toast and worker failure.
	 */
	private static final int MSG_SAVE = 1001;
	private static final int MSG_SHARE = 1002;
	private static final int MSG_VIEW = 1003;

	/**
	 * Set by startLoading before the worker starts; while it is true, further startLoading calls
	 * return at once.
	 */
	private boolean loading = false;

	private String previewPath = "";

	/**
	 * From the SourceType_Reports_PDF extra, or -1; passed to the analytics call in exportCsv.
	 */
	private int sourceType = -1;

	private CsvListAdapter listAdapter;
	private LinearLayout previewLayout;
	private LinearLayout categoryLayout;
	private ListView categoryListView;
	private TableViewAdapter tableAdapter;
	private TableView tableView;



	/**
	 * Empties the TinyInvoice/CSV folder under the storage root, then recreates it if it is
	 * missing. Cancel, back and onDestroy all call it, so leaving can run it twice, and the second
	 * run finds an already empty folder.
	 */
	private void prepareCsvDirectory() {
		String roo = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/CSV/";
		AppUtils.clearDirectory(context, new File(roo));

		File mFile = new File(roo);
		if (!mFile.exists()) {
			mFile.mkdirs();
		}
	}

	/**
	 * Field initializers run when the framework creates the activity on the main thread, so this
	 * no-argument Handler uses the main looper and handleMessage may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("WrongCall")
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// Sent after a parse, and also when the file is missing, in which case csvRows still
			// holds whatever it held before. Type 9 goes to the TableView, and every other type
			// goes to a CsvListAdapter.
			case 100:
				invoiceAndNumberText.setText(prefs.getString("csv_name", ""));
				if (displayType != 9) {
					// displayRows is the adapter's own list, so it is refilled in place instead of
					// being reassigned.
					displayRows.clear(); // clear existing data first
					displayRows.addAll(csvRows);
					if (listAdapter == null) {
						listAdapter = new CsvListAdapter(context, displayRows, displayType);
						// Types 2, 4 and 10 bind to the category list and all others to the
						// plain CSV list. This has to match the views that initView made visible
						// for the same type.
						if (displayType == 2
								|| displayType == 4 || displayType == 10) {
							categoryListView.setAdapter(listAdapter);
						} else {
							csvListView.setAdapter(listAdapter);
						}
					} else {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					// The first message creates the adapter and passes it the header and cell
					// lists that readTableRows built; later messages only call
					// notifyDataSetChanged.
					if (tableAdapter == null) {
						tableAdapter = new TableViewAdapter(context, firstHeader, displayType);
						tableView.setAdapter(tableAdapter);
						tableAdapter.setAllItems(columnHeaders, rowHeaders, cellRows);
					} else {
						tableAdapter.notifyDataSetChanged();
					}

				}
				break;
			case 101:
				hideProgressDialog();
				invoiceAndNumberText.setText(prefs.getString("csv_name", ""));
				break;
			// Reached after PdfSalesReport has written its PDF. The print job uses csv_name as its
			// name, and any failure while opening the print service shows a toast instead.
			case 102:
				FlurryAgent.logEvent("3_print");
				try {
					printManager = (PrintManager) primaryBaseActivity.getSystemService(Context.PRINT_SERVICE);
					String jobName = prefs.getString("csv_name", "");
					printManager.print(jobName, new PdfPrintAdapter(prefs), null);
				} catch (Exception e) {
					Toast.makeText(context,
							context.getResources().getString(R.string.printingerror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 103:
				Toast.makeText(context, app.getPdfMessage(),
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_SAVE:
				exportCsv();
				break;
			case MSG_SHARE:
				shareCsv();
				break;
			// Builds a view intent with the Excel MIME type for the first URI, loading the file
			// list first if it was never built. The chooser result arrives under request code 11.
			case MSG_VIEW:
				if (csvUris == null) {
					loadCsvFiles();
				}
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				viewIntent.addCategory(Intent.CATEGORY_DEFAULT);
				viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Intent finalViewIntent = AppUtils.buildViewIntent(
						viewIntent, "application/vnd.ms-excel", csvUris.get(0), false);
				PreViewCSVActivity.this.startActivityForResult(
						Intent.createChooser(finalViewIntent, "Export"), 11);
				break;
			// The worker threw. The event is logged and the dialog closed.
			case 105:
				FlurryAgent.logEvent("7_CSV_Failed_preview");
				hideProgressDialog();
				break;
			}
			// Runs after every message code, so the progress dialog is closed 500 ms later even
			// for codes such as 100 that do not hide it themselves.
			new android.os.Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					hideProgressDialog();
				}
			}, 500);

		};
	};

	@SuppressLint("WrongCall")
	private void startLoading() {
		if (loading) {
			return;
		}
		loading = true;

		showProgressDialog("", context.getResources().getString(R.string.loading_pleasewait));

		new Thread(loadRunnable).start();
	}

	/**
	 * Each path ends in a handler message: 100 after a parse or when no file is found, 102 after a
	 * PDF is built, and 105 when anything throws. Types below 9 use readCsvRows and types 9 and up
	 * use readTableRows.
	 */
	private Runnable loadRunnable = new Runnable() {

		@SuppressLint("WrongCall")
		@Override
		public void run() {
			try {
				reportType = app.getDatabaseAccess().countUserInvoices();
				if (mode == 0) {
					long time = System.currentTimeMillis();

					// An empty preview_csv_path means no report was prepared, which is handled the
					// same way as a path whose file does not exist.
					if (!"".equals(prefs.getString("preview_csv_path", ""))) {
						previewFile = new File(prefs.getString("preview_csv_path", ""));
						if (previewFile.exists()) {
							csvRows.clear();
							if (displayType < 9) {
								csvRows = readCsvRows(prefs.getString("preview_csv_path", ""));
							} else {
								csvRows = readTableRows(prefs.getString("preview_csv_path", ""));

							}

							long time2 = System.currentTimeMillis() - time;
							AppLog.logDebug("createCSV:" + AppUtils.formatElapsed(time2));
							Message message = new Message();
							message.what = 100;
							handler.sendMessage(message);
						} else {
							// Toasts are posted to the handler so they are created on the main
							// thread, not on this worker.
							handler.post(() -> Toast.makeText(
									context,
									context.getResources().getString(R.string.openthefileerror),
									Toast.LENGTH_SHORT).show());
							// Message 100 is still sent so the title text is set and the adapter
							// is bound even though nothing new was read.
							Message message = new Message();
							message.what = 100;
							handler.sendMessage(message);
						}
					} else {
						handler.post(() -> Toast.makeText(
								context,
								context.getResources().getString(R.string.openthefileerror),
								Toast.LENGTH_SHORT).show());
						Message message = new Message();
						message.what = 100;
						handler.sendMessage(message);
					}
				} else if (mode == 1) {
					new PdfSalesReport(context, csvRows, displayType, app).createPdf(context);
					Message m = new Message();
					m.what = 102;
					handler.sendMessage(m);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message mssage = new Message();
				mssage.what = 105;
				handler.sendMessage(mssage);
			}

		}

	};

	private Runnable exportRunnable = new Runnable() {

		@SuppressLint("WrongCall")
		@Override
		public void run() {
			try {
				new PdfSalesReport(context, csvRows, displayType, app).createPdf(context);
				Message m = new Message();
				m.what = 102;
				handler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				Message mssage = new Message();
				mssage.what = 105;
				handler.sendMessage(mssage);
			}
		}

	};

	/**
	 * Data for the type 9 TableView. In the column-header branches, the file's first record
	 * becomes columnHeaders and each later record adds one entry to rowHeaders and one to
	 * cellRows. firstHeader labels the corner cell.
	 */
	List<ReportGroup> columnHeaders = new ArrayList<>();
	List<ReportDataRow> rowHeaders = new ArrayList<>();
	List<List<ReportCell>> cellRows = new ArrayList<>();
	String firstHeader = "";
	/**
	 * Reads the CSV file into rows for the list display.
	 */
	private ArrayList<CsvRow> readCsvRows(String absolutePath) throws IOException {
		ArrayList<CsvRow> rows = new ArrayList<>();
		rows.clear();
		String csvFilePath = absolutePath;
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(csvFilePath), "UTF-8"), 1024);
		// Passing explicit names to withHeader maps columns by those names but does not skip the
		// file's first line. The header line therefore comes back as an ordinary record, and it is
		// row 0 of the result.
		CSVParser parser = new CSVParser(reader, CSVFormat.DEFAULT
				.withHeader(app.csvHeaders));
		// getRecords reads the whole file into memory before any row is built.
		Iterable<CSVRecord> records = parser.getRecords();
		// Type n reads the first n names of app.csvHeaders. Types 4 and 10 read 4, and any other
		// value, including 8 and 9, reads 9. A record with fewer columns makes get throw, which
		// loadRunnable turns into message 105.
		if (displayType == 2) {
			for (CSVRecord record : records) {
				CsvRow row = new CsvRow();
				row.setStr1(record.get(app.csvHeaders[0]));
				row.setStr2(record.get(app.csvHeaders[1]));
				rows.add(row);
			}
		} else if (displayType == 3) {
			for (CSVRecord record : records) {
				CsvRow row = new CsvRow();
				row.setStr1(record.get(app.csvHeaders[0]));
				row.setStr2(record.get(app.csvHeaders[1]));
				row.setStr3(record.get(app.csvHeaders[2]));
				rows.add(row);
			}
		} else if (displayType == 4 || displayType == 10) {
			for (CSVRecord record : records) {
				CsvRow row = new CsvRow();
				row.setStr1(record.get(app.csvHeaders[0]));
				row.setStr2(record.get(app.csvHeaders[1]));
				row.setStr3(record.get(app.csvHeaders[2]));
				row.setStr4(record.get(app.csvHeaders[3]));
				rows.add(row);
			}
		} else if (displayType == 5) {
			for (CSVRecord record : records) {
				CsvRow row = new CsvRow();
				row.setStr1(record.get(app.csvHeaders[0]));
				row.setStr2(record.get(app.csvHeaders[1]));
				row.setStr3(record.get(app.csvHeaders[2]));
				row.setStr4(record.get(app.csvHeaders[3]));
				row.setStr5(record.get(app.csvHeaders[4]));
				rows.add(row);
			}
		} else if (displayType == 6) {
			for (CSVRecord record : records) {
				CsvRow row = new CsvRow();
				row.setStr1(record.get(app.csvHeaders[0]));
				row.setStr2(record.get(app.csvHeaders[1]));
				row.setStr3(record.get(app.csvHeaders[2]));
				row.setStr4(record.get(app.csvHeaders[3]));
				row.setStr5(record.get(app.csvHeaders[4]));
				row.setStr6(record.get(app.csvHeaders[5]));
				rows.add(row);
			}
		} else if (displayType == 7) {
			for (CSVRecord record : records) {
				CsvRow row = new CsvRow();
				row.setStr1(record.get(app.csvHeaders[0]));
				row.setStr2(record.get(app.csvHeaders[1]));
				row.setStr3(record.get(app.csvHeaders[2]));
				row.setStr4(record.get(app.csvHeaders[3]));
				row.setStr5(record.get(app.csvHeaders[4]));
				row.setStr6(record.get(app.csvHeaders[5]));
				row.setStr7(record.get(app.csvHeaders[6]));
				rows.add(row);
			}
		} else {
			for (CSVRecord record : records) {
				CsvRow row = new CsvRow();
				row.setStr1(record.get(app.csvHeaders[0]));
				row.setStr2(record.get(app.csvHeaders[1]));
				row.setStr3(record.get(app.csvHeaders[2]));
				row.setStr4(record.get(app.csvHeaders[3]));
				row.setStr5(record.get(app.csvHeaders[4]));
				row.setStr6(record.get(app.csvHeaders[5]));
				row.setStr7(record.get(app.csvHeaders[6]));
				row.setStr8(record.get(app.csvHeaders[7]));
				row.setStr9(record.get(app.csvHeaders[8]));
				rows.add(row);
			}

		}
		return rows;
	}

	/**
	 * Reads the same columns as readCsvRows and returns every record as a CsvRow. For types 2, 6,
	 * 7, 10 and the default branch it also treats record 0 as the header row. Example for type 7:
	 * a header line plus 3 data lines gives 4 CsvRows, one columnHeaders list built for 7 columns,
	 * 3 rowHeaders and 3 cellRows.
	 */
	private ArrayList<CsvRow> readTableRows(String absolutePath) throws IOException {
		ArrayList<CsvRow> rows = new ArrayList<>();
		CsvTableBuilder builder = new CsvTableBuilder();

		rows.clear();
		String csvFilePath = absolutePath;
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(csvFilePath), "UTF-8"), 1024);
		CSVParser parser = new CSVParser(reader, CSVFormat.DEFAULT
				.withHeader(app.csvHeaders));
		List<CSVRecord> records = parser.getRecords();
		// Only the header record sets firstHeader and adds a single column group named after its
		// second cell; every record, header included, is still added to rows.
		if (displayType == 2) {
			for (int i = 0; i < records.size(); i++) {
				CSVRecord record = records.get(i);
				if (i == 0) {
					firstHeader = record.get(app.csvHeaders[0]);
					ReportGroup group = new ReportGroup(record.get(app.csvHeaders[1]));
					columnHeaders.add(group);

				}
				CsvRow row = new CsvRow();
				row.setStr1(record.get(app.csvHeaders[0]));
				row.setStr2(record.get(app.csvHeaders[1]));
				rows.add(row);

			}
		} else if (displayType == 3) {
			for (CSVRecord record : records) {
				CsvRow row = new CsvRow();
				row.setStr1(record.get(app.csvHeaders[0]));
				row.setStr2(record.get(app.csvHeaders[1]));
				row.setStr3(record.get(app.csvHeaders[2]));
				rows.add(row);
			}
		} else if (displayType == 4 || displayType == 10) {
			for (int i = 0; i < records.size(); i++) {
				CSVRecord record = records.get(i);
				CsvRow row = new CsvRow();

				row.setStr1(record.get(app.csvHeaders[0]));
				row.setStr2(record.get(app.csvHeaders[1]));
				row.setStr3(record.get(app.csvHeaders[2]));
				row.setStr4(record.get(app.csvHeaders[3]));
                // For type 10 the header row's first cell is replaced by the localized number
                // label, which also becomes firstHeader.
                if ( displayType == 10 && i == 0) {
                    firstHeader = getResources().getString(R.string.number);
                    row.setStr1(firstHeader);
                }
				rows.add(row);
			}
		} else if (displayType == 5) {
			for (int i = 0; i < records.size(); i++) {
				CSVRecord record = records.get(i);
				CsvRow row = new CsvRow();
				row.setStr1(record.get(app.csvHeaders[0]));
				row.setStr2(record.get(app.csvHeaders[1]));
				row.setStr3(record.get(app.csvHeaders[2]));
				row.setStr4(record.get(app.csvHeaders[3]));
				row.setStr5(record.get(app.csvHeaders[4]));
				rows.add(row);
			}
		} else if (displayType == 6) {
			// Both lists are replaced on each call instead of being appended to. Record 0 builds
			// the column headers for 6 columns, and each later record adds a row header made from
			// its own cells plus one row of table cells.
			rowHeaders = new ArrayList<>();
			cellRows = new ArrayList<>();
			for (int i = 0; i < records.size(); i++) {
				CSVRecord record = records.get(i);
				CsvRow row = new CsvRow();

				row.setStr1(record.get(app.csvHeaders[0]));
				row.setStr2(record.get(app.csvHeaders[1]));
				row.setStr3(record.get(app.csvHeaders[2]));
				row.setStr4(record.get(app.csvHeaders[3]));
				row.setStr5(record.get(app.csvHeaders[4]));
				row.setStr6(record.get(app.csvHeaders[5]));
				if (i == 0) {
					columnHeaders = builder.buildColumnHeaders(record, 6, app);
				} else {
					rowHeaders.add(new ReportDataRow(row.toCells()));
					cellRows.add(builder.buildRowCells(record, 6, app));
				}
				rows.add(row);
			}
		} else if (displayType == 7) {
			// Same scheme as type 6, with 7 columns passed to the builder.
			rowHeaders = new ArrayList<>();
			cellRows = new ArrayList<>();
			for (int i = 0; i < records.size(); i++) {
				CSVRecord record = records.get(i);
				CsvRow row = new CsvRow();
				row.setStr1(record.get(app.csvHeaders[0]));
				row.setStr2(record.get(app.csvHeaders[1]));
				row.setStr3(record.get(app.csvHeaders[2]));
				row.setStr4(record.get(app.csvHeaders[3]));
				row.setStr5(record.get(app.csvHeaders[4]));
				row.setStr6(record.get(app.csvHeaders[5]));
				row.setStr7(record.get(app.csvHeaders[6]));

				if (i == 0) {
					columnHeaders = builder.buildColumnHeaders(record, 7, app);
				} else {
					rowHeaders.add(new ReportDataRow(row.toCells()));
					cellRows.add(builder.buildRowCells(record, 7, app));

				}

				rows.add(row);
			}
		} else {
			// Nine-column case, which covers type 9 and any other unmatched type. The header row's
			// first cell becomes the upper-cased number label before the column headers are built.
			rowHeaders = new ArrayList<>();
			cellRows = new ArrayList<>();
			for (int i = 0; i < records.size(); i++) {
				CSVRecord record = records.get(i);
				CsvRow row = new CsvRow();
				row.setStr1(record.get(app.csvHeaders[0]));
				row.setStr2(record.get(app.csvHeaders[1]));
				row.setStr3(record.get(app.csvHeaders[2]));
				row.setStr4(record.get(app.csvHeaders[3]));
				row.setStr5(record.get(app.csvHeaders[4]));
				row.setStr6(record.get(app.csvHeaders[5]));
				row.setStr7(record.get(app.csvHeaders[6]));
				row.setStr8(record.get(app.csvHeaders[7]));
				row.setStr9(record.get(app.csvHeaders[8]));

				if (i == 0) {
					firstHeader = getResources().getString(R.string.number).toUpperCase();
					row.setStr1(firstHeader);
					columnHeaders = builder.buildColumnHeaders(record, 9, app);
				} else {
					rowHeaders.add(new ReportDataRow(row.toCells()));
					cellRows.add(builder.buildRowCells(record, 9, app));
				}
				rows.add(row);
			}

		}
		return rows;
	}

	/**
	 * Rebuilds both lists from preview_csv_path, so each list holds at most one entry. When the
	 * file is missing both lists stay empty but non-null.
	 */
	private void loadCsvFiles() {
		// Clear the list
		csvFiles = new ArrayList<File>();
		csvFiles.clear();
		csvUris = new ArrayList<Uri>();

		File file = new File(prefs.getString("preview_csv_path", ""));
		if (file.exists()) {
			csvFiles.add(file);
		}


		for (int i = 0; i < csvFiles.size(); i++) {

			csvUris.add(AppUtils.getFileUri(context, csvFiles.get(i)));
		}

	}

	/**
	 * Always reloads the file list so the shared URIs match the current preference, logs the
	 * export with sourceType, then hands both lists to AppUtils.shareFiles with request code 444.
	 */
	private void exportCsv() {
		loadCsvFiles();

		AnalyticsTracker.getInstance().trackReport9(app,
                sourceType, 8);

        AppUtils.shareFiles(context, app, csvUris, csvFiles, 444);

	}

	/**
	 * Must run after setContentView. The plain preview list is the default; types 2, 4 and 10
	 * switch to the category list and type 9 to the TableView. Other types leave the TableView as
	 * the layout declares it.
	 */
	private void initView() {
		cancelButton = (ImageView) findViewById(R.id.preview_csv_cancel);
		invoiceAndNumberText = (TextView) findViewById(R.id.preview_csv_invoiceandnumber);
		invoiceAndNumberText.setTypeface(app.getTypeface());
		functionButton = (ImageView) findViewById(R.id.preview_csv_function);
		categoryLayout = (LinearLayout) findViewById(R.id.expensecategory_ll);
		categoryListView = (ListView) findViewById(R.id.expense_by_category_listview);
		previewLayout = (LinearLayout) findViewById(R.id.preview_csv);
		csvListView = (ListView) findViewById(R.id.csvlistview);
		tableView = findViewById(R.id.tableview);

		cancelButton.setOnClickListener(context);
		functionButton.setOnClickListener(context);
		previewLayout.setVisibility(View.VISIBLE);
		csvListView.setVisibility(View.VISIBLE);
        switch (displayType){
            case 2:
            case 4:
            case 10:
			tableView.setVisibility(View.GONE);
			categoryLayout.setVisibility(View.VISIBLE);
			categoryListView.setVisibility(View.VISIBLE);
			previewLayout.setVisibility(View.GONE);
			csvListView.setVisibility(View.GONE);
            break;
			case 9:
			categoryLayout.setVisibility(View.GONE);
			previewLayout.setVisibility(View.GONE);
			csvListView.setVisibility(View.GONE);
			tableView.setVisibility(View.VISIBLE);
			tableView.setIgnoreSelectionColors(true);
			break;
        }
	}

	@SuppressLint("DefaultLocale")
	protected void shareCsv() {
		if (csvFiles == null) {
			loadCsvFiles();
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "TinyInvoice");
		intent.setType("application/vnd.ms-excel");
		List<Intent> listShare = new ArrayList<Intent>();
		List<ResolveInfo> resolveInfos = getPackageManager()
				.queryIntentActivities(intent, 0);
		if (!resolveInfos.isEmpty()) {

			for (ResolveInfo info : resolveInfos) {
				Intent intentShare = new Intent(
						android.content.Intent.ACTION_SEND_MULTIPLE);
				intentShare.setType("application/vnd.ms-excel");
				// The subject is the first file's name, with a fixed fallback when no file was
				// found.
				if (csvFiles.size() != 0) {
					intentShare.putExtra(android.content.Intent.EXTRA_SUBJECT,
							csvFiles.get(0).getName());
					intentShare
							.putExtra(android.content.Intent.EXTRA_TEXT, "");
				} else {
					intentShare.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"Tinyinvoice_");
				}
				// Only mail apps are offered
				if (info.activityInfo.packageName.toLowerCase().contains(
						"mail")
						|| info.activityInfo.name.toLowerCase().contains(
								"mail")
						|| info.activityInfo.packageName.toLowerCase()
								.contains("inbox")
						|| info.activityInfo.packageName.toLowerCase()
								.contains("com.fsck.k9")
						|| info.activityInfo.packageName.toLowerCase()
								.contains("outlook")) {
					if (statementMode) {
						if (app.getClientDao() != null
								&& app.getClientDao().getEmail() != null
								&& !"".equals(app.getClientDao()
										.getEmail())) {
							intentShare.putExtra(
									android.content.Intent.EXTRA_EMAIL,
									new String[] { app.getClientDao()
											.getEmail() });
						}
					}
					intentShare.putExtra(Intent.EXTRA_STREAM, csvUris);
					intentShare.setPackage(info.activityInfo.packageName);
					listShare.add(intentShare);
				}
			}
			// remove(0) takes the first intent out of the list so it is not offered a second time
			// as an initial intent.
			if (listShare.size() > 0) {
				Intent chooserIntent = Intent.createChooser(
						listShare.remove(0), "Export");

				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						listShare.toArray(new Parcelable[] {}));

				PreViewCSVActivity.this.startActivityForResult(chooserIntent,
						3);
			} else {
				Toast.makeText(context,
						getResources().getString(R.string.cannofindmail),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		InvoiceHelper.getInstance().applyEnterTransition(this);
	}

	/**
	 * Skips the dismiss while the activity is finishing, so the handler's delayed hide can safely
	 * fire after the user has left.
	 */
	public void hideProgressDialog() {
		if (context != null && !context.isFinishing()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preview_csv_cancel:
			prepareCsvDirectory();

			finish();
			break;
		case R.id.preview_csv_function:
			if (AppUtils.isExportAllowed()) {
				exportCsv();
			}
			break;
		}
	}

	@SuppressLint({ "WrongCall", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate, ahead of any view setup.
		InvoiceHelper.getInstance().applyExitTransition(this);
		super.onCreate(savedInstanceState);

		// Without extras, the field defaults remain: display type 5, source -1 and no statement
		// addressing.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			sourceType = b.getInt("SourceType_Reports_PDF",
					-1);
			displayType = b.getInt("csv_display", 6);
			statementMode = b.getBoolean("statement", false);
		}
		context = this;
		MyApplication.activityStack.add(this);
		app = (MyApplication) getApplication();
		prefs = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);

		// Phones are locked to portrait; the isPad preference leaves the orientation free.
		if (!prefs.getBoolean("isPad", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_preview_csv);
		AppUtils.setStatusBarColor(PreViewCSVActivity.this,
				ContextCompat.getColor(context, R.color.color_ffEDEDED));
		// The views must exist and their visibility be set before onResume starts the load,
		// because the handler binds adapters to whichever list initView chose.
		initView();
		mode = 0;
		previewPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/CSV/"
				+ prefs.getString("csv_name", "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		prepareCsvDirectory();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back empties the CSV folder and finishes, and the event is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			prepareCsvDirectory();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but the loading flag lets only the first call start a parse.
		startLoading();
	}

	/**
	 * The first call creates and shows the dialog. Later calls change its title and text only
	 * while it is showing, then show it again.
	 */
	public void showProgressDialog(String title, String desc) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(context, title, desc, true,
					false);
		} else if (progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(desc);
		}
		progressDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
