package com.obrevio.tinyinvoice.fragment

import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.db.DatabaseAccess
import app.util.AccessCallback
import app.util.AppLog
import app.util.AppUtils
import app.util.DateFormatter
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.activity.NewInvoicesActivity
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.view.FilterDialog
import com.drake.brv.BindingAdapter
import com.drake.brv.utils.setup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.Date
import kotlin.jvm.JvmField

class Main_EstimatesFragment : Fragment(), View.OnClickListener,
    Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    var myApplication: MyApplication? = null

    var mActivity: FragmentActivity? = null
    private var db: DatabaseAccess? = null
    var preferences: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null

    private var fragmentType = 0 //0 estimate, 1 purchase，2 credits

    private var mRecyclerView: RecyclerView? = null
    private var estimate_bar_rl: RelativeLayout? = null //顶部tab
    private var no_data_nested: NestedScrollView? = null //没有数据界面
    private var filter_layout: ConstraintLayout? = null

    private var multiple_btn_layout: ConstraintLayout? = null //多选
    private var multiple_email: RelativeLayout? = null
    private var multiple_mark_paid: RelativeLayout? = null
    private var multiple_move: RelativeLayout? = null
    private var multiple_remove: RelativeLayout? = null
    private var multiple_put_back: RelativeLayout? = null
    private var multiple_delete: RelativeLayout? = null
    private var multiple_icon_email: ImageView? = null
    private var multiple_email_text: AppCompatTextView? = null
    private var max_wring: TextView? = null

    private var bindingAdapter: BindingAdapter? = null

    @JvmField
    var swipeRefreshLayout: SmartRefreshLayout? = null

    @JvmField
    var isSwitchInvoiceEstimates = false

    var sort_type = 0

    private var IsMultiple = false
    private var isedit = false
    private var startTime: Long = 0
    private var endTime: Long = 0

    val invoiceGroupDaos_model: ArrayList<Group1Model> = ArrayList<Group1Model>()
    private val invoiceGroupDaos_model_adapter: ArrayList<Group1Model> = ArrayList<Group1Model>()
    private val invoice_model: ArrayList<Group2Model> = ArrayList<Group2Model>()
    private val invoice_model_adapter: ArrayList<Group2Model> = ArrayList<Group2Model>()


    class Footer

    fun removeGroup(id: String) {
        // Only ids already in GroupMap are deleted; an unknown id does nothing, and the database
        // row goes before the map entry.
        if (GroupMap.containsKey(id)) {
            db!!.deleteGroup(GroupMap.get(id)!!.groupID)
            GroupMap.remove(id)
        }
    }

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
        // Only the email and remove buttons are shown and given click handlers; the other multiple
        // selection actions stay hidden.
        multiple_email!!.visibility = View.VISIBLE
        multiple_mark_paid!!.visibility = View.GONE
        multiple_move!!.visibility = View.GONE
        multiple_remove!!.visibility = View.VISIBLE
        multiple_put_back!!.visibility = View.GONE
        multiple_delete!!.visibility = View.GONE

        multiple_email!!.setOnClickListener(this)
        multiple_remove!!.setOnClickListener(this)
        // The multiple selection bar starts hidden until selection mode turns it on.
        multiple_btn_layout!!.visibility = View.GONE
    }


    /**
     * The index and callback arguments are not used; only requestType and the keys chosen by
     * fragmentType reach checkShowDialog.
     */
    private fun isDialong(requestType: Int, index: Int, callback: AccessCallback): Boolean {
        var key1 = ""
        var key2 = ""
        // Any fragmentType other than 0, 1 or 2 leaves both keys as empty strings.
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
        // invoiceType is lateinit, so it must be assigned before this runs or the read throws.
        editor!!.putString("invoiceType", invoiceType)
        editor!!.putBoolean("isClear", true)
        // commit writes synchronously, so the values are stored before NewInvoicesActivity starts
        // and reads them.
        editor!!.commit()
        startActivity(Intent(mActivity, NewInvoicesActivity::class.java))
    }

    private fun setData() {
        isedit = false
        isTrash = false
        setAdapter()
        // With no source rows the empty screen replaces the tab bar, the filter and the list.
        if (invoiceSourceSize == 0) {
            no_data_nested!!.visibility = View.VISIBLE
            estimate_bar_rl!!.visibility = View.GONE
            filter_layout!!.visibility = View.GONE
            swipeRefreshLayout!!.visibility = View.GONE
            showEmptyList()
        } else {
            setTopBarText()
            // In multiple selection mode the visibility of the list views is left as it is, so the
            // selection layout stays on screen.
            if (!IsMultiple) {
                no_data_nested!!.visibility = View.GONE
                estimate_bar_rl!!.visibility = View.VISIBLE
                filter_layout!!.visibility = View.VISIBLE
                swipeRefreshLayout!!.visibility = View.VISIBLE
            }
        }
    }

    private fun setDateString(dao: InvoiceDao): InvoiceDao {
        val status1 = dao.status
        // A createDatetime of 0 means no timestamp is stored, so the date is parsed from the
        // createDate text instead.
        val date = if (dao.createDatetime != 0L) {
            Date(dao.createDatetime)
        } else {
            AppUtils.parseDate(dao.createDate)
        }
        val dueFormatTime =
            DateFormatter.getInstance().formatShortDate(date, preferences!!.getInt("Date_formatIndex",5))
        // status is read before formatting and written back afterwards, so it comes out unchanged.
        dao.status = status1
        dao.dueString = dueFormatTime
        return dao
    }

    private var GroupMap: LinkedHashMap<String, GroupDao> = LinkedHashMap<String, GroupDao>()
    private var IsClearGroups = false
    private var invoiceSourceSize = 0
    private var model_hover_Count = 0
    private lateinit var invoiceType: String
    private var isTrash = false
    private var filterDialog: FilterDialog? = null

    private fun setFilter() {
        filterDialog = FilterDialog(
            mActivity!!,
            R.style.Dialog,
            myApplication,
            startTime,
            endTime,
            fragmentType + 1
        )
        filterDialog!!.setFilterListener(FilterDialog.FilterListener {
            filterDialog!!.dismiss()
            // The filter result forces the group list to be rebuilt and marks a switch before
            // queryData runs again.
            IsClearGroups = true
            isSwitchInvoiceEstimates = true
            queryData()
        })
        // The dialog is not shown once the activity is finishing, because showing it on a closing
        // window would fail.
        if (!mActivity!!.isFinishing) {
            filterDialog!!.show()
        }
    }

    private fun setGroupAdapter() {
        // The adapter and its item types and click handlers are set up only on the first call;
        // later calls only swap the models.
        if (bindingAdapter == null) {
            bindingAdapter = mRecyclerView!!.setup {
                addType<Group1Model>(R.layout.item_main_e_p_c_parent)
                addType<Group2Model>(R.layout.item_main_e_p_c_child)
                // Footer has no fields and is registered only so a trailing row can use the
                // food_null layout.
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

            // Sort type 3 binds the flat list of Group2Model rows; every other sort type binds the
            // grouped Group1Model list.
            if (sort_type == 3) {
                invoice_model_adapter.clear()
                // The adapter lists are separate ArrayList instances that are refilled in place,
                // so the adapter keeps the same list object across refreshes.
                invoice_model_adapter.ensureCapacity(invoice_model.size)
                invoice_model_adapter.addAll(invoice_model)
                // The source list is emptied once its rows are copied, so a second bind under sort
                // type 3 without a fresh query shows an empty list.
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

    private fun setInvoiceGroupDao(
        invoicedaohash: ArrayList<Group2Model?>,
        groupID: Long,
        invoicetotal: String?,
        idname: String?,
        IntID: Int
    ) {
        // One is added for every group header built, so the count follows the number of
        // Group1Model entries added in this pass.
        model_hover_Count++
        val invoiceGroupDao = Group1Model()
        invoiceGroupDao.name = invoicetotal
        invoiceGroupDao.id = groupID
        invoiceGroupDao.setItemExpand(true)
        invoiceGroupDao.idname = idname
        invoiceGroupDao.itemlist = invoicedaohash
        // A group whose idname already has a stored GroupDao takes its expand state from that
        // entry; an unknown idname is registered through setNewGroup with 0.
        if (GroupMap.size > 0 && GroupMap.containsKey(invoiceGroupDao.idname)) {
            val isOpen = GroupMap[invoiceGroupDao.idname]!!.isOpen
            // a stored isOpen of 0 keeps the group expanded
            invoiceGroupDao.setItemExpand(isOpen != null && isOpen == 0)
        } else {
            setNewGroup(invoiceGroupDao.idname, 0)
        }
        invoiceGroupDaos_model.add(invoiceGroupDao)
    }

    companion object {
        /**
         * isOpen sits in the companion object, so its value is shared by every instance of this
         * fragment.
         */
        private var isOpen = true
    }

}
