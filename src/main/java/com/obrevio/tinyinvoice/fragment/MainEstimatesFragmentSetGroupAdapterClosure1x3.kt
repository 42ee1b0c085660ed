/*
 * Handles a tap on an invoice row. Outside selection mode, it opens EditInvoiceActivity for the
 * tapped invoice, except on a pad in a multi-pane layout, where it does nothing. In selection
 * mode, it records where the row sits in its group and lets the fragment toggle its check.
 */
package com.obrevio.tinyinvoice.fragment

import android.content.Intent

import com.obrevio.tinyinvoice.activity.EditInvoiceActivity
import com.obrevio.tinyinvoice.dao.Group2Model
import com.drake.brv.BindingAdapter
import com.drake.brv.item.ItemExpand


import app.util.AppUtils

internal class MainEstimatesFragmentSetGroupAdapterClosure1x3(private val setupAdapter: BindingAdapter, private val fragment: Main_EstimatesFragment) : Function2<BindingAdapter.BindingViewHolder, Int, Unit>{
    override fun invoke(holder: BindingAdapter.BindingViewHolder, position: Int) {
        val model = holder.getModel<Group2Model>()
        if (!setupAdapter.toggleMode) { // 如果不是选择模式，则执行你需要的操作
            if ((fragment.isPad && !AppUtils.isSinglePane())
            ){
                return
            }else{
                // The preferences are committed before the activity starts, so the values are
                // stored by the time it launches.
                fragment.editor!!.putBoolean("current_invoice_isCopy",false)
                fragment.editor!!.putString("invoiceType", fragment.invoiceType)
                fragment.editor!!.commit()
                val intent = Intent(fragment.mActivity, EditInvoiceActivity::class.java)
                intent.putExtra("INVOICEDAO", model.invoiceDao)
                fragment.startActivity(intent)
            }

        } else { // 如果为选择模式，则执行选择操作
            val index = holder.layoutPosition
            if (fragment.sort_type != 3){
                model.parentPosition = fragment.invoiceGroupDaos_model.indexOf(setupAdapter.getModel<ItemExpand>(holder.findParentPosition()))
                // postion is the parent's adapter position minus the row's, so a header at 4 and a
                // row at 6 give -2.
                model.postion = holder.findParentPosition() - index
            }
            fragment.setCheck(model)
            setupAdapter.notifyItemChanged(index)
        }
    }
}
