/*
 * Shows the time entries stored in the database, optionally limited to a date range passed in
 * through the intent, as a list with swipe-to-refresh. Each load runs in the same order: queryData
 * starts a worker thread running queryAdapterData, which fills timesList and posts message 1 to
 * MyHandler on the main looper; the handler then calls setAdapter, hides the loading dialog, ends
 * any refresh and clears isRunQuaryDataThrend. That flag stops a second query from starting while
 * one is still running. isSwitchTime decides whether a load shows the loading dialog. Other code
 * can post message 0 or 103 to the handler, which is published on the application object, to
 * trigger a reload.
 */
package com.obrevio.tinyinvoice.activity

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
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.dao.MyTimeDao
import com.obrevio.tinyinvoice.databinding.ActivityTimesBinding
import com.drake.brv.BindingAdapter
import com.drake.brv.layoutmanager.HoverLinearLayoutManager
import com.drake.brv.utils.setup
import app.db.DatabaseAccess
import app.util.AppUtils
import app.util.DateFormatter
import app.util.InvoiceHelper
import app.util.SyncManager
import java.io.File
import java.lang.ref.WeakReference
import java.util.Date

class TimesActivity : BaseActivity(), View.OnClickListener {
    private var binding: ActivityTimesBinding? = null
    var mActivity: TimesActivity? = null
    var myApplication: MyApplication? = null
    var preferences: SharedPreferences? = null
    var progressDialog: ProgressDialog? = null
    private var db: DatabaseAccess? = null
    private var hoverLinearLayoutManager: HoverLinearLayoutManager? = null
    private var isRefresh:Boolean=false
    var starttime: Long = 0//查询的开始时间
    var endtime: Long = 0//查询的结束时间
    /**
     * Set by queryData and cleared only when message 1 is handled, so at most one query thread is
     * started until the list has been rebound.
     */
    private var isRunQuaryDataThrend: Boolean = false
    /**
     * Written by the worker thread in queryAdapterData; the adapter is given adapterTimesList
     * instead, which is refilled from this list on the main thread.
     */
    private val timesList:ArrayList<MyTimeDao> = ArrayList()
    private val adapterTimesList:ArrayList<MyTimeDao> = ArrayList()
    /**
     * True on creation and after message 103, so only those loads show the loading dialog;
     * queryData resets it.
     */
    private var isSwitchTime: Boolean = false//是否切换了时间
    var IMAGE_FILE_NAME: String = ""
    var file7:File?=null
    var file8:File?=null
    companion object{
        var IMAGE_FILE_NAME: String = ""
        var file7:File?=null
        var file8:File?=null
        private var mActivity: ExpenseActivity? = null
    }
    /**
     * The handler uses the looper of the thread that builds the activity, so its messages run on
     * the UI thread; the weak reference lets a finished activity be collected while messages are
     * still queued.
     */
    private val mHandler=MyHandler(WeakReference(this))
    public override fun onCreate(savedInstanceState: Bundle?) {
        InvoiceHelper.getInstance().applyExitTransition(this)
        super.onCreate(savedInstanceState)
        // A missing extra leaves the value at 0; both values at 0 means no date range.
        if (intent.extras != null) {
            starttime = intent.getLongExtra("reportsstarttime", 0)
            endtime = intent.getLongExtra("reportsendtime", 0)
        }
        mActivity = this
        MyApplication.activityStack.add(mActivity)
        myApplication = mActivity!!.application as MyApplication
        db = myApplication!!.databaseAccess
        // Registers this activity's handler on the application so that other code can post reload
        // messages to it.
        myApplication!!.timesActivityHandler = mHandler
        myApplication!!.currentActivity=mActivity
        preferences = mActivity!!.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE)
        // The screen is locked to portrait unless the stored "isPad" preference is true.
        if (!preferences!!.getBoolean("isPad", false)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT //竖屏
        }
        binding=ActivityTimesBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        AppUtils.setStatusBarColor(mActivity!!,mActivity!!.getColor(R.color.color_ffEDEDED))
        // Makes the first load show the loading dialog.
        isSwitchTime = true
        initView()
    }

    private fun setAdapter() {
        // The adapter's list is refilled as a copy, so that clearing timesList during the next
        // query does not change the rows on screen.
        adapterTimesList.clear()
        adapterTimesList.ensureCapacity(timesList.size)
        adapterTimesList.addAll(timesList)
        var adapter = bindingAdapter
        // After the first call the adapter is reused, and only its models are replaced.
        if (adapter != null){
            bindingAdapter!!.models= adapterTimesList
        }else{
            bindingAdapter =  binding!!.mRecyclerView.setup {
                addType<MyTimeDao>(R.layout.item_main_time_child)
                onBind {
                    if (itemViewType == R.layout.item_main_time_child) {
                        val cl_layout = findView<ConstraintLayout>(R.id.cl_layout)
                        val textView8 = findView<TextView>(R.id.tv_description)
                        val textView11 = findView<TextView>(R.id.tv_status)
                        val textView12 = findView<TextView>(R.id.tv_date)
                        val textView13 = findView<TextView>(R.id.tv_time)
                        val textView14 = findView<TextView>(R.id.textview_line)
                        val myTimeDao = getModel<MyTimeDao>()
                        var mungBilled = myTimeDao.status
                        var createDatetime = myTimeDao.createDatetime
                        // A "Waitbilled" status is treated like an empty status, so the status
                        // label is hidden for that row.
                        if (mungBilled == "Waitbilled") {
                            mungBilled = ""
                        }
                        if (mungBilled == "") {
                            textView11.visibility = View.GONE
                        } else {
                            textView11.visibility = View.VISIBLE
                        }
                        // A stored time of 0 means none was saved, so the time is parsed from the
                        // createDate text instead.
                        if (createDatetime == 0L) {
                            createDatetime = AppUtils.parseDateToMillis(myTimeDao.createDate)
                        }
                        textView8.text= myTimeDao.timeDescription
                        textView11.text=InvoiceHelper.getInstance().getBilledLabel(mActivity, mungBilled)
                        // The date pattern comes from the "Date_formatIndex" preference, which
                        // defaults to 5 when it is not set.
                        textView12.text=DateFormatter.getInstance().formatShortDate(Date(createDatetime), preferences!!.getInt("Date_formatIndex", 5))
                        cl_layout.setBackgroundResource(R.drawable.selectbackgroud1)
                        textView13.text = mActivity!!.getString(R.string.time_hour_min, InvoiceHelper.getInstance().padWithZero(myTimeDao.timeHours), InvoiceHelper.getInstance().padWithZero(myTimeDao.timeMinutes))
                        textView14.visibility = View.VISIBLE
                    }
                }
                // Opens the detail screen and passes the tapped row's model as the "TimeDao"
                // extra.
                R.id.cl_layout.onFastClick { // 跳转到详情
                    val timeDao=getModel<MyTimeDao>()
                    val intent= Intent(mActivity, TimeDetailActivity::class.java)
                    intent.putExtra("TimeDao",timeDao)
                    startActivity(intent)
                }
                R.id.btnDelete.onFastClick (TimesActivitySetAdapterClosure1x3(this@TimesActivity,this))
            }
            bindingAdapter!!.rv = binding!!.mRecyclerView
            binding!!.mRecyclerView .adapter = bindingAdapter
            bindingAdapter!!.models = adapterTimesList
        }
    }

    //显示数据
    var bindingAdapter: BindingAdapter? = null
    /**
     * Runs on a worker thread. Both bounds at 0 pass (0, 0) to the database; otherwise the stored
     * range is used. Message 1 hands the result back to the UI thread.
     */
    private val queryAdapterData = Runnable {
        timesList.clear()
        if (starttime == 0L && endtime == 0L) {
            timesList.addAll(myApplication!!.databaseAccess.getTimeMoneyByDateRange(0,0))
        }else{
            timesList.addAll(myApplication!!.databaseAccess.getTimeMoneyByDateRange(starttime,endtime))
        }
            val message = Message()
            message.what = 1
            mHandler.sendMessage(message)
    }

    //显示加载中弹框
    fun showProgressDialog(title: String?, message: String?) {
        // The first call creates and shows the dialog. Later calls change the title and message
        // only while the dialog is showing; show() is then called in either case.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(mActivity, title, message, true, false)
        } else if (progressDialog!!.isShowing) {
            progressDialog!!.setTitle(title)
            progressDialog!!.setMessage(message)
        }
        progressDialog!!.show()
    }

    //取消加载中弹框
    fun hideProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (progressDialog != null) {
            if ((progressDialog as ProgressDialog).isShowing) {
                (progressDialog as ProgressDialog).dismiss()
            }
        }
    }

    /**
     * Only the back icon is handled here; it closes the screen.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back->{
                finish()
            }
        }
    }

    /**
     * The hardware back key finishes the activity, which also runs the transition in finish, and
     * reports the key as not handled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
       if (keyCode == KeyEvent.KEYCODE_BACK){
           finish()
           return false
       }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * A pull starts a sync only when the application reports that the upload is complete and the
     * layout is refreshing. In that case the refresh stays open until message 1 calls
     * finishRefresh. Otherwise it is closed at once.
     */
    private fun setSwipeRefreshLayout() {
        val header = binding!!.classHeader
        binding!!.refreshLayout .setEnableNestedScroll(true)
        binding!!.refreshLayout .setDisableContentWhenRefresh(true)
        binding!!.refreshLayout .setEnableOverScrollDrag(true)
        binding!!.refreshLayout .setScrollBoundaryDecider(TimesActivitySetSwipeRefreshLayoutClosure())
        binding!!.refreshLayout .setOnRefreshListener {
            if (myApplication!!.isUploadComplete()) {
                if (binding!!.refreshLayout .isRefreshing) {
                    count = 3
                    SyncManager.startSyncWithHandler(mHandler, 0, preferences, myApplication)
                    return@setOnRefreshListener
                }
            }
            binding!!.refreshLayout .finishRefresh()
        }
    }

    /**
     * Reloads the list each time the activity returns to the foreground, including after the
     * detail screen closes.
     */
    override fun onResume() {
        super.onResume()
        if (preferences == null) {
            preferences =mActivity!!.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE)
        }
        queryData()
    }

    fun initView() {
        setSwipeRefreshLayout()
        binding!!.ivBack.setOnClickListener(this)
        hoverLinearLayoutManager= HoverLinearLayoutManager(mActivity, HoverLinearLayoutManager.VERTICAL, false)
        hoverLinearLayoutManager!!.K(true)
        hoverLinearLayoutManager!!.setStackFromEnd(false)
        binding!!.mRecyclerView .layoutManager=hoverLinearLayoutManager
        binding!!.mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var isLastRow = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (isLastRow && newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    isLastRow = false
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })

    }

    /**
     * Calls made while a query is still running are ignored and do not queue another one.
     */
    fun queryData(){
        if (!isRunQuaryDataThrend) {
            isRunQuaryDataThrend = true
            if (isSwitchTime) {//切换了tiem，重新查询
                isSwitchTime = false
                showProgressDialog("", mActivity!!.resources.getString(R.string.textview_loading))
            }
            Thread(queryAdapterData).start()
        }
    }

    private class MyHandler(val wrActivity:WeakReference<TimesActivity>) :Handler(Looper.myLooper()!!){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = wrActivity.get()
            activity?.run {
                // Message 0 reloads without the dialog unless isSwitchTime is already set, message
                // 1 applies a finished query, and message 103 forces the dialog before reloading.
                // Other codes are ignored, as are any messages that arrive after the activity has
                // been collected.
                when( msg.what){
                    0 ->{
                        queryData()
                    }
                    1 -> {
                        setAdapter()
                        hideProgressDialog()
                        binding?.refreshLayout?.finishRefresh()
                        // Cleared last so that a reload requested during the rebind still waits
                        // for this query to finish.
                        isRunQuaryDataThrend = false
                    }
                    103 -> {
                        isSwitchTime = true
                        queryData()
                    }
                }
            }
        }
    }

    /**
     * The transition is applied after super.finish() so that it affects the closing of this
     * screen.
     */
    override fun finish() {
        super.finish()
        InvoiceHelper.getInstance().applyEnterTransition(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        myApplication!!.expenseActivityHandler = null
    }
}
