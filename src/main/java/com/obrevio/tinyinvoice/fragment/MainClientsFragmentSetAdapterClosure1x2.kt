/*
 * Toggles a group header on tap and reports the result to the fragment. updateGroup gets 0 when
 * the group ends expanded and 1 when it ends collapsed. updateGroupindex gets the count from
 * expandOrCollapse, negated after a collapse, and notifyItemChanged rebinds the header's arrow and
 * divider.
 */
package com.obrevio.tinyinvoice.fragment

import com.obrevio.tinyinvoice.dao.Group1Model_C
import com.drake.brv.BindingAdapter
import com.drake.brv.BindingAdapter.BindingViewHolder
import com.drake.brv.item.ItemExpand

class MainClientsFragmentSetAdapterClosure1x2(private val fragment: Main_ClientsFragment, private val adapter: BindingAdapter) :
    (BindingViewHolder, Int) -> Unit {
    override fun invoke(holder: BindingViewHolder, viewType: Int) {
        var i = holder.expandOrCollapse()
        val group = holder.getModel<Group1Model_C>()
        val itemEpand = holder.getModel<ItemExpand>()
        if (itemEpand!!.itemExpand) {
            fragment.updateGroup(group.idname,0)
        } else {
           fragment.updateGroup(group.idname,1)
            i = -i
        }
        adapter.notifyItemChanged(holder.layoutPosition)
        fragment.updateGroupindex(group.idname,i)
    }
}
