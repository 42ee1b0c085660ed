/*
 * Two-argument function that ignores both arguments and always returns the layout it was built
 * with.
 */
package com.obrevio.tinyinvoice.adpter

import kotlin.jvm.internal.Lambda

class ReportSearchAdapterSpecialInlinedAddTypeClosure7(private val layout: Int) : Lambda<Int>(2),
    Function2<Any,Int,Int> {
    override fun invoke(p1: Any, p2: Int): Int {
        return layout

    }
}
