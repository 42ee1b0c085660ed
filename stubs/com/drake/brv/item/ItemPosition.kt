// Stand-in for com.drake.brv.item.ItemPosition (BRV): a model told its position in the list when bound.
package com.drake.brv.item

interface ItemPosition {
    var itemPosition: Int
}
