package com.obrevio.tinyinvoice.fragment

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.db.DatabaseAccess
import app.util.AppLog
import app.util.AppUtils
import app.util.InvoiceHelper
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.Main_Activity
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.activity.NewInvoicesActivity
import com.obrevio.tinyinvoice.activity.NotificationActivity
import com.obrevio.tinyinvoice.activity.SearchActivity
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.LinkedHashMap
import kotlin.jvm.JvmField

class Main_EstimatesFragment : Fragment(), View.OnClickListener, Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {
    private var isPause = false
    private var isRunQuaryDataThrend = false
    private var isRefresh = false
    var mActivity: FragmentActivity? = null
    private var db: DatabaseAccess? = null
    var myApplication: MyApplication? = null
    private var progressDialog: ProgressDialog? = null
    var preferences: SharedPreferences? = null
    internal var editor: SharedPreferences.Editor? = null
    private lateinit var mHandler: Handler
    val updateinvoiceList: ArrayList<InvoiceDao> = ArrayList()
    lateinit var currency: String
    private lateinit var invoiceType: String
    private lateinit var GroupMap: LinkedHashMap<String, GroupDao>
    private lateinit var totalString: String
    private lateinit var CreditString: String
    private var export_file: ArrayList<File>? = null
    private var fileUris: ArrayList<Uri>? = null
    private lateinit var Emailtitletring: String
    private lateinit var SendEmailLauncher: ActivityResultLauncher<Intent>
    private var fragmentType = 0
    @JvmField
    var swipeRefreshLayout: SmartRefreshLayout? = null
    private var isshowGuide = false
    private var new_estimate: TextView? = null
    private var invoiceSourceSize = 0
    private var TabType = 0
    private var invoicesszie = 0
    @JvmField
    var isSwitchInvoiceEstimates = false

    companion object {
        /**
         * This flag is in the companion object, so it is shared by every instance of this
         * fragment.
         */
        private var isOpen = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity
        myApplication = mActivity!!.application as MyApplication
        db = myApplication!!.databaseAccess
        // mHandler is lateinit, so it must be assigned before this line. Reading it unassigned
        // throws.
        myApplication!!.setSyncHandler(mHandler)
        myApplication!!.setCurrentActivity(mActivity)
        preferences = mActivity!!.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE)
        editor = preferences!!.edit()
        isSwitchInvoiceEstimates = true
        // The non-null default "$" is why the !! cannot fail here.
        currency = preferences!!.getString("setting_currency", "$")!!
        AppLog.logDebug("onCreate")
    }

    private fun upDateInvoiceData1(dao: InvoiceDao) {
        dao.setAccessDate(AppUtils.formatDate(Date()))
        // This marks the record with sync status 1. upDateInvoiceData2 uses 0 instead and also
        // clears the folder ID.
        dao.setSyncStatus(1)
        dao.setUpdataTag(1)
        db!!.updateInvoiceReadFlag(dao)
        // Every changed invoice is also collected in updateinvoiceList. Nothing here clears that
        // list.
        updateinvoiceList.add(dao)
    }

    private fun upDateInvoiceData2(dao: InvoiceDao) {
        dao.setAccessDate(AppUtils.formatDate(Date()))
        dao.setSyncStatus(0)
        dao.setUpdataTag(1)
        dao.setBelongFolderID("")
        db!!.updateInvoiceReadFlag(dao)
        updateinvoiceList.add(dao)
    }

    internal fun upDateInvoiceData_Remove(dao: InvoiceDao) {
        dao.setAccessDate(AppUtils.formatDate(Date()))
        dao.setAccessDatetime(Date().time)
        // sync status 2 marks the invoice as removed
        dao.setSyncStatus(2)
        dao.setUpdataTag(1)
        db!!.removeInvoice(dao)
        updateinvoiceList.add(dao)
    }

    /**
     * A group name not yet in GroupMap creates a new group with the given open state, rather than
     * updating one.
     */
    internal fun updateGroup(groupName: String, isOpen: Int) {
        if (GroupMap.containsKey(groupName)) {
            GroupMap[groupName]!!.isOpen = isOpen
            db!!.updateGroupOpenState(GroupMap[groupName]!!.groupID, isOpen, System.currentTimeMillis())
            GroupMap[groupName] = GroupMap[groupName]!!
        } else {
            setNewGroup(groupName, isOpen)
        }
    }

    private fun updateStatus() {
        val list: MutableList<InvoiceDao> = ArrayList()
        list.clear()
        list.addAll(myApplication!!.databaseAccess.getAllInvoices())
        val changedList: MutableList<InvoiceDao> = ArrayList()
        changedList.clear()
        for (i in list.indices) {
            var paidNum = 0.0
            // A null or empty paid amount counts as 0. The credit and withholding fields are
            // handled the same way.
            if (list[i].paidNum != null && "" != list[i].paidNum) {
                paidNum = AppUtils.parseMoney(list[i].paidNum)
            }
            var tax = 0.0
            // A null tax type leaves tax at 0. Type 1 adds one or two tax lines, type 2 subtracts
            // the deducted tax, and type 3 adds per-item tax. Any other type adds nothing.
            if (list[i].invTaxType != null) {
                if (list[i].invTaxType == 1) {

                    // A tax-inclusive first line is already inside the subtotal, so it adds 0 here
                    // to avoid counting it twice.
                    tax = if ("YES" != list[i].firstInvoiceTaxInclusive ) {
                        list[i].invTaxOneTotal
                    } else {
                        0.0
                    }

                    // 两条线
                    if (list[i].invUseSubTaxTwo != null && list[i].invUseSubTaxTwo==1 && "YES" != list[i].secondInvoiceTaxInclusive) {
                        tax += list[i].invTaxTwoTotal
                    }
                } else if (list[i].invTaxType == 2) {
                    tax = -list[i].invDeductedTaxTotal
                } else if (list[i].invTaxType == 3 &&
                    list[i].invPerItemInclusive != null && list[i].invPerItemInclusive==0) {
                    tax = list[i].invPerItemTaxTotal
                }
            }
            var withHoling = 0.0
            // Withholding applies only with tax type 1, and only when it is enabled and holds a
            // non-empty amount.
            if (list[i].invTaxType == 1 && list[i].invUseWithHolding!=null && list[i].invUseWithHolding==1
                && list[i].withHoldingMoney != null && "" != list[i].withHoldingMoney) {
                withHoling = AppUtils.parseMoney(list[i].withHoldingMoney)
            }
            var creditNote = 0.0
            if (list[i].creditMoney != null && "" != list[i].creditMoney) {
                creditNote = AppUtils.parseMoney(list[i].creditMoney)
            }
            var shipping = 0.0
            // The shipping setting is read for every invoice, and shipping counts only when the
            // setting is on.
            val is_shipping  = preferences!!.getBoolean("setting_shippingfields",false)
            if (is_shipping && list[i].shippingMoney != null) {
                shipping = AppUtils.parseMoney(list[i].shippingMoney)
            }
            // The status is saved here and written back after the money fields are recomputed, so
            // the recalculation never changes an invoice's status.
            val orignalS = list[i].status
            var disca = 0.0
            // Any nonzero flag means a percentage discount of the subtotal, rounded to money.
            // Otherwise the discount field is taken as a fixed amount.
            if (list[i].isUseDiscountPercent != 0) {
                disca = AppUtils.roundMoney(AppUtils.parseNumber(list[i].discountPercent)*AppUtils.parseMoney(list[i].subTotalNum)/100)
            } else {
                disca = AppUtils.roundMoney(AppUtils.parseNumber(list[i].discount))
            }
            // The total is subtotal plus tax minus discount plus shipping. For example, a subtotal
            // of 100 with tax 10, a 10% discount (10) and shipping 5 gives 105.
            val total = AppUtils.parseMoney(list[i].subTotalNum)+ tax- disca+ shipping
            // Withholding, credit and payments only reduce the balance, never the total. From a
            // total of 105 with withholding 0, credit 5 and paid 20, the balance is 80.
            val amountBalance = total - withHoling - creditNote - paidNum
            list[i].totalMoney = AppUtils.formatMoney(total)
            list[i].balanceDue = AppUtils.formatMoney(amountBalance)
            // Adding the payments back gives the balance before any payment. With the numbers
            // above that is 80 + 20 = 100.
            list[i].balanceDueOriginal = AppUtils.formatMoney(amountBalance + paidNum)
            list[i].status = orignalS
            changedList.add(list[i])
        }
        // Every invoice is written back, even one whose values did not change.
        for (invoiceDao in changedList) {
            myApplication!!.databaseAccess.updateInvoiceReadFlag(invoiceDao)
        }

    }

    @SuppressLint("RtlHardcoded")
    override fun onClick(v: View) {
        when (v.id) {
            R.id.main_notification ->
                if (AppUtils.isClickAllowed()) {
                    mActivity!!.startActivity(
                        Intent(
                            mActivity,
                            NotificationActivity::class.java
                        )
                    )
                }

            R.id.main_special -> if (activity as Main_Activity? != null) {
                if (!(activity as Main_Activity).isFinishing) {
                    (activity as Main_Activity?)!!.requestSubscriptionDialog()
                }
            }

            // Tapping the tab that is already selected does nothing. Otherwise the tab is switched
            // and message 1003 reloads the data with its groups cleared.
            R.id.all_layout -> if (TabType != 1) {
                if (AppUtils.isClickAllowed()) {
                    TabType = 1
                    setTypeTab()
                    mHandler.sendEmptyMessage(1003)
                    SwitchTab(1)
                    AppLog.logDebug("all_item")
                }
            }

            R.id.unsent_layout -> if (TabType != 4) {
                if (AppUtils.isClickAllowed()) {
                    TabType = 4
                    setTypeTab()
                    mHandler.sendEmptyMessage(1003)
                    SwitchTab(4)
                }
            }

            R.id.issued_layout -> if (TabType != 2) {
                if (AppUtils.isClickAllowed()) {
                    TabType = 2
                    setTypeTab()
                    mHandler.sendEmptyMessage(1003)
                    SwitchTab(2)
                    AppLog.logDebug("unpaid_item")
                }
            }

            R.id.approved_layout ->
                if (TabType != 3) {
                    if (AppUtils.isClickAllowed()) {
                        TabType = 3
                        setTypeTab()
                        mHandler.sendEmptyMessage(1003)
                        SwitchTab(3)
                    }
                }

            R.id.estimate_main_business_layout -> if (activity as Main_Activity? != null) {
                if (!(activity as Main_Activity).isFinishing) {
                    (activity as Main_Activity?)!!.openBusinessList()
                }
            }

            R.id.estimate_title ->
                if (AppUtils.isClickAllowed()) SwitchFragment()

            R.id.filter_text_rl ->
                if (AppUtils.isClickAllowed()) setFilter()

            R.id.sort_btn ->
                if (AppUtils.isClickAllowed()) setSort()

            R.id.Multiple_choice_btn -> setMultiple_Choice()

            R.id.multiple_email -> if (!isPause && isDialong(
                    invoicesszie,
                    0,
                    null
                )
            ) {
                swipeRefreshLayout!!.setEnableRefresh(true)
                SendEmail_Multiple()
            }

            R.id.multiple_remove -> {
                swipeRefreshLayout!!.setEnableRefresh(true)
                RemoveAll()
            }

            R.id.select_all -> setMultiple_Select_All()

            R.id.select_done -> Multiple_Done()

            R.id.search_imageview -> {
                isOpen = true
                isRefresh = true
                val intent = Intent(mActivity, SearchActivity::class.java)
                // The search screen receives fragmentType shifted by one.
                intent.putExtra("Search_Source_Type", fragmentType + 1)
                startActivity(intent)
            }

            // Both the layout and the button start a new estimate, but only when the fragment is
            // not paused and isDialong allows it.
            R.id.create_estimate_layout, R.id.new_estimate -> if (!isPause && isDialong(
                    invoicesszie, 0,
                    FragmentCallback(this)
                )
            ) {
                AppLog.logDebug("RewardedAdClosed11111")
                // commit() writes synchronously, so invoiceType and isClear are stored before
                // NewInvoicesActivity starts and reads them.
                editor!!.putString("invoiceType", invoiceType)
                editor!!.putBoolean("isClear", true)
                editor!!.commit()
                startActivity(Intent(mActivity, NewInvoicesActivity::class.java))
            }
        }
    }


    /**
     * The dialog is dismissed only while the activity is alive and the dialog is showing, so
     * calling this more than once is harmless.
     */
    fun hideProgressDialog() {
        if (mActivity != null) {
            if (!mActivity!!.isFinishing) {
                if (progressDialog != null) {
                    if (progressDialog!!.isShowing) {
                        AppLog.logDebug("hideProgressDialog")
                        progressDialog!!.dismiss()
                    }
                }
            }
        }
    }

    private var IsClearGroups = false
    /**
     * Message codes: 0 queries data, 1 finishes a query, 1003 reloads after a tab switch, 10
     * shares by email, 12 shows the data error, and 101 ends a failed refresh.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            0 -> queryData()
            1 -> {
                if (preferences!!.getBoolean("First_Est_guide", true)) {
                    if (isshowGuide) {
                        isshowGuide = false
                        showGuideView()
                    }
                }
                AppLog.logDebug("new_estimate:" + new_estimate!!.width)
                setData()
                swipeRefreshLayout!!.isRefreshing()
                // When there is data, the dialog stays up another 500 ms, presumably while the
                // list draws. With no data it closes at once.
                if (invoiceSourceSize > 0) {
                    mHandler.postDelayed({ hideProgressDialog() }, 500)
                } else {
                    hideProgressDialog()
                }
                // This clears the query-running flag once the results have been applied.
                isRunQuaryDataThrend = false
                swipeRefreshLayout!!.finishRefresh()
                AppLog.logSecondary("handleMessage")
            }
            1003 -> {
                // The groups are cleared so the next query rebuilds them for the new tab.
                IsClearGroups = true
                isSwitchInvoiceEstimates = true
                queryData()
            }
            10 -> {
                hideProgressDialog()
                // This relies on export_file and fileUris being filled before message 10 is sent.
                // The !! throws if either is null.
                InvoiceHelper.getInstance().shareInvoiceByEmail(mActivity!!,
                    myApplication!!,
                    preferences!!,
                    export_file!!,
                    fileUris!!,
                    Emailtitletring,
                    totalString,
                    CreditString,
                    "Invoice",
                    SendEmailLauncher
                )
            }
            12 -> {
                hideProgressDialog()
                Toast.makeText(
                    mActivity!!,
                    mActivity!!.resources.getString(R.string.dataerror_toast),
                    Toast.LENGTH_SHORT
                ).show()
            }
            101 -> swipeRefreshLayout!!.finishRefresh(false)
        }
        // Returning false tells the Handler the message was not fully consumed.
        return false
    }
}
