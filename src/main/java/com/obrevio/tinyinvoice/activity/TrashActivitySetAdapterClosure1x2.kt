/*
 * Handles a tap on a group header: it toggles the group open or closed, then passes the group's
 * idname to trashActivity.updateGroup, with 0 when the group ends up expanded and 1 when it ends
 * up collapsed.
 */
package com.obrevio.tinyinvoice.activity

import com.obrevio.tinyinvoice.dao.Group1Model
import com.drake.brv.BindingAdapter
import com.drake.brv.item.ItemExpand

class TrashActivitySetAdapterClosure1x2(val trashActivity: TrashActivity) : (BindingAdapter.BindingViewHolder,Int) -> Unit{
    override fun invoke(p1: BindingAdapter.BindingViewHolder, p2: Int) {
        var onFastClick = p1
        (onFastClick.getModel<Any>() as ItemExpand).itemExpand
        onFastClick.expandOrCollapse()
        val group1MOdel = onFastClick.getModel<Any>() as Group1Model
        if ((onFastClick.getModel<Any>() as ItemExpand).itemExpand){
            trashActivity.updateGroup(group1MOdel.idname,0)
        }else{
            trashActivity.updateGroup(group1MOdel.idname,1)
        }
    }
}
