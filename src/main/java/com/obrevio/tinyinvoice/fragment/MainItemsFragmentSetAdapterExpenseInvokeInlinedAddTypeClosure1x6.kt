/*
 * Maps every item and position to the one layout id given at construction.
 */
package com.obrevio.tinyinvoice.fragment

class MainItemsFragmentSetAdapterExpenseInvokeInlinedAddTypeClosure1x6(private val layout: Int) : Function2<Any, Int, Int> {
  override operator fun invoke(data: Any, position: Int): Int = layout
}
