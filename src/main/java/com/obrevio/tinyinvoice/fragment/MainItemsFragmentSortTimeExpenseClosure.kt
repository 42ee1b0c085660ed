/*
 * Compares two expenses by creation time as a function object that can be used as a sort
 * comparator.
 */
package com.obrevio.tinyinvoice.fragment

import app.util.AppUtils
import app.util.InvoiceHelper
import com.obrevio.tinyinvoice.dao.ExpensesDao

/**
 * Orders expenses by creation time the way MainItemsFragmentSortTimeClosure orders time entries.
 */
object MainItemsFragmentSortTimeExpenseClosure:Function2<ExpensesDao, ExpensesDao, Int> {
    override fun invoke(o1: ExpensesDao, o2: ExpensesDao): Int {
        var time1 = o1.createDatetime
        var time2 = o2.createDatetime
        // A createDatetime of 0 counts as unset, and only that side falls back to createDate
        // through AppUtils.f2, so the two sides may come from different sources.
        if (time1 == 0L) {
            time1 = AppUtils.f2(o1.createDate).time
        }
        if (time2 == 0L) {
            time2 = AppUtils.f2(o2.createDate).time
        }
        return InvoiceHelper.getInstance().compareLongs(time1, time2)
    }
}
