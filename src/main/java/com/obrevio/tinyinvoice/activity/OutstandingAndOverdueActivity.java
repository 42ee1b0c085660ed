/*
 * Shows a list of invoices picked by one of fourteen report modes, chosen by the
 * "OutstandingOrOverdueindex" preference. The modes are unpaid, overdue, month, quarter, customer
 * range, aging bucket, item, day, year, date range, client, received, partially paid and fully
 * paid. onResume calls queryData, which runs queryTask on a new thread. That task reloads the
 * client and payment maps, fills one result list from the database and the report preferences,
 * sorts it newest first, and posts message 1 to the handler. On the main thread, handleMessage
 * then copies the result into adapterInvoices for the RecyclerView. The same handler also takes
 * share, print and progress messages, and row delete actions mark invoices for sync upload.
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
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.print.PrintManager;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.InvoicesAdapter;
import com.obrevio.tinyinvoice.adpter.PdfPrintAdapter;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.drake.brv.layoutmanager.HoverLinearLayoutManager;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;

import app.db.DatabaseAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;
import app.util.SyncManager;

import com.flurry.android.FlurryAgent;

/**
 * Implementing Handler.Callback lets the handler field send every message to handleMessage, so
 * results from the query thread reach the UI through one entry point.
 */
public class OutstandingAndOverdueActivity extends BaseActivity implements View.OnClickListener, Handler.Callback,
		SwipeRefreshLayout.OnRefreshListener {
	private DatabaseAccess database;
	private ImageView backButton;
	private RecyclerView recyclerView;
	private TextView titleView;
	private MyApplication app;
	public OutstandingAndOverdueActivity activity;
	private InvoicesAdapter invoicesAdapter;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private RelativeLayout rootLayout;
	private SwipeRefreshLayout refreshLayout;
	private int rootWidth;
	/**
	 * Scratch list for the query thread. reloadCaches clears it at the start of every run, so the
	 * cases that call addAll do not pile up invoices from earlier loads.
	 */
	private ArrayList<InvoiceDao> allInvoices = new ArrayList<>();
	private ArrayList<ItemsDao> allItems = new ArrayList<>();
	/**
	 * Holds the result of mode 1; setAdapter shows this list only when the mode is 1.
	 */
	private ArrayList<InvoiceDao> paidInvoices = new ArrayList<>();
	private ArrayList<InvoiceDao> overdueInvoices = new ArrayList<>();
	/**
	 * Result list for modes 3 to 14; modes 1 and 2 use their own lists.
	 */
	private ArrayList<InvoiceDao> filteredInvoices = new ArrayList<>();
	/**
	 * The list handed to InvoicesAdapter; setAdapter refills it in place on every load, and the
	 * row actions remove entries from it by position.
	 */
	private ArrayList<InvoiceDao> adapterInvoices = new ArrayList<>();
	/**
	 * Shared by filterByMonth, filterByYearMonths and the quarter case. The fiscal helpers change
	 * it as they walk across a year boundary, so after a run it holds the last year visited, not
	 * the chosen one.
	 */
	private String filterYear;
	private String[] dueDayOptions;
	
	
	private ArrayList<String> invoiceIds = new ArrayList<>();

	protected RecyclerViewNoBugLinearLayoutManager listLayoutManager;

	private String currencySymbol;

	
	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the main looper even when the query thread sends the message.
	 */
	private Handler handler = new Handler(this);


	/**
	 * Filled only in mode 11, from the "ClientID" intent extra; case 11 passes it to
	 * getClientInvoices.
	 */
	private String clientId = "";

	
	/**
	 * Keyed by invoice ID, as the lookups in cases 12 to 14 show; an invoice with any entry counts
	 * as having a payment.
	 */
	private HashMap<String, PayHistoryDao> totalPayHistories = new HashMap<>();
	private HashMap<String, LogsDao> totalLogs = new HashMap<>();
	private HashMap<String, ClientDao> totalClients = new HashMap<>();
	
	
	/**
	 * Set in onCreate so that only the first queryData call shows the loading dialog; later
	 * refreshes on resume load without it.
	 */
	public boolean firstLoad = false;
	/**
	 * Runs off the main thread. It must touch only data and preferences, never views, and it ends
	 * by posting message 1 so the UI update happens in handleMessage.
	 */
	private Runnable queryTask = new Runnable() {
		@Override
		public void run() {
			// Month number of the fiscal year start, read from "setting_yearstarts"; the month and
			// quarter reports shift their year window when it is above 1.
			int startNumber = AppUtils.getMonthNumber(prefs.getString("setting_yearstarts", "Jan"));
			yearstartnumber = app.getDatabaseAccess().countUserInvoices();
			reloadCaches();
			Calendar c = Calendar.getInstance();
			// Mode 1 is the default when the preference has never been written.
			switch (prefs.getInt("OutstandingOrOverdueindex", 1)) {
			case 1://unpaid
				paidInvoices.clear();
				paidInvoices.addAll(database.getUnsyncedInvoices("Paid",true));
				sortByCreateDate(paidInvoices);
				break;
			case 2://Overdue
				overdueInvoices.clear();
				overdueInvoices.addAll(database.getUnsyncedInvoices("Overdue",false));
				sortByCreateDate(overdueInvoices);
				break;
			case 3:
				// Month report. A month value of "total" means the whole fiscal year of
				// "reportsyear"; otherwise it keeps invoices created in that calendar year and
				// month.
				allInvoices.addAll(database.getInvoicesByType("Invoice"));
				filterYear = prefs.getString("reportsyear", "");
				String filterMonth = prefs.getString("reportsMonth", "");

				filteredInvoices.clear();
				if ("total".equals(filterMonth)) {
					filterByYearMonths(startNumber);
				} else {
					String filterYear = prefs.getString("reportsyear", "");
					for (int i = 0; i < allInvoices.size(); i++) {
						long time = allInvoices.get(i).getCreateDatetime();
						c.setTimeInMillis(time);
						// A createDatetime of 0 means no stored timestamp, so the date string is
						// parsed instead. This branch uses parseDate, while the range cases use
						// parseDateTime.
						if (time == 0) {
							c.setTime(AppUtils.parseDate((allInvoices.get(i).getCreateDate())));
						}
						if (!"total".equals(filterMonth) && !"".equals(filterYear)) {
							if (c.get(Calendar.YEAR) == Integer.parseInt(filterYear)) {
								if (c.get(Calendar.MONTH) + 1 == AppUtils.getMonthNumber(filterMonth)) {
									filteredInvoices.add(allInvoices.get(i));
								}
							}
						}
					}

				}
				sortByCreateDate(filteredInvoices);
				break;
			case 4:
				allInvoices.addAll(database.getInvoicesByType("Invoice"));
				// Quarter report. The quarter number is counted from the fiscal start month, not
				// from January.
				filterYear = prefs.getString("reportsQuarterYear", "");

				filteredInvoices.clear();
				String quarterName = prefs.getString("reportsQuarterName", "");
				if ("total".equals(quarterName)) {
					filterByYearMonths(startNumber);
				} else {
					int quarterStart;
					int quarter = AppUtils.getQuarterNumber(prefs.getString("reportsQuarterName", ""), activity);
					// With a fiscal start after January, the fiscal year is taken to begin in the
					// previous calendar year; the year is moved forward again whenever the month
					// wraps past December.
					if (startNumber > 1) {
						int reportsyear = Integer.parseInt(filterYear);
						reportsyear = reportsyear - 1;
						filterYear = reportsyear + "";
					}
					// Worked case: start month 4, quarter 4, year "2024". The year becomes 2023
					// and quarterStart is 4 + 9 = 13. That wraps to month 1 of 2024, so January to
					// March 2024 are kept. For quarter 2 the months are July to September 2023.
					quarterStart = startNumber + ((quarter - 1) * 3);
					if (quarterStart > 12) {
						quarterStart = quarterStart - 12;
						int reportsyear = Integer.parseInt(filterYear);
						reportsyear = reportsyear + 1;
						filterYear = reportsyear + "";
					}
					// Each pass scans every invoice for one month of the quarter, so three passes
					// cover the quarter and keep the months in order.
					for (int j = 0; j < 3; j++) {
						for (int i = 0; i < allInvoices.size(); i++) {
							long time = allInvoices.get(i).getCreateDatetime();
							c.setTimeInMillis(time);
							if (time == 0) {
								c.setTime(AppUtils.parseDate((allInvoices.get(i).getCreateDate())));
							}
							if (!"total".equals(quarterName)) {
								if (Integer.parseInt(filterYear) == c.get(Calendar.YEAR)) {
									if (c.get(Calendar.MONTH) + 1 == quarterStart) {
										filteredInvoices.add(allInvoices.get(i));
									}
								}
							}
						}
						// Moving from December (12) to 13 wraps to January and moves to the next
						// year, so a quarter can span two calendar years.
						quarterStart = quarterStart + 1;
						if (quarterStart == 13) {
							quarterStart = 1;
							int reportsyear = Integer.parseInt(filterYear);
							reportsyear = reportsyear + 1;
							filterYear = reportsyear + "";
						}
					}
				}
				sortByCreateDate(filteredInvoices);
				break;
			case 5:
				allInvoices.addAll(database.getInvoicesByType("Invoice"));

				filteredInvoices.clear();
				// Customer report over a date range. The stored client name "total" keeps every
				// invoice in the range.
				String selectedTitle = prefs.getString("reportsCustomerClientName", "");
				String fromTime = prefs.getString("reportsstarttime", "");
				String toTime = prefs.getString("reportsendtime", "");
				Calendar fromc = Calendar.getInstance();
				fromc.setTime(AppUtils.parseDateTime(fromTime));
				Calendar toc = Calendar.getInstance();
				toc.setTime(AppUtils.parseDateTime(toTime));
				// The end date is pushed to 23:59:59 of its day, so invoices created on the last
				// day still pass the inclusive check below.
				toc.set(toc.get(Calendar.YEAR), toc.get(Calendar.MONTH), toc.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
				ArrayMap<String, ClientDao> filteredClients = new ArrayMap<>();
				// Maps client IDs to clients for the chosen company name; an invoice is kept when
				// its client ID is a key here.
				filteredClients.putAll(database.getClientMapForCompany(selectedTitle));
				for (int i = 0; i < allInvoices.size(); i++) {
					long time = allInvoices.get(i).getCreateDatetime();
					c.setTimeInMillis(time);
					if (time == 0) {
						c.setTime(AppUtils.parseDateTime((allInvoices.get(i).getCreateDate())));
					}
					if ((c.getTimeInMillis() >= fromc.getTimeInMillis()) && (c.getTimeInMillis() <= toc.getTimeInMillis())) {
						if ("total".equals(selectedTitle)) {
							filteredInvoices.add(allInvoices.get(i));
						} else {
							// The owning client is read from getWhoHas and falls back to
							// getBelongClientID when that is null.
							String filteredClientId = allInvoices.get(i).getWhoHas();
							if (filteredClientId == null) {
								filteredClientId = allInvoices.get(i).getBelongClientID();
							}
							if (filteredClients.containsKey(filteredClientId)) {
								filteredInvoices.add(allInvoices.get(i));
							}
						}
					}

				}

				sortByCreateDate(filteredInvoices);
				break;
			case 6:
				// Aging report. The list loaded by type is cleared at once and replaced by the
				// getUnsyncedInvoices("Paid", true) result, so only that set is bucketed.
				allInvoices.addAll(database.getInvoicesByType("Invoice"));
				filteredInvoices.clear();
				allInvoices.clear();
				allInvoices.addAll(database.getUnsyncedInvoices("Paid",true));
				// Both calendars start at the current time; toC stays "now", while createDateC is
				// reset to each invoice's due date in the loop.
				Calendar toC = Calendar.getInstance();
				Calendar createDateC = Calendar.getInstance();
				String lectedv = prefs.getString("reportAgingClientName", "");
				ArrayMap<String, ClientDao> filteredClientsAging = new ArrayMap<>();
				filteredClientsAging.putAll(database.getClientMapForCompany(lectedv));
				for (int i = 0; i < allInvoices.size(); i++) {
					createDateC.setTime(AppUtils.parseDate(allInvoices.get(i).getDueDate()));
					// the aging buckets compare whole days between now and the due date
					switch (prefs.getInt("reportAgingstate", 1)) {
						// Bucket 1 keeps every invoice of the chosen client, or every invoice when
						// the client is "total", with no date test.
						case 1:
							if (!"total".equals(lectedv)) {
								String filteredClientId = allInvoices.get(i).getWhoHas();
								if (filteredClientId == null) {
									filteredClientId = allInvoices.get(i).getBelongClientID();
								}
								if (filteredClientsAging.containsKey(filteredClientId)) {
									filteredInvoices.add(allInvoices.get(i));
								}
							} else {
								filteredInvoices.add(allInvoices.get(i));
							}
							break;
						case 2:
							if (!"total".equals(lectedv)) {
								String filteredClientId = allInvoices.get(i).getWhoHas();
								if (filteredClientId == null) {
									filteredClientId = allInvoices.get(i).getBelongClientID();
								}
								if (filteredClientsAging.containsKey(filteredClientId)) {
									// Current due means the due date is now or still ahead. The
									// "total" client uses the same check.
									if (createDateC.getTimeInMillis() >= toC.getTimeInMillis()) {
										filteredInvoices.add(allInvoices.get(i));
									}
								}
							} else {
								if (createDateC.getTimeInMillis() >= toC.getTimeInMillis()) {
									filteredInvoices.add(allInvoices.get(i));
								}
							}
							break;
						case 3:
							if (!"total".equals(lectedv)) {
								String filteredClientId = allInvoices.get(i).getWhoHas();
								if (filteredClientId == null) {
									filteredClientId = allInvoices.get(i).getBelongClientID();
								}
								if (filteredClientsAging.containsKey(filteredClientId)) {
									// Whole days are found by integer division of milliseconds by
									// 86,400,000. This bucket keeps invoices past due by 0 to 30
									// days, so one due earlier today is kept.
									if ((createDateC.getTimeInMillis() < toC.getTimeInMillis()) && (toC.getTimeInMillis() / 3600 / 24 / 1000 - createDateC.getTimeInMillis() / 3600 / 24 / 1000 <= 30)) {
										filteredInvoices.add(allInvoices.get(i));
									}
								}
							} else {
								if ((createDateC.getTimeInMillis() < toC.getTimeInMillis()) && (toC.getTimeInMillis() / 3600 / 24 / 1000 - createDateC.getTimeInMillis() / 3600 / 24 / 1000 <= 30)) {
									filteredInvoices.add(allInvoices.get(i));
								}
							}
							break;
						case 4:
							if (!"total".equals(lectedv)) {
								String filteredClientId = allInvoices.get(i).getWhoHas();
								if (filteredClientId == null) {
									filteredClientId = allInvoices.get(i).getBelongClientID();
								}
								if (filteredClientsAging.containsKey(filteredClientId)) {
									// Bucket 31 to 60 days past due. An invoice not yet due gives
									// a day difference of zero or less, so it fails the lower
									// bound without a separate before-now test. Worked case: now
									// at epoch day 19,800 and due on day 19,765 gives 35, which
									// lands here.
									if ((toC.getTimeInMillis() / 3600 / 24 / 1000 - createDateC.getTimeInMillis() / 3600 / 24 / 1000 > 30) && (toC.getTimeInMillis() / 3600 / 24 / 1000 - createDateC.getTimeInMillis() / 3600 / 24 / 1000 <= 60)) {
										filteredInvoices.add(allInvoices.get(i));
									}
								}
							} else {

								if ((toC.getTimeInMillis() / 3600 / 24 / 1000 - createDateC.getTimeInMillis() / 3600 / 24 / 1000 > 30) && (toC.getTimeInMillis() / 3600 / 24 / 1000 - createDateC.getTimeInMillis() / 3600 / 24 / 1000 <= 60)) {
									filteredInvoices.add(allInvoices.get(i));
								}
							}
							break;
						case 5:

							if (!"total".equals(lectedv)) {
								String filteredClientId = allInvoices.get(i).getWhoHas();
								if (filteredClientId == null) {
									filteredClientId = allInvoices.get(i).getBelongClientID();
								}
								if (filteredClientsAging.containsKey(filteredClientId)) {
									// Bucket 61 to 90 whole days past due, with the same epoch-day
									// difference as the buckets before it.
									if ((toC.getTimeInMillis() / 3600 / 24 / 1000 - createDateC.getTimeInMillis() / 3600 / 24 / 1000 > 60) && (toC.getTimeInMillis() / 3600 / 24 / 1000 - createDateC.getTimeInMillis() / 3600 / 24 / 1000 <= 90)) {
										filteredInvoices.add(allInvoices.get(i));
									}
								}
							} else {
								if ((toC.getTimeInMillis() / 3600 / 24 / 1000 - createDateC.getTimeInMillis() / 3600 / 24 / 1000 > 60) && (toC.getTimeInMillis() / 3600 / 24 / 1000 - createDateC.getTimeInMillis() / 3600 / 24 / 1000 <= 90)) {
									filteredInvoices.add(allInvoices.get(i));
								}
							}
							break;
						case 6:

							if (!"total".equals(lectedv)) {
								String filteredClientId = allInvoices.get(i).getWhoHas();
								if (filteredClientId == null) {
									filteredClientId = allInvoices.get(i).getBelongClientID();
								}
								if (filteredClientsAging.containsKey(filteredClientId)) {
									// Bucket over 90 days past due; it has no upper bound.
									if ((toC.getTimeInMillis() / 3600 / 24 / 1000 - createDateC.getTimeInMillis() / 3600 / 24 / 1000) > 90) {
										filteredInvoices.add(allInvoices.get(i));
									}
								}
							} else {
								if ((toC.getTimeInMillis() / 3600 / 24 / 1000 - createDateC.getTimeInMillis() / 3600 / 24 / 1000) > 90) {
									filteredInvoices.add(allInvoices.get(i));
								}
							}
							break;
					}
				}
				sortByCreateDate(filteredInvoices);
				break;
			case 7:
				allInvoices.addAll(database.getInvoicesByType("Invoice"));

				filteredInvoices.clear();
				// Sales-by-item report. "reportsalesByItemDBID" holds a comma-separated ID list;
				// an empty string keeps every invoice in the date range.
				String itemsid = prefs.getString("reportsalesByItemDBID", "");
				String fromtime = prefs.getString("reportsstarttime", "");
				String totime = prefs.getString("reportsendtime", "");
				Calendar fromcalendar = Calendar.getInstance();
				fromcalendar.setTime(AppUtils.parseDateTime(fromtime));
				Calendar tocalendar = Calendar.getInstance();
				tocalendar.setTime(AppUtils.parseDateTime(totime));
				tocalendar.set(tocalendar.get(Calendar.YEAR), tocalendar.get(Calendar.MONTH), tocalendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
				// Worked case: the value "12,40" splits into {"12", "40"}.
				String[] Ids = itemsid.split("[,]");

				for (int k = 0; k < allInvoices.size(); k++) {
					long time = allInvoices.get(k).getCreateDatetime();
					c.setTimeInMillis(time);
					if (time == 0) {
						c.setTime(AppUtils.parseDateTime((allInvoices.get(k).getCreateDate())));
					}
					if ((c.getTimeInMillis() >= fromcalendar.getTimeInMillis()) && (c.getTimeInMillis() <= tocalendar.getTimeInMillis())) {
						if ("".equals(itemsid)) {
							filteredInvoices.add(allInvoices.get(k));
						} else {
							boolean flag = false;
							for (int j = 0; j < Ids.length; j++) {
								if (Ids[j] != null) {
									// This is a substring test on the invoice ID, so an ID holding
									// "40" anywhere matches the example value. One hit is enough
									// to keep the invoice.
									if (allInvoices.get(k).getInvoiceID().contains(Ids[j])) {
										flag = true;
									}
								}
							}
							if (flag) {
								filteredInvoices.add(allInvoices.get(k));
							}

						}
					}

				}

				sortByCreateDate(filteredInvoices);

				break;
			case 8:
				allInvoices.addAll(database.getInvoicesByType("Invoice"));

				filterYear = prefs.getString("reportsyear", "");
				filteredInvoices.clear();
				// Day report, using "reportsyear", "reportsDayMonth" and "reportsDay".
				String day = prefs.getString("reportsDay", "");
				// A day of "0" means the whole month, handled by filterByMonth with the field
				// filterYear set just above.
				if ("0".equals(day)) {
					filterByMonth(AppUtils.getMonthNumber(prefs.getString("reportsDayMonth", "")));
				} else {
					String filterYear = prefs.getString("reportsyear", "");
					String reportsDayMonth = prefs.getString("reportsDayMonth", "");
					String reportday = prefs.getString("reportsDay", "");

					for (int i = 0; i < allInvoices.size(); i++) {
						long time = allInvoices.get(i).getCreateDatetime();
						c.setTimeInMillis(time);
						if (time == 0) {
							c.setTime(AppUtils.parseDateTime((allInvoices.get(i).getCreateDate())));
						}
						if (!"0".equals(prefs.getString("reportsDay", ""))) {
							if (!"".equals(filterYear)) {
								if (Integer.parseInt(filterYear) == c.get(Calendar.YEAR)) {
									if ((c.get(Calendar.MONTH) + 1) == AppUtils.getMonthNumber(reportsDayMonth)) {
										if ((c.get(Calendar.DAY_OF_MONTH)) == Integer.parseInt(reportday)) {
											filteredInvoices.add(allInvoices.get(i));
										}
									}

								}
							}
						}
					}

				}
				sortByCreateDate(filteredInvoices);

				break;
			case 9:
				allInvoices.addAll(database.getInvoicesByType("Invoice"));

				filteredInvoices.clear();
				// Year report. The value "total" keeps every invoice, and an empty year keeps
				// none.
				if ("total".equals(prefs.getString("reportsyear", ""))) {
					filteredInvoices.addAll(allInvoices);
				} else {
					filterYear = prefs.getString("reportsyear", "");

					for (int i = 0; i < allInvoices.size(); i++) {
						long time = allInvoices.get(i).getCreateDatetime();
						c.setTimeInMillis(time);
						if (time == 0) {
							c.setTime(AppUtils.parseDateTime((allInvoices.get(i).getCreateDate())));
						}
						int currentyear = c.get(Calendar.YEAR);
						if (!"".equals(filterYear)) {
							if (Integer.parseInt(filterYear) == currentyear) {
								filteredInvoices.add(allInvoices.get(i));
							}
						}
					}
				}
				sortByCreateDate(filteredInvoices);
				break;
			case 10:
				allInvoices.addAll(database.getInvoicesByType("Invoice"));
				filteredInvoices.clear();
				// Date-range report over all invoices, with no client or item filter.
				String fromdate = prefs.getString("reportsstarttime", "");
				String todate = prefs.getString("reportsendtime", "");
				Calendar fromcalendar2 = Calendar.getInstance();
				fromcalendar2.setTime(AppUtils.parseDateTime(fromdate));
				Calendar tocalendar2 = Calendar.getInstance();
				tocalendar2.setTime(AppUtils.parseDateTime(todate));
				tocalendar2.set(tocalendar2.get(Calendar.YEAR), tocalendar2.get(Calendar.MONTH), tocalendar2.get(Calendar.DAY_OF_MONTH), 23, 59, 59);

				for (int i = 0; i < allInvoices.size(); i++) {
					long time = allInvoices.get(i).getCreateDatetime();
					c.setTimeInMillis(time);
					if (time == 0) {
						c.setTime(AppUtils.parseDateTime((allInvoices.get(i).getCreateDate())));
					}
					// The paired > and == tests make both ends of the range inclusive, the same as
					// >= and <=.
					if ((c.getTimeInMillis() > fromcalendar2.getTimeInMillis()) || (c.getTimeInMillis() == fromcalendar2.getTimeInMillis())) {
						if ((c.getTimeInMillis() < tocalendar2.getTimeInMillis()) || (c.getTimeInMillis() == tocalendar2.getTimeInMillis())) {

							filteredInvoices.add(allInvoices.get(i));


						}
					}
				}
				sortByCreateDate(filteredInvoices);
				break;
			case 11:// client invoices
				filteredInvoices.clear();
				// Client invoices. Type 0 keeps all of them, type 1 only the status "Overdue", and
				// any other type every status except "Paid". Null or empty statuses are skipped
				// for types 1 and 2.
				int client_invoices_type = prefs.getInt("client_invoices_type", 0);// 0 All; 1;overdue; 2.yet to be paid
				allInvoices.addAll(app.getDatabaseAccess().getClientInvoices(clientId));
				if (client_invoices_type != 0) {
					if (client_invoices_type == 1) {// overdue

						for (int j = 0; j < allInvoices.size(); j++) {
							String status = allInvoices.get(j).getStatus();
							if (status != null) {
								if (!"".equals(status)) {
									if ("Overdue".equals(status)) {
										filteredInvoices.add(allInvoices.get(j));
									}
								}
							}
						}


					} else {// unpaid

						for (int j = 0; j < allInvoices.size(); j++) {
							String status = allInvoices.get(j).getStatus();
							if (status != null) {
								if (!"".equals(status)) {
									if (!"Paid".equals(status)) {
										filteredInvoices.add(allInvoices.get(j));
									}
								}
							}
						}

					}
				} else {
					filteredInvoices.addAll(allInvoices);
				}
				sortByCreateDate(filteredInvoices);
				break;
			case 12:// Paid Invoices
				filteredInvoices.clear();
				allInvoices.clear();
				allInvoices.addAll(database.getInvoicesByType("Invoice"));

				for (int j = 0; j < allInvoices.size(); j++) {
					// Received: any invoice with at least one payment-history entry, whatever its
					// balance.
					if (totalPayHistories.containsKey(allInvoices.get(j).getInvoiceID())) {
						filteredInvoices.add(allInvoices.get(j));
					}
				}


				sortByCreateDate(filteredInvoices);
				break;
			case 13://Partially paid
				filteredInvoices.clear();
				allInvoices.clear();
				allInvoices.addAll(database.getUnsyncedInvoices("Paid",true));
				for (int j = 0; j < allInvoices.size(); j++) {
					if (totalPayHistories.containsKey(allInvoices.get(j).getInvoiceID())) {
						// Partially paid: has a payment entry and a parsed balance due above 0.
						if (AppUtils.parseAmount(allInvoices.get(j).getBalanceDue()) > 0) {
							filteredInvoices.add(allInvoices.get(j));
						}
					}
				}
				sortByCreateDate(filteredInvoices);
				break;
			case 14:// fully paid
				filteredInvoices.clear();
				allInvoices.clear();
				allInvoices.addAll(database.getInvoicesByType("Invoice"));
				for (int j = 0; j < allInvoices.size(); j++) {
					if (totalPayHistories.containsKey(allInvoices.get(j).getInvoiceID())) {
						// Fully paid: has a payment entry and a balance due of 0 or less.
						if (AppUtils.parseAmount(allInvoices.get(j).getBalanceDue()) <= 0) {
							filteredInvoices.add(allInvoices.get(j));
						}
					}
				}
				sortByCreateDate(filteredInvoices);
				break;
			default:
				break;
			}
			// Hands off to the main thread; handleMessage case 1 builds the list and clears
			// isQuerying, so this send must run on every path, including mode values not in the
			// switch.
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);

		}
	};
	/**
	 * Guards against starting a second query thread while one is running; it is set in queryData
	 * and cleared only in handleMessage case 1.
	 */
	private boolean isQuerying = false;
	int yearstartnumber = 0;

	private boolean hasPendingSync = false;
	private boolean isPrinting = false;
	private boolean isSharing = false;
	/**
	 * Picks what handleMessage case 100 does with the preview PDF: 1 attaches photos, 2 prints, 3
	 * shares files, 4 shares page images.
	 */
	private int pendingAction = 1;
	private ArrayList<File> shareFiles;
	private ArrayList<Uri> shareUris;

	
	ProgressDialog progressDialog;

	private final int requestCodeFirst = 1001;
	private final int requestCodeSecond = 1002;
	private final int requestCodeThird = 1003;

	

	
	private String invoicePrefix = "INV";
	private ArrayList<ClientDao> clients = new ArrayList<>();

	private ArrayList<ItemsDao> invoiceItems = new ArrayList<>();
	private ArrayList<ItemsDao> selectedItems = new ArrayList<>();
	private ArrayList<InvoiceDao> removedInvoices = new ArrayList<>();
	private ArrayList<MyTimeDao> timeEntries = new ArrayList<>();
	private ArrayList<ExpensesDao> expenses = new ArrayList<>();
	private ArrayList<LogsDao> changeLogs = new ArrayList<>();
	private ArrayList<PayHistoryDao> payHistory = new ArrayList<>();
	private ArrayList<ItemsDao> lineItems = new ArrayList<>();
	
	private int pageIndex = 1;
	private String isSentFlag = "NO";
	private String isPaidFlag = "NO";
	private boolean hasAttachments = false;
	private double totalAmount = 0.00, paidAmount = 0.00, balanceAmount = 0.00, taxAmount = 0.00;
	
	
	boolean showPaid = true;
	boolean showOverdue = true;
	private String searchText = "";
	
	boolean isSearching = false;
	private int selectedIndex = 0;
	private double discountAmount = 0.00;

	/**
	 * Builds one right-side swipe menu item labelled with the delete string, with its width taken
	 * from the dp_70 dimension.
	 */
	private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
		@Override
		public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
			int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
			rightMenu.a(new SwipeMenuItem(activity).k(R.color.red)
					.setText(getResources().getString(R.string.delete)).q(-1).r(width).m(-1));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The exit transition is applied before super.onCreate; finish applies the matching enter
		// transition.
		InvoiceHelper.getInstance().applyExitTransition(this);
		super.onCreate(savedInstanceState);
		MyApplication.activityStack.add(this);
		app = (MyApplication) getApplication();
		activity = OutstandingAndOverdueActivity.this;
		// Registers this activity's handler with the application object, so code holding that
		// object can post the message codes handled in handleMessage.
		app.setOutstandingAndOverdueHandler(handler);
		app.setCurrentActivity(activity);
		database = app.getDatabaseAccess();

		prefs = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
		// Mode 11 needs a client ID from the intent; without extras the activity is finished, and
		// clientId stays empty.
		if (prefs.getInt("OutstandingOrOverdueindex", 1) == 11) {
			if (getIntent().getExtras() == null) {
				finish();
			} else {
				clientId = getIntent().getExtras().getString("ClientID", "");
			}
		}
		prefsEditor = prefs.edit();
		// Resets the invoice edit state and copy flag; commit writes synchronously, so the values
		// are stored before any editor screen opened from here reads them.
		prefsEditor.putInt("currentInvoiceEditStates", 0);
		prefsEditor.putBoolean("current_invoice_isCopy", false);

		prefsEditor.commit();

		// Phones are locked to portrait; on tablets the keyboard pans the window instead.
		if (!prefs.getBoolean("isPad", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

		setContentView(R.layout.activity_outstandingandoverdue);
		AppUtils.setStatusBarColor(activity, activity.getColor(R.color.color_ffEDEDED));

		// Due-day labels read from string resources, in the order 3, 7, 14, 21, 30, 45, 60 and 180
		// days, then due on receipt.
		dueDayOptions = new String[]{activity.getString(R.string.days3), activity.getString(R.string.days7), activity.getString(R.string.days14), activity.getString(R.string.days21), activity.getString(R.string.days30), activity.getString(R.string.days45), activity.getString(R.string.days60), activity.getString(R.string.days180), activity.getString(R.string.dueonreceipt)};

		firstLoad = true;
		currencySymbol = prefs.getString("setting_currency", "$");
		initView();
	}

	/**
	 * Keeps invoices created in the calendar year in the field filterYear and the given month
	 * number (1 to 12), with no fiscal shift. filterYear must hold a number, or the parse throws.
	 */
	private void filterByMonth(int filterMonth) {
		for (int i = 0; i < allInvoices.size(); i++) {
			Calendar c = Calendar.getInstance();
			long time = allInvoices.get(i).getCreateDatetime();
			c.setTimeInMillis(time);
			if (time == 0) {
				c.setTime(AppUtils.parseDate((allInvoices.get(i).getCreateDate())));
			}
			if (c.get(Calendar.YEAR) == Integer.valueOf(filterYear)) {
				if (c.get(Calendar.MONTH) + 1 == filterMonth) {
					filteredInvoices.add(allInvoices.get(i));
				}
			}
		}
	}

	/**
	 * Walks the 12 months of a fiscal year from the given start month and keeps invoices month by
	 * month. Worked case: start 4 and filterYear "2024" give April to December 2023, then January
	 * to March 2024; filterYear ends as "2024". With start 1 it is simply January to December of
	 * that year.
	 */
	private void filterByYearMonths(int yearstartnumber) {
		int datei = yearstartnumber;
		if (datei > 1) {
			filterYear = (Integer.parseInt(filterYear) - 1) + "";
		}
		for (int j = 0; j < 12; j++) {
			for (int i = 0; i < allInvoices.size(); i++) {
				Calendar c = Calendar.getInstance();
				long time = allInvoices.get(i).getCreateDatetime();
				c.setTimeInMillis(time);
				if (time == 0) {
					c.setTime(AppUtils.parseDate((allInvoices.get(i).getCreateDate())));
				}
				if (c.get(Calendar.YEAR) == Integer.parseInt(filterYear)) {
					if (c.get(Calendar.MONTH) + 1 == datei) {
						filteredInvoices.add(allInvoices.get(i));
					}
				}
			}
			datei++;
			if (datei == 13) {
				datei = 1;
				filterYear = (Integer.parseInt(filterYear) + 1) + "";
			}
		}
	}

	/**
	 * Runs first in every query. It empties allInvoices and reloads the client and payment maps,
	 * so the payment filters in cases 12 to 14 see current data.
	 */
	private void reloadCaches() {
		allInvoices.clear();
		totalClients.clear();
		totalClients.putAll(database.getClientMap());
		totalPayHistories.clear();
		totalPayHistories.putAll(database.getPayHistoryMap());
	}

	/**
	 * Title for the aging report: the bucket label alone for the "total" client, or "client -
	 * bucket" otherwise. Bucket 1 with "total" shows the plain invoice label.
	 */
	private void updateAgingTitle() {
		String selectedTitle = prefs.getString("reportAgingClientName", "");
		switch (prefs.getInt("reportAgingstate", 1)) {
			case 1:// total
				if (!"total".equals(selectedTitle)) {
					titleView.setText(prefs.getString("reportAgingClientName", "") + " - " + activity.getString(R.string.toatl_caps));
				} else {
					titleView.setText(activity.getString(R.string.invoice));
				}
				break;
			case 2:// current due
				if (!"total".equals(selectedTitle)) {
					titleView.setText(prefs.getString("reportAgingClientName", "") + " - " + activity.getString(R.string.currentdue_1));
				} else {
					titleView.setText(activity.getString(R.string.currentdue_1));
				}
				break;
			case 3:// Due past 1
				if (!"total".equals(selectedTitle)) {
					titleView.setText(prefs.getString("reportAgingClientName", "") + " - " + activity.getString(R.string.duepast1_1));
				} else {
					titleView.setText(activity.getString(R.string.duepast1_1));
				}
				break;
			case 4:// Due past 2
				if (!"total".equals(selectedTitle)) {
					titleView.setText(prefs.getString("reportAgingClientName", "") + " - " + activity.getString(R.string.duepast2_1));
				} else {
					titleView.setText(activity.getString(R.string.duepast2_1));
				}
				break;
			case 5:// Due past 3
				if (!"total".equals(selectedTitle)) {
					titleView.setText(prefs.getString("reportAgingClientName", "") + " - " + activity.getString(R.string.duepast3_1));
				} else {
					titleView.setText(activity.getString(R.string.duepast3_1));
				}
				break;
			case 6:// Due past 4
				if (!"total".equals(selectedTitle)) {
					titleView.setText(prefs.getString("reportAgingClientName", "") + " - " + activity.getString(R.string.duepast4_1));
				} else {
					titleView.setText(activity.getString(R.string.duepast4_1));
				}
				break;
		}


	}

	/**
	 * Sets the header text from the same mode index and report preferences that queryTask reads,
	 * so the title and the list describe the same selection.
	 */
	private void updateTitle() {
		switch (prefs.getInt("OutstandingOrOverdueindex", 1)) {
			case 1:
				titleView.setText(activity.getString(R.string.unpaid));
				break;
			case 2:
				titleView.setText(activity.getString(R.string.overdue_new));
				break;
			case 3:
				if ("total".equals(prefs.getString("reportsMonth", ""))) {
					titleView.setText(activity.getString(R.string.invoice) + " - " + prefs.getString("reportsyear", ""));
				} else {
					titleView.setText(activity.getString(R.string.invoice) + " - " + AppUtils.getMonthName(activity, prefs.getString("reportsMonth", "")) + "," + prefs.getString("reportsyear", ""));
				}
				break;
			case 4:
				if ("total".equals(prefs.getString("reportsQuarterName", ""))) {
					titleView.setText(activity.getString(R.string.invoice) + " - " + prefs.getString("reportsQuarterYear", ""));
				} else {
					titleView.setText(activity.getString(R.string.invoice) + " - " + AppUtils.getQuarterName(prefs.getString("reportsQuarterName", ""), activity) + "," + prefs.getString("reportsQuarterYear", ""));
				}
				break;
			case 5:
				// The customer title uses the stored client name only when a client database ID is
				// saved; an empty ID falls back to the generic invoice label.
				if ("".equals(prefs.getString("reportsCustomerClientDBID", ""))) {
					titleView.setText(activity.getString(R.string.invoice));
				} else {
					titleView.setText(prefs.getString("reportsCustomerClientName", ""));
				}
				break;
			case 6:
				updateAgingTitle();
				break;
			case 7:
				if ("".equals(prefs.getString("reportsalesByItemDBID", ""))) {
					titleView.setText(activity.getString(R.string.invoice));
				} else {
					titleView.setText(AppUtils.getItemDisplayName(activity, prefs.getString("reportsalesByItemName", "")));
				}
				break;
			case 8:
				if ("0".equals(prefs.getString("reportsDay", ""))) {
					titleView.setText(activity.getString(R.string.invoice) + " - " + AppUtils.getMonthName(activity, prefs.getString("reportsDayMonth", "")));
				} else {
					titleView.setText(activity.getString(R.string.invoice) + " - " + AppUtils.getMonthName(activity, prefs.getString("reportsDayMonth", "")) + "," + prefs.getString("reportsDay", ""));
				}
				break;
			case 9:
				if ("total".equals(prefs.getString("reportsyear", ""))) {
					titleView.setText(activity.getString(R.string.invoice));
				} else {
					titleView.setText(activity.getString(R.string.invoice) + " - " + prefs.getString("reportsyear", ""));
				}
				break;
			case 10:
				titleView.setText(activity.getString(R.string.invoice));
				break;
			case 11:
				if (prefs.getInt("client_invoices_type", 0) == 0) {
					titleView.setText(activity.getString(R.string.invoices));
				} else if (prefs.getInt("client_invoices_type", 0) == 1) {
					titleView.setText(activity.getString(R.string.overdue));
				} else {
					titleView.setText(activity.getString(R.string.balance_text));
				}
				break;
			case 12:
				titleView.setText(activity.getString(R.string.received));
				break;
			case 13:
				titleView.setText(activity.getString(R.string.Partially_paid));
				break;
			case 14:
				titleView.setText(activity.getString(R.string.textviewfullypaid));
				break;
		}
	}

	/**
	 * Binds the views and sets up the list. Data is not loaded here; it arrives later through
	 * queryData and setAdapter.
	 */
	private void initView() {

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
		// Disabled, so the pull gesture does nothing; the layout is still told to stop refreshing
		// after loads and on message 101.
		refreshLayout.setEnabled(false);

		rootLayout = (RelativeLayout) findViewById(R.id.outstanding_relativelayout1);
		// Records the measured root width before each draw; returning true lets the draw go ahead.
		rootLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				rootWidth = rootLayout.getMeasuredWidth();

				return true;
			}
		});
		backButton = (ImageView) findViewById(R.id.outstatanding_imageback);
		backButton.setOnClickListener(activity);
		titleView = (TextView) findViewById(R.id.outstatanding_title);
		titleView.setTypeface(app.getTypeface());
		if (prefs.getBoolean("isPad", false)) {
			titleView.setTextSize(22);
		} else {
			titleView.setTextSize(18);
		}
		updateTitle();
		recyclerView = (RecyclerView) findViewById(R.id.outstatanding_listview);
		HoverLinearLayoutManager linearLayoutManager = new HoverLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
		listLayoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
		linearLayoutManager.K(true);
		linearLayoutManager.setStackFromEnd(false);

		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			private boolean bottomFlag = false;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				int visibleItemCount = layoutManager.getChildCount();  
				int totalItemCount = layoutManager.getItemCount();    
				int firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
				// Marks that the last item has come into view, counting from the first fully
				// visible item.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
					bottomFlag = true;
				}



			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// The flag is cleared once scrolling stops and the list cannot scroll further
				// down.
				if (bottomFlag && newState == RecyclerView.SCROLL_STATE_IDLE) {
					if (!recyclerView.canScrollVertically(1)) {
						bottomFlag = false;
					}
				}
			}
		});

	}

	/**
	 * Only one query runs at a time: a call made while a query is running is dropped, not queued.
	 */
	private void queryData() {
		if (!isQuerying) {
			isQuerying = true;
			if (firstLoad) {
				firstLoad = false;
				showProgressDialog("", activity.getResources().getString(R.string.textview_loading));
			}
			AppLog.logDebug("queryData");
			new Thread(queryTask).start();
		}
	}

	
	private ArrayList<MyTimeDao> timeList = new ArrayList<>();
	private ArrayList<ExpensesDao> expenseList = new ArrayList<>();
	private ArrayList<LogsDao> logList = new ArrayList<>();


	/**
	 * Runs on the main thread after the query posts message 1. It picks the list for the current
	 * mode and copies it into adapterInvoices.
	 */
	private void setAdapter() {
		adapterInvoices.clear();
		if (prefs.getInt("OutstandingOrOverdueindex", 1) == 1) {
			adapterInvoices.addAll(paidInvoices);

		} else if (prefs.getInt("OutstandingOrOverdueindex", 1) == 2) {
			adapterInvoices.addAll(overdueInvoices);
		} else {
			adapterInvoices.addAll(filteredInvoices);
		}
		AppLog.logDebug("listview_InvoiceList:" + adapterInvoices.size());


		// The adapter and its listener are created once. Later loads only refill adapterInvoices
		// and notify the existing adapter.
		if (invoicesAdapter == null) {
			invoicesAdapter = new InvoicesAdapter(activity, app, prefs, 1,adapterInvoices);

			invoicesAdapter.setListener(new InvoicesAdapter.OnInvoiceActionListener() {
				@Override
				public void onItemClick(int position) {
					// Opens the editor only when AppUtils.isClickAllowed returns true, passing the
					// invoice as the "INVOICEDAO" extra and storing "Invoice" as the type.
					if (AppUtils.isClickAllowed()) {
						prefsEditor.putString("invoiceType", "Invoice");
						prefsEditor.commit();
						Intent intent = new Intent(activity, EditInvoiceActivity.class);
						
						intent.putExtra("INVOICEDAO", adapterInvoices.get(position));
						startActivity(intent);
					}
				}

				@Override
				public void onDeleteClick(int position) {
					// A delete does not remove the row from the database. It stamps the access
					// date, sets sync status 2 and update tag 1, saves the invoice, and then
					// queues it for upload.
					removedInvoices.clear();
					if (adapterInvoices.size() > 0) {
						adapterInvoices.get(position).setAccessDate(AppUtils.formatDate(new Date()));
						adapterInvoices.get(position).setSyncStatus(2);
						adapterInvoices.get(position).setUpdataTag(1);
						database.updateInvoice(adapterInvoices.get(position));
						removedInvoices.add(adapterInvoices.get(position));
					}

					// removedInvoices is cleared before each delete, so the upload call only ever
					// gets the one invoice just marked.
					SyncManager.uploadInvoices(prefs, removedInvoices, app);
					// The row is removed from the shown list alone; the next query rebuilds the
					// list from the database.
					adapterInvoices.remove(position);
					invoicesAdapter.notifyItemRemoved(position);
				}

				@Override
				public void onItemLongClick(int position) {
					// Long press offers edit or delete. The delete path repeats the swipe delete
					// steps, but checks the position first and refreshes through setData.
					AlertDialog alertSelect = new AlertDialog.Builder(activity).setItems(new String[]{activity.getResources().getString(R.string.edit), activity.getResources().getString(R.string.delete)}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0:
									prefsEditor.putString("invoiceType", "Invoice");
									prefsEditor.commit();
									Intent intent = new Intent(activity, EditInvoiceActivity.class);
									intent.putExtra("INVOICEDAO", adapterInvoices.get(position));
									startActivity(intent);
									dialog.dismiss();
									break;
								case 1:
									dialog.dismiss();

									payHistory.clear();
									changeLogs.clear();
									selectedItems.clear();
									removedInvoices.clear();

									// Position checks keep a stale position from throwing if the
									// list was reloaded while the dialog was open.
									if (adapterInvoices.size() > 0) {
										if (position < adapterInvoices.size()) {
											adapterInvoices.get(position).setAccessDate(AppUtils.formatDate(new Date()));
											adapterInvoices.get(position).setSyncStatus(2);
											adapterInvoices.get(position).setUpdataTag(1);
											database.updateInvoice(adapterInvoices.get(position));
											removedInvoices.add(adapterInvoices.get(position));
										}
									}


									SyncManager.uploadInvoices(prefs, removedInvoices, app);
									if (position < adapterInvoices.size()) {
										adapterInvoices.remove(position);
										invoicesAdapter.setData(adapterInvoices);
									}

									break;
								default:
									break;
							}

						}
					}).create();
					alertSelect.show();
				}
			});
			recyclerView.setAdapter(invoicesAdapter);
		} else {
			invoicesAdapter.notifyDataSetChanged();
		}
		refreshLayout.setRefreshing(false);

	}

	
	
	@Override
	public void finish() {
		super.finish();
		InvoiceHelper.getInstance().applyEnterTransition(this);
	}

	/**
	 * Message codes: 0 starts a query, 1 shows query results, 100 uses the preview PDF, 101 stops
	 * the refresh spinner, 102 hides the dialog, and 106 shows the application's PDF message.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				AppLog.logDebug("jjjjjjj111111");
				queryData();
				break;
			case 1:
				AppLog.logDebug("jjjjjjj");
				// The list is filled before isQuerying is cleared, so a query started during this
				// update cannot overwrite the result lists while they are read.
				setAdapter();
				isQuerying = false;
				// The dialog is hidden 500 ms later, after the list has had time to draw.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						hideProgressDialog();
					}
				}, 500);


				break;
			case 101:
				refreshLayout.setRefreshing(false);
				break;
			case 100:
				// Builds the share list from the file at "preview_pdf_path", but only if that file
				// exists, then converts each file to a URI.
				shareFiles = new ArrayList<File>();
				shareFiles.clear();
				shareUris = new ArrayList<>();
				shareUris.clear();
				File file = new File(prefs.getString("preview_pdf_path", ""));
				if (file.exists()) {
					shareFiles.add(file);
				}

				for (int i = 0; i < shareFiles.size(); i++) {
					shareUris.add(AppUtils.getFileUri(activity, shareFiles.get(i)));
				}

				switch (pendingAction) {
					case 1:
						
						// Attachment images are added only when the "isemail_photos" preference is
						// on, which is the default.
						if (prefs.getBoolean("isemail_photos", true)) {
							for (int i = 0; i < attachments.size(); i++) {
								shareUris.add(AppUtils.getFileUri(activity, new File(attachments.get(i).getImagePath())));
							}
						}
						hideProgressDialog();
						break;
					case 2://print
						hideProgressDialog();
						FlurryAgent.logEvent("3_print");
						try {
							// Prints through the system print service with PdfPrintAdapter, using
							// "invoiceType_and_Number" as the job name; any exception shows a
							// print-error toast instead.
							PrintManager printManager = (PrintManager) primaryBaseActivity
									.getSystemService(Context.PRINT_SERVICE);
							printManager.print(prefs.getString("invoiceType_and_Number", ""), new PdfPrintAdapter(prefs),
									null);
						} catch (Exception e) {
							Toast.makeText(activity, activity.getResources().getString(R.string.printingerror),
									Toast.LENGTH_SHORT).show();
						}
						break;
					case 3: 
						hideProgressDialog();
						// Shares the PDF files with request code 444.
						AppUtils.shareFilesToApp(activity, app, shareUris, shareFiles, 444);
						break;
					case 4: 
						// Runs on a new thread because it renders the PDF pages to images; it
						// reads shareFiles.get(0), so the preview file must have existed.
						new Thread(new Runnable() {
							@Override
							public void run() {
								shareUris.clear();
								ArrayList<String> bitmapImage = AppUtils.extractPdfImages(shareFiles.get(0), activity,
										InvoiceFiles
												.getStorageRoot(app)
												+ "/TinyInvoice/" + "invoicesPhoto/InvoiceOriginalImage/message",
										"message.png");
								for (int j = 0; j < bitmapImage.size(); j++) {
									shareUris.add(AppUtils.getFileUri(activity, new File(bitmapImage.get(j))));
								}
								hideProgressDialog();
								AppUtils.shareImages(activity, shareUris, 555);
							}
						}).start();
						break;
				}
				break;
			case 102:
				hideProgressDialog();
				break;
			case 106:
				Toast.makeText(activity, app.getPdfMessage(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
		// Returning false tells the Handler that the message was not fully consumed.
		return false;
	}

	/**
	 * Dismisses only when the activity is not finishing and the dialog exists and is showing;
	 * otherwise it does nothing.
	 */
	public void hideProgressDialog() {
		if (!activity.isFinishing()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.outstatanding_imageback:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppLog.logDebug("setColorPDFsetColorPDFsetColorPD44441111");

	}

	@Override
	protected void onDestroy() {
		hideProgressDialog();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts a sync only when the network is available; without one it just stops the refresh
	 * indicator.
	 */
	@Override
	public void onRefresh() {
		if (app.hasNetwork()) {
			AppLog.logDebug("onRefresh");
			BaseActivity.count = 4;
			SyncManager.startSyncWithHandler(handler, 0, prefs, app);
		} else {
			refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Every return to this screen runs a new query, so edits made in the editor show up when the
	 * user comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AppLog.logDebug("queryData11111");
		queryData();
	}

	/**
	 * Creates one indeterminate dialog that cannot be cancelled, and reuses it by updating the
	 * title and message on later calls. It does nothing while the activity is finishing.
	 */
	public void showProgressDialog(String title, String msg) {
		if (!activity.isFinishing()) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(activity, title, msg, true, false);
			} else if (progressDialog.isShowing()) {
				progressDialog.setTitle(title);
				progressDialog.setMessage(msg);
			} else {
				progressDialog.setTitle(title);
				progressDialog.setMessage(msg);
				AppLog.logDebug("ccccccccc66666611111111");
			}
			progressDialog.show();
		}
	}

	/**
	 * Sorts newest first by the parsed createDate string. Unlike the filters, it ignores
	 * createDatetime.
	 */
	private void sortByCreateDate(ArrayList<InvoiceDao> invoiceDaos) {
		Collections.sort(invoiceDaos, new Comparator<InvoiceDao>() {
			@Override
			public int compare(InvoiceDao o1, InvoiceDao o2) {


				String dateStr1 = o1.getCreateDate();
				String dateStr2 = o2.getCreateDate();
				long gap1 = AppUtils.parseDate(dateStr1).getTime() - AppUtils.parseDate(dateStr2).getTime();


				// Worked case: if o1's date is a day before o2's, the gap is negative and 1 is
				// returned, placing o1 after o2.
				if (gap1 < 0) {
					return 1;
				} else if (gap1 == 0) {
					return 0;
				} else {
					return -1;
				}

			}
		});
	}

	
	public ArrayList<AttachmentDao> attachments = new ArrayList<>();
	private ArrayList<LogsDao> logs = new ArrayList<LogsDao>();
	
	private String[] emptyStrings = new String[0];
	
	private ArrayList<ItemsDao> items = new ArrayList<>();

	
	private boolean hasSubTotal = false;
	private double subTotal = 0.00;

	
}
