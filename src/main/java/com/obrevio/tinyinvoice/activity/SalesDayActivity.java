/*
 * Builds a month's sales-by-day report from stored invoices, shows it as a sortable table, and
 * exports the shown rows as PDF or CSV. A worker thread loads invoices, groups the selected
 * month's invoices by day of month, and sums each day's subtotal, tax, total, paid and owed. It
 * then hands the rows to uiHandler on the main thread. summaryRows holds the day rows for
 * re-sorting, shownDetailRows holds them in display order with the total row last, and reportRows
 * holds the same rows as formatted strings for the adapters. Export choices run on worker threads
 * and report back through uiHandler message codes that pick the follow-up action.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.SalesDateLeftAdapter;
import com.obrevio.tinyinvoice.adpter.SalesDateRightAdapter;
import com.obrevio.tinyinvoice.adpter.PdfPrintAdapter;
import com.obrevio.tinyinvoice.adpter.ReportByMonthAdapter;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.ReportShowDao;
import com.obrevio.tinyinvoice.dao.ReportsinvoiceDetailDao;
import com.obrevio.tinyinvoice.view.TouchHorizontalScrollView;
import com.obrevio.tinyinvoice.view.TouchRelativeLayout;
import com.obrevio.tinyinvoice.view.InvoiceDetailDialog;
import com.obrevio.tinyinvoice.view.SalesByDayPdfWriter;

import app.db.DatabaseAccess;
import app.export.DayReportCsvExporter;
import app.util.AccessCallback;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.InvoiceHelper;

import report.ReportCell;
import report.ReportGroup;
import report.ReportDataRow;

import java.io.File;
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
 * Screen for the sales-by-day report. It is its own click listener for the back button, the export
 * menu, the month selector and the six column headers, all dispatched by view id in onClick.
 */
public class SalesDayActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Holds this same activity, set in onCreate, and serves as the Context for resources, dialogs
     * and intents.
     */
    private Activity activity;
    private DatabaseAccess dataSource;
    private MyApplication app;
    /**
     * The single progress dialog, created by the first showProgressDialog call and reused for
     * loads and exports.
     */
    @SuppressLint("InflateParams")
    ProgressDialog progressDialog;
    /**
     * panelClosedIcon and panelOpenIcon mark whether the month selector is open; ascendingArrow
     * and descendingArrow mark the sorted column. All four get bounds in initView because
     * setCompoundDrawables draws with a drawable's own bounds.
     */
    private Drawable panelClosedIcon, panelOpenIcon, ascendingArrow, descendingArrow;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private TextView titleView, monthView;
    private ImageView sortToggleImage, backButton, previewButton;
    private RelativeLayout settingsPanel;
    private LinearLayout monthTitleLayout, selectLayout;
    private ListView listView;
    private RecyclerView leftRecycler, rightRecycler;
    private TextView headerDay, headerSubtotal, headerTax, headerTotal, headerPaid, headerOwed, lineView1, lineView2, lineView3, lineView4, lineView5,lineView6,lineView7;
    private  NumberPicker monthPicker;
    private NumberPicker yearPicker;
    private ReportByMonthAdapter gridAdapter;
    private SalesDateLeftAdapter leftAdapter;
    private SalesDateRightAdapter rightAdapter;
    /**
     * currentYear is the calendar year at creation and anchors the year list. currentMonth is
     * 1-based, follows the month picker, and is what loadReportData filters by.
     */
    private int currentYear, currentMonth;
    /**
     * yearText and monthText hold the selected year and the localized month name. loadReportData
     * filters by yearText, and the title shows monthText followed by yearText.
     */
    private String yearText, monthText;
    /**
     * All invoices of type Invoice, replaced only by loadInvoicesTask; every report rebuild
     * filters this list by month.
     */
    private ArrayList<InvoiceDao> invoices = new ArrayList<InvoiceDao>();
    /**
     * Scratch list reused inside loadReportData for one day's invoices at a time.
     */
    private ArrayList<InvoiceDao> monthInvoices = new ArrayList<InvoiceDao>();
    List<ReportDataRow> headerRows;
    List<List<ReportCell>> groupedRows;
    List<ReportGroup> sourceRows = new ArrayList<ReportGroup>();
    List<ReportDataRow> sumRows = new ArrayList<ReportDataRow>();
    List<List<ReportCell>> tempGroups = new ArrayList<List<ReportCell>>();
    private HashMap<String,ArrayList<PayHistoryDao>> payHistories =  new HashMap<String, ArrayList<PayHistoryDao>>();
    private HashMap<String, LogsDao> logsByKey = new HashMap<String, LogsDao>();
    String emptyText = "";
    String currencySymbol = "$";
    private PrintManager printManager;
    /**
     * Day rows built by the last load, followed by the total row.
     */
    private ArrayList<ReportsinvoiceDetailDao> detailRows =  new ArrayList<ReportsinvoiceDetailDao>();
    /**
     * Rows in the order currently shown, with the total row last. Exports and row taps read from
     * here, so a list position here matches the adapter position.
     */
    private ArrayList<ReportsinvoiceDetailDao> shownDetailRows =  new ArrayList<ReportsinvoiceDetailDao>();

    /**
     * Day rows only, without the total, in the order the last load left them. Every header sort
     * starts from a copy of this list.
     */
    private ArrayList<ReportsinvoiceDetailDao> summaryRows =  new ArrayList<ReportsinvoiceDetailDao>();
    private ArrayList<ReportsinvoiceDetailDao> filteredRows =  new ArrayList<ReportsinvoiceDetailDao>();
    /**
     * When true, onResume starts a full reload. It is set at creation and before opening a day's
     * detail screen, so returning refreshes the figures.
     */
    boolean needsReload = true;
    private boolean dataReady;
    /**
     * Guards refreshData and reloadAsync against starting a second load. It is cleared by
     * startActivity and toggleSettingsPanel, not when a load ends.
     */
    private boolean isLoading;
    private  int sortIndex;
    /**
     * Formatted rows parallel to shownDetailRows, built by buildReportRow; the last entry is the
     * formatted total.
     */
    ArrayList<ReportShowDao> reportRows = new ArrayList<ReportShowDao>();
    /**
     * Copy of reportRows that setAdapter hands to the adapters.
     */
    ArrayList<ReportShowDao> displayRows = new ArrayList<ReportShowDao>();
    /**
     * True when the next load should show the loading dialog. A load that shows the dialog resets
     * this to false, so the reload after returning from a detail screen runs without the dialog
     * until toggleSettingsPanel sets it again.
     */
    private boolean showLoading;
    /**
     * Set in onPause and cleared in onResume; row taps are ignored while it is true.
     */
    private boolean isPaused = false;

    /**
     * Passed as the SourceType_Reports_PDF extra to both preview screens; nothing in this class
     * changes it from 1.
     */
    private int sortDirection = 1;
    /**
     * Start time of the current load, used to log how long the load took when message 1 is
     * handled.
     */
    long lastLoadTime = 0;

    // Message codes for share, email and open-in exports
    private final int shareMessageCode = 1001;
    /**
     * uiHandler's switch matches the literal values 1001 to 1003. 1001 leads to the share chooser,
     * 1002 to email and 1003 to open-in, through exportType 3, 1 and 2 respectively.
     */
    private final int emailMessageCode = 1002;
    private final int openInMessageCode = 1003;

    /**
     * Selects what happens once pdfTask has written the PDF: 0 preview, 1 email, 2 open-in, 3
     * share chooser, 4 print.
     */
    private int exportType;
    /**
     * Filled by pdfTask: pdfFiles gets the generated PDF if its file exists, and exportUris gets a
     * content Uri for each file. Email, open-in and share all read exportUris.
     */
    private ArrayList<File> pdfFiles;
    private ArrayList<Uri> exportUris;
    /**
     * Phone layout only. These are the horizontal scroller and the header row whose intercept
     * flags the list scroll listeners switch while a list is moving.
     */
    private TouchHorizontalScrollView horizontalScroll;
    private TouchRelativeLayout touchHeaderLayout;

    /**
     * Full reload on a worker thread. It counts the user's invoices for the purchase checks,
     * reloads all invoices of type Invoice, rebuilds the year list, then builds the report for the
     * selected month.
     */
    private Runnable loadInvoicesTask = new Runnable() {
        @Override
        public void run() {
            AppLog.logDebug("quaryInvoiceData1111");
            // purchaseCount later feeds checkFeatureAccess for the gated export options.
            purchaseCount = app.getDatabaseAccess().countUserInvoices();            dataReady=true;
            invoices.clear();
            invoices.addAll(dataSource.getInvoicesByType("Invoice"));
            // Year options must be rebuilt before loadReportData sends message 1, because that
            // message's handler gives them to the year picker.
            buildYearOptions(invoices);
            AppLog.logDebug("quaryInvoiceData2222");
            AppLog.logVerbose("size===" + logsByKey.size());
            loadReportData();
        }
    };

    /**
     * Invoice count read on the loader thread and passed to AppUtils.checkPurchase; it stays 0
     * until the first load finishes.
     */
    int purchaseCount = 0;

    /**
     * Runs off the main thread. It keeps only invoices whose creation date falls in yearText and
     * currentMonth, groups them by day of month, and builds one ReportsinvoiceDetailDao per day
     * with rounded sums, plus a total row named total. The UI lists are swapped on the main thread
     * through uiHandler, then message 1 refreshes the pickers and adapters. A month with no
     * invoices yields only the total row, built from zero sums.
     */
    private void loadReportData(){

        headerRows = new ArrayList<ReportDataRow>();
        groupedRows = new ArrayList<List<ReportCell>>();
        // Reading the selection into locals means the filter and day dates use one month and year
        // throughout the pass, even if a picker changes while it runs.
        int month = currentMonth;
        String year = yearText;
        detailRows.clear();
        monthInvoices.clear();
        // LinkedHashMap keeps days in the order of their first invoice in invoices. The order
        // shown on screen comes from the sort applied later, not from this map.
        Map<Integer, ArrayList<InvoiceDao>> dayMap = new LinkedHashMap<Integer, ArrayList<InvoiceDao>>();
        dayMap.clear();
        Calendar calendar = Calendar.getInstance();
        for (int k = 0; k < invoices.size(); k++) {
            calendar.setTime(AppUtils.parseDate(invoices.get(k).getCreateDate()));
            int invoiceYear = calendar.get(Calendar.YEAR);
            // Calendar months are 0-based, hence the +1 to compare with the 1-based month. For
            // example, an invoice dated the 14th of the selected month and year goes under dayMap
            // key 14.
            if (invoiceYear ==Integer.valueOf(year) && (calendar.get(Calendar.MONTH)+1)== month) {
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                    if (dayMap.containsKey(day)) {
                        dayMap.get(day).add(invoices.get(k));
                        dayMap.put(day, dayMap.get(day));
                    } else {
                        ArrayList<InvoiceDao> temp = new ArrayList<InvoiceDao>();
                        temp.clear();
                        temp.add(invoices.get(k));
                        dayMap.put(day,temp);
                    }
                }
        }
        // Month-wide sums add the unrounded daily sums, so the total row can differ by a cent from
        // adding up the rounded day rows.
        double totalSales = 0.00;
        double totalPaid = 0.00;
        double totalOwed = 0.00;
        double totalTax = 0.00;
        double totalShipPrice = 0.00;
        double totalSubTotal = 0.00;
        for (Map.Entry<Integer, ArrayList<InvoiceDao>> entry : dayMap.entrySet()){
            int day = entry.getKey();
            double totalAmount = 0.00;
            double totalPaidNum = 0.00;
            double totalLessNum = 0.00;
            double taxSum = 0.0;
            double shipPriceSum = 0.0;
            double subTotalSum = 0.0;
            // monthInvoices now holds only this day's invoices.
            monthInvoices.clear();
            monthInvoices.addAll(entry.getValue());
            ReportsinvoiceDetailDao detailDao = new ReportsinvoiceDetailDao();
            // Reuses the calendar to get this day's date for the row name; month - 1 again
            // converts to Calendar's 0-based month. The display format index comes from
            // Date_formatIndex, default 5.
            calendar.set(Integer.parseInt(year),month - 1,day);
            detailDao.setName(AppUtils.formatDate(calendar.getTime(),prefs.getInt("Date_formatIndex",5)));
            detailDao.setMouth(monthText);
            detailDao.setYear(yearText);
            // The day of month is stored as datetime. The day sorts compare it, and startActivity
            // passes it on as reportsDay.
            detailDao.setDatetime(day);
            for(int i = 0; i < monthInvoices.size(); i++){
                double totalAmountNum;
                // A null or empty paid amount counts as nothing paid.
                if (monthInvoices.get(i).getPaidNum() == null || "".equals(monthInvoices.get(i).getPaidNum())){
                    totalAmountNum = 0.00;
                }else {
                    totalAmountNum = AppUtils.parseDouble(monthInvoices.get(i).getPaidNum());
                }

                // TaxA is the amount shown in the tax column; TaxB is the part added on top of the
                // subtotal for the total. An inclusive tax therefore counts in TaxA but not in
                // TaxB.
                double TaxA;
                double TaxB;
                double withHolding;
                // Tax type 0 means no tax and no withholding.
                if (monthInvoices.get(i).getInvTaxType() == 0) {
                    TaxA = 0;
                    TaxB = 0;
                    TaxB = TaxB + 0;
                    withHolding = 0;
                } else if (monthInvoices.get(i).getInvTaxType() == 1) {
                    // Type 1: the first tax always counts in TaxA, and counts in TaxB only when
                    // FirstInvoiceTaxInclusive is not YES. A second tax follows the same rule when
                    // InvUseSubTaxTwo is 1. For example, a first tax of 8 exclusive and a second
                    // of 2 inclusive give TaxA 10 and TaxB 8.
                    TaxA=monthInvoices.get(i).getInvTaxOneTotal();
                    withHolding = 0;
                    if ("YES".equals(monthInvoices.get(i).getFirstInvoiceTaxInclusive())) {
                        TaxB = 0;
                    } else {
                        TaxB = monthInvoices.get(i).getInvTaxOneTotal();
                    }
                    if (monthInvoices.get(i).getInvUseSubTaxTwo() == 1) {
                        TaxA = TaxA + monthInvoices.get(i).getInvTaxTwoTotal();
                        if ("YES".equals(monthInvoices.get(i).getSecondInvoiceTaxInclusive())) {
                            TaxB = TaxB;
                        } else {
                            TaxB = TaxB + monthInvoices.get(i).getInvTaxTwoTotal();
                        }
                    }
                    // Withholding is subtracted only for type 1, and only when it is enabled and
                    // the stored amount is non-empty; otherwise it stays 0.
                    if (monthInvoices.get(i).getInvUseWithHolding() == 1) {
                        if (monthInvoices.get(i).getWithHoldingMoney() != null && !"".equals(monthInvoices.get(i).getWithHoldingMoney())) {
                            withHolding = AppUtils.parseDouble(monthInvoices.get(i).getWithHoldingMoney());
                        }
                    }
                }else if (monthInvoices.get(i).getInvTaxType() == 2) {
                    // Type 2 is a deducted tax: the stored total is negated and counts in both
                    // columns, lowering the day's total. For example, a deducted 15 gives TaxA =
                    // TaxB = -15.
                    TaxA=-monthInvoices.get(i).getInvDeductedTaxTotal();
                    TaxB = 0;
                    TaxB = TaxB + TaxA;
                    withHolding = 0;
                }else if (monthInvoices.get(i).getInvTaxType() == 3) {
                    // Type 3 is per-item tax; it enters the total only when InvPerItemInclusive is
                    // 0.
                    TaxA=monthInvoices.get(i).getInvPerItemTaxTotal();
                    TaxB = 0;
                    withHolding = 0;
                    if (monthInvoices.get(i).getInvPerItemInclusive() == 0) {
                        TaxB = TaxB + TaxA;
                    }
                }else {
                    // Any other tax type contributes nothing.
                    TaxA = 0;
                    TaxB = 0;
                    withHolding = 0;
                }
                double creditMoney;
                // Credit is subtracted from the total; null or empty counts as 0.
                if (monthInvoices.get(i).getCreditMoney() == null || "".equals(monthInvoices.get(i).getCreditMoney())) {
                    creditMoney = 0.00;
                }else{
                    creditMoney = AppUtils.parseDouble(monthInvoices.get(i).getCreditMoney());
                }
                double shipMoneyA;
                // Shipping counts only when the shipping-fields setting is on and the invoice has
                // a shipping value; otherwise it is 0 for both the total and the shipping sum.
                boolean isShip = prefs.getBoolean("setting_shippingfields", false);
                if(isShip && monthInvoices.get(i).getShippingMoney() != null){
                    shipMoneyA = AppUtils.parseDouble(monthInvoices.get(i).getShippingMoney());
                }else {
                    shipMoneyA = 0;
                }
                double subTotal=AppUtils.parseDouble(monthInvoices.get(i).getSubTotalNum());
                double discountNum;
                double levelmoney;
                // IsUseDiscountPercent 0 means the discount field is a fixed amount; otherwise the
                // percent field is applied to the subtotal. For example, a subtotal of 200 at 15
                // percent gives 200 * 15 / 100 = 30.
                if(monthInvoices.get(i).getIsUseDiscountPercent()==0){
                    discountNum=AppUtils.parseDouble(monthInvoices.get(i).getDiscount());
                    levelmoney=discountNum;
                }else{
                    discountNum=AppUtils.parseDouble(monthInvoices.get(i).getDiscountPercent());
                    //计算折扣的价格
                    double a1=subTotal*discountNum;
                    levelmoney=     a1/100.0;
                }
                // The discount is rounded before it enters the total.
                levelmoney=AppUtils.roundValue(levelmoney);
                // Invoice total = added tax + subtotal - discount + shipping - withholding -
                // credit. For example, subtotal 100, discount 10, exclusive tax 8, shipping 5 and
                // no withholding or credit give 8 + 95 = 103; with 50 paid, 53 is owed.
                double totalAmount3=TaxB+(subTotal-levelmoney+shipMoneyA-withHolding-creditMoney);
                // Owed is total minus paid for each invoice, so an overpaid invoice lowers the
                // day's owed figure and can make it negative.
                totalLessNum += totalAmount3 - totalAmountNum;
                totalAmount += totalAmount3;
                totalPaidNum += totalAmountNum;
                taxSum += TaxA;
                shipPriceSum += shipMoneyA;
                subTotalSum += subTotal;
            }
            // Each day row stores rounded sums, while the month totals below keep the unrounded
            // ones.
            detailDao.setSales(AppUtils.roundMoney(totalAmount));
            detailDao.setPaid(AppUtils.roundMoney(totalPaidNum));
            detailDao.setOwed(AppUtils.roundMoney(totalLessNum));
            detailDao.setTax(AppUtils.roundMoney(taxSum));
            detailDao.setShippingMoney(AppUtils.roundMoney(shipPriceSum));
            detailDao.setSubtotal(AppUtils.roundMoney(subTotalSum));
            detailDao.setTag(1);
            totalSales += totalAmount;
            totalTax += taxSum;
            totalShipPrice += shipPriceSum;
            totalSubTotal += subTotalSum;
            totalOwed += totalLessNum;
            detailRows.add(detailDao);
            totalPaid += totalPaidNum;
        }

        // Snapshot of the day rows taken before the total is appended, so summaryRows never
        // contains the total row and sorting cannot move it.
        final ArrayList<ReportsinvoiceDetailDao> dayRows = new ArrayList<ReportsinvoiceDetailDao>(detailRows);

        // Total row built from the month-wide sums; appendSummaryRow places it after the sorted
        // day rows.
        final ReportsinvoiceDetailDao summaryDao = new ReportsinvoiceDetailDao();
        summaryDao.setName("total");
        summaryDao.setOwed(AppUtils.roundMoney(totalOwed));
        summaryDao.setPaid(AppUtils.roundMoney(totalPaid));
        summaryDao.setSales(AppUtils.roundMoney(totalSales));
        summaryDao.setTax(AppUtils.roundMoney(totalTax));
        summaryDao.setShippingMoney(AppUtils.roundMoney(totalShipPrice));
        summaryDao.setSubtotal(AppUtils.roundMoney(totalSubTotal));
        summaryDao.setTag(1);
        detailRows.add(summaryDao);
        // The list swaps run on the main thread. Posting this runnable before sending message 1 to
        // the same handler means the rows are sorted and reportRows is rebuilt before setAdapter
        // reads it.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                summaryRows.clear();
                summaryRows.addAll(dayRows);
                // sortColumn + 1 maps back to the setSort index: -1 (day) becomes 0, 0 (subtotal)
                // becomes 1, and so on up to 4 (owed) becoming 5. A reload therefore keeps the
                // column and direction last chosen.
                applySortAt(sortColumn + 1, summaryDao);
            }
        });
        Message message1 = new Message();
        message1.what = 1;
        uiHandler.sendMessage(message1);

    }

    /**
     * Re-applies the current sort to summaryRows in place and rebuilds the shown lists with the
     * total last. Whenever sortColumn points at a non-day column, that column's state is 1 or 2,
     * because originalDate resets sortColumn to -1 whenever the states return to 0.
     */
    private void applySortAt(int viewId, ReportsinvoiceDetailDao summaryDao) {
        switch (viewId) {
            case 1:     applySubtotalSort(summaryDao); break;
            case 2: applyTaxSort(summaryDao); break;
            case 3:   applySalesSort(summaryDao); break;
            case 4:   applyPaidSort(summaryDao); break;
            case 5:   applyOwedSort(summaryDao); break;
            default:    applyDateSort(summaryDao);
        }
    }
    /**
     * dateSortState 1 means the last day toggle chose ascending, and sortByDateDesc, whose
     * comparator places smaller days first, reproduces it. State 0 puts the largest day first.
     */
    private void applyDateSort(ReportsinvoiceDetailDao summaryDao) {
        if(dateSortState==1) {
            appendSummaryRow(sortByDateDesc(summaryRows), summaryDao);
        }else{
            appendSummaryRow(sortByDateAsc(summaryRows), summaryDao);
        }
    }
    /**
     * taxSortState tracks the subtotal column: state 1 re-applies smallest first and state 2
     * largest first, matching the arrows set in sortBySubtotal.
     */
    private void applySubtotalSort(ReportsinvoiceDetailDao summaryDao) {
        if(taxSortState==1){
            appendSummaryRow(sortBySubtotalDesc(summaryRows), summaryDao);
        }else if(taxSortState==2){
            appendSummaryRow(sortBySubtotalAsc(summaryRows), summaryDao);
        }
    }
    /**
     * taxTwoSortState tracks the tax column: 1 is smallest tax first, 2 largest first.
     */
    private void applyTaxSort(ReportsinvoiceDetailDao summaryDao) {
        if(taxTwoSortState==1) {
            appendSummaryRow(sortByTaxDesc(summaryRows), summaryDao);
        }else if(taxTwoSortState==2){
            appendSummaryRow(sortByTaxAsc(summaryRows), summaryDao);
        }
    }
    /**
     * Total column: state 1 orders days by ascending total, state 2 by descending total.
     */
    private void applySalesSort(ReportsinvoiceDetailDao summaryDao) {
        if(salesSortState==1){
            appendSummaryRow(sortBySalesDesc(summaryRows), summaryDao);
        }else{
            if(salesSortState==2) {
                appendSummaryRow(sortBySalesAsc(summaryRows), summaryDao);
            }
        }
    }
    /**
     * Same pattern for paid amounts.
     */
    private void applyPaidSort(ReportsinvoiceDetailDao summaryDao) {
        if(paidSortState==1) {
            appendSummaryRow(sortByPaidDesc(summaryRows), summaryDao);
        }else{
            if(paidSortState==2) {
                appendSummaryRow(sortByPaidAsc(summaryRows), summaryDao);
            }
        }
    }
    /**
     * Same pattern for owed amounts.
     */
    private void applyOwedSort(ReportsinvoiceDetailDao summaryDao) {
        if(owedSortState==1) {
            appendSummaryRow(sortByOwedDesc(summaryRows), summaryDao);
        }else{
            if(owedSortState==2) {
                appendSummaryRow(sortByOwedAsc(summaryRows), summaryDao);
            }
        }

    }

    /**
     * Replaces shownDetailRows and reportRows with the given day rows in their current order and
     * appends the total row to both, keeping the two lists the same length and order. The
     * parameter sourceRows hides the field of the same name.
     */
    private void appendSummaryRow(ArrayList<ReportsinvoiceDetailDao> sourceRows, ReportsinvoiceDetailDao summaryDao) {
        shownDetailRows.clear();
        shownDetailRows.ensureCapacity(sourceRows.size()+1);
        shownDetailRows.addAll(sourceRows);

        reportRows.clear();
        Calendar calendar = Calendar.getInstance();
        reportRows.ensureCapacity(sourceRows.size()+1);
        // Each day row is formatted at the position it holds in shownDetailRows, so one position
        // indexes both lists.
        for(int i = 0 ; i < sourceRows.size() ; i++){
            ReportsinvoiceDetailDao dao = sourceRows.get(i);
            reportRows.add(buildReportRow(dao));
        }
        shownDetailRows.add(summaryDao);
        reportRows.add(buildReportRow(summaryDao));}



            /**
             * Keeps the right list aligned with the left one. While the left list is being
             * scrolled, each movement is replayed on the right list, and the horizontal scroller's
             * intercept flag stays on until the left list is idle.
             */
            private   RecyclerView.OnScrollListener leftListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    horizontalScroll.setIntercept(newState != RecyclerView.SCROLL_STATE_IDLE);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only the list whose own state is not idle forwards its movement. The other
                    // list stays idle while scrollBy moves it, so the movement is not sent back.
                    if (leftRecycler.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                        rightRecycler.scrollBy(dx, dy);
                    }
                }
            };
            /**
             * Mirror of leftListener for the right list; it switches the header layout's intercept
             * flag instead.
             */
            private   RecyclerView.OnScrollListener rightListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    AppLog.logDebug("newState:"+newState);
                    touchHeaderLayout.setIntercept(newState != RecyclerView.SCROLL_STATE_IDLE);
                }
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (rightRecycler.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                        leftRecycler.scrollBy(dx, dy);
                    }
                }
            };

    /**
     * Worker-thread rebuild for a new month or year selection. It reuses the loaded invoices and
     * year list and only recomputes the report.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            loadReportData();
        }
    };

    /**
     * Must run on the main thread; it publishes reportRows to the views. Tablets use one ListView
     * adapter; phones give the same rows to the adapters of both RecyclerViews so their positions
     * line up. Adapters are created on the first call, which also puts the descending arrow on the
     * day header to match the default order. Later calls only pass new data.
     */
    private void setAdapter(){
        displayRows.clear();
        displayRows.ensureCapacity(reportRows.size());
        displayRows.addAll(reportRows);
        if(prefs.getBoolean("isPad",false)) {
            if (gridAdapter == null) {
                gridAdapter = new ReportByMonthAdapter(activity, prefs);
                listView.setAdapter(gridAdapter);
                gridAdapter.setData(displayRows);
                setCompoundDrawable(headerDay, descendingArrow);
            } else {
                gridAdapter.setData(displayRows);
            }
        }else{
            if(leftAdapter == null){
                leftAdapter = new SalesDateLeftAdapter(activity,prefs);
                leftRecycler.setAdapter(leftAdapter);
                leftAdapter.setData(displayRows);
                leftAdapter.setOnClickListener(leftClickListener);
                setCompoundDrawable(headerDay, descendingArrow);
            }else{
                AppLog.logDebug("RowHeaderList:"+headerRows.size());
                leftAdapter.setData(displayRows);
            }

            if(rightAdapter == null){
                rightAdapter = new SalesDateRightAdapter(activity,prefs);
                rightRecycler.setAdapter(rightAdapter);
                rightAdapter.setData(displayRows);
                rightAdapter.setOnClickListener(rightClickListener);
            }else{
                AppLog.logDebug("RowHeaderList:"+headerRows.size());
                rightAdapter.setData(displayRows);
            }
        }

    }

    /**
     * Rebuilt after each load. Picker values run from 0 to one less than the number of month
     * names, index i meaning month i + 1, and the selection starts at currentMonth - 1. A change
     * only updates currentMonth and monthText; the report reloads when the settings panel closes.
     */
    private void setupMonthPicker(){
        int defaultMonth = currentMonth - 1 ;
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Labels are cleared before the bounds change and set again once the range is final, so
        // the old labels array never has to fit a different range.
        monthPicker.setDisplayedValues(null);
        monthPicker.setMaxValue(AppUtils.getMonthNames(activity,"Jan").length-1);
        monthPicker.setMinValue(0);
        monthPicker.setDisplayedValues(AppUtils.getMonthNames(activity,"Jan"));
        monthPicker.setWrapSelectorWheel(false);
        monthPicker.setValue(defaultMonth);
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int index = picker.getValue();
                currentMonth = index + 1;
                monthText=AppUtils.getMonthName(activity, currentMonth);
            }
        });
    }


    /**
     * Main-thread dispatcher for worker results, created in a field initializer with no Looper
     * argument and so bound to the thread that constructs the activity. Message 1 refreshes the
     * pickers and adapters after a load. Messages 1001 to 1003 start a PDF, and 7 to 11 act on a
     * finished PDF according to exportType. Message 12 reports a failure and 13 opens the CSV
     * preview.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Year options come first, since setupYearPicker reads the yearOptions just
                    // rebuilt. setAdapter then shows the rows posted just before this message.
                    setupYearPicker();
                    setupMonthPicker();
                    setAdapter();
                    AppLog.logDebug("hideProgressDialog:" + AppUtils.formatDuration(System.currentTimeMillis() - lastLoadTime));
                    break;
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
                case 7:
                    hideProgressDialog();
                    app.pdfAttachmentDaos.clear();
                    Intent intent = new Intent(activity, PreviewActivity.class);
                    intent.putExtra("SourceType_Reports_PDF", sortDirection);
                    startActivity(intent);
                    break;
                case 8:
                    sendEmail();
                    break;
                case 9:
                    // The PDF file may not have existed when pdfTask ran, leaving exportUris
                    // empty; in that case the data error toast is shown instead of a chooser.
                    if (exportUris == null || exportUris.isEmpty()) {
                        hideProgressDialog();
                        Toast.makeText(activity, activity.getResources().getString(R.string.dataerror_toast), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Intent openFile= new Intent(Intent.ACTION_VIEW);
                    openFile.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Only the first PDF is opened; the chooser result comes back with request
                    // code 11.
                    Intent openIntent= AppUtils.buildViewIntent(openFile, "application/pdf",exportUris.get(0),false);
                    startActivityForResult(Intent.createChooser(openIntent, "Export"), 11);
                    break;
                case 10:
                    openExportChooser();
                    break;
                case 11:
                    FlurryAgent.logEvent("3_print");
                    try {

                        // The job is named from invoiceType_and_Number, which pdfTask set to the
                        // sales-by-day title before sending message 11. Any exception while
                        // starting the job shows the printing error toast.
                        printManager = (PrintManager) primaryBaseActivity.getSystemService(PRINT_SERVICE);
                        String jobName1 = prefs.getString("invoiceType_and_Number","");
                        printManager.print(jobName1, new PdfPrintAdapter(prefs), null);
                    } catch (Exception e) {
                        Toast.makeText(activity,  activity.getResources().getString(R.string.printingerror), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 12:
                    hideProgressDialog();
                    Toast.makeText(activity, activity.getResources().getString(R.string.dataerror_toast), Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    hideProgressDialog();
                    // Reuses the intent variable declared under case 7; csv_display 6 is passed to
                    // the CSV preview unchanged.
                    intent = new Intent(activity, PreViewCSVActivity.class);
                    intent.putExtra("SourceType_Reports_PDF",sortDirection);
                    intent.putExtra("csv_display",6);
                    startActivity(intent);
                    break;

            }
            new Handler().postDelayed(new Runnable() {           //delay 500ms for progressDialog
                @Override
                public void run() {
                    hideProgressDialog();
                }
            }, 500);
            super.handleMessage(msg);
        }
    };

    /**
     * Worker-thread PDF export of shownDetailRows, so the PDF follows the on-screen sort and
     * includes the total row; the title comes from monthView. After writing, the file at
     * preview_pdf_path is collected if it exists and turned into Uris. exportType then picks the
     * uiHandler message that finishes the job, and any exception sends message 12.
     */
    private Runnable pdfTask = new Runnable() {
        @SuppressLint("WrongCall")
        @Override
        public void run() {
            try {
                // The sales-by-day title is saved as the name the print branch later reads for its
                // job.
                prefsEditor.putString("invoiceType_and_Number",
                        activity.getResources().getString(R.string.sales_by_day));
                prefsEditor.commit();
                File pdfFile;

                String  title = monthView.getText().toString();

                SalesByDayPdfWriter Ped = new SalesByDayPdfWriter(activity,shownDetailRows,title,app);
                Ped.createPdf(activity);

                pdfFiles = new ArrayList<File>();
                pdfFiles.clear();

                exportUris = new ArrayList<Uri>();
                // Only an existing file is added; a missing one leaves pdfFiles and exportUris
                // empty, which the open-in branch checks.
                pdfFile =  new File(prefs.getString("preview_pdf_path",""));
                if (pdfFile.exists()) {
                    pdfFiles.add(pdfFile);
                }

                for(int i =0;i<pdfFiles.size();i++){
                    exportUris.add(AppUtils.getFileUri(activity, pdfFiles.get(i)));
                }
                // exportType 0 to 4 map to messages 7 to 11. Any other value sends no follow-up
                // message, though the success event is still logged.
                if (exportType == 0){
                    Message message5 = new Message();
                    message5.what=7;
                    uiHandler.sendMessage(message5);

                }else if (exportType == 1){
                    Message message6 = new Message();
                    message6.what=8;
                    uiHandler.sendMessage(message6);
                }else if (exportType == 2){
                    Message message7 = new Message();
                    message7.what=9;
                    uiHandler.sendMessage(message7);
                }else if (exportType == 3){
                    Message message8 = new Message();
                    message8.what=10;
                    uiHandler.sendMessage(message8);
                }else if (exportType == 4){
                    Message message9 = new Message();
                    message9.what=11;
                    uiHandler.sendMessage(message9);
                }
                FlurryAgent.logEvent("7_PDF_Success");
            } catch (Exception e) {
                e.printStackTrace();
                FlurryAgent.logEvent("7_PDF_Failed");
                Message message = new Message();
                message.what=12;
                uiHandler.sendMessage(message);
            }
        }
    };

    /**
     * Shows the wait dialog and runs pdfTask on a new thread. exportType must be set before this
     * call, because pdfTask reads it after writing the PDF.
     */
    private void CreateReportsPDF(){
        showProgressDialog("", activity.getResources().getString(R.string.loading_pleasewait));
        new Thread(pdfTask).start();
    }

    /**
     * Worker-thread CSV export of shownDetailRows, named from the sales-by-day title and the shown
     * month. Success opens the CSV preview through message 13; failure sends message 12.
     */
    private Runnable csvTask = new Runnable() {
        @SuppressLint("WrongCall")
        @Override
        public void run() {
            try {
                prefsEditor.putString("csv_name", activity.getResources().getString(R.string.sales_by_day)+" - " +monthView.getText().toString());
                prefsEditor.commit();
                new DayReportCsvExporter(activity, app,  shownDetailRows).export(activity);
                Message message4 = new Message();
                message4.what=13;
                uiHandler.sendMessage(message4);
                FlurryAgent.logEvent("7_CSV_Success");
            } catch (Exception e) {
                e.printStackTrace();
                FlurryAgent.logEvent("7_CSV_Failed");
                Message message = new Message();
                message.what=12;
                uiHandler.sendMessage(message);
            }
        }
    };


    /**
     * Same pattern as CreateReportsPDF, running csvTask instead.
     */
    private void  CreateReportsCSV(){

        showProgressDialog("", activity.getResources().getString(R.string.loading_pleasewait));
        new Thread(csvTask).start();
    }

    /**
     * Offers the export actions in a dialog. The LinkedHashMap keeps the labels in insertion
     * order: preview, email, open in, share, print, export.
     */
    private void showPreviewMenu() {
        Map<String,Integer> dropDownItems = new LinkedHashMap<String, Integer>();
        dropDownItems.clear();
        dropDownItems.put(activity.getResources().getString(R.string.preview), 2131231372);
        dropDownItems.put(activity.getResources().getString(R.string.email), 2131231031);
        dropDownItems.put(activity.getResources().getString(R.string.openin), 2131231342);
        dropDownItems.put(activity.getResources().getString(R.string.share), 2131231462);
        dropDownItems.put(activity.getResources().getString(R.string.print), 2131231377);
        dropDownItems.put(activity.getResources().getString(R.string.export), 2131231059);

        ArrayList<InvoiceDetailDialog.GridItem> dropDownInvoiceItems = InvoiceDetailDialog.buildItems(dropDownItems, 1, activity);
        InvoiceDetailDialog invoiceDetailDialog = new InvoiceDetailDialog(activity,app, R.style.Dialog, 1,dropDownInvoiceItems);
        invoiceDetailDialog.setListener(new InvoiceDetailDialog.ItemClickListener() {
            @Override
            public void onItemSelected(int identifier) {
                // Identifiers map to actions: 0 PDF preview, 1 email, 2 open-in, 3 share, 4 print,
                // 5 CSV. Email, open-in and share start only when checkFeatureAccess with
                // purchaseCount returns true; the others run directly.
                switch (identifier) {
                    case 0:
                        exportType = 0;
                        CreateReportsPDF();
                        break;
                    case 1:
                        if (checkFeatureAccess(purchaseCount,true, "PAY61_T" , "_1ST_EMAIL", 1, new AccessCallback() {})) {
                            exportType = 1;
                            CreateReportsPDF();
                        }
                        break;
                    case 2:
                        if (checkFeatureAccess(purchaseCount,true, "PAY61_V" , "_1ST_PREVIEW_OPENIN", 1, new AccessCallback() {})) {
                            exportType = 2;
                            CreateReportsPDF();
                        }
                        break;
                    case 3:
                        if (checkFeatureAccess(purchaseCount,true, "PAY61_V" , "_1ST_PREVIEW_OPENIN", 1, new AccessCallback() {})) {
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
            public void onAddItemClicked(int identifier) {

            }
        });
        // The dialog is shown only while the activity is not finishing.
        if (!activity.isFinishing()) {
            invoiceDetailDialog.show();
        }
    }

    /**
     * Delegates to AppUtils.checkPurchase with the invoice count, banner flag, identifier and
     * feature name; a true result lets the export start.
     */
    private boolean checkFeatureAccess(int purchaseCount, boolean showBanner, String identifier, String feature, int reason, AccessCallback callback) {
        return AppUtils.checkPurchase(app, activity, showBanner, identifier, feature, purchaseCount);
    }

    /**
     * Day column tap. It works on sortedRows, a copy of summaryRows, and resets every other column
     * state and sortColumn to -1. It then alternates between ascending (state 0 to 1) and
     * descending (state 1 to 0) by day of month. updateRows with false re-appends the existing
     * total row.
     */
    private void  toggleDateSort( TextView target){
        sortedRows.clear();
        sortedRows.ensureCapacity(summaryRows.size());
        sortedRows.addAll(summaryRows);
        sortColumn = -1;
        taxSortState=0;
        taxTwoSortState=0;
        salesSortState=0;
        paidSortState=0;
        owedSortState=0;
        if(dateSortState ==0){
            sortAscending = true;
            setCompoundDrawable(target, ascendingArrow);
            // Returns -1 when b's day is larger, so smaller days come first. For example, days 3
            // and 17 give 17 - 3 > 0, placing day 3 before day 17.
            Collections.sort(sortedRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                    long valueA = a.getDatetime();
                    long valueB = b.getDatetime();
                    if (valueB - valueA > 0) {
                        return -1;
                    } else if (valueA == valueB) {
                        return 0;
                    } else {
                        return 1;
                    }

                }
            });
            dateSortState=1;
            updateRows(sortedRows,false);
        }else{
            sortAscending = false;
            setCompoundDrawable(target, descendingArrow);
            // Reverse of the branch above: larger days come first.
            Collections.sort(sortedRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                    long valueA = a.getDatetime();
                    long valueB = b.getDatetime();
                    if (valueA - valueB > 0) {
                        return -1;
                    } else if (valueA == valueB) {
                        return 0;
                    } else {
                        return 1;
                    }

                }
            });
            dateSortState=0;
            updateRows(sortedRows,false);
        }
    }

    /**
     * Owed column tap, a three-step cycle: state 0 sorts ascending and becomes 1, state 1 sorts
     * descending and becomes 2, and state 2 hands over to originalDate. Other columns' states are
     * reset, so the first tap on another column starts with ascending.
     */
    private void  sortByOwed( TextView target) {
        sortedRows.clear();
        sortedRows.ensureCapacity(summaryRows.size());
        sortedRows.addAll(summaryRows);
        sortColumn = 4;
        dateSortState=0;
        taxSortState=0;
        taxTwoSortState=0;
        salesSortState=0;
        paidSortState=0;
        if (owedSortState==0) {
            sortAscending = true;
            owedSortState=1;
            setCompoundDrawable(target, ascendingArrow);
            Collections.sort(sortedRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                    double valueA = a.getOwed();
                    double valueB = b.getOwed();
                    // compareDoubles gets its arguments swapped here, so lower owed amounts come
                    // first. For example, a = 20 and b = 50 give compareDoubles(50, 20) = -1,
                    // placing a first.
                    return compareDoubles(valueB, valueA);
                }
            });
            updateRows(sortedRows,false);
        }else if(owedSortState==1){
            sortAscending = false;
            owedSortState=2;
            setCompoundDrawable(target, descendingArrow);
            Collections.sort(sortedRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                    double valueA = a.getOwed();
                    double valueB = b.getOwed();
                    // With the arguments in order, larger owed amounts come first.
                    return compareDoubles(valueA, valueB);
                }
            });
            updateRows(sortedRows,false);
        }else{
            originalDate();
        }
    }

    /**
     * Same three-step cycle for the paid column, with sortColumn 3.
     */
    private void  sortByPaid( TextView target){

        sortedRows.clear();
        sortedRows.ensureCapacity(summaryRows.size());
        sortedRows.addAll(summaryRows);
        sortColumn = 3;
        dateSortState=0;
        taxSortState=0;
        taxTwoSortState=0;
        salesSortState=0;
        owedSortState=0;
        if (paidSortState==0) {
            sortAscending = true;
            paidSortState=1;
            setCompoundDrawable(target, ascendingArrow);
            Collections.sort(sortedRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                    double valueA = a.getPaid();
                    double valueB = b.getPaid();
                    return compareDoubles(valueB, valueA);
                }
            });
            updateRows(sortedRows,false);

        }else if(paidSortState==1){
            sortAscending = false;
            paidSortState=2;
            setCompoundDrawable(target, descendingArrow);
            Collections.sort(sortedRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                    double valueA = a.getPaid();
                    double valueB = b.getPaid();
                    return compareDoubles(valueA, valueB);
                }
            });
            updateRows(sortedRows,false);
        }else{
            originalDate();
        }
    }
    /**
     * Same cycle for the tax column, tracked by taxTwoSortState with sortColumn 1.
     */
    private void  sortByTax( TextView target){


        sortedRows.clear();
        sortedRows.ensureCapacity(summaryRows.size());
        sortedRows.addAll(summaryRows);
        sortColumn = 1;
        dateSortState=0;
        taxSortState=0;
        salesSortState=0;
        paidSortState=0;
        owedSortState=0;
        if (taxTwoSortState==0) {
            sortAscending = true;
            taxTwoSortState=1;
            setCompoundDrawable(target, ascendingArrow);
            Collections.sort(sortedRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                    double valueA = a.getTax();
                    double valueB = b.getTax();
                    return compareDoubles(valueB, valueA);
                }
            });
            updateRows(sortedRows, false);
        }else if(taxTwoSortState==1) {
            sortAscending = false;
            taxTwoSortState=2;
            setCompoundDrawable(target, descendingArrow);
            Collections.sort(sortedRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                    double valueA = a.getTax();
                    double valueB = b.getTax();
                    return compareDoubles(valueA, valueB);
                }
            });
            updateRows(sortedRows, false);
        }else {
            originalDate();
        }
    }
    /**
     * Returns the table to its default order. Resetting every state and setting dateSortState to 1
     * makes toggleDateSort take its descending branch: the largest day comes first, the descending
     * arrow goes on the day header, and dateSortState ends at 0.
     */
    private void originalDate(){

        sortAscending=false;
        sortColumn = -1;
        dateSortState=1;
        taxSortState=0;
        taxTwoSortState=0;
        salesSortState=0;
        paidSortState=0;
        owedSortState=0;

        toggleDateSort( headerDay);
    }

    /**
     * Same cycle for the subtotal column, tracked by taxSortState with sortColumn 0.
     */
    private void  sortBySubtotal( TextView target){
        sortedRows.clear();
        sortedRows.ensureCapacity(summaryRows.size());
        sortedRows.addAll(summaryRows);
        sortColumn = 0;
        dateSortState=0;
        taxTwoSortState=0;
        salesSortState=0;
        paidSortState=0;
        owedSortState=0;
        if (taxSortState==0) {
            sortAscending = true;
            taxSortState=1;
            setCompoundDrawable(target, ascendingArrow);
            Collections.sort(sortedRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                    double valueA = a.getSubtotal();
                    double valueB = b.getSubtotal();
                    return compareDoubles(valueB, valueA);
                }
            });
            updateRows(sortedRows, false);
        }else if(taxSortState==1){
            taxSortState=2;
            sortAscending = false;
            setCompoundDrawable(target, descendingArrow);
            Collections.sort(sortedRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                    double valueA = a.getSubtotal();
                    double valueB = b.getSubtotal();
                    return compareDoubles(valueA, valueB);
                }
            });
            updateRows(sortedRows, false);
        }else{
            originalDate();
        }
    }

    /**
     * Rebuilds shownDetailRows and reportRows from sourceRows, then refreshes the adapters. With
     * isAll true, sourceRows is the complete list. With false, sourceRows holds day rows only, and
     * the current last entries of both lists, the total row and its formatted form, are kept and
     * appended again. Both lists must therefore already be non-empty.
     */
    private void updateRows(ArrayList<ReportsinvoiceDetailDao> sourceRows, boolean isAll) {
        int size = sourceRows.size();
        if(isAll){
            shownDetailRows.clear();
            shownDetailRows.ensureCapacity(size);
            shownDetailRows.addAll(sourceRows);

            reportRows.clear();
            reportRows.ensureCapacity(size);
            for(int i = 0 ; i < size ; i++){
                ReportsinvoiceDetailDao dao = sourceRows.get(i);
                reportRows.add(buildReportRow(dao));
            }
        }else {
            // The total row is saved before clearing, so a re-sort never needs to reformat it.
            ReportShowDao showDaoLast = reportRows.get(reportRows.size() - 1);
            ReportsinvoiceDetailDao daoLast = shownDetailRows.get(shownDetailRows.size() - 1);

            reportRows.clear();
            shownDetailRows.clear();

            shownDetailRows.ensureCapacity(size+1);
            shownDetailRows.addAll(sourceRows);
            shownDetailRows.add(daoLast);

            reportRows.ensureCapacity(size + 1);
            for(int i = 0 ; i < sourceRows.size() ; i++){
                ReportsinvoiceDetailDao dao = sourceRows.get(i);
                reportRows.add(buildReportRow(dao));
            }
            reportRows.add(showDaoLast);
        }
        setAdapter();
    }


    /**
     * Builds the year picker labels: every year from the earliest invoice year up to the latest,
     * widened so the current year is always included. For example, invoices spanning Y-3 to Y-1
     * with current year Y give start Y and end Y-3, so the options are Y-3, Y-2, Y-1 and Y. With
     * no invoices both calendars stay at now, giving just the current year.
     */
    private void buildYearOptions(ArrayList<InvoiceDao> invoices) {
        ArrayList<InvoiceDao> tem = new ArrayList<InvoiceDao>(invoices.size());
        tem.addAll(invoices);
        // Newest first, so the first element gives the latest year and the last element the
        // earliest.
        Collections.sort(tem, new Comparator<InvoiceDao>() {
            @SuppressLint("UseValueOf")
            @Override
            public int compare(InvoiceDao o1, InvoiceDao o2) {
                long o1Time = AppUtils.parseDate(o1.getCreateDate()).getTime();
                long o2Time = AppUtils.parseDate(o2.getCreateDate()).getTime();
                return new Long(o2Time).compareTo(new Long(o1Time));
            }

        });

        Calendar calendar = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        if (tem.size() > 0) {
            calendar.setTimeInMillis(AppUtils.parseDateMillis(tem.get(0).getCreateDate()));
            calendar2.setTimeInMillis(AppUtils.parseDateMillis(tem.get(tem.size() - 1).getCreateDate()));
        }

        int start = calendar.get(Calendar.YEAR);
        int end = calendar2.get(Calendar.YEAR);

        int currentInt = currentYear;

        // After clamping, end is at most the current year and start at least the current year, so
        // start >= end and size is never negative.
        if (end > currentInt) {
            end = currentInt;
        }
        if (start < currentInt) {
            start = currentInt;
        }
        int size = start-end;
        yearOptions.clone();
        if(size==0){
            yearOptions = new String[1];
        }else {
            yearOptions = new String[size + 1];
        }

        // Filled in ascending order starting from end, the earliest year.
        for (int i = 0; i < yearOptions.length; i++) {
            yearOptions[i] = "" + end;
            end++;
        }
    }


    /**
     * Rebuilt after each load from yearOptions, with the initial selection at the index of
     * yearText. A change only updates yearText; the reload happens when the settings panel closes.
     */
    private void setupYearPicker(){
        int defaultYear = -1;
        for (int i = 0; i < yearOptions.length; i++) {
            if (yearOptions[i].equals(yearText)) {
                defaultYear = i;
            }
        }
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        yearPicker.setDisplayedValues(null);
        yearPicker.setMaxValue(yearOptions.length-1);
        yearPicker.setMinValue(0);
        yearPicker.setDisplayedValues(yearOptions);
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setValue(defaultYear);
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int index = picker.getValue();
                yearText = yearOptions[index];
            }
        });
    }

    /**
     * Year labels in ascending order, replaced by buildYearOptions on every full load before the
     * picker reads them.
     */
    private String[] yearOptions = new String[5];

    /**
     * Same three-step cycle for the total column, tracked by salesSortState with sortColumn 2.
     */
    private void showTotalSort(TextView target) {

        sortedRows.clear();
        sortedRows.ensureCapacity(summaryRows.size());
        sortedRows.addAll(summaryRows);
        sortColumn = 2;
        dateSortState=0;
        taxSortState=0;
        taxTwoSortState=0;
        paidSortState=0;
        owedSortState=0;
        if(salesSortState==0) {
            sortAscending = true;
            salesSortState=1;
            setCompoundDrawable(target, ascendingArrow);
            Collections.sort(sortedRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                    double valueA = a.getSales();
                    double valueB = b.getSales();
                    return compareDoubles(valueB, valueA);
                }
            });
            updateRows(sortedRows,false);
        }else if(salesSortState==1){
            sortAscending = false;
            salesSortState=2;
            setCompoundDrawable(target, descendingArrow);
            Collections.sort(sortedRows, new Comparator<ReportsinvoiceDetailDao>() {
                @Override
                public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                    double valueA = a.getSales();
                    double valueB = b.getSales();
                    return compareDoubles(valueA, valueB);
                }
            });
            updateRows(sortedRows,false);
        }else {
            originalDate();
        }
    }


    /**
     * Both phone lists send a tapped row's position to startActivity(int), which reads the row at
     * that position in shownDetailRows.
     */
    private SalesDateLeftAdapter.LeftItemClickListener leftClickListener =new SalesDateLeftAdapter.LeftItemClickListener() {
        @Override
        public void onItemClick(View v, int pos) {
            startActivity(pos);
        }
    };
    private SalesDateRightAdapter.RightItemClickListener rightClickListener =new SalesDateRightAdapter.RightItemClickListener() {
        @Override
        public void onItemClick(View view, int pos) {
            startActivity(pos);
        }
    };

    /**
     * Opens the detail screen for a shown row. Taps that AppUtils.isClickAllowed rejects, or that
     * arrive while paused, are dropped. The day, month number and year are handed over through
     * shared preferences. needsReload, with isLoading false, makes onResume reload when the user
     * returns.
     */
    private void startActivity(int pos){
        if (AppUtils.isClickAllowed() && !isPaused) {
            isLoading = false;
            needsReload = true;
            prefsEditor.putInt("OutstandingOrOverdueindex",8);
            // pos indexes shownDetailRows, which is kept in the same order as the rows given to
            // the adapters.
            prefsEditor.putString("reportsDay",""+shownDetailRows.get(pos).getDatetime());
            prefsEditor.putString("reportsDayMonth",AppUtils.getMonthNumber(activity,monthText));
            prefsEditor.putString("reportsyear",yearText);
            prefsEditor.commit();
            Intent intent = new Intent(activity, OutstandingAndOverdueActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void finish() {
        // The helper's enter transition is applied after finishing.
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    /**
     * Dismisses only while the activity is not finishing and the dialog is showing, so it is
     * harmless from the delayed hide that follows every handler message.
     */
    public void hideProgressDialog() {
        if (this.activity != null && !activity.isFinishing()) {
            if (this.progressDialog != null && progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }
    }

    /**
     * Header ids textview_name1 to textview_name6 map to setSort indices 0 to 5: day, subtotal,
     * tax, total, paid, owed.
     */
    @SuppressLint({"RtlHardcoded", "NonConstantResourceId"})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sales_day_back:
                this.finish();

                break;
            case R.id.sales_day_preview_function:
                if (AppUtils.isClickAllowed()) {
                    showPreviewMenu();
                }
                break;
            case R.id.sales_day_select:
                toggleSettingsPanel();
                break;
            case R.id.textview_name5:
                setSort(4, headerPaid);
                break;
            case R.id.textview_name2:
                setSort(1, headerSubtotal);
                break;
            case R.id.textview_name6:
                setSort(5,headerOwed);
                break;
            case R.id.textview_name1:
                setSort(0, headerDay);
                break;
            case R.id.textview_name3:
                setSort(2, headerTax);
                break;
            case R.id.textview_name4:
                setSort(3, headerTotal);
                break;

            default:
                break;
        };

    }

    /**
     * Dispatches a header tap to that column's sort method; any index outside 1 to 5 means the day
     * column.
     */
    private void setSort(int viewId, TextView target) {
                switch (viewId) {
                    case 1:sortBySubtotal(target); break;
                    case 2:sortByTax(target); break;
                    case 3:showTotalSort(target); break;
                    case 4:sortByPaid(target); break;
                    case 5:sortByOwed(target); break;
                    default:    toggleDateSort(target);
        }
        }

    /**
     * On tablets only lastLoadTime is reset; nothing is reloaded here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(prefs.getBoolean("isPad",false)){
            lastLoadTime = System.currentTimeMillis();
        }
    }
    /**
     * Sets the initial state before the first resume: current month and year selected, no sort
     * column, the first load shows the dialog, and needsReload is true so onResume starts
     * refreshData. Phones are locked to portrait.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);


        super.onCreate(savedInstanceState);
        activity = this;

        MyApplication.activityStack.add(this);
        app = (MyApplication) (activity.getApplication());
        dataSource = app.getDatabaseAccess();
        prefs = activity.getSharedPreferences("tinyinvoice", 0);
        prefsEditor = prefs.edit();
        needsReload = true;
        sortAscending = false;
        sortColumn = -1;
        showLoading = true;
        isLoading = false;
        dataReady = true;
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        currentMonth = Calendar.getInstance().get(Calendar.MONTH)+1;
        currencySymbol = prefs.getString("setting_currency","$");
        if (!prefs.getBoolean("isPad",false)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_sales_by_day);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(activity, R.color.skincolor));
        yearText = ""+currentYear;
        monthText=AppUtils.getMonthName(activity, currentMonth);
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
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
        // needsReload is cleared before loading, so a later resume reloads only if something sets
        // it again.
        if (needsReload) {
            needsReload = false;
            refreshData();
        }

    }

    /**
     * Builds an email-only chooser for the PDF. Activities that accept ACTION_SEND_MULTIPLE with a
     * PDF type are kept only when their package or activity name contains one of a fixed set of
     * mail-related substrings. Each kept target gets its own intent, pinned to its package, with
     * exportUris as the stream. If the query finds no activities nothing happens; if none match, a
     * toast says no mail app was found.
     */
    @SuppressLint("DefaultLocale")
    protected void sendEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, "TinyInvoice");
        intent.setType("application/pdf");

        List targetedShareIntents = new ArrayList();

        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                targetedShareIntent.setType("application/pdf");
                // The subject is the PDF's file name when a file was produced.
                if (pdfFiles.size() != 0) {
                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, pdfFiles.get(0).getName());
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, "");
                } else {
                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice_");
                }
                if (resolveInfo.activityInfo.packageName.toLowerCase().contains("mail")
                ||resolveInfo.activityInfo.name.toLowerCase().contains("mail")
                ||resolveInfo.activityInfo.packageName.toLowerCase().contains("inbox")
                ||resolveInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9")
                ||resolveInfo.activityInfo.packageName.toLowerCase().contains("outlook")) {
                    targetedShareIntent.putExtra(Intent.EXTRA_STREAM,exportUris);
                    targetedShareIntent.setPackage(resolveInfo.activityInfo.packageName);
                    targetedShareIntents.add(targetedShareIntent);
                }
            }


            if(targetedShareIntents.size()>0) {
                // The first targeted intent becomes the chooser's base and the rest become extra
                // initial intents; the result returns with request code 3.
                Intent chooserIntent = Intent.createChooser((Intent) targetedShareIntents.remove(0), "Export");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) targetedShareIntents.toArray(new Parcelable[]{}));
                startActivityForResult(chooserIntent, 3);
            }else {
                Toast.makeText(activity,  getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Full reload on a new thread through loadInvoicesTask, ignored while isLoading is set. The
     * progress dialog appears only when showLoading is set, and showing it clears that flag.
     */
    public void refreshData() {
        lastLoadTime = System.currentTimeMillis();
        if (!isLoading) {
            isLoading = true;
            if (showLoading) {
                showLoading = false;
                showProgressDialog("", activity.getResources().getString(R.string.textview_loading));
            }
            new Thread(loadInvoicesTask).start();
        }
    }
   /**
    * Same guard and dialog handling as refreshData, but runs refreshTask, so invoices and year
    * options are not reloaded.
    */
   public void reloadAsync() {
        lastLoadTime = System.currentTimeMillis();
        if (!isLoading) {
            isLoading = true;
            if (showLoading) {
                showLoading = false;
                showProgressDialog("", activity.getResources().getString(R.string.textview_loading));
            }
            new Thread(refreshTask).start();
        }
    }

    /**
     * panelState 0 is closed and 1 open. Opening only shows the pickers. Closing applies their
     * selection: the title shows the chosen month and year, the loading dialog is requested, and
     * reloadAsync rebuilds the report, with isLoading cleared so its guard lets it run.
     */
    private void toggleSettingsPanel(){
        if(panelState==0){
            settingsPanel.setVisibility(View.VISIBLE);
            sortToggleImage.setImageDrawable(panelOpenIcon);
            panelState=1;

        }else if(panelState==1){
            settingsPanel.setVisibility(View.GONE);
            monthView.setText(monthText+","+yearText);
            sortToggleImage.setImageDrawable(panelClosedIcon);
            panelState=0;
            showLoading = true;
            lastLoadTime = System.currentTimeMillis();
            isLoading = false;
            reloadAsync();
        }
    }


    /**
     * Loads tablet or phone drawables according to the isPad preference, sets their bounds, wires
     * the shared views, then hands over to the layout-specific setup.
     */
    private void initView(){
        if (prefs.getBoolean("isPad",false)){
            panelClosedIcon = ContextCompat.getDrawable(activity, R.drawable.reports_sort_descending_selecter_pad);
            panelOpenIcon = ContextCompat.getDrawable(activity, R.drawable.reports_sort_ascending_selecter_pad);
            descendingArrow = ContextCompat.getDrawable(activity, R.drawable.reports_sort_descending_selecter_pad);
            ascendingArrow = ContextCompat.getDrawable(activity, R.drawable.reports_sort_ascending_selecter_pad);
        }else {
            panelClosedIcon = ContextCompat.getDrawable(activity, R.drawable.reports_sort_descending_selecter);
            panelOpenIcon = ContextCompat.getDrawable(activity, R.drawable.reports_sort_ascending_selecter);
            descendingArrow = ContextCompat.getDrawable(activity, R.drawable.reports_sort_descending_selecter);
            ascendingArrow = ContextCompat.getDrawable(activity, R.drawable.reports_sort_ascending_selecter);
        }
        // setCompoundDrawables uses each drawable's bounds, so the bounds are fixed here once, at
        // the minimum size.
        ascendingArrow.setBounds(0, 0, ascendingArrow.getMinimumWidth(), ascendingArrow.getMinimumHeight());
        descendingArrow.setBounds(0, 0, descendingArrow.getMinimumWidth(), descendingArrow.getMinimumHeight());

        panelClosedIcon.setBounds(0,  0,  panelClosedIcon.getMinimumWidth(),  panelClosedIcon.getMinimumHeight());
        panelOpenIcon.setBounds(0,  0,  panelOpenIcon.getMinimumWidth(),  panelOpenIcon.getMinimumHeight());
        previewButton= (ImageView) findViewById(R.id.sales_day_preview_function);
        previewButton.setOnClickListener(this);
        titleView=(TextView) findViewById(R.id.sales_day_title);
        backButton=(ImageView) findViewById(R.id.sales_day_back);

        selectLayout = findViewById(R.id.sales_day_select);



        titleView.setTypeface(app.getTypeface());
        monthView=(TextView) findViewById(R.id.sales_day_mouth);

        sortToggleImage=(ImageView) findViewById(R.id.sales_day_selecter);
        sortToggleImage.setImageDrawable(panelClosedIcon);
        settingsPanel=(RelativeLayout) findViewById(R.id.setting_rl);
        monthPicker=(NumberPicker) findViewById(R.id.setting_mouth);
        yearPicker=(NumberPicker) findViewById(R.id.setting_year);



        // Initial title from the selected month and year.
        monthView.setText(monthText+","+yearText);

        monthTitleLayout=(LinearLayout) findViewById(R.id.reportsmonth_title);

        backButton.setOnClickListener(this);

        selectLayout.setOnClickListener(this);
        if (prefs.getBoolean("isPad",false)) {
            initTabletViews();
        }else{
            initPhoneViews();
        }
    }
    /**
     * Tablet layout: one ListView whose item taps go to startActivity(int).
     */
    private void initTabletViews() {
        headerDay = (TextView)  findViewById(R.id.textview_name1);
        headerSubtotal = (TextView)  findViewById(R.id.textview_name2);
        headerTax = (TextView)  findViewById(R.id.textview_name3);
        headerTotal = (TextView)  findViewById(R.id.textview_name4);
        headerPaid = (TextView)  findViewById(R.id.textview_name5);
        headerOwed = (TextView)  findViewById(R.id.textview_name6);
        lineView1 = (TextView)  findViewById(R.id.textview_line1);
        lineView2 = (TextView)  findViewById(R.id.textview_line2);
        lineView3 = (TextView)  findViewById(R.id.textview_line3);
        lineView4 = (TextView)  findViewById(R.id.textview_line4);
        lineView5 = (TextView)  findViewById(R.id.textview_line5);
        lineView6 = (TextView)  findViewById(R.id.textview_line6);
        lineView7 = (TextView)  findViewById(R.id.textview_line7);


        headerDay.setOnClickListener(this);
        headerSubtotal.setOnClickListener(this);
        headerTax.setOnClickListener(this);
        headerTotal.setOnClickListener(this);
        headerPaid.setOnClickListener(this);
        headerOwed.setOnClickListener(this);

        listView = (ListView)  findViewById(R.id.salesbydaydatalistview);
        listView.setFocusable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                startActivity(i);
            }
        });
        setHeadTitle();
    }

    /**
     * Header labels in upper case, at text size 16 on tablets and 12 on phones.
     */
    private void setHeadTitle() {
        headerDay.setText(activity.getResources().getString(R.string.day_caps).toUpperCase());
        headerSubtotal.setText(activity.getResources().getString(R.string.sub_total).toUpperCase());
        headerTax.setText(activity.getResources().getString(R.string.tax_caps).toUpperCase());
        headerTotal.setText(activity.getResources().getString(R.string.total).toUpperCase());
        headerPaid.setText(activity.getResources().getString(R.string.paid_caps).toUpperCase());
        headerOwed.setText(activity.getResources().getString(R.string.owed_caps).toUpperCase());
        if(prefs.getBoolean("isPad",false)){
            headerDay.setTextSize(16);
            headerSubtotal.setTextSize(16);
            headerTax.setTextSize(16);
            headerTotal.setTextSize(16);
            headerPaid.setTextSize(16);
            headerOwed.setTextSize(16);
        }else{
            headerDay.setTextSize(12);
            headerSubtotal.setTextSize(12);
            headerTax.setTextSize(12);
            headerTotal.setTextSize(12);
            headerPaid.setTextSize(12);
            headerOwed.setTextSize(12);
        }
    }

    /**
     * Phone layout: two vertical RecyclerViews with their own layout managers and dividers, kept
     * scrolling together by leftListener and rightListener.
     */
    private void initPhoneViews() {
        headerDay = (TextView)  findViewById(R.id.textview_name1);
        headerSubtotal = (TextView)  findViewById(R.id.textview_name2);
        headerTax = (TextView)  findViewById(R.id.textview_name3);
        headerTotal = (TextView)  findViewById(R.id.textview_name4);
        headerPaid = (TextView)  findViewById(R.id.textview_name5);
        headerOwed = (TextView)  findViewById(R.id.textview_name6);
        lineView1 = (TextView)  findViewById(R.id.textview_line1);
        lineView2 = (TextView)  findViewById(R.id.textview_line2);
        lineView3 = (TextView)  findViewById(R.id.textview_line3);
        lineView4 = (TextView)  findViewById(R.id.textview_line4);
        lineView5 = (TextView)  findViewById(R.id.textview_line5);
        lineView6 = (TextView)  findViewById(R.id.textview_line6);
        lineView7 = (TextView)  findViewById(R.id.textview_line7);
        headerDay.setOnClickListener(this);
        headerSubtotal.setOnClickListener(this);
        headerTax.setOnClickListener(this);
        headerTotal.setOnClickListener(this);
        headerPaid.setOnClickListener(this);
        headerOwed.setOnClickListener(this);
        leftRecycler = (RecyclerView)  findViewById(R.id.RecyclerView_left);
        rightRecycler = (RecyclerView)  findViewById(R.id.RecyclerView_right);

        // A LayoutManager can serve only one RecyclerView, so a second one is created for the
        // right list.
        LinearLayoutManager LayoutManager = new LinearLayoutManager(this);
        leftRecycler.setLayoutManager(LayoutManager);

        LayoutManager = new LinearLayoutManager(this);
        rightRecycler.setLayoutManager(LayoutManager);

        horizontalScroll = (TouchHorizontalScrollView) findViewById(R.id.horizontalScrollview);

        touchHeaderLayout = (TouchRelativeLayout) findViewById(R.id.textview_name1_l);

        leftRecycler.addItemDecoration(AppUtils.createDividerDecoration(this, 1));
        rightRecycler.addItemDecoration(AppUtils.createDividerDecoration(this, 1));

        leftRecycler.addOnScrollListener(leftListener);
        rightRecycler.addOnScrollListener(rightListener);
        setHeadTitle();
    }
    /**
     * Returns -1 when valueA is larger, 0 when equal and 1 otherwise, so compareDoubles(a, b) on
     * its own orders larger values first. For example, (5, 2) gives -1 and (2, 5) gives 1.
     */
    private int compareDoubles(final double valueA, final double valueB) {
        if (valueA - valueB > 0) {
            return -1;
        } else if (valueA == valueB) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Formats one row for the adapters. string1 is the localized name with > appended; strings 2
     * to 6 are subtotal, tax, total, paid and owed, formatted with currencySymbol, in header
     * order.
     */
    private ReportShowDao buildReportRow(ReportsinvoiceDetailDao dao){
        ReportShowDao showDao = new ReportShowDao();
        String name =AppUtils.localizeName(activity,dao.getName())+">";
        String subtotalStr = AppUtils.formatCurrency(currencySymbol,AppUtils.formatAmount(Double.valueOf(dao.getSubtotal())));
        String taxStr = AppUtils.formatCurrency(currencySymbol,AppUtils.formatAmount(Double.valueOf(dao.getTax())));
        String salesStr = AppUtils.formatCurrency(currencySymbol,AppUtils.formatAmount(Double.valueOf(dao.getSales())));
        String paidStr = AppUtils.formatCurrency(currencySymbol,AppUtils.formatAmount(Double.valueOf(dao.getPaid())));
        String owedStr = AppUtils.formatCurrency(currencySymbol,AppUtils.formatAmount(Double.valueOf(dao.getOwed())));
        showDao.setString1(name);
        showDao.setString2(subtotalStr);
        showDao.setString3(taxStr);
        showDao.setString4(salesStr);
        showDao.setString5(paidStr);
        showDao.setString6(owedStr);
        return showDao;
    }

    /**
     * Creates the dialog on first use, indeterminate and not cancelable. When it is already
     * showing, only its title and message change; a dialog that exists but is hidden is shown
     * again with its previous text.
     */
    public void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this.activity,title,message,true,false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }

        progressDialog.show();
    }

    /**
     * Sorts in place with smaller days first and returns the same list; applyDateSort uses it when
     * dateSortState is 1.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByDateDesc(ArrayList<ReportsinvoiceDetailDao> source) {
        Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                long valueA = a.getDatetime();
                long valueB = b.getDatetime();
                if (valueB - valueA > 0) {
                    return -1;
                } else if (valueA == valueB) {
                    return 0;
                } else {
                    return 1;
                }

            }
        });
        return source;
    }

    /**
     * Sorts in place with larger days first; used when dateSortState is 0, the default.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByDateAsc(ArrayList<ReportsinvoiceDetailDao> source) {
        Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                long valueA = a.getDatetime();
                long valueB = b.getDatetime();
                if (valueA - valueB > 0) {
                    return -1;
                } else if (valueA == valueB) {
                    return 0;
                } else {
                    return 1;
                }

            }
        });
        return source;
    }

    /**
     * Sorts in place with the smallest owed amount first; used when owedSortState is 1.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByOwedDesc(ArrayList<ReportsinvoiceDetailDao> source) {
        Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                double valueA = a.getOwed();
                double valueB = b.getOwed();
                return compareDoubles(valueB, valueA);
            }
        });
        return source;
    }

    /**
     * Sorts in place with the largest owed amount first; used when owedSortState is 2.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByOwedAsc(ArrayList<ReportsinvoiceDetailDao> source) {
        Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                double valueA = a.getOwed();
                double valueB = b.getOwed();
                return compareDoubles(valueA, valueB);
            }
        });
        return source;
    }

    /**
     * Sorts in place with the smallest paid amount first; used when paidSortState is 1.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByPaidDesc(ArrayList<ReportsinvoiceDetailDao> source) {
        Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                double valueA = a.getPaid();
                double valueB = b.getPaid();
                return compareDoubles(valueB, valueA);
            }
        });
        return source;
    }

    /**
     * Sorts in place with the largest paid amount first; used when paidSortState is 2.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByPaidAsc(ArrayList<ReportsinvoiceDetailDao> source) {
        Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                double valueA = a.getPaid();
                double valueB = b.getPaid();
                return compareDoubles(valueA, valueB);
            }
        });
        return source;
    }

    /**
     * Sorts in place with the smallest subtotal first; used when taxSortState is 1.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortBySubtotalDesc(ArrayList<ReportsinvoiceDetailDao> source) {
        Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                double valueA = a.getSubtotal();
                double valueB = b.getSubtotal();
                return compareDoubles(valueB, valueA);
            }
        });
        return source;
    }

    /**
     * Sorts in place with the largest subtotal first; used when taxSortState is 2.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortBySubtotalAsc(ArrayList<ReportsinvoiceDetailDao> source) {
        Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                double valueA = a.getSubtotal();
                double valueB = b.getSubtotal();
                return compareDoubles(valueA, valueB);
            }
        });
        return source;
    }

    /**
     * Sorts in place with the smallest tax first; used when taxTwoSortState is 1.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByTaxDesc(ArrayList<ReportsinvoiceDetailDao> source) {
        Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                double valueA = a.getTax();
                double valueB = b.getTax();
                return compareDoubles(valueB, valueA);
            }
        });
        return source;
    }

    /**
     * Sorts in place with the largest tax first; used when taxTwoSortState is 2.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortByTaxAsc(ArrayList<ReportsinvoiceDetailDao> source) {
        Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                double valueA = a.getTax();
                double valueB = b.getTax();
                return compareDoubles(valueA, valueB);
            }
        });
        return source;
    }

    /**
     * Sorts in place with the smallest total first; used when salesSortState is 1.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortBySalesDesc(ArrayList<ReportsinvoiceDetailDao> source) {
        Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                double valueA = a.getSales();
                double valueB = b.getSales();
                return compareDoubles(valueB, valueA);
            }
        });
        return source;
    }

    /**
     * Sorts in place with the largest total first; used when salesSortState is 2.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortBySalesAsc(ArrayList<ReportsinvoiceDetailDao> source) {
        Collections.sort(source, new Comparator<ReportsinvoiceDetailDao>() {
            @Override
            public int compare(ReportsinvoiceDetailDao a, ReportsinvoiceDetailDao b) {
                double valueA = a.getSales();
                double valueB = b.getSales();
                return compareDoubles(valueA, valueB);
            }
        });
        return source;
    }

    /**
     * Hands the export Uris and files to AppUtils.shareFiles with request code 444.
     */
    private void openExportChooser() {
        AppUtils.shareFiles(activity, app, exportUris, pdfFiles, 444);
    }

    /**
     * Clears the arrow from every header first, so only one header shows a sort arrow at a time; a
     * null target leaves all headers unchanged.
     */
    private void setCompoundDrawable( TextView textView , Drawable drawable){

        if (textView != null) {
            clearHeaderDrawables();
            textView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    private void clearHeaderDrawables() {
        if (headerDay != null) headerDay.setCompoundDrawables(null, null, null, null);
        if (headerSubtotal != null)headerSubtotal.setCompoundDrawables(null, null, null, null);
        if (headerTax != null) headerTax.setCompoundDrawables(null, null, null, null);
        if (headerTotal != null) headerTotal.setCompoundDrawables(null, null, null, null);
        if (headerPaid != null) headerPaid.setCompoundDrawables(null, null, null, null);
        if (headerOwed != null) headerOwed.setCompoundDrawables(null, null, null, null);
    }



    /**
     * Per-column sort states: 0 means not sorted by that column, 1 ascending, 2 descending.
     * dateSortState has only two values: 1 after an ascending day sort, 0 otherwise.
     */
    private int dateSortState = 0;
    /**
     * taxSortState belongs to the subtotal column and taxTwoSortState to the tax column.
     */
    private int taxSortState = 0;
    private int taxTwoSortState = 0;
    private int salesSortState = 0;
    private int paidSortState = 0;
    private int owedSortState = 0;
    /**
     * Column last sorted: -1 day, 0 subtotal, 1 tax, 2 total, 3 paid, 4 owed. After each load,
     * applySortAt receives this value plus one.
     */
    private int sortColumn = -1;
    private boolean sortAscending = false;
    /**
     * Scratch copy of summaryRows used by the header sort methods, so summaryRows keeps the order
     * from the last load.
     */
    private ArrayList<ReportsinvoiceDetailDao> sortedRows = new ArrayList<ReportsinvoiceDetailDao>();
    /**
     * 0 while the month and year panel is hidden, 1 while it is shown.
     */
    private int panelState=0;

}
