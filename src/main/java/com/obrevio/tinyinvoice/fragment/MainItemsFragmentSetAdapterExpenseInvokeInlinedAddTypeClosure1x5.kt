/*
 * Returns the layout id given at construction for any model and position.
 */
package com.obrevio.tinyinvoice.fragment

class MainItemsFragmentSetAdapterExpenseInvokeInlinedAddTypeClosure1x5(
    private val layout: Int
) : (Any, Int) -> Int {

    override fun invoke(model: Any, mid: Int): Int {
        return layout
    }
}
