/*
 * Handles a click on a trash child row: it recovers the invoice, uploads it, and lowers the
 * invoice count. It then drops the row and, if its group has no children left, the group row too,
 * and then signals the activity's handler.
 */
package com.obrevio.tinyinvoice.activity

import app.util.SyncManager
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.drake.brv.BindingAdapter
import com.drake.brv.item.ItemExpand

/**
 * Trash view: a fast click recovers the invoice, removes its item and,
 * once the group is empty, the group header as well.
 */
internal class TrashActivitySetAdapterClosure1x6(
    private val activity: TrashActivity,
    private val adapter: BindingAdapter,
) : Function2<BindingAdapter.BindingViewHolder, Int, Unit> {

    override fun invoke(holder: BindingAdapter.BindingViewHolder, position: Int) {
        val model = holder.getModel<Group2Model>()
        val parentPosition = holder.findParentPosition()
        val childPosition = holder.layoutPosition

        // The list is cleared first so the upload carries nothing left over from an earlier click.
        activity.updateinvoiceList.clear()
        activity.upDateInvoiceData_Recover(model.invoiceDao!!)
        SyncManager.uploadInvoices(
            activity.preferences1!!,
            activity.updateinvoiceList,
            activity.myApplication,
        )
        activity.invoiceCont = activity.invoiceCont - 1

        // Remove from child sublist
        if (parentPosition != -1) {
            val parentModel: ItemExpand = adapter.getModel(parentPosition)
            (parentModel.itemSublist as MutableList<Any?>).remove(model)
        }
        // The child sits below its header, so removing it first leaves parentPosition valid; for
        // example, with the header at 3 and the child at 5, the header stays at 3.
        adapter.mutable.removeAt(childPosition)
        adapter.notifyItemRemoved(childPosition)

        if (parentPosition != -1) {
            val parentModel: ItemExpand = adapter.getModel(parentPosition)
            // This is checked after the sublist removal, so a group whose last child was just
            // recovered reads size 0 here.
            if ((parentModel.itemSublist as MutableList<Any?>).size == 0) {
                activity.removeGroup((adapter.getModel<Any>(parentPosition) as Group1Model).idname)
                adapter.mutable.removeAt(parentPosition)
                adapter.notifyItemRemoved(parentPosition)
                activity.mHandler.sendEmptyMessage(0)
            }
        }
    }
}
