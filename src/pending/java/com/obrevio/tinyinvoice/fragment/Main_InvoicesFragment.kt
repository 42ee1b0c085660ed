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

class Main_InvoicesFragment() : Fragment(), View.OnClickListener, Handler.Callback,SwipeRefreshLayout.OnRefreshListener {
    companion object {
        var isOpen: Boolean = false
    }

    @JvmField
    var isSwitchInvoiceEstimates: Boolean = false
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null


    private var isRefresh = false
    private var invoices_title: TextView? = null
    private var invoicesView: View? = null
    private var business_warning_imageview: ImageView? = null

    private var invoice_sort = 0
    private var invoice_filter_type = 0
    private var progressDialog: ProgressDialog? = null

    private val invoiceList: ArrayList<InvoiceDao> = ArrayList()
    private val invoiceList_Filter: ArrayList<InvoiceDao> = ArrayList()
    private val invoiceList_adapterList: ArrayList<InvoiceDao> = ArrayList()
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

    private var invoiceCont = 0
    private var invoice_bar_rl: RelativeLayout? = null
    private var invoice_top_bar_rl: RelativeLayout? = null
    private var invoice_search: ImageView? = null
    private var invoice_main_notification: ImageView? = null
    private var invoice_main_business: ShapeableImageView? = null
    private var multipleChoiceDialog: BaseDialog? = null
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
    private var invoice_tab_filter_type = 0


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

    private var CurrentStatus = 0
    private var model_hover_Count = 0
    private var IsClearGroups = false
    private var isPause = false
    private var isPad = false
    private var isTrash = false
    private var startTime: Long = 0
    private var endTime: Long = 0

    private var currentViewPagerPage = 0
    private var mRecyclerView: RecyclerView? = null


    private var db: DatabaseAccess? = null
    private var isRunQuaryDataThrend = false
    private var hoverLinearLayoutManager: HoverLinearLayoutManager? = null
    private val currentinvoiceDaoList: ArrayList<InvoiceDao> = ArrayList()
    private val updateitemList: ArrayList<ItemsDao> = ArrayList()
    private val updatelogsList: ArrayList<LogsDao> = ArrayList()
    private val updatepayhistoryList: ArrayList<PayHistoryDao> = ArrayList()
    private val updateinvoiceList: ArrayList<InvoiceDao> = ArrayList()
    private val payhistroy: HashMap<String, PayHistoryDao> = HashMap()
    private val clientmap: HashMap<String, ClientDao> = HashMap()
    private var mThread = Thread()


    private var list_empty: SwipeRecyclerView?=null
    private var empty_add: Drawable? = null
    private var down_black: Drawable? = null
    private var down_blue : Drawable? = null
    private var new_add : Drawable? = null
    private val createPDF_Perview : Runnable
    private val SendEmailLauncher: ActivityResultLauncher<Intent>
    private var groupAdapter: GroupAdapter? = null
    private var invoiceExpandedAdapter: InvoiceExpandedAdapter?=null
    private var emptyListAdapter: EmptyListAdapter?=null
    private var invoicesAdapter:InvoicesAdapter ?= null
    private val invoiceGroupDaos: ArrayList<InvoiceGroupDao> = ArrayList()
    private val adapter_invoiceGroupDaos: ArrayList<InvoiceGroupDao> = ArrayList()
    private val GroupDaos: ArrayList<GroupDao> = ArrayList()
    private var GroupMap  = LinkedHashMap<String, GroupDao>()

    private var CurrentfolderId :String=""
    private var titleString: String=""

    private val invoiceGroupDaos_model: ArrayList<Group1Model> = ArrayList()
    private val invoiceGroupDaos_model_adapter: ArrayList<Group1Model> = ArrayList()
    private val invoice_model: ArrayList<Group2Model> = ArrayList()
    private val invoice_model_adapter: ArrayList<Group2Model> = ArrayList()

    private var invoicesszie = 0
    private var guide: Guide? = null

    private var currentCalendar = Calendar.getInstance()
    private var dateformat_index = 5
    private var isshowGuide = true

    private var filterDialog: FilterDialog ?= null
    private var invoiceFolderDialog: InvoiceFolderDialog?=null
    private var folderMoveDialog: FolderMoveDialog?=null
    private var isedit = false
    private var invoiceSourceSize =0
    private var IsMultiple = false
    private var isAll_Select= false

    private var CheckedCount =0
    private var fileUris :ArrayList<Uri>?=null
    private val currentList :ArrayList<Group2Model> = ArrayList()
    private var CreditString = ""
    private var totalString  =""
    private var Emailtitletring = ""
    private var main_special : ImageView ?= null
    private var invoiceSortDialog: SortByDialog?=null
    init {
        val myLooper = Looper.myLooper()
        // The handler is bound to the looper of the constructing thread, so this fragment must be
        // created on a thread that has a looper (normally the main thread); otherwise the `!!`
        // throws.
        this.mHandler = Handler(myLooper!!, this)

        createPDF_Perview = Runnable{
            createPdfPreview()
        }
        // Registering in the initializer satisfies the rule that result launchers are registered
        // before the fragment is created.
        SendEmailLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            object : ActivityResultCallback<ActivityResult> {
                // The result code is only logged. Every invoice in currentList is marked sent
                // whatever the outcome of the email activity.
                override fun onActivityResult(result: ActivityResult?) {
                    if (result != null) {
                        AppLog.logDebug("SendEmailLauncher111："+result.resultCode)
                        if (groupAdapter!=null){
                            AppLog.logDebug("SendEmailLauncher22222：")
                            for (c in 0 until currentList.size){
                                val invoiceDao1 = currentList[c].invoiceDao
                                val invoiceDao = invoiceDao1!!
                                // The value 1 is merged into the existing sent status rather than
                                // overwriting it, and updataTag = 1 flags the row as changed.
                                invoiceDao.sentStatus = AppUtils.mergeSentStatus(invoiceDao.sentStatus, 1)
                                invoiceDao.isSent = 1
                                invoiceDao.updataTag = 1
                                invoiceDao.accessDate = AppUtils.formatDate(Date())
                                invoiceDao.accessDatetime = Date().time
                                myApplication!!.databaseAccess.markInvoiceSent(invoiceDao)
                                // Rows are refreshed in place only for sort mode 3. That mode is
                                // the only one where the stored postion indexes into
                                // invoice_model_adapter. Other modes rely on the handler message
                                // below to redraw.
                                if (invoice_sort == 3) {
                                    invoice_model_adapter[currentList[c].postion].invoiceDao = invoiceDao1
                                    groupAdapter!!.notifyItemChanged(currentList[c].postion)
                                }
                            }
                            // The list is cleared before leaving multiple-select, so a later
                            // result cannot re-mark the same invoices.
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
     * The progress dialog is shown on the calling thread first, then the preview is built on a
     * worker thread so the UI stays responsive.
     */
    private fun CreatePDF() {
        showProgressDialog("", mActivity!!.resources.getString(R.string.loading_pleasewait))
        Thread(createPDF_Perview).start()
    }

    /**
     * Keeps only invoices whose creation day falls between the saved custom start and end dates,
     * both ends inclusive. If no dates were saved, both bounds default to 0 millis.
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
            // A createDatetime of 0 means no timestamp was stored, so the createDate string is
            // parsed instead.
            if (invoiceList_Filter[i].createDatetime == 0L) {
                calendar.timeInMillis = AppUtils.parseDateToMillis(invoiceList_Filter[i].createDate)
            } else {
                calendar.timeInMillis = invoiceList_Filter[i].createDatetime
            }
            val dayOffset = calendar.get(Calendar.DAY_OF_YEAR) + (calendar.get(Calendar.YEAR) - startYear) * 365 - startDay
            if (dayOffset >= 0 && dayOffset <= endOffset) {
                list.add(invoiceList_Filter[i])
            }
        }
        // The list is refilled in place rather than reassigned, because it is a val and other code
        // keeps reading the same instance.
        invoiceList_Filter.clear()
        invoiceList_Filter.ensureCapacity(list.size)
        invoiceList_Filter.addAll(list)
    }

    /**
     * Keeps invoices created in the saved year and month. The saved month is 1-based (1 =
     * January).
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
            // Calendar.MONTH is 0-based, so 1 is added before comparing with the 1-based saved
            // month.
            if (calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) + 1 == month) {
                list.add(invoiceList_Filter[i])
            }
        }
        invoiceList_Filter.clear()
        invoiceList_Filter.ensureCapacity(list.size)
        invoiceList_Filter.addAll(list)
    }

    /**
     * Keeps invoices in the chosen quarter of a fiscal year whose first month comes from the
     * "setting_yearstarts" preference, defaulting to "Jan".
     */
    private fun Filter_Quarter() {
        val list = ArrayList<InvoiceDao>()
        list.clear()
        val calendar = Calendar.getInstance()
        var year = preferences!!.getInt("Filter_quarter_year_invoice", 0)
        val quarter = preferences!!.getInt("Filter_quarter_invoice", 0)
        val yearStartMonth = AppUtils.monthOfYearIndex(preferences!!.getString("setting_yearstarts", "Jan"))
        // When the fiscal year does not start in January, the saved year is moved back by one
        // before counting quarters. For example, with a November start and quarter 1 of 2024, the
        // count starts from 2023.
        if (yearStartMonth > 1) {
            year--
        }
        // Each quarter is three months past the fiscal start. With a November start (11) and
        // quarter 2, this gives 11 + 3 = 14, which wraps to month 2 of the next year.
        var startMonth = yearStartMonth + (quarter - 1) * 3
        if (startMonth > 12) {
            startMonth -= 12
            year++
        }
        var endMonth = startMonth + 2
        val endYear: Int
        // A quarter starting in November ends in month 13, which becomes January of the following
        // year. With year 2023, the range is Nov 2023 to Jan 2024.
        if (endMonth == 13) {
            endYear = year + 1
            endMonth = 1
        } else {
            endYear = year
        }
        // months counted from year 0, so a quarter is a simple range
        val startKey = year * 12 + startMonth
        // With a November start and quarter 1 of 2024, the keys are 2023*12 + 11 = 24287 and
        // 2024*12 + 1 = 24289. Because both bounds are inclusive, the range covers three months.
        val endKey = endYear * 12 + endMonth
        for (i in 0 until invoiceList_Filter.size) {
            if (invoiceList_Filter[i].createDatetime == 0L) {
                calendar.timeInMillis = AppUtils.parseDateToMillis(invoiceList_Filter[i].createDate)
            } else {
                calendar.timeInMillis = invoiceList_Filter[i].createDatetime
            }
            // Calendar.MONTH is 0-based, so 1 is added to match the 1-based start and end keys.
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
     * Applies the status tab on top of the other filters. Tab type 2 is unpaid, 3 is overdue and 4
     * is unsent. Any other value leaves invoiceList_Filter as it is.
     */
    private fun Filter_Tab() {
        when (invoice_tab_filter_type) {
            2 -> statusInvoiceSortUnPaid()
            3 -> statusInvoiceSortOverdue()
            4 -> statusInvoiceSortUnsent()
        }
    }

}
