package com.obrevio.tinyinvoice.fragment

import com.obrevio.tinyinvoice.dao.InvoiceDao

import me.yokeyword.indexablerv.h_2

import java.util.Comparator

class MainEstimatesFragmentNameSortClosure internal constructor() : Comparator<InvoiceDao> {
    override fun compare(lhs: InvoiceDao, rhs: InvoiceDao): Int {

        var querystr = h_2.b(lhs.invoiceClientCompanyName)
        var querystr1 = h_2.b(rhs.invoiceClientCompanyName)


        // "@" on the left always sorts first and "#" on the right always sorts last; otherwise the
        // two keys compare as plain strings. Two equal keys compare as 0.
        return if (querystr == querystr1) 0 else if (querystr == "@") -1 else if (querystr1 == "#") -1 else if (querystr == "#" || querystr1 == "@") 1 else querystr.compareTo(querystr1)
    }
}
