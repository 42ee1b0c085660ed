/*
 * Binds the two row kinds of a grouped, expandable expense list in a BRV BindingAdapter, branching
 * on the holder's layout id. Expense child rows get category, billed label, date and
 * currency-formatted amount, hide the status when it is empty or "Waitbilled", and hide the
 * divider when the row is last in its parent group's sublist. In multi-select mode
 * (fragment.isMultiple) swipe is disabled, a check icon is shown and checked rows are tinted.
 * Group title rows show the name, the arrow's selected state and a bottom line only while
 * collapsed.
 */
package com.obrevio.tinyinvoice.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.AppUtils
import app.util.InvoiceHelper
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.view.SwipeMenuLayout
import com.drake.brv.BindingAdapter
import com.drake.brv.item.ItemExpand

internal class MainItemsFragmentSetAdapterExpenseClosure1x1(
    private val fragment: Main_ItemsFragment,
    private val adapter: BindingAdapter
) : (BindingAdapter.BindingViewHolder) -> Unit {

    override fun invoke(holder: BindingAdapter.BindingViewHolder) {
        when (holder.itemViewType) {

            R.layout.item_main_expense_child -> {
                val cb = holder.findView<ImageView>(R.id.iv_check)
                val layout = holder.findView<ConstraintLayout>(R.id.cl_layout)
                val mTvCategory = holder.findView<TextView>(R.id.tv_category)
                val mTvStatus: TextView = holder.findView<TextView>(R.id.tv_status)
                val mTvDate = holder.findView<TextView>(R.id.tv_date)
                val mTvAmount: TextView = holder.findView<TextView>(R.id.tv_amount)
                val mTvAmountLine: TextView = holder.findView<TextView>(R.id.textview_line)
                val childModel = holder.getModel<Group2Model>()
                val expensesDao = childModel.expensesDao
                // A "Waitbilled" status becomes empty, so getBilledLabel receives "" and the
                // status view is hidden below.
                var mStatus = expensesDao!!.status
                if ("Waitbilled" == mStatus) {
                    mStatus = ""
                }
                mTvCategory.text = childModel.expensesDao!!.expenseCategroy
                mTvStatus.text = InvoiceHelper.getInstance().getBilledLabel(fragment.mActivity, mStatus)
                mTvDate.text = childModel.expensesDao!!.dateString
                // The currency symbol comes from preferences, falling back to "$" when
                // "setting_currency" is unset.
                val currency = fragment.preferences!!.getString("setting_currency", "$")
                mTvAmount.setText(
                    AppUtils.formatCurrency(
                        currency, ""+ childModel.expensesDao!!.expenseTotalAmount
                    )
                )
                // Rows are recycled, so the background and visibilities are reset here before the
                // conditional changes below.
                layout.setBackgroundResource(R.drawable.selectbackgroud1)
                mTvAmountLine.visibility = View.VISIBLE
                mTvStatus.visibility = View.VISIBLE
                if ("" == mStatus) {
                    mTvStatus.visibility = View.GONE
                }
                // findParentPosition gives the adapter position of the group row owning this
                // child; the lookup below resolves the object there, offsetting past headers and
                // models for footers, e.g. with 1 header and 3 models position 4 maps to
                // footers[0].
                val mPosition = holder.findParentPosition()
                var headerObject: Any? = null
                if (adapter.isHeader(mPosition)) {
                    headerObject = adapter.headers[mPosition]
                } else if (adapter.isFooter(mPosition)) {
                    var index = mPosition
                    index -= adapter.headerCount
                    index -= adapter.modelCount
                    headerObject = adapter.footers[index]
                } else {
                    headerObject = adapter.models?.getOrNull(mPosition - adapter.headerCount)
                }

                // hide the divider under the last child of a group
                if (headerObject != null) {
                    if (headerObject is ItemExpand) {
                        val list =
                            (adapter.getModel<Any>(holder.findParentPosition()) as ItemExpand).itemSublist

                        // With a sublist of 3 children, index 2 equals size - 1, so only the last
                        // child's divider is hidden.
                        val index = list!!.indexOf(holder.getModel())
                        if (index == (adapter.getModel<Any>(holder.findParentPosition()) as ItemExpand).itemSublist!!.size - 1) {
                            mTvAmountLine.visibility = View.GONE
                        }
                    }
                }
                // Multi-select mode turns off swiping and shows the check icon; a checked expense
                // also gets the highlight background, replacing the default set above.
                if (fragment.isMultiple) {
                    holder.findView<SwipeMenuLayout>(R.id.mSwipeMenuLayout).setSwipeEnable(false)
                    cb.visibility = View.VISIBLE
                    if (childModel.expensesDao!!.ischecked) {
                        layout.setBackgroundResource(R.color.color_bbf1bb)
                        cb.isSelected = true
                    } else {
                        cb.isSelected = false
                    }
                } else {
                    holder.findView<SwipeMenuLayout>(R.id.mSwipeMenuLayout).setSwipeEnable(true)
                    cb.visibility = View.GONE
                }
            }

            // Group row: the arrow's selected state mirrors itemExpand, and the line under the
            // title is invisible while the group is expanded and visible while collapsed.
            R.layout.item_main_title_parent -> {
                val catName = holder.findView<TextView>(R.id.tv_title)
                val parentLine: TextView = holder.findView<TextView>(R.id.parent_line)
                val model: Group1Model = holder.getModel<Group1Model>()
                catName.text = model.name
                holder.findView<ImageView>(R.id.iv_status).setSelected(holder.getModel<Group1Model>().itemExpand)
                if (holder.getModel<Group1Model>().itemExpand) {
                    parentLine.visibility = View.INVISIBLE
                } else {
                    parentLine.visibility = View.VISIBLE
                }
            }
        }
    }
}
