/*
 * Builds a time-journal report. Time entries in a date range are loaded from the database on a
 * worker thread and turned into rows with duration, rate and total, plus a trailing total row. The
 * rows fill two RecyclerViews, a date column on the left and the other columns on the right, which
 * scroll together. Loading runs onResume → showTimeData → queryTimeRunnable → queryTimeJournal,
 * then a post back to the main-thread MyHandler that sorts, fills timeJournalListAdapter and
 * reportShowList, and binds the adapters. Header taps re-sort a copy of the loaded rows. Share
 * options build a PDF or CSV on a worker thread and report back through handler message codes.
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
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.db.DatabaseAccess
import app.export.ReportCsvExporter2
import app.util.AnalyticsTracker
import app.util.AppLog
import app.util.AppUtils
import app.util.InvoiceHelper
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.adpter.PdfPrintAdapter
import com.obrevio.tinyinvoice.adpter.TimeJournalLeftAdapter
import com.obrevio.tinyinvoice.adpter.TimeJournalRightAdapter
import com.obrevio.tinyinvoice.dao.MyTimeDao
import com.obrevio.tinyinvoice.dao.ReportShowDao
import com.obrevio.tinyinvoice.dao.TimeJournalDao
import com.obrevio.tinyinvoice.databinding.ActivityTimeJournalBinding
import com.obrevio.tinyinvoice.fragment.ProgressDialogFragment
import com.obrevio.tinyinvoice.view.ReportFilterDialog
import com.obrevio.tinyinvoice.view.ReportShareDialog
import com.obrevio.tinyinvoice.view.TimeJournalPdfHelper
import java.io.File
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Comparator
import java.util.Date

/**
 * Most state is mutated both on worker threads (query, export) and on the main thread (handler,
 * clicks). timeJournalListAdapter and reportShowList must stay index-aligned with the total row
 * last, because row taps index into timeJournalListAdapter by the position of the displayed row.
 */
class TimeJournalActivity : BaseActivity(), View.OnClickListener {

    private var myApplication: MyApplication? = null
    private var db: DatabaseAccess? = null
    /**
     * Files attached when the PDF is emailed. createPDF fills it with the preview PDF if that file
     * exists, otherwise it stays empty.
     */
    private var export_file: java.util.ArrayList<File>? = null
    /**
     * Content URIs built from export_file in the same order, passed alongside it to
     * shareFilesByEmail.
     */
    private var fileUris: java.util.ArrayList<Uri>? = null
    private var mActivity: TimeJournalActivity? = null
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    /**
     * Sort-arrow icons for the column headers. initView gives them bounds because
     * setCompoundDrawables draws a drawable only with bounds already set.
     */
    private var drawable_Ascending: Drawable? = null
    private var drawable_Descending: Drawable? = null

    var count = 0
    /**
     * Per-column sort states, passed as the position argument to the matching sort function. The
     * date state toggles between 0 and 1. The other four cycle 0 → 1 → 2, and a tap at 2 resets to
     * date order. Tapping one column zeroes the other four.
     */
    private var defaultDateState = 0
    private var defaultDescriptionState = 0
    private var defaultDurationState = 0
    private var defaultRateState = 0
    private var defaultTotalState = 0
    /**
     * Number of user invoices, counted in queryTimeRunnable and handed to isDialog before the
     * email option may proceed.
     */
    var invoicessize: Int = 0

    /**
     * isClick is set when a row opens another screen and cleared in onResume, so a second tap
     * before returning is ignored. isPause is also cleared there, and startActivity(pos) ignores
     * taps while either flag is true.
     */
    private var isClick = false
    private var isPause = false
    /**
     * Boundary times read from the TimeMoney data. If both come back 0 they are replaced with the
     * current time.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0
    /**
     * The range actually queried and shown in the date label. With filter_type 0 it is copied from
     * startTime and endTime after each query. Otherwise it is the range chosen in
     * ReportFilterDialog.
     */
    private var customStartTime: Long = 0
    private var customEndTime: Long = 0
    private var filter_type = 0
    /**
     * Stops showTimeData from starting a second query thread. Nothing on the load path resets it,
     * so onResume reloads only after a row tap or a filter change has cleared it.
     */
    private var isRunQuaryDataThrend = false
    /**
     * When true, the next showTimeData shows the loading dialog and then clears the flag, so only
     * the first load and filter changes show it.
     */
    private var isReportsCreateLoading = false
    /**
     * Column index 0–4 whose sort is reapplied by setSortList when new data arrives.
     */
    private var sortShow = 0
    /**
     * Chosen PDF action: 0 preview, 1 email, 2 print. createPDF maps these to handler codes 7, 8
     * and 9.
     */
    private var default_position_pdf = 0

    private var currency : String = "$"
    /**
     * Sent to analytics and passed as the SourceType_Reports_PDF extra to the preview screens.
     */
    private val reportIndex = 13
    /**
     * Column widths in pixels. The *_o values are the phone defaults converted from dp in
     * initView. The others are the widths in use, recomputed on tablets from the list width.
     * width_m remembers the last measured width so an unchanged layout is not re-applied.
     */
    var width_m = 0
    var leftwidth = 120
    var rightwidth1 = 140
    var rightwidth2 = 100
    var leftwidth_o = 120
    var rightwidth1_o = 140
    var rightwidth2_o = 100
    private var timeJournalLeftAdapter:TimeJournalLeftAdapter? = null
    private var timeJournalRightAdapter:TimeJournalRightAdapter? = null

    /**
     * Display strings per row, aligned with timeJournalListAdapter.
     */
    private val reportShowList: java.util.ArrayList<ReportShowDao> = java.util.ArrayList<ReportShowDao>()
    /**
     * Copy of reportShowList made in setAdapter and shared by both adapters.
     */
    private val reportShowListAdapter: java.util.ArrayList<ReportShowDao> = java.util.ArrayList<ReportShowDao>()
    /**
     * Scratch list filled on the worker thread in queryTimeJournal and emptied again once its rows
     * are copied out.
     */
    private val timeJournalList: java.util.ArrayList<TimeJournalDao> = java.util.ArrayList<TimeJournalDao>()
    /**
     * Rows in displayed order with the total row last. Row taps and both exporters read from it.
     */
    private val timeJournalListAdapter: java.util.ArrayList<TimeJournalDao> = java.util.ArrayList<TimeJournalDao>()
    /**
     * Loaded rows without the total row, in query order. Each header tap starts from a fresh copy
     * of this list.
     */
    private val sortTimeJournalOriginalList: java.util.ArrayList<TimeJournalDao> = java.util.ArrayList<TimeJournalDao>()
    /**
     * Working copy that the header sorts reorder in place.
     */
    private val sortTimeJournalList: java.util.ArrayList<TimeJournalDao> = java.util.ArrayList<TimeJournalDao>()
    /**
     * Raw entries returned by the database for the current range.
     */
    private val timeList: java.util.ArrayList<MyTimeDao> = java.util.ArrayList<MyTimeDao>()

    private var binding: ActivityTimeJournalBinding? = null

    /**
     * Created once and reused for every loading message.
     */
    var progressFragment: ProgressDialogFragment? = null

    /**
     * Start time of the current load, used only to log elapsed times.
     */
    var dd1: Long = 0L

    /**
     * Calls the transition helper after super.finish(), so it applies to the screen being closed.
     */
    override fun finish() {
        super.finish()
        InvoiceHelper.getInstance().applyEnterTransition(this)
    }


    /**
     * Registers the activity in MyApplication.activityStack and loads preferences and the database
     * handle. Phones are locked to portrait unless isPad is set. No data is loaded here; onResume
     * triggers the first query, and isReportsCreateLoading makes that first load show the dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        InvoiceHelper.getInstance().applyExitTransition(this)
        super.onCreate(savedInstanceState)
        mActivity = this
        MyApplication.activityStack.add(this)
        myApplication = mActivity!!.application as MyApplication
        db = myApplication!!.databaseAccess
        preferences = mActivity!!.getSharedPreferences("tinyinvoice", MODE_PRIVATE)
        editor = preferences!!.edit()
        if (!preferences!!.getBoolean("isPad", false)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        binding = ActivityTimeJournalBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(mActivity!!, R.color.color_ffEDEDED))
        isReportsCreateLoading = true

        currency = preferences!!.getString("setting_currency", "$")!!
        AnalyticsTracker.getInstance().trackReport9(myApplication!!, reportIndex, -1)
        initView()

        // The listener runs on every layout pass. It posts message 120 only when the usable width
        // is positive and differs from width_m.
        if (preferences!!.getBoolean("isPad", false)){
            // On tablets the column widths follow the list width
            binding!!.rlList.getViewTreeObserver().addOnGlobalLayoutListener {
                // Five dp are subtracted, then the width is split into 14 parts: 3 for the date,
                // 3.5 for the description and 2.5 for each of the last three columns (3 + 3.5 + 3
                // × 2.5 = 14). For example, 1400 px gives 300, 350 and 250.
                var width = binding!!.rlList.width - AppUtils.dpToPx(mActivity,5f)
                AppLog.logDebug("addOnGlobalLayoutListener:$width")
                if (width > 0 && width != width_m){
                    width_m = width
                    leftwidth =(width * (3.0f / 14.0f)).toInt()
                    rightwidth1 = (width * (3.5f / 14.0f)).toInt()
                    rightwidth2 = (width * (2.5f / 14.0f)).toInt()

                    mHandler.sendEmptyMessage(120)
                }
            }
        }

    }


    /**
     * May not query again: showTimeData does nothing while isRunQuaryDataThrend is still set from
     * an earlier load.
     */
    override fun onResume() {
        super.onResume()
        isClick = false
        isPause = false
        showTimeData()
    }

    /**
     * Creates the dialog fragment on first use. If it is already showing, only its title and
     * message are updated. show is called in every branch, as long as the activity is not
     * finishing.
     */
    fun showProgressDialog(title: String?, message: String?) {
        if (mActivity != null && !mActivity!!.isFinishing()) {
            if (progressFragment == null) {
                progressFragment = ProgressDialogFragment(mActivity, title, message)
            } else if (progressFragment!!.isShowing()) {
                progressFragment!!.setTitle(title)
                progressFragment!!.setMessage(message)
            }
            progressFragment!!.show(mActivity!!.supportFragmentManager, "")
        }
    }


    /**
     * Skipped when the activity is finishing or no dialog is showing.
     */
    fun hideProgressDialog() {
        if (mActivity != null && !mActivity!!.isFinishing()) {
            if (progressFragment != null && progressFragment!!.isShowing()) {
                progressFragment!!.dismiss()
            }
        }
    }

    /**
     * Sets up icons, click targets and layout managers, links the two lists' scrolling, and sets
     * the default column widths before the header is laid out.
     */
    private fun initView() {
        drawable_Descending = ContextCompat.getDrawable(mActivity!!, 2131231408)
        drawable_Ascending = ContextCompat.getDrawable(mActivity!!, 2131231409)
        drawable_Ascending!!.setBounds(
            0,
            0,
            drawable_Ascending!!.minimumWidth,
            drawable_Ascending!!.minimumHeight
        )
        drawable_Descending!!.setBounds(
            0,
            0,
            drawable_Descending!!.minimumWidth,
            drawable_Descending!!.minimumHeight
        )
        binding!!.ivBack.setOnClickListener(this)
        binding!!.ivShare.setOnClickListener(this)
        binding!!.ivSort.setOnClickListener(this)
        binding!!.tvName1.setOnClickListener(this)
        binding!!.tvName2.setOnClickListener(this)
        binding!!.tvName3.setOnClickListener(this)
        binding!!.tvName4.setOnClickListener(this)
        binding!!.tvName5.setOnClickListener(this)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.setSmoothScrollbarEnabled(false)
        binding!!.recyclerViewLeft.setLayoutManager(layoutManager)
        val layoutManager1 = LinearLayoutManager(this)
        layoutManager1.setSmoothScrollbarEnabled(false)
        binding!!.timeJournalRecyclerview.setLayoutManager(layoutManager1)

        // Keep the left and right lists scrolling together
        val r: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Calls setIntercept on the right-hand horizontal container with true while the
                // left list is scrolling and false once it is idle.
                binding!!.rightHorizontalScrollview.setIntercept(newState != RecyclerView.SCROLL_STATE_IDLE)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Deltas are forwarded only while this list is scrolling itself. The list moved by
                // scrollBy stays idle, so the two listeners do not echo each other's movement.
                if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    binding!!.timeJournalRecyclerview.scrollBy(dx, dy)
                }
            }
        }
        binding!!.recyclerViewLeft.addOnScrollListener(r)

        val l: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                AppLog.logDebug("newState:$newState")
                binding!!.trlLeft.setIntercept(newState != RecyclerView.SCROLL_STATE_IDLE)


            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    binding!!.recyclerViewLeft.scrollBy(dx, dy)
                }
            }
        }

        binding!!.timeJournalRecyclerview.addOnScrollListener(l)


        // Phone column widths of 120, 140 and 100 dp. Message 120 also treats them as floors:
        // tablet widths are applied only when larger.
        leftwidth_o = AppUtils.dpToPx(mActivity,120f)
        rightwidth1_o = AppUtils.dpToPx(mActivity,140f)
        rightwidth2_o = AppUtils.dpToPx(mActivity,100f)

        leftwidth = leftwidth_o
        rightwidth1 = rightwidth1_o
        rightwidth2 = rightwidth2_o

        setHeadTitle()
    }

    /**
     * Sets the five header labels and widths. The duration, rate and total headers share
     * rightwidth2 so they line up with the right adapter's cells.
     */
    private fun setHeadTitle() {
        val tv_name1 = mActivity!!.getString(R.string.date)
        val tv_name2 = mActivity!!.getString(R.string.description)
        val tv_name3 = mActivity!!.getString(R.string.duration)
        val tv_name4 = mActivity!!.getString(R.string.rate)
        val tv_name5 = mActivity!!.getString(R.string.total)

        binding!!.tvName1.setText(tv_name1)
        binding!!.tvName2.setText(tv_name2)
        binding!!.tvName3.setText(tv_name3)
        binding!!.tvName4.setText(tv_name4)
        binding!!.tvName5.setText(tv_name5)
        binding!!.tvName1.setWidth(leftwidth)
        binding!!.tvName2.setWidth(rightwidth1)
        binding!!.tvName3.setWidth(rightwidth2)
        binding!!.tvName4.setWidth(rightwidth2)
        binding!!.tvName5.setWidth(rightwidth2)
    }


    /**
     * Back closes the screen. Share and sort open only when AppUtils.isReadyForAction() allows.
     * Each header tap passes its column index 0–4 to setSort.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> finish()
            R.id.iv_share -> if (AppUtils.isReadyForAction()) {
                openShareFunction()
            }

            R.id.iv_sort -> if (AppUtils.isReadyForAction()) {
                openDateFilterSort()
            }

            R.id.tv_name1 -> {
                setSort(0, binding!!.tvName1)
            }

            R.id.tv_name2 -> {
                setSort(1, binding!!.tvName2)
            }

            R.id.tv_name3 -> {
                setSort(2, binding!!.tvName3)
            }

            R.id.tv_name4 -> {
                setSort(3, binding!!.tvName4)
            }

            R.id.tv_name5 -> {
                setSort(4, binding!!.tvName5)
            }
        }
    }

    /**
     * Any index outside 0–4 falls back to the date sort.
     */
    private fun setSort(type: Int, view: TextView) {
        when (type) {
            0 -> showDateSort(view)
            1 -> showDescriptionSort(view)
            2 -> showDurationSort(view)
            3 -> showRateSort(view)
            4 -> showTotalSort(view)
            else -> showDateSort(view)
        }
    }

    /**
     * The dialog receives the database bounds, the current custom range and filter type. On apply
     * it stores the new type and range, re-enables the loading dialog and clears the query flag,
     * so showTimeData starts a fresh query.
     */
    private fun openDateFilterSort() {
        AnalyticsTracker.getInstance().trackReport9(myApplication!!, reportIndex, 0)
        val reportFilterDialog =
            ReportFilterDialog(
                mActivity!!, R.style.Dialog, myApplication, startTime,
                endTime, customStartTime, customEndTime, filter_type
            )
        reportFilterDialog.setFilterListener { type: Int, start: Long, end: Long ->
            reportFilterDialog.dismiss()
            filter_type = type
            customStartTime = start
            customEndTime = end
            isReportsCreateLoading = true
            isRunQuaryDataThrend = false
            showTimeData()
        }
        if (!mActivity!!.isFinishing()) {
            reportFilterDialog.show()
        }
    }


    /**
     * Option 0 previews the PDF and option 2 prints it. Option 1 emails it only if isDialog
     * approves; otherwise the share dialog stays open. Option 3 exports CSV.
     */
    private fun openShareFunction() {
        AnalyticsTracker.getInstance().trackReport9(myApplication!!, reportIndex, 1)
        val shareDialog = ReportShareDialog(
            mActivity!!,
            R.style.Dialog, myApplication, 0
        )
        shareDialog.setShareListener { option: Int ->
            if (option == 0) {
                shareDialog.dismiss()
                default_position_pdf = 0
                CreateReportsPDF()
            } else if (option == 1) {
                if ((isDialog(invoicessize,true, "PAY61_T", "_1ST_EMAIL"))) {
                    shareDialog.dismiss()
                    default_position_pdf = 1
                    CreateReportsPDF()
                }
            } else if (option == 2) {
                shareDialog.dismiss()
                default_position_pdf = 2
                CreateReportsPDF()
            } else if (option == 3) {
                shareDialog.dismiss()
                CreateReportsCSV()
            }
        }
        if (!mActivity!!.isFinishing()) {
            shareDialog.show()
        }
    }


    /**
     * Built during construction on the main thread, so Looper.myLooper() is the main looper. It
     * holds the activity weakly, so messages arriving after the activity is collected are dropped.
     */
    private val mHandler: TimeJournalActivity.MyHandler =
        TimeJournalActivity.MyHandler(WeakReference<TimeJournalActivity>(this))


    /**
     * Delegates to AppUtils.checkDialogLimit with the invoice count and the two preference keys.
     * The boolean result decides whether emailing may proceed.
     */
    private fun isDialog(
        size: Int,
        isnext: Boolean,
        datekey1: String,
        datekey2: String
    ):Boolean {
        return AppUtils.checkDialogLimit(myApplication,mActivity,isnext,datekey1, datekey2,size)
    }



    /**
     * Shows the loading dialog, then builds the PDF off the main thread. The result comes back
     * through mHandler.
     */
    private fun CreateReportsPDF() {
        showProgressDialog("", mActivity!!.getString(R.string.loading_pleasewait))
        Thread(createPDF).start()
    }

    /**
     * Runs on a worker thread. The title stored under invoiceType_and_Number is later read by
     * message 9 as the print job name. commit runs after generatePdf, so the title and any edits
     * made through the shared editor are written together.
     */
    private val createPDF = Runnable {
        try {
            editor!!.putString(
                "invoiceType_and_Number",
                mActivity!!.resources.getString(R.string.time_journal)
            )
            // This local startTime is the date-range label text on screen, not the field of the
            // same name. It is passed to the PDF helper with the displayed rows, total row
            // included.
            val startTime = binding!!.tvSortDate.text.toString()
            TimeJournalPdfHelper(
                mActivity, timeJournalListAdapter, startTime, myApplication
            ).generatePdf(mActivity)
            editor!!.commit()

            export_file = java.util.ArrayList<File>()
            export_file!!.clear()
            fileUris = java.util.ArrayList<Uri>()
            // Reads the path stored under preview_pdf_path. A missing file leaves export_file and
            // fileUris empty rather than failing.
            val preview_pdf_path = preferences!!.getString("preview_pdf_path", "")
            val pdfFile = File(preview_pdf_path!!)
            if (pdfFile.exists()) {
                export_file!!.add(pdfFile)
            }
            for (i in export_file!!.indices) {
                fileUris!!.add(AppUtils.getFileUri(mActivity, export_file!![i]))
            }

            if (default_position_pdf == 0) {
                val msg: Message = Message()
                msg.what = 7
                mHandler.sendMessage(msg)
            } else if (default_position_pdf == 1) {
                val msg: Message = Message()
                msg.what = 8
                mHandler.sendMessage(msg)
            } else if (default_position_pdf == 2) {
                val msg: Message = Message()
                msg.what = 9
                mHandler.sendMessage(msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val msgDataError: Message = Message()
            msgDataError.what = 12
            mHandler.sendMessage(msgDataError)
        }
    }


    private fun CreateReportsCSV() {
        showProgressDialog("", mActivity!!.getString(R.string.loading_pleasewait))
        Thread(createCSV).start()
    }

    /**
     * Runs on a worker thread. csv_name is the title followed by the custom start and end dates,
     * for example "<title> - <start> - <end>". The exporter receives timeJournalListAdapter, so
     * the total row is included. Success sends message 13.
     */
    private val createCSV = Runnable {
        try {
            editor!!.putString(
                "csv_name",
                mActivity!!.resources.getString(R.string.time_journal) + " - " + AppUtils.formatDefaultDate(
                    Date(customStartTime)
                ) + " - " + AppUtils.formatDefaultDate(Date(customEndTime))
            )
            editor!!.commit()
            ReportCsvExporter2(
                mActivity, myApplication,
                timeJournalListAdapter
            ).export(mActivity)
            val msg: Message = Message()
            msg.what = 13
            mHandler.sendMessage(msg)
        } catch (e: Exception) {
            e.printStackTrace()
            val msgDataError: Message = Message()
            msgDataError.what = 12
            mHandler.sendMessage(msgDataError)
        }
    }

    /**
     * Runs on a worker thread and writes the count, boundary and range fields there. When both
     * boundaries are 0, both become the current time, so the label shows today for each end.
     */
    private val queryTimeRunnable = Runnable {
        invoicessize = myApplication!!.databaseAccess.countUserInvoices()
        startTime = myApplication!!.databaseAccess.findBoundaryTime("TimeMoney", 1)
        endTime = myApplication!!.databaseAccess.findBoundaryTime("TimeMoney", 0)
        val getendTime = endTime
        if (startTime == 0L && getendTime == 0L) {
            endTime = Calendar.getInstance().time.time
            startTime = Calendar.getInstance().time.time
        }

        timeList!!.clear()
        // With filter_type 0 the query is called with (0, 0), and the shown range is then taken
        // from the database boundaries. Any other type queries the custom range.
        if (filter_type == 0) {
            timeList.addAll(myApplication!!.databaseAccess.getTimeMoneyByDateRange(0, 0))
            customStartTime = startTime
            customEndTime = endTime
        } else {
            timeList.addAll(
                myApplication!!.databaseAccess.getTimeMoneyByDateRange(
                    customStartTime,
                    customEndTime
                )
            )
        }
        AppLog.logDebug("timeList:${timeList.size}")
        AppLog.logDebug("hideProgressDialog7777222:" + AppUtils.formatElapsed(System.currentTimeMillis() - dd1))
        queryTimeJournal()

    }

    /**
     * Still on the worker thread. Each entry becomes a TimeJournalDao with duration = hours +
     * minutes / 60 and total = rate × duration. For example, 2 h 30 min at rate 40 gives duration
     * 2.5 and total 100.0.
     */
    private fun queryTimeJournal() {
        timeJournalList.clear()
        var totalhour = 0
        var totalminute = 0
        var totalrate = 0.0
        var totaltotal = 0.0
        for (i in 0 until timeList.size) {
            val hrs = timeList[i].timeHours.toInt()
            val mins = timeList[i].timeMinutes.toInt()
            val duration: Double = hrs + (mins / 60.0)
            val fixDouble = AppUtils.parseAmount(timeList[i].timeHourRate)
            val total = fixDouble * duration

            val invoicesDao = TimeJournalDao()
            var createTmeStamp = timeList[i].createDatetime
            // Entries without a creation timestamp fall back to parsing their createDate string.
            if (createTmeStamp == 0L){
                createTmeStamp = AppUtils.parseDateMillis(timeList[i].createDate)
            }

            invoicesDao.timeID = timeList[i].timeID
            invoicesDao.timeDate = createTmeStamp
            invoicesDao.timeDescription = timeList[i].timeDescription
            invoicesDao.timeHours = hrs
            invoicesDao.timeMinutes = mins
            invoicesDao.timeRate = AppUtils.formatAmount(fixDouble)
            invoicesDao.timeTotal = AppUtils.formatAmount(total)
            invoicesDao.timeDuration = duration

            timeJournalList.add(invoicesDao)
            // Hours and minutes are summed separately, with no carry. For example, 1 h 45 min plus
            // 0 h 30 min gives 1 hour and 75 minutes in the total row. totalrate is the plain sum
            // of the rates.
            totalminute += mins
            totalhour += hrs
            totalrate += fixDouble
            totaltotal += total

        }
        // The rows are copied out before the scratch list is cleared, so the posted block below
        // works on its own list.
        val rows = java.util.ArrayList<TimeJournalDao>(timeJournalList)
        timeJournalList.clear()

        // The total row is marked by timeID "total". startActivity(pos) uses that to open the
        // range list, and setReportShow uses it to build the label. Its date and duration are 0.
        val invoicesDao = TimeJournalDao()
        invoicesDao.timeID = "total"
        invoicesDao.timeDate = 0
        invoicesDao.timeDescription = ""
        invoicesDao.timeHours = totalhour
        invoicesDao.timeMinutes = totalminute
        invoicesDao.timeRate = AppUtils.formatAmount(totalrate)
        invoicesDao.timeTotal = AppUtils.formatAmount(totaltotal)
        invoicesDao.timeDuration = 0.0

        // The shared lists are replaced only on the handler's main thread. The current column sort
        // is applied to the new rows, then message 0 refreshes the label and adapters.
        mHandler.post {
            sortTimeJournalOriginalList.clear()
            sortTimeJournalOriginalList.addAll(rows)
            setSortList(sortShow, sortTimeJournalOriginalList, invoicesDao)
            AppLog.logDebug("hideProgressDialog3333:" + AppUtils.formatElapsed(System.currentTimeMillis() - dd1))
            mHandler.sendEmptyMessage(0)
        }
    }


    /**
     * Starts at most one query thread until isRunQuaryDataThrend is cleared. The loading dialog
     * appears only when isReportsCreateLoading was set.
     */
    fun showTimeData() {
        dd1 = System.currentTimeMillis()

        if (!isRunQuaryDataThrend) {
            isRunQuaryDataThrend = true
            if (isReportsCreateLoading) {
                isReportsCreateLoading = false
                showProgressDialog("", mActivity!!.getResources().getString(R.string.textview_loading))
            }
            Thread(queryTimeRunnable).start()
        }
    }

    /**
     * Message codes: 0 finishes a load, 101 rebinds adapters after a re-sort, 120 applies tablet
     * widths, 7/8/9 preview, email or print the PDF, 12 reports a failure, 13 opens the CSV
     * preview.
     */
    private class MyHandler(wrActivity: WeakReference<TimeJournalActivity>) :
        Handler(Looper.myLooper()!!) {
        val wrActivity: WeakReference<TimeJournalActivity> = wrActivity
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val mActivity: TimeJournalActivity? = wrActivity.get()
            if (mActivity != null) {
                when (msg.what) {
                    0 -> {
                        AppLog.logDebug("hideProgressDialog111111:" + AppUtils.formatElapsed(System.currentTimeMillis() - mActivity.dd1))
                        // Shows the custom range as "start - end" in the date format chosen under
                        // Date_formatIndex.
                        mActivity.binding!!.tvSortDate.setText((AppUtils.formatDateWithIndex(Date(mActivity.customStartTime), mActivity.preferences!!.getInt("Date_formatIndex", 5)) + " - " + AppUtils.formatDateWithIndex(Date(mActivity.customEndTime),
                            mActivity.preferences!!.getInt("Date_formatIndex", 5))))
                        mActivity.setAdapter()
                        // The dialog is dismissed 500 ms after binding rather than at once.
                        Handler(Looper.myLooper()!!).postDelayed({ mActivity.hideProgressDialog() }, 500)
                        AppLog.logDebug("hideProgressDialog:" + AppUtils.formatElapsed(System.currentTimeMillis() - mActivity.dd1))
                    }

                    101 -> mActivity.setAdapter()

                    120 ->{
                        AppLog.logDebug("leftwidth:"+ mActivity.leftwidth+",rightwidth1:"+mActivity.rightwidth1+",rightwidth2:"+mActivity.rightwidth2)
                        // The left width is applied only when it exceeds the phone default. The
                        // right widths are applied only when both exceed theirs, so narrow tablets
                        // keep the dp widths.
                        if (mActivity!!.leftwidth > mActivity.leftwidth_o){
                            mActivity.timeJournalLeftAdapter?.let {
                                it.setLeftWidth(mActivity.leftwidth)
                                it.notifyDataSetChanged()
                            }
                            mActivity.binding!!.tvName1.setWidth(mActivity.leftwidth)
                        }

                        if (mActivity.rightwidth1 > mActivity.rightwidth1_o &&mActivity.rightwidth2 > mActivity.rightwidth2_o){
                            mActivity.timeJournalRightAdapter?.let {
                                it.setRightWidths(mActivity.rightwidth1,mActivity.rightwidth2)
                                it.notifyDataSetChanged()
                            }
                            mActivity.binding!!.tvName2.setWidth(mActivity.rightwidth1)
                            mActivity.binding!!.tvName3.setWidth(mActivity.rightwidth2)
                            mActivity.binding!!.tvName4.setWidth(mActivity.rightwidth2)
                            mActivity.binding!!.tvName5.setWidth(mActivity.rightwidth2)
                        }
                    }

                    7 -> {
                        mActivity.hideProgressDialog()
                        AnalyticsTracker.getInstance()
                            .trackReport9(mActivity.myApplication!!, mActivity.reportIndex, 2)
                        // Clears the application's PDF attachment list before opening the preview
                        // for this report.
                        mActivity.myApplication!!.pdfAttachmentDaos.clear()
                        val intent = Intent(mActivity!!.mActivity, PreviewActivity::class.java)
                        intent.putExtra("SourceType_Reports_PDF", mActivity.reportIndex)
                        mActivity.startActivity(intent)
                    }

                    8 -> {
                        AnalyticsTracker.getInstance()
                            .trackReport9(mActivity.myApplication!!, mActivity.reportIndex, 6)
                        mActivity.hideProgressDialog()
                        // Hands the files and URIs from createPDF to the email helper.
                        // SendEmailLauncher receives the result.
                        InvoiceHelper.getInstance().shareFilesByEmail(
                            mActivity!!.mActivity!!,
                            mActivity.export_file!!,
                            mActivity.fileUris!!,
                            mActivity.SendEmailLauncher
                        )
                    }

                    9 -> {
                        mActivity.hideProgressDialog()
                        try {
                            AnalyticsTracker.getInstance()
                                .trackReport9(mActivity.myApplication!!, mActivity.reportIndex, 7)
                            // Prints through the system PrintManager. The job name is the title
                            // stored by createPDF. Any exception shows the printing-error toast.
                            val manager =
                                mActivity.primaryBaseActivity
                                    .getSystemService(Context.PRINT_SERVICE) as PrintManager
                            manager.print(
                                mActivity.preferences!!.getString("invoiceType_and_Number", "")!!,
                                PdfPrintAdapter(mActivity.preferences),
                                null
                            )
                        } catch (e: Exception) {
                            Toast.makeText(
                                mActivity!!.mActivity, mActivity.mActivity!!.resources.getString(
                                    R.string.printingerror
                                ), Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    }

                    12 -> {
                        mActivity.hideProgressDialog()
                        Toast.makeText(
                            mActivity.mActivity,
                            mActivity!!.mActivity!!.getString(R.string.dataerror_toast),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    13 -> {
                        mActivity.hideProgressDialog()
                        val intent = Intent(mActivity!!.mActivity, PreViewCSVActivity::class.java)
                        intent.putExtra("SourceType_Reports_PDF", mActivity.reportIndex)
                        intent.putExtra("csv_display", 5)
                        mActivity.startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Reapplies the active column's sort with its stored state, without toggling, and rebuilds
     * both display lists with the total row last.
     */
    private fun setSortList(type: Int, list: ArrayList<TimeJournalDao>, dao: TimeJournalDao) {
        when (type) {
            0 -> dateSortList(list,dao)
            1 -> descriptionSortList(list,dao)
            2 -> durationSortList(list,dao)
            3 -> rateSortList(list,dao)
            4 -> totalSortList(list,dao)
            else -> dateSortList(list,dao)
        }
    }


    /**
     * Fills timeJournalListAdapter and reportShowList in the same order. Data rows are formatted
     * with position 0. The total row is appended last to both with position 1, keeping the two
     * lists index-aligned.
     */
    private fun setAdapterList(list:ArrayList< TimeJournalDao>, dao: TimeJournalDao){
        timeJournalListAdapter.clear()
        timeJournalListAdapter.ensureCapacity(list.size+1)
        timeJournalListAdapter.addAll(list)

        reportShowList.clear()
        reportShowList.ensureCapacity(list.size+1)
        for (i in list.indices) {
            reportShowList.add(setReportShow(list[i],0,i+1))
        }
        reportShowList.add(setReportShow(dao,1,1))
        timeJournalListAdapter.add(dao)
    }

    /**
     * Sorts in place and returns the same list. Position 1 compares (o2, o1); any other value
     * compares (o1, o2).
     */
    private fun dateSort(list:ArrayList< TimeJournalDao>,position: Int): ArrayList< TimeJournalDao> {
        if (position == 1) {
            list.sortWith(Comparator { o1:TimeJournalDao, o2:TimeJournalDao ->
                InvoiceHelper.getInstance().compareLongs(o2.timeDate,o1.timeDate)
            })
        } else {
            list.sortWith(Comparator { o1:TimeJournalDao, o2:TimeJournalDao ->
                InvoiceHelper.getInstance().compareLongs(o1.timeDate,o2.timeDate)
            })
        }
        return list
    }

    /**
     * The opposite convention to the date sort: position 1 compares (o1, o2) and other values
     * compare swapped.
     */
    private fun descriptionSort(list:ArrayList< TimeJournalDao>,position: Int): ArrayList< TimeJournalDao> {
        if (position == 1) {
            list.sortWith(Comparator { o1:TimeJournalDao, o2:TimeJournalDao ->
                InvoiceHelper.getInstance().compareIndexTitles(o1.timeDescription,o2.timeDescription)
            })
        } else {
            list.sortWith(Comparator { o1:TimeJournalDao, o2:TimeJournalDao ->
                InvoiceHelper.getInstance().compareIndexTitles(o2.timeDescription,o1.timeDescription)
            })
        }
        return list
    }

    /**
     * Position 1 compares (o1, o2). States 0 and 2 both compare swapped, so the third state's
     * order is the reverse of the second.
     */
    private fun durationSort(list:ArrayList< TimeJournalDao>,position: Int): ArrayList< TimeJournalDao> {
        if (position == 1) {
            list.sortWith(Comparator { o1:TimeJournalDao, o2:TimeJournalDao ->
                InvoiceHelper.getInstance().compareDoubles(o1.timeDuration,o2.timeDuration)
            })
        } else {
            list.sortWith(Comparator { o1:TimeJournalDao, o2:TimeJournalDao ->
                InvoiceHelper.getInstance().compareDoubles(o2.timeDuration,o1.timeDuration)
            })
        }
        return list
    }

    private fun rateSort(list:ArrayList< TimeJournalDao>,position: Int): ArrayList< TimeJournalDao> {
        if (position == 1) {
            list.sortWith(Comparator { o1:TimeJournalDao, o2:TimeJournalDao ->
                InvoiceHelper.getInstance().compareDoubles(o1.timeRate!!.toDouble(),o2.timeRate!!.toDouble())
            })
        } else {
            list.sortWith(Comparator { o1:TimeJournalDao, o2:TimeJournalDao ->
                InvoiceHelper.getInstance().compareDoubles(o2.timeRate!!.toDouble(),o1.timeRate!!.toDouble())
            })
        }
        return list
    }

    /**
     * Same scheme as rateSort, applied to the formatted totals.
     */
    private fun totalSort(list:ArrayList< TimeJournalDao>,position: Int): ArrayList< TimeJournalDao> {
        if (position == 1) {
            list.sortWith(Comparator { o1:TimeJournalDao, o2:TimeJournalDao ->
                InvoiceHelper.getInstance().compareDoubles(o1.timeTotal!!.toDouble(),o2.timeTotal!!.toDouble())
            })
        } else {
            list.sortWith(Comparator { o1:TimeJournalDao, o2:TimeJournalDao ->
                InvoiceHelper.getInstance().compareDoubles(o2.timeTotal!!.toDouble(),o1.timeTotal!!.toDouble())
            })
        }
        return list
    }


    /**
     * Restarts from the loaded order and toggles: state 0 → 1 shows the ascending icon, 1 → 0 the
     * descending one. notifyTable keeps the existing total row at the end.
     */
    private fun showDateSort(view:TextView){
        sortTimeJournalList.clear()
        sortTimeJournalList.ensureCapacity(sortTimeJournalOriginalList.size)
        sortTimeJournalList.addAll(sortTimeJournalOriginalList)
        sortShow = 0
        defaultDescriptionState = 0
        defaultDurationState = 0
        defaultRateState = 0
        defaultTotalState = 0
        if (defaultDateState == 0) {
            setCompoundDrawable(view, drawable_Ascending!!)
            defaultDateState = 1
        } else {
            setCompoundDrawable(view, drawable_Descending!!)
            defaultDateState = 0
        }
        val sort = dateSort(sortTimeJournalList, defaultDateState)
        notifyTable(sort,false)
    }

    /**
     * Cycles on repeated taps: first tap state 1, second tap state 2, third tap clears the icon
     * and calls originalDate, which restores date order.
     */
    private fun showDescriptionSort(view:TextView){
        sortTimeJournalList.clear()
        sortTimeJournalList.ensureCapacity(sortTimeJournalOriginalList.size)
        sortTimeJournalList.addAll(sortTimeJournalOriginalList)
        sortShow = 1
        defaultDateState = 0
        defaultDurationState = 0
        defaultRateState = 0
        defaultTotalState = 0
        if (defaultDescriptionState == 2){
            view.setCompoundDrawables(null,
                null,
                null,
                null)
            originalDate()
        }else{
            if (defaultDescriptionState == 0) {
                defaultDescriptionState = 1
                setCompoundDrawable(view, drawable_Descending!!)
            } else {
                defaultDescriptionState = 2
                setCompoundDrawable(view, drawable_Ascending!!)
            }
            val sort = descriptionSort(sortTimeJournalList, defaultDescriptionState)
            notifyTable(sort,false)
        }

    }


    /**
     * Same three-tap cycle as the description column. The reset relies on originalDate setting the
     * date icon, which clears this header's icon.
     */
    private fun showDurationSort(view:TextView){
        sortTimeJournalList.clear()
        sortTimeJournalList.ensureCapacity(sortTimeJournalOriginalList.size)
        sortTimeJournalList.addAll(sortTimeJournalOriginalList)
        sortShow = 2
        defaultDateState = 0
        defaultDescriptionState = 0
        defaultRateState = 0
        defaultTotalState = 0
        if (defaultDurationState == 2){
            originalDate()
        }else{
            if (defaultDurationState == 0) {
                setCompoundDrawable(view, drawable_Descending!!)
                defaultDurationState = 1
            } else {
                setCompoundDrawable(view, drawable_Ascending!!)
                defaultDurationState = 2
            }
            val sort = durationSort(sortTimeJournalList, defaultDurationState)
            notifyTable(sort,false)
        }
    }

    /**
     * Same three-tap cycle, sorting by the parsed rate strings.
     */
    private fun showRateSort(view:TextView){
        sortTimeJournalList.clear()
        sortTimeJournalList.ensureCapacity(sortTimeJournalOriginalList.size)
        sortTimeJournalList.addAll(sortTimeJournalOriginalList)
        sortShow = 3
        defaultDateState = 0
        defaultDescriptionState = 0
        defaultDurationState = 0
        defaultTotalState = 0
        if (defaultRateState == 2){
            originalDate()
        }else{
            if (defaultRateState == 0) {
                setCompoundDrawable(view, drawable_Descending!!)
                defaultRateState = 1
            } else {
                setCompoundDrawable(view, drawable_Ascending!!)
                defaultRateState = 2
            }
            val sort = rateSort(sortTimeJournalList, defaultRateState)

            notifyTable(sort,false)
        }
    }

    /**
     * Same three-tap cycle, sorting by the parsed total strings.
     */
    private fun showTotalSort(view:TextView){
        sortTimeJournalList.clear()
        sortTimeJournalList.ensureCapacity(sortTimeJournalOriginalList.size)
        sortTimeJournalList.addAll(sortTimeJournalOriginalList)
        sortShow = 4
        defaultDateState = 0
        defaultDescriptionState = 0
        defaultDurationState = 0
        defaultRateState = 0
        if (defaultTotalState == 2){
            originalDate()
        }else{
            if (defaultTotalState == 0) {
                setCompoundDrawable(view, drawable_Descending!!)
                defaultTotalState = 1
            } else {
                setCompoundDrawable(view, drawable_Ascending!!)
                defaultTotalState = 2
            }
            val sort = totalSort(sortTimeJournalList, defaultTotalState)

            notifyTable(sort,false)
        }
    }

    /**
     * These five helpers sort with the stored state instead of toggling it, so a reload keeps the
     * order the user last picked.
     */
    private fun dateSortList(list:ArrayList< TimeJournalDao>, dao: TimeJournalDao){
        val sort = dateSort(list, defaultDateState)
        setAdapterList(sort,dao)
    }

    private fun descriptionSortList(list:ArrayList< TimeJournalDao>, dao: TimeJournalDao){
        val sort = descriptionSort(list, defaultDescriptionState)
        setAdapterList(sort,dao)
    }

    private fun durationSortList(list:ArrayList< TimeJournalDao>, dao: TimeJournalDao){
        val sort = durationSort(list, defaultDurationState)
        setAdapterList(sort,dao)
    }

    private fun rateSortList(list:ArrayList< TimeJournalDao>, dao: TimeJournalDao){
        val sort = rateSort(list, defaultRateState)
        setAdapterList(sort,dao)
    }

    private fun totalSortList(list:ArrayList< TimeJournalDao>, dao: TimeJournalDao){
        val sort = totalSort(list, defaultTotalState)
        setAdapterList(sort,dao)
    }

    /**
     * Sets the date state to 1 so that showDateSort toggles it to 0. Traced: the descending icon
     * is shown and dateSort runs with position 0, comparing (o1, o2).
     */
    private fun originalDate(){
        sortShow = 0
        defaultDateState = 1
        defaultDescriptionState = 0
        defaultDurationState = 0
        defaultRateState = 0
        defaultTotalState = 0
        showDateSort(binding!!.tvName1)
    }

    /**
     * In the false branch, the last entries of both display lists are kept and re-appended after
     * the sorted rows. This relies on both lists already ending with the total row, which
     * setAdapterList always appends. The true branch instead treats the last element of the given
     * list as the total.
     */
    private fun notifyTable(list:ArrayList< TimeJournalDao>,isAllList:Boolean){
        System.currentTimeMillis()
        val size = list.size
        if (isAllList) {
            timeJournalListAdapter.clear()
            timeJournalListAdapter.ensureCapacity(size)
            timeJournalListAdapter.addAll(list)
            reportShowList.clear()
            reportShowList.ensureCapacity(size)
            for (i in 0 until size-1) {
                reportShowList.add(setReportShow(list[i],0,i+1))
            }
            reportShowList.add(setReportShow(list[size-1],1,1))
        } else {
            // Keep the trailing total row while the other rows are re-sorted
            val lastMyTimeDao = timeJournalListAdapter[timeJournalListAdapter.size - 1]
            timeJournalListAdapter.clear()
            timeJournalListAdapter.ensureCapacity(size+1)
            timeJournalListAdapter.addAll(list)

            val lastReporstshow = reportShowList[reportShowList.size - 1]
            reportShowList.clear()
            reportShowList.ensureCapacity(size+1)
            for (i in list.indices) {
                reportShowList.add(setReportShow(list[i],0,i+1))
            }
            timeJournalListAdapter.add(lastMyTimeDao)
            reportShowList.add(lastReporstshow)
        }
        // Rebinding is done through message 101 on the handler.
        mHandler.sendEmptyMessage(101)
    }

    /**
     * Data rows (position 0) get their date formatted with Date_formatIndex. Other rows get the
     * label AppUtils.getReportTotalLabel returns for their timeID. Hours and minutes are padded by
     * padWithZero. Rate and total are parsed back and shown with the currency symbol.
     */
    private fun setReportShow(timeJournalDao:TimeJournalDao,position:Int,times:Int):ReportShowDao{
        val date = if (position == 0){
            val mdateFormat = preferences!!.getInt("Date_formatIndex", 5)
            AppUtils.formatDateWithIndex(Date(timeJournalDao.timeDate), mdateFormat)
        }else{
            AppUtils.getReportTotalLabel(mActivity, timeJournalDao.timeID)
        }
        val reportShowDao = ReportShowDao()
        reportShowDao.string1 = date
        reportShowDao.string2 = timeJournalDao.timeDescription
        val hours = InvoiceHelper.getInstance().padWithZero(timeJournalDao.timeHours.toString())
        val minutes = InvoiceHelper.getInstance().padWithZero(timeJournalDao.timeMinutes.toString())

        val hourandminute:String = mActivity!!.getString(R.string.time_hour_min,hours,minutes)
        reportShowDao.string3 =  hourandminute

        reportShowDao.string4 =  (AppUtils.formatCurrency(currency,AppUtils.roundValue(timeJournalDao.timeRate!!.toDouble())))

        reportShowDao.string5 = (AppUtils.formatCurrency(currency,AppUtils.roundValue(timeJournalDao.timeTotal!!.toDouble())))

        return reportShowDao
    }

    /**
     * The first call creates both adapters on the same reportShowListAdapter list, sets their
     * click listeners and widths, and marks the date header with the descending icon. Later calls
     * only push the current widths and data again.
     */
    private fun setAdapter(){
        AppLog.logDebug("reportShowList:${reportShowList.size}")
        reportShowListAdapter.clear()
        reportShowListAdapter.ensureCapacity(reportShowList.size)
        reportShowListAdapter.addAll(reportShowList)
        if(timeJournalRightAdapter == null){

            timeJournalRightAdapter = TimeJournalRightAdapter(mActivity, preferences)
            binding!!.timeJournalRecyclerview.adapter = timeJournalRightAdapter
            timeJournalRightAdapter!!.setData(reportShowListAdapter)

            timeJournalLeftAdapter = TimeJournalLeftAdapter(mActivity, preferences)
            binding!!.recyclerViewLeft.adapter = timeJournalLeftAdapter
            timeJournalLeftAdapter!!.setData(reportShowListAdapter)

            timeJournalLeftAdapter!!.setOnClickListener(onClickListenerLeft)
            timeJournalRightAdapter!!.setOnClickListener(onClickListenerRight)
            timeJournalRightAdapter!!.setRightWidths(rightwidth1,rightwidth2)
            timeJournalLeftAdapter!!.setLeftWidth(leftwidth)

            setCompoundDrawable(binding!!.tvName1, drawable_Descending!!)

        }else{

            timeJournalRightAdapter!!.setRightWidths(rightwidth1,rightwidth2)
            timeJournalLeftAdapter!!.setLeftWidth(leftwidth)
            timeJournalLeftAdapter!!.setData(reportShowListAdapter)
            timeJournalRightAdapter!!.setData(reportShowListAdapter)
        }
    }

    /**
     * Both lists report the tapped row position, which indexes timeJournalListAdapter because both
     * display lists share that order.
     */
    private val onClickListenerLeft: TimeJournalLeftAdapter.LeftItemClickListener =
        TimeJournalLeftAdapter.LeftItemClickListener { _, pos ->
            startActivity(pos)
        }

    private val onClickListenerRight: TimeJournalRightAdapter.OnItemClickListener =
        TimeJournalRightAdapter.OnItemClickListener { _, pos ->
            startActivity(pos)
        }

    /**
     * A positional helper, separate from Activity.startActivity(Intent). It acts only when
     * AppUtils.canProceed() allows, no tap is pending and pos is in range. It clears the query
     * flag so the report reloads on return. The total row opens TimesActivity for the current
     * range; other rows open TimeDetailActivity for their id.
     */
    private fun startActivity(pos: Int) {
        if (AppUtils.canProceed()) {
            if (!isClick && !isPause) {

                if (timeJournalListAdapter.size > 0
                    && pos < timeJournalListAdapter.size
                ) {
                    isClick = true
                    isRunQuaryDataThrend = false
                    val timeID = timeJournalListAdapter[pos].timeID!!
                    if ("total" == timeID){
                        val intent = Intent(mActivity, TimesActivity::class.java)
                        intent.putExtra("reportsstarttime",customStartTime)
                        intent.putExtra("reportsendtime",customEndTime)
                        startActivity(intent)
                    }else{
                        val intent = Intent(mActivity, TimeDetailActivity::class.java)
                        intent.putExtra("TimeDao_Id", timeID)
                        startActivity(intent)
                    }

                }
            }
        }
    }

    /**
     * Clears every header first, so at most one header shows a sort arrow.
     */
    private fun setCompoundDrawable(view: TextView?, drawable: Drawable) {
        if (view != null) {
            cornerViewClear()
            view.setCompoundDrawables(null, null, drawable, null)
        }
    }

    private fun cornerViewClear() {
        binding!!.tvName1.setCompoundDrawables(null, null, null, null)
        binding!!.tvName2.setCompoundDrawables(null, null, null, null)
        binding!!.tvName3.setCompoundDrawables(null, null, null, null)
        binding!!.tvName4.setCompoundDrawables(null, null, null, null)
        binding!!.tvName5.setCompoundDrawables(null, null, null, null)
    }


    /**
     * Registered as a field initializer, during construction, so registration happens before the
     * activity starts, as the Activity Result API requires.
     */
    private val SendEmailLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), TimeJournalActivitySendEmailLauncherClosure()
    )
}
