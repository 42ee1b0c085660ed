/*
 * Handles a quick tap on a group header. It toggles the header's expansion through the holder,
 * then reports the group's idname to the fragment, passing 0 when the group is now expanded and 1
 * when it is collapsed.
 */
package com.obrevio.tinyinvoice.fragment

import com.obrevio.tinyinvoice.dao.Group1Model
import com.drake.brv.BindingAdapter.BindingViewHolder
import com.drake.brv.item.ItemExpand

internal class MainItemsFragmentSetAdapterItemClosure1x2(
    private val fragment: Main_ItemsFragment
  ) : Function2<BindingViewHolder, Int, Unit> {
  override operator fun invoke(onFastClick: BindingViewHolder, i: Int) {
    onFastClick.getModel<ItemExpand>().itemExpand
    onFastClick.expandOrCollapse()
    val model: Group1Model = onFastClick.getModel<Group1Model>()
    if (onFastClick.getModel<ItemExpand>().itemExpand) {
      fragment.updateGroup(model.idname, 0)
    } else {
      fragment.updateGroup(model.idname, 1)
    }
  }
}
