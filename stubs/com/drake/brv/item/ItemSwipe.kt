// Stand-in for com.drake.brv.item.ItemSwipe (BRV): a model that says in which directions its row may be swiped.
package com.drake.brv.item

interface ItemSwipe {
    var itemOrientationSwipe: Int
}
