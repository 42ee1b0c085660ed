package com.obrevio.tinyinvoice.fragment

import android.content.SharedPreferences
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.obrevio.tinyinvoice.activity.BaseActivity
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.adpter.EmptyListAdapter
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao
import com.obrevio.tinyinvoice.dao.InvoiceGroupDao
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager
import com.obrevio.tinyinvoice.view.SortByDialog
import com.drake.brv.layoutmanager.HoverLinearLayoutManager
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView

import app.db.DatabaseAccess
import app.util.AppLog
import app.util.AppUtils
import app.util.DateFormatter
import app.util.SyncManager
import java.util.Calendar
import java.util.Date
import kotlin.jvm.JvmField

class Main_InvoicesFragment : Fragment(), View.OnClickListener, Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {
    private var invoicesView: View? = null
    private var db: DatabaseAccess? = null
    private var currentCalendar: Calendar? = null
    private var hoverLinearLayoutManager: HoverLinearLayoutManager? = null

    private val invoiceList: ArrayList<InvoiceDao> = ArrayList()
    private val invoiceList_Filter: ArrayList<InvoiceDao> = ArrayList()
    @JvmField
    var swipeRefreshLayout: SmartRefreshLayout? = null
    private var class_header: ClassicsHeader? = null
    private var invoiceFolderList: ArrayList<InvoiceFolderDao> = ArrayList()
    private var CurrentStatus = 0
    private val mHandler: Handler = Handler(Looper.getMainLooper(), this)
    private var dateformat_index = 0
    private var CurrentfolderId: String = ""
    private var titleString: String = ""
    private var startTime: Long = 0
    private var endTime: Long = 0
    private var IsClearGroups = false
    private var GroupMap: LinkedHashMap<String, GroupDao> = LinkedHashMap()
    private val invoiceGroupDaos = ArrayList<InvoiceGroupDao>()
    private val invoiceGroupDaos_model = ArrayList<Group1Model>()

    private var invoicesszie = 0

    private var invoiceSourceSize = 0

    private var mRecyclerView: RecyclerView? = null
    private var myApplication: MyApplication? = null
    private var preferences: SharedPreferences? = null
    private var invoiceSortDialog: SortByDialog? = null
    private var invoice_sort = 0
    private var invoice_tab_filter_type = 0
    private var invoice_filter_type = 0
    private var mActivity: FragmentActivity? = null
    private var invoiceTotal = 0.0
    private var invoiceCont = 0
    private var isPad = false

    private var list_empty: SwipeRecyclerView? = null
    private var mLayoutManager: RecyclerViewNoBugLinearLayoutManager? = null
    private var emptyListAdapter: EmptyListAdapter? = null
    private var main_special: ImageView? = null

    /**
     * 标记是否从invoice切换到estimate或从estimate切换到invoice
     */
    @JvmField
    var isSwitchInvoiceEstimates = false

    private var model_hover_Count = 0

    private fun setRecyclerView() {
        hoverLinearLayoutManager = HoverLinearLayoutManager(mActivity, HoverLinearLayoutManager.VERTICAL, false)
        hoverLinearLayoutManager!!.K(true)
        hoverLinearLayoutManager!!.setStackFromEnd(false)
        mRecyclerView = invoicesView!!.findViewById(com.obrevio.tinyinvoice.R.id.mRecyclerView)
        mRecyclerView!!.layoutManager = hoverLinearLayoutManager //设置布局管理器
        mRecyclerView!!.addOnScrollListener(MainInvoicesFragmentSetRecyclerViewClosure())
    }

    private fun setSort() {
        // The dialog and its listener are created once and reused on later calls.
        if (invoiceSortDialog == null) {
            invoiceSortDialog =
                SortByDialog(mActivity!!, com.obrevio.tinyinvoice.R.style.Dialog, myApplication, 0)
            // A change of sort type clears the saved groups on the next query, while
            // isSwitchInvoiceEstimates is set on every confirm.
            invoiceSortDialog!!.setSortListener {
                invoiceSortDialog!!.dismiss()
                val sort = preferences!!.getInt("Sort_type_invoice", 0)
                if (invoice_sort != sort) {
                    IsClearGroups = true
                }
                isSwitchInvoiceEstimates = true
                queryData()
            }
        }
        // The dialog is not shown while the activity is finishing, since showing it then would
        // fail.
        if (!mActivity!!.isFinishing) {
            invoiceSortDialog!!.show()
        }
    }

    private fun setSwipeRefreshLayout(view: View) {
        swipeRefreshLayout = view.findViewById(com.obrevio.tinyinvoice.R.id.refreshLayout)
        class_header = view.findViewById(com.obrevio.tinyinvoice.R.id.class_header)
        swipeRefreshLayout!!.setEnableNestedScroll(true)
        swipeRefreshLayout!!.setDisableContentWhenRefresh(true)
        swipeRefreshLayout!!.setEnableOverScrollDrag(true)
        swipeRefreshLayout!!.setScrollBoundaryDecider(MainInvoicesFragmentSetSwipeRefreshLayoutClosure())
        // A sync starts only when syncing is allowed and the layout is actually in the refreshing
        // state; results come back through mHandler with code 0.
        swipeRefreshLayout!!.setOnRefreshListener {
            if (myApplication!!.isUploadComplete) {
                if (swipeRefreshLayout!!.isRefreshing) {
                    AppLog.logDebug("onRefresh")
                    BaseActivity.count = 3
                    SyncManager.startSyncWithHandler(mHandler, 0, preferences, myApplication)
                }
            }
        }
    }

    private fun showEmptyList() {
        mLayoutManager = RecyclerViewNoBugLinearLayoutManager(mActivity)
        list_empty!!.layoutManager = mLayoutManager
        list_empty!!.setLongPressDragEnabled(false) //关闭长按拖动
        list_empty!!.setItemViewSwipeEnabled(false) //关闭侧滑
        list_empty!!.setMeasureEnabled(true)
        // The empty-state list uses its own layout manager and has dragging and swiping turned
        // off.
        emptyListAdapter = EmptyListAdapter(mActivity, 5, 0)
        list_empty!!.adapter = emptyListAdapter
    }

    private fun showSpecialIcon() {
        if (main_special != null) {
            if (preferences!!.getBoolean("show_special_icon", false)) {
                main_special!!.visibility = View.VISIBLE
                // The background must be an AnimationDrawable, otherwise this cast throws.
                val animationDrawable = main_special!!.background as AnimationDrawable
                animationDrawable.start()
            } else {
                main_special!!.visibility = View.GONE
            }
        }
    }

    private fun sortInvoiceList_DueDateTime() {
        // LinkedHashMap keeps groups in first-seen order, so the month groups follow the due-date
        // order set by DueDateSort rather than key order.
        val map: MutableMap<Long, ArrayList<Group2Model>> = LinkedHashMap()
        // Sorting must come first, because grouping keeps insertion order and each group title is
        // taken from its first invoice.
        DueDateSort(invoiceList_Filter)  //需要相对应的排序
        map.clear()
        val cal = Calendar.getInstance()
        AppLog.logDebug("invoiceListCopy:" + invoiceList_Filter.size)
        invoiceTotal = 0.0
        invoiceCont = invoiceList_Filter.size
        currentCalendar = Calendar.getInstance()
        // group invoices by the first day of their due month
        for (i in invoiceList_Filter.indices) {
            // When balanceDueOriginal is present it is taken as the full amount; otherwise the
            // full amount is rebuilt as what is still due plus what was paid, e.g. 40 due plus 60
            // paid counts as 100.
            invoiceTotal += if (invoiceList_Filter[i].balanceDueOriginal != null) {
                AppUtils.parseAmount(invoiceList_Filter[i].balanceDueOriginal)
            } else {
                AppUtils.parseAmount(invoiceList_Filter[i].balanceDue) + AppUtils.parseAmount(
                    invoiceList_Filter[i].paidNum
                )
            }
            // A zero dueDatetime means only the text due date is available, so it is parsed
            // instead; the same fallback applies when the group title is built below.
            if (invoiceList_Filter[i].dueDatetime == 0L) {
                cal.timeInMillis = AppUtils.parseDateMillis(invoiceList_Filter[i].dueDate)
            } else {
                cal.timeInMillis = invoiceList_Filter[i].dueDatetime
            }
            // Truncating to the first day of the month at midnight gives every invoice due in the
            // same month one key, e.g. 14 March 10:30 and 2 March 08:00 both map to 1 March 00:00.
            cal[cal[Calendar.YEAR], cal[Calendar.MONTH], 1, 0, 0] = 0
            // The bulk setter leaves milliseconds untouched, so they are zeroed here; otherwise
            // invoices in one month could get keys that differ by under a second.
            cal[Calendar.MILLISECOND] = 0
            val uniqueKey = cal.timeInMillis
            invoiceList_Filter[i] = setDateString(invoiceList_Filter[i])
            val model = Group2Model()
            with(model) {
                invoiceDao = invoiceList_Filter[i]
            }
            if (map.containsKey(uniqueKey)) {
                map[uniqueKey]!!.add(model)
            } else {
                val oneItem = ArrayList<Group2Model>()
                oneItem.clear()
                oneItem.add(model)
                map[uniqueKey] = oneItem
            }
        }
        // Both lists are emptied once grouping is done; from here on the invoices live only in the
        // per-month groups handed to setInvoiceGroupDao.
        invoiceList.clear()
        invoiceList_Filter.clear()
        for ((key, value) in map) {
            val dateKey = key
            // The title uses the first invoice's real due time, while the key is passed separately
            // as the month-start string.
            var time = value[0].invoiceDao!!.dueDatetime
            if (time == 0L) {
                time = AppUtils.parseDateMillis(value[0].invoiceDao!!.dueDate)
            }
            val month = DateFormatter.getInstance().formatMonthYear(Date(time), dateformat_index)
            setInvoiceGroupDao(
                value,
                time,
                month,
                dateKey.toString(),
                0
            )
        }
    }

    /**
     * The group is saved to the database and cached under its title, so a later title that matches
     * replaces the cached entry.
     */
    private fun setNewGroup(title: String, invoiceSort: Int) {
        val groupDao = GroupDao()
        groupDao.groupID = myApplication!!.generateUuid()
        groupDao.createDate = System.currentTimeMillis()
        groupDao.accessDate = System.currentTimeMillis()
        groupDao.whichModel = "Invoice"
        groupDao.whichFolderID = CurrentfolderId
        groupDao.name = title
        // The business id defaults to an empty string when no company is stored.
        groupDao.whichBusinessID = preferences!!.getString("currentCompany_DBID", "")
        groupDao.isOpen = invoiceSort
        db!!.saveGroup(groupDao)
        GroupMap[title] = groupDao
    }

    private fun setQueryData() {
        isPad = preferences!!.getBoolean("isPad", false)
        invoicesszie = myApplication!!.databaseAccess.countUserInvoices()
        dateformat_index = preferences!!.getInt("Date_formatIndex", 5)

        AppLog.logDebug("getisRenewInvoice:" + myApplication!!.isLogoEnabled)
        // The flag is cleared before updateStatus runs, so the status update happens once per set
        // of the flag.
        if (myApplication!!.isLogoEnabled) {
            myApplication!!.isLogoEnabled = false
            updateStatus() //并更新保存状态
            AppLog.logDebug("getisRenewInvoice1111111:" + myApplication!!.isLogoEnabled)
        }
        invoiceFolderList.clear()
        invoiceFolderList.addAll(db!!.invoiceFolders)
        sortInvoiceFolder(invoiceFolderList)
        invoice_filter_type = preferences!!.getInt("Filter_type_invoice", 0)
        val IsFolder = preferences!!.getInt("invoice_trash_folder", 0)
        AppLog.logDebug("IsFolder:$IsFolder")


        invoiceList_Filter.clear()

        CurrentfolderId = ""
        titleString = mActivity!!.getString(com.obrevio.tinyinvoice.R.string.invoices)
        // Folder mode 2 restricts the list to the saved folder and uses that folder's name as the
        // title; any other value keeps the empty folder id and the default title.
        if (IsFolder == 2) {
            CurrentfolderId = preferences!!.getString("invoice_folder_id", "")!!
            titleString = myApplication!!.databaseAccess.getInvoiceFolderName(CurrentfolderId)
        }
        // The tab filter is stored one higher than the status passed to the cache queries, so tab
        // 0 becomes status -1.
        CurrentStatus = invoice_tab_filter_type - 1
        AppLog.logDebug("CurrentfolderId:$CurrentfolderId")
        invoiceSourceSize =
            myApplication!!.databaseAccess.countInvoicesByTypes("Invoice", "Invoice")
        startTime = myApplication!!.databaseAccess.getOldestInvoiceTime(
            "Invoice",
            "Invoice",
            CurrentfolderId,
            CurrentStatus,
            1
        )
        endTime = myApplication!!.databaseAccess.getOldestInvoiceTime(
            "Invoice",
            "Invoice",
            CurrentfolderId,
            CurrentStatus,
            0
        )
        // With no invoices both bounds come back as zero, so the range is set to the current
        // moment instead of the epoch.
        if (startTime == 0L && endTime == 0L) {
            endTime = Calendar.getInstance().time.time
            startTime = Calendar.getInstance().time.time
        }

        GroupMap.clear()
        // After a sort change the stored groups for this folder are deleted and the map is left
        // empty, so groups are rebuilt from scratch instead of reusing saved ones.
        if (IsClearGroups) {
            db!!.deleteGroups("Invoice", CurrentfolderId)
        } else {
            GroupMap.putAll(db!!.getGroups("Invoice", CurrentfolderId))
        }
        invoiceGroupDaos.clear()
        invoiceList_Filter.clear()

        AppLog.logDebug("invoiceList_Filter:${invoiceList_Filter.size},invoiceSourceSize:${invoiceSourceSize}")
        AppLog.logDebug("endTime:${endTime},startTime:${startTime}")
        // Filter type 0 passes a zero start and end to the query; any other type uses the saved
        // date range, which also defaults to zero when unset.
        if (invoice_filter_type == 0) {
            invoiceList_Filter.addAll(
                myApplication!!.databaseAccess.getInvoicesFiltered(
                    "Invoice",
                    "Invoice",
                    CurrentfolderId,
                    CurrentStatus,
                    0,
                    0
                )
            )
        } else {
            val startdate = preferences!!.getLong("Filter_startDate_invoice", 0)
            val enddate = preferences!!.getLong("Filter_endDate_invoice", 0)
            invoiceList_Filter.addAll(
                myApplication!!.databaseAccess.getInvoicesFiltered(
                    "Invoice",
                    "Invoice",
                    CurrentfolderId,
                    CurrentStatus,
                    startdate,
                    enddate
                )
            )
        }
        AppLog.logDebug("invoiceList_Filter:" + invoiceList_Filter.size + ",invoiceList:" + invoiceList.size + ",CurrentStatus:" + CurrentStatus)

        AppLog.logDebug("222invoiceList_Filter:${invoiceList_Filter.size},invoiceSourceSize:${invoiceSourceSize}")

        model_hover_Count = 0
        invoiceGroupDaos_model.clear()
        Sort_Data()

        AppLog.logDebug("222invoiceList_Filter:${invoiceList_Filter.size},invoiceSourceSize:${invoiceSourceSize}")
        // Message 1 is posted to the main-looper handler, so the UI refresh runs after this method
        // returns and on the main thread.
        val msg = Message()
        msg.what = 1
        mHandler.sendMessage(msg)

    }
}
