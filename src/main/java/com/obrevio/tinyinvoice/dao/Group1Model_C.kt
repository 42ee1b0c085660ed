/*
 * Observable group row like Group1Model, but its children are Group2Model_C rows and it adds a pr
 * value. The list reads the children through itemSublist.
 */
package com.obrevio.tinyinvoice.dao

import androidx.databinding.BaseObservable
import com.drake.brv.item.ItemExpand
import com.drake.brv.item.ItemHover
import com.drake.brv.item.ItemPosition

open class Group1Model_C : BaseObservable(), ItemPosition, ItemExpand, ItemHover {
    var idname     : String               = ""
    var name     : String               = ""
    var id     : Long                = 0
    /**
     * Starts at 0 here, while Group2Model_C starts its pr at 1.
     */
    var pr : Int = 0
    override var itemGroupPosition: Int = 0
    override var itemPosition     : Int = 0
    override var itemExpand : Boolean = true
    var itemlist: MutableList<Group2Model_C>? = null
    override var itemHover: Boolean = true
    /**
     * Exposes itemlist itself through an unchecked cast, so it is null whenever itemlist is null.
     */
    override val itemSublist: MutableList<Any>?
        get() = itemlist as MutableList<Any>?

}
