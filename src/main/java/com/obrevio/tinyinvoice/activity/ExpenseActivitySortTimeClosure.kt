/*
 * Sorts expenses newest first by parsed createDate. With lhs at 5000 ms and rhs at 3000 ms, the
 * difference is positive, so -1 places lhs first; equal times give 0.
 */
package com.obrevio.tinyinvoice.activity

import com.obrevio.tinyinvoice.dao.ExpensesDao
import app.util.AppUtils
import java.util.Comparator

class ExpenseActivitySortTimeClosure internal constructor() : Comparator<ExpensesDao> {
    override fun compare(lhs: ExpensesDao, rhs: ExpensesDao): Int {
        val leftTime = lhs.createDate
        val rightTime = rhs.createDate
        return if (AppUtils.parseDate(leftTime).time - AppUtils.parseDate(rightTime).time < 0) {
            1
        } else if (AppUtils.parseDate(leftTime).time - AppUtils.parseDate(rightTime).time > 0) {
            -1
        } else {
            0
        }
    }
}
