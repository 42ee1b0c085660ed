/*
 * Applies a selection-mode toggle to one adapter position. Position 0 also records the mode on the
 * fragment, each child invoice row has its checked flag set to the opposite of multiple, and
 * refreshAll redraws the whole list.
 */
package com.obrevio.tinyinvoice.fragment

import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.dao.Group2Model
import com.drake.brv.BindingAdapter

internal class MainEstimatesFragmentSetGroupAdapterClosure1x6(
    private val owner: Main_EstimatesFragment,
    private val adapter: BindingAdapter
) : Function3<Int, Boolean, Boolean, Unit> {
    override fun invoke(position: Int, multiple: Boolean, refreshAll: Boolean) {
        if (position == 0) {
            owner.IsMultiple = multiple
        }
        if (adapter.getItemViewType(position) == R.layout.item_main_e_p_c_child) {
            val group2Model = adapter.getModel<Group2Model>(position)
            group2Model.invoiceDao!!.ischecked = !multiple
            group2Model.notifyChange()
        }
        if (refreshAll) {
            adapter.notifyDataSetChanged()
        }
    }
}
