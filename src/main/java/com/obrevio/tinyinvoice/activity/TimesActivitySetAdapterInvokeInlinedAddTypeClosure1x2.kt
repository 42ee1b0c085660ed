/*
 * Returns the fixed layout id from the constructor for any item and position, ignoring both
 * arguments.
 */
package com.obrevio.tinyinvoice.activity

class TimesActivitySetAdapterInvokeInlinedAddTypeClosure1x2(
    private val layout: Int
) : Function2<Any, Int, Int> {

    override fun invoke(p1: Any, p2: Int): Int {
        return layout
    }
}
