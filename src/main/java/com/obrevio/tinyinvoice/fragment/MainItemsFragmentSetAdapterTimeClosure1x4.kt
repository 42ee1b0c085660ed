/*
 * Takes a time entry out of the list after updating it: sync and access fields are stamped, the
 * entry is saved through the app's database access and handed to SyncManager for upload. The
 * fragment's entry count and minute total drop by this entry and the top bar is redrawn. The row
 * then leaves its parent's sublist and the adapter, and a group left empty is removed too.
 */
package com.obrevio.tinyinvoice.fragment

import app.util.AppUtils
import app.util.SyncManager
import com.obrevio.tinyinvoice.dao.Group1Model
import com.obrevio.tinyinvoice.dao.Group2Model
import com.drake.brv.BindingAdapter
import com.drake.brv.item.ItemExpand
import java.util.Date

class MainItemsFragmentSetAdapterTimeClosure1x4 (private val fragment: Main_ItemsFragment,private val adapter: BindingAdapter): Function2<BindingAdapter.BindingViewHolder, Int, Unit> {
    override fun invoke(itholder: BindingAdapter.BindingViewHolder, pos: Int) {
        val model = itholder.getModel<Group2Model>()
        val parentPosition = itholder.findParentPosition()
        val layoutPosition = itholder.getLayoutPosition()
        val myTimeDao = model.timeDao!!
        myTimeDao.syncStatus = 1
        myTimeDao.accessDate = AppUtils.j(Date())
        myTimeDao.accessDatetime = System.currentTimeMillis()
        myTimeDao.updataTag = 1
        val cacheManager = fragment.myApplication!!.databaseAccess
        cacheManager.updateTime(myTimeDao)
        SyncManager.uploadMyTime(
            myTimeDao,
            fragment.myApplication
        )
        fragment.TimeCont = fragment.TimeCont - 1
        // The amount removed is the minutes value plus 60 times the hours value, so when F0 yields
        // 2 for hours and 15 for minutes TimeMin drops by 135.
        fragment.TimeMin = fragment.TimeMin - (AppUtils.F0(
            myTimeDao.timeMinutes
        ) + 60 * AppUtils.F0(myTimeDao.timeHours))
        fragment.setTopBarText(fragment.fragmentType)

        // A parent position of -1 means the row has no parent, so no sublist is touched.
        if (parentPosition != -1) {
            ((adapter.getModel(parentPosition) as ItemExpand).itemSublist as MutableList<Any?>).remove(model)
        }
        // The parent sits above its children, so removing the child first leaves parentPosition
        // pointing at the same group for the check below.
        adapter.mutable.removeAt(layoutPosition)
        adapter.notifyItemRemoved(layoutPosition)
        if (parentPosition != -1) {
            // An emptied group is removed from the fragment and from the adapter, and message 0 is
            // then sent to the fragment's handler.
            if (((adapter.getModel(parentPosition) as ItemExpand).itemSublist as MutableList<Any?>).size == 0) {
                fragment.removeGroup((adapter.getModel(parentPosition) as Group1Model).idname)
                adapter.mutable.removeAt(parentPosition)
                adapter.notifyItemRemoved(parentPosition)
                fragment.mHandler.sendEmptyMessage(0)
            }
        }
    }
}
