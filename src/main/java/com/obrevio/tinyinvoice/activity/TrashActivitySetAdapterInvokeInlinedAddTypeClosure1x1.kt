package com.obrevio.tinyinvoice.activity

/**
 * Trash view: addType lambdas returning a fixed layout.
 */
class TrashActivitySetAdapterInvokeInlinedAddTypeClosure1x1(
    private val layout: Int,
) : Function2<Any, Int, Int> {
    /**
     * Every item gets the same layout; position and item are ignored.
     */
    override fun invoke(item: Any, position: Int): Int = layout
}
