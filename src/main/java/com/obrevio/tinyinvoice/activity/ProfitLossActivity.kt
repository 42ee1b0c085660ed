/*
 * Builds a profit-and-loss table from stored invoices and expenses, shows it in two scroll-linked
 * lists, and exports it as a PDF or CSV. onResume calls showProfitLossData, which runs
 * queryProfitLossRunnable on a worker thread to load rows for the chosen date range.
 * queryProfitLoss then totals them into section, category and amount rows and hands them to the
 * main-thread handler, which binds the adapters. Header taps re-sort sortProfitLossList and
 * rebuild reportShowList, which setAdapter copies into reportShowListAdapter; that copy feeds both
 * adapters and both exporters. PDF and CSV work runs on worker threads and reports back through
 * MyHandler message codes.
 */
package com.obrevio.tinyinvoice.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.print.PrintManager
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.db.DatabaseAccess
import app.export.ReportShowCsvExporter
import app.util.AnalyticsTracker
import app.util.AppLog
import app.util.AppUtils
import app.util.InvoiceHelper
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.adpter.PdfPrintAdapter
import com.obrevio.tinyinvoice.adpter.ProfitLossLeftAdapter
import com.obrevio.tinyinvoice.adpter.ProfitLossRightAdapter
import com.obrevio.tinyinvoice.adpter.TimeJournalLeftAdapter
import com.obrevio.tinyinvoice.adpter.TimeJournalRightAdapter
import com.obrevio.tinyinvoice.dao.ExpensesDao
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.dao.ProfitLossDao
import com.obrevio.tinyinvoice.dao.ReportInvoiceDao
import com.obrevio.tinyinvoice.dao.ReportShowDao
import com.obrevio.tinyinvoice.databinding.ActivityProfitlossBinding
import com.obrevio.tinyinvoice.fragment.ProgressDialogFragment
import com.obrevio.tinyinvoice.view.ReportFilterDialog
import com.obrevio.tinyinvoice.view.ReportPdfExporter
import com.obrevio.tinyinvoice.view.ReportShareDialog
import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * The activity is its own click listener for the toolbar images and the three sortable header
 * cells; onClick tells them apart by view id.
 */
class ProfitLossActivity : BaseActivity(), View.OnClickListener {
    private var binding: ActivityProfitlossBinding? = null
    private var mActivity: ProfitLossActivity? = null
    private var db: DatabaseAccess? = null
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var myApplication: MyApplication? = null
    /**
     * width_m is the last list-layout width measured on a pad, with 4dp taken off. The layout
     * listener only reapplies column widths when this value changes.
     */
    var width_m: Int = 0
    /**
     * These are column widths in pixels for the number column and each of the three data columns.
     * initView replaces these defaults with dp-converted values. The pad layout listener only
     * applies new widths larger than these raw numbers.
     */
    var leftwidth: Int = 40
    var rightwidth: Int = 121

    var invoicessize: Int = 0

    /**
     * This guard stops a second query thread from starting while one is pending. Once set, it
     * stays true until the filter callback or startActivity clears it. Until then, later onResume
     * calls do not query again.
     */
    private var isRunQuaryDataThrend = false
    private var isClick = false
    private var isPause = false
    var progressFragment: ProgressDialogFragment? = null
    /**
     * sortShow records which column was sorted last: 0 is section, 1 is category, 2 is amount.
     * setSortList uses it to re-apply that sort to fresh query results.
     */
    private var sortShow = 0
    /**
     * Each column has its own sort state. Section toggles between 0 and 1. Category and amount
     * step 0 → 1 → 2, and a tap while at 2 resets to the section sort. Tapping one column zeroes
     * the other two.
     */
    private var defaultSectionState = 0
    private var defaultCateGoryState = 0
    private var defaultAmountState = 0
    private var drawable_Descending: Drawable? = null
    private var drawable_Ascending: Drawable? = null
    private var currency = "$"

    /**
     * A value of 0 means the whole range: the query passes 0L, 0L and takes the label range from
     * the stored data boundaries. Any other value queries customStartTime to customEndTime as set
     * by the filter dialog.
     */
    private var filter_type = 0
    private var customStartTime: Long = 0
    private var customEndTime: Long = 0
    private var startTime: Long = 0
    private var endTime: Long = 0
    private var isReportsCreateLoading = false
    /**
     * This report id goes to analytics and, as SourceType_Reports_PDF, to the preview activities.
     */
    private val reportIndex = 12
    private var export_file: ArrayList<File>? = null
    private var fileUris: ArrayList<Uri>? = null
    /**
     * This picks what happens after a PDF is generated: 0 opens the preview (message 7), 1 sends
     * an email (message 8), 2 prints (message 9).
     */
    private var default_position_pdf = 0

    /**
     * reportShowList holds the formatted display rows built from the current sort.
     * reportShowListAdapter is a copy made in setAdapter, and it is the list the adapters and
     * exporters read.
     */
    private val reportShowList = ArrayList<ReportShowDao>()
    private val reportShowListAdapter = ArrayList<ReportShowDao>()
    /**
     * profitLossList is scratch space that addProfitLoss fills. sortProfitLossList holds the rows
     * that header sorting reorders in place.
     */
    private val profitLossList = ArrayList<ProfitLossDao>()
    private val sortProfitLossList = ArrayList<ProfitLossDao>()
    private val expenseList = ArrayList<ExpensesDao>()
    private val invoiceList = ArrayList<InvoiceDao>()
    private var profitLossLeftAdapter: ProfitLossLeftAdapter? = null
    private var profitLossRightAdapter: ProfitLossRightAdapter? = null

    /**
     * Shows the progress dialog on the calling thread, then generates the PDF off the main thread.
     */
    private fun CreateReportsPDF() {
        this.showProgressDialog(
            "",
            mActivity!!.getString(R.string.loading_pleasewait)
        )
        Thread(this.createPDF).start()
    }

    /**
     * Runs on a worker thread. It stores the print job name, generates the PDF, and collects the
     * output file plus a content URI for it. It then posts the follow-up message chosen by
     * default_position_pdf. Any exception posts message 12, which hides the dialog and shows an
     * error toast.
     */
    private val createPDF = Runnable {
        try {
            editor!!.putString(
                "invoiceType_and_Number",
                mActivity!!.resources.getString(R.string.profit_loss)
            )
            val dateFilter = binding!!.sortDateText.text.toString()
            ReportPdfExporter(this.mActivity, this.reportShowListAdapter, dateFilter, this.myApplication).generate(this.mActivity)
            // This commit comes after generate(), so the job name is persisted only once the
            // exporter has returned.
            editor!!.commit()
            export_file = ArrayList()
            export_file!!.clear()
            fileUris = ArrayList()
            // The output path is read from preferences after generate() returns. If no file exists
            // there, export_file and fileUris stay empty, and the follow-up action still runs with
            // empty lists.
            val path = preferences!!.getString("preview_pdf_path", "")!!
            val file = File(path)
            if (file.exists()) {
                export_file!!.add(file)
            }
            for (position in export_file!!.indices) {
                fileUris!!.add(
                    AppUtils.getFileUri(
                        this.mActivity,
                        export_file!![position]
                    )
                )
            }
            // The share choice maps to a handler message: 0 → 7 preview, 1 → 8 email, 2 → 9 print.
            if (default_position_pdf == 0) {
                val msg1 = Message()
                msg1.what = 7
                this.mHandler.sendMessage(msg1)
            } else if (default_position_pdf == 1) {
                val msg1 = Message()
                msg1.what = 8
                this.mHandler.sendMessage(msg1)
            } else if (default_position_pdf == 2) {
                val msg1 = Message()
                msg1.what = 9
                this.mHandler.sendMessage(msg1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val msg1 = Message()
            msg1.what = 12
            this.mHandler.sendMessage(msg1)
        }
    }

    /**
     * Creates the dialog fragment once and reuses it. New title and message text are only applied
     * when the dialog is already showing. show is called on every call as long as the activity is
     * not finishing.
     */
    fun showProgressDialog(title: String?, message: String?) {
        if (mActivity != null && !mActivity!!.isFinishing) {
            if (progressFragment == null) {
                progressFragment = ProgressDialogFragment(mActivity, title, message)
            } else {
                if (progressFragment!!.isShowing) {
                    progressFragment!!.setTitle(title)
                    progressFragment!!.setMessage(message)
                }
            }
            progressFragment!!.show(mActivity!!.supportFragmentManager, "")
        }
    }

    /**
     * Dismisses only a dialog that is currently showing, and does nothing once the activity is
     * finishing.
     */
    fun hideProgressDialog() {
        if (mActivity != null && !mActivity!!.isFinishing) {
            if (progressFragment != null && progressFragment!!.isShowing) {
                progressFragment!!.dismiss()
            }
        }
    }

    /**
     * This field is created while the activity is constructed on the main thread, so
     * Looper.myLooper() is the main looper. Worker-thread messages therefore run on the UI thread.
     */
    private val mHandler = MyHandler(WeakReference(this))

    /**
     * The nested class is not an inner class and holds only a WeakReference to the activity.
     * Queued messages therefore do not keep a finished activity alive, and they are dropped once
     * it has been collected.
     */
    private class MyHandler(val wrActivity: WeakReference<ProfitLossActivity>) : Handler(
        Looper.myLooper()!!
    ) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val tempActivity = wrActivity.get()
            if (tempActivity != null) {
                when (msg.what) {
                    // Message 0 is sent when a query finishes. It formats the range label using
                    // the Date_formatIndex preference (default 5), binds the adapters, and hides
                    // the dialog shortly after.
                    0 -> {
                        AppLog.logDebug(
                            "hideProgressDialog111111:" + AppUtils.formatElapsed(
                                System.currentTimeMillis() - tempActivity.dd1
                            )
                        )
                        val startData = AppUtils.formatDate(
                            Date(tempActivity.customStartTime),
                            tempActivity.preferences!!.getInt(
                                "Date_formatIndex",
                                5
                            )
                        )
                        val endData = AppUtils.formatDate(
                            Date(tempActivity.customEndTime),
                            tempActivity.preferences!!.getInt("Date_formatIndex", 5)
                        )
                        tempActivity.binding!!.sortDateText.text =
                            "$startData - $endData"
                        tempActivity.setAdapter() //展示adapter
                        // The dialog is hidden 500 ms later instead of right away, so it stays up
                        // briefly while the lists lay out their new rows.
                        Handler(Looper.myLooper()!!).postDelayed({
                            tempActivity.hideProgressDialog()
                        }, 500)
                        AppLog.logDebug(
                            "hideProgressDialog:" + AppUtils.formatElapsed(
                                System.currentTimeMillis() - tempActivity.dd1
                            )
                        )
                    }

                    // Message 101 comes from notifyTable after a header sort and rebinds the
                    // rebuilt rows.
                    101 -> {
                        tempActivity.setAdapter()
                    }

                    // Message 7 clears pdfAttachmentDaos on the application object, then opens
                    // PreviewActivity with this report's id.
                    7 -> {
                        tempActivity.hideProgressDialog()
                        AnalyticsTracker.instance.trackReport9(tempActivity.myApplication!!, tempActivity.reportIndex, 2)
                        tempActivity.myApplication!!.pdfAttachmentDaos.clear()
                        val intent = Intent(tempActivity.mActivity, PreviewActivity::class.java)
                        intent.putExtra("SourceType_Reports_PDF", tempActivity.reportIndex)
                        tempActivity.startActivity(intent)
                    }

                    // Message 8 shares the generated files by email. The result returns through
                    // SendEmailLauncher.
                    8 -> {
                        AnalyticsTracker.instance.trackReport9(tempActivity.myApplication!!, tempActivity.reportIndex, 6)
                        tempActivity.hideProgressDialog()
                        InvoiceHelper.instance.shareFilesByEmail(
                            tempActivity.mActivity!!,
                            tempActivity.export_file!!,
                            tempActivity.fileUris!!, tempActivity.SendEmailLauncher
                        )
                    }

                    // Message 9 prints. The job name is the invoiceType_and_Number value that
                    // createPDF stored, and PdfPrintAdapter reads from the same preferences. Any
                    // exception while starting the print job shows a printing-error toast.
                    9 -> {
                        tempActivity.hideProgressDialog()
                        try {
                            AnalyticsTracker.instance.trackReport9(tempActivity.myApplication!!, tempActivity.reportIndex, 7)
                            val printJobNamexx =
                                tempActivity.primaryBaseActivity.getSystemService(Context.PRINT_SERVICE) as PrintManager
                            printJobNamexx.print(
                                tempActivity.preferences!!.getString(
                                    "invoiceType_and_Number",
                                    ""
                                )!!,
                                PdfPrintAdapter(tempActivity.preferences),
                                null
                            )
                        } catch (e: Exception) {
                            Toast.makeText(
                                tempActivity.mActivity,
                                tempActivity.mActivity!!.resources.getString(R.string.printingerror),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    // Message 12 is the shared failure path for PDF and CSV generation.
                    12 -> {
                        tempActivity.hideProgressDialog()
                        Toast.makeText(
                            tempActivity.mActivity,
                            tempActivity.mActivity!!.getString(R.string.dataerror_toast),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    // Message 13 opens the CSV preview with this report's id and a csv_display
                    // value of 10.
                    13 -> {
                        tempActivity.hideProgressDialog()
                        val intentCSV =
                            Intent(tempActivity.mActivity, PreViewCSVActivity::class.java)
                        intentCSV.putExtra("SourceType_Reports_PDF", tempActivity.reportIndex) // 12
                        intentCSV.putExtra("csv_display", 10)
                        tempActivity.startActivity(intentCSV)
                    }
                }
            }

        }
    }

    /**
     * The exit transition is applied before super.onCreate. The activity is then added to the
     * application's activity stack, and the database and preferences are taken from the
     * application object.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        InvoiceHelper.instance.applyExitTransition(this)
        super.onCreate(savedInstanceState)
        mActivity = this
        MyApplication.activityStack.add(mActivity)
        myApplication = mActivity!!.application as MyApplication
        db = myApplication!!.databaseAccess

        preferences =
            mActivity!!.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE)
        editor = preferences!!.edit()
        // Phones are locked to portrait. Only when the isPad preference is true may the screen
        // rotate.
        if (!preferences!!.getBoolean("isPad", false)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        binding = ActivityProfitlossBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        AppUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(mActivity!!, R.color.color_ffEDEDED)
        )
        // This makes the first query show a loading dialog; showProfitLossData clears the flag
        // once the dialog is shown.
        isReportsCreateLoading = true
        currency = preferences!!.getString("setting_currency", "$")!!

        // A value of -1 as the action code records that the report was opened, as opposed to 0 for
        // filter, 1 for share, and 2, 6, 7 for preview, email and print.
        AnalyticsTracker.instance.trackReport9(myApplication!!, reportIndex, -1)
        initView()


        // On pads the columns scale with the list width. For example, a list 1004 px wide at 1x
        // density gives mL = 1000, so leftwidth = 100 and rightwidth = 300. Both exceed their
        // thresholds, so the headers and adapters are resized. Checking mL against width_m keeps
        // every later layout pass from triggering another full rebind.
        if (preferences!!.getBoolean("isPad", false)) {
            binding!!.listLayout.viewTreeObserver.addOnGlobalLayoutListener {
                val mL = binding!!.listLayout.width - AppUtils.dpToPx(mActivity, 4f)
                AppLog.logDebug("addOnGlobalLayoutListener:$mL")
                if (mL > 0 && mL != width_m) {
                    width_m = mL
                    val wid1: Float = width_m * 0.1f

                    leftwidth = wid1.toInt()
                    val wid2: Float = width_m * 0.3f

                    rightwidth = wid2.toInt()

                    AppLog.logDebug("leftwidth:$leftwidth,rightwidth:$rightwidth")

                    if (leftwidth > 40) {
                        if (profitLossLeftAdapter != null) {
                            profitLossLeftAdapter!!.setColumnWidth(leftwidth)
                            profitLossLeftAdapter!!.notifyDataSetChanged()
                        }
                        binding!!.name1Text.width = leftwidth
                    }
                    if (rightwidth > 121) {
                        if (profitLossRightAdapter != null) {
                            profitLossRightAdapter!!.setColumnWidth(rightwidth)
                            profitLossRightAdapter!!.notifyDataSetChanged()
                        }
                        binding!!.tvName2.width = rightwidth
                        binding!!.tvName3.width = rightwidth
                        binding!!.tvName4.width = rightwidth
                    }

                }
            }
        }

    }

    /**
     * Resets the tap and pause guards used by startActivity, then requests data. After the first
     * load, the query guard normally turns the data request into a no-op.
     */
    override fun onResume() {
        super.onResume()
        isClick = false
        isPause = false
        showProfitLossData()
    }

    /**
     * dd1 is only a start timestamp for the elapsed-time logs.
     */
    fun showProfitLossData() {
        dd1 = System.currentTimeMillis()
        if (!isRunQuaryDataThrend) {
            isRunQuaryDataThrend = true
            if (isReportsCreateLoading) {
                isReportsCreateLoading = false
                showProgressDialog(
                    "",
                    mActivity!!.resources.getString(R.string.textview_loading)
                )
            }
            Thread(queryProfitLossRunnable).start()
        }
    }

    var count = 0
    var dd1: Long = 0

    /**
     * Runs on a worker thread. It writes startTime, endTime, the custom range and both raw lists,
     * which the main thread reads later through the handler.
     */
    private val queryProfitLossRunnable: Runnable = Runnable {
        dd1 = System.currentTimeMillis()
        invoicessize = myApplication!!.databaseAccess.countUserInvoices()

        // The stored expense boundaries, requested with flags 1 and 0, give the default range
        // start and end. When both are 0, the range becomes now–now, so the label shows today for
        // both dates.
        startTime = myApplication!!.databaseAccess.findBoundaryTime("MyExpense", 1)
        endTime = myApplication!!.databaseAccess.findBoundaryTime("MyExpense", 0)

        if (startTime == 0L && endTime == 0L) {
            endTime = Calendar.getInstance().time.time
            startTime = Calendar.getInstance().time.time
        } else {
            // This widens the range, never narrowing it. startTime moves back to a nonzero
            // boundary that is earlier, and endTime moves forward to a later boundary.
            val boundaryStart = myApplication!!.databaseAccess.findBoundaryTime("MyExpense", 1)
            val boundaryEnd = myApplication!!.databaseAccess.findBoundaryTime("MyExpense", 0)
            if (startTime > boundaryStart && boundaryStart != 0L) {
                startTime = boundaryStart
            }
            if (boundaryEnd > endTime) {
                endTime = boundaryEnd
            }
        }

        expenseList.clear()
        invoiceList.clear()
        // With no filter, all invoices and expenses are loaded (0L, 0L), and the custom range is
        // set to the boundaries so the label and CSV name show them.
        if (filter_type == 0) {
            invoiceList.addAll(myApplication!!.databaseAccess.getInvoicesByDateRange(0L, 0L))
            expenseList.addAll(myApplication!!.databaseAccess.getExpensesByDateRange(0L, 0L))
            customStartTime = startTime
            customEndTime = endTime

        } else {
            invoiceList.addAll(myApplication!!.databaseAccess.getInvoicesByDateRange(customStartTime, customEndTime))
            expenseList.addAll(myApplication!!.databaseAccess.getExpensesByDateRange(customStartTime, customEndTime))

        }

        AppLog.logDebug("expenseList:" + expenseList.size + ",invoiceList:" + invoiceList.size)

        AppLog.logDebug(
            "hideProgressDialog7777222:" + AppUtils.formatElapsed(
                System.currentTimeMillis() - dd1
            )
        )
        queryProfitLoss()
    }

    /**
     * Fills profitLossList in a fixed order: three revenue rows, one row per expense, a
     * total-expenses row, then two profit rows. For example, invoice A for 100 is Paid and invoice
     * B for 50 is not. That gives cash 100, accrued 150 and receivables 50. Expenses of 30 and 20
     * total 50, so cash profit is 50 and accrued profit is 100, across eight rows.
     */
    private fun queryProfitLoss() {
        profitLossList.clear()
        val sum = invoiceList.size
        var expensetotalAmount = 0.toDouble()
        var cashAmount = 0.toDouble()
        var accruedAmount = 0.toDouble()
        for (i in 0 until sum) {
            val reportInvoiceDao = ReportInvoiceDao()
            InvoiceHelper.instance.fillReportInvoice(invoiceList[i], reportInvoiceDao, preferences)

            AppLog.logDebug("reportInvoiceDao:" + reportInvoiceDao.total + "，invoiceList：" + invoiceList[i].invoiceID + ",invoiceNum:" + invoiceList[i].invoiceNum)
            // Only an exact, case-sensitive "Paid" status counts as cash. Every invoice, whatever
            // its status, adds to accrued.
            if (("Paid" == invoiceList[i].status)) {
                AppLog.logDebug("cashAmount:" + cashAmount)
                cashAmount += reportInvoiceDao.total
            }
            accruedAmount += reportInvoiceDao.total

        }

        val section_revenue = mActivity!!.getString(R.string.revenue)

        AppLog.logDebug("cashAmount1111:" + cashAmount)

        addProfitLoss(
            section_revenue,
            mActivity!!.getString(R.string.cash),
            cashAmount
        )
        addProfitLoss(
            section_revenue,
            mActivity!!.getString(R.string.accrued),
            accruedAmount
        )
        addProfitLoss(
            section_revenue,
            mActivity!!.getString(R.string.accounts_receivables),
            accruedAmount - cashAmount
        )

        val section_expense = mActivity!!.getString(R.string.expense)
        // 清除InvoiceList里面的数据，去将ExpenseList的数据进行准备
        invoiceList.clear()
        val size = expenseList.size
        for (i in 0 until size) {
            val category = expenseList[i].expenseCategroy
            // Expense totals are stored as strings and parsed here. Each expense gets its own row,
            // so repeated categories appear as separate rows rather than being merged.
            val amount = AppUtils.parseAmount(expenseList[i].expenseTotalAmount)

            addProfitLoss(section_expense, category, amount)
            expensetotalAmount += amount

        }
        addProfitLoss(
            section_expense,
            mActivity!!.getString(R.string.total_expenses),
            expensetotalAmount
        )

        val section_profit = mActivity!!.getString(R.string.profit)
        addProfitLoss(
            section_profit,
            mActivity!!.getString(R.string.cash_profit),
            cashAmount - expensetotalAmount
        )
        addProfitLoss(
            mActivity!!.getString(R.string.profit),
            mActivity!!.getString(R.string.accrued_profit),
            accruedAmount - expensetotalAmount
        )


        // A snapshot is taken before clearing the scratch list, so the main-thread post below
        // works on its own copy.
        val rows = ArrayList<ProfitLossDao>(profitLossList)
        profitLossList.clear()

        // Both this post and message 0 go to the same handler from the same thread, so they run in
        // order. The sorted rows are therefore in place before message 0 binds them.
        mHandler.post {
            sortProfitLossList.clear()
            sortProfitLossList.addAll(rows)
            setSortList(sortShow, sortProfitLossList)
        }
        AppLog.logDebug(
            "hideProgressDialog3333:" + AppUtils.formatElapsed(
                System.currentTimeMillis() - dd1
            )
        )
        mHandler.sendEmptyMessage(0)
    }

    /**
     * Appends one row to profitLossList; the section and category are display strings, not keys.
     */
    private fun addProfitLoss(
        section: String,
        category: String,
        amounts: Double
    ) {
        val personnelAttendanceReport = ProfitLossDao()
        personnelAttendanceReport.section = section
        personnelAttendanceReport.category = category
        personnelAttendanceReport.amount = amounts
        profitLossList.add(personnelAttendanceReport)
    }

    /**
     * Opens the date filter with the data boundaries and the current custom range. On apply, it
     * stores the new filter, sets the loading flag and clears the query guard, so
     * showProfitLossData really starts a fresh query.
     */
    private fun openDateFilterSort() {
        AnalyticsTracker.instance.trackReport9(myApplication!!, reportIndex, 0)

        val reportSortDialog = ReportFilterDialog(
            mActivity!!,
            R.style.Dialog,
            myApplication,
            startTime,
            endTime,
            customStartTime,
            customEndTime,
            filter_type
        )
        reportSortDialog.setFilterListener { filterType, newCustomStartTime, newCustomEndTime ->
            reportSortDialog.dismiss()
            filter_type = filterType
            //改动日期（日期）开始 --- 结束时间
            customStartTime = newCustomStartTime
            customEndTime = newCustomEndTime
            isReportsCreateLoading = true
            isRunQuaryDataThrend = false
            showProfitLossData()
        }
        if (!mActivity!!.isFinishing) {
            reportSortDialog.show()
        }
    }

    /**
     * Share choices: 0 is preview, 1 is email, 2 is print, 3 is CSV. Email only goes ahead, and
     * the dialog only closes, when isDialog returns true for the current invoice count.
     */
    private fun openShareFunction() {
        AnalyticsTracker.instance.trackReport9(myApplication!!, reportIndex, 1)
        val reportShareDialog = ReportShareDialog(mActivity!!, R.style.Dialog, myApplication, 0)
        reportShareDialog.setShareListener { which ->
            when (which) {
                0 -> {
                    reportShareDialog.dismiss()
                    default_position_pdf = 0
                    CreateReportsPDF()
                }

                1 -> if (isDialog(
                        invoicessize,
                        true,
                        "PAY61_T",
                        "_1ST_EMAIL"
                    )
                ) {
                    reportShareDialog.dismiss()
                    default_position_pdf = 1
                    CreateReportsPDF()
                }

                2 -> {
                    reportShareDialog.dismiss()
                    default_position_pdf = 2
                    CreateReportsPDF()
                }

                3 -> {
                    reportShareDialog.dismiss()
                    CreateReportsCSV()
                }
            }
        }
        if (!mActivity!!.isFinishing) {
            reportShareDialog.show()
        }
    }

    /**
     * Same pattern as the PDF path: show the dialog here, export on a worker thread.
     */
    private fun CreateReportsCSV() {
        this.showProgressDialog(
            "",
            mActivity!!.getString(R.string.loading_pleasewait)
        )
        Thread(this.createCSV).start()
    }

    /**
     * The CSV name is the report title plus the formatted custom start and end dates. It is
     * committed before export runs, and success posts message 13.
     */
    private val createCSV = Runnable {
        try {
            editor!!.putString(
                "csv_name",
                mActivity!!.resources.getString(R.string.profit_loss) + " - " + AppUtils.formatDefaultDate(
                    Date(
                        customStartTime
                    )
                ) + " - " + AppUtils.formatDefaultDate(Date(customEndTime))
            )
            editor!!.commit()
            ReportShowCsvExporter(
                mActivity,
                this.myApplication,
                this.reportShowListAdapter
            ).export(this.mActivity)
            val msg1 = Message()
            msg1.what = 13
            this.mHandler.sendMessage(msg1)
        } catch (e: Exception) {
            e.printStackTrace()
            val msg1 = Message()
            msg1.what = 12
            this.mHandler.sendMessage(msg1)
        }

    }

    /**
     * This launcher is registered during construction, as the Activity Result API requires before
     * the activity reaches STARTED. It receives the result of the email intent started by message
     * 8.
     */
    private val SendEmailLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ProfitLossActivitySendEmailLauncherClosure()
        )

    /**
     * Bounds are set on both arrow drawables because setCompoundDrawables draws using the
     * drawable's existing bounds.
     */
    private fun initView() {
        drawable_Descending = ContextCompat.getDrawable(mActivity!!, 2131231408)
        drawable_Ascending = ContextCompat.getDrawable(mActivity!!, 2131231409)
        drawable_Ascending!!.setBounds(
            0, 0, drawable_Ascending!!.minimumWidth, drawable_Ascending!!.minimumHeight
        )
        drawable_Descending!!.setBounds(
            0, 0, drawable_Descending!!.minimumWidth, drawable_Descending!!.minimumHeight
        )
        binding!!.backImage.setOnClickListener(this)
        binding!!.shareImage.setOnClickListener(this)
        binding!!.sortImage.setOnClickListener(this)
        binding!!.tvName2.setOnClickListener(this)
        binding!!.tvName3.setOnClickListener(this)
        binding!!.tvName4.setOnClickListener(this)

        val layoutManager = LinearLayoutManager(this)
        layoutManager.isSmoothScrollbarEnabled = false
        binding!!.leftRecyclerView.layoutManager = layoutManager

        val layoutManager1 = LinearLayoutManager(this)
        layoutManager1.isSmoothScrollbarEnabled = false
        binding!!.profitLossRecyclerView.layoutManager = layoutManager1

        // The left number list and the right data list scroll together. Each list forwards its own
        // user-driven dx and dy to the other. Forwarding happens only while the source list is not
        // idle, so the programmatic scrollBy on the other list does not echo back. While one list
        // is moving, the other list's container is told to intercept touches.
        binding!!.leftRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                binding!!.rightScrollView.setIntercept(newState != RecyclerView.SCROLL_STATE_IDLE)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) binding!!.profitLossRecyclerView.scrollBy(
                    dx,
                    dy
                )
            }
        })

        binding!!.profitLossRecyclerView.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                AppLog.logDebug("newState:$newState")
                binding!!.leftTouchLayout.setIntercept(newState != RecyclerView.SCROLL_STATE_IDLE)

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) binding!!.leftRecyclerView.scrollBy(
                    dx,
                    dy
                )

            }
        })
        // The pixel widths computed here replace the field defaults and are applied to the header
        // by setHeadTitle.
        leftwidth = AppUtils.dpToPx(mActivity, 40f)
        rightwidth = AppUtils.dpToPx(mActivity, 121f)
        AppLog.logDebug("22222leftwidth:$leftwidth,rightwidth:$rightwidth")

        setHeadTitle()
    }

    private fun setHeadTitle() {
        val name2_section = mActivity!!.getString(R.string.section)
        val name3_category = mActivity!!.getString(R.string.category)
        val name4_amount = mActivity!!.getString(R.string.amount)

        binding!!.name1Text.text = "#"
        binding!!.tvName2.text = name2_section
        binding!!.tvName3.text = name3_category
        binding!!.tvName4.text = name4_amount
        binding!!.name1Text.width = leftwidth
        binding!!.tvName2.width = rightwidth
        binding!!.tvName3.width = rightwidth
        binding!!.tvName4.width = rightwidth
    }

    /**
     * Share and filter taps are rate-limited by AppUtils.isClickAllowed. Header taps each map to a
     * sort column index.
     */
    override fun onClick(v: View?) {
        val id = v!!.id
        if (id == R.id.iv_back) {
            finish()
        } else if (id == R.id.iv_share) {
            // 选定分享类型：preview，send email，print，export CSV
            if (AppUtils.isClickAllowed()) {
                openShareFunction()
            }
        } else if (id == R.id.iv_sort) {
            // 选定一段时间
            if (AppUtils.isClickAllowed()) {
                openDateFilterSort()
            }
        } else if (id == R.id.tv_name2) {
            // section 排序
            setSort(0, binding!!.tvName2)
        } else if (id == R.id.tv_name3) {
            // Category 排序
            setSort(1, binding!!.tvName3)
        } else if (id == R.id.tv_name4) {
            // Amount 排序
            setSort(2, binding!!.tvName4)
        }
    }

    /**
     * Any index other than 1 or 2 falls back to the section sort.
     */
    private fun setSort(sort: Int, sortType: TextView) {
        when (sort) {
            0 -> {
                showSectionSort(sortType)
            }

            1 -> {
                showCategorySort(sortType)
            }

            2 -> {
                showAmountSort(sortType)
            }

            else -> {
                showSectionSort(sortType)
            }
        }
    }

    /**
     * Each tap toggles the section state between 0 and 1. The first tap sets it to 1 with the
     * descending arrow, the next sets 0 with the ascending arrow. The category and amount states
     * are reset so their next tap starts from the beginning of their cycle.
     */
    private fun showSectionSort(view: TextView) {
        sortShow = 0

        defaultCateGoryState = 0
        defaultAmountState = 0

        if (defaultSectionState == 0) {
            defaultSectionState = 1
            setCompoundDrawable(
                view,
                drawable_Descending!!
            )
        } else {
            defaultSectionState = 0
            setCompoundDrawable(
                view,
                drawable_Ascending!!
            )
        }
        notifyTable(sectionSort(sortProfitLossList, defaultSectionState), false)
    }

    /**
     * The first tap sets state 1 with the descending arrow, the second sets state 2 with the
     * ascending arrow. A third tap finds state 2 and calls originalDate, which switches back to
     * the section sort.
     */
    private fun showCategorySort(view: TextView) {
        sortShow = 1

        defaultSectionState = 0
        defaultAmountState = 0

        if (defaultCateGoryState == 2) {
            originalDate()
        } else {
            if (defaultCateGoryState == 0) {
                defaultCateGoryState = 1
                setCompoundDrawable(
                    view,
                    drawable_Descending!!
                )
            } else {
                defaultCateGoryState = 2
                setCompoundDrawable(
                    view,
                    drawable_Ascending!!
                )
            }
            notifyTable(categorySort(sortProfitLossList, defaultCateGoryState), false)

        }
    }

    /**
     * Follows the same three-step cycle as the category sort, but compares amounts numerically.
     */
    private fun showAmountSort(view: TextView) {
        sortShow = 2

        defaultSectionState = 0
        defaultCateGoryState = 0

        if (defaultAmountState == 2) {
            originalDate()
        } else {
            if (defaultAmountState == 0) {
                defaultAmountState = 1
                setCompoundDrawable(
                    view,
                    drawable_Descending!!
                )
            } else {
                defaultAmountState = 2
                setCompoundDrawable(
                    view,
                    drawable_Ascending!!
                )
            }
            notifyTable(amountSort(sortProfitLossList, defaultAmountState), false)
        }
    }

    /**
     * All header arrows are cleared first, so at most one header shows a sort arrow.
     */
    private fun setCompoundDrawable(textView: TextView?, drawable: Drawable) {
        if (textView != null) {
            cornerViewClear()
            textView.setCompoundDrawables(null, null, drawable, null)
        }
    }

    private fun cornerViewClear() {
        binding!!.tvName2.setCompoundDrawables(null, null, null, null)
        binding!!.tvName3.setCompoundDrawables(null, null, null, null)
        binding!!.tvName4.setCompoundDrawables(
            null,
            null,
            null,
            null
        )
    }

    /**
     * Clears every sort state and re-runs the section sort. Because the section state is 0
     * beforehand, showSectionSort flips it to 1 and shows the descending arrow.
     */
    private fun originalDate() {
        sortShow = 0
        defaultSectionState = 0
        defaultCateGoryState = 0
        defaultAmountState = 0
        showSectionSort(binding!!.tvName2)
    }

    /**
     * Rows are numbered from 1 in their current sorted order, so the # column always counts 1..n
     * after any sort.
     */
    private fun setAdapterList(list: ArrayList<ProfitLossDao>) {
        reportShowList.clear()
        reportShowList.ensureCapacity(list.size)
        for ((index, personnelAttendance) in list.withIndex()) {
            reportShowList.add(setReportShow(personnelAttendance, 0, index + 1))
        }
    }

    /**
     * Builds one display row: string1 is the row number, string2 the section, string3 the
     * category, and string4 the amount formatted with the selected currency symbol. A null amount
     * throws.
     */
    private fun setReportShow(
        PersonnelAttendance: ProfitLossDao,
        type: Int,
        Num: Int
    ): ReportShowDao {
        val reportShow = ReportShowDao()
        val string1 = Num.toString()
        val string2 = PersonnelAttendance.section
        val string3 = PersonnelAttendance.category
        val string4 = AppUtils.formatCurrency(
            currency, AppUtils.formatAmount(
                PersonnelAttendance.amount!!
            )
        )

        reportShow.string1 = string1
        reportShow.string2 = string2
        reportShow.string3 = string3
        reportShow.string4 = string4

        return reportShow
    }

    /**
     * The sort helpers reorder sortProfitLossList in place and return it, so the list passed here
     * is that same list. Message 101 then rebinds the rebuilt rows on the UI thread.
     */
    private fun notifyTable(
        list: ArrayList<ProfitLossDao>,
        isSearch: Boolean
    ) {
        System.currentTimeMillis()
        val size = list.size
        reportShowList.clear()
        reportShowList.ensureCapacity(size)
        for ((index, personnelAttendance) in list.withIndex()) {
            reportShowList.add(setReportShow(personnelAttendance, 0, index + 1))
        }
        mHandler.sendEmptyMessage(101)
    }

    /**
     * After a fresh query, this re-applies whichever column sort was last chosen, using its
     * current state, before the display rows are rebuilt.
     */
    private fun setSortList(sortShow: Int, item: ArrayList<ProfitLossDao>) {
        when (sortShow) {
            0 -> {
                sectionSort(item, defaultSectionState)
            }

            1 -> {
                categorySort(item, defaultCateGoryState)
            }

            2 -> {
                amountSort(item, defaultAmountState)
            }

            else -> {
                sectionSort(item, defaultSectionState)
            }
        }
        setAdapterList(item)

    }

    /**
     * Sorts in place and returns the same list. State 1 compares (o1, o2) and any other state
     * swaps the arguments, giving the opposite order.
     */
    private fun sectionSort(
        list: ArrayList<ProfitLossDao>,
        sort: Int
    ): ArrayList<ProfitLossDao> {
        if (sort == 1) {
            list.sortWith { o1, o2 ->
                InvoiceHelper.instance.compareIndexTitles(
                    o1.section,
                    o2.section
                )
            }
        } else {
            list.sortWith { o1, o2 ->
                InvoiceHelper.instance.compareIndexTitles(
                    o2.section,
                    o1.section
                )
            }
        }
        return list
    }

    /**
     * Uses the same in-place, argument-swapping pattern as sectionSort, applied to the category
     * strings.
     */
    private fun categorySort(
        list: ArrayList<ProfitLossDao>,
        sort: Int
    ): ArrayList<ProfitLossDao> {
        if (sort == 1) {
            list.sortWith { o1, o2 ->
                InvoiceHelper.instance.compareIndexTitles(
                    o1.category,
                    o2.category
                )
            }
        } else {
            list.sortWith { o1, o2 ->
                InvoiceHelper.instance.compareIndexTitles(
                    o2.category,
                    o1.category
                )
            }
        }
        return list
    }

    /**
     * Compares amounts as doubles. A null amount on any row throws.
     */
    private fun amountSort(
        list: ArrayList<ProfitLossDao>,
        sort: Int
    ): ArrayList<ProfitLossDao> {
        if (sort == 1) {
            list.sortWith { o1, o2 ->
                InvoiceHelper.instance.compareDoubles(
                    o1.amount!!, o2.amount!!
                )
            }
        } else {
            list.sortWith { o1, o2 ->
                InvoiceHelper.instance.compareDoubles(
                    o2.amount!!, o1.amount!!
                )
            }
        }
        return list
    }

    /**
     * The displayed rows are copied into reportShowListAdapter, the one list instance that both
     * adapters and both exporters share. On first bind, this creates the two adapters, applies the
     * current column widths, and marks the section header with the descending arrow. Later binds
     * only refresh the widths and data.
     */
    private fun setAdapter() {
        AppLog.logDebug("reportShowList:" + reportShowList.size)
        reportShowListAdapter.clear()
        reportShowListAdapter.ensureCapacity(reportShowList.size)
        reportShowListAdapter.addAll(reportShowList)

        if (profitLossRightAdapter == null) {
            profitLossRightAdapter = ProfitLossRightAdapter(mActivity, preferences)
            binding!!.profitLossRecyclerView.adapter = profitLossRightAdapter
            profitLossRightAdapter!!.setData(reportShowListAdapter)
            profitLossLeftAdapter = ProfitLossLeftAdapter(mActivity, preferences)
            binding!!.leftRecyclerView.adapter = profitLossLeftAdapter
            profitLossLeftAdapter!!.setData(reportShowListAdapter)

            profitLossRightAdapter!!.setColumnWidth(rightwidth)
            profitLossLeftAdapter!!.setColumnWidth(leftwidth)
            setCompoundDrawable(
                binding!!.tvName2,
                drawable_Descending!!
            )
        } else {
            profitLossRightAdapter!!.setColumnWidth(rightwidth)
            profitLossLeftAdapter!!.setColumnWidth(leftwidth)
            profitLossLeftAdapter!!.setData(reportShowListAdapter)
            profitLossRightAdapter!!.setData(reportShowListAdapter)
        }

    }

    /**
     * Both row listeners route a tapped position to the local startActivity(Int) overload, not the
     * platform one.
     */
    private val onClickListenerLeft: TimeJournalLeftAdapter.LeftItemClickListener =
        TimeJournalLeftAdapter.LeftItemClickListener { view, position -> startActivity(position) }

    private val onClickListenerRight: TimeJournalRightAdapter.OnItemClickListener =
        TimeJournalRightAdapter.OnItemClickListener { view, position -> startActivity(position) }

    /**
     * Acts only when the network is available, no tap is already in progress, the activity is not
     * paused, and the position is inside sortProfitLossList. It sets isClick so repeat taps are
     * ignored until onResume clears it, and clears the query guard so the next showProfitLossData
     * queries again.
     */
    private fun startActivity(position: Int) {
        if (AppUtils.isNetworkAvailable() && !isClick && !isPause) {
            if (sortProfitLossList.size > 0 && position < sortProfitLossList.size) {
                isClick = true
                isRunQuaryDataThrend = false
                val id = sortProfitLossList[position].iD!!

            }
        }
    }

    /**
     * The enter transition is applied after super.finish so it animates this activity's exit.
     */
    override fun finish() {
        super.finish()
        InvoiceHelper.instance.applyEnterTransition(this)
    }


    /**
     * Wraps AppUtils.checkTipDialog, passing the invoice count last and the two dialog type keys
     * as given. The returned boolean decides whether the email share goes ahead.
     */
    private fun isDialog(
        invoices_rows: Int,
        isMustShow: Boolean,
        firstDialogType: String,
        secondDialogType: String
    ): Boolean {
        return AppUtils.checkTipDialog(
            myApplication,
            mActivity,
            isMustShow,
            firstDialogType,
            secondDialogType,
            invoices_rows
        )
    }
}
