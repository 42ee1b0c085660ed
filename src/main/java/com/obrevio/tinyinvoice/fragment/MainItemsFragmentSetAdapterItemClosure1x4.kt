/*
 * Deletes a child row on a quick tap. It flags the item as deleted and pending sync, saves it and
 * uploads it, then removes it from its group and from the list. If that leaves the group empty,
 * the group's header row and its index-bar letter are removed as well. An empty list then signals
 * the fragment's handler.
 */
package com.obrevio.tinyinvoice.fragment

import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.drake.brv.BindingAdapter
import com.drake.brv.BindingAdapter.BindingViewHolder
import com.drake.brv.item.ItemExpand
import app.util.AppUtils
import app.util.SyncManager
import java.util.Date

internal class MainItemsFragmentSetAdapterItemClosure1x4(
    private val fragment: Main_ItemsFragment,
    private val adapter: BindingAdapter
  ) : Function2<BindingViewHolder, Int, Unit> {
  override operator fun invoke(onFastClick: BindingViewHolder, i: Int) {
    val model: Group2Model = onFastClick.getModel<Group2Model>()
    // Both positions are read before any removal. The parent sits above its child, so removing the
    // child row leaves findParentPosition valid.
    val findParentPosition: Int = onFastClick.findParentPosition()
    val layoutPosition: Int = onFastClick.getLayoutPosition()
    // This is a soft delete: the record is written back through updateItem with isDelete set to 1.
    model.itemsDao!!.setIsDelete(1)
    model.itemsDao!!.setAccessDate(AppUtils.formatDate(Date()))
    model.itemsDao!!.setSyncStatus(1)
    model.itemsDao!!.setUpdataTag(1)
    fragment.myApplication!!.getDatabaseAccess().updateItem(model.itemsDao)
    SyncManager.uploadItem(model.itemsDao, fragment.myApplication)
    if (findParentPosition != -1) {
      (adapter.getModel<ItemExpand>(findParentPosition).itemSublist as MutableList<Any?>).remove(model)
      fragment.updateGroupindex(adapter.getModel<Group1Model>(findParentPosition).idname, -1)
    }
    adapter.mutable.removeAt(layoutPosition)
    adapter.notifyItemRemoved(layoutPosition)
    // Example: a header at 3 with one child at 4. Row 4 is removed, the sublist size drops to 0,
    // and then row 3 is removed.
    if (findParentPosition != -1) {
      if ((adapter.getModel<ItemExpand>(findParentPosition).itemSublist as MutableList<Any?>).size ==
              0) {
        fragment.removeGroup(adapter.getModel<Group1Model>(findParentPosition).idname)
        fragment.Groupindex.remove(adapter.getModel<Group1Model>(findParentPosition).idname)
        fragment.mIndexBar!!.setLetterss(fragment.Groupindex)
        adapter.mutable.removeAt(findParentPosition)
        adapter.notifyItemRemoved(findParentPosition)
        if (adapter.mutable.size == 0) {
          fragment.mHandler.sendEmptyMessage(0)
        }
      }
    }
  }
}
