/*
 * Runs the same selection step as the selection branch of the row tap handler, but without
 * checking toggleMode. It records the row's group placement unless sort_type is 3, toggles the
 * check through the fragment and redraws the row.
 */
package com.obrevio.tinyinvoice.fragment

import com.obrevio.tinyinvoice.dao.Group2Model
import com.drake.brv.BindingAdapter
import com.drake.brv.item.ItemExpand


internal class MainEstimatesFragmentSetGroupAdapterClosure1x4(private val fragment: Main_EstimatesFragment, private val setupAdapter: BindingAdapter) : Function2<BindingAdapter.BindingViewHolder, Int, Unit> {
    override fun invoke(holder: BindingAdapter.BindingViewHolder, position: Int) {
        val model = holder.getModel<Group2Model>()
            val index = holder.layoutPosition
        if (fragment.sort_type != 3){
            model.parentPosition = fragment.invoiceGroupDaos_model.indexOf(setupAdapter.getModel<ItemExpand>(holder.findParentPosition()))
            model.postion = holder.findParentPosition() - index
        }
            fragment.setCheck(model)
            // Rebinding the row lets the bind handler show the new check state.
            setupAdapter.notifyItemChanged(index)
    }
}
