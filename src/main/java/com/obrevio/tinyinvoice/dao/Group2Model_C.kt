/*
 * Observable child row that holds a client object. It can be swiped and has expand state, but its
 * sublist is fixed at null, so it never has children to show.
 */
package com.obrevio.tinyinvoice.dao

import androidx.databinding.BaseObservable
import com.drake.brv.item.ItemExpand
import com.drake.brv.item.ItemSwipe

class Group2Model_C : BaseObservable(),ItemSwipe,ItemExpand {

    override var itemOrientationSwipe: Int = 0
    var clientDao: ClientDao? = null
    override var itemGroupPosition: Int = 0//在整个分组中的position
    override val itemSublist: MutableList<Any>? = null//子项条目
    override var itemExpand : Boolean = true//是否展开
    var pr : Int = 1
}
