/*
 * Runs the estimates list screen in a fragment. onCreate takes the sort type from the arguments
 * and opens the main preferences. onViewCreated reads the saved sort and filter, prepares the
 * views and fills invoiceList_Filter from invoiceList. onResume decides on each return whether to
 * reload, schedule a sync or apply the filter held in myApplication. Work is queued as messages 0,
 * 1, 3 and HANDLERFLAG3 on mHandler, whose Handler.Callback side carries it out. Multiple_Done
 * leaves multi-select mode and restores the list, and createPDFPreview renders the first entry of
 * currentList as a PDF and opens it in PDFViewActivity.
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

// Held, not built: the first file's other version of these members (the pager_invoices_list screen
// with init(), initTabState() and initListener()); Main_EstimatesFragment.kt builds the one the app uses.
class Main_EstimatesFragment : Fragment(), View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The null check keeps requireArguments from throwing; with no arguments sort_type keeps
        // its earlier value.
        if (arguments != null) {
            sort_type = requireArguments().getInt("SortType")
        }
        // mActivity must already be set when onCreate runs, or the !! throws.
        preferences = mActivity!!.getSharedPreferences(AppUtils.SHARED_MAIN_TABLENAME, Context.MODE_PRIVATE)
        invoiceTotal = 0.0
    }

    override fun onResume() {
        super.onResume()
        isPause = false
        // The branches take priority in order: a switch from invoices restores the estimates sort
        // and reloads, else a pending query reloads once, else a sync may be scheduled.
        if (isSwitchInvoiceEstimates) {
            isSwitchInvoiceEstimates = false
            sort_type = preferences!!.getInt("Estimates_Last_sort_type", 0)
            mHandler.sendEmptyMessage(0)
        } else {
            if (isRunQuaryDataThrend) {
                mHandler.sendEmptyMessage(0)
                // Cleared after sending, so the next resume does not reload again.
                isRunQuaryDataThrend = false
            } else {
                if (!isRefresh) {
                    val lastSynchronizeTime = preferences!!.getLong("lastSynchronizeTime", 0L)
                    // Elapsed time is in seconds: a sync 600000 ms ago gives 600, which is
                    // compared with NEED_SYNC_TIME; with no saved time the value is seconds since
                    // 1970.
                    if ((Date().time - lastSynchronizeTime) / 1000 > AppUtils.NEED_SYNC_TIME) {
                        // Message 3 fires after 2000 ms, and isRefresh stops later resumes from
                        // queuing it again while it stays true.
                        mHandler.sendEmptyMessageDelayed(3, (2 * 1000).toLong())
                        isRefresh = true
                    }
                }
            }
        }

        // The AppUtils flag is consumed once here. myApplication.filterType picks the filter_type,
        // FILTER_CUSTOM calls Filter_Custom instead, and any other value leaves filter_type
        // unchanged.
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
                FILTER_CUSTOM -> {
                    Filter_Custom()
                }
            }
            // The login, password-reset and pull flags are cleared before HANDLERFLAG3 is queued.
            myApplication!!.isLoggedIn = false
            myApplication!!.isResetPw = false
            myApplication!!.isPull = false
            AppUtils.isFirstEnter = true

            mHandler.sendEmptyMessage(HANDLERFLAG3)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        invoicesView = inflater.inflate(R.layout.pager_invoices_list, null, false)
        return invoicesView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreate, so this saved sort, 0 when none is saved, replaces the one taken
        // from the arguments.
        sort_type = preferences!!.getInt("Invoice_Last_sort_type", 0)
        init()


        mHandler.sendEmptyMessage(0)
        sendEvent("Invoice-Estimate")
        progressDialog = MyAVLoadingDialog().createLoadingDialog(mActivity)

        // All_layoutIsDefaut defaults to true, so the saved tab is used only when that preference
        // is stored as false.
        filter_type = preferences!!.getInt("estimate_data_tab", INVOICE_ALL_FILTER_TYPE)
        if (preferences!!.getBoolean("All_layoutIsDefaut", true)) {
            filter_type = INVOICE_ALL_FILTER_TYPE
        }

        // Clear then addAll keeps the same list object and gives it a copy of invoiceList's
        // current entries.
        invoiceList_Filter.clear()
        invoiceList_Filter.addAll(invoiceList)

    }

    private fun Multiple_Done() {
        // If both the empty view and the list were hidden, the list is shown first; the size test
        // below then settles which one stays.
        if (no_data_ll!!.getVisibility() == View.GONE && swipeRefreshLayout!!.getVisibility() == View.GONE) {
            swipeRefreshLayout!!.setVisibility(View.VISIBLE)
            no_data_nested!!.setVisibility(View.GONE)
        }
        if (invoiceList_Filter.size == 0) {
            no_data_nested!!.setVisibility(View.VISIBLE)
            swipeRefreshLayout!!.setVisibility(View.GONE)
            bindingAdapter!!.notifyItemRangeChanged(0, invoiceList_Filter.size + 2)
        } else {
            swipeRefreshLayout!!.setVisibility(View.VISIBLE)
            no_data_nested!!.setVisibility(View.GONE)
        }
        bindingAdapter!!.notifyItemRangeChanged(0, invoiceList_Filter.size + 2)
        // Leaving selection mode: checking is turned off, the select-all control is hidden, the
        // multiple-choice button is shown and the count is reset to 0.
        bindingAdapter!!.setChecked(false)
        Multiple_choice_btn!!.setVisibility(View.VISIBLE)
        unselectTab()
        // invoice_filter_type takes the current filter before initTabState runs.
        invoice_filter_type = filter_type
        initTabState()
        isAll_Select = false
        AppLog.logDebug("SendEmailLauncher  isAll_Select:$isAll_Select")
        select_all!!.setVisibility(View.GONE)
        // Every listed filter does the same thing: invoice_model_adapter is refilled from
        // invoiceListCopy_adapterList; any other filter_type leaves it unchanged.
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
        CheckedCount = 0
        // Shows the count with the localised word, for example 0 selected.
        selected_count_text!!.setText(CheckedCount.toString() + " " + getString(R.string.selected))
        // Message 1 is queued before initListener registers the listeners again.
        mHandler.sendEmptyMessage(1)
        initListener()
    }

    private fun createPDFPreview(mainInvoicesFragment: Main_EstimatesFragment) {
        var file: File? = null
        // Only currentList[0] is rendered, so currentList must hold at least one entry or the
        // index throws.
        val createPDF = CreatePDF(mainInvoicesFragment)
        try {
            file = createPDF.getpdffrominvoicedao(currentList[0].invoiceDao, 1)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        if (progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        val bundle = Bundle()

        // Deleting CREATE_PDF_FILE_PATH runs on its own thread, so the viewer starts without
        // waiting for it, and no order between the two is kept.
        object : Thread() {
            override fun run() {
                AppUtils.deleteFiles(CREATE_PDF_FILE_PATH)
            }
        }.start()
        // File is Serializable, so the bundle carries it to PDFViewActivity under pdf_file.
        bundle.putSerializable("pdf_file", file)
        AppUtils.StartActivity(bundle, PDFViewActivity::class.java, mActivity)
    }
}
