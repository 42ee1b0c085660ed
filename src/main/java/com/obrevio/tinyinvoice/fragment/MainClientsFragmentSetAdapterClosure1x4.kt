/*
 * Deletes a client from its row. It flags the client deleted, stamps the access date and time,
 * marks it for sync, saves it and uploads it, then drops the row. The parent group's sublist and
 * the fragment's per-group count shrink by one. When the group empties, its header, its stored
 * group and its index-bar letter are removed as well. If the list ends up empty, message 0 is
 * posted to the fragment's handler.
 */
package com.obrevio.tinyinvoice.fragment

import app.util.AppUtils
import app.util.SyncManager
import com.obrevio.tinyinvoice.dao.Group1Model_C
import com.obrevio.tinyinvoice.dao.Group2Model_C
import com.drake.brv.BindingAdapter
import com.drake.brv.BindingAdapter.BindingViewHolder
import com.drake.brv.item.ItemExpand
import java.util.Date

class MainClientsFragmentSetAdapterClosure1x4(private val fragment: Main_ClientsFragment, private val adapter: BindingAdapter) :
    (BindingViewHolder, Int) -> Unit {
    override fun invoke(holder: BindingViewHolder, viewType: Int) {

            val model = holder.getModel<Group2Model_C>()
            val positionParent = holder.findParentPosition()
            val childPosition = holder.layoutPosition

            // The delete is soft: the client record is updated with isDelete = 1 rather than
            // removed, so the database and SyncManager.uploadClient both receive the flagged
            // record.
            model.clientDao!!.isDelete = 1
            model.clientDao!!.accessDate =
                AppUtils.formatDate(Date())
            model.clientDao!!.accessDatetime = System.currentTimeMillis()
            model.clientDao!!.syncStatus = 1
            model.clientDao!!.updataTag = 1
            fragment.myApplication!!.databaseAccess.updateClient(model.clientDao)

            SyncManager.uploadClient(model.clientDao,fragment.myApplication)
            if (positionParent!=-1){
                val list = adapter.getModel<ItemExpand>(positionParent).itemSublist as MutableList<Any?>
                list.remove(model)
                fragment.updateGroupindex(adapter.getModel<Group1Model_C>(positionParent).idname,-1)
            }

            // The child sits after its parent in the list, so removing it leaves positionParent
            // pointing at the same header for the checks below.
            adapter.mutable.removeAt(childPosition)
            adapter.notifyItemRemoved(childPosition)
            // drop the group header once its last child is gone
            if (positionParent!=-1){
                val list = adapter.getModel<ItemExpand>(positionParent).itemSublist
                if (list!!.size==0){
                    fragment.removeGroup(adapter.getModel<Group1Model_C>(positionParent).idname)
                    fragment.Groupindex.remove(adapter.getModel<Group1Model_C>(positionParent).idname)
                    fragment.mIndexBar!!.setLetterss(fragment.Groupindex)
                    adapter.mutable.removeAt(positionParent)
                    adapter.notifyItemRemoved(positionParent)
                    if (adapter.mutable.size==0){
                        fragment.mHandler.sendEmptyMessage(0)
                    }
                }
            }

    }
}
