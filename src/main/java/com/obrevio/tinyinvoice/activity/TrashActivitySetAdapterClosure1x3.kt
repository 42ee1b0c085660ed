/*
 * Handles a tap on an invoice row. Outside toggle mode it writes the invoice type through the
 * activity's preferences editor and opens EditInvoiceActivity with the invoice. In toggle mode it
 * records where the row sits, hands it to trashActivity.setCheck, then redraws the whole list.
 */
package com.obrevio.tinyinvoice.activity

import android.content.Intent
import com.obrevio.tinyinvoice.dao.Group2Model
import com.drake.brv.BindingAdapter
import app.util.AppUtils

class TrashActivitySetAdapterClosure1x3(val adapter: BindingAdapter,val trashActivity: TrashActivity):(BindingAdapter.BindingViewHolder,Int) -> Unit{
    override fun invoke(p1: BindingAdapter.BindingViewHolder, p2: Int) {
        var onClick = p1
        var group2Model = onClick.getModel<Any>() as Group2Model
        val postion = onClick.layoutPosition
        if (!adapter.toggleMode){
            // On a pad this only opens the editor when AppUtils.isTablet() is true as well.
            if (!trashActivity.isPad || AppUtils.isTablet()) {
                // The copy flag is cleared, and the type written and committed, before the editor
                // activity is started.
                trashActivity.editor!!.putBoolean("current_invoice_isCopy",false)
                trashActivity.editor!!.putString("invoiceType",group2Model.invoiceDao!!.invoiceType)
                trashActivity.editor!!.commit()
                val intent = Intent(trashActivity.mActivity,EditInvoiceActivity::class.java)
                intent.putExtra("INVOICEDAO",group2Model.invoiceDao)
                trashActivity.startActivity(intent)
            }
        }else{
            // indexOf gives -1 when the parent header's model is not in invoiceGroupDaos_model.
            var parentPosition = trashActivity.invoiceGroupDaos_model.indexOf(adapter.getModel(onClick.findParentPosition()))
            group2Model.parentPosition = parentPosition
            group2Model.postion = postion

            trashActivity.setCheck(group2Model)
            adapter.notifyDataSetChanged()
        }
    }
}
