/*
 * Sorts invoices newest first by their parsed createDate.
 */
package com.obrevio.tinyinvoice.fragment

import app.util.AppUtils
import com.obrevio.tinyinvoice.dao.InvoiceDao

class MainInvoicesFragmentCreateDateSortClosure : Comparator<InvoiceDao?> {
    override fun compare(invoiceDao1: InvoiceDao?, invoiceDao2: InvoiceDao?): Int {
        val time1: Long = AppUtils.parseDate(invoiceDao1!!.createDate).time
        val time2: Long = AppUtils.parseDate(invoiceDao2!!.createDate).time
        // Reversed operands give descending order; times of 1000 and 2000 return 1, which puts the
        // later invoice first.
        return time2.compareTo(time1)
    }
}
