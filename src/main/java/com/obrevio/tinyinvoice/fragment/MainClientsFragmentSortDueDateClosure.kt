/*
 * Compares the parsed access dates with the arguments swapped. For example, if o1 is a day later
 * than o2 the result is negative, so o1 sorts first.
 */
package com.obrevio.tinyinvoice.fragment

import app.util.AppUtils
import com.obrevio.tinyinvoice.dao.InvoiceDao

// orders invoices by access date, newest first
object MainClientsFragmentSortDueDateClosure : (InvoiceDao, InvoiceDao) -> Int {

    override fun invoke(o1: InvoiceDao, o2: InvoiceDao): Int {
        val date1 = AppUtils.parseDate(o1.accessDate)
        val date2 = AppUtils.parseDate(o2.accessDate)
        return date2.time.compareTo(date1.time)
    }

}
