/*
 * Shows a grouped, expandable RecyclerView list of expenses using the BRV BindingAdapter.
 * Group1Model rows are headers that open and close their children, and ExpensesDao rows show
 * category, billing status, date and amount. Views are filled in onBind, and header clicks, row
 * clicks, long clicks and delete taps are passed to one optional onSwipeListener set through
 * setOnClickListener. Date format and currency come from the SharedPreferences given to the
 * constructor. A deleted child is removed from the flat list and from its parent's sublist before
 * the listener is told.
 */
package com.obrevio.tinyinvoice.adpter

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.activity.MyApplication
import com.obrevio.tinyinvoice.dao.ExpensesDao
import com.obrevio.tinyinvoice.dao.Group1Model
import com.drake.brv.BindingAdapter
import com.drake.brv.item.ItemExpand
import app.util.AppUtils
import app.util.DateFormatter
import app.util.InvoiceHelper
import java.util.Date

class ExpenseBindingAdapter(
    private val mContext: Context,
    private val myApplication: MyApplication,
    private val preferences: SharedPreferences,
) : BindingAdapter() {

    /**
     * Read from the "setting_currency" preference when the adapter is built and on each setData
     * call, with "$" as the default.
     */
    private var currency: String = "$"
    private var mOnSwipeListener : onSwipeListener? = null

    init {
        currency = preferences.getString("setting_currency", "$")!!

        addType<Group1Model>(R.layout.item_main_title_parent)
        addType<ExpensesDao>(R.layout.item_main_expense_child)
        onBind {
        val type = itemViewType
        if (type == R.layout.item_main_expense_child) {
            val cl_layout = findView<ConstraintLayout>(R.id.cl_layout)
            val tv_category = findView<TextView>(R.id.tv_category)
            val tv_status = findView<TextView>(R.id.tv_status)
            val tv_date = findView<TextView>(R.id.tv_date)
            val tv_amount = findView<TextView>(R.id.tv_amount)
            val textview_line = findView<TextView>(R.id.textview_line)
            val expensesDao = getModel<ExpensesDao>()
            var status = expensesDao.status
            // "Waitbilled" counts as having no status, so its label is hidden and getBilledLabel
            // receives an empty string.
            if (("Waitbilled") == status) {
                status = ""
            }
            if ("" == status) {
                // The status label is hidden here and shown again below for a row that has a status,
                // so a recycled view does not keep it hidden.
                tv_status.visibility = View.GONE
            } else {
                tv_status.visibility = View.VISIBLE
            }
            var create_datetime = expensesDao.createDatetime
            // A createDatetime of zero means no timestamp was stored, so the millis are worked out
            // from createDate.
            if (create_datetime == 0L) {
                create_datetime = AppUtils.getCreateMillis(expensesDao.createDate)
            }
            tv_category.text = expensesDao.expenseCategroy
            status = InvoiceHelper.getInstance().getBilledLabel(context, status)
            tv_status.text = status


            // Uses format index 5 when the user has not saved a "Date_formatIndex" choice.
            tv_date.text = DateFormatter.getInstance().formatShortDate(
                Date(create_datetime),
                preferences.getInt("Date_formatIndex", 5)
            )
            tv_amount.text = AppUtils.formatAmount(preferences.getString("setting_currency","$"),""+expensesDao.expenseTotalAmount)
            cl_layout.setBackgroundResource(R.drawable.selectbackgroud1)
            textview_line.visibility = View.VISIBLE
        } else if (type == R.layout.item_main_title_parent) {
            findView<TextView>(R.id.tv_title).text = getModel<Group1Model>().name
            // The selected state follows the group's expanded flag, so the header shows whether
            // the group is open.
            findView<ImageView>(R.id.iv_status).isSelected = getModel<Group1Model>().itemExpand
        }
        }


        // expandOrCollapse flips itemExpand first, so the listener receives the group's new state
        // together with its idname.
        onFastClick(R.id.layout_parent) {
            getModel<ItemExpand>().itemExpand
            expandOrCollapse()
            val item = getModel<Group1Model>()

            if (mOnSwipeListener != null) {

                mOnSwipeListener!!.onExpand(
                    getModel<ItemExpand>().itemExpand,
                    item.idname
                )
            }

        }

        onFastClick(R.id.cl_layout) {
            // A result of -1 means the row has no parent group; the delete handler below uses the
            // same rule.
            val parentPosition = findParentPosition()
            var parentDao: ExpensesDao? = null
            parentDao = getModel()
            val layoutPosition1 = layoutPosition
            if (mOnSwipeListener != null) {
                mOnSwipeListener!!.onContent(parentDao, parentPosition, layoutPosition1)
            }
        }

        onLongClick(R.id.cl_layout) {
            val parentPosition = findParentPosition()
            var parentDao: ExpensesDao? = null
            parentDao = getModel()
            val layoutPosition2 = layoutPosition

            if (mOnSwipeListener != null) {
                mOnSwipeListener!!.onLongContent(parentDao, parentPosition, layoutPosition2)
            }

        }

        // Nothing is removed unless a listener is set. The row is removed and notifyItemRemoved is
        // called before onDel, so the listener sees the list after the change. For a top-level
        // row, parentItemId stays empty.
        onFastClick(R.id.btnDelete){
            if (mOnSwipeListener != null) {
                var parentItemId: String = ""
                val parentDao = getModel<ExpensesDao>()
                val parentPosition = findParentPosition()
                val layoutPosition3 = layoutPosition
                if (parentPosition == -1) {
                    mutable.removeAt(layoutPosition3)
                    notifyItemRemoved(layoutPosition3)
                } else {
                    parentItemId = getModel<Group1Model>(parentPosition).idname
                    // The parent's sublist also loses the expense, so collapsing and reopening the
                    // group does not put the row back.
                    val parentSub = getModel<ItemExpand>(parentPosition).itemSublist as MutableList<Any?>
                    parentSub.remove(parentDao)
                    mutable.removeAt(layoutPosition3)
                    notifyItemRemoved(layoutPosition3)
                }
                mOnSwipeListener!!.onDel(
                    parentDao,
                    parentPosition,
                    layoutPosition3,
                    parentItemId
                )
            }
        }

    }
    /**
     * Replaces the whole model list and reads the currency again, so a changed setting takes
     * effect on the next bind.
     */
    fun setData(modelList: ArrayList<Any>) {
        models = modelList
        var preferences = preferences
        if (preferences != null) {
            currency = preferences.getString("setting_currency", "$")!!
        }
    }

    /**
     * Works like setData but takes a flat list of expenses with no group headers.
     */
    fun setData1(modelList: ArrayList<ExpensesDao>) {

        models = modelList
        val preferences = preferences
        if (preferences != null) {
            currency = preferences.getString("setting_currency", "$")!!
        }
    }

    val onClickListener: onSwipeListener?
        get() = mOnSwipeListener


    fun setOnClickListener(mOnClickListener: onSwipeListener) {
        mOnSwipeListener = mOnClickListener
    }

    /**
     * Position parameters default to -1 when the caller gives no position.
     */
    interface onSwipeListener {
        fun onContent(dao: ExpensesDao?, parentPosition: Int = -1, position: Int = -1)
        fun onDel(dao: ExpensesDao?, parentPosition: Int = -1, position: Int = -1, idname: String)

        fun onLongContent(dao: ExpensesDao?, parentPosition: Int = -1, position: Int = -1)

        fun onExpand(expand: Boolean,idname: String)
    }
}
