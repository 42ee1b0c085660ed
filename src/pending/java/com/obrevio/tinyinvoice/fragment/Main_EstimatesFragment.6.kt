package com.obrevio.tinyinvoice.fragment

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.Main_Activity
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.dao.InvoiceGroupDao
import com.obrevio.tinyinvoice.dao.PayHistoryDao
import com.drake.brv.BindingAdapter
import com.drake.brv.layoutmanager.HoverLinearLayoutManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.db.DatabaseAccess
import app.util.AppLog
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedHashMap

class Main_EstimatesFragment : Fragment(), View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    class Footer

    private var mRecyclerView: RecyclerView? = null
    private var hoverLinearLayoutManager: HoverLinearLayoutManager? = null
    var myApplication: MyApplication? = null
    var mActivity: FragmentActivity? = null
    private var filter_layout: ConstraintLayout? = null

    var preferences: SharedPreferences? = null
    private var db: DatabaseAccess? = null


    var sort_type = 0 // 0-InvoiceDate 1-DueDate 2-Name 3-Number 4-Status
    @JvmField
    var swipeRefreshLayout: SmartRefreshLayout? = null

    var currency = "$"

    private var IsClearGroups = true
    private var isPad = false
    private var isAll_Select = false
    private var CurrentStatus = 0
    private val currentinvoiceDaoList: ArrayList<InvoiceDao> = ArrayList()
    private val payhistroy: HashMap<String?, PayHistoryDao?> = HashMap()
    private var invoiceType = "Estimates"
    private var invoiceType1 = ""
    private var filter_type = 0
    private var OLd_filter_type = 0
    private var TabType = 1
    private var fragmentType = 0
    private var startTime: Long = 0
    private var endTime: Long = 0
    private var invoiceLabel = "EST"
    private val invoiceGroupDaos: ArrayList<InvoiceGroupDao?> = ArrayList<InvoiceGroupDao?>()
    private var invoicesszie = 0
    private var invoiceSourceSize = 0
    private var GroupMap: LinkedHashMap<String?, GroupDao?> = LinkedHashMap<String?, GroupDao?>()
    // Messages are handled by this fragment's handleMessage
    private val mHandler = Handler(Looper.getMainLooper(), this)

    private var estimate_top_bar_rl: RelativeLayout? = null
    private var estimate_bar_rl: RelativeLayout? = null
    private var invoicesView: View? = null

    private val invoiceList: ArrayList<InvoiceDao> = ArrayList<InvoiceDao>()
    private val invoiceList_Filter: ArrayList<InvoiceDao?> = ArrayList<InvoiceDao?>()
    private var CheckedCount = 0
    var invoiceCont: Int = 0

    private var multiple_select_layout: RelativeLayout? = null
    private var multiple_btn_layout: ConstraintLayout? = null
    private  var model_hover_Count:Int = 0
    private var IsMultiple = false
    private var bindingAdapter: BindingAdapter? = null
    val invoiceGroupDaos_model: ArrayList<Group1Model> = ArrayList<Group1Model>()
    private val invoiceGroupDaos_model_adapter: ArrayList<Group1Model> = ArrayList<Group1Model>()
    private val invoice_model_adapter: ArrayList<Group2Model> = ArrayList<Group2Model>()
    private val currentList: ArrayList<Group2Model> = ArrayList<Group2Model>()

    private fun setMultiple_Choice() {
        mRecyclerView!!.clearFocus()
        currentinvoiceDaoList.clear()
        currentList.clear()
        if (bindingAdapter != null) {
            // The footer is added without animation before toggle(), which switches the adapter's
            // selection mode. In that mode it is the extra Footer position that
            // setMultiple_Select_All has to skip.
            bindingAdapter!!.addFooter(Footer(), animation = false)
            bindingAdapter!!.toggle()
        }
        IsMultiple = true
        // Pull-to-refresh is disabled and any refresh in progress is ended, so a reload cannot
        // rebuild the list while items are selected.
        swipeRefreshLayout!!.setEnableRefresh(false)
        swipeRefreshLayout!!.finishRefresh(false)
        multiple_select_layout!!.visibility = View.VISIBLE
        this.estimate_top_bar_rl!!.visibility = View.GONE
        this.estimate_bar_rl!!.visibility = View.GONE
        filter_layout!!.visibility = View.GONE
        multiple_btn_layout!!.visibility = View.GONE
        showSelect()
        // The bottom nav is only hidden when the host is a Main_Activity that is not finishing. A
        // detached fragment gives null here and skips the call.
        if (getActivity() as Main_Activity? != null) {
            if (!(getActivity() as Main_Activity?)!!.isFinishing()) {
                (getActivity() as Main_Activity?)!!.setBottomNavVisible(false)
            }
        }
    }

    private fun setMultiple_Select_All() {
        currentinvoiceDaoList.clear()
        currentList.clear()
        if (bindingAdapter != null) {
            // Number sort (3) uses a flat list with no group headers. Here adapter position i maps
            // straight to invoice_model_adapter[i], so both lists must be the same length.
            if (sort_type == 3) {
                for (i in 0..<bindingAdapter!!.mutable.size) {
                    val invoiceDao1 = invoice_model_adapter[i].invoiceDao
                    invoiceDao1!!.ischecked = !isAll_Select
                }
                // isAll_Select still holds the state before the toggle. False means this call
                // selects everything, so the checked rows are collected. True means it clears them
                // and leaves currentList empty.
                if (!isAll_Select) {
                    currentList.addAll(invoice_model_adapter)
                }
            } else {
                var index = 0
                // item count of the previously handled group, used to jump to the next header
                var groupSize = 0
                // Each pass finds one hover header and reads its group. The do/while advances by
                // the size of the previous group until isHover(index) is true or index passes
                // invoiceCont. On the first pass groupSize is 0, so the header must already sit at
                // index.
                for (i in 0..<model_hover_Count) {
                    do{
                        if(bindingAdapter!!.isHover(index)){
                            break
                        }
                        index += groupSize
                    }while (index<=invoiceCont)

                    // The position is mapped to the adapter section that holds it. Header
                    // positions index headers directly. Footer positions subtract headerCount and
                    // modelCount. Model positions subtract headerCount, and getOrNull returns null
                    // past the end instead of throwing.
                    val model =
                        if (bindingAdapter!!.isHeader(index)) (bindingAdapter!!.headers.get( index
                        ) as? Group1Model)
                        else if (bindingAdapter!!.isFooter(index)) (bindingAdapter!!.footers.get( index
                            - bindingAdapter!!.headerCount
                                    - bindingAdapter!!.modelCount
                        ) as? Group1Model)
                        else (bindingAdapter!!.models?.getOrNull(index
                                - bindingAdapter!!.headerCount
                                ) as? Group1Model)
                    // A position that is not a Group1Model (for example the Footer added in
                    // setMultiple_Choice, or an out-of-range index) is skipped. In that case index
                    // and groupSize are left unchanged for the next pass.
                    if (model == null) {
                        continue
                    }
                    val itemlist = model.itemlist
                    AppLog.logDebug("list:" + itemlist!!.size + ",postion:" + i + ",index:" + index)
                    for (j in itemlist.indices) {
                        val invoiceDao1 = itemlist[j]!!.invoiceDao
                        invoiceDao1!!.ischecked = !isAll_Select
                    }
                    if (!isAll_Select) {
                        currentList.addAll(itemlist)
                        // Selecting all expands every group, so the checked rows are visible.
                        // updateGroup records the expanded state for that group id.
                        model.isItemExpand = true
                        updateGroup(model.idname, 0)
                    }
                    // This writes back at the adapter position, not at the group ordinal i. With
                    // headers present, the two indexes only line up when headerCount is 0.
                    invoiceGroupDaos_model_adapter.set(index, model)
                    // This sets the jump distance for the next pass. For example, a header at 0
                    // with 3 items makes index 1 after ++, then 1 + 3 = 4 on the next loop, which
                    // is the next header.
                    groupSize = itemlist.size
                    index++

                }
                bindingAdapter!!.setDifferModels(invoiceGroupDaos_model_adapter)
                bindingAdapter!!.notifyDataSetChanged()
            }
            // The checked count is taken from currentList, so after a clear-all it is 0.
            CheckedCount = currentList.size
            showSelect()
        }
    }

    private fun setNewGroup(name: String?, isOpen: Int) {
        val saveDao = GroupDao()
        saveDao.groupID = (myApplication!!.generateUuid())
        saveDao.createDate = (System.currentTimeMillis())
        saveDao.accessDate = (System.currentTimeMillis())
        saveDao.whichModel = (invoiceType)
        saveDao.whichFolderID = ("")
        saveDao.name = (name)
        // If no company is selected, the stored business id is the empty string.
        saveDao.whichBusinessID = (preferences!!.getString("currentCompany_DBID", ""))
        saveDao.isOpen = (isOpen)
        db!!.saveGroup(saveDao)
        // The group is cached by name, so a later group with the same name replaces this entry in
        // GroupMap. Both rows stay in the database.
        GroupMap.put(name, saveDao)
    }


    private fun setQueryData() {
        isPad = preferences!!.getBoolean("isPad", false)
        currency = preferences!!.getString("setting_currency", "$")!!
        invoicesszie = myApplication!!.getDatabaseAccess().countUserInvoices()
        payhistroy.clear()

        if (myApplication!!.isItemsEnabled()) {
            myApplication!!.setItemsEnabled(false)
            updateStatus()
        }
        invoiceList.clear()
        fragmentType = preferences!!.getInt("estimate_fragment_type", 0)
        // The invoice-wide date range is the default. Each fragmentType branch below replaces it
        // with its own stored range. If fragmentType is outside 0..2, the invoice range and the
        // previous type strings are kept.
        var Filter_startDate = preferences!!.getLong("Filter_startDate_invoice", 0)
        var Filter_endDate = preferences!!.getLong("Filter_endDate_invoice", 0)
        if (fragmentType == 0) {
            invoiceLabel = "EST"
            invoiceType = "Estimates"
            invoiceType1 = "Estimates"
            // OLd_filter_type is only kept for the estimate type, so the filter type before this
            // reload can be compared afterwards.
            OLd_filter_type = filter_type
            filter_type = preferences!!.getInt("Filter_type_estimate", 0)
            sort_type = preferences!!.getInt("Sort_type_est", 0)
            Filter_startDate = preferences!!.getLong("Filter_startDate_estimate", 0)
            Filter_endDate = preferences!!.getLong("Filter_endDate_estimate", 0)
            TabType = preferences!!.getInt("estimate_tab_filter_type", 1)
        } else if (fragmentType == 1) {
            invoiceLabel = "P.O"
            invoiceType = "Purchase Orders"
            invoiceType1 = "Purchase Orders"
            filter_type = preferences!!.getInt("Filter_type_PO", 0)
            sort_type = preferences!!.getInt("Sort_type_po", 0)
            Filter_startDate = preferences!!.getLong("Filter_startDate_PO", 0)
            Filter_endDate = preferences!!.getLong("Filter_endDate_PO", 0)
            TabType = preferences!!.getInt("po_tab_filter_type", 1)
        } else if (fragmentType == 2) {
            invoiceLabel = "C.M"
            invoiceType = "CreditMemos"
            invoiceType1 = "Credit Memos"
            filter_type = preferences!!.getInt("Filter_type_CM", 0)
            sort_type = preferences!!.getInt("Sort_type_cm", 0)
            Filter_startDate = preferences!!.getLong("Filter_startDate_CM", 0)
            Filter_endDate = preferences!!.getLong("Filter_endDate_CM", 0)
            TabType = preferences!!.getInt("cm_tab_filter_type", 1)
        }

        invoiceSourceSize = myApplication!!.getDatabaseAccess().countInvoicesByTypes(invoiceType, invoiceType1)

        GroupMap.clear()
        // When IsClearGroups is true, the stored groups for this type are deleted and GroupMap
        // starts empty. Otherwise GroupMap is refilled from the database, so saved expand states
        // are kept.
        if (IsClearGroups) {
            db!!.deleteGroups(invoiceType, "")  //region   清理group表
        } else {
            GroupMap.putAll(db!!.getGroups(invoiceType, ""))
        }
        invoiceList_Filter.clear()
        Filter_Tab(TabType)
        startTime = myApplication!!.getDatabaseAccess().getOldestInvoiceTime(invoiceType, invoiceType1, "", CurrentStatus,1)
        endTime = myApplication!!.getDatabaseAccess().getOldestInvoiceTime(invoiceType,invoiceType1, "", CurrentStatus,0)
        // Both times are 0 when no matching invoice exists. Both are then set to now, so the range
        // is one point in time instead of starting at the epoch.
        if (startTime == 0L && endTime == 0L) {
            endTime = Calendar.getInstance().getTime().getTime()
            startTime = Calendar.getInstance().getTime().getTime()
        }

        invoiceGroupDaos.clear()

        // Filter type 0 passes 0,0 as the date range. Any other value uses the stored start and
        // end dates for the current type.
        if (filter_type == 0) {
            invoiceList_Filter.addAll(myApplication!!.getDatabaseAccess().getInvoicesFiltered(invoiceType, invoiceType1, "", CurrentStatus,0,0))
        } else {
            invoiceList_Filter.addAll(myApplication!!.getDatabaseAccess().getInvoicesFiltered(invoiceType,
                invoiceType1, "", CurrentStatus,Filter_startDate,Filter_endDate))
        }
        AppLog.logDebug(
            "invoiceList_Filter:" + invoiceList_Filter.size + ",invoiceSourceSize:" + invoiceSourceSize
                    + ",invoiceList:" + invoiceList.size
        )

        invoiceGroupDaos_model.clear()
        // The hover header count is reset before sorting. The sort methods rebuild it along with
        // invoiceGroupDaos_model.
        model_hover_Count = 0
        if (sort_type == 0) {
            sortInvoiceList_InvoiceDateTime()
        } else if (sort_type == 1) {
            sortInvoiceList_DueDateTime()
        } else if (sort_type == 2) {
            sortInvoiceList_Name()
        } else if (sort_type == 3) {
            sortInvoiceList_Number()
        } else if (sort_type == 4) {
            sortInvoiceList_Status()
        }
        // Message 1 is posted to the main looper and handled by handleMessage. This runs the UI
        // update after the lists are built, even if this method ran off the main thread.
        val message = Message()
        message.what = 1
        mHandler.sendMessage(message)

    }

    private fun setRecyclerView() {
        // Orientation 1 is vertical, and the list is not reversed.
        hoverLinearLayoutManager = HoverLinearLayoutManager(mActivity, 1, false)
        hoverLinearLayoutManager!!.K(true)
        hoverLinearLayoutManager!!.setStackFromEnd(false) // 是否从最后一行重新布局。
        mRecyclerView = invoicesView!!.findViewById<RecyclerView?>(R.id.mRecyclerView)
        mRecyclerView!!.setLayoutManager(hoverLinearLayoutManager)
        mRecyclerView!!.addOnScrollListener(MainEstimatesFragmentSetRecyclerViewClosure())
    }
}
