package com.obrevio.tinyinvoice.fragment

/**
 * Maps any item and view type to one fixed layout.
 */
class MainClientsFragmentSetAdapterInvokeInlinedAddTypeClosure1x1(private val layout: Int) :
    (Any, Int) -> Int {
    override fun invoke(item: Any, viewType: Int) = layout
}
