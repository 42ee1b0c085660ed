/*
 * Maps every item to one fixed layout id, whatever its data or position.
 */
package com.obrevio.tinyinvoice.adpter

class GroupAdapterSpecialInlinedAddTypeClosure(private val layout:Int):(Any,Int)->Int {
    override fun invoke(data: Any, position: Int): Int =layout
}
