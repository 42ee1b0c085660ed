/*
 * Orders time entries by creation time in milliseconds, using createDatetime when it is set and
 * the time of AppUtils.f2(createDate) when it is 0.
 */
package com.obrevio.tinyinvoice.fragment

import app.util.AppUtils
import app.util.InvoiceHelper
import com.obrevio.tinyinvoice.dao.MyTimeDao

object MainItemsFragmentSortTimeClosure:Function2<MyTimeDao, MyTimeDao, Int> {
    override fun invoke(o1: MyTimeDao, o2: MyTimeDao): Int {

        val createDatetime = o1.createDatetime
        val createDatetime1 = o2.createDatetime
        var time1 = createDatetime
        var time2 = createDatetime1
        // Each side falls back on its own, so an entry with a stored timestamp can still be
        // compared with one that has only createDate.
        if (createDatetime == 0L) {
            time1 = AppUtils.f2(o1.createDate).time
        }
        if (createDatetime1 == 0L) {
            time2 = AppUtils.f2(o2.createDate).time
        }
        return InvoiceHelper.getInstance().compareLongs(time1, time2)
    }
}
