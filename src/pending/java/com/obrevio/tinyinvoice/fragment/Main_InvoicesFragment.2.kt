package com.obrevio.tinyinvoice.fragment

import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.Main_Activity
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.adpter.GroupAdapter
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao
import com.obrevio.tinyinvoice.view.FolderMoveDialog
import com.obrevio.tinyinvoice.view.InvoiceFolderDialog
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.db.DatabaseAccess
import app.util.AppLog
import app.util.AppUtils
import app.util.SyncManager
import java.util.Calendar
import java.util.Date

class Main_InvoicesFragment : Fragment(), View.OnClickListener, Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {
    private var first_invoice_rate_layout: ConstraintLayout? = null

    private var myApplication: MyApplication?= null
    private var db: DatabaseAccess? = null
    private var preferences: SharedPreferences?= null
    private var mActivity: FragmentActivity? = null

    private var CheckedCount = 0
    private var IsMultiple = false
    private var isAll_Select = false
    private var invoice_sort = 0
    private var invoicesszie = 0
    private var all_text: TextView? = null
    private var all_text_line: TextView? = null
    private var unpaid_text: TextView? = null
    private var unpaid_text_line: TextView? = null
    private var overdue_text: TextView? = null
    private var overdue_text_line: TextView? = null
    private var unsent_text: TextView? = null
    private var unsent_text_line: TextView? = null

    @JvmField
    var swipeRefreshLayout: SmartRefreshLayout?= null

    private val mHandler: Handler = Handler(Looper.getMainLooper(), this)

    private var invoice_bar_rl: RelativeLayout? = null


    private var invoice_top_bar_rl: RelativeLayout? = null


    private var filter_layout: ConstraintLayout? = null
    private var multiple_btn_layout: ConstraintLayout? = null
    private var multiple_select_layout: RelativeLayout? = null

    @JvmField
    var isSwitchInvoiceEstimates = false

    private var invoiceFolderDialog: InvoiceFolderDialog?= null

    private var folderMoveDialog: FolderMoveDialog?= null
    private var groupAdapter: GroupAdapter? = null
    private var invoiceFolderList = ArrayList<InvoiceFolderDao>()
    private val invoiceList_Filter = ArrayList<InvoiceDao>()
    private val invoiceGroupDaos_model = ArrayList<Group1Model>()
    private val currentList = ArrayList<Group2Model>()




    /**
     * Keeps only invoices whose creation year equals the "Filter_year_invoice" preference,
     * replacing invoiceList_Filter in place. If the preference is unset, year is 0, which no
     * Calendar year matches, so the list ends up empty.
     */
    private fun Filter_Year(){
        val invoiceDaos = ArrayList<InvoiceDao>()
        invoiceDaos.clear()
        // One Calendar is reused for every entry. Each pass overwrites timeInMillis, so no state
        // carries over between invoices.
        val calendar = Calendar.getInstance()
        val year = preferences!!.getInt("Filter_year_invoice", 0)
        for (i in invoiceList_Filter.indices){
            // A createDatetime of 0 means no epoch time was stored, so the year is taken from the
            // createDate text instead.
            if (invoiceList_Filter[i].createDatetime == 0L){
                calendar.timeInMillis = AppUtils.dateToMillis(invoiceList_Filter[i].createDate)
            }else{
                calendar.timeInMillis = invoiceList_Filter[i].createDatetime
            }
            if (calendar[Calendar.YEAR] == year){
                invoiceDaos.add(invoiceList_Filter[i])
            }
        }
        // The list is refilled rather than reassigned because it is a val that other code reads by
        // reference.
        invoiceList_Filter.clear()
        invoiceList_Filter.ensureCapacity(invoiceDaos.size)
        invoiceList_Filter.addAll(invoiceDaos)
    }

    /**
     * Opens the move dialog only when something is selected. The picked folder is applied to every
     * selected invoice.
     */
    private fun MoveTo(){
        if (currentList.size>0){
            invoiceFolderList.clear()
            // The "All" choice is always placed first, ahead of the folders returned by
            // getUnsyncedFolders.
            val invoiceFolderDao = InvoiceFolderDao()
            invoiceFolderDao.folderName = "All"
            invoiceFolderDao.folderID = ""
            invoiceFolderList.add(invoiceFolderDao)
            invoiceFolderList.addAll(db!!.getUnsyncedFolders())
            folderMoveDialog = FolderMoveDialog(mActivity!!, R.style.Dialog,myApplication, invoiceFolderList)
            folderMoveDialog!!.setOnItemClickListener { folderId ->
                folderMoveDialog?.cancel()
                // All folder updates are committed together in one transaction. Sync runs only
                // after the transaction has ended, so it sees the new folder IDs.
                db!!.database.beginTransaction()
                for (i in currentList.indices){
                    val parentPosition = currentList[i].parentPosition
                    val postion = currentList[i].postion
                    val invoiceDao = currentList[i].invoiceDao
                    // Each invoice gets the new folder, updataTag 1 and a fresh access time before
                    // the row is written.
                    invoiceDao!!.belongFolderID = folderId
                    invoiceDao.updataTag = 1
                    invoiceDao.accessDate = AppUtils.formatDate(Date())
                    invoiceDao.accessDatetime = Date().time
                    db!!.updateInvoiceBelongFolder(invoiceDao)
                }
                db!!.database.setTransactionSuccessful()
                db!!.database.endTransaction()
                SyncManager.syncCreditMemos(preferences, 0, myApplication)
                // The selection is cleared before Multiple_Done so the exit from multi-select
                // starts from an empty list.
                currentList.clear()
                Multiple_Done()
                // Posts message 0 to this fragment's handleMessage on the main looper, after the
                // dialog callback has returned.
                mHandler.sendEmptyMessage(0)
            }
            // The dialog is not shown while the activity is finishing, because showing it there
            // would fail.
            if (!mActivity!!.isFinishing) {
                folderMoveDialog!!.show()
            }
        }
    }
    /**
     * Leaves multi-select mode. It resets the selection flags, removes the adapter footer without
     * animation, re-enables pull-to-refresh and swaps the selection bars back to the normal bars.
     */
    private fun Multiple_Done(){
        isAll_Select = false
        IsMultiple = false
        currentList.clear()
        groupAdapter?.let {
            it.removeFooterAt(animation = false)
            it.toggle()
        }
        CheckedCount = currentList.size

        swipeRefreshLayout!!.setEnableRefresh(true)
        swipeRefreshLayout!!.setEnabled(true)
        multiple_select_layout!!.visibility = View.GONE
        invoice_top_bar_rl!!.visibility = View.VISIBLE
        invoice_bar_rl!!.visibility = View.VISIBLE
        filter_layout!!.visibility = View.VISIBLE
        multiple_btn_layout!!.visibility = View.GONE

        // The cast allows null because the fragment may already be detached.
        val activity = activity as Main_Activity?
        if (activity != null && !activity.isFinishing){
            activity.setBottomNavVisible(true)
        }

        // The rating prompt shows only while "First_Invoice_Rate" is still true and at least one
        // invoice exists.
        if (preferences!!.getBoolean("First_Invoice_Rate",true) && invoicesszie>0){
            first_invoice_rate_layout!!.visibility = View.VISIBLE
        }else{
            first_invoice_rate_layout!!.visibility = View.GONE
        }
    }
    /**
     * Removes every selected invoice inside a single transaction, then syncs and leaves
     * multi-select mode. With an empty selection it does nothing.
     */
    private fun RemoveAll(){
        if (currentList.size>0){
            db!!.database.beginTransaction()
            for (i in currentList.indices){
                val parentPosition = currentList[i].parentPosition
                val postion = currentList[i].postion
                val invoiceDao = currentList[i].invoiceDao
                upDateInvoiceData_Remove(invoiceDao!!)
            }
            db!!.database.setTransactionSuccessful()
            db!!.database.endTransaction()
            SyncManager.syncCreditMemos(preferences, 0, myApplication)
            currentList.clear()
            CheckedCount = currentList.size
            Multiple_Done()
            mHandler.sendEmptyMessage(0)
        }

    }


    /**
     * A PDF is built only when at least one invoice is selected.
     */
    private fun SendEmail_Multiple(){
        if (currentList.size>0){
            CreatePDF()
        }

    }


    /**
     * Requests the Play in-app review flow and launches it on success. The flow's outcome is not
     * used, and on failure only the error code is read.
     */
    private fun ShowReview(){
        val manager = ReviewManagerFactory.create(mActivity!!)
        AppLog.logDebug("reviewInfo1111:")
        if (manager != null) {
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful()) { // We can get the ReviewInfo object
                    val reviewInfo = task.getResult() as ReviewInfo
                    val flow = manager.launchReviewFlow(
                        mActivity!!,
                        reviewInfo
                    )
                    flow.addOnCompleteListener { }
                    AppLog.logDebug("reviewInfo:$reviewInfo")
                } else { // There was some problem
                    val reviewErrorCode = task.getException() as ReviewException
                    reviewErrorCode.getErrorCode()
                }
            }
        }
    }
    /**
     * The group model is cleared first. A "Sort_type_invoice" value outside 0–4 therefore leaves
     * it empty, because no sort refills it.
     */
    private fun Sort_Data(){
        invoiceGroupDaos_model.clear()
        invoice_sort = preferences!!.getInt("Sort_type_invoice",0)
        when(invoice_sort){
            0->{sortInvoiceList_InvoiceDateTime()}
            1->{sortInvoiceList_DueDateTime()}
            2->{sortInvoiceList_Name()}
            3->{sortInvoiceList_Number()}
            4->{sortInvoiceList_Status()}
        }
    }

    /**
     * The folder dialog is built once and reused on later calls. Its listener is attached only at
     * creation.
     */
    private fun SwitchFolder(){
        if (invoiceFolderDialog == null){
            invoiceFolderDialog = InvoiceFolderDialog(mActivity!!, R.style.Dialog,myApplication, "0")
            invoiceFolderDialog!!.setOnFolderSelectListener {
                invoiceFolderDialog!!.dismiss()
                // The flag is set before queryData so the reload can tell that it came from a
                // folder switch.
                isSwitchInvoiceEstimates = true
                queryData()
            }
        }
        if (!mActivity!!.isFinishing) {
            invoiceFolderDialog!!.show()
        }
    }
    /**
     * Every tab is first reset to the unselected style, then only the chosen one is highlighted.
     * Tabs 0 and 1 both highlight "All", and any value outside 0–4 leaves no tab highlighted.
     */
    private fun SwitchTab(tab:Int){
        all_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff222222))
        all_text!!.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        all_text_line!!.visibility = View.INVISIBLE
        unpaid_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff222222))
        unpaid_text!!.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        unpaid_text_line!!.visibility = View.INVISIBLE
        overdue_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff222222))
        overdue_text!!.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        overdue_text_line!!.visibility = View.INVISIBLE
        unsent_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff222222))
        unsent_text!!.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        unsent_text_line!!.visibility = View.INVISIBLE
        when(tab){
            0,1->{
                all_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff008cd8))
                all_text!!.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                all_text_line!!.visibility = View.VISIBLE
            }
            2->{
                unpaid_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff008cd8))
                unpaid_text!!.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                unpaid_text_line!!.visibility = View.VISIBLE
            }
            3->{
                overdue_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff008cd8))
                overdue_text!!.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                overdue_text_line!!.visibility = View.VISIBLE
            }
            4->{
                unsent_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff008cd8))
                unsent_text!!.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                unsent_text_line!!.visibility = View.VISIBLE
            }
        }
    }

}
