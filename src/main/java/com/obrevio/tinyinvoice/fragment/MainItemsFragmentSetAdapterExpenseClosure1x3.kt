/*
 * Click handler for an expense child row that branches on the adapter's toggleMode. Outside toggle
 * mode it starts ExpenseDetailActivity with the expense object under the extra key "ExpenseDao";
 * in toggle mode it calls fragment.setCheck on the row's model and redraws only that row at its
 * layout position.
 */
package com.obrevio.tinyinvoice.fragment

import android.content.Intent
import com.obrevio.tinyinvoice.activity.ExpenseDetailActivity
import com.obrevio.tinyinvoice.dao.Group2Model
import com.drake.brv.BindingAdapter

internal class MainItemsFragmentSetAdapterExpenseClosure1x3(
    private val adapter: BindingAdapter,
    private val fragment: Main_ItemsFragment
) : (BindingAdapter.BindingViewHolder, Int) -> Unit {

    override fun invoke(holder: BindingAdapter.BindingViewHolder, position: Int) {
        holder.findParentPosition()
        val childModel: Group2Model = holder.getModel<Group2Model>()
        val itemPosition: Int = holder.layoutPosition
        val toggle = adapter.toggleMode
        if (!toggle) {
            val detailIntent =
                Intent(fragment.mActivity, ExpenseDetailActivity::class.java)
            detailIntent.putExtra("ExpenseDao", childModel.expensesDao)
            fragment.startActivity(detailIntent)
        } else {
            fragment.setCheck(childModel)
            adapter.notifyItemChanged(itemPosition)
        }
    }
}
