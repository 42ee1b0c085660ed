/*
 * Shows a list of stored expenses, filtered by the preferences "Expenseindex",
 * "reportExpenseCategory", "expensesstarttime" and "expensesendtime". queryData starts a
 * background thread that reads the database, keeps entries whose create date is inside the range
 * and sorts them. It then posts message 1 to mHandler, whose main-thread handleMessage copies the
 * result into the adapter list, hides the progress dialog and ends the pull-to-refresh. The
 * handler is also handed to the application object and cleared in onDestroy. Pull-to-refresh
 * starts a sync with that handler, and messages 0 and 103 reload the list.
 */
package com.obrevio.tinyinvoice.activity

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.adpter.ExpenseBindingAdapter
import com.obrevio.tinyinvoice.dao.ClientDao
import com.obrevio.tinyinvoice.dao.ExpensesDao
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager
import com.drake.brv.layoutmanager.HoverLinearLayoutManager
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import app.db.DatabaseAccess
import app.util.AppUtils
import app.util.InvoiceHelper
import app.util.SyncManager

import java.io.File
import java.util.Calendar
import java.util.Collections
import java.util.Date

class ExpenseActivity : BaseActivity(), View.OnClickListener, Handler.Callback {
    private var expenses_title: TextView? = null
    private var expenses_imageback: ImageView? = null
    /**
     * Raw rows read from the database on the worker thread; refilled from empty on every query.
     */
    private val expensesList =
        ArrayList<ExpensesDao>()
    /**
     * Rows from expensesList that pass the date filter, sorted; also written on the worker thread.
     */
    private val reportsexpensesList =
        ArrayList<ExpensesDao>()
    private var expenses_listview: RecyclerView? = null
    /**
     * Separate list handed to the adapter, so the adapter never holds the list the worker thread
     * clears.
     */
    private val expensesList_adapterList =
        ArrayList<ExpensesDao>()
    private val clientDaoList = ArrayList<ClientDao>()
    private var db: DatabaseAccess? = null
    private var myApplication: MyApplication? = null
    private var preferences: SharedPreferences? = null
    protected var hoverLinearLayoutManager: HoverLinearLayoutManager? = null
    protected var mLayoutManager: RecyclerViewNoBugLinearLayoutManager? = null
    var expenseBindingAdapter: ExpenseBindingAdapter? = null
    var progressDialog: ProgressDialog? = null
    private var isRefresh: Boolean = false
    /**
     * Created while the activity is built on the main thread, so messages are handled on the UI
     * thread.
     */
    private val mHandler: Handler = Handler(Looper.myLooper()!!, this)
    /**
     * Set while a query thread is running and cleared only in handleMessage case 1, so overlapping
     * queries are dropped, not queued.
     */
    private var isRunQuaryDataThrend = false
    var swipeRefreshLayout: SmartRefreshLayout? = null
    var class_header: ClassicsHeader? = null
    /**
     * When true, the next queryData shows the loading dialog. It is set in onCreate and by message
     * 103, so plain onResume reloads run without a dialog.
     */
    private var isSwitchExpense = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The transition helper is called before super.onCreate, ahead of any layout.
        InvoiceHelper.getInstance().applyExitTransition(this)
        super.onCreate(savedInstanceState)
        // Stored in the companion object, so it stays reachable after this activity is destroyed,
        // until another instance replaces it.
        mActivity = this
        MyApplication.activityStack.add(this)
        myApplication = mActivity!!.application as MyApplication
        db = myApplication!!.getDatabaseAccess()
        myApplication!!.setExpenseActivityHandler(mHandler)
        myApplication!!.setCurrentActivity(mActivity)
        preferences = mActivity!!.getSharedPreferences(
            "tinyinvoice",
            Context.MODE_PRIVATE
        )
        // Phones are locked to portrait; tablets may rotate
        val isPad = preferences!!.getBoolean("isPad", false)
        if(!isPad){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
        setContentView(R.layout.activity_expense)
        AppUtils.setStatusBarColor(
            mActivity!!,
            mActivity!!.getColor(R.color.color_ffEDEDED)
        )
        isSwitchExpense = true
        initVIewAndListener()
    }

    private fun initVIewAndListener() {
        expenses_title = findViewById<View>(R.id.expenses_title) as TextView
        expenses_title!!.setTypeface(myApplication!!.getTitleTypeface())
        expenses_imageback = findViewById<View>(R.id.expenses_imageback) as ImageView
        // The value "total" selects the generic expenses title; any other value is shown as the
        // title text.
        val reportExpenseCategory = preferences!!.getString("reportExpenseCategory", "")
        if(reportExpenseCategory == "total"){
            expenses_title!!.text = mActivity!!.resources.getString(R.string.expenses)
        } else{
            expenses_title!!.text = reportExpenseCategory
        }

        setSwipeRefreshLayout()
        expenses_listview = findViewById<View>(R.id.expenses_listview) as RecyclerView
        expenses_imageback!!.setOnClickListener(this)

        hoverLinearLayoutManager = HoverLinearLayoutManager(mActivity, 1, false)
        hoverLinearLayoutManager!!.K(true)
        hoverLinearLayoutManager!!.setStackFromEnd(false)
        expenses_listview!!.setLayoutManager(hoverLinearLayoutManager)
        expenses_listview!!.addOnScrollListener(ExpenseActivityInitVIewAndListenerClosure())


    }

    @SuppressLint("InflateParams")
    private fun setAdapter() {
        expensesList_adapterList.clear()
        // Copies the snapshot on the main thread after the worker has finished writing
        // reportsexpensesList.
        expensesList_adapterList.addAll(reportsexpensesList)
        // The first call builds the adapter and its listener and attaches it to the RecyclerView;
        // later calls only push new data.
        if (expenseBindingAdapter == null) {
            expenseBindingAdapter = ExpenseBindingAdapter(
                mActivity!!, myApplication!!, preferences!!
            )
            expenseBindingAdapter!!.setOnClickListener(object :
                ExpenseBindingAdapter.onSwipeListener {
                override fun onExpand(expanded: Boolean, idName: String) {}
                override fun onDel(
                    dao: ExpensesDao?,
                    position: Int,
                    subPosition: Int,
                    idName: String
                ) {
                    // Deletion is recorded as a sync status, an access timestamp and an update tag
                    // on the row, then saved and uploaded. The row is not removed from the
                    // database here.
                    dao!!.setSyncStatus(1)
                    dao.accessDate = AppUtils.formatDate(Date())
                    dao.accessDatetime = System.currentTimeMillis()
                    dao.updataTag = 1
                    db!!.updateExpense(dao)
                    SyncManager.uploadExpense(dao, myApplication)
                    // Removes the attached image from disk only when a non-empty path points to an
                    // existing file.
                    if (dao.getExpenseImage() != null) {
                        if ("" != dao.getExpenseImage()) {
                            val file = File(dao.getExpenseImage())
                            if (file.exists()) {
                                file.delete()
                            }
                        }
                    }
                }

                override fun onContent(dao: ExpensesDao?, position: Int, subPosition: Int) {
                    val intent = Intent(
                        mActivity,
                        ExpenseDetailActivity::class.java
                    )
                    intent.putExtra("ExpenseDao", dao)
                    startActivity(intent)
                }

                override fun onLongContent(dao: ExpensesDao?, position: Int, subPosition: Int) {}

            })
            expenseBindingAdapter!!.rv = expenses_listview
            expenses_listview!!.adapter = expenseBindingAdapter
            expenseBindingAdapter!!.setData1(expensesList_adapterList)
        } else {
            expenseBindingAdapter!!.setData1(expensesList_adapterList)
        }
    }

    fun showProgressDialog(title: String?, msg: String?) {
        // The first call creates an indeterminate dialog that the user cannot cancel. Later calls
        // change the title and message only while it is visible, then show it again.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(
                mActivity, title, msg, true,
                false
            )
        } else {
            if (progressDialog!!.isShowing) {
                progressDialog!!.setTitle(title)
                progressDialog!!.setMessage(msg)
            }
        }
        progressDialog!!.show()
    }

    fun hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

    @SuppressLint("RtlHardcoded") override fun onClick(v: View) {
        when (v.id) {
            R.id.expenses_imageback -> finish()
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        myApplication!!.setExpenseActivityHandler(null)
    }

    override fun onResume() {
        super.onResume()
        queryData()
    }

    /**
     * Back goes through finish so the enter transition is applied. Returning false reports the key
     * as not consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            // Message 0 reloads data. It is the value passed to the sync call from the refresh
            // listener.
            0 -> {
                queryData()
            }

            // Runs after the worker thread finishes. It refreshes the adapter, hides any dialog,
            // frees the query guard and stops the refresh animation.
            1 -> {
                setAdapter()
                hideProgressDialog()
                isRunQuaryDataThrend = false
                swipeRefreshLayout!!.finishRefresh()
            }

            // Like 0, but it also forces the loading dialog for this reload.
            103 -> {
                isSwitchExpense = true
                queryData()
            }
        }
        return false
    }

    fun queryData() {
        if (!isRunQuaryDataThrend) {
            isRunQuaryDataThrend = true
            if (isSwitchExpense) {
                isSwitchExpense = false
                showProgressDialog(
                    "", mActivity!!.resources.getString(
                        R.string.textview_loading
                    )
                )
            }
            // Each query gets a fresh thread running the shared queryAdapterData runnable.
            Thread(queryAdapterData).start()
        }
    }

    /**
     * Runs off the main thread. With index 1 it reads all expenses ("total") or one category, and
     * with index 2 it reads all expenses. Any other index leaves the result empty. Both branches
     * then keep rows whose create date falls within the inclusive range.
     */
    private val queryAdapterData: Runnable = Runnable {
        expensesList.clear()
        reportsexpensesList.clear()
        val sTime: Calendar
        val eTime: Calendar
        val calendar = Calendar.getInstance()

        if (preferences!!.getInt("Expenseindex", 1) == 1) {
            val starttime = preferences!!.getString("expensesstarttime", "")
            val endtime = preferences!!.getString("expensesendtime", "")
            sTime = Calendar.getInstance()
            // The start and end dates are turned into milliseconds once per run and compared
            // against each row.
            sTime.setTimeInMillis(AppUtils.parseDateToMillis(starttime))
            eTime = Calendar.getInstance()
            eTime.setTimeInMillis(AppUtils.parseDateToMillis(endtime))

            val expenseselection = preferences!!.getString("reportExpenseCategory", "")


            if (expenseselection == "total") {
                expensesList.addAll(db!!.getExpenses())
            } else {
                expensesList.addAll(db!!.getExpensesByCategory(expenseselection))
            }

            for (i in expensesList.indices) {
                val payments_record =
                    expensesList[i]
                calendar.setTimeInMillis(
                    AppUtils.parseDateToMillis(
                        payments_record.getCreateDate()
                    )
                )

                // Both bounds are inclusive. With start 1000 and end 2000, a row at 2000 is kept
                // and one at 2001 is dropped.
                if (calendar.getTimeInMillis() >= sTime.getTimeInMillis() && calendar.getTimeInMillis() <= eTime.getTimeInMillis()) {
                    reportsexpensesList.add(expensesList[i])
                }
            }
        } else {
            if (preferences!!.getInt("Expenseindex", 1) == 2) {
                expensesList.addAll(db!!.getExpenses())

                val starttime = preferences!!.getString("expensesstarttime", "")
                val endtime = preferences!!.getString("expensesendtime", "")
                sTime = Calendar.getInstance()
                sTime.setTimeInMillis(AppUtils.parseDateToMillis(starttime))
                eTime = Calendar.getInstance()
                eTime.setTimeInMillis(AppUtils.parseDateToMillis(endtime))
                for (i in expensesList.indices) {
                    val payments_record =
                        expensesList[i]
                    calendar.setTimeInMillis(
                        AppUtils.parseDateToMillis(
                            payments_record.getCreateDate()
                        )
                    )

                    if (calendar.getTimeInMillis() >= sTime.getTimeInMillis() && calendar.getTimeInMillis() <= eTime.getTimeInMillis()) {
                        reportsexpensesList.add(expensesList[i])
                    }
                }
            }
        }
        // The sort happens on the worker thread, before the result is posted.
        sortTime(reportsexpensesList)
        val message = Message()
        message.what = 1
        // Hands control back to the main thread, where case 1 updates the UI.
        mHandler.sendMessage(message)
    }

    private fun setSwipeRefreshLayout() {
        swipeRefreshLayout = findViewById(R.id.refreshLayout)
        class_header = findViewById(R.id.class_header)
        swipeRefreshLayout!!.setEnableNestedScroll(true)
        swipeRefreshLayout!!.setDisableContentWhenRefresh(true)
        swipeRefreshLayout!!.setEnableOverScrollDrag(true)
        swipeRefreshLayout!!.setScrollBoundaryDecider(ExpenseActivitySetSwipeRefreshLayoutClosure())

        // A sync starts only when the application reports upload complete and the layout is
        // actually refreshing. Otherwise the refresh ends at once, so the spinner does not hang.
        swipeRefreshLayout!!.setOnRefreshListener {
            if (myApplication!!.isUploadComplete() && swipeRefreshLayout!!.isRefreshing) {
                count = 3
                SyncManager.startSyncWithHandler(mHandler, 0, preferences, myApplication)
            } else {
                swipeRefreshLayout!!.finishRefresh()
            }
        }
    }

    private fun sortTime(list: ArrayList<ExpensesDao>) {
        Collections.sort(list, ExpenseActivitySortTimeClosure())
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. At density 2.0, 10.3dp gives 20.6
     * + 0.5 = 21.1, which becomes 21.
     */
    fun dip2px(dpValue: Float): Int {
        val scale: Float = mActivity!!.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * This is the inverse rounding. At density 2.0, 25px gives 12.5 + 0.5 = 13.
     */
    fun px2dip(pxValue: Float): Int {
        val scale: Float = mActivity!!.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    override fun finish() {
        super.finish()
        // The transition is applied after super.finish so that it covers leaving this screen.
        InvoiceHelper.getInstance().applyEnterTransition(this)
    }

    companion object {
        var IMAGE_FILE_NAME: String =
            ""
        var file7: File? = null
        var file8: File? = null
        private var mActivity: ExpenseActivity? = null
    }
}
