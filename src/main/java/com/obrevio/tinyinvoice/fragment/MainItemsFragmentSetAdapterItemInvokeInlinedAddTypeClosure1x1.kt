/*
 * Returns the fixed layout id for any data and any position.
 */
package com.obrevio.tinyinvoice.fragment

class MainItemsFragmentSetAdapterItemInvokeInlinedAddTypeClosure1x1(private val layout: Int) : Function2<Any, Int, Int> {
  override operator fun invoke(
    data: Any,
    position: Int,
  ): Int = layout
}
