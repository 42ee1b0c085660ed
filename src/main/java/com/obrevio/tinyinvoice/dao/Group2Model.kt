/*
 * Observable child row that can be swiped. It can carry an invoice, item, expense or time object,
 * along with its own and its parent's positions, swipe-enable and checkbox-visibility flags, and
 * label text.
 */
package com.obrevio.tinyinvoice.dao

import androidx.databinding.BaseObservable
import com.drake.brv.item.ItemSwipe

class Group2Model : BaseObservable(),ItemSwipe {

    override var itemOrientationSwipe: Int = 0
    var invoiceDao: InvoiceDao? = null
    var itemsDao: ItemsDao? = null
    var expensesDao: ExpensesDao? = null
    var timeDao: MyTimeDao? = null
    var postion: Int = 0
    var parentPosition: Int = 0
    var itemSwipeEnable : Boolean = true
    var checkedVisibility : Boolean = false
    var invoiceLabels : String = ""
}
