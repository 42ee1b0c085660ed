/*
 * Handles a click on a search result row by opening the screen that matches the row's layout. The
 * row's view type is its layout id, so each branch reads the bound model as the matching Dao class
 * and passes it as an Intent extra to the detail or edit activity. Trash rows differ: before the
 * invoice editor is launched, flags are written through the activity's shared-preference editor.
 * On a pad, nothing opens unless pad navigation is allowed.
 */
package com.obrevio.tinyinvoice.activity

import android.content.Intent
import com.obrevio.tinyinvoice.R
import com.obrevio.tinyinvoice.dao.ClientDao
import com.obrevio.tinyinvoice.dao.ExpensesDao
import com.obrevio.tinyinvoice.dao.InvoiceDao
import com.obrevio.tinyinvoice.dao.ItemsDao
import com.obrevio.tinyinvoice.dao.MyTimeDao
import com.drake.brv.BindingAdapter
import app.util.AppLog
import app.util.AppUtils

internal class SearchActivitySetAdapterClosure1x2 internal constructor(private val activity:SearchActivity):((BindingAdapter.BindingViewHolder, Int) -> Unit) {

    override fun invoke(viewHolder: BindingAdapter.BindingViewHolder, position: Int) {
        AppLog.logDebug("onFastClick" + viewHolder.itemViewType)
        // On a pad without pad navigation the click is dropped, and only the debug log above runs.
        if (activity.isPad && !AppUtils.allowsPadNavigation()) {

        }else{
            // A view type not listed below falls through with no action.
            when (viewHolder.itemViewType) {
                R.layout.item_main_client_child -> {
                    AppLog.logDebug("onFastClick1111" + viewHolder.itemViewType)
                    // The model may be null and is put into the extra as is.
                    val clientDao: ClientDao? = viewHolder.getModel<ClientDao?>()
                    val intent = Intent(activity.mActivity, ClientsDetailsActivity::class.java)
                    intent.putExtra("ClientDao", clientDao)
                    activity.startActivity(intent)

                }
                R.layout.item_main_item_child -> {
                    val itemsDao: ItemsDao? = viewHolder.getModel<ItemsDao?>()
                    val intent = Intent(activity.mActivity, ItemsDetailsActivity::class.java)
                    intent.putExtra("ItmeDao", itemsDao)
                    activity.startActivity(intent)
                }
                R.layout.item_main_time_child -> {
                    val itemsDao: MyTimeDao? = viewHolder.getModel<MyTimeDao?>()
                    val intent = Intent(activity.mActivity, TimeDetailActivity::class.java)
                    intent.putExtra("TimeDao", itemsDao)
                    activity.startActivity(intent)
                }
                R.layout.item_main_expense_child -> {
                    val expensesDao: ExpensesDao? = viewHolder.getModel<ExpensesDao?>()
                    val intent = Intent(activity.mActivity, ExpenseDetailActivity::class.java)
                    intent.putExtra("ExpenseDao", expensesDao)
                    activity.startActivity(intent)
                }
                R.layout.item_main_trash_child -> {
                    val invoiceDao: InvoiceDao? = viewHolder.getModel<InvoiceDao?>()
                    val bindingPosition = viewHolder.layoutPosition  // 该 item 绑定数据源的位置
                    // editor must be set and the model must be non-null, or the !! operators throw
                    // before any screen opens.
                    activity.editor!!.putBoolean("current_invoice_isCopy", false)
                    activity.editor!!.putString("invoiceType", invoiceDao!!.invoiceType)
                    // commit() writes synchronously, so the stored type is in place before
                    // EditInvoiceActivity starts.
                    activity.editor!!.commit()
                    val intent = Intent(activity.mActivity, EditInvoiceActivity::class.java)
                    intent.putExtra("INVOICEDAO", invoiceDao)
                    activity.startActivity(intent)
                }
            }
        }
    }


}
