/*
 * Handles the toggle callback: on a trash child row it sets the invoice's ischecked to the
 * opposite of isExpand and refreshes that model's binding. When the user made the toggle, isExpand
 * becomes the activity's IsMultiple flag.
 */
package com.obrevio.tinyinvoice.activity

import app.util.AppLog
import com.obrevio.tinyinvoice.dao.Group2Model
import com.obrevio.tinyinvoice.R
import com.drake.brv.BindingAdapter

/**
 * Trash view: toggle callback; marks child items and switches multiple selection.
 */
internal class TrashActivitySetAdapterClosure1x7(
    private val adapter: BindingAdapter,
    private val activity: TrashActivity,
) : Function3<Int, Boolean, Boolean, Unit> {

    override fun invoke(itemIndex: Int, isExpand: Boolean, touchedByUser: Boolean) {
        AppLog.logDebug("onToggle222:$itemIndex:---$touchedByUser")
        if (adapter.getItemViewType(itemIndex) == R.layout.item_main_trash_child) {
            AppLog.logDebug("onToggle:$itemIndex:---$touchedByUser")
            val model = adapter.getModel<Group2Model>(itemIndex)
            model.invoiceDao!!.ischecked = !isExpand
            model.notifyChange()
        }
        if (touchedByUser) {
            activity.IsMultiple = isExpand
            // Every row is rebound after the flag changes, not just the toggled one.
            adapter.notifyDataSetChanged()
        }
    }
}
