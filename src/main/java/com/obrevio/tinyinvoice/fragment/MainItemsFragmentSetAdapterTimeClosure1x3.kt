/*
 * Opens TimeDetailActivity when a time row is tapped, passing the row's time entry as the TimeDao
 * extra.
 */
package com.obrevio.tinyinvoice.fragment

import android.content.Intent
import com.obrevio.tinyinvoice.activity.TimeDetailActivity
import com.obrevio.tinyinvoice.dao.Group2Model
import com.drake.brv.BindingAdapter

class MainItemsFragmentSetAdapterTimeClosure1x3 (private val adapter: BindingAdapter,private val fragment: Main_ItemsFragment): Function2<BindingAdapter.BindingViewHolder, Int, Unit> {
    override fun invoke(itholder: BindingAdapter.BindingViewHolder, pos: Int) {
        val parentPosition = itholder.findParentPosition()
        val model = itholder.getModel<Group2Model>()
        val layoutPosition = itholder.getLayoutPosition()
        // While the adapter's toggleMode is on, a tap starts no activity and does nothing else
        // here.
        if (!adapter.toggleMode) {
            val intent = Intent(fragment.mActivity, TimeDetailActivity::class.java)
            intent.putExtra("TimeDao", model.timeDao)
            fragment.startActivity(intent)
        }
    }
}
