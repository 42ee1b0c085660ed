/*
 * Handles the checked callback by writing the index and the allChecked value to the debug log; the
 * checked argument is not logged.
 */
package com.obrevio.tinyinvoice.activity

import app.util.AppLog
import com.drake.brv.BindingAdapter

/**
 * Trash view: checked callback; only logs the change.
 */
internal class TrashActivitySetAdapterClosure1x8(
    private val adapter: BindingAdapter,
) : Function3<Int, Boolean, Boolean, Unit> {

    override fun invoke(index: Int, checked: Boolean, allChecked: Boolean) {
        AppLog.logDebug("onChecked1111:$index,allChecked:$allChecked")
        adapter.getItemViewType(index)
    }
}
