/*
 * Applies multi-select state to one row: position 0 also records multiple in fragment.isMultiple,
 * an expense child row gets ischecked set to the opposite of multiple and is notified, and refresh
 * redraws the whole adapter.
 */
package com.obrevio.tinyinvoice.fragment

import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.dao.Group2Model
import com.drake.brv.BindingAdapter

internal class MainItemsFragmentSetAdapterExpenseClosure1x5(
    private val fragment: Main_ItemsFragment,
    private val adapter: BindingAdapter
) : (Int, Boolean, Boolean) -> Unit {

    override fun invoke(position: Int, multiple: Boolean, refresh: Boolean) {
        if (position == 0) {
            // 更新标记
            fragment.isMultiple = multiple
        }
        if (adapter.getItemViewType(position) == R.layout.item_main_expense_child) {
            val childModel = adapter.getModel<Any>(position) as Group2Model
            childModel.expensesDao!!.ischecked = !multiple
            childModel.notifyChange()
        }
        if (refresh) adapter.notifyDataSetChanged()
    }
}
