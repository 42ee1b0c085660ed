/*
 * Returns the constructor's layout id as the view type, ignoring item and position.
 */
package com.obrevio.tinyinvoice.activity

class SearchActivitySetAdapterInvokeInlinedAddTypeClosure1x4(private val layout:Int):((Any, Int) -> Int) {

    override fun invoke(item: Any, position: Int): Int {
        return layout
    }
}
