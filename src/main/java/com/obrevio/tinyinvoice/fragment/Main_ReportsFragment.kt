/*
 * Shows a reports tab with summary cards for unpaid, overdue and received invoice money, a
 * sales-by-month bar chart and a grid of links to separate report screens. onResume calls
 * quaryData. When the stored currentFragmentIndex is 8 and no query is running, quaryData starts a
 * worker thread that runs qurayData. That thread loads invoices and pay history, rewrites statuses
 * through updateStatus1 when the application's renew flag is set, sums the card totals, buckets
 * invoices by year and month, and fills totalData. It then posts message 0 to myHandler, which
 * writes every total into the views on the handler's thread. The fields filled by the worker are
 * read there only after that message arrives.
 */
package com.obrevio.tinyinvoice.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.print.PrintManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.CustomerAgingActivity
import com.obrevio.tinyinvoice.activity.CustomerStatementActivity
import com.obrevio.tinyinvoice.activity.DashboardSearchActivity
import com.obrevio.tinyinvoice.activity.ExpenseByCategoryActivity
import com.obrevio.tinyinvoice.activity.ExpenseJournalActivity
import com.obrevio.tinyinvoice.activity.Main_Activity
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.activity.NotificationActivity
import com.obrevio.tinyinvoice.activity.OutstandingAndOverdueActivity
import com.obrevio.tinyinvoice.activity.ProfitLossActivity
import com.obrevio.tinyinvoice.activity.SalesCustomerActivity
import com.obrevio.tinyinvoice.activity.SalesDayActivity
import com.obrevio.tinyinvoice.activity.SalesItemActivity
import com.obrevio.tinyinvoice.activity.SalesJournalActivity
import com.obrevio.tinyinvoice.activity.SalesMonthActivity
import com.obrevio.tinyinvoice.activity.SalesQuarterActivity
import com.obrevio.tinyinvoice.activity.SalesYearActivity
import com.obrevio.tinyinvoice.activity.TimeJournalActivity
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.dao.PayHistoryDao
import com.obrevio.tinyinvoice.view.XYMarkerView
import com.obrevio.tinyinvoice.view.TwoLineXAxisRenderer
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.ViewPortHandler
import com.google.android.material.imageview.ShapeableImageView
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView

import app.db.DatabaseAccess
import app.util.AppUtils
import app.util.BitmapLoader
import app.util.InvoiceFiles

import java.io.File
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Collections
import java.util.Locale

import kotlin.jvm.JvmField

class Main_ReportsFragment : Fragment(), View.OnClickListener {
    /**
     * Application object used for database access, the handler registration, the company logo data
     * and the renew-invoice flag that qurayData consumes.
     */
    private var myApplication: MyApplication? = null
    private var db: DatabaseAccess? = null
    private var mActivity: Activity? = null
    /**
     * Opened on the "tinyinvoice" preference file in onCreate; it supplies the currency, the
     * fragment index gate in quaryData and several UI switches.
     */
    private var preferences: SharedPreferences? = null
    /**
     * Used only by the five summary-card handlers to store OutstandingOrOverdueindex before they
     * open the outstanding screen.
     */
    private var editor: SharedPreferences.Editor? = null
    /**
     * Inflated once in onCreateView and kept for the fragment's lifetime, so later onCreateView
     * calls return the same tree and initView does not run again.
     */
    private var reportsView: View? = null
    /**
     * Currency text passed to AppUtils.formatCurrency; it is reloaded from "setting_currency" in
     * both onCreate and onResume, so a changed setting shows on the next resume.
     */
    private var currency: String? = "$"
    /**
     * Filled on the worker thread with invoices of type "Invoice", optionally rewritten by
     * updateStatus1, then sorted newest first after the totals and month buckets are built.
     */
    private val invoiceList = ArrayList<InvoiceDao>()
    /**
     * Scratch list that qurayOneMouthData clears and refills for each of the 13 months, so it
     * holds only the last month's invoices after a run.
     */
    private val filterinvoiceList = ArrayList<InvoiceDao>()

    private var top_bar_rl: RelativeLayout? = null

    private var main_business_layout: RelativeLayout? = null
    private var main_business: ShapeableImageView? = null

    private var business_warning_imageview: ImageView? = null

    private var title: TextView? = null

    private var search_imageview: ImageView? = null

    private var main_notification: ImageView? = null

    private var reports_scrollview: ScrollView? = null

    private var cl_unpaid: ConstraintLayout? = null

    private var tv_unpaid_title: TextView? = null

    private var cl_invoice_amount_unpaid: ConstraintLayout? = null

    private var tv_invoice_amount_unpaid: TextView? = null

    private var cl_unpaid_balance: ConstraintLayout? = null

    private var tv_unpaid_balance_amount: TextView? = null


    private var cl_overdue: ConstraintLayout? = null

    private var tv_overdue_title: TextView? = null

    private var cl_invoice_amount_overdue: ConstraintLayout? = null

    private var tv_invoice_amount_overdue: TextView? = null

    private var cl_overdue_balance: ConstraintLayout? = null

    private var tv_overdue_balance_amount: TextView? = null


    private var received_cl: ConstraintLayout? = null

    private var received_title: TextView? = null

    private var total_received_cl: ConstraintLayout? = null

    private var total_received_imageview: ImageView? = null

    private var total_received_count_title: TextView? = null

    private var total_received_Amount: TextView? = null

    private var partially_cl: ConstraintLayout? = null

    private var partially_imageview: ImageView? = null

    private var partially_count_title: TextView? = null

    private var partially_Amount: TextView? = null

    private var fully_cl: ConstraintLayout? = null

    private var fully_imageview: ImageView? = null

    private var fully_count_title: TextView? = null

    private var fully_Amount: TextView? = null

    private var chart_cl: ConstraintLayout? = null

    private var chart_type: TextView? = null

    private var chart_period: TextView? = null
    private var chart: BarChart? = null
    /**
     * Month buckets keyed as year, underscore, 1-based month with no zero padding, so month 3 of a
     * year Y is stored under "Y_3". The map is cleared and rebuilt on every qurayData run.
     */
    var invoice_Map: ArrayMap<String, ArrayList<InvoiceDao>> = ArrayMap<String, ArrayList<InvoiceDao>>()
    /**
     * Pay history keyed by invoice ID. This class only tests whether a key is present, both for
     * the received totals and for the Paid decision in updateStatus1.
     */
    var payhistroy: HashMap<String, PayHistoryDao> = HashMap<String, PayHistoryDao>()
    /**
     * The counts and money totals from here through fullyPaidTotal are zeroed at the start of each
     * qurayData run and are read by message 0 to fill the summary cards.
     */
    private var fullyPaidCount = 0
    private var unPaidCount = 0
    private var overdueCount = 0
    private var totalReceivedCount = 0
    private var partiallyPaidCount = 0
    private var ubPaidTotal = 0.0
    private var ubPaidBalanceTotal = 0.0
    private var overdueTotal = 0.0
    private var overdueBalanceTotal = 0.0
    private var totalReceivedTotal = 0.0
    private var partiallyTotal = 0.0
    private var fullyPaidTotal = 0.0


    private var overdue_balance_fills: View? = null

    private var invoice_amount_overdue_fills: View? = null

    private var unpaid_balance_fills: View? = null

    private var invoice_amount_unpaid_fills: View? = null

    private var rl_unpaid_balance: RelativeLayout? = null

    private var rl_invoice_amount_unpaid: RelativeLayout? = null

    private var rl_overdue_balance: RelativeLayout? = null

    private var rl_invoice_amount_overdue: RelativeLayout? = null

    private var tv_invoice_amount_unpaid_title: TextView? = null

    private var tv_unpaid_balance_title: TextView? = null

    private var tv_invoice_amount_overdue_title: TextView? = null

    private var tv_overdue_balance_title: TextView? = null

    private var iv_unpaid_balance: ImageView? = null

    private var iv_invoice_amount_unpaid: ImageView? = null

    private var iv_overdue_balance: ImageView? = null

    private var iv_invoice_amount_overdue: ImageView? = null
    /**
     * Sales per month for 13 consecutive months. Index 0 is the current month one year back and
     * index 12 is the current month; qurayOneMouthData fills it and sethistogram plots indices 4
     * to 12.
     */
    private val totalData = DoubleArray(13)
    /**
     * Year cursor for qurayOneMouthData. It starts one year back and increases by one each time
     * the month cursor wraps from 13 to 1.
     */
    private var startYear = 0
    /**
     * 1-based month cursor for qurayOneMouthData. It starts at the current month and advances once
     * per totalData slot.
     */
    private var startMouth = 0


    private var report_gridview: SwipeRecyclerView? = null

    private var report_day: LinearLayout? = null

    private var report_month: LinearLayout? = null

    private var report_quarter: LinearLayout? = null

    private var report_year: LinearLayout? = null

    private var report_customer: LinearLayout? = null

    private var report_item: LinearLayout? = null

    private var report_aging: LinearLayout? = null

    private var report_statement: LinearLayout? = null

    private var report_journal: LinearLayout? = null

    private var report_category: LinearLayout? = null

    private var day_by: TextView? = null

    private var month_by: TextView? = null

    private var quarter_by: TextView? = null

    private var year_by: TextView? = null

    private var customer_by: TextView? = null

    private var item_by: TextView? = null

    private var aging_by: TextView? = null

    private var statement_by: TextView? = null

    private var journal_by: TextView? = null

    private var category_by: TextView? = null

    private var day_name: TextView? = null

    private var month_name: TextView? = null

    private var quarter_name: TextView? = null

    private var year_name: TextView? = null

    private var customer_name: TextView? = null

    private var item_name: TextView? = null

    private var aging_name: TextView? = null

    private var statement_name: TextView? = null

    private var journal_name: TextView? = null

    private var category_name: TextView? = null

    private var report_sales_journal: LinearLayout? = null

    private var sales_by: TextView? = null

    private var sales_journal_name: TextView? = null

    private var reportAdapter: ReportAdapter? = null
    /**
     * Thirteen report titles. Their order has to match the cases of startView, because a grid tap
     * passes its position straight to startView.
     */
    private val reportlist = ArrayList<String>()

    private var main_special: ImageView? = null
    private var printManager: PrintManager? = null

    /**
     * True after onCreate and after message 103. quaryData shows the progress dialog only on the
     * first accepted call after the flag is set, and it clears the flag at that point.
     */
    @JvmField
    var isReportsCreateLoading: Boolean = false
    /**
     * Set when quaryData accepts a request and cleared only at the end of message 0. While it is
     * true, further quaryData calls return without doing anything.
     */
    var isRunQuaryDataThrend: Boolean = false
    /**
     * Worker thread for qurayData. Message 0 resets it to null so that the next accepted quaryData
     * call creates a new thread.
     */
    private var mThread: Thread? = null
    var progressDialog: ProgressDialog? = null

    /**
     * Holds the wall-clock time of the latest quaryData call.
     */
    var dd1: Long = 0L
    /**
     * Runs before onCreateView. It registers myHandler with the application and sets
     * isReportsCreateLoading, so the first data load after creation shows the progress dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = getActivity()
        myApplication = mActivity!!.application as MyApplication
        db = myApplication!!.getDatabaseAccess()
        preferences = mActivity!!.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE)
        editor = preferences!!.edit()
        // Paired with setReportsTabHandler(null) in onDestroy.
        myApplication!!.setReportsTabHandler(myHandler)
        isReportsCreateLoading = true
        currency = preferences!!.getString("setting_currency", "$")
    }

    /**
     * The layout is inflated with a null parent, which is the reason for the lint suppression.
     * Because the inflated tree is cached, the listeners and the adapter set in initView stay
     * attached when the view is requested again.
     */
    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (reportsView == null) {
            reportsView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_main_reports, null)
            initView()
            // The root consumes clicks that no child handles.
            reportsView!!.setClickable(true)
        }
        return reportsView
    }

    /**
     * Looks up every view in the cached tree, sets the card and tile captions, wires all click
     * targets to onClick, and sets up the report grid. The chart has to be found before
     * inithistogram runs. main_special is looked up after setBusiness, and showSpecialIcon checks
     * it for null anyway.
     */
    private fun initView() {
        top_bar_rl =
            reportsView!!.findViewById(R.id.top_bar_rl)
        main_business_layout =
            reportsView!!.findViewById(R.id.main_business_layout)
        main_business =
            reportsView!!.findViewById(R.id.main_business)
        business_warning_imageview =
            reportsView!!.findViewById(R.id.business_warning_imageview)
        title =
            reportsView!!.findViewById(R.id.title)
        search_imageview =
            reportsView!!.findViewById(R.id.search_imageview)
        main_notification =
            reportsView!!.findViewById(R.id.main_notification)
        reports_scrollview =
            reportsView!!.findViewById(R.id.reports_scrollview)
        cl_unpaid =
            reportsView!!.findViewById(R.id.cl_unpaid)
        tv_unpaid_title =
            reportsView!!.findViewById(R.id.tv_unpaid_title)
        cl_invoice_amount_unpaid =
            reportsView!!.findViewById(
                R.id.cl_invoice_amount_unpaid
            )
        iv_invoice_amount_unpaid =
            reportsView!!.findViewById(
                R.id.iv_invoice_amount_unpaid
            )
        invoice_amount_unpaid_fills =
            reportsView!!.findViewById(
                R.id.invoice_amount_unpaid_fills
            )
        tv_invoice_amount_unpaid_title =
            reportsView!!.findViewById(
                R.id.tv_invoice_amount_unpaid_title
            )
        rl_invoice_amount_unpaid =
            reportsView!!.findViewById(R.id.rl_invoice_amount_unpaid)
        tv_invoice_amount_unpaid =
            reportsView!!.findViewById(R.id.tv_invoice_amount_unpaid)
        cl_unpaid_balance =
            reportsView!!.findViewById(R.id.cl_unpaid_balance)
        iv_unpaid_balance =
            reportsView!!.findViewById(R.id.iv_unpaid_balance)
        unpaid_balance_fills =
            reportsView!!.findViewById(R.id.unpaid_balance_fills)
        tv_unpaid_balance_title =
            reportsView!!.findViewById(R.id.tv_unpaid_balance_title)
        rl_unpaid_balance =
            reportsView!!.findViewById(R.id.rl_unpaid_balance)
        tv_unpaid_balance_amount =
            reportsView!!.findViewById(
                R.id.tv_unpaid_balance_amount
            )
        cl_overdue =
            reportsView!!.findViewById(R.id.cl_overdue)
        tv_overdue_title =
            reportsView!!.findViewById(R.id.tv_overdue_title)
        cl_invoice_amount_overdue =
            reportsView!!.findViewById(
                R.id.cl_invoice_amount_overdue
            )
        iv_invoice_amount_overdue =
            reportsView!!.findViewById(
                R.id.iv_invoice_amount_overdue
            )
        invoice_amount_overdue_fills =
            reportsView!!.findViewById(
                R.id.invoice_amount_overdue_fills
            )
        tv_invoice_amount_overdue_title =
            reportsView!!.findViewById(
                R.id.tv_invoice_amount_overdue_title
            )
        rl_invoice_amount_overdue =
            reportsView!!.findViewById(R.id.rl_invoice_amount_overdue)
        tv_invoice_amount_overdue =
            reportsView!!.findViewById(R.id.tv_invoice_amount_overdue)
        cl_overdue_balance =
            reportsView!!.findViewById(R.id.cl_overdue_balance)
        iv_overdue_balance =
            reportsView!!.findViewById(R.id.iv_overdue_balance)
        overdue_balance_fills =
            reportsView!!.findViewById(R.id.overdue_balance_fills)
        tv_overdue_balance_title =
            reportsView!!.findViewById(
                R.id.tv_overdue_balance_title
            )
        rl_overdue_balance =
            reportsView!!.findViewById(R.id.rl_overdue_balance)
        tv_overdue_balance_amount =
            reportsView!!.findViewById(
                R.id.tv_overdue_balance_amount
            )
        received_cl =
            reportsView!!.findViewById(R.id.received_cl)
        received_title =
            reportsView!!.findViewById(R.id.received_title)
        // The received card title is set in code. The unpaid and overdue titles are written later
        // by message 0, which adds the counts.
        received_title!!.setText(mActivity!!.getString(R.string.received))
        total_received_cl =
            reportsView!!.findViewById(R.id.total_received_cl)
        total_received_imageview =
            reportsView!!.findViewById(
                R.id.total_received_imageview
            )
        total_received_count_title =
            reportsView!!.findViewById(
                R.id.total_received_count_title
            )
        total_received_Amount =
            reportsView!!.findViewById(R.id.total_received_Amount)
        partially_cl =
            reportsView!!.findViewById(R.id.partially_cl)
        partially_imageview =
            reportsView!!.findViewById(
                R.id.partially_imageview
            )
        partially_count_title =
            reportsView!!.findViewById(R.id.partially_count_title)
        partially_Amount =
            reportsView!!.findViewById(R.id.partially_Amount)
        fully_cl =
            reportsView!!.findViewById(R.id.fully_cl)
        fully_imageview =
            reportsView!!.findViewById(R.id.fully_imageview)
        fully_count_title =
            reportsView!!.findViewById(R.id.fully_count_title)
        fully_Amount =
            reportsView!!.findViewById(R.id.fully_Amount)
        chart_cl =
            reportsView!!.findViewById(R.id.chart_cl)
        chart_type =
            reportsView!!.findViewById(R.id.chart_type)
        chart_period =
            reportsView!!.findViewById(R.id.chart_period)
        chart =
            reportsView!!.findViewById(R.id.chart)

        inithistogram()
        report_gridview =
            reportsView!!.findViewById(R.id.report_gridview)
        report_day =
            reportsView!!.findViewById(R.id.report_day)
        report_month =
            reportsView!!.findViewById(R.id.report_month)
        report_quarter =
            reportsView!!.findViewById(R.id.report_quarter)
        report_year =
            reportsView!!.findViewById(R.id.report_year)
        report_customer =
            reportsView!!.findViewById(R.id.report_customer)
        report_item =
            reportsView!!.findViewById(R.id.report_item)
        report_aging =
            reportsView!!.findViewById(R.id.report_aging)
        report_statement =
            reportsView!!.findViewById(R.id.report_statement)
        report_journal =
            reportsView!!.findViewById(R.id.report_journal)
        report_category =
            reportsView!!.findViewById(R.id.report_category)
        day_by =
            reportsView!!.findViewById(R.id.day_by)
        month_by =
            reportsView!!.findViewById(R.id.month_by)
        quarter_by =
            reportsView!!.findViewById(R.id.quarter_by)
        year_by =
            reportsView!!.findViewById(R.id.year_by)
        customer_by =
            reportsView!!.findViewById(R.id.customer_by)
        item_by =
            reportsView!!.findViewById(R.id.item_by)
        aging_by =
            reportsView!!.findViewById(R.id.aging_by)
        statement_by =
            reportsView!!.findViewById(R.id.statement_by)
        journal_by =
            reportsView!!.findViewById(R.id.journal_by)
        category_by =
            reportsView!!.findViewById(R.id.category_by)
        day_name =
            reportsView!!.findViewById(R.id.day_name)
        month_name =
            reportsView!!.findViewById(R.id.month_name)
        quarter_name =
            reportsView!!.findViewById(R.id.quarter_name)
        year_name =
            reportsView!!.findViewById(R.id.year_name)
        customer_name =
            reportsView!!.findViewById(R.id.customer_name)
        item_name =
            reportsView!!.findViewById(R.id.item_name)
        aging_name =
            reportsView!!.findViewById(R.id.aging_name)
        statement_name =
            reportsView!!.findViewById(R.id.statement_name)
        journal_name =
            reportsView!!.findViewById(R.id.journal_name)
        category_name =
            reportsView!!.findViewById(R.id.category_name)
        report_sales_journal =
            reportsView!!.findViewById(R.id.report_sales_journal)
        sales_by =
            reportsView!!.findViewById(R.id.sales_by)
        sales_journal_name =
            reportsView!!.findViewById(R.id.sales_journal_name)
        // Each tile shows a small prefix line such as "sales by" over an uppercased name taken
        // from the device locale. The journal string is reused for both the sales and the expense
        // journal tiles.
        sales_by!!.setText(mActivity!!.getString(R.string.sales1))
        sales_journal_name!!.setText(
            mActivity!!.getString(R.string.journal).uppercase(
                Locale.getDefault()
            )
        )
        day_by!!.setText(mActivity!!.getString(R.string.sales_by))
        month_by!!.setText(mActivity!!.getString(R.string.sales_by))
        quarter_by!!.setText(mActivity!!.getString(R.string.sales_by))
        year_by!!.setText(mActivity!!.getString(R.string.sales_by))
        customer_by!!.setText(mActivity!!.getString(R.string.sales_by))
        item_by!!.setText(mActivity!!.getString(R.string.sales_by))
        aging_by!!.setText(mActivity!!.getString(R.string.customer))
        statement_by!!.setText(mActivity!!.getString(R.string.customer))
        journal_by!!.setText(mActivity!!.getString(R.string.expense))
        category_by!!.setText(mActivity!!.getString(R.string.expense_by))
        day_name!!.setText(
            mActivity!!.getString(R.string.day_caps).uppercase(
                Locale.getDefault()
            )
        )
        month_name!!.setText(
            mActivity!!.getString(R.string.month).uppercase(
                Locale.getDefault()
            )
        )
        quarter_name!!.setText(
            mActivity!!.getString(R.string.quarter_caps).uppercase(
                Locale.getDefault()
            )
        )
        year_name!!.setText(
            mActivity!!.getString(R.string.year).uppercase(
                Locale.getDefault()
            )
        )
        customer_name!!.setText(
            mActivity!!.getString(R.string.customer_caps).uppercase(
                Locale.getDefault()
            )
        )
        item_name!!.setText(
            mActivity!!.getString(R.string.item).uppercase(
                Locale.getDefault()
            )
        )
        aging_name!!.setText(
            mActivity!!.getString(R.string.aging).uppercase(
                Locale.getDefault()
            )
        )
        statement_name!!.setText(
            mActivity!!.getString(R.string.statement).uppercase(
                Locale.getDefault()
            )
        )
        journal_name!!.setText(
            mActivity!!.getString(R.string.journal).uppercase(
                Locale.getDefault()
            )
        )
        category_name!!.setText(
            mActivity!!.getString(R.string.category).uppercase(
                Locale.getDefault()
            )
        )
        // Every click target in the layout goes through onClick, which dispatches on the view ID.
        main_business_layout!!.setOnClickListener(this)
        search_imageview!!.setOnClickListener(this)
        main_notification!!.setOnClickListener(this)
        cl_unpaid!!.setOnClickListener(this)
        cl_overdue!!.setOnClickListener(this)
        total_received_cl!!.setOnClickListener(this)
        partially_cl!!.setOnClickListener(this)
        fully_cl!!.setOnClickListener(this)
        report_day!!.setOnClickListener(this)
        report_month!!.setOnClickListener(this)
        report_quarter!!.setOnClickListener(this)
        report_year!!.setOnClickListener(this)
        report_customer!!.setOnClickListener(this)
        report_item!!.setOnClickListener(this)
        report_aging!!.setOnClickListener(this)
        report_statement!!.setOnClickListener(this)
        report_journal!!.setOnClickListener(this)
        report_category!!.setOnClickListener(this)
        report_sales_journal!!.setOnClickListener(this)
        // Two-column grid. An item tap passes its adapter position to startView, so positions
        // correspond to the order of reportlist.
        val verticalManager = GridLayoutManager(mActivity, 2)
        report_gridview!!.setLayoutManager(verticalManager)
        report_gridview!!.setMeasureEnabled(true)
        report_gridview!!.setOnItemClickListener(SwipeRecyclerView.OnItemClickListener { itemView: View?, position: Int ->
            startView(position)
        })
        report_gridview!!.setLongPressDragEnabled(false)
        report_gridview!!.setItemViewSwipeEnabled(false)
        // reportlist has to be filled before message 16 builds the adapter from it.
        setReportList()
        // The adapter is created through the handler and not inline, so it is attached on a later
        // pass of the handler's looper after initView returns.
        myHandler.sendEmptyMessage(16)
        // Shows the business warning badge when "is_business_warning" is set, and loads the
        // company logo into the top bar.
        setBusiness(preferences!!.getBoolean("is_business_warning", false))
        main_special =
            reportsView!!.findViewById(R.id.main_special)
        showSpecialIcon()
        main_special!!.setOnClickListener(this)
    }

    /**
     * Chart styling that does not depend on data: no bar shadows, values above bars, no vertical
     * scaling, no description, no pinch zoom and no grid background. sethistogram adds the
     * data-dependent axis settings on each refresh.
     */
    private fun inithistogram() {
        chart!!.setBackgroundColor(-0x1)
        chart!!.setDrawBarShadow(false)
        chart!!.setDrawValueAboveBar(true)
        chart!!.setScaleYEnabled(false)
        chart!!.getDescription().setEnabled(false)
        chart!!.setPinchZoom(false)
        chart!!.setDrawGridBackground(false)
    }

    /**
     * The five summary-card handlers differ only in the OutstandingOrOverdueindex they store: 1
     * for unpaid, 2 for overdue, 12 for total received, 13 for partially paid and 14 for fully
     * paid. commit writes synchronously, so the value is on disk before startActivity returns.
     */
    private fun onClickFully() {
        editor!!.putInt("OutstandingOrOverdueindex", 14)
        editor!!.commit()
        mActivity!!.startActivity(Intent(mActivity, OutstandingAndOverdueActivity::class.java))
    }

    /**
     * Same pattern as onClickFully, with index 2 for the overdue card.
     */
    private fun onClickOverdue() {
        editor!!.putInt("OutstandingOrOverdueindex", 2)
        editor!!.commit()
        mActivity!!.startActivity(Intent(mActivity, OutstandingAndOverdueActivity::class.java))
    }

    /**
     * Same pattern as onClickFully, with index 13 for the partially paid card.
     */
    private fun onClickPartially() {
        editor!!.putInt("OutstandingOrOverdueindex", 13)
        editor!!.commit()
        mActivity!!.startActivity(Intent(mActivity, OutstandingAndOverdueActivity::class.java))
    }

    /**
     * Same pattern as onClickFully, with index 12 for the total received card.
     */
    private fun onClickTotalReceived() {
        editor!!.putInt("OutstandingOrOverdueindex", 12)
        editor!!.commit()
        mActivity!!.startActivity(Intent(mActivity, OutstandingAndOverdueActivity::class.java))
    }

    /**
     * Same pattern as onClickFully, with index 1 for the unpaid card.
     */
    private fun onClickUnPaid() {
        editor!!.putInt("OutstandingOrOverdueindex", 1)
        editor!!.commit()
        mActivity!!.startActivity(Intent(mActivity, OutstandingAndOverdueActivity::class.java))
    }

    /**
     * Builds the "start - end" caption under the chart. The start month is the one at totalData
     * index 4, the first plotted bar, and the end is the current month.
     */
    private fun setChart_Period() {
        val calendar = Calendar.getInstance()
        var year = calendar[Calendar.YEAR] - 1
        // Calendar.MONTH is 0-based, so this equals the 1-based current month plus 4, counted in
        // the previous year. Worked example: if the 1-based month is 10, mouth4 is 14, which wraps
        // to 2 of the current year and is colored green. If the month is 4, mouth4 is 8 of the
        // previous year and is colored blue.
        var mouth4 = calendar[Calendar.MONTH] + 5
        val dimen: Int
        if (mouth4 > 12) {
            mouth4 = mouth4 - 12
            year = year + 1
            dimen = R.color.color_ff00A600
        } else {
            dimen = R.color.color_ff008cd8
        }
        val lastmouth = AppUtils.getMonthName(mActivity, mouth4)
        val currentmouth = AppUtils.getMonthName(mActivity, calendar[Calendar.MONTH] + 1)
        val s2: String = "$lastmouth $year"
        val s3: String = "$currentmouth ${calendar[Calendar.YEAR]}"
        val builder = SpannableStringBuilder()
        val s1 = "$s2 - $s3"
        builder.append(s1)
        // s2 always starts at index 0. Both spans cover exactly their own text, so the start and
        // end parts can be colored independently, matching the previous-year and current-year bar
        // colors.
        val start = s1.indexOf(s2)
        val end = s1.indexOf(s2) + s2.length
        val start1 = s1.indexOf(s3)
        val end1 = s1.indexOf(s3) + s3.length
        builder.setSpan(ForegroundColorSpan(mActivity!!.getColor(dimen)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // The end of the period is always in the current year, so it always takes the current-year
        // color.
        builder.setSpan(ForegroundColorSpan(mActivity!!.getColor(R.color.color_ff00A600)), start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        chart_period!!.setText(builder)
    }

    /**
     * The list is cleared first so that repeated calls do not duplicate titles. The 13 entries
     * map, in order, to startView cases 0 through 12.
     */
    private fun setReportList() {
        reportlist.clear()
        reportlist.add(mActivity!!.getString(R.string.sales_by_day))
        reportlist.add(mActivity!!.getString(R.string.sales_by_month))
        reportlist.add(mActivity!!.getString(R.string.sales_by_quarter))
        reportlist.add(mActivity!!.getString(R.string.sales_by_year))
        reportlist.add(mActivity!!.getString(R.string.sales_by_customer))
        reportlist.add(mActivity!!.getString(R.string.sales_by_item))
        reportlist.add(mActivity!!.getString(R.string.sales_by_aging))
        reportlist.add(mActivity!!.getString(R.string.customerstatement))
        reportlist.add(mActivity!!.getString(R.string.expensecategory))
        reportlist.add(mActivity!!.getString(R.string.expensejournal))
        reportlist.add(mActivity!!.getString(R.string.sales_journal))
        reportlist.add(mActivity!!.getString(R.string.profit_loss))
        reportlist.add(mActivity!!.getString(R.string.time_journal))
    }

    /**
     * Plots entries from index 4 up to datanum.size - 1. It reads dataresult and datatags at the
     * same indices, so both must be at least as long as datanum. A tag of "1" selects the
     * previous-year color and year label, and any other tag selects the current year.
     */
    private fun sethistogram(
        datanum: Array<String>,
        dataresult: DoubleArray,
        currency1: String?,
        datatags: Array<String>
    ) {
        // The custom renderer receives the current year and the chart's viewport, axis and
        // left-side transformer.
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        chart!!.setXAxisRenderer(
            TwoLineXAxisRenderer(
                mActivity,
                currentYear.toString(),
                chart!!.viewPortHandler,
                chart!!.xAxis,
                chart!!.getTransformer(YAxis.AxisDependency.LEFT)
            )
        )
        // Adds twice 10dp of space below the chart, leaving room for labels that carry a second
        // line with the year.
        chart!!.extraBottomOffset = AppUtils.dpToPx(mActivity, 10f).toFloat() * 2
        val values = ArrayList<BarEntry>()
        val colors = ArrayList<Int>()
        val rawLabels = ArrayList<String>()

        var needLastMonth = true
        var needCurrentMonth = true

        var isAllAbovezero = true
        for (i in 4 until datanum.size) {
            if (dataresult[i] < 0.0) {
                isAllAbovezero = false
            }

            // Bars sit at half-unit positions. Worked example: i = 4 gives x = 0.5 and i = 12
            // gives x = 8.5, so nine bars span 0 to 9 on the axis.
            val x = (i - 4) + 0.5f
            val y = dataresult[i].toFloat()
            values.add(BarEntry(x, y))

            var label = datanum[i]
            when (datatags[i]) {
                "1" -> {
                    colors.add(ContextCompat.getColor(mActivity!!, R.color.color_ff008cd8))
                    // Only the first previous-year bar and the first current-year bar get a year
                    // line, so the year appears once where each run of bars begins.
                    if (needLastMonth) {
                        // trimIndent removes the common indent and the surrounding blank lines,
                        // leaving the month label, a newline and the year.
                        label = """
                        $label
                        ${currentYear - 1}
                        """
                                            .trimIndent()
                        needLastMonth = false
                    }
                }

                else -> {
                    colors.add(ContextCompat.getColor(mActivity!!, R.color.color_ff00A600))
                    if (needCurrentMonth) {
                        label = """
                        $label
                        $currentYear
                        """
                                            .trimIndent()
                        needCurrentMonth = false
                    }
                }
            }
            rawLabels.add(label)
        }
        val xAxis = chart!!.xAxis

        xAxis.setDrawLabels(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)
        xAxis.textColor = ContextCompat.getColor(mActivity!!, R.color.text_color1)
        xAxis.textSize = AppUtils.dpToPx(mActivity, 10f).toFloat()
        // One label per bar. Centered labels together with the half-unit x positions place each
        // label under its bar.
        xAxis.labelCount = rawLabels.size
        xAxis.setCenterAxisLabels(true)
        xAxis.granularity = 1f // 每个条的间隔为 1
        // 设置 Y 轴
        val axis = chart!!.axisLeft
        axis.setDrawLabels(true)
        // The minimum is reset before the check so that a zero floor from an earlier refresh does
        // not hide negative months. With no negative value, the axis is pinned at 0.
        axis.resetAxisMinimum()
        if (isAllAbovezero) {
            axis.axisMinimum = 0f
        }
        axis.setDrawAxisLine(false)
        axis.setDrawGridLines(true)
        axis.setDrawZeroLine(true)

        axis.gridColor = ContextCompat.getColor(mActivity!!, R.color.newinvoice_biao)
        axis.zeroLineColor = ContextCompat.getColor(mActivity!!, R.color.newinvoice_biao)
        axis.zeroLineWidth = 1.0f
        axis.textColor = ContextCompat.getColor(mActivity!!, R.color.upgrade_text1)
        axis.textSize = AppUtils.dpToPx(mActivity, 10f).toFloat()
        axis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        // Left-axis numbers are formatted by AppUtils.formatAxisValue. The right axis and the
        // legend are turned off below.
        axis.valueFormatter =
            IAxisValueFormatter { value, _ -> AppUtils.formatAxisValue(value) }

        val rightAxis = chart!!.axisRight
        rightAxis.isEnabled = false
        val legend = chart!!.getLegend()
        legend.isEnabled = false
        xAxis.valueFormatter = IAxisValueFormatter { value, _ ->
            val index = Math.min(Math.max(value.toInt(), 0), rawLabels.size - 1)
            rawLabels[index]
        }
        // A marker view is attached on every refresh; setChartView lets it keep itself within the
        // chart bounds.
        val mv = XYMarkerView(mActivity)
        mv.setChartView(chart) // For bounds control
        chart!!.setMarker(mv) // Set the marker to the chart

        // When the chart already holds a data set, only its entries and colors are replaced before
        // the chart is notified. The value text colors, formatter, bar width and draw-values
        // settings from the first build stay in effect.
        if (chart!!.data != null && (chart!!.data as BarData).dataSetCount > 0) {
            val set1 = (chart!!.data as BarData).getDataSetByIndex(0) as BarDataSet
            set1.setEntries(values)
            set1.resetColors()
            set1.setColors(colors)
            (chart!!.data as BarData).notifyDataChanged()
            chart!!.notifyDataSetChanged()
            chart!!.invalidate()
        } else {
            // First build: bar and value text colors come from the per-bar list, and each bar is
            // 0.5 x units wide, half the one-unit spacing. Values are not drawn on the bars, and
            // highlighting stays on for the marker.
            val set1 = BarDataSet(values, "Values")

            set1.colors = colors
            set1.setValueTextColors(colors)
            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add(set1)
            val data = BarData(*dataSets.toTypedArray())
            data.setValueTextSize(AppUtils.dpToPx(mActivity, 10f).toFloat())
            data.setValueFormatter(ValueFormatter())
            data.barWidth = 0.5f
            data.isHighlightEnabled = true
            data.setDrawValues(false)
            chart!!.setData(data)
            chart!!.invalidate()
        }
    }

    /**
     * Shown and animated only when "show_special_icon" is true, otherwise hidden. The background
     * is cast to AnimationDrawable, so the layout must give main_special an animation-list
     * background.
     */
    private fun showSpecialIcon() {
        //判断是否显示
        if (main_special != null) {
            if (preferences!!.getBoolean("show_special_icon", false)) {
                main_special!!.setVisibility(View.VISIBLE)
                val animationDrawable = main_special!!.getBackground() as AnimationDrawable
                animationDrawable.start()
            } else {
                main_special!!.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Binds each title of the shared reportlist to a reports_item row. Because the adapter holds
     * the same list object, notifyDataSetChanged in message 16 picks up any changes to reportlist.
     */
    inner class ReportAdapter(
        private val mContext: Context,
        private val Reports: ArrayList<String>,
        private val preferences: SharedPreferences
    ) :
        RecyclerView.Adapter<ReportAdapter.ViewHolder>() {
        private val mInflater: LayoutInflater
        private var viewHolder: ViewHolder? = null

        inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            var reports_name: TextView = itemView.findViewById(R.id.reports_name)
            var reports_arrow: ImageView = itemView.findViewById(R.id.reports_arrow)
        }

        /**
         * Uses the position as the stable ID, which fits a list whose order only changes through
         * setReportList.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItemCount(): Int {
            return Reports.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            val view = mInflater.inflate(R.layout.reports_item, parent, false)

            return ViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
        ) {
            // Only the title text is bound. Taps are handled by the grid's item listener, not by
            // the holder.
            holder.reports_name.setText(Reports[position])
        }

        init {
            mInflater = LayoutInflater.from(mContext)
        }
    }

    /**
     * Holds a name and an integer tag; toString prints the tag under the label "tag".
     */
    inner class ReportDao {
        var name1: String? = null
        var tag1: Int = 0
        override fun toString(): String {
            return "ReportDao{" +
                    "name1='" + name1 + '\'' +
                    ", tag=" + tag1 +
                    '}'
        }

        fun setTag(tag1: Int) {
            this.tag1 = tag1
        }
    }

    /**
     * Sorts newest first by createDatetime. When that is 0 and createDate is present, the parsed
     * createDate time is used in its place. Worked example: times 100 and 200 order the 200
     * invoice first. Two null entries compare as equal.
     */
    private fun sortCreateDate(list: ArrayList<InvoiceDao>) {
        Collections.sort(
            list,
            Comparator { o1: InvoiceDao?, o2: InvoiceDao? ->
                if (o1 == null && o2 == null) {
                    return@Comparator 0
                }
                var invoiceCreateDate = o1!!.createDatetime
                var invoiceCreateDate2 = o2!!.createDatetime
                if (invoiceCreateDate == 0L && o1.createDate != null) {
                    invoiceCreateDate = AppUtils.parseDate(o1.createDate).time
                }
                if (invoiceCreateDate2 == 0L && o2.createDate != null) {
                    invoiceCreateDate2 = AppUtils.parseDate(
                        o2.createDate
                    ).time
                }
                // 按创建时间降序
                return@Comparator java.lang.Long.compare(invoiceCreateDate2, invoiceCreateDate)
            })
    }

    /**
     * Runs on the worker thread from quaryData. It must finish by posting message 0, because
     * message 0 is what clears mThread and the running flag.
     */
    private val qurayData: Runnable = Runnable {
        invoiceList.clear()
        invoiceList.addAll(
            myApplication!!.getDatabaseAccess().getInvoicesByType("Invoice")
        )
        payhistroy.clear()
        payhistroy.putAll(myApplication!!.getDatabaseAccess().getPayHistoryMap())
        // The flag is cleared before updateStatus1 runs, so a status rewrite happens once per
        // request. updateStatus1 needs both invoiceList and payhistroy, which were loaded just
        // above.
        if (myApplication!!.isRenewInvoice) {
            myApplication!!.setRenewInvoice(false)
            updateStatus1()
        }
        unPaidCount = 0
        overdueCount = 0
        totalReceivedCount = 0
        partiallyPaidCount = 0
        fullyPaidCount = 0
        ubPaidTotal = 0.0
        ubPaidBalanceTotal = 0.0
        overdueTotal = 0.0
        overdueBalanceTotal = 0.0
        totalReceivedTotal = 0.0
        partiallyTotal = 0.0
        fullyPaidTotal = 0.0
        val calendar = Calendar.getInstance()
        invoice_Map.clear()
        for (j in invoiceList.indices) {
            val invoice_status = invoiceList[j].status
            var current_total = 0.0
            var unpaid_total = 0.0
            // Invoices with a null or empty status are left out of the card totals, but they still
            // reach the month buckets below and so count in the chart.
            if (invoice_status != null && "" != invoice_status) {
                val totalMoney = AppUtils.parseDouble(invoiceList[j].balanceDue)
                val paidMoney = AppUtils.parseDouble(invoiceList[j].paidNum)
                // The invoice total is the remaining balance plus the amount paid. Worked example:
                // balanceDue 30 and paidNum 70 give 100. A "Draft" invoice then adds 1 to
                // unPaidCount, 100 to ubPaidTotal and 30 to ubPaidBalanceTotal. If its ID has pay
                // history, 70 goes to totalReceivedTotal and, because the balance is above 0, also
                // to partiallyTotal.
                current_total = totalMoney + paidMoney
                if ("Paid" != invoice_status) {
                    unpaid_total = current_total
                    unPaidCount++
                    ubPaidTotal += unpaid_total
                    ubPaidBalanceTotal += totalMoney
                    if ("Overdue" == invoice_status) {
                        overdueCount++
                        overdueTotal += unpaid_total
                        overdueBalanceTotal += totalMoney
                    }
                    if (payhistroy.containsKey(invoiceList[j].invoiceID)) {
                        val realPayAmount = AppUtils.parseDouble(invoiceList[j].paidNum)
                        totalReceivedCount++
                        totalReceivedTotal += realPayAmount
                        if (totalMoney <= 0) {
                            fullyPaidCount++
                            fullyPaidTotal += realPayAmount
                        } else {
                            partiallyTotal += realPayAmount
                            partiallyPaidCount++
                        }
                    }
                } else {
                    // A "Paid" invoice counts its paidNum toward both total received and fully
                    // paid, without checking pay history.
                    val realPayAmount = AppUtils.parseDouble(invoiceList[j].paidNum)
                    totalReceivedCount++
                    totalReceivedTotal += realPayAmount
                    fullyPaidCount++
                    fullyPaidTotal += realPayAmount
                }
            }
            // One Calendar is reused across all invoices. Its month is 0-based, so 1 is added to
            // make the key match the 1-based cursor in qurayOneMouthData.
            calendar.setTime(AppUtils.parseDate(invoiceList[j].createDate))
            val year = calendar[Calendar.YEAR]
            val month = calendar[Calendar.MONTH] + 1
            val key = "$year" + "_" + month
            if (key != null) {
                if (invoice_Map.containsKey(key)) {
                    val invoice_List: ArrayList<InvoiceDao>? = invoice_Map[key]
                    invoice_List!!.add(invoiceList[j])
                    invoice_Map.put(key, invoice_Map[key])
                } else {
                    val invoice_List2 = ArrayList<InvoiceDao>()
                    invoice_List2.clear()
                    invoice_List2.add(invoiceList[j])
                    invoice_Map.put(key, invoice_List2)
                }
            }
        }
        // Sorting happens after bucketing, so the lists inside invoice_Map keep the order in which
        // the database returned the invoices.
        sortCreateDate(invoiceList)
        // Has to run after invoice_Map is fully built for this run, since each month's sum reads
        // only that map.
        qurayOneMouthData()
        // View updates are left to myHandler, because Android views may be touched only from the
        // thread that created them.
        val msg = Message()
        msg.what = 0
        myHandler.sendMessage(msg)
    }

    /**
     * The Handler is created with the looper of the thread that constructs the fragment, and its
     * messages run there. It handles message 0 (show results), 1 (start a query), 16 (attach or
     * refresh the grid adapter) and 103 (forced reload with status rewrite).
     */
    @SuppressLint("HandlerLeak")
    var myHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    mThread = null
                    // Each card title gets the count in parentheses only when it is nonzero. For
                    // example, three unpaid invoices show the unpaid text followed by " (3)".
                    if (unPaidCount == 0) {
                        tv_unpaid_title!!.setText(mActivity!!.getString(R.string.unpaid))
                    } else {
                        tv_unpaid_title!!.setText(mActivity!!.getString(R.string.unpaid) + " (" + unPaidCount + ")")
                    }
                    tv_invoice_amount_unpaid!!.setText(
                        AppUtils.formatCurrency(currency, AppUtils.formatNumber(ubPaidTotal))
                    )
                    tv_unpaid_balance_amount!!.setText(
                        AppUtils.formatCurrency(currency, AppUtils.formatNumber(ubPaidBalanceTotal))
                    )
                    if (overdueCount == 0) {
                        tv_overdue_title!!.setText(mActivity!!.getString(R.string.overdue_new))
                    } else {
                        tv_overdue_title!!.setText(
                            (mActivity!!.getString(R.string.overdue_new) + " ("
                                    + overdueCount) + ")"
                        )
                    }
                    tv_invoice_amount_overdue!!.setText(
                        AppUtils.formatCurrency(currency, AppUtils.formatNumber(overdueTotal))
                    )
                    tv_overdue_balance_amount!!.setText(
                        AppUtils.formatCurrency(currency, AppUtils.formatNumber(overdueBalanceTotal))
                    )
                    if (totalReceivedCount == 0) {
                        total_received_count_title!!.setText(mActivity!!.getString(R.string.total_received))
                    } else {
                        total_received_count_title!!.setText(
                            (mActivity!!.getString(R.string.total_received) + " ("
                                    + totalReceivedCount) + ")"
                        )
                    }
                    total_received_Amount!!.setText(
                        AppUtils.formatCurrency(currency, AppUtils.formatNumber(totalReceivedTotal))
                    )

                    if (partiallyPaidCount == 0) {
                        partially_count_title!!.setText(mActivity!!.getString(R.string.Partially_paid))
                    } else {
                        partially_count_title!!.setText(
                            (mActivity!!.getString(R.string.Partially_paid) + " ("
                                    + partiallyPaidCount) + ")"
                        )
                    }
                    partially_Amount!!.setText(
                        AppUtils.formatCurrency(currency, AppUtils.formatNumber(partiallyTotal))
                    )

                    if (fullyPaidCount == 0) {
                        fully_count_title!!.setText(mActivity!!.getString(R.string.fully_paid))
                    } else {
                        fully_count_title!!.setText(
                            (mActivity!!.getString(R.string.fully_paid) + " ("
                                    + fullyPaidCount) + ")"
                        )
                    }
                    fully_Amount!!.setText(
                        AppUtils.formatCurrency(currency, AppUtils.formatNumber(fullyPaidTotal))
                    )
                    // When AppUtils.useCurrencySymbol is 0, the chart title uses
                    // AppUtils.currencyCode. Otherwise it uses the currency setting loaded in
                    // onResume.
                    var mCurrent_currency = currency
                    if (AppUtils.useCurrencySymbol == 0) {
                        mCurrent_currency = AppUtils.currencyCode
                    }
                    chart_type!!.setText(mActivity!!.getString(R.string.sales_by_month) + " (" + mCurrent_currency + ")")
                    setChart_Period()
                    // Labels and color tags are built from the current 1-based month, and the
                    // values come from the totalData just filled by the worker.
                    sethistogram(
                        AppUtils.setDashboradMouth(
                            mActivity, Calendar.getInstance()[Calendar.MONTH] + 1
                        ),
                        totalData,
                        currency,
                        AppUtils.setDashboradMouthYanse(Calendar.getInstance()[Calendar.MONTH] + 1)
                    )
                    // These run last. Once isRunQuaryDataThrend is false, the next quaryData call
                    // can start a new worker.
                    hideProgressDialog()
                    isRunQuaryDataThrend = false
                }

                1 -> {
                    // Same gating as a direct quaryData call, so the message does nothing while a
                    // query is running or while the fragment index is not 8.
                    quaryData()
                }

                // Creates the adapter on first use and only refreshes it afterwards, so repeated
                // 16 messages never replace the adapter.
                16 -> if (reportAdapter == null) {
                    reportAdapter = ReportAdapter(
                        mActivity!!,
                        reportlist,
                        preferences!!
                    )
                    report_gridview!!.setAdapter(reportAdapter)
                } else {
                    reportAdapter!!.notifyDataSetChanged()
                }

                // This forces a full reload that also rewrites invoice statuses, by setting the
                // renew-invoice flag that qurayData checks.
                103 -> {
                    // Makes this reload show the progress dialog. If a query is already running,
                    // quaryData returns at once, and the renew flag stays set until the next
                    // qurayData run clears it.
                    isReportsCreateLoading = true
                    myApplication!!.setRenewInvoice(true)
                    quaryData()
                }

                else -> {}
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Opens a report screen by grid position, and only when AppUtils.isClickAllowed returns true.
     * Positions 0 to 12 follow reportlist, and any other value opens the day report.
     */
    private fun startView(i: Int) {
        if (AppUtils.isClickAllowed()) {
            when (i) {
                0 -> startActivity(Intent(mActivity, SalesDayActivity::class.java))
                1 -> startActivity(Intent(mActivity, SalesMonthActivity::class.java))
                2 -> startActivity(Intent(mActivity, SalesQuarterActivity::class.java))
                3 -> startActivity(Intent(mActivity, SalesYearActivity::class.java))
                4 -> startActivity(Intent(mActivity, SalesCustomerActivity::class.java))
                5 -> startActivity(Intent(mActivity, SalesItemActivity::class.java))
                6 -> startActivity(Intent(mActivity, CustomerAgingActivity::class.java))
                7 -> startActivity(
                    Intent(
                        mActivity,
                        CustomerStatementActivity::class.java
                    )
                )

                8 -> startActivity(
                    Intent(
                        mActivity,
                        ExpenseByCategoryActivity::class.java
                    )
                )

                9 -> startActivity(
                    Intent(
                        mActivity,
                        ExpenseJournalActivity::class.java
                    )
                )

                10 -> startActivity(Intent(mActivity, SalesJournalActivity::class.java))
                11 -> startActivity(Intent(mActivity, ProfitLossActivity::class.java))
                12 -> startActivity(Intent(mActivity, TimeJournalActivity::class.java))
                else -> startActivity(Intent(mActivity, SalesDayActivity::class.java))
            }
        }
    }

    /**
     * This recomputes totals, balances and status for each invoice in invoiceList and persists
     * them. It runs on the query thread and only while the application's renew-invoice flag is
     * set; qurayData clears that flag first.
     */
    private fun updateStatus1() {
        // 每次更新Invoice状态 并更改TotalMoney BalanceDue等字段
        val updateList = ArrayList<InvoiceDao>()
        // Invoices are collected first and written to the database only after every status has
        // been computed.
        updateList.clear()
        val calendar = Calendar.getInstance()
        val dueCalendar = Calendar.getInstance()
        for (i in invoiceList.indices) {
            if (invoiceList[i] != null) {
                // Invoices whose syncStatus is 1 are skipped entirely: they are neither
                // recalculated nor written back.
                if (invoiceList[i].syncStatus != null && invoiceList[i].syncStatus == 1) {
                    continue
                }
                var paid = 0.0
                if (invoiceList[i].paidNum != null && "" != invoiceList[i].paidNum) {
                    paid = AppUtils.parseDouble(invoiceList[i].paidNum)
                }
                var taxTotalfor6 = 0.0
                var tax = 0.0
                // Tax type 1 adds tax one and, when enabled, tax two, each only if its inclusive
                // flag is not "YES", and reads withholding to subtract from the balance later.
                // Type 2 subtracts the deducted tax total, and type 3 adds the per-item tax when
                // invPerItemInclusive is 0. Any other type adds no tax.
                if (invoiceList[i].invTaxType == 1) {
                    if ("YES" != invoiceList[i].firstInvoiceTaxInclusive) {
                        taxTotalfor6 = invoiceList[i].invTaxOneTotal
                    }
                    if (invoiceList[i].invUseSubTaxTwo == 1) {
                        if ("YES" != invoiceList[i].secondInvoiceTaxInclusive) {
                            taxTotalfor6 += invoiceList[i].invTaxTwoTotal
                        }
                    }
                    if (invoiceList[i].invUseWithHolding == 1) {
                        if (invoiceList[i].withHoldingMoney != null && "" != invoiceList[i].withHoldingMoney) {
                            tax = AppUtils.parseDouble(invoiceList[i].withHoldingMoney)
                        }
                    }
                } else if (invoiceList[i].invTaxType == 2) {
                    taxTotalfor6 = -invoiceList[i].invDeductedTaxTotal
                } else if (invoiceList[i].invTaxType == 3) {
                    if (invoiceList[i].invPerItemInclusive == 0) {
                        taxTotalfor6 = invoiceList[i].invPerItemTaxTotal
                    }
                }

                var credit = 0.0
                var shipping = 0.0
                if (invoiceList[i].creditMoney != null && "" != invoiceList[i].creditMoney) {
                    credit = AppUtils.parseDouble(invoiceList[i].creditMoney)
                }
                // Shipping counts only while the "setting_shippingfields" preference is on.
                // Otherwise it stays 0 even when the invoice stores an amount.
                if (preferences!!.getBoolean("setting_shippingfields", false)) {
                    if (invoiceList[i].shippingMoney != null) {
                        shipping = AppUtils.parseDouble(invoiceList[i].shippingMoney)
                    }
                }

                var discount = 0.0
                val subtotal: Double = AppUtils.parseDouble(invoiceList[i].subTotalNum)
                // Worked example: a percent discount of 10 on subtotal 200 gives 20, which is
                // rounded by AppUtils.roundMoney. When isUseDiscountPercent is 0, the stored fixed
                // discount is rounded instead.
                if (invoiceList[i].isUseDiscountPercent == 0) {
                    discount = AppUtils.roundMoney(AppUtils.parseDouble(invoiceList[i].discount))
                } else {
                    discount = AppUtils.parseDouble(invoiceList[i].discountPercent) * subtotal / 100.0
                    discount = AppUtils.roundMoney(discount)
                }

                // Worked example: subtotal 200, tax 16, discount 20 and shipping 4 give a total of
                // 200. With withholding 0, credit 10 and paid 50, the balance is 140.
                val totalfrom6 = subtotal + taxTotalfor6 - discount + shipping
                var status = invoiceList[i].status
                val balance = totalfrom6 - tax - credit - paid
                if ("Invoice" == invoiceList[i].invoiceType) {
                    // A Paid result needs both a rounded balance at or below 0 and a pay-history
                    // entry. Any other invoice that was marked Paid goes back to Draft, and then
                    // every non-Paid invoice goes through the due-date check below, so it ends as
                    // Draft or Overdue.
                    status = if (AppUtils.roundMoney(balance) <= 0) {
                        if (payhistroy[invoiceList[i].invoiceID
                            ] == null
                        ) {
                            if ("Paid" == status) {
                                "Draft"
                            } else {
                                status
                                }
                        } else {
                            "Paid"
                        }
                    } else {
                        if ("Paid" == status) {
                            "Draft"
                        } else {
                            status
                        }
                    }
                    if ("Paid" != status) {
                        dueCalendar.setTime(AppUtils.parseDate(invoiceList[i].dueDate))
                        // A due date later than or equal to now stays Draft, and so does one on
                        // today's local date. Only a due date at least one local day back becomes
                        // Overdue.
                        status = if (dueCalendar.getTimeInMillis() > calendar.getTimeInMillis()
                            || dueCalendar.getTimeInMillis() == calendar.getTimeInMillis()
                            || (dueCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                                    && dueCalendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR))
                        ) {
                            "Draft"
                        } else {
                            "Overdue"
                        }
                    }
                }
                // The original balance is the balance plus the amount paid. In the example above,
                // the stored total is 200, the balance 140 and the original balance 190.
                invoiceList[i].setTotalMoney(AppUtils.formatDecimal(totalfrom6))
                invoiceList[i].setBalanceDue(AppUtils.formatDecimal(balance))
                invoiceList[i].setBalanceDueOriginal(AppUtils.formatDecimal(balance + paid))
                invoiceList[i].setStatus(status)
                updateList.add(invoiceList[i])
            }
        }

        // Each recalculated invoice is written back even if nothing changed. These writes run on
        // the worker thread before the totals are summed.
        for (i in updateList.indices) {
            myApplication!!.getDatabaseAccess().updateInvoice(updateList[i])
        }
    }

    // 统计去年同月至本月共13个月的销售额
    protected fun qurayOneMouthData() {
        // Worked example: with the 1-based current month at 11, the keys visited are 11 and 12 of
        // the previous year, then 1 through 11 of the current year, which fills all 13 slots.
        val calendar = Calendar.getInstance()
        startMouth = calendar[Calendar.MONTH] + 1
        startYear = calendar[Calendar.YEAR] - 1
        for (i in totalData.indices) {
            var sum = 0.0
            filterinvoiceList.clear()
            val key = "$startYear" + "_" + startMouth
            // A month with no bucket keeps sum 0, so totalData always has a value for every slot.
            if (invoice_Map.containsKey(key)) {
                val invoice_List = invoice_Map[key]
                filterinvoiceList.addAll(invoice_List!!)
            }
            for (j in filterinvoiceList.indices) {
                val balance = AppUtils.parseDouble(filterinvoiceList[j].balanceDue)
                // Each invoice adds its balance plus its paid amount, its full total, whatever its
                // status.
                sum += balance + AppUtils.parseDouble(filterinvoiceList[j].paidNum)
            }
            totalData[i] = sum
            startMouth++
            if (startMouth == 13) {
                startMouth = 1
                startYear = startYear + 1
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.main_business_layout -> {
                // The business list is opened only when the fragment is attached to a
                // Main_Activity that is not finishing.
                val activity = activity as Main_Activity?
                if (activity == null || activity.isFinishing()) {
                    return
                }
                activity.openBusinessList()
            }

            R.id.search_imageview -> {
                // This static flag on Main_ItemsFragment is set before the click check runs.
                Main_ItemsFragment.isOpen = true
                if (AppUtils.isClickAllowed()) {
                    mActivity!!.startActivity(Intent(mActivity, DashboardSearchActivity::class.java))
                }
            }

            R.id.main_notification -> if (AppUtils.isClickAllowed()) {
                mActivity!!.startActivity(Intent(mActivity, NotificationActivity::class.java))
            }

            // The summary cards do not go through AppUtils.isClickAllowed, unlike the search,
            // notification and report tiles.
            R.id.cl_unpaid -> onClickUnPaid()
            R.id.cl_overdue -> onClickOverdue()
            R.id.total_received_cl -> onClickTotalReceived()
            R.id.partially_cl -> onClickPartially()
            R.id.fully_cl -> onClickFully()
            R.id.report_day -> startView(0)
            R.id.report_month -> startView(1)
            R.id.report_quarter -> startView(2)
            R.id.report_year -> startView(3)
            R.id.report_customer -> startView(4)
            R.id.report_item -> startView(5)
            R.id.report_aging -> startView(6)
            R.id.report_statement -> startView(7)
            // The category tile opens position 8 and the journal tile opens position 9, following
            // the reportlist order.
            R.id.report_journal -> startView(9)
            R.id.report_category -> startView(8)
            R.id.report_sales_journal -> startView(10)
            // Asks the host activity to show its subscription dialog, with the same attach and
            // finishing checks as the business layout.
            R.id.main_special -> {
                val mMainActivity = activity as Main_Activity?
                if (mMainActivity == null || mMainActivity.isFinishing()) {
                    return
                }
                mMainActivity.requestSubscriptionDialog()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        preferences!!.getBoolean("isPad", false)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDestroy() {
        // Dismisses any open dialog before the fragment goes away and removes myHandler from the
        // application, so the application no longer hands out this fragment's handler.
        hideProgressDialog()
        myApplication!!.setReportsTabHandler(null)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Also dismisses the dialog here, because the view can be destroyed while the fragment
        // itself is kept.
        hideProgressDialog()
        super.onDestroyView()
    }

    override fun onResume() {
        // Every return to this tab reloads the currency and requests a new query, so the cards
        // reflect changes made in other screens.
        super.onResume()
        currency = preferences!!.getString("setting_currency", "$")
        quaryData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Shows or hides the warning badge, then loads the company logo. The stored path is rewritten
     * from the external app path prefix to the app data path. When there is no company, no path,
     * or no file at the rewritten location, the default logo is shown.
     */
    fun setBusiness(isBusiness: Boolean) {
        if (isBusiness) {
            business_warning_imageview!!.visibility = View.VISIBLE
        } else {
            business_warning_imageview!!.visibility = View.GONE
        }
        val companyDao = myApplication!!.getCompanyDao()
        if (companyDao != null) {
            val logoLocalPath = companyDao.getImageInLocalpath()
            if (logoLocalPath != null) {
                val oldPrefix = InvoiceFiles.getExternalAppPath()
                val newPrefix = InvoiceFiles.getAppDataPath(myApplication)
                val newLogoPath = logoLocalPath.replace(oldPrefix, newPrefix)
                val file = File(newLogoPath)

                if (file.exists()) {
                    try {
                        val bitmapCache = BitmapLoader()
                        // Loaded asynchronously into main_business. If the loader throws, the
                        // stack trace is printed and the view keeps its current image.
                        bitmapCache.loadImageAsync(main_business, null, newLogoPath, 1)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    main_business!!.setImageDrawable(
                        ContextCompat.getDrawable(mActivity!!, R.drawable.default_logo)
                    )
                }
            } else {
                main_business!!.setImageDrawable(
                    ContextCompat.getDrawable(mActivity!!, R.drawable.default_logo)
                )
            }
        } else {
            main_business!!.setImageDrawable(
                ContextCompat.getDrawable(mActivity!!, R.drawable.default_logo)
            )
        }
    }

    /**
     * Creates an indeterminate, non-cancelable dialog on first use and reuses it afterwards. The
     * title and message are updated only when the dialog is already showing, so a reused hidden
     * dialog reappears with its previous text.
     */
    fun showProgressDialog(title: String?, message: String?) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(mActivity, title, message, true, false)
        } else if (progressDialog!!.isShowing) {
            progressDialog!!.setTitle(title)
            progressDialog!!.setMessage(message)
        }

        progressDialog!!.show()
    }

    /**
     * Dismisses the dialog but keeps the instance, which showProgressDialog then reuses.
     */
    fun hideProgressDialog() {
        if (progressDialog == null || !progressDialog!!.isShowing) {
            return
        }
        progressDialog!!.dismiss()
    }

    /**
     * Starts a query only when the stored currentFragmentIndex is 8 and no query is running. The
     * running flag is set before the thread starts, so a second call made before message 0 is
     * ignored.
     */
    fun quaryData() {
        dd1 = System.currentTimeMillis()
        if (preferences!!.getInt("currentFragmentIndex", 0) == 8 && !isRunQuaryDataThrend) {
            isRunQuaryDataThrend = true
            // The dialog is shown only for the first accepted load after creation or after message
            // 103.
            if (isReportsCreateLoading) {
                isReportsCreateLoading = false
                showProgressDialog("", null)
            }
            // If a worker is still referenced, no new one is started. That worker's own message 0
            // is what later clears mThread and the running flag.
            if (mThread == null) {
                mThread = Thread(qurayData)
                mThread!!.start()
            }
            showSpecialIcon()
        }
    }

    /**
     * Formats bar values with up to two decimals and no grouping or currency. Worked example:
     * 1234.567 prints as "1234.57", and exactly 0 prints as an empty string.
     */
    private inner class ValueFormatter : IValueFormatter {
        private val mFormat: DecimalFormat = DecimalFormat("######.##")

        override fun getFormattedValue(
            value: Float, entry: Entry, dataSetIndex: Int, viewPortHandler: ViewPortHandler
        ): String {
            val s = if (value == 0f) {
                ""
            } else {
                mFormat.format(value.toDouble()) // 没有+ currency
            }
            return s
        }
    }

    /**
     * Converts dp to pixels with rounding. Worked example: at density 2.0, 10dp gives 20.5, which
     * truncates to 20.
     */
    fun dip2px(dpValue: Float): Int {
        val scale = mActivity!!.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Converts pixels to dp with rounding. Worked example: at density 2.0, 31px gives 15.5 plus
     * 0.5, which is 16.
     */
    fun px2dip(pxValue: Float): Int {
        val scale = mActivity!!.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }
}
