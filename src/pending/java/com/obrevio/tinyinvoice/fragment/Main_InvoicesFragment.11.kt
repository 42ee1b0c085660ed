package com.obrevio.tinyinvoice.fragment

import android.app.ProgressDialog
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util.AppLog
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.adpter.EmptyListAdapter
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao
import com.obrevio.tinyinvoice.view.FilterDialog
import com.obrevio.tinyinvoice.view.FolderMoveDialog
import com.obrevio.tinyinvoice.view.InvoiceFolderDialog
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager
import com.obrevio.tinyinvoice.view.SortByDialog
import com.obrevio.tinyinvoice.view.BaseDialog
import com.binioter.guideview.Guide
import com.drake.brv.layoutmanager.HoverLinearLayoutManager
import com.scwang.smart.refresh.header.ClassicsHeader
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.LinkedHashMap

class Main_InvoicesFragment : Fragment(), View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    private var max_wring: TextView? = null
    private var multiple_btn_layout: ConstraintLayout? = null
    private var multiple_email: RelativeLayout? = null
    private var multiple_icon_email: ImageView? = null
    private var multiple_email_text: AppCompatTextView? = null
    private var select_all: TextView? = null
    private var mActivity: FragmentActivity? = null

    var empty_add: Drawable? = null
    var new_add: Drawable? = null
    var down_blue: Drawable? = null
    var down_black: Drawable? = null
    var FooterView: View? = null

    lateinit var mThread: Thread

    var progressDialog: ProgressDialog? = null

    var IsMultiple = false
    var model_hover_Count: Int = 0
    var emptyListAdapter: EmptyListAdapter? = null
    var isAll_Select: Boolean = false

    private fun setAdapter() {
       setGroupAdapter()
    }

    private fun sortInvoiceFolder(list: ArrayList<InvoiceFolderDao>?) {
        // Sorts the passed list in place. Collections.sort is stable, so folders the comparator
        // ranks equal keep their prior order.
        Collections.sort(list, MainInvoicesFragmentSortInvoiceFolderClosure())
    }

    private fun DueDateSort(list: ArrayList<InvoiceDao>?) {
        // Sorts in place and stably, so invoices with equal due dates keep their previous relative
        // order.
        Collections.sort(list, MainInvoicesFragmentDueDateSortClosure())
    }

    private fun NameSort(list: ArrayList<InvoiceDao>?) {
        // Sorts in place and stably, so invoices the comparator treats as equal keep their earlier
        // order.
        Collections.sort(list, MainInvoicesFragmentNameSortClosure())
    }

    private fun NumberSort(list: ArrayList<InvoiceDao>?) {
        // Sorts in place and stably, so invoices the comparator treats as equal stay in their
        // current order.
        Collections.sort(list, MainInvoicesFragmentNumberSortClosure())
    }

    private fun statusInvoiceSortUnPaid() {

    }

    private fun statusInvoiceSortOverdue() {

    }

    private fun statusInvoiceSortPaid() {

    }

    private fun statusInvoiceSortUnsent() {

    }

    private fun Filter_AllTime() {

    }

    fun closeMenu() {

    }

    fun setEmailSend() {

    }

    var multipleChoiceDialog: BaseDialog?
        get() = null
        set(value) {}
    private var selected_count_text: TextView? = null

    var isPause: Boolean = false
    var isPad: Boolean = false
    var guide: Guide? = null
    var invoiceFolderDialog: InvoiceFolderDialog? = null
    var folderMoveDialog: FolderMoveDialog? = null
    var isRunQuaryDataThrend = false
    protected var mLayoutManager: RecyclerViewNoBugLinearLayoutManager? = null
    var mRecyclerView: RecyclerView? = null
    private var invoiceCont = 0
    var class_header: ClassicsHeader? = null

    var hoverLinearLayoutManager: HoverLinearLayoutManager? = null

    var invoiceSortDialog: SortByDialog? = null

    var CheckedCount = 0
    var filterDialog: FilterDialog? = null
    var invoiceFolderList: ArrayList<InvoiceFolderDao> = ArrayList<InvoiceFolderDao>()
    lateinit var GroupMap: LinkedHashMap<String, GroupDao>
    var currentCalendar = Calendar.getInstance()
    var dateformat_index = 0
    var isshowGuide: Boolean = false
    lateinit var Emailtitletring: String
    lateinit var totalString: String
    lateinit var CreditString: String

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Call only after the views and mActivity are set: every access uses !!, so a null throws.
     * Keeps the bottom bar, the select-all label, the email button and the count text in step with
     * CheckedCount.
     */
    fun showSelect() {
        if (CheckedCount > 0) {
            multiple_btn_layout!!.visibility = View.VISIBLE
            // Equality with invoiceCont means every invoice is checked, so the button flips to
            // "deselect all". For example, 3 of 3 checked shows deselect, 2 of 3 shows select.
            // Because CheckedCount > 0 here, an empty list never counts as all selected.
            if (CheckedCount == invoiceCont) {
                isAll_Select = true
                select_all!!.text=mActivity!!.getString(R.string.deselect_all)
            } else {
                isAll_Select = false
                select_all!!.text=mActivity!!.getString(R.string.select_all)
            }
            // Emailing is only offered for fewer than five selected invoices
            if (CheckedCount < 5) {
                multiple_icon_email!!.alpha = 1.0f
                multiple_email_text!!.alpha = 1.0f
                max_wring!!.visibility=View.GONE
                multiple_email!!.isEnabled=true
            }else{
                multiple_icon_email!!.alpha = 0.5f
                multiple_email_text!!.alpha = 0.5f
                max_wring!!.visibility=View.VISIBLE
                multiple_email!!.isEnabled=false
            }
        } else {
            // With nothing checked, the bar is hidden and isAll_Select is reset, so a later
            // selection starts from the "select all" label.
            isAll_Select = false
            select_all!!.text=mActivity!!.getString(R.string.select_all)
            multiple_btn_layout!!.visibility = View.GONE
        }
        // This runs in every branch, including zero, so the counter never shows a stale number.
        selected_count_text!!.text=mActivity!!.getString(R.string.multiple_selected,CheckedCount.toString())
    }

    override fun onRefresh() {
        AppLog.logDebug("onRefresh")
    }

    class Footer

    companion object {
        /**
         * This sits in the companion object, so the flag is shared by every instance of this
         * fragment, not kept per instance.
         */
        var isOpen: Boolean = false
    }

}
