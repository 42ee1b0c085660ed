package com.obrevio.tinyinvoice.fragment

import android.app.ProgressDialog
import android.content.SharedPreferences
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
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.adpter.EmptyListAdapter
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.view.BaseDialog
import com.obrevio.tinyinvoice.view.FilterDialog
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager
import com.obrevio.tinyinvoice.view.SortByDialog
import com.obrevio.tinyinvoice.view.SwitchFragmentDialog
import com.binioter.guideview.GuideBuilder
import com.drake.brv.BindingAdapter
import com.drake.brv.layoutmanager.HoverLinearLayoutManager
import com.scwang.smart.refresh.header.ClassicsHeader
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap

import app.util.AppLog
import app.util.InvoiceHelper
import guide.GuideViewComponent

class Main_EstimatesFragment : Fragment(), View.OnClickListener, Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {
    companion object {
        /**
         * This lives in the companion object, so every instance of this fragment shares one value.
         */
        public var isOpen = false
    }
    private var mActivity: FragmentActivity? = null
    var invoiceType: String = ""
    var invoiceType1: String = ""
    var invoiceLabel: String = ""
    var year = 0
    var Q_year = 0
    var Q = 0
    var M_year = 0
    var M = 0
    var isPad = false
    var isshowGuide = false
    var progressDialog: ProgressDialog? = null
    var bindingAdapter: BindingAdapter? = null

    fun showGuideView() {
        val est = mActivity!!.getString(R.string.estimates)
        val po = mActivity!!.getString(R.string.purchase_orders)
        val credit = mActivity!!.getString(R.string.creditmemos)
        // The three names are formatted into the guide text. The same strings are then passed to
        // applyBoldSpans so that each occurrence is bolded.
        val guide = mActivity!!.getString(R.string.guide_est, est, po, credit)
        val transform = InvoiceHelper.getInstance()
            .applyBoldSpans(guide, arrayOf<String>(est, po, credit))

        val guideBuilder = GuideBuilder()
        // This needs estimate_title to be set already, or the highlight has no target view.
        guideBuilder.setTargetView(estimate_title)
            .setAlpha(150)
            .setHighTargetCorner(35)
            .setHighTargetPadding(10)
        // Neither auto-dismiss nor outside touches close the guide. The component's click listener
        // below is the only way out.
        guideBuilder.setAutoDismiss(false)
        guideBuilder.setOutsideTouchable(false)
        guideBuilder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
            override fun onShown() {

            }

            // Closing the guide marks it as seen, both in memory and in preferences. commit()
            // writes synchronously. editor must be set before the guide can be dismissed, or this
            // throws.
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
        // This listener is attached after createGuide() because it needs the guideView that call
        // returns.
        guideViewComponent.setOnClickListener {
            guideView.dismiss()
        }
        guideView.show(mActivity)

    }

    var emptyListAdapter: EmptyListAdapter? = null
    var FooterView: View? = null


    fun showProgressDialog(title: String?, message: String?) {
        // The first call creates a dialog that is indeterminate and can't be cancelled. Later
        // calls reuse it. The title and message change only while it is showing. A hidden dialog
        // comes back with the text it had before.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(mActivity, title, message, true, false)
        } else if (progressDialog!!.isShowing()) {
            progressDialog!!.setTitle(title)
            progressDialog!!.setMessage(message)
        }
        progressDialog!!.show()
    }

    private var select_all: TextView? = null
    private var multiple_email_text: AppCompatTextView? = null
    private var multiple_icon_email: ImageView? = null
    var CheckedCount = 0

    var CurrentStatus = 0
    var new_add: Drawable? = null
    var switchFragmentDialog: SwitchFragmentDialog? = null
    var isPause = false
    var Emailtitletring: String = ""
    var down_blue: Drawable? = null
    var down_black: Drawable? = null
    private var max_wring: TextView? = null
    var empty_add: Drawable? = null
    var isRunQuaryDataThrend: Boolean = false
    fun showSelect() {
        // Any selection greater than zero shows the multi-select action bar. Zero hides it and
        // resets the select-all state.
        if (CheckedCount > 0) {
            multiple_btn_layout!!.setVisibility(View.VISIBLE)
            // The list counts as fully selected only when the checked count equals invoiceCont.
            // With 3 of 3 checked, the button reads "deselect all". With 2 of 3, it reads "select
            // all".
            if (CheckedCount == invoiceCont) {
                isAll_Select = true
                select_all!!.setText(mActivity!!.getString(R.string.deselect_all))
            } else {
                isAll_Select = false
                select_all!!.setText(mActivity!!.getString(R.string.select_all))
            }
            // E-mailing is only enabled for fewer than five selected items
            if (CheckedCount < 5) {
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
        // This runs in both branches, so the counter also refreshes when the selection drops to
        // zero.
        selected_count_text!!.setText(
            mActivity!!.getString(R.string.multiple_selected,CheckedCount.toString())
        )
    }

    var model_hover_Count = 0

    private var invoiceCont = 0
    var IsMultiple = false
    var isAll_Select = false


    private fun DueDateSort(arrayList: ArrayList<InvoiceDao>) {
        // Sorts the caller's list in place; no copy is returned.
        Collections.sort(arrayList, MainEstimatesFragmentDueDateSortClosure())
    }

    var invoiceSortDialog: SortByDialog? = null

    private fun NumberSort(arrayList: ArrayList<InvoiceDao>) {
        // Sorts the caller's list in place; no copy is returned.
        Collections.sort(arrayList, MainEstimatesFragmentNumberSortClosure())
    }

    private fun NameSort(arrayList: ArrayList<InvoiceDao>) {
        // Sorts the caller's list in place; no copy is returned.
        Collections.sort(arrayList, MainEstimatesFragmentNameSortClosure())
    }

    private fun setAdapter() {
        setGroupAdapter()
    }

    private fun Filter_AllTime() {
    }


    class Footer

    var customStartTime: Long = 0
    var customEndTime: Long = 0
    var filterDialog: FilterDialog? = null
    var CreditString: String = ""
    var totalString: String = ""
    protected var mLayoutManager: RecyclerViewNoBugLinearLayoutManager? = null
    private var estimate_title: TextView? = null
    var mRecyclerView: RecyclerView? = null
    private var multiple_btn_layout: ConstraintLayout? = null
    private var multiple_email: RelativeLayout? = null
    private var selected_count_text: TextView? = null

    var GroupMap = LinkedHashMap<String, GroupDao>()

    var hoverLinearLayoutManager: HoverLinearLayoutManager? = null

    private var editor: SharedPreferences.Editor? = null

    var class_header: ClassicsHeader? = null


    fun setEmailSend() {
    }

    // Always null; assigning it has no effect
    var multipleChoiceDialog: BaseDialog?
        get() {
            return null
        }
        set(value) {
        }

    override fun onRefresh() {
        AppLog.logDebug("onRefresh")
    }
}
