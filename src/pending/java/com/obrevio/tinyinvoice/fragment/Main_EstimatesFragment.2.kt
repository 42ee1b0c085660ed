package com.obrevio.tinyinvoice.fragment

import android.content.SharedPreferences
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.Main_Activity
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.view.SwitchFragmentDialog
import com.drake.brv.BindingAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import app.db.DatabaseAccess
import java.util.Calendar
import kotlin.jvm.JvmField
import app.util.SyncManager
import app.util.AppUtils

class Main_EstimatesFragment : Fragment(), View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    var preferences: SharedPreferences? = null

    var mActivity: FragmentActivity? = null

    var myApplication: MyApplication? = null

    private var fragmentType: Int = 0

    private lateinit var mHandler: Handler
    private val invoiceList_Filter = ArrayList<InvoiceDao>()

    private var db: DatabaseAccess? = null


    private var IsMultiple: Boolean = false
    @JvmField
    var isSwitchInvoiceEstimates: Boolean = false
    @JvmField
    var swipeRefreshLayout: SmartRefreshLayout? = null

    private var isAll_Select: Boolean = false
    private var CheckedCount: Int = 0

    private var estimate_bar_rl: RelativeLayout? = null
    private var estimate_top_bar_rl: RelativeLayout? = null

    private var filter_layout: ConstraintLayout? = null
    private var multiple_select_layout: RelativeLayout? = null
    private var multiple_btn_layout: ConstraintLayout? = null

    private var switchFragmentDialog: SwitchFragmentDialog? = null

    private var CurrentStatus: Int = 0 // Current Status choice --- Filter_Tab

    private var year: Int = 0
    private var Q_year: Int = 0
    private var Q: Int = 0
    private var M_year: Int = 0
    private var M: Int = 0

    private val currentList = java.util.ArrayList<Group2Model>() // For Multiple delete total list.
    private var bindingAdapter: BindingAdapter?=null
    private fun Filter_Month() {

        val temp_list = java.util.ArrayList<InvoiceDao>()
        temp_list.clear()

        val instance = Calendar.getInstance()
        // The saved filter keys differ per fragment type; unknown types fall back to the estimate
        // keys. A missing year or month reads as 0, which matches no record, leaving the list
        // empty.
        M_year =
            when (fragmentType) {
                0 -> {
                    preferences!!.getInt("Filter_month_year_estimate", 0)
                }

                1 -> preferences!!.getInt("Filter_month_year_PO", 0)

                2 -> preferences!!.getInt("Filter_month_year_CM", 0)

                else -> {
                    preferences!!.getInt("Filter_month_year_estimate", 0)
                }
            }
        M = when (fragmentType) {
            0 -> preferences!!.getInt("Filter_month_estimate", 0)
            1 -> preferences!!.getInt("Filter_month_PO", 0)
            2 -> preferences!!.getInt("Filter_month_CM", 0)
            else -> {
                preferences!!.getInt("Filter_month_estimate", 0)
            }
        }

        for (k in invoiceList_Filter.indices) {
            if (invoiceList_Filter[k].createDatetime == 0L){
                instance.timeInMillis = AppUtils.parseDateMillis(invoiceList_Filter[k].getCreateDate())
            }else{
                instance.timeInMillis = invoiceList_Filter[k].getCreateDatetime()
            }
            // Calendar.MONTH is zero based while the saved month is one based.
            if (instance.get(Calendar.YEAR) == M_year && instance.get(Calendar.MONTH) + 1 == M) {
                temp_list.add(invoiceList_Filter[k])
            }
        }

        // The list is filtered in place, so callers must reload invoiceList_Filter before
        // filtering again or earlier filters stay applied.
        invoiceList_Filter.clear()
        invoiceList_Filter.ensureCapacity(temp_list.size)
        invoiceList_Filter.addAll(temp_list)

    }

    private fun Filter_Quarter() {

        val temp_list = java.util.ArrayList<InvoiceDao>()
        temp_list.clear()

        val instance = Calendar.getInstance()
        Q_year =
            when (fragmentType) {
                0 -> preferences!!.getInt("Filter_quarter_year_estimate", 0)
                1 -> preferences!!.getInt("Filter_quarter_year_PO", 0)
                2 -> preferences!!.getInt("Filter_quarter_year_CM", 0)
                else -> {
                    preferences!!.getInt("Filter_quarter_year_estimate", 0)
                }
            }
        Q =
            when (fragmentType) {
                // Quarter defaults to 1 when unset, unlike the year keys which default to 0.
                0 -> preferences!!.getInt("Filter_quarter_estimate", 1)
                1 -> preferences!!.getInt("Filter_quarter_PO", 1)
                2 -> preferences!!.getInt("Filter_quarter_CM", 1)
                else -> {
                    preferences!!.getInt("Filter_quarter_estimate", 1)
                }
            }
        val yearstarts = preferences!!.getString("setting_yearstarts", "Jan")
        var month = AppUtils.getMonthNumber(yearstarts)
        // The configured year start shifts quarters: with a start after January, quarter Q of
        // Q_year begins in the previous calendar year, e.g. start "Apr" (4), Q_year 2016, Q 1
        // gives April 2015.
        var startYear = Q_year - if (month > 1) 1 else 0
        // Each quarter is three months past the first, so Q 4 with start month 4 gives month 13
        // before wrapping.
        month += (Q - 1) * 3
        // Wrap into the next calendar year, e.g. month 13 becomes January of startYear + 1.
        if (month > 12) {
            month -= 12
            startYear++
        }
        // endMonth can reach at most 14 when month is 12; only 13 is rolled over below, so a
        // quarter starting in December keeps month 14 in the end value, which still compares
        // correctly as year*12+14 equals (year+1)*12+2.
        val endMonth = month + 2
        val endYear = startYear + if (endMonth == 13) {
            1
        } else {
            0
        }

        // Encoding year and month as one number lets a quarter that crosses a year boundary be
        // tested with a single range check, e.g. November 2016 to January 2017 is 24203..24205.
        val start =
            startYear * 12 + month // 这个值代表年、月，如 2016 1  表示值为 2016*12+1
        val end =
            endYear * 12 + if (endMonth == 13) {
                1
            } else {
                endMonth
            } // 这个值代表年、月，如 2016 1  表示值为 2016*12+1

        // Records with no stored datetime fall back to parsing the text create date, so both old
        // and new records are filtered the same way.
        for (k in invoiceList_Filter.indices) {
            if (invoiceList_Filter[k].createDatetime == 0L){
                instance.timeInMillis = AppUtils.parseDateMillis(invoiceList_Filter[k].getCreateDate())
            }else{
                instance.timeInMillis = invoiceList_Filter[k].getCreateDatetime()
            }
            // Calendar.MONTH is zero based, so 1 is added to match the one based months used in
            // start and end.
            val current = instance.get(Calendar.YEAR) * 12 + instance.get(Calendar.MONTH) + 1
            if (start <= current && current <= end) {
                temp_list.add(invoiceList_Filter[k])
            }
        }

        invoiceList_Filter.clear()
        invoiceList_Filter.ensureCapacity(temp_list.size)
        invoiceList_Filter.addAll(temp_list)
    }


    private fun Filter_Year() {
        val temp_list = java.util.ArrayList<InvoiceDao>()
        temp_list.clear()

        val instance = Calendar.getInstance()
        year =
            when (fragmentType) {
                0 -> {
                    preferences!!.getInt("Filter_year_estimate", 0)
                }
                1 -> preferences!!.getInt("Filter_year_PO", 0)
                2 -> preferences!!.getInt("Filter_year_CM", 0)
                else -> {
                    preferences!!.getInt("Filter_year_estimate", 0)
                }
            }

        for (k in invoiceList_Filter.indices) {
            if (invoiceList_Filter[k].createDatetime == 0L){
                instance.timeInMillis = AppUtils.parseDateMillis(invoiceList_Filter[k].getCreateDate())
            }else{
                instance.timeInMillis = invoiceList_Filter[k].getCreateDatetime()
            }
            if (instance.get(Calendar.YEAR) == year) {
                temp_list.add(invoiceList_Filter[k])
            }
        }
        invoiceList_Filter.clear()
        invoiceList_Filter.ensureCapacity(temp_list.size)
        invoiceList_Filter.addAll(temp_list)
    }

    /**
     * Maps a tab index to a status code; any other index leaves CurrentStatus unchanged.
     */
    private fun Filter_Tab(tabIndex: Int) {
        when (tabIndex) {
            1 -> CurrentStatus = 0
            2 -> CurrentStatus = 4
            3 -> CurrentStatus = 5
            4 -> CurrentStatus = 3
            else -> {
            }
        }


    }

    /**
     * Leaves multiple select mode: clears the selection, removes the footer and toggles the
     * adapter back, then restores refresh, the top bars, the filter layout and the bottom
     * navigation.
     */
    private fun Multiple_Done() {
        isAll_Select = false
        IsMultiple = false
        currentList.clear()
        if (bindingAdapter!= null) {
            bindingAdapter!!.removeFooterAt(animation = false)
            bindingAdapter!!.toggle()
        }
        CheckedCount = currentList.size
        swipeRefreshLayout!!.setEnableRefresh(true)
        multiple_select_layout!!.visibility = View.GONE
        estimate_top_bar_rl!!.visibility = View.VISIBLE
        estimate_bar_rl!!.visibility = View.VISIBLE
        filter_layout!!.visibility = View.VISIBLE
        multiple_btn_layout!!.visibility = View.GONE
        // The activity may be gone or finishing when this runs, so bottom navigation is only
        // touched while it is alive.
        if (activity as Main_Activity? != null && !(activity as Main_Activity).isFinishing) {
            (activity as Main_Activity).setBottomNavVisible(true)
        }
    }

    /**
     * Removes every selected record inside one database transaction so the removals are committed
     * together; nothing happens when the selection is empty.
     */
    private fun RemoveAll() {
        if (currentList.size > 0) {
            db!!.database.beginTransaction()
            for (i in currentList.indices) {
                val childPostion2Dao = currentList[i]
                val dao: InvoiceDao? = childPostion2Dao.invoiceDao
                // Every selected Group2Model is expected to carry an InvoiceDao; a null one throws
                // here, before the transaction is marked successful.
                upDateInvoiceData_Remove(dao!!)

            }
            db!!.database.setTransactionSuccessful()
            db!!.database.endTransaction()
            // Sync starts only after the transaction has been committed.
            SyncManager.syncCreditMemos(preferences, 0, myApplication)
            currentList.clear()
            CheckedCount = currentList.size
            Multiple_Done()
            // Message 0 asks the handler to refresh the list once the selection has been reset.
            mHandler.sendEmptyMessage(0)
        }
    }

    /**
     * Builds a PDF only when at least one record is selected.
     */
    private fun SendEmail_Multiple() {
        if (currentList.size > 0) {
            CreatePDF()
        }

    }


    /**
     * The dialog is created once and reused; the selected type is read from preferences when the
     * switch listener fires.
     */
    private fun SwitchFragment() {
        if (switchFragmentDialog == null) {
            switchFragmentDialog = SwitchFragmentDialog(mActivity!!, R.style.Dialog, myApplication,0).apply {
                setOnSwitchListener {
                    switchFragmentDialog!!.dismiss()
                    when (preferences!!.getInt("estimate_fragment_type", 0)) {
                        0 -> {
                            setShowEstimate()
                        }

                        1 -> {
                            setShowPurchaseOrder()
                        }

                        2 -> {
                            setShowCreditMemos()
                        }
                    }
                    // Set before queryData so the reload is treated as a switch between document
                    // types.
                    isSwitchInvoiceEstimates = true
                    queryData()
                }
            }
        }
        // Showing a dialog on a finishing activity would fail, so it is skipped then.
        if (!mActivity!!.isFinishing) {
            switchFragmentDialog!!.show()
        }

    }
}
