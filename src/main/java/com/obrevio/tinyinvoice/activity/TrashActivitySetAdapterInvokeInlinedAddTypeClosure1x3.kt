/*
 * Returns the fixed layout from the constructor, whatever the item or position.
 */
package com.obrevio.tinyinvoice.activity

class TrashActivitySetAdapterInvokeInlinedAddTypeClosure1x3(
    private val layout: Int,
) : Function2<Any, Int, Int> {
    override fun invoke(item: Any, position: Int): Int = layout
}
