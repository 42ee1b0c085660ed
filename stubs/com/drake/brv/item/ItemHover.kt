// Stand-in for com.drake.brv.item.ItemHover (BRV): a row that stays at the top while its group scrolls.
package com.drake.brv.item

interface ItemHover {
    var itemHover: Boolean
}
