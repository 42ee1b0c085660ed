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

class Main_EstimatesFragment : Fragment(), View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    private var invoicesView: View? = null
    private var hoverLinearLayoutManager: HoverLinearLayoutManager? = null
    var currency: String = "$" //货币
    private var no_data_nested: NestedScrollView? = null
    private var no_data_ll: LinearLayout? = null
    private var export_file: ArrayList<File>? = null
    var invoiceTotal = 0.0
    var invoiceCont: Int = 0
    private var isRefresh = false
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
    private val invoiceList_Filter = ArrayList<InvoiceDao>()
    private val invoiceList_adapterList = ArrayList<InvoiceDao>()
    private val invoiceListCopy = ArrayList<InvoiceDao>()
    private val invoiceListCopy_adapterList = ArrayList<InvoiceDao>()
    private val invoiceListCopy11 = ArrayList<InvoiceDao>()

    private val companyList = ArrayList<CompanyDao>()
    private val logsList = ArrayList<LogsDao>()
    private val payhistortList = ArrayList<PayHistoryDao>()
    /**
     * Bound to the looper of the creating thread, which for a fragment is the main thread, so
     * handleMessage runs on the UI thread.
     */
    private val mHandler = Handler(Looper.myLooper()!!, this)
    private val currentinvoiceDaoList = ArrayList<InvoiceDao>()
    private val updateitemList = ArrayList<ItemsDao>()
    private val updatelogsList = ArrayList<LogsDao>()
    private val updatepayhistoryList = ArrayList<PayHistoryDao>()
    val updateinvoiceList = ArrayList<InvoiceDao>()
    private val payhistroy = HashMap<String, PayHistoryDao>()
    private val clientmap = HashMap<String, ClientDao>()
    var myApplication: MyApplication? = null

    var sort_type = 0

    private var mActivity: FragmentActivity? = null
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
    private var filter_type = 0
    /**
     * Selects which custom-date preference keys Filter_Custom reads. Values 0, 1 and 2 are handled
     * there.
     */
    private var fragmentType = 0; //0代表EST, 1代表PO, 2代表CM
    private var invoice_filter_type = 0;

    private var Old_TabType = 0
    private var OLd_filter_type = 0
    private var Old_fragmentType = 0
    private var currentViewPagerPage = 0

    private var multipleChoiceDialog: BaseDialog? = null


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
    private var CheckedCount = 0
    private var CurrentStatus = 0
    private var isedit = false
    private var isPause = false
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
    private var invoicesszie = 0
    private var model_hover_Count = 0
    private var IsMultiple = false

    private val currentList = ArrayList<Group2Model>()
    private var isAll_Select = false
    private var main_foldername_edittext: EditText? = null
    private var empty_add: Drawable? = null
    private var down_blue: Drawable? = null
    private var estimate_main_business: ShapeableImageView? = null
    private var estimate_main_business_layout: RelativeLayout? = null


    private var TabType = 0

    private var CreditString = ""
    private var totalString = ""
    private var Emailtitletring = ""
    private var startTime: Long = 0
    private var endTime: Long = 0
    private var customStartTime: Long = 0
    private var customEndTime: Long = 0
    private var invoiceType: String = "Estimates"
    private var invoiceType1: String = "Estimates"
    private val invoiceGroupDaos = ArrayList<InvoiceGroupDao>()
    private val invoiceGroupDaos_model = ArrayList<Group1Model>()
    private val invoice_model = ArrayList<Group2Model>()
    private val invoice_model_adapter = ArrayList<Group2Model>()
    private var year = 2023
    private var Q_year = 2023
    private var Q = 1
    private var M_year = 2023
    private var M = 1
    private var isshowGuide = true
    private var invoiceLabel = "EST"
    private var isPad = false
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
    private val invoiceGroupDaos_model_adapter = ArrayList<Group1Model>()
    private var GroupMap = LinkedHashMap<String, GroupDao>()
    private var new_add: Drawable? = null
    private val CurenfolderId = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            sort_type = requireArguments().getInt("SortType")
        }
        // This relies on mActivity already being set by onAttach, which runs before onCreate. The
        // later onActivityCreated assignment only refreshes it.
        preferences = mActivity!!.getSharedPreferences(AppUtils.SHARED_MAIN_TABLENAME, Context.MODE_PRIVATE)
        invoiceTotal = 0.0
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mActivity = activity
        // The database is opened once per activity creation. The application context is assumed to
        // be MyApplication, or the cast throws.
        db = DatabaseAccess.getInstance(mActivity)
        db!!.opendatabase()
        myApplication = mActivity!!.applicationContext as MyApplication
    }

    override fun onPause() {
        super.onPause()
        isPause = true
    }

    override fun onResume() {
        super.onResume()
        isPause = false
        // Switching between invoices and estimates restores the last estimate sort order and
        // reloads through message 0. It skips the sync check for this resume.
        if (isSwitchInvoiceEstimates) {
            isSwitchInvoiceEstimates = false
            sort_type = preferences!!.getInt("Estimates_Last_sort_type", 0)
            mHandler.sendEmptyMessage(0)
        } else {
            // The pending flag triggers one reload, then is cleared so the next resume does not
            // repeat it.
            if (isRunQuaryDataThrend) {
                mHandler.sendEmptyMessage(0)
                isRunQuaryDataThrend = false
            } else {
                if (!isRefresh) {
                    // A missing timestamp reads as 0, so a first run always counts as overdue for
                    // a sync.
                    val lastSynchronizeTime = preferences!!.getLong("lastSynchronizeTime", 0L)
                    // A sync is scheduled two seconds after resuming when more than NEED_SYNC_TIME
                    // seconds have passed since the last one. isRefresh then blocks further
                    // scheduling on later resumes.
                    if ((Date().time - lastSynchronizeTime) / 1000 > AppUtils.NEED_SYNC_TIME) {
                        mHandler.sendEmptyMessageDelayed(3, (2 * 1000).toLong())
                        isRefresh = true
                    }
                }
            }
        }

        // This is a one-shot flag shared through AppUtils. It is reset before handling, so the
        // filter mapping and HANDLERFLAG3 run once per request.
        if (AppUtils.EstimatesFragmentisRefresh) {
            AppUtils.EstimatesFragmentisRefresh = false
            when (myApplication!!.filterType) {
                FILTER_ALL -> {
                    filter_type = INVOICE_ALL_FILTER_TYPE
                }
                FILTER_UNSENT -> {
                    filter_type = INVOICE_UNSENT_FILTER_TYPE
                }
                FILTER_SENT -> {
                    filter_type = INVOICE_SENT_FILTER_TYPE
                }
                FILTER_VIEW -> {
                    filter_type = INVOICE_VIEW_FILTER_TYPE
                }
                FILTER_OVERDUE -> {
                    filter_type = INVOICE_OVERDUE_FILTER_TYPE
                }
                FILTER_PARTIALLY_PAID -> {
                    filter_type = INVOICE_PARTIALLY_PAID_FILTER_TYPE
                }
                FILTER_PAID -> {
                    filter_type = INVOICE_PAID_FILTER_TYPE
                }
                FILTER_DRAFT -> {
                    filter_type = INVOICE_DRAFT_FILTER_TYPE
                }
                // The custom filter narrows invoiceList_Filter directly instead of setting a
                // filter_type value.
                FILTER_CUSTOM -> {
                    Filter_Custom()
                }
            }
            // These application-wide login, reset and pull flags are cleared only when the refresh
            // flag was set.
            myApplication!!.isLoggedIn = false
            myApplication!!.isResetPw = false
            myApplication!!.isPull = false
            AppUtils.isFirstEnter = true

            mHandler.sendEmptyMessage(HANDLERFLAG3)
        }
    }

    override fun onStart() {
        super.onStart()
    }
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The host must be a FragmentActivity, or this cast throws while attaching.
        this.mActivity = activity as FragmentActivity
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2 || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // Clears the support Fragment's private child manager through reflection, and
                    // only on API 17 to 21. A missing field or blocked access is rethrown
                    // unchecked, so attaching fails loudly.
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

        try {
            // Same reflective reset on every detach, on all API levels. Any failure to find or set
            // the field is rethrown as a RuntimeException.
            val childFragmentManager: Field = Fragment::class.java.getDeclaredField("mChildFragmentManager")
            childFragmentManager.setAccessible(true)
            childFragmentManager.set(this, null)
        } catch (e: NoSuchFieldException) {
            throw RuntimeException(e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException(e)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated without a parent, so root layout parameters from the XML are not
        // applied.
        invoicesView = inflater.inflate(R.layout.pager_invoices_list, null, false)
        return invoicesView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The sort order read here comes from the invoice key. onResume reads a separate estimate
        // key when switching.
        sort_type = preferences!!.getInt("Invoice_Last_sort_type", 0)
        init()


        mHandler.sendEmptyMessage(0)
        sendEvent("Invoice-Estimate")
        progressDialog = MyAVLoadingDialog().createLoadingDialog(mActivity)

        // The saved tab is used only when the all-tab default is switched off. With the default
        // (true), the all filter always wins.
        filter_type = preferences!!.getInt("estimate_data_tab", INVOICE_ALL_FILTER_TYPE)
        if (preferences!!.getBoolean("All_layoutIsDefaut", true)) {
            filter_type = INVOICE_ALL_FILTER_TYPE
        }

        // invoiceList is copied into invoiceList_Filter at this point. Its contents depend on what
        // has been loaded before this line runs.
        invoiceList_Filter.clear()
        invoiceList_Filter.addAll(invoiceList)

    }

    private fun Multiple_Done() {
        // If both the list and the empty views are hidden, the list is shown again before
        // visibility is decided from the data.
        if (no_data_ll!!.getVisibility() == View.GONE && swipeRefreshLayout!!.getVisibility() == View.GONE) {
            swipeRefreshLayout!!.setVisibility(View.VISIBLE)
            no_data_nested!!.setVisibility(View.GONE)
        }
        if (invoiceList_Filter.size == 0) {
            no_data_nested!!.setVisibility(View.VISIBLE)
            swipeRefreshLayout!!.setVisibility(View.GONE)
            // The range is the data size plus two, which covers the extra rows around the items.
            bindingAdapter!!.notifyItemRangeChanged(0, invoiceList_Filter.size + 2)
        } else {
            swipeRefreshLayout!!.setVisibility(View.VISIBLE)
            no_data_nested!!.setVisibility(View.GONE)
        }
        bindingAdapter!!.notifyItemRangeChanged(0, invoiceList_Filter.size + 2)
        bindingAdapter!!.setChecked(false)
        Multiple_choice_btn!!.setVisibility(View.VISIBLE)
        unselectTab()
        invoice_filter_type = filter_type
        initTabState()
        isAll_Select = false
        AppLog.logDebug("SendEmailLauncher  isAll_Select:$isAll_Select")
        select_all!!.setVisibility(View.GONE)
        // Every listed filter restores the same saved adapter copy. A filter_type not listed here
        // leaves invoice_model_adapter unchanged.
        if (filter_type == INVOICE_ALL_FILTER_TYPE) {
            invoice_model_adapter.clear()
            invoice_model_adapter.addAll(invoiceListCopy_adapterList)
        } else if (filter_type == INVOICE_UNSENT_FILTER_TYPE) {
            invoice_model_adapter.clear()
            invoice_model_adapter.addAll(invoiceListCopy_adapterList)
        } else if (filter_type == INVOICE_SENT_FILTER_TYPE) {
            invoice_model_adapter.clear()
            invoice_model_adapter.addAll(invoiceListCopy_adapterList)
        } else if (filter_type == INVOICE_DRAFT_FILTER_TYPE) {
            invoice_model_adapter.clear()
            invoice_model_adapter.addAll(invoiceListCopy_adapterList)
        } else if (filter_type == INVOICE_VIEW_FILTER_TYPE) {
            invoice_model_adapter.clear()
            invoice_model_adapter.addAll(invoiceListCopy_adapterList)
        } else if (filter_type == INVOICE_PAID_FILTER_TYPE) {
            invoice_model_adapter.clear()
            invoice_model_adapter.addAll(invoiceListCopy_adapterList)
        } else if (filter_type == INVOICE_PARTIALLY_PAID_FILTER_TYPE) {
            invoice_model_adapter.clear()
            invoice_model_adapter.addAll(invoiceListCopy_adapterList)
        } else if (filter_type == INVOICE_OVERDUE_FILTER_TYPE) {
            invoice_model_adapter.clear()
            invoice_model_adapter.addAll(invoiceListCopy_adapterList)
        }
        // Resetting the count and the label keeps the selection bar consistent with
        // setChecked(false) above.
        CheckedCount = 0
        selected_count_text!!.setText(CheckedCount.toString() + " " + getString(R.string.selected))
        // Message 1 is sent after the adapter list is restored, and listeners are rebound last.
        mHandler.sendEmptyMessage(1)
        initListener()
    }


    /**
     * Runs on a worker thread and builds the PDF for the first selected entry only. The selection
     * must not be empty, or indexing position 0 throws.
     */
    private fun createPDFPreview(mainInvoicesFragment: Main_EstimatesFragment) {
        var file: File? = null
        val createPDF = CreatePDF(mainInvoicesFragment)
        try {
            file = createPDF.getpdffrominvoicedao(currentList[0].invoiceDao, 1)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // The loading dialog is dismissed from this worker thread once generation ends.
        if (progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        val bundle = Bundle()

        // The cleanup of CREATE_PDF_FILE_PATH runs on its own thread, alongside the viewer launch.
        // It is not waited for.
        object : Thread() {
            override fun run() {
                AppUtils.deleteFiles(CREATE_PDF_FILE_PATH)
            }
        }.start()
        bundle.putSerializable("pdf_file", file)
        AppUtils.StartActivity(bundle, PDFViewActivity::class.java, mActivity)
    }

    override fun onRefresh() {
    }

    private val createPDF_Perview: Runnable = Runnable {
        createPDFPreview(this)
    }

    /**
     * The dialog is shown on the calling thread before the PDF work moves off it.
     */
    private fun CreatePDF() {
        showProgressDialog("", mActivity!!.resources.getString(R.string.loading_pleasewait))
        Thread(createPDF_Perview).start()
    }

    /**
     * Registered as a property initializer, so the launcher exists before the fragment is created.
     * Registering later than that throws.
     */
    private val SendEmailLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->

        if (result != null) {
            if (getBindingAdapter() != null) {
                for (i in currentList.indices) {
                    val invoiceDao = currentList[i].invoiceDao

                    // Every selected document is marked as sent once the email screen returns,
                    // whatever the result code is.
                    invoiceDao!!.sentStatus = AppUtils.updateSentStatus(invoiceDao.sentStatus, 1)

                    invoiceDao.isSent = 1
                    invoiceDao.updataTag = 1
                    invoiceDao.accessDate = AppUtils.formatDate(Date())
                    invoiceDao.accessDatetime = Date().time
                    myApplication!!.databaseAccess.updateInvoice(invoiceDao)
                    // postion indexes invoice_model_adapter, so that list must not have shifted
                    // since the selection was made.
                    val postion = currentList[i].postion
                    // Only sort type 3 patches the visible row in place. Other sort orders rely on
                    // the full reload sent below.
                    if (sort_type == 3) {
                        invoice_model_adapter[postion].setInvoiceDao(invoiceDao)
                        bindingAdapter!!.notifyItemChanged(postion)
                    }
                }
                // The selection is cleared before Multiple_Done, and the reload request comes
                // after it.
                currentList.clear()
                Multiple_Done()
                mHandler.sendEmptyMessage(0)
            }
            AppLog.logDebug("SendEmailLauncher：" + result.resultCode)
        }
    }


    // Keeps only the documents created within the saved custom date range (days counted as year * 365 + day of year)
    private fun Filter_Custom() {
        val invoiceList_custom = ArrayList<InvoiceDao>()
        invoiceList_custom.clear()
        var invoiceDao: InvoiceDao
        val startTime: Calendar
        val endTime: Calendar
        val calendar = Calendar.getInstance()
        customStartTime = preferences!!.getLong("Filter_custom_startDate_estimate", 0)
        customEndTime = preferences!!.getLong("Filter_custom_endDate_estimate", 0)
        // The keys read just above are the estimate keys. They stay in effect when fragmentType is
        // outside 0..2, since no branch then overrides them.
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
        // Range end in the same 365-day-per-year count. For example, an end on day 20, one year
        // after the start year, gives 20 + 365 = 385.
        val dayinterval = endDayOfYear + (endYear - startYear) * 365
        for (i in invoiceList_Filter.indices) {
            invoiceDao = invoiceList_Filter[i]
            // A createDatetime of 0 is treated as unset, so the creation time is parsed from the
            // createDate text instead.
            if (invoiceDao.createDatetime == 0L) {
                val createMillis = AppUtils.parseDateMillis(invoiceList_Filter[i].createDate)
                calendar.setTimeInMillis(createMillis)
            } else {
                calendar.setTimeInMillis(invoiceDao.createDatetime)
            }
            val createYear = calendar.get(Calendar.YEAR)
            val createDayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
            // Day offset of the creation date from the range start, counting every year as 365
            // days. For example, a start on day 360 of one year and a creation on day 3 of the
            // next gives 3 + 1 * 365 - 360 = 8.
            val invertal = createDayOfYear + (createYear - startYear) * 365 - startDayOfYear
            // Both ends are inclusive, so a document created on the start day itself (offset 0) is
            // kept.
            if (invertal >= 0 && invertal <= dayinterval) {
                invoiceList_custom.add(invoiceDao)
            }
        }
        // The filtered list is replaced in place rather than reassigned, because it is a val
        // shared with the adapter code.
        invoiceList_Filter.clear()
        invoiceList_Filter.ensureCapacity(invoiceList_custom.size)
        invoiceList_Filter.addAll(invoiceList_custom)
    }



    fun getBindingAdapter(): BindingAdapter? {
        return bindingAdapter
    }
    companion object {
        var isOpen: Boolean=false
    }
}
