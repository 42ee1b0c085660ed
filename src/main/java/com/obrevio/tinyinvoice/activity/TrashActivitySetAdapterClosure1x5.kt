/*
 * Deletes an invoice from the swipe menu. It clears the activity's update list, lowers its count
 * by one, deletes the invoice through trashActivity and starts a background download. It then
 * removes the row from its group's sublist and from the adapter. A group left empty is removed as
 * well, followed by message 0 to trashActivity.mHandler.
 */
package com.obrevio.tinyinvoice.activity

import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.drake.brv.BindingAdapter
import com.drake.brv.item.ItemExpand
import app.util.SyncManager

class TrashActivitySetAdapterClosure1x5(val trashActivity: TrashActivity,val adapter: BindingAdapter):(BindingAdapter.BindingViewHolder,Int) -> Unit{
    override fun invoke(p1: BindingAdapter.BindingViewHolder, p2: Int) {
        var onFastClick = p1
        var group2Model = onFastClick.getModel<Any>() as Group2Model
        val layoutPosition = onFastClick.findParentPosition()
        val onclick_now = onFastClick.layoutPosition  // 侧滑时点击的位置
        trashActivity.updateinvoiceList.clear()
        trashActivity.invoiceCont = trashActivity.invoiceCont-1
        trashActivity.deleteInvoice(group2Model.invoiceDao!!)
        SyncManager.downloadInvoicesInBackground(trashActivity.preferences1!!,1,trashActivity.myApplication)
        // findParentPosition gives -1 when the row has no parent, so the sublist steps are
        // skipped.
        if (layoutPosition != -1) {
            val list = (adapter.getModel(layoutPosition) as ItemExpand).itemSublist as MutableList<Any?>
            list.remove(group2Model)
        }
        // The child is removed before its header, and since the header sits above it,
        // layoutPosition still points at the header afterwards.
        adapter.mutable.removeAt(onclick_now)
        adapter.notifyItemRemoved(onclick_now)

        if (layoutPosition!=-1 && ((adapter.getModel(layoutPosition) as ItemExpand).itemSublist as MutableList<Any?>).size == 0) {
            trashActivity.removeGroup((adapter.getModel(layoutPosition) as Group1Model).idname)
            adapter.mutable.removeAt(layoutPosition)
            adapter.notifyItemRemoved(layoutPosition)
            trashActivity.mHandler.sendEmptyMessage(0)
        }
    }
}
