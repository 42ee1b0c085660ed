/*
 * Sorts invoices by the value h_2.b returns for each client company name.
 */
package com.obrevio.tinyinvoice.fragment

import com.obrevio.tinyinvoice.dao.InvoiceDao
import me.yokeyword.indexablerv.h_2

class MainInvoicesFragmentNameSortClosure : Comparator<InvoiceDao> {
    override fun compare(o1: InvoiceDao, o2: InvoiceDao): Int {
        val u1 = h_2.b(o1.invoiceClientCompanyName)
        val u2 = h_2.b(o2.invoiceClientCompanyName)
        if (u1 == u2) {
            return 0
        }
        // A key of "@" sorts before every other key and "#" sorts after every other key; all other
        // keys use string order.
        if (u1 == "@" || u2 == "#") {
            return -1
        } else if (u1 == "#" || u2 == "@") {
            return 1
        }
        return u1!!.compareTo(u2!!)
    }

}
