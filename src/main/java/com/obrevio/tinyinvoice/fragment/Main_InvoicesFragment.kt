/*
 * Shows the invoice tab: a grouped, filterable invoice list with pull-to-refresh, folder and sort
 * pickers, and a multi-select mode. queryData runs setQueryData on a plain thread to load
 * invoiceList_Filter from preferences and the database, and Sort_Data turns it into Group1Model
 * groups of Group2Model rows, or a flat list for sort 3; message 1 on mHandler then hands them to
 * GroupAdapter on the main thread. isRunQuaryDataThrend allows one load at a time, and only
 * message 1 clears it. Bulk actions on currentList write the database, start a sync, leave
 * selection mode and post message 0 to reload.
 */
package com.obrevio.tinyinvoice.fragment

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.adpter.EmptyListAdapter
import com.obrevio.tinyinvoice.adpter.GroupAdapter
import com.obrevio.tinyinvoice.adpter.InvoiceExpandedAdapter
import com.obrevio.tinyinvoice.adpter.InvoicesAdapter
import com.obrevio.tinyinvoice.dao.ClientDao
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao
import com.obrevio.tinyinvoice.dao.InvoiceGroupDao
import com.obrevio.tinyinvoice.dao.ItemsDao
import com.obrevio.tinyinvoice.dao.LogsDao
import com.obrevio.tinyinvoice.dao.PayHistoryDao
import com.obrevio.tinyinvoice.view.BaseDialog
import com.obrevio.tinyinvoice.view.FilterDialog
import com.obrevio.tinyinvoice.view.FolderMoveDialog
import com.obrevio.tinyinvoice.view.InvoiceFolderDialog
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager
import com.obrevio.tinyinvoice.view.SortByDialog
import com.binioter.guideview.Guide
import com.drake.brv.layoutmanager.HoverLinearLayoutManager
import com.google.android.material.imageview.ShapeableImageView
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView
import app.db.DatabaseAccess
import app.util.AppLog
import app.util.AppUtils
import java.io.File
import java.util.Calendar
import java.util.Date
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import com.obrevio.tinyinvoice.activity.Main_Activity
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import app.util.SyncManager
import android.os.Message
import com.obrevio.tinyinvoice.view.ClassicStylePreview
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator2
import com.obrevio.tinyinvoice.view.InvoicePdfWriter
import com.obrevio.tinyinvoice.view.InvoicePdfWriter2
import app.util.InvoiceHelper
import java.util.Collections
import android.annotation.SuppressLint
import app.util.DateFormatter
import kotlin.jvm.JvmField
import com.obrevio.tinyinvoice.activity.EditInvoiceActivity
import com.drake.brv.item.ItemExpand
import android.graphics.drawable.AnimationDrawable
import com.obrevio.tinyinvoice.activity.BaseActivity
import me.yokeyword.indexablerv.h_2
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import com.obrevio.tinyinvoice.activity.NewInvoicesActivity
import com.obrevio.tinyinvoice.activity.NotificationActivity
import com.obrevio.tinyinvoice.activity.SearchActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import com.binioter.guideview.GuideBuilder
import com.binioter.guideview.GuideBuilder.OnVisibilityChangedListener
import guide.BusinessGuideComponent
import guide.GuideViewComponent
import app.util.BitmapLoader
import app.util.InvoiceFiles
import java.util.ArrayList

/**
 * Implements three callbacks itself: View.OnClickListener sends every button in the layout through
 * onClick, and Handler.Callback receives the numbered messages sent to mHandler. The
 * SwipeRefreshLayout listener's onRefresh only logs, because pull-to-refresh is served by the
 * SmartRefreshLayout listener set in setSwipeRefreshLayout.
 */
class Main_InvoicesFragment() : Fragment(), View.OnClickListener, Handler.Callback,SwipeRefreshLayout.OnRefreshListener {
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var isRefresh = false
    private var invoices_title: TextView? = null
    private var invoicesView: View? = null
    private var business_warning_imageview: ImageView? = null
    /**
     * Sort type that every Sort_Data call re-reads from Sort_type_invoice. Value 3 is the flat
     * invoice-number order, and many methods branch on it to use invoice_model_adapter instead of
     * invoiceGroupDaos_model_adapter.
     */
    private var invoice_sort = 0
    /**
     * Time filter from Filter_type_invoice, labelled by setTopBarText as 0 all time, 1 year, 2
     * quarter, 3 month and 4 custom range. setQueryData passes a date range to the database only
     * when it is not 0.
     */
    private var invoice_filter_type = 0
    private var progressDialog: ProgressDialog? = null
    private val invoiceList: ArrayList<InvoiceDao> = ArrayList()
    /**
     * Working list for one load: setQueryData fills it from the database and the sort methods read
     * it. All sorts but the invoice-number sort clear it once their groups are built.
     */
    private val invoiceList_Filter: ArrayList<InvoiceDao> = ArrayList()
    private val invoiceList_adapterList: ArrayList<InvoiceDao> = ArrayList()
    /**
     * Sum of balanceDueOriginal over the loaded invoices, or balance due plus paid when that is
     * null. It is shown in filter_total_text and drops when a row is swiped away.
     */
    private var invoiceTotal = 0.0
    private val invoiceListCopy: ArrayList<InvoiceDao> = ArrayList()
    private val invoiceListCopy_adapterList: ArrayList<InvoiceDao> = ArrayList()
    private val invoiceListCopy11: ArrayList<InvoiceDao> = ArrayList()
    private val invoiceListtrash_adapterList: ArrayList<InvoiceDao> = ArrayList()
    private var invoiceFolderList: ArrayList<InvoiceFolderDao> = ArrayList()
    private val folderlist: ArrayList<InvoiceFolderDao> = ArrayList()
    private var myApplication: MyApplication? = null
    private var recyclerView: RecyclerView? = null
    private var mLayoutManager: RecyclerViewNoBugLinearLayoutManager? = null
    /**
     * Number of invoices in the current load. showSelect compares CheckedCount with it to switch
     * between select all and deselect all, and select-all uses it to bound its scan.
     */
    private var invoiceCont = 0
    private var invoice_bar_rl: RelativeLayout? = null
    private var invoice_top_bar_rl: RelativeLayout? = null
    private var invoice_search: ImageView? = null
    private var invoice_main_notification: ImageView? = null
    private var invoice_main_business: ShapeableImageView? = null
    private var mActivity: FragmentActivity? = null
    private var FooterView: View? = null
    private var multiple_remove: RelativeLayout? = null
    private var multiple_delete: RelativeLayout? = null
    private var multiple_email: RelativeLayout? = null
    private var multiple_email_text: AppCompatTextView? = null
    private var multiple_icon_email: ImageView? = null
    private var multiple_mark_paid: RelativeLayout? = null
    private var multiple_move: RelativeLayout? = null
    private var multiple_put_back: RelativeLayout? = null
    private var sort_btn: ImageView? = null
    private var new_invoice_btn: LinearLayout? = null
    private var new_invoice: TextView? = null
    private var select_all: TextView? = null
    private var select_done: TextView? = null
    private var invoice_main_business_layout: RelativeLayout? = null
    private var filter_text_rl: RelativeLayout? = null
    private var unpaid_layout: RelativeLayout? = null
    private var overdue_layout: RelativeLayout? = null
    private var unsent_layout: RelativeLayout? = null
    private var all_layout: RelativeLayout? = null
    private var filter_text: TextView? = null
    private var filter_total_text: TextView? = null
    private var unpaid_text: TextView? = null
    private var overdue_text: TextView? = null
    private var unsent_text: TextView? = null
    private var all_text: TextView? = null
    private var max_wring: TextView? = null
    private var filter_layout: ConstraintLayout? = null
    private var invoices_titlelayout: LinearLayout? = null
    private var first_invoice_rate_layout: ConstraintLayout? = null
    private var dialog1: Dialog? = null
    private var export_file: ArrayList<File>? = null
    /**
     * Bound in init to the looper of the constructing thread. Worker threads post their results
     * here, so views are only touched from that thread.
     */
    private val mHandler: Handler
    private var popupWindow: PopupWindow? = null
    private var create_invoice_textview: TextView? = null
    private var create_invoice_layout: ConstraintLayout? = null
    private var multiple_select_layout: RelativeLayout? = null
    private var selected_count_text: TextView? = null
    private var Multiple_choice_btn: ImageView?=null
    private var multiple_btn_layout: ConstraintLayout? = null
    private var bar_ll: LinearLayout? = null
    private var dialog_close: ImageView? = null
    private var edit_paid: TextView? = null
    private var edit_move: TextView? = null
    private var edit_recover: TextView? = null
    private var edit_delete: TextView? = null
    private var edit_cancel: TextView? = null
    private var main_foldername_edittext: EditText? = null
    @JvmField
    var swipeRefreshLayout: SmartRefreshLayout? = null
    private var class_header: ClassicsHeader? = null
    private var unpaid_text_line: TextView? = null
    private var unsent_text_line: TextView? = null
    private var overdue_text_line: TextView? = null
    private var all_text_line: TextView? = null
    private var no_data_nested: NestedScrollView? = null
    private var no_data_ll: LinearLayout? = null
    /**
     * The status tab minus one, passed to the database queries in setQueryData: tab 1 gives 0, tab
     * 4 gives 3, and the stored default tab 0 gives -1.
     */
    private var CurrentStatus = 0
    /**
     * Number of group rows that setInvoiceGroupDao built in the current load. setQueryData resets
     * it to 0, and setMultiple_Select_All uses it as the count of groups to walk.
     */
    private var model_hover_Count = 0
    /**
     * Set when a new filter or a different sort is applied. The next setQueryData then deletes
     * this folder's saved group rows instead of loading them, so every group starts again
     * expanded.
     */
    private var IsClearGroups = false
    private var isPause = false
    private var isPad = false
    private var isTrash = false
    private var startTime: Long = 0
    private var endTime: Long = 0
    private var currentViewPagerPage = 0
    private var mRecyclerView: RecyclerView? = null
    private var db: DatabaseAccess? = null
    /**
     * True from the moment queryData starts a load thread until message 1 has shown the result.
     * Taps and resumes in between therefore do not start a second load.
     */
    private var isRunQuaryDataThrend = false
    private var hoverLinearLayoutManager: HoverLinearLayoutManager? = null
    private val currentinvoiceDaoList: ArrayList<InvoiceDao> = ArrayList()
    private val updateitemList: ArrayList<ItemsDao> = ArrayList()
    private val updatelogsList: ArrayList<LogsDao> = ArrayList()
    private val updatepayhistoryList: ArrayList<PayHistoryDao> = ArrayList()
    private val updateinvoiceList: ArrayList<InvoiceDao> = ArrayList()
    /**
     * Pay history rows, looked up by invoice id. updateStatus treats an invoice as paid only when
     * its id is a key here.
     */
    private val payhistroy: HashMap<String, PayHistoryDao> = HashMap()
    /**
     * Clients looked up by belongClientID and by whoHas when an invoice has no company name of its
     * own. The name sort refills it each time.
     */
    private val clientmap: HashMap<String, ClientDao> = HashMap()
    private var mThread = Thread()
    private var list_empty: SwipeRecyclerView?=null
    private var empty_add: Drawable? = null
    private var down_black: Drawable? = null
    private var down_blue : Drawable? = null
    private var new_add : Drawable? = null
    /**
     * Runs generatePdfPreview for the current selection; CreatePDF starts it on a new thread.
     */
    private val createPDF_Perview : Runnable
    /**
     * Registered in init because the activity result API needs the registration before the
     * fragment is created. shareInvoiceByEmail receives it to start the email screen.
     */
    private val SendEmailLauncher: ActivityResultLauncher<Intent>
    private var groupAdapter: GroupAdapter? = null
    private var invoiceExpandedAdapter: InvoiceExpandedAdapter?=null
    private var emptyListAdapter: EmptyListAdapter?=null
    private var invoicesAdapter:InvoicesAdapter ?= null
    private val invoiceGroupDaos: ArrayList<InvoiceGroupDao> = ArrayList()
    private val adapter_invoiceGroupDaos: ArrayList<InvoiceGroupDao> = ArrayList()
    private val GroupDaos: ArrayList<GroupDao> = ArrayList()
    /**
     * Saved groups of this folder, keyed by group idname (a month key, a letter or a status name).
     * Each entry holds the group's isOpen flag: 0 expanded, 1 collapsed.
     */
    private var GroupMap  = LinkedHashMap<String, GroupDao>()
    /**
     * Folder being shown. The empty string means no folder; it is also the value MoveTo writes
     * when All is picked.
     */
    private var CurrentfolderId :String=""
    private var titleString: String=""
    /**
     * Group rows built by the grouped sort methods. setGroupAdapter copies them into
     * invoiceGroupDaos_model_adapter and clears this list, so the next load starts empty.
     */
    private val invoiceGroupDaos_model: ArrayList<Group1Model> = ArrayList()
    /**
     * The group rows the adapter was last given. Select-all and InvoiceMap read this list, never
     * the builder list.
     */
    private val invoiceGroupDaos_model_adapter: ArrayList<Group1Model> = ArrayList()
    /**
     * Flat rows built by the invoice-number sort, moved into invoice_model_adapter in the same
     * way.
     */
    private val invoice_model: ArrayList<Group2Model> = ArrayList()
    private val invoice_model_adapter: ArrayList<Group2Model> = ArrayList()
    /**
     * Total invoice count from countUserInvoices, whatever the folder or filter. It decides
     * whether the rating banner shows and is passed to isDialong.
     */
    private var invoicesszie = 0
    private var guide: Guide? = null
    private var currentCalendar = Calendar.getInstance()
    private var dateformat_index = 5
    /**
     * Allows a single business guide to show. It is cleared while a guide is up and set again when
     * the guide is dismissed.
     */
    private var isshowGuide = true
    private var filterDialog: FilterDialog ?= null
    private var invoiceFolderDialog: InvoiceFolderDialog?=null
    private var folderMoveDialog: FolderMoveDialog?=null
    private var isedit = false
    /**
     * Count of all invoices of type Invoice, ignoring folder, tab and time filter. setData shows
     * the empty state with the placeholder list only when this is 0.
     */
    private var invoiceSourceSize =0
    /**
     * True while selection mode is on. queryData does nothing in this mode, so a reload cannot
     * wipe the selection.
     */
    private var IsMultiple = false
    /**
     * True when every loaded invoice is checked. setMultiple_Select_All reads it to decide whether
     * the next tap checks or unchecks everything.
     */
    private var isAll_Select= false
    private var CheckedCount =0
    private var fileUris :ArrayList<Uri>?=null
    /**
     * The selected rows, in the order they were checked. Every bulk action and the PDF thread read
     * it, and it must still hold the selection when SendEmailLauncher returns.
     */
    private val currentList :ArrayList<Group2Model> = ArrayList()
    /**
     * Credit text, total text and the comma-joined invoice numbers that generatePdfPreview
     * produces for the email started by message 10.
     */
    private var CreditString = ""
    private var totalString  =""
    private var Emailtitletring = ""
    private var main_special : ImageView ?= null
    private var invoiceSortDialog: SortByDialog?=null
    /**
     * Status tab: 1 all, 2 unpaid, 3 overdue, 4 unsent. Message 1003 stores it under
     * invoice_tab_filter_type, and it is restored when the view is built.
     */
    private var invoice_tab_filter_type: Int = 0
    /**
     * 标记是否从invoice切换到estimate或从estimate切换到invoice
     */
    @JvmField
    var isSwitchInvoiceEstimates = false
    var multipleChoiceDialog: BaseDialog?
        get() = null
        set(value) {}

    init {
        // Looper.myLooper() is null on a thread that has no looper. The !! therefore requires the
        // fragment to be constructed on a looper thread, such as the main thread.
        val myLooper = Looper.myLooper()
        this.mHandler = Handler(myLooper!!, this)

        // Passes this fragment in, so generatePdfPreview reads and writes the fragment's fields
        // from the worker thread.
        createPDF_Perview = Runnable{
            generatePdfPreview(this)
        }
        SendEmailLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            object : ActivityResultCallback<ActivityResult> {
                // The result code is only logged, never checked: every returned result runs the
                // update below.
                override fun onActivityResult(result: ActivityResult?) {
                    if (result != null) {
                        AppLog.logDebug("SendEmailLauncher111："+result.resultCode)
                        if (groupAdapter!=null){
                            AppLog.logDebug("SendEmailLauncher22222：")
                            // Each selected invoice has sent flag 1 merged into sentStatus, isSent
                            // set, updataTag set and both access stamps refreshed. Each one is
                            // then written back on its own.
                            for (c in 0 until currentList.size){
                                val invoiceDao1 = currentList[c].invoiceDao
                                val invoiceDao = invoiceDao1!!
                                invoiceDao.sentStatus = AppUtils.mergeSentStatus(invoiceDao.sentStatus, 1)
                                invoiceDao.isSent = 1
                                invoiceDao.updataTag = 1
                                invoiceDao.accessDate = AppUtils.formatDate(Date())
                                invoiceDao.accessDatetime = Date().time
                                myApplication!!.databaseAccess.updateInvoice(invoiceDao)
                                // Only the flat list of sort 3 is patched in place, at the row
                                // position recorded on the model. Grouped lists rely on the reload
                                // posted below.
                                if (invoice_sort == 3) {
                                    invoice_model_adapter[currentList[c].postion].invoiceDao = invoiceDao1
                                    groupAdapter!!.notifyItemChanged(currentList[c].postion)
                                }
                            }
                            // The selection is dropped only here, after the email result. This is
                            // why generatePdfPreview and message 10 leave currentList untouched.
                            currentList.clear()
                            Multiple_Done()
                            mHandler.sendEmptyMessage(0)
                        }
                        AppLog.logDebug("SendEmailLauncher："+result.resultCode)
                    }
                }
            })
    }

    /**
     * The loading dialog is shown on the calling thread before the worker starts; message 10 or 12
     * hides it.
     */
    private fun CreatePDF() {
        showProgressDialog("", mActivity!!.resources.getString(R.string.loading_pleasewait))
        Thread(createPDF_Perview).start()
    }

    /**
     * Keeps in invoiceList_Filter only the invoices created between the custom start and end days,
     * both included. Each day becomes an offset from the start day: day of year plus 365 for each
     * year of difference. An invoice with no createDatetime is dated from its createDate string.
     * The kept invoices replace the list in place.
     */
    private fun Filter_Custom() {
        val list = ArrayList<InvoiceDao>()
        list.clear()
        val calendar = Calendar.getInstance()
        val startMillis = preferences!!.getLong("Filter_custom_startDate_invoice", 0L)
        val endMillis = preferences!!.getLong("Filter_custom_endDate_invoice", 0L)
        val startCalendar = Calendar.getInstance()
        startCalendar.timeInMillis = startMillis
        val endCalendar = Calendar.getInstance()
        endCalendar.timeInMillis = endMillis
        val startYear = startCalendar.get(Calendar.YEAR)
        startCalendar.get(Calendar.MONTH)
        startCalendar.get(Calendar.DAY_OF_MONTH)
        val startDay = startCalendar.get(Calendar.DAY_OF_YEAR)
        val endYear = endCalendar.get(Calendar.YEAR)
        endCalendar.get(Calendar.MONTH)
        endCalendar.get(Calendar.DAY_OF_MONTH)
        // days from the start date to the end date, counting 365 days a year
        val endOffset = endCalendar.get(Calendar.DAY_OF_YEAR) + (endYear - startYear) * 365 - startDay
        for (i in 0 until invoiceList_Filter.size) {
            if (invoiceList_Filter[i].createDatetime == 0L) {
                calendar.timeInMillis = AppUtils.parseDateToMillis(invoiceList_Filter[i].createDate)
            } else {
                calendar.timeInMillis = invoiceList_Filter[i].createDatetime
            }
            // Example: a start on day 364 of one year and an end on day 2 of the next give
            // endOffset 2 + 365 - 364 = 3. An invoice on day 1 of the next year gets offset 2 and
            // is kept; one on day 363 of the first year gets -1 and is dropped.
            val dayOffset = calendar.get(Calendar.DAY_OF_YEAR) + (calendar.get(Calendar.YEAR) - startYear) * 365 - startDay
            if (dayOffset >= 0 && dayOffset <= endOffset) {
                list.add(invoiceList_Filter[i])
            }
        }
        invoiceList_Filter.clear()
        invoiceList_Filter.ensureCapacity(list.size)
        invoiceList_Filter.addAll(list)
    }

    /**
     * Keeps the invoices whose creation year and month equal Filter_month_year_invoice and
     * Filter_month_invoice. The stored month runs 1 to 12 while Calendar.MONTH is 0-based, hence
     * the +1: a stored 3 matches Calendar.MONTH 2.
     */
    private fun Filter_Month() {
        val list = ArrayList<InvoiceDao>()
        list.clear()
        val calendar = Calendar.getInstance()
        val year = preferences!!.getInt("Filter_month_year_invoice", 0)
        val month = preferences!!.getInt("Filter_month_invoice", 0)
        for (i in 0 until invoiceList_Filter.size) {
            if (invoiceList_Filter[i].createDatetime == 0L) {
                calendar.timeInMillis = AppUtils.parseDateToMillis(invoiceList_Filter[i].createDate)
            } else {
                calendar.timeInMillis = invoiceList_Filter[i].createDatetime
            }
            if (calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) + 1 == month) {
                list.add(invoiceList_Filter[i])
            }
        }
        invoiceList_Filter.clear()
        invoiceList_Filter.ensureCapacity(list.size)
        invoiceList_Filter.addAll(list)
    }

    /**
     * Keeps the invoices created in one quarter of a fiscal year that begins in the month from
     * setting_yearstarts. Year and month are folded into one key, year * 12 + month, so a quarter
     * that spans a year end is still one continuous range.
     */
    private fun Filter_Quarter() {
        val list = ArrayList<InvoiceDao>()
        list.clear()
        val calendar = Calendar.getInstance()
        var year = preferences!!.getInt("Filter_quarter_year_invoice", 0)
        val quarter = preferences!!.getInt("Filter_quarter_invoice", 0)
        val yearStartMonth = AppUtils.monthOfYearIndex(preferences!!.getString("setting_yearstarts", "Jan"))
        // When the year starts after January, quarter 1 begins in the year before the stored year.
        if (yearStartMonth > 1) {
            year--
        }
        var startMonth = yearStartMonth + (quarter - 1) * 3
        // Example: year start 4, quarter 4, stored year Y. The year becomes Y - 1, and startMonth
        // 4 + 9 = 13 wraps to month 1 of year Y, so the range is months 1 to 3 of Y.
        if (startMonth > 12) {
            startMonth -= 12
            year++
        }
        var endMonth = startMonth + 2
        val endYear: Int
        // Example: year start 11, quarter 1, stored year Y. The range is months 11 and 12 of Y - 1
        // plus month 1 of Y, so the end rolls into the next year.
        if (endMonth == 13) {
            endYear = year + 1
            endMonth = 1
        } else {
            endYear = year
        }
        // months counted from year 0, so a quarter is a simple range
        val startKey = year * 12 + startMonth
        val endKey = endYear * 12 + endMonth
        for (i in 0 until invoiceList_Filter.size) {
            if (invoiceList_Filter[i].createDatetime == 0L) {
                calendar.timeInMillis = AppUtils.parseDateToMillis(invoiceList_Filter[i].createDate)
            } else {
                calendar.timeInMillis = invoiceList_Filter[i].createDatetime
            }
            // Uses the same key scheme as startKey: an invoice in the second month of year Y has
            // key Y * 12 + 2.
            val monthKey = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH) + 1
            if (monthKey in startKey..endKey) {
                list.add(invoiceList_Filter[i])
            }
        }
        invoiceList_Filter.clear()
        invoiceList_Filter.ensureCapacity(list.size)
        invoiceList_Filter.addAll(list)
    }

    /**
     * Dispatches on the status tab: 2 unpaid, 3 overdue, 4 unsent. Tabs 0 and 1 have no case.
     */
    private fun Filter_Tab() {
        when (invoice_tab_filter_type) {
            2 -> statusInvoiceSortUnPaid()
            3 -> statusInvoiceSortOverdue()
            4 -> statusInvoiceSortUnsent()
        }
    }

    /**
     * Keeps the invoices created in the year stored under Filter_year_invoice. Unlike the other
     * filters, it parses string dates with AppUtils.dateToMillis.
     */
    private fun Filter_Year(){
        val invoiceDaos = ArrayList<InvoiceDao>()
        invoiceDaos.clear()
        val calendar = Calendar.getInstance()
        val year = preferences!!.getInt("Filter_year_invoice", 0)
        for (i in invoiceList_Filter.indices){
            if (invoiceList_Filter[i].createDatetime == 0L){
                calendar.timeInMillis = AppUtils.dateToMillis(invoiceList_Filter[i].createDate)
            }else{
                calendar.timeInMillis = invoiceList_Filter[i].createDatetime
            }
            if (calendar[Calendar.YEAR] == year){
                invoiceDaos.add(invoiceList_Filter[i])
            }
        }
        invoiceList_Filter.clear()
        invoiceList_Filter.ensureCapacity(invoiceDaos.size)
        invoiceList_Filter.addAll(invoiceDaos)
    }

    /**
     * Does nothing when the selection is empty. Otherwise it places a synthetic All entry with an
     * empty folder id ahead of the database folders and opens FolderMoveDialog. The chosen folder
     * id is then written into every selected invoice.
     */
    private fun MoveTo(){
        if (currentList.size>0){
            invoiceFolderList.clear()
            val invoiceFolderDao = InvoiceFolderDao()
            invoiceFolderDao.folderName = "All"
            invoiceFolderDao.folderID = ""
            invoiceFolderList.add(invoiceFolderDao)
            invoiceFolderList.addAll(db!!.getInvoiceFolders())
            folderMoveDialog = FolderMoveDialog(mActivity!!, R.style.Dialog,myApplication, invoiceFolderList)
            // Picking All writes the empty id, which takes the invoices out of any folder.
            folderMoveDialog!!.setOnItemClickListener { folderId ->
                folderMoveDialog?.cancel()
                // All updates share one transaction. Calling setTransactionSuccessful before
                // endTransaction is what commits them.
                db!!.database.beginTransaction()
                for (i in currentList.indices){
                    val parentPosition = currentList[i].parentPosition
                    val postion = currentList[i].postion
                    val invoiceDao = currentList[i].invoiceDao
                    invoiceDao!!.belongFolderID = folderId
                    invoiceDao.updataTag = 1
                    invoiceDao.accessDate = AppUtils.formatDate(Date())
                    invoiceDao.accessDatetime = Date().time
                    db!!.updateInvoice(invoiceDao)
                }
                db!!.database.setTransactionSuccessful()
                db!!.database.endTransaction()
                // A background sync follows the local write; then selection mode ends and message
                // 0 reloads the list.
                SyncManager.downloadInvoicesInBackground(preferences, 0, myApplication)
                currentList.clear()
                Multiple_Done()
                mHandler.sendEmptyMessage(0)
            }
            if (!mActivity!!.isFinishing) {
                folderMoveDialog!!.show()
            }
        }
    }

    /**
     * Leaves selection mode and restores the normal screen. The footer added by setMultiple_Choice
     * is removed first, then toggle() switches the adapter back out of toggle mode.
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

        // Pull-to-refresh was switched off while selecting and is switched back on here.
        swipeRefreshLayout!!.setEnableRefresh(true)
        swipeRefreshLayout!!.setEnabled(true)
        multiple_select_layout!!.visibility = View.GONE
        invoice_top_bar_rl!!.visibility = View.VISIBLE
        invoice_bar_rl!!.visibility = View.VISIBLE
        filter_layout!!.visibility = View.VISIBLE
        multiple_btn_layout!!.visibility = View.GONE

        val activity = activity as Main_Activity?
        if (activity != null && !activity.isFinishing){
            activity.setBottomNavVisible(true)
        }

        // The rating banner returns when its preference is still true and at least one invoice
        // exists. Message 1 is stricter and shows it only when exactly one invoice exists.
        if (preferences!!.getBoolean("First_Invoice_Rate",true) && invoicesszie>0){
            first_invoice_rate_layout!!.visibility = View.VISIBLE
        }else{
            first_invoice_rate_layout!!.visibility = View.GONE
        }
    }

    /**
     * Marks every selected invoice with sync status 2 inside one transaction, starts a background
     * sync, leaves selection mode and reloads with message 0. An empty selection does nothing.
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
            SyncManager.downloadInvoicesInBackground(preferences, 0, myApplication)
            currentList.clear()
            CheckedCount = currentList.size
            Multiple_Done()
            mHandler.sendEmptyMessage(0)
        }

    }

    /**
     * Starts PDF generation for the selection. onClick reaches this only when the screen is not
     * paused and isDialong allows it, and showSelect disables the button once five or more
     * invoices are selected.
     */
    private fun SendEmail_Multiple(){
        if (currentList.size>0){
            CreatePDF()
        }

    }

    /**
     * Runs the Play in-app review flow: requestReviewFlow fetches a ReviewInfo, and
     * launchReviewFlow starts with it only on success. On failure the error code is read and
     * dropped.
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
     * Builds the rows for the stored sort type: 0 by creation month, 1 by due month, 2 by name
     * initial, 3 flat by number, 4 by status. Any other value matches no case and leaves no rows.
     * The group builder list is cleared first so rows from an earlier load are not kept.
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
     * Opens the folder picker, which is built once and reused. Choosing a folder dismisses the
     * picker and reloads; the loading dialog shows because isSwitchInvoiceEstimates is set.
     */
    private fun SwitchFolder(){
        if (invoiceFolderDialog == null){
            invoiceFolderDialog = InvoiceFolderDialog(mActivity!!, R.style.Dialog,myApplication, "0")
            invoiceFolderDialog!!.setOnFolderSelectListener {
                invoiceFolderDialog!!.dismiss()
                isSwitchInvoiceEstimates = true
                queryData()
            }
        }
        if (!mActivity!!.isFinishing) {
            invoiceFolderDialog!!.show()
        }
    }

    /**
     * Resets all four status tabs to the plain gray style with their underlines hidden, then
     * highlights the given one. Tabs 0 and 1 both highlight All; any other value leaves none
     * highlighted.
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

    /**
     * Sorts the given list with MainInvoicesFragmentCreateDateSortClosure. It then refills
     * invoiceListCopy11 with the elements of invoiceListCopy in their current order.
     */
    private fun createDateSort(datelist: ArrayList<InvoiceDao>) {
        Collections.sort(datelist, MainInvoicesFragmentCreateDateSortClosure())
        invoiceListCopy11.clear()
        for (i in invoiceListCopy.indices) {
            invoiceListCopy11.add(invoiceListCopy[i])
        }
    }

    // Renders a PDF for every listed invoice in the chosen style and collects the files and URIs to share.
    private fun generatePdfPreview(invoiceActivityMain: Main_InvoicesFragment) {
        try {
            // Both lists are sized for one entry per selected invoice. fileUris also receives
            // attachment URIs, so it can grow beyond that size.
            invoiceActivityMain.export_file = ArrayList(invoiceActivityMain.currentList.size)
            invoiceActivityMain.export_file!!.clear()
            invoiceActivityMain.fileUris = ArrayList(invoiceActivityMain.currentList.size)
            invoiceActivityMain.fileUris!!.clear()

            var total = 0.0
            var Credit = 0.0
            // Cleared before the loop so that a message or client email from an earlier run cannot
            // carry over.
            invoiceActivityMain.myApplication!!.setPdfMessage("")
            invoiceActivityMain.myApplication!!.setClientEmail("")
            val currency = invoiceActivityMain.myApplication!!.appPreferences.getString(
                "setting_currency",
                "$"
            )

            for (i in invoiceActivityMain.currentList.indices) {
                // A client email is taken only when emailRecipients is not empty. Each invoice
                // with an email overwrites the one before, so the last such invoice wins.
                if (invoiceActivityMain.myApplication!!.emailRecipients.isNotEmpty()) {
                    if (invoiceActivityMain.currentList[i].invoiceDao!!.invoiceClientEmailStr != null
                        && invoiceActivityMain.currentList[i].invoiceDao!!.invoiceClientEmailStr
                            .isNotEmpty()
                    ) {
                        invoiceActivityMain.myApplication!!.setClientEmail(
                            invoiceActivityMain.currentList[i].invoiceDao!!.invoiceClientEmailStr
                        )
                    }
                }

                // Builds the subject list of invoice numbers; two invoices give, for example,
                // INV-1,INV-2.
                if (i == 0) {
                    invoiceActivityMain.Emailtitletring =
                        invoiceActivityMain.currentList[i].invoiceDao!!.invoiceNum
                } else {
                    invoiceActivityMain.Emailtitletring =
                        invoiceActivityMain.Emailtitletring + "," + invoiceActivityMain.currentList[i].invoiceDao!!.invoiceNum
                }
                // Credit and total are summed over the selection. The total uses
                // balanceDueOriginal, or balance due plus paid when it is null, so 40 due and 60
                // paid adds 100.
                Credit += AppUtils.parseAmount(invoiceActivityMain.currentList[i].invoiceDao!!.creditMoney)
                val balanceDueValue =
                    if (invoiceActivityMain.currentList[i].invoiceDao!!.balanceDueOriginal != null) {
                        AppUtils.parseAmount(invoiceActivityMain.currentList[i].invoiceDao!!.balanceDueOriginal)
                    } else {
                        val rawdueBalance =
                            AppUtils.parseAmount(invoiceActivityMain.currentList[i].invoiceDao!!.balanceDue)
                        val paidNum =
                            AppUtils.parseAmount(invoiceActivityMain.currentList[i].invoiceDao!!.paidNum)
                        rawdueBalance + paidNum
                    }
                total += balanceDueValue
                // fillInvoiceDrawData fills the draw data held by myApplication, and the writer
                // below reads it back through getDrawViewDataDao. These two calls must therefore
                // stay in this order for each invoice.
                InvoiceHelper.getInstance().fillInvoiceDrawData(
                    invoiceActivityMain.currentList[i].invoiceDao!!,
                    invoiceActivityMain.myApplication,
                    currency
                )
                // setting_defaultstyle picks the writer. An unknown style writes nothing, and the
                // path lookup below still runs.
                when (invoiceActivityMain.preferences!!.getString("setting_defaultstyle", "CLASSIC")) {
                    "CLASSIC" -> {
                        ClassicStylePreview(
                            invoiceActivityMain.mActivity,
                            invoiceActivityMain.myApplication!!.getDrawViewDataDao(),
                            invoiceActivityMain.myApplication
                        ).generatePdf(invoiceActivityMain.mActivity)
                    }

                    "SQUARES" -> {
                        InvoicePdfWriter2(
                            invoiceActivityMain.mActivity,
                            invoiceActivityMain.myApplication!!.getDrawViewDataDao(),
                            invoiceActivityMain.myApplication
                        ).generatePdf(invoiceActivityMain.mActivity)
                    }

                    "LINES" -> {
                        InvoicePdfWriter(
                            invoiceActivityMain.mActivity,
                            invoiceActivityMain.myApplication!!.getDrawViewDataDao(),
                            invoiceActivityMain.myApplication
                        ).generate(invoiceActivityMain.mActivity)
                    }

                    "TYPEWRITER" -> {
                        InvoicePdfGenerator(
                            invoiceActivityMain.mActivity,
                            invoiceActivityMain.myApplication!!.getDrawViewDataDao(),
                            invoiceActivityMain.myApplication
                        ).generatePdf(invoiceActivityMain.mActivity)
                    }

                    "SIMPLE" -> {
                        InvoicePdfGenerator2(
                            invoiceActivityMain.mActivity,
                            invoiceActivityMain.myApplication!!.getDrawViewDataDao(),
                            invoiceActivityMain.myApplication
                        ).generatePdf(invoiceActivityMain.mActivity)
                    }

                    else -> {}
                }


                // The PDF is located through the preview_pdf_path preference, not through a value
                // returned by the writer.
                val pdfPath: String? = invoiceActivityMain.preferences!!.getString("preview_pdf_path", "")
                val pdfFile = File(pdfPath)
                // A missing file is left out of export_file, but its URI is still added to
                // fileUris, so the two lists can differ in length.
                if (pdfFile.exists()) {
                    invoiceActivityMain.export_file!!.add(pdfFile)
                }
                invoiceActivityMain.fileUris!!.add(AppUtils.getFileUri(invoiceActivityMain.mActivity, pdfFile))
                if (invoiceActivityMain.preferences!!.getBoolean("isemail_photos", true)) {
                    // The full pdfAttachmentDaos list is appended once per invoice. With 3
                    // invoices and 2 attachments, that adds 6 URIs on top of the PDFs.
                    for (j in 0 until invoiceActivityMain.myApplication!!.pdfAttachmentDaos.size) {
                        invoiceActivityMain.fileUris!!.add(
                            AppUtils.getFileUri(
                                invoiceActivityMain.mActivity,
                                File(
                                    invoiceActivityMain.myApplication!!.pdfAttachmentDaos[j]
                                        .imagePath
                                )
                            )
                        )
                    }
                }
            }
            // CreditString and totalString are cleared, then set only for positive sums.
            invoiceActivityMain.CreditString = ""
            invoiceActivityMain.totalString = ""
            if (Credit > 0.0) {
                invoiceActivityMain.CreditString =
                    AppUtils.isAmount(currency, AppUtils.getMoneyType(Credit))

            }
            if (total > 0.0) {
                invoiceActivityMain.totalString =
                    AppUtils.isAmount(currency, AppUtils.getMoneyType(total))
            }
            // Message 11 is sent only when a writer left a PDF message. Message 10 follows in
            // every successful run and starts the email.
            if ("" != invoiceActivityMain.myApplication!!.getPdfMessage()) {
                val handlerMessage = Message()
                handlerMessage.what = 11
                invoiceActivityMain.mHandler.sendMessage(handlerMessage)
            }
            val handlerMessage = Message()
            handlerMessage.what = 10
            invoiceActivityMain.mHandler.sendMessage(handlerMessage)

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            // Any exception ends the run with message 12, which hides the loading dialog and shows
            // an error toast. Entries already added stay in the lists.
            val handlerMessage = Message()
            handlerMessage.what = 12
            invoiceActivityMain.mHandler.sendMessage(handlerMessage)
        }
    }

    /**
     * Finds every view in the layout, prepares the arrow and plus drawables, wires the click
     * handlers to onClick and restores the saved status tab. It must run after invoicesView is
     * inflated and before anything reads the view fields; onCreateView calls it right after
     * inflating.
     */
    @SuppressLint("InlinedApi", "DefaultLocale")
    private fun initViewandOnlistener() {

        down_blue = ContextCompat.getDrawable(mActivity!!, R.mipmap.invoice_main_down_blue)
        down_black = ContextCompat.getDrawable(mActivity!!, R.mipmap.invoice_main_down_gray)
        new_add = ContextCompat.getDrawable(mActivity!!, R.mipmap.tran_add_white)
        empty_add = ContextCompat.getDrawable(mActivity!!, R.mipmap.create_invoice_add)
        // setCompoundDrawables draws only within explicit bounds, so each drawable is given its
        // minimum size as bounds before use.
        down_blue!!.setBounds(0, 0, down_blue!!.minimumWidth, down_blue!!.minimumHeight)
        down_black!!.setBounds(0, 0, down_black!!.minimumWidth, down_black!!.minimumHeight)
        new_add!!.setBounds(0, 0, new_add!!.minimumWidth, new_add!!.minimumHeight)
        empty_add!!.setBounds(0, 0, empty_add!!.minimumWidth, empty_add!!.minimumHeight)

        invoice_top_bar_rl =
            invoicesView!!.findViewById<View>(R.id.invoice_top_bar_rl) as RelativeLayout?
        invoice_main_business =
            invoicesView!!.findViewById<View>(R.id.invoice_main_business) as ShapeableImageView?
        invoice_main_business_layout =
            invoicesView!!.findViewById<View>(R.id.invoice_main_business_layout) as RelativeLayout?
        business_warning_imageview =
            invoicesView!!.findViewById<View>(R.id.business_warning_imageview) as ImageView?
        invoices_titlelayout =
            invoicesView!!.findViewById<View>(R.id.invoices_titlelayout) as LinearLayout?
        invoices_title = invoicesView!!.findViewById<View>(R.id.invoices_title) as TextView
        invoices_title!!.text = mActivity!!.resources.getString(R.string.invoices)
        invoices_title!!.setCompoundDrawables(null, null, down_black, null)
        invoice_search =
            invoicesView!!.findViewById<View>(R.id.invoice_search) as ImageView?
        invoice_main_notification =
            invoicesView!!.findViewById<View>(R.id.invoice_main_notification) as ImageView?

        invoice_bar_rl =
            invoicesView!!.findViewById<View>(R.id.invoice_bar_rl) as RelativeLayout?
        bar_ll = invoicesView!!.findViewById<View>(R.id.bar_ll) as LinearLayout?
        all_layout = invoicesView!!.findViewById<View>(R.id.all_layout) as RelativeLayout?
        all_text = invoicesView!!.findViewById<View>(R.id.all_text) as TextView?
        all_text_line = invoicesView!!.findViewById<View>(R.id.all_text_line) as TextView?
        unpaid_layout = invoicesView!!.findViewById<View>(R.id.unpaid_layout) as RelativeLayout?
        unpaid_text = invoicesView!!.findViewById<View>(R.id.unpaid_text) as TextView?
        unpaid_text_line = invoicesView!!.findViewById<View>(R.id.unpaid_text_line) as TextView?
        overdue_layout = invoicesView!!.findViewById<View>(R.id.overdue_layout) as RelativeLayout?
        overdue_text = invoicesView!!.findViewById<View>(R.id.overdue_text) as TextView?
        overdue_text_line = invoicesView!!.findViewById<View>(R.id.overdue_text_line) as TextView?
        unsent_layout = invoicesView!!.findViewById<View>(R.id.unsent_layout) as RelativeLayout?
        unsent_text = invoicesView!!.findViewById<View>(R.id.unsent_text) as TextView?
        unsent_text_line = invoicesView!!.findViewById<View>(R.id.unsent_text_line) as TextView?
        new_invoice_btn = invoicesView!!.findViewById<View>(R.id.new_invoice_btn) as LinearLayout?
        new_invoice = invoicesView!!.findViewById<View>(R.id.new_invoice) as TextView?
        new_invoice!!.setCompoundDrawables(new_add, null, null, null)
        filter_layout =
            invoicesView!!.findViewById<View>(R.id.filter_layout) as ConstraintLayout?
        Multiple_choice_btn =
            invoicesView!!.findViewById<View>(R.id.Multiple_choice_btn) as ImageView?
        sort_btn = invoicesView!!.findViewById<View>(R.id.sort_btn) as ImageView?
        filter_text_rl =
            invoicesView!!.findViewById<View>(R.id.filter_text_rl) as RelativeLayout?
        filter_text = invoicesView!!.findViewById<View>(R.id.filter_text) as TextView?
        filter_total_text =
            invoicesView!!.findViewById<View>(R.id.filter_total_text) as TextView?

        //下拉刷新
        setSwipeRefreshLayout(invoicesView!!)
        //设置SwipeRecyclerView
        setRecyclerView()

        multiple_select_layout =
            invoicesView!!.findViewById<View>(R.id.multiple_select_layout) as RelativeLayout?
        select_all = invoicesView!!.findViewById<View>(R.id.select_all) as TextView?
        selected_count_text =
            invoicesView!!.findViewById<View>(R.id.selected_count_text) as TextView?
        select_done = invoicesView!!.findViewById<View>(R.id.select_done) as TextView?

        no_data_nested =
            invoicesView!!.findViewById<View>(R.id.no_data_nested) as NestedScrollView?
        no_data_ll = invoicesView!!.findViewById<View>(R.id.no_data_ll) as LinearLayout?
        list_empty =
            invoicesView!!.findViewById<View>(R.id.list_empty) as SwipeRecyclerView?
        create_invoice_layout =
            invoicesView!!.findViewById<View>(R.id.create_invoice_layout) as ConstraintLayout?
        create_invoice_textview =
            invoicesView!!.findViewById<View>(R.id.create_invoice_textview) as TextView?
        create_invoice_textview!!.setCompoundDrawables(empty_add, null, null, null)

        first_invoice_rate_layout =
            invoicesView!!.findViewById<View>(R.id.first_invoice_rate_layout) as ConstraintLayout?
        dialog_close =
            invoicesView!!.findViewById<View>(R.id.dialog_close) as ImageView?
        first_invoice_rate_layout!!.visibility = View.GONE
        dialog_close!!.setOnClickListener(this)

        intiMultipleBtn(invoicesView!!)

        invoice_main_business_layout!!.setOnClickListener(this)
        invoices_title!!.setOnClickListener(this)
        invoice_search!!.setOnClickListener(this)
        invoice_main_notification!!.setOnClickListener(this)
        all_layout!!.setOnClickListener(this)
        unpaid_layout!!.setOnClickListener(this)
        overdue_layout!!.setOnClickListener(this)
        unsent_layout!!.setOnClickListener(this)
        new_invoice!!.setOnClickListener(this)
        Multiple_choice_btn!!.setOnClickListener(this)
        sort_btn!!.setOnClickListener(this)
        filter_text_rl!!.setOnClickListener(this)
        create_invoice_layout!!.setOnClickListener(this)
        select_all!!.setOnClickListener(this)
        select_done!!.setOnClickListener(this)

        // This preference keeps the status tab across restarts; message 1003 writes it.
        invoice_tab_filter_type = preferences!!
            .getInt("invoice_tab_filter_type", 0)
        SwitchTab(invoice_tab_filter_type)


        // showSpecialIcon checks main_special for null because queryData can call it before this
        // lookup has run.
        main_special =
            invoicesView!!.findViewById<View>(R.id.main_special) as ImageView?
        showSpecialIcon()
        main_special!!.setOnClickListener(this)

    }

    /**
     * Finds the bottom action bar used in selection mode. Email, mark paid, move and remove are
     * visible and wired to onClick; put back and delete are hidden and get no listener. The bar
     * starts hidden, and showSelect shows it once something is checked.
     */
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

    /**
     * onClick runs the email and new-invoice actions only when this returns true.
     */
    private fun isDialong(type: Int):  Boolean{
        // Forwards to AppUtils.recalcCount with fixed keys, passing through the given type.
        val rate_dialog = AppUtils.recalcCount(myApplication, mActivity, true, "PAY61_A", "_1ST_ADD_INVOICE", type)

        return rate_dialog
    }

    /**
     * Shows the first guide after onCreateView if it is still pending.
     */
    private fun onCreateViewGuideCheck(main_InvoicesFragment: Main_InvoicesFragment) {
        // This runs from a global layout listener that is never removed, so it fires on every
        // layout pass. Clearing isshowGuide before showing the guide keeps a second business guide
        // from being stacked on top.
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
     * Marks every selected invoice as fully paid. One PayHistoryDao per invoice records the
     * outstanding balance as a payment, and the invoice's paid amount then absorbs the balance.
     * Unlike MoveTo, these writes do not share a transaction. An empty selection does nothing.
     */
    private fun paidAll() {
        if (currentList.size > 0) {
            updateinvoiceList.clear()
            updatepayhistoryList.clear()
            updatelogsList.clear()
            updateitemList.clear()

            currentList.forEachIndexed { index, model ->
                val filter_parent_postion = model.parentPosition
                val postion = model.postion
                // Here currentAmount holds the balance due and balance_due holds the amount
                // already paid.
                val currentAmount = AppUtils.parseAmount(model.invoiceDao!!.getBalanceDue())
                val balance_due = AppUtils.parseAmount(model.invoiceDao!!.getPaidNum())
                // Example: 40 due and 60 paid give a history entry of 40, paidNum 100 and balance
                // due 0.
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
                payHistoryDao.setSyncStatus(0)
                payHistoryDao.setBelongInvoiceID(model.invoiceDao!!.getInvoiceID())
                payHistoryDao.setUpdataTag(1)
                payHistoryDao.setDataCreationVersion(AppUtils.getAppVersion(this.mActivity))
                db!!.insertPayHistory(payHistoryDao)

                updatepayhistoryList.add(payHistoryDao)


                model.invoiceDao!!.setAccessDate(AppUtils.dateToString(Date()))
                model.invoiceDao!!.setAccessDatetime(
                    Date().getTime()
                )
                model.invoiceDao!!
                    .setPaidNum(AppUtils.roundAmount(balance_due + currentAmount))

                model.invoiceDao!!.setBalanceDue(AppUtils.roundAmount(0.0))
                model.invoiceDao!!.setLatestPaymentDate(payHistoryDao.getPayDatetime())
                model.invoiceDao!!.setStatus("Paid")
                model.invoiceDao!!.setUpdataTag(1)
                db!!.updateInvoice(model.invoiceDao!!)
            }
            // This sync is started with 1, where the move and remove actions pass 0.
            SyncManager.downloadInvoicesInBackground(
                preferences, 1,
                myApplication
            )
            currentList.clear()
            CheckedCount = currentList.size
            Multiple_Done()
            mHandler.sendEmptyMessage(0)
        }
    }

    /**
     * Deletes the saved group row and drops it from GroupMap. An unknown name does nothing.
     */
    private fun removeGroup(stringName: String) {
        if (GroupMap.containsKey(stringName)) {
            val groupDao = GroupMap[stringName]
            db!!.deleteGroup(groupDao!!.getGroupID())
            GroupMap.remove(stringName)
        }
    }

    /**
     * Shows the rows built by the last load. The empty state depends on invoiceSourceSize, the
     * count of all invoices, so a filter that matches nothing still shows the list screen; message
     * 1 decides about no_data_nested later.
     */
    private fun setData() {
        isedit = false
        isTrash = false
        setAdapter()
        invoices_title!!.text = titleString
        // With no invoices at all, the list and bars are hidden and the empty-state placeholder
        // list is filled.
        if (invoiceSourceSize == 0) {
            no_data_nested!!.visibility = View.VISIBLE
            invoice_bar_rl!!.visibility = View.GONE
            filter_layout!!.visibility = View.GONE
            swipeRefreshLayout!!.visibility = View.GONE
            showEmptyList()
        } else {
            setTopBarText()
            // In selection mode the normal bars stay hidden.
            if (!IsMultiple) {
                no_data_nested!!.visibility = View.GONE
                invoice_bar_rl!!.visibility = View.VISIBLE
                filter_layout!!.visibility = View.VISIBLE
                swipeRefreshLayout!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The list's top rows as setGroupAdapter last handed them to the adapter (the groups, or the
     * invoices when sort 3 shows them flat), by position; message 1 rebuilds the list from them.
     */
    private val InvoiceMap: LinkedHashMap<Int, Any>
        get() {
            val map = LinkedHashMap<Int, Any>()
            (if (invoice_sort == 3) invoice_model_adapter else invoiceGroupDaos_model_adapter)
                .forEachIndexed { i, row -> map[i] = row }
            return map
        }

    /** The row again, with the due and overdue text of its invoices worked out for today. */
    private fun InvoiceHelper.getInvoiceShowMsgByCurrentInv(row: Any, db: DatabaseAccess?): Any {
        val children = if (row is Group1Model) row.itemlist.orEmpty() else listOf(row as Group2Model)
        for (child in children) child.invoiceDao = setDateString(child.invoiceDao!!)
        return row
    }

    /**
     * Fills the status, due text and overdue text of one invoice for display and returns the same
     * object. An unpaid invoice always ends up Overdue or Draft whatever its earlier status, so
     * callers such as the status sort see only Paid, Overdue or Draft afterwards. Today comes from
     * currentCalendar, which the sort methods set at the start of each load.
     */
    private fun setDateString(mInvoiceDao: InvoiceDao): InvoiceDao {
        var status = mInvoiceDao.getStatus()
        var dueStr = ""
        var overstr = ""
        if ("Paid" != status) {
            val date: Date = AppUtils.parseDate(mInvoiceDao.getDueDate())
            dueStr = (mActivity!!.getResources().getString(R.string.due) + " "
                    + DateFormatter.getInstance().formatShortDate(date, dateformat_index))
            // Due dates and today are compared as whole local days
            var time: Long = 0
            val invoiceDateTime: Long = mInvoiceDao.getDueDatetime()
            // A zero dueDatetime means only the dueDate string is stored, so that string is parsed
            // instead.
            time = if (invoiceDateTime == 0L) {
                AppUtils.localDay(date.time)
            } else {
                AppUtils.localDay(invoiceDateTime)
            }
            val today = AppUtils.localDay(currentCalendar.timeInMillis)
            // Both dates are reduced to whole local days since the epoch ((ms + zone offset) / 1000
            // / 60 / 60 / 24), so a due date later today still counts as today. For example,
            // 1,700,000,000,000 ms gives day 19675 at UTC+0.
            if (time <= today) {
                if (time != today) {
                    // One day overdue gets the "overdue 1 day" text, a gap of two or more days
                    // the "overdue N days" text.
                    if (today - time == 1L) {
                        status = "Overdue"
                        overstr = mActivity!!.getString(R.string.overdue_new) + " " + 1 + " " + mActivity!!.getString(R.string.textview_day)
                    } else if (today - time == 0L) {
                        status = "Draft"
                    } else {
                        status = "Overdue"
                        overstr = mActivity!!.getString(R.string.overdue_new) + " " + (today - time)
                        overstr += if ((today - time) == 1L) {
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
            // For a paid invoice, the due line becomes the paid-on text built from the latest
            // payment time, and the overdue text stays empty.
            val paidDate = AppUtils.formatDate(
                Date(mInvoiceDao!!.getLatestPaymentDate()),
                dateformat_index
            )
            dueStr = mActivity!!.getString(R.string.paid_on, paidDate)
        }
        mInvoiceDao!!.setStatus(status)
        mInvoiceDao!!.setDueString(dueStr)
        mInvoiceDao!!.setOverdueString(overstr)
        return mInvoiceDao
    }

    /**
     * Builds a new FilterDialog each time, passing the oldest and newest invoice times from the
     * last load. Applying a filter sets IsClearGroups, so the next load deletes the saved group
     * rows, and it reloads with the loading dialog.
     */
    private fun setFilter() {
        filterDialog = FilterDialog(mActivity!!, R.style.Dialog, myApplication, startTime, endTime,0)
        filterDialog!!.setOnFilterAppliedListener(FilterDialog.OnFilterAppliedListener {
            filterDialog!!.dismiss()
            IsClearGroups = true
            isSwitchInvoiceEstimates = true
            queryData()
        })
        if (!mActivity!!.isFinishing) {
            filterDialog!!.show()
        }
    }

    /**
     * Empty marker object added as the adapter's footer when selection mode starts and removed by
     * Multiple_Done.
     */
    class Footer {}

    /**
     * Hands the rows built by the last load to GroupAdapter. The first call creates the adapter,
     * attaches it to mRecyclerView and wires the swipe-delete, expand, row-tap, check-box and
     * toggle callbacks; later calls only swap the data. In both paths the builder list is copied
     * into its adapter list and then cleared, so the adapter list is what the adapter shows.
     */
    private fun setGroupAdapter() {
        if (null == groupAdapter) {
            groupAdapter = GroupAdapter(
                mActivity!!, myApplication!!, preferences!!
            )
            groupAdapter!!.rv = mRecyclerView
            mRecyclerView!!.adapter = groupAdapter
            groupAdapter!!.setOnDelListener(object : GroupAdapter.onSwipeListener {
                // Swipe-delete of one invoice: it gets sync status 2, a background sync starts,
                // and the count and total drop by the invoice's balance due plus paid.
                override fun onDel(
                    model: Group2Model?,
                    parentPosition: Int,
                    position: Int,
                    idName: String
                ) {
                    updateinvoiceList.clear()
                    upDateInvoiceData_Remove(model!!.invoiceDao!!)
                    SyncManager.downloadInvoicesInBackground(preferences, 0, myApplication)
                    // invoiceCont and invoiceTotal are adjusted by hand, so the filter line
                    // updates without a reload.
                    invoiceCont -= 1
                    invoiceTotal -=
                        (AppUtils.parseDouble(model.invoiceDao!!.balanceDue) + AppUtils.parseDouble(model.invoiceDao!!.paidNum))

                    setTopBarText()
                    // A parentPosition of -1 means the row has no group. Otherwise, a group left
                    // with no children is removed from the list and its saved group is deleted.
                    if (parentPosition != -1) {
                        val gmodel = groupAdapter!!.getModel<Any>(parentPosition) as ItemExpand
                        val itemSublist = gmodel.itemSublist as MutableList<Any?>
                        if (itemSublist.size == 0) {
                            groupAdapter!!.mutable.removeAt(parentPosition)
                            groupAdapter!!.notifyItemRemoved(parentPosition)
                            removeGroup(idName)
                        }
                    }

                }


                // Expanding stores isOpen 0 and collapsing stores 1, the same values
                // setInvoiceGroupDao reads back on the next load.
                override fun onExpand(isExpand: Boolean, idName: String) {
                    if (isExpand) {
                        updateGroup(idName, 0)
                    } else {
                        updateGroup(idName, 1)
                    }
                }

                override fun onContent(
                    model: Group2Model?,
                    parentPosition: Int,
                    position: Int
                ) {
                    // Outside toggle mode, a tap opens the invoice in EditInvoiceActivity, except
                    // that nothing happens when isPad is set and AppUtils.isSinglePaneMode() is
                    // false. In toggle mode, the tap checks or unchecks the row.
                    if (!groupAdapter!!.toggleMode) {
                        if (isPad) {
                            if (!AppUtils.isSinglePaneMode()) {
                                return
                            }
                        }
                        // The flags are committed before the activity starts; EditInvoiceActivity
                        // then sets its copy flag itself while it edits the invoice.
                        editor!!.putBoolean("current_invoice_isCopy", false)
                        editor!!.putString("invoiceType", "Invoice")
                        editor!!.commit()
                        val EditInvoice =
                            Intent(mActivity, EditInvoiceActivity::class.java)
                        EditInvoice.putExtra("INVOICEDAO", model!!.invoiceDao)
                        startActivity(EditInvoice)
                    } else {
                        // The positions are kept on the model so that the email result handler can
                        // find the row again.
                        model!!.parentPosition = parentPosition
                        model.postion = position
                        setCheck(model)
                        groupAdapter!!.notifyItemChanged(position)
                    }
                }

            })



            // A tap on the check box does the same as a row tap in toggle mode, with the positions
            // taken from the view holder.
            groupAdapter!!.onFastClick(
                R.id.iv_check
            ) {
                val parentPosition = findParentPosition()
                val model = getModel<Any>() as Group2Model
                val position = layoutPosition
                model.parentPosition = parentPosition
                model.postion = position

                setCheck(model)
                groupAdapter!!.notifyItemChanged(position)

            }

            // Called for each item when toggle mode changes. Index 0 copies the new mode into
            // IsMultiple, and each child row's check flag is set to the opposite of the new mode,
            // so entering selection mode starts with nothing checked. When the third argument is
            // true, the adapter's multiple-choice flag is updated and the whole list is redrawn.
            groupAdapter!!.onToggle { index, isMode, isChildToggle ->
                // 非子条目不需要处理，无论当前状态编辑还是非编辑。
                if (index == 0) {
                    IsMultiple = isMode
                }
                if (groupAdapter!!.getItemViewType(index) == R.layout.item_main_invoice_child) {
                    val model = groupAdapter!!.getModel<Any>(index) as Group2Model
                    model.invoiceDao!!.ischecked = !isMode
                    model.notifyChange()
                }
                if (isChildToggle) {
                    groupAdapter!!.setMultiple_Choice(IsMultiple)
                    groupAdapter!!.notifyDataSetChanged()
                }
            }
            groupAdapter!!.setMultiple_Choice(IsMultiple)

            // Sort 3 shows Group2Model rows with no groups; every other sort shows Group1Model
            // groups.
            if (invoice_sort == 3) {
                invoice_model_adapter.clear()
                invoice_model_adapter.ensureCapacity(invoice_model.size)
                invoice_model_adapter.addAll(invoice_model)
                // The builder list is emptied after the copy, and the next load rebuilds it.
                invoice_model.clear()
                groupAdapter!!.models = invoice_model_adapter
            } else {
                invoiceGroupDaos_model_adapter.clear()
                invoiceGroupDaos_model_adapter.ensureCapacity(invoiceGroupDaos_model.size)
                invoiceGroupDaos_model_adapter.addAll(invoiceGroupDaos_model)
                invoiceGroupDaos_model.clear()
                groupAdapter!!.setData(invoiceGroupDaos_model_adapter)
            }
        } else {
            if (invoice_sort == 3) {

                invoice_model_adapter.clear()
                invoice_model_adapter.ensureCapacity(invoice_model.size)
                invoice_model_adapter.addAll(invoice_model)
                invoice_model.clear()
                groupAdapter!!.setData_1(invoice_model_adapter)
            } else {
                AppLog.logDebug("invoiceGroupDaos_mode1:" + invoiceGroupDaos_model.size)
                invoiceGroupDaos_model_adapter.clear()
                invoiceGroupDaos_model_adapter.ensureCapacity(invoiceGroupDaos_model.size)
                invoiceGroupDaos_model_adapter.addAll(invoiceGroupDaos_model)
                invoiceGroupDaos_model.clear()
                groupAdapter!!.setData(invoiceGroupDaos_model_adapter)
            }
        }
    }

    /**
     * Appends one group row holding current_list to invoiceGroupDaos_model and counts it in
     * model_hover_Count. A saved group with the same idname decides whether the row opens expanded
     * (isOpen 0) or collapsed; with no saved group, a new one is created expanded.
     */
    private fun setInvoiceGroupDao(
        current_list: ArrayList<Group2Model>,
        id: Long,
        status: String,
        idname: String,
        unreadCount: Int
    ) {
        model_hover_Count++
        val daoGroup = Group1Model()
        daoGroup.name = status
        daoGroup.id = id
        daoGroup.itemExpand = true
        daoGroup.idname = idname
        daoGroup.itemlist=current_list
        if (GroupMap.size > 0 && GroupMap.containsKey(daoGroup.idname)) {

            val groupDao: GroupDao = GroupMap[daoGroup.idname] as GroupDao
            if (groupDao.isOpen == 0) {
                daoGroup.itemExpand = true
            } else {
                daoGroup.itemExpand = false
            }

        } else {

            setNewGroup(daoGroup.idname, 0)
        }
        invoiceGroupDaos_model.add(daoGroup)
    }

    /**
     * Enters selection mode. It clears any previous selection, adds the footer, puts the adapter
     * into toggle mode, turns off pull-to-refresh and stops a refresh in progress, swaps the top
     * bars for the selection bar and hides the bottom navigation.
     */
    private fun setMultiple_Choice() {

        mRecyclerView!!.clearFocus()


        currentinvoiceDaoList.clear()
        currentList.clear()


        if (null != groupAdapter) {
            groupAdapter!!.addFooter(Footer(), animation = false)
            groupAdapter!!.toggle()
        }
        IsMultiple = true

        // Pull-to-refresh stays off until Multiple_Done turns it back on.
        swipeRefreshLayout!!.setEnableRefresh(false)
        swipeRefreshLayout!!.setEnabled(false)
        swipeRefreshLayout!!.finishRefresh(false)

        multiple_select_layout!!.visibility = View.VISIBLE
        invoice_top_bar_rl!!.visibility = View.GONE
        invoice_bar_rl!!.visibility = View.GONE
        filter_layout!!.visibility = View.GONE
        first_invoice_rate_layout!!.visibility = View.GONE
        multiple_btn_layout!!.visibility = View.GONE
        showSelect()
        if (activity as Main_Activity? != null) {
            if (!(activity as Main_Activity).isFinishing) {
                (activity as Main_Activity).setBottomNavVisible(
                    false
                )
            }
        }

    }

    /**
     * Checks every loaded invoice, or unchecks all of them when isAll_Select is already true, and
     * rebuilds currentList to match. The flat list of sort 3 is handled by index; grouped lists
     * are walked group by group.
     */
    private fun setMultiple_Select_All() {

        currentinvoiceDaoList.clear()
        // Both the flat and the grouped path rebuild the selection from scratch, so deselecting
        // simply leaves these lists empty.
        currentList.clear()


        if (null != groupAdapter) {
            if (invoice_sort == 3) {
                val size = groupAdapter!!.mutable.size
                for (j in 0 until size) {
                    invoice_model_adapter[j].invoiceDao!!.ischecked = !isAll_Select
                }
                groupAdapter!!.notifyDataSetChanged()
                if (!isAll_Select)
                    currentList.addAll(invoice_model_adapter)
            } else {
                run {
                    var index = 0
                    var postion = 0
                    // distance to the next group header: the item count of the previous group
                    var step = 0
                    // Walks adapter positions to visit each of the model_hover_Count groups. After
                    // a group row, index moves one past it, then jumps by that group's child count
                    // to reach the next group row. Example: two expanded groups with 3 and 2
                    // children have group rows at 0 and 4; after the first, index is 1, and the
                    // jump of 3 lands on 4, where isHover is true.
                    while (postion < model_hover_Count) {
                        // The search also stops once index passes invoiceCont.
                        do {
                            if (groupAdapter!!.isHover(index)) {
                                break
                            }
                            index += step
                        } while (index <= invoiceCont)

                        var model: Group1Model? = null
                        // The row at index may sit among the adapter's headers, its footers or its
                        // models, so each range is checked with its own offset.
                        val any: Any? = when {
                            groupAdapter!!.isHeader(index) -> {

                                groupAdapter!!.headers[index].apply {
                                    if (this is Group1Model) {
                                        model = this
                                    }
                                }
                                model
                            }
                            groupAdapter!!.isFooter(index) -> {
                                groupAdapter!!.footers[index - groupAdapter!!.headerCount - groupAdapter!!.modelCount].apply {
                                    if (this is Group1Model) {
                                        model = this
                                    }
                                }
                                model
                            }
                            else -> {
                                groupAdapter!!.models?.getOrNull(index - groupAdapter!!.headerCount).apply {
                                    if (this is Group1Model) {
                                        model = this
                                    }
                                }
                                model
                            }
                        }


                        if (any != null) {

                            val list = model!!.itemlist!!
                            AppLog.logDebug("list:" + list.size + ",postion:" + postion + ",index:" + index)

                                // Every child in the group's item list is checked or unchecked,
                                // including the children of a collapsed group.
                                for (j in list.indices) {
                                    list[j]!!.invoiceDao!!.ischecked = !isAll_Select
                                }
                                // When selecting, the group is also expanded and its open state
                                // saved, so the checked rows are visible.
                                if (!isAll_Select) {
                                    currentList.addAll(list)
                                    (model as Group1Model).itemExpand=true
                                    updateGroup((model as Group1Model).idname, 0)
                                }
                            // The group is written back at its own slot in
                            // invoiceGroupDaos_model_adapter, found by lookup.
                            val groupSlot = invoiceGroupDaos_model_adapter.indexOf(any as Group1Model)
                            if (groupSlot >= 0) {
                                invoiceGroupDaos_model_adapter[groupSlot] = any
                            }
                            // step becomes this group's child count for the jump to the next group
                            // row.
                            step = list.size
                            index++
                        }
                        postion += 1

                    }
                    // The updated group list is pushed back to the adapter and redrawn;
                    // CheckedCount and the selection bar then follow currentList.
                    groupAdapter!!.setDifferModels(invoiceGroupDaos_model_adapter)
                    groupAdapter!!.notifyDataSetChanged()


                }
            }
            CheckedCount = currentList.size
            showSelect()

        }



    }

    /**
     * Sets up mRecyclerView with a vertical HoverLinearLayoutManager that starts from the top, and
     * attaches MainInvoicesFragmentSetRecyclerViewClosure as a scroll listener.
     */
    private fun setRecyclerView() {
        hoverLinearLayoutManager = HoverLinearLayoutManager(mActivity, HoverLinearLayoutManager.VERTICAL, false)
        hoverLinearLayoutManager!!.K(true)
        hoverLinearLayoutManager!!.setStackFromEnd(false)
        mRecyclerView = invoicesView!!.findViewById(com.obrevio.tinyinvoice.R.id.mRecyclerView)
        mRecyclerView!!.layoutManager = hoverLinearLayoutManager //设置布局管理器
        mRecyclerView!!.addOnScrollListener(MainInvoicesFragmentSetRecyclerViewClosure())
    }

    /**
     * Opens the sort dialog, which is created once and reused. After a choice, the stored sort
     * type is compared with the one in use. Only a change clears the saved groups, because group
     * names differ between sorts; either way the list reloads with the loading dialog.
     */
    private fun setSort() {
        if (invoiceSortDialog == null) {
            invoiceSortDialog =
                SortByDialog(mActivity!!, com.obrevio.tinyinvoice.R.style.Dialog, myApplication, 0)
            invoiceSortDialog!!.setSortListener {
                invoiceSortDialog!!.dismiss()
                val sort = preferences!!.getInt("Sort_type_invoice", 0)
                // Only a change of sort type sets IsClearGroups.
                if (invoice_sort != sort) {
                    IsClearGroups = true
                }
                isSwitchInvoiceEstimates = true
                queryData()
            }
        }
        if (!mActivity!!.isFinishing) {
            invoiceSortDialog!!.show()
        }
    }

    /**
     * Configures the SmartRefreshLayout. A pull starts SyncManager.startSyncWithHandler with
     * mHandler only when the application reports the upload as complete; otherwise the refresh
     * finishes at once. Messages 1 and 101 end a refresh that did start.
     */
    private fun setSwipeRefreshLayout(view: View) {
        swipeRefreshLayout = view.findViewById(com.obrevio.tinyinvoice.R.id.refreshLayout)
        class_header = view.findViewById(com.obrevio.tinyinvoice.R.id.class_header)
        swipeRefreshLayout!!.setEnableNestedScroll(true)
        swipeRefreshLayout!!.setDisableContentWhenRefresh(true)
        swipeRefreshLayout!!.setEnableOverScrollDrag(true)
        swipeRefreshLayout!!.setScrollBoundaryDecider(MainInvoicesFragmentSetSwipeRefreshLayoutClosure())
        swipeRefreshLayout!!.setOnRefreshListener {
            if (myApplication!!.isUploadComplete) {
                if (swipeRefreshLayout!!.isRefreshing) {
                    AppLog.logDebug("onRefresh")
                    BaseActivity.count = 3
                    SyncManager.startSyncWithHandler(mHandler, 0, preferences, myApplication)
                }
            } else {
                swipeRefreshLayout!!.finishRefresh()
            }
        }
    }

    /**
     * Fills the empty-state list with EmptyListAdapter, with dragging and swiping turned off.
     * Every call makes a new layout manager and adapter.
     */
    private fun showEmptyList() {
        mLayoutManager = RecyclerViewNoBugLinearLayoutManager(mActivity)
        list_empty!!.layoutManager = mLayoutManager
        list_empty!!.setLongPressDragEnabled(false) //关闭长按拖动
        list_empty!!.setItemViewSwipeEnabled(false) //关闭侧滑
        list_empty!!.setMeasureEnabled(true)
        emptyListAdapter = EmptyListAdapter(mActivity, 5, 0)
        list_empty!!.adapter = emptyListAdapter
    }

    /**
     * Shows the animated special icon when show_special_icon is true. The view's background must
     * be an AnimationDrawable, or the cast throws.
     */
    private fun showSpecialIcon() {
        if (main_special != null) {
            if (preferences!!.getBoolean("show_special_icon", false)) {
                main_special!!.visibility = View.VISIBLE
                val animationDrawable = main_special!!.background as AnimationDrawable
                animationDrawable.start()
            } else {
                main_special!!.visibility = View.GONE
            }
        }
    }

    /**
     * Groups the invoices by the month of their due date, after DueDateSort has ordered them. The
     * key is the first millisecond of that month, and the LinkedHashMap keeps groups in first-seen
     * order, so group order follows the sorted list. Each invoice also gets its display strings
     * and is added to the total.
     */
    private fun sortInvoiceList_DueDateTime() {
        val map: MutableMap<Long, ArrayList<Group2Model>> = LinkedHashMap()
        DueDateSort(invoiceList_Filter)  //需要相对应的排序
        map.clear()
        val cal = Calendar.getInstance()
        AppLog.logDebug("invoiceListCopy:" + invoiceList_Filter.size)
        invoiceTotal = 0.0
        invoiceCont = invoiceList_Filter.size
        currentCalendar = Calendar.getInstance()
        // group invoices by the first day of their due month
        for (i in invoiceList_Filter.indices) {
            invoiceTotal += if (invoiceList_Filter[i].balanceDueOriginal != null) {
                AppUtils.parseAmount(invoiceList_Filter[i].balanceDueOriginal)
            } else {
                AppUtils.parseAmount(invoiceList_Filter[i].balanceDue) + AppUtils.parseAmount(
                    invoiceList_Filter[i].paidNum
                )
            }
            if (invoiceList_Filter[i].dueDatetime == 0L) {
                cal.timeInMillis = AppUtils.parseDateMillis(invoiceList_Filter[i].dueDate)
            } else {
                cal.timeInMillis = invoiceList_Filter[i].dueDatetime
            }
            // Moves the calendar to day 1 at 00:00:00.000 of the same month, so all invoices due
            // in one month share a key.
            cal[cal[Calendar.YEAR], cal[Calendar.MONTH], 1, 0, 0] = 0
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
        invoiceList.clear()
        invoiceList_Filter.clear()
        // Each group's title and time come from its first invoice. The key, written as a string,
        // is the idname under which the expand state is saved.
        for ((key, value) in map) {
            val dateKey = key
            // A zero dueDatetime falls back to parsing dueDate, as in the loop above.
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
     * Stores a new group row for this business, this folder and the Invoice model, with the given
     * open state. It also records the row in GroupMap under title so later lookups find it.
     */
    private fun setNewGroup(title: String, invoiceSort: Int) {
        val groupDao = GroupDao()
        groupDao.groupID = myApplication!!.generateUuid()
        groupDao.createDate = System.currentTimeMillis()
        groupDao.accessDate = System.currentTimeMillis()
        groupDao.whichModel = "Invoice"
        groupDao.whichFolderID = CurrentfolderId
        groupDao.name = title
        groupDao.whichBusinessID = preferences!!.getString("currentCompany_DBID", "")
        groupDao.isOpen = invoiceSort
        db!!.saveGroup(groupDao)
        GroupMap[title] = groupDao
    }

    /**
     * Runs on the load thread started by queryData. It reads the settings, may recompute statuses,
     * picks the folder and title, counts invoices, and finds the oldest and newest invoice times
     * for the filter dialog. It then loads or drops saved groups, fetches the invoices for the tab
     * and time filter, builds the rows with Sort_Data and finally posts message 1.
     */
    private fun setQueryData() {
        isPad = preferences!!.getBoolean("isPad", false)
        invoicesszie = myApplication!!.databaseAccess.countUserInvoices()
        dateformat_index = preferences!!.getInt("Date_formatIndex", 5)

        AppLog.logDebug("getisRenewInvoice:" + myApplication!!.isRenewInvoice)
        // The renew flag is consumed here, so updateStatus runs once each time the flag is found
        // set.
        if (myApplication!!.isRenewInvoice) {
            myApplication!!.isRenewInvoice = false
            updateStatus() //并更新保存状态
            AppLog.logDebug("getisRenewInvoice1111111:" + myApplication!!.isRenewInvoice)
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
        // Folder mode is chosen by invoice_trash_folder 2. The folder id then comes from
        // invoice_folder_id, and the title is the folder's name.
        if (IsFolder == 2) {
            CurrentfolderId = preferences!!.getString("invoice_folder_id", "")!!
            titleString = myApplication!!.databaseAccess.getInvoiceFolderName(CurrentfolderId)
        }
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
        // With no invoices both times are 0, so the filter dialog gets the current time for both
        // ends.
        if (startTime == 0L && endTime == 0L) {
            endTime = Calendar.getInstance().time.time
            startTime = Calendar.getInstance().time.time
        }

        // GroupMap is rebuilt for this folder on every load. After a sort or filter change the
        // stored groups are deleted instead, so every group is created anew and opens expanded.
        GroupMap.clear()
        if (IsClearGroups) {
            db!!.deleteGroups("Invoice", CurrentfolderId)
            IsClearGroups = false
        } else {
            GroupMap.putAll(db!!.getGroups("Invoice", CurrentfolderId))
        }
        invoiceGroupDaos.clear()
        invoiceList_Filter.clear()

        AppLog.logDebug("invoiceList_Filter:${invoiceList_Filter.size},invoiceSourceSize:${invoiceSourceSize}")
        AppLog.logDebug("endTime:${endTime},startTime:${startTime}")
        // Filter type 0 asks for all dates by passing 0 and 0. Any other type passes the range
        // stored under Filter_startDate_invoice and Filter_endDate_invoice.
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
        // Sort_Data reads invoiceList_Filter and fills the row lists, so it must come after the
        // list is loaded.
        Sort_Data()

        AppLog.logDebug("222invoiceList_Filter:${invoiceList_Filter.size},invoiceSourceSize:${invoiceSourceSize}")
        // Message 1 is sent last, after all row lists are built, so the main thread only sees
        // finished lists.
        val msg = Message()
        msg.what = 1
        mHandler.sendMessage(msg)

    }

    /**
     * Groups the invoices by the month they were created. No sort runs here, so groups and rows
     * keep the order getInvoicesFiltered returned. Unlike the other sorts, string dates are parsed
     * with DateFormatter.parseDateTimeSeconds.
     */
    private fun sortInvoiceList_InvoiceDateTime() {

        val invoice_MonthsMap: LinkedHashMap<Long, ArrayList<Group2Model>> = LinkedHashMap()
        invoice_MonthsMap.clear()
        val instance: Calendar = Calendar.getInstance()
        AppLog.logDebug("invoiceListCopy:" + invoiceList_Filter.size)
        invoiceTotal = 0.0
        invoiceCont = invoiceList_Filter.size
        currentCalendar = Calendar.getInstance()

        for (i in invoiceList_Filter.indices) {
            // Same null fallback as the other sort modes: balance due plus paid.
            invoiceTotal += if (invoiceList_Filter[i].balanceDueOriginal != null) {
                AppUtils.parseAmount(invoiceList_Filter[i].balanceDueOriginal)
            } else {
                AppUtils.parseAmount(invoiceList_Filter[i].balanceDue) + AppUtils.parseAmount(
                    invoiceList_Filter[i].paidNum
                )
            }
            // A zero createDatetime means the createDate string is the only creation time.
            if (invoiceList_Filter[i].createDatetime == 0L){
                instance.timeInMillis = DateFormatter.getInstance().parseDateTimeSeconds(invoiceList_Filter[i].createDate)
            }else{
                instance.timeInMillis = invoiceList_Filter[i].createDatetime
            }
            // group key: first day of the invoice's month at midnight
            instance[instance[Calendar.YEAR], instance[Calendar.MONTH], 1, 0, 0] = 0
            instance[Calendar.MILLISECOND] = 0
            val timeInMillis: Long = instance.timeInMillis
            invoiceList_Filter[i] = setDateString(invoiceList_Filter[i])

            if (invoice_MonthsMap.containsKey(timeInMillis)) {
                var group2Model = Group2Model()
                group2Model.invoiceDao = invoiceList_Filter[i]
                invoice_MonthsMap[timeInMillis]!!.add(group2Model)
                invoice_MonthsMap.set(
                    timeInMillis,
                    invoice_MonthsMap[timeInMillis]!!
                )
            } else {
                var group2Model: Group2Model = Group2Model()
                group2Model.invoiceDao = invoiceList_Filter[i]
                val invoiceList_tem1 = ArrayList<Group2Model>()
                invoiceList_tem1.clear()
                invoiceList_tem1.add(group2Model)
                invoice_MonthsMap[timeInMillis] = invoiceList_tem1
            }
        }
        AppLog.logDebug("invoice_MonthsMap:" + invoice_MonthsMap.size)
        invoiceList_Filter.clear()
        invoiceList.clear()
        for ((key, value) in invoice_MonthsMap) {
            val long: Long = key
            val arrayList: ArrayList<Group2Model> = value
             var time : Long = 0
            if (arrayList[0].invoiceDao!!.createDatetime == 0L){
                time = DateFormatter.getInstance().parseDateTimeSeconds(arrayList[0].invoiceDao!!.createDate)
            }else {
                time = arrayList[0].invoiceDao!!.createDatetime
            }
            val str1: String = DateFormatter.getInstance().formatMonthYear(Date(time),dateformat_index)
            setInvoiceGroupDao(arrayList, time, str1, long.toString(), 0)
        }
    }

    /**
     * Groups the invoices by the initial of the client's company name, after NameSort. The name
     * comes from the invoice itself, else from the client found by belongClientID, else from the
     * client found by whoHas. The initial is the first character of the uppercased h_2.b result; a
     * first character that is not a letter gives the # group.
     */
    private fun sortInvoiceList_Name() {

        clientmap.clear()
        clientmap.putAll(db!!.getClientMap())
        NameSort(invoiceList_Filter)
        val invoice_MonthsMap: LinkedHashMap<String, ArrayList<Group2Model>> = LinkedHashMap()
        val instance: Calendar = Calendar.getInstance()
        AppLog.logDebug("invoiceListCopy:" + invoiceList_Filter.size)
        invoiceTotal = 0.0
        invoiceCont = invoiceList_Filter.size
        currentCalendar = Calendar.getInstance()
        // str1 and str2 are reset for each invoice, so an invoice whose company name cannot be
        // found falls into the "" group.
        var str2 = ""
        var str1: String? = ""

        for (i in invoiceList_Filter.indices) {
            str1 = ""
            str2 = ""
            if (invoiceList_Filter[i].balanceDueOriginal!=null){
                invoiceTotal += AppUtils.parseAmount(invoiceList_Filter[i].balanceDueOriginal)
            }else {
                invoiceTotal += AppUtils.parseAmount ( invoiceList_Filter[i].balanceDue)+ AppUtils.parseAmount(
                    invoiceList_Filter[i].paidNum
                )
            }

            // The invoice's own company name takes priority over both client lookups.
            if (invoiceList_Filter[i].invoiceClientCompanyName!=null&&""!=invoiceList_Filter[i].invoiceClientCompanyName){
                str1 = invoiceList_Filter[i].invoiceClientCompanyName
            }else{
                if (invoiceList_Filter[i].belongClientID!=null&&""!=invoiceList_Filter[i].belongClientID
                    &&clientmap.size > 0&&clientmap[invoiceList_Filter[i].belongClientID]!=null){
                    str1 = clientmap[invoiceList_Filter[i].belongClientID]?.company
                }else{
                    if (invoiceList_Filter[i].whoHas!=null&&""!=invoiceList_Filter[i].whoHas){
                        if (clientmap.size > 0&&clientmap[invoiceList_Filter[i].whoHas]!=null) {
                            str1 = clientmap[invoiceList_Filter[i].whoHas]?.company
                        }
                    }
                }
            }

            if (null != str1 && "" != str1) {
                val pinyinName: String = h_2.b(str1)
                val charArray: CharArray = pinyinName.uppercase(Locale.getDefault()).toCharArray()
                if (charArray.isNotEmpty()) {
                    val c: Char = charArray[0]
                    str2 = c.toString()
                    if (!Character.isLetter(c)) {
                        str2 = "#"
                    }
                }
            }
            invoiceList_Filter[i]=setDateString(invoiceList_Filter[i])
            val group2Model: Group2Model = Group2Model();
            group2Model.invoiceDao = invoiceList_Filter[i]
            if (invoice_MonthsMap.containsKey(str2)) {
                val arrayList: ArrayList<Group2Model> = invoice_MonthsMap[str2]!!
                arrayList.add(group2Model);
                invoice_MonthsMap[str2] = arrayList
            } else {
                AppLog.logDebug("invoice_MonthsMap11111:")
                val arrayList1: ArrayList<Group2Model> = ArrayList()
                arrayList1.clear()
                arrayList1.add(group2Model)
                invoice_MonthsMap[str2] = arrayList1
            }
        }
        AppLog.logDebug("GroupMap:" + GroupMap.size)
        invoiceList.clear()
        invoiceList_Filter.clear()
        // Groups are emitted in first-seen order, except #, which is held back and appended after
        // the loop. The empty-name group keeps its place.
        for ((key, value) in invoice_MonthsMap) {
            val str: String = key
            val arrayList2: ArrayList<Group2Model> = value
            if ("#" != str) {
                var time : Long = 0
                if (arrayList2[0].invoiceDao!!.createDatetime == 0L){
                    time = AppUtils.parseDateMillis(arrayList2[0].invoiceDao!!.createDate)
                }else {
                    time = arrayList2[0].invoiceDao!!.createDatetime
                }
                setInvoiceGroupDao(arrayList2, time, str, str, 1)
            }
        }
        // the "#" group always goes last
        if (invoice_MonthsMap.containsKey("#")) {
            val arrayList3: ArrayList<Group2Model> = invoice_MonthsMap["#"]!!
            var time : Long = 0
            if (arrayList3[0].invoiceDao!!.createDatetime == 0L){
                time = AppUtils.parseDateMillis(arrayList3[0].invoiceDao!!.createDate)
            }else {
                time = arrayList3[0].invoiceDao!!.createDatetime
            }
            setInvoiceGroupDao(arrayList3, time, "#", "#", 1)
        }
    }

    /**
     * Builds the flat list for sort 3. After NumberSort, each invoice becomes one Group2Model with
     * no groups, so model_hover_Count stays 0. invoiceList_Filter is not cleared here.
     */
    private fun sortInvoiceList_Number() {
        NumberSort(invoiceList_Filter)
        AppLog.logDebug("invoiceListCopy:" + invoiceList_Filter.size)
        invoiceTotal = 0.0
        invoiceCont = invoiceList_Filter.size
        invoice_model.clear()
        currentCalendar = Calendar.getInstance()
        for (i in invoiceList_Filter.indices) {
            invoiceList_Filter[i]=setDateString(invoiceList_Filter[i])
            if (invoiceList_Filter[i].balanceDueOriginal!=null){
                invoiceTotal += AppUtils.parseAmount(invoiceList_Filter[i].balanceDueOriginal)
            }else {
                invoiceTotal += AppUtils.parseAmount ( invoiceList_Filter[i].balanceDue)+ AppUtils.parseAmount(
                    invoiceList_Filter[i].paidNum
                )
            }
            val group2Model: Group2Model = Group2Model();
            group2Model.invoiceDao = invoiceList_Filter[i]
            invoice_model.add(group2Model);
        }
    }

    /**
     * Splits the invoices into five status groups. Because setDateString runs first, an unpaid
     * invoice is Draft or Overdue by this point. A Draft invoice goes to partial paid when
     * isPartialInv is not 0, to sent when isSent is 1, and otherwise to draft. Overdue invoices go
     * to overdue even when partly paid.
     */
    private fun sortInvoiceList_Status() {

        val invoice_draft_list = ArrayList<Group2Model>()
        val invoice_sent_list = ArrayList<Group2Model>()
        val invoice_overdue_list = ArrayList<Group2Model>()
        val invoice_partailpaid_list = ArrayList<Group2Model>()
        val invoice_paid_list = ArrayList<Group2Model>()

        AppLog.logDebug("invoiceListCopy:" + invoiceList_Filter.size)
        invoiceTotal = 0.0
        invoiceCont = invoiceList_Filter.size
        currentCalendar = Calendar.getInstance()
        for (i in invoiceList_Filter.indices) {

            if (invoiceList_Filter[i].balanceDueOriginal!=null){
                invoiceTotal += AppUtils.parseAmount(invoiceList_Filter[i].balanceDueOriginal)
            }else {
                invoiceTotal += AppUtils.parseAmount ( invoiceList_Filter[i].balanceDue)+ AppUtils.parseAmount(
                    invoiceList_Filter[i].paidNum
                )
            }
            invoiceList_Filter[i]=setDateString(invoiceList_Filter[i])
            val invoiceDao = invoiceList_Filter[i].status
            val group2Model: Group2Model = Group2Model();
            group2Model.invoiceDao = invoiceList_Filter[i]
            when (invoiceDao) {
                "Draft","Open" -> {
                    if (invoiceList_Filter[i].isPartialInv == 0) {
                        if (invoiceList_Filter[i].isSent != null && invoiceList_Filter[i].isSent == 1) {
                            invoice_sent_list.add(group2Model);
                        } else {
                            invoice_draft_list.add(group2Model);
                        }
                    }else {
                        invoice_partailpaid_list.add(group2Model);
                    }
                }
                "Sent" -> {
                    if (invoiceList_Filter[i].isPartialInv == 0) {
                        invoice_sent_list.add(group2Model);
                    }else {
                        invoice_partailpaid_list.add(group2Model);
                    }
                }
                "Overdue" -> invoice_overdue_list.add(group2Model);
                "Paid" -> invoice_paid_list.add(group2Model);
            }
        }
        // With no invoices no groups are made. Otherwise all five groups are created in a fixed
        // order, including empty ones, whose time stays 0.
        if (invoiceList_Filter.size == 0) {
            return
        }
        invoiceList.clear()
        invoiceList_Filter.clear()
        for (groups in 0..4) {
            when (groups) {
                0 -> {
                    var time : Long = 0
                    if (invoice_draft_list.size>0){
                        if (invoice_draft_list[0].invoiceDao!!.createDatetime == 0L){
                            time = AppUtils.parseDateMillis(invoice_draft_list[0].invoiceDao!!.createDate)
                        }else {
                            time = invoice_draft_list[0].invoiceDao!!.createDatetime
                        }
                    }

                    setInvoiceGroupDao(
                        invoice_draft_list, time, mActivity!!.getString(R.string.draft).uppercase(Locale.getDefault()),
                        "Draft", 1
                    )
                }
                1 -> {
                    var time : Long = 0
                    if (invoice_sent_list.size>0) {
                        if (invoice_sent_list[0].invoiceDao!!.createDatetime == 0L) {
                            time = AppUtils.parseDateMillis(invoice_sent_list[0].invoiceDao!!.createDate)
                        } else {
                            time = invoice_sent_list[0].invoiceDao!!.createDatetime
                        }
                    }
                    setInvoiceGroupDao(
                        invoice_sent_list, time, mActivity!!.getString(R.string.sent).uppercase(Locale.getDefault()),
                        "Sent", 1
                    )
                }
                2 -> {
                    var time : Long = 0
                    if (invoice_overdue_list.size>0) {
                        if (invoice_overdue_list[0].invoiceDao!!.createDatetime == 0L) {
                            time = AppUtils.parseDateMillis(invoice_overdue_list[0].invoiceDao!!.createDate)
                        } else {
                            time = invoice_overdue_list[0].invoiceDao!!.createDatetime
                        }
                    }
                    setInvoiceGroupDao(
                        invoice_overdue_list, time, mActivity!!.getString(R.string.overdue).uppercase(Locale.getDefault()),
                        "Overdue", 1
                    )
                }
                3 -> {
                    var time : Long = 0
                    if (invoice_partailpaid_list.size>0) {
                        if (invoice_partailpaid_list[0].invoiceDao!!.createDatetime == 0L) {
                            time = AppUtils.parseDateMillis(invoice_partailpaid_list[0].invoiceDao!!.createDate)
                        } else {
                            time = invoice_partailpaid_list[0].invoiceDao!!.createDatetime
                        }
                    }
                    setInvoiceGroupDao(
                        invoice_partailpaid_list, time, mActivity!!.getString(R.string.partial_paid).uppercase(Locale.getDefault()),
                        "Partial Paid", 1
                    )
                }
                4 -> {
                    var time : Long = 0
                    if (invoice_paid_list.size>0) {
                        if (invoice_paid_list[0].invoiceDao!!.createDatetime == 0L) {
                            time = AppUtils.parseDateMillis(invoice_paid_list[0].invoiceDao!!.createDate)
                        } else {
                            time = invoice_paid_list[0].invoiceDao!!.createDatetime
                        }
                    }
                    setInvoiceGroupDao(
                        invoice_paid_list, time, mActivity!!.getString(R.string.paid).uppercase(Locale.getDefault()),
                        "Paid", 1
                    )
                }
            }
        }
    }

    /**
     * These three helpers stamp the access date and time, set updataTag, save the invoice and
     * append it to updateinvoiceList. This one sets sync status 1.
     */
    private fun upDateInvoiceData1(dao: InvoiceDao) {
        dao.accessDate = AppUtils.formatDate(Date())
        dao.accessDatetime = Date().time
        dao.syncStatus= 1
        dao.updataTag = 1
        db!!.updateInvoice(dao)
        updateinvoiceList.add(dao)
    }

    /**
     * Sets sync status 0 and clears the folder id.
     */
    private fun upDateInvoiceData2(dao: InvoiceDao) {
        dao.accessDate = AppUtils.formatDate(Date())
        dao.accessDatetime = Date().time
        dao.syncStatus= 0
        dao.updataTag = 1
        dao.belongFolderID=""
        db!!.updateInvoice(dao)
        updateinvoiceList.add(dao)
    }

    /**
     * Sets sync status 2; swipe-delete and RemoveAll use it.
     */
    private fun upDateInvoiceData_Remove(dao: InvoiceDao) {
        dao.accessDate = AppUtils.formatDate(Date())
        dao.accessDatetime = Date().time
        dao.syncStatus= 2
        dao.updataTag = 1
        db!!.updateInvoice(dao)
        updateinvoiceList.add(dao)
    }

    /**
     * Captures the activity, application, database and the tinyinvoice preferences, which every
     * later method reads; queryData returns early while preferences is still null. Registering
     * mHandler with the application lets code outside the fragment post messages to it, and
     * onDestroy removes it. The switch flag makes the first load show the loading dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity
        myApplication = (mActivity!!.application) as MyApplication
        db = myApplication!!.getDatabaseAccess()
        myApplication!!.setInvoicesTabHandler(mHandler)
        myApplication!!.setCurrentActivity(mActivity)
        preferences = (mActivity as FragmentActivity).getSharedPreferences("tinyinvoice", Activity.MODE_PRIVATE)
        editor = preferences!!.edit()
        isSwitchInvoiceEstimates = true
    }

    /**
     * Main-thread handler for the numbered messages: 0 reloads, 1 shows a finished load, 10 starts
     * the email with the generated PDFs, 12 reports a PDF failure, 101 ends a refresh, and 1003
     * saves the status tab and reloads. Other numbers are ignored.
     */
    override fun handleMessage(msg: Message): Boolean {
        when(msg.what){
            0 -> {
                queryData()
            }

            1 -> {
                AppLog.logSecondary("new_invoice:"+new_invoice!!.width)

                // The rating banner shows only when exactly one invoice exists in all and the
                // First_Invoice_Rate preference is still true.
                if (preferences!!.getBoolean(
                        "First_Invoice_Rate",
                        true
                    ) && invoicesszie > 0 && invoicesszie == 1) {

                    first_invoice_rate_layout!!.visibility = View.VISIBLE
                } else {

                    first_invoice_rate_layout!!.visibility = View.GONE
                }

                // setData runs first, so the adapter holds the new lists before the delayed
                // rebuild reads InvoiceMap.
                setData()
                swipeRefreshLayout!!.isRefreshing


                // Half a second later, the adapter rows are rebuilt from InvoiceMap with the due
                // and overdue text recomputed. The empty view is shown when no rows remain, and
                // the loading dialog closes then. With no invoices at all, the dialog closes at
                // once.
                if (invoiceSourceSize > 0) {
                    mHandler.postDelayed(Runnable {
                        groupAdapter!!.mutable.clear()
                        InvoiceMap!!.values.forEach { currentInvoice ->
                            val value = InvoiceHelper.getInstance()
                                .getInvoiceShowMsgByCurrentInv(currentInvoice, db)
                            groupAdapter!!.addData(value)
                        }
                        if (groupAdapter!!.mutable.isEmpty()) {
                            no_data_nested!!.visibility = View.VISIBLE
                        } else {
                            no_data_nested!!.visibility = View.GONE
                        }
                        hideProgressDialog()
                    }, 500)
                } else {
                    hideProgressDialog()
                }
                // Only this message clears the load flag, so every load must end by posting
                // message 1 before queryData can start another.
                isRunQuaryDataThrend = false
                swipeRefreshLayout!!.finishRefresh()
                AppLog.logSecondary("handleMessage:" + groupAdapter!!.modelCount.toString())
            }

            // Sent by generatePdfPreview when it throws.
            12 -> {
                hideProgressDialog()
                Toast.makeText(mActivity!!, mActivity!!.resources.getString(R.string.dataerror_toast), Toast.LENGTH_SHORT).show()
            }
            // Starts the email with the files, URIs, subject and sums left by generatePdfPreview;
            // SendEmailLauncher receives the result.
            10 -> {
                hideProgressDialog()

                InvoiceHelper.getInstance().shareInvoiceByEmail(mActivity!!,myApplication!!,preferences!!,export_file!!,fileUris!!,Emailtitletring,totalString,CreditString, "Invoice", SendEmailLauncher)

            }

            // Ends the pull-to-refresh animation as unsuccessful.
            101->{

                swipeRefreshLayout!!.finishRefresh(false)
            }



            // The tab is committed so initViewandOnlistener restores it next time; setQueryData
            // reads the field itself.
            1003 -> {

                editor!!.putInt("invoice_tab_filter_type", invoice_tab_filter_type)
                editor!!.commit()
                isSwitchInvoiceEstimates = true
                queryData()
            }

        }
        // Returning false lets Handler.handleMessage run as well, which the plain Handler built in
        // init leaves empty.
        return false
    }

    /**
     * Dismisses the loading dialog only while the activity is still alive and the dialog is
     * showing.
     */
    fun hideProgressDialog() {
        if (mActivity != null && !mActivity!!.isFinishing) {
            if (progressDialog != null && progressDialog!!.isShowing) {
                AppLog.logDebug("hideProgressDialog")
                progressDialog!!.dismiss()
            }
        }
    }

    /**
     * Stores a group's open state in GroupMap and in the database. A group not seen before is
     * created with that state.
     */
    private fun updateGroup(choice: String, open: Int) {
        if (GroupMap.containsKey(choice)) {
            GroupMap.get(choice)!!.isOpen = open
            db!!.updateGroupOpenState(
                GroupMap.get(choice)!!.groupID,
                open,
                System.currentTimeMillis()
            )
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
        payhistroy.clear()
        payhistroy.putAll(db!!.getPayHistoryMap())


        var updateList: MutableList<InvoiceDao> = java.util.ArrayList()
        updateList.clear()
        val CurrentData = Calendar.getInstance()
        val calendar = Calendar.getInstance()
        val tempInpro: MutableList<InvoiceDao> = java.util.ArrayList()
        // Skips invoices whose sync status is 1 and recomputes all the others.
        for (i in invoices.indices) {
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

                // Tax type 1 adds each invoice tax that is not inclusive (the second tax only when
                // it is used) and allows withholding. Type 2 subtracts the deducted tax. Type 3
                // adds the per-item tax unless it is inclusive.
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




                // Credit and paid amounts are read only from non-empty strings; otherwise they
                // stay 0.
                if (invoices!![i].creditMoney != null && "" != invoices!![i].creditMoney) {
                    invcredit = AppUtils.parseAmount(invoices!![i].creditMoney)
                }



                var shipping = 0.0

                // Shipping counts only when the shipping fields setting is on.
                if (preferences!!.getBoolean("setting_shippingfields", false)){
                    if (invoices!![i].shippingMoney != null) {
                        shipping += AppUtils.parseAmount(invoices!![i].shippingMoney)
                    }
                }

                val discount: Double
                // A percentage discount is taken of the subtotal before tax: 10 percent of 200 is
                // 20.
                if (invoices!![i].isUseDiscountPercent != 0) {
                    discount =  AppUtils.roundMoney(AppUtils.parseDecimal(invoices[i].discountPercent) * subtotal_withoutTax / 100)
                } else {
                    discount =  AppUtils.roundMoney(AppUtils.parseDecimal(invoices[i].discount))
                }

                val totalMoney = subtotal_withoutTax + invTaxTotal - discount + shipping

                var status: String = invoices[i].status

                val payMoney: Double = paidTotal
                // Example: subtotal 100, exclusive tax 10, a 5 percent discount and no shipping
                // give a total of 105. With 30 paid and no credit or withholding, the balance due
                // is 75 and balanceDueOriginal is 105.
                val newBalanceDue = totalMoney - withHolding - invcredit - paidTotal
                balanceDue_Original = newBalanceDue + payMoney
                balanceDue = java.lang.Double.valueOf(newBalanceDue)
                if (invoices!![i].invoiceType == "Invoice") {
                    // An invoice is Paid only when its rounded balance is 0 or less and it has pay
                    // history. A Paid invoice that fails this test falls back to Draft, and any
                    // invoice with pay history gets isCreateInv 1.
                    if (AppUtils.roundMoney(newBalanceDue) <= 0 && payhistroy.containsKey(
                            invoices!![i].invoiceID
                        )
                    ) {
                        //已付清
                        status = "Paid"
                    } else {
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
                    // For an unpaid invoice the due date decides: a due date in the future or
                    // earlier today stays Draft, and one or more whole days past gives Overdue.
                    if ("Paid" != status2) {
                        calendar.time =
                            AppUtils.parseDate(invoices!![i].dueDate)
                        var duetime = calendar.timeInMillis
                        var currenttime = CurrentData.timeInMillis
                        // dayGap counts whole local days between now and the due time, so a due
                        // time earlier today gives 0 and one yesterday gives 1.
                        val dayGap = AppUtils.localDay(currenttime) - AppUtils.localDay(duetime)
                        if (duetime > currenttime) {
                            status = "Draft"
                        } else if (calendar.timeInMillis == CurrentData.timeInMillis) {
                            status = "Draft"
                        } else if (dayGap == 1L) {
                            status = "Overdue"
                        } else if (dayGap == 0L) {
                            status = "Draft"
                        } else {
                            status = "Overdue"
                        }
                    }
                }

                // The computed money values are stored back as formatted strings together with the
                // new status, then saved below.
                invoices[i].totalMoney = AppUtils.formatMoney(totalMoney)
                invoices[i].balanceDue = AppUtils.formatMoney(balanceDue)
                invoices[i].balanceDueOriginal = AppUtils.formatMoney(balanceDue_Original)
                invoices[i].status = status
                updateList.add(invoices[i])
            }



        }
        // All saves happen after the loop, one updateInvoice call per invoice, without a shared
        // transaction.
        for (invoice in updateList) {
            myApplication!!.getDatabaseAccess().updateInvoice(invoice)
        }
    }

    /**
     * Routes every click wired in initViewandOnlistener and intiMultipleBtn. Most actions are
     * gated by AppUtils.isActionAllowed.
     */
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
            // Sets the shared isOpen flag before opening the search screen with Search_Source_Type
            // 0.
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



            // Each status tab ignores a tap when it is already selected. Otherwise it restyles the
            // tabs and posts message 1003 instead of reloading directly.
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
            // The email and new-invoice actions need the fragment to be resumed and isDialong to
            // return true.
            R.id.multiple_email -> if (!isPause&&isDialong(invoicesszie)){
                SendEmail_Multiple()
            }
            R.id.multiple_mark_paid -> paidAll()
            // The invoice type and the isClear flag are committed before NewInvoicesActivity
            // starts.
            R.id.create_invoice_layout, R.id.new_invoice ->if (!isPause&&isDialong(invoicesszie)) {
                    AppLog.logDebug("RewardedAdClosed11111")
                    editor!!.putString("invoiceType", "Invoice")
                    editor!!.putBoolean("isClear", true)
                    editor!!.commit()

                    startActivity(Intent(mActivity, NewInvoicesActivity::class.java))
                }


            // Closing the rating banner stores First_Invoice_Rate false through appPreferences,
            // then starts the review flow.
            R.id.dialog_close -> {
                myApplication!!.appPreferences.edit().putBoolean("First_Invoice_Rate", false).commit()

                first_invoice_rate_layout!!.visibility = View.GONE
                ShowReview()
            }

            R.id.Multiple_choice_btn ->setMultiple_Choice()


        }
    }

    /**
     * Inflates the layout without a parent and binds all views. The root is made clickable so
     * touches do not pass through to views behind it. The business guide check hangs on the
     * business image's global layout, so it runs once the views have been measured.
     */
    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        invoicesView = inflater.inflate(R.layout.fragment_main_invoices, null)
        initViewandOnlistener()
        invoicesView!!.isClickable = true
        invoice_main_business!!.getViewTreeObserver()
            .addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    onCreateViewGuideCheck(this@Main_InvoicesFragment)
                }
            })
        return invoicesView
    }

    override fun onDestroy() {
        hideProgressDialog()
        // Removes the handler from the application, so nothing posts to this fragment after it is
        // gone.
        myApplication!!.invoicesTabHandler = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        hideProgressDialog()
        super.onDestroyView()
        AppLog.logDebug("invoiceonDestroyView")
    }

    override fun onPause() {
        super.onPause()
        isPause = true
        AppLog.logDebug("InvoiceonPause")
    }

    /**
     * Every resume asks for a reload; queryData itself decides whether a load actually starts.
     */
    override fun onResume() {
        super.onResume()
        isPause = false
        AppLog.logDebug("onResume11")
        queryData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        AppLog.logSecondary("onSaveInstanceState")
    }

    override fun onStart() {
        super.onStart()
        AppLog.logSecondary("onStart")
    }

    override fun onStop() {
        super.onStop()
        AppLog.logDebug("onStop")
    }

    /** @noinspection StatementWithEmptyBody
     */

    fun queryData() {
        // In selection mode nothing reloads, so the checked rows survive.
        if (IsMultiple) {
            //编辑模式
        } else {
            if (preferences == null) {
                return
            }
            // Loads only while this tab, index 1, is the one shown.
            if (preferences!!.getInt("currentFragmentIndex", 0) == 1) {
                if (!isRunQuaryDataThrend) {
                    isRunQuaryDataThrend = true
                    // The loading dialog appears only for loads flagged by
                    // isSwitchInvoiceEstimates: the first load and folder, sort, filter, tab or
                    // business changes. Plain resumes load silently.
                    if (isSwitchInvoiceEstimates) {
                        isSwitchInvoiceEstimates = false
                        showProgressDialog(
                            "",
                            mActivity!!.resources.getString(R.string.textview_loading)
                        )
                    }
                    showSpecialIcon()

                    val myrunnable: Runnable? = Runnable {
                        setQueryData()
                    }
                    // The query runs on a plain thread, so setQueryData must not touch
                    // views directly.
                    Thread(myrunnable).start()
                }
            }
        }
    }

    /**
     * Shows or hides the business warning icon, then shows the company logo. The default business
     * icon appears when there is no company, no stored path or no file at the rewritten path.
     */
    fun setBusiness(modle: Boolean) {
        if (modle) {
            business_warning_imageview!!.setVisibility(View.VISIBLE)
        } else {
            business_warning_imageview!!.setVisibility(View.GONE)
        }
        if (myApplication!!.companyDao != null) {
            if (myApplication!!.companyDao!!.getImageInLocalpath() != null) {
                val oldPath: String = myApplication!!.companyDao!!.getImageInLocalpath()!!
                val oldRoot: String = InvoiceFiles.getExternalAppPath()
                val newRoot: String = InvoiceFiles.getAppDataPath(myApplication)
                // With ignoreCase false, only a path that contains the external app root exactly
                // is moved to the app data root; any other path is used unchanged.
                val currentPath = oldPath.replace(oldRoot, newRoot, false)
                val imageFile: File = File(currentPath)
                if (imageFile.exists()) {
                    try {
                        BitmapLoader().loadImageAsync(invoice_main_business, null, currentPath, 1)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    invoice_main_business!!.setImageDrawable(
                        ContextCompat.getDrawable(
                            mActivity!!, R.drawable.business_pic_icon
                        )
                    )
                }
            } else {
                invoice_main_business!!.setImageDrawable(
                    ContextCompat.getDrawable(
                        mActivity!!, R.drawable.business_pic_icon
                    )
                )
            }
        } else {
            invoice_main_business!!.setImageDrawable(
                ContextCompat.getDrawable(
                    mActivity!!, R.drawable.business_pic_icon
                )
            )
        }
    }

    /**
     * After a business switch, the folder choice is reset to none and the list reloads with the
     * loading dialog.
     */
    fun setChangeBusiness(isRefresh: Boolean) {
        isSwitchInvoiceEstimates = true
        editor!!.putString("invoice_folder_id", "")
        editor!!.putInt("invoice_trash_folder", 0)
        editor!!.commit()
        AppLog.logDebug("isSwitchInvoiceEstimates:$isSwitchInvoiceEstimates")
        queryData()
    }

    /**
     * Flips one row's check flag and keeps currentList, currentinvoiceDaoList and CheckedCount in
     * step with it, then refreshes the selection bar. Checking appends the row; unchecking removes
     * it.
     */
    fun setCheck(v: Group2Model) {
        val invoiceDao = v.invoiceDao
        val isChecked: Boolean = invoiceDao!!.ischecked
        invoiceDao.setIschecked(!isChecked)
        v.notifyChange()
        if (!isChecked) {
            currentList.add(v)
            currentinvoiceDaoList.add(v.invoiceDao!!)
            CheckedCount++
        } else {
            currentList.remove(v)
            currentinvoiceDaoList.remove(v.invoiceDao!!)
            CheckedCount--
        }

        showSelect()
    }

    /**
     * Writes the filter line above the list: an optional status prefix, then the invoice count
     * worded for the time filter, with invoiceTotal formatted below it. An active time filter
     * turns the text and its arrow blue.
     */
    fun setTopBarText() {
        var textview_filter_type: String? = ""
        var newdrawable = down_black
        // Tab 1 adds no prefix; tabs 2 to 4 prefix the status name.
        when (invoice_tab_filter_type) {
            1 -> {}
            2 -> textview_filter_type =
                mActivity!!.getString(R.string.unpaid) + " "
            3 -> textview_filter_type =
                mActivity!!.getString(R.string.overdue) + " "
            4 -> textview_filter_type =
                mActivity!!.getString(R.string.unsent) + " "
        }

        var textNameId = R.color.color_ff222222
        //时间过滤
        //0全部 1年 2季度 3月 4自定义
        when (invoice_filter_type) {
            0 -> {
                textview_filter_type += (mActivity!!.getString(R.string.total)
                        + " (" + invoiceCont + ") ")
                textNameId = R.color.color_ff222222
            }

            1 -> {
                val year1 = preferences!!.getInt("Filter_year_invoice", 2023)
                textview_filter_type += (mActivity!!.getString(
                    R.string.total_in,
                    year1.toString() + "", invoiceCont.toString() + ""
                ))
                textNameId = R.color.color_ff008cd8
                newdrawable = down_blue
            }

            2 -> {
                val quarter_year1 =
                    preferences!!.getInt("Filter_quarter_year_invoice", 2023)
                val quearter = preferences!!.getInt("Filter_quarter_invoice", 1)
                textview_filter_type += (mActivity!!.getString(
                    R.string.total_for,
                    quarter_year1.toString(),
                    AppUtils.getQuarterLabel(quearter, mActivity!!),
                    invoiceCont.toString() + ""
                ))
                textNameId = R.color.color_ff008cd8
                newdrawable = down_blue
            }

            3 -> {
                val month_year1 =
                    preferences!!.getInt("Filter_month_year_invoice", 2023)
                val month = preferences!!.getInt("Filter_month_invoice", 1)
                val calendar_current = Calendar.getInstance()
                // Calendar months are 0-based, so stored month 3 becomes index 2, on day 1 of that
                // month.
                calendar_current[month_year1, month - 1] = 1

                AppUtils.saveFilterMonth(mActivity, month)
                val dateFormatter = DateFormatter.getInstance()
                textview_filter_type += (mActivity!!.getString(
                    R.string.total_for_m,
                    dateFormatter.formatMonthYear(calendar_current.time, dateformat_index),
                    "$invoiceCont"
                ))
                textNameId = R.color.color_ff008cd8
                newdrawable = down_blue
            }

            4 -> {
                val calendar_Start =
                    Calendar.getInstance()
                calendar_Start.setTimeInMillis(
                    preferences!!.getLong(
                        "Filter_custom_startDate_invoice",
                        0
                    )
                )
                val startdata =
                    DateFormatter.formatDate(calendar_Start.time, dateformat_index)
                // The same Calendar is reused for the end date after the start text has been
                // built.
                calendar_Start.setTimeInMillis(
                    preferences!!.getLong(
                        "Filter_custom_endDate_invoice",
                        0
                    )
                )
                val enddata = DateFormatter.formatDate(calendar_Start.time, dateformat_index)
                textview_filter_type += (mActivity!!.getString(
                    R.string.total_from,
                    startdata, enddata, invoiceCont.toString() + ""
                ))
                textNameId = R.color.color_ff008cd8
                newdrawable = down_blue
            }

            else -> {}
        }


        filter_text!!.setText(textview_filter_type)
        filter_text!!.setTextColor(mActivity!!.getColor(textNameId))
        filter_text!!.setCompoundDrawables(null, null, newdrawable, null)
        // invoiceTotal is formatted with the currency from setting_currency, defaulting to $.
        filter_total_text!!.setText(
            AppUtils.formatCurrency(
                preferences!!.getString("setting_currency", "$"),
                AppUtils.toCurrencyValue(invoiceTotal)
            )
        )
    }

    /**
     * Shows the guide that points at the new invoice button, with the button's name in bold. Each
     * call builds a new guide, and closing it stores First_invoice_guide false.
     */
    fun showGuideView() {
        val new_invoice_string = mActivity!!.getString(R.string.guide_new_invoice)
        val guide_invoice_text = mActivity!!.getString(R.string.guide_invoice_text,
            new_invoice_string)
        val spannableString = InvoiceHelper.getInstance().applyBoldSpans(guide_invoice_text,
            arrayOf(new_invoice_string))
        val builder = GuideBuilder()
        builder.setTargetView(new_invoice)
            .setAlpha(150)
            .setHighTargetCorner(35)
            .setHighTargetPadding(10)
        builder.setAutoDismiss(false)
        builder.setOutsideTouchable(false)
        builder.setOnVisibilityChangedListener(object : OnVisibilityChangedListener {
            override fun onShown() {
            }

            override fun onDismiss() {
                isshowGuide = true
                editor!!.putBoolean("First_invoice_guide", false).commit()
            }
        })
        val component =
            GuideViewComponent(
                R.layout.view_guide_invocie,
                spannableString
            )
        component.setGravity(Gravity.TOP)
        builder.addComponent(component)
        builder.setOnSlideListener { state ->
            onGuideSlide(
                state
            )
        }


        val guide = builder.createGuide()
        component.setOnClickListener {
            onGuideClick(
                guide
            )
        }
        guide.show((mActivity))
    }

    /**
     * Shows the guide that points at the business image, with five phrases in bold blue. The Guide
     * is created once and kept in the guide field, so later calls show the same one.
     */
    fun showGuideView1() {
        val newspace = mActivity!!.getString(R.string.new_space)
        val switch_businesses = mActivity!!.getString(R.string.switch_businesses)
        val manage_your_account = mActivity!!.getString(R.string.manage_your_account)
        val chage_settings = mActivity!!.getString(R.string.chage_settings)
        val contact_us = mActivity!!.getString(R.string.contact_us)

        val guide_text = mActivity!!.getString(R.string.guide_business_text,
            newspace,
            switch_businesses,
            manage_your_account,
            chage_settings,
            contact_us)

        val spannableString = InvoiceHelper.getInstance().applyBoldColorSpans(guide_text,
                arrayOf(
                    newspace,
                    switch_businesses,
                    manage_your_account,
                    chage_settings,
                    contact_us
                ),
                mActivity!!.getColor(R.color.color_ff008cd8))

        val statusBarHeight: Int = AppUtils.getStatusBarHeight((mActivity))
        val builder = GuideBuilder()
        builder.setTargetView(invoice_main_business)
            .setAlpha(51)
            .setHighTargetCorner(50)
            .setHighTargetPadding(0)
        builder.setAutoDismiss(false)
        builder.setOutsideTouchable(false)
        builder.setOnVisibilityChangedListener(object : OnVisibilityChangedListener {
            override fun onShown() {
            }

            override fun onDismiss() {
                // The business flag is written first so that a later layout pass does not show the
                // business guide again.
                editor!!.putBoolean("First_business_guide", false).commit()
                isshowGuide = true
                // isshowGuide was just set to true, so it is cleared again before the invoice
                // guide shows when First_invoice_guide is true and invoices exist.
                if (preferences!!.getBoolean("First_invoice_guide", false)
                    && invoiceSourceSize > 0 && isshowGuide
                ) {
                    isshowGuide = false
                    showGuideView()
                }
            }
        })
        val guideViewComponent =
            BusinessGuideComponent(
                R.layout.view_guide_business,
                spannableString,
                AppUtils.dpToPx((mActivity), 2f) + statusBarHeight
            )
        guideViewComponent.setOffsetY(16)
        guideViewComponent.setAlignment(4)
        guideViewComponent.setOffset(
            -12,
            -38 - AppUtils.pxToDp((mActivity), statusBarHeight.toFloat())
        )

        builder.addComponent(guideViewComponent)
        builder.setOnSlideListener { state ->
            onBusinessGuideSlide(
                state
            )
        }
        // Only the first Guide gets the click listener; later calls reuse that Guide.
        if (guide == null) {
            guide = builder.createGuide()
            guideViewComponent.setOnClickListener {
                onBusinessGuideClick()
            }
        }
        guide!!.show((mActivity))
    }

    /** The guides take no action on a slide; only a tap on their bubble closes them. */
    private fun onGuideSlide(state: GuideBuilder.SlideState?) {
    }

    private fun onGuideClick(guide: Guide) {
        guide.dismiss()
    }

    private fun onBusinessGuideSlide(state: GuideBuilder.SlideState?) {
    }

    private fun onBusinessGuideClick() {
        guide!!.dismiss()
    }

    /**
     * Creates a non-cancelable, indeterminate dialog on first use. Later calls change its texts
     * only while it is showing, and every call shows it. Like any dialog, it must be called on the
     * main thread.
     */
    fun showProgressDialog(title: String?, message: String?) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(
                mActivity,
                title,
                message,
                true,
                false
            )
        } else if (progressDialog!!.isShowing) {
            progressDialog!!.setTitle(title)
            progressDialog!!.setMessage(message)
        }
        AppLog.logDebug("isSwitchInvoiceEstimates2222:$isSwitchInvoiceEstimates")
        progressDialog!!.show()
    }

    private fun setAdapter() {
       setGroupAdapter()
    }

    private fun sortInvoiceFolder(list: ArrayList<InvoiceFolderDao>?) {
        Collections.sort(list, MainInvoicesFragmentSortInvoiceFolderClosure())
    }

    private fun DueDateSort(list: ArrayList<InvoiceDao>?) {
        Collections.sort(list, MainInvoicesFragmentDueDateSortClosure())
    }

    private fun NameSort(list: ArrayList<InvoiceDao>?) {
        Collections.sort(list, MainInvoicesFragmentNameSortClosure())
    }

    private fun NumberSort(list: ArrayList<InvoiceDao>?) {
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

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Updates the selection bar from CheckedCount. The action buttons appear once one row is
     * checked, the select-all label flips to deselect all when every loaded invoice is checked,
     * and the count text is rewritten.
     */
    fun showSelect() {
        if (CheckedCount > 0) {
            multiple_btn_layout!!.visibility = View.VISIBLE
            // isAll_Select is set here, and setMultiple_Select_All reads it on the next tap to
            // decide the direction.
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
            isAll_Select = false
            select_all!!.text=mActivity!!.getString(R.string.select_all)
            multiple_btn_layout!!.visibility = View.GONE
        }
        selected_count_text!!.text=mActivity!!.getString(R.string.multiple_selected,CheckedCount.toString())
    }

    override fun onRefresh() {
        AppLog.logDebug("onRefresh")
    }

    companion object {
        /**
         * Set to true when the search screen is opened from this tab.
         */
        var isOpen: Boolean = false
    }
}
