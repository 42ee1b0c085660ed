/*
 * Compares InvoiceDao items by dueDatetime in descending order: rhs is compared against lhs, so
 * later due values sort first.
 */
package com.obrevio.tinyinvoice.fragment

import com.obrevio.tinyinvoice.dao.InvoiceDao

import java.util.Comparator

class MainEstimatesFragmentDueDateSortClosure internal constructor() : Comparator<InvoiceDao> {
    override fun compare(lhs: InvoiceDao, rhs: InvoiceDao): Int {
        return rhs.dueDatetime.compareTo(lhs.dueDatetime)
    }
}
