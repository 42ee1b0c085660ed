/*
 * Deletes one expense row from the grouped list. It stamps the expense with syncStatus 1,
 * updataTag 1 and the current access date and time, saves it through the database access object,
 * hands it to SyncManager for upload and deletes its image file if one exists. The fragment's
 * expense count and total are then reduced and the top bar refreshed. Finally the child is removed
 * from its group's sublist and from the adapter, and if the group is left empty its row is removed
 * too, fragment.removeGroup is called and message 0 is sent to the fragment's handler.
 */
package com.obrevio.tinyinvoice.fragment

import app.util.AppUtils
import app.util.SyncManager
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.drake.brv.BindingAdapter
import com.drake.brv.item.ItemExpand
import java.io.File
import java.util.Date

internal class MainItemsFragmentSetAdapterExpenseClosure1x4(
    private val fragment: Main_ItemsFragment,
    private val adapter: BindingAdapter
) : (BindingAdapter.BindingViewHolder, Int) -> Unit {

    override fun invoke(holder: BindingAdapter.BindingViewHolder, position: Int) {
        val childModel = holder.getModel<Group2Model>()
        val mid = holder.findParentPosition()
        val itemPosition = holder.layoutPosition
        childModel.expensesDao!!.syncStatus = 1

        childModel.expensesDao!!.accessDate = AppUtils.formatDate(Date())
        childModel.expensesDao!!.accessDatetime = System.currentTimeMillis()
        childModel.expensesDao!!.updataTag=1
        fragment.myApplication!!.getDatabaseAccess().updateExpense(childModel.expensesDao!!)
        SyncManager.uploadExpense(childModel.expensesDao!!, fragment.myApplication)

        if (childModel.expensesDao!!.expenseImage != null && "" != childModel.expensesDao!!.expenseImage) {
            val myPic = File(childModel.expensesDao!!.expenseImage)
            if (myPic.exists()) {
                myPic.delete()
            }}
        fragment.ExpenseCont = fragment.ExpenseCont - 1
        fragment.ExpenseTotal =
            fragment.ExpenseTotal -  AppUtils.parseAmount(childModel.expensesDao!!.expenseTotalAmount)

        fragment.setTopBarText(fragment.fragmentType)

        if (mid != -1) {
            val list = (adapter.getModel<Any>(mid) as ItemExpand).itemSublist as MutableList<Any?>
            list.remove(childModel)
        }
        adapter.mutable.removeAt(itemPosition)
        adapter.notifyItemRemoved(itemPosition)

        if (mid != -1) {
            val listcheck = (adapter.getModel<Any>(mid) as ItemExpand).itemSublist as MutableList<Any?>
            if (listcheck.size == 0) {
                // The child sits after its group row, so removing it leaves the group still at
                // mid.
                fragment.removeGroup((adapter.getModel<Any>(mid) as Group1Model).idname)
                adapter.mutable.removeAt(mid)
                adapter.notifyItemRemoved(mid)
                fragment.mHandler.sendEmptyMessage(0)
            }}}
}
