/*
 * Returns its fixed layout id for any model and any position passed.
 */
package com.obrevio.tinyinvoice.fragment

class MainItemsFragmentSetAdapterTimeInvokeInlinedAddTypeClosure1x4(private val layout:Int)  : Function2<Any, Int, Int> {
    override fun invoke(p1: Any, p2: Int): Int {
        return layout
    }
}
