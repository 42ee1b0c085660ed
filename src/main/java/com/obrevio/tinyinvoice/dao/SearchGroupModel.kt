package com.obrevio.tinyinvoice.dao

import androidx.databinding.BaseObservable
import com.drake.brv.item.ItemExpand
import com.drake.brv.item.ItemHover
import com.drake.brv.item.ItemPosition

/**
 * Search result header; its children can be any type.
 */
open class SearchGroupModel : BaseObservable(), ItemPosition, ItemExpand, ItemHover {
    var name     : String               = ""
    override var itemGroupPosition: Int = 0
    override var itemPosition     : Int = 0
    override var itemExpand : Boolean = true
    var itemlist: List<Any>? = null
    override var itemHover: Boolean = true
    /**
     * Returns itemlist as it is, with no copy, so later changes to itemlist show through.
     */
    override val itemSublist: List<Any>?
        get() = itemlist

}
