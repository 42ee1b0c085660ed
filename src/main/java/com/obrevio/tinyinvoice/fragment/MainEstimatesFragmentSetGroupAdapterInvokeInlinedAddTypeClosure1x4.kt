/*
 * Picks the row layout for an item type by returning the fixed layout it was given.
 */
package com.obrevio.tinyinvoice.fragment

class MainEstimatesFragmentSetGroupAdapterInvokeInlinedAddTypeClosure1x4(private val layout: Int) : Function2<Any, Int, Int> {
    override fun invoke(model: Any, position: Int): Int {
        return layout
    }
}
