/*
 * Sorts invoices by dueDatetime in descending order by negating its natural comparison.
 */
package com.obrevio.tinyinvoice.fragment

import com.obrevio.tinyinvoice.dao.InvoiceDao

class MainInvoicesFragmentDueDateSortClosure : Comparator<InvoiceDao> {

    override fun compare(lhs: InvoiceDao, rhs: InvoiceDao): Int {
        return -lhs.dueDatetime.compareTo(rhs.dueDatetime)
    }
}
