/*
 * Sorts invoice folders in ascending order by the natural ordering of folderName.
 */
package com.obrevio.tinyinvoice.fragment

import com.obrevio.tinyinvoice.dao.InvoiceFolderDao

class MainInvoicesFragmentSortInvoiceFolderClosure : Comparator<InvoiceFolderDao> {
    override fun compare(folderDao1: InvoiceFolderDao, folderDao2: InvoiceFolderDao): Int {
        return folderDao1.folderName.compareTo(folderDao2.folderName)
    }
}
