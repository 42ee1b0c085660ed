/*
 * Handles a tap on a group header by toggling it and reporting its new state to the fragment's
 * updateGroup.
 */
package com.obrevio.tinyinvoice.fragment

import com.obrevio.tinyinvoice.dao.Group1Model
import com.drake.brv.BindingAdapter
import com.drake.brv.item.ItemExpand


internal class MainEstimatesFragmentSetGroupAdapterClosure1x2(private val fragment: Main_EstimatesFragment) : Function2<BindingAdapter.BindingViewHolder, Int, Unit>{
    override fun invoke(holder: BindingAdapter.BindingViewHolder, position: Int) {
        val isExpanded = holder.getModel<ItemExpand>().itemExpand
        holder.expandOrCollapse() // 执行expand/collapse
        val model = holder.getModel<Group1Model>()
        // The state is read after expandOrCollapse, so 0 is sent when the group has just opened
        // and 1 when it has just closed.
        if (holder.getModel<ItemExpand>().itemExpand) fragment.updateGroup(model.idname, 0) else fragment.updateGroup(model.idname, 1)
    }
}
