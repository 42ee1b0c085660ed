/*
 * Orders InvoiceDao items by invoiceNum through AppUtils.compareNumberStrings, in reverse of that
 * helper's own order.
 */
package com.obrevio.tinyinvoice.fragment

import android.annotation.SuppressLint

import com.obrevio.tinyinvoice.dao.InvoiceDao

import app.util.AppUtils

import java.util.Comparator

class MainEstimatesFragmentNumberSortClosure internal constructor() : Comparator<InvoiceDao> {
    @SuppressLint("UseValueOf")
    override fun compare(lhs: InvoiceDao, rhs: InvoiceDao): Int {
        // Passing rhs before lhs is what reverses the order; swapping them would give the helper's
        // order.
        return AppUtils.compareNumberStrings(
            rhs.invoiceNum,
            lhs.invoiceNum
        )
    }
}
