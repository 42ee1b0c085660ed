package com.obrevio.tinyinvoice.fragment

import android.os.Handler
import android.os.Looper
import android.view.View
import android.content.SharedPreferences
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.db.DatabaseAccess
import app.util.DateFormatter
import app.util.AppUtils
import app.util.SyncManager
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.dao.ItemsDao
import com.obrevio.tinyinvoice.dao.LogsDao
import com.obrevio.tinyinvoice.dao.PayHistoryDao
import com.obrevio.tinyinvoice.view.FilterDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.Calendar
import java.util.Date
import kotlin.jvm.JvmField

class Main_InvoicesFragment : Fragment(), View.OnClickListener, Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {
    private var db: DatabaseAccess? = null
    private var preferences: SharedPreferences? = null
    private var mActivity: FragmentActivity? = null
    private var myApplication: MyApplication? = null
    private var IsClearGroups = false
    private var isshowGuide = false
    /**
     * Bound to the main looper, so messages are handled on the UI thread by this fragment's
     * handleMessage.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper(), this)
    private var no_data_nested: NestedScrollView? = null
    private var invoice_bar_rl: RelativeLayout? = null
    private var filter_layout: ConstraintLayout? = null
    private var invoices_title: TextView? = null
    @JvmField
    var swipeRefreshLayout: SmartRefreshLayout? = null
    private var GroupMap = LinkedHashMap<String, GroupDao>()
    private var titleString: String = ""
    var dateformat_index = 0
    private var currentCalendar = Calendar.getInstance()
    private val currentList = ArrayList<Group2Model>()
    private var invoiceSourceSize = 0
    private var CheckedCount = 0

    @JvmField
    var isSwitchInvoiceEstimates = false

    var IsMultiple: Boolean = false
    var isedit: Boolean = false
    var isTrash: Boolean = false

    var multiple_btn_layout: ConstraintLayout? = null
    var multiple_email: RelativeLayout? = null
    var multiple_icon_email: ImageView? = null
    var multiple_email_text: AppCompatTextView? = null
    var max_wring: TextView? = null
    var multiple_mark_paid: RelativeLayout? = null

    var multiple_move: RelativeLayout? = null
    var multiple_remove: RelativeLayout? = null
    var multiple_put_back: RelativeLayout? = null
    var multiple_delete: RelativeLayout? = null

    private fun intiMultipleBtn(rootview: View) {
        multiple_btn_layout = rootview.findViewById(R.id.multiple_btn_layout)
        multiple_email = rootview.findViewById(R.id.multiple_email)
        multiple_icon_email = rootview.findViewById(R.id.multiple_icon_email)
        multiple_email_text = rootview.findViewById(R.id.multiple_email_text)
        max_wring = rootview.findViewById(R.id.max_wring)

        multiple_mark_paid = rootview.findViewById(R.id.multiple_mark_paid)
        multiple_move = rootview.findViewById(R.id.multiple_move)
        multiple_remove = rootview.findViewById(R.id.multiple_remove)
        multiple_put_back = rootview.findViewById(R.id.multiple_put_back)
        multiple_delete = rootview.findViewById(R.id.multiple_delete)

        // Trash-only actions (put back, delete) start hidden and the normal actions start visible.
        // The whole action bar stays hidden until multiple selection begins.
        multiple_email!!.visibility = View.VISIBLE
        multiple_mark_paid!!.visibility = View.VISIBLE
        multiple_move!!.visibility = View.VISIBLE
        multiple_remove!!.visibility = View.VISIBLE
        multiple_put_back!!.visibility = View.GONE
        multiple_delete!!.visibility = View.GONE

        multiple_email!!.setOnClickListener(this)
        multiple_mark_paid!!.setOnClickListener(this)
        multiple_move!!.setOnClickListener(this)
        multiple_remove!!.setOnClickListener(this)

        multiple_btn_layout!!.visibility = View.GONE
    }

    private val updateitemList = ArrayList<ItemsDao>()
    private val updatelogsList = ArrayList<LogsDao>()
    private val updatepayhistoryList = ArrayList<PayHistoryDao>()
    private val updateinvoiceList = ArrayList<InvoiceDao>()
    private fun isDialong(type: Int):  Boolean{
        // Forwards to AppUtils.recalcCount with fixed keys, passing through the given type.
        val rate_dialog = AppUtils.recalcCount(myApplication, mActivity, true, "PAY61_A", "_1ST_ADD_INVOICE", type)

        return rate_dialog
    }

    /**
     * Shows the first guide after onCreateView if it is still pending.
     */
    private fun onCreateViewGuideCheck(main_InvoicesFragment: Main_InvoicesFragment) {
        // The guide is shown only while the "First_business_guide" preference is still true
        // (default true) and a guide was requested. The flag is reset first so the guide shows at
        // most once per request.
        if (main_InvoicesFragment.preferences!!.getBoolean(
                "First_business_guide",
                true
            ) && main_InvoicesFragment.isshowGuide
        ) {
            main_InvoicesFragment.isshowGuide = false
            main_InvoicesFragment.showGuideView1()
        }
    }

    /**
     * Marks every selected invoice as fully paid. Each one gets a payment-history row for its
     * whole remaining balance, and its balance is set to 0. Does nothing when nothing is selected.
     */
    private fun paidAll() {
        if (currentList.size > 0) {
            // The update lists are cleared first, so they only hold records from this run.
            updateinvoiceList.clear()
            updatepayhistoryList.clear()
            updatelogsList.clear()
            updateitemList.clear()

            currentList.forEachIndexed { index, model ->
                val filter_parent_postion = model.getParentPosition()
                val postion = model.getPostion()
                // The names are crossed over here. currentAmount holds the balance due, and
                // balance_due holds the amount already paid.
                val currentAmount = model.getInvoiceDao()!!.getBalanceDue()
                val balance_due = model.getInvoiceDao()!!.getPaidNum()
                val payHistoryDao = PayHistoryDao()
                payHistoryDao.setPayHistoryID(myApplication!!.generateUuid())
                payHistoryDao.setAccessDate(AppUtils.dateToString(Date()))
                payHistoryDao.setCurrentAmount(AppUtils.roundAmount(currentAmount))
                payHistoryDao.setNote(mActivity!!.getResources().getString(R.string.textviewfullypaid))
                payHistoryDao.setPayDate(
                    AppUtils.dateToString(
                        Date()
                    )
                )
                payHistoryDao.setPayDatetime(System.currentTimeMillis())
                // Sync status 0 with update tag 1 marks the new payment record as not yet synced.
                payHistoryDao.setSyncStatus(0)
                payHistoryDao.setBelongInvoiceID(model.getInvoiceDao()!!.getInvoiceID())
                payHistoryDao.setUpdataTag(1)
                payHistoryDao.setDataCreationVersion(AppUtils.getAppVersion(this.mActivity))
                db!!.insertPayHistory(payHistoryDao)

                updatepayhistoryList.add(payHistoryDao)


                model.getInvoiceDao()!!.setAccessDate(AppUtils.dateToString(Date()))
                model.getInvoiceDao()!!.setAccessDatetime(
                    Date().getTime()
                )
                // The new paid total is the old paid amount plus the balance, e.g. 40.0 paid +
                // 60.0 due gives 100.0 paid and 0.0 due.
                model.getInvoiceDao()!!
                    .setPaidNum(AppUtils.roundAmount(balance_due + currentAmount))

                model.getInvoiceDao()!!.setBalanceDue(AppUtils.roundAmount(0.0))
                model.getInvoiceDao()!!.setStatus("Paid")
                model.getInvoiceDao()!!.setUpdataTag(1)
                db!!.updateInvoicePaymentState(model.getInvoiceDao()!!)
            }
            // The sync runs once after all invoices are written, not once per invoice.
            SyncManager.syncCreditMemos(
                preferences, 1,
                myApplication
            )
            // The selection is cleared before Multiple_Done, so CheckedCount becomes 0. The
            // handler message then refreshes the list on the main thread.
            currentList.clear()
            CheckedCount = currentList.size
            Multiple_Done()
            mHandler.sendEmptyMessage(0)
        }
    }

    /**
     * Removes the group from both the database and the in-memory map. An unknown name does
     * nothing.
     */
    private fun removeGroup(stringName: String) {
        if (GroupMap.containsKey(stringName)) {
            val groupDao = GroupMap[stringName]
            db!!.deleteGroup(groupDao!!.getGroupID())
            GroupMap.remove(stringName)
        }
    }

    private var startTime: Long = 0

    private var endTime: Long = 0
    private var filterDialog: FilterDialog? = null

    private fun setData() {
        // Every data load leaves edit and trash modes.
        isedit = false
        isTrash = false
        setAdapter()
        invoices_title!!.text = titleString
        // With no source invoices, the list, bar and filter are hidden and the empty view is
        // shown. Otherwise they are made visible only outside multiple-selection mode, so the
        // selection layout stays as it is.
        if (invoiceSourceSize == 0) {
            no_data_nested!!.visibility = View.VISIBLE
            invoice_bar_rl!!.visibility = View.GONE
            filter_layout!!.visibility = View.GONE
            swipeRefreshLayout!!.visibility = View.GONE
            showEmptyList()
        } else {
            setTopBarText()
            if (!IsMultiple) {
                no_data_nested!!.visibility = View.GONE
                invoice_bar_rl!!.visibility = View.VISIBLE
                filter_layout!!.visibility = View.VISIBLE
                swipeRefreshLayout!!.visibility = View.VISIBLE
            }
        }
    }

    private fun setDateString(mInvoiceDao: InvoiceDao): InvoiceDao {
        var status = mInvoiceDao.getStatus()
        var dueStr = ""
        var overstr = ""
        if ("Paid" != status) {
            val date: Date = AppUtils.parseDate(mInvoiceDao.getDueDate())
            dueStr = (mActivity!!.getResources().getString(R.string.due) + " "
                    + DateFormatter.getInstance().formatShortDate(date, dateformat_index))
            // Due dates and today are compared as whole days
            var time: Long = 0
            val invoiceDateTime: Long = mInvoiceDao.getDueDatetime()
            // A due datetime of 0 means none was stored, so the parsed due-date string is used
            // instead.
            time = if (invoiceDateTime == 0L) {
                date.time / 60 / 60 / 24 / 1000
            } else {
                invoiceDateTime / 60 / 60 / 24 / 1000
            }
            // Both dates are reduced to whole days since the epoch (ms / 1000 / 60 / 60 / 24), so
            // a due date later today still counts as today. For example, 1,700,000,000,000 ms
            // gives day 19675.
            if (time <= currentCalendar.timeInMillis / 60 / 60 / 24 / 1000) {
                // When the due day equals today, the invoice is shown as "Draft" and not overdue.
                // Only a due day strictly before today makes it overdue.
                if (time != currentCalendar.timeInMillis / 60 / 60 / 24 / 1000) {
                    // One day overdue sets the status but leaves overstr empty, so no day count is
                    // shown. Only a gap of two or more days gets the "overdue N days" text.
                    if (currentCalendar.timeInMillis / 60 / 60 / 24 / 1000 - time == 1L) {
                        status = "Overdue"
                    } else if (currentCalendar.timeInMillis / 60 / 60 / 24 / 1000 - time == 0L) {
                        status = "Draft"
                    } else {
                        status = "Overdue"
                        overstr = mActivity!!.getString(R.string.overdue_new) + " " + (currentCalendar.timeInMillis / 60 / 60 / 24 / 1000 - time)
                        // The singular day string only fits a gap of exactly 1. Since 1 is handled
                        // above, this path always ends up with the plural string.
                        overstr += if ((currentCalendar.timeInMillis / 60 / 60 / 24 / 1000 - time) == 1L) {
                            " " + mActivity!!.getString(R.string.textview_day)
                        } else {
                            " " + mActivity!!.getString(R.string.textview_days)
                        }
                    }
                } else {
                    status = "Draft"
                }
            } else {
                status = "Draft"
            }
        } else {
            // For paid invoices only the payment date is shown. Status is left as "Paid" and
            // overstr stays empty.
            val paidDate = AppUtils.formatDate(
                Date(mInvoiceDao!!.getLatestPaymentDate()),
                dateformat_index
            )
            dueStr = mActivity!!.getString(R.string.paid_on, paidDate)
        }
        // This changes the passed-in invoice in place, and the same object is returned.
        mInvoiceDao!!.setStatus(status)
        mInvoiceDao!!.setDueString(dueStr)
        mInvoiceDao!!.setOverdueString(overstr)
        return mInvoiceDao
    }

    private fun setFilter() {
        filterDialog = FilterDialog(mActivity!!, R.style.Dialog, myApplication, startTime, endTime,0)
        // Applying a filter closes the dialog and reloads the data with the group map cleared.
        filterDialog!!.setFilterListener(FilterDialog.FilterListener {
            filterDialog!!.dismiss()
            IsClearGroups = true
            isSwitchInvoiceEstimates = true
            queryData()
        })
        // The dialog isn't shown when the activity is finishing, since showing a window then would
        // fail.
        if (!mActivity!!.isFinishing) {
            filterDialog!!.show()
        }
    }
}
