/*
 * Shows the list screen for one of three document kinds (estimates, purchase orders or credit
 * memos), chosen by the stored "estimate_fragment_type" preference. queryData starts a background
 * thread that runs setQueryData. That method reads the kind's stored filter, sort and tab
 * settings, loads matching documents from the database, turns them into Group1Model headers
 * holding Group2Model rows (a flat Group2Model list for sort type 3), and posts message 1 to
 * mHandler. handleMessage then runs on the handler's looper, where setData hands the models to the
 * BindingAdapter and fills the top bar. In selection mode the adapter is toggled and checked rows
 * collect in currentList, which the remove action and the e-mail action read; e-mail renders PDFs
 * on a worker thread and reports back through handler messages. Expand and collapse states persist
 * between loads through GroupMap and the groups table.
 */
package com.obrevio.tinyinvoice.fragment

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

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
import com.obrevio.tinyinvoice.dao.ClientDao
import com.obrevio.tinyinvoice.dao.CompanyDao
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.dao.InvoiceGroupDao
import com.obrevio.tinyinvoice.dao.ItemsDao
import com.obrevio.tinyinvoice.dao.LogsDao
import com.obrevio.tinyinvoice.dao.PayHistoryDao
import com.obrevio.tinyinvoice.view.FilterDialog
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager
import com.obrevio.tinyinvoice.view.SortByDialog
import com.obrevio.tinyinvoice.view.BaseDialog
import com.obrevio.tinyinvoice.view.SwitchFragmentDialog
import com.drake.brv.BindingAdapter
import com.drake.brv.layoutmanager.HoverLinearLayoutManager
import com.google.android.material.imageview.ShapeableImageView
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView

import app.db.DatabaseAccess

import java.io.File
import java.io.IOException
import java.lang.reflect.Field
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.jvm.JvmField

import app.util.AppLog
import app.util.AppUtils
import com.obrevio.tinyinvoice.activity.Main_Activity
import app.util.SyncManager
import android.graphics.Typeface
import android.os.Message
import androidx.core.content.ContextCompat
import com.obrevio.tinyinvoice.view.ClassicStylePreview
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator2
import com.obrevio.tinyinvoice.view.InvoicePdfWriter
import com.obrevio.tinyinvoice.view.InvoicePdfWriter2
import app.util.InvoiceHelper
import java.util.Collections
import android.annotation.SuppressLint
import app.util.AccessCallback
import app.util.DateFormatter
import com.obrevio.tinyinvoice.activity.NewInvoicesActivity
import com.drake.brv.utils.setup
import android.graphics.drawable.AnimationDrawable
import com.obrevio.tinyinvoice.activity.BaseActivity
import me.yokeyword.indexablerv.h_2
import java.util.Locale
import android.widget.Toast
import com.obrevio.tinyinvoice.activity.NotificationActivity
import com.obrevio.tinyinvoice.activity.SearchActivity
import app.util.BitmapLoader
import app.util.InvoiceFiles
import com.binioter.guideview.GuideBuilder
import guide.GuideViewComponent

/**
 * Implements its own click, handler and refresh interfaces, so views pass `this` as their click
 * listener and mHandler delivers its messages straight to handleMessage below.
 */
class Main_EstimatesFragment : Fragment(), View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Root view inflated in onCreateView. Every findViewById in initViewandOnlistener and
     * intiMultipleBtn reads from it, so it must be set before either runs.
     */
    private var invoicesView: View? = null
    private var hoverLinearLayoutManager: HoverLinearLayoutManager? = null
    /**
     * Currency symbol, reloaded from "setting_currency" in onCreate and in every setQueryData; "$"
     * is used when the setting is absent.
     */
    var currency: String = "$" //货币
    private var no_data_nested: NestedScrollView? = null
    private var no_data_ll: LinearLayout? = null
    /**
     * PDF files that exist on disk after buildPreviewPdfs, handed to shareInvoiceByEmail when
     * message 10 arrives; rebuilt from scratch on every e-mail run.
     */
    private var export_file: ArrayList<File>? = null
    /**
     * Sum of balance due plus paid amount over the documents that passed the query, recomputed
     * from zero by whichever sort method runs and shown in filter_total_text by setTopBarText.
     */
    var invoiceTotal = 0.0
    private var isRefresh = false
    /**
     * Count of every document of the current kind, before tab or date filtering; setData shows the
     * empty-state layout only when this is zero, so a filter that matches nothing still shows the
     * list layout.
     */
    private var invoiceSourceSize: Int = 0
    //popupwindow界面的控件初始化
    private var bar_ll: LinearLayout? = null
    var preferences: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    //data
    private var filterDialog: FilterDialog? = null
    private var invoiceSortDialog: SortByDialog? = null
    private var dialog1: Dialog? = null
    //数据列表-数据库中获取
    private val invoiceList = ArrayList<InvoiceDao>()
    /**
     * Working list for one load: setQueryData fills it from the database, the sort method for the
     * current sort_type turns each entry into a Group2Model and then clears it, so it is empty
     * between loads.
     */
    private val invoiceList_Filter = ArrayList<InvoiceDao>()
    private val invoiceList_adapterList = ArrayList<InvoiceDao>()
    private val invoiceListCopy = ArrayList<InvoiceDao>()
    private val invoiceListCopy_adapterList = ArrayList<InvoiceDao>()
    private val invoiceListCopy11 = ArrayList<InvoiceDao>()
    private val companyList = ArrayList<CompanyDao>()
    private val logsList = ArrayList<LogsDao>()
    private val payhistortList = ArrayList<PayHistoryDao>()
    /**
     * Built while the fragment is constructed, on the looper of the constructing thread;
     * Looper.myLooper() is null on a thread without a looper and the !! then throws. Messages: 0
     * reloads, 1 finishes a load, 10 opens the e-mail share, 12 shows an error toast, 101 stops
     * the refresh header, 1003 reloads with stored groups cleared.
     */
    private val mHandler = Handler(Looper.myLooper()!!, this)
    private val currentinvoiceDaoList = ArrayList<InvoiceDao>()
    private val updateitemList = ArrayList<ItemsDao>()
    private val updatelogsList = ArrayList<LogsDao>()
    private val updatepayhistoryList = ArrayList<PayHistoryDao>()
    val updateinvoiceList = ArrayList<InvoiceDao>()
    private val payhistroy = HashMap<String, PayHistoryDao>()
    /**
     * Client records from db.clientMap, refilled on each name sort; looked up by belongClientID
     * and then by whoHas to find a company name when the document carries none.
     */
    private val clientmap = HashMap<String, ClientDao>()
    var myApplication: MyApplication? = null
    /**
     * 0 groups by creation month, 1 by due month, 2 by first letter of company, 3 gives a flat
     * list with no headers, 4 groups by status; read per kind in setQueryData, and any other value
     * builds nothing.
     */
    var sort_type = 0
    private var db: DatabaseAccess? = null
    private var progressDialog: ProgressDialog? = null
    private var recyclerView: RecyclerView? = null
    private var emptyListAdapter: EmptyListAdapter? = null
    private var isTrash = false
    @JvmField
    var swipeRefreshLayout: SmartRefreshLayout? = null
    private var mLayoutManager: RecyclerViewNoBugLinearLayoutManager? = null
    private var class_header: ClassicsHeader? = null
    private var estimate_top_bar_rl: RelativeLayout? = null
    private var estimate_bar_rl: RelativeLayout? = null
    private var estimate_title: TextView? = null
    private var estimate_titlelayout: LinearLayout? = null
    private var business_warning_imageview: ImageView? = null
    private var search_imageview: ImageView? = null
    private var main_notification: ImageView? = null
    private var sort_btn: ImageView? = null
    private val estimate_tab_filter_type = 1
    private val po_tab_filter_type = 1
    private val cm_tab_filter_type = 1
    private var filter_text_rl: RelativeLayout? = null
    private var filter_text: TextView? = null
    private var max_wring: TextView? = null
    private var down_black: Drawable? = null
    private var filter_total_text: TextView? = null
    private var filter_layout: ConstraintLayout? = null
    private var main_special: ImageView? = null
    /**
     * 0 shows all documents, 1 a year, 2 a quarter, 3 a month, 4 a custom range, matching the
     * labels built in setTopBarText; non-zero values make setQueryData pass the kind's stored
     * start and end dates to the query.
     */
    private var filter_type = 0
    private var fragmentType = 0; //0代表EST, 1代表PO, 2代表CM
    private var invoice_filter_type = 0;
    private var Old_TabType = 0
    private var OLd_filter_type = 0
    private var Old_fragmentType = 0
    private var currentViewPagerPage = 0
    private var unsent_layout: RelativeLayout? = null
    private var unsent_text: TextView? = null
    private var unsent_text_line: TextView? = null
    private var popupWindow: PopupWindow? = null
    @JvmField
    var isSwitchInvoiceEstimates = false
    private var create_estimate_layout: ConstraintLayout? = null
    private var create_estimate_textview: TextView? = null
    private var new_estimate_btn: LinearLayout? = null
    private var new_estimate: TextView? = null
    private var mRecyclerView: RecyclerView? = null
    private var list_empty: SwipeRecyclerView? = null
    private var Multiple_choice_btn: ImageView? = null
    private var select_done: TextView? = null
    private var multiple_select_layout: RelativeLayout? = null
    private var selected_count_text: TextView? = null
    private var select_all: TextView? = null
    /**
     * Number of checked rows, kept in step with currentList by setCheck and reset by select-all
     * and Multiple_Done; showSelect compares it with invoiceCont for the select-all label and with
     * 5 for the e-mail limit.
     */
    private var CheckedCount = 0
    /**
     * Status code handed to every database query of a load, derived from TabType by Filter_Tab; it
     * starts at 0 and keeps its last value when TabType has no mapping.
     */
    private var CurrentStatus = 0
    private var isedit = false
    private var isPause = false
    /**
     * Load guard: queryData sets it before starting the worker thread and handleMessage clears it
     * when message 1 arrives, so while it is true no further load can start.
     */
    private var isRunQuaryDataThrend = false
    private var edit_paid: TextView? = null
    private var edit_move: TextView? = null
    private var edit_cancel: TextView? = null
    private var edit_delete: TextView? = null
    private var edit_recover: TextView? = null
    private var fileUris: ArrayList<Uri>? = null
    private var bindingAdapter: BindingAdapter? = null
    private var multiple_btn_layout: ConstraintLayout? = null
    private var multiple_email: RelativeLayout? = null
    private var multiple_icon_email: ImageView? = null
    private var multiple_email_text: AppCompatTextView? = null
    private var multiple_remove: RelativeLayout? = null
    private var multiple_move: RelativeLayout? = null
    private var multiple_put_back: RelativeLayout? = null
    private var multiple_delete: RelativeLayout? = null
    private var multiple_mark_paid: RelativeLayout? = null
    private var FooterView: View? = null
    /**
     * Count of the user's documents from countUserInvoices, passed as the request type to
     * checkShowDialog before creating or e-mailing documents.
     */
    private var invoicesszie = 0
    /**
     * Number of group headers built by setInvoiceGroupDao in the last load, reset in setQueryData;
     * setMultiple_Select_All walks exactly this many headers.
     */
    private var model_hover_Count = 0
    var IsMultiple = false
    /**
     * Rows checked in selection mode; source for RemoveAll, for the PDFs built by buildPreviewPdfs
     * and for the sent-status update in SendEmailLauncher.
     */
    private val currentList = ArrayList<Group2Model>()
    private var isAll_Select = false
    private var main_foldername_edittext: EditText? = null
    private var empty_add: Drawable? = null
    private var down_blue: Drawable? = null
    private var estimate_main_business: ShapeableImageView? = null
    private var estimate_main_business_layout: RelativeLayout? = null
    /**
     * Selected tab: 1 All, 2 Issued, 3 Approved, 4 Unsent. Stored per kind under
     * "estimate_tab_filter_type", "po_tab_filter_type" or "cm_tab_filter_type", with 1 when
     * nothing is stored.
     */
    private var TabType = 0
    private var CreditString = ""
    private var totalString = ""
    private var Emailtitletring = ""
    private var startTime: Long = 0
    private var endTime: Long = 0
    private var customStartTime: Long = 0
    private var customEndTime: Long = 0
    /**
     * Both type strings go to every database query together; they are equal for estimates and
     * purchase orders and differ for credit memos ("CreditMemos" against "Credit Memos").
     */
    var invoiceType: String = "Estimates"
    private var invoiceType1: String = "Estimates"
    private val invoiceGroupDaos = ArrayList<InvoiceGroupDao>()
    /**
     * Flat models built by sortInvoiceList_Number; setGroupAdapter copies them into
     * invoice_model_adapter and then empties this list.
     */
    private val invoice_model = ArrayList<Group2Model>()
    private val invoice_model_adapter = ArrayList<Group2Model>()
    private var year = 2023
    private var Q_year = 2023
    private var Q = 1
    private var M_year = 2023
    private var M = 1
    /**
     * Lowered while the first-use guide is on screen and raised again when it is dismissed, so a
     * second message 1 during display does not stack another guide.
     */
    private var isshowGuide = true
    /**
     * When true, the next setQueryData deletes the stored groups of the current kind instead of
     * loading them, so every group starts expanded again; set by filter changes, tab changes, sort
     * changes and message 1003.
     */
    private var IsClearGroups = false
    private var switchFragmentDialog: SwitchFragmentDialog? = null
    private var all_layout: RelativeLayout? = null
    private var all_text: TextView? = null
    private var all_text_line: TextView? = null
    private var issued_layout: RelativeLayout? = null
    private var issued_text: TextView? = null
    private var issued_text_line: TextView? = null
    private var approved_layout: RelativeLayout? = null
    private var approved_text: TextView? = null
    private var approved_text_line: TextView? = null
    private val GroupDaos = ArrayList<GroupDao>()
    private val adapter_invoiceGroupDaos = ArrayList<InvoiceGroupDao>()
    /**
     * Header list given to the adapter when sort_type is not 3; a copy of invoiceGroupDaos_model
     * made in setGroupAdapter, and the list setMultiple_Select_All edits and passes to
     * setDifferModels.
     */
    private val invoiceGroupDaos_model_adapter = ArrayList<Group1Model>()
    private var new_add: Drawable? = null
    private val CurenfolderId = ""
    /**
     * Runs buildPreviewPdfs on the thread started by CreatePDF; the fragment is passed so the
     * companion method can fill its export fields.
     */
    private val createPDF_Perview: Runnable = Runnable {
        buildPreviewPdfs(this)
    }
    /**
     * Registered as a property initializer, which satisfies the rule that
     * registerForActivityResult be called before the fragment is created. Whatever result comes
     * back, each selected document is marked sent, stamped with the current access time and saved,
     * then selection mode ends and message 0 reloads the list.
     */
    private val SendEmailLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->

        if (result != null) {
            if (getBindingAdapter() != null) {
                for (i in currentList.indices) {
                    val invoiceDao = currentList[i].invoiceDao

                    invoiceDao!!.sentStatus = AppUtils.updateSentStatus(invoiceDao.sentStatus, 1)

                    invoiceDao.isSent = 1
                    invoiceDao.updataTag = 1
                    invoiceDao.accessDate = AppUtils.formatDate(Date())
                    invoiceDao.accessDatetime = Date().time
                    myApplication!!.databaseAccess.updateInvoice(invoiceDao)
                    val postion = currentList[i].postion
                    // In the flat list the stored position indexes invoice_model_adapter directly,
                    // so only that row is refreshed in place; grouped lists are redrawn by the
                    // reload queued below.
                    if (sort_type == 3) {
                        invoice_model_adapter[postion].invoiceDao = invoiceDao
                        bindingAdapter!!.notifyItemChanged(postion)
                    }
                }
                // Cleared before Multiple_Done, which clears it again and sets CheckedCount from
                // its size.
                currentList.clear()
                Multiple_Done()
                mHandler.sendEmptyMessage(0)
            }
            AppLog.logDebug("SendEmailLauncher：" + result.resultCode)
        }
    }
    var mActivity: FragmentActivity? = null
    /**
     * Headers built on the worker thread during a load; setInvoiceGroupDao appends to it and
     * setQueryData empties it before sorting.
     */
    val invoiceGroupDaos_model: ArrayList<Group1Model> = ArrayList<Group1Model>()
    /**
     * Persisted groups of the current kind keyed by idname (a month key, a letter or a status
     * name); each GroupDao carries the isOpen flag used when headers are rebuilt. Rebuilt at the
     * start of every setQueryData.
     */
    private var GroupMap: LinkedHashMap<String?, GroupDao?> = LinkedHashMap<String?, GroupDao?>()
    //invoice datas
    var invoiceCont = 0
    /**
     * Short label "EST", "P.O" or "C.M" chosen per kind in setQueryData and copied onto each
     * Group2Model by the grouping sorts.
     */
    var invoiceLabel: String = ""
    var isPad = false
    // Always null; assigning it has no effect
    var multipleChoiceDialog: BaseDialog?
        get() {
            return null
        }
        set(value) {
        }

    /**
     * Runs after onCreate and replaces db and myApplication set there: db is fetched again through
     * DatabaseAccess.getInstance and opened, and myApplication is taken from the application
     * context.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mActivity = activity
        db = DatabaseAccess.getInstance(mActivity)
        db!!.opendatabase()
        myApplication = mActivity!!.applicationContext as MyApplication
    }

    /**
     * On API levels 17 to 21 (JELLY_BEAN_MR1 through LOLLIPOP) this clears Fragment's private
     * mChildFragmentManager field by reflection; on every other level, JELLY_BEAN included, only
     * the base call runs. A missing or inaccessible field is rethrown as a RuntimeException and
     * ends the attach.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.mActivity = activity as FragmentActivity
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2 || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                try {
                    val childFragmentManager: Field = Fragment::class.java.getDeclaredField("mChildFragmentManager")
                    childFragmentManager.setAccessible(true)
                    childFragmentManager.set(this, null)
                } catch (e: NoSuchFieldException) {
                    throw RuntimeException(e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(e)
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Later androidx Fragments read this field right after onDetach, so a null there crashes.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) return

        // The guard above lets this run on every level up to LOLLIPOP, including those below
        // JELLY_BEAN_MR1 that onAttach leaves alone.
        try {
            // Same reflective reset on detach, on the API levels of the one on attach. Any failure
            // to find or set the field is rethrown as a RuntimeException.
            val childFragmentManager: Field = Fragment::class.java.getDeclaredField("mChildFragmentManager")
            childFragmentManager.setAccessible(true)
            childFragmentManager.set(this, null)
        } catch (e: NoSuchFieldException) {
            throw RuntimeException(e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException(e)
        }
    }

    /**
     * The progress dialog opened here is closed by handleMessage when buildPreviewPdfs posts
     * message 10 on success or 12 on failure.
     */
    private fun CreatePDF() {
        showProgressDialog("", mActivity!!.resources.getString(R.string.loading_pleasewait))
        Thread(createPDF_Perview).start()
    }

    // Keeps only the documents created within the saved custom date range (days counted as year * 365 + day of year)
    private fun Filter_Custom() {
        val invoiceList_custom = ArrayList<InvoiceDao>()
        invoiceList_custom.clear()
        var invoiceDao: InvoiceDao
        val startTime: Calendar
        val endTime: Calendar
        val calendar = Calendar.getInstance()
        // These estimate keys are read first and replaced below for kinds 1 and 2, so any other
        // fragmentType keeps the estimate range.
        customStartTime = preferences!!.getLong("Filter_custom_startDate_estimate", 0)
        customEndTime = preferences!!.getLong("Filter_custom_endDate_estimate", 0)
        when (fragmentType) {
            0 -> {
                customStartTime = preferences!!.getLong("Filter_custom_startDate_estimate", 0)
                customEndTime = preferences!!.getLong("Filter_custom_endDate_estimate", 0)
            }
            1 -> {
                customStartTime = preferences!!.getLong("Filter_custom_startDate_PO", 0)
                customEndTime = preferences!!.getLong("Filter_custom_endDate_PO", 0)
            }
            2 -> {
                customStartTime = preferences!!.getLong("Filter_custom_startDate_CM", 0)
                customEndTime = preferences!!.getLong("Filter_custom_endDate_CM", 0)
            }
        }
        startTime = Calendar.getInstance()
        startTime.setTimeInMillis(customStartTime)
        endTime = Calendar.getInstance()
        endTime.setTimeInMillis(customEndTime)
        val startYear = startTime.get(Calendar.YEAR)
        val startDayOfYear = startTime.get(Calendar.DAY_OF_YEAR)
        val endYear = endTime.get(Calendar.YEAR)
        val endDayOfYear = endTime.get(Calendar.DAY_OF_YEAR)
        val dayinterval = endDayOfYear + (endYear - startYear) * 365
        for (i in invoiceList_Filter.indices) {
            invoiceDao = invoiceList_Filter[i]
            // A createDatetime of 0 means the timestamp is unset, and the text createDate is
            // parsed instead; the same fallback appears in every date filter and grouping below.
            if (invoiceDao.createDatetime == 0L) {
                val createMillis = AppUtils.parseDateMillis(invoiceList_Filter[i].createDate)
                calendar.setTimeInMillis(createMillis)
            } else {
                calendar.setTimeInMillis(invoiceDao.createDatetime)
            }
            val createYear = calendar.get(Calendar.YEAR)
            val createDayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
            val invertal = createDayOfYear + (createYear - startYear) * 365 - startDayOfYear
            if (invertal >= 0 && invertal <= dayinterval) {
                invoiceList_custom.add(invoiceDao)
            }
        }
        invoiceList_Filter.clear()
        invoiceList_Filter.ensureCapacity(invoiceList_custom.size)
        invoiceList_Filter.addAll(invoiceList_custom)
    }

    fun getBindingAdapter(): BindingAdapter? {
        return bindingAdapter
    }

    /**
     * Keeps only documents whose creation year and month equal the month filter stored for the
     * current kind; both values default to 0 when unset.
     */
    private fun Filter_Month() {

        val temp_list = java.util.ArrayList<InvoiceDao>()
        temp_list.clear()

        val instance = Calendar.getInstance()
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
            // Calendar.MONTH counts from 0, so 1 is added to compare with the stored month, which
            // runs from 1 to 12.
            if (instance.get(Calendar.YEAR) == M_year && instance.get(Calendar.MONTH) + 1 == M) {
                temp_list.add(invoiceList_Filter[k])
            }
        }

        invoiceList_Filter.clear()
        invoiceList_Filter.ensureCapacity(temp_list.size)
        invoiceList_Filter.addAll(temp_list)

    }

    /**
     * Keeps documents created within the stored quarter of a fiscal year whose first month comes
     * from "setting_yearstarts". Year and month are folded into one number (year * 12 + month) so
     * the range check is a plain comparison.
     */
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
                0 -> preferences!!.getInt("Filter_quarter_estimate", 1)
                1 -> preferences!!.getInt("Filter_quarter_PO", 1)
                2 -> preferences!!.getInt("Filter_quarter_CM", 1)
                else -> {
                    preferences!!.getInt("Filter_quarter_estimate", 1)
                }
            }
        val yearstarts = preferences!!.getString("setting_yearstarts", "Jan")
        var month = AppUtils.getMonthNumber(yearstarts)
        // A fiscal year that starts after January begins in the previous calendar year. If
        // getMonthNumber yields 4, quarter 1 of 2024 starts at April 2023 and ends at June 2023,
        // while quarter 4 pushes month to 13, which wraps to January 2024 and ends in March 2024.
        var startYear = Q_year - if (month > 1) 1 else 0
        month += (Q - 1) * 3
        if (month > 12) {
            month -= 12
            startYear++
        }
        val endMonth = month + 2
        // Only 13 needs wrapping here: an endMonth of 14 gives endYear * 12 + 14, which already
        // equals the next year's February in the folded form.
        val endYear = startYear + if (endMonth == 13) {
            1
        } else {
            0
        }

        val start =
            startYear * 12 + month // 这个值代表年、月，如 2016 1  表示值为 2016*12+1
        val end =
            endYear * 12 + if (endMonth == 13) {
                1
            } else {
                endMonth
            } // 这个值代表年、月，如 2016 1  表示值为 2016*12+1

        for (k in invoiceList_Filter.indices) {
            if (invoiceList_Filter[k].createDatetime == 0L){
                instance.timeInMillis = AppUtils.parseDateMillis(invoiceList_Filter[k].getCreateDate())
            }else{
                instance.timeInMillis = invoiceList_Filter[k].getCreateDatetime()
            }
            val current = instance.get(Calendar.YEAR) * 12 + instance.get(Calendar.MONTH) + 1
            if (start <= current && current <= end) {
                temp_list.add(invoiceList_Filter[k])
            }
        }

        invoiceList_Filter.clear()
        invoiceList_Filter.ensureCapacity(temp_list.size)
        invoiceList_Filter.addAll(temp_list)
    }

    /**
     * Keeps documents whose creation year equals the stored year filter for the current kind, 0
     * when unset.
     */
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
     * Maps the tab to the status code used by the database queries: 1 to 0, 2 to 4, 3 to 5, 4 to
     * 3. Any other tab leaves CurrentStatus as it was.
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
     * Leaves selection mode and undoes setMultiple_Choice: drops the footer added there, toggles
     * the adapter back, re-enables pull to refresh, restores the top bars and filter row, hides
     * the action bar and shows the activity's bottom navigation when the activity is still alive.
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
        if (activity as Main_Activity? != null && !(activity as Main_Activity).isFinishing) {
            (activity as Main_Activity).setBottomNavVisible(true)
        }
    }

    /**
     * Marks every selected document removed inside one database transaction, so the updates are
     * committed together when setTransactionSuccessful is reached. Then a background download of
     * invoices starts, selection mode ends and message 0 reloads the list. An empty selection does
     * nothing.
     */
    private fun RemoveAll() {
        if (currentList.size > 0) {
            db!!.database.beginTransaction()
            for (i in currentList.indices) {
                val childPostion2Dao = currentList[i]
                val dao: InvoiceDao? = childPostion2Dao.invoiceDao
                upDateInvoiceData_Remove(dao!!)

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
     * PDFs are built only when at least one row is checked; otherwise the tap does nothing.
     */
    private fun SendEmail_Multiple() {
        if (currentList.size > 0) {
            CreatePDF()
        }

    }

    /**
     * The dialog is created on first use and reused afterwards. Its close listener applies
     * whichever kind is stored in "estimate_fragment_type" at that moment, sets the flag that
     * makes the next load show a progress dialog, and reloads.
     */
    private fun SwitchFragment() {
        if (switchFragmentDialog == null) {
            switchFragmentDialog = SwitchFragmentDialog(mActivity!!, R.style.Dialog, myApplication,0).apply {
                setCloseListener {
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
                    isSwitchInvoiceEstimates = true
                    queryData()
                }
            }
        }
        if (!mActivity!!.isFinishing) {
            switchFragmentDialog!!.show()
        }

    }

    /**
     * Puts all four tabs into their plain style first, then highlights only the tab for `which` (1
     * All, 2 Issued, 3 Approved, 4 Unsent); any other value leaves every tab plain.
     */
    private fun SwitchTab(which: Int) {
        all_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff222222))
        all_text!!.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        all_text_line!!.visibility = View.INVISIBLE
        issued_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff222222))
        issued_text!!.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        issued_text_line!!.visibility = View.INVISIBLE
        approved_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff222222))
        approved_text!!.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        approved_text_line!!.visibility = View.INVISIBLE
        unsent_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff222222))
        unsent_text!!.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        unsent_text_line!!.visibility = View.INVISIBLE

        when (which) {
            1 -> {
                all_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff008cd8))
                all_text!!.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                all_text_line!!.visibility = View.VISIBLE
            }

            2 -> {
                issued_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff008cd8))
                issued_text!!.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                issued_text_line!!.visibility = View.VISIBLE
            }

            3 -> {
                approved_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff008cd8))
                approved_text!!.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                approved_text_line!!.visibility = View.VISIBLE
            }

            4 -> {
                unsent_text!!.setTextColor(ContextCompat.getColor(mActivity!!, R.color.color_ff008cd8))
                unsent_text!!.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                unsent_text_line!!.visibility = View.VISIBLE
            }
        }

    }

    private fun createDateSort(list: ArrayList<InvoiceDao>) {
        val function = MainEstimatesFragmentCreateDateSortClosure
        Collections.sort(list) { o, o1 -> function(o, o1) }
        invoiceListCopy11.clear()
        for (i in invoiceListCopy.indices) {
            invoiceListCopy11.add(invoiceListCopy[i])
        }
    }

    /**
     * Looks up every view from invoicesView, so onCreateView must inflate it first; it also
     * restores the stored kind and tab and applies the business logo.
     */
    @SuppressLint("InlinedApi", "DefaultLocale")
    private fun initViewandOnlistener() {

        down_blue= ContextCompat.getDrawable(mActivity!!, R.drawable.icon_arrow_down_blue)
        down_black= ContextCompat.getDrawable(mActivity!!, R.drawable.icon_arrow_down)

        new_add= ContextCompat.getDrawable(mActivity!!, R.drawable.invoice_new_add)
        empty_add= ContextCompat.getDrawable(mActivity!!, R.drawable.add_empty_large)
        // setCompoundDrawables draws a drawable with the bounds it already has, and these have
        // none yet, so each icon is sized to its minimum width and height before use.
        down_blue!!.setBounds(
            0,
            0,
            down_blue!!.minimumWidth,
            down_blue!!.minimumHeight
        )
        down_black!!.setBounds(
            0,
            0,
            down_black!!.minimumWidth,
            down_black!!.minimumHeight
        )

        new_add!!.setBounds(
            0,
            0,
            new_add!!.minimumWidth,
            new_add!!.minimumHeight
        )
        empty_add!!.setBounds(
            0,
            0,
            empty_add!!.minimumWidth,
            empty_add!!.minimumHeight
        )

        estimate_top_bar_rl= invoicesView!!.findViewById(R.id.estimate_top_bar_rl)
        estimate_main_business=invoicesView!!.findViewById(R.id.estimate_main_business)
        estimate_main_business_layout=invoicesView!!.findViewById(R.id.estimate_main_business_layout)
        business_warning_imageview=invoicesView!!.findViewById(R.id.business_warning_imageview)

        estimate_titlelayout=invoicesView!!.findViewById(R.id.estimate_titlelayout)
        estimate_title=invoicesView!!.findViewById<View>(R.id.estimate_title) as TextView
        estimate_title!!.text = mActivity!!.resources.getString(R.string.estimates)
        estimate_title!!.setCompoundDrawables(null, null, down_black, null)
        search_imageview=invoicesView!!.findViewById(R.id.search_imageview)
        main_notification=invoicesView!!.findViewById(R.id.main_notification)

        estimate_bar_rl=invoicesView!!.findViewById(R.id.estimate_bar_rl)
        bar_ll=invoicesView!!.findViewById(R.id.bar_ll)
        all_layout=invoicesView!!.findViewById(R.id.all_layout)
        all_text=invoicesView!!.findViewById(R.id.all_text)
        all_text_line=invoicesView!!.findViewById(R.id.all_text_line)
        issued_layout=invoicesView!!.findViewById(R.id.issued_layout)
        issued_text=invoicesView!!.findViewById(R.id.issued_text)
        issued_text_line=invoicesView!!.findViewById(R.id.issued_text_line)
        approved_layout=invoicesView!!.findViewById(R.id.approved_layout)
        approved_text=invoicesView!!.findViewById(R.id.approved_text)
        approved_text_line=invoicesView!!.findViewById(R.id.approved_text_line)
        unsent_layout=invoicesView!!.findViewById(R.id.unsent_layout)
        unsent_text=invoicesView!!.findViewById(R.id.unsent_text)
        unsent_text_line=invoicesView!!.findViewById(R.id.unsent_text_line)
        new_estimate_btn=invoicesView!!.findViewById(R.id.new_estimate_btn)
        new_estimate=invoicesView!!.findViewById(R.id.new_estimate)
        new_estimate!!.setCompoundDrawables(new_add, null, null, null)

        filter_layout=invoicesView!!.findViewById(R.id.filter_layout)
        Multiple_choice_btn=invoicesView!!.findViewById(R.id.Multiple_choice_btn)

        sort_btn=invoicesView!!.findViewById(R.id.sort_btn)
        filter_text_rl=invoicesView!!.findViewById(R.id.filter_text_rl)
        filter_text=invoicesView!!.findViewById(R.id.filter_text)
        filter_total_text=invoicesView!!.findViewById(R.id.filter_total_text)
        // The refresh layout and list are set up before the selection controls are looked up;
        // intiMultipleBtn below must follow too, since showSelect uses its views.
        setSwipeRefreshLayout(invoicesView!!)
        setRecyclerView()
        multiple_select_layout=invoicesView!!.findViewById(R.id.multiple_select_layout)
        select_all=invoicesView!!.findViewById(R.id.select_all)
        selected_count_text=invoicesView!!.findViewById(R.id.selected_count_text)
        select_done=invoicesView!!.findViewById(R.id.select_done)


        no_data_nested=invoicesView!!.findViewById(R.id.no_data_nested)
        no_data_ll=invoicesView!!.findViewById(R.id.no_data_ll)
        list_empty=invoicesView!!.findViewById(R.id.list_empty)
        create_estimate_layout=invoicesView!!.findViewById(R.id.create_estimate_layout)

        create_estimate_textview=invoicesView!!.findViewById(R.id.create_estimate_textview)

        create_estimate_textview!!.setCompoundDrawables(empty_add, null, null, null)
        intiMultipleBtn(invoicesView!!)

        estimate_main_business_layout!!.setOnClickListener(this)
        estimate_title!!.setOnClickListener(this)
        search_imageview!!.setOnClickListener(this)
        main_notification!!.setOnClickListener(this)
        all_layout!!.setOnClickListener(this)
        issued_layout!!.setOnClickListener(this)
        approved_layout!!.setOnClickListener(this)
        unsent_layout!!.setOnClickListener(this)
        new_estimate!!.setOnClickListener(this)
        Multiple_choice_btn!!.setOnClickListener(this)
        sort_btn!!.setOnClickListener(this)
        filter_text_rl!!.setOnClickListener(this)
        create_estimate_layout!!.setOnClickListener(this)
        select_all!!.setOnClickListener(this)
        select_done!!.setOnClickListener(this)

        // Each setShow method also reloads TabType from the kind's stored tab, so SwitchTab below
        // highlights the stored tab; Old_fragmentType and Old_TabType keep these starting values.
        fragmentType=preferences!!.getInt("estimate_fragment_type",0)
        when(fragmentType){
            0->{
                setShowEstimate()
            }
            1->{
                setShowPurchaseOrder()
            }
            2->{
                setShowCreditMemos()
            }
        }
        Old_fragmentType=fragmentType
        Old_TabType=TabType
        SwitchTab(Old_TabType)
        setBusiness(preferences!!.getBoolean("is_business_warning",false))
        // main_special is looked up only here, and showSpecialIcon checks for null because
        // queryData can call it as well.
        main_special=invoicesView!!.findViewById(R.id.main_special)
        showSpecialIcon()
        main_special!!.setOnClickListener(this)
    }

    /**
     * Marker type registered with the food_null layout; an instance is added as a footer row while
     * selection mode is on and removed when it ends.
     */
    class Footer

    /**
     * Deletes the stored group for this idname from the database and the in-memory map; an unknown
     * id leaves both untouched.
     */
    fun removeGroup(id: String) {
        if (GroupMap.containsKey(id)) {
            db!!.deleteGroup(GroupMap.get(id)!!.groupID)
            GroupMap.remove(id)
        }
    }

    /**
     * Only the e-mail and remove actions are shown and wired on this screen; mark paid, move, put
     * back and delete are hidden and get no click listener. The whole bar stays hidden until
     * showSelect finds a checked row.
     */
    private fun intiMultipleBtn(view: View) {
        multiple_btn_layout = view.findViewById(R.id.multiple_btn_layout)
        multiple_email = view.findViewById(R.id.multiple_email)
        multiple_icon_email = view.findViewById(R.id.multiple_icon_email)
        multiple_email_text = view.findViewById(R.id.multiple_email_text)
        max_wring = view.findViewById(R.id.max_wring)
        multiple_mark_paid = view.findViewById(R.id.multiple_mark_paid)
        multiple_move = view.findViewById(R.id.multiple_move)
        multiple_remove = view.findViewById(R.id.multiple_remove)
        multiple_put_back = view.findViewById(R.id.multiple_put_back)
        multiple_delete = view.findViewById(R.id.multiple_delete)
        multiple_email!!.visibility = View.VISIBLE
        multiple_mark_paid!!.visibility = View.GONE
        multiple_move!!.visibility = View.GONE
        multiple_remove!!.visibility = View.VISIBLE
        multiple_put_back!!.visibility = View.GONE
        multiple_delete!!.visibility = View.GONE

        multiple_email!!.setOnClickListener(this)
        multiple_remove!!.setOnClickListener(this)
        multiple_btn_layout!!.visibility = View.GONE
    }

    /**
     * Picks the key pair for the current kind and returns the result of AppUtils.checkShowDialog;
     * onClick proceeds with e-mailing or creating a document only when this returns true.
     */
    private fun isDialong(requestType: Int, index: Int, callback: AccessCallback?): Boolean {
        var key1 = ""
        var key2 = ""
        when (fragmentType) {
            0 -> {
                key1 = "PAY61_B"
                key2 = "_1ST_ADD_ESTIMATES"
            }

            1 -> {
                key1 = "PAY61_C"
                key2 = "_1ST_ADD_PO"
            }

            2 -> {
                key1 = "PAY61_D"
                key2 = "_1ST_ADD_CM"
            }
        }

        return AppUtils.checkShowDialog(myApplication, mActivity, true, key1, key2, requestType)
    }

    // Saves the current document type with a clear flag, then opens the new document screen
    private fun startNewInvoice() {
        editor!!.putString("invoiceType", invoiceType)
        editor!!.putBoolean("isClear", true)
        editor!!.commit()
        startActivity(Intent(mActivity, NewInvoicesActivity::class.java))
    }

    /**
     * Builds or refreshes the adapter first, then chooses the layout: with no documents of this
     * kind the empty-state list is shown, otherwise the top bar text is refreshed and, outside
     * selection mode, the list layout is made visible. In selection mode the layout is left as it
     * is so the selection bar stays on screen.
     */
    private fun setData() {
        isedit = false
        isTrash = false
        setAdapter()
        if (invoiceSourceSize == 0) {
            no_data_nested!!.visibility = View.VISIBLE
            estimate_bar_rl!!.visibility = View.GONE
            filter_layout!!.visibility = View.GONE
            swipeRefreshLayout!!.visibility = View.GONE
            showEmptyList()
        } else {
            setTopBarText()
            if (!IsMultiple) {
                no_data_nested!!.visibility = View.GONE
                estimate_bar_rl!!.visibility = View.VISIBLE
                filter_layout!!.visibility = View.VISIBLE
                swipeRefreshLayout!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Fills dueString with the creation date in the user's short format (format index 5 when
     * unset), preferring createDatetime over parsing createDate; status is read first and written
     * back after formatting.
     */
    private fun setDateString(dao: InvoiceDao): InvoiceDao {
        val status1 = dao.status
        val date = if (dao.createDatetime != 0L) {
            Date(dao.createDatetime)
        } else {
            AppUtils.parseDate(dao.createDate)
        }
        val dueFormatTime =
            DateFormatter.getInstance().formatShortDate(date, preferences!!.getInt("Date_formatIndex",5))
        dao.status = status1
        dao.dueString = dueFormatTime
        return dao
    }

    /**
     * A new dialog is built on each open with the oldest and newest times of the last load and the
     * kind as 1 to 3. On apply it dismisses itself, clears stored groups so expand states restart,
     * asks for a progress dialog and reloads.
     */
    private fun setFilter() {
        filterDialog = FilterDialog(
            mActivity!!,
            R.style.Dialog,
            myApplication,
            startTime,
            endTime,
            fragmentType + 1
        )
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
     * The first call creates the BindingAdapter with its three row types and click handlers; later
     * calls only replace its models. Sort type 3 shows the flat Group2Model list, every other sort
     * shows Group1Model headers.
     */
    private fun setGroupAdapter() {
        if (bindingAdapter == null) {
            bindingAdapter = mRecyclerView!!.setup {
                addType<Group1Model>(R.layout.item_main_e_p_c_parent)
                addType<Group2Model>(R.layout.item_main_e_p_c_child)
                addType<Footer>(R.layout.food_null)

                onBind(MainEstimatesFragmentSetGroupAdapterClosure1x1(this@Main_EstimatesFragment, this))
                R.id.layout_parent.onFastClick(MainEstimatesFragmentSetGroupAdapterClosure1x2(this@Main_EstimatesFragment))
                R.id.cl_layout.onFastClick(MainEstimatesFragmentSetGroupAdapterClosure1x3(this, this@Main_EstimatesFragment))
                R.id.iv_check.onFastClick(MainEstimatesFragmentSetGroupAdapterClosure1x4(this@Main_EstimatesFragment, this))
                R.id.btnDelete.onFastClick(MainEstimatesFragmentSetGroupAdapterClosure1x5(this@Main_EstimatesFragment, this))
                onToggle(MainEstimatesFragmentSetGroupAdapterClosure1x6(this@Main_EstimatesFragment, this))
            }
            bindingAdapter!!.rv = mRecyclerView
            mRecyclerView!!.adapter = bindingAdapter

            // The flat models are copied into the adapter's list and the source is emptied, so the
            // next load starts from a clean list.
            if (sort_type == 3) {
                invoice_model_adapter.clear()
                invoice_model_adapter.ensureCapacity(invoice_model.size)
                invoice_model_adapter.addAll(invoice_model)
                invoice_model.clear()
                bindingAdapter!!.models = invoice_model_adapter
            } else {
                AppLog.logDebug("invoiceGroupDaos_mode1" + invoiceGroupDaos_model.size)
                invoiceGroupDaos_model_adapter.clear()
                invoiceGroupDaos_model_adapter.ensureCapacity(invoiceGroupDaos_model.size)
                invoiceGroupDaos_model_adapter.addAll(invoiceGroupDaos_model)
                bindingAdapter!!.models = invoiceGroupDaos_model_adapter
            }
        } else {
            if (sort_type == 3) {
                invoice_model_adapter.clear()
                invoice_model_adapter.ensureCapacity(invoice_model.size)
                invoice_model_adapter.addAll(invoice_model)
                invoice_model.clear()
                bindingAdapter!!.models = invoice_model_adapter
            } else {
                AppLog.logDebug("invoiceGroupDaos_mode1" + invoiceGroupDaos_model.size)
                invoiceGroupDaos_model_adapter.clear()
                invoiceGroupDaos_model_adapter.ensureCapacity(invoiceGroupDaos_model.size)
                invoiceGroupDaos_model_adapter.addAll(invoiceGroupDaos_model)
                bindingAdapter!!.models = invoiceGroupDaos_model_adapter
            }
        }
    }

    /**
     * Adds one header: `invoicetotal` becomes the visible title, groupID the header id and
     * `idname` the key in GroupMap. A group with no stored record is saved as open, so its state
     * can be persisted later.
     */
    private fun setInvoiceGroupDao(
        invoicedaohash: ArrayList<Group2Model>,
        groupID: Long,
        invoicetotal: String,
        idname: String,
        IntID: Int
    ) {
        // Counted before the header is added so setMultiple_Select_All knows how many headers to
        // visit.
        model_hover_Count++
        val invoiceGroupDao = Group1Model()
        invoiceGroupDao.name = invoicetotal
        invoiceGroupDao.id = groupID
        invoiceGroupDao.itemExpand = true
        invoiceGroupDao.idname = idname
        invoiceGroupDao.itemlist = invoicedaohash
        if (GroupMap.size > 0 && GroupMap.containsKey(invoiceGroupDao.idname)) {
            val isOpen = GroupMap[invoiceGroupDao.idname]!!.isOpen
            // a stored isOpen of 0 keeps the group expanded
            invoiceGroupDao.itemExpand = isOpen != null && isOpen == 0
        } else {
            setNewGroup(invoiceGroupDao.idname, 0)
        }
        invoiceGroupDaos_model.add(invoiceGroupDao)
    }

    /**
     * Enters selection mode: clears any previous selection, adds the footer row and toggles the
     * adapter, disables pull to refresh and closes a refresh in progress with
     * finishRefresh(false), then hides the top bars, filter row and bottom navigation.
     */
    private fun setMultiple_Choice() {
        mRecyclerView!!.clearFocus()
        currentinvoiceDaoList.clear()
        currentList.clear()
        if (bindingAdapter != null) {
            bindingAdapter!!.addFooter(Footer(), animation = false)
            bindingAdapter!!.toggle()
        }
        IsMultiple = true
        swipeRefreshLayout!!.setEnableRefresh(false)
        swipeRefreshLayout!!.finishRefresh(false)
        multiple_select_layout!!.visibility = View.VISIBLE
        this.estimate_top_bar_rl!!.visibility = View.GONE
        this.estimate_bar_rl!!.visibility = View.GONE
        filter_layout!!.visibility = View.GONE
        multiple_btn_layout!!.visibility = View.GONE
        showSelect()
        if (getActivity() as Main_Activity? != null) {
            if (!(getActivity() as Main_Activity?)!!.isFinishing()) {
                (getActivity() as Main_Activity?)!!.setBottomNavVisible(false)
            }
        }
    }

    /**
     * isAll_Select decides the direction: when false every row is checked and added to
     * currentList, when true every row is unchecked and currentList stays empty. CheckedCount then
     * follows currentList.
     */
    private fun setMultiple_Select_All() {
        currentinvoiceDaoList.clear()
        currentList.clear()
        if (bindingAdapter != null) {
            if (sort_type == 3) {
                // The flat branch indexes invoice_model_adapter by the adapter's mutable size, so
                // the two lists must have the same length.
                for (i in 0..<bindingAdapter!!.mutable.size) {
                    val invoiceDao1 = invoice_model_adapter[i].invoiceDao
                    invoiceDao1!!.ischecked = !isAll_Select
                }
                bindingAdapter!!.notifyDataSetChanged()
                if (!isAll_Select) {
                    currentList.addAll(invoice_model_adapter)
                }
            } else {
                var index = 0
                // item count of the previously handled group, used to jump to the next header
                var groupSize = 0
                // Finds each header position with isHover: after a header at index with groupSize
                // rows, index + 1 is a row, so adding groupSize reaches the next header. With
                // groups of 3 and 2 rows the first header is at 0, then index 1 is not a header, 1
                // + 3 = 4 is, and the search stops once index passes invoiceCont.
                for (i in 0..<model_hover_Count) {
                    do{
                        if(bindingAdapter!!.isHover(index)){
                            break
                        }
                        index += groupSize
                    }while (index<=invoiceCont)

                    // Turns the adapter position into a model, treating it as a header, footer or
                    // regular model position; a position that is not a Group1Model is skipped.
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
                    if (model == null) {
                        continue
                    }
                    val itemlist = model.itemlist
                    AppLog.logDebug("list:" + itemlist!!.size + ",postion:" + i + ",index:" + index)
                    for (j in itemlist.indices) {
                        val invoiceDao1 = itemlist[j]!!.invoiceDao
                        invoiceDao1!!.ischecked = !isAll_Select
                    }
                    // Selecting all also expands every group and stores it as open, so the checked
                    // rows are visible.
                    if (!isAll_Select) {
                        currentList.addAll(itemlist)
                        model.itemExpand = true
                        updateGroup(model.idname, 0)
                    }
                    // The group is written back at its own slot in
                    // invoiceGroupDaos_model_adapter, found by lookup.
                    val groupSlot = invoiceGroupDaos_model_adapter.indexOf(model)
                    if (groupSlot >= 0) {
                        invoiceGroupDaos_model_adapter.set(groupSlot, model)
                    }
                    groupSize = itemlist.size
                    index++

                }
                // The edited headers go through setDifferModels and a full redraw follows so every
                // check mark is rebound.
                bindingAdapter!!.setDifferModels(invoiceGroupDaos_model_adapter)
                bindingAdapter!!.notifyDataSetChanged()
            }
            CheckedCount = currentList.size
            showSelect()
        }
    }

    /**
     * Saves a new group record for the current kind and company with a fresh id, both timestamps
     * set to now and no folder, then caches it in GroupMap under its name so later loads find it.
     */
    private fun setNewGroup(name: String?, isOpen: Int) {
        val saveDao = GroupDao()
        saveDao.groupID = (myApplication!!.generateUuid())
        saveDao.createDate = (System.currentTimeMillis())
        saveDao.accessDate = (System.currentTimeMillis())
        saveDao.whichModel = (invoiceType)
        saveDao.whichFolderID = ("")
        saveDao.name = (name)
        saveDao.whichBusinessID = (preferences!!.getString("currentCompany_DBID", ""))
        saveDao.isOpen = (isOpen)
        db!!.saveGroup(saveDao)
        GroupMap.put(name, saveDao)
    }

    /**
     * Runs on the worker thread started by queryData. In order: it reads settings, optionally
     * recalculates all totals, loads the per-kind filter, sort and tab, rebuilds GroupMap, queries
     * the documents, groups them with the chosen sort and posts message 1 so the UI is built on
     * the handler's thread.
     */
    private fun setQueryData() {
        isPad = preferences!!.getBoolean("isPad", false)
        currency = preferences!!.getString("setting_currency", "$")!!
        // This count is passed to checkShowDialog whenever a document is created or e-mailed.
        invoicesszie = myApplication!!.getDatabaseAccess().countUserInvoices()
        payhistroy.clear()

        // The renew flag is cleared before updateStatus runs, so the recalculation happens once
        // per request.
        if (myApplication!!.isRenewEstimate()) {
            myApplication!!.setRenewEstimate(false)
            updateStatus()
        }
        invoiceList.clear()
        fragmentType = preferences!!.getInt("estimate_fragment_type", 0)
        // These invoice-level dates are used only when fragmentType is outside 0 to 2; each kind
        // below replaces them with its own stored range.
        var Filter_startDate = preferences!!.getLong("Filter_startDate_invoice", 0)
        var Filter_endDate = preferences!!.getLong("Filter_endDate_invoice", 0)
        if (fragmentType == 0) {
            invoiceLabel = "EST"
            invoiceType = "Estimates"
            invoiceType1 = "Estimates"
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

        // GroupMap is rebuilt each load; after a filter, tab or sort change the stored groups are
        // deleted instead, so every header is created again as open.
        GroupMap.clear()
        if (IsClearGroups) {
            db!!.deleteGroups(invoiceType, "")  //region   清理group表
            IsClearGroups = false
        } else {
            GroupMap.putAll(db!!.getGroups(invoiceType, ""))
        }
        invoiceList_Filter.clear()
        Filter_Tab(TabType)
        // The last argument selects the bound, 1 for the start and 0 for the end. When both come
        // back 0 they are set to now, so the filter dialog always gets a usable range.
        startTime = myApplication!!.getDatabaseAccess().getOldestInvoiceTime(invoiceType, invoiceType1, "", CurrentStatus,1)
        endTime = myApplication!!.getDatabaseAccess().getOldestInvoiceTime(invoiceType,invoiceType1, "", CurrentStatus,0)
        if (startTime == 0L && endTime == 0L) {
            endTime = Calendar.getInstance().getTime().getTime()
            startTime = Calendar.getInstance().getTime().getTime()
        }

        invoiceGroupDaos.clear()

        // With no date filter both bounds are passed as 0; otherwise the kind's stored start and
        // end dates limit the query.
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
        // Reset here because each sort below adds headers through setInvoiceGroupDao, which
        // increments it.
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
        // Message 1 reaches handleMessage on mHandler's looper, where setData builds the adapter
        // and isRunQuaryDataThrend is cleared.
        val message = Message()
        message.what = 1
        mHandler.sendMessage(message)

    }

    /**
     * Orientation 1 is RecyclerView.VERTICAL and the layout is not reversed; the scroll listener
     * comes from MainEstimatesFragmentSetRecyclerViewClosure.
     */
    private fun setRecyclerView() {
        hoverLinearLayoutManager = HoverLinearLayoutManager(mActivity, 1, false)
        hoverLinearLayoutManager!!.K(true)
        hoverLinearLayoutManager!!.setStackFromEnd(false) // 是否从最后一行重新布局。
        mRecyclerView = invoicesView!!.findViewById<RecyclerView?>(R.id.mRecyclerView)
        mRecyclerView!!.setLayoutManager(hoverLinearLayoutManager)
        mRecyclerView!!.addOnScrollListener(MainEstimatesFragmentSetRecyclerViewClosure())
    }

    /**
     * Besides the titles, the kind's stored tab is loaded into TabType; only the estimate view
     * also sets the create button background, so the other kinds keep whatever background is in
     * place.
     */
    private fun setShowEstimate() {
        TabType = preferences!!.getInt("estimate_tab_filter_type", 1)
        estimate_title!!.setText(mActivity!!.getString(R.string.estimates))
        create_estimate_layout!!.setBackgroundResource(R.drawable.solid_222222_13)
        create_estimate_textview!!.setText(mActivity!!.getString(R.string.create_a_new_estimate))
        if (activity as Main_Activity? != null) {
            if (!(activity as Main_Activity).isFinishing) {
                (activity as Main_Activity).setEstimateMenuTitle(mActivity!!.getString(R.string.estimates))
            }
        }

    }

    private fun setShowCreditMemos() {
        TabType = preferences!!.getInt("cm_tab_filter_type", 1)
        estimate_title!!.setText(mActivity!!.getString(R.string.creditmemos))
        create_estimate_textview!!.setText(mActivity!!.getString(R.string.create_a_new_cm))
        if (activity as Main_Activity? != null) {
            if (!(activity as Main_Activity).isFinishing) {
                (activity as Main_Activity).setEstimateMenuTitle(mActivity!!.getString(R.string.cms))
            }
        }

    }

    private fun setShowPurchaseOrder() {
        TabType = preferences!!.getInt("po_tab_filter_type", 1)
        estimate_title!!.setText(mActivity!!.getString(R.string.purchase_orders))
        create_estimate_textview!!.setText(mActivity!!.getString(R.string.create_a_new_po))
        if (activity as Main_Activity? != null) {
            if (!(activity as Main_Activity).isFinishing) {
                (activity as Main_Activity).setEstimateMenuTitle(mActivity!!.getString(R.string.pos))
            }
        }

    }

    /**
     * On apply the newly stored sort for the current kind is compared with the sort used by the
     * last load; only a change clears stored groups, since group keys differ between sorts (month
     * keys, letters, status names). The list then reloads with a progress dialog.
     */
    private fun setSort() {
        invoiceSortDialog = SortByDialog(mActivity!!, R.style.Dialog, myApplication, fragmentType + 1)
        invoiceSortDialog!!.setSortListener {
            invoiceSortDialog!!.dismiss()
            var sort_type_estimate = preferences!!.getInt("Sort_type_est", 0)
            when (fragmentType) {
                0 -> sort_type_estimate = preferences!!.getInt("Sort_type_est", 0)
                1 -> sort_type_estimate = preferences!!.getInt("Sort_type_po", 0)
                2 -> sort_type_estimate = preferences!!.getInt("Sort_type_cm", 0)
            }
            if (sort_type != sort_type_estimate) {
                IsClearGroups = true
            }
            isSwitchInvoiceEstimates = true
            queryData()
        }
        if (!mActivity!!.isFinishing) {
            invoiceSortDialog!!.show()
        }


    }

    /**
     * Configures the pull-to-refresh layout; the scroll boundary decision comes from
     * MainEstimatesFragmentSetSwipeRefreshLayoutClosure.
     */
    private fun setSwipeRefreshLayout(inflate: View) {
        swipeRefreshLayout = inflate.findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout
        class_header = inflate.findViewById(R.id.class_header)
        swipeRefreshLayout!!.setEnableNestedScroll(true)
        swipeRefreshLayout!!.setDisableContentWhenRefresh(true)
        swipeRefreshLayout!!.setEnableOverScrollDrag(true)
        swipeRefreshLayout!!.setScrollBoundaryDecider(MainEstimatesFragmentSetSwipeRefreshLayoutClosure())
        swipeRefreshLayout!!.setOnRefreshListener {
            // isUploadComplete gates the sync: while it is false the header is closed without
            // syncing.
            if (!myApplication!!.isUploadComplete()) {
                swipeRefreshLayout!!.finishRefresh()
            } else {
                // Sync starts only for a real refresh gesture; while an upload is under way the
                // header is closed at once above.
                if (swipeRefreshLayout!!.isRefreshing) {
                    AppLog.logDebug("onRefresh")
                    BaseActivity.count = 3
                    // mHandler is handed to the sync so it can post back to this fragment.
                    SyncManager.startSyncWithHandler(mHandler, 0, preferences, myApplication)
                }
            }
        }
    }

    /**
     * Stores TabType under the current kind's key; commit writes synchronously, so the reload
     * queued right after reads the new tab.
     */
    private fun setTypeTab() {
        when (fragmentType) {
            0 -> editor!!.putInt("estimate_tab_filter_type", TabType)
            1 -> editor!!.putInt("po_tab_filter_type", TabType)
            2 -> editor!!.putInt("cm_tab_filter_type", TabType)
        }
        editor!!.commit()
    }

    /**
     * Builds a new layout manager and EmptyListAdapter each time the empty state is shown, with
     * drag and swipe off and the kind passed as 1 to 3.
     */
    private fun showEmptyList() {
        mLayoutManager = RecyclerViewNoBugLinearLayoutManager(mActivity)
        list_empty!!.setLayoutManager(mLayoutManager)
        list_empty!!.setLongPressDragEnabled(false)
        list_empty!!.setItemViewSwipeEnabled(false)
        list_empty!!.setMeasureEnabled(true)
        emptyListAdapter = EmptyListAdapter(mActivity, 5, fragmentType + 1)
        list_empty!!.setAdapter(emptyListAdapter)
    }

    /**
     * Shows and starts the animated icon only when "show_special_icon" is true; the cast requires
     * the view's background to be an AnimationDrawable, and any other background throws
     * ClassCastException.
     */
    private fun showSpecialIcon() {

        if (main_special != null) {
            if (preferences!!.getBoolean("show_special_icon", false)) {
                main_special!!.visibility = View.VISIBLE
                val main_handDraw = main_special!!.background as AnimationDrawable
                main_handDraw.start()
            } else {
                main_special!!.visibility = View.GONE
            }
        }


    }

    /**
     * Sorts by due date, then groups by the first millisecond of the due month. LinkedHashMap
     * keeps first-seen order, so groups appear in sorted order. A due date of 2024-03-17 14:05
     * becomes 2024-03-01 00:00:00.000 local time, the key shared by all March 2024 documents.
     */
    private fun sortInvoiceList_DueDateTime() {
        val invoiceListHashMap = LinkedHashMap<Any?, Any>()
        DueDateSort(invoiceList_Filter)
        invoiceListHashMap.clear()
        val calendar_temp = Calendar.getInstance()
        AppLog.logDebug("invoiceListCopy:" + invoiceList_Filter.size)

        invoiceTotal = 0.0
        invoiceCont = invoiceList_Filter.size

        for (i in invoiceList_Filter.indices) {
            invoiceTotal += AppUtils.parseDouble(invoiceList_Filter[i].getBalanceDue()) +
                    AppUtils.parseDouble(invoiceList_Filter[i].getPaidNum())
            var due_date_time = invoiceList_Filter[i].getDueDatetime()
            if (due_date_time == 0L) {
                calendar_temp.setTimeInMillis(AppUtils.toMillis(invoiceList_Filter[i].getDueDate()))
            } else {
                calendar_temp.setTimeInMillis(due_date_time)
            }

            // Sets year, month, day 1 and hour, minute and second to 0 in one call; the
            // millisecond is cleared on the next line.
            calendar_temp[calendar_temp[Calendar.YEAR], calendar_temp[Calendar.MONTH], 1, 0, 0] = 0
            calendar_temp.set(Calendar.MILLISECOND, 0)


            due_date_time = calendar_temp.timeInMillis
            invoiceList_Filter[i] = setDateString(invoiceList_Filter[i])
            val group2Model = Group2Model()
            group2Model.invoiceDao = invoiceList_Filter[i]
            group2Model.invoiceLabels = invoiceLabel
            if (invoiceListHashMap.containsKey(due_date_time)) {
                (invoiceListHashMap[due_date_time] as ArrayList<Group2Model>).add(group2Model)
            } else {
                val list = ArrayList<Group2Model>()
                list.clear()
                list.add(group2Model)
                invoiceListHashMap.put(due_date_time, list)
            }
        }
        invoiceList.clear()
        invoiceList_Filter.clear()
        val keys = invoiceListHashMap.keys
        for (key in keys) {
            val Push_Date = key
            val grouplist = invoiceListHashMap[key] as ArrayList<Group2Model>?
            val t = grouplist!![0].invoiceDao!!.getDueDatetime()
            // The header title and id use the first document's real due time, while the idname
            // stored in GroupMap is the month key, which is the same for every load.
            val temp_time = if (t == 0L) {
                AppUtils.toMillis(grouplist[0].invoiceDao!!.getDueDate())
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

    /**
     * Sorts by name, then groups each document under the first character of its company,
     * uppercased, with non-letters under "#". The company is the document's own client company
     * name, else the company of the client found by belongClientID, else by whoHas.
     */
    private fun sortInvoiceList_Name() {
        clientmap.clear()
        clientmap.putAll(db!!.clientMap)
        NameSort(invoiceList_Filter)
        val invoicesMap = LinkedHashMap<String, ArrayList<Group2Model>>()

        var letter = ""
        val now_cal = Calendar.getInstance()
        AppLog.logDebug("invoiceListCopy:" + invoiceList_Filter.size)
        invoiceTotal = 0.0
        invoiceCont = invoiceList_Filter.size
        // company and letter are reset for each invoice, so an invoice with no company name and
        // no matching client in clientmap falls into the "" group.
        var company: String? = ""
        // Companies "acme", "Beta" and "3M" give groups "A", "B" and "#"; "#" is always emitted
        // after every other group.
        for (ii in invoiceList_Filter.indices) {
            company = ""
            letter = ""
            invoiceTotal = invoiceTotal + AppUtils.parseDouble(invoiceList_Filter[ii].balanceDue) +
                    AppUtils.parseDouble(invoiceList_Filter[ii].paidNum)

            if (invoiceList_Filter[ii].invoiceClientCompanyName != null
                && "" != invoiceList_Filter[ii].invoiceClientCompanyName
            ) {
                company = invoiceList_Filter[ii].invoiceClientCompanyName
            } else if (invoiceList_Filter[ii].belongClientID != null
                && "" != invoiceList_Filter[ii].belongClientID && clientmap.size > 0 && clientmap.get(
                    invoiceList_Filter[ii].belongClientID
                ) != null) {
                    company = clientmap[invoiceList_Filter[ii].belongClientID]?.company
                } else if (invoiceList_Filter[ii].whoHas != null && "" != invoiceList_Filter[ii].whoHas && clientmap.size > 0
                && clientmap.get(invoiceList_Filter[ii].whoHas!!) != null
            ) {
                company = clientmap[invoiceList_Filter[ii].whoHas]?.company
            }
            if (company != null && company != "") {
                val nameString = h_2.b(company)
                //首字母转换为大写方式
                val charArray = nameString.uppercase(Locale.getDefault()).toCharArray()
                // An empty converted name leaves letter empty, so the document joins the group
                // keyed by the empty string.
                if (charArray.size > 0) {
                    letter = charArray[0].toString()
                    if (!Character.isLetter(charArray[0])) {
                        letter = "#"
                    }
                }
            }
            invoiceList_Filter[ii] = setDateString(invoiceList_Filter[ii])
            var model = Group2Model()
            model.invoiceDao = invoiceList_Filter[ii]
            model.invoiceLabels = invoiceLabel
            if (!invoicesMap.containsKey(letter)) {
                AppLog.logDebug("invoice_MonthsMap11111:")
                val list = ArrayList<Group2Model>()
                list.clear()
                list.add(model)
                invoicesMap.put(letter, list)
            } else {
                invoicesMap.get(letter)?.add(model)
                invoicesMap.put(letter, invoicesMap.get(letter)!!)
            }
        }
        AppLog.logDebug("GroupMap:" + GroupMap.size)
        invoiceList.clear()
        invoiceList_Filter.clear()
        for ((key, value) in invoicesMap) {
            val letterKey = key
            val hlist = value
            // the "#" group is added last, below
            if ("#" == letterKey) {
                continue
            }
            val firstElement = hlist[0]
            var invoiceDate = firstElement.invoiceDao!!.createDatetime
            if (invoiceDate == 0L) {
                invoiceDate = AppUtils.dateStringToMillis(hlist[0].invoiceDao!!.createDate)
            }
            setInvoiceGroupDao(hlist, invoiceDate, letterKey, letterKey, 1)
        }

        if (invoicesMap.containsKey("#")) {
            val hlist =
                invoicesMap["#"]
            val firstElement = hlist!![0]
            var invoiceDate = firstElement.invoiceDao!!.createDatetime
            if (invoiceDate == 0L) {
                invoiceDate = AppUtils.dateStringToMillis(hlist[0].invoiceDao!!.createDate)
            }
            setInvoiceGroupDao(hlist, invoiceDate, "#", "#", 1)
        }
    }

    /**
     * Groups by the first millisecond of each creation month. No sort runs here, so groups follow
     * the row order returned by getInvoicesFiltered.
     */
    private fun sortInvoiceList_InvoiceDateTime()
    {

        invoiceGroupDaos_model.clear()

        val invoicesMap = LinkedHashMap<Long, ArrayList<Group2Model>>()
        invoicesMap.clear()
        var month = 0
        var year = 0
        val now_cal = Calendar.getInstance()
        AppLog.logDebug("invoiceListCopy:" + invoiceList_Filter.size)
        invoiceTotal = 0.0
        invoiceCont = invoiceList_Filter.size
        for (ii in invoiceList_Filter.indices) {
            invoiceTotal = invoiceTotal + AppUtils.parseDouble(invoiceList_Filter[ii].balanceDue) +
                    AppUtils.parseDouble(invoiceList_Filter[ii].paidNum)

            if (invoiceList_Filter[ii].createDatetime == 0L) {
                now_cal.timeInMillis = AppUtils.dateStringToMillis(invoiceList_Filter[ii].createDate)
            } else {
                now_cal.timeInMillis = invoiceList_Filter[ii].createDatetime
            }
            // group by the first millisecond of the month
            year = now_cal[Calendar.YEAR]
            // Kotlin's indexed set on Calendar maps to set(year, month, 1, 0, 0, 0), putting the
            // time at the start of the month's first day.
            month = now_cal[Calendar.MONTH]
            now_cal[year, month, 1, 0, 0] = 0
            now_cal[Calendar.MILLISECOND] = 0

            invoiceList_Filter[ii] = setDateString(invoiceList_Filter[ii])
            var model = Group2Model()
            model.invoiceDao = invoiceList_Filter[ii]
            model.invoiceLabels = invoiceLabel
            if (invoicesMap.containsKey(now_cal.timeInMillis)) {
                invoicesMap.get(now_cal.timeInMillis)?.add(model)
                invoicesMap.put(now_cal.timeInMillis, invoicesMap.get(now_cal.timeInMillis)!!)
            } else {
                val list = ArrayList<Group2Model>()
                list.clear()
                list.add(model)
                invoicesMap.put(now_cal.timeInMillis, list)
            }
        }
        AppLog.logDebug("invoice_MonthsMap:" + invoicesMap.size)
        invoiceList_Filter.clear()

        invoiceList.clear()


        for ((key, value) in invoicesMap) {
            val invoiceDate = key
            val hlist = value
            // The header title and id come from the first document's own creation time; the month
            // key is used only as the idname stored in GroupMap.
            var invoiceMonth: Long = hlist[0].invoiceDao!!.createDatetime
            if (invoiceMonth == 0L) {
                invoiceMonth = AppUtils.dateStringToMillis(hlist[0].invoiceDao!!.createDate)
            }
            setInvoiceGroupDao(hlist, invoiceMonth,
                DateFormatter.getInstance().formatMonthYear(
                    Date(
                        invoiceMonth
                    ), preferences!!.getInt("Date_formatIndex", 5)
                ), invoiceDate.toString(), 0)
        }
    }

    /**
     * Produces the flat list for sort type 3: no headers are built, so model_hover_Count stays 0
     * and setGroupAdapter shows these rows directly.
     */
    private fun sortInvoiceList_Number() {
        NumberSort(invoiceList_Filter)
        AppLog.logDebug("invoiceListCopy:" + invoiceList_Filter.size)
        invoiceTotal = 0.0
        invoiceCont = invoiceList_Filter.size
        invoice_model.clear()
        for (ii in invoiceList_Filter.indices) {
            invoiceList_Filter[ii] = setDateString(invoiceList_Filter[ii])
            invoiceTotal =
                invoiceTotal + AppUtils.parseDouble(invoiceList_Filter[ii].balanceDue) + AppUtils.parseDouble(
                    invoiceList_Filter[ii].paidNum
                )
            var model = Group2Model()
            model.invoiceDao = invoiceList_Filter[ii]
            invoice_model.add(model)
        }
        invoiceList_Filter.clear()
    }

    /**
     * Sorts documents into four status groups. Statuses other than Issued, Withdrawn, Pending and
     * Approved fall into none of them, yet still count toward invoiceCont and invoiceTotal.
     */
    private fun sortInvoiceList_Status() {
        val Unsign_invoicesMap = ArrayList<Group2Model>()
        val UnPaid_invoicesMap = ArrayList<Group2Model>()
        val paid_invoicesMap = ArrayList<Group2Model>()
        val Voided_invoicesMap = ArrayList<Group2Model>()
        invoiceTotal = 0.0
        invoiceCont = invoiceList_Filter.size
        for (i in invoiceList_Filter.indices) {
            invoiceTotal = invoiceTotal + AppUtils.parseDouble(invoiceList_Filter[i].balanceDue) +
                    AppUtils.parseDouble(invoiceList_Filter[i].paidNum)

            invoiceList_Filter[i] = setDateString(invoiceList_Filter[i])
            val status = invoiceList_Filter[i].status
            var model = Group2Model()
            model.invoiceDao = invoiceList_Filter[i]
            when (status) {
                "Issued" -> Unsign_invoicesMap.add(model)
                "Withdrawn" -> Voided_invoicesMap.add(model)
                "Pending" -> UnPaid_invoicesMap.add(model)
                "Approved" -> paid_invoicesMap.add(model)
            }
        }
        // With no documents no header is built at all; otherwise all four headers are built, empty
        // ones included.
        if (invoiceList_Filter.size == 0) {
            return
        }

        // clear invoiceList section the list
        invoiceList.clear()
        invoiceList_Filter.clear()

        // add one group per status

        for (type in 0..4) {
            // Headers come out in the order Issued, Approved, Pending, Withdrawn; type 4 matches
            // no branch and adds nothing. An empty group gets 0 as its id. The visible title is
            // the localized string uppercased, while the idname is the fixed English status, so
            // GroupMap keys stay the same in any language.
            var invoiceDate = 0L
            when (type) {
                0 -> {
                    if (Unsign_invoicesMap.size > 0) {
                        invoiceDate = Unsign_invoicesMap[0].invoiceDao!!.createDatetime
                        if (invoiceDate == 0L) {
                            val hlist =
                                Unsign_invoicesMap
                            invoiceDate = AppUtils.dateStringToMillis(hlist[0].invoiceDao!!.createDate)
                        }
                    }
                    setInvoiceGroupDao(
                        Unsign_invoicesMap, invoiceDate,
                        mActivity!!.getString(R.string.issued)
                            .uppercase(Locale.getDefault()), "Issued", 1
                    )
                }
                1 -> {
                    if (paid_invoicesMap.size > 0) {
                        invoiceDate = paid_invoicesMap[0].invoiceDao!!.createDatetime
                        if (invoiceDate == 0L) {
                            val hlist =
                                paid_invoicesMap
                            invoiceDate = AppUtils.dateStringToMillis(hlist[0].invoiceDao!!.createDate)
                        }
                    }
                    setInvoiceGroupDao(
                        paid_invoicesMap, invoiceDate,
                        mActivity!!.getString(R.string.approved)
                            .uppercase(Locale.getDefault()), "Approved", 1
                    )
                }
                2 -> {
                    if (UnPaid_invoicesMap.size > 0) {
                        invoiceDate = UnPaid_invoicesMap[0].invoiceDao!!.createDatetime
                        if (invoiceDate == 0L) {
                            val hlist =
                                UnPaid_invoicesMap
                            invoiceDate = AppUtils.dateStringToMillis(hlist[0].invoiceDao!!.createDate)
                        }
                    }
                    setInvoiceGroupDao(
                        UnPaid_invoicesMap, invoiceDate,
                        mActivity!!.getString(R.string.pending)
                            .uppercase(Locale.getDefault()), "Pending", 1
                    )
                }
                3 -> {
                    if (Voided_invoicesMap.size > 0) {
                        invoiceDate = Voided_invoicesMap[0].invoiceDao!!.createDatetime
                        if (invoiceDate == 0L) {
                            val hlist =
                                Voided_invoicesMap
                            invoiceDate = AppUtils.dateStringToMillis(hlist[0].invoiceDao!!.createDate)
                        }
                    }
                    setInvoiceGroupDao(
                        Voided_invoicesMap, invoiceDate,
                        mActivity!!.getString(R.string.withdrawn)
                            .uppercase(Locale.getDefault()), "Withdrawn", 1
                    )
                }

            }
        }
    }

    private fun statusInvoiceSortUnsent() {
        for (i in invoiceList.indices) {
            if ("Sent" == invoiceList[i].status) {
                continue
            }
            val isSent = invoiceList[i].isSent
            if (isSent != null) {
                if (isSent != 1) {
                    invoiceList_Filter.add(invoiceList[i])
                }
            }
        }
    }

    private fun statusInvoiceSortUnIssued() {
        for (i in invoiceList.indices) {
            if ("Issued" == invoiceList[i].status) {
                invoiceList_Filter.add(invoiceList[i])
            }
        }
    }

    private fun statusInvoiceSortApproved() {
        for (i in invoiceList.indices) {
            if ("Approved" == invoiceList[i].status) {
                invoiceList_Filter.add(invoiceList[i])
            }
        }
    }

    /**
     * Registers mHandler with the application as the estimates tab handler, opens the
     * "tinyinvoice" preferences and sets isSwitchInvoiceEstimates, so the first load shows a
     * progress dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity
        myApplication = mActivity!!.application as MyApplication
        db = myApplication!!.databaseAccess
        myApplication!!.setEstimatesTabHandler(mHandler)
        myApplication!!.setCurrentActivity(mActivity)
        preferences = mActivity!!.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE)
        editor = preferences!!.edit()
        isSwitchInvoiceEstimates = true
        currency = preferences!!.getString("setting_currency", "$")!!
        AppLog.logDebug("onCreate")
    }

    private fun upDateInvoiceData1(dao: InvoiceDao) {
        dao.setAccessDate(AppUtils.formatDate(Date()))
        dao.setSyncStatus(1)
        dao.setUpdataTag(1)
        db!!.updateInvoice(dao)
        updateinvoiceList.add(dao)
    }

    private fun upDateInvoiceData2(dao: InvoiceDao) {
        dao.setAccessDate(AppUtils.formatDate(Date()))
        dao.setSyncStatus(0)
        dao.setUpdataTag(1)
        dao.setBelongFolderID("")
        db!!.updateInvoice(dao)
        updateinvoiceList.add(dao)
    }

    /**
     * Called by RemoveAll inside its transaction; internal, so other code in the module can call
     * it as well.
     */
    internal fun upDateInvoiceData_Remove(dao: InvoiceDao) {
        dao.setAccessDate(AppUtils.formatDate(Date()))
        dao.setAccessDatetime(Date().time)
        // sync status 2 marks the invoice as removed
        dao.setSyncStatus(2)
        // Each removed document is also appended to updateinvoiceList, which this class only adds
        // to.
        dao.setUpdataTag(1)
        db!!.updateInvoice(dao)
        updateinvoiceList.add(dao)
    }

    /**
     * Updates the open state in memory and in the database with a fresh access time; a name with
     * no stored group gets a new group record with that state.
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

    /**
     * Recalculates the totals of every stored document, of every kind, and writes each one back,
     * keeping its status. Example: subtotal 100, type 1 tax 10 not inclusive, 10% discount gives
     * 10, shipping 5: total 105; withholding 2, credit 3, paid 20 gives balance 80 and original
     * balance 100.
     */
    private fun updateStatus() {
        val list: MutableList<InvoiceDao> = ArrayList()
        list.clear()
        list.addAll(myApplication!!.databaseAccess.getAllInvoices())
        val changedList: MutableList<InvoiceDao> = ArrayList()
        changedList.clear()
        for (i in list.indices) {
            var paidNum = 0.0
            if (list[i].paidNum != null && "" != list[i].paidNum) {
                paidNum = AppUtils.parseMoney(list[i].paidNum)
            }
            var tax = 0.0
            if (list[i].invTaxType != null) {
                if (list[i].invTaxType == 1) {

                    // Anything other than "YES", null included, counts as tax not included, so the
                    // tax is added to the total.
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
                    // Type 2 subtracts the deducted tax; type 3 adds per-item tax only when
                    // per-item tax is not inclusive (flag 0).
                    tax = -list[i].invDeductedTaxTotal
                } else if (list[i].invTaxType == 3 &&
                    list[i].invPerItemInclusive != null && list[i].invPerItemInclusive==0) {
                    tax = list[i].invPerItemTaxTotal
                }
            }
            var withHoling = 0.0
            // Withholding is subtracted only for tax type 1 documents with withholding turned on
            // and an amount set.
            if (list[i].invTaxType == 1 && list[i].invUseWithHolding!=null && list[i].invUseWithHolding==1
                && list[i].withHoldingMoney != null && "" != list[i].withHoldingMoney) {
                withHoling = AppUtils.parseMoney(list[i].withHoldingMoney)
            }
            var creditNote = 0.0
            if (list[i].creditMoney != null && "" != list[i].creditMoney) {
                creditNote = AppUtils.parseMoney(list[i].creditMoney)
            }
            var shipping = 0.0
            // Shipping enters the total only when the shipping fields setting is on, whatever the
            // document stores.
            val is_shipping  = preferences!!.getBoolean("setting_shippingfields",false)
            if (is_shipping && list[i].shippingMoney != null) {
                shipping = AppUtils.parseMoney(list[i].shippingMoney)
            }
            val orignalS = list[i].status
            var disca = 0.0
            // A percentage discount is taken from the parsed subtotal and rounded; otherwise the
            // fixed discount amount is rounded and used.
            if (list[i].isUseDiscountPercent != 0) {
                disca = AppUtils.roundMoney(AppUtils.parseNumber(list[i].discountPercent)*AppUtils.parseMoney(list[i].subTotalNum)/100)
            } else {
                disca = AppUtils.roundMoney(AppUtils.parseNumber(list[i].discount))
            }
            val total = AppUtils.parseMoney(list[i].subTotalNum)+ tax- disca+ shipping
            val amountBalance = total - withHoling - creditNote - paidNum
            list[i].totalMoney = AppUtils.formatMoney(total)
            list[i].balanceDue = AppUtils.formatMoney(amountBalance)
            list[i].balanceDueOriginal = AppUtils.formatMoney(amountBalance + paidNum)
            list[i].status = orignalS
            changedList.add(list[i])
        }
        for (invoiceDao in changedList) {
            myApplication!!.databaseAccess.updateInvoice(invoiceDao)
        }

    }

    /**
     * Each tab click is ignored when that tab is already active. Otherwise the tab is stored,
     * message 1003 queues a reload that clears stored groups and shows progress, and the tab is
     * highlighted.
     */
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

            // Unlike most actions here, entering selection mode has no isClickAllowed gate.
            R.id.Multiple_choice_btn -> setMultiple_Choice()

            // E-mail runs only while the fragment is resumed and checkShowDialog allows it; pull
            // to refresh is enabled again before the PDFs are built.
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
                // Sets the shared companion flag before the search screen opens with the kind
                // passed as 1 to 3.
                isOpen = true
                isRefresh = true
                val intent = Intent(mActivity, SearchActivity::class.java)
                intent.putExtra("Search_Source_Type", fragmentType + 1)
                startActivity(intent)
            }

            // Same gate as e-mail; when it passes, the document type and the clear flag are
            // committed before the editor screen starts.
            R.id.create_estimate_layout, R.id.new_estimate -> if (!isPause && isDialong(
                    invoicesszie, 0,
                    MainEstimatesFragmentHolder(this)
                )
            ) {
                AppLog.logDebug("RewardedAdClosed11111")
                editor!!.putString("invoiceType", invoiceType)
                editor!!.putBoolean("isClear", true)
                editor!!.commit()
                startActivity(Intent(mActivity, NewInvoicesActivity::class.java))
            }
        }
    }

    /**
     * Dismisses only while the activity is alive and the dialog is showing; the dialog object is
     * kept so showProgressDialog can reuse it.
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

    /**
     * Returns false, so Handler still calls its own handleMessage after this callback. Message 11
     * from buildPreviewPdfs has no branch here and passes through unhandled.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            0 -> queryData()
            1 -> {
                // The first-use guide appears only while "First_Est_guide" is still true and no
                // guide is on screen.
                if (preferences!!.getBoolean("First_Est_guide", true)) {
                    if (isshowGuide) {
                        isshowGuide = false
                        showGuideView()
                    }
                }
                AppLog.logDebug("new_estimate:" + new_estimate!!.width)
                setData()
                swipeRefreshLayout!!.isRefreshing()
                // With documents present the progress dialog closes 500 ms later; with none it
                // closes at once.
                if (invoiceSourceSize > 0) {
                    mHandler.postDelayed({ hideProgressDialog() }, 500)
                } else {
                    hideProgressDialog()
                }
                // Clearing the guard here ends the load started by queryData, so the next
                // queryData can start another.
                isRunQuaryDataThrend = false
                swipeRefreshLayout!!.finishRefresh()
                AppLog.logSecondary("handleMessage")
            }
            1003 -> {
                IsClearGroups = true
                isSwitchInvoiceEstimates = true
                queryData()
            }
            10 -> {
                hideProgressDialog()
                // Runs after buildPreviewPdfs has filled the files, URIs, title and amount
                // strings; SendEmailLauncher receives the result of the share screen.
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
        return false
    }

    /**
     * Inflated with a null parent, so the root's XML layout params are not applied; making the
     * root clickable keeps touches from reaching views beneath it.
     */
    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        AppLog.logDebug("onCreate")
        invoicesView = inflater.inflate(R.layout.fragment_main_estimate_po_cm, null)
        initViewandOnlistener()
        invoicesView!!.isClickable = true
        return invoicesView
    }

    /**
     * Clears the fragment reference held by the application before the base teardown.
     */
    override fun onDestroy() {
        hideProgressDialog()
        myApplication!!.setEstimatesFragment(null)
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
     * Every resume asks for a reload; queryData drops the request in selection mode, off this tab
     * or during a running load.
     */
    override fun onResume() {
        super.onResume()
        isPause = false
        AppLog.logDebug("onResume11")
        queryData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        AppLog.logInfo("onSaveInstanceState")
    }

    override fun onStart() {
        super.onStart()
        AppLog.logInfo("onStart")
    }

    override fun onStop() {
        super.onStop()
        AppLog.logDebug("onStop")
    }

    fun queryData() {
        // No reload happens in selection mode, so the checked rows and the positions stored in
        // currentList stay valid.
        if (!IsMultiple) {
            if (preferences != null) {
                // Only reload while this tab is the visible one and no load is already running
                if (preferences!!.getInt("currentFragmentIndex", 0) == 2 && !isRunQuaryDataThrend) {
                    // Set before the background thread starts so a second onResume or business
                    // switch cannot launch a parallel load; setQueryData is expected to
                    // clear it when done.
                    isRunQuaryDataThrend = true
                    if (isSwitchInvoiceEstimates) {
                        isSwitchInvoiceEstimates = false
                        showProgressDialog("", mActivity!!.resources.getString(R.string.textview_loading))
                    }
                    showSpecialIcon()
                    Thread { setQueryData() }.start()
                }
            }
        }
    }

    /**
     * The warning icon follows `b`, and a null `b` throws at the !!. The current company's logo is
     * loaded when its file exists; with no company, no stored path or a missing file the default
     * no-logo image is shown.
     */
    fun setBusiness(b: Boolean?) {
        if (b!!) {
            business_warning_imageview!!.visibility = View.VISIBLE
        } else {
            business_warning_imageview!!.visibility = View.GONE
        }
        if (myApplication!!.companyDao != null) {
            if (myApplication!!.companyDao.imageInLocalpath != null) {
                val imageInLocalpath = myApplication!!.companyDao.imageInLocalpath
                val oldPath = InvoiceFiles.getExternalAppPath()
                val newPath = InvoiceFiles.getAppDataPath(myApplication)
                // Logos saved under the old storage location are looked up in the new one
                val imagePath = imageInLocalpath.replace(oldPath, newPath)
                if (File(imagePath).exists()) {
                    try {
                        BitmapLoader().loadImageAsync(estimate_main_business, null, imagePath, 1)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    estimate_main_business!!.setImageDrawable(ContextCompat.getDrawable(mActivity!!, R.drawable.business_no_logo))
                }
            } else {
                estimate_main_business!!.setImageDrawable(ContextCompat.getDrawable(mActivity!!, R.drawable.business_no_logo))
            }
        } else {
            estimate_main_business!!.setImageDrawable(ContextCompat.getDrawable(mActivity!!, R.drawable.business_no_logo))
        }
    }

    /**
     * Resets the stored trash folder index to 0, asks for a progress dialog and reloads for the
     * newly chosen business.
     */
    fun setChangeBusiness(flag: Boolean) {
        isSwitchInvoiceEstimates = true
        editor!!.putInt("invoice_trash_folder", 0).commit()
        queryData()
    }

    /**
     * Flips one row's check flag and rebinds it, keeping currentList, currentinvoiceDaoList and
     * CheckedCount in step, then refreshes the selection bar.
     */
    fun setCheck(model: Group2Model) {
        val isCheck = !model.invoiceDao!!.ischecked
        model.invoiceDao!!.ischecked = isCheck
        model.notifyChange()
        if (isCheck) {
            currentList.add(model)
            currentinvoiceDaoList.add(model.invoiceDao!!)
            CheckedCount++
        } else {
            currentList.remove(model)
            currentinvoiceDaoList.remove(model.invoiceDao!!)
            CheckedCount--
        }
        showSelect()
    }

    /**
     * Builds the filter label and total. With no filter and 12 documents the label reads "Total
     * (12) "; on the Unsent tab "Unsent " is put in front.
     */
    fun setTopBarText() {
        var drawable = down_black
        var text = if (TabType == 4) mActivity!!.getString(R.string.unsent) + " " else ""
        val color: Int
        // The filter label and its color depend on the active filter; any period filter is shown in blue
        when (filter_type) {
            0 -> {
                text = text + mActivity!!.getString(R.string.total) + " (" + invoiceCont + ") "
                color = R.color.color_ff222222
            }
            1 -> {
                // The estimate key is read first and replaced for kinds 1 and 2, so any other kind
                // shows the estimate year.
                year = preferences!!.getInt("Filter_year_estimate", 0)
                when (fragmentType) {
                    0 -> year = preferences!!.getInt("Filter_year_estimate", 0)
                    1 -> year = preferences!!.getInt("Filter_year_PO", 0)
                    2 -> year = preferences!!.getInt("Filter_year_CM", 0)
                }
                text += mActivity!!.getString(R.string.total_in, "" + year, "" + invoiceCont)
                drawable = down_blue
                color = R.color.color_ff008cd8
            }
            2 -> {
                Q_year = preferences!!.getInt("Filter_quarter_year_estimate", 0)
                Q = preferences!!.getInt("Filter_quarter_estimate", 1)
                when (fragmentType) {
                    0 -> {
                        Q_year = preferences!!.getInt("Filter_quarter_year_estimate", 0)
                        Q = preferences!!.getInt("Filter_quarter_estimate", 1)
                    }
                    1 -> {
                        Q_year = preferences!!.getInt("Filter_quarter_year_PO", 0)
                        Q = preferences!!.getInt("Filter_quarter_PO", 1)
                    }
                    2 -> {
                        Q_year = preferences!!.getInt("Filter_quarter_year_CM", 0)
                        Q = preferences!!.getInt("Filter_quarter_CM", 1)
                    }
                }
                val quarter = AppUtils.getQuarterName(Q, mActivity!!)
                text += mActivity!!.getString(R.string.total_for, Q_year.toString(), quarter, "" + invoiceCont)
                drawable = down_blue
                color = R.color.color_ff008cd8
            }
            3 -> {
                M_year = preferences!!.getInt("Filter_month_year_estimate", 0)
                M = preferences!!.getInt("Filter_month_estimate", 0)
                when (fragmentType) {
                    0 -> {
                        M_year = preferences!!.getInt("Filter_month_year_estimate", 0)
                        M = preferences!!.getInt("Filter_month_estimate", 0)
                    }
                    1 -> {
                        M_year = preferences!!.getInt("Filter_month_year_PO", 0)
                        M = preferences!!.getInt("Filter_month_PO", 0)
                    }
                    2 -> {
                        M_year = preferences!!.getInt("Filter_month_year_CM", 0)
                        M = preferences!!.getInt("Filter_month_CM", 0)
                    }
                }
                val calendar = Calendar.getInstance()
                // Calendar months count from 0, so the stored month 1 to 12 is lowered by one; day
                // 1 picks the month's first day.
                calendar.set(M_year, M - 1, 1)
                // Result is discarded; the label uses formatMonthYear below with the user's date
                // format.
                AppUtils.getMonthName(mActivity, M)
                val month = DateFormatter.getInstance().formatMonthYear(calendar.time, preferences!!.getInt("Date_formatIndex", 5))
                text += mActivity!!.getString(R.string.total_for_m, month, "" + invoiceCont)
                drawable = down_blue
                color = R.color.color_ff008cd8
            }
            4 -> {
                customStartTime = preferences!!.getLong("Filter_custom_startDate_estimate", 0L)
                customEndTime = preferences!!.getLong("Filter_custom_endDate_estimate", 0L)
                when (fragmentType) {
                    0 -> {
                        customStartTime = preferences!!.getLong("Filter_custom_startDate_estimate", 0L)
                        customEndTime = preferences!!.getLong("Filter_custom_endDate_estimate", 0L)
                    }
                    1 -> {
                        customStartTime = preferences!!.getLong("Filter_custom_startDate_PO", 0L)
                        customEndTime = preferences!!.getLong("Filter_custom_endDate_PO", 0L)
                    }
                    2 -> {
                        customStartTime = preferences!!.getLong("Filter_custom_startDate_CM", 0L)
                        customEndTime = preferences!!.getLong("Filter_custom_endDate_CM", 0L)
                    }
                }
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = customStartTime
                val startDate = DateFormatter.formatDate(calendar.time, preferences!!.getInt("Date_formatIndex", 5))
                calendar.timeInMillis = customEndTime
                val endDate = DateFormatter.formatDate(calendar.time, preferences!!.getInt("Date_formatIndex", 5))
                text += mActivity!!.getString(R.string.total_from, startDate, endDate, "" + invoiceCont)
                drawable = down_blue
                color = R.color.color_ff008cd8
            }
            else -> color = R.color.color_ff222222
        }
        filter_text!!.text = text
        filter_text!!.setTextColor(mActivity!!.getColor(color))
        filter_text!!.setCompoundDrawables(null, null, drawable, null)
        // The total is invoiceTotal from the last sort, formatted with the current currency
        // setting.
        filter_total_text!!.text = AppUtils.formatCurrency(
            preferences!!.getString("setting_currency", "$"),
            AppUtils.formatNumber(invoiceTotal)
        )
    }

    /**
     * Highlights the title with a dimmed overlay that ignores outside touches and does not close
     * itself; tapping the guide component closes it, and closing stores "First_Est_guide" as false
     * so it never shows again.
     */
    fun showGuideView() {
        val est = mActivity!!.getString(R.string.estimates)
        val po = mActivity!!.getString(R.string.purchase_orders)
        val credit = mActivity!!.getString(R.string.creditmemos)
        // The three kind names are inserted into the guide text and then shown in bold.
        val guide = mActivity!!.getString(R.string.guide_est, est, po, credit)
        val transform = InvoiceHelper.getInstance()
            .applyBoldSpans(guide, arrayOf<String>(est, po, credit))

        val guideBuilder = GuideBuilder()
        guideBuilder.setTargetView(estimate_title)
            .setAlpha(150)
            .setHighTargetCorner(35)
            .setHighTargetPadding(10)
        guideBuilder.setAutoDismiss(false)
        guideBuilder.setOutsideTouchable(false)
        guideBuilder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
            override fun onShown() {

            }

            override fun onDismiss() {
                isshowGuide = true
                editor!!.putBoolean("First_Est_guide", false).commit()
            }
        })
        val guideViewComponent =
            GuideViewComponent(R.layout.view_guide_est, transform)
        guideBuilder.addComponent(guideViewComponent)
        guideBuilder.setOnSlideListener { }
        val guideView = guideBuilder.createGuide()
        guideViewComponent.setOnClickListener {
            guideView.dismiss()
        }
        guideView.show(mActivity)

    }

    /**
     * Reuses a single dialog: the first call creates it indeterminate and not cancelable, later
     * calls change title and message only while it is already showing, and then it is shown.
     */
    fun showProgressDialog(title: String?, message: String?) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(mActivity, title, message, true, false)
        } else if (progressDialog!!.isShowing()) {
            progressDialog!!.setTitle(title)
            progressDialog!!.setMessage(message)
        }
        progressDialog!!.show()
    }

    /**
     * The select-all label turns to deselect when the checked count equals invoiceCont. With no
     * rows checked the action bar is hidden.
     */
    fun showSelect() {
        if (CheckedCount > 0) {
            multiple_btn_layout!!.setVisibility(View.VISIBLE)
            if (CheckedCount == invoiceCont) {
                isAll_Select = true
                select_all!!.setText(mActivity!!.getString(R.string.deselect_all))
            } else {
                isAll_Select = false
                select_all!!.setText(mActivity!!.getString(R.string.select_all))
            }
            // E-mailing is only enabled for fewer than five selected items
            if (CheckedCount < 5) {
                // With 4 rows checked e-mail stays enabled; at 5 the button is dimmed to half
                // opacity, disabled and the limit warning appears.
                multiple_icon_email!!.setAlpha(1.0f)
                multiple_email_text!!.setAlpha(1.0f)
                max_wring!!.setVisibility(View.GONE)
                multiple_email!!.setEnabled(true)
            } else {
                multiple_icon_email!!.setAlpha(0.5f)
                multiple_email_text!!.setAlpha(0.5f)
                max_wring!!.setVisibility(View.VISIBLE)
                multiple_email!!.setEnabled(false)
            }
        } else {
            isAll_Select = false
            select_all!!.setText(mActivity!!.getString(R.string.select_all))
            multiple_btn_layout!!.setVisibility(View.GONE)
        }
        selected_count_text!!.setText(
            mActivity!!.getString(R.string.multiple_selected,CheckedCount.toString())
        )
    }

    private fun DueDateSort(arrayList: ArrayList<InvoiceDao>) {
        Collections.sort(arrayList, MainEstimatesFragmentDueDateSortClosure())
    }

    private fun NumberSort(arrayList: ArrayList<InvoiceDao>) {
        Collections.sort(arrayList, MainEstimatesFragmentNumberSortClosure())
    }

    private fun NameSort(arrayList: ArrayList<InvoiceDao>) {
        Collections.sort(arrayList, MainEstimatesFragmentNameSortClosure())
    }

    private fun setAdapter() {
        setGroupAdapter()
    }

    private fun Filter_AllTime() {
    }

    fun setEmailSend() {
    }

    /**
     * The SmartRefreshLayout uses the listener set in setSwipeRefreshLayout; this interface method
     * only logs.
     */
    override fun onRefresh() {
        AppLog.logDebug("onRefresh")
    }

    companion object {
        /**
         * Runs on the worker thread from CreatePDF. For each selected document it sums credit and
         * total, joins the document numbers for the mail title, fills the shared draw data and
         * renders a PDF in the style set by "setting_defaultstyle", then collects the file and its
         * URI. It finishes by posting message 10, or 12 if anything throws.
         */
        private fun buildPreviewPdfs(Main_EstimatesFragment: Main_EstimatesFragment) {
            try {
                Main_EstimatesFragment.export_file = ArrayList(Main_EstimatesFragment.currentList.size)
                Main_EstimatesFragment.export_file!!.clear()
                Main_EstimatesFragment.fileUris = ArrayList(Main_EstimatesFragment.currentList.size)
                Main_EstimatesFragment.fileUris!!.clear()
                var total = 0.0
                var credit = 0.0
                Main_EstimatesFragment.myApplication!!.pdfMessage = ""
                Main_EstimatesFragment.myApplication!!.clientEmail = ""
                val currency = Main_EstimatesFragment.myApplication!!.appPreferences.getString("setting_currency", "$")
                for (i in Main_EstimatesFragment.currentList!!.indices) {
                    // The client address is copied only when recipients are configured and the
                    // document has one; with several documents the last matching address wins.
                    if (Main_EstimatesFragment.myApplication!!.emailRecipients.isNotEmpty() && Main_EstimatesFragment.currentList!![i].invoiceDao!!.invoiceClientEmailStr.isNotEmpty()) {
                        Main_EstimatesFragment.myApplication!!.clientEmail = Main_EstimatesFragment.currentList!![i].invoiceDao!!.invoiceClientEmailStr
                    }
                    if (i == 0) {
                        // Numbers are joined with commas, so documents E1 and E2 give the title
                        // "E1,E2".
                        Main_EstimatesFragment.Emailtitletring = Main_EstimatesFragment.currentList!![i].invoiceDao!!.invoiceNum
                    } else {
                        Main_EstimatesFragment.Emailtitletring = Main_EstimatesFragment.Emailtitletring + "," + Main_EstimatesFragment.currentList!![i].invoiceDao!!.invoiceNum
                    }

                    credit += AppUtils.parseDouble(Main_EstimatesFragment.currentList!![i].invoiceDao!!.creditMoney)
                    // The original balance is used when present; otherwise balance due plus paid
                    // amount gives the same figure.
                    if (Main_EstimatesFragment.currentList!![i].invoiceDao!!.balanceDueOriginal != null) {
                        total += AppUtils.parseDouble(Main_EstimatesFragment.currentList!![i].invoiceDao!!.balanceDueOriginal)
                    } else {
                        total += AppUtils.parseDouble(Main_EstimatesFragment.currentList!![i].invoiceDao!!.balanceDue) + AppUtils.parseDouble(Main_EstimatesFragment.currentList!![i].invoiceDao!!.paidNum)
                    }
                    val instance = InvoiceHelper.getInstance()
                    // The generator reads the draw data filled here from the application, so
                    // filling must come first for each document.
                    instance.fillInvoiceDrawData(
                        Main_EstimatesFragment.currentList!![i].invoiceDao!!,
                        Main_EstimatesFragment.myApplication,
                        currency
                    )
                    val setting_defaultstyle =
                        Main_EstimatesFragment.preferences!!.getString("setting_defaultstyle", "CLASSIC")
                    when (setting_defaultstyle) {
                        "CLASSIC" -> {
                            val stylePreview = ClassicStylePreview(
                                Main_EstimatesFragment.mActivity,
                                Main_EstimatesFragment.myApplication!!.drawViewDataDao,
                                Main_EstimatesFragment.myApplication
                            )
                            stylePreview.generatePdf(Main_EstimatesFragment.mActivity)
                        }

                        "TYPEWRITER" -> {
                            val simpleInvoicePdf = InvoicePdfGenerator(
                                Main_EstimatesFragment.mActivity,
                                Main_EstimatesFragment.myApplication!!.drawViewDataDao,
                                Main_EstimatesFragment.myApplication
                            )
                            simpleInvoicePdf.generatePdf(Main_EstimatesFragment.mActivity)
                        }

                        "SQUARES" -> {
                            val drawPdf = InvoicePdfWriter2(
                                Main_EstimatesFragment.mActivity,
                                Main_EstimatesFragment.myApplication!!.drawViewDataDao,
                                Main_EstimatesFragment.myApplication
                            )
                            drawPdf.generatePdf(Main_EstimatesFragment.mActivity)
                        }

                        "SIMPLE" -> {
                            val simpleInvoicePdf = InvoicePdfGenerator2(
                                Main_EstimatesFragment.mActivity,
                                Main_EstimatesFragment.myApplication!!.drawViewDataDao,
                                Main_EstimatesFragment.myApplication
                            )
                            simpleInvoicePdf.generatePdf(Main_EstimatesFragment.mActivity)
                        }

                        "LINES" -> {
                            val drawPdf = InvoicePdfWriter(
                                Main_EstimatesFragment.mActivity,
                                Main_EstimatesFragment.myApplication!!.drawViewDataDao,
                                Main_EstimatesFragment.myApplication
                            )
                            drawPdf.generate(Main_EstimatesFragment.mActivity)
                        }
                    }
                    // The file is found through "preview_pdf_path" after each render; only an
                    // existing file joins export_file, while its URI is added either way.
                    val pdf_file =
                        Main_EstimatesFragment.preferences!!.getString("preview_pdf_path", "")
                    val file = File(pdf_file!!)
                    if (file.exists()) {
                        Main_EstimatesFragment.export_file!!.add(file)
                    }
                    val uri: Uri = AppUtils.getFileUri(
                        Main_EstimatesFragment.mActivity,
                        file
                    )
                    Main_EstimatesFragment.fileUris!!.add(uri)
                    val isemail_photos =
                        Main_EstimatesFragment.preferences!!.getBoolean("isemail_photos", true)
                    if (isemail_photos) {
                        // Every attachment in pdfAttachmentDaos is appended once per estimate,
                        // so with three estimates and two attachments the same two URIs appear
                        // three times in fileUris.
                        for (k in 0 until Main_EstimatesFragment.myApplication!!.pdfAttachmentDaos.size) {
                            val ssss: Uri = AppUtils.getFileUri(
                                Main_EstimatesFragment.mActivity, File(
                                    Main_EstimatesFragment.myApplication!!.pdfAttachmentDaos.get(
                                        k
                                    ).imagePath
                                )
                            )
                            Main_EstimatesFragment.fileUris!!.add(ssss)
                        }
                    }
                }
                // CreditString and totalString are cleared, then set only when the sums are positive.
                Main_EstimatesFragment.CreditString = ""
                // Example: a credit sum of 0 leaves CreditString empty, while a total of 250 is
                // formatted with the currency.
                Main_EstimatesFragment.totalString = ""
                if (credit > 0) {
                    Main_EstimatesFragment.CreditString =
                        AppUtils.isAmount(currency, AppUtils.getMoneyType(credit))
                }
                if (total > 0) {
                    Main_EstimatesFragment.totalString = AppUtils.isAmount(currency, AppUtils.getMoneyType(total))
                }

                // Message 11 is posted only when a PDF message was recorded; message 10 follows in
                // every successful run.
                if ("" != Main_EstimatesFragment.myApplication!!.pdfMessage) {
                    val msg2 = Message()
                    msg2.what = 11
                    Main_EstimatesFragment.mHandler.sendMessage(msg2)
                }
                val msg2 = Message()
                msg2.what = 10
                Main_EstimatesFragment.mHandler.sendMessage(msg2)
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
                val msg2 = Message()
                msg2.what = 12
                Main_EstimatesFragment.mHandler.sendMessage(msg2)
            }
        }
        /**
         * Companion field shared by every instance; set when the search screen opens.
         */
        public var isOpen = false
    }
}
