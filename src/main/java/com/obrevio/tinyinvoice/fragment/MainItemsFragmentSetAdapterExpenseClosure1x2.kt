/*
 * Click handler for a group title row: toggles its expansion through BRV, then reads itemExpand
 * afterwards, so it reflects the new state, and calls fragment.updateGroup with the group's idname
 * and 0 when now expanded or 1 when collapsed.
 */
package com.obrevio.tinyinvoice.fragment

import com.obrevio.tinyinvoice.dao.Group1Model
import com.drake.brv.BindingAdapter
import com.drake.brv.item.ItemExpand

internal class MainItemsFragmentSetAdapterExpenseClosure1x2(
    private val fragment: Main_ItemsFragment
) : (BindingAdapter.BindingViewHolder, Int) -> Unit {

    override fun invoke(holder: BindingAdapter.BindingViewHolder, position: Int) {
        holder.getModel<ItemExpand>().itemExpand
        holder.expandOrCollapse()
        val model: Group1Model = holder.getModel<Group1Model>()
        if (holder.getModel<ItemExpand>().itemExpand) {
            fragment.updateGroup(model.idname, 0)
        } else {
            fragment.updateGroup(model.idname, 1)
        }
    }
}
