package com.obrevio.tinyinvoice.fragment

import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util.AppLog
import app.util.AppUtils
import app.util.SyncManager
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.EditInvoiceActivity
import com.obrevio.tinyinvoice.activity.Main_Activity
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.adpter.GroupAdapter
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.GroupDao
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.drake.brv.item.ItemExpand
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class Main_InvoicesFragment : Fragment(), View.OnClickListener, Handler.Callback,
    SwipeRefreshLayout.OnRefreshListener {

    private var mActivity: FragmentActivity? = null
    private var myApplication: MyApplication? = null
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    private var mRecyclerView: RecyclerView? = null


    @JvmField
    var swipeRefreshLayout: SmartRefreshLayout? = null
    private var isAll_Select: Boolean = false

    private var invoiceCont = 0
    private var invoiceTotal: Double = 0.0
    private var isPad = false

    private var CheckedCount = 0
    private var IsMultiple = false
    private var filter_layout: ConstraintLayout? = null
    private var first_invoice_rate_layout: ConstraintLayout? = null
    private var groupAdapter: GroupAdapter? = null
    private var invoice_bar_rl: RelativeLayout? = null
    private var invoice_sort = 0
    private var invoice_top_bar_rl: RelativeLayout? = null
    private var model_hover_Count = 0
    private var multiple_btn_layout: ConstraintLayout? = null
    private var multiple_select_layout: RelativeLayout? = null
    private val currentinvoiceDaoList = ArrayList<InvoiceDao>()
    private val updateinvoiceList = ArrayList<InvoiceDao>()
    private var GroupMap = LinkedHashMap<String, GroupDao>()
    private val invoiceGroupDaos_model = ArrayList<Group1Model>()
    private val invoiceGroupDaos_model_adapter = ArrayList<Group1Model>()
    private val invoice_model = ArrayList<Group2Model>()
    private val invoice_model_adapter = ArrayList<Group2Model>()
    private val currentList = ArrayList<Group2Model>()

    class Footer {}



    private fun setGroupAdapter() {
        if (null == groupAdapter) {
            groupAdapter = GroupAdapter(
                mActivity!!, myApplication!!, preferences!!
            )
            groupAdapter!!.rv = mRecyclerView
            mRecyclerView!!.adapter = groupAdapter
            groupAdapter!!.setOnDelListener(object : GroupAdapter.onSwipeListener {
                override fun onDel(
                    model: Group2Model?,
                    parentPosition: Int,
                    position: Int,
                    idName: String
                ) {
                    // updateinvoiceList is reset before each delete so only this invoice is passed
                    // on for removal.
                    updateinvoiceList.clear()
                    upDateInvoiceData_Remove(model!!.invoiceDao!!)
                    SyncManager.downloadInvoicesInBackground(preferences, 0, myApplication)
                    invoiceCont -= 1
                    // The total is kept as balance due plus paid for each invoice. Removing one
                    // subtracts both parts so the top bar matches the remaining invoices.
                    invoiceTotal -=
                        (AppUtils.parseDouble(model.invoiceDao!!.balanceDue) + AppUtils.parseDouble(model.invoiceDao!!.paidNum))

                    setTopBarText()
                    // parentPosition is -1 when the row has no group, for example in the flat sort
                    // mode. Only grouped rows can leave behind an empty group.
                    if (parentPosition != -1) {
                        val gmodel = groupAdapter!!.getModel<Any>(parentPosition) as ItemExpand
                        val itemSublist = gmodel.getItemSublist() as MutableList<Any?>
                        // Once its last child is gone, the header row is removed from the adapter
                        // and from the saved groups, so no empty group stays visible or persisted.
                        if (itemSublist.size == 0) {
                            groupAdapter!!.mutable.removeAt(parentPosition)
                            groupAdapter!!.notifyItemRemoved(parentPosition)
                            removeGroup(idName)
                        }
                    }

                }


                override fun onExpand(isExpand: Boolean, idName: String) {
                    // Expanded is saved as 0 and collapsed as 1, the same encoding
                    // setInvoiceGroupDao reads back through isOpen.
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
                    if (!groupAdapter!!.toggleMode) {
                        // On a tablet in two-pane mode, a tap does not open the editor here.
                        if (isPad()) {
                            if (!AppUtils.isSinglePaneMode()) {
                                return
                            }
                        }
                        // The flags are committed before the activity starts so
                        // EditInvoiceActivity reads them as a non-copy invoice.
                        editor!!.putBoolean("current_invoice_isCopy", false)
                        editor!!.putString("invoiceType", "Invoice")
                        editor!!.commit()
                        val EditInvoice =
                            Intent(mActivity, EditInvoiceActivity::class.java)
                        EditInvoice.putExtra("INVOICEDAO", model!!.invoiceDao)
                        startActivity(EditInvoice)
                    } else {
                        model!!.parentPosition = parentPosition
                        model.postion = position
                        setCheck(model)
                        groupAdapter!!.notifyItemChanged(position)
                    }
                }

            })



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

            groupAdapter!!.onToggle { index, isMode, isChildToggle ->
                // 非子条目不需要处理，无论当前状态编辑还是非编辑。
                if (index == 0) {
                    setIsMultiple(isMode)
                }
                if (groupAdapter!!.getItemViewType(index) == R.layout.item_main_invoice_child) {
                    val model = groupAdapter!!.getModel<Any>(index) as Group2Model
                    // Entering a mode clears checks (isMode true gives false). Leaving it sets
                    // them to true.
                    model.invoiceDao!!.ischecked = !isMode
                    model.notifyChange()
                }
                if (isChildToggle) {
                    groupAdapter!!.isMultiple_Choice=getIsMultiple()
                    groupAdapter!!.notifyDataSetChanged()
                }
            }
            groupAdapter!!.setMultiple_Choice(IsMultiple)

            // Sort mode 3 shows a flat invoice list and the other modes show groups. The source
            // list is copied into the adapter-backed list and then cleared, so the next load
            // starts empty.
            if (invoice_sort == 3) {
                invoice_model_adapter.clear()
                invoice_model_adapter.ensureCapacity(invoice_model.size)
                invoice_model_adapter.addAll(invoice_model)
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



    private fun setInvoiceGroupDao(
        current_list: ArrayList<Group2Model>,
        id: Long,
        status: String,
        idname: String,
        unreadCount: Int
    ) {
        // Counts the groups added since the list was rebuilt. The select-all walk uses it as the
        // number of headers to visit.
        model_hover_Count++
        val daoGroup = Group1Model()
        daoGroup.name = status
        daoGroup.id = id
        daoGroup.itemExpand = true
        daoGroup.idname = idname
        daoGroup.itemlist=current_list
        // A group seen before keeps its saved open state (isOpen 0 = expanded). A new group is
        // saved as open.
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



    private fun setMultiple_Choice() {

        mRecyclerView!!.clearFocus()


        currentinvoiceDaoList.clear()
        currentList.clear()


        if (null != groupAdapter) {
            // The footer is added before toggle() so the list gets extra room at the bottom while
            // the multi-select bar is shown.
            groupAdapter!!.addFooter(Footer(), animation = false)
            groupAdapter!!.toggle()
        }
        IsMultiple = true

        // Pull-to-refresh is turned off and any running refresh is stopped, so the list cannot
        // reload while a selection is in progress.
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
        // Hiding the bottom nav only applies when the fragment is attached to a Main_Activity that
        // is not finishing.
        if (activity as Main_Activity? != null) {
            if (!(activity as Main_Activity).isFinishing) {
                (activity as Main_Activity).setBottomNavVisible(
                    false
                )
            }
        }

    }




    private fun setMultiple_Select_All() {

        currentinvoiceDaoList.clear()
        currentList.clear()


        if (null != groupAdapter) {
            // In sort mode 3 the list is flat with no group headers, so every row is a Group2Model
            // in invoice_model_adapter. Its indices follow the adapter's mutable list.
            if (invoice_sort == 3) {
                val size = groupAdapter!!.mutable.size
                for (j in 0 until size) {
                    invoice_model_adapter[j].invoiceDao!!.ischecked = !isAll_Select
                }
                if (!isAll_Select)
                    currentList.addAll(invoice_model_adapter)
            } else {
                run {
                    var index = 0
                    var postion = 0
                    // distance to the next group header: the item count of the previous group
                    var step = 0
                    // Walks the group headers one per pass; model_hover_Count counts the groups
                    // built by setInvoiceGroupDao, so each pass should land on one header.
                    while (postion < model_hover_Count) {
                        // Moves index forward by the previous group's item count until it reaches
                        // a hover (group header) row, stopping once index passes invoiceCont. With
                        // step still 0 on the first pass, the loop checks the first row and either
                        // stops there or leaves the loop at once.
                        do {
                            if (groupAdapter!!.isHover(index)) {
                                break
                            }
                            index += step
                        } while (index <= invoiceCont)

                        var model: Group1Model? = null
                        // Resolves the row at index from whichever part of the adapter holds it
                        // (headers, footers or models), keeping it only when it is a Group1Model.
                        // Any other row type leaves model null, and any stays null.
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
                                // Footer positions come after all headers and models, so the
                                // footer list index is the adapter index minus both counts.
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


                        // Only a group header row is changed. A non-group row still counts as a
                        // pass, so the walk always ends after model_hover_Count passes.
                        if (any != null) {

                            val list = model!!.itemlist!!
                            AppLog.logDebug("list:" + list.size + ",postion:" + postion + ",index:" + index)

                                // Every child in the group follows the same flag. Checks are set
                                // to the opposite of isAll_Select, so one call selects all and the
                                // next clears all, depending on the flag.
                                for (j in list.indices) {
                                    list[j]!!.invoiceDao!!.ischecked = !isAll_Select
                                }
                                // When selecting, the group is expanded and its open state saved
                                // (0 = open in updateGroup), so every selected child is visible.
                                if (!isAll_Select) {
                                    currentList.addAll(list)
                                    (model as Group1Model).itemExpand=true
                                    updateGroup((model as Group1Model).idname, 0)
                                }
                            // This writes back by adapter index, so it assumes the adapter's row
                            // order matches invoiceGroupDaos_model_adapter.
                            invoiceGroupDaos_model_adapter[index] = any as Group1Model
                            // The next header lies this many rows further on, so the do-while
                            // above can jump straight over the group's children.
                            step = list.size
                            index++
                        }
                        postion += 1

                    }
                    groupAdapter!!.setDifferModels(invoiceGroupDaos_model_adapter)
                    groupAdapter!!.notifyDataSetChanged()


                }
            }
            // The selected count is the number of children collected above. After a deselect-all,
            // currentList was cleared, so it is 0.
            CheckedCount = currentList.size
            showSelect()

        }



    }



    companion object {
        private var isOpen = false

    }
}
