/*
 * Orders items by itemName with a Collator for Locale.PRC, reducing the collator's result to -1, 0
 * or 1; a null item fails on the non-null assertion.
 */
package com.obrevio.tinyinvoice.fragment

import com.obrevio.tinyinvoice.dao.ItemsDao
import java.text.Collator
import java.util.Locale

object MainItemsFragmentSortName1Closure: Function2<ItemsDao?, ItemsDao?, Int> {
    override fun invoke(itemsDao1: ItemsDao?, itemsDao2: ItemsDao?): Int {
        var o1 = itemsDao1!!.itemName
        var o2 = itemsDao2!!.itemName

        var result = 0
        val comparator: Collator = Collator.getInstance(Locale.PRC);
        if (comparator.compare(o1, o2) < 0) {
            result = -1;
        } else if (comparator.compare(o1, o2) > 0) {
            result = 1;
        }
        return result
    }
}
