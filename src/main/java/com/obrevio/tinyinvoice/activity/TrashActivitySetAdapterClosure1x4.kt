/*
 * Marks an invoice row through trashActivity.setCheck whatever the toggle mode. Before that it
 * stores on the model the parent group's index in invoiceGroupDaos_model and the row's layout
 * position, and afterwards it redraws the whole list.
 */
package com.obrevio.tinyinvoice.activity

import com.obrevio.tinyinvoice.dao.Group2Model
import com.drake.brv.BindingAdapter

class TrashActivitySetAdapterClosure1x4(val trashActivity: TrashActivity,val adapter: BindingAdapter):(BindingAdapter.BindingViewHolder,Int) ->Unit{
    override fun invoke(p1: BindingAdapter.BindingViewHolder, p2: Int) {
        var onFastClick = p1
        var group2Model = onFastClick.getModel<Any>() as Group2Model
        val postion = onFastClick.layoutPosition
        var parentPosition = trashActivity.invoiceGroupDaos_model.indexOf(adapter.getModel(onFastClick.findParentPosition()))
        group2Model.parentPosition = parentPosition
        group2Model.postion = postion
        trashActivity.setCheck(group2Model)
        adapter.notifyDataSetChanged()
    }
}
