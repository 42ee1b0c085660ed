/*
 * Compares two InvoiceDao items by parsed creation time so that sorting puts the newest first.
 */
package com.obrevio.tinyinvoice.fragment

import com.obrevio.tinyinvoice.dao.InvoiceDao

import app.util.AppUtils

import kotlin.jvm.functions.Function2

internal object MainEstimatesFragmentCreateDateSortClosure : Function2<InvoiceDao, InvoiceDao, Int> {
    override fun invoke(first: InvoiceDao, second: InvoiceDao): Int {
        val t1 = AppUtils.parseDate(first.createDate).time
        val t2 = AppUtils.parseDate(second.createDate).time
        // Times 200 for the first item and 100 for the second give -1, so the newer first item
        // sorts earlier.
        return t2.compareTo(t1)
    }
}
