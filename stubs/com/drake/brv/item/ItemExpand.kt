// Stand-in for com.drake.brv.item.ItemExpand (BRV): a group row whose sublist shows below it while expanded.
package com.drake.brv.item

interface ItemExpand {
    var itemGroupPosition: Int
    var itemExpand: Boolean
    val itemSublist: List<Any?>?
}
