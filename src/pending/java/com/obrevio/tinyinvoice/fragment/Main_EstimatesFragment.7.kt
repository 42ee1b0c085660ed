package com.obrevio.tinyinvoice.fragment

import android.content.SharedPreferences
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.BaseActivity
import com.obrevio.tinyinvoice.activity.Main_Activity
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.adpter.EmptyListAdapter
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager
import com.obrevio.tinyinvoice.view.SortByDialog
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView
import app.util.AppLog
import app.util.AppUtils
import app.util.DateFormatter
import app.util.SyncManager
import java.util.Calendar
import java.util.Date

/**
 * 首页estimate或者creditmemo或者purchaseorder的Fragment
 */
class Main_EstimatesFragment : Fragment(), View.OnClickListener, Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {

    var myApplication: MyApplication? = null
    var preferences: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    private val invoiceList = ArrayList<InvoiceDao>()
    private var TabType:Int=0
    private var invoiceSortDialog: SortByDialog? = null
    var sort_type:Int =0
    private var fragmentType = 0
    private var estimate_title: TextView? = null
    private var create_estimate_layout: ConstraintLayout? = null
    private var create_estimate_textview: TextView? = null

    private var class_header: ClassicsHeader? = null
    @JvmField
    var swipeRefreshLayout: SmartRefreshLayout? = null
    private val mHandler: Handler = Handler(this)
    private var mLayoutManager: RecyclerViewNoBugLinearLayoutManager? = null

    var mActivity: FragmentActivity? = null
    private var list_empty: SwipeRecyclerView? = null
    private var emptyListAdapter: EmptyListAdapter? = null
    private var main_special: ImageView? = null

    @JvmField
    var isSwitchInvoiceEstimates = false


    var invoiceTotal = 0.0
    var invoiceCont = 0
    private val invoiceList_Filter = ArrayList<InvoiceDao>()
    private var invoiceLabel: String = ""
    private var IsClearGroups = false


    private fun setShowEstimate() {
        TabType = preferences!!.getInt("estimate_tab_filter_type", 1)
        estimate_title!!.setText(mActivity!!.getString(R.string.estimates))
        create_estimate_layout!!.setBackgroundResource(R.drawable.solid_222222_13)
        create_estimate_textview!!.setText(mActivity!!.getString(R.string.create_a_new_estimate))
        // The title bar is only updated when the host is a live Main_Activity. This avoids
        // touching an activity that is finishing.
        if (activity as Main_Activity? != null) {
            if (!(activity as Main_Activity).isFinishing) {
                (activity as Main_Activity).setEstimateTitle(mActivity!!.getString(R.string.estimates))
            }
        }

    }

    private fun setShowCreditMemos() {
        TabType = preferences!!.getInt("cm_tab_filter_type", 1)
        estimate_title!!.setText(mActivity!!.getString(R.string.creditmemos))
        create_estimate_textview!!.setText(mActivity!!.getString(R.string.create_a_new_cm))
        if (activity as Main_Activity? != null) {
            if (!(activity as Main_Activity).isFinishing) {
                (activity as Main_Activity).setEstimateTitle(mActivity!!.getString(R.string.cms))
            }
        }

    }

    private fun setShowPurchaseOrder() {
        TabType = preferences!!.getInt("po_tab_filter_type", 1)
        estimate_title!!.setText(mActivity!!.getString(R.string.purchase_orders))
        create_estimate_textview!!.setText(mActivity!!.getString(R.string.create_a_new_po))
        if (activity as Main_Activity? != null) {
            if (!(activity as Main_Activity).isFinishing) {
                (activity as Main_Activity).setEstimateTitle(mActivity!!.getString(R.string.pos))
            }
        }

    }

    private fun setSort() {
        // The dialog and the empty-list adapter take fragmentType + 1, so their type numbering
        // starts at 1, not 0.
        invoiceSortDialog = SortByDialog(mActivity!!, R.style.Dialog, myApplication, fragmentType + 1)
        invoiceSortDialog!!.setSortListener {
            invoiceSortDialog!!.dismiss()
            var sort_type_estimate = preferences!!.getInt("Sort_type_est", 0)
            // Reads the saved sort order for the current document type. fragmentType 0 is
            // estimates, 1 is purchase orders and 2 is credit memos. Any other value keeps the
            // estimate key.
            when (fragmentType) {
                0 -> sort_type_estimate = preferences!!.getInt("Sort_type_est", 0)
                1 -> sort_type_estimate = preferences!!.getInt("Sort_type_po", 0)
                2 -> sort_type_estimate = preferences!!.getInt("Sort_type_cm", 0)
            }
            // The groups are cleared only when the sort order has changed since the last query.
            // Changing it can regroup the list in a different way.
            if (sort_type != sort_type_estimate) {
                IsClearGroups = true
            }
            isSwitchInvoiceEstimates = true
            queryData()
        }
        // The dialog is not shown once the activity is finishing, since showing a window then can
        // fail.
        if (!mActivity!!.isFinishing) {
            invoiceSortDialog!!.show()
        }


    }

    private fun setSwipeRefreshLayout(inflate: View) {
        swipeRefreshLayout = inflate.findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout
        class_header = inflate.findViewById(R.id.class_header)
        swipeRefreshLayout!!.setEnableNestedScroll(true)
        // Blocks touches on the content while a refresh is running, so the list cannot be used
        // during a sync.
        swipeRefreshLayout!!.setDisableContentWhenRefresh(true)
        swipeRefreshLayout!!.setEnableOverScrollDrag(true)
        swipeRefreshLayout!!.setScrollBoundaryDecider(MainEstimatesFragmentSetSwipeRefreshLayoutClosure())
        swipeRefreshLayout!!.setOnRefreshListener {
            if (!myApplication!!.isUploadComplete()) {
                return@setOnRefreshListener
            } else {
                // Sync starts only for a real refresh gesture, and only when myApplication allows
                // syncing. Otherwise the callback returns without doing anything.
                if (swipeRefreshLayout!!.isRefreshing) {
                    AppLog.logDebug("onRefresh")
                    // This sets the shared counter on BaseActivity before the sync starts. The
                    // result comes back through mHandler on this fragment.
                    BaseActivity.count = 3
                    SyncManager.startSyncWithHandler(mHandler, 0, preferences, myApplication)
                }
            }
        }
    }


    /**
     * Saves TabType under the key for the current document type. This is the same key that
     * setShowEstimate, setShowPurchaseOrder and setShowCreditMemos read back, defaulting to 1.
     */
    private fun setTypeTab() {
        when (fragmentType) {
            0 -> editor!!.putInt("estimate_tab_filter_type", TabType)
            1 -> editor!!.putInt("po_tab_filter_type", TabType)
            2 -> editor!!.putInt("cm_tab_filter_type", TabType)
        }
        // commit() writes the preference synchronously, so the saved tab is on disk before this
        // method returns.
        editor!!.commit()
    }

    private fun showEmptyList() {
        mLayoutManager = RecyclerViewNoBugLinearLayoutManager(mActivity)
        list_empty!!.setLayoutManager(mLayoutManager)
        list_empty!!.setLongPressDragEnabled(false)
        list_empty!!.setItemViewSwipeEnabled(false)
        list_empty!!.setMeasureEnabled(true)
        emptyListAdapter = EmptyListAdapter(mActivity, 5, fragmentType + 1)
        list_empty!!.setAdapter(emptyListAdapter)
    }

    private fun showSpecialIcon() {

        if (main_special != null) {
            // The background must be an AnimationDrawable, or the cast throws. The animation only
            // runs while the icon is visible.
            if (preferences!!.getBoolean("show_special_icon", false)) {
                main_special!!.visibility = View.VISIBLE
                val main_handDraw = main_special!!.background as AnimationDrawable
                main_handDraw.start()
            } else {
                main_special!!.visibility = View.GONE
            }
        }


    }

    private fun sortInvoiceList_DueDateTime() {
        val invoiceListHashMap = LinkedHashMap<Any?, Any>()
        DueDateSort(invoiceList_Filter)
        invoiceListHashMap.clear()
        val calendar_temp = Calendar.getInstance()
        AppLog.logDebug("invoiceListCopy:" + invoiceList_Filter.size)

        invoiceTotal = 0.0
        invoiceCont = invoiceList_Filter.size

        for (i in invoiceList_Filter.indices) {
            // The group total adds the balance due and the amount paid for each item. An item with
            // a balance of 40 and 60 paid adds 100 to invoiceTotal.
            invoiceTotal += AppUtils.parseDouble(invoiceList_Filter[i].getBalanceDue()) +
                    AppUtils.parseDouble(invoiceList_Filter[i].getPaidNum())
            var due_date_time = invoiceList_Filter[i].getDueDatetime()
            // A stored due-date time of 0 means it is not set, so the month is taken from the
            // due-date string instead.
            if (due_date_time == 0L) {
                calendar_temp.setTimeInMillis(AppUtils.toMillis(invoiceList_Filter[i].getDueDate()))
            } else {
                calendar_temp.setTimeInMillis(due_date_time)
            }

            // Moves the date to the first day of its month at 00:00:00, so every item due in the
            // same month gets the same key. For example, a due date of the 17th at 14:30 becomes
            // the 1st at 00:00.
            calendar_temp[calendar_temp[Calendar.YEAR], calendar_temp[Calendar.MONTH], 1, 0, 0] = 0
            calendar_temp.set(Calendar.MILLISECOND, 0)


            due_date_time = calendar_temp.timeInMillis
            invoiceList_Filter[i] = setDateString(invoiceList_Filter[i])
            val group2Model = Group2Model()
            group2Model.setInvoiceDao(invoiceList_Filter[i])
            group2Model.setInvoiceLabels(invoiceLabel)
            // A LinkedHashMap keeps the order in which keys were first added. Because DueDateSort
            // runs first, the month groups come out in due-date order.
            if (invoiceListHashMap.containsKey(due_date_time)) {
                (invoiceListHashMap[due_date_time] as ArrayList<Group2Model>).add(group2Model)
            } else {
                val list = ArrayList<Group2Model>()
                list.clear()
                list.add(group2Model)
                invoiceListHashMap.put(due_date_time, list)
            }
        }
        // Both lists are emptied before the groups are handed on. The filtered list only refills
        // when the data is queried again.
        invoiceList.clear()
        invoiceList_Filter.clear()
        val keys = invoiceListHashMap.keys
        for (key in keys) {
            val Push_Date = key
            val grouplist = invoiceListHashMap[key] as ArrayList<Group2Model>?
            val t = grouplist!![0].getInvoiceDao()!!.getDueDatetime()
            val temp_time = if (t == 0L) {
                AppUtils.toMillis(grouplist[0].getInvoiceDao()!!.getDueDate())
            } else {
                t
            }

            val formattedTime = DateFormatter.getInstance().formatMonthYear(
                Date(
                    temp_time
                ), preferences!!.getInt("Date_formatIndex", 5)
            )

            setInvoiceGroupDao(grouplist, temp_time, formattedTime, Push_Date.toString(), 0)
        }
    }
}
