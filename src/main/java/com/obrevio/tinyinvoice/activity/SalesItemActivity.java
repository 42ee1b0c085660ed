/*
 * Builds a sales-by-item report. A worker thread loads the invoices and their line logs, keeps
 * those created inside the chosen date range, and works out each line's sales and tax. Lines are
 * then merged by description into one row per item, plus a total row. Results reach the main
 * thread through messageHandler9: the posted sort runs before message 1 binds the rows. Tablets
 * get one list and phones get two scroll-linked lists; header taps cycle the sort order, and the
 * filter panel sets a quick range or custom dates and reloads when it closes. Tapping a row stores
 * the range and that item in preferences and opens OutstandingAndOverdueActivity; the export menu
 * turns displayItems into a PDF or CSV on a worker thread.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.obrevio.tinyinvoice.adpter.ReportByItemAdapter;
import com.obrevio.tinyinvoice.adpter.SalesDateLeftAdapter;
import com.obrevio.tinyinvoice.adpter.SalesItemRightAdapter;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.ReportShowDao;
import com.obrevio.tinyinvoice.dao.SalesItemDao;
import com.obrevio.tinyinvoice.view.InvoiceDetailDialog;
import com.obrevio.tinyinvoice.view.PdfReportGenerator;
import com.obrevio.tinyinvoice.view.TouchHorizontalScrollView;
import com.obrevio.tinyinvoice.view.TouchRelativeLayout;

import app.export.SalesItemCsvExporter;

import report.ReportCell;
import report.ReportDataRow;
import report.ReportGroup;

import app.db.DatabaseAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import app.util.AccessCallback;
import app.util.InvoiceHelper;
import app.util.AppLog;
import app.util.AppUtils;

import me.yokeyword.indexablerv.h_2;

import com.flurry.android.FlurryAgent;

/**
 * Handles every click itself through onClick, which switches on the view IDs registered in
 * initView, initPadViews and initPhoneViews.
 */
public class SalesItemActivity extends BaseActivity implements View.OnClickListener {
    private MyApplication application;
    private Activity activity;
    private DatabaseAccess daoManager;
    /**
     * Set on the loader thread from countUserInvoices and passed as the int argument of
     * checkPaidFeature when email, open in or share is chosen.
     */
    int userLevel = 0;

    private ImageView previewButton;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    //title
    private ImageView backButton;
    private LinearLayout selectLayout;
    private TextView titleText;
    private TextView yearText;
    private LinearLayout monthTitleLayout;
    private ImageView selectorIcon;

    private RelativeLayout filterLayout;
    private ImageView filterBackground;

    public TextView thisMonthText, lastDayText, allTimeText, thisQuarterText,
            lastMonthText;
    public TextView lastYearText, startDateText, endDateText;
    public LinearLayout startDateLayout, endDateLayout;


    /**
     * All invoices of type "Invoice", replaced on each load; computeDateRange and buildReport read
     * it on the loader thread.
     */
    private ArrayList<InvoiceDao> invoices = new ArrayList<InvoiceDao>();
    /**
     * Invoices whose creation time falls inside the current date window, cleared and refilled by
     * each buildReport run.
     */
    private ArrayList<InvoiceDao> filteredInvoices = new ArrayList<InvoiceDao>();
    /**
     * Every log keyed by its ID; used as the fallback source when an invoice's loaded logs are
     * fewer than the IDs in its hasLogs string.
     */
    private HashMap<String, LogsDao> logsById = new HashMap<String, LogsDao>();
    /**
     * One merged row per non-empty item description followed by the "total" row, rebuilt by
     * buildReport.
     */
    private ArrayList<SalesItemDao> aggregatedItems = new ArrayList<SalesItemDao>();
    private ArrayList<SalesItemDao> cachedItems = new ArrayList<SalesItemDao>();
    /**
     * Item rows without the total row; header sorts reorder this list in place on the main thread.
     */
    private ArrayList<SalesItemDao> salesItemList = new ArrayList<SalesItemDao>();
    private ArrayList<SalesItemDao> itemBackup = new ArrayList<SalesItemDao>();
    private ArrayList<SalesItemDao> originalItems = new ArrayList<SalesItemDao>();
    /**
     * Items in on-screen order with the total row last. Row taps index into it and the PDF and CSV
     * exports receive it, so it has to stay parallel to displayRows.
     */
    private ArrayList<SalesItemDao> displayItems = new ArrayList<SalesItemDao>();

    private Drawable sortDescSelector, sortAscSelector, sortDescIcon, sortAscIcon;
    /**
     * Sent as the "SourceType_Reports_PDF" extra to the PDF and CSV preview screens.
     */
    private int sourceType = 6;


    private TreeSet<String> displayRowIds = new TreeSet<String>();
    private boolean isLoading = false;
    private boolean showLoading = false;
    /**
     * Export target that pdfTask reads after the file is written to choose its follow-up message,
     * so it must be set before CreateReportsPDF starts the thread.
     */
    private int exportAction = 0;
    private final int msgOpenIn = 1001;
    private final int msgEmail = 1002;
    private final int msgPreview = 1003;
    /**
     * 0 while the date filter panel is hidden, 1 while it is shown; toggleFilterPanel flips it and
     * a tap on the panel background resets it to 0.
     */
    private int filterPanelState = 0;
    /**
     * Quick range read by computeDateRange and updateMonthHighlight: 0 all time, 1 custom dates
     * from the picker, 2 this month, 3 the last 30 days, 4 last month, 5 this quarter, 6 last
     * year.
     */
    private int dateRangeIndex = 0;
    /**
     * Range bounds in the AppUtils stored date format; written by computeDateRange or the date
     * picker and parsed by buildReport, the filter labels, the header text and the CSV name.
     */
    private String startDate = "";
    private String endDate = "";
    private int currentYear;


    /**
     * Phone adapters. The left and right lists receive the same adapterRows, so a position means
     * the same item in both.
     */
    private SalesItemRightAdapter rightAdapter;
    private SalesDateLeftAdapter leftAdapter;
    private ListView listView;
    /**
     * Tablet adapter for listView, created by the first setAdapter call when the "isPad"
     * preference is set.
     */
    private ReportByItemAdapter padAdapter;
    private TouchHorizontalScrollView touchScrollView;
    private TouchRelativeLayout touchLayout;
    private TextView itemHeader, salesHeader, quantityHeader, rateHeader,
            taxHeader;
    private TextView lineText1, lineText2, lineText3, lineText4, lineText5,
            lineText6;
    private RecyclerView leftRecycler, rightRecycler;

    private RelativeLayout contentLayout;


    private PrintManager printManager;

    private ArrayList<Uri> pdfUris;
    private ArrayList<File> pdfFiles;


    /**
     * Shows the wait dialog, then runs csvTask on a new thread. The task answers with message 13
     * or 12, and every handled message hides the dialog 500 ms later.
     */
    private void CreateReportsCSV() {

        showProgressDialog("", activity.getResources().getString(R.string.loading_pleasewait));
        (new Thread(csvTask)).start();

    }

    /**
     * Starts pdfTask on a new thread behind a wait dialog; the caller sets exportAction first
     * because the task only reads it after generating the file.
     */
    private void CreateReportsPDF() {

        showProgressDialog("", activity.getResources().getString(R.string.loading_pleasewait));
        (new Thread(pdfTask)).start();
    }


    /**
     * Compares the h_2.b forms of two names in lower case. A key of "@" always sorts after the
     * other name and "#" always sorts first; two equal keys compare as 0, and any other pair falls
     * back to plain string order.
     */
    private int compareNames(String a, String b) {
        String f1 = h_2.b(a).toLowerCase();
        String f2 = h_2.b(b).toLowerCase();
        if (f1.equals(f2)) {
            return 0;
        } else if (f1.equals("@") || f2.equals("#")) {
            return 1;
        } else if (f1.equals("#") || f2.equals("@")) {
            return -1;
        } else
            return f1.compareTo(f2);


    }

    /**
     * Puts larger values first: it returns -1 when a > b, 0 when they are equal, and 1 otherwise,
     * which includes a NaN on either side. Comparators that pass (b, a) therefore sort ascending.
     * For example, compare(a=5, b=9) becomes compareDoubles(9, 5) = -1, so 5 comes first.
     */
    private int compareDoubles(double a, double b) {
        if (a - b > 0) {
            return -1;
        } else if (a == b) {
            return 0;
        } else
            return 1;
    }

    /**
     * Sorts in place and returns the same list. Through compareDoubles(b, a) the smallest average
     * rate comes first; showByRate uses it for rateSortState 1, the state left after the first
     * rate tap.
     */
    private ArrayList<SalesItemDao> sortByRateDesc(ArrayList<SalesItemDao> salesItemDaorate) {
        Collections.sort(salesItemDaorate, new Comparator<SalesItemDao>() {
            public int compare(SalesItemDao a, SalesItemDao b) {
                return compareDoubles(Double.valueOf(b.getRate_avg()),
                        Double.valueOf(a.getRate_avg()));
            }
        });

        return salesItemDaorate;
    }

    /**
     * Largest average rate first, which is the order showByRate restores for rateSortState 2.
     */
    private ArrayList<SalesItemDao> sortByRateAsc(ArrayList<SalesItemDao> salesItemDaorate) {
        Collections.sort(salesItemDaorate, new Comparator<SalesItemDao>() {
            public int compare(SalesItemDao a, SalesItemDao b) {
                return compareDoubles(Double.valueOf(a.getRate_avg()),
                        Double.valueOf(b.getRate_avg()));
            }
        });
        return salesItemDaorate;
    }
    /**
     * Forwards to AppUtils.checkFeatureAccess with the first int as its last argument; the boolean
     * it returns alone decides whether the export goes ahead.
     */
    private boolean checkPaidFeature(int paused, boolean notAllowOffLine, String featureName, String reason, int requestCode, AccessCallback callback) {
        return AppUtils.checkFeatureAccess(application, activity, notAllowOffLine, featureName, reason, paused);
    }

    /**
     * Sorts in compareNames(a, b) order, so "#" keys come first, "@" keys last and the rest by
     * string order; showByName uses it for nameSortState 0.
     */
    private ArrayList<SalesItemDao> sortByNameAsc(ArrayList<SalesItemDao> salesItemDaoname) {
        Collections.sort(salesItemDaoname, new Comparator<SalesItemDao>() {
            public int compare(SalesItemDao a, SalesItemDao b) {
                return compareNames(a.getItemName(), b.getItemName());
            }
        });

        return salesItemDaoname;
    }

    /**
     * Reverse of sortByNameAsc, with "@" keys first and "#" keys last; used for nameSortState 1,
     * the state left after the first name tap.
     */
    private ArrayList<SalesItemDao> sortByNameDesc(ArrayList<SalesItemDao> salesItemDaoname) {
        Collections.sort(salesItemDaoname, new Comparator<SalesItemDao>() {
            public int compare(SalesItemDao a, SalesItemDao b) {
                return compareNames(b.getItemName(), a.getItemName());
            }
        });

        return salesItemDaoname;
    }

    /**
     * Smallest quantity first. Double.valueOf parses the stored quantity strings, so a non-numeric
     * string throws NumberFormatException out of the sort.
     */
    private ArrayList<SalesItemDao> sortByQuantityDesc(ArrayList<SalesItemDao> salesItemDaoquantity) {
        Collections.sort(salesItemDaoquantity, new Comparator<SalesItemDao>() {
            public int compare(SalesItemDao a, SalesItemDao b) {
                return compareDoubles(Double.valueOf(b.getQuantity()),
                        Double.valueOf(a.getQuantity()));
            }
        });
        return salesItemDaoquantity;
    }

    /**
     * Largest quantity first, restored for quantitySortState 2.
     */
    private ArrayList<SalesItemDao> sortByQuantityAsc(ArrayList<SalesItemDao> salesItemDaoquantity) {
        Collections.sort(salesItemDaoquantity, new Comparator<SalesItemDao>() {
            public int compare(SalesItemDao a, SalesItemDao b) {
                return compareDoubles(Double.valueOf(a.getQuantity()),
                        Double.valueOf(b.getQuantity()));
            }
        });
        return salesItemDaoquantity;
    }

    /**
     * Smallest total sales first, restored by showBySales for salesSortState 1.
     */
    private ArrayList<SalesItemDao> sortBySalesDesc(ArrayList<SalesItemDao> salesItemDaototal) {
        Collections.sort(salesItemDaototal, new Comparator<SalesItemDao>() {
            public int compare(SalesItemDao a, SalesItemDao b) {
                return compareDoubles(Double.valueOf(b.getItemTotalSales()),
                        Double.valueOf(a.getItemTotalSales()));
            }
        });
        return salesItemDaototal;
    }

    /**
     * Largest total sales first, restored for salesSortState 2.
     */
    private ArrayList<SalesItemDao> sortBySalesAsc(ArrayList<SalesItemDao> salesItemDaototal) {
        Collections.sort(salesItemDaototal, new Comparator<SalesItemDao>() {
            public int compare(SalesItemDao a, SalesItemDao b) {
                return compareDoubles(Double.valueOf(a.getItemTotalSales()),
                        Double.valueOf(b.getItemTotalSales()));
            }
        });
        return salesItemDaototal;
    }

    /**
     * Smallest tax first, restored by showByTax for taxSortState 1; a deducted-tax item with a
     * negative value sorts ahead of zero.
     */
    private ArrayList<SalesItemDao> sortByTaxDesc(ArrayList<SalesItemDao> salesItemDaotax) {
        Collections.sort(salesItemDaotax, new Comparator<SalesItemDao>() {
            public int compare(SalesItemDao a, SalesItemDao b) {
                return compareDoubles(Double.valueOf(b.getTax()),
                        Double.valueOf(a.getTax()));
            }
        });
        return salesItemDaotax;
    }

    /**
     * Largest tax first, restored for taxSortState 2.
     */
    private ArrayList<SalesItemDao> sortByTaxAsc(ArrayList<SalesItemDao> salesItemDaotax) {
        Collections.sort(salesItemDaotax, new Comparator<SalesItemDao>() {
            public int compare(SalesItemDao a, SalesItemDao b) {
                return compareDoubles(Double.valueOf(a.getTax()),
                        Double.valueOf(b.getTax()));
            }
        });
        return salesItemDaotax;
    }

    /**
     * Active column used when reloading: -1 name, 0 sales, 1 quantity, 2 rate, 3 tax. buildReport
     * calls applySort with sortColumn + 1.
     */
    private int sortColumn = -1;
    private boolean sortAscending = false;
    /**
     * Removes the sort arrow from all five headers; the null checks cover headers that are not
     * bound yet.
     */
    private void clearHeaderDrawables() {
        if (itemHeader != null) itemHeader.setCompoundDrawables(null, null, null, null);
        if (salesHeader != null) salesHeader.setCompoundDrawables(null, null, null, null);
        if (quantityHeader != null) quantityHeader.setCompoundDrawables(null, null, null, null);
        if (rateHeader != null) rateHeader.setCompoundDrawables(null, null, null, null);
        if (taxHeader != null) taxHeader.setCompoundDrawables(null, null, null, null);
    }
    List<ReportGroup> reportGroups=new ArrayList<>();
    List<ReportDataRow> dataRows;
    List<List<ReportCell>> cellRows;
    List<ReportDataRow> reportSections=new ArrayList<>();
    List<List<ReportCell>> reportGroupRows=new ArrayList<>();
    String searchText="";
    String currencySymbol="$";
    /**
     * Formatted rows parallel to displayItems. setAdapter copies them into adapterRows, which is
     * the list the adapters receive.
     */
    ArrayList<ReportShowDao>displayRows=new ArrayList<>();
    ArrayList<ReportShowDao> adapterRows=new ArrayList<>();


    /**
     * True between onPause and onResume; startActivity(int) does nothing while it is set.
     */
    private boolean paused = false;
    /**
     * Set by setSort before a header sort and cleared at the end of setAdapter, so a second header
     * tap that arrives during a sort is ignored.
     */
    private boolean sortLocked = false;


    /**
     * Builds the five display strings for one row: the localized name with ">" appended, then
     * sales, average rate and tax as currency text, and quantity exactly as stored. The total row
     * also goes through here.
     */
    private ReportShowDao toReportRow(SalesItemDao a) {
        ReportShowDao salesItemDao = new ReportShowDao();

        String itemName = AppUtils.localizeName(activity, a.getItemName()) + ">";
        String itemTotalsalesWithCurrency=AppUtils.formatCurrency(currencySymbol,AppUtils.formatAmount(Double.valueOf(a.getItemTotalSales())));
        String quantity=a.getQuantity();
        String rate_avgWithCurrency=AppUtils.formatCurrency(currencySymbol,AppUtils.formatAmount(Double.valueOf(a.getRate_avg())));
        String taxWithCurrency=AppUtils.formatCurrency(currencySymbol,AppUtils.formatAmount(Double.valueOf(a.getTax())));


        salesItemDao.setString1(itemName);
        salesItemDao.setString2(itemTotalsalesWithCurrency);
        salesItemDao.setString3(quantity);
        salesItemDao.setString4(rate_avgWithCurrency);
        salesItemDao.setString5(taxWithCurrency);
        return salesItemDao;

    }


    /**
     * Needs displayRows to end with the total row and displayItems to hold at least a.size()
     * entries. Header sorts meet this because rebuildDisplay always appends the total after the
     * items. The closing setAdapter pushes the rows and releases sortLocked.
     */
    private void updateRows(ArrayList<SalesItemDao> a, boolean isSort) {
        if (isSort) {
            displayItems.clear();
            displayItems.ensureCapacity(a.size());
            displayItems.addAll(a);

            displayRows.clear();
            displayRows.ensureCapacity(a.size());
            for (int i=0;i<a.size();i++){
                displayRows.add(toReportRow(a.get(i)));
            }
        } else {
            // keep the total row at the end while the items are re-sorted
            ReportShowDao last = displayRows.get(displayRows.size() - 1);
            displayRows.clear();
            displayRows.ensureCapacity(a.size() + 1);
            for (int i=0;i<a.size();i++){
                // Only indexes 0 to a.size() - 1 are overwritten, so the total item at the end of
                // displayItems stays put. For example, 3 items fill slots 0 to 2 and slot 3 keeps
                // the total.
                displayItems.set(i, a.get(i));
                displayRows.add( toReportRow(a.get(i)));
            }
            displayRows.add(last);
        }


        setAdapter();

    }



    /**
     * Three-tap cycle on salesSortState. The first tap sorts smallest sales first with the
     * ascending arrow, the second puts the largest first with the descending arrow, and the third
     * returns to name order through originalDate. The other columns' states are reset, so
     * switching columns always starts at that column's first tap.
     */
    private void sortBySales(TextView textView) {

        sortColumn=0;
        nameSortState = 0;
        quantitySortState = 0;
        rateSortState = 0;
        taxSortState = 0;
        if (salesSortState == 0) {
            sortAscending = true;
            salesSortState = 1;
            setCompoundDrawable(textView, sortAscIcon);
            Collections.sort(salesItemList, new Comparator<SalesItemDao>() {
                @Override
                public int compare(SalesItemDao a, SalesItemDao b) {
                    return compareDoubles(Double.valueOf(b.getItemTotalSales()),
                            Double.valueOf(a.getItemTotalSales()));
                }
            });
            updateRows(salesItemList, false);
        } else if (salesSortState == 1) {
            salesSortState = 2;
            sortAscending = false;
            setCompoundDrawable(textView, sortDescIcon);
            Collections.sort(salesItemList, new Comparator<SalesItemDao>() {
                @Override
                public int compare(SalesItemDao a, SalesItemDao b) {
                    return compareDoubles(Double.valueOf(a.getItemTotalSales()),
                            Double.valueOf(b.getItemTotalSales()));
                }
            });
            updateRows(salesItemList, false);
        } else {
            originalDate();//恢复原表的排序
        }
    }

    /**
     * Same three-tap cycle as sortBySales, applied to the quantity strings, tracked by
     * quantitySortState and recorded as sortColumn 1.
     */
    private void sortByQuantity(TextView textView) {
        sortColumn=1;


        nameSortState = 0;
        salesSortState = 0;
        rateSortState = 0;
        taxSortState = 0;
        if (quantitySortState == 0) {
            sortAscending = true;
            quantitySortState = 1;
            setCompoundDrawable(textView, sortAscIcon);
            Collections.sort(salesItemList, new Comparator<SalesItemDao>() {
                @Override
                public int compare(SalesItemDao a, SalesItemDao b) {
                    return compareDoubles(Double.valueOf(b.getQuantity()),
                            Double.valueOf(a.getQuantity()));
                }
            });
            updateRows(salesItemList, false);
        } else if (quantitySortState == 1) {
            sortAscending = false;
            setCompoundDrawable(textView, sortDescIcon);
            quantitySortState = 2;
            Collections.sort(salesItemList, new Comparator<SalesItemDao>() {
                @Override
                public int compare(SalesItemDao a, SalesItemDao b) {
                    return compareDoubles(Double.valueOf(a.getQuantity()),
                            Double.valueOf(b.getQuantity()));
                }
            });
            updateRows(salesItemList, false);
        } else {
            originalDate();//恢复原表的排序
        }
    }

    /**
     * Per-column tap state: 0 not sorted by that column, 1 after the first tap (smallest first), 2
     * after the second tap. nameSortState only toggles between 0 and 1.
     */
    private int nameSortState = 0;
    private int salesSortState = 0;
    private int quantitySortState = 0;
    private int rateSortState = 0;
    private int taxSortState = 0;

    /**
     * Same three-tap cycle on the average rate, tracked by rateSortState and recorded as
     * sortColumn 2.
     */
    private void sortByRate(TextView textView) {
        sortColumn=2;


        nameSortState = 0;
        salesSortState = 0;
        quantitySortState = 0;
        taxSortState = 0;
        if (rateSortState == 0) {
            sortAscending = true;
            rateSortState = 1;
            setCompoundDrawable(textView, sortAscIcon);
            Collections.sort(salesItemList, new Comparator<SalesItemDao>() {
                @Override
                public int compare(SalesItemDao a, SalesItemDao b) {
                    return compareDoubles(Double.valueOf(b.getRate_avg()),
                            Double.valueOf(a.getRate_avg()));
                }
            });
            updateRows(salesItemList, false);
        } else if (rateSortState == 1) {
            sortAscending = false;
            setCompoundDrawable(textView, sortDescIcon);
            rateSortState = 2;
            Collections.sort(salesItemList, new Comparator<SalesItemDao>() {
                @Override
                public int compare(SalesItemDao a, SalesItemDao b) {
                    return compareDoubles(Double.valueOf(a.getRate_avg()),
                            Double.valueOf(b.getRate_avg()));
                }
            });
            updateRows(salesItemList, false);
        } else {
            originalDate();//恢复原表的排序
        }
    }

    /**
     * Same three-tap cycle on tax, tracked by taxSortState and recorded as sortColumn 3.
     */
    private void sortByTax(TextView textView) {
        sortColumn=3;

        nameSortState = 0;
        salesSortState = 0;
        quantitySortState = 0;
        rateSortState = 0;
        if (taxSortState == 0) {
            sortAscending = true;
            taxSortState = 1;
            setCompoundDrawable(textView, sortAscIcon);
            Collections.sort(salesItemList, new Comparator<SalesItemDao>() {
                @Override
                public int compare(SalesItemDao a, SalesItemDao b) {
                    return compareDoubles(Double.valueOf(b.getTax()),
                            Double.valueOf(a.getTax()));
                }
            });
            updateRows(salesItemList, false);
        } else if (taxSortState == 1) {
            sortAscending = false;
            taxSortState = 2;
            setCompoundDrawable(textView, sortDescIcon);
            Collections.sort(salesItemList, new Comparator<SalesItemDao>() {
                @Override
                public int compare(SalesItemDao a, SalesItemDao b) {
                    return compareDoubles(Double.valueOf(a.getTax()),
                            Double.valueOf(b.getTax()));
                }
            });
            updateRows(salesItemList, false);
        } else {
            originalDate();//恢复原表的排序
        }
    }

    /**
     * Two-state toggle. With nameSortState 0 it sorts by reversed compareNames under the ascending
     * arrow and moves to 1; otherwise it sorts in compareNames order under the descending arrow
     * and moves back to 0. sortColumn -1 sends reloads through showByName.
     */
    private void sortByName(TextView textView) {
        sortColumn=-1;


        salesSortState = 0;
        quantitySortState = 0;
        rateSortState = 0;
        taxSortState = 0;
        if (nameSortState == 0) {
            sortAscending = true;
            setCompoundDrawable(textView, sortAscIcon);
            Collections.sort(salesItemList, new Comparator<SalesItemDao>() {
                @Override
                public int compare(SalesItemDao a, SalesItemDao b) {
                    return compareNames(b.getItemName(), a.getItemName());
                }
            });

            nameSortState = 1;
            updateRows(salesItemList, false);
        } else {
            sortAscending = false;
            setCompoundDrawable(textView, sortDescIcon);
            Collections.sort(salesItemList, new Comparator<SalesItemDao>() {
                @Override
                public int compare(SalesItemDao a, SalesItemDao b) {
                    return compareNames(a.getItemName(), b.getItemName());
                }
            });

            nameSortState = 0;
            updateRows(salesItemList, false);
        }
    }

    boolean isReadyFlag = false;
    boolean isBusyFlag = false;
    /**
     * Time of the latest loadData call; only the elapsed-time debug logs read it.
     */
    long loadStartTime = 0;
    /**
     * Runs on the thread started by loadData. It refreshes the invoice count, the log maps and the
     * invoice list, settles the date range, and then calls buildReport on the same thread.
     */
    private Runnable loadDataTask = new Runnable() {
        @Override
        public void run() {

            userLevel = application.getDatabaseAccess().countUserInvoices();
            logsById.clear();
            // Cleared and refilled from scratch, so logs removed since the last load drop out of
            // the fallback lookup.
            logsById.putAll(daoManager.getLogsMap());

            invoices.clear();
            invoices.addAll(daoManager.getInvoicesByType("Invoice"));

            // The range has to be settled before buildReport filters by it; the all-time range
            // depends on the invoice list just loaded.
            computeDateRange(invoices);
            useBulkLogs = false;

            AppLog.logVerbose("invoiceList===" + invoices.size());
            // With 50 or more invoices all logs are fetched once as a map keyed by invoice ID.
            // Below that, buildReport queries each invoice's logs separately, so 49 invoices mean
            // 49 queries.
            if (invoices.size() >= 50) {
                useBulkLogs = true;
                logsByInvoice.putAll(application.getDatabaseAccess().getLogsByInvoiceId());
            }

            AppLog.logDebug("hideProgressDialog7777222:" + AppUtils.formatElapsed(System.currentTimeMillis() - loadStartTime));


            buildReport();
        }
    };


    /**
     * Logs grouped by invoice ID, filled by the loader only when useBulkLogs is true.
     */
    HashMap<String, ArrayList<LogsDao>> logsByInvoice = new HashMap<String, ArrayList<LogsDao>>();
    boolean useBulkLogs = false;

    // Works out startDate/endDate for the selected quick range (dateRangeIndex)
    @SuppressLint("UseValueOf")
    private void computeDateRange(ArrayList<InvoiceDao> list) {
        // Sorts a copy newest first by parsed createDate, so the caller's list keeps its order;
        // only the all-time case reads this sorted copy.
        ArrayList<InvoiceDao> sortedInvoices = new ArrayList<InvoiceDao>(list.size());
        sortedInvoices.addAll(list);
        Collections.sort(sortedInvoices, new Comparator<InvoiceDao>() {
            @Override
            public int compare(InvoiceDao a, InvoiceDao b) {
                long timeA = AppUtils.parseDate(a.getCreateDate()).getTime();
                long timeB = AppUtils.parseDate(b.getCreateDate()).getTime();
                return new Long(timeB).compareTo(new Long(timeA));
            }
        });
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        // Index 1, custom dates, reaches default and keeps the dates the picker wrote; any unknown
        // index also leaves both bounds untouched.
        switch (dateRangeIndex) {
            case 0:
                // All time runs from the oldest to the newest invoice date; with no invoices, both
                // ends become today.
                if (sortedInvoices.size() > 0) {
                    endDate = sortedInvoices.get(0).getCreateDate();
                    startDate = sortedInvoices.get(sortedInvoices.size() - 1).getCreateDate();
                } else {
                    endDate = AppUtils.formatStoredDate(Calendar.getInstance().getTime());
                    startDate = AppUtils.formatStoredDate(Calendar.getInstance().getTime());
                }
                break;
            case 2:
                // Rolling day 1 back by one wraps inside the same month, so endCal lands on the
                // month's last day. For example, 1 April rolls to 30 April.
                startCal.set(Calendar.DAY_OF_MONTH, 1);
                startDate = AppUtils.formatStoredDate(startCal.getTime());
                endCal.set(Calendar.DAY_OF_MONTH, 1);
                endCal.roll(Calendar.DAY_OF_MONTH, -1);
                endCal.set(Calendar.DAY_OF_MONTH, endCal.get(Calendar.DAY_OF_MONTH));
                endDate = AppUtils.formatStoredDate(endCal.getTime());
                startCal.clear();
                endCal.clear();
                break;
            case 3:
                // The end is today. Setting the day to today minus 30 relies on the lenient
                // Calendar to carry into earlier months: on the 10th the day becomes -20, which
                // resolves to the date 30 days earlier.
                endDate = AppUtils.formatStoredDate(startCal.getTime());
                startCal.set(Calendar.DAY_OF_MONTH, startCal.get(Calendar.DAY_OF_MONTH) - 30);
                startDate = AppUtils.formatStoredDate(startCal.getTime());
                startCal.clear();
                break;
            case 4:
                // The lenient Calendar normalizes month minus one, so in January it resolves to
                // December of the previous year. Day 1 is set before the time is read, so a 31st
                // cannot spill into the following month.
                startCal.set(Calendar.MONTH, startCal.get(Calendar.MONTH) - 1);
                startCal.set(Calendar.DAY_OF_MONTH, 1);
                startDate = AppUtils.formatStoredDate(startCal.getTime());
                // endCal copies the resolved year and month and rolls day 1 back to that month's
                // last day; February of a leap year ends on the 29th.
                endCal.set(Calendar.YEAR, startCal.get(Calendar.YEAR));
                endCal.set(Calendar.MONTH, startCal.get(Calendar.MONTH));
                endCal.set(Calendar.DAY_OF_MONTH, 1);
                endCal.roll(Calendar.DAY_OF_MONTH, -1);
                endCal.set(Calendar.DAY_OF_MONTH, endCal.get(Calendar.DAY_OF_MONTH));
                endDate = AppUtils.formatStoredDate(endCal.getTime());
                startCal.clear();
                endCal.clear();
                break;
            case 5: {
                // first and last month (1-12) of the current quarter
                int firstMonth = startCal.get(Calendar.MONTH) + 1;
                int lastMonth;
                // Maps any month to its quarter. A quarter's last month steps back two, a first
                // month adds two, and a middle month reaches one either way: May (5) gives 4 to 6
                // and September gives 7 to 9.
                if (firstMonth == 3 || firstMonth == 6 || firstMonth == 9 || firstMonth == 12) {
                    lastMonth = firstMonth;
                    firstMonth -= 2;
                } else if (firstMonth == 1 || firstMonth == 4 || firstMonth == 7 || firstMonth == 10) {
                    lastMonth = firstMonth + 2;
                } else {
                    lastMonth = firstMonth + 1;
                    firstMonth--;
                }
                // Calendar months are 0-based, hence the minus one. The end uses the same roll of
                // day 1 to reach the quarter's last day, for example 30 June for the second
                // quarter.
                startCal.set(Calendar.MONTH, firstMonth - 1);
                startCal.set(Calendar.DAY_OF_MONTH, 1);
                startDate = AppUtils.formatStoredDate(startCal.getTime());
                startCal.set(Calendar.MONTH, lastMonth - 1);
                startCal.set(Calendar.DAY_OF_MONTH, 1);
                startCal.roll(Calendar.DAY_OF_MONTH, -1);
                startCal.set(Calendar.DAY_OF_MONTH, startCal.get(Calendar.DAY_OF_MONTH));
                endDate = AppUtils.formatStoredDate(startCal.getTime());
                startCal.clear();
                break;
            }
            case 6: {
                // Covers the previous calendar year from 1 January to 31 December; the end comes
                // from rolling 1 December back to the 31st.
                int lastYear = startCal.get(Calendar.YEAR) - 1;
                startCal.set(Calendar.YEAR, lastYear);
                startCal.set(Calendar.MONTH, 0);
                startCal.set(Calendar.DAY_OF_MONTH, 1);
                startDate = AppUtils.formatStoredDate(startCal.getTime());
                endCal.set(Calendar.YEAR, lastYear);
                endCal.set(Calendar.MONTH, 11);
                endCal.set(Calendar.DAY_OF_MONTH, 1);
                endCal.roll(Calendar.DAY_OF_MONTH, -1);
                endCal.set(Calendar.DAY_OF_MONTH, endCal.get(Calendar.DAY_OF_MONTH));
                endDate = AppUtils.formatStoredDate(endCal.getTime());
                startCal.clear();
                endCal.clear();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Filters invoices to the inclusive [startDate 00:00, endDate 23:59:59] range, works out each
     * log line's sales and tax, merges lines that share a description, adds a "total" row, then
     * posts the sort by the active column and what 1. It runs on the loader thread; the lists
     * that the adapters show are written by the posted sort on the main thread.
     */
    private void buildReport() {
        dataRows = new ArrayList<>();
        cellRows = new ArrayList<>();

        AppLog.logDebug("hideProgressDialog77771111:" + AppUtils.formatElapsed(System.currentTimeMillis() - loadStartTime));

        ArrayList<LogsDao> logList = new ArrayList<LogsDao>();

        // Running totals for the total row. totalRate adds up each item's average rate rather than
        // dividing totals, so averages 19.50 and 10.00 give 29.50.
        double totalSales = 0, totalTax = 0, totalQuantity = 0, totalRate = 0;
        SalesItemDao salesItemDao;

        AppLog.logDebug("starttime:" + startDate + ",endtime:" + endDate + ",istime:" + dateRangeIndex);


        aggregatedItems.clear();
        filteredInvoices.clear();

        Calendar cld = Calendar.getInstance();
        cld.setTime(AppUtils.parseDateValue(startDate));
        long startInDateFormat = cld.getTimeInMillis();

        cld.setTime(AppUtils.parseDateValue(endDate));

        // Moves the end bound to 23:59:59 of its day, so invoices created at any time on the last
        // day still match.
        cld.set(cld.get(Calendar.YEAR), cld.get(Calendar.MONTH),
                cld.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        long endInDateFormat = cld.getTimeInMillis();
        Calendar createTime = Calendar.getInstance();

        // Uses createDatetime when it is set and falls back to parsing createDate when it is 0;
        // both bounds are inclusive.
        for (int i = 0; i < invoices.size(); i++) {
            long createDatetime = invoices.get(i).getCreateDatetime();
            createTime.setTimeInMillis(createDatetime);
            if (createDatetime==0){
                createTime.setTime(AppUtils.parseDateValue(invoices.get(i).getCreateDate()));
            }
            if ((startInDateFormat < createTime.getTimeInMillis()
                    || startInDateFormat == createTime.getTimeInMillis())
                    && (endInDateFormat > createTime.getTimeInMillis() || endInDateFormat == createTime
                    .getTimeInMillis())) {
                filteredInvoices.add(invoices.get(i));
            }

        }
        HashMap<String, SalesItemDao> itemNameList = new HashMap<String, SalesItemDao>();
        itemNameList.clear();
        int test = 0;

        for (int j = 0; j < filteredInvoices.size(); j++) {
            // hasLogs holds comma-separated log IDs; a null value leaves the array empty.
            String[] hasLogs = new String[0];
            if (filteredInvoices.get(j).getHasLogs() != null) {
                hasLogs = filteredInvoices.get(j).getHasLogs().split(",");
            }
            logList.clear();
            // Logs come from the bulk map or a per-invoice query according to useBulkLogs; an
            // invoice missing from the bulk map starts with an empty list.
            if (useBulkLogs) {
                if (logsByInvoice.containsKey(filteredInvoices.get(j).getInvoiceID())) {
                    logList.addAll(logsByInvoice.get(filteredInvoices.get(j).getInvoiceID()));
                }
            } else {
                logList.addAll(daoManager.getLogsForInvoice(filteredInvoices.get(j).getInvoiceID()));
            }

            // fewer logs loaded than listed in hasLogs: take them from the log map instead
            if (logList.size() == 0 || hasLogs.length > logList.size()) {
                logList.clear();
                // IDs absent from logsById are skipped, so the rebuilt list can still be shorter
                // than hasLogs, and an empty hasLogs leaves the list empty.
                for (int h = 0; h < hasLogs.length; h++) {
                    if (hasLogs[h] != null && logsById.containsKey(hasLogs[h])) {
                        logList.add(logsById.get(hasLogs[h]));
                    }
                }
            }

            // Invoice-level tax settings. The tax type selects the switch below, and each
            // inclusive flag counts as set only when it equals "YES", with null counting as not
            // set.
            int usetax = filteredInvoices.get(j).getInvTaxType();
            int usesubtaxtwo = filteredInvoices.get(j).getInvUseSubTaxTwo();
            String firstTaxInclusive = filteredInvoices.get(j).getFirstInvoiceTaxInclusive();
            String secondTaxInclusive = filteredInvoices.get(j).getSecondInvoiceTaxInclusive();
            for (int l = 0; l < logList.size(); l++) {
                // Null entries are skipped and counted in test, which only the debug log reads.
                if (logList.get(l) != null) {
                    salesItemDao = new SalesItemDao();
                    salesItemDao.setItemName(logList.get(l).getLogDescription());
                    salesItemDao.setItemDBID(filteredInvoices.get(j).getInvoiceID());

                    double rate;
                    double taxvalue = 0;
                    double taxable;
                    double quantity;
                    // Time logs charge the rate per hour: rate 40 for 1 h 30 min gives 40 × 1.5 =
                    // 60.00. Other logs multiply quantity by rate, 3 × 12.50 = 37.50. Both are
                    // rounded to cents.
                    if ("Time".equals(logList.get(l).getLogStatus())) {
                        rate = AppUtils.roundToCents(AppUtils.toDouble(logList.get(l).getCurrentRate())
                                * (logList.get(l).getLogHours() + logList.get(l).getLogMinutes() / 60.0));
                    } else {
                        rate = AppUtils.roundToCents(AppUtils.toDouble(logList.get(l).getNowQuantity())
                                * AppUtils.toDouble(logList.get(l).getCurrentRate()));
                    }
                    double discount = 0;
                    // A percent discount is taken from the line amount, so 10 % of 60.00 is 6.00;
                    // otherwise the fixed discount amount is used.
                    if (logList.get(l).getIsUseDiscountPercent() == 1) {
                        discount = AppUtils.roundToCents(logList.get(l).getItemDiscountPercent() * rate / 100);
                    } else {
                        discount = AppUtils.roundToCents(AppUtils.toDouble(logList.get(l).getItemDiscount()));
                    }

                    // tax by invoice tax type: 1 invoice taxes, 2 deducted tax, 3 per-item tax
                    if (logList.get(l).getTaxable() == 1) {
                        // In every case taxable starts as amount minus discount and ends as the
                        // line's sales figure. Tax is added to it when charged on top and left
                        // inside it when inclusive.
                        switch (usetax) {
                            // Type 0 charges no tax.
                            case 0:
                                taxable = rate - discount;
                                taxvalue = 0;
                                break;
                            case 1:
                                // With a second, compound tax in use, the two inclusive flags pick
                                // one of four formulas.
                                if (usesubtaxtwo == 1) {
                                    if (!(secondTaxInclusive == null || !"YES".equals(secondTaxInclusive))) {
                                        if (!(firstTaxInclusive == null || !"YES".equals(firstTaxInclusive))) {
                                            // Both taxes inclusive: the net is taxable divided by
                                            // (1 + single% + compound%), and each tax is rounded
                                            // on that net while taxable stays as entered. For
                                            // example, 115 at 10 % and 5 % gives net 100 and tax
                                            // 10.00 + 5.00 = 15.00.
                                            taxable = rate - discount;
                                            taxvalue = taxable / (AppUtils.toDouble(filteredInvoices.get(j).getMySingleTaxNum())
                                                    / 100 + AppUtils.toDouble(filteredInvoices.get(j).getMycompoundTaxNum()) / 100 + 1);
                                            taxvalue = AppUtils.roundToCents(taxvalue * AppUtils.toDouble(filteredInvoices.get(j).getMySingleTaxNum())
                                                    / 100)
                                                    + AppUtils.roundToCents(taxvalue * AppUtils.toDouble(filteredInvoices.get(j).getMycompoundTaxNum())
                                                    / 100);
                                        } else {
                                            // Only the second tax inclusive: the single tax goes
                                            // on top while the compound tax is backed out of the
                                            // amount. For example, 105 at 10 % and 5 % gives 10.50
                                            // + 5.00 = 15.50 tax and sales of 115.50.
                                            taxable = rate - discount;
                                            taxvalue = AppUtils.roundToCents(taxable * AppUtils.toDouble(filteredInvoices.get(j).getMySingleTaxNum()) / 100)
                                                    + AppUtils.roundToCents(
                                                    (taxable / (AppUtils.toDouble(filteredInvoices.get(j).getMycompoundTaxNum())
                                                            / 100 + 1)) * AppUtils.toDouble(filteredInvoices.get(j).getMycompoundTaxNum())
                                                            / 100);
                                            taxable += AppUtils.roundToCents(taxable * AppUtils.toDouble(filteredInvoices.get(j).getMySingleTaxNum()) / 100);
                                        }

                                    } else if (!(firstTaxInclusive == null || !"YES".equals(firstTaxInclusive))) {
                                        // Only the first tax inclusive: the single tax is backed
                                        // out and the compound tax goes on top. For example, 110
                                        // at 10 % and 5 % gives 10.00 + 5.50 = 15.50 tax and sales
                                        // of 115.50.
                                        taxable = rate - discount;
                                        taxvalue = (AppUtils.roundToCents(taxable / (AppUtils
                                                .toDouble(filteredInvoices.get(j).getMySingleTaxNum()) / 100 + 1)
                                                * AppUtils.toDouble(filteredInvoices.get(j).getMySingleTaxNum()) / 100))
                                                + AppUtils.roundToCents(taxable
                                                *
                                                AppUtils.toDouble(filteredInvoices.get(j).getMycompoundTaxNum())
                                                / 100);
                                        taxable += AppUtils.roundToCents(taxable * AppUtils.toDouble(filteredInvoices.get(j).getMycompoundTaxNum()) / 100);
                                    } else {
                                        // Neither tax inclusive: both are added on the same base,
                                        // because the right side is evaluated before += applies.
                                        // For example, 100 at 10 % and 5 % gives tax 15.00 and
                                        // sales of 115.00.
                                        taxable = rate - discount;
                                        taxvalue = AppUtils.roundToCents(taxable
                                                * AppUtils.toDouble(filteredInvoices.get(j).getMySingleTaxNum()) / 100)
                                                + AppUtils.roundToCents(taxable
                                                * AppUtils.toDouble(filteredInvoices.get(j).getMycompoundTaxNum()) / 100);
                                        taxable += AppUtils.roundToCents(taxable * AppUtils.toDouble(filteredInvoices.get(j).getMySingleTaxNum()) / 100)
                                                + AppUtils.roundToCents(
                                                taxable * AppUtils.toDouble(filteredInvoices.get(j).getMycompoundTaxNum()) / 100);
                                    }
                                } else {
                                    // Single tax only, inclusive: the tax is backed out and
                                    // taxable stays unchanged, so 110 at 10 % gives 110 / 1.1 ×
                                    // 0.1 = 10.00.
                                    if (!(firstTaxInclusive == null || !"YES".equals(firstTaxInclusive))) {
                                        taxable = rate - discount;
                                        taxvalue = (taxable / (AppUtils.toDouble(filteredInvoices.get(j).getMySingleTaxNum())
                                                / 100 + 1)) * AppUtils.toDouble(filteredInvoices.get(j).getMySingleTaxNum()) / 100;

                                        taxvalue = AppUtils.roundToCents(taxvalue);
                                    } else {
                                        // Single tax only, charged on top: 100 at 10 % gives tax
                                        // 10.00 and sales of 110.00.
                                        taxable = rate - discount;
                                        taxvalue = (AppUtils.roundToCents(taxable * AppUtils.toDouble(filteredInvoices.get(j).getMySingleTaxNum()) / 100));

                                        taxable += AppUtils.roundToCents(taxable * AppUtils.toDouble(filteredInvoices.get(j).getMySingleTaxNum()) / 100);
                                    }
                                }

                                break;
                            case 2:
                                // Type 2 records a negative tax equal to the deducted percent and
                                // lowers the sales by it, so 100 at 2 % gives tax -2.00 and sales
                                // of 98.00.
                                taxable = rate - discount;
                                taxvalue = -(AppUtils.roundToCents(taxable
                                        * filteredInvoices.get(j).getInvDeductedTax() / 100)) + 0;
                                taxable += taxvalue;
                                break;
                            case 3:
                                if ("Gui" .equals(logList.get(l).getLogDescription())) {
                                    AppLog.logDebug("PerItemInclusive:" + logList.get(l).getLogTaxTotal());

                                }
                                // Type 3 takes the tax stored on the log line itself and adds it
                                // to the sales only when the invoice's per-item inclusive flag is
                                // 0.
                                taxvalue = 0 + logList.get(l).getLogTaxTotal();
                                if (filteredInvoices.get(j).getInvPerItemInclusive() == 0) {
                                    taxable = rate - discount;
                                    taxable = taxable + taxvalue;
                                } else {
                                    taxable = rate - discount;
                                }
                                break;
                            // Any other tax type charges no tax.
                            default:
                                taxvalue = 0;
                                taxable = rate - discount;
                                break;
                        }
                    } else {
                        // Lines whose taxable flag is anything other than 1 carry no tax.
                        taxable = rate - discount;
                        taxvalue = 0;
                    }

                    double taxandtotal = taxable + 0;
                    // Quantity comes from nowQuantity even for time logs, whose amount was
                    // computed from hours and minutes.
                    quantity = AppUtils.toDouble(logList.get(l).getNowQuantity());

                    salesItemDao.setItemTotalSales(AppUtils.formatNumber(taxandtotal));
                    salesItemDao.setQuantity(AppUtils.formatNumber(quantity));
                    // The per-line average is replaced for every merged item after the loop, where
                    // it is recomputed from the summed totals.
                    salesItemDao.setRate_avg(AppUtils.formatNumber(taxandtotal / quantity));
                    salesItemDao.setTax(AppUtils.formatNumber(taxvalue));

                    //相同项的处理

                    if (itemNameList.containsKey(salesItemDao.getItemName())) {
                        // Lines merge on the exact description string, and their invoice IDs are
                        // joined with commas: "A1" followed by "B2" gives "A1,B2". An ID repeats
                        // when one invoice has two such lines.
                        String dbids = itemNameList.get(salesItemDao.getItemName()).getItemDBID() + ","
                                + salesItemDao.getItemDBID();
                        itemNameList.get(salesItemDao.getItemName()).setItemDBID(dbids);
                        // Tax, quantity and sales are summed as doubles and stored back as
                        // formatted strings.
                        itemNameList.get(salesItemDao.getItemName()).setTax(AppUtils.formatNumber(
                                AppUtils.toDouble(itemNameList.get(salesItemDao.getItemName()).getTax())
                                        + AppUtils.toDouble(salesItemDao.getTax())));
                        itemNameList.get(salesItemDao.getItemName()).setQuantity(AppUtils.formatNumber(
                                AppUtils.toDouble(itemNameList.get(salesItemDao.getItemName()).getQuantity())
                                        + AppUtils.toDouble(salesItemDao.getQuantity())));
                        itemNameList.get(salesItemDao.getItemName()).setItemTotalSales(AppUtils.formatNumber(
                                AppUtils.toDouble(itemNameList.get(salesItemDao.getItemName())
                                        .getItemTotalSales()) + AppUtils.toDouble(salesItemDao.getItemTotalSales())));
                        itemNameList.get(salesItemDao.getItemName()).setRate_avg(AppUtils.formatNumber(
                                AppUtils.toDouble(itemNameList.get(salesItemDao.getItemName()).getRate_avg())
                                        + AppUtils.toDouble(salesItemDao.getRate_avg())));
                        itemNameList.put(itemNameList.get(salesItemDao.getItemName()).getItemName(),
                                itemNameList.get(salesItemDao.getItemName()));
                    } else {
                        // The first line seen with a description becomes the merged item object
                        // that later lines add into.
                        itemNameList.put(salesItemDao.getItemName(), salesItemDao);
                    }
                } else {
                    test++;
                }
            }
        }
        AppLog.logDebug("hideProgressDialog5555555522222:" + AppUtils.formatElapsed(System.currentTimeMillis() - loadStartTime));
        AppLog.logDebug("czzzzzz" + test);

        aggregatedItems.clear();
        // HashMap iteration order is unspecified, so the rows stay unordered until applySort runs
        // on the main thread.
        for (Map.Entry entry : itemNameList.entrySet()) {
            SalesItemDao dao1 = (SalesItemDao) entry.getValue();
            // The average rate is total sales over total quantity: 37.50 for 3 and 60.00 for 2
            // give 97.50 / 5 = 19.50.
            dao1.setRate_avg(AppUtils.formatNumber(AppUtils.toDouble(dao1.getItemTotalSales())/AppUtils.toDouble(dao1.getQuantity())));
            aggregatedItems.add(dao1);
        }
        itemNameList.clear();
        AppLog.logDebug("hideProgressDialog55555555:" + AppUtils.formatElapsed(System.currentTimeMillis() - loadStartTime));

        AppLog.logDebug("hideProgressDialog5555555533333:" + AppUtils.formatElapsed(System.currentTimeMillis() - loadStartTime));
        //统计totalSales、totalTax、totalQuantity、totalRate、将空数据排除掉
        Iterator<SalesItemDao> iter = aggregatedItems.iterator();
        while (iter.hasNext()) {
            SalesItemDao dao1 = iter.next();
            // Items with a null or empty description are dropped and kept out of the totals.
            if (dao1.getItemName() == null || "".equals(dao1.getItemName())) {
                iter.remove();
            } else {
                totalRate += AppUtils.toDouble(dao1.getRate_avg());
                totalSales += AppUtils.toDouble(dao1.getItemTotalSales());

                totalQuantity += AppUtils.toDouble(dao1.getQuantity());
                totalTax += AppUtils.toDouble(dao1.getTax());
            }
        }


        // Copied before the total row is appended, so salesItemList never holds the total, which
        // travels separately to applySort.
        final ArrayList<SalesItemDao> itemRows = new ArrayList<SalesItemDao>(aggregatedItems);
        AppLog.logDebug("hideProgressDialog222222:" + AppUtils.formatElapsed(System.currentTimeMillis() - loadStartTime));
        final SalesItemDao itemDao;
        itemDao = new SalesItemDao();
        itemDao.setItemDBID("");
        itemDao.setTax(AppUtils.formatNumber(totalTax));
        itemDao.setRate_avg(AppUtils.formatNumber(totalRate));
        itemDao.setQuantity(AppUtils.formatNumber(totalQuantity));
        itemDao.setItemTotalSales(AppUtils.formatNumber(totalSales));
        // The total row has an empty item ID and the name "total".
        itemDao.setItemName("total");
        aggregatedItems.add(itemDao);
        // The Runnable and message 1 go to the same handler in that order, so the sort and
        // rebuildDisplay finish before message 1 calls setAdapter.
        messageHandler9.post(new Runnable() {
            @Override
            public void run() {
                salesItemList.clear();
                salesItemList.addAll(itemRows);
                applySort(sortColumn+1,itemDao);
            }
        });


        Message m = new Message();
        m.what = 1;
        messageHandler9.sendMessage(m);
    }

    /**
     * Re-applies the name order recorded in nameSortState after a reload without changing any
     * state.
     */
    private void showByName(SalesItemDao item) {

        if (nameSortState == 1) {
            ArrayList<SalesItemDao> salesItemDaoname = sortByNameDesc(salesItemList);
            rebuildDisplay(salesItemDaoname,item);
        } else {
            ArrayList<SalesItemDao> salesItemDaoname = sortByNameAsc(salesItemList);
            rebuildDisplay(salesItemDaoname,item);
        }

    }


    /**
     * Re-applies the sales order of salesSortState; with state 0 neither branch runs, and
     * displayRows keep their earlier contents.
     */
    private void showBySales(SalesItemDao item) {

        if (salesSortState == 1) {
            ArrayList<SalesItemDao> salesItemDaototal = sortBySalesDesc(salesItemList);
            rebuildDisplay(salesItemDaototal,item);
        } else if (salesSortState == 2) {
            ArrayList<SalesItemDao> salesItemDaototal = sortBySalesAsc(salesItemList);
            rebuildDisplay(salesItemDaototal,item);
        }
    }


    /**
     * Re-applies the quantity order of quantitySortState; state 0 rebuilds nothing.
     */
    private void showByQuantity(SalesItemDao item) {
        if (quantitySortState == 1) {
            ArrayList<SalesItemDao> salesItemDaoquantity = sortByQuantityDesc(salesItemList);
            rebuildDisplay(salesItemDaoquantity,item);
        } else if (quantitySortState == 2) {
            ArrayList<SalesItemDao> salesItemDaoquantity = sortByQuantityAsc(salesItemList);
            rebuildDisplay(salesItemDaoquantity,item);

        }
    }

    /**
     * Re-applies the rate order of rateSortState; state 0 rebuilds nothing.
     */
    private void showByRate(SalesItemDao item) {
        if (rateSortState == 1) {
            ArrayList<SalesItemDao> salesItemDaoquantity = sortByRateDesc(salesItemList);
            rebuildDisplay(salesItemDaoquantity,item);
        } else if (rateSortState == 2) {
            ArrayList<SalesItemDao> salesItemDaoquantity = sortByRateAsc(salesItemList);
            rebuildDisplay(salesItemDaoquantity,item);
        }
    }

    /**
     * Re-applies the tax order of taxSortState; state 0 rebuilds nothing.
     */
    private void showByTax(SalesItemDao item) {
        if (taxSortState == 1) {
            ArrayList<SalesItemDao> salesItemDaotax = sortByTaxDesc(salesItemList);
            rebuildDisplay(salesItemDaotax,item);
        } else if (taxSortState == 2) {
            ArrayList<SalesItemDao> salesItemDaotax = sortByTaxAsc(salesItemList);
            rebuildDisplay(salesItemDaotax,item);
        }

    }

    /**
     * Replaces displayItems and displayRows with the sorted items followed by the total, without
     * touching the adapters, which message 1 refreshes. A copy goes to originalItems only in name
     * order with nameSortState 0.
     */
    private void rebuildDisplay(ArrayList<SalesItemDao> list, SalesItemDao item) {
        if (sortColumn == -1 && nameSortState==0) {
            originalItems.clear();
            originalItems.ensureCapacity(list.size() + 1);
            originalItems.addAll(list);
            originalItems.add(item);
        }
        displayRows.clear();
        displayRows.ensureCapacity(list.size() + 1);

        displayItems.clear();
        displayItems.addAll(list);
        for (int i = 0; i < list.size();i++) {
            displayRows.add(toReportRow(list.get(i)));
        }
            displayItems.add(item);
            displayRows.add(toReportRow(item));

    }


    /**
     * Setting nameSortState to 1 sends sortByName down its second branch. The table returns to
     * compareNames order with the descending arrow, and nameSortState ends at 0.
     */
    private void originalDate() {
        sortAscending=false;
        sortColumn=-1;
      nameSortState=1;
      salesSortState=0;
      quantitySortState=0;
      rateSortState=0;
      taxSortState=0;
        sortByName(itemHeader);

    }

    /**
     * The index is sortColumn + 1, so 0 is name, 1 sales, 2 quantity, 3 rate and 4 tax; any other
     * value falls back to name.
     */
    private void applySort(int index, SalesItemDao item) {
        switch (index) {
            case 1:
                //排sales
                showBySales(item);
                break;
            case 2:
                //排quantity
                showByQuantity(item);

                break;
            case 3:
                //排rate
                showByRate(item);
                break;
            case 4:
                //排tax
                showByTax(item);
                break;
            case 0:
            default:
                //排name
                showByName(item);
                break;
        }
    }


    /**
     * Copies displayRows into adapterRows and hands that list to the adapters, creating them on
     * the first call.
     */
    private void setAdapter() {
        adapterRows.clear();
        adapterRows.ensureCapacity(displayRows.size());
        adapterRows.addAll(displayRows);
        // Tablets bind the single ListView adapter; phones bind the left and right recycler
        // adapters with the same rows.
        if (prefs.getBoolean("isPad", false)) {

            if (padAdapter == null) {
                padAdapter = new ReportByItemAdapter(activity);
                listView.setAdapter(padAdapter);
                padAdapter.setData(adapterRows);
                // On first creation the item header gets the descending arrow, which matches the
                // name order a first load produces.
                setCompoundDrawable(itemHeader, sortDescIcon);
            } else {

                padAdapter.setData(adapterRows);
            }
        } else {

            if (leftAdapter == null) {
                leftAdapter = new SalesDateLeftAdapter(activity, prefs);
                leftRecycler.setAdapter(leftAdapter);
                leftAdapter.setData(adapterRows);
                leftAdapter.setOnClickListener(leftClickListener);
                setCompoundDrawable(itemHeader, sortDescIcon);

            } else {
                leftAdapter.setData(adapterRows);
            }
            if (rightAdapter == null) {

                rightAdapter = new SalesItemRightAdapter(activity, prefs);
                rightRecycler.setAdapter(rightAdapter);
                rightAdapter.setData(adapterRows);
                rightAdapter.setOnClickListener(rightClickListener);

            } else {
                rightAdapter.setData(adapterRows);
            }
        }
        // Releases the guard set in setSort.
        sortLocked = false;
    }

    /**
     * Only one header shows an arrow at a time, and the drawable must already have bounds, which
     * initView sets.
     */
    private void setCompoundDrawable(TextView textView, Drawable drawable) {
        if (textView != null) {
            clearHeaderDrawables();
            textView.setCompoundDrawables(null,null,drawable,null);
        }
    }
    /**
     * Header labels are upper-cased resource strings, at text size 16 on tablets and 12 on phones.
     */
    private void setHeadTitle() {

        itemHeader.setText(activity.getResources().getString(R.string.item)
                .toUpperCase());
        salesHeader.setText(activity.getResources()
                .getString(R.string.sales).toUpperCase());
        quantityHeader.setText(activity.getResources().getString(R.string.quantity).toUpperCase());
        rateHeader.setText(activity.getResources().getString(R.string.rate_avg).toUpperCase());
        taxHeader.setText(activity.getResources().getString(R.string.tax_caps).toUpperCase());
        if (prefs.getBoolean("isPad", false)) {
            itemHeader.setTextSize(16);
            salesHeader.setTextSize(16);
            quantityHeader.setTextSize(16);
            rateHeader.setTextSize(16);
            taxHeader.setTextSize(16);
        } else {
            itemHeader.setTextSize(12);
            salesHeader.setTextSize(12);
            quantityHeader.setTextSize(12);
            rateHeader.setTextSize(12);
            taxHeader.setTextSize(12);
        }
    }

    /**
     * Opens the detail screen for the tapped position; positions line up because both recycler
     * adapters show adapterRows.
     */
    private SalesDateLeftAdapter.LeftItemClickListener leftClickListener = new SalesDateLeftAdapter.LeftItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            startActivity(position);

        }
    };

    /**
     * position follows onClick: 0 name, 1 sales, 2 quantity, 3 rate, 4 tax. sortLocked stays true
     * until updateRows reaches setAdapter.
     */
    private void setSort(int position, TextView textView) {

        if (!sortLocked) {
            sortLocked = true;


            switch (position) {

                case 1:
                    //排sales
                    sortBySales(textView);
                    break;
                case 2:
                    //排quantity

                    sortByQuantity(textView);
                    break;
                case 3:
                    //排rate

                    sortByRate(textView);
                    break;
                case 4:
                    //排tax

                    sortByTax(textView);
                    break;
                case 0:
                default:
                    //排name
                    sortByName(textView);
                    break;
            }

        }
    }

    /**
     * Works only with a connection and while not paused. It stores the range, the item name and
     * its comma-joined invoice IDs in preferences, then opens OutstandingAndOverdueActivity.
     */
    private void startActivity(int position) {

        if (AppUtils.isConnected() && !paused) {
            // Clearing isLoading lets onResume run loadData again when the user comes back.
            isLoading = false;

            prefsEditor.putInt("OutstandingOrOverdueindex", 7);
            prefsEditor.putString("reportsstarttime", startDate);

            prefsEditor.putString("reportsendtime", endDate);

            // position indexes displayItems. The last row is the total, so tapping it stores an
            // empty item ID and the name "total".
            prefsEditor.putString("reportsalesByItemDBID", displayItems.get(position).getItemDBID());
            prefsEditor.putString("reportsalesByItemName", displayItems.get(position).getItemName());

            // commit writes synchronously, so the values are stored before the next screen starts.
            prefsEditor.commit();
            activity.startActivity(new Intent(activity, OutstandingAndOverdueActivity.class));

        }

    }
    /**
     * Same navigation as the left list, for taps on the right-hand columns.
     */
    private SalesItemRightAdapter.ItemClickListener rightClickListener = new SalesItemRightAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            startActivity(position);
        }
    };
    /**
     * Writes the current bounds into the two date fields, resets all six quick-range labels, then
     * highlights the one matching the index.
     */
    private void updateMonthHighlight(int currentMonth) {
        startDateText.setText(AppUtils.formatDisplayDate(AppUtils.parseDate(startDate),
                prefs.getInt("Date_formatIndex", 5)));
        endDateText.setText(AppUtils.formatDisplayDate(AppUtils.parseDate(endDate),
                prefs.getInt("Date_formatIndex", 5)));

        allTimeText.setTextColor(getResources().getColor(
                R.color.contents_text));
        thisMonthText.setTextColor(getResources().getColor(
                R.color.contents_text));
        lastDayText.setTextColor(getResources().getColor(
                R.color.contents_text));
        lastMonthText.setTextColor(getResources().getColor(
                R.color.contents_text));
        thisQuarterText.setTextColor(getResources().getColor(
                R.color.contents_text));
        lastYearText.setTextColor(getResources().getColor(
                R.color.contents_text));

        if (prefs.getBoolean("isPad", false)) {
            allTimeText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
            thisMonthText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
            lastDayText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
            lastMonthText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
            thisQuarterText.setBackgroundResource(R.drawable.report_date_backgroud_pad);
            lastYearText.setBackgroundResource(R.drawable.report_date_backgroud_pad);


            // Index 1, custom dates, matches no label, so none is highlighted.
            if (currentMonth == 0) {
                allTimeText.setTextColor(getResources().getColor(
                        R.color.white));
                allTimeText.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
            } else if (currentMonth == 2) {
                thisMonthText.setTextColor(getResources().getColor(
                        R.color.white));
                thisMonthText.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
            } else if (currentMonth == 3) {
                lastDayText.setTextColor(getResources().getColor(
                        R.color.white));
                lastDayText.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
            } else if (currentMonth == 4) {
                lastMonthText.setTextColor(getResources().getColor(
                        R.color.white));
                lastMonthText.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
            } else if (currentMonth == 5) {
                thisQuarterText.setTextColor(getResources().getColor(
                        R.color.white));
                thisQuarterText.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
            } else if (currentMonth == 6) {
                lastYearText.setTextColor(getResources().getColor(
                        R.color.white));
                lastYearText.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
            }
        } else {
            allTimeText.setBackgroundResource(R.drawable.report_date_background);
            thisMonthText.setBackgroundResource(R.drawable.report_date_background);
            lastDayText.setBackgroundResource(R.drawable.report_date_background);
            lastMonthText.setBackgroundResource(R.drawable.report_date_background);
            thisQuarterText.setBackgroundResource(R.drawable.report_date_background);
            lastYearText.setBackgroundResource(R.drawable.report_date_background);

            if (currentMonth == 0) {
                allTimeText.setTextColor(getResources().getColor(
                        R.color.white));
                allTimeText.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
            } else if (currentMonth == 2) {
                thisMonthText.setTextColor(getResources().getColor(
                        R.color.white));
                thisMonthText.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
            } else if (currentMonth == 3) {
                lastDayText.setTextColor(getResources().getColor(
                        R.color.white));
                lastDayText.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
            } else if (currentMonth == 4) {
                lastMonthText.setTextColor(getResources().getColor(
                        R.color.white));
                lastMonthText.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
            } else if (currentMonth == 5) {
                thisQuarterText.setTextColor(getResources().getColor(
                        R.color.white));
                thisQuarterText.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
            } else if (currentMonth == 6) {
                lastYearText.setTextColor(getResources().getColor(
                        R.color.white));
                lastYearText.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
            }
        }
    }




    /**
     * Opens or closes the filter panel; closing reloads the report unless skipReload is set.
     */
    private void toggleFilterPanel() {

        if (filterPanelState == 0) {

            // Opening sets skipReload, so closing the panel without a new choice does not reload;
            // the range buttons and the date picker clear it.
            skipReload = true;

            updateMonthHighlight(dateRangeIndex);
            // listView exists only in the tablet layout.
            if (listView != null) {
                listView.setEnabled(false);
            }
            filterLayout.setVisibility(View.VISIBLE);
            filterPanelState = 1;

            selectorIcon.setImageDrawable(sortAscSelector);
        } else if (filterPanelState == 1) {

            filterLayout.setVisibility(View.GONE);
            if (listView != null) {
                listView.setEnabled(true);
            }

            selectorIcon.setImageDrawable(sortDescSelector);
            filterPanelState = 0;
            // Resetting isLoading keeps loadData from returning early, and showLoading asks it to
            // show the progress dialog.
            if (!skipReload) {
                showLoading = true;
                isLoading = false;
                loadData();
            }
        }
    }

    /**
     * Type 1 edits the start date and type 2 the end date. Opening it switches the range to custom
     * (1) and arms a reload for when the panel closes.
     */
    @SuppressLint("InflateParams")
    private void showDatePicker(final int type) {
        dateRangeIndex = 1;
        skipReload = false;
        String dateString = "";
        if (type == 1) {
            dateString = startDate;
        } else {
            dateString = endDate;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(
                activity,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_termslayout, null);

        final DatePicker picker = view
                .findViewById(R.id.terms_datepiker1);
        picker.setCalendarViewShown(false);
        picker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        Calendar cal = Calendar.getInstance();
        // The picker opens on the bound being edited.
        cal.setTimeInMillis(AppUtils.parseToMillis(dateString));
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        picker.init(year, month, day, null);


        builder.setView(view);
        builder.setPositiveButton(
                activity.getResources().getString(
                        R.string.textview_button_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        // Keeps the start no later than the end. A start after the shown end moves
                        // the end to the same day, and an end before the shown start moves the
                        // start.
                        if (type == 1) {
                            startDate = AppUtils.formatStoredDate(cal.getTime());

                            startDateText.setText(AppUtils.formatDisplayDate(cal.getTime(), prefs.getInt("Date_formatIndex", 5)));
                            if (cal.getTime().getTime() > AppUtils.parseDisplayDate(endDateText.getText().toString(), prefs.getInt
                                    ("Date_formatIndex", 5)).getTime()) {
                                endDate = AppUtils.formatStoredDate(cal.getTime());

                                endDateText.setText(AppUtils.formatDisplayDate(cal.getTime(), prefs.getInt("Date_formatIndex", 5)));
                            }
                        } else if (type == 2) {
                            endDate = AppUtils.formatStoredDate(cal.getTime());

                            endDateText.setText(AppUtils.formatDisplayDate(cal.getTime(), prefs.getInt("Date_formatIndex", 5)));
                            if (cal.getTime().getTime() < AppUtils.parseDisplayDate(startDateText.getText().toString(), prefs.getInt
                                    ("Date_formatIndex", 5)).getTime()) {
                                startDate = AppUtils.formatStoredDate(cal.getTime());

                                startDateText.setText(AppUtils.formatDisplayDate(cal.getTime(), prefs.getInt("Date_formatIndex", 5)));
                            }
                        }

                        dialog.cancel();
                        // Closing the panel here triggers the reload, since skipReload was cleared
                        // when the picker opened.
                        toggleFilterPanel();
                    }
                });
        builder.create().show();

    }

    /**
     * Loads the arrow drawables, binds the shared views and click listeners, then binds the tablet
     * or phone table.
     */
    private void initView() {
        if (prefs.getBoolean("isPad", false)) {
            sortDescSelector = ContextCompat.getDrawable(activity, R.drawable.reports_sort_descending_selecter_pad);
            sortAscSelector = ContextCompat.getDrawable(activity, R.drawable.reports_sort_ascending_selecter_pad);
            sortDescIcon = ContextCompat.getDrawable(activity, R.drawable.reports_sort_descending_selecter_pad);
            sortAscIcon = ContextCompat.getDrawable(activity, R.drawable.reports_sort_ascending_selecter_pad);
        } else {
            sortDescSelector = ContextCompat.getDrawable(activity, R.drawable.reports_sort_descending_selecter);
            sortAscSelector = ContextCompat.getDrawable(activity, R.drawable.reports_sort_ascending_selecter);
            sortDescIcon = ContextCompat.getDrawable(activity, R.drawable.reports_sort_descending_selecter);
            sortAscIcon = ContextCompat.getDrawable(activity, R.drawable.reports_sort_ascending_selecter);
        }
        // setCompoundDrawables draws with a drawable's own bounds, so each one gets its minimum
        // size here; without bounds the arrows would not show.
        sortAscIcon.setBounds(0, 0, sortAscIcon.getMinimumWidth(), sortAscIcon.getMinimumHeight());
        sortDescIcon.setBounds(0, 0, sortDescIcon.getMinimumWidth(), sortDescIcon.getMinimumHeight());
        sortDescSelector.setBounds(0, 0, sortDescSelector.getMinimumWidth(), sortDescSelector.getMinimumHeight());
        sortAscSelector.setBounds(0, 0, sortAscSelector.getMinimumWidth(), sortAscSelector.getMinimumHeight());
        previewButton = findViewById(R.id.sales_preview_function);
        previewButton.setOnClickListener(this);
        backButton = findViewById(R.id.sales_back);
        selectLayout = findViewById(R.id.sales_select);
        titleText = findViewById(R.id.sales_title);
        titleText.setTypeface(application.getTitleTypeface());
        yearText = findViewById(R.id.sales_year);
        selectorIcon = findViewById(R.id.sales_selecter);
        selectorIcon.setImageDrawable(sortDescSelector);
        monthTitleLayout = findViewById(R.id.reportsmonth_title);
        contentLayout = findViewById(R.id.sales_relativelayout1);
        filterLayout = findViewById(R.id.setting_mouth2);
        filterBackground = findViewById(R.id.setting_month2_bg);
        filterBackground.setOnClickListener(this);
        startDateLayout = findViewById(R.id.reports_startdatelayout);
        startDateText = findViewById(R.id.reports_startdatetext);
        endDateLayout = findViewById(R.id.reports_enddatelayout);
        endDateText = findViewById(R.id.reports_enddatetext);
        thisMonthText = findViewById(R.id.reports_thismonth_textview);
        lastDayText = findViewById(R.id.reports_lastday_textview);
        allTimeText = findViewById(R.id.reports_alltime_textview);
        thisQuarterText = findViewById(R.id.reports_thisquarter_textview);
        lastMonthText = findViewById(R.id.reports_lastmonth_textview);
        lastYearText = findViewById(R.id.reports_lastyear_textview);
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
        if (prefs.getBoolean("isPad", false)) {
            initPadViews();
        } else {
            initPhoneViews();
        }
    }

    /**
     * Tablet table: a single ListView whose row taps open the detail screen for that position.
     */
    private void initPadViews() {
        listView = findViewById(R.id.salesbydatalistview);
        listView.setFocusable(false);
        itemHeader = findViewById(R.id.textview_name1);
        salesHeader = findViewById(R.id.textview_name2);
        quantityHeader = findViewById(R.id.textview_name3);
        rateHeader = findViewById(R.id.textview_name4);
        taxHeader = findViewById(R.id.textview_name5);
        lineText1 = findViewById(R.id.textview_line1);
        lineText2 = findViewById(R.id.textview_line2);
        lineText3 = findViewById(R.id.textview_line3);
        lineText4 = findViewById(R.id.textview_line4);
        lineText5 = findViewById(R.id.textview_line5);
        lineText6 = findViewById(R.id.textview_line6);
        itemHeader.setOnClickListener(this);
        salesHeader.setOnClickListener(this);
        quantityHeader.setOnClickListener(this);
        rateHeader.setOnClickListener(this);
        taxHeader.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(position);
            }
        });
        setHeadTitle();
    }

    /**
     * Phone table: two RecyclerViews for the left and right columns, each with a one-pixel divider
     * and kept in step while scrolling.
     */
    private void initPhoneViews() {
        itemHeader = findViewById(R.id.textview_name1);
        salesHeader = findViewById(R.id.textview_name2);
        quantityHeader = findViewById(R.id.textview_name3);
        rateHeader = findViewById(R.id.textview_name4);
        taxHeader = findViewById(R.id.textview_name5);
        lineText1 = findViewById(R.id.textview_line1);
        lineText2 = findViewById(R.id.textview_line2);
        lineText3 = findViewById(R.id.textview_line3);
        lineText4 = findViewById(R.id.textview_line4);
        lineText5 = findViewById(R.id.textview_line5);
        lineText6 = findViewById(R.id.textview_line6);
        itemHeader.setOnClickListener(this);
        salesHeader.setOnClickListener(this);
        quantityHeader.setOnClickListener(this);
        rateHeader.setOnClickListener(this);
        taxHeader.setOnClickListener(this);
        leftRecycler = findViewById(R.id.RecyclerView_left);
        leftRecycler.setLayoutManager(new LinearLayoutManager(this));
        rightRecycler = findViewById(R.id.RecyclerView_right);
        rightRecycler.setLayoutManager(new LinearLayoutManager(this));
        leftRecycler.addItemDecoration(AppUtils.createDivider(this, 1));
        rightRecycler.addItemDecoration(AppUtils.createDivider(this, 1));
        touchScrollView = findViewById(R.id.horizontalScrollview);
        touchLayout = findViewById(R.id.textview_name1_l);
        // keep the left and right lists scrolling together
        RecyclerView.OnScrollListener leftScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Passes true to setIntercept while the left list is not idle.
                touchScrollView.setIntercept(newState != 0);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a list that is itself scrolling forwards its deltas. scrollBy does not
                // change the other list's scroll state, so that list's onScrolled does not send
                // them back.
                if (recyclerView.getScrollState() != 0) {
                    rightRecycler.scrollBy(dx, dy);
                }
            }
        };
        leftRecycler.addOnScrollListener(leftScrollListener);
        RecyclerView.OnScrollListener rightScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                AppLog.logDebug("newState:" + newState);
                // Passes true to setIntercept while the right list is not idle.
                touchLayout.setIntercept(newState != 0);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getScrollState() != 0) {
                    leftRecycler.scrollBy(dx, dy);
                }
            }
        };
        rightRecycler.addOnScrollListener(rightScrollListener);
        setHeadTitle();
    }

    /**
     * Offers the generated PDFs only to apps whose package or activity name contains one of the
     * listed substrings. The first match becomes the chooser's main intent and the rest go in as
     * initial intents. With no match a toast is shown; if no app handles the PDF type at all,
     * nothing happens.
     */
    @SuppressLint("DefaultLocale")
    protected void sendPdfByEmail() {

        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        intent.putExtra(Intent.EXTRA_SUBJECT, "TinyInvoice");
        intent.setType("application/pdf");
        final List<Intent> targetedShareIntents = new ArrayList<>();
        List<ResolveInfo> resInfo = activity.getPackageManager()
                .queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                Intent targetedShare = new Intent(
                        Intent.ACTION_SEND_MULTIPLE);
                targetedShare.setType("application/pdf");

                // The subject is the first PDF's file name, or a fixed prefix when there is no
                // file.
                if (pdfFiles.size() != 0) {

                    targetedShare.putExtra(Intent.EXTRA_SUBJECT, pdfFiles.get(0).getName());
                    targetedShare.putExtra(Intent.EXTRA_TEXT, "");
                } else {
                    targetedShare.putExtra(Intent.EXTRA_SUBJECT,
                            "Tinyinvoice_");
                }
                // only offer mail clients
                if (info.activityInfo.packageName.toLowerCase().contains("mail")
                        || info.activityInfo.name.toLowerCase().contains(
                        "mail")
                        || info.activityInfo.packageName.toLowerCase().contains(
                        "inbox")
                        || info.activityInfo.packageName.toLowerCase().contains(
                        "com.fsck.k9")
                        || info.activityInfo.packageName.toLowerCase()
                        .contains(
                                "outlook")) {
                    targetedShare.putExtra(Intent.EXTRA_STREAM,
                            pdfUris);
                    targetedShare.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targetedShare);
                }

            }
            if (targetedShareIntents.size() > 0) {
                Intent chooserIntent = Intent
                        .createChooser(targetedShareIntents.remove(0),
                                "Export");
                chooserIntent
                        .putExtra(
                                Intent.EXTRA_INITIAL_INTENTS,
                                targetedShareIntents
                                        .toArray(new Parcelable[]{}));
                startActivityForResult(chooserIntent, 3);
            } else {
                Toast.makeText(
                        activity,
                        getResources().getString(
                                R.string.cannofindmail),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        prefs.getBoolean("isPad", false);
    }


    /**
     * Dispatches by view ID: back, the filter toggle, the five headers, the two date fields, the
     * six quick ranges, the panel background and the export button.
     */
    @Override
    @SuppressLint("RtlHardcoded")
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.sales_back: {
                finish();
                break;
            }
            case R.id.sales_select: {
                toggleFilterPanel();
                break;
            }
            case R.id.textview_name1: {
                setSort(0, itemHeader);
                break;
            }
            case R.id.textview_name2: {
                setSort(1, salesHeader);
                break;
            }
            case R.id.textview_name3: {
                setSort(2, quantityHeader);
                break;
            }
            case R.id.textview_name4: {
                setSort(3, rateHeader);
                break;
            }
            case R.id.textview_name5: {
                setSort(4, taxHeader);
                break;
            }
            case R.id.reports_startdatetext: {
                showDatePicker(1);

                break;
            }
            case R.id.reports_enddatetext: {
                showDatePicker(2);
                break;
            }

            case R.id.reports_thismonth_textview: {

                // Each quick range stores its index and clears skipReload, so the panel closes and
                // reloads with that range.
                dateRangeIndex = 2;
                skipReload = false;
                toggleFilterPanel();
                break;
            }
            case R.id.reports_lastday_textview: {
                dateRangeIndex = 3;
                skipReload = false;
                toggleFilterPanel();
                break;
            }
            case R.id.reports_alltime_textview: {

                dateRangeIndex = 0;
                skipReload = false;
                toggleFilterPanel();
                break;
            }
            case R.id.reports_thisquarter_textview: {
                dateRangeIndex = 5;
                skipReload = false;
                toggleFilterPanel();
                break;
            }
            case R.id.reports_lastmonth_textview: {
                dateRangeIndex = 4;
                skipReload = false;
                toggleFilterPanel();
                break;
            }
            case R.id.reports_lastyear_textview: {
                dateRangeIndex = 6;
                skipReload = false;
                toggleFilterPanel();
                break;
            }


            // A tap outside the panel closes it without reloading, whatever skipReload holds.
            case R.id.setting_month2_bg: {
                filterLayout.setVisibility(View.GONE);
                filterPanelState = 0;
                if (listView != null) {
                    listView.setEnabled(true);
                }

                selectorIcon.setImageDrawable(sortDescSelector);

                break;
            }
            case R.id.sales_preview_function: {
                // The export menu opens only when AppUtils reports a connection.
                if (AppUtils.isConnected()) {

                            showExportMenu();

                }
                break;

            }
            default:
                break;
        }
    }

    /**
     * Created with the activity on the main thread, so its callbacks can touch views; worker
     * threads post their results through it.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler9 = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by buildReport after it posts the sort, so the rows are already rebuilt
                // when setAdapter runs here.
                case 1:
                    AppLog.logDebug("hideProgressDialog111111:" + AppUtils.formatElapsed(System.currentTimeMillis() - loadStartTime));
                    String time1 = AppUtils.formatDisplayDate(AppUtils.parseDate(startDate),
                            prefs.getInt("Date_formatIndex", 5));
                    String time2 = AppUtils.formatDisplayDate(AppUtils.parseDate(endDate),
                            prefs.getInt("Date_formatIndex", 5));
                    yearText.setText(time1 + " - " + time2);

                    setAdapter();
                    AppLog.logDebug("hideProgressDialog:" + AppUtils.formatElapsed(System.currentTimeMillis() - loadStartTime));

                    break;
                // Preview clears the application's PDF attachment list and opens PreviewActivity
                // with the source type.
                case 7: {
                    hideProgressDialog();
                    application.pdfAttachmentDaos.clear();
                    Intent intent = new Intent(activity, PreviewActivity.class);
                    intent.putExtra("SourceType_Reports_PDF",sourceType);
                    startActivity(intent);
                    break;
                }
                case 8:
                    sendPdfByEmail();
                    break;
                case 9: {
                    // pdfTask leaves pdfUris empty when no PDF file was found.
                    if (pdfUris.isEmpty()) {
                        hideProgressDialog();
                        Toast.makeText(activity, activity.getResources().getString(R.string.dataerror_toast), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Intent openInIntent = AppUtils.attachFileToIntent(viewIntent, "application/pdf",
                            pdfUris.get(0), false);
                    startActivityForResult(Intent.createChooser(openInIntent, "Export"), 11);
                    break;
                }
                case 12:
                    hideProgressDialog();
                    Toast.makeText(activity, activity.getResources().getString(R.string.dataerror_toast), Toast.LENGTH_SHORT).show();
                    break;
                case 13: {

                    hideProgressDialog();
                    Intent intent1 = new Intent(activity, PreViewCSVActivity.class);
                    intent1.putExtra("csv_display", 5);
                    intent1.putExtra("SourceType_Reports_PDF", sourceType);
                    startActivity(intent1);
                    break;
                }
                // These three codes pick an export target and start the PDF: 1002 uses target 1,
                // 1003 target 2 and 1001 target 3.
                case msgEmail:
                    exportAction = 1;
                    CreateReportsPDF();
                    break;
                case msgPreview:
                    exportAction = 2;
                    CreateReportsPDF();
                    break;
                case msgOpenIn:
                    exportAction = 3;
                    CreateReportsPDF();
                    break;

                case 10:
                    shareExportedFiles();
                    break;
                // The print job is named from the "invoiceType_and_Number" preference, which
                // pdfTask sets to the report title; any exception while printing shows a toast.
                case 11://print

                                FlurryAgent.logEvent("3_print");


                                try {
                                    printManager = (PrintManager) primaryBaseActivity
                                            .getSystemService(Activity.PRINT_SERVICE);
                                    printManager
                                            .print(prefs.getString("invoiceType_and_Number", ""), new PdfPrintAdapter(
                                                    prefs), null);
                                } catch (Exception e) {
                                    Toast.makeText(activity,
                                            activity.getResources().getString(R.string.printingerror), Toast.LENGTH_SHORT).show();
                                }

                    break;
                default:
                    break;
            }
            // Every message, error or not, hides the progress dialog 500 ms later.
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
     * Hands both the URIs and the files to AppUtils.shareFiles.
     */
    private void shareExportedFiles() {
        AppUtils.shareFiles(activity, application, pdfUris, pdfFiles, 444);

    }


    /**
     * Returns early when the activity is null or finishing, so no dismissal targets a window being
     * torn down.
     */
    public void hideProgressDialog() {

        if (activity == null || activity.isFinishing()) {

            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();

        }
    }

    ProgressDialog progressDialog;

    /**
     * Creates the dialog once, indeterminate and not cancelable. A dialog that is showing gets the
     * new title and message, while a hidden one is shown again with its earlier text.
     */
    public void showProgressDialog(String title, String body) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, title, body,
                    true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(body);
        }

        progressDialog.show();
    }


    /**
     * Generates the PDF on a worker thread and collects the file at "preview_pdf_path".
     * exportAction maps to a message: 0 preview (7), 1 email (8), 2 open-in (9), 3 share (10), 4
     * print (11).
     */
    private Runnable pdfTask = new Runnable() {
        @SuppressLint("WrongCall")
        @Override
        public void run() {

            // Builds the PDF from displayItems, so it follows the current on-screen order and ends
            // with the total row; the header's date range text is passed to the generator as well.
            try {
                prefsEditor.putString("invoiceType_and_Number", activity.getResources().getString(R.string.sales_by_item));
                String dateRange = yearText.getText().toString();
                // 生成 PDF 文件
                PdfReportGenerator generator = new PdfReportGenerator(activity, displayItems, dateRange, application);

                generator.createPdf(activity);
                // The title stored before generation is committed after it; message 11 later reads
                // it as the print job name.
                prefsEditor.commit();
                pdfFiles = new ArrayList<>();
                pdfFiles.clear();

                pdfUris = new ArrayList<>();

                // Only an existing file at the "preview_pdf_path" preference is collected, so a
                // missing file leaves pdfFiles and pdfUris empty.
                File file1 = new File(prefs.getString("preview_pdf_path",
                        ""));
                if (file1.exists()) {

                    pdfFiles.add(file1);
                }


                for (int i = 0; i < pdfFiles.size(); i++) {

                    Uri pdfUri = AppUtils.getFileUri(activity, pdfFiles.get(i));
                    pdfUris.add(pdfUri);

                }

                if (exportAction == 0) {
                    Message message = new Message();
                    message.what = 7;
                    messageHandler9.sendMessage(message);

                } else if (exportAction == 1) {
                    Message message = new Message();
                    message.what = 8;
                    messageHandler9.sendMessage(message);

                } else if (exportAction == 2) {
                    Message message = new Message();
                    message.what = 9;
                    messageHandler9.sendMessage(message);

                } else if (exportAction == 3) {

                    Message message = new Message();
                    message.what = 10;
                    messageHandler9.sendMessage(message);

                } else if (exportAction == 4) {

                    Message message = new Message();
                    message.what = 11;
                    messageHandler9.sendMessage(message);

                }
                FlurryAgent.logEvent("7_PDF_Success");


            } catch (Exception e) {

                e.printStackTrace();
                FlurryAgent.logEvent("7_PDF_Failed");
                // Any exception ends in message 12, which hides the dialog and shows a data error
                // toast.
                Message message = new Message();
                message.what = 12;
                messageHandler9.sendMessage(message);
            }

        }
    };

    private Runnable csvTask = new Runnable() {
        @SuppressLint("WrongCall")
        @Override
        public void run() {

            try {

                // The CSV name is the report title and the two bounds in short date format, joined
                // by " - ".
                prefsEditor.putString("csv_name",activity.getResources().getString(R.string.sales_by_item)+" - "+AppUtils.formatShortDate(AppUtils.parseDate(startDate))+" - "+AppUtils.formatShortDate(AppUtils.parseDate(endDate)));

                prefsEditor.commit();

                SalesItemCsvExporter t = new SalesItemCsvExporter(
                        activity,
                        application,
                        displayItems);

                // Exports displayItems, so the CSV keeps the on-screen order and the total row;
                // message 13 then opens the CSV preview.
                t.export(activity);


                Message message = new Message();
                message.what = 13;
                messageHandler9.sendMessage(message);

                FlurryAgent.logEvent("7_CSV_Success");


            } catch (Exception e) {


                e.printStackTrace();
                FlurryAgent.logEvent("7_CSV_Failed");

                Message message = new Message();
                message.what = 12;
                messageHandler9.sendMessage(message);

            }
        }
    };


    /**
     * A call while isLoading is true returns at once. Only toggleFilterPanel and
     * startActivity(int) reset the flag, so onResume reloads only after one of those. The progress
     * dialog shows only when showLoading was set, and that flag is consumed here.
     */
    public void loadData() {
        loadStartTime = System.currentTimeMillis();
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (showLoading) {
            showLoading = false;
            String titleload = "";
            String messageload = activity.getResources().getString(R.string.textview_loading);

            showProgressDialog(titleload, messageload);
        }
        Thread openPDFThread = new Thread(loadDataTask);
        openPDFThread.start();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered with InvoiceHelper before super.onCreate; finish removes it again.
        InvoiceHelper.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        activity = this;
        MyApplication.activityStack.add(this);
        application = (MyApplication) activity.getApplication();
        daoManager = application.getDatabaseAccess();
        prefs = activity.getSharedPreferences("tinyinvoice", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Phones are locked to portrait; tablets follow the device orientation.
        if (!prefs.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_sales_by_item);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(activity, R.color.skincolor));
        // Makes the first load, started by onResume, show the progress dialog.
        showLoading = true;
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        currencySymbol = prefs.getString("setting_currency", "$");
        // The report starts on all time.
        dateRangeIndex = 0;
        sortLocked = false;
        // initView has to follow setContentView because it looks views up by ID.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Runs the first load after onCreate; later resumes reload only if isLoading was cleared.
        loadData();
    }

    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls finish before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Blocks row navigation until the next onResume.
        paused = true;
    }





    /**
     * Insertion order of the LinkedHashMap fixes the grid positions the listener switches on: 0
     * preview, 1 email, 2 open in, 3 share, 4 print, 5 CSV export.
     */
    private void showExportMenu() {

        // 定义选项和对应的图标资源
        Map<String, Integer> items = new LinkedHashMap<>();
        items.clear();

        items.put(activity.getResources().getString(R.string.preview), R.drawable.preview);
        items.put(activity.getResources().getString(R.string.email), R.drawable.email);
        items.put(activity.getResources().getString(R.string.openin), R.drawable.openin);
        items.put(activity.getResources().getString(R.string.share), R.drawable.share);
        items.put(activity.getResources().getString(R.string.print), R.drawable.print);
        items.put(activity.getResources().getString(R.string.export), R.drawable.export);

        ArrayList<InvoiceDetailDialog.GridItem> gridItems = InvoiceDetailDialog.buildItems(items, 1, activity);
        InvoiceDetailDialog dialog;
        dialog = new InvoiceDetailDialog(activity, application, R.style.Dialog, 1, gridItems);

        dialog.setListener(new InvoiceDetailDialog.ItemClickListener() {
            @Override
            public void onItemSelected(int position) {

                // 根据选择的选项执行相应操作

                switch (position) {
                    case 0:
                        exportAction = 0;
                        CreateReportsPDF();

                        break;
                    case 1:

                        // Email, open in and share run only when checkPaidFeature allows, with
                        // open in and share checking the same feature key; preview, print and CSV
                        // are not checked.
                        if (checkPaidFeature(userLevel, true, "PAY61_T", "_1ST_EMAIL", 1, new AccessCallback() {})) {

                            exportAction = 1;
                            CreateReportsPDF();
                        }

                        break;
                    case 2:

                        if (checkPaidFeature(userLevel, true, "PAY61_V", "_1ST_PREVIEW_OPENIN", 1, new AccessCallback() {})) {
                            exportAction = 2;
                            CreateReportsPDF();
                        }

                        break;
                    case 3:
                        if (checkPaidFeature(userLevel, true, "PAY61_V", "_1ST_PREVIEW_OPENIN", 1, new AccessCallback() {})) {
                            exportAction = 3;
                            CreateReportsPDF();
                        }
                        break;
                    case 4:
                        exportAction = 4;
                        CreateReportsPDF();

                        break;
                    case 5:
                        CreateReportsCSV();
                        break;
                }
            }

            @Override
            public void onAddItemClicked(int itemId) {}

        });

        // The dialog is shown only while the activity is not finishing.
        if (!activity.isFinishing()) {
            dialog.show();
        }

    }

    /**
     * True until a range button or the date picker clears it; toggleFilterPanel sets it again when
     * opening and reads it when closing.
     */
    private boolean skipReload = true;
}
