/*
 * Sorts invoices by invoiceNum through AppUtils.compareNumbers.
 */
package com.obrevio.tinyinvoice.fragment

import android.annotation.SuppressLint
import app.util.AppUtils
import com.obrevio.tinyinvoice.dao.InvoiceDao

class MainInvoicesFragmentNumberSortClosure : Comparator<InvoiceDao> {
    @SuppressLint("UseValueOf")
    override fun compare(lhs: InvoiceDao, rhs: InvoiceDao): Int {
        // Arguments are passed as rhs then lhs, which reverses the order compareNumbers gives.
        val first = AppUtils.compareNumbers(rhs.invoiceNum, lhs.invoiceNum)
        return first
    }
}
