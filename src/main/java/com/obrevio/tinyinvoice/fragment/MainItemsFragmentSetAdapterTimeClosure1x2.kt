/*
 * Handles a tap on a group header by toggling it open or closed, then stores the new state through
 * the fragment under the group's idname.
 */
package com.obrevio.tinyinvoice.fragment

import com.obrevio.tinyinvoice.dao.Group1Model
import com.drake.brv.BindingAdapter
import com.drake.brv.item.ItemExpand

class MainItemsFragmentSetAdapterTimeClosure1x2 (private val fragment: Main_ItemsFragment) : Function2<BindingAdapter.BindingViewHolder, Int, Unit> {
    override fun invoke(itholder: BindingAdapter.BindingViewHolder, it: Int) {
        val model = itholder.getModel<ItemExpand>()
        val itemExpand = model.itemExpand
        itholder.expandOrCollapse()
        val expand_model = itholder.getModel<Group1Model>()
        // This is read after expandOrCollapse, so it is the new state: 0 is stored for expanded
        // and 1 for collapsed.
        if ((itholder.getModel() as ItemExpand).itemExpand) {
            fragment.updateGroup(expand_model.idname, 0)
        }else{
            fragment.updateGroup(expand_model.idname, 1)
        }
    }
}
