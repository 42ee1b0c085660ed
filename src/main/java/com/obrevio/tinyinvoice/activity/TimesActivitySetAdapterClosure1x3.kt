package com.obrevio.tinyinvoice.activity

import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.dao.MyTimeDao
import com.drake.brv.BindingAdapter
import app.util.AppUtils
import app.util.SyncManager
import java.util.Date

internal class TimesActivitySetAdapterClosure1x3(
    private val activity: TimesActivity,
    private val adapter: BindingAdapter
) : Function2<BindingAdapter.BindingViewHolder, Int, Unit> {

    // Flags the time record for sync, saves and uploads it, then drops it from the list
    override fun invoke(p1: BindingAdapter.BindingViewHolder, p2: Int) {
        val group2 = Group2Model().apply { timeDao = p1.model as MyTimeDao } // the rows are the time entries themselves
        // Read the position before mutating the list, so the same index is used for both the
        // removal and the notification.
        val layoutPosition = p1.layoutPosition
        group2.timeDao!!.syncStatus = 1
        group2.timeDao!!.accessDate = AppUtils.formatDate(Date())
        group2.timeDao!!.accessDatetime = System.currentTimeMillis()
        group2.timeDao!!.updataTag = 1
        activity.myApplication!!.databaseAccess.updateTime(group2.timeDao!!)

        SyncManager.uploadMyTime(group2.timeDao!!, activity.myApplication)
        // Removal must follow the save and upload, which still read the record; the adapter is
        // then told the row is gone.
        adapter.mutable.removeAt(layoutPosition)
        adapter.notifyItemRemoved(layoutPosition)
    }
}
