/*
 * Maps every item and position to the same layout id given at construction; both arguments are
 * ignored.
 */
package com.obrevio.tinyinvoice.activity

class TimesActivitySetAdapterInvokeInlinedAddTypeClosure1x1(
    private val layout: Int
) : Function2<Any, Int, Int> {

    override fun invoke(p1: Any, p2: Int): Int {
        return layout
    }
}
