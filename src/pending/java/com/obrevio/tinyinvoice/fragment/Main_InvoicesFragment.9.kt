package com.obrevio.tinyinvoice.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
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
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.Main_Activity
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.activity.NewInvoicesActivity
import com.obrevio.tinyinvoice.activity.NotificationActivity
import com.obrevio.tinyinvoice.activity.SearchActivity
import com.obrevio.tinyinvoice.adpter.GroupAdapter
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.dao.PayHistoryDao
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import database.CacheManager
import app.util.AppLog
import app.util.AppUtils
import app.util.InvoiceHelper
import java.util.Calendar
import kotlin.jvm.JvmField

class Main_InvoicesFragment : Fragment(), View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    private val mHandler = Handler(this)

    private var mActivity: FragmentActivity? = null
    private var preferences : SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var myApplication: MyApplication? = null
    private var db : CacheManager? = null
    @JvmField
    var swipeRefreshLayout: SmartRefreshLayout? = null

    private var groupAdapter: GroupAdapter? = null

    private var invoicesszie = 0
    private var isRunQuaryDataThrend = false;
    private var isPause = false;
    private var new_invoice:TextView? = null

    @JvmField
    var isSwitchInvoiceEstimates: Boolean = false

    private val payhistroy : HashMap<String, PayHistoryDao> = HashMap()

    private var  first_invoice_rate_layout : ConstraintLayout? =null

    private var isRefresh = false

    companion object {
        private var isOpen = false
    }

    private var progressDialog : ProgressDialog? = null
    private var invoiceSourceSize = 0

    private var invoice_tab_filter_type: Int = 0

    private var GroupMap: LinkedHashMap<String, GroupDao> = LinkedHashMap()

    private var  Emailtitletring: String = ""

    private var  CreditString: String = ""
    private var totalString: String = ""

    private val SendEmailLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    private var export_file: java.util.ArrayList<java.io.File>? = null
    private var   fileUris: ArrayList<Uri>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity
        myApplication = (mActivity!!.application) as MyApplication
        db = myApplication!!.getDatabaseAccess()
        // The application keeps this handler for UI messages, so messages sent through it are
        // routed to handleMessage here.
        myApplication!!.setUiHandler(mHandler)
        myApplication!!.setCurrentActivity(mActivity)
        preferences = (mActivity as FragmentActivity).getSharedPreferences("tinyinvoice", Activity.MODE_PRIVATE)
        editor = preferences!!.edit()
        isSwitchInvoiceEstimates = true
    }



    override fun handleMessage(msg: Message): Boolean {
        when(msg.what){
            0 -> {
                queryData()
            }

            1 -> {
                AppLog.logSecondary("new_invoice:"+new_invoice!!.width)

                // The rating prompt is shown only while the preference is still unset or true and
                // exactly one invoice exists.
                if (preferences!!.getBoolean(
                        "First_Invoice_Rate",
                        true
                    ) && invoicesszie > 0 && invoicesszie == 1) {

                    first_invoice_rate_layout!!.visibility = View.VISIBLE
                } else {

                    first_invoice_rate_layout!!.visibility = View.GONE
                }

                setData()
                swipeRefreshLayout!!.isRefreshing


                // The list is rebuilt half a second later on the handler thread. The progress
                // dialog is hidden only when that rebuild finishes, or at once if there is nothing
                // to show.
                if (invoiceSourceSize > 0) {
                    mHandler.postDelayed(Runnable {
                        // The adapter is cleared first so the rebuild does not append duplicates
                        // of rows already shown.
                        groupAdapter!!.mutable.clear()
                        InvoiceMap!!.values.forEach { currentInvoice ->
                            val value = InvoiceHelper.getInstance()
                                .getInvoiceShowMsgByCurrentInv(currentInvoice, db)
                            groupAdapter!!.addData(value)
                        }
                        if (groupAdapter!!.mutable.isEmpty()) {
                            no_item_bg!!.visibility = View.VISIBLE
                        } else {
                            no_item_bg!!.visibility = View.GONE
                        }
                        hideProgressDialog()
                    }, 500)
                } else {
                    hideProgressDialog()
                }
                // The query flag is cleared here, before the delayed rebuild runs, so another
                // query may start while the list is still pending.
                isRunQuaryDataThrend = false
                swipeRefreshLayout!!.finishRefresh()
                AppLog.logSecondary("handleMessage:" + groupAdapter!!.modelCount.toString())
            }

            12 -> {
                hideProgressDialog()
                Toast.makeText(mActivity!!, mActivity!!.resources.getString(R.string.dataerror_toast), Toast.LENGTH_SHORT).show()
            }
            10 -> {
                hideProgressDialog()

                InvoiceHelper.getInstance().shareInvoiceByEmail(mActivity!!,myApplication!!,preferences!!,export_file!!,fileUris!!,Emailtitletring,totalString,CreditString, "Invoice", SendEmailLauncher)

            }

            101->{

                swipeRefreshLayout!!.finishRefresh(false)
            }



            // Message 1003 follows a tab change. It saves the chosen filter so it persists, then
            // requeries with the new filter.
            1003 -> {

                editor!!.putInt("invoice_tab_filter_type", invoice_tab_filter_type)
                editor!!.commit()
                isSwitchInvoiceEstimates = true
                queryData()
            }

        }
        // Returning false leaves the message unconsumed by this callback.
        return false
    }

    fun hideProgressDialog() {
        // Dismissing a dialog on a finishing activity can throw, so the dialog is closed only
        // while the host is alive.
        if (mActivity != null && !mActivity!!.isFinishing) {
            if (progressDialog != null && progressDialog!!.isShowing) {
                AppLog.logDebug("hideProgressDialog")
                progressDialog!!.dismiss()
            }
        }
    }








    private fun updateGroup(choice: String, open: Int) {
        // Existing groups update their open state both in memory and in the database with the
        // current time. Unknown keys create a new group instead.
        if (GroupMap.containsKey(choice)) {
            GroupMap.get(choice)!!.isOpen = open
            db!!.updateGroupIsOpen(
                GroupMap.get(choice)!!.groupID,
                open,
                System.currentTimeMillis()
            )
            // This puts back the same object under the same key, so the map contents do not
            // change.
            GroupMap.put(choice, GroupMap.get(choice)!!)
        } else {
            setNewGroup(choice,open)
        }
    }

    // Recomputes totals, balances and status of the unsynced invoices and saves them.
    private fun updateStatus() {
        var invoices: MutableList<InvoiceDao> = java.util.ArrayList()
        invoices.clear()
        invoices.addAll(db!!.getInvoicesByTypeAndSyncStatus("Invoice",0,0))
        // Payment records are reloaded on every pass so the Paid check only sees the current
        // unsynced pay histories.
        payhistroy.clear()
        payhistroy.putAll(db!!.getUnsyncedPayHistories())


        var updateList: MutableList<InvoiceDao> = java.util.ArrayList()
        updateList.clear()
        val CurrentData = Calendar.getInstance()
        val calendar = Calendar.getInstance()
        val tempInpro: MutableList<InvoiceDao> = java.util.ArrayList()
        for (i in invoices.indices) {
            // Records already marked synced (status 1) are skipped and left as they are; null is
            // treated as unsynced.
            if(invoices!![i].syncStatus==null||invoices!![i].syncStatus!=1) {
                var subtotal_withoutTax = AppUtils.parseAmount(invoices!![i].subTotalNum)
                var invTaxTotal = java.lang.Double.valueOf(0.0)
                var withHolding = 0.0
                var invcredit = java.lang.Double.valueOf(0.0)
                var paidTotal = java.lang.Double.valueOf(0.0)
                var balanceDue_Original = java.lang.Double.valueOf(0.0)
                var balanceDue = java.lang.Double.valueOf(0.0)
                if (invoices!![i].paidNum != null && "" != invoices!![i].paidNum) {
                    paidTotal = AppUtils.parseAmount(invoices!![i].paidNum)
                }

                // Tax type 1 adds up to two invoice-level taxes, each skipped when marked
                // inclusive because it is already in the subtotal. Type 2 subtracts the deducted
                // tax. Type 3 adds per-item tax only when items are not tax-inclusive. Any other
                // type adds no tax.
                when (invoices!![i].invTaxType) {
                    1 -> {
                        if ("YES" != invoices!![i].firstInvoiceTaxInclusive) {
                            invTaxTotal += invoices!![i].invTaxOneTotal
                        }
                        if (invoices!![i].invUseSubTaxTwo != null &&  invoices!![i].invUseSubTaxTwo ==1){
                            if ("YES" != invoices!![i].secondInvoiceTaxInclusive) {
                                invTaxTotal += invoices!![i].invTaxTwoTotal
                            }
                        }
                        // Withholding only applies to this tax type
                        if (invoices!![i].invUseWithHolding != null && invoices!![i].invUseWithHolding ==1){
                            if (invoices!![i].withHoldingMoney != null && "" != invoices!![i].withHoldingMoney) {
                                withHolding = AppUtils.parseAmount(invoices!![i].withHoldingMoney)
                            }
                        }
                    }
                    2 -> {
                        invTaxTotal -= invoices!![i].invDeductedTaxTotal
                    }
                    3 -> if(invoices!![i].invPerItemInclusive==0){
                        invTaxTotal += invoices!![i].invPerItemTaxTotal
                    }

                }




                if (invoices!![i].creditMoney != null && "" != invoices!![i].creditMoney) {
                    invcredit = AppUtils.parseAmount(invoices!![i].creditMoney)
                }



                var shipping = 0.0

                // Shipping counts toward the total only while the shipping-fields setting is on.
                // If it is off, stored shipping amounts are ignored.
                if (preferences!!.getBoolean("setting_shippingfields", false)){
                    if (invoices!![i].shippingMoney != null) {
                        shipping += AppUtils.parseAmount(invoices!![i].shippingMoney)
                    }
                }

                val discount: Double
                // A nonzero flag means the discount is a percentage of the pre-tax subtotal.
                // Example: 10 percent of 200 gives 20. Otherwise the stored discount is a fixed
                // amount.
                if (invoices!![i].isUseDiscountPercent != 0) {
                    discount =  AppUtils.roundMoney(AppUtils.parseDecimal(invoices[i].discountPercent) * subtotal_withoutTax / 100)
                } else {
                    discount =  AppUtils.roundMoney(AppUtils.parseDecimal(invoices[i].discount))
                }

                // Withholding and credit are not part of the total. They only reduce the balance
                // due.
                val totalMoney = subtotal_withoutTax + invTaxTotal - discount + shipping

                var status: String = invoices[i].status

                val payMoney: Double = paidTotal
                // Balance owed after withholding, credit and recorded payments. Example: total
                // 120, withholding 10, credit 5, paid 50 gives 55 due.
                val newBalanceDue = totalMoney - withHolding - invcredit - paidTotal
                // Balance before payments are subtracted, so it equals total minus withholding and
                // credit; with the numbers above that is 105.
                balanceDue_Original = newBalanceDue + payMoney
                balanceDue = java.lang.Double.valueOf(newBalanceDue)
                if (invoices!![i].invoiceType == "Invoice") {
                    // An invoice becomes Paid only when the rounded balance is zero or negative
                    // and it has an unsynced pay-history entry; a zero balance with no payment
                    // record does not count as paid.
                    if (AppUtils.roundMoney(newBalanceDue) <= 0 && payhistroy.containsKey(
                            invoices!![i].invoiceID
                        )
                    ) {
                        //已付清
                        status = "Paid"
                    } else {
                        // An invoice that was Paid but no longer meets that rule is reset to Draft
                        // here; the due-date check below may then turn it into Overdue.
                        if ("Paid" == status) {
                            AppLog.logDebug("InvoiceNum33333:" + invoices!![i].invoiceNum)
                            status = "Draft"
                        }
                        if (payhistroy.containsKey(invoices!![i].invoiceID)) {
                            if (status == "Paid") {
                                invoices!![i].isCreateInv = 1
                            } else if (payhistroy.containsKey(invoices!![i].invoiceID)) {
                                invoices!![i].isCreateInv = 1
                            }
                        }
                    }
                    val status2: String = status
                    if ("Paid" != status2) {
                        // From here every invoice that is not Paid is re-derived from its due date
                        // alone, so any earlier Draft or Overdue value is overwritten.
                        calendar.time =
                            AppUtils.parseDate(invoices!![i].dueDate)
                        var duetime = calendar.timeInMillis
                        var currenttime = CurrentData.timeInMillis
                        // A due time later than now, or exactly now, keeps the invoice as Draft.
                        if (duetime > currenttime) {
                            status = "Draft"
                        } else if (calendar.timeInMillis == CurrentData.timeInMillis) {
                            status = "Draft"
                        } else if ((CurrentData.timeInMillis / 3600 / 24 / 1000 - calendar.timeInMillis / 3600 / 24 / 1000 == 1L)) {
                            status = "Overdue"
                        } else if ((CurrentData.timeInMillis / 3600 / 24 / 1000 - calendar.timeInMillis / 3600 / 24 / 1000 == 0L)) {
                            status = "Draft"
                        } else {
                            status = "Overdue"
                        }
                    }
                }

                invoices[i].totalMoney = AppUtils.formatMoney(totalMoney)
                invoices[i].balanceDue = AppUtils.formatMoney(balanceDue)
                invoices[i].balanceDueOriginal = AppUtils.formatMoney(balanceDue_Original)
                invoices[i].status = status
                updateList.add(invoices[i])
            }



        }
        // Writes happen after the loop, once every invoice's figures and status have been
        // computed.
        for (invoice in updateList) {
            myApplication!!.getDatabaseAccess().updateInvoiceReadFlag(invoice)
        }
    }


    @SuppressLint("RtlHardcoded")
    override fun onClick(v: View) {
        when (v.id) {
            R.id.invoice_main_notification -> if (AppUtils.isActionAllowed()){
                mActivity!!.startActivity(Intent(mActivity, NotificationActivity::class.java))
            }
            R.id.invoice_main_business_layout ->
                if ((activity as Main_Activity?) != null && !(activity as Main_Activity).isFinishing) {
                    (activity as Main_Activity).openBusinessList()
                }
            R.id.invoice_search -> {
                isOpen = true
                isRefresh = true
                val i = Intent(mActivity, SearchActivity::class.java)
                i.putExtra("Search_Source_Type", 0)
                startActivity(i)
            }

            R.id.sort_btn -> if (AppUtils.isActionAllowed()){
                setSort()
            }

            R.id.invoices_title -> if (AppUtils.isActionAllowed()){
                SwitchFolder()
            }

            R.id.main_special -> {
                if((activity as Main_Activity?) != null &&!(activity as Main_Activity).isFinishing){
                    (activity as Main_Activity).requestSubscriptionDialog()

                }
            }



            // Each filter tab does nothing if it is already selected, which avoids redundant
            // requeries. The filter codes are 1 for all, 2 for unpaid, 3 for overdue and 4 for
            // unsent.
            R.id.overdue_layout -> if (invoice_tab_filter_type != 3 && AppUtils.isActionAllowed()){
                invoice_tab_filter_type = 3

                SwitchTab(invoice_tab_filter_type)
                mHandler.sendEmptyMessage(1003)
            }

            R.id.all_layout -> if (invoice_tab_filter_type != 1 && AppUtils.isActionAllowed()){
                invoice_tab_filter_type = 1
                SwitchTab(invoice_tab_filter_type)
                mHandler.sendEmptyMessage(1003)
                AppLog.logDebug("all_item")
            }
            R.id.unpaid_layout -> if (invoice_tab_filter_type != 2 && AppUtils.isActionAllowed()){
                invoice_tab_filter_type = 2

                AppLog.logDebug("unpaid_item")
                SwitchTab(invoice_tab_filter_type)
                mHandler.sendEmptyMessage(1003)
            }

            R.id.unsent_layout -> if (invoice_tab_filter_type != 4 && AppUtils.isActionAllowed()){
                invoice_tab_filter_type = 4
                SwitchTab(invoice_tab_filter_type)
                mHandler.sendEmptyMessage(1003)
            }
            R.id.filter_text_rl ->{
                if (AppUtils.isActionAllowed()){
                    setFilter()
                }
            }


            R.id.select_done -> Multiple_Done()
            R.id.select_all -> setMultiple_Select_All()
            R.id.multiple_move ->MoveTo()
            R.id.multiple_remove -> RemoveAll()
            R.id.multiple_email -> if (!isPause&&isDialong(invoicesszie)){
                SendEmail_Multiple()
            }
            R.id.multiple_mark_paid -> paidAll()
            // The invoice type and a clear flag are committed synchronously before the editor
            // starts, so it reads them on launch.
            R.id.create_invoice_layout, R.id.new_invoice ->if (!isPause&&isDialong(invoicesszie)) {
                    AppLog.logDebug("RewardedAdClosed11111")
                    editor!!.putString("invoiceType", "Invoice")
                    editor!!.putBoolean("isClear", true)
                    editor!!.commit()

                    startActivity(Intent(mActivity, NewInvoicesActivity::class.java))
                }


            R.id.dialog_close -> {
                // Closing the rating prompt turns it off for good. This write goes through the
                // application's preferences rather than the fragment's own preferences object.
                myApplication!!.appPreferences.edit().putBoolean("First_Invoice_Rate", false).commit()

                first_invoice_rate_layout!!.visibility = View.GONE
                ShowReview()
            }

            R.id.Multiple_choice_btn ->setMultiple_Choice()


        }
    }




}
