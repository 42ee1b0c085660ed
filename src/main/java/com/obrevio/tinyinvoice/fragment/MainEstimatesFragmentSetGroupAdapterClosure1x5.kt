/*
 * Deletes one child invoice row from the grouped estimates list. It removes the invoice from the
 * fragment's data, starts a background invoice download, lowers the fragment's count and total,
 * and refreshes the top bar. It then drops the row from its parent's sublist and from the
 * adapter's list, and drops the parent row as well once that group is empty.
 */
package com.obrevio.tinyinvoice.fragment

import app.util.AppUtils
import app.util.SyncManager
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.drake.brv.BindingAdapter
import com.drake.brv.item.ItemExpand

internal class MainEstimatesFragmentSetGroupAdapterClosure1x5(
    private val owner: Main_EstimatesFragment,
    private val adapter: BindingAdapter
) : Function2<BindingAdapter.BindingViewHolder, Int, Unit> {
    override fun invoke(holder: BindingAdapter.BindingViewHolder, i: Int) {
        val group2Model = holder.getModel<Group2Model>()
        val findParentPosition = holder.findParentPosition()
        // Both positions are read before any removal, because removing a row shifts every later
        // position.
        val pos = holder.layoutPosition
        owner.updateinvoiceList.clear()
        owner.upDateInvoiceData_Remove(group2Model.invoiceDao!!)
        SyncManager.downloadInvoicesInBackground(
            owner.preferences,
            0,
            owner.myApplication
        )
        owner.invoiceCont = owner.invoiceCont - 1
        // Subtracts balance due plus amount paid; for example, values of 40 and 60 take 100 off
        // the total.
        owner.invoiceTotal =
            owner.invoiceTotal - (AppUtils.parseDouble(group2Model.invoiceDao!!.balanceDue) + AppUtils.parseDouble(
                group2Model
                    .invoiceDao!!.paidNum
            ))
        owner.setTopBarText()
        if (findParentPosition != -1) {
            val itemExpand = adapter.getModel<ItemExpand>(findParentPosition)
            (itemExpand.itemSublist as MutableList<Any?>).remove(group2Model)
        }
        adapter.mutable.removeAt(pos)
        adapter.notifyItemRemoved(pos)
        if (findParentPosition != -1) {
            val itemExpand = adapter.getModel<ItemExpand>(findParentPosition)
            // the parent group is dropped once its last child is gone
            if ((itemExpand.itemSublist as MutableList<Any?>).size == 0) {
               val groupModel= adapter.getModel<Group1Model>(findParentPosition)
                owner.removeGroup(groupModel.idname)
                // The parent sits above the removed child, so its index is unchanged by the
                // earlier removal.
                adapter.mutable.removeAt(findParentPosition)
                adapter.notifyItemRemoved(findParentPosition)
            }
        }
    }
}
